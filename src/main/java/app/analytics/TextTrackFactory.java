/*
 * Turns lists of ExoPlayer Formats into TextTrack values with display names, one track per format
 * in list order, through the shared INSTANCE. In every track, a missing format id becomes an empty
 * string.
 */
package app.analytics;

import com.google.android.exoplayer2.Format;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class TextTrackFactory {
  public static final TextTrackFactory INSTANCE = new TextTrackFactory();

  private TextTrackFactory() {}

  public final List<TextTrack> fromClosedCaptions(List<Format> closedCaptions) {
    int nextIndex = 0;
    List<TextTrack> tracks = new ArrayList<>(closedCaptions.size());
    Iterator<Format> iterator = closedCaptions.iterator();
    while (iterator.hasNext()) {
      TextTrack track;
      Format format = iterator.next();
      int index = nextIndex++;
      // A single caption track is named just "CC". With several, each is named "<language> [CC]"
      // or, when it has no language, "CC n" by its 1-based position, so the second of two
      // unlabeled formats becomes "CC 2".
      boolean isMultiTranslation = (closedCaptions.size() > 1);
      if (isMultiTranslation) {
        // Tracks without a language are numbered from 1
        String autoSubsName = (format.language == null) ? ("CC " + (index + 1)) : format.language + " [CC]";
        track = new TextTrack((format.id != null) ? format.id : "",
                autoSubsName, format);
      } else {
        track = new TextTrack((format.id != null) ? format.id : "",
                "CC", format);
      }

      tracks.add(track);
    }

    return tracks;
  }

  public final List<TextTrack> fromSubtitles(List<Format> subtitles) {
    List<TextTrack> tracks = new ArrayList<>(subtitles.size());
    Iterator<Format> iterator = subtitles.iterator();
    while (iterator.hasNext()) {
      Format format = iterator.next();
      // Languages of up to three characters are codes and get an English display name
      String localeLanguage = (format.language.length() > 3) == true ? format.language : null;
      if (localeLanguage == null) {
        localeLanguage = new Locale(format.language).getDisplayLanguage(Locale.US);
      }

      TextTrack textTrack = new TextTrack((format.id != null) ? format.id : "", localeLanguage,
              format);
      tracks.add(textTrack);
    }

    return tracks;
  }
}
