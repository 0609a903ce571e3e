/*
 * Stand-in for React Native's SimpleViewManager (React Native is the app's JavaScript host and cannot run
 * on the JVM): the real name, with only the members this app and its host call.
 */
package com.facebook.react.uimanager;

import android.view.View;

/** A view manager whose views lay out like plain views. */
public abstract class SimpleViewManager<T extends View> extends ViewManager<T, Void> {
}
