package support;

import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.MainCoroutineDispatcher;

/** kotlinx.coroutines' Dispatchers.Main, with its immediate form as a field. */
public final class MainDispatcherHolder {
	public static final MainDispatcherHolder dispatcher = new MainDispatcherHolder();

	public final MainCoroutineDispatcher immediate = Dispatchers.getMain().getImmediate();

	private MainDispatcherHolder() {}
}
