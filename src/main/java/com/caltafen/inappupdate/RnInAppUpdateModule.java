package com.caltafen.inappupdate;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/**
 * The in-app update module that InAppUpdatePackage registers with React Native.
 */
public class RnInAppUpdateModule extends ReactContextBaseJavaModule {

    public RnInAppUpdateModule(ReactApplicationContext context) {
        super(context);
    }

    @Override
    public String getName() {
        // JavaScript finds the module under this name, so renaming it breaks that lookup.
        return "RnInAppUpdate";
    }
}
