package ranges;

import kotlin.collections.IntIterator;

/** Kotlin's IntIterator over indices: nextIndex() and a hasNext field. */
public final class IndexIterator extends ProgressionIterator {
	IndexIterator(IntIterator iterator) { super(iterator); }

	public int nextIndex() { return nextInt(); }
}
