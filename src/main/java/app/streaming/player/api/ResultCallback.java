package app.streaming.player.api;

/**
 * Receives the result of a {@link SessionState} request, on the main thread.
 */
public interface ResultCallback<T> {

  /**
   * In SessionState.loadVideo, each request ends in exactly one call: either onSuccess or
   * onFailure.
   */
  void onSuccess(T result);

  void onFailure(Throwable throwable);
}
