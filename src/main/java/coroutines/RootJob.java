package coroutines;

import execution.ExecutionContext;
import kotlinx.coroutines.SupervisorKt;

/** kotlinx.coroutines' SupervisorJob(): a root job whose children fail independently. */
public final class RootJob extends ExecutionContext {
	public RootJob() { super(SupervisorKt.SupervisorJob(null)); }
}
