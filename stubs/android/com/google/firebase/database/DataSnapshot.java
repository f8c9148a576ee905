// Stand-in for the Firebase Realtime Database snapshot (see FirebaseDatabase): the value at a path;
// objects are stored and read back through their public fields, as Firebase maps plain classes.
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    @SuppressWarnings("unchecked")
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map)
            for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet())
                children.add(new DataSnapshot(e.getKey(), e.getValue()));
        return children;
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> type) {
        if (!(value instanceof Map)) return type.cast(value);
        try {
            T object = type.getDeclaredConstructor().newInstance();
            // Only public non-static fields are filled, each from the key of the same name; real
            // Firebase also maps getters and setters and converts number types, which this stub
            // does not.
            for (Field f : type.getFields())
                if (!Modifier.isStatic(f.getModifiers())) f.set(object, ((Map<String, Object>) value).get(f.getName()));
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No se puede leer " + key + " como " + type.getName(), e);
        }
    }

    static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean || value instanceof Map) return value;
        Map<String, Object> tree = new LinkedHashMap<>();
        try {
            for (Field f : value.getClass().getFields())
                if (!Modifier.isStatic(f.getModifiers())) tree.put(f.getName(), f.get(value));
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("No se puede guardar " + value, e);
        }
        return tree;
    }
}
