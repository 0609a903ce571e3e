/*
 * Holds what is known about one media item and derives from it the play URL, the stream type and a
 * flat map of analytics values. Instances are made only through Builder, which starts empty,
 * copies an existing MediaInfo, or copies one while switching between a single fallback URL and a
 * list of MediaSource entries with one marked current. When a current source is set, getSourceUrl
 * and getStreamType read it first, and getContentKey uses its MIME type when it has one. After
 * build, the object can still change through setStartPosition.
 */
package app.analytics;

import app.streaming.player.drm.DrmConfig;
import app.streaming.player.api.SessionState;
import com.google.gson.Gson;
import com.google.android.exoplayer2.drm.MediaDrmCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;

/**
 * Information about the media that is being played. (HLS/DASH)
 */

public class MediaInfo {

  /**
   * Matches only the end of the lowercased URL, so a trailing query string such as "v.mpd?t=1"
   * falls through to OTHER; null also gives OTHER.
   */
  public static StreamType inferStreamType(String url) {
    if (url == null) {
      return StreamType.OTHER;
    }

    String urlLower = url.toLowerCase();
    if (urlLower.endsWith(".mpd")) {
      return StreamType.DASH;
    }

    if (urlLower.endsWith(".m3u8")) {
      return StreamType.HLS;
    }

    if (urlLower.endsWith(".ism")
            || urlLower.endsWith(".isml")
            || urlLower.endsWith(".ism/manifest")
            || urlLower.endsWith(".isml/manifest")) {
      return StreamType.SS;
    }

    return StreamType.OTHER;
  }

  public enum StreamType {
    HLS,
    DASH,
    SS,
    OTHER
  }

  private long videoId;
  private String fallbackUrl;
  private long startPosition;
  private boolean cached;
  private MediaDrmCallback drmConfig;
  private byte[] keyData;
  private String title;
  private String description;
  private String playUrl;

  /**
   * The duration is stored with a large negative number until a positive duration is set.
   **/
  private long durationMs = Integer.MIN_VALUE;

  private String thumbnailUrl;
  private String color;
  private boolean live;

  /**
   * Query parameters that are added to, or replaced in, the play URL.
   **/
  private Map<String, String> queryParams;

  private boolean useRawUrl;
  private MediaSource currentSource;
  private List<MediaSource> sources;

  private StreamType streamType;
  private String contentKey;
  private List<SubtitleTrack> subtitles;

  private int maxBitrate;
  private int maxHeight;
  private int maxWidth;

  /**
   * Only Builder reaches this. The lists start empty so that the copying Builder can addAll into
   * them, and the three limits start at Integer.MAX_VALUE.
   */
  private MediaInfo() {
    subtitles = new ArrayList<>();
    sources = new ArrayList<>();

    maxWidth = Integer.MAX_VALUE;
    maxHeight = Integer.MAX_VALUE;
    maxBitrate = Integer.MAX_VALUE;

    streamType = null;
    queryParams = null;
    useRawUrl = false;
  }

  public String getColor() {
    return color;
  }

  public String getPlayUrl() {
    // The raw play URL is used when raw use was requested, when there is no current source, or
    // when the current source reports itself playable; otherwise the result is null.
    boolean doUseRawUrl = useRawUrl || (currentSource == null || currentSource.isPlayable());
    String url = null;

    if (doUseRawUrl) {
      url = playUrl;
    }

    // Each query parameter either overwrites the value already given for its key or is appended
    // after ? or &, depending on whether the URL has a query yet. For example "h/v.m3u8?a=1" with
    // {a=2, b=x} becomes "h/v.m3u8?a=2&b=x"; keys are visited in the map's own iteration order.
    if (url != null && queryParams != null) {
      for (String key : queryParams.keySet()) {
        if (url.contains("?" + key + "=") || url.contains("&" + key + "=")) {
          // quoteReplacement keeps $ and backslash in the new value literal, and $1 keeps the
          // "?key=" or "&key=" prefix; the replaced part is the run after key= that holds no & or
          // $ character.
          url = url.replaceAll("([?&]" + key + "=)[^&$]*", "$1" + Matcher.quoteReplacement(queryParams.get(key)));
        } else {
          url += url.contains("?") ? "&" : "?";
          url += key + "=" + queryParams.get(key);
        }
      }
    }

    return url;
  }

