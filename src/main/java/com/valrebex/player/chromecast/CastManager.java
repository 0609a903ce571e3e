/*
 * Plays media on a Google Cast device and passes what happens there to the registered
 * CastListeners. A session listener, attached in the constructor and removed or re-added by
 * onHostPause and onHostResume, hooks the media callback and a one-second progress listener onto
 * each started or resumed session. It then tells listeners that casting began and media can be
 * loaded. Every control call looks up the current session's RemoteMediaClient afresh, and does
 * nothing or returns zero while there is none. load builds the Cast media description from a
 * MediaInfo and numbers subtitle tracks by their list position, which the track selection methods
 * rely on.
 */
package com.valrebex.player.chromecast;

import android.content.Context;

import app.analytics.MediaInfo;
import app.analytics.SubtitleTrack;

import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Plays the player's media on a Google Cast device through the Cast framework, and tells its
 * listeners about the session and the remote playback. Cast must be available on the device: the
 * constructor throws where it cannot start.
 */
public class CastManager implements CastPlayer {

  private final SessionManager sessionManager;
  /**
   * A copy-on-write set, so a listener that adds or removes listeners while being notified does
   * not disturb the loop in each. Adding the same listener twice keeps one entry.
   */
  private final Set<CastListener> listeners = new CopyOnWriteArraySet<>();
  private MediaInfo media;
  /**
   * Subtitles of the last loaded media; a track's index in this list is also its Cast track id.
   */
  private List<SubtitleTrack> subtitles = new ArrayList<>();
  private boolean looping;
  /**
   * Records whether onBufferingStarted was the last buffering event sent, so repeated buffering
   * updates from the receiver give one start event and one finish event.
   */
  private boolean buffering;

  private final SessionManagerListener<CastSession> sessionListener = new SessionManagerListener<CastSession>() {
    @Override public void onSessionStarting(CastSession session) { }
    @Override public void onSessionStarted(CastSession session, String sessionId) { started(session); }
    @Override public void onSessionStartFailed(CastSession session, int error) { each(CastListener::onConnectionError); }
    @Override public void onSessionEnding(CastSession session) { }
    @Override public void onSessionEnded(CastSession session, int error) { each(CastListener::onCastEnded); }
    @Override public void onSessionResuming(CastSession session, String sessionId) { }
    @Override public void onSessionResumed(CastSession session, boolean wasSuspended) { started(session); }
    @Override public void onSessionResumeFailed(CastSession session, int error) { each(CastListener::onConnectionError); }
    @Override public void onSessionSuspended(CastSession session, int reason) { }
  };

  private final RemoteMediaClient.Callback mediaCallback = new RemoteMediaClient.Callback() {
    @Override
    public void onStatusUpdated() {
      RemoteMediaClient client = client();
      if (client == null) {
        return;
      }
      // Sent on every status update that has a client, before any of the state-specific events
      // below.
      each(CastListener::onStatusChanged);
      int state = client.getPlayerState();
      if (state == MediaStatus.PLAYER_STATE_BUFFERING && !buffering) {
        buffering = true;
        each(CastListener::onBufferingStarted);
      } else if (state == MediaStatus.PLAYER_STATE_PLAYING && buffering) {
        buffering = false;
        each(CastListener::onBufferingFinished);
      } else if (state == MediaStatus.PLAYER_STATE_IDLE && client.getIdleReason() == MediaStatus.IDLE_REASON_FINISHED) {
        if (looping) {
          client.seek(0);
          client.play();
        } else {
          each(CastListener::onFinished);
        }
      } else if (state == MediaStatus.PLAYER_STATE_IDLE && client.getIdleReason() == MediaStatus.IDLE_REASON_ERROR) {
        each(CastListener::onPlaybackError);
      }
    }
  };

  public CastManager(Context context) {
    // Listening starts at construction; onHostPause and onHostResume later remove and re-add this
    // same listener.
    sessionManager = CastContext.getSharedInstance(context).getSessionManager();
    sessionManager.addSessionManagerListener(sessionListener, CastSession.class);
  }

  private void each(java.util.function.Consumer<CastListener> event) {
    for (CastListener listener : listeners) {
      event.accept(listener);
    }
  }

  private void started(CastSession session) {
    session.getRemoteMediaClient().registerCallback(mediaCallback);
    // Progress is reported about every 1000 ms with the remote position in milliseconds; the
    // duration the client passes is dropped.
    session.getRemoteMediaClient().addProgressListener(
        (progress, duration) -> each(listener -> listener.onProgress(progress)), 1000);
    each(CastListener::onCastStarted);
    // Both events go out in this order, so a listener can load media as soon as it hears
    // onReadyToLoad.
    each(CastListener::onReadyToLoad);
  }

  private RemoteMediaClient client() {
    CastSession session = sessionManager.getCurrentCastSession();
    return session == null ? null : session.getRemoteMediaClient();
  }

  public boolean isConnecting() {
    CastSession session = sessionManager.getCurrentCastSession();
    return session != null && session.isConnecting();
  }

