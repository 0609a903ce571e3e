/*
 * Stand-in for React Native's BaseJavaModule (React Native is the app's JavaScript host and cannot run
 * on the JVM): the real name, with only the members this app calls.
 */
package com.facebook.react.bridge;

/** Base of every Java native module. */
public abstract class BaseJavaModule implements NativeModule {
}
