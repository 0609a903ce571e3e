/*
 * Checks MediaInfo's builder rules: when a play URL is kept, which stream type wins, how a type is
 * inferred from a URL, and what the map form holds without DRM.
 */
package app.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.List;
import java.util.Map;

import org.junit.Test;

public class MediaInfoTest {

    /**
     * An anonymous subclass fixes the result of isPlayable, so each test chooses whether the
     * source counts as playable.
     */
    private static MediaSource source(String url, MediaInfo.StreamType type, boolean playable) {
        return new MediaSource("title", url, type) {
            @Override
            public boolean isPlayable() {
                return playable;
            }
        };
    }

    @Test
    public void playUrlIsWithheldForAnUnplayableSourceUnlessRaw() {
        MediaSource unplayable = source("http://127.0.0.1/a.m3u8", null, false);
        MediaInfo.Builder builder = new MediaInfo.Builder(List.of(unplayable), unplayable);

        // For an unplayable source the play URL is dropped unless the second argument is true. A
        // builder made from a bare URL keeps the play URL.
        assertNull(builder.setPlayUrl("http://127.0.0.1/tag").build().getPlayUrl());
        assertEquals("http://127.0.0.1/tag", builder.setPlayUrl("http://127.0.0.1/tag", true).build().getPlayUrl());
        assertEquals("http://127.0.0.1/tag",
                new MediaInfo.Builder("http://127.0.0.1/b.mp4").setPlayUrl("http://127.0.0.1/tag").build().getPlayUrl());
    }

    @Test
    public void streamTypeComesFromTheSourceThenTheExplicitTypeThenTheUrl() {
        MediaSource dash = source("http://127.0.0.1/a.m3u8", MediaInfo.StreamType.DASH, true);
        // A type set on the source beats the explicit SS. An untyped .m3u8 source falls back to
        // its URL and gives HLS. For a bare URL, the explicit SS beats the .mpd ending.
        assertEquals(MediaInfo.StreamType.DASH, new MediaInfo.Builder(List.of(dash), dash)
                .setStreamType(MediaInfo.StreamType.SS).build().getStreamType());
        MediaSource untyped = source("http://127.0.0.1/a.m3u8", null, true);
        assertEquals(MediaInfo.StreamType.HLS, new MediaInfo.Builder(List.of(untyped), untyped).build().getStreamType());
        assertEquals(MediaInfo.StreamType.SS, new MediaInfo.Builder("http://127.0.0.1/a.mpd")
                .setStreamType(MediaInfo.StreamType.SS).build().getStreamType());
        // Inference ignores case and finds SS from an .isml/Manifest path. It gives OTHER when a
        // query follows the extension or the URL is null.
        assertEquals(MediaInfo.StreamType.DASH, MediaInfo.inferStreamType("http://127.0.0.1/A.MPD"));
        assertEquals(MediaInfo.StreamType.SS, MediaInfo.inferStreamType("http://127.0.0.1/a.isml/Manifest"));
        assertEquals(MediaInfo.StreamType.OTHER, MediaInfo.inferStreamType("http://127.0.0.1/a.m3u8?t=1"));
        assertEquals(MediaInfo.StreamType.OTHER, MediaInfo.inferStreamType(null));
    }

    @Test
    public void mapWithoutDrmHasNoSessionFields() {
        Map<String, Object> map = new MediaInfo.Builder("http://127.0.0.1/a.mp4").setVideoId(3).setDurationMs(-5).build().toMap();

        // An unset description maps to an empty string, and the negative duration -5 maps to 0.
        assertEquals("", map.get("description"));
        assertEquals(0L, map.get("duration"));
        assertEquals("http://127.0.0.1/a.mp4", map.get("videoUrl"));
        assertFalse(map.containsKey("userId"));
    }
}