  public void endSession() {
    // Passing true also asks the receiver to stop its application, not only to disconnect this
    // sender.
    sessionManager.endCurrentSession(true);
  }

  /** The host came back: follow the sessions again. */
  public void onHostResume() {
    sessionManager.addSessionManagerListener(sessionListener, CastSession.class);
  }

  /** The host went to the background. */
  public void onHostPause() {
    sessionManager.removeSessionManagerListener(sessionListener, CastSession.class);
  }

  @Override
  public void addListener(CastListener listener) {
    listeners.add(listener);
  }

  @Override
  public void removeListener(CastListener listener) {
    listeners.remove(listener);
  }

  @Override
  public boolean isConnected() {
    CastSession session = sessionManager.getCurrentCastSession();
    return session != null && session.isConnected();
  }

  @Override
  public boolean isPlaying() {
    return client() != null && client().isPlaying();
  }

  @Override
  public long getPosition() {
    return client() == null ? 0 : client().getApproximateStreamPosition();
  }

  @Override
  public long getDuration() {
    return client() == null ? 0 : client().getStreamDuration();
  }

  @Override
  public MediaInfo getMedia() {
    return media;
  }

  /** The MIME type the receiver is told the stream has. */
  private static String contentType(MediaInfo.StreamType streamType) {
    switch (streamType) {
      case HLS:
        return MimeTypes.APPLICATION_M3U8;
      case DASH:
        return MimeTypes.APPLICATION_MPD;
      case SS:
        return MimeTypes.APPLICATION_SS;
      default:
        return MimeTypes.VIDEO_MP4;
    }
  }

  @Override
  public void load(MediaInfo media, String subtitleTrackId) {
    RemoteMediaClient client = client();
    // Without a session nothing is stored, so getMedia still returns the media of the previous
    // load.
    if (client == null) {
      return;
    }
    this.media = media;
    subtitles = media.getSubtitles();
    MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
    metadata.putString(MediaMetadata.KEY_TITLE, media.getTitle() == null ? "" : media.getTitle());
    metadata.putString(MediaMetadata.KEY_SUBTITLE, media.getDescription() == null ? "" : media.getDescription());
    List<MediaTrack> tracks = new ArrayList<>();
    for (int i = 0; i < subtitles.size(); i++) {
      SubtitleTrack track = subtitles.get(i);
      // Each track's id is its index i. Its content is the VTT URL when the track has one, and its
      // plain URL otherwise.
      tracks.add(new MediaTrack.Builder(i, MediaTrack.TYPE_TEXT).setSubtype(MediaTrack.SUBTYPE_SUBTITLES)
          .setContentId(track.getVttUrl() != null ? track.getVttUrl() : track.getUrl())
          .setLanguage(track.getLanguage()).setName(track.getName()).build());
    }
    com.google.android.gms.cast.MediaInfo castMedia = new com.google.android.gms.cast.MediaInfo.Builder(media.getSourceUrl())
        .setStreamType(media.isLive() ? com.google.android.gms.cast.MediaInfo.STREAM_TYPE_LIVE
            : com.google.android.gms.cast.MediaInfo.STREAM_TYPE_BUFFERED)
        .setContentType(media.getContentKey() != null ? media.getContentKey() : contentType(media.getStreamType()))
        .setMetadata(metadata).setMediaTracks(tracks).build();
    // The load autoplays from the media's start position with the matching subtitle enabled. The
    // result callback sends onLoaded on success and onLoadError otherwise.
    client.load(castMedia, true, media.getStartPosition(), activeTracks(subtitleTrackId), null)
        .setResultCallback(result -> each(result.getStatus().isSuccess() ? CastListener::onLoaded : CastListener::onLoadError));
  }

  /**
   * Picks the first subtitle whose name equals the given id and returns its index as the single
   * active track; for subtitles [en, fr] and id fr this gives {1}. No match, including a null id,
   * gives an empty array, which turns text tracks off.
   */
  private long[] activeTracks(String subtitleTrackId) {
    for (int i = 0; i < subtitles.size(); i++) {
      if (subtitles.get(i).getName().equals(subtitleTrackId)) {
        return new long[]{i};
      }
    }
    return new long[0];
  }

  @Override
  public void play() {
    if (client() != null) {
      client().play();
    }
  }

  @Override
  public void pause() {
    if (client() != null) {
      client().pause();
    }
  }

  @Override
  public void stop() {
    if (client() != null) {
      client().stop();
    }
  }

  @Override
  public void seekTo(long positionMillis) {
    if (client() != null) {
      client().seek(positionMillis);
    }
  }

  @Override
  public void setLooping(boolean looping) {
    this.looping = looping;
  }

  @Override
  public void setTrackIndex(int index) {
    if (client() != null) {
      // An index outside 0 to size minus one clears the active tracks; with two subtitles, index 2
      // or -1 turns subtitles off.
      client().setActiveMediaTracks(index >= 0 && index < subtitles.size() ? new long[]{index} : new long[0]);
    }
  }

  @Override
  public void setSourceTag(String subtitleTrackId) {
    if (client() != null) {
      client().setActiveMediaTracks(activeTracks(subtitleTrackId));
    }
  }
}
