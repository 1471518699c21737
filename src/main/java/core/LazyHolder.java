package core;

import app.callbacks.NoArgAction;
import kotlin.Lazy;
import kotlin.LazyKt;

/** kotlin.Lazy (synchronized): the initializer runs once, on the first get(). */
public final class LazyHolder<T> {
	private final Lazy<T> lazy;

	@SuppressWarnings("unchecked")
	public LazyHolder(NoArgAction initializer) { lazy = LazyKt.lazy(() -> (T) initializer.invoke()); }

	public T get() { return lazy.getValue(); }
}
