// Stand-in for the Firebase Realtime Database client (com.google.firebase:firebase-database, not served):
// one in-memory tree for the whole process, so every user of the app in one run shares it as they
// would share the cloud database. Listeners hear of each write on the main thread, as with Firebase,
// until they are removed.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    final Map<String, Object> root = new LinkedHashMap<>();
    private final List<Object[]> listeners = new ArrayList<>(); // {Query, ValueEventListener}
    private int pushes;

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    synchronized String nextKey() {
        return String.format("-K%013d%05d", System.currentTimeMillis(), ++pushes);
    }

    @SuppressWarnings("unchecked")
    synchronized Object read(String path) {
        Object node = root;
        for (String part : path.split("/")) {
            if (!(node instanceof Map)) return null;
            node = ((Map<String, Object>) node).get(part);
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    synchronized void write(String path, Object value) {
        String[] parts = path.split("/");
        Map<String, Object> node = root;
        for (int i = 0; i < parts.length - 1; i++) {
            Object child = node.get(parts[i]);
            if (!(child instanceof Map)) node.put(parts[i], child = new LinkedHashMap<String, Object>());
            node = (Map<String, Object>) child;
        }
        node.put(parts[parts.length - 1], value);
        for (Object[] l : listeners) {
            String p = ((Query) l[0]).path;
            if (path.equals(p) || path.startsWith(p + "/") || p.startsWith(path + "/")) deliver((Query) l[0], (ValueEventListener) l[1]);
        }
    }

    synchronized void listen(Query query, ValueEventListener listener) {
        listeners.add(new Object[]{query, listener});
        deliver(query, listener);
    }

    synchronized void unlisten(ValueEventListener listener) {
        listeners.removeIf(l -> l[1] == listener);
    }

    private void deliver(Query query, ValueEventListener listener) {
        DataSnapshot snapshot = query.snapshot();
        new Handler(Looper.getMainLooper()).post(() -> {
            synchronized (this) {
                if (listeners.stream().noneMatch(l -> l[1] == listener)) return; // removed since
            }
            listener.onDataChange(snapshot);
        });
    }
}
