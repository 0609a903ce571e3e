package app.analytics;

/**
 * Any object can register an {@link AdEventListener} to be notified of ad events.
 */
public interface AdEventListener {
  /**
   * Called on the main thread, because every ad event is posted through the main handler.
   */
  void onAdTapped();

  void onAdClicked();

  void onAdSkipped();

  void onAdError(Exception e);

  void onAdFinished();

  void onAdStarted();
}
