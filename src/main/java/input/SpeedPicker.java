package input;

import android.widget.Spinner;

import java.util.List;

/** A speed picker: the spinner and the speeds (m/s) its positions stand for. */
public class SpeedPicker {
	public final Spinner spinner;
	public final List<Double> speeds;

	public SpeedPicker(Spinner spinner, List<Double> speeds) {
		this.spinner = spinner;
		this.speeds = speeds;
	}
}
