package b1;

import java.util.List;

import kotlin.collections.CollectionsKt;

/** MutableList.sort(): sorts the list in place by natural order. */
public final class q_2 {
   public static void r0(List list) {
      CollectionsKt.sort(list);
   }
}
