/*
 * Turns player and ad callbacks into flat metric maps and delivers them either to a remote pixel
 * collector or directly to the optional listener. Every callback funnels through sendEvent, which
 * calls buildPayload and then chooses the delivery path based on player.isAutoPlay. The instance
 * keeps playback-position state shared between onProgress and buildPayload, plus a seek flag and a
 * pending runnable that debounce seek reporting. The companion holds state shared by all instances
 * in the process: the lazily built collector service, the session token and the time of the last
 * event, which together decide when a new session id starts.
 */
package app.analytics

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import android.os.Handler
import android.provider.Settings
import app.streaming.player.api.SessionState
import app.util.OkHttpConfig
import com.google.gson.GsonBuilder
import java.lang.reflect.Modifier
import java.util.Random
import java.util.concurrent.TimeUnit
import okhttp3.ConnectionPool
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class PlaybackAnalytics(
    context: Context,
    private val player: VideoPlayerController,
    playbackInfo: MediaInfo,
    private val listener: EventListener?,
) : PlayerEventListener, AdEventListener {
    private val context: Context

    /**
     * Handler() binds to the Looper of the constructing thread, so the debounced seek runnable
     * runs on that thread, and construction needs a Looper there.
     */
    private val handler = Handler()

    private val seekRunnable = Runnable { onSeekDebounced() }

    /**
     * True from the first seek of a burst until the debounced runnable fires, so SEEKING is sent
     * only once per burst.
     */
    private var seekPending = false

    // last known playback positions, in seconds
    private var lastPlaybackSecond = -1
    /**
     * Starts at -1 so buildPayload can tell that no progress has arrived yet and fall back to
     * player.position.
     */
    private var lastTimeUpdateSecond = 0

    // ids attached to every event
    var platformId: Long? = null
    var sessionId: String? = null
    var siteId: Long? = null
    var productId: Long? = null

    private val videoId: Long?
    private val contentType: String?
    private val contentSrc: String?
    private var subtitle: String
    private val duration: Long
    private val isDrm: Boolean
    private val isLive: Boolean
    private val appVersion: String?

    init {
        // The application context is kept instead of the caller's context, and it is the one
        // passed to the companion helpers.
        this.context = context.applicationContext
        subtitle = "None"
        contentType = playbackInfo.contentKey
        // Zero or negative ids become null, which leaves out video_id and also suppresses user_id
        // in buildPayload.
        videoId = playbackInfo.videoId.takeIf { it > 0 }
        contentSrc = playbackInfo.sourceUrl
        // Clamped so a negative source duration counts as zero in the max() used for the duration
        // metric.
        duration = Math.max(playbackInfo.durationMs, 0L)
        isDrm = playbackInfo.drmConfig != null
        isLive = playbackInfo.isLive
        appVersion =
            this.context.packageManager.getPackageInfo(this.context.packageName, 0).versionName
    }

    private fun buildPayload(event: PlayerEvent): MutableMap<String?, Any?> {
        val seconds =
            if (event == PlayerEvent.TIMEUPDATE) 10 else null
        val currentSeconds = if (!player.isVideoLoaded
            && event != PlayerEvent.ERROR
            && event != PlayerEvent.ENDED
        ) {
            // TIMEUPDATE reports the exact mark that triggered it rather than the latest progress
            // second.
            if (event == PlayerEvent.TIMEUPDATE)
                lastTimeUpdateSecond
            else {
                var fallback = lastPlaybackSecond
                if (fallback < 0) {
                    fallback = TimeUnit.MILLISECONDS.toSeconds(player.position).toInt()
                }
                fallback
            }
        } else {
            0
        }
        // Otherwise the larger of progress and stored duration is used, e.g. progress 95000 ms and
        // duration 90000 ms give 95.
        val durationSeconds = if (player.isVideoLoaded)
            0
        else
            TimeUnit.MILLISECONDS.toSeconds(
                Math.max(player.progressPosition, duration)
            ).toInt()
        var userId: String? = null
        val sessionState = SessionState.getInstance()
        if (sessionState != null) {
            val sessionUserId = sessionState.userId
            // A session user id is reported only for a positive video id; otherwise user_id is
            // left out.
            if (sessionUserId != null && videoId != null) {
                userId = sessionUserId
            }
        }
        val metrics: MutableMap<String?, Any?> = mutableMapOf(
            "type" to "video",
            "name" to event.value,
            "device_id" to Settings.Secure.getString(
                context.contentResolver,
                Settings.Secure.ANDROID_ID
            ),
            "session_id" to (sessionId ?: refreshSessionId()),
            "device" to detectPlatform(context),
            "current_src" to (contentSrc ?: ""),
            "current_type" to (contentType ?: ""),
            "current_subtitle" to subtitle,
            "timecode" to currentSeconds,
            "duration" to durationSeconds,
            "is_drm" to BoolToInt.toInt(isDrm),
            "is_fullscreen" to BoolToInt.toInt(player.isControlsReady),
            "is_live" to BoolToInt.toInt(isLive),
            "is_trailer" to BoolToInt.toInt(false),
            "is_chromecast" to BoolToInt.toInt(player.isCastActive),
            "is_airplay" to BoolToInt.toInt(false),
            "platform" to detectPlatformDeferred(context),
            "platform_version" to appVersion,
            "timestamp" to TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()),
        )
        // Optional values are added only when present, so absent ids are missing keys rather than
        // null entries.
        if (platformId != null) {
            metrics["platform_id"] = platformId
        }
        if (userId != null) {
            metrics["user_id"] = userId
        }
        if (seconds != null) {
            metrics["seconds"] = seconds
        }
        if (siteId != null) {
            metrics["site_id"] = siteId
        }
        if (productId != null) {
            metrics["product_id"] = productId
        }
        if (videoId != null) {
            metrics["video_id"] = videoId
        }
        return metrics
    }

    private fun onSeekDebounced() {
        // Clearing the flag first lets the next seek start a new burst with its own SEEKING event.
        seekPending = false
        sendEvent(PlayerEvent.SEEK)
    }

    private fun sendEvent(event: PlayerEvent) {
        val metrics = buildPayload(event)
        if (player.isAutoPlay) {
            // Delivery goes through the collector, and CollectorCallback passes the outcome to the
            // listener afterwards; on the other branch the listener gets the map straight away
            // with no network call.
            resolveService().sendPixel(metrics).enqueue(CollectorCallback(metrics))
        } else {
            listener?.onEvent(metrics)
        }
        // Stamped after the payload is built, so refreshSessionId measures the gap since the
        // previous event, not this one.
        lastActivityTime = System.currentTimeMillis()
    }

    override fun onBufferingStarted() {
        sendEvent(PlayerEvent.START_BUFFERING)
    }

    override fun onAdTapped() {}

    override fun onFinished() {
        val progress = player.progressPosition
        // Sends a last progress update first, so a pending ten-second TIMEUPDATE can go out before
        // ENDED and the following PAUSE.
        if (progress > 0) {
            onProgress(progress)
        }
        sendEvent(PlayerEvent.ENDED)
        sendEvent(PlayerEvent.PAUSE)
    }

    override fun onError(error: Exception) {
        sendEvent(PlayerEvent.ERROR)
    }

    override fun onTracksLoaded() {}

    override fun onStarted() {
        sendEvent(PlayerEvent.FIRST_PLAY)
    }

    override fun onAdClicked() {
        sendEvent(PlayerEvent.AD_CLICKED)
    }

    override fun onBufferingFinished() {
        sendEvent(PlayerEvent.END_BUFFERING)
    }

    override fun onAdSkipped() {
        sendEvent(PlayerEvent.AD_SKIP)
    }

    override fun onAdError(error: Exception?) {
        sendEvent(PlayerEvent.AD_FAIL)
    }

    override fun onSeeked(position: Long) {
        // Only the first seek of a burst reports SEEKING; every later seek just pushes the delayed
        // SEEK further out.
        if (!seekPending) {
            seekPending = true
            sendEvent(PlayerEvent.SEEKING)
        }
        // SEEK is reported once seeking has been quiet for two seconds
        handler.removeCallbacks(seekRunnable)
        handler.postDelayed(seekRunnable, 2000L)
    }

    override fun onSubtitleChanged(index: Int) {
        subtitle = player.selectedTrack?.name ?: "None"
    }

    override fun onResumed() {
        sendEvent(PlayerEvent.PLAY)
    }

    override fun onPaused() {
        sendEvent(PlayerEvent.PAUSE)
    }

    override fun onBackPressed() {}

    override fun onCastStateChanged(connected: Boolean) {}

    override fun onLoaded() {}

    override fun onFullscreenChanged(isFullscreen: Boolean) {}

    override fun onAdFinished() {
        sendEvent(PlayerEvent.AD_FINISHED)
    }

    override fun onLoading() {}

    override fun onProgress(position: Long) {
        // Whole seconds truncate, e.g. 20500 ms gives 20 and 20999 ms also gives 20.
        val currentSecond = TimeUnit.MILLISECONDS.toSeconds(position).toInt()
        lastPlaybackSecond = currentSecond
        // only fire on whole ten-second marks
        if (currentSecond != lastTimeUpdateSecond
            && currentSecond % 10 == 0
            && currentSecond != 0
        ) {
            lastTimeUpdateSecond = currentSecond
            sendEvent(PlayerEvent.TIMEUPDATE)
        }
    }

    override fun onAdStarted() {
        sendEvent(PlayerEvent.AD_STARTED)
    }

    /**
     * Success passes the metrics to onEvent; an HTTP error status passes its code with no
     * throwable; a transport failure passes the throwable with a null code.
     */
    private inner class CollectorCallback(private val metrics: Map<String?, Any?>) : Callback<Void?> {
        override fun onFailure(call: Call<Void?>, t: Throwable) {
            listener?.onEventDeliveryFailed(metrics, t, null)
        }

        override fun onResponse(call: Call<Void?>, response: Response<Void?>) {
            if (response.isSuccessful) {
                listener?.onEvent(metrics)
            } else {
                listener?.onEventDeliveryFailed(metrics, null, response.code())
            }
        }
    }

    companion object {
        /**
         * Shared by every instance, so activity in any player keeps the same session alive.
         */
        private var lastActivityTime: Long = System.currentTimeMillis()
        private var sessionToken: String = java.lang.Long.toHexString(Random().nextLong())

        /**
         * Built once on first delivery, so no client is created for players that never use the
         * collector path.
         */
        private val serviceLazy: Lazy<PixelService> = lazy {
            val gsonBuilder = GsonBuilder()
                .setDateFormat("yyyy'-'MM'-'dd'T'HH':'mm':'ss'.'SSS'Z'")
                .excludeFieldsWithModifiers(
                    Modifier.FINAL,
                    Modifier.TRANSIENT,
                    Modifier.STATIC
                )
                .serializeNulls()
            val okHttpBuilder = OkHttpClient.Builder()
                .addInterceptor(UserAgentInterceptor())
                .connectionPool(ConnectionPool(0, 5L, TimeUnit.MINUTES))
                .connectTimeout(20L, TimeUnit.SECONDS)
                .readTimeout(20L, TimeUnit.SECONDS)
            // The collector's address is the setting analytics.collector.url, by default the live one.
            val retrofitBuilder = Retrofit.Builder()
                .baseUrl(System.getProperty("analytics.collector.url", "https://collector.analytics.example"))
                .addConverterFactory(GsonConverterFactory.create(gsonBuilder.create()))
                .client(OkHttpConfig.configure(okHttpBuilder).build())
            retrofitBuilder.build().create(PixelService::class.java)
        }

        private fun resolveService(): PixelService {
            return serviceLazy.value
        }

        private fun detectPlatform(context: Context): String {
            val lazyModeCheck = lazy {
                val uiModeManager =
                    context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
                uiModeManager.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION
            }
            // A device reporting the Fire TV system feature is labelled fire_tv before the UI mode
            // is checked, so the lazy UiModeManager lookup runs only for other devices.
            return if (context.packageManager.hasSystemFeature("amazon.hardware.fire_tv")) {
                "fire_tv"
            } else
                if (lazyModeCheck.value) {
                    "android_tv"
                } else {
                    "android"
                }
        }

        private fun detectPlatformDeferred(context: Context): String {
            val lazyModeCheck = lazy {
                val uiModeManager =
                    context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
                uiModeManager.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION
            }
            return if (context.packageManager.hasSystemFeature("amazon.hardware.fire_tv")) {
                "fire_tv"
            } else
                if (lazyModeCheck.value) {
                    "android_tv"
                } else {
                    "android"
                }
        }

        // a new session id is started after thirty minutes without any event
        private fun refreshSessionId(): String {
            val timeoutMs = TimeUnit.MINUTES.toMillis(30L)
            // e.g. if the last event was 31 minutes ago, the gap exceeds 1800000 ms, so a new
            // random hex token replaces the old one and the clock is reset; at 29 minutes the
            // existing token is returned unchanged.
            if (System.currentTimeMillis() - lastActivityTime > timeoutMs) {
                lastActivityTime = System.currentTimeMillis()
                sessionToken = java.lang.Long.toHexString(Random().nextLong())
            }
            return sessionToken
        }
    }
}
