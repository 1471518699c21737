package n1;

import kotlin.jvm.internal.FunctionReferenceImpl;

/** kotlin.jvm.internal.FunctionReferenceImpl: a reference to a function bound to the receiver b. */
public class g_2 extends FunctionReferenceImpl {
   public final Object b;

   public g_2(int arity, Object receiver, Class owner, String name, String signature) {
      super(arity, receiver, owner, name, signature, 0);
      b = receiver;
   }
}
