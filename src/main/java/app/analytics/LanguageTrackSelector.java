package app.analytics;

import android.util.Pair;

import f.c.b.c.d0;
import f.c.b.c.j1.q0;
import f.c.b.c.j1.r0;

/**
 * Track selector that picks tracks by an exact language string match, not by a scored best match.
 */
public final class LanguageTrackSelector extends f.c.b.c.l1.d_2 {

    private String preferredLanguage;

    public LanguageTrackSelector(f.c.b.c.l1.b.d_2 factory) {
        super(factory);
    }

    public final String getPreferredLanguage() {
        return preferredLanguage;
    }

    public final void setPreferredLanguage(String language) {
        // Re-running selection only on a real change avoids needless track reselection when the
        // same language is set twice.
        if (!i.t0.d.t.c(preferredLanguage, language)) {
            preferredLanguage = language;
            c();
        }
    }

    // Selects the first supported track matching the preferred language.
    @Override
    protected Pair<f.c.b.c.l1.j_2.a, f.c.b.c.l1.d_2.g_2> H(
            r0 groups,
            int[][] formatSupport,
            f.c.b.c.l1.d_2.d_3 params,
            String selectionData) {
        // With no preferred language nothing is forced and null is returned for this renderer.
        if (preferredLanguage == null || groups == null || formatSupport == null) {
            return null;
        }

        int groupsSize = groups.b;
        // Groups are scanned in order and the first group holding a matching track wins, so group
        // order decides ties.
        for (int groupIndex = 0; groupIndex < groupsSize; groupIndex++) {
            // A final copy is needed because the lambda below captures the group index.
            final int currentGroup = groupIndex;
            final q0 trackGroup = groups.a(currentGroup);

            final Integer selectedTrackIndex = findFirstMatch(trackGroup, track -> (
                            isTrackSupported(formatSupport, currentGroup, track)
                                    && i.t0.d.t.c(getLanguage(trackGroup, track), getPreferredLanguage())
                    )
            );

            if (selectedTrackIndex != null) {
                final d0 format = trackGroup.a(selectedTrackIndex);
                return Pair.create(
                        new f.c.b.c.l1.j_2.a(trackGroup, selectedTrackIndex),
                        new f.c.b.c.l1.d_2.g_2(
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

    /**
     * The second argument is the group index, whatever its name says.
     */
    private static boolean isTrackSupported(int[][] formatSupport, int previous, int track) {
        int trackSupportLevel = formatSupport[previous][track];
        return w(trackSupportLevel, true);
    }

    private static String getLanguage(q0 trackGroup, int track) {
        d0 format = trackGroup.a(track);
        return format.a;
    }

    private static Integer findFirstMatch(q0 trackGroup, i.t0.c.l_2<? super Integer, Boolean> matcher) {
        // Tracks are tried from 0 upward, so the lowest index that matches is returned.
        for (int track : i.x0.m_2.t(0, trackGroup.a)) {
            if (matcher.invoke(track)) {
                return track;
            }
        }
        return null;
    }

}
