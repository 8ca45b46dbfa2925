// Stand-in for Cloud Firestore's com.google.firebase.firestore.DocumentSnapshot (Firebase is not
// served on Maven Central): a copy of one document of the in-process store as it was when read
// (no fields when the document does not exist); get() takes dotted field paths and returns copies.
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {
    private final Map<String, Object> data;

    DocumentSnapshot(Map<String, Object> data) {
        this.data = data;
    }

    public Object get(String field) {
        Object node = data;
        for (String segment : field.split("\\.")) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(segment);
        }
        return DocumentReference.copyValue(node);
    }

    public String getString(String field) {
        Object value = get(field);
        if (value != null && !(value instanceof String)) {
            throw new RuntimeException("Field '" + field + "' is not a java.lang.String");
        }
        return (String) value;
    }
}
