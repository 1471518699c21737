/*
 * Holds up to 30 normalized names in recency order, oldest at index 0, guarded by the instance
 * lock in both public methods. Names are normalized before storage and lookup, so differences in
 * width, case or spacing do not create separate entries.
 */
package app.ixrebex.overlay;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import runtime.RuntimeChecks;
import text.CompiledRegex;
import kotlin.text.StringsKt;

public final class RecentNamesCache {

    public static final CompiledRegex WHITESPACE_PATTERN =
        new CompiledRegex("\\s+");

    public final ArrayList names;

    /**
     * Seeding goes through rememberName, so the initial list gets the same normalization,
     * duplicate removal and 30-entry cap.
     */
    public RecentNamesCache(List initialNames) {
        RuntimeChecks.checkParameter(initialNames, "initialNames");
        names = new ArrayList();
        Iterator iterator = initialNames.iterator();
        while (iterator.hasNext()) {
            rememberName((String) iterator.next());
        }
    }

    public final synchronized boolean containsName(String name) {
        String normalized = normalizeName(name);
        return normalized.length() > 0 && names.contains(normalized);
    }

    public final synchronized void rememberName(String name) {
        RuntimeChecks.checkParameter(name, "name");
        String normalized = normalizeName(name);
        if (normalized.length() == 0) {
            return;
        }
        // Removing first moves an existing name to the end instead of storing it twice.
        names.remove(normalized);
        names.add(normalized);
        while (names.size() > 30) {
            names.remove(0);
        }
    }

    /**
     * Example: "  ＡＢ   Cafe " becomes "ab cafe": NFKC turns fullwidth letters into plain ones,
     * trim drops the ends, whitespace runs collapse to one space, then root-locale lowercasing.
     */
    public static String normalizeName(String name) {
        String normalized = Normalizer.normalize(
            name,
            Normalizer.Form.NFKC
        );
        RuntimeChecks.checkValue(normalized, "normalize(...)");
        String trimmed = StringsKt.trim(normalized).toString();
        String collapsed =
            WHITESPACE_PATTERN.pattern.matcher(trimmed).replaceAll(" ");
        Locale locale = Locale.ROOT;
        RuntimeChecks.checkValue(locale, "ROOT");
        String lowercase = collapsed.toLowerCase(locale);
        RuntimeChecks.checkValue(lowercase, "toLowerCase(...)");
        return lowercase;
    }
}
