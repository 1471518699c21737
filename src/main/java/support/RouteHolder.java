package support;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineScope;

/** kotlinx.coroutines' CoroutineScope(context): a scope over a context that carries a job. */
public final class RouteHolder implements CoroutineScope {
	private final CoroutineContext coroutineContext;

	public RouteHolder(CoroutineContext context) { coroutineContext = context; }

	@Override
	public CoroutineContext getCoroutineContext() { return coroutineContext; }
}
