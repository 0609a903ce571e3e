/*
 * Stand-in for React Native's Arguments (React Native is the app's JavaScript host and cannot run
 * on the JVM): the real name, with only the members this app and its host call.
 */
package com.facebook.react.bridge;

/** Makes the maps that native code hands to JavaScript. */
public class Arguments {

    /**
     * Gives a JavaOnlyMap in this stub, where React Native gives a WritableNativeMap.
     */
    public static WritableMap createMap() {
        return new JavaOnlyMap();
    }
}
