// Stand-in for Firebase Auth's com.google.firebase.auth.AuthResult (Firebase is not served on Maven
// Central): the result of a sign-in or account creation in the FirebaseAuth stand-in.
package com.google.firebase.auth;

public class AuthResult {
    private final FirebaseUser user;

    AuthResult(FirebaseUser user) {
        this.user = user;
    }

    public FirebaseUser getUser() {
        return user;
    }
}
