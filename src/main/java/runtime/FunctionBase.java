package runtime;

import kotlin.jvm.internal.Lambda;

/** Kotlin's Lambda: the base of a function object of the given arity. */
public abstract class FunctionBase extends Lambda {
	protected FunctionBase(int arity) { super(arity); }
}
