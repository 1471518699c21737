package b1;

import java.util.List;

import kotlin.collections.CollectionsKt;

/** kotlin's empty list (EmptyList). */
public final class t_2 {
   public static final List a = CollectionsKt.emptyList();
}
