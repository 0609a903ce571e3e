package app.analytics;

/**
 * Player events, each with the value used for it in event data.
 */
public enum PlayerEvent {

  FIRST_PLAY("firstplay"),

  PLAY("play"),

  PAUSE("pause"),

  START_BUFFERING("startbuffering"),

  END_BUFFERING("endbuffering"),

  TIMEUPDATE("timeupdate"),

  SEEKING("seeking"),

  /**
   * The event value is "seeked", not "seek".
   */
  SEEK("seeked"),

  ENDED("ended"),

  ERROR("error"),

  AD_STARTED("ad-started"),

  AD_FINISHED("ad-complete"),

  AD_FAIL("ad-error"),

  AD_SKIP("ad-skipped"),

  AD_CLICKED("ad-clicked");

  private final String value;

  PlayerEvent(String value) { this.value = value; }

  public final String getValue() { return this.value; }
}
