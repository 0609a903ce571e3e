/*
 * Turns ExoPlayer state changes, media source load errors and IMA ad events into PlayerEvent
 * values and posts each one to the main looper. There, handleEvent updates three flags and calls
 * every PlayerListener in the player's listener collection while holding that collection's lock.
 * The started, buffering and stopped flags drop repeated events: start is reported once per reset,
 * buffering start and finish alternate, and finish is reported only after a start and before a
 * stop. Each track change also rebuilds a list of caption and subtitle text tracks, read back
 * through getTracks.
 */
package app.analytics;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.ads.interactivemedia.v3.api.AdEvent;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public final class AdPlaybackListener implements Player.EventListener, AdEvent.AdEventListener, MediaSourceEventListener {
    /**
     * Closed-caption sample types; captions of these types are collected only while the player
     * reports that it is loading.
     */
    private static final List<String> ceaMimeTypes = Arrays.asList(
            "application/cea-608",
            "application/cea-708"
    );

    /**
     * Subtitle sample types matched by getTextTracks.
     */
    private static final List<String> textMimeTypes = Arrays.asList(
            "text/vtt",
            "text/x-ssa",
            "application/x-subrip"
    );

    /**
     * Internal event kinds; each maps to one branch of handleEvent, and only the two error kinds
     * read a parameter.
     */
    private enum PlayerEvent {
        ON_VIDEO_PLAYER_STARTED,
        ON_VIDEO_PLAYER_FINISHED,
        ON_VIDEO_PLAYER_ERROR,
        ON_VIDEO_PLAYER_STARTED_BUFFERING,
        ON_VIDEO_PLAYER_FINISHED_BUFFERING,
        ON_VIDEO_PLAYER_TRACKS_LOADED,
        ON_VIDEO_PLAYER_AD_ERROR,
        ON_VIDEO_PLAYER_AD_SKIPPED,
        ON_VIDEO_PLAYER_AD_TAPPED,
        ON_VIDEO_PLAYER_AD_CLICKED
    }

    private final VideoPlayer player;
    /**
     * Bound to the main looper, so handleEvent and the flag changes inside it run on the main
     * thread in the order the events were posted.
     */
    private final Handler mainHandler;
    /**
     * Shared list handed out by getTracks; onTracksChanged clears and refills this same list in
     * place on the calling thread.
     */
    private final List<TextTrack> tracks;

    /**
     * Changed by handleEvent on the main thread; reset() also writes them, from whichever thread
     * calls it.
     */
    private boolean buffering;
    private boolean started;
    private boolean stopped;

    private void dispatchEvent(PlayerEvent type, Object... eventParameter) {
        // Posting makes listener calls asynchronous; the vararg array is captured as-is for the
        // error branches to read later.
        mainHandler.post(() -> handleEvent(this, type, eventParameter));
    }

    private static void handleEvent(AdPlaybackListener listener, PlayerEvent type, Object[] eventParameter) {
        // The loops below run under the lock of the player's listener collection, so code that
        // changes that collection under the same lock waits until the callbacks finish.
        synchronized (listener.player.getListeners()) {
            final Iterable<PlayerListener> localListeners = (Iterable<PlayerListener>) listener.player.getListeners();

            switch (type) {
                case ON_VIDEO_PLAYER_STARTED: {
                    // Only the first READY after construction or reset notifies; later READY
                    // states are dropped until reset clears started.
                    if (!listener.started) {
                        listener.started = true;
                        for (PlayerListener l : localListeners) {
                            l.onPlaybackStarted();
                        }
                    }
                    break;
                }
                case ON_VIDEO_PLAYER_FINISHED: {
                    // A finish with no earlier start, or one that comes after a stop or an error,
                    // is ignored.
                    if (!listener.started || listener.stopped)
                        return;
                    // In fullscreen the player is reloaded instead, and stopped stays false, so a
                    // later ENDED can reach this branch again.
                    if (listener.player.isFullscreen()) {
                        listener.player.reload();
                        return;
                    }
                    for (PlayerListener l : localListeners) {
                        l.onPlaybackFinished();
                    }
                    listener.player.setSuspended(false);
                    // Setting stopped keeps a repeated ENDED from notifying a second time.
                    listener.stopped = true;
                    break;
                }
                case ON_VIDEO_PLAYER_STARTED_BUFFERING: {
                    // The flag turns repeated BUFFERING states into a single onBufferingStarted.
                    if (!listener.buffering) {
                        listener.buffering = true;
                        for (PlayerListener l : localListeners) {
                            l.onBufferingStarted();
                        }
                        // Buffering clears stopped, which lets finish reporting resume after an
                        // earlier stop or error blocked it.
                        listener.stopped = false;
                        // On the first buffer before start, a live source goes to its default
                        // position (the live edge); anything else seeks to its start position.
                        if (!listener.started) {
                            if (listener.player.getPlaybackInfo().isLive()) {
                                listener.player.stopPlayback();
                            } else {
                                listener.player.seekTo(listener.player.getPlaybackInfo().getStartPosition());
                            }
                        }
                    }
                    break;
                }
                case ON_VIDEO_PLAYER_FINISHED_BUFFERING: {
                    // onPlayerStateChanged posts this event for every state other than buffering,
                    // so the flag limits it to one onBufferingFinished after each
                    // onBufferingStarted.
                    if (listener.buffering) {
                        listener.buffering = false;
                        for (PlayerListener l : localListeners) {
                            l.onBufferingFinished();
                        }
                    }
                    break;
                }
                case ON_VIDEO_PLAYER_TRACKS_LOADED: {
                    // Posted after every track change, even when the track groups were null and
                    // getTracks is empty.
                    for (PlayerListener l : localListeners) {
                        l.onTracksLoaded();
                    }
                    break;
                }
                case ON_VIDEO_PLAYER_AD_TAPPED: {
                    for (PlayerListener l : localListeners) {
                        l.onAdTapped();
                    }
                    break;
                }
                case ON_VIDEO_PLAYER_AD_CLICKED: {
                    for (PlayerListener l : localListeners) {
                        l.onAdClicked();
                    }
                    break;
                }
                case ON_VIDEO_PLAYER_AD_SKIPPED: {
                    for (PlayerListener l : localListeners) {
                        l.onAdSkipped();
                    }
                    break;
                }
                case ON_VIDEO_PLAYER_ERROR: {
                    // Marks playback as stopped, so a later ENDED does not also report
                    // onPlaybackFinished.
                    listener.stopped = true;
                    for (PlayerListener l : localListeners) {
                        // The first vararg is passed on only if it is an Exception; otherwise
                        // listeners receive null.
                        final Object param = eventParameter.length > 0 ? eventParameter[0] : null;
                        l.onError(param instanceof Exception ? (Exception) param : null);
                    }
                    break;
                }


                case ON_VIDEO_PLAYER_AD_ERROR: {
                    // Unlike player errors, ad errors leave stopped unchanged.
                    for (PlayerListener l : localListeners) {
                        final Object param = eventParameter.length > 0 ? eventParameter[0] : null;
                        l.onAdError(param instanceof Exception ? (Exception) param : null);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Collects every format whose sample MIME type is in mimeTypes, in group order and then track
     * order; a format without a sample MIME type never matches. For example, the groups [text/vtt,
     * application/cea-608] and [application/x-subrip] checked against textMimeTypes yield the
     * first and the third formats.
     */
    private List<Format> selectFormats(TrackGroupArray trackGroups, List<String> mimeTypes) {
        final List<Format> formatsForMimeType = new ArrayList<>();

        for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {
            final TrackGroup trackGroup = trackGroups.get(groupIndex);
            // Kotlin's until yields the indexes from 0 up to, but not including, the group length,
            // so each track is visited once.
            final Iterable<Integer> trackRange = kotlin.ranges.RangesKt.until(0, trackGroup.length);
            final Collection<Format> collection = new ArrayList<>();

            for (Iterator<Integer> iterator = trackRange.iterator(); iterator.hasNext(); ) {
                final int trackIndex = iterator.next();
                final Format format = trackGroup.getFormat(trackIndex);

                Format element = null;
                if (mimeTypes.contains(format.sampleMimeType)) {
                    element = format;
                }
                if (element != null) {
                    collection.add(element);
                }
            }

            formatsForMimeType.addAll(collection);
        }
        return formatsForMimeType;
    }

    private List<TextTrack> getCaptionTracks(TrackGroupArray trackGroups) {
        return TextTrackFactory.INSTANCE.fromClosedCaptions(selectFormats(trackGroups, ceaMimeTypes));
    }

    /**
     * Splits the subtitle tracks by whether any subtitle in the playback info has a name equal to
     * the track's id, then returns the larger group, and a tie goes to manuallyAddedTracks. For
     * example, three tracks of which two match return the two matches, while one match against two
     * non-matches returns the two non-matches.
     */
    private List<TextTrack> getTextTracks(TrackGroupArray trackGroups) {
        final List<Format> textTrackFormats = selectFormats(trackGroups, textMimeTypes);
        final List<TextTrack> manuallyAddedTracks = new ArrayList<>();
        final List<TextTrack> tracksFromManifest = new ArrayList<>();

        final List<SubtitleTrack> manuallyAddedSubtitles = player.getPlaybackInfo().getSubtitles();

        for (TextTrack track : TextTrackFactory.INSTANCE.fromSubtitles(textTrackFormats)) {
            final Collection<SubtitleTrack> collection = manuallyAddedSubtitles;
            boolean any;
            // An empty subtitle list puts every track into manuallyAddedTracks.
            if (collection instanceof Collection && collection.isEmpty()) {
                any = false;
            } else {
                any = false;
                for (Object element : collection) {
                    if (Objects.equals(((SubtitleTrack) element).getName(), track.getTrackId())) {
                        any = true;
                        break;
                    }
                }
            }

            if (any) {
                tracksFromManifest.add(track);
            } else {
                manuallyAddedTracks.add(track);
            }
        }

        return
                manuallyAddedTracks.size() < tracksFromManifest.size() ?
                        tracksFromManifest : manuallyAddedTracks;
    }

    public final boolean isStarted() {
        return started;
    }

    /**
     * True from construction or reset until buffering starts, and again after a reported finish or
     * a player error.
     */
    public final boolean isStopped() {
        return stopped;
    }

    public final List<TextTrack> getTracks() {
        return tracks;
    }

    /**
     * Starts out stopped, so an ENDED before any buffering or start is ignored.
     */
    public AdPlaybackListener(VideoPlayer exoPlayerWrapper) {
        super();
        this.player = exoPlayerWrapper;

        mainHandler = new Handler(Looper.getMainLooper());
        tracks = new ArrayList<TextTrack>();
        stopped = true;
    }


    /**
     * Returns the flags to their values at construction; this is the only place started is
     * cleared, so onPlaybackStarted can fire again afterwards.
     */
    public final void reset() {
        buffering = false;
        started = false;
        stopped = true;
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        tracks.clear();

        if (trackGroups != null) {
            // Closed captions are added only while the player is loading; subtitles are scanned on
            // every change.
            if (player.isLoading()) {
                tracks.addAll(getCaptionTracks(trackGroups));
            }
            tracks.addAll(getTextTracks(trackGroups));
        }

        dispatchEvent(PlayerEvent.ON_VIDEO_PLAYER_TRACKS_LOADED);
    }

    /**
     * The load lifecycle callbacks only log; among the media source callbacks, only onLoadError
     * posts an event.
     */
    @Override
    public void onLoadStarted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        Log.e("MediaSourceEvent", "onLoadStarted");
    }

    @Override
    public void onLoadCompleted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        Log.e("MediaSourceEvent", "onLoadCompleted");
    }

    @Override
    public void onLoadCanceled(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        Log.e("MediaSourceEvent", "onLoadCanceled");
    }

    @Override
    public void onLoadError(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
        Log.e("MediaSourceEvent", "onLoadError error:" + error);
        if (error != null)
            error.printStackTrace();
        // An AdsMediaSource.AdLoadException goes to the ad error branch and anything else to the
        // player error branch; a null error is replaced so listeners still receive an exception.
        dispatchEvent(error instanceof AdsMediaSource.AdLoadException ? PlayerEvent.ON_VIDEO_PLAYER_AD_ERROR : PlayerEvent.ON_VIDEO_PLAYER_ERROR,
                error == null ? new Exception("Unknown exception") : error);
    }

    public void onMediaPeriodCreated(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {
        Log.e("MediaSourceEvent", "onMediaPeriodCreated");
    }

    public void onMediaPeriodReleased(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {
        Log.e("MediaSourceEvent", "onMediaPeriodReleased");
    }

    public void onReadingStarted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {
        Log.e("MediaSourceEvent", "onReadingStarted");
    }

    @Override
    public void onUpstreamDiscarded(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {
        Log.e("MediaSourceEvent", "onUpstreamDiscarded");

    }

    @Override
    public void onDownstreamFormatChanged(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {
        Log.e("MediaSourceEvent", "onDownstreamFormatChanged");

    }

    /**
     * These overrides only defer to the interface's default methods.
     */
    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        Player.EventListener.super.onPlaybackParametersChanged(playbackParameters);
    }

    @Override
    public void onPositionDiscontinuity(int windowIndex) {
        Player.EventListener.super.onPositionDiscontinuity(windowIndex);

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        Player.EventListener.super.onLoadingChanged(isLoading);

    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
        Player.EventListener.super.onRepeatModeChanged(repeatMode);

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        Player.EventListener.super.onShuffleModeEnabledChanged(shuffleModeEnabled);

    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        Player.EventListener.super.onIsPlayingChanged(isPlaying);

    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        Player.EventListener.super.onTimelineChanged(timeline, manifest, reason);

    }

    @Override
    public void onPlaybackSuppressionReasonChanged(int reason) {
        Player.EventListener.super.onPlaybackSuppressionReasonChanged(reason);
    }

    // Playback states: 2 = buffering, 3 = ready, 4 = ended.
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Every state other than BUFFERING first posts FINISHED_BUFFERING, so READY posts
        // finished-buffering and then started, and ENDED posts finished-buffering and then
        // finished, in that order.
        boolean buffering = playbackState == 2;
        if (buffering) {
            dispatchEvent(PlayerEvent.ON_VIDEO_PLAYER_STARTED_BUFFERING);
        } else {
            dispatchEvent(PlayerEvent.ON_VIDEO_PLAYER_FINISHED_BUFFERING);
        }
        switch (playbackState) {
            case 3: {
                dispatchEvent(PlayerEvent.ON_VIDEO_PLAYER_STARTED);
                break;
            }
            case 4: {
                dispatchEvent(PlayerEvent.ON_VIDEO_PLAYER_FINISHED);
                break;
            }
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // A null error posts nothing.
        if (error != null) {
            dispatchEvent(PlayerEvent.ON_VIDEO_PLAYER_ERROR, error);
        }
    }

    @Override
    public void onSeekProcessed() {
        Player.EventListener.super.onSeekProcessed();

    }

    @Override
    public void onAdEvent(AdEvent event) {
        // A null event logs a null type and returns at the check below.
        Log.e("onAdEvent", "type = " + (event != null ? event.getType() : null));
        final AdEvent.AdEventType type = event != null ? event.getType() : null;
        if (type == null) {
            return;
        }
        // Only skip, tap and click events are forwarded; other ad event types are logged and
        // dropped.
        switch (type) {
            case SKIPPED: {
                dispatchEvent(PlayerEvent.ON_VIDEO_PLAYER_AD_SKIPPED);
                break;
            }
            case TAPPED: {
                dispatchEvent(PlayerEvent.ON_VIDEO_PLAYER_AD_TAPPED);
                break;
            }
            case CLICKED: {
                dispatchEvent(PlayerEvent.ON_VIDEO_PLAYER_AD_CLICKED);
                break;
            }

        }
    }

}
