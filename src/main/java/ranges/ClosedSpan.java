/*
 * Closed integer range printed as first..last.
 */
package ranges;

/** kotlin.ranges.IntRange: first..last. */
public final class ClosedSpan extends IndexRange {
	/**
	 * first 1 above last with step 1 holds no element: 1 > 0 ends iteration at once.
	 */
	public static final ClosedSpan EMPTY = new ClosedSpan(1, 0, 1);

	public ClosedSpan(int first, int last, int step) { super(first, last, step); }

	@Override
	public String toString() { return first + ".." + last; }
}
