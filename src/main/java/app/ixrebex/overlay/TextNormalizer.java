/*
 * Turns free text into comparison keys. One helper strips combining marks and upper-cases the
 * text. The other maps a string to the single section letter it is grouped under.
 */
package app.ixrebex.overlay;

import java.text.Normalizer;
import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.CharRange;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

public abstract class TextNormalizer {
  /**
   * Matches runs of Unicode combining marks, which NFD decomposition splits off from their base
   * letters.
   */
  public static final Regex DIACRITICS = new Regex("\\p{M}+");

  public static final char sectionLetter(String value) {
    Character ch;
    String trimmed = StringsKt.trim(value).toString();
    Locale locale = Locale.ROOT;
    Intrinsics.checkNotNullExpressionValue(locale, "ROOT");
    String normalized = trimmed.toUpperCase(locale);
    Intrinsics.checkNotNullExpressionValue(normalized, "toUpperCase(...)");
    if (normalized.length() == 0) {
      ch = null;
    } else {
      ch = Character.valueOf(normalized.charAt(0));
    }
    // Returns '#' for an empty string or for any first character outside A–Z after upper-casing.
    // For example, " apple" gives 'A', while "42nd" and "Éclair" give '#', because accents are not
    // stripped here.
    return (ch == null || !new CharRange('A', 'Z').contains(ch.charValue())) ? '#' : ch.charValue();
  }

  public static final String normalizeKey(String value) {
    // Decomposes to NFD first, so "Éclair" becomes E plus a combining accent; DIACRITICS removes
    // the accent, giving "ECLAIR".
    String normalized = Normalizer.normalize(StringsKt.trim(value).toString(), Normalizer.Form.NFD);
    Intrinsics.checkNotNull(normalized);
    Regex regex = DIACRITICS;
    regex.getClass();
    String replaced = regex.replace(normalized, "");
    Intrinsics.checkNotNullExpressionValue(replaced, "replaceAll(...)");
    Locale locale = Locale.ROOT;
    Intrinsics.checkNotNullExpressionValue(locale, "ROOT");
    String uppercase = replaced.toUpperCase(locale);
    Intrinsics.checkNotNullExpressionValue(uppercase, "toUpperCase(...)");
    return uppercase;
  }
}
