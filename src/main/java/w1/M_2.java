package w1;

import java.util.concurrent.CancellationException;

import kotlinx.coroutines.Job;

/** kotlinx.coroutines.JobSupport as the app calls it: j cancels the job, l is its cancellation message. */
public final class M_2 implements E_2 {
   private final Job job;

   public M_2(Job job) {
      this.job = job;
   }

   /** cancelInternal(cause) */
   public void j(CancellationException cause) {
      job.cancel(cause);
   }

   /** cancellationExceptionMessage(): JobSupport's message. */
   public String l() {
      return "Job was cancelled";
   }
}
