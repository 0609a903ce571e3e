/*
 * A video record read from JSON that becomes a MediaInfo.Builder for playback. Its files come from
 * the embedded list, and each file is stamped with the video id. selectStreams sorts the files by
 * StreamFormat into filesByFormat and picks the streams to offer. findFile and getSelectedStreams
 * run it only while their own cache is empty. buildRequest then gathers subtitles, title,
 * duration, the advertising tag URL, the DRM callback, the saved start position and the live flag.
 */
package app.video.model;

import com.google.gson.annotations.SerializedName;

import com.google.android.exoplayer2.drm.MediaDrmCallback;
import app.analytics.MediaInfo;
import app.analytics.MediaSource;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class Video
{
	@SerializedName("id")
	private long videoId;

	@SerializedName("title")
	private String title;

	@SerializedName("name")
	private String name;

	@SerializedName("description")
	private String description;

	@SerializedName("duration")
	private Duration durationInfo;

	@SerializedName("is_free")
	private boolean free;

	@SerializedName("is_commenting_enabled")
	private boolean commentingEnabled;

	@SerializedName("files_count")
	private int filesCount;

	@SerializedName("subtitles_count")
	private int subtitlesCount;

	@SerializedName("status")
	private String status;

	@SerializedName("updated_at")
	private Date updatedAt;

	@SerializedName("created_at")
	private Date createdAt;

	@SerializedName("_links")
	private PageLinks links;

	@SerializedName("thumbnail")
	private Thumbnails thumbnail;

	@SerializedName("advertising")
	private AdvertisingInfo advertising;

	@SerializedName("tracks")
	private SubtitleList tracks;

	@SerializedName("_embedded")
	private Embedded embedded;

	@SerializedName("drm")
	private DrmAsset drm;

	@SerializedName("live_video")
	private Boolean liveVideo;

	@SerializedName("live_status")
	private String liveStatus;

	@SerializedName("scheduled_at")
	private Date scheduledAt;

	@SerializedName("metadata")
	private Metadata metadata;

	/**
	 * Recognised files are keyed by StreamFormat name, others by quality plus codec; a later file
	 * with the same key replaces an earlier one.
	 */
	private final HashMap<String, VideoFile> filesByFormat = new HashMap<>();
	private final ArrayList<MediaSource> selectedStreams = new ArrayList<>();

	Video() { }

	private List<SubtitleTrack> getSubtitleTracks()
	{
		// Never returns null; a missing tracks block gives a new empty list.
		return tracks == null || tracks.subtitles == null? new ArrayList<>() : tracks.subtitles;
	}

	private void selectStreams()
	{
		List<VideoFile> files = getFiles();
		StreamFormat format;

		this.filesByFormat.clear();

		for(VideoFile file : files)
		{
			format = StreamFormat.find(file.getFormat(), file.getCodec());

			if(format != null)
			{
				this.filesByFormat.put(format.name(), file);
			} else
			{
				// For example, a file with quality "hd" and codec "vp9" is keyed "hdvp9", and a
				// null quality gives "nullvp9" through string concatenation.
				this.filesByFormat.put(file.getQuality() + file.getCodec(), file);
			}
		}

		this.selectedStreams.clear();

		// DASH H.264 is added even for DRM videos. The block below is skipped when DRM is present,
		// so a DRM video offers at most this one stream.
		if(this.filesByFormat.containsKey(StreamFormat.DASH_H264.name()))
		{
			this.selectedStreams.add(this.filesByFormat.get(StreamFormat.DASH_H264.name()));
		}

		if(!this.filesByFormat.isEmpty() && !this.hasDrm())
		{
			// HLS H.264 is added only when no DASH stream was chosen.
			if(this.selectedStreams.isEmpty() && this.filesByFormat.get(StreamFormat.HLS_H264.name()) != null) {
				this.selectedStreams.add(this.filesByFormat.get(StreamFormat.HLS_H264.name()));
			}

			VideoFile file;

			// HashMap iteration order is not specified, so the order of the MP4 entries after the
			// first stream is not fixed.
			for(String key : this.filesByFormat.keySet())
			{
				file = this.filesByFormat.get(key);

				if(file != null)
				{
					// Both checks ignore case, and a null codec or format simply fails to match.
					if("h264".equalsIgnoreCase(file.getCodec()) && "mp4".equalsIgnoreCase(file.getFormat()))
					{
						this.selectedStreams.add(file);
					}
				}
			}
		}
	}

	public VideoFile findFile(StreamFormat format)
	{
		// An empty map triggers a rebuild, so a video with no files rebuilds on every call and
		// returns null.
		if(filesByFormat.isEmpty())
		{
			selectStreams();
		}

		return filesByFormat.get(format.name());
	}

	public String getAdvertisingUrl()
	{
		// Gives null if the advertising block or its links are missing, and also if the tag entry
		// is missing.
		return this.advertising != null && this.advertising.links != null ? this.advertising.links.getTagUrl() : null;
	}

	/**
	 * Get all video files.
	 *
	 * @return List of all video files.
	 */
	public List<VideoFile> getFiles()
	{
		if(this.embedded != null && this.embedded.files != null)
		{
			// On every call, each file's id is overwritten with the video id in place. The
			// embedded list itself is returned, so changes to it show up here.
			for(VideoFile file : this.embedded.files)
			{
				file.setId(videoId);
			}

			return this.embedded.files;
		}

		return new ArrayList<>();
	}

	public String getDescriptionOrEmpty()
	{
		return this.description == null? "" : this.description;
	}

	/**
	 * Sets the DRM start position from the saved playback progress on each call.
	 */
	public DrmAsset getDrmAsset()
	{
		if(this.drm != null)
		{
			// With no saved play state, the DRM start is 0 ms.
			this.drm.setStartPosition(getPlaybackState() == null ? 0 : getPlaybackState().getTimecodeMillis());
		}

		return this.drm;
	}

	@Override
	public boolean equals(Object object)
	{
		// Videos with the same id are equal; otherwise this falls back to Object identity. This
		// matches hashCode, which uses only the id.
		return (object instanceof Video && this.videoId == ((Video)object).videoId) || super.equals(object);
	}

	@Override
	public int hashCode()
	{
		return Long.hashCode(videoId);
	}

	/**
	 * Get duration of video. If the duration is missing or not positive returns {@link Integer#MIN_VALUE}.
	 *
	 * @return Duration in milliseconds.
	 */
	public long getDurationMillis()
	{
		// For example, 125 seconds becomes 125000 ms; 0 or a missing block gives Integer.MIN_VALUE
		// widened to long.
		return (this.durationInfo != null && this.durationInfo.seconds > 0L? TimeUnit.SECONDS.toMillis(this.durationInfo.seconds) : Integer.MIN_VALUE);
	}

	public LiveStatus getLiveState()
	{
		return LiveStatus.fromString(liveStatus);
	}

	public String getDisplayTitle()
	{
		// name is used when present, and title only when name is null.
		return  this.name == null ? title : name;
	}

	public PlaybackState getPlaybackState()
	{
		return embedded != null? embedded.playState : null;
	}

	public MediaInfo.Builder buildDefaultRequest()
	{
		// Prefers DASH H.264 and falls back to HLS H.264; if neither exists, the preferred stream
		// passed on is null.
		StreamFormat preferFormat = StreamFormat.DASH_H264;

		VideoFile file = findFile(preferFormat);

		if(file == null)
		{
			preferFormat = StreamFormat.HLS_H264;
			file = findFile(preferFormat);
		}

		return buildRequest(getSelectedStreams(), file);
	}

	public MediaInfo.Builder buildRequest(List<MediaSource> streams, MediaSource preferredStream)
	{
		PlaybackState state = getPlaybackState();
		long startPosition = 0;

		if(state != null) {
			startPosition = state.getTimecodeMillis();
		}

		// getDrmAsset also sets the DRM start from the play state, so the DRM config and the
		// builder get the same start. toDrmConfig itself may return null.
		MediaDrmCallback config = getDrmAsset() == null ? null : getDrmAsset().toDrmConfig();
		// The advertising tag URL is passed as the play URL, and isLiveNow gives the live flag.
		return new MediaInfo.Builder(streams, preferredStream)
			.setVideoId(getId())
			.setSubtitles(getSubtitles())
			.setTitle(getDisplayTitle())
			.setDescription(getDescriptionOrEmpty())
			.setThumbnailUrl(getThumbnails() == null ? null : getThumbnails().getLarge())
			.setDurationMs(getDurationMillis())
			.setPlayUrl(getAdvertisingUrl())
			.setDrmConfig(config)
			.setStartPosition(startPosition)
			.setLive(isLiveNow());
	}

	public List<app.analytics.SubtitleTrack> getSubtitles()
	{
		List<app.analytics.SubtitleTrack> tracks = new ArrayList<>();

		for(SubtitleTrack track : getSubtitleTracks())
		{
			// Each track becomes a new base-class copy, so callers get a new list on every call.
			tracks.add(track.toBaseTrack());
		}

		return tracks;
	}

	public Thumbnails getThumbnails()
	{
        return this.thumbnail;
	}

	public long getId()
	{
        return this.videoId;
	}

	public List<MediaSource> getSelectedStreams()
	{
		if(selectedStreams.isEmpty()) {
			selectStreams();
		}

		return selectedStreams;
	}

	public boolean hasDrm()
	{
		return drm != null;
	}

	public Boolean isLiveNow()
	{
		// A null liveVideo counts as not live. Any status other than ended counts as live,
		// including unknown strings, which map to PENDING.
		return (Boolean.TRUE.equals(this.liveVideo) && this.getLiveState() != LiveStatus.ENDED);
	}

	public enum StreamFormat {
		HLS_H264("m3u8", "h264"),
		HLS_H265("m3u8", "h265"),
		HLS_4K_H264("m3u8_4k", "h264"),
		HLS_4K_H265("m3u8_4k", "h265"),
		DASH_H264("mpd", "h264"),
		DASH_H265("mpd", "h265");

		String format;
		String codec;

		StreamFormat(String name, String codec)
		{
			this.format = name;
			this.codec = codec;
		}

		/**
		 * A null codec is treated as h264; a null format matches nothing.
		 */
		public static StreamFormat find(String format, String codec) {
			if(format == null) {
				return null;
			}
			// The format is lowercased before matching, so "MPD" matches. Codecs other than h264
			// and h265, such as "vp9", return null.
			if(codec == null || "h264".equalsIgnoreCase(codec)) {
				switch(format.toLowerCase()) {
					case "m3u8":
						return HLS_H264;
					case "m3u8_4k":
						return HLS_4K_H264;
					case "mpd":
						return DASH_H264;
					default:
						return null;
				}
			} else if("h265".equalsIgnoreCase(codec)) {
				switch(format.toLowerCase()) {
					case "m3u8":
						return HLS_H265;
					case "m3u8_4k":
						return HLS_4K_H265;
					case "mpd":
						return DASH_H265;
					default:
						return null;
				}
			}

			return null;
		}
	}

	public enum LiveStatus
	{
		STARTED("started"),
		DISCONNECTED("disconnected"),
		ENDED("ended"),
		PENDING("pending");

		String name;

		LiveStatus(String name) {
			this.name = name;
		}

		public static LiveStatus fromString(String name) {
			// The match is exact and case-sensitive against the lower-case names; null or unknown
			// input gives PENDING.
			for(LiveStatus status : LiveStatus.values()) {
				if(status.name.equals(name))
					return status;
			}

			return LiveStatus.PENDING;
		}

		@Override
		public String toString() {
			return this.name;
		}
	}

	private class AdvertisingInfo {
		@SerializedName("_links")
		private PageLinks links;
	}

	private class SubtitleList {
		@SerializedName("subtitles")
		private List<SubtitleTrack> subtitles;
	}

	private class Embedded {
		@SerializedName("files")
		private List<VideoFile> files;

		@SerializedName("play_state")
		private PlaybackState playState;
	}

	private class Duration {

		/**
		 * Defaults to 0 when missing, which getDurationMillis treats as an unknown duration.
		 */
		@SerializedName("seconds")
		private long seconds;
	}
}
