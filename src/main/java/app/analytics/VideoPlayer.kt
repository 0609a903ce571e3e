/*
 * Wraps one ExoPlayer instance and its PlayerView inside a caller-supplied container, with
 * optional ads, DRM and analytics. The constructor wires these up in a fixed order and then
 * prepares the first MediaInfo without starting playback. createMediaSource is the single path
 * from a MediaInfo to a playable source: it picks a source type by stream type, merges side-loaded
 * subtitles, and wraps the result for ads when an ad loader exists. The data source factory, DRM
 * manager and track selector are built once and reused by later load and reload calls, while
 * resetAds rebuilds the ad loader. One AdPlaybackListener receives player, ad and ad-source events
 * and backs the ad and subtitle properties.
 */
package app.analytics

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Pair
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import app.util.OkHttpConfig
import app.util.SdkSettings

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager
import com.google.android.exoplayer2.drm.DrmSessionManager
import com.google.android.exoplayer2.drm.FrameworkMediaDrm
import com.google.android.exoplayer2.drm.UnsupportedDrmException
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory
import com.google.android.exoplayer2.source.BaseMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.MergingMediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.SingleSampleMediaSource
import com.google.android.exoplayer2.source.TrackGroup
import com.google.android.exoplayer2.source.ads.AdsLoader
import com.google.android.exoplayer2.source.ads.AdsMediaSource
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.ui.AdViewProvider
import com.google.android.exoplayer2.ui.CaptionStyleCompat
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.BandwidthMeter
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.util.Util
import com.google.android.exoplayer2.video.VideoListener
import com.mux.stats.sdk.core.model.CustomerVideoData
import com.mux.stats.sdk.muxstats.MuxStatsExoPlayer

import com.google.common.collect.ImmutableList

import okhttp3.OkHttpClient

import java.util.HashSet
import java.util.concurrent.TimeUnit

