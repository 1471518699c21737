package ranges;

/** Kotlin's IntIterator over indices: nextIndex() and a hasNext field. */
public final class IndexIterator extends ProgressionIterator {
	IndexIterator(int first, int last, int step) { super(first, last, step); }

	public int nextIndex() { return nextInt(); }
}
