package b1;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

/** MutableIterable.removeAll(predicate): removes every element the predicate accepts. */
public final class r_2 {
   public static boolean u0(Iterable items, Function1 predicate) {
      return CollectionsKt.removeAll(items, predicate);
   }
}
