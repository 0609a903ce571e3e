/*
 * Stand-in for React Native's ReadableArray (React Native is the app's JavaScript host and cannot run
 * on the JVM): the real name, with only the members this app and its host call.
 */
package com.facebook.react.bridge;

/** An array handed from JavaScript. */
public interface ReadableArray {

    boolean getBoolean(int index);
}
