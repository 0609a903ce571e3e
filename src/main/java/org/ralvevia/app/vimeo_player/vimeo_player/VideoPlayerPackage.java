/*
 * Gives React Native no native modules and one view manager, a VimeoPlayerWrapperManager, so
 * JavaScript sees the video player only as a view.
 */
package org.ralvevia.app.vimeo_player.vimeo_player;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * Registers the VideoPlayer view with React Native.
 */
public class VideoPlayerPackage implements ReactPackage {
  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactApplicationContext) {
    return Collections.emptyList();
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactApplicationContext) {
    // A new manager is made on each call.
    return Collections.<ViewManager>singletonList(new VimeoPlayerWrapperManager());
  }
}
