package ranges;

/** kotlin.ranges.IntRange over indices, iterated by an IndexIterator. */
public class IndexRange extends Progression {
	public IndexRange(int first, int last, int step) { super(first, last, step); }

	@Override
	public IndexIterator iterator() { return new IndexIterator(first, last, step); }
}
