package app.analytics;

/**
 * Applies a validated source on the main thread, loading it into the current player when
 * possible.
 */
class SourceReadyTask implements Runnable {

  /**
   * The load task whose source and reuse flag decide how the source is applied.
   */
  final SourceLoadTask loadTask;

  SourceReadyTask(SourceLoadTask loadTask) {
    this.loadTask = loadTask;
  }

  @Override
  public void run() {
    // With the flag clear, or with no local player, a new player and analytics session are built.
    // Otherwise the existing player only switches its source.
    if (!loadTask.reusePlayer || loadTask.controller.activePlayer == null) {
      loadTask.controller.applySource(loadTask.source);
    } else {
      loadTask.controller.activePlayer.load(loadTask.source);
    }
  }
}
