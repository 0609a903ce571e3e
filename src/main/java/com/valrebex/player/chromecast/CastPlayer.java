package com.valrebex.player.chromecast;

import app.analytics.MediaInfo;

/**
 * Plays media on a cast device and reports to its {@link CastListener}s.
 */
public interface CastPlayer {

  void addListener(CastListener listener);

  void removeListener(CastListener listener);

  boolean isConnected();

  boolean isPlaying();

  long getPosition();

  long getDuration();

  MediaInfo getMedia();

  /**
   * In CastManager, subtitleTrackId is matched against track names. An unmatched id loads with
   * subtitles off.
   */
  void load(MediaInfo media, String subtitleTrackId);

  void play();

  void pause();

  void stop();

  void seekTo(long positionMillis);

  void setLooping(boolean looping);

  /**
   * An index into the loaded media's subtitle list. A value out of range turns subtitles off.
   */
  void setTrackIndex(int index);

  void setSourceTag(String subtitleTrackId);
}
