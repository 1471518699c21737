/*
 * Two-argument function whose behaviour depends on kind, with state as its parameter. Kind 0
 * compares two a1.h values by their string components using a Collator. Kind 1 finds the next
 * occurrence of any of a set of characters. Other kinds find the earliest occurrence of any string
 * from a list. The two search kinds return null when nothing is found, or a pair of the match
 * index and the matched length.
 */
package app.ixrebex.overlay;

import java.text.Collator;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public final class TextSearchFunction extends kotlin.jvm.internal.Lambda implements m1.p_2 {
    public final int kind;
    /**
     * Its type depends on kind: a Collator for 0, a char array for 1, and a List of strings
     * otherwise.
     */
    public final Object state;

    public TextSearchFunction(Object state, int kind) {
        super(2);
        this.kind = kind;
        this.state = state;
    }

    @Override // m1.p_2
    public final Object e(Object obj, Object arg) {
        switch (kind) {
            case 0: {
                a1.h first = (a1.h) obj;
                a1.h second = (a1.h) arg;
                // Only the b components are compared, so the Collator's locale ordering decides
                // the sort and the rest of each value is ignored.
                return Integer.valueOf(((Collator) state).compare((String) first.b, (String) second.b));
            }
            case 1: {
                CharSequence text = (CharSequence) obj;
                int startIndex = ((Number) arg).intValue();
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(text, "$this$$receiver");
                // Case-sensitive search from startIndex; every match is one character long, hence
                // the fixed length 1. For example, "a,b" with chars {','} from 0 gives (1, 1).
                int index = kotlin.text.StringsKt.indexOfAny(text, (char[]) state, startIndex, false);
                if (index < 0) {
                    return null;
                }
                return new a1.d_2(Integer.valueOf(index), 1);
            }
            default: {
                CharSequence text = (CharSequence) obj;
                int startIndex = ((Number) arg).intValue();
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(text, "$this$$receiver");
                List list = (List) state;
                a1.d_2 match;
                search:
                {
                    // A single search string takes a shorter path through v1.i.k0 instead of the
                    // per-position scan below.
                    if (list.size() == 1) {
                        int size = list.size();
                        if (size == 0) {
                            throw new NoSuchElementException("List is empty.");
                        }
                        if (size != 1) {
                            throw new IllegalArgumentException("List has more than one element.");
                        }
                        String single = (String) list.get(0);
                        int index = v1.i.k0(text, single, startIndex, false, 4);
                        match = index >= 0 ? new a1.d_2(Integer.valueOf(index), single) : null;
                    } else {
                        // A negative start is clamped to 0. Each position from there up to the
                        // range's last value is then tried in turn, and at each position the list
                        // is checked in order.
                        startIndex = startIndex < 0 ? 0 : startIndex;
                        s1.d_2 range = new s1.f_2(startIndex, text.length(), 1);
                        int step = range.c;
                        int last = range.b;
                        if (step > 0 && startIndex <= last || step < 0 && last <= startIndex) {
                            int position = startIndex;
                            // The scan is the same on both branches; only the region comparison
                            // differs, with v1.q_2.Y used for String text and Kotlin's
                            // CharSequence regionMatches with case sensitivity otherwise.
                            if (text instanceof String) {
                                while (true) {
                                    Iterator candidates = list.iterator();
                                    String candidate = null;
                                    while (candidates.hasNext()) {
                                        String s = (String) candidates.next();
                                        // The first list entry that matches at this position wins,
                                        // even if a longer entry would also match there. For
                                        // example, in "a,b;c" with [",", ";"] from 2, position 3
                                        // matches ";" and gives (3, 1).
                                        if (v1.q_2.Y(0, position, s.length(), s, (String) text, false)) {
                                            candidate = s;
                                            break;
                                        }
                                    }
                                    if (candidate != null) {
                                        match = new a1.d_2(Integer.valueOf(position), candidate);
                                        break search;
                                    }
                                    // Stops after the last position has been tried; with an empty
                                    // list no entry can ever match, so the result is null.
                                    if (position == last) {
                                        break;
                                    }
                                    position += step;
                                }
                            } else {
                                while (true) {
                                    Iterator candidates = list.iterator();
                                    String candidate = null;
                                    while (candidates.hasNext()) {
                                        String s = (String) candidates.next();
                                        if (kotlin.text.StringsKt.regionMatches(s, 0, text, position, s.length(), false)) {
                                            candidate = s;
                                            break;
                                        }
                                    }
                                    if (candidate != null) {
                                        match = new a1.d_2(Integer.valueOf(position), candidate);
                                        break search;
                                    }
                                    if (position == last) {
                                        break;
                                    }
                                    position += step;
                                }
                            }
                            match = null;
                        } else {
                            match = null;
                        }
                    }
                }
                if (match == null) {
                    return null;
                }
                // Replace the matched text by its length
                return new a1.d_2(match.a, Integer.valueOf(((String) match.b).length()));
            }
        }
    }
}
