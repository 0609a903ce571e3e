package app.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import videoapi.VideoApiServer;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerControllerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<String> events = new ArrayList<>();
    private FrameLayout frame;
    private VideoPlayerController controller;

    private final PlayerEventListener recorder = new PlayerEventListener() {
        @Override public void onBufferingStarted() { events.add("bufferingStarted"); }
        @Override public void onFinished() { events.add("finished"); }
        @Override public void onError(Exception e) { events.add("error " + e); }
        @Override public void onTracksLoaded() { }
        @Override public void onStarted() { events.add("started"); }
        @Override public void onBufferingFinished() { events.add("bufferingFinished"); }
        @Override public void onSeeked(long progressMillis) { events.add("seeked " + progressMillis); }
        @Override public void onSubtitleChanged(int subtitleTag) { }
        @Override public void onResumed() { events.add("resumed"); }
        @Override public void onPaused() { events.add("paused"); }
        @Override public void onBackPressed() { }
        @Override public void onCastStateChanged(boolean toCast) { }
        @Override public void onLoaded() { events.add("loaded"); }
        @Override public void onFullscreenChanged(boolean fullscreen) { }
        @Override public void onLoading() { events.add("loading"); }
        @Override public void onProgress(long progress) { events.add("progress " + progress); }
    };

    private VideoApiServer server;
    private String media;

    @Before
    public void setUp() throws Exception {
        Servers.collector();
        Path data = folder.newFile("api.json").toPath();
        Files.writeString(data, "{}");
        Servers.writeMp3(folder.getRoot().toPath().resolve("tone.mp3"), 3);
        server = new VideoApiServer(data);
        media = server.getBaseUrl() + "/media/";
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        frame = new FrameLayout(activity);
        activity.setContentView(frame);
        controller = new VideoPlayerController(activity, frame);
        controller.addListener(recorder);
    }

    @After
    public void tearDown() {
        server.close();
    }

    /** Sets the source and refreshes it, holding playback paused once it is loaded. */
    private void load(MediaInfo source) throws InterruptedException {
        controller.setSource(source);
        controller.refreshSource();
        runUntil(() -> heard("loaded"));
        controller.pause();
        runUntil(() -> heard("started"));
    }

    /** Runs the main looper, and with it the clock, until done holds. */
    private void runUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(2);
        }
        assertTrue("not reached; events: " + events, done.getAsBoolean());
    }

    private boolean heard(String event) {
        return events.contains(event);
    }

    @Test
    public void playsAServedStreamAndReportsItsEvents() throws Exception {
        load(new MediaInfo.Builder(media + "tone.mp3").build());
        controller.resume();
        runUntil(() -> heard("finished"));

        assertEquals(List.of("loading", "loaded"), events.subList(0, 2));
        assertTrue(events.toString(), events.containsAll(
                List.of("paused", "bufferingStarted", "bufferingFinished", "started", "resumed")));
        assertTrue(events.toString(), events.stream().anyMatch(e -> e.matches("progress [12]000")));
        controller.seekTo(1500);
        runUntil(() -> heard("seeked 1500"));
        controller.stop();
        controller.release();
        runUntil(() -> frame.getChildCount() == 0);
    }

    @Test
    public void reportsSourcesThatCannotPlay() throws Exception {
        controller.setSource(new MediaInfo.Builder((String) null).build());
        controller.refreshSource();
        runUntil(() -> heard("error java.lang.NullPointerException: URL is null"));

        MediaSource refused = new MediaSource("refused", "http://127.0.0.1/refused.m3u8") {
            @Override
            public void validate() throws PlayerException {
                throw new PlayerException("not entitled");
            }
        };
        controller.setSource(new MediaInfo.Builder(List.of(refused), refused).build());
        controller.refreshSource();
        runUntil(() -> heard("error app.analytics.PlayerException: not entitled"));
        assertEquals(0, frame.getChildCount());

        controller.setSource(new MediaInfo.Builder(media + "missing.mp3").build());
        controller.refreshSource();
        runUntil(() -> events.stream().anyMatch(e -> e.startsWith("error com.google.android.exoplayer2.ExoPlaybackException")));
    }
}
