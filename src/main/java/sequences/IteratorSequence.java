package sequences;

import java.util.Iterator;

import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

/** Kotlin's Iterator.asSequence(): a sequence over one iterator, which can be iterated only once. */
public final class IteratorSequence<T> implements Sequence<T> {
	private final Sequence<T> sequence;

	public IteratorSequence(Iterator<? extends T> iterator) { sequence = SequencesKt.asSequence(iterator); }

	@Override
	public Iterator<T> iterator() { return sequence.iterator(); }
}
