package collections;

import java.util.Set;

/** Kotlin's Array.toSet(). */
public final class SetUtils {
	private SetUtils() {}

	public static <T> Set<T> toSet(T[] elements) { return ArrayUtils.toSet(elements); }
}
