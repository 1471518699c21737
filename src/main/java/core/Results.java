package core;

import kotlin.Unit;

/** kotlin.Unit, the value a callback returns when it has nothing to return. */
public final class Results {
	private Results() {}

	public static final Unit INSTANCE = Unit.INSTANCE;
	public static final Unit UNIT = Unit.INSTANCE;
}
