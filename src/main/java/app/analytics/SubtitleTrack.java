/*
 * Describes one subtitle file by URL, optional WebVTT URL and language, and turns it into an
 * ExoPlayer text Format.
 */
package app.analytics;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;

/**
 * A subtitle file of the media, given by URL and language.
 */

public class SubtitleTrack {
  private String url;
  private String vttUrl;
  private String language;
  private String defaultLanguage;
  private String nameOverride;
  private Format format;

  public SubtitleTrack() {}

  public SubtitleTrack(String language, String url, String vttUrl) {
    this.language = language;
    this.url = url;
    this.vttUrl = vttUrl;
  }

  /**
   * The Format is built on the first call and cached, so later setUrl, setVttUrl or
   * setDefaultLanguage calls do not change one already built. A VTT URL makes it text/vtt and
   * otherwise SubRip, and a null language falls back to the default language.
   */
  public Format getFormat() {
    if (format == null) {
      String mimeType = (getVttUrl() != null ? "text/vtt" : "application/x-subrip");
      String language = (getLanguage() != null ? getLanguage() : getDefaultLanguage());

      format = Format.createTextSampleFormat(getName(), mimeType, C.SELECTION_FLAG_DEFAULT, language);
    }

    return format;
  }

  /**
   * An explicit name wins, then the VTT URL, then the plain URL.
   */
  public String getName() {
    return nameOverride != null ? nameOverride : (vttUrl != null ? vttUrl : url);
  }

  public String getDefaultLanguage() {
    return defaultLanguage;
  }

  public String getLanguage() {
    return language;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public String getVttUrl() {
    return vttUrl;
  }

  public void setVttUrl(String vttUrl) {
    this.vttUrl = vttUrl;
  }

  public void setDefaultLanguage(String defaultLanguage) {
    this.defaultLanguage = defaultLanguage;
  }
}
