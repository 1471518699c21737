/*
 * Static wrappers over Kotlin's list and set builders; each method hands its arguments straight to
 * the Kotlin standard library.
 */
package collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

/** Kotlin's array and list builders (ArraysKt / CollectionsKt) under the names the app calls. */
public final class ArrayUtils {
	/**
	 * The private constructor keeps the class to static helpers only.
	 */
	private ArrayUtils() {}

	/**
	 * asList wraps the array itself rather than copying it, so a write through either one shows in
	 * both.
	 */
	@SafeVarargs
	public static <T> List<T> asList(T... elements) { return ArraysKt.asList(elements); }

	@SafeVarargs
	public static <T> List<T> listOf(T... elements) { return CollectionsKt.listOf(elements); }

	@SafeVarargs
	public static <T> List<T> mutableListOf(T... elements) { return CollectionsKt.mutableListOf(elements); }

	/** A new mutable list holding only element. */
	public static <T> ArrayList<T> toMutableList(T element) { return CollectionsKt.arrayListOf(element); }

	public static <T> Set<T> toSet(T[] elements) { return ArraysKt.toSet(elements); }

	public static Iterable<Integer> indices(Collection<?> collection) { return CollectionsKt.getIndices(collection); }

	/**
	 * Gives the size minus one, so an empty list yields -1.
	 */
	public static int lastIndex(List<?> list) { return CollectionsKt.getLastIndex(list); }
}
