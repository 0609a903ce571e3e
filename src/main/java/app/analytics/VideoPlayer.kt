package app.analytics

import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Pair
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import app.analytics.ContentProtection
import app.util.OkHttpConfig
import app.util.SdkSettings

import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource

import f.c.b.c.j1.f0
import f.c.b.c.j1.h0
import f.c.b.c.j1.p0
import f.c.b.c.k1.a
import f.c.b.c.m1.a0
import f.c.b.c.m1.c0
import f.c.b.c.n1.m0
import f.c.b.c.x0
import f.c.b.c.y0

import java.util.HashSet
import java.util.concurrent.TimeUnit

class VideoPlayer(
    private val context: Context,
    private val container: FrameLayout,
    playerFrame: FrameLayout?,
    playbackInfo: MediaInfo,
    playerData: ContentProtection?,
    captionStyle: a?
) {
    private val playerFrame: FrameLayout
    private val playerView: com.google.android.exoplayer2.ui.g_2
    private val period = y0.b()
    private val exoPlayer: x0
    val listeners = HashSet<PlayerListener>()
    private val mediaSourceFactory: f.c.b.c.m1.m_2.a
    private var adsLoader: f.c.b.c.j1.t0.f_2? = null
    private val fallbackDuration: Long
    private var analytics: f.f.a.a.d.b? = null
    private var suspended: Boolean = false
    private val playerListener = AdPlaybackListener(this)
    var playbackInfo: MediaInfo = playbackInfo
        private set
    private var videoSize: Pair<Int, Int> = Pair(0, 0)
    var resizeMode: ResizeMode = ResizeMode.FIT_CENTER
        set(value) {
            field = value
            playerView.setResizeMode(value.resizeMode)
        }
    private val captionStyle: a
    private val mainHandler = Handler(Looper.getMainLooper())
    val playbackHandler: Handler
    private val trackSelector: LanguageTrackSelector

    /**
     * A supplied playerFrame is first detached from any current parent, since a view with a parent
     * cannot be added to the container again.
     */
    init {
        this.captionStyle = captionStyle ?: defaultCaptionStyle
        if (playerFrame != null) {
            val cap = playerFrame.parent as? ViewGroup
            cap?.removeView(playerFrame)
            this.playerFrame = playerFrame
        } else {
            this.playerFrame = FrameLayout(context)
            this.playerFrame.layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            // The ad frame is created without click sounds and fills the container, so ad views
            // laid out in it cover the whole player.
            this.playerFrame.isSoundEffectsEnabled = false
        }
        this.container.addView(this.playerFrame)
        mediaSourceFactory = createDataSourceFactory(true)
        fallbackDuration = playbackInfo.durationMs()
        val drmSessionManager = createDrmSessionManager(playbackInfo)
        val renderersFactory = f.c.b.c.w(this.context)
        renderersFactory.i(1)
        val monitor = LanguageTrackSelector(f.c.b.c.l1.b.d_2(BANDWIDTH_METER))
        monitor.J(
            monitor.u().f()
                .d(playbackInfo.maxVideoWidth(), playbackInfo.maxVideoHeight())
                .c(playbackInfo.maxVideoBitrate()).a()
        )
        trackSelector = monitor
        exoPlayer = f.c.b.c.z
            .g(this.context, renderersFactory, trackSelector, drmSessionManager)

        // Playback-thread handler built on the player's own looper; ad listeners registered
        // through it receive callbacks on that thread, not the main thread.
        playbackHandler = Handler(exoPlayer.v())
        exoPlayer.m(false)

        val styledPlayerView = com.google.android.exoplayer2.ui.g_2(this.context)
        styledPlayerView.layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        this.container.addView(styledPlayerView)
        styledPlayerView.requestFocus()
        styledPlayerView.setPlayer(exoPlayer)
        styledPlayerView.setUseController(false)
        playerView = styledPlayerView

        if (playerData != null) {
            initAnalytics(playerData)
        }

        exoPlayer.N(playerListener)

        exoPlayer.R(object : f.c.b.c.o1.q {
            override fun q() {
            }

            override fun c(
                width: Int,
                height: Int,
                unappliedRotationDegrees: Int,
                pixelWidthHeightRatio: Float
            ) {
                videoSize = Pair(width, height)
            }
        })

        // Ads must be set up before the first media source is built, because createMediaSource
        // wraps the content only when adsLoader is non-null.
        resetAds()
        exoPlayer.G0(createMediaSource(playbackInfo), false, true)
    }

    /**
     * Any previous loader is released and its views cleared from playerFrame before a new one is
     * made; with no ad tag the loader stays null and content plays unwrapped.
     */
    private fun resetAds() {
        adsLoader?.release()
        playerFrame.removeAllViews()
        val adTag = playbackInfo.adTagUrl()
        adsLoader =
            if (adTag != null) f.c.b.c.e1.a.a.b(context).b(playerListener).a(Uri.parse(adTag)).apply {
                v(exoPlayer)
            } else null
    }

    private fun initAnalytics(playerData: ContentProtection) {
        val cdnHost = SdkSettings.getInstance().analyticsKey()
        // The analytics key is passed on only when a key exists and the video id is positive;
        // otherwise an empty string is set.
        playerData.j(if (cdnHost != null && playbackInfo.videoId() > 0) cdnHost else "")
        val videoData = f.f.a.a.c.a.b().apply {
            i(playbackInfo.videoId().toString())
            n(playbackInfo.title())
            g(playerData.l())
            h(playbackInfo.durationMs())
            j(playbackInfo.isLive())
            k(playerData.m())
            m(if (playbackInfo.isLive()) "live" else "on-demand")
            l(playbackInfo.url())
        }
        val androidAnalytics = f.f.a.a.d.b(context, exoPlayer, "Android Player SDK", playerData, videoData)
        // Screen size is reported only when the context is an Activity, since the window manager
        // is read from it.
        if (context is Activity) {
            val size = Point()
            val display = (context as Activity).windowManager.defaultDisplay
            display.getSize(size)
            androidAnalytics.v0(size.x, size.y)
        }
        androidAnalytics.u0(playerView.videoSurfaceView)
        this.analytics = androidAnalytics
    }

    /**
     * useCache true shares BANDWIDTH_METER so transfers feed bandwidth estimates; false passes a
     * null meter so manifest and subtitle loads do not.
     */
    private fun createDataSourceFactory(useCache: Boolean): f.c.b.c.m1.m_2.a {
        val userAgent = m0.R(context, "StreamPlayerSDK-v")
        val bandwidthMeter = if (useCache) BANDWIDTH_METER else null
        // Devices at or below API 21 use an OkHttp client with 8000 ms connect and read timeouts
        // instead of the default HTTP source.
        val factory: a0.a = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            f.c.b.c.m1.v(userAgent, bandwidthMeter)
        } else {
            // API 21 and lower load through an OkHttp client
            f.c.b.c.e1.b.b(
                OkHttpConfig.configure(
                    k.a0.a()
                        .e(8000L, TimeUnit.MILLISECONDS)
                        .S(8000L, TimeUnit.MILLISECONDS)
                ).c(),
                userAgent
            )
        }
        return c0(context, bandwidthMeter, factory)
    }

    private fun createMediaSource(m: MediaInfo): f.c.b.c.j1.c0 {
        val uri = Uri.parse(m.url())
        analytics?.w0(m0.T(uri))
        // Smooth Streaming and DASH get a separate manifest factory without the meter, while HLS
        // and progressive streams load everything through mediaSourceFactory.
        var videoSource: f.c.b.c.j1.o = when (m.streamType()) {
            MediaInfo.StreamType.SS -> SsMediaSource.Factory(
                com.google.android.exoplayer2.source.smoothstreaming.b.a(
                    mediaSourceFactory
                ), createDataSourceFactory(false)
            ).b(uri)
            MediaInfo.StreamType.DASH -> DashMediaSource.Factory(
                com.google.android.exoplayer2.source.dash.h_2.a(
                    mediaSourceFactory
                ), createDataSourceFactory((false))
            ).b(uri)
            MediaInfo.StreamType.HLS -> HlsMediaSource.Factory(
                mediaSourceFactory
            ).b(uri)
            else -> h0.a(mediaSourceFactory).b(uri)
        }

        // Subtitles are merged before the ads wrapper, so ad insertion wraps content and captions
        // together.
        videoSource = mergeSubtitles(m.subtitles(), videoSource)

        adsLoader?.let {
            videoSource = f.c.b.c.j1.t0.h_2(
                videoSource,
                AdMediaSourceFactory(context, mediaSourceFactory),
                it,
                object : f.c.b.c.j1.t0.f_2.a {
                    override fun getAdViewGroup(): ViewGroup {
                        return playerFrame
                    }

                    override fun getAdOverlayViews(): Array<View> {
                        return arrayOf()
                    }
                }
            ).apply {
                d(playbackHandler, playerListener)
            }
        }


        return videoSource
    }

    /**
     * Returns null when there is no license URI or when creating the manager throws the caught
     * exception, so the player is built without DRM.
     */
    private fun createDrmSessionManager(m: MediaInfo): f.c.b.c.d1.r<f.c.b.c.d1.v>? {
        try {
            val licenseUri = m.drmCallback()
            if (licenseUri != null) {
                val drmManager =
                    f.c.b.c.d1.l_2.k(
                        licenseUri,
                        null
                    )
                val customHeaders = m.offlineLicenseKey()

                if (customHeaders != null) {
                    // A stored key, when present, is applied to the DRM manager with mode 0.
                    drmManager.l(0, customHeaders)
                }
                return drmManager
            }

        } catch (e: f.c.b.c.d1.z) {
            e.printStackTrace()
        }
        return null
    }

    private fun mergeSubtitles(
        list: List<SubtitleTrack>,
        videoSource: f.c.b.c.j1.o
    ): f.c.b.c.j1.o {
        val sources = mutableListOf(videoSource)

        for (track in list) {
            // VTT tracks load from vttUrl and every other format from url; a track whose URL is
            // null is skipped.
            val subtitleUri = when (track.format().i) {
                "text/vtt" -> track.vttUrl()
                else -> track.url()
            }
            val factory = p0.b(createDataSourceFactory(false))
            val source = subtitleUri?.let {
                factory.a(
                    Uri.parse(it),
                    // C.TIME_UNSET
                    track.format(), -9223372036854775807L
                )
            }
            source?.let { sources.add(it) }
        }
        playerView.subtitleView.setStyle(this.captionStyle)

        // A single source is returned as is; with subtitles, all sources are merged so they play
        // in parallel.
        val source =
            if (sources.size == 1) sources[0] else f0(*sources.toTypedArray())
        return source
    }


    /**
     * Suspending always pauses, even when t is false; only resume or load can start playback
     * again.
     */
    fun setSuspended(t: Boolean) {
        suspended = t
        exoPlayer.m(false)
    }

    fun resume() {
        exoPlayer.m(true)
        suspended = false
        // The ad frame is detached and added again so it ends up above views added to the
        // container later.
        val cap = playerFrame.parent as? ViewGroup
        cap?.removeView(playerFrame)
        container.addView(playerFrame)
    }

    val isAdPlaying: Boolean
        get() {
            return playerListener.isStarted
        }

    /**
     * The player view is removed, analytics stopped, then the player and ad loader released;
     * playerFrame stays in the container.
     */
    fun release() {
        container.removeView(playerView)
        analytics?.t0()
        analytics = null
        exoPlayer.release()
        adsLoader?.let { it.release() }
    }

    /**
     * Rebuilds ads and the media source for the current playbackInfo, resets position and state,
     * then plays.
     */
    fun reload() {
        resetAds()
        exoPlayer.G0(this.createMediaSource(playbackInfo), true, true)
        resume()
    }

    fun seekTo(l: Long) {
        exoPlayer.E(l)
    }

    fun stopPlayback() {
        exoPlayer.g0()
    }

    fun setUserAgent(s: String?) {
        trackSelector.selectTextLanguage(s)
    }

    var fullscreen = false

    fun onSeekProcessed(i1: Int) {
        // An index outside the subtitle list gives a null language.
        setUserAgent(this.subtitles.getOrNull(i1)?.language())
    }

    // AspectRatioFrameLayout resize modes: fit and zoom
    enum class ResizeMode(val resizeMode: Int) {
        FIT_CENTER(0),
        CROP_CENTER(4)
    }

    fun reset2() {
        setSuspended(false)
        exoPlayer.E(0)
        playerListener.reset()
    }

    fun addListener(playerListener: PlayerListener) {
        this.listeners.add(playerListener)
    }

    val subtitles: List<TextTrack>
        get() {
            return playerListener.textTracks()
        }
    val isPlaying: Boolean
        get() {
            return exoPlayer.f()
        }
    val isLoading: Boolean
        get() {
            return exoPlayer.f0()
        }
    val isPlayerReady: Boolean
        get() {
            // Ready means the player reports ready and no ad is playing.
            return exoPlayer.F() && !playerListener.isPlayingAd()
        }
    val isAdRunning: Boolean
        get() {
            return playerListener.isPlayingAd()
        }

    @JvmOverloads
    fun load(
        playbackInfo: MediaInfo,
        shouldPlay: Boolean = playbackInfo.isLive()
    ) {
        // All loading runs on the main thread; the ad loader is rebuilt only when the ad tag
        // changes, keeping the existing one otherwise.
        mainHandler.post {
            exoPlayer.H(true)
            if (this.playbackInfo.adTagUrl() != playbackInfo.adTagUrl()) {
                resetAds()
            }
            this.playbackInfo = playbackInfo
            exoPlayer.G0(
                this.createMediaSource(playbackInfo),
                playbackInfo.isLive(),
                shouldPlay
            )
            // Playback starts only when not suspended, so a suspended player stays paused after
            // loading.
            if (!suspended) {
                exoPlayer.m(true)
            }
        }
    }

    val reset: Long
        get() {
            return exoPlayer.e()
        }
    val duration: Long
        get() {
            // The MediaInfo duration is used while playing or when the player has no positive
            // duration yet.
            return if (exoPlayer.f() || exoPlayer.duration <= 0) fallbackDuration else exoPlayer.duration
        }
    val windowPosition: Long
        get() {
            val y = exoPlayer.u()
            // With an empty timeline the raw position is returned; otherwise the current period's
            // offset is subtracted, e.g. position 5000 and offset 2000 give 3000.
            return exoPlayer.e() - if (y.r()) 0L else y.f(
                exoPlayer.E0(),
                this.period
            ).k()
        }

    companion object {
        // White text with a black drop shadow on a transparent background
        val defaultCaptionStyle = a(-1, 0, 0, 2, -16777216, null)
        /**
         * One meter is shared by all players, so bandwidth estimates carry over between instances.
         */
        private val BANDWIDTH_METER = f.c.b.c.m1.r()
    }
}
