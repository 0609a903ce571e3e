/*
 * Extends ExoPlayer's DefaultTrackSelector so that text tracks are chosen by a stored preferred
 * value. Setting a new value invalidates the current selection. selectTextTrack then scans groups
 * and tracks in order for the first supported track whose format id equals that value. With no
 * preferred value, this override selects no text track.
 */
package app.analytics;

import android.util.Pair;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;

import java.util.Objects;

import kotlin.jvm.functions.Function1;

public final class LanguageTrackSelector extends DefaultTrackSelector {

    private String preferredLanguage;

    public LanguageTrackSelector(AdaptiveTrackSelection.Factory factory) {
        super(factory);
    }

    public final String getPreferredLanguage() {
        return preferredLanguage;
    }

    /**
     * An equal value, including null replacing null, skips invalidate, so no new selection is
     * triggered.
     */
    public final void setPreferredLanguage(String language) {
        if (!Objects.equals(preferredLanguage, language)) {
            preferredLanguage = language;
            invalidate();
        }
    }

    // Selects the first supported track matching the preferred language.
    @Override
    protected Pair<ExoTrackSelection.Definition, TextTrackScore> selectTextTrack(
            TrackGroupArray groups,
            int[][] formatSupport,
            Parameters params,
            String selectionData) {
        // These cases return no selection; the superclass's text selection is not consulted.
        if (preferredLanguage == null || groups == null || formatSupport == null) {
            return null;
        }

        int groupsSize = groups.length;
        for (int groupIndex = 0; groupIndex < groupsSize; groupIndex++) {
            final int currentGroup = groupIndex;
            final TrackGroup trackGroup = groups.get(currentGroup);

            // formatSupport is indexed by group and then by track, in the same order as groups, so
            // currentGroup and track address the same format.
            final Integer selectedTrackIndex = findFirstMatch(trackGroup, track -> (
                            isTrackSupported(formatSupport, currentGroup, track)
                                    && Objects.equals(getLanguage(trackGroup, track), getPreferredLanguage())
                    )
            );

            if (selectedTrackIndex != null) {
                final Format format = trackGroup.getFormat(selectedTrackIndex);
                return Pair.create(
                        new ExoTrackSelection.Definition(trackGroup, selectedTrackIndex),
                        new TextTrackScore(
                                format,
                                params,
                                formatSupport[currentGroup][selectedTrackIndex],
                                selectionData
                        )
                );
            }
        }
        return null;
    }

    private static boolean isTrackSupported(int[][] formatSupport, int previous, int track) {
        int trackSupportLevel = formatSupport[previous][track];
        // Passing true counts tracks that exceed the device's capabilities as supported, along
        // with fully handled ones.
        return isSupported(trackSupportLevel, true);
    }

    private static String getLanguage(TrackGroup trackGroup, int track) {
        Format format = trackGroup.getFormat(track);
        // The value compared with the preferred language is the format's id.
        return format.id;
    }

    /**
     * Returns the lowest matching track index, boxed, or null when no track matches or the group
     * is empty.
     */
    private static Integer findFirstMatch(TrackGroup trackGroup, Function1<? super Integer, Boolean> matcher) {
        for (int track = 0; track < trackGroup.length; track++) {
            if (matcher.invoke(track)) {
                return track;
            }
        }
        return null;
    }

}
