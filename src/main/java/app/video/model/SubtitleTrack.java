/*
 * Subtitle track read from JSON that fills the base class's default language and URLs on first
 * read and caches them in the superclass. Spaces in the srt and vtt hrefs are encoded as %20.
 * toBaseTrack copies the label, both URLs and the language into a plain base-class instance.
 */
package app.video.model;

import com.google.gson.annotations.SerializedName;

public class SubtitleTrack extends app.analytics.SubtitleTrack
{

	@SerializedName("label")
	private String label;

	@SerializedName("kind")
	private String kind;

	@SerializedName("srclang")
	private String srclang;

	@SerializedName("language")
	private String language2;

	@SerializedName("_links")
	private SubtitleLinks links;

	@Override
	public String getDefaultLanguage()
	{
		if(super.getDefaultLanguage() == null)
		{
			// srclang wins over language. If both are null, null is stored, so the lookup runs
			// again on every call.
			super.setDefaultLanguage(srclang == null ? language2 : srclang);
		}

		return super.getDefaultLanguage();
	}

	@Override
	public String getLanguage()
	{
		return label;
	}

	@Override
	public String getUrl()
	{
		if(super.getUrl() == null)
		{
			// Only spaces are encoded: "a b.srt" becomes "a%20b.srt", and other characters stay as
			// they are.
			super.setUrl(links != null && links.srt != null && links.srt.url != null ? links.srt.url.replaceAll(" ", "%20") : null);
		}

		return super.getUrl();
	}

	@Override
	public String getVttUrl()
	{
		if(super.getVttUrl() == null)
		{
			super.setVttUrl(links != null && links.vtt != null && links.vtt.url != null ? links.vtt.url.replaceAll(" ", "%20") : null);
		}

		return super.getVttUrl();
	}

	public app.analytics.SubtitleTrack toBaseTrack()
	{
		app.analytics.SubtitleTrack track = new app.analytics.SubtitleTrack(label, getUrl(), getVttUrl());
		// Works the language out again from the JSON fields, so the copy does not depend on
		// earlier calls to getDefaultLanguage.
		track.setDefaultLanguage(srclang == null ? language2 : srclang);
		return track;
	}

	private class SubtitleLinks
	{
		@SerializedName("srt")
		private Href srt;

		@SerializedName("vtt")
		private Href vtt;
	}

	private class Href
	{
		@SerializedName("href")
		private String url;
	}
}
