/* Stand-in (see FirebaseDatabase): a path into the in-memory tree. */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.Map;

public class DatabaseReference {
    private static long lastPushTime;
    private static int pushCounter;
    private final FirebaseDatabase database;
    final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String name) {
        return new DatabaseReference(database, path.isEmpty() ? name : path + "/" + name);
    }

    /** A child under a new key that sorts after every earlier pushed key. */
    public DatabaseReference push() {
        long now = System.currentTimeMillis();
        synchronized (DatabaseReference.class) {
            pushCounter = now == lastPushTime ? pushCounter + 1 : 0;
            lastPushTime = now;
            // Keys are the time plus a counter, not Firebase's 20-character push ids.
            return child(String.format("%013d-%04d", now, pushCounter));
        }
    }

    @SuppressWarnings("unchecked")
    public void setValue(Object value) {
        synchronized (database) {
            Map<String, Object> node = database.root;
            String[] names = path.split("/");
            for (int i = 0; i < names.length - 1; i++) {
                Object next = node.get(names[i]);
                if (!(next instanceof Map)) {
                    next = new LinkedHashMap<String, Object>();
                    node.put(names[i], next);
                }
                node = (Map<String, Object>) next;
            }
            // Stores the value as given: null stays an entry, where Firebase deletes the node, and
            // objects are not turned into maps.
            node.put(names[names.length - 1], value);
        }
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        final DataSnapshot snapshot;
        synchronized (database) {
            snapshot = new DataSnapshot(this, DataSnapshot.at(database.root, path));
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }
}
