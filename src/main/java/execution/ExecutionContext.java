/*
 * Wraps a CoroutineContext and forwards get, plus, fold and minusKey to it unchanged. Subclasses
 * can therefore pass a job or another context to the constructor and be used wherever a context is
 * expected.
 */
package execution;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

/** A kotlin CoroutineContext: every member hands on to the context it wraps. */
public class ExecutionContext implements CoroutineContext {
	private final CoroutineContext context;

	public ExecutionContext(CoroutineContext context) { this.context = context; }

	@Override
	public <E extends Element> E get(Key<E> key) { return context.get(key); }

	/**
	 * Returns the wrapped context's result, so the combined context is no longer an
	 * ExecutionContext.
	 */
	@Override
	public CoroutineContext plus(CoroutineContext other) { return context.plus(other); }

	@Override
	public <R> R fold(R initial, Function2<? super R, ? super Element, ? extends R> operation) { return context.fold(initial, operation); }

	@Override
	public CoroutineContext minusKey(Key<?> key) { return context.minusKey(key); }
}
