/*
 * Three thumbnail image URLs read from JSON; only the large one is exposed.
 */
package app.video.model;

import com.google.gson.annotations.SerializedName;

public class Thumbnails
{
	@SerializedName("small")
	private String small;

	@SerializedName("medium")
	private String medium;

	@SerializedName("large")
	private String large;

	public String getLarge()
	{
		return large;
	}
}
