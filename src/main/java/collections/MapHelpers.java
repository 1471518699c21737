package collections;

/** Kotlin's MapsKt.mapCapacity. */
public final class MapHelpers {
	private MapHelpers() {}

	public static int capacityFor(int expectedSize) { return MapUtils.mapCapacity(expectedSize); }
}
