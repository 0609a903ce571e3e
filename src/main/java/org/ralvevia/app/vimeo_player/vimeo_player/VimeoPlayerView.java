/*
 * Hosts a video player inside a React Native view, playing either a direct http URL or, when the
 * url holds no "http", a numeric video id loaded through the SessionState singleton. The
 * constructor inflates the layout, sizes the poster area, creates a cast manager and binds
 * BackgroundAudioService. Only when that service connects is the player created from its binder
 * and the stored url played, so setters called earlier just store values. Player callbacks become
 * React events through emitEvent, many of them also posting relayoutRunnable. Host lifecycle calls
 * go to the cast manager, and host destruction runs release to unbind, stop the service and free
 * the player.
 */
package org.ralvevia.app.vimeo_player.vimeo_player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.IBinder;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.facebook.react.uimanager.ThemedReactContext;
import com.valrebex.player.chromecast.CastManager;
import com.valrebex.player.controls.ContinuousPopupView;
import com.valrebex.player.controls.LiveEventConfig;
import com.valrebex.player.controls.PlayerControlsView;

import app.analytics.ActivityFullscreenHandler;
import app.analytics.ContentProtection;
import app.analytics.MediaInfo;
import app.analytics.MediaSource;
import app.analytics.PlayerEventListener;
import app.analytics.PlayerException;
import app.analytics.TextTrack;
import app.analytics.VideoPlayerController;
import app.streaming.player.api.ResultCallback;
import app.streaming.player.api.SessionState;
import app.video.model.Video;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.ralvevia.app.R;

/**
 * Implements three listener roles: player events, React host lifecycle and poster artwork
 * delivery, all handled on this one view.
 */
