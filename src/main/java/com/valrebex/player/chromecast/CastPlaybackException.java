package com.valrebex.player.chromecast;

import app.analytics.PlayerException;

/**
 * The cast device failed to play the media.
 */
public class CastPlaybackException extends PlayerException {

  /**
   * The message is fixed, and no error from the receiver is attached.
   */
  public CastPlaybackException() {
    super("The cast device failed to play the media.");
  }
}
