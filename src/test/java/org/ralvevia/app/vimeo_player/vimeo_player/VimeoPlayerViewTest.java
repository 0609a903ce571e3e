/*
 * Robolectric tests of the React Native video view, its manager, and the background audio service
 * it binds to. setUp copies the video API data into a temporary folder and writes a short HLS
 * stream beside it. It then serves both through a VideoApiServer and builds a MainActivity whose
 * bindService hands back that service's binder. Each view reports to JavaScript through the
 * emitter set in contextOf, which records "tag name event" strings in js. runUntil advances the
 * main looper until a condition holds, and the tests reach the view's private player field by
 * reflection to check what it plays.
 */
package org.ralvevia.app.vimeo_player.vimeo_player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import app.analytics.Servers;
import app.analytics.VideoPlayerController;
import app.streaming.player.api.SessionState;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.valrebex.player.controls.PlayerControlsView;

import java.awt.image.BufferedImage;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.ralvevia.app.MainActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import videoapi.VideoApiServer;

@RunWith(RobolectricTestRunner.class)
public class VimeoPlayerViewTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Filled by the emitter in contextOf; heard and the runUntil conditions only read it, and
     * JUnit makes a fresh list for each test.
     */
    final List<String> js = new ArrayList<>();
    Activity activity;
    ThemedReactContext reactContext;
    /**
     * Created but never started by the system; the audio test calls onStartCommand and destroy on
     * it itself.
     */
    ServiceController<BackgroundAudioService> service;
    VideoApiServer server;
    /**
     * The URL prefix under which the tests address files in the temporary folder, such as 7.m3u8,
     * none.jpg and poster.png.
     */
    String media;

    /** Writes an HLS playlist of one three-second MP3 segment, served beside the video API data. */
    public static void writeStream(Path folder) throws IOException {
        Servers.writeMp3(folder.resolve("tone.mp3"), 3);
        // One 3.0 second segment with a matching target duration; #EXT-X-ENDLIST marks the list as
        // complete, so playback can reach its end.
        Files.writeString(folder.resolve("7.m3u8"), "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:3\n"
                + "#EXT-X-MEDIA-SEQUENCE:0\n#EXTINF:3.0,\ntone.mp3\n#EXT-X-ENDLIST\n");
    }

    @Before
    public void setUp() throws Exception {
        Servers.collector();
        Path data = folder.getRoot().toPath().resolve("videos.json");
        // Copied into the temporary folder, so the video data and the stream files share one root.
        Files.copy(getClass().getResourceAsStream("/videoapi/videos.json"), data);
        writeStream(folder.getRoot().toPath());
        server = new VideoApiServer(data);
        media = server.getBaseUrl() + "/media/";
        System.setProperty("video.api.url", server.getBaseUrl());

        // setup() takes the activity through create, start and resume.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        reactContext = contextOf(activity);
        // The service the view binds to, as the system would hand it over.
        service = Robolectric.buildService(BackgroundAudioService.class).create();
        // bindService for this component now returns this exact binder, so the view talks to the
        // same service instance the tests drive.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(activity, BackgroundAudioService.class), service.get().onBind(new Intent()));
    }

    /** The React context of views in this activity; JavaScript's events land in js. */
    ThemedReactContext contextOf(Activity activity) {
        ReactApplicationContext application = new ReactApplicationContext(activity);
        // Records the activity as current; without it getCurrentActivity returns null.
        application.onHostResume(activity);
        application.setJSModule(RCTEventEmitter.class, (tag, name, event) -> js.add(tag + " " + name + " " + event));
        return new ThemedReactContext(application, activity);
    }

    @After
    public void tearDown() {
        server.close();
        System.clearProperty("video.api.url");
    }

    void runUntil(BooleanSupplier done) throws InterruptedException {
        // At most 2000 rounds of 20 ms of looper time, about 40 simulated seconds. Each 2 ms real
        // sleep lets the server and player threads move on.
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(2);
        }
        // The message lists every event heard, to show how far playback got.
        assertTrue("not reached; JS heard " + js, done.getAsBoolean());
    }

    boolean heard(String event) {
        // The "42 " prefix is the id that createView gives the view. The space after the name
        // stops one event name from matching a longer one that starts with it.
        return js.stream().anyMatch(e -> e.startsWith("42 " + event + " "));
    }

    VimeoPlayerView createView(JavaOnlyMap props) {
        VimeoPlayerWrapperManager manager = new VimeoPlayerWrapperManager();
        VimeoPlayerView view = manager.createViewInstance(reactContext);
        // Events to JavaScript carry this id as their tag.
        view.setId(42);
        // A poster served here, so that no run reaches the default poster's outside host.
        manager.setPoster(view, media + "none.jpg");
        manager.setVideoUrl(view, props);
        return view;
    }

    static VideoPlayerController controllerOf(VimeoPlayerView view) throws Exception {
        // Reads the private field named "player"; renaming that field breaks these tests.
        Field player = VimeoPlayerView.class.getDeclaredField("player");
        player.setAccessible(true);
        return (VideoPlayerController) player.get(view);
    }

    @Test
    public void urlPlaysThroughTheServiceAndReportsToJavaScript() throws Exception {
        VimeoPlayerView view = createView(JavaOnlyMap.of("title", "Evening", "summary", "Psalms", "poster", media + "none.jpg",
                "initialVideoTime", 1000, "videoUrl", media + "7.m3u8"));
        // The other checks wait for "ready", because the controller and its source are read only
        // after it.
        runUntil(() -> heard("ready"));

        VideoPlayerController controller = controllerOf(view);
        // The controller's root layout must be the video_container view inside this view.
        assertEquals(view.findViewById(org.ralvevia.app.R.id.video_container), controller.getRootLayout());
        assertEquals("Evening", controller.getCurrentSource().getTitle());
        assertEquals("Psalms", controller.getCurrentSource().getDescription());
        assertEquals(media + "none.jpg", controller.getCurrentSource().getThumbnailUrl());
        // initialVideoTime is passed through unchanged as the source's start position.
        assertEquals(1000, controller.getCurrentSource().getStartPosition());
        // What the media session's pause and play do (Robolectric's sessions do not route them).
        controller.pause();
        runUntil(() -> heard("pause"));
        controller.resume();
        // The stream is three seconds long, so resuming soon leads to "complete".
        runUntil(() -> heard("complete"));
        controller.onBackPressed();
        runUntil(() -> heard("video_back_pressed"));

        // These events must also have come at some point during playback, not only the ones waited
        // for.
        for (String event : new String[]{"started", "play", "progress", "fullScreen"}) {
            assertTrue(event + " in " + js, heard(event));
        }

        // Once bound, a new url plays at once.
        view.setUrl(media + "missing.m3u8");
        // missing.m3u8 is not in the folder, so the player reports an error.
        runUntil(() -> heard("error"));
    }

    /**
     * Searches depth first, the root itself included, and returns the first view of the type or
     * null. So the Button found later is the first one in that order.
     */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void managerMapsPropsAndCommandsOntoTheView() throws Exception {
        VimeoPlayerWrapperManager manager = new VimeoPlayerWrapperManager();
        // The name JavaScript uses for this view.
        assertEquals("VideoPlayer", manager.getName());
        assertEquals(Map.of("playNextVideo", 1, "playIndexVideo", 2, "destroyPlayer", 3, "setFullScreen", 4,
                "hideShowControls", 5), manager.getCommandsMap());
        Map<String, Object> events = manager.getExportedCustomDirectEventTypeConstants();
        // Sixteen event types are exported; two are checked for their JavaScript callback names.
        assertEquals(16, events.size());
        assertEquals(Map.of("registrationName", "onCompleted"), events.get("complete"));
        assertEquals(Map.of("registrationName", "onVideoBackPressed"), events.get("video_back_pressed"));

        VimeoPlayerView view = manager.createViewInstance(reactContext);
        view.setId(42);
        manager.setPoster(view, media + "none.jpg");
        // A present but null text is skipped like an absent key.
        manager.setVideoUrl(view, JavaOnlyMap.of("title", "Morning", "summary", null, "initialVideoTime", 500));
        // The second map holds only the url, yet the title and start time from the first call
        // stay, and the null summary comes out as "".
        manager.setVideoUrl(view, JavaOnlyMap.of("videoUrl", media + "7.m3u8"));
        runUntil(() -> heard("ready"));
        VideoPlayerController controller = controllerOf(view);
        assertEquals("Morning", controller.getCurrentSource().getTitle());
        assertEquals("", controller.getCurrentSource().getDescription());
        assertEquals(500, controller.getCurrentSource().getStartPosition());

        // Command 4 is setFullScreen; its boolean reaches JavaScript as fullScreen=false.
        manager.receiveCommand(view, 4, JavaOnlyArray.of(false));
        runUntil(() -> js.contains("42 fullScreen {fullScreen=false}"));
        // Command 5 is hideShowControls. Showing the controls needs the looper to run, while
        // hiding takes effect at once, as the next assert checks without idling.
        manager.receiveCommand(view, 5, JavaOnlyArray.of(true));
        runUntil(() -> find(view, PlayerControlsView.class).getVisibility() == View.VISIBLE);
        manager.receiveCommand(view, 5, JavaOnlyArray.of(false));
        assertEquals(View.GONE, find(view, PlayerControlsView.class).getVisibility());
        // Command 3 is destroyPlayer; it takes no arguments and clears the player field.
        manager.receiveCommand(view, 3, null);
        assertNull(controllerOf(view));
        manager.onDropViewInstance(view);
    }

    @Test
    public void hostedVideoPlaysFromTheVideoApiAndItsSubtitlesCanBeChosen() throws Exception {
        // A one-cue subtitle file beside the video data; the test expects exactly one track to
        // become available.
        Files.writeString(folder.getRoot().toPath().resolve("en.vtt"), "WEBVTT\n\n00:00.000 --> 00:02.000\nHello\n");
        WindowActivity windowActivity = Robolectric.buildActivity(WindowActivity.class).setup().get();
        reactContext = contextOf(windowActivity);
        // "7" is not a URL, so the view looks the video up through the video API: its id becomes 7
        // and its title comes from videos.json.
        VimeoPlayerView view = createView(JavaOnlyMap.of("initialVideoTime", 2000, "videoUrl", "7"));
        runUntil(() -> heard("started"));
        VideoPlayerController controller = controllerOf(view);
        assertEquals(7, controller.getCurrentSource().getVideoId());
        assertEquals("Morning Service", controller.getCurrentSource().getTitle());
        assertEquals(2000, controller.getCurrentSource().getStartPosition());
        runUntil(() -> controller.getAvailableTracks().size() == 1);

        view.setFullScreen(true);
        runUntil(() -> heard("fullScreen"));
        // Going full screen must at some point set the window's cutout mode to short edges.
        assertTrue(windowActivity.cutoutModes.contains(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES));
        // The first Button in the controls opens the subtitle choice dialog.
        find(find(view, PlayerControlsView.class), Button.class).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView choices = dialog.getListView();
        assertEquals("None", choices.getAdapter().getItem(0));
        // ExoPlayer keeps languages in lower case.
        assertEquals("english", choices.getAdapter().getItem(1));
        // "None" at position 0 starts checked, so no track is chosen yet.
        assertEquals(0, choices.getCheckedItemPosition());
        // Counted before the choice, because choosing a track sends another fullScreen=true event.
        // The wait below uses that extra event as its sign that the choice is applied.
        long fullscreen = js.stream().filter(e -> e.equals("42 fullScreen {fullScreen=true}")).count();
        shadowOf(choices).performItemClick(1);
        runUntil(() -> js.stream().filter(e -> e.equals("42 fullScreen {fullScreen=true}")).count() > fullscreen);
        assertEquals("english", controller.getSelectedTrack().getName());

        find(find(view, PlayerControlsView.class), Button.class).performClick();
        // Choosing "None" again clears the selected track.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        assertNull(controller.getSelectedTrack());
    }

    /** The app's resources with one string given another value. */
    static Resources overriding(Resources resources, int stringId, String value) {
        // Shares the original assets, metrics and configuration; only getString(int) is
        // overridden, so every other lookup reads the real values.
        return new Resources(resources.getAssets(), resources.getDisplayMetrics(), resources.getConfiguration()) {
            @Override
            public String getString(int id) {
                return id == stringId ? value : resources.getString(id);
            }
        };
    }

    /** An activity whose app has no video API key. */
    public static class NoKeyActivity extends MainActivity {
        @Override
        public Resources getResources() {
            // An empty key sends the hosted path to the "No Api Key Found" toast, with no source
            // set.
            return overriding(super.getResources(), org.ralvevia.app.R.string.vhx_api_key, "");
        }
    }

    /** An activity that records the cutout mode of each change of its window's attributes. */
    public static class WindowActivity extends MainActivity {
        final List<Integer> cutoutModes = new ArrayList<>();

        @Override
        public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
            super.onWindowAttributesChanged(params);
            // Recorded after super, once for each change of attributes, so the list keeps every
            // mode in order.
            cutoutModes.add(params.layoutInDisplayCutoutMode);
        }
    }

    /** An activity whose app names a customer. */
    public static class CustomerActivity extends MainActivity {
        @Override
        public Resources getResources() {
            // With this customer id, the hosted test expects SessionState to report "c-42" as the
            // user.
            return overriding(super.getResources(), org.ralvevia.app.R.string.sample_vhx_customer_id, "c-42");
        }
    }

    @Test
    public void hostedVideoPlaysForTheCustomerNamedBeforeTheKey() throws Exception {
        reactContext = contextOf(Robolectric.buildActivity(CustomerActivity.class).setup().get());
        createView(JavaOnlyMap.of("videoUrl", "7"));
        runUntil(() -> heard("started"));
        assertEquals("c-42", SessionState.getInstance().getUserId());
        // SessionState is a shared instance, so the customer is reset to keep it out of later
        // tests.
        SessionState.getInstance().setCustomerId(null);
    }

    @Test
    public void withoutAnApiKeyTheHostedPathOnlyTellsTheUser() throws Exception {
        reactContext = contextOf(Robolectric.buildActivity(NoKeyActivity.class).setup().get());
        VimeoPlayerView view = createView(JavaOnlyMap.of("videoUrl", "7"));
        // Only the toast is waited for, because the missing key leaves no event to hear.
        runUntil(() -> "No Api Key Found".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(controllerOf(view).getCurrentSource());
    }

    @Test
    public void audioServiceShowsTheMediaAndActsOnItsPlayer() throws Exception {
        VimeoPlayerView view = createView(JavaOnlyMap.of("title", "Evening", "summary", "Psalms", "videoUrl", media + "7.m3u8"));
        runUntil(() -> heard("ready"));
        VideoPlayerController controller = controllerOf(view);
        // The last started intent is the view's start request; Robolectric only records started
        // services, so the test delivers it by hand below.
        List<Intent> started = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices();
        Intent start = started.get(started.size() - 1);
        assertEquals("ACTION_START", start.getStringExtra("ACTION"));

        service.get().onStartCommand(start, 0, 1);
        Notification foreground = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("Evening", foreground.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Psalms", foreground.extras.getString(Notification.EXTRA_TEXT));
        // Notification id 1: while playing, the middle action is Pause. After ACTION_PAUSE it is
        // Play, and after ACTION_STOP there is no middle action.
        assertEquals(List.of("Seek Back", "Pause", "Seek Next"), actions());
        service.get().onStartCommand(new Intent().putExtra("ACTION", "ACTION_PAUSE"), 0, 2);
        assertEquals(List.of("Seek Back", "Play", "Seek Next"), actions());
        service.get().onStartCommand(new Intent().putExtra("ACTION", "ACTION_STOP"), 0, 3);
        assertEquals(List.of("Seek Back", "Seek Next"), actions());

        service.get().onStartCommand(new Intent().putExtra("ACTION", "ACTION_SEEK_NEXT"), 0, 4);
        service.get().onStartCommand(new Intent().putExtra("ACTION", "ACTION_SEEK_NEXT"), 0, 5);
        // Two forward seeks reach 30 000 ms and one back seek leaves 15 000 ms. So each step is 15
        // 000 ms, starting from 0 after the stop.
        assertEquals(30_000, controller.getPosition());
        service.get().onStartCommand(new Intent().putExtra("ACTION", "ACTION_SEEK_BACK"), 0, 6);
        assertEquals(15_000, controller.getPosition());

        // Destroyed while the poster of ACTION_START may still load: its notification stays gone.
        service.destroy();
        // About half a second of looper time for any poster load still running; its notification
        // must not come back after destroy.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(manager).getNotification(1));
    }

    List<String> actions() {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        List<String> titles = new ArrayList<>();
        for (Notification.Action action : shadowOf(manager).getNotification(1).actions) {
            titles.add(action.title.toString());
        }
        return titles;
    }

    @Test
    public void posterLoadsIntoThePosterViewUnlessTheServerRefuses() throws Exception {
        // A 4 by 4 PNG written into the folder, so the server can deliver a real image.
        BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        ImageIO.write(image, "png", folder.getRoot().toPath().resolve("poster.png").toFile());
        VimeoPlayerView view = createView(JavaOnlyMap.of());
        // Before the service connects, the url is only stored.
        view.setUrl(media + "7.m3u8");
        ImageView poster = find(view, ImageView.class);

        // A missing poster leaves the poster view's drawable without a bitmap. Nothing signals
        // that outcome, so the test idles a fixed time before checking.
        view.setPoster(media + "missing.png");
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertNull(((BitmapDrawable) poster.getDrawable()).getBitmap());
        view.setPoster(media + "poster.png");
        // A poster that exists ends up as a bitmap in the same ImageView.
        runUntil(() -> ((BitmapDrawable) poster.getDrawable()).getBitmap() != null);
    }
}
