/*
 * Stand-in for the hosted realtime database (not served): one in-memory tree of nested maps,
 * seeded from seed.json beside this file (keys/AppId, the photo API client id).
 */
package com.google.firebase.database;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;
    final Map<String, Object> root = new LinkedHashMap<>();

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
            // The tree lives only in memory and is seeded afresh each process start, so writes are
            // neither kept nor shared as Firebase's are.
            try (InputStream in = FirebaseDatabase.class.getResourceAsStream("seed.json")) {
                instance.root.putAll(toMap(new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next())));
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("database seed unreadable", e);
            }
        }
        return instance;
    }

    private static Map<String, Object> toMap(JSONObject json) throws JSONException {
        Map<String, Object> map = new LinkedHashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = json.get(key);
            map.put(key, value instanceof JSONObject ? toMap((JSONObject) value) : value);
        }
        return map;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }
}