public class VimeoPlayerView extends RelativeLayout implements
        PlayerEventListener, LifecycleEventListener, PosterLoader.ArtworkListener {
    /**
     * Start position handed to setStartPosition in loadVideo and in playerCallback.onSuccess, so a
     * change only affects sources built after it.
     */
    public Integer videoTime;
    private final float aspectRatio = 16f / 9f;
    @Nullable
    private final Activity activity;
    /**
     * Set true in onStarted and false in onPaused.
     */
    @Nullable
    private Boolean playing;
    @Nullable
    private String posterUrl;
    @Nullable
    private String title;
    @Nullable
    private String summary;
    /**
     * Picks the playback path: a value containing "http" goes to playUrl, any other value
     * (including the initial empty string) goes to playVhx, which parses it as a long in
     * initVhxApi.
     */
    @Nullable
    private String url;
    /**
     * Latest poster load; setPoster cancels it before starting a replacement.
     */
    private PosterLoader posterTask;
    private final ThemedReactContext reactContext;
    /**
     * Null until onServiceConnected creates it from the service binder, and null again after
     * release, which is why several methods return early on null.
     */
    private VideoPlayerController player;
    /**
     * Replaced by createControls on every playUrl or playVhx call, so setControlsVisible acts on
     * the newest overlay.
     */
    private PlayerControlsView controls;
    /**
     * Decor-view system UI flags read when the view is constructed.
     */
    private int savedUiVisibility;
    private int fullScreenUiFlags;
    private long videoId;
    private FrameLayout videoContainer;
    private ImageView posterView;
    private PlayerException pendingFailure;
    private CastManager chromecast;
    private BackgroundAudioService.PlayerBinder audioBinder;
    private ServiceConnection serviceConnection;
    /**
     * Becomes true only after the first playback call in onServiceConnected returns; setUrl uses
     * it to decide between storing and playing at once.
     */
    private boolean serviceBound = false;

    /**
     * Delegates with no XML attributes.
     */
    public VimeoPlayerView(@NonNull ThemedReactContext context) {
        this(context, null);
    }

    public VimeoPlayerView(@NonNull ThemedReactContext context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        posterUrl = "https://vhx.imgix.net/wintergarten/assets/93c0aff5-0f36-4978-9d6a-363eb7b8f9b6.jpg?fit=clip&fm=jpg&h=720&q=75&w=1280";
        title = "Example Channel";
        summary = "";
        url = "";
        playing = false;
        videoId = 0L;
        videoTime = 0;

        reactContext = context;
        // The window, orientation, string and service-intent calls below all go through this
        // activity.
        activity = ((ReactContext) getContext()).getCurrentActivity();

        // Inflating with this view as root attaches the layout directly; the returned view is this
        // view.
        View view = RelativeLayout.inflate(getContext(), R.layout.vimeo_player_view, this);
        videoContainer = view.findViewById(R.id.video_container);

        enterImmersiveMode();
        // Must run after the inflate, since it resizes and fills videoContainer.
        setupPosterView();

        // If CastManager construction throws, the trace is printed and chromecast stays null;
        // release, onHostPause and onHostResume check for that.
        try {
            this.chromecast = new CastManager(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Binding media session service
        Intent mediaSessionServiceIntent = new Intent(activity, BackgroundAudioService.class);
        // The player is created here, inside the video container, and the url current at connect
        // time is played right away.
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                audioBinder = (BackgroundAudioService.PlayerBinder) service;
                player = audioBinder.createPlayer(activity, videoContainer);
                if (url.contains("http")) {
                    playUrl();
                } else {
                    playVhx();
                }
                serviceBound = true;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                serviceBound = false;
            }
        };
        // BIND_AUTO_CREATE starts the service if needed; the connection callback arrives later, so
        // player is still null when the constructor returns.
        reactContext.bindService(mediaSessionServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        // Registers for host lifecycle so onHostDestroy can release the player and service.
        reactContext.addLifecycleEventListener(this);
    }

    /**
     * Builds the overlay controls for the given controller, stores them in the controls field and
     * applies a live-event config with its two messages read from string resources. Only the
     * subtitle callback of the listener does any work.
     */
    @NonNull
    private PlayerControlsView createControls(@NonNull VideoPlayerController controller) {
        controls = new PlayerControlsView(controller, reactContext);
        String noDateMessage = reactContext.getString(R.string.video_player_live_event_scheduled_no_date_text);
        String endedMessage = reactContext.getString(R.string.video_player_live_event_ended_text);
        LiveEventConfig liveEventConfig = new LiveEventConfig(true, null, 20, noDateMessage, endedMessage);
        controls.setLiveEventConfig(liveEventConfig);

        controls.setListener(new PlayerControlsView.Listener() {
            @Override
            public void onControlsReady() {

            }

            @Override
            public void onControlsVisibilityChanged(boolean visible) {

            }

            @Override
            public void onContinuousPopupShown(ContinuousPopupView view) {

            }

            @Override
            public void onCastButtonStateChanged(boolean reachable, boolean visible) {

            }

            @Override
            public void onLiveBadgeChanged(boolean show) {

            }

            // The choice list puts "none" first and then each track name, so a dialog index equals
            // track index plus one. Example: tracks [A, B] with B selected gives indexOf 1 and
            // checked item 2; a selected track not in the list gives -1 and checks "none". With a
            // null track list no dialog is shown.
            @Override
            public void onSubtitlesClicked() {
                List<String> choices = new ArrayList<>();
                final List<TextTrack> tracks = controller.getAvailableTracks();
                choices.add(reactContext.getString(R.string.video_select_subtitle_none));
                controller.getCurrentSource();
                if (tracks != null) {
                    for (final TextTrack t : tracks) {
                        choices.add(t.getName());
                    }
                    int selectedIndex = tracks.indexOf(controller.getSelectedTrack());
                    Dialog d = new AlertDialog.Builder(reactContext)
                            .setTitle(R.string.video_select_subtitle_title)
                            .setSingleChoiceItems(choices.toArray(new String[choices.size()]), selectedIndex + 1,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int index) {
                                            try {
                                                try {
                                                    controller.setTrackIndex(index - 1);
                                                    if (tracks.size() > 0 && index - 1 >= 0) {
                                                        controller.setSourceTag(tracks.get(index - 1).getTrackId());
                                                    } else {
                                                        controller.setSourceTag(null);
                                                    }
                                                } catch (Exception e) {
                                                    Log.e("error ", "subtitle select :: ", e);
                                                }
                                            } finally {
                                                dialog.dismiss();
                                            }
                                        }
                                    })
                            .create();
                    // When the dialog closes by any means, controller.onControlsShown() is called again if
                    // controller.isControlsReady() reports true.
                    d.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (controller.isControlsReady())
                                controller.onControlsShown();
                        }
                    });
                    d.show();
                }
            }

            @Override
            public void onBackClicked() {

            }

            @Override
            public void onError(Exception e) {
            }
        });

        return controls;
    }

    /**
     * Records the current system UI flags, then builds fullScreenUiFlags by OR-ing the
     * layout-stable, hide-navigation, fullscreen and immersive-sticky flags onto them.
     */
    private void enterImmersiveMode() {
        savedUiVisibility = activity.getWindow().getDecorView().getSystemUiVisibility();

        // Full-screen flags are only computed here; the saved visibility is applied unchanged
        fullScreenUiFlags = savedUiVisibility | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        fullScreenUiFlags = fullScreenUiFlags | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        fullScreenUiFlags = fullScreenUiFlags | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        // Resolves without the View prefix because this class inherits View's constants.
        fullScreenUiFlags = fullScreenUiFlags | SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        fullScreenUiFlags = fullScreenUiFlags | View.SYSTEM_UI_FLAG_FULLSCREEN;
        fullScreenUiFlags = fullScreenUiFlags | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

        activity.getWindow().getDecorView().setSystemUiVisibility(savedUiVisibility);
    }

    /**
     * Sets up the player for a direct URL: DRM provider only when the property key is non-empty,
     * this view as listener, no looping, the cast manager, fresh overlay controls and a fullscreen
     * handler, then loadVideo. It needs a non-null player, so it is reached only from
     * onServiceConnected or from setUrl once serviceBound is true.
     */
    private void playUrl() {
        String muxKey = activity.getString(R.string.mux_property_key);
        if (!muxKey.isEmpty()) {
            player.setDrmProvider(ContentProtection.fromPropertyKey(muxKey));
        }
        player.addListener(this);
        player.setLooping(false);
        player.setCastPlayer(chromecast);
        PlayerControlsView controls = createControls(player);
        player.setOverlay(controls);
        player.setControls(new ActivityFullscreenHandler(activity, player));

        loadVideo();
    }

    /**
     * 0.5625 is 9/16, so the container gets a 16:9 height from the full screen width. For example,
     * 1080 px wide gives 607.5, truncated to 607 px.
     */
    private void setupPosterView() {
        int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        int height = (int) (screenWidth * 0.5625f);
        RelativeLayout.LayoutParams posterLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, height);

        videoContainer.setLayoutParams(posterLayoutParams);

        posterView = new ImageView(reactContext);
        posterView.setMinimumWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        posterView.setMaxHeight(height);

        // The poster image sits inside the same container the player is created in.
        videoContainer.addView(posterView);

    }

    /**
     * The order is unbind, stop the service, release the player, then the chromecast session. The
     * player field is nulled so sendPlayEvent, onPaused and setFullScreen return early afterwards. Any
     * exception is logged and swallowed, so release never throws to the caller.
     */
    public void release() {
        // Forces portrait on the host activity before teardown starts.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        try {
            if (serviceConnection != null) {
                reactContext.unbindService(serviceConnection);
                // Clearing the connection makes a second release call skip the unbind and stop
                // steps.
                serviceConnection = null;
                serviceBound = false;

                //Stopping media session service
                try {
                    Intent mediaSessionServiceIntent = new Intent(activity, BackgroundAudioService.class);
                    // Stopping is attempted only when a connection existed, and a failure here is
                    // logged without skipping the player release below.
                    reactContext.stopService(mediaSessionServiceIntent);
                } catch (Exception e) {
                    Log.e("Service manager can't stop service", e.getMessage());
                }
            }

            if (player != null) {
                player.release();
                player = null;
            }

            if (pendingFailure != null) {
                throw null;
            }

            // The cast session is ended only when it is connected or connecting.
            if (chromecast != null) {
                if (chromecast.isConnected() ||
                        chromecast.isConnecting())
                    chromecast.endSession();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void resetVideo() {
    }

    /**
     * Only acts on API 28 (P) and above. True lets content extend into short-edge cutouts; false
     * restores the default mode.
     */
    public void setCutoutMode(Boolean show) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = show ? WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                    : WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
            activity.getWindow().setAttributes(lp);
        }
    }

    /**
     * Does nothing until createControls has run, which happens only after the service connects.
     */
    public void setControlsVisible(Boolean visible) {
        if(controls != null) {
            if (visible) {
                controls.show(true);
            } else {
                controls.hide();
            }
        }
    }

    /**
     * Needs a non-empty vhx API key. Without one a toast is shown and nothing loads. Otherwise the
     * SessionState singleton is initialized and the video is requested by id, with the result
     * delivered to playerCallback.
     */
    public void initVhxApi() {
        String vhxKey = activity.getString(R.string.vhx_api_key);
        if(vhxKey.isEmpty()) {
            Toast.makeText(reactContext, "No Api Key Found", Toast.LENGTH_LONG).show();
            return;
        }

        SessionState.initialize(vhxKey, true);
        SessionState sessionState = SessionState.getInstance();
        // url must be a decimal number here; otherwise Long.parseLong throws NumberFormatException
        // before any request is made.
        sessionState.loadVideo(Long.parseLong(url), playerCallback);
    }

    /**
     * Handles the id lookup. On success it builds the default request at videoTime, gives it to
     * the player, refreshes the source and starts the audio service. On failure it reports an
     * "error" event through onError.
     */
    ResultCallback<Video> playerCallback = new ResultCallback<Video>() {
        @Override
        public void onFailure(Throwable throwable) {
            if(throwable.getMessage()==null) {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                throwable.printStackTrace(pw);
                String sStackTrace = sw.toString(); // stack trace as a string
                String shorterStackTrace = sStackTrace.substring(0, sStackTrace.indexOf('\n'));
            }
            throwable.printStackTrace();
            // Wrapping keeps the original message, which onError sends under the "error" key.
            onError(new Exception(throwable.getMessage(), throwable));
        }

        @Override
        public void onSuccess(Video clip) {
            try {
                // Any exception while building or setting the source is only printed, so JS
                // receives no error event for it.
                MediaInfo.Builder request = clip.buildDefaultRequest();
                request.setStartPosition(videoTime);
                player.setSource(request.build());
                player.refreshSource();
                startAudioService();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Builds the HLS MediaInfo from the stored url, title, summary, poster and videoTime, loads it
     * into the player, shows the controls and starts the audio service. player must already be
     * set, as playUrl guarantees.
     */
    public void loadVideo() {
        ArrayList<MediaSource> sources = new ArrayList<>();
        sources.add(new MediaSource("1080p", url));

        MediaInfo.Builder builder =
                new MediaInfo.Builder(url)
                        .setTitle(title)
                        .setDescription(summary)
                        .setThumbnailUrl(posterUrl)
                        .setStreamType(MediaInfo.StreamType.HLS)
                        .setStartPosition(videoTime);

        player.setStartOffset(0L);
        player.setEndOffset(49868L);
        player.setTimeShift(92015L);
        player.setSource(builder.build());
        player.refreshSource();
        player.onControlsShown();
        startAudioService();
    }

    /**
     * Reports the player position under the "duration" key; returns early once release has nulled
     * the player.
     */
    public void sendPlayEvent() {
        if (player == null) return;

        post(relayoutRunnable);
        WritableMap event = Arguments.createMap();
        event.putBoolean("play", true);
        event.putDouble("duration", player.getPosition());
        emitEvent("play", event);
    }

    /**
     * Sends the event to JS through RCTEventEmitter, addressed by this view's id so the matching
     * React component receives it.
     */
    public void emitEvent(String name, WritableMap event) {
        reactContext.getJSModule(RCTEventEmitter.class)
                .receiveEvent(
                        getId(),
                        name, event);
    }

    /**
     * Same player setup as playUrl, but with looping on, the start and end offsets and time shift
     * set here, and an optional customer id placed on the SessionState singleton. The source is
     * loaded asynchronously through initVhxApi instead of loadVideo.
     */
    public void playVhx() {
        String muxKey = reactContext.getString(R.string.mux_property_key);
        if (!muxKey.isEmpty()) {
            player.setDrmProvider(ContentProtection.fromPropertyKey(muxKey));
        }

        String customerId = reactContext.getString(R.string.sample_vhx_customer_id);
        if (!customerId.isEmpty()) {
            SessionState.getInstance().setCustomerId(customerId);
        }
        player.setStartOffset(0L);
        player.setEndOffset(49868L);
        player.setTimeShift(92015L);
        player.addListener(this);
        player.setCastPlayer(chromecast);
        player.setLooping(true);
        PlayerControlsView controls = createControls(player);
        player.setOverlay(controls);
        player.setControls(new ActivityFullscreenHandler(activity, player));

        initVhxApi();
    }

    /**
     * Sends ACTION_START with command 1 to the audio service. On API 26 (O) and later it uses
     * startForegroundService, earlier startService; any failure is logged, not thrown.
     */
    public void startAudioService() {
        try {
            Intent startIntent = new Intent(reactContext, BackgroundAudioService.class);
            startIntent.putExtra("ACTION", "ACTION_START");
            startIntent.putExtra("MAIN_SERVICE_COMMAND_KEY", 1);
            try {
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    reactContext.startForegroundService(startIntent);
                } else {
                    reactContext.startService(startIntent);
                }
            } catch (Exception e) {
                Log.e("mye", "startService Err" + e.getMessage());
                e.printStackTrace();
            }
        } catch (Exception e) {
            Log.e("mye", "startService Err" + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void onBufferingStarted() {
    }

    @Override
    public void onArtworkLoaded(Bitmap poster) {
        // Guards against a load finishing when no poster view exists.
        if (posterView != null) {
            posterView.setImageBitmap(poster);
        }
    }

    @Override
    public void onFinished() {
        post(relayoutRunnable);
        WritableMap event = Arguments.createMap();
        event.putBoolean("complete", true);
        emitEvent("complete", event);
    }

    @Override
    public void onError(Exception e) {
        WritableMap event = Arguments.createMap();
        event.putString("error", e.getMessage());
        emitEvent("error", event);
    }

    @Override
    public void onTracksLoaded() {
    }

    /**
     * Emits "started" and then, through sendPlayEvent, "play", so JS sees both events in that
     * order on each start.
     */
    @Override
    public void onStarted() {
        post(relayoutRunnable);
        playing = true;
        WritableMap event = Arguments.createMap();
        event.putBoolean("started", true);
        emitEvent("started", event);
        sendPlayEvent();
    }

    @Override
    public void onBufferingFinished() {
    }

    @Override
    public void onSeeked(long position) {
    }

    @Override
    public void onProgress(long position) {
        WritableMap event = Arguments.createMap();
        event.putDouble("duration", position);
        emitEvent("progress", event);
    }

    @Override
    public void onSubtitleChanged(int trackIndex) {
    }

    @Override
    public void onResumed() {
        sendPlayEvent();
    }

    @Override
    public void onPaused() {
        if (player == null) return;

        playing = false;
        WritableMap event = Arguments.createMap();
        event.putBoolean("pause", true);
        event.putDouble("duration", player.getPosition());
        emitEvent("pause", event);
    }

    @Override
    public void onBackPressed() {
        WritableMap event = Arguments.createMap();
        event.putBoolean("back_pressed", true);
        emitEvent("video_back_pressed", event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (player == null) return;
        post(relayoutRunnable);
    }

    @Override
    public void onHostDestroy() {
        release();

        if (reactContext != null) {
            reactContext.removeLifecycleEventListener(this);
        }
    }

    @Override
    public void onHostPause() {
        if (chromecast != null) {
            chromecast.onHostPause();
        }
    }

    @Override
    public void onHostResume() {
        if (chromecast != null) {
            chromecast.onHostResume();
        }
    }

    @Override
    public void onCastStateChanged(boolean disconnecting) {
    }

    @Override
    public void onLoaded() {
        post(relayoutRunnable);
        WritableMap event = Arguments.createMap();
        event.putBoolean("ready", true);
        emitEvent("ready", event);
    }

    @Override
    public void onLoading() {
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onFullscreenChanged(boolean show) {
        post(relayoutRunnable);
        WritableMap event = Arguments.createMap();
        event.putBoolean("fullScreen", show);
        emitEvent("fullScreen", event);
        if (show) setCutoutMode(true);
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
        post(relayoutRunnable);
    }

    // Re-measures and lays out this view at its current bounds
    private final Runnable relayoutRunnable = new Runnable() {
        @Override
        public void run() {
            measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
            layout(getLeft(), getTop(), getRight(), getBottom());
        }
    };

    /**
     * Switches the player between its controls-shown and controls-hidden states and relayouts;
     * does nothing before the player exists or after release.
     */
    public void setFullScreen(Boolean isFull) {
        if (player != null) {
            if (isFull) {
                player.onControlsShown();
            } else {
                player.onControlsHidden();
            }
            post(relayoutRunnable);
        }
    }

    /**
     * An empty string keeps the current poster URL, initially the default set in the constructor.
     * The earlier loader is cancelled and a new one fetches the image, which arrives in
     * onArtworkLoaded.
     */
    public void setPoster(String urlString) {
        if (!urlString.isEmpty()) {
            posterUrl = urlString;
        }

        PosterLoader task = posterTask;
        if (task != null) task.cancel(true);

        posterTask = new PosterLoader(this);
        posterTask.execute(posterUrl);
    }

    /**
     * Empty values are ignored. The summary is read only by loadVideo, so it must be set before
     * that runs to appear in the media info.
     */
    public void setSummary(String val) {
        if (!val.isEmpty()) {
            summary = val;
        }
    }

    /**
     * Empty values are ignored, and like the summary it only reaches the player through loadVideo.
     */
    public void setTitle(String val) {
        if (!val.isEmpty()) {
            title = val;
        }
    }

    /**
     * Before the service is bound, a new url is only stored, and onServiceConnected plays the url
     * current at that moment; once the service is bound, a new url plays at once.
     */
    public void setUrl(String urlString) {
        url = urlString;
        if (serviceBound) {
            if (url.contains("http")) {
                playUrl();
            } else {
                playVhx();
            }
        }
    }

    public void setVideoId(String val) {
        // Throws NumberFormatException for a value that is not a decimal long.
        videoId = Long.parseLong(val);
    }

    public void setVideoTime(Integer val) {
        // Logs the incoming value; the new time applies only to sources built afterwards.
        Log.e("MyE", "Pass" + val);
        videoTime = val;
    }
}
