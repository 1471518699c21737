package v1;

import kotlin.text.StringsKt;

/** kotlin.text.StringsKt members (StringsJVM) under the names the app calls. */
public final class q_2 {
   /** endsWith(suffix, ignoreCase) */
   public static boolean U(String text, String suffix, boolean ignoreCase) {
      return StringsKt.endsWith(text, suffix, ignoreCase);
   }

   /** equals(other, ignoreCase = true) */
   public static boolean W(String text, String other) {
      return StringsKt.equals(text, other, true);
   }

   /** isBlank() */
   public static boolean X(CharSequence text) {
      return StringsKt.isBlank(text);
   }

   /** text.regionMatches(offset, other, otherOffset, length, ignoreCase) */
   public static boolean Y(int offset, int otherOffset, int length, String text, String other, boolean ignoreCase) {
      return StringsKt.regionMatches(text, offset, other, otherOffset, length, ignoreCase);
   }

   /** replace(oldChar, newChar) */
   public static String a0(String text, char oldChar, char newChar) {
      return StringsKt.replace(text, oldChar, newChar, false);
   }

   /** replace(oldValue, newValue) */
   public static String b0(String text, String oldValue, String newValue) {
      return StringsKt.replace(text, oldValue, newValue, false);
   }

   /** startsWith(prefix, ignoreCase) */
   public static boolean d0(String text, String prefix, boolean ignoreCase) {
      return StringsKt.startsWith(text, prefix, ignoreCase);
   }
}
