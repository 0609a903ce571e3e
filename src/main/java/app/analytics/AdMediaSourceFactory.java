/*
 * Builds ExoPlayer media sources for ad media from a URI, choosing the source class from the type
 * inferred from that URI. Segment, playlist and progressive data are read through the injected
 * upstream factory. DASH and SmoothStreaming manifests are read through a default data source
 * factory that carries the app's user agent. createMediaSource is the entry point, and the DRM and
 * error-policy setters return the factory without storing anything.
 */
package app.analytics;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSessionManagerProvider;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.Util;
import app.player.StringIds;

class AdMediaSourceFactory implements MediaSourceFactory {

    /**
     * Built from the context with a user agent taken from the app's string resource; only the DASH
     * and SmoothStreaming factories use it, as their manifest data source.
     */
    private final DataSource.Factory dataSourceFactory;
    /**
     * Supplies data to the chunk sources, to HLS for playlists and segments, and to progressive
     * playback.
     */
    private DataSource.Factory upstreamFactory;

    public AdMediaSourceFactory(Context context, DataSource.Factory upstreamFactory) {
        dataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, context.getString(StringIds.userAgent)));
        this.upstreamFactory = upstreamFactory;
    }

    // Supported content types: DASH (0), HLS (2) and other (3).
    @Override
    public int[] getSupportedTypes() {
        return new int[]{C.TYPE_DASH, C.TYPE_HLS, C.TYPE_OTHER};
    }

    @Override
    public MediaSource createMediaSource(MediaItem mediaItem) {
        // Only the item's URI is passed on; checkNotNull guards against an item with no playback
        // properties, and other item settings are not used here.
        return buildMediaSource(Assertions.checkNotNull(mediaItem.playbackProperties).uri);
    }

    // Ad media plays without DRM or a custom error policy, so these settings are not used.
    @Override
    public MediaSourceFactory setDrmSessionManagerProvider(DrmSessionManagerProvider provider) {
        return this;
    }

    @Override
    public MediaSourceFactory setDrmSessionManager(DrmSessionManager drmSessionManager) {
        return this;
    }

    @Override
    public MediaSourceFactory setDrmHttpDataSourceFactory(HttpDataSource.Factory factory) {
        return this;
    }

    @Override
    public MediaSourceFactory setDrmUserAgent(String userAgent) {
        return this;
    }

    @Override
    public MediaSourceFactory setLoadErrorHandlingPolicy(LoadErrorHandlingPolicy policy) {
        return this;
    }

    private MediaSource buildMediaSource(Uri uri) {
        // The type is inferred from the URI; SmoothStreaming is built here even though
        // getSupportedTypes() does not advertise it.
        final int type = Util.inferContentType(uri);
        // For example, a URI ending in .m3u8 infers HLS and gets an HlsMediaSource, .mpd gets
        // DASH, and a plain .mp4 infers other and plays progressively.
        switch (type) {
            case C.TYPE_SS:
                // The chunk source factory reads fragments through upstreamFactory, while the
                // second argument loads the manifest.
                return new SsMediaSource.Factory(new DefaultSsChunkSource.Factory(upstreamFactory), dataSourceFactory).createMediaSource(uri);
            case C.TYPE_DASH:
                return new DashMediaSource.Factory(new DefaultDashChunkSource.Factory(upstreamFactory), dataSourceFactory).createMediaSource(uri);
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(upstreamFactory).createMediaSource(uri);
            case C.TYPE_RTSP: // rtsp counted as other before it had a type of its own
            case C.TYPE_OTHER:
                return new ProgressiveMediaSource.Factory(upstreamFactory).createMediaSource(uri);
            // Any other type throws rather than returning null, so callers never get an
            // empty source.
            default: {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }

}