  /**
   * Flattens the item into string-keyed values; the subtitle list goes in as a single Gson JSON
   * string and a null description as "".
   */
  public Map<String, Object> toMap() {
    Map<String, Object> map = new HashMap<>();

    map.put("videoID", getVideoId());
    map.put("videoUrl", getSourceUrl());
    map.put("title", getTitle());
    map.put("description", description == null ? "" : description);
    // The unset duration of Integer.MIN_VALUE ms converts to -2147483 s, which Math.max raises to
    // 0.
    map.put("duration", Math.max(TimeUnit.MILLISECONDS.toSeconds(getDurationMs()), 0));
    map.put("img", getThumbnailUrl());
    map.put("color", getColor());
    map.put("subtitles", new Gson().toJson(getSubtitles()));
    map.put("isLive", isLive());

    // DRM and session keys are added only when the callback is a DrmConfig; other MediaDrmCallback
    // types add nothing. A missing user id is sent as "0".
    if (drmConfig instanceof DrmConfig) {
      DrmConfig drmConfig = (DrmConfig) this.drmConfig;
      map.put("assetId", drmConfig.getAssetId());
      map.put("merchant", drmConfig.getMerchant());
      map.put("widevineLicenseServerURL", drmConfig.getWidevineLicenseServerUrl());

      String sessionId = SessionState.getInstance().getSessionId(videoId);
      map.put("sessionId", sessionId);

      String userId = SessionState.getInstance().getUserId();
      map.put("userId", userId == null ? "0" : userId);
    }

    return map;
  }

  /**
   * Precedence is the current source's own type, then a type inferred from that source's URL, then
   * the type set on the builder, then a type inferred from the fallback URL. A current source
   * therefore hides any type set with setStreamType.
   */
  public StreamType getStreamType() {
    MediaSource source = getCurrentSource();

    if (source != null) {
      return source.getStreamType() != null ? source.getStreamType() : inferStreamType(source.getUrl());
    } else if (streamType != null) {
      return streamType;
    } else {
      return inferStreamType(getSourceUrl());
    }
  }

  public long getStartPosition() {
    return startPosition;
  }

  public int getMaxBitrate() {
    return maxBitrate;
  }

  public int getMaxHeight() {
    return maxHeight;
  }

  public int getMaxWidth() {
    return maxWidth;
  }

  public MediaDrmCallback getDrmConfig() {
    return drmConfig;
  }

  /**
   * A current source with a MIME type overrides the content key set on the builder.
   */
  public String getContentKey() {
    MediaSource source = getCurrentSource();

    if (source != null && source.getMimeType() != null) {
      return source.getMimeType();
    }

    return contentKey;
  }

  public byte[] getKeyData() {
    return keyData;
  }

  public MediaSource getCurrentSource() {
    return currentSource;
  }

  public List<SubtitleTrack> getSubtitles() {
    return subtitles;
  }

  /**
   * With no current source, this is the fallback URL.
   */
  public String getSourceUrl() {
    return currentSource != null ? currentSource.getUrl() : fallbackUrl;
  }

  public String getDescription() {
    return description;
  }

  public long getDurationMs() {
    return durationMs;
  }

  public long getVideoId() {
    return videoId;
  }

  public String getThumbnailUrl() {
    return thumbnailUrl;
  }

  public String getTitle() {
    return title;
  }

  public boolean isLive() {
    return live;
  }

  public void setStartPosition(long startPosition) {
    this.startPosition = startPosition;
  }

  public static class Builder {
    /**
     * The instance under construction. build returns this same object, so setters called after
     * build still change it.
     */
    private final MediaInfo c;

    /**
     * Starts from nothing, with only a fallback URL and no sources.
     */
    public Builder(String url) {
      this(null, url);
    }

    /**
     * Starts from nothing, with a list of sources.
     */
    public Builder(List<MediaSource> sources, MediaSource currentSource) {
      this(null, sources, currentSource);
    }

