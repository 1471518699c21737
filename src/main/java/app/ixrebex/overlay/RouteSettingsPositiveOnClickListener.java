/*
 * Reads both spinners when OK is pressed: the laps value is the laps spinner's selected item,
 * while the speed is looked up by the speed spinner's position in a separate options list.
 */
package app.ixrebex.overlay;

import android.content.DialogInterface;
import android.widget.Spinner;

import java.util.List;

import app.callbacks.BinaryFunction;

/** OK of the speed and laps dialog: hands the chosen laps and speed (m/s) to onConfirm. */
public final class RouteSettingsPositiveOnClickListener implements DialogInterface.OnClickListener {
	private final BinaryFunction onConfirm;
	private final Spinner loopSpinner;
	private final List<?> speedOptions;
	private final Spinner speedSpinner;

	public RouteSettingsPositiveOnClickListener(BinaryFunction onConfirm, Spinner loopSpinner, List<?> speedOptions, Spinner speedSpinner) {
		this.onConfirm = onConfirm;
		this.loopSpinner = loopSpinner;
		this.speedOptions = speedOptions;
		this.speedSpinner = speedSpinner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// speedOptions must list its entries in the same order as the speed spinner; with no
		// selection the position is -1, and get then throws IndexOutOfBoundsException.
		onConfirm.apply(loopSpinner.getSelectedItem(), speedOptions.get(speedSpinner.getSelectedItemPosition()));
	}
}
