/*
 * Stand-in for React Native's JavaScriptModule (React Native is the app's JavaScript host and cannot run
 * on the JVM): the real name, with only the members this app and its host call.
 */
package com.facebook.react.bridge;

/** A JavaScript module that native code calls into. */
public interface JavaScriptModule {
}
