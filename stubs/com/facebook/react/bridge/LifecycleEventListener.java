/*
 * Stand-in for React Native's LifecycleEventListener (React Native is the app's JavaScript host and cannot run
 * on the JVM): the real name, with only the members this app and its host call.
 */
package com.facebook.react.bridge;

/** Hears the host activity's resume, pause and destroy. */
public interface LifecycleEventListener {

    void onHostResume();

    void onHostPause();

    void onHostDestroy();
}
