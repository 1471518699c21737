package collections;

import kotlin.collections.MapsKt;

/** Kotlin's MapsKt.mapCapacity: a hash capacity that holds expectedSize entries. */
public final class MapUtils {
	private MapUtils() {}

	public static int mapCapacity(int expectedSize) { return MapsKt.mapCapacity(expectedSize); }
}
