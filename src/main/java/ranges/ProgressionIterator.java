package ranges;

import java.util.Iterator;

import kotlin.collections.IntIterator;

/** Kotlin's IntProgressionIterator, with hasNext also kept as a field. */
public class ProgressionIterator implements Iterator<Integer> {
	private final IntIterator iterator;
	public boolean hasNext;

	ProgressionIterator(IntIterator iterator) {
		this.iterator = iterator;
		hasNext = iterator.hasNext();
	}

	public int nextInt() {
		int value = iterator.nextInt();
		hasNext = iterator.hasNext();
		return value;
	}

	@Override
	public boolean hasNext() { return hasNext; }

	@Override
	public Integer next() { return nextInt(); }
}
