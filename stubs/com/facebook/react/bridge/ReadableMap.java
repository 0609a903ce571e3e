/*
 * Stand-in for React Native's ReadableMap (React Native is the app's JavaScript host and cannot run
 * on the JVM): the real name, with only the members this app and its host call.
 */
package com.facebook.react.bridge;

/** A map handed from JavaScript. */
public interface ReadableMap {

    boolean hasKey(String name);

    String getString(String name);

    int getInt(String name);
}
