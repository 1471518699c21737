/*
 * Static list helpers over Kotlin's collection functions; most hand their arguments straight on,
 * and a few add a default value or a pairing step.
 */
package collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import core.Pair;
import kotlin.collections.CollectionsKt;

/** Kotlin's CollectionsKt list operations under the names the app calls, the list first. */
public final class ListUtils {
	private ListUtils() {}

	public static <T> Iterable<T> asIterable(Iterable<T> iterable) { return iterable; }

	/** first's elements, then second's. */
	public static <T> ArrayList<T> combine(List<? extends T> first, List<? extends T> second) {
		// Copying first into a new list leaves both inputs untouched; [1,2] and [3] give [1,2,3].
		ArrayList<T> result = new ArrayList<>(first);
		CollectionsKt.addAll(result, second);
		return result;
	}

	public static <T> List<T> distinct(Iterable<? extends T> iterable) { return CollectionsKt.distinct(iterable); }

	/**
	 * drop(1) on an empty iterable gives an empty list instead of failing.
	 */
	public static <T> List<T> dropFirst(Iterable<? extends T> iterable) { return CollectionsKt.drop(iterable, 1); }

	public static <T> List<T> withoutFirst(Iterable<? extends T> iterable) { return dropFirst(iterable); }

	/**
	 * Throws NoSuchElementException when the list is empty; last below does the same.
	 */
	public static <T> T first(List<? extends T> list) { return CollectionsKt.first(list); }

	public static <T> T last(List<? extends T> list) { return CollectionsKt.last(list); }

	/** The elements between the first and the last. */
	public static <T> List<T> middle(List<T> list) { return list.subList(1, CollectionsKt.getLastIndex(list)); }

	/** joinToString with Kotlin's default-argument mask: bit 1 set means the default prefix. */
	public static <T> String joinToString(List<? extends T> list, String separator, CharSequence prefix, int mask) {
		// When mask bit 2 is set the prefix is left empty, so mask 2 with [a,b] and ", " gives "a,
		// b"; postfix, limit and truncation text stay at their defaults.
		return CollectionsKt.joinToString(list, separator, (mask & 2) != 0 ? "" : prefix, "", -1, "...", null);
	}

	public static <T> List<T> plusElement(Collection<? extends T> collection, T element) { return CollectionsKt.plus(collection, element); }

	public static <T> List<T> reversedCopy(Iterable<? extends T> iterable) { return CollectionsKt.reversed(iterable); }

	/**
	 * The sort is stable, so elements that the comparator ties keep their input order.
	 */
	public static <T> List<T> sortedWith(Iterable<? extends T> iterable, Comparator<? super T> comparator) {
		return CollectionsKt.sortedWith(iterable, comparator);
	}

	/**
	 * Throws IllegalArgumentException for a negative n, and gives the whole list when n is larger
	 * than its size.
	 */
	public static <T> List<T> take(Iterable<? extends T> iterable, int n) { return CollectionsKt.take(iterable, n); }

	public static <T> List<T> toList(Iterable<? extends T> iterable) { return CollectionsKt.toList(iterable); }

	public static <T> Set<T> toSet(Iterable<? extends T> iterable) { return CollectionsKt.toSet(iterable); }

	/** Each element paired with the next one. */
	public static List<Pair> zipWithNext(Iterable<?> iterable) {
		// [a,b,c] gives (a,b) and (b,c); fewer than two elements give an empty list.
		return CollectionsKt.zipWithNext(iterable, (a, b) -> new Pair(a, b));
	}
}
