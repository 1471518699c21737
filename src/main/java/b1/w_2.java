package b1;

import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

/** mapOf(pairs): a map keeping the pairs' order, built from the app's pairs. */
public final class w_2 {
   public static Map l0(a1.d_2[] pairs) {
      Pair[] entries = new Pair[pairs.length];
      for (int i = 0; i < pairs.length; i++) entries[i] = new Pair(pairs[i].a, pairs[i].b);
      return MapsKt.mapOf(entries);
   }
}
