/*
 * One file of a video, read from JSON, that acts as a MediaSource stream. validate asks the shared
 * SessionState to resolve the stream, then stores the resolved URL and whether it can be played.
 * getStreamType works out the stream kind from the method and format strings. Equality compares
 * quality, codec and method only.
 */
package app.video.model;

import com.google.gson.annotations.SerializedName;

import app.streaming.player.api.ForbiddenException;
import app.streaming.player.api.SessionState;
import app.streaming.player.api.StreamResponse;
import app.analytics.MediaInfo;
import app.analytics.MediaSource;
import app.analytics.PlayerException;

import java.sql.Date;

public class VideoFile extends MediaSource
{
	@SerializedName("id")
	private long id;

	@SerializedName("quality")
	private String quality;

	@SerializedName("method")
	private String method;

	@SerializedName("codec")
	private String codec;

	@SerializedName("format")
	private String format;

	@SerializedName("size")
	private FileSize size;

	@SerializedName("mime_type")
	private String mimeType2;

	@SerializedName("updated_at")
	private Date updatedAt;
	@SerializedName("created_at")
	private Date createdAt;

	@SerializedName("_links")
	private PageLinks links;

	/**
	 * Stays true until validate replaces it with the value from the stream response.
	 */
	private boolean playable = true;

	@Override
	public void validate() throws PlayerException
	{
		try {
			StreamResponse response = SessionState.getInstance().resolveStream(this);
			this.setUrl(response.getUrl());
			this.playable = response.isPlayable();
		} catch(Exception e) {
			// Any failure inside the try is rethrown. A message containing "403" becomes
			// ForbiddenException; anything else, including a null message, becomes PlayerException
			// with that message.
			if (e.getMessage() != null && e.getMessage().contains("403")) {
				throw new ForbiddenException(e.getMessage());
			} else throw new PlayerException(e.getMessage());
		}
	}

	@Override
	public MediaInfo.StreamType getStreamType() {
		if(getMethod() == null) {
			return MediaInfo.StreamType.OTHER;
		} else {
			// Substring checks run in order: "hls" in the method wins over "dash", so "dash_hls"
			// gives HLS. The format is checked for "ss" only when the method matches neither.
			if(getMethod().contains("hls")) {
				return MediaInfo.StreamType.HLS;
			} else if(getMethod().contains("dash")) {
				return MediaInfo.StreamType.DASH;
			} else if(getFormat() != null && getFormat().contains("ss")) {
				return MediaInfo.StreamType.SS;
			} else {
				return MediaInfo.StreamType.OTHER;
			}
		}
	}

	@Override
	public String getMimeType() {
		return this.mimeType2;
	}

	@Override
	public boolean isPlayable() {
		return this.playable;
	}

	@Override
	public boolean equals(Object object) {
		// The id, format, size and resolved URL take no part in equality.
		return object instanceof VideoFile && this.quality.equals(((VideoFile)object).getQuality()) && this.codec.equals(((VideoFile)object).getCodec()) && this.method.equals(((VideoFile)object).getMethod());
	}

	public String getCodec() {
		return this.codec;
	}

	public String getFormat() {
		return this.format;
	}

	public String getMethod() {
		return this.method;
	}

	public String getQuality() {
		return this.quality;
	}

	public String getLinkUrl() {
		return this.links != null ? this.links.getSourceUrl() : null;
	}

	public long getId() {
		return this.id;
	}

	public void setId(long id) {
		this.id = id;
	}

	@Override
	public String toString() {
		// For example, this gives "[format: mpd; codec: h264]".
		return String.format("[format: %s; codec: %s]", new Object[]{this.format, this.codec});
	}

	private class FileSize {
		@SerializedName("bytes")
		long bytes;

		private FileSize() {
		}
	}
}
