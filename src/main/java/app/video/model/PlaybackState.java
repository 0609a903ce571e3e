/*
 * Saved playback progress for a video, read from JSON; only the timecode is exposed.
 */
package app.video.model;

import com.google.gson.annotations.SerializedName;

import java.util.concurrent.TimeUnit;

public class PlaybackState
{
	@SerializedName("videoId")
	private long videoId;

	@SerializedName("platform")
	private String platform;

	@SerializedName("timestamp")
	private long timestamp;

	@SerializedName("duration")
	private int duration;

	@SerializedName("timecode")
	private int timecode;

	public long getTimecodeMillis()
	{
		// The timecode is in whole seconds: 90 becomes 90000 ms, and a missing field stays 0.
		return TimeUnit.SECONDS.toMillis(timecode);
	}
}
