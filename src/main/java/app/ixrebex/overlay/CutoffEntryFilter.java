/*
 * Function object that takes a map entry, casts its value to a1.d_2, reads field b as a Number and
 * returns whether its long value is at most cutoff.
 */
package app.ixrebex.overlay;

import java.util.Map;

// Matches map entries whose pair's second value is at or below the cutoff.
public final class CutoffEntryFilter extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public final int mode;

    public final long cutoff;

    public CutoffEntryFilter(int mode, long cutoff) {
        super(1);
        this.mode = mode;
        this.cutoff = cutoff;
    }

    @Override
    public final Object invoke(Object entry) {
        // Any mode other than 0 falls to the default branch, which runs the same test, so mode
        // never changes the result.
        switch (mode) {
            case 0: {
                Map.Entry entryObj = (Map.Entry) entry;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(entryObj, "it");
                // With cutoff 5, a b of 5 gives true and 6 gives false; a value that is not
                // a1.d_2, or a b that is not a Number, throws ClassCastException.
                return ((Number) ((a1.d_2) entryObj.getValue()).b).longValue() <= cutoff;
            }
            default: {
                Map.Entry entryObj = (Map.Entry) entry;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(entryObj, "it");
                return ((Number) ((a1.d_2) entryObj.getValue()).b).longValue() <= cutoff;
            }
        }
    }
}
