package app.streaming.player.api;

import app.analytics.PlayerException;

/**
 * The video API refused the stream (HTTP 403).
 */
public class ForbiddenException extends PlayerException {

  /**
   * The message is passed to PlayerException unchanged.
   */
  public ForbiddenException(String message) {
    super(message);
  }
}
