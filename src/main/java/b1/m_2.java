package b1;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

/** listOf / arrayListOf over an array, under the names the app calls. */
public final class m_2 {
   /** listOf(elements) */
   public static <T> List<T> m0(T[] elements) {
      return CollectionsKt.listOf(elements);
   }

   /** arrayListOf(elements) */
   public static <T> ArrayList<T> n0(T[] elements) {
      return CollectionsKt.arrayListOf(elements);
   }
}
