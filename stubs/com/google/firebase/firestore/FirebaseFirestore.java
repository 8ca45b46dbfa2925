// Stand-in for Cloud Firestore's com.google.firebase.firestore.FirebaseFirestore (Firebase is not
// served on Maven Central): the entry point to an in-process document store, one map from a document
// path ("users/<uid>") to the document's fields, kept for the life of the process.
package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.Map;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;

    // Document path -> its fields (nested maps and lists). Guarded by itself.
    static final Map<String, Map<String, Object>> documents = new HashMap<>();

    private FirebaseFirestore() {
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(collectionPath);
    }
}
