package app.analytics;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.ads.interactivemedia.v3.api.AdEvent;

import f.c.b.c.j1.c0;
import f.c.b.c.j1.d0;
import f.c.b.c.j1.q0;
import f.c.b.c.j1.r0;
import f.c.b.c.o0;
import f.c.b.c.p0;
import f.c.b.c.y0;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Turns player, media source and ad events into PlayerListener callbacks, always on the main
 * thread.
 */
public final class AdPlaybackListener implements o0.b, AdEvent.AdEventListener, d0 {
    private static final List<String> ceaMimeTypes = i.o0.u.o(
            "application/cea-608",
            "application/cea-708"
    );

    private static final List<String> textMimeTypes = i.o0.u.o(
            "text/vtt",
            "text/x-ssa",
            "application/x-subrip"
    );

    /**
     * Internal event kinds; each is posted to the main looper and handled in handleEvent.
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
    private final Handler mainHandler;
    private final List<TextTrack> tracks;

    private boolean buffering;
    private boolean started;
    private boolean stopped;

    private void dispatchEvent(PlayerEvent type, Object... eventParameter) {
        // Posting keeps listener calls on the main thread and in the order events arrived.
        mainHandler.post(() -> handleEvent(this, type, eventParameter));
    }

    private static void handleEvent(AdPlaybackListener listener, PlayerEvent type, Object[] eventParameter) {
        // Locking the listener collection keeps it from changing while callbacks iterate it.
        synchronized (listener.player.getListeners()) {
            final Iterable<PlayerListener> localListeners = (Iterable<PlayerListener>) listener.player.getListeners();

            switch (type) {
                case ON_VIDEO_PLAYER_STARTED: {
                    // started is a latch: repeated ready states report playback start only once
                    // until reset().
                    if (!listener.started) {
                        listener.started = true;
                        for (PlayerListener l : localListeners) {
                            l.onPlaybackStarted();
                        }
                    }
                    break;
                }
                case ON_VIDEO_PLAYER_FINISHED: {
                    // An end is reported only after a start, and only once until playback begins
                    // again.
                    if (!listener.started || listener.stopped)
                        return;
                    // In fullscreen the content is reloaded instead of finishing, so listeners get
                    // no finish event.
                    if (listener.player.isFullscreen()) {
                        listener.player.reload();
                        return;
                    }
                    for (PlayerListener l : localListeners) {
                        l.onPlaybackFinished();
                    }
                    listener.player.setSuspended(false);
                    listener.stopped = true;
                    break;
                }
                case ON_VIDEO_PLAYER_STARTED_BUFFERING: {
                    if (!listener.buffering) {
                        listener.buffering = true;
                        for (PlayerListener l : localListeners) {
                            l.onBufferingStarted();
                        }
                        // Any new buffering clears the stopped flag, even before playback has
                        // begun.
                        listener.stopped = false;
                        // On the first buffer before start, a pending stop request wins over
                        // seeking to the start position.
                        if (!listener.started) {
                            if (listener.player.getPlaybackInfo().isStopRequested()) {
                                listener.player.stopPlayback();
                            } else {
                                listener.player.seekTo(listener.player.getPlaybackInfo().getStartPosition());
                            }
                        }
                    }
                    break;
                }
                case ON_VIDEO_PLAYER_FINISHED_BUFFERING: {
                    // A finish is sent only after a matching start, so ready states outside
                    // buffering send nothing.
                    if (listener.buffering) {
                        listener.buffering = false;
                        for (PlayerListener l : localListeners) {
                            l.onBufferingFinished();
                        }
                    }
                    break;
                }
                case ON_VIDEO_PLAYER_TRACKS_LOADED: {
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
                    // An error marks playback stopped, so a later ended state reports no finish.
                    listener.stopped = true;
                    for (PlayerListener l : localListeners) {
                        // A non-exception first parameter or none at all gives listeners null.
                        final Object param = eventParameter.length > 0 ? eventParameter[0] : null;
                        l.onError(param instanceof Exception ? (Exception) param : null);
                    }
                    break;
                }


                case ON_VIDEO_PLAYER_AD_ERROR: {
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
     * Gathers formats across all groups whose MIME type is in the list, in group then track order.
     */
    private List<f.c.b.c.d0> selectFormats(r0 trackGroups, List<String> mimeTypes) {
        final List<f.c.b.c.d0> formatsForMimeType = new ArrayList<>();

        for (int groupIndex : i.x0.m_2.t(0, trackGroups.b)) {
            final q0 trackGroup = trackGroups.a(groupIndex);
            final Iterable<Integer> trackRange = i.x0.m_2.t(0, trackGroup.a);
            final Collection<f.c.b.c.d0> collection = new ArrayList<f.c.b.c.d0>();

            for (Iterator<Integer> iterator = trackRange.iterator(); iterator.hasNext(); ) {
                final int trackIndex = iterator.next();
                final f.c.b.c.d0 format = trackGroup.a(trackIndex);

                f.c.b.c.d0 element = null;
                // A format with a null MIME type simply does not match.
                if (i.o0.u.N(mimeTypes, format.i)) {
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

    private List<TextTrack> getCaptionTracks(r0 trackGroups) {
        return TextTrackFactory.INSTANCE.fromClosedCaptions(selectFormats(trackGroups, ceaMimeTypes));
    }

    private List<TextTrack> getTextTracks(r0 trackGroups) {
        final List<f.c.b.c.d0> textTrackFormats = selectFormats(trackGroups, textMimeTypes);
        final List<TextTrack> manuallyAddedTracks = new ArrayList<>();
        final List<TextTrack> tracksFromManifest = new ArrayList<>();

        final List<SubtitleTrack> manuallyAddedSubtitles = player.getPlaybackInfo().getSubtitles();

        for (TextTrack track : TextTrackFactory.INSTANCE.fromSubtitles(textTrackFormats)) {
            final Collection<SubtitleTrack> collection = manuallyAddedSubtitles;
            boolean any;
            // An empty subtitle list puts every track into the manually added list.
            if (collection instanceof Collection && collection.isEmpty()) {
                any = false;
            } else {
                any = false;
                for (Object element : collection) {
                    // Matches subtitle names to track ids; a match counts as coming from the
                    // manifest.
                    if (i.t0.d.t.c(((SubtitleTrack) element).getName(), track.getTrackId())) {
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

        // The larger list wins; on a tie the manually added list is returned. Example: 2 manual, 2
        // manifest gives manual.
        return
                manuallyAddedTracks.size() < tracksFromManifest.size() ?
                        tracksFromManifest : manuallyAddedTracks;
    }

    public final boolean isStarted() {
        return started;
    }

    public final boolean isStopped() {
        return stopped;
    }

    public final List<TextTrack> getTracks() {
        return tracks;
    }

    /**
     * Starts as stopped, so no finish is reported before the first start.
     */
    public AdPlaybackListener(VideoPlayer exoPlayerWrapper) {
        super();
        this.player = exoPlayerWrapper;

        mainHandler = new Handler(Looper.getMainLooper());
        tracks = new ArrayList<TextTrack>();
        stopped = true;
    }


    /**
     * Restores the state as built, so the next ready state reports a start again.
     */
    public final void reset() {
        buffering = false;
        started = false;
        stopped = true;
    }

    @Override
    public void x(r0 trackGroups, f.c.b.c.l1.k_2 trackSelections) {
        // The track list is rebuilt from scratch on every change; null groups leave it empty.
        tracks.clear();

        if (trackGroups != null) {
            // Caption tracks are added only while the player reports loading.
            if (player.isLoading()) {
                tracks.addAll(getCaptionTracks(trackGroups));
            }
            tracks.addAll(getTextTracks(trackGroups));
        }

        dispatchEvent(PlayerEvent.ON_VIDEO_PLAYER_TRACKS_LOADED);
    }

    @Override
    public void p(int windowIndex, c0.a mediaPeriodId, d0.b loadEventInfo, d0.c_2 mediaLoadData) {
        Log.e("MediaSourceEvent", "onLoadStarted");
    }

    @Override
    public void A(int windowIndex, c0.a mediaPeriodId, d0.b loadEventInfo, d0.c_2 mediaLoadData) {
        Log.e("MediaSourceEvent", "onLoadCompleted");
    }

    @Override
    public void D(int windowIndex, c0.a mediaPeriodId, d0.b loadEventInfo, d0.c_2 mediaLoadData) {
        Log.e("MediaSourceEvent", "onLoadCanceled");
    }

    @Override
    public void I(int windowIndex, c0.a mediaPeriodId, d0.b loadEventInfo, d0.c_2 mediaLoadData, IOException error, boolean wasCanceled) {
        Log.e("MediaSourceEvent", "onLoadError error:" + error);
        if (error != null)
            error.printStackTrace();
        // Ad load errors go to onAdError; all other load errors to onError. A null error becomes
        // an "Unknown exception".
        dispatchEvent(error instanceof f.c.b.c.j1.t0.h_2.a ? PlayerEvent.ON_VIDEO_PLAYER_AD_ERROR : PlayerEvent.ON_VIDEO_PLAYER_ERROR,
                error == null ? new Exception("Unknown exception") : error);
    }

    @Override
    public void s(int windowIndex, c0.a mediaPeriodId) {
        Log.e("MediaSourceEvent", "onMediaPeriodCreated");
    }

    @Override
    public void K(int windowIndex, c0.a mediaPeriodId) {
        Log.e("MediaSourceEvent", "onMediaPeriodReleased");
    }

    @Override
    public void C(int windowIndex, c0.a mediaPeriodId) {
        Log.e("MediaSourceEvent", "onReadingStarted");
    }

    @Override
    public void o(int windowIndex, c0.a mediaPeriodId, d0.c_2 mediaLoadData) {
        Log.e("MediaSourceEvent", "onUpstreamDiscarded");

    }

    @Override
    public void w(int windowIndex, c0.a mediaPeriodId, d0.c_2 mediaLoadData) {
        Log.e("MediaSourceEvent", "onDownstreamFormatChanged");

    }

    @Override
    public void b(f.c.b.c.m0 playbackParameters) {
        p0.c(this, playbackParameters);
    }

    @Override
    public void L(int windowIndex) {
        p0.g(this, windowIndex);

    }

    @Override
    public void f(boolean isLoading) {
        p0.b(this, isLoading);

    }

    @Override
    public void d(int repeatMode) {
        p0.d(this, repeatMode);

    }

    @Override
    public void k0(boolean shuffleModeEnabled) {
        p0.a(this, shuffleModeEnabled);

    }

    @Override
    public void n(boolean isPlaying) {
        p0.j(this, isPlaying);

    }

    @Override
    public void e0(y0 timeline, Object manifest, int reason) {
        p0.k(this, timeline, manifest, reason);

    }

    @Override
    public void F(int reason) {
        p0.h(this, reason);
    }

    // Playback states: 2 = buffering, 3 = ready, 4 = ended.
    @Override
    public void c0(boolean playWhenReady, int playbackState) {
        // Every non-buffering state sends finish buffering; handleEvent drops it unless buffering
        // was on.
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
    public void Q(f.c.b.c.x error) {
        // A null error is ignored and sends no event.
        if (error != null) {
            dispatchEvent(PlayerEvent.ON_VIDEO_PLAYER_ERROR, error);
        }
    }

    @Override
    public void S() {
        p0.i(this);

    }

    @Override
    public void onAdEvent(AdEvent event) {
        Log.e("onAdEvent", "type = " + (event != null ? event.getType() : null));
        final AdEvent.AdEventType type = event != null ? event.getType() : null;
        // Only skip, tap and click are forwarded; other ad event types are logged and dropped.
        if (type == null) {
            return;
        }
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
