/*
 * Integer progression adding nothing to Progression, which fits last.
 */
package ranges;

/** kotlin.ranges.IntProgression. */
public class NumberProgression extends Progression {
	public NumberProgression(int first, int last, int step) { super(first, last, step); }
}
