package app.analytics;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.b;

import f.c.b.c.j1.c0;
import f.c.b.c.j1.h0;
import f.c.b.c.n1.m0;
import app.player.StringIds;

/**
 * Builds media sources for ad playback: manifests load through dataSourceFactory, media chunks
 * through upstreamFactory.
 */
class AdMediaSourceFactory implements f.c.b.c.j1.t0.h_2.d_2 {

    private final f.c.b.c.m1.m_2.a dataSourceFactory;
    private f.c.b.c.m1.m_2.a upstreamFactory;

    public AdMediaSourceFactory(Context context, f.c.b.c.m1.m_2.a upstreamFactory) {
        // The user agent string comes from a resource, so every ad request sends the same agent as
        // the app.
        dataSourceFactory = new f.c.b.c.m1.t(context, m0.R(context, context.getString(StringIds.userAgent)));
        this.upstreamFactory = upstreamFactory;
    }

    // Supported content types: DASH (0), HLS (2) and other (3).
    @Override
    public int[] a() {
        return new int[]{0, 2, 3};
    }

    @Override
    public c0 b(Uri uri) {
        return buildMediaSource(uri);
    }

    private c0 buildMediaSource(Uri uri) {
        // The type is inferred from the URI; SmoothStreaming (1) is built here even though a()
        // does not advertise it.
        final int type = m0.T(uri);
        switch (type) {
            case 1: // SmoothStreaming
                return new SsMediaSource.Factory(new b.a(upstreamFactory), dataSourceFactory).b(uri);
            case 0: // DASH
                return new DashMediaSource.Factory(new com.google.android.exoplayer2.source.dash.h_2.a(upstreamFactory), dataSourceFactory).b(uri);
            case 2: // HLS
                return new HlsMediaSource.Factory(upstreamFactory).b(uri);
            case 3: // other
                return new h0.a(upstreamFactory).b(uri);
            // Any type outside 0..3 throws rather than returning null, so callers never get an
            // empty source.
            default: {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }

}
