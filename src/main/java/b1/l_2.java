package b1;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

/** kotlin.collections.CollectionsKt members under the names the app calls. */
public final class l_2 {
   /** joinToString(separator, transform = transform); mask bit 32 leaves transform out. */
   public static String E0(Iterable items, CharSequence separator, Function1 transform, int mask) {
      return CollectionsKt.joinToString(items, separator, "", "", -1, "...", (mask & 32) != 0 ? null : transform);
   }

   /** plus(elements): the collection followed by the elements. */
   public static List G0(Collection collection, Iterable elements) {
      ArrayList result = new ArrayList(collection);
      CollectionsKt.addAll(result, elements);
      return result;
   }

   /** plus(element) */
   public static ArrayList H0(Collection collection, Object element) {
      ArrayList result = new ArrayList(collection.size() + 1);
      result.addAll(collection);
      result.add(element);
      return result;
   }

   /** drop(1): all but the first element. */
   public static List x0(Iterable items) {
      return CollectionsKt.drop(items, 1);
   }
}
