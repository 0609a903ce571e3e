/*
 * Stand-in for React Native's Promise (React Native is the app's JavaScript host and cannot run
 * on the JVM): the real name, with only the members this app calls.
 */
package com.facebook.react.bridge;

/** The JavaScript promise that a native module method settles. */
public interface Promise {

    void resolve(Object value);

    void reject(String code, String message);

    void reject(Throwable throwable);
}
