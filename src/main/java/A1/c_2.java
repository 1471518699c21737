package A1;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Job;

/** kotlinx.coroutines' ContextScope: a CoroutineScope whose context is held in a. */
public final class c_2 implements CoroutineScope {
   public final Context a;

   public c_2(CoroutineContext context) {
      a = new Context(context);
   }

   @Override
   public CoroutineContext getCoroutineContext() {
      return a.context;
   }

   @Override
   public String toString() {
      return "CoroutineScope(coroutineContext=" + a.context + ')';
   }

   /** The scope's CoroutineContext; e(key) is get(key). */
   public static final class Context {
      final CoroutineContext context;

      Context(CoroutineContext context) {
         this.context = context;
      }

      /** The context's Job (the only key w1.k_2 stands for), or null. */
      public w1.E_2 e(w1.k_2 key) {
         Job job = context.get(Job.Key);
         return job == null ? null : new w1.M_2(job);
      }
   }
}
