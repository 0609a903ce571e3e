package app.analytics;

import com.mux.stats.sdk.core.model.CustomerPlayerData;

/**
 * The player data handed to the playback analytics monitor: its environment key, and the CDN and
 * series that the video data copies.
 */
public class ContentProtection extends CustomerPlayerData {

  private String videoCdn;
  private String videoSeries;

  /**
   * Player data for the analytics property with this key.
   */
  public static ContentProtection fromPropertyKey(String propertyKey) {
    ContentProtection playerData = new ContentProtection();
    // The property key goes in as the environment key, which is the field the analytics monitor
    // uses to pick the property.
    playerData.setEnvironmentKey(propertyKey);
    return playerData;
  }

  public String getVideoCdn() {
    return videoCdn;
  }

  public String getVideoSeries() {
    return videoSeries;
  }
}
