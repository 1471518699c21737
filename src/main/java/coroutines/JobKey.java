package coroutines;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.Job;

/** kotlinx.coroutines' Job.Key, the context key of a coroutine's job. */
public final class JobKey {
	private JobKey() {}

	public static final CoroutineContext.Key<Job> INSTANCE = Job.Key;
}
