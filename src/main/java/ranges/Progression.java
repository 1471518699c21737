package ranges;

import kotlin.ranges.IntProgression;

/** kotlin.ranges.IntProgression: first, last and step, with last fitted to the step as Kotlin does. */
public class Progression implements Iterable<Integer> {
	final IntProgression progression;
	public final int first;
	public final int last;
	public final int step;

	public Progression(int first, int last, int step) {
		progression = IntProgression.Companion.fromClosedRange(first, last, step);
		this.first = progression.getFirst();
		this.last = progression.getLast();
		this.step = progression.getStep();
	}

	@Override
	public ProgressionIterator iterator() { return new ProgressionIterator(progression.iterator()); }
}
