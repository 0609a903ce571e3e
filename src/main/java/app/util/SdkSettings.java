package app.util;

/**
 * The player SDK's settings: the analytics key is the setting analytics.key, unset by default.
 */
public final class SdkSettings {

  private static final SdkSettings INSTANCE = new SdkSettings();

  private SdkSettings() {
  }

  public static SdkSettings getInstance() {
    return INSTANCE;
  }

  public String analyticsKey() {
    // The property is read on every call, and this returns null while it is unset.
    return System.getProperty("analytics.key");
  }
}
