package a1;

import app.callbacks.NoArgAction;
import kotlin.Lazy;
import kotlin.LazyKt;

/** kotlin.Lazy made by lazy(initializer): a() runs the initializer once, synchronized, and keeps its value. */
public final class g_2 {
   private final Lazy lazy;

   public g_2(NoArgAction initializer) {
      lazy = LazyKt.lazy(initializer::invoke);
   }

   public Object a() {
      return lazy.getValue();
   }
}
