/*
 * Runs on the controller's background handler: checks the current source and its URL, reports any
 * failure as a player error, and otherwise posts a SourceReadyTask to the main handler to apply
 * it.
 */
package app.analytics;

/**
 * Validates a source on the background thread and hands it to the main thread.
 */
class SourceLoadTask implements Runnable {

  final VideoPlayerController controller;
  final MediaInfo source;
  final boolean reusePlayer;

  SourceLoadTask(VideoPlayerController controller, MediaInfo source, boolean reusePlayer) {
    this.controller = controller;
    this.source = source;
    this.reusePlayer = reusePlayer;
  }

  @Override
  public void run() {
    // release() locks the same monitor while clearing both handler queues, so this check-and-post
    // cannot interleave with that clearing.
    synchronized (controller.mainHandler) {
      MediaSource cur = source.getCurrentSource();
      if (cur != null) {
        try {
          // On a validation failure nothing is posted, so the source is never applied.
          cur.validate();
        } catch (PlayerException e) {
          controller.dispatchEvent(VideoPlayerController.PlayerEvent.ON_VIDEO_PLAYER_ERROR, e);
          return;
        }
      }
      if (source.getSourceUrl() == null) {
        controller.dispatchEvent(
            VideoPlayerController.PlayerEvent.ON_VIDEO_PLAYER_ERROR,
            new NullPointerException("URL is null"));
        return;
      }
      // The ready task reads reusePlayer to decide whether a new player is built.
      controller.mainHandler.post(new SourceReadyTask(SourceLoadTask.this));
    }
  }
}
