// Stand-in for Firebase Auth's com.google.firebase.auth.AuthCredential (Firebase is not served on Maven
// Central): the Google tokens made by GoogleAuthProvider.getCredential, read by
// FirebaseAuth.signInWithCredential.
package com.google.firebase.auth;

public class AuthCredential {
    final String idToken;
    final String accessToken;

    AuthCredential(String idToken, String accessToken) {
        this.idToken = idToken;
        this.accessToken = accessToken;
    }
}
