package b1;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

/** kotlin.collections.CollectionsKt members under the names the app calls. */
public final class l_2 {
   /** first() */
   public static Object A0(List list) {
      return CollectionsKt.first(list);
   }

   /** firstOrNull() */
   public static Object B0(List list) {
      return CollectionsKt.firstOrNull(list);
   }

   /** joinToString(separator, transform = transform); mask bit 32 leaves transform out. */
   public static String E0(Iterable items, CharSequence separator, Function1 transform, int mask) {
      return CollectionsKt.joinToString(items, separator, "", "", -1, "...", (mask & 32) != 0 ? null : transform);
   }

   /** last() */
   public static Object F0(List list) {
      return CollectionsKt.last(list);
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

   /** reversed() */
   public static List I0(Iterable items) {
      return CollectionsKt.reversed(items);
   }

   /** sorted() */
   public static List J0(Iterable items) {
      return CollectionsKt.sorted(items);
   }

   /** sortedWith(comparator) */
   public static List K0(Iterable items, Comparator comparator) {
      return CollectionsKt.sortedWith(items, comparator);
   }

   /** take(n) */
   public static List L0(Iterable items, int n) {
      return CollectionsKt.take(items, n);
   }

   /** toList() */
   public static List N0(Iterable items) {
      return CollectionsKt.toList(items);
   }

   /** toMutableList() */
   public static List P0(Iterable items) {
      return CollectionsKt.toMutableList(items);
   }

   /** toSet() */
   public static Set Q0(Iterable items) {
      return CollectionsKt.toSet(items);
   }

   /** distinct() */
   public static List w0(Iterable items) {
      return CollectionsKt.distinct(items);
   }

   /** drop(1): all but the first element. */
   public static List x0(Iterable items) {
      return CollectionsKt.drop(items, 1);
   }

   /** first() of any iterable, e.g. the oldest key of a LinkedHashMap. */
   public static Object z0(Iterable items) {
      return CollectionsKt.first(items);
   }
}
