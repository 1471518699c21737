package coroutines;

import execution.ExecutionContext;
import kotlinx.coroutines.JobKt;

/** kotlinx.coroutines' Job(): a new job with no parent. */
public final class StandaloneJob extends ExecutionContext {
	public StandaloneJob() { super(JobKt.Job(null)); }
}
