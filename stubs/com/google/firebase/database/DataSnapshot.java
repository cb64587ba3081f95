/* Stand-in (see FirebaseDatabase): the value found at a reference when it was read. */
package com.google.firebase.database;

import java.util.Map;

public class DataSnapshot {
    private final DatabaseReference reference;
    private final Object value;

    DataSnapshot(DatabaseReference reference, Object value) {
        this.reference = reference;
        this.value = value;
    }

    static Object at(Object node, String path) {
        if (path.isEmpty()) return node;
        for (String name : path.split("/")) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(name) : null;
        }
        return node;
    }

    public DataSnapshot child(String path) {
        return new DataSnapshot(reference.child(path), at(value, path));
    }

    /**
     * Gives org.json types: Integer, not Firebase's Long; JSONObject.NULL, not null.
     */
    public Object getValue() {
        return value;
    }
}
