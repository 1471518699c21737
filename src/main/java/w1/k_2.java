package w1;

/** kotlinx.coroutines.Job.Key, the context key of a coroutine's Job; b is the key. */
public final class k_2 {
   public static final k_2 b = new k_2();

   private k_2() {
   }
}
