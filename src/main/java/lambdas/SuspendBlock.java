package lambdas;

import coroutines.Resumable;
import kotlin.coroutines.jvm.internal.SuspendLambda;

/** Kotlin's SuspendLambda: the body of a suspending lambda of two arguments, run by invokeSuspend. */
public abstract class SuspendBlock extends SuspendLambda implements Resumable {
	protected SuspendBlock(Resumable completion) { super(2, completion); }

	/** A new instance of this body that resumes completion when it ends. */
	public abstract Resumable create(Resumable completion, Object value);
}
