/*
 * An immutable value for one text track: an id, a display name and the ExoPlayer Format it was
 * made from, as produced by TextTrackFactory.
 */
package app.analytics;

import com.google.android.exoplayer2.Format;

import java.util.Objects;

public final class TextTrack {
  private final String trackId;
  private final String name;
  private final Format format;

  public TextTrack(String id, String name, Format format) {
    this.trackId = id;
    this.name = name;
    this.format = format;
  }

  public final String getTrackId() {
    return this.trackId;
  }

  public final String getName() {
    return this.name;
  }

  /**
   * Two tracks are equal only when id, name and format all match, which are the same three fields
   * that hashCode combines.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof TextTrack)) return false;
    TextTrack other = (TextTrack)o;
    if (!Objects.equals(this.trackId, other.trackId)) return false;
    if (!Objects.equals(this.name, other.name)) return false;
    return Objects.equals(this.format, other.format);
  }

  /**
   * Combines the three field hashes in the usual multiply-by-31 way, so all three fields must be
   * non-null here.
   */
  @Override
  public int hashCode() {
    int result = this.trackId.hashCode();
    result = result * 31 + this.name.hashCode();
    return result * 31 + this.format.hashCode();
  }

  @Override
  public String toString() {
    return "TextTrack(id=" + this.trackId + ", name=" + this.name + ", format=" + this.format + ')';
  }
}
