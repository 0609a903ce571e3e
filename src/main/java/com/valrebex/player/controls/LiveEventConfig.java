package com.valrebex.player.controls;

/**
 * How the controls present a live event: whether they count down to it, when it is scheduled,
 * how often they check its state, and the messages for an event without a date and one that ended.
 */
public class LiveEventConfig {

  private final boolean countdownEnabled;
  /**
   * Boxed so it can be null, for an event without a date.
   */
  private final Long scheduledAtMillis;
  /**
   * Measured in seconds, unlike scheduledAtMillis.
   */
  private final int checkIntervalSeconds;
  private final String noDateMessage;
  private final String endedMessage;

  public LiveEventConfig(boolean countdownEnabled, Long scheduledAtMillis, int checkIntervalSeconds,
      String noDateMessage, String endedMessage) {
    this.countdownEnabled = countdownEnabled;
    this.scheduledAtMillis = scheduledAtMillis;
    this.checkIntervalSeconds = checkIntervalSeconds;
    this.noDateMessage = noDateMessage;
    this.endedMessage = endedMessage;
  }
}
