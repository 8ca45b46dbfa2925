// Stand-in for Cloud Firestore's com.google.firebase.firestore.SetOptions (Firebase is not served on
// Maven Central): merge(), which DocumentReference.set takes to deep-merge into the document.
package com.google.firebase.firestore;

public class SetOptions {
    private static final SetOptions MERGE = new SetOptions();

    private SetOptions() {
    }

    public static SetOptions merge() {
        return MERGE;
    }
}
