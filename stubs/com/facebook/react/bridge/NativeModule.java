/*
 * Stand-in for React Native's NativeModule (React Native is the app's JavaScript host and cannot run
 * on the JVM): the real name, with only the members this app calls.
 */
package com.facebook.react.bridge;

/** A Java object whose methods JavaScript may call, known to JavaScript by its name. */
public interface NativeModule {

    String getName();
}
