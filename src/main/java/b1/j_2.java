package b1;

import java.util.List;
import java.util.Set;

import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function1;

/** kotlin.collections.ArraysKt members under the names the app calls. */
public final class j_2 {
   /** filterNotNull(): its one caller (ThemeMenuListener) tints each entry of getCompoundDrawables(), whose empty slots are null. */
   public static <T> List<T> p0(T[] array) {
      return ArraysKt.filterNotNull(array);
   }

   /** joinToString(separator = "", transform): each byte mapped by transform, joined. */
   public static String q0(byte[] bytes, Function1 transform) {
      return ArraysKt.joinToString(bytes, "", "", "", -1, "...", transform);
   }

   /** toSet() */
   public static <T> Set<T> s0(T[] array) {
      return ArraysKt.toSet(array);
   }
}
