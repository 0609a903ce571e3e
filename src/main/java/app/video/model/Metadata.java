/*
 * Value holder for the series, playlist, custom ad link and movie names read from JSON. It has
 * field-by-field equality, hashing and a string form. The six-argument constructor replaces with
 * null each argument whose mask bit is set and ignores the marker. The no-argument constructor
 * goes through it with every bit set. Kotlin's Intrinsics.areEqual gives null-safe comparison of
 * each field pair.
 */
package app.video.model;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class Metadata
{
    @SerializedName("series_name")
    private String seriesName;

    @SerializedName("playlist_name")
    private String playlistName;

    @SerializedName("custom_ad_link")
    private String customAdLink;

    @SerializedName("movie_name")
    private String movieName;

    public Metadata() {
        // Mask 15 is 1|2|4|8, so all four fields start null whatever is passed.
        this(null, null, null, null, 15, null);
    }

    public Metadata(String seriesName, String playlistName, String customAdLink, String movieName) {
        this.seriesName = seriesName;
        this.playlistName = playlistName;
        this.customAdLink = customAdLink;
        this.movieName = movieName;
    }

    // Every bit set in mask leaves the matching field null.
    public Metadata(String seriesName, String playlistName, String customAdLink, String movieName, int mask, DefaultConstructorMarker marker) {
        // For example, mask 5 (bits 1 and 4) clears seriesName and customAdLink and keeps
        // playlistName and movieName as passed.
        this((mask & 1) != 0 ? null : seriesName, (mask & 2) != 0 ? null : playlistName, (mask & 4) != 0 ? null : customAdLink, (mask & 8) != 0 ? null : movieName);
    }

    @Override
    public String toString() {
        return "Metadata(seriesName=" + this.seriesName + ", playlistName=" + this.playlistName + ", customAdLink=" + this.customAdLink + ", movieName=" + this.movieName + ')';
    }

    @Override
    public int hashCode() {
        // Folds the four fields in declaration order with multiplier 31 and counts a null field as
        // 0, so an all-null instance hashes to 0. Equal objects always give equal hashes, since
        // both methods use the same four fields.
        String value = this.seriesName;
        int result = value != null ? value.hashCode() : 0;
        value = this.playlistName;
        result *= 31;
        result += value != null ? value.hashCode() : 0;
        value = this.customAdLink;
        result *= 31;
        result += value != null ? value.hashCode() : 0;
        value = this.movieName;
        result *= 31;
        result += value != null ? value.hashCode() : 0;
        return result;
    }

    @Override
    public boolean equals(Object object) {
        // The same reference is equal at once. Otherwise the other object must be a Metadata whose
        // four fields match pairwise, with null matching only null.
        if (this != object) {
            if (object instanceof Metadata) {
                Metadata other = (Metadata)object;
                if (Intrinsics.areEqual(this.seriesName, other.seriesName) && Intrinsics.areEqual(this.playlistName, other.playlistName) && Intrinsics.areEqual(this.customAdLink, other.customAdLink) && Intrinsics.areEqual(this.movieName, other.movieName)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }
}
