package b1;

import java.util.Set;

import kotlin.collections.SetsKt;

/** kotlin's empty set (EmptySet). */
public final class v_2 {
   public static final Set a = SetsKt.emptySet();
}
