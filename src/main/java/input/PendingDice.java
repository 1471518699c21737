package input;

import android.widget.Spinner;

import java.util.List;

/** A speed picker: the spinner and the speeds (m/s) its positions stand for. */
public class PendingDice {
	public final Spinner rollResult;
	public final List<Double> selection;

	public PendingDice(Spinner rollResult, List<Double> selection) {
		this.rollResult = rollResult;
		this.selection = selection;
	}
}
