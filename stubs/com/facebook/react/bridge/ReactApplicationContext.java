/*
 * Stand-in for React Native's ReactApplicationContext (React Native is the app's JavaScript host and cannot run
 * on the JVM): the real name, with only the members this app calls.
 */
package com.facebook.react.bridge;

import android.content.Context;

/** The host's context for the whole application. */
public class ReactApplicationContext extends ReactContext {

    public ReactApplicationContext(Context context) {
        super(context.getApplicationContext());
    }
}
