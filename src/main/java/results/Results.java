package results;

import kotlin.Unit;

/** kotlin.Unit, passed as the first result a coroutine body is resumed with. */
public final class Results {
	private Results() {}

	public static final Unit EMPTY = Unit.INSTANCE;
}
