package app.analytics;

/**
 * Listen to public playback events to update UI state.
 * Its methods are called on the ui thread.
 *
 * @see VideoPlayerController
 */
public interface PlayerEventListener {

  /**
   * Notifies this listener when buffering starts.
   */
  void onBufferingStarted();

  /**
   * Notifies this listener when playback finishes.
   */
  void onFinished();

  /**
   * Notifies this listener when playback throws an error.
   *
   * @param e The exception that was thrown.
   */
  void onError(Exception e);

  /**
   * Notifies this listener when tracks are loaded.
   */
  void onTracksLoaded();

  /**
   * Notifies this listener when playback starts.
   */
  void onStarted();

  /**
   * Notifies this listener when buffering finishes.
   */
  void onBufferingFinished();

  /**
   * Notifies this listener when playback has seeked to the specified position measured in
   * milliseconds.
   *
   * @param progressMillis The current progress position in milliseconds.
   */
  void onSeeked(long progressMillis);

  /**
   * Notifies this listener when the subtitle render state has changed.
   */
  void onSubtitleChanged(int subtitleTag);

  /**
   * Notifies this listener when playback resumes.
   */
  void onResumed();

  /**
   * Notifies this listener when playback was paused.
   */
  void onPaused();

  /**
   * Notifies this listener of a back press.
   */
  void onBackPressed();

  /**
   * True when playback moves to the cast device and false when it returns to the local player.
   */
  void onCastStateChanged(boolean toCast);

  /**
   * Sent after a local player is created, and also when a cast device has loaded the media.
   */
  void onLoaded();

  /**
   * Carries the state reported by the fullscreen handler.
   */
  void onFullscreenChanged(boolean fullscreen);

  /**
   * Sent by setSource before any validation or player creation happens.
   */
  void onLoading();

  /**
   * The position in milliseconds, always rounded down to whole seconds by the controller.
   */
  void onProgress(long progress);
}
