package org.ralvevia.app.vimeo_player.vimeo_player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import app.analytics.VideoPlayerController;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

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

import videoapi.VideoApiServer;

@RunWith(RobolectricTestRunner.class)
public class VimeoPlayerViewTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    final List<String> js = new ArrayList<>();
    Activity activity;
    ThemedReactContext reactContext;
    ServiceController<BackgroundAudioService> service;
    VideoApiServer server;
    String media;

    /** Writes an HLS playlist of one MP3 segment of silent frames, served beside the video API data. */
    static void writeStream(Path folder) throws IOException {
        byte[] mp3 = new byte[114 * 417];
        for (int frame = 0; frame < 114; frame++) {
            System.arraycopy(new byte[]{(byte) 0xFF, (byte) 0xFB, (byte) 0x90, (byte) 0xC0}, 0, mp3, frame * 417, 4);
        }
        Files.write(folder.resolve("tone.mp3"), mp3);
        Files.writeString(folder.resolve("7.m3u8"), "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:3\n"
                + "#EXT-X-MEDIA-SEQUENCE:0\n#EXTINF:3.0,\ntone.mp3\n#EXT-X-ENDLIST\n");
    }

    @Before
    public void setUp() throws Exception {
        Path data = folder.getRoot().toPath().resolve("videos.json");
        Files.copy(getClass().getResourceAsStream("/videoapi/videos.json"), data);
        writeStream(folder.getRoot().toPath());
        server = new VideoApiServer(data);
        media = server.getBaseUrl() + "/media/";
        System.setProperty("video.api.url", server.getBaseUrl());

        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ReactApplicationContext application = new ReactApplicationContext(activity);
        application.onHostResume(activity);
        application.setJSModule(RCTEventEmitter.class, (tag, name, event) -> js.add(tag + " " + name + " " + event));
        reactContext = new ThemedReactContext(application, activity);
        // The service the view binds to, as the system would hand it over.
        service = Robolectric.buildService(BackgroundAudioService.class).create();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(activity, BackgroundAudioService.class), service.get().onBind(new Intent()));
    }

    @After
    public void tearDown() {
        server.close();
        System.clearProperty("video.api.url");
    }

    void runUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(2);
        }
        assertTrue("not reached; JS heard " + js, done.getAsBoolean());
    }

    boolean heard(String event) {
        return js.stream().anyMatch(e -> e.startsWith("42 " + event + " "));
    }

    VimeoPlayerView createView(JavaOnlyMap props) {
        VimeoPlayerWrapperManager manager = new VimeoPlayerWrapperManager();
        VimeoPlayerView view = manager.createViewInstance(reactContext);
        view.setId(42);
        manager.setVideoUrl(view, props);
        return view;
    }

    static VideoPlayerController controllerOf(VimeoPlayerView view) throws Exception {
        Field player = VimeoPlayerView.class.getDeclaredField("player");
        player.setAccessible(true);
        return (VideoPlayerController) player.get(view);
    }

    @Test
    public void urlPlaysThroughTheServiceAndReportsToJavaScript() throws Exception {
        VimeoPlayerView view = createView(JavaOnlyMap.of("title", "Evening", "summary", "Psalms", "poster", media + "none.jpg",
                "initialVideoTime", 1000, "videoUrl", media + "7.m3u8"));
        runUntil(() -> heard("ready"));

        VideoPlayerController controller = controllerOf(view);
        assertEquals(view.findViewById(org.ralvevia.app.R.id.video_container), controller.getRootLayout());
        assertEquals("Evening", controller.getCurrentSource().getTitle());
        assertEquals("Psalms", controller.getCurrentSource().getDescription());
        assertEquals(media + "none.jpg", controller.getCurrentSource().getThumbnailUrl());
        assertEquals(1000, controller.getCurrentSource().getStartPosition());
        // What the media session's pause and play do (Robolectric's sessions do not route them).
        controller.pause();
        runUntil(() -> heard("pause"));
        controller.resume();
        runUntil(() -> heard("complete"));
        controller.onBackPressed();
        runUntil(() -> heard("video_back_pressed"));

        for (String event : new String[]{"started", "play", "progress", "fullScreen"}) {
            assertTrue(event + " in " + js, heard(event));
        }

        createView(JavaOnlyMap.of("videoUrl", media + "missing.m3u8"));
        runUntil(() -> heard("error"));
    }
}
