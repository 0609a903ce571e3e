/*
 * Stand-in for React Native's JavaOnlyMap (React Native is the app's JavaScript host and cannot run
 * on the JVM): the real name, with only the members this app and its host call.
 */
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.Map;

/** A map kept in Java, readable and writable. */
public class JavaOnlyMap implements ReadableMap, WritableMap {

    private final Map<String, Object> values = new HashMap<>();

    /** A map of the given keys and values, alternating. */
    public static JavaOnlyMap of(Object... keysAndValues) {
        JavaOnlyMap map = new JavaOnlyMap();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.values.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    @Override
    public boolean hasKey(String name) {
        return values.containsKey(name);
    }

    @Override
    public String getString(String name) {
        return (String) values.get(name);
    }

    @Override
    public int getInt(String name) {
        return ((Number) values.get(name)).intValue();
    }

    @Override
    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    @Override
    public void putDouble(String key, double value) {
        values.put(key, value);
    }

    @Override
    public void putString(String key, String value) {
        values.put(key, value);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
