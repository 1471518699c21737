/*
 * Range form of NumberProgression with no members of its own.
 */
package ranges;

/** kotlin.ranges.IntRange. */
public final class NumberRange extends NumberProgression {
	public NumberRange(int first, int last, int step) { super(first, last, step); }
}
