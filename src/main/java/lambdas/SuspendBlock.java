package lambdas;

import coroutines.Resumable;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/** Kotlin's SuspendLambda: the body of a suspending lambda, run by invokeSuspend. */
public abstract class SuspendBlock extends ContinuationImpl implements Resumable {
	protected SuspendBlock(Resumable completion) { super(completion); }

	/** A new instance of this body that resumes completion when it ends. */
	public abstract Resumable create(Resumable completion, Object value);
}
