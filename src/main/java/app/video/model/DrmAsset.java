/*
 * Holds the DRM details read from JSON: an asset id, a merchant, and a Widevine license URL nested
 * three levels deep. It also keeps a start position that the caller sets, and turns all of these
 * into a MediaDrmCallback for the player. setStartPosition has to run before toDrmConfig, because
 * the position is passed straight into DrmConfig.
 */
package app.video.model;

import com.google.gson.annotations.SerializedName;

import app.streaming.player.drm.DrmConfig;
import com.google.android.exoplayer2.drm.MediaDrmCallback;

public class DrmAsset
{
	@SerializedName("asset_id")
	private String assetId;

	@SerializedName("merchant")
	private String merchant;

	@SerializedName("widevine")
	private WidevineEntry widevine;

	private long startPosition;

	public String getAssetId()
	{
		return assetId;
	}

	public String getLicenseUrl()
	{
		// Walks widevine, then _links, then license, then href; a missing level at any step gives
		// null instead of an exception.
		if(widevine != null) {
			if(widevine.links != null) {
				if(widevine.links.license != null) {
					return widevine.links.license.url;
				}
			}
		}

		return null;
	}

	public MediaDrmCallback toDrmConfig()
	{
		try
		{
			return new DrmConfig(getLicenseUrl(), getMerchant(), getAssetId(), startPosition);

		} catch(IllegalArgumentException e)
		{
			// If DrmConfig rejects its arguments, the trace is printed and null is returned, so
			// callers must handle a null callback.
			e.printStackTrace();
		}

		return null;
	}

	public String getMerchant()
	{
        return merchant;
	}

	public void setStartPosition(long position)
	{
		this.startPosition = position;
	}

	private class WidevineEntry
	{
		@SerializedName("_links")
		private LicenseLinks links;
	}

	private class LicenseLinks
	{
		@SerializedName("license")
		private Href license;
	}

	private class Href
	{
		@SerializedName("href")
		private String url;
	}
}
