package lambdas;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/** Kotlin's SuspendLambda: the body of a suspending lambda, run by invokeSuspend. */
public abstract class SuspendBlock extends ContinuationImpl {
	protected SuspendBlock(Continuation completion) { super(completion); }

	/** A new instance of this body that resumes completion when it ends. */
	public abstract Continuation create(Continuation completion, Object value);
}
