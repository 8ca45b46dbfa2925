// Stand-in for Cloud Firestore's com.google.firebase.firestore.CollectionReference (Firebase is not
// served on Maven Central): names a collection of the in-process store and its documents.
package com.google.firebase.firestore;

public class CollectionReference {
    private final String path;

    CollectionReference(String path) {
        this.path = path;
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(path + "/" + documentPath);
    }
}
