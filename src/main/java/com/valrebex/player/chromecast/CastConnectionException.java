package com.valrebex.player.chromecast;

import app.analytics.PlayerException;

/**
 * The cast device could not be connected.
 */
public class CastConnectionException extends PlayerException {

  /**
   * The message is fixed, and no cause from the Cast framework is attached.
   */
  public CastConnectionException() {
    super("The cast device could not be connected.");
  }
}
