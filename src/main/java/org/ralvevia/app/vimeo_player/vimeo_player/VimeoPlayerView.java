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
import com.facebook.react.uimanager.l0;
import com.valrebex.player.controls.ContinuousPopupView;
import com.valrebex.player.controls.r;
import com.valrebex.player.controls.s;

import app.analytics.h_2;
import app.analytics.m_2;
import app.analytics.p;
import app.analytics.t;
import app.analytics.x;
import app.analytics.z;
import f.k.a.i.f_2;
import app.video.model.g_2;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.ralvevia.app.R;

/**
 * Native view for React that plays video through a player obtained from BackgroundAudioService and
 * reports player callbacks to JavaScript as events keyed by this view's id.
 */
public class VimeoPlayerView extends RelativeLayout implements
        z, LifecycleEventListener, PosterLoader.Callback {
    public Integer videoTime;
    private final float aspectRatio = 16f / 9f;
    @Nullable
    private final Activity activity;
    @Nullable
    private Boolean playing;
    @Nullable
    private String posterUrl;
    @Nullable
    private String title;
    @Nullable
    private String summary;
    @Nullable
    private String url;
    private PosterLoader posterTask;
    private final l0 reactContext;
    private x player;
    private r controls;
    private int savedUiVisibility;
    private int fullScreenUiFlags;
    private long videoId;
    private FrameLayout videoContainer;
    private ImageView posterView;
    private f.k.a.g.a pendingFailure;
    private com.valrebex.player.chromecast.b chromecast;
    private BackgroundAudioService.AudioBinder audioBinder;
    private ServiceConnection serviceConnection;
    private boolean serviceBound = false;

    public VimeoPlayerView(@NonNull l0 context) {
        this(context, null);
    }

    public VimeoPlayerView(@NonNull l0 context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        posterUrl = "https://vhx.imgix.net/wintergarten/assets/93c0aff5-0f36-4978-9d6a-363eb7b8f9b6.jpg?fit=clip&fm=jpg&h=720&q=75&w=1280";
        title = "Example Channel";
        summary = "";
        url = "";
        playing = false;
        videoId = 0L;
        videoTime = 0;

        reactContext = context;
        // The activity is captured once here and used for window flags, orientation and player
        // creation.
        activity = ((ReactContext) getContext()).getCurrentActivity();

        View view = RelativeLayout.inflate(getContext(), R.layout.vimeo_player_view, this);
        videoContainer = view.findViewById(R.id.video_container);

        enterImmersiveMode();
        setupPosterView();

        try {
            this.chromecast = new com.valrebex.player.chromecast.b(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Binding media session service
        Intent mediaSessionServiceIntent = new Intent(activity, BackgroundAudioService.class);
        // The player exists only after the service binds, so playback starts here. A url
        // containing "http" plays as a direct stream; any other value is treated as a numeric VHX
        // id. serviceBound is set only after playback setup returns.
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                audioBinder = (BackgroundAudioService.AudioBinder) service;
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
        // BIND_AUTO_CREATE creates the service if needed. Registering for lifecycle events lets
        // onHostDestroy release everything.
        reactContext.bindService(mediaSessionServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        reactContext.addLifecycleEventListener(this);
    }

    @NonNull
    private r createControls(@NonNull x controller) {
        controls = new r(controller, reactContext);
        String noDateMessage = reactContext.getString(R.string.video_player_live_event_scheduled_no_date_text);
        String endedMessage = reactContext.getString(R.string.video_player_live_event_ended_text);
        // Live event messages come from string resources so they follow the app's locale.
        s liveEventConfig = new s(true, null, 20, noDateMessage, endedMessage);
        controls.s0(liveEventConfig);

        controls.t0(new r.a() {
            @Override
            public void a() {

            }

            @Override
            public void b(boolean visible) {

            }

            @Override
            public void c(ContinuousPopupView view) {

            }

            @Override
            public void d(boolean reachable, boolean visible) {

            }

            @Override
            public void e(boolean show) {

            }

            @Override
            public void f() {
                List<String> choices = new ArrayList<>();
                final List<p> tracks = controller.K();
                choices.add(reactContext.getString(R.string.video_select_subtitle_none));
                // This call's result is not used; only its call on the controller happens here.
                controller.G();
                if (tracks != null) {
                    for (final p t : tracks) {
                        choices.add(t.b());
                    }
                    // indexOf gives -1 when the current track is not in the list. Adding 1 maps
                    // that to the "None" entry at position 0. For example, with tracks [A, B] and
                    // B selected, the checked position is 2.
                    int selectedIndex = tracks.indexOf(controller.I());
                    Dialog d = new AlertDialog.Builder(reactContext)
                            .setTitle(R.string.video_select_subtitle_title)
                            .setSingleChoiceItems(choices.toArray(new String[choices.size()]), selectedIndex + 1,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int index) {
                                            try {
                                                try {
                                                    // Dialog positions are shifted by one because "None"
                                                    // is first, so position 0 becomes -1 and clears the
                                                    // track with null.
                                                    controller.i0(index - 1);
                                                    if (tracks.size() > 0 && index - 1 >= 0) {
                                                        controller.j0(tracks.get(index - 1).a());
                                                    } else {
                                                        controller.j0(null);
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
                    // When the dialog closes by any means, controller.y() is called again if
                    // controller.N() reports true.
                    d.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (controller.N())
                                controller.y();
                        }
                    });
                    d.show();
                }
            }

            @Override
            public void g() {

            }

            @Override
            public void onError(Exception e) {
            }
        });

        return controls;
    }

    private void enterImmersiveMode() {
        // The current decor flags are saved first so the full-screen set is built on top of them
        // rather than replacing them.
        savedUiVisibility = activity.getWindow().getDecorView().getSystemUiVisibility();

        // Full-screen flags are only computed here; the saved visibility is applied unchanged
        fullScreenUiFlags = savedUiVisibility | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        fullScreenUiFlags = fullScreenUiFlags | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        fullScreenUiFlags = fullScreenUiFlags | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        fullScreenUiFlags = fullScreenUiFlags | SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        fullScreenUiFlags = fullScreenUiFlags | View.SYSTEM_UI_FLAG_FULLSCREEN;
        fullScreenUiFlags = fullScreenUiFlags | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

        activity.getWindow().getDecorView().setSystemUiVisibility(savedUiVisibility);
    }

    private void playUrl() {
        String muxKey = activity.getString(R.string.mux_property_key);
        if (!muxKey.isEmpty()) {
            player.e0(f.k.a.h.a.k(muxKey));
        }
        player.w(this);
        player.k0(false);
        player.a0(chromecast);
        r controls = createControls(player);
        player.b0(controls);
        player.d0(new h_2(activity, player));

        loadVideo();
    }

    private void setupPosterView() {
        int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        // 0.5625 is 9/16, giving a 16:9 box; a 1080 px wide screen yields a 607 px tall container.
        int height = (int) (screenWidth * 0.5625f);
        RelativeLayout.LayoutParams posterLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, height);

        videoContainer.setLayoutParams(posterLayoutParams);

        posterView = new ImageView(reactContext);
        posterView.setMinimumWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        posterView.setMaxHeight(height);

        videoContainer.addView(posterView);

    }

    /**
     * The order is unbind, stop the service, release the player, then the chromecast session. The
     * player field is nulled so sendPlayEvent, n and setFullScreen return early afterwards. Any
     * exception is logged and swallowed, so release never throws to the caller.
     */
    public void release() {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        try {
            if (serviceBound) {
                reactContext.unbindService(serviceConnection);
                serviceBound = false;

                //Stopping media session service
                try {
                    Intent mediaSessionServiceIntent = new Intent(activity, BackgroundAudioService.class);
                    // Stopping is attempted only when this view had the service bound; a failure
                    // here is logged and does not stop the player release.
                    reactContext.stopService(mediaSessionServiceIntent);
                } catch (Exception e) {
                    Log.e("Service manager can't stop service", e.getMessage());
                }
            }

            if (player != null) {
                player.X();
                player = null;
            }

            if (pendingFailure != null) {
                throw null;
            }

            // chromecast.z() is called only when either state check reports true.
            if (chromecast != null) {
                if (chromecast.L() ||
                        chromecast.K())
                    chromecast.z();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void resetVideo() {
    }

    public void setCutoutMode(Boolean show) {
        // Display cutout modes exist only from API 28; older versions leave the window attributes
        // untouched.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = show ? WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                    : WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
        }
    }

    public void setControlsVisible(Boolean visible) {
        if(controls != null) {
            if (visible) {
                controls.w0(true);
            } else {
                controls.W();
            }
        }
    }

    public void initVhxApi() {
        String vhxKey = activity.getString(R.string.vhx_api_key);
        // Without a key the user sees a toast and no VHX request is made.
        if(vhxKey.isEmpty()) {
            Toast.makeText(reactContext, "No Api Key Found", Toast.LENGTH_LONG).show();
            return;
        }

        f_2.n(vhxKey, true);
        f_2 sessionstate = f_2.f();
        // url must hold a decimal number on this path; Long.parseLong throws NumberFormatException
        // otherwise.
        sessionstate.o(Long.parseLong(url), playerCallback);
    }

    f.k.a.i.b<g_2> playerCallback = new f.k.a.i.b<g_2>() {
        @Override
        public void b(Throwable throwable) {
            if(throwable.getMessage()==null) {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                throwable.printStackTrace(pw);
                String sStackTrace = sw.toString(); // stack trace as a string
                String shorterStackTrace = sStackTrace.substring(0, sStackTrace.indexOf('\n'));
            }
            throwable.printStackTrace();
        }

        @Override
        public void a(g_2 clip) {
            try {
                m_2.b request = clip.j();
                // videoTime is the start position applied to the fetched clip, so setVideoTime
                // must run before the clip loads to take effect.
                request.f(videoTime);
                player.Q(request.a());
                player.o0();
                String info = clip.h() + "\n" + clip.d();
                startAudioService();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public void loadVideo() {
        ArrayList<t> sources = new ArrayList<>();
        sources.add(new t("1080p", url));

        // The stream is declared as HLS and starts at videoTime; title, summary and poster take
        // whatever values the setters left.
        m_2.b builder =
                new m_2.b(url)
                        .o(title)
                        .k(summary)
                        .n(posterUrl)
                        .e(m_2.c_2.HLS)
                        .f(videoTime);

        player.f0(0L);
        player.g0(49868L);
        player.l0(92015L);
        player.Q(builder.a());
        player.o0();
        player.y();
        startAudioService();
    }

    public void sendPlayEvent() {
        // Player callbacks can arrive after release has nulled the player, so the duration read is
        // guarded.
        if (player == null) return;

        post(relayoutRunnable);
        WritableMap event = Arguments.createMap();
        event.putBoolean("play", true);
        event.putDouble("duration", player.C());
        emitEvent("play", event);
    }

    /**
     * Events are routed to the JavaScript component by this view's id, so the name must match the
     * event the component listens for.
     */
    public void emitEvent(String name, WritableMap event) {
        reactContext.getJSModule(RCTEventEmitter.class)
                .receiveEvent(
                        getId(),
                        name, event);
    }

    public void playVhx() {
        String muxKey = reactContext.getString(R.string.mux_property_key);
        if (!muxKey.isEmpty()) {
            player.e0(f.k.a.h.a.k(muxKey));
        }

        String customerId = reactContext.getString(R.string.sample_vhx_customer_id);
        if (!customerId.isEmpty()) {
            f_2.f().r(customerId);
        }
        player.f0(0L);
        player.g0(49868L);
        player.l0(92015L);
        player.w(this);
        player.a0(chromecast);
        player.k0(true);
        r controls = createControls(player);
        player.b0(controls);
        player.d0(new h_2(activity, player));

        initVhxApi();
    }

    public void startAudioService() {
        try {
            Intent startIntent = new Intent(reactContext, BackgroundAudioService.class);
            startIntent.putExtra("ACTION", "ACTION_START");
            startIntent.putExtra("MAIN_SERVICE_COMMAND_KEY", 1);
            try {
                // From API 26 a background start must go through startForegroundService. Both
                // start failures are logged and swallowed.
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
    public void a() {
    }

    @Override
    public void onPosterLoaded(Bitmap poster) {
        if (posterView != null) {
            posterView.setImageBitmap(poster);
        }
    }

    @Override
    public void c() {
        post(relayoutRunnable);
        WritableMap event = Arguments.createMap();
        event.putBoolean("complete", true);
        emitEvent("complete", event);
    }

    @Override
    public void d(Exception e) {
        WritableMap event = Arguments.createMap();
        event.putString("error", e.getMessage());
        emitEvent("error", event);
    }

    @Override
    public void e() {
    }

    @Override
    public void f() {
        post(relayoutRunnable);
        playing = true;
        WritableMap event = Arguments.createMap();
        event.putBoolean("started", true);
        emitEvent("started", event);
        sendPlayEvent();
    }

    @Override
    public void h() {
    }

    @Override
    public void k(long position) {
    }

    /**
     * The playback position is sent under the "duration" key; JavaScript reads progress from that
     * field.
     */
    @Override
    public void u(long position) {
        WritableMap event = Arguments.createMap();
        event.putDouble("duration", position);
        emitEvent("progress", event);
    }

    @Override
    public void l(int trackIndex) {
    }

    @Override
    public void m() {
        sendPlayEvent();
    }

    @Override
    public void n() {
        if (player == null) return;

        playing = false;
        WritableMap event = Arguments.createMap();
        event.putBoolean("pause", true);
        event.putDouble("duration", player.C());
        emitEvent("pause", event);
    }

    @Override
    public void o() {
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

    /**
     * Release runs before the listener is removed, so the host going away tears down playback
     * exactly once through this path.
     */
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
            chromecast.P();
        }
    }

    @Override
    public void onHostResume() {
        if (chromecast != null) {
            chromecast.Q();
        }
    }

    @Override
    public void p(boolean disconnecting) {
    }

    @Override
    public void q() {
        post(relayoutRunnable);
        WritableMap event = Arguments.createMap();
        event.putBoolean("ready", true);
        emitEvent("ready", event);
    }

    @Override
    public void t() {
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void r(boolean show) {
        post(relayoutRunnable);
        WritableMap event = Arguments.createMap();
        event.putBoolean("fullScreen", show);
        emitEvent("fullScreen", event);
        // Cutout mode is switched to short edges on entering full screen; leaving full screen does
        // not change it here.
        if (show) setCutoutMode(true);
    }

    /**
     * Each layout request also posts a manual measure and layout pass, so changes inside this view
     * are applied at its current bounds.
     */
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

    public void setFullScreen(Boolean isFull) {
        // Before the player exists the request is ignored and no relayout is posted.
        if (player != null) {
            if (isFull) {
                player.y();
            } else {
                player.z();
            }
            post(relayoutRunnable);
        }
    }

    /**
     * An empty url keeps the previous poster but still reloads it. Any running load is cancelled
     * before a new one starts.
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

    public void setSummary(String val) {
        // Empty values are ignored, so the previous summary stays.
        if (!val.isEmpty()) {
            summary = val;
        }
    }

    public void setTitle(String val) {
        // Empty values are ignored, so the previous title stays.
        if (!val.isEmpty()) {
            title = val;
        }
    }

    /**
     * Once the service is bound, a new url is only stored; playback is started only on this
     * unbound path or from onServiceConnected, using the url current at that moment.
     */
    public void setUrl(String urlString) {
        url = urlString;
        if (!serviceBound) {
            if (url.contains("http")) {
                playUrl();
            } else {
                playVhx();
            }
        }
    }

    public void setVideoId(String val) {
        // Non-numeric input throws NumberFormatException.
        videoId = Long.parseLong(val);
    }

    public void setVideoTime(Integer val) {
        Log.e("MyE", "Pass" + val);
        videoTime = val;
    }
}
