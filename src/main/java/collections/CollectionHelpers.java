package collections;

import java.util.Collection;

import kotlin.collections.CollectionsKt;

/** Kotlin's CollectionsKt.addAll, elements first. */
public final class CollectionHelpers {
	private CollectionHelpers() {}

	/** Adds every element to target. */
	public static <T> boolean addAll(Iterable<? extends T> elements, Collection<? super T> target) {
		return CollectionsKt.addAll(target, elements);
	}
}
