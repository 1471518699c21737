package collections;

import kotlin.collections.CollectionsKt;

/** Kotlin's collectionSizeOrDefault(10): the size of a collection, 10 for other iterables. */
public final class CollectionUtils {
	private CollectionUtils() {}

	public static int sizeOrDefault(Iterable<?> iterable) { return CollectionsKt.collectionSizeOrDefault(iterable, 10); }
}
