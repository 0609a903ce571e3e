package app.streaming.player.api;

/**
 * The video API's answer for one file's stream: where it plays from, and whether it may play.
 */
public class StreamResponse {

  private String url;
  private boolean playable;

  public String getUrl() {
    return url;
  }

  public boolean isPlayable() {
    return playable;
  }
}
