package sequences;

import java.util.Iterator;

/** Kotlin's SequencesKt.asSequence(Iterator). */
public final class Sequences {
	private Sequences() {}

	public static <T> LazySequence<T> asSequence(Iterator<? extends T> iterator) { return new IteratorSequence<>(iterator); }
}
