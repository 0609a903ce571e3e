/*
 * Stand-in for React Native's ViewManager (React Native is the app's JavaScript host and cannot run
 * on the JVM): the real name, with only the members this app and its host call.
 */
package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.bridge.BaseJavaModule;
import com.facebook.react.bridge.ReadableArray;

import java.util.Map;

/** Creates and updates one kind of native view for JavaScript. */
public abstract class ViewManager<T extends View, C> extends BaseJavaModule {

    protected abstract T createViewInstance(ThemedReactContext reactContext);

    /** Called when JavaScript drops the view. */
    public void onDropViewInstance(T view) {
    }

    /** Runs a command JavaScript sent to the view. */
    public void receiveCommand(T root, int commandId, ReadableArray args) {
    }

    /** The commands JavaScript may send, by name. */
    public Map<String, Integer> getCommandsMap() {
        return null;
    }

    /** The events the views send, with the JavaScript props that receive them. */
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        return null;
    }
}
