package g1;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * A coroutine body in the manner of kotlin's SuspendLambda: a(completion, value) is create and
 * g(result) is invokeSuspend.
 */
public abstract class e_2 extends ContinuationImpl {
   public e_2(Continuation completion) {
      super(completion);
   }

   public abstract Continuation a(Continuation completion, Object value);

   public abstract Object g(Object result);

   @Override
   public Continuation create(Object value, Continuation completion) {
      return a(completion, value);
   }

   @Override
   protected Object invokeSuspend(Object result) {
      return g(result);
   }
}
