package b1;

import kotlin.collections.CollectionsKt;

/** collectionSizeOrDefault(10): the size of a collection, else 10, as a capacity hint. */
public final class n_2 {
   public static int q0(Iterable items) {
      return CollectionsKt.collectionSizeOrDefault(items, 10);
   }
}
