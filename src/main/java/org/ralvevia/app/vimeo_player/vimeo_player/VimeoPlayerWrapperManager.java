/*
 * Exposes VimeoPlayerView to React Native as the native component VideoPlayer. React Native calls
 * createViewInstance for each mounted component and routes props to the @ReactProp setters. It
 * turns JS command names into the integer ids of getCommandsMap before calling receiveCommand. It
 * uses getExportedCustomDirectEventTypeConstants to map event names sent from the view to JS
 * handler props. When the component unmounts, onDropViewInstance resets the view's video before
 * the base class drops it.
 */
package org.ralvevia.app.vimeo_player.vimeo_player;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.infer.annotation.Assertions;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VimeoPlayerWrapperManager extends SimpleViewManager<VimeoPlayerView> {
  /**
   * The name JS code must pass to requireNativeComponent to get this view.
   */
  public static final String REACT_CLASS = "VideoPlayer";

  /**
   * Event names the view must use when it dispatches; each is mapped to a JS handler prop further
   * down.
   */
  public static final String EVENT_STARTED = "started";
  public static final String EVENT_PLAY = "play";
  public static final String EVENT_PLAYLIST = "playlist";
  public static final String EVENT_PLAYLIST_COMPLETE = "playlistComplete";
  public static final String EVENT_PLAYLIST_ITEM = "playlistItem";
  public static final String EVENT_READY = "ready";
  public static final String EVENT_PAUSE = "pause";
  public static final String EVENT_COMPLETE = "complete";
  public static final String EVENT_UNLOCK = "unlock";
  public static final String EVENT_ERROR = "error";
  public static final String EVENT_SETUP_ERROR = "setUpError";
  public static final String EVENT_PROGRESS = "progress";
  public static final String EVENT_TIME = "time";
  public static final String EVENT_IDLE = "idle";
  public static final String EVENT_FULL_SCREEN = "fullScreen";
  public static final String EVENT_VIDEO_BACK_PRESSED = "video_back_pressed";

  //Methods
  public static final String METHOD_PLAY_NEXT_VIDEO = "playNextVideo";
  /**
   * JS-side command names; getCommandsMap pairs each with the id constant of the same stem.
   */
  public static final String METHOD_PLAY_INDEX_VIDEO = "playIndexVideo";
  public static final String METHOD_DESTROY_PLAYER = "destroyPlayer";
  public static final String METHOD_SET_FULL_SCREEN = "setFullScreen";
  public static final String METHOD_HIDE_SHOW_CONTROLS = "hideShowControls";

  /**
   * Ids that receiveCommand switches on; they stay equal to the values in getCommandsMap because
   * that map is built from these same constants.
   */
  public static final int PLAY_NEXT_VIDEO = 1;
  public static final int PLAY_INDEX_VIDEO = 2;
  public static final int DESTROY_PLAYER = 3;
  public static final int SET_FULL_SCREEN = 4;
  public static final int HIDE_SHOW_CONTROLS = 5;

  @Override
  public String getName() {
    return REACT_CLASS;
  }

  @Override
  public @Nullable
  Map<String, Integer> getCommandsMap() {
    return MapBuilder.of(
            METHOD_PLAY_NEXT_VIDEO, PLAY_NEXT_VIDEO,
            METHOD_PLAY_INDEX_VIDEO, PLAY_INDEX_VIDEO,
            METHOD_DESTROY_PLAYER, DESTROY_PLAYER,
            METHOD_SET_FULL_SCREEN, SET_FULL_SCREEN,
            METHOD_HIDE_SHOW_CONTROLS, HIDE_SHOW_CONTROLS
    );
  }

  @Override
  public VimeoPlayerView createViewInstance(@NonNull ThemedReactContext reactContext) {
    return new VimeoPlayerView(reactContext);
  }

  @Override
  public @Nullable
  Map<String, Object> getExportedCustomDirectEventTypeConstants() {
    Map<String, Object> viewEvents = new HashMap<>();
    // registrationName is the prop JS supplies: the view's complete event calls onCompleted, and
    // video_back_pressed calls onVideoBackPressed.
    viewEvents.put(EVENT_READY, MapBuilder.of("registrationName", "onReady"));
    viewEvents.put(EVENT_STARTED, MapBuilder.of("registrationName", "onStarted"));
    viewEvents.put(EVENT_PLAY, MapBuilder.of("registrationName", "onPlay"));
    viewEvents.put(EVENT_PAUSE, MapBuilder.of("registrationName", "onPause"));
    viewEvents.put(EVENT_COMPLETE, MapBuilder.of("registrationName", "onCompleted"));
    viewEvents.put(EVENT_UNLOCK, MapBuilder.of("registrationName", "onUnlock"));
    viewEvents.put(EVENT_PROGRESS, MapBuilder.of("registrationName", "onProgress"));
    viewEvents.put(EVENT_FULL_SCREEN, MapBuilder.of("registrationName", "onFullScreen"));
    viewEvents.put(EVENT_TIME, MapBuilder.of("registrationName", "onTime"));
    viewEvents.put(EVENT_IDLE, MapBuilder.of("registrationName", "onIdle"));
    viewEvents.put(EVENT_PLAYLIST, MapBuilder.of("registrationName", "onPlaylist"));
    viewEvents.put(EVENT_PLAYLIST_ITEM, MapBuilder.of("registrationName", "onPlaylistItem"));
    viewEvents.put(EVENT_PLAYLIST_COMPLETE, MapBuilder.of("registrationName", "onPlaylistCompleted"));
    viewEvents.put(EVENT_SETUP_ERROR, MapBuilder.of("registrationName", "onSetUpError"));
    viewEvents.put(EVENT_ERROR, MapBuilder.of("registrationName", "onError"));
    viewEvents.put(EVENT_VIDEO_BACK_PRESSED, MapBuilder.of("registrationName", "onVideoBackPressed"));
    return viewEvents;
  }

  @ReactProp(name = "videoUrl")
  public void setVideoUrl(final VimeoPlayerView player, @Nullable ReadableMap videoData) {
    if (videoData != null) {
      try {
        if (videoData.hasKey("title")) {
          String title = videoData.getString("title");
          // A key that is present but null is skipped like an absent one.
          if (title != null) {
            player.setTitle(title);
          }
        }
        if (videoData.hasKey("summary")) {
          String summary = videoData.getString("summary");
          if (summary != null) {
            player.setSummary(summary);
          }
        }
        if (videoData.hasKey("poster")) {
          String poster = videoData.getString("poster");
          if (poster != null) {
            player.setPoster(poster);
          }
        }
        if (videoData.hasKey("videoId")) {
          String videoId = videoData.getString("videoId");
          if (videoId != null) {
            player.setVideoId(videoId);
          }
        }
        if (videoData.hasKey("initialVideoTime")) {
          // getInt expects a number; a value of another type throws, and the catch below then
          // skips every key after it, including videoUrl.
          int time = videoData.getInt("initialVideoTime");
          player.setVideoTime(time);
        }
        if (videoData.hasKey("videoUrl")) {
          String url = videoData.getString("videoUrl");
          // Unlike the other strings, a present but null videoUrl still reaches setUrl.
          player.setUrl(url);
        }
      } catch (Exception e) {
        // Any failure here is only logged, leaving the view with whatever setters had already run.
        Log.e("Mye", "Error " + e);
        e.printStackTrace();
      }
    }
  }

  @ReactProp(name = "playList")
  public void setPlayList(final VimeoPlayerView player, String strData) {
    try {
      new JSONObject(strData);
    } catch (JSONException e) {
      e.printStackTrace();
    }

  }

  @ReactProp(name = "poster")
  public void setPoster(final VimeoPlayerView player, @Nullable String poster) {
    // A null poster is passed straight to the view.
    player.setPoster(poster);
  }

  @ReactProp(name = "title")
  public void setTitle(final VimeoPlayerView player, @Nullable String title) {
    // A null title is passed straight to the view.
    player.setTitle(title);
  }

  @Override
  public void receiveCommand(
          @NonNull VimeoPlayerView rootViewer,
          int commandId,
          @Nullable ReadableArray args) {
    // Throws if React Native passes no view.
    Assertions.assertNotNull(rootViewer);
    //This will be called whenever a command is sent from react-native.
    switch (commandId) {
      case PLAY_NEXT_VIDEO:
        break;

      case PLAY_INDEX_VIDEO:
        break;

      case DESTROY_PLAYER:
        // Sent as a command while the view stays mounted; unmounting goes through
        // onDropViewInstance instead.
        rootViewer.release();
        break;

      case SET_FULL_SCREEN:
        // args must hold a boolean at index 0; from JS, setFullScreen with true arrives as the
        // array [true].
        Assertions.assertNotNull(args);
        rootViewer.setFullScreen(args.getBoolean(0));
        break;

      case HIDE_SHOW_CONTROLS:
        Assertions.assertNotNull(args);
        // Same argument shape as SET_FULL_SCREEN: true or false at index 0 selects the controls'
        // visibility.
        rootViewer.setControlsVisible(args.getBoolean(0));
        break;
      // Unknown ids are ignored.
      default:
        break;
    }
  }

  @Override
  public void onDropViewInstance(@NonNull VimeoPlayerView player) {
    // Called by React Native when the component unmounts; the video reset runs before the base
    // class's cleanup.
    player.resetVideo();
    super.onDropViewInstance(player);
  }
}
