/*
 * Stand-in for React Native's ReactContextBaseJavaModule (React Native is the app's JavaScript host and cannot run
 * on the JVM): the real name, with only the members this app calls.
 */
package com.facebook.react.bridge;

/** A native module that is given the application's React context. */
public abstract class ReactContextBaseJavaModule extends BaseJavaModule {

    /**
     * The context is dropped in this stub. React Native keeps it for getReactApplicationContext().
     */
    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
    }
}
