package v1;

import java.util.List;

import kotlin.ranges.IntRange;
import kotlin.text.StringsKt;

/** kotlin.text.StringsKt members under the names the app calls. */
public final class i {
   /** trim() */
   public static CharSequence A0(CharSequence text) {
      return StringsKt.trim(text);
   }

   /** trimEnd(c) */
   public static String B0(String text, char c) {
      return StringsKt.trimEnd(text, new char[]{c});
   }

   /** contains(other, ignoreCase) */
   public static boolean f0(CharSequence text, CharSequence other, boolean ignoreCase) {
      return StringsKt.contains(text, other, ignoreCase);
   }

   /** indexOf(string, startIndex, ignoreCase); mask bits 2 and 4 leave startIndex and ignoreCase out. */
   public static int k0(CharSequence text, String string, int startIndex, boolean ignoreCase, int mask) {
      return StringsKt.indexOf(text, string, (mask & 2) != 0 ? 0 : startIndex, (mask & 4) == 0 && ignoreCase);
   }

   /** indexOfAny(chars, startIndex, ignoreCase) */
   public static int l0(CharSequence text, char[] chars, int startIndex, boolean ignoreCase) {
      return StringsKt.indexOfAny(text, chars, startIndex, ignoreCase);
   }

   /** regionMatches: length chars of text from offset equal those of other from otherOffset. */
   public static boolean p0(CharSequence text, int offset, CharSequence other, int otherOffset, int length, boolean ignoreCase) {
      return StringsKt.regionMatches(text, offset, other, otherOffset, length, ignoreCase);
   }

   /** split(delimiters) */
   public static List<String> t0(CharSequence text, char[] delimiters) {
      return StringsKt.split(text, delimiters, false, 0);
   }

   /** split(delimiters) */
   public static List<String> u0(CharSequence text, String[] delimiters) {
      return StringsKt.split(text, delimiters, false, 0);
   }

   /** substring(range) */
   public static String v0(String text, IntRange range) {
      return StringsKt.substring(text, range);
   }

   /** substringAfter(':'), the whole text when it has no ':'. */
   public static String w0(String text) {
      return StringsKt.substringAfter(text, ':', text);
   }

   /** take(n): the first n chars of text (the arguments come in this order). */
   public static String y0(int n, String text) {
      return StringsKt.take(text, n);
   }
}
