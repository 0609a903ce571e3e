/*
 * Stand-in for React Native's ViewManager (React Native is the app's JavaScript host and cannot run
 * on the JVM): the real name, with only the members this app calls.
 */
package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.bridge.BaseJavaModule;

/** Creates and updates one kind of native view for JavaScript. */
public abstract class ViewManager<T extends View, C> extends BaseJavaModule {
}
