/*
 * Builds single-use sequences from iterators.
 */
package sequences;

import java.util.Iterator;

import kotlin.sequences.Sequence;

/** Kotlin's SequencesKt.asSequence(Iterator). */
public final class Sequences {
	/**
	 * Holds only static methods, so it is never instantiated.
	 */
	private Sequences() {}

	/**
	 * The returned sequence shares the caller's iterator; elements consumed elsewhere are not seen
	 * again.
	 */
	public static <T> Sequence<T> asSequence(Iterator<? extends T> iterator) { return new IteratorSequence<>(iterator); }
}
