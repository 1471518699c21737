package ranges;

/** kotlin.ranges.IntProgression: first, last and step, with last fitted to the step as Kotlin does. */
public class Progression extends s1.f_2 {
	public final int first;
	public final int last;
	public final int step;

	public Progression(int first, int last, int step) {
		super(first, last, step);
		this.first = getFirst();
		this.last = getLast();
		this.step = getStep();
	}

	@Override
	public ProgressionIterator iterator() { return new ProgressionIterator(first, last, step); }
}
