package ranges;

/** kotlin.ranges.IntRange, iterated with for-each. */
public final class IntRange extends Progression {
	public IntRange(int first, int last, int step) { super(first, last, step); }
}
