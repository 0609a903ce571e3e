/*
 * Drives VideoPlayerController end to end under Robolectric. Each test gets an activity whose
 * content is a FrameLayout host, points the controller at media served from a temporary folder by
 * a local VideoApiServer, and records listener callbacks as strings in events, with ad callbacks
 * in ads. Playback work is posted to the main looper, so tests move it forward with runUntil,
 * which advances the looper clock in 20 ms steps and polls a condition. Tests then check the order
 * of recorded events, the collector's pixels, the views left in the frame, or private fields read
 * by reflection.
 */
package app.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.streaming.player.drm.DrmConfig;

import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.util.MimeTypes;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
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

    /**
     * Each meaningful callback is stored as a plain string, such as "seeked 1500" or "error "
     * followed by the exception's toString, so tests can compare with equals, contains or a regex.
     * onTracksLoaded, onBackPressed and onCastStateChanged record nothing.
     */
    private final List<String> events = new ArrayList<>();
    private Activity activity;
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
        @Override public void onSubtitleChanged(int subtitleTag) { events.add("subtitle " + subtitleTag); }
        @Override public void onResumed() { events.add("resumed"); }
        @Override public void onPaused() { events.add("paused"); }
        @Override public void onBackPressed() { }
        @Override public void onCastStateChanged(boolean toCast) { }
        @Override public void onLoaded() { events.add("loaded"); }
        @Override public void onFullscreenChanged(boolean fullscreen) { events.add("fullscreen " + fullscreen); }
        @Override public void onLoading() { events.add("loading"); }
        @Override public void onProgress(long progress) { events.add("progress " + progress); }
    };

    /**
     * Ad callbacks, recorded the same way, except that an error keeps only its message.
     */
    private final List<String> ads = new ArrayList<>();

    private final AdEventListener adRecorder = new AdEventListener() {
        @Override public void onAdTapped() { ads.add("tapped"); }
        @Override public void onAdClicked() { ads.add("clicked"); }
        @Override public void onAdSkipped() { ads.add("skipped"); }
        @Override public void onAdError(Exception e) { ads.add("error " + e.getMessage()); }
        @Override public void onAdFinished() { ads.add("finished"); }
        @Override public void onAdStarted() { ads.add("started"); }
    };

    private VideoApiServer server;
    private String media;

    /**
     * Calls Servers.collector() first so analytics.collector.url is set before any controller
     * exists. The API data is an empty JSON object, and the media files sit in the same temporary
     * folder, addressed under the server's /media/ path. The recorder is attached before any
     * source is set, so events begins with the test's first callback.
     */
    @Before
    public void setUp() throws Exception {
        Servers.collector();
        Path data = folder.newFile("api.json").toPath();
        Files.writeString(data, "{}");
        // writeMp3 makes 3 * 44100 / 1152 = 114 frames, about 2.98 s of content. That is long
        // enough for the 1000 and 2000 ms progress reports the first test looks for.
        Servers.writeMp3(folder.getRoot().toPath().resolve("tone.mp3"), 3);
        server = new VideoApiServer(data);
        media = server.getBaseUrl() + "/media/";
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        frame = new FrameLayout(activity);
        activity.setContentView(frame);
        controller = new VideoPlayerController(activity, frame);
        controller.addListener(recorder);
    }

    @After
    public void tearDown() {
        // Only the API server is closed; the collector is shared by every test in this JVM and
        // stays up.
        server.close();
    }

    /** Sets the source and refreshes it, holding playback paused once it is loaded. */
    private void load(MediaInfo source) throws InterruptedException {
        controller.setSource(source);
        controller.refreshSource();
        runUntil(() -> heard("loaded"));
        // Pausing right after "loaded", and only then waiting for "started", leaves the player
        // prepared but still, so each test chooses when playback runs.
        controller.pause();
        runUntil(() -> heard("started"));
    }

    /** Runs the main looper, and with it the clock, until done holds. */
    private void runUntil(BooleanSupplier done) throws InterruptedException {
        // Allows at most 3000 rounds of 20 ms of looper time, about 60 s of simulated clock. The 2
        // ms real sleep gives background threads, such as the loader and the HTTP servers, time to
        // progress between rounds.
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(2);
        }
        // The failure message includes every recorded event, so a timeout shows how far playback
        // got.
        assertTrue("not reached; events: " + events, done.getAsBoolean());
    }

    private boolean heard(String event) {
        return events.contains(event);
    }

    @Test
    public void playsAServedStreamAndReportsItsEvents() throws Exception {
        // The ad listener is attached here only to prove that plain content reports no ad events.
        controller.addAdListener(adRecorder);
        // What a device has and Robolectric lacks: an Android id and an HTTP agent.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        System.setProperty("http.agent", "Dalvik/2.1.0");
        load(new MediaInfo.Builder(media + "tone.mp3").build());
        controller.resume();
        runUntil(() -> heard("finished"));
        // Plain content has no ad to report.
        assertEquals(List.of(), ads);
        // Pixels reach the collector asynchronously, so this polls until both a firstplay pixel
        // and an ended pixel tagged with this stream's URL as current_src have arrived.
        var collector = Servers.collector();
        runUntil(() -> collector.getPixels().stream().filter(p -> (media + "tone.mp3").equals(p.get("current_src")))
                .map(p -> p.get("name")).toList().containsAll(List.of("firstplay", "ended")));

        // Only the first two events have a fixed order; the others are checked for presence, not
        // order.
        assertEquals(List.of("loading", "loaded"), events.subList(0, 2));
        assertTrue(events.toString(), events.containsAll(
                List.of("paused", "bufferingStarted", "bufferingFinished", "started", "resumed")));
        // The regex accepts "progress 1000" or "progress 2000", so at least one whole-second
        // progress report must have been seen.
        assertTrue(events.toString(), events.stream().anyMatch(e -> e.matches("progress [12]000")));
        controller.seekTo(1500);
        runUntil(() -> heard("seeked 1500"));
        controller.stop();
        // The background handler's thread is captured before release. The last wait can then check
        // both that the frame was emptied and that the thread has ended.
        Thread background = ((Handler) field(controller, "backgroundHandler")).getLooper().getThread();
        controller.release();
        runUntil(() -> frame.getChildCount() == 0 && !background.isAlive());
    }

    /** A private field of the owner's class. */
    private static Object field(Object owner, String name) {
        // getDeclaredField searches only the runtime class itself, not its superclasses.
        // Reflection failures are turned into AssertionError so lambdas passed to runUntil need
        // not handle checked exceptions.
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void refreshKeepsTheLocalPlayerWhichTakesANewAdTagAndASourceAppliedAgainHasOneSession() throws Exception {
        load(new MediaInfo.Builder(media + "tone.mp3").build());
        // Keeps the player so the identity check after refreshing an unchanged source can show the
        // player was reused.
        VideoPlayer player = controller.activePlayer;
        controller.refreshSource();
        controller.resume();
        runUntil(() -> heard("finished"));
        assertSame(player, controller.activePlayer);
        // A single "loaded" shows that the second refreshSource on the same source did not load it
        // again.
        assertEquals(1, events.stream().filter("loaded"::equals).count());

        // Loads straight into the kept player with an ad tag as the play URL. adsLoader turning
        // non-null shows that this same player set up ad loading.
        player.load(new MediaInfo.Builder(media + "tone.mp3").setPlayUrl(media + "ad-tag.xml").build());
        runUntil(() -> field(player, "adsLoader") != null);

        controller.setSource(new MediaInfo.Builder(media + "tone.mp3").build());
        controller.refreshSource();
        // Applying a plain source again through the controller must produce a second "loaded".
        runUntil(() -> events.stream().filter("loaded"::equals).count() == 2);
        // Exactly one PlaybackAnalytics among the ad listeners means reapplying a source did not
        // register a second analytics listener beside the first.
        assertEquals(1, ((Set<?>) field(controller, "adListeners")).stream().filter(PlaybackAnalytics.class::isInstance).count());
    }

    @Test
    public void liveSourceStartsAtItsDefaultPositionAndReportsProgress() throws Exception {
        // The live flag is set on the same file; playback must still start and emit at least one
        // progress report.
        controller.setSource(new MediaInfo.Builder(media + "tone.mp3").setLive(true).build());
        controller.refreshSource();
        runUntil(() -> heard("started") && events.stream().anyMatch(e -> e.startsWith("progress ")));
    }

    /**
     * Three kinds of failure are checked, and each must reach onError: a null URL gives a
     * NullPointerException, validate() throwing gives a PlayerException, and a file absent from
     * the server gives an ExoPlaybackException.
     */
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
        // The builder takes the list of sources and the one to play, here the same refused source.
        controller.setSource(new MediaInfo.Builder(List.of(refused), refused).build());
        controller.refreshSource();
        runUntil(() -> heard("error app.analytics.PlayerException: not entitled"));
        // After these refusals no view has been added to the host frame.
        assertEquals(0, frame.getChildCount());

        controller.setSource(new MediaInfo.Builder(media + "missing.mp3").build());
        controller.refreshSource();
        runUntil(() -> events.stream().anyMatch(e -> e.startsWith("error com.google.android.exoplayer2.ExoPlaybackException")));
    }

    /** The id of the text track that the player's renderer plays, or null. */
    private String playedTextTrack() {
        // Expects the frame's first child to be a ViewGroup holding the PlayerView. Returns the id
        // of the format of the first selected track whose sample MIME type is text. Callers
        // compare that id with subtitle URLs.
        ViewGroup container = (ViewGroup) frame.getChildAt(0);
        for (int child = 0; child < container.getChildCount(); child++) {
            if (container.getChildAt(child) instanceof PlayerView) {
                TrackSelectionArray selections = ((PlayerView) container.getChildAt(child)).getPlayer().getCurrentTrackSelections();
                for (int i = 0; i < selections.length; i++) {
                    if (selections.get(i) != null && MimeTypes.isText(selections.get(i).getFormat(0).sampleMimeType)) {
                        return selections.get(i).getFormat(0).id;
                    }
                }
            }
        }
        return null;
    }

    @Test
    public void sideLoadedSubtitlesAreListedAndSelected() throws Exception {
        // Writes one WebVTT and one SubRip file. The SubtitleTrack built for the VTT file passes
        // its URL as the third argument, while the SRT one passes its URL as the second.
        Files.writeString(folder.getRoot().toPath().resolve("en.vtt"), "WEBVTT\n\n00:00.000 --> 00:02.000\nHello\n");
        Files.writeString(folder.getRoot().toPath().resolve("es.srt"), "1\n00:00:00,000 --> 00:00:02,000\nHola\n");
        load(new MediaInfo.Builder(media + "tone.mp3").setSubtitles(List.of(new SubtitleTrack("en", null, media + "en.vtt"),
                new SubtitleTrack("es", media + "es.srt", null))).build());
        // Tracks are listed asynchronously, so the test waits for both before reading them.
        runUntil(() -> controller.getAvailableTracks().size() == 2);

        // The language codes "en" and "es" must be listed as English and Spanish, in the order
        // given.
        assertEquals("English", controller.getAvailableTracks().get(0).getName());
        assertEquals("Spanish", controller.getAvailableTracks().get(1).getName());
        // setSourceTag selects a track by its URL. The selection is visible at once, while the
        // renderer switches later, which is why the next check polls.
        controller.setSourceTag(media + "es.srt");
        assertEquals("Spanish", controller.getSelectedTrack().getName());
        runUntil(() -> (media + "es.srt").equals(playedTextTrack()));
        // Selecting index 0 must switch the renderer to the VTT track and report onSubtitleChanged
        // with tag 0.
        controller.setTrackIndex(0);
        runUntil(() -> (media + "en.vtt").equals(playedTextTrack()) && heard("subtitle 0"));
        // The tag "none" clears the selection, so no text track is played.
        controller.setSourceTag("none");
        assertNull(controller.getSelectedTrack());
        runUntil(() -> playedTextTrack() == null);
    }

    @Test
    public void fullscreenStretchesTheRootLayoutAndGivesBackItsSize() throws Exception {
        // 200 by 100 is the windowed size the handler must restore on leaving fullscreen.
        frame.setLayoutParams(new FrameLayout.LayoutParams(200, 100));
        controller.setControls(new ActivityFullscreenHandler(activity, controller));
        View decor = activity.getWindow().getDecorView();
        int hidden = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

        // Showing the controls enters fullscreen: the host stretches to MATCH_PARENT both ways and
        // the two system UI hide flags are set.
        controller.onControlsShown();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, frame.getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, frame.getLayoutParams().height);
        // Masking with the two flags ignores any other visibility bits the decor view may carry.
        assertEquals(hidden, decor.getSystemUiVisibility() & hidden);
        // Lets work posted on entering fullscreen run before fullscreen is left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        controller.onControlsHidden();
        assertEquals(200, frame.getLayoutParams().width);
        assertEquals(100, frame.getLayoutParams().height);
        // A pending layout request shows that the restored parameters will actually be applied.
        assertTrue(frame.isLayoutRequested());
        assertEquals(0, decor.getSystemUiVisibility() & hidden);
        controller.toggleFullscreen();
        // The first two events come from showing and hiding the controls; the third comes from
        // toggleFullscreen.
        runUntil(() -> events.equals(List.of("fullscreen true", "fullscreen false", "fullscreen true")));

        // A handler built with no activity must ignore enterFullscreen without throwing and report
        // that it is not fullscreen.
        ActivityFullscreenHandler gone = new ActivityFullscreenHandler(null, controller);
        gone.enterFullscreen();
        assertFalse(gone.isFullscreen());
    }

    @Test
    public void overlaySitsAboveThePlayerUntilReplacedOrReleased() throws Exception {
        View first = new View(activity);
        View second = new View(activity);
        load(new MediaInfo.Builder(media + "tone.mp3").build());

        // setOverlay takes a supplier of the view. The overlay is expected as the frame's last
        // child, the topmost in draw order.
        controller.setOverlay(() -> first);
        runUntil(() -> frame.getChildAt(frame.getChildCount() - 1) == first);
        controller.setOverlay(() -> second);
        runUntil(() -> frame.getChildAt(frame.getChildCount() - 1) == second);
        // Replacing the overlay detaches the previous view from its parent.
        assertNull(first.getParent());
        controller.release();
        // release removes the overlay together with every other child of the frame.
        runUntil(() -> second.getParent() == null && frame.getChildCount() == 0);
    }

    @Test
    public void loopingReloadsTheContentInsteadOfFinishing() throws Exception {
        controller.setLooping(true);
        load(new MediaInfo.Builder(media + "tone.mp3").build());
        controller.resume();
        // A second "bufferingStarted" shows that the content was loaded again at its end instead
        // of finishing.
        runUntil(() -> events.stream().filter("bufferingStarted"::equals).count() == 2);

        // With looping off, the run in progress must end with "finished".
        controller.setLooping(false);
        runUntil(() -> heard("finished"));
        // Five more seconds of looper time, longer than the three-second file, must produce no
        // second "finished".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, events.stream().filter("finished"::equals).count());
    }

    @Test
    public void adTagWrapsTheContentAndAdEventsReachTheAdListeners() throws Exception {
        controller.addAdListener(adRecorder);
        // The ad tag is given through setPlayUrl on an otherwise plain source.
        load(new MediaInfo.Builder(media + "tone.mp3").setPlayUrl(media + "ad-tag.xml").build());
        controller.resume();
        runUntil(() -> heard("finished"));

        // Reads the private ImaAdsLoader and feeds events straight to its IMA listener, so the
        // mapping to AdEventListener is tested without a real ad.
        Field adsLoader = VideoPlayer.class.getDeclaredField("adsLoader");
        adsLoader.setAccessible(true);
        AdEvent.AdEventListener imaListener = ((ImaAdsLoader) adsLoader.get(controller.activePlayer)).getAdEventListener();
        // LOADED is sent as well, but only three ad events are expected before the error, so
        // LOADED must map to no listener call.
        for (AdEvent.AdEventType type : new AdEvent.AdEventType[]{AdEvent.AdEventType.SKIPPED, AdEvent.AdEventType.TAPPED,
                AdEvent.AdEventType.CLICKED, AdEvent.AdEventType.LOADED}) {
            // The dynamic proxy answers getType with the chosen type and returns null for every
            // other method.
            imaListener.onAdEvent((AdEvent) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{AdEvent.class},
                    (proxy, method, args) -> "getType".equals(method.getName()) ? type : null));
        }
        ((AdPlaybackListener) imaListener).onLoadError(0, null, null, null,
                AdsMediaSource.AdLoadException.createForAllAds(new IOException("no ads")), false);
        // Four entries are the three mapped events plus one error from the ad load failure.
        runUntil(() -> ads.size() == 4);
        assertEquals(List.of("skipped", "tapped", "clicked"), ads.subList(0, 3));
        assertTrue(ads.get(3), ads.get(3).startsWith("error"));
        // The ad load error must reach only the ad listeners, never the player's onError.
        assertTrue(events.stream().noneMatch(e -> e.startsWith("error")));
    }

    @Test
    public void drmSourcePlaysWithTheWidevineManager() throws Exception {
        load(new MediaInfo.Builder(media + "tone.mp3")
                .setDrmConfig(new DrmConfig(media + "license", "ralvevia", "asset-1", 0)).build());
        // A DrmConfig must make the player build a DefaultDrmSessionManager. The media itself is a
        // plain MP3, so playback must still finish without error.
        Field drm = VideoPlayer.class.getDeclaredField("drmSessionManager");
        drm.setAccessible(true);
        assertTrue(drm.get(controller.activePlayer) instanceof DefaultDrmSessionManager);
        controller.resume();
        runUntil(() -> heard("finished"));
        assertTrue(events.stream().noneMatch(e -> e.startsWith("error")));
    }
}
