package T;

import java.util.List;
import java.util.Set;

import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.collections.builders.ListBuilder;

/** Kotlin stdlib members under the names the app calls: listOf, setOf, throwOnFailure, build. */
public final class q_2 {
   /** listOf(element) */
   public static <E> List<E> N(E element) {
      return CollectionsKt.listOf(element);
   }

   /** setOf(elements) */
   public static <E> Set<E> d0(E[] elements) {
      return SetsKt.setOf(elements);
   }

   /** Result.throwOnFailure(): rethrows the exception a failed result holds. */
   public static void e0(Object result) {
      ResultKt.throwOnFailure(result);
   }

   /** build(builder): the list built by buildList, read-only from then on. */
   public static ListBuilder f(ListBuilder builder) {
      return (ListBuilder) CollectionsKt.build(builder);
   }
}
