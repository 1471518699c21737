package w1;

import java.util.concurrent.CancellationException;

/** kotlinx.coroutines' JobCancellationException: the cause job is cancelled with. */
public final class F extends CancellationException {
   public F(String message, Throwable cause, M_2 job) {
      super(message);
      initCause(cause);
   }
}
