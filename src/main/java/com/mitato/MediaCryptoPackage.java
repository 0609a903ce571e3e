/*
 * Exposes the file-obscuring module to a React Native host by creating it from the given
 * application context; it adds no UI components.
 */
package com.mitato;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class MediaCryptoPackage implements ReactPackage {
  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactApplicationContext) {
    // The type witness keeps the list typed as NativeModule so it matches the declared return
    // type.
    return Arrays.<NativeModule>asList(new MediaCryptoModule(reactApplicationContext));
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactApplicationContext) {
    return Collections.emptyList();
  }
}
