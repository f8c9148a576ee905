// Stand-in for the Firebase Realtime Database Query (see FirebaseDatabase): answers
// orderByChild(key).equalTo(value) from the in-memory tree, children in order of their keys.
package com.google.firebase.database;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

public class Query {
    final FirebaseDatabase db;
    final String path;
    private final String orderBy, equalTo;

    Query(FirebaseDatabase db, String path, String orderBy, String equalTo) {
        this.db = db;
        this.path = path;
        this.orderBy = orderBy;
        this.equalTo = equalTo;
    }

    public Query orderByChild(String key) {
        return new Query(db, path, key, equalTo);
    }

    public Query equalTo(String value) {
        return new Query(db, path, orderBy, value);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.listen(this, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        db.unlisten(listener);
    }

    @SuppressWarnings("unchecked")
    DataSnapshot snapshot() {
        synchronized (db) {
            Object node = db.read(path);
            if (!(node instanceof Map) || orderBy == null) return new DataSnapshot(path, node);
            Map<String, Object> matches = new LinkedHashMap<>();
            // Children always come in key order; with orderByChild and no equalTo, Firebase would
            // order them by that child's value instead.
            for (Map.Entry<String, Object> e : new TreeMap<>((Map<String, Object>) node).entrySet()) {
                Object v = e.getValue() instanceof Map ? ((Map<String, Object>) e.getValue()).get(orderBy) : null;
                if (equalTo == null || equalTo.equals(v)) matches.put(e.getKey(), e.getValue());
            }
            return new DataSnapshot(path, matches);
        }
    }
}
