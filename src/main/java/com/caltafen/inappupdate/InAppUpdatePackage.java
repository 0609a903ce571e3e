/*
 * Registers one native module, built from the host's application context, with React Native and
 * supplies no view managers.
 */
package com.caltafen.inappupdate;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class InAppUpdatePackage implements ReactPackage {
  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactApplicationContext) {
    // The explicit type argument makes asList return List<NativeModule>, not a list of the
    // concrete class.
    return Arrays.<NativeModule>asList(new RnInAppUpdateModule(reactApplicationContext));
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactApplicationContext) {
    return Collections.emptyList();
  }
}
