package ranges;

/** Kotlin's IntProgressionIterator, with hasNext also kept as a field. */
public class ProgressionIterator extends s1.e_2 {
	public boolean hasNext;

	ProgressionIterator(int first, int last, int step) {
		super(first, last, step);
		hasNext = c;
	}

	@Override
	public int nextInt() {
		int value = a();
		hasNext = c;
		return value;
	}
}
