package com.valrebex.player.chromecast;

/**
 * Events of a {@link CastPlayer} and its cast session.
 */
public interface CastListener {

  void onCastStarted();

  void onReadyToLoad();

  void onLoaded();

  void onBufferingStarted();

  void onBufferingFinished();

  /**
   * The receiver's position in milliseconds. CastManager reports it about once a second.
   */
  void onProgress(long remoteTimeMillis);

  void onFinished();

  void onStatusChanged();

  void onCastEnded();

  void onConnectionError();

  void onLoadError();

  void onPlaybackError();
}
