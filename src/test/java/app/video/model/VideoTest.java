/*
 * Fetches videos from a local VideoApiServer loaded with the videos.json resource and checks how
 * Video turns them into playable requests. setUp points the video.api.url property at the server
 * and starts a session. fetch then calls SessionState.loadVideo and idles the main looper until
 * the callback fires. Each test picks a fixture video by id 7, 8 or 9 and checks stream selection,
 * MediaInfo fields, DRM data, or how validation failures surface.
 */
package app.video.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.analytics.MediaInfo;
import app.analytics.MediaSource;
import app.analytics.PlayerException;
import app.analytics.SubtitleTrack;
import app.streaming.player.api.ForbiddenException;
import app.streaming.player.api.ResultCallback;
import app.streaming.player.api.SessionState;
import app.streaming.player.drm.DrmConfig;

import com.google.gson.Gson;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import videoapi.VideoApiServer;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private VideoApiServer server;

    @Before
    public void setUp() throws Exception {
        Path data = folder.getRoot().toPath().resolve("videos.json");
        // The resource is copied into the temporary folder so each test's server works on its own
        // file.
        Files.copy(getClass().getResourceAsStream("/videoapi/videos.json"), data);
        server = new VideoApiServer(data);
        System.setProperty("video.api.url", server.getBaseUrl());
        SessionState.initialize("test-key", true);
    }

    @After
    public void tearDown() {
        server.close();
        // Clearing the property keeps later tests in the JVM from reaching this closed server.
        System.clearProperty("video.api.url");
    }

    /** The video with this id, fetched from the video API through the session. */
    static Video fetch(long id) throws InterruptedException {
        // Holds either the Video or the Throwable, whichever callback fires first.
        List<Object> results = new ArrayList<>();
        SessionState.getInstance().loadVideo(id, new ResultCallback<Video>() {
            @Override
            public void onSuccess(Video video) {
                results.add(video);
            }

            @Override
            public void onFailure(Throwable throwable) {
                results.add(throwable);
            }
        });
        // Polls for up to 500 rounds of 10 ms real time, about 5 s, idling the looper each time so
        // callbacks posted to it run.
        for (int i = 0; i < 500 && results.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A failure leaves a Throwable in the first slot and the cast throws ClassCastException.
        // No answer at all makes get(0) throw, so a failed fetch always fails the test.
        return (Video) results.get(0);
    }

    @Test
    public void defaultRequestOfAFetchedVideo() throws Exception {
        Video video = fetch(7);
        MediaInfo info = video.buildDefaultRequest().build();

        List<MediaSource> streams = video.getSelectedStreams();
        // Fixture 7 selects two streams, with HLS first and the 1080p file second, and the first
        // becomes the current source.
        assertEquals(2, streams.size());
        assertEquals("hls", ((VideoFile) streams.get(0)).getMethod());
        assertEquals("1080p", ((VideoFile) streams.get(1)).getQuality());
        assertEquals(streams.get(0), info.getCurrentSource());
        assertEquals(MediaInfo.StreamType.HLS, info.getStreamType());
        assertEquals(7, info.getVideoId());
        assertEquals("Morning Service", info.getTitle());
        assertEquals("Sunday worship", info.getDescription());
        assertEquals(server.getBaseUrl() + "/media/7-large.jpg", info.getThumbnailUrl());
        assertEquals(95_000, info.getDurationMs());
        assertFalse(info.isLive());
        assertNull(info.getDrmConfig());
        SubtitleTrack subtitles = info.getSubtitles().get(0);
        assertEquals("English", subtitles.getLanguage());
        assertEquals("en", subtitles.getDefaultLanguage());
        assertEquals(server.getBaseUrl() + "/media/en.vtt", subtitles.getVttUrl());
        assertEquals("text/vtt", subtitles.getFormat().sampleMimeType);

        // The stream's address comes from the video API when the source is validated.
        info.getCurrentSource().validate();
        assertEquals(server.getBaseUrl() + "/media/7.m3u8", info.getSourceUrl());
        assertEquals(server.getBaseUrl() + "/media/7.m3u8", info.getCurrentSource().getUrl());
    }

    @Test
    public void drmVideoSelectsOnlyItsDashFile() throws Exception {
        Video video = fetch(8);
        MediaInfo info = video.buildDefaultRequest().build();

        // Video 8 carries DRM and keeps only its DASH file.
        assertEquals(1, video.getSelectedStreams().size());
        assertEquals("dash", ((VideoFile) info.getCurrentSource()).getMethod());
        assertEquals(MediaInfo.StreamType.DASH, info.getStreamType());
        DrmConfig drm = (DrmConfig) info.getDrmConfig();
        // The license URL is the server base plus /license/ and the asset id.
        assertEquals(server.getBaseUrl() + "/license/asset-8", drm.getWidevineLicenseServerUrl());
        Map<String, Object> map = info.toMap();
        assertEquals("asset-8", map.get("assetId"));
        assertEquals("ralvevia", map.get("merchant"));
        assertEquals("0", map.get("userId"));
        // The session id in the map must equal the one the session computes for video 8.
        assertEquals(SessionState.getInstance().getSessionId(8), map.get("sessionId"));
        assertTrue(info.isLive());
    }

    @Test
    public void mp4OnlyVideoWithoutThumbnailResumesFromItsSavedProgress() throws Exception {
        Video video = fetch(9);
        MediaInfo info = video.buildDefaultRequest().build();

        // Video 9 selects a single stream, which is also the current source.
        assertEquals(List.of(info.getCurrentSource()), video.getSelectedStreams());
        assertEquals("720p", ((VideoFile) info.getCurrentSource()).getQuality());
        assertNull(info.getThumbnailUrl());
        // The start position of 12000 ms comes from the video's saved progress.
        assertEquals(12_000, info.getStartPosition());
        // A file whose method is neither HLS nor DASH and that names no format.
        assertEquals(MediaInfo.StreamType.OTHER, new Gson().fromJson("{\"method\": \"progressive\"}", VideoFile.class).getStreamType());
    }

    @Test
    public void validationFailuresBecomePlayerExceptions() throws Exception {
        // The DASH file of video 8 must fail validation with a ForbiddenException. Its HLS file
        // must fail with a PlayerException that is not a ForbiddenException, so the two failures
        // can be told apart.
        Video video = fetch(8);
        try {
            video.findFile(Video.StreamFormat.DASH_H264).validate();
            throw new AssertionError("a refused stream validated");
        } catch (ForbiddenException expected) {
        }
        try {
            video.findFile(Video.StreamFormat.HLS_H264).validate();
            throw new AssertionError("a missing stream validated");
        } catch (PlayerException expected) {
            assertFalse(expected instanceof ForbiddenException);
        }
    }
}
