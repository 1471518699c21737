package v1;

import java.util.List;

import kotlin.text.StringsKt;

/** kotlin.text.StringsKt members under the names the app calls. */
public final class i {
   /** trimEnd(c) */
   public static String B0(String text, char c) {
      return StringsKt.trimEnd(text, new char[]{c});
   }

   /** indexOf(string, startIndex, ignoreCase); mask bits 2 and 4 leave startIndex and ignoreCase out. */
   public static int k0(CharSequence text, String string, int startIndex, boolean ignoreCase, int mask) {
      return StringsKt.indexOf(text, string, (mask & 2) != 0 ? 0 : startIndex, (mask & 4) == 0 && ignoreCase);
   }

   /** split(delimiters) */
   public static List<String> t0(CharSequence text, char[] delimiters) {
      return StringsKt.split(text, delimiters, false, 0);
   }

   /** split(delimiters) */
   public static List<String> u0(CharSequence text, String[] delimiters) {
      return StringsKt.split(text, delimiters, false, 0);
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
