package n1;

import kotlin.jvm.internal.Lambda;

/** kotlin.jvm.internal.Lambda, the base of the app's function objects. */
public abstract class i extends Lambda {
   public i(int arity) {
      super(arity);
   }
}