class VideoPlayer(
    private val context: Context,
    private val container: FrameLayout,
    playerFrame: FrameLayout?,
    playbackInfo: MediaInfo,
    playerData: ContentProtection?,
    captionStyle: CaptionStyleCompat?
) {
    /**
     * Holds the ad UI, because getAdViewGroup hands this frame to the ads source, and resetAds
     * clears all of its children.
     */
    private val playerFrame: FrameLayout
    private val playerView: PlayerView
    private val period = Timeline.Period()
    private val exoPlayer: SimpleExoPlayer
    /**
     * A set, so adding the same listener twice keeps a single entry.
     */
    val listeners = HashSet<PlayerListener>()
    /**
     * Carries the shared BANDWIDTH_METER, so every chunk or segment load made through it feeds the
     * adaptive track selection.
     */
    private val mediaSourceFactory: DataSource.Factory
    private var adsLoader: AdsLoader? = null
    /**
     * Taken from the constructor's MediaInfo only, so later load calls do not change the value
     * duration falls back to.
     */
    private val fallbackDuration: Long
    private var analytics: MuxStatsExoPlayer? = null
    /**
     * Read only by load, which leaves playWhenReady false while this is set.
     */
    private var suspended: Boolean = false
    private val playerListener = AdPlaybackListener(this)
    var playbackInfo: MediaInfo = playbackInfo
        private set
    private var videoSize: Pair<Int, Int> = Pair(0, 0)
    /**
     * The setter forwards the enum's AspectRatioFrameLayout constant straight to the view, so a
     * change applies immediately.
     */
    var resizeMode: ResizeMode = ResizeMode.FIT_CENTER
        set(value) {
            field = value
            playerView.setResizeMode(value.resizeMode)
        }
    private val captionStyle: CaptionStyleCompat
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Bound to the player's internal playback looper, so ad-source events registered with it
     * arrive off the main thread.
     */
    val playbackHandler: Handler
    private val trackSelector: LanguageTrackSelector
    /**
     * Null when the first MediaInfo has no license URI or the device lacks Widevine; every source
     * built later, including ones from load, reuses this value.
     */
    private val drmSessionManager: DrmSessionManager?

    init {
        this.captionStyle = captionStyle ?: defaultCaptionStyle
        // A supplied frame is first detached from its current parent, because addView throws
        // IllegalStateException for a view that already has one.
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
            this.playerFrame.isSoundEffectsEnabled = false
        }
        // Added before the PlayerView, so in this FrameLayout the frame starts out underneath the
        // video until resume re-adds it on top.
        this.container.addView(this.playerFrame)
        mediaSourceFactory = createDataSourceFactory(true)
        fallbackDuration = playbackInfo.durationMs
        // Must run before createMediaSource, because each media source factory is given this
        // manager.
        drmSessionManager = createDrmSessionManager(playbackInfo)
        val renderersFactory = DefaultRenderersFactory(this.context)
        renderersFactory.setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON)
        // The size and bitrate caps come from the first MediaInfo only; load does not reapply
        // them.
        val monitor = LanguageTrackSelector(MeterPinnedFactory())
        monitor.setParameters(
            monitor.parameters.buildUpon()
                .setMaxVideoSize(playbackInfo.maxWidth, playbackInfo.maxHeight)
                .setMaxVideoBitrate(playbackInfo.maxBitrate).build()
        )
        trackSelector = monitor
        exoPlayer = SimpleExoPlayer.Builder(this.context, renderersFactory)
            .setTrackSelector(trackSelector).build()
        // The progress updater reads the player from the playback thread, which ExoPlayer 2.11
        // only warned about.
        exoPlayer.setThrowsWhenUsingWrongThread(false)

        // Needs exoPlayer to exist already, since its playback looper only exists after build().
        playbackHandler = Handler(exoPlayer.playbackLooper)
        // Keeps the prepare at the end of init from starting playback; resume or load turns it on.
        exoPlayer.playWhenReady = false

        val styledPlayerView = PlayerView(this.context)
        styledPlayerView.layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        this.container.addView(styledPlayerView)
        styledPlayerView.requestFocus()
        styledPlayerView.setPlayer(exoPlayer)
        styledPlayerView.setUseController(false)
        playerView = styledPlayerView

        // Must follow the PlayerView setup, because initAnalytics reads playerView's surface, and
        // must precede the first createMediaSource, which reports the stream type to analytics.
        if (playerData != null) {
            initAnalytics(playerData)
        }

        exoPlayer.addListener(playerListener)

        exoPlayer.addVideoListener(object : VideoListener {
            override fun onRenderedFirstFrame() {
            }

            override fun onVideoSizeChanged(
                width: Int,
                height: Int,
                unappliedRotationDegrees: Int,
                pixelWidthHeightRatio: Float
            ) {
                videoSize = Pair(width, height)
            }
        })

        // Builds the ad loader before the source is made, since createMediaSource adds the ad
        // wrapper only when adsLoader is non-null.
        resetAds()
        // Uses the deprecated prepare(source, resetPosition, resetState), here keeping the
        // position but resetting state.
        exoPlayer.prepare(createMediaSource(playbackInfo), false, true)
    }

    /**
     * Releases any old loader and clears the ad frame before building a loader for the current
     * playUrl; with no ad tag, adsLoader becomes null and later sources are not wrapped for ads.
     */
    private fun resetAds() {
        adsLoader?.release()
        playerFrame.removeAllViews()
        val adTag = playbackInfo.playUrl
        adsLoader =
            if (adTag != null) ImaAdsLoader.Builder(context).setAdEventListener(playerListener).buildForAdTag(Uri.parse(adTag)).apply {
                setPlayer(exoPlayer)
            } else null
    }

    /**
     * Builds the analytics tracker from the current MediaInfo and the supplied ContentProtection,
     * then attaches it to this player and its surface view.
     */
    private fun initAnalytics(playerData: ContentProtection) {
        val cdnHost = SdkSettings.getInstance().analyticsKey()
        playerData.setEnvironmentKey(if (cdnHost != null && playbackInfo.videoId > 0) cdnHost else "")
        val videoData = CustomerVideoData().apply {
            setVideoId(playbackInfo.videoId.toString())
            setVideoTitle(playbackInfo.title)
            setVideoCdn(playerData.videoCdn)
            setVideoDuration(playbackInfo.durationMs)
            setVideoIsLive(playbackInfo.isLive)
            setVideoSeries(playerData.videoSeries)
            setVideoStreamType(if (playbackInfo.isLive) "live" else "on-demand")
            setVideoSourceUrl(playbackInfo.sourceUrl)
        }
        val androidAnalytics = MuxStatsExoPlayer(context, exoPlayer, "Android Player SDK", playerData, videoData)
        // Screen size is only reported when the context is an Activity, because only an Activity
        // gives access to the window manager's display.
        if (context is Activity) {
            val size = Point()
            val display = (context as Activity).windowManager.defaultDisplay
            display.getSize(size)
            androidAnalytics.setScreenSize(size.x, size.y)
        }
        androidAnalytics.setPlayerView(playerView.videoSurfaceView)
        this.analytics = androidAnalytics
    }

    /**
     * The flag only decides whether BANDWIDTH_METER is attached; the HTTP stack depends on the API
     * level and is wrapped in a DefaultDataSourceFactory so non-HTTP URIs also load.
     */
    private fun createDataSourceFactory(useCache: Boolean): DataSource.Factory {
        val userAgent = Util.getUserAgent(context, "StreamPlayerSDK-v")
        val bandwidthMeter = if (useCache) BANDWIDTH_METER else null
        val factory: HttpDataSource.Factory = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            DefaultHttpDataSourceFactory(userAgent, bandwidthMeter)
        } else {
            // API 21 and lower load through an OkHttp client
            OkHttpDataSourceFactory(
                OkHttpConfig.configure(
                    OkHttpClient.Builder()
                        .connectTimeout(8000L, TimeUnit.MILLISECONDS)
                        .readTimeout(8000L, TimeUnit.MILLISECONDS)
                ).build(),
                userAgent
            )
        }
        // On the OkHttp branch the meter is passed only here, not to the OkHttp factory itself,
        // with connect and read timeouts of 8000 ms each.
        return DefaultDataSourceFactory(context, bandwidthMeter, factory)
    }

    /**
     * Builds layers from the inside out, so a DASH source with two subtitles and an ad tag becomes
     * AdsMediaSource(MergingMediaSource(dash, sub1, sub2)).
     */
    private fun createMediaSource(mediaInfo: MediaInfo): MediaSource {
        val uri = Uri.parse(mediaInfo.sourceUrl)
        // The stream type is inferred from the URI's extension, separately from the MediaInfo
        // streamType used to pick the source below.
        analytics?.setStreamType(Util.inferContentType(uri))
        // SmoothStreaming and DASH load chunks through the metered factory but manifests through
        // an unmetered one; HLS and progressive use the metered factory for everything.
        var videoSource: BaseMediaSource = when (mediaInfo.streamType) {
            MediaInfo.StreamType.SS -> SsMediaSource.Factory(
                DefaultSsChunkSource.Factory(
                    mediaSourceFactory
                ), createDataSourceFactory(false)
            ).setDrmSessionManager(drmSessionManager).createMediaSource(uri)
            MediaInfo.StreamType.DASH -> DashMediaSource.Factory(
                DefaultDashChunkSource.Factory(
                    mediaSourceFactory
                ), createDataSourceFactory((false))
            ).setDrmSessionManager(drmSessionManager).createMediaSource(uri)
            MediaInfo.StreamType.HLS -> HlsMediaSource.Factory(
                mediaSourceFactory
            ).setDrmSessionManager(drmSessionManager).createMediaSource(uri)
            else -> ProgressiveMediaSource.Factory(mediaSourceFactory).setDrmSessionManager(drmSessionManager).createMediaSource(uri)
        }

        videoSource = mergeSubtitles(mediaInfo.subtitles, videoSource)

        // The ad wrapper goes outermost so ads play around the merged video and subtitles, with
        // the ad UI inside playerFrame and ad-source events delivered on playbackHandler.
        adsLoader?.let {
            videoSource = AdsMediaSource(
                videoSource,
                DataSpec(Uri.parse(mediaInfo.playUrl)),
                mediaInfo.playUrl,
                AdMediaSourceFactory(context, mediaSourceFactory),
                it,
                object : AdViewProvider {
                    override fun getAdViewGroup(): ViewGroup {
                        return playerFrame
                    }
                }
            ).apply {
                addEventListener(playbackHandler, playerListener)
            }
        }


        return videoSource
    }

    /**
     * Returns null, rather than throwing, when no license URI is set or the Widevine check raises
     * UnsupportedDrmException.
     */
    private fun createDrmSessionManager(mediaInfo: MediaInfo): DrmSessionManager? {
        try {
            val licenseUri = mediaInfo.drmConfig
            if (licenseUri != null) {
                // Opening Widevine throws UnsupportedDrmException where the device has none.
                FrameworkMediaDrm.newInstance(C.WIDEVINE_UUID).release()
                val drmManager =
                    DefaultDrmSessionManager.Builder().build(
                        licenseUri
                    )
                val customHeaders = mediaInfo.keyData

                // keyData, when present, is handed to setMode with MODE_PLAYBACK; without it the
                // manager uses its default mode.
                if (customHeaders != null) {
                    drmManager.setMode(DefaultDrmSessionManager.MODE_PLAYBACK, customHeaders)
                }
                return drmManager
            }

        } catch (e: UnsupportedDrmException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * A WebVTT track loads from vttUrl and any other format from url; a track whose chosen URL is
     * null is skipped. With no usable tracks the video source comes back unwrapped.
     */
    private fun mergeSubtitles(
        list: List<SubtitleTrack>,
        videoSource: BaseMediaSource
    ): BaseMediaSource {
        val sources = mutableListOf(videoSource)

        for (track in list) {
            val subtitleUri = when (track.format.sampleMimeType) {
                "text/vtt" -> track.vttUrl
                else -> track.url
            }
            // Each subtitle gets its own unmetered factory, so subtitle downloads never feed the
            // bandwidth estimate.
            val factory = SingleSampleMediaSource.Factory(createDataSourceFactory(false))
            val source = subtitleUri?.let {
                factory.createMediaSource(
                    Uri.parse(it),
                    track.format, C.TIME_UNSET
                )
            }
            source?.let { sources.add(it) }
        }
        // Applied on every source build, so the caption style is in place before any merged text
        // track renders.
        playerView.subtitleView?.setStyle(this.captionStyle)

        val source =
            if (sources.size == 1) sources[0] else MergingMediaSource(*sources.toTypedArray<MediaSource>())
        return source
    }


    fun setSuspended(t: Boolean) {
        suspended = t
        // Pauses for either value of t; only the flag differs, and load reads it.
        exoPlayer.playWhenReady = false
    }

    /**
     * Clears suspension, starts playback, and re-adds playerFrame as the container's last child,
     * which draws it above the PlayerView.
     */
    fun resume() {
        exoPlayer.playWhenReady = true
        suspended = false
        val cap = playerFrame.parent as? ViewGroup
        cap?.removeView(playerFrame)
        container.addView(playerFrame)
    }

    val isAdPlaying: Boolean
        get() {
            return playerListener.isStarted
        }

    /**
     * Analytics is released before the player it observes, and the ad loader after it; the
     * PlayerView is removed but playerFrame stays in the container.
     */
    fun release() {
        container.removeView(playerView)
        analytics?.release()
        analytics = null
        exoPlayer.release()
        adsLoader?.let { it.release() }
    }

    /**
     * Unlike load, this always rebuilds the ad loader and resets both position and state before
     * resuming.
     */
    fun reload() {
        resetAds()
        exoPlayer.prepare(this.createMediaSource(playbackInfo), true, true)
        resume()
    }

    fun seekTo(l: Long) {
        exoPlayer.seekTo(l)
    }

    /**
     * Only seeks to the default position of the current window; playWhenReady is left as it is.
     */
    fun stopPlayback() {
        exoPlayer.seekToDefaultPosition()
    }

    fun setUserAgent(s: String?) {
        trackSelector.preferredLanguage = s
    }

    var isFullscreen = false

    /**
     * Maps an index into subtitles to that track's id: index 1 with three tracks gives the second
     * trackId, and an out-of-range index passes null.
     */
    fun onSeekProcessed(i1: Int) {
        setUserAgent(this.subtitles.getOrNull(i1)?.trackId)
    }

    // AspectRatioFrameLayout resize modes: fit and zoom
    enum class ResizeMode(val resizeMode: Int) {
        FIT_CENTER(0),
        CROP_CENTER(4)
    }

    /**
     * Pauses through setSuspended(false), rewinds to 0 and resets the listener's ad state, without
     * re-preparing.
     */
    fun reset2() {
        setSuspended(false)
        exoPlayer.seekTo(0)
        playerListener.reset()
    }

    fun addListener(playerListener: PlayerListener) {
        this.listeners.add(playerListener)
    }

    val subtitles: List<TextTrack>
        get() {
            return playerListener.tracks
        }
    val isPlaying: Boolean
        get() {
            return exoPlayer.isPlayingAd
        }
    val isLoading: Boolean
        get() {
            return exoPlayer.isLoading
        }
    val isPlayerReady: Boolean
        get() {
            return exoPlayer.playWhenReady && !playerListener.isStopped
        }
    val isAdRunning: Boolean
        get() {
            return playerListener.isStopped
        }

    /**
     * Posted to the main handler, so callers on any thread return at once and the swap happens
     * later. The player is stopped with a reset, the ad loader is rebuilt only when playUrl
     * differs (two nulls count as equal), and isLive and shouldPlay are passed to prepare as its
     * resetPosition and resetState flags.
     */
    @JvmOverloads
    fun load(
        playbackInfo: MediaInfo,
        shouldPlay: Boolean = playbackInfo.isLive
    ) {
        mainHandler.post {
            exoPlayer.stop(true)
            val adTagChanged = this.playbackInfo.playUrl != playbackInfo.playUrl
            this.playbackInfo = playbackInfo
            if (adTagChanged) {
                resetAds()
            }
            exoPlayer.prepare(
                this.createMediaSource(playbackInfo),
                playbackInfo.isLive,
                shouldPlay
            )
            // Suspension only withholds the automatic start; the new source is still prepared.
            if (!suspended) {
                exoPlayer.playWhenReady = true
            }
        }
    }

    val currentPosition: Long
        get() {
            return exoPlayer.currentPosition
        }
    val duration: Long
        get() {
            // The MediaInfo duration is used while an ad is playing or when the player has no
            // positive duration yet.
            return if (exoPlayer.isPlayingAd || exoPlayer.duration <= 0) fallbackDuration else exoPlayer.duration
        }
    /**
     * Subtracts the current period's offset within its window, so a period starting 2000 ms into
     * the window at position 5000 gives 3000; an empty timeline returns currentPosition unchanged.
     */
    val windowPosition: Long
        get() {
            val timeline = exoPlayer.currentTimeline
            return exoPlayer.currentPosition - if (timeline.isEmpty) 0L else timeline.getPeriod(
                exoPlayer.currentPeriodIndex,
                this.period
            ).positionInWindowMs
        }

    /**
     * Adaptive selections estimate bandwidth from BANDWIDTH_METER, which only the sources built with
     * useCache feed.
     */
    private class MeterPinnedFactory : AdaptiveTrackSelection.Factory() {
        /**
         * Whatever meter the player passes in is ignored in favour of the static one.
         */
        override fun createAdaptiveTrackSelection(
            group: TrackGroup,
            tracks: IntArray,
            type: Int,
            bandwidthMeter: BandwidthMeter,
            adaptationCheckpoints: ImmutableList<AdaptiveTrackSelection.AdaptationCheckpoint>
        ): AdaptiveTrackSelection =
            super.createAdaptiveTrackSelection(group, tracks, type, BANDWIDTH_METER, adaptationCheckpoints)
    }

    companion object {
        // White text with a black drop shadow on a transparent background
        val defaultCaptionStyle = CaptionStyleCompat(Color.WHITE, Color.TRANSPARENT, Color.TRANSPARENT, CaptionStyleCompat.EDGE_TYPE_DROP_SHADOW, Color.BLACK, null)
        /**
         * Static, so every VideoPlayer in the process shares one bandwidth estimate.
         */
        private val BANDWIDTH_METER = DefaultBandwidthMeter()
    }
}
