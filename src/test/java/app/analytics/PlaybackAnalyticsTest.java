/*
 * Drives PlaybackAnalytics through a start, a failed pause, progress, a burst of seeks and a
 * resume after a long idle. It checks the pixels a local collector receives and the delivery
 * callbacks heard. The listener records each delivery in heard as a sent or failed entry, and
 * runUntil pumps the Robolectric main looper until a condition holds, because deliveries finish
 * asynchronously.
 */
package app.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.provider.Settings;
import android.widget.FrameLayout;

import app.streaming.player.api.SessionState;

import collector.CollectorServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaybackAnalyticsTest {

    private final List<String> heard = new ArrayList<>();

    private void runUntil(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of idling the main looper and sleeping 10 ms, about five seconds,
        // before the assertion fails and reports what was heard so far.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("not reached; heard " + heard, done.getAsBoolean());
    }

    /** This test's pixels of the given name, received since the before-th. */
    private static List<Map<String, String>> sent(CollectorServer collector, int before, String name) {
        List<Map<String, String>> pixels = collector.getPixels();
        // Only pixels after index before that carry this test's source URL are counted, so pixels
        // already at the collector are ignored.
        return pixels.subList(before, pixels.size()).stream()
                .filter(p -> name.equals(p.get("name")) && "http://127.0.0.1/a.m3u8".equals(p.get("current_src"))).toList();
    }

    @Test
    public void playerEventsBecomePixelsAtTheCollector() throws Exception {
        CollectorServer collector = Servers.collector();
        int before = collector.getPixels().size();
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        SessionState.initialize("key", true);
        // The 95_000 ms duration is reported in whole seconds, which the pixel check below expects
        // as 95.
        MediaInfo info = new MediaInfo.Builder("http://127.0.0.1/a.m3u8").setVideoId(7).setDurationMs(95_000).build();
        PlaybackAnalytics analytics = new PlaybackAnalytics(app, new VideoPlayerController(app, new FrameLayout(app)), info,
                new EventListener() {
                    @Override
                    public void onEvent(Map<String, ?> event) {
                        heard.add("sent " + event.get("name"));
                    }

                    @Override
                    public void onEventDeliveryFailed(Map<String, ?> event, Throwable throwable, Integer code) {
                        // A failure with no throwable records the HTTP code, which gives the entry
                        // failed pause 503 below.
                        heard.add("failed " + event.get("name") + " " + (throwable != null ? throwable : code));
                    }
                });
        analytics.setSiteId(5L);

        analytics.onStarted();
        runUntil(() -> heard.contains("sent firstplay"));
        Map<String, String> pixel = sent(collector, before, "firstplay").get(0);
        assertEquals("firstplay", pixel.get("name"));
        assertEquals("video", pixel.get("type"));
        assertEquals("0", pixel.get("timecode"));
        assertEquals("95", pixel.get("duration"));
        assertEquals("android", pixel.get("device"));
        assertEquals("7", pixel.get("video_id"));
        assertEquals("5", pixel.get("site_id"));
        assertEquals("0", pixel.get("is_live"));
        assertEquals("http://127.0.0.1/a.m3u8", pixel.get("current_src"));

        collector.setAnswerStatus(503);
        analytics.onPaused();
        runUntil(() -> heard.contains("failed pause 503"));
        collector.setAnswerStatus(204);

        // From these positions the test expects two timeupdate pixels, with timecode/seconds 10/10
        // and 20/10; 9_000 and 10_400 add none.
        for (long position : new long[]{9_000, 10_000, 10_400, 20_000}) {
            analytics.onProgress(position);
        }
        // Three quick seeks are expected to give one seeking event and one seeked event once two
        // seconds of looper time have passed.
        for (long position : new long[]{1_000, 2_000, 3_000}) {
            analytics.onSeeked(position);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        runUntil(() -> heard.contains("sent seeked"));
        // Sorted, because deliveries can finish in any order.
        assertEquals(List.of("failed pause 503", "sent firstplay", "sent seeked", "sent seeking", "sent timeupdate",
                "sent timeupdate"), heard.stream().sorted().toList());
        List<String> timecodes = new ArrayList<>();
        for (Map<String, String> sent : sent(collector, before, "timeupdate")) {
            timecodes.add(sent.get("timecode") + "/" + sent.get("seconds"));
        }
        assertEquals(List.of("10/10", "20/10"), timecodes.stream().sorted().toList());

        // Thirty idle minutes start a new session.
        String session = pixel.get("session_id");
        Field lastActivity = PlaybackAnalytics.class.getDeclaredField("lastActivityTime");
        lastActivity.setAccessible(true);
        // Passing null to setLong works only for a static field, so this last-activity time is
        // shared by all PlaybackAnalytics instances. Setting it 31 minutes back passes the
        // thirty-minute limit.
        lastActivity.setLong(null, System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(31));
        analytics.onResumed();
        runUntil(() -> heard.contains("sent play"));
        // Waits for exactly one play pixel from this test at the collector before comparing its
        // session id with the first one.
        runUntil(() -> sent(collector, before, "play").size() == 1);
        assertNotEquals(session, sent(collector, before, "play").get(0).get("session_id"));
    }
}
