package com.valrebex.player.chromecast;

import app.analytics.PlayerException;

/**
 * The cast device could not load the media.
 */
public class CastLoadException extends PlayerException {

  /**
   * The message is fixed, and no status from the receiver is attached.
   */
  public CastLoadException() {
    super("The cast device could not load the media.");
  }
}
