// Stand-in for Firebase Auth's com.google.firebase.auth.FirebaseUser (Firebase is not served on Maven
// Central): a user of the in-memory FirebaseAuth stand-in, with its generated uid and display name.
package com.google.firebase.auth;

public class FirebaseUser {
    private final String uid;
    private final String displayName;

    FirebaseUser(String uid, String displayName) {
        this.uid = uid;
        this.displayName = displayName;
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }
}
