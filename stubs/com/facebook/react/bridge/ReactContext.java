/*
 * Stand-in for React Native's ReactContext (React Native is the app's JavaScript host and cannot run
 * on the JVM): the real name, with only the members this app calls.
 */
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;

/** The Android context that native modules and views of the host run in. */
public class ReactContext extends ContextWrapper {

    public ReactContext(Context base) {
        super(base);
    }
}
