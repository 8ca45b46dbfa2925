// Stand-in for Cloud Firestore's com.google.firebase.firestore.FirebaseFirestoreException (Firebase is
// not served on Maven Central): the failure of a store task, with its code (NOT_FOUND when update()
// finds no document).
package com.google.firebase.firestore;

import com.google.firebase.FirebaseException;

public class FirebaseFirestoreException extends FirebaseException {
    public enum Code {
        NOT_FOUND
    }

    private final Code code;

    public FirebaseFirestoreException(String detailMessage, Code code) {
        super(detailMessage);
        this.code = code;
    }

    public Code getCode() {
        return code;
    }
}
