package tuples;

import android.widget.Spinner;

import java.util.List;

/** The speed picker RouteDialogs builds: the spinner and the speeds (m/s) its positions stand for. */
public final class PendingDice extends input.PendingDice {
	public PendingDice(Spinner rollResult, List<Double> selection) { super(rollResult, selection); }
}
