// Stand-in for Cloud Firestore's com.google.firebase.firestore.ListenerRegistration (Firebase is not
// served on Maven Central): the handle a listener is removed with (DispatchRunnable kind 25).
package com.google.firebase.firestore;

public interface ListenerRegistration {
    void remove();
}
