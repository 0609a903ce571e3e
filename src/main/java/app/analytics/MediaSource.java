/*
 * One location of a media item: a URL with an optional title, stream type and MIME type, which
 * MediaInfo reads when this is its current source.
 */
package app.analytics;

import app.analytics.MediaInfo.StreamType;

public class MediaSource {
  private String title;
  private String url;
  private StreamType streamType;
  private String mimeType;

  public MediaSource() {}

  public MediaSource(String title, String url) {
    this(title, url, null);
  }

  public MediaSource(String title, String url, StreamType streamType) {
    this.title = title;
    this.url = url;
    this.streamType = streamType;
  }

  public void validate() throws PlayerException {}

  /**
   * Always true here, so MediaInfo.getPlayUrl uses the raw play URL for a plain MediaSource.
   */
  public boolean isPlayable() {
    return true;
  };

  public StreamType getStreamType() {
    return streamType;
  }

  public String getMimeType() {
    return mimeType;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }
}
