/*
 * Stand-in for the playback analytics SDK's video data (the SDK is not served by Maven Central):
 * the description of the video that a monitor reports on. Only the members the player calls.
 */
package com.mux.stats.sdk.core.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class CustomerVideoData {

    private final Map<String, Object> fields = new LinkedHashMap<>();

    public void setVideoId(String videoId) {
        fields.put("video_id", videoId);
    }

    public void setVideoTitle(String title) {
        fields.put("video_title", title);
    }

    public void setVideoCdn(String cdn) {
        fields.put("video_cdn", cdn);
    }

    public void setVideoDuration(Long durationMs) {
        fields.put("video_duration", durationMs);
    }

    public void setVideoIsLive(Boolean live) {
        fields.put("video_is_live", live);
    }

    public void setVideoSeries(String series) {
        fields.put("video_series", series);
    }

    public void setVideoStreamType(String streamType) {
        fields.put("video_stream_type", streamType);
    }

    public void setVideoSourceUrl(String url) {
        fields.put("video_source_url", url);
    }
}
