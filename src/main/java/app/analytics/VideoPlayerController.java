package app.analytics;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.valrebex.player.chromecast.CastListener;
import com.valrebex.player.chromecast.CastPlayer;
import com.valrebex.player.layer.OverlayLayer;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.ui.CaptionStyleCompat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * An abstraction layer for video playback. Only one item is played at a time, and the source of
 * the player may be changed.
 * <p>
 * Listen to player events by registering a {@link PlayerEventListener} or {@link AdEventListener}.
 * <p>
 * To change the active overlay layer use {@link #setOverlay(OverlayLayer)}. To enable chromecast
 * playback use {@link #setCastPlayer(CastPlayer)}.
 */

public class VideoPlayerController {

  /**
   * A {@link Handler} on the main looper, used to notify listeners.
   */
  final Handler mainHandler;
  /**
   * A {@link Handler} on a background thread, used to validate sources.
   */
  private final Handler backgroundHandler;
  /**
   * A set of listeners to be notified of updates to the player.
   */
  private final HashSet<PlayerEventListener> listeners;
  /**
   * A set of listeners to be notified of ad-specific updates to the player.
   */
  private final HashSet<AdEventListener> adListeners;
  /**
   * The {@link Context} passed to the constructor.
   */
  private Context context;
  /**
   * The {@link ContentProtection} provider passed to new players.
   */
  private ContentProtection drmProvider;
  private CaptionStyleCompat captionStyle;
  /**
   * The {@link FullscreenHandler} receiving fullscreen requests.
   */
  private FullscreenHandler controls;
  /**
   * The {@link PlaybackAnalytics} active for the current source.
   */
  private PlaybackAnalytics currentSession;
  private EventListener sessionConfig;
  /**
   * A {@link OverlayLayer} holder with an optional overlay.
   */
  private OverlayLayer overlayLayer;
  /**
   * The {@link CastPlayer} used for remote video playback.
   */
  private CastPlayer castPlayer;
  private MediaPlaceholder stateHolder;
  /**
   * The {@link FrameLayout} hosting the local player.
   */
  private FrameLayout playerFrame;
  /**
   * A {@link FrameLayout} instance initially specified, to attach the video player to the UI tree.
   */
  private FrameLayout rootLayout;
  /**
   * An optional container passed to new players.
   */
  private FrameLayout videoContainer;
  /**
   * A {@link MediaInfo} holder containing the current playback item.
   */
  private MediaInfo currentSource;
  /**
   * A {@link VideoPlayer} holding the active player state.
   */
  VideoPlayer activePlayer;
  private ProgressUpdater progressTask;
  private boolean looping;
  private boolean adWasPlaying;
  /**
   * A fullscreen callback to transmit fullscreen transitions to consumers.
   */
  private final FullscreenHandler.FullscreenListener fullscreenCallback =
      new FullscreenHandler.FullscreenListener() {
        @Override
        public void onFullscreenChanged(boolean isFullscreen) {
          dispatchEvent(PlayerEvent.ON_VIDEO_PLAYER_FULLSCREEN_STATE_CHANGED, isFullscreen);
        }
      };
  private Long startOffset = null;
  private Long endOffset = null;
  private Long timeShift = null;
  private String sessionTag = null;
  private boolean autoPlayEnabled = true;
  private String sourceTag = null;
  private VideoPlayer.ResizeMode scaleType = VideoPlayer.ResizeMode.FIT_CENTER;
  /**
   * An internal type for all event triggers.
   */
  enum PlayerEvent {
    ON_LOADING_VIDEO,
    ON_VIDEO_LOADED,
    ON_VIDEO_PLAYER_STARTED,
    ON_VIDEO_PLAYER_PAUSED,
    ON_VIDEO_PLAYER_RESUMED,
    ON_VIDEO_PLAYER_FINISHED,
    ON_VIDEO_PLAYER_ERROR,
    ON_VIDEO_PLAYER_PROGRESS,
    ON_VIDEO_PLAYER_SEEKED,
    ON_VIDEO_PLAYER_STARTED_BUFFERING,
    ON_VIDEO_PLAYER_FINISHED_BUFFERING,
    ON_VIDEO_PLAYER_FULLSCREEN_STATE_CHANGED,
    ON_VIDEO_PLAYER_CAST_STATE_CHANGED,
    ON_VIDEO_PLAYER_SUBTITLE_CHANGED,
    ON_VIDEO_PLAYER_TRACKS_LOADED,
    ON_VIDEO_BACK_PRESSED,
  }
  /**
   * An internal type for all inline ad event triggers.
   */
  private enum AdEvent2 {
    ON_VIDEO_PLAYER_AD_STARTED,
    ON_VIDEO_PLAYER_AD_FINISHED,
    ON_VIDEO_PLAYER_AD_ERROR,
    ON_VIDEO_PLAYER_AD_SKIPPED,
    ON_VIDEO_PLAYER_AD_TAPPED,
    ON_VIDEO_PLAYER_AD_CLICKED,
  }
  /**
   * Forwards events of the local player to the registered listeners.
   */
  private PlayerListener playerListener = new PlayerListener() {
    @Override
    public void onBufferingStarted() {
      dispatchEvent(PlayerEvent.ON_VIDEO_PLAYER_STARTED_BUFFERING);
    }

    @Override
    public void onAdTapped() {
      dispatchAdEvent(AdEvent2.ON_VIDEO_PLAYER_AD_TAPPED);
    }

    @Override
    public void onPlaybackFinished() {
      dispatchEvent(PlayerEvent.ON_VIDEO_PLAYER_FINISHED);
      progressTask = null;
    }

    @Override
    public void onError(Exception e) {
      dispatchEvent(PlayerEvent.ON_VIDEO_PLAYER_ERROR, e);
    }

    @Override
    public void onTracksLoaded() {
      dispatchEvent(PlayerEvent.ON_VIDEO_PLAYER_TRACKS_LOADED);
    }

    @Override
    public void onPlaybackStarted() {
      dispatchEvent(PlayerEvent.ON_VIDEO_PLAYER_STARTED);
    }

    @Override
    public void onAdClicked() {
      dispatchAdEvent(AdEvent2.ON_VIDEO_PLAYER_AD_CLICKED);
    }

    @Override
    public void onBufferingFinished() {
      dispatchEvent(PlayerEvent.ON_VIDEO_PLAYER_FINISHED_BUFFERING);
    }

    @Override
    public void onAdSkipped() {
      dispatchAdEvent(AdEvent2.ON_VIDEO_PLAYER_AD_SKIPPED);
    }

    @Override
    public void onAdError(Exception e) {
      dispatchAdEvent(AdEvent2.ON_VIDEO_PLAYER_AD_ERROR, e);
    }
  };
  /**
   * A {@link CastListener} for internal use managing chromecast interactions.
   */
  private CastListener castListener =
      new CastListener() {
        long lastPosition;
        boolean adPlaying;
        boolean started;

        @Override
        public void onConnectionError() {
          if (activePlayer != null) {
            activePlayer.resume();
          }
          com.valrebex.player.chromecast.CastConnectionException exception =
              new com.valrebex.player.chromecast.CastConnectionException();
          dispatchEvent(PlayerEvent.ON_VIDEO_PLAYER_ERROR, exception);
        }

        @Override
        public void onBufferingStarted() {
          dispatchEvent(PlayerEvent.ON_VIDEO_PLAYER_STARTED_BUFFERING);
        }

        @Override
        public void onLoadError() {
          com.valrebex.player.chromecast.CastLoadException exception =
              new com.valrebex.player.chromecast.CastLoadException();
          dispatchEvent(PlayerEvent.ON_VIDEO_PLAYER_ERROR, exception);
        }

        @Override
        public void onProgress(long remoteTimeMillis) {
          lastPosition = remoteTimeMillis;
          // The position is rounded down to whole seconds, e.g. 12 345 ms is reported as 12 000
          // ms.
          long seconds = TimeUnit.MILLISECONDS.toSeconds(
              remoteTimeMillis);
          long millis = TimeUnit.SECONDS.toMillis(seconds);
          dispatchEvent(PlayerEvent.ON_VIDEO_PLAYER_PROGRESS, millis);
        }

        @Override
        public void onFinished() {
          // A final progress event is sent before the finish event, so listeners see the end
          // position first.
          dispatchEvent(PlayerEvent.ON_VIDEO_PLAYER_PROGRESS, getProgressPosition());
          dispatchEvent(PlayerEvent.ON_VIDEO_PLAYER_FINISHED);
        }

        @Override
        public void onLoaded() {
          // Clears the flag so STARTED fires once for each loaded cast item.
          started = false;
          releasePlayer();
          dispatchEvent(PlayerEvent.ON_VIDEO_LOADED);
        }

        @Override
        public void onCastStarted() {
          if (activePlayer != null) {
            // Whether an ad was playing is remembered so that onCastEnded can report
            // the ad as started again.
            adPlaying = activePlayer.isPlaying();
            // Suspends local playback while the cast device takes over.
            activePlayer.setSuspended(true);
            if (adPlaying) {
              dispatchAdEvent(AdEvent2.ON_VIDEO_PLAYER_AD_SKIPPED);
              dispatchAdEvent(AdEvent2.ON_VIDEO_PLAYER_AD_FINISHED);
            }
          }
          dispatchEvent(PlayerEvent.ON_VIDEO_PLAYER_CAST_STATE_CHANGED, true);
        }

        @Override
        public void onReadyToLoad() {
          if (activePlayer != null) {
            // The cast item starts from the local player's position at the moment of handover.
            currentSource.setStartPosition(activePlayer.getCurrentPosition());
            if (castPlayer != null) {
              castPlayer.load(currentSource, sourceTag);
            }
          }
        }

        @Override
        public void onBufferingFinished() {
          dispatchEvent(PlayerEvent.ON_VIDEO_PLAYER_FINISHED_BUFFERING);
          // Only the first buffering end after a load counts as the start of playback.
          if (!started) {
            dispatchEvent(PlayerEvent.ON_VIDEO_PLAYER_STARTED);
            started = true;
          }
        }

        @Override
        public void onPlaybackError() {
          com.valrebex.player.chromecast.CastPlaybackException exception =
              new com.valrebex.player.chromecast.CastPlaybackException();
          dispatchEvent(PlayerEvent.ON_VIDEO_PLAYER_ERROR, exception);
        }

        @Override
        public void onStatusChanged() {
        }

        @Override
        public void onCastEnded() {
          if (currentSource != null) {
            // A position of 0 is treated as unknown, so the source keeps its earlier start
            // position.
            if (lastPosition != 0) {
              currentSource.setStartPosition(lastPosition);
            }
            // Reloads the source locally in the background, which rebuilds the local player.
            refreshSource();
          }
          dispatchEvent(PlayerEvent.ON_VIDEO_PLAYER_CAST_STATE_CHANGED, false);
          if (adPlaying) {
            dispatchAdEvent(AdEvent2.ON_VIDEO_PLAYER_AD_STARTED);
          }
        }
      };

  /**
   * Constructor for {@link VideoPlayerController}.
   *
   * @param playbackContext the {@link Context} to be used as context in the {@link
   * VideoPlayer}.
   * @param parent          the {@link FrameLayout} in which the video view will be inflated.
   */
  public VideoPlayerController(Context playbackContext, FrameLayout parent) {
    listeners = new HashSet<>();
    adListeners = new HashSet<>();
    stateHolder = new MediaPlaceholder();
    captionStyle = VideoPlayer.Companion.getDefaultCaptionStyle();
    context = playbackContext;
    rootLayout = parent;
    playerFrame = new FrameLayout(playbackContext);

    // Each controller starts its own thread, so source validation never blocks the main thread.
    HandlerThread backgroundThread = new HandlerThread("BackgroundHandlerThread");
    backgroundThread.start();
    backgroundHandler = new Handler(backgroundThread.getLooper());
    mainHandler = new Handler(Looper.getMainLooper());
  }

  /**
   * Validation runs on the background thread. The source is then applied on the main thread by
   * SourceReadyTask.
   */
  private void loadSource(boolean base) {
    SourceLoadTask sourceLoad = new SourceLoadTask(this,
        currentSource, base);
    backgroundHandler.post(sourceLoad);
  }

  private void detachCastListener() {
    if (castPlayer != null) {
      castPlayer.removeListener(castListener);
    }
  }

  private void removeOverlay() {
    // Views may only be changed on the main thread, so the removal is posted there.
    mainHandler.post(
        new Runnable() {
          @Override
          public void run() {
            if (overlayLayer != null) {
              rootLayout.removeView(overlayLayer.getView());
            }
          }
        });
  }

  private void releasePlayer() {
    // Released on the main thread, and only if a player still exists, so calling it twice is
    // harmless.
    mainHandler.post(
        new Runnable() {
          @Override
          public void run() {
            if (activePlayer != null) {
              activePlayer.release();
              activePlayer = null;
              rootLayout.removeView(playerFrame);
              playerFrame.removeAllViews();
            }
          }
        });
  }

  final void applySource(MediaInfo videoSource) {
    // Removes the previous analytics session so that only the session for the new source receives
    // player events.
    listeners.remove(currentSession);
    adListeners.remove(currentSession);
    currentSession = new PlaybackAnalytics(context, this, videoSource, sessionConfig);
    currentSession.setPlatformId(startOffset);
    currentSession.setSessionId(sessionTag);
    currentSession.setProductId(endOffset);
    currentSession.setSiteId(timeShift);
    listeners.add(currentSession);
    adListeners.add(currentSession);
    // While casting, the source goes to the cast device and no local player is created.
    if (isCastActive()) {
      castPlayer.setLooping(looping);
      castPlayer.load(videoSource, sourceTag);
    } else {
      if (activePlayer != null) {
        activePlayer.release();
      }
      // The frame is emptied and reattached before the new player is built into it.
      playerFrame.removeAllViews();
      attachView(rootLayout, playerFrame);

      activePlayer = new VideoPlayer(
          context,
          playerFrame,
          getVideoContainer(),
          videoSource,
          drmProvider,
          captionStyle);
      activePlayer.setResizeMode(scaleType);
      activePlayer.addListener(playerListener);
      activePlayer.setUserAgent(sourceTag);
      activePlayer.setFullscreen(looping);
      dispatchEvent(PlayerEvent.ON_VIDEO_LOADED);
      resume();
    }
    // The overlay is removed and added again so it stays the last child of the root layout and
    // sits above the player frame.
    if (overlayLayer != null) {
      rootLayout.removeView(overlayLayer.getView());
      attachView(rootLayout, overlayLayer.getView());
    }
  }

  /**
   * Dispatches an event to all {@link AdEventListener} subscribers.
   *
   * @param event The event {@link AdEvent2} to notifyEvent
   * @param objs  Any parameters to transmit. Ignored by most events, can be an exception for
   *              error events.
   */
  private void dispatchAdEvent(final AdEvent2 event, final Object... objs) {
    mainHandler.post(
        new Runnable() {
          @Override
          public void run() {
            // Ad dispatch locks the set while it iterates. Player dispatch iterates over a copy
            // instead.
            synchronized (adListeners) {
              for (AdEventListener listener : adListeners) {
                switch (event) {
                  case ON_VIDEO_PLAYER_AD_STARTED:
                    listener.onAdStarted();
                    break;
                  case ON_VIDEO_PLAYER_AD_FINISHED:
                    listener.onAdFinished();
                    break;
                  case ON_VIDEO_PLAYER_AD_ERROR:
                    // An error event without an Exception argument passes null to the listener.
                    Exception err = objs.length > 0 && objs[0] instanceof Exception
                        ? (Exception) objs[0]
                        : null;
                    listener.onAdError(err);
                    break;
                  case ON_VIDEO_PLAYER_AD_SKIPPED:
                    listener.onAdSkipped();
                    break;
                  case ON_VIDEO_PLAYER_AD_TAPPED:
                    listener.onAdTapped();
                    break;
                  case ON_VIDEO_PLAYER_AD_CLICKED:
                    listener.onAdClicked();
                    break;
                }
              }
            }
          }
        });
  }

  /**
   * Dispatches an event to all {@link PlayerEventListener} subscribers.
   *
   * @param event The event {@link PlayerEvent} to notifyEvent
   * @param objs  Any parameters to transmit. Ignored by most events, can be a long for progress
   *              events.
   */
  final void dispatchEvent(final PlayerEvent event, final Object... objs) {
    mainHandler.post(
        new Runnable() {
          @Override
          public void run() {
            // Iterating over a copy lets a listener add or remove listeners during a callback
            // without a ConcurrentModificationException.
            List<PlayerEventListener> listenerList = new ArrayList<>(listeners);
            for (PlayerEventListener listener : listenerList) {
              switch (event) {
                case ON_LOADING_VIDEO:
                  listener.onLoading();
                  break;
                case ON_VIDEO_LOADED:
                  listener.onLoaded();
                  break;
                case ON_VIDEO_PLAYER_STARTED:
                  listener.onStarted();
                  break;
                case ON_VIDEO_PLAYER_FINISHED:
                  listener.onFinished();
                  break;
                case ON_VIDEO_PLAYER_RESUMED:
                  listener.onResumed();
                  break;
                case ON_VIDEO_PLAYER_PAUSED:
                  listener.onPaused();
                  break;
                case ON_VIDEO_PLAYER_PROGRESS:
                  // Progress and seek events without a Long argument are skipped rather than
                  // delivered with a default value.
                  if (objs.length > 0 && objs[0] instanceof Long) {
                    listener.onProgress((Long) objs[0]);
                  }
                  break;
                case ON_VIDEO_PLAYER_SEEKED:
                  if (objs.length > 0 && objs[0] instanceof Long) {
                    listener.onSeeked((Long) objs[0]);
                  }
                  break;
                case ON_VIDEO_PLAYER_ERROR:
                  Exception err = objs.length > 0 && objs[0] instanceof Exception
                      ? (Exception) objs[0]
                      : null;
                  listener.onError(err);
                  break;
                case ON_VIDEO_PLAYER_STARTED_BUFFERING:
                  listener.onBufferingStarted();
                  break;
                case ON_VIDEO_PLAYER_FINISHED_BUFFERING:
                  listener.onBufferingFinished();
                  break;
                case ON_VIDEO_PLAYER_FULLSCREEN_STATE_CHANGED:
                  if (objs.length > 0 && objs[0] instanceof Boolean) {
                    listener.onFullscreenChanged((boolean) objs[0]);
                  }
                  break;
                case ON_VIDEO_PLAYER_CAST_STATE_CHANGED:
                  if (objs.length > 0 && objs[0] instanceof Boolean) {
                    listener.onCastStateChanged((boolean) objs[0]);
                  }
                  break;
                case ON_VIDEO_PLAYER_SUBTITLE_CHANGED:
                  if (objs.length > 0 && objs[0] instanceof Integer) {
                    listener.onSubtitleChanged((int) objs[0]);
                  }
                  break;
                case ON_VIDEO_PLAYER_TRACKS_LOADED:
                  listener.onTracksLoaded();
                  break;
                case ON_VIDEO_BACK_PRESSED:
                  listener.onBackPressed();
                  break;
              }
            }
          }
        });
  }

  /**
   * Attaches a {@link View} to the provided {@link FrameLayout} in the view hierarchy.
   *
   * @param container The container which will be the parent of the view.
   */
  private void attachView(FrameLayout container, View view) {
    // Already a child of this container, so there is nothing to do.
    if (container.equals(view.getParent())) {
      return;
    }
    // Android allows a view only one parent, and addView throws if the view is still attached
    // elsewhere.
    if (view.getParent() != null) {
      ((ViewGroup) view.getParent()).removeView(view);
    }
    container.addView(view);
  }

  /**
   * Fetches the {@link CastPlayer} instance added with {@link #setCastPlayer(CastPlayer)}.
   */
  public CastPlayer getCastPlayer() {
    return castPlayer;
  }

  /**
   * Returns the {@link Context} passed to the constructor.
   */
  public Context getContext() {
    return context;
  }

  /**
   * Returns the position of the cast player or of the local player, or 0 without either.
   */
  public long getPosition() {
    // The cast player takes priority whenever it is connected.
    if (castPlayer != null && castPlayer.isConnected()) {
      return castPlayer.getPosition();
    } else if (activePlayer != null) {
      return activePlayer.getCurrentPosition();
    }
    return 0;
  }

  public FrameLayout getVideoContainer() {
    return videoContainer;
  }

  public long getDuration() {
    if (castPlayer != null && castPlayer.isConnected()) {
      return castPlayer.getPosition();
    } else if (activePlayer != null) {
      return activePlayer.getWindowPosition();
    }
    return 0;
  }

  public FrameLayout getRootLayout() {
    return rootLayout;
  }

  public MediaInfo getCurrentSource() {
    return currentSource;
  }

  public VideoPlayer.ResizeMode getScaleType() {
    return activePlayer != null ? activePlayer.getResizeMode() : scaleType;
  }

  public TextTrack getSelectedTrack() {
    // The track whose id equals the source tag counts as selected. Without a tag or tracks, null
    // is returned.
    if (sourceTag != null) {
      List<TextTrack> tracks = getAvailableTracks();
      if (tracks != null) {
        for (TextTrack textTrack : tracks) {
          if (sourceTag.equals(textTrack.getTrackId())) {
            return textTrack;
          }
        }
      }
    }
    return null;
  }

  public String getSourceTag() {
    return sourceTag;
  }

  public List<TextTrack> getAvailableTracks() {
    if (activePlayer != null) {
      return activePlayer.getSubtitles();
    }
    // With no local player while casting, tracks come from the cast media, falling back to the
    // current source.
    if (isCastActive() && castPlayer != null) {
      MediaInfo video = null;
      if (castPlayer != null) {
        video = castPlayer.getMedia();
      }
      if (video == null) {
        video = currentSource;
      }
      if (video != null) {
        List<SubtitleTrack> tracks = video.getSubtitles();
        List<Format> subs = new ArrayList<>();
        for (SubtitleTrack track : tracks) {
          Format format = track.getFormat();
          // Formats whose id is null are left out of the list.
          if (format.id != null) {
            subs.add(format);
          }
        }
        return TextTrackFactory.INSTANCE.fromSubtitles(subs);
      }
    }
    return null;
  }

  public long getProgressPosition() {
    if (castPlayer != null && castPlayer.isConnected()) {
      return castPlayer.getDuration();
    }
    if (activePlayer != null) {
      return activePlayer.getDuration();
    }
    if (currentSource != null && currentSource.getDurationMs() > 0) {
      return currentSource.getDurationMs();
    }
    // Integer.MIN_VALUE means no length is known, with neither player nor a positive duration in
    // the source.
    return Integer.MIN_VALUE;
  }

  public boolean isCastActive() {
    return castPlayer != null && castPlayer.isConnected();
  }

  public boolean isControlsReady() {
    return controls == null || controls.isFullscreen();
  }

  public boolean isVideoLoaded() {
    return (activePlayer != null && activePlayer.isLoading())
        || (currentSource != null && currentSource.isLive());
  }

  public boolean isPlaying() {
    if (castPlayer != null && castPlayer.isConnected()) {
      return castPlayer.isPlaying();
    }
    return activePlayer != null && activePlayer.isPlayerReady();
  }

  /**
   * Sets a source and notifies listeners that it is loading. The current player is released and
   * the overlay is removed.
   *
   * @param source The {@link MediaInfo} to differentiate this video instance.
   */
  public void setSource(MediaInfo source) {
    // Only resets state and announces loading. A player is built only after refreshSource.
    releasePlayer();
    removeOverlay();
    // Clearing the task ends the running progress loop at its next tick.
    progressTask = null;
    sourceTag = null;
    adWasPlaying = false;
    currentSource = source;
    dispatchEvent(PlayerEvent.ON_LOADING_VIDEO);
  }

  public void pause() {
    // Stops progress polling. The next resume starts a new updater.
    progressTask = null;
    if (castPlayer != null && castPlayer.isConnected()) {
      if (castPlayer.isPlaying()) {
        castPlayer.pause();
        dispatchEvent(PlayerEvent.ON_VIDEO_PLAYER_PAUSED);
      }
    } else if (activePlayer != null) {
      // The event is posted before suspending. It reaches listeners later on the main thread in
      // either order.
      dispatchEvent(PlayerEvent.ON_VIDEO_PLAYER_PAUSED);
      activePlayer.setSuspended(true);
    }
  }

  public void resume() {
    if (castPlayer != null && castPlayer.isConnected()) {
      if (!castPlayer.isPlaying()) {
        castPlayer.play();
        dispatchEvent(PlayerEvent.ON_VIDEO_PLAYER_RESUMED);
      }
    } else if (activePlayer != null) {
      // Resumed is reported only when no ad is running.
      if (!activePlayer.isAdRunning()) {
        dispatchEvent(PlayerEvent.ON_VIDEO_PLAYER_RESUMED);
      } else {
        if (isVideoLoaded()) {
          activePlayer.stopPlayback();
        } else {
          activePlayer.seekTo(0);
        }
      }
      activePlayer.resume();
      // A new updater replaces any earlier one, which stops at its next tick because it is no
      // longer the current task.
      progressTask = new ProgressUpdater();
      activePlayer
          .getPlaybackHandler()
          .post(progressTask);
    }
  }

  /**
   * Releases the player, removes the overlay and detaches from the cast player and the
   * fullscreen controls.
   */
  public void release() {
    // Shares the lock with SourceLoadTask.run, so a validation in progress cannot post after the
    // handlers are cleared.
    synchronized (mainHandler) {
      if (controls != null) {
        controls.removeListener(fullscreenCallback);
      }
      // Pending work is dropped first. The release tasks posted afterwards must not be cleared
      // along with it.
      backgroundHandler.removeCallbacksAndMessages(null);
      backgroundHandler.getLooper().quitSafely();
      mainHandler.removeCallbacksAndMessages(null);
      progressTask = null;
      releasePlayer();
      removeOverlay();
      detachCastListener();
      mainHandler.post(
          new Runnable() {
            @Override
            public void run() {
              // The overlay is cleared only after the posted removeOverlay has run, because the
              // main handler runs tasks in order.
              overlayLayer = null;
            }
          });
    }
  }

  /**
   * Removes a {@link PlayerEventListener} from this {@link VideoPlayerController} instance. If the
   * provided {@link PlayerEventListener} is not already added, then this method has no
   * effect.
   *
   * @param listener The {@link PlayerEventListener} to remove.
   */
  public void removeListener(PlayerEventListener listener) {
    listeners.remove(listener);
  }

  public void seekTo(long progressMillis) {
    if (castPlayer != null && castPlayer.isConnected()) {
      castPlayer.seekTo(progressMillis);
    } else if (activePlayer != null) {
      activePlayer.seekTo(progressMillis);
    }
    // Seeked is sent even with no player at all, carrying the requested position.
    dispatchEvent(PlayerEvent.ON_VIDEO_PLAYER_SEEKED, progressMillis);
  }

  /**
   * Sets a {@link CastPlayer} implementation to send remote commands
   * to when the user is casting.
   *
   * @param castPlayer The {@link CastPlayer} to send commands to.
   */
  public void setCastPlayer(CastPlayer castPlayer) {
    // Setting the same cast player again is ignored, which avoids registering its listener twice.
    if (this.castPlayer == castPlayer) {
      return;
    }
    if (this.castPlayer != null) {
      // The old player stops receiving callbacks before the new one is registered.
      this.castPlayer.removeListener(castListener);
    }
    if (castPlayer != null) {
      castPlayer.addListener(castListener);
    }
    this.castPlayer = castPlayer;
  }

  /**
   * Sets a {@link OverlayLayer} to display above the VideoPlayer. Only
   * one overlay can be active at a time.
   *
   * @param overlay The {@link OverlayLayer} implementation to display.
   */
  public void setOverlay(final OverlayLayer overlay) {
    // The swap runs on the main thread, so the old overlay is removed before the new one is
    // attached.
    mainHandler.post(
        new Runnable() {
          @Override
          public void run() {
            if (overlayLayer != null) {
              rootLayout.removeView(overlayLayer.getView());
            }
            overlayLayer = overlay;

            if (overlay != null) {
              attachView(rootLayout, overlayLayer.getView());
            }
          }
        });
  }

  /**
   * Sets the container which is passed to newly created players.
   *
   * @param view A {@link FrameLayout} which resides in the view-tree.
   */
  public void setVideoContainer(FrameLayout view) {
    videoContainer = view;
  }

  /**
   * Sets a handler for fullscreen requests and listens to its fullscreen changes.
   *
   * @param handler The {@link FullscreenHandler} holder for opening, closing and tracking the
   *                current display state.
   */
  public void setControls(FullscreenHandler handler) {
    if (controls != null) {
      controls.removeListener(fullscreenCallback);
    }
    controls = handler;
    if (handler != null) {
      // A handler set earlier is detached above; release() removes the callback from this one.
      handler.addListener(fullscreenCallback);
    }
  }

  /**
   * Sets the {@link ContentProtection} provider passed to newly created players.
   *
   * @param drm The {@link ContentProtection} provider.
   */
  public void setDrmProvider(ContentProtection drm) {
    drmProvider = drm;
  }

  public void setStartOffset(Long startOffset) {
    this.startOffset = startOffset;
  }

  public void setEndOffset(Long endOffset) {
    this.endOffset = endOffset;
  }

  public void setScaleType(VideoPlayer.ResizeMode scaleType) {
    this.scaleType = scaleType;
    if (activePlayer != null) {
      activePlayer.setResizeMode(scaleType);
    }
  }

  @Deprecated
  public void setTrackIndex(int subtitleTag) {
    if (activePlayer != null) {
      activePlayer.onSeekProcessed(subtitleTag);
    }
    dispatchEvent(PlayerEvent.ON_VIDEO_PLAYER_SUBTITLE_CHANGED, subtitleTag);
    if (castPlayer != null) {
      castPlayer.setTrackIndex(subtitleTag);
    }
  }

  public void setSourceTag(String sourceTag) {
    this.sourceTag = sourceTag;
    if (activePlayer != null) {
      activePlayer.setUserAgent(sourceTag);
    }
    if (castPlayer != null) {
      castPlayer.setSourceTag(sourceTag);
    }
  }

  public void setLooping(boolean looping) {
    this.looping = looping;
    if (activePlayer != null) {
      activePlayer.setFullscreen(looping);
    }
    if (castPlayer != null) {
      castPlayer.setLooping(looping);
    }
  }

  public void setTimeShift(Long timeShift) {
    this.timeShift = timeShift;
  }

  public boolean isLoopingEnabled() {
    return looping;
  }

  public boolean isAutoPlay() {
    return autoPlayEnabled;
  }

  public void refreshSource() {
    if (currentSource != null) {
      // The flag is always true here, so SourceReadyTask reuses a local player that still exists.
      loadSource(true);
    }
  }

  public void stop() {
    progressTask = null;
    if (castPlayer != null && castPlayer.isConnected()) {
      if (castPlayer.isPlaying()) {
        castPlayer.stop();
      }
    } else if (activePlayer != null) {
      activePlayer.reset2();
    }
  }

  public void toggleFullscreen() {
    if (controls != null) {
      controls.toggleFullscreen();
    }
  }

  /**
   * Adds an {@link AdEventListener} to this {@link VideoPlayerController} instance.
   *
   * @param listener The {@link AdEventListener} to add.
   */
  public void addAdListener(AdEventListener listener) {
    adListeners.add(listener);
  }

  /**
   * Adds a {@link PlayerEventListener} to this {@link VideoPlayerController} instance.
   *
   * @param listener The {@link PlayerEventListener} to add.
   */
  public void addListener(PlayerEventListener listener) {
    listeners.add(listener);
  }

  /**
   * Notifies the listeners of a back press.
   */
  public void onBackPressed() {
    dispatchEvent(PlayerEvent.ON_VIDEO_BACK_PRESSED);
  }

  public void onControlsShown() {
    if (controls != null) {
      controls.enterFullscreen();
    }
  }

  public void onControlsHidden() {
    if (controls != null) {
      controls.exitFullscreen();
    }
  }

  /**
   * Polls the local player every 500 ms to report progress and ad state changes.
   */
  private class ProgressUpdater implements Runnable {
    /**
     * The last reported position in whole-second milliseconds.
     */
    long lastProgressMs = 0;
    private boolean firstTick = true;

    @Override
    public void run() {
      // Runs only while it is the current task. Clearing or replacing progressTask ends the loop.
      if (activePlayer != null && progressTask == this) {
        // Ad start and finish events are sent only on a change in playing state, tracked across
        // updaters in adWasPlaying.
        if (activePlayer.isAdPlaying() && activePlayer.isPlaying() != adWasPlaying) {
          dispatchAdEvent(
              activePlayer.isPlaying()
                  ? AdEvent2.ON_VIDEO_PLAYER_AD_STARTED
                  : AdEvent2.ON_VIDEO_PLAYER_AD_FINISHED);
          adWasPlaying = activePlayer.isPlaying();
        }

        long progressMs = activePlayer.getCurrentPosition();
        long seconds = TimeUnit.MILLISECONDS.toSeconds(
            progressMs);
        progressMs = TimeUnit.SECONDS.toMillis(seconds);
        // The first tick only records a baseline and sends nothing.
        if (firstTick) {
          lastProgressMs = progressMs;
          firstTick = false;
        } else if (!activePlayer.isPlaying() && progressMs != 0 && progressMs != lastProgressMs) {
          dispatchEvent(PlayerEvent.ON_VIDEO_PLAYER_PROGRESS, progressMs);
          lastProgressMs = progressMs;
        }
        // Reschedules itself every 500 ms on the player's own playback handler.
        activePlayer.getPlaybackHandler().postDelayed(this, 500);
      }
    }
  }
}
