/*
 * Maps a JSON links object whose entries each wrap an "href" string. Only the source and tag URLs
 * are exposed, and each returns null when its entry is absent.
 */
package app.video.model;

import com.google.gson.annotations.SerializedName;

class PageLinks
{

	@SerializedName("self")
	private Href self;

	@SerializedName("video_page")
	private Href videoPage;

	@SerializedName("tag")
	private Href tag;

	@SerializedName("source")
	private Href source;

	@SerializedName("files")
	private Href files;

	@SerializedName("site")
	private Href site;

	public PageLinks() { }

	public String getSourceUrl()
	{
		if(this.source != null)
		{
			return this.source.url;
		}

		return null;
	}

	public String getTagUrl()
	{
		if(this.tag != null)
		{
			return this.tag.url;
		}

		return null;
	}

	private class Href
	{
		@SerializedName("href")
		private String url;
	}
}
