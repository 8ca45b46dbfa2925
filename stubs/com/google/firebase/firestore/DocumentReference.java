// Stand-in for Cloud Firestore's com.google.firebase.firestore.DocumentReference (Firebase is not
// served on Maven Central): reads and writes one document of the in-process store. get() returns a
// snapshot copy; set(data, merge) creates the document or deep-merges into it; update() sets fields
// by dotted path and fails with NOT_FOUND when the document does not exist. Values are stored as deep
// copies, whole numbers as Long and other numbers as Double, as Firestore stores them. Every call
// answers with an already completed play-services Task.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DocumentReference {
    private final String path;

    DocumentReference(String path) {
        this.path = path;
    }

    public Task<DocumentSnapshot> get() {
        synchronized (FirebaseFirestore.documents) {
            Map<String, Object> data = FirebaseFirestore.documents.get(path);
            return Tasks.forResult(new DocumentSnapshot(data == null ? null : copyMap(data)));
        }
    }

    public Task<Void> set(Map<String, ?> data, SetOptions options) {
        synchronized (FirebaseFirestore.documents) {
            Map<String, Object> doc = FirebaseFirestore.documents.get(path);
            if (doc == null) {
                doc = new LinkedHashMap<>();
                FirebaseFirestore.documents.put(path, doc);
            }
            merge(doc, data);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> update(String field, Object value, Object... moreFieldsAndValues) {
        if (moreFieldsAndValues.length % 2 != 0) {
            throw new IllegalArgumentException("Missing value in call to update().");
        }
        synchronized (FirebaseFirestore.documents) {
            Map<String, Object> doc = FirebaseFirestore.documents.get(path);
            if (doc == null) {
                return Tasks.forException(new FirebaseFirestoreException(
                        "No document to update: " + path, FirebaseFirestoreException.Code.NOT_FOUND));
            }
            setField(doc, field, value);
            for (int i = 0; i < moreFieldsAndValues.length; i += 2) {
                setField(doc, (String) moreFieldsAndValues[i], moreFieldsAndValues[i + 1]);
            }
        }
        return Tasks.forResult(null);
    }

    // Sets the field at a dotted path, replacing missing or non-map parents with maps.
    @SuppressWarnings("unchecked")
    private static void setField(Map<String, Object> doc, String fieldPath, Object value) {
        String[] segments = fieldPath.split("\\.");
        Map<String, Object> node = doc;
        for (int i = 0; i < segments.length - 1; i++) {
            Object child = node.get(segments[i]);
            if (!(child instanceof Map)) {
                child = new LinkedHashMap<String, Object>();
                node.put(segments[i], child);
            }
            node = (Map<String, Object>) child;
        }
        node.put(segments[segments.length - 1], copyValue(value));
    }

    // Maps merge into maps key by key; any other value (lists included) replaces what was there.
    @SuppressWarnings("unchecked")
    private static void merge(Map<String, Object> target, Map<?, ?> source) {
        for (Map.Entry<?, ?> entry : source.entrySet()) {
            String key = String.valueOf(entry.getKey());
            Object existing = target.get(key);
            if (entry.getValue() instanceof Map && existing instanceof Map) {
                merge((Map<String, Object>) existing, (Map<?, ?>) entry.getValue());
            } else {
                target.put(key, copyValue(entry.getValue()));
            }
        }
    }

    static Map<String, Object> copyMap(Map<?, ?> map) {
        Map<String, Object> copy = new LinkedHashMap<>();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            copy.put(String.valueOf(entry.getKey()), copyValue(entry.getValue()));
        }
        return copy;
    }

    static Object copyValue(Object value) {
        if (value instanceof Map) {
            return copyMap((Map<?, ?>) value);
        }
        if (value instanceof Collection) {
            List<Object> copy = new ArrayList<>();
            for (Object item : (Collection<?>) value) {
                copy.add(copyValue(item));
            }
            return copy;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float) {
            return ((Float) value).doubleValue();
        }
        return value;
    }
}
