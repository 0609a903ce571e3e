/*
 * Stand-in for React Native's JavaOnlyArray (React Native is the app's JavaScript host and cannot run
 * on the JVM): the real name, with only the members this app and its host call.
 */
package com.facebook.react.bridge;

import java.util.Arrays;
import java.util.List;

/** An array kept in Java. */
public class JavaOnlyArray implements ReadableArray {

    private final List<Object> values;

    private JavaOnlyArray(Object... values) {
        this.values = Arrays.asList(values);
    }

    public static JavaOnlyArray of(Object... values) {
        return new JavaOnlyArray(values);
    }

    @Override
    public boolean getBoolean(int index) {
        return (Boolean) values.get(index);
    }
}