    /**
     * With a null r the result is an empty MediaInfo. The subtitle and source lists are copied
     * into new lists, while queryParams, keyData and the other object references are shared with
     * r.
     */
    public Builder(MediaInfo r) {
      c = new MediaInfo();

      if (r != null) {
        c.videoId = r.videoId;
        c.fallbackUrl = r.fallbackUrl;
        c.startPosition = r.startPosition;
        c.cached = r.cached;
        c.contentKey = r.contentKey;
        c.subtitles.addAll(r.subtitles);
        c.sources.addAll(r.sources);
        c.currentSource = r.currentSource;
        c.streamType = r.streamType;
        c.playUrl = r.playUrl;
        c.queryParams = r.queryParams;
        c.drmConfig = r.drmConfig;
        c.keyData = r.keyData;
        c.title = r.title;
        c.description = r.description;
        c.durationMs = r.durationMs;
        c.thumbnailUrl = r.thumbnailUrl;
        c.color = r.color;
        c.live = r.live;

        c.maxHeight = r.maxHeight;
        c.maxWidth = r.maxWidth;
        c.maxBitrate = r.maxBitrate;
      }
    }

    /**
     * Switches to fallback-URL mode. The sources are cleared because getSourceUrl and
     * getStreamType would otherwise keep reading the old current source.
     */
    public Builder(MediaInfo r, String fallbackUrl) {
      this(r);
      c.fallbackUrl = fallbackUrl;

      // These fields are now stale, so clear them out
      c.sources.clear();
      c.currentSource = null;
    }

    /**
     * Switches to source-list mode. sources must not be null and is kept as given rather than
     * copied, so adding currentSource to it also changes the caller's list. With a null
     * currentSource the first source becomes current, or none if the list is empty.
     */
    public Builder(MediaInfo r, List<MediaSource> sources, MediaSource currentSource) {
      this(r);

      // The fallback URL is now stale, so clear it out
      c.fallbackUrl = null;
      c.sources = sources;
      if (currentSource != null && !sources.contains(currentSource)) {
        c.sources.add(currentSource);
      }

      c.currentSource = (currentSource == null && !sources.isEmpty()) ? sources.get(0) : currentSource;
    }

    public MediaInfo build() {
      return c;
    }

    public Builder setColor(String color) {
      c.color = color;
      return this;
    }

    public Builder setPlayUrl(String playUrl) {
      return this.setPlayUrl(playUrl, false);
    }

    /**
     * With useRawUrl true, getPlayUrl returns playUrl even when the current source is not
     * playable.
     */
    public Builder setPlayUrl(String playUrl, boolean useRawUrl) {
      c.playUrl = playUrl;
      c.useRawUrl = useRawUrl;
      return this;
    }

    public Builder setStreamType(StreamType streamType) {
      c.streamType = streamType;
      return this;
    }

    public Builder setStartPosition(long startPosition) {
      c.startPosition = startPosition;
      return this;
    }

    public Builder setLive(boolean live) {
      c.live = live;
      return this;
    }

    public Builder setDrmConfig(MediaDrmCallback drmConfig) {
      c.drmConfig = drmConfig;
      return this;
    }

    public Builder setContentKey(String contentKey) {
      c.contentKey = contentKey;
      return this;
    }

    public Builder setSubtitles(List<SubtitleTrack> subtitles) {
      c.subtitles = subtitles;
      return this;
    }

    public Builder setDescription(String description) {
      c.description = description;
      return this;
    }

    /**
     * Zero or negative durations are ignored, which leaves any earlier value or the
     * Integer.MIN_VALUE sentinel in place.
     */
    public Builder setDurationMs(long durationMs) {
      if (durationMs > 0) c.durationMs = durationMs;
      return this;
    }

    public Builder setVideoId(long videoId) {
      c.videoId = videoId;
      return this;
    }

    public Builder setThumbnailUrl(String thumbnailUrl) {
      c.thumbnailUrl = thumbnailUrl;
      return this;
    }

    public Builder setTitle(String title) {
      c.title = title;
      return this;
    }
  }
}
