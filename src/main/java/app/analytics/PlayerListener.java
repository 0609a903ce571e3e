package app.analytics;

/**
 * Receives the events of one {@link VideoPlayer}, on the main thread.
 */
public interface PlayerListener {

  void onPlaybackStarted();

  void onPlaybackFinished();

  void onBufferingStarted();

  void onBufferingFinished();

  void onTracksLoaded();

  void onAdTapped();

  void onAdClicked();

  void onAdSkipped();

  /**
   * This receives playback errors only. Ad failures go to onAdError instead.
   */
  void onError(Exception e);

  void onAdError(Exception e);
}
