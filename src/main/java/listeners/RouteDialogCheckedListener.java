package listeners;

import android.widget.Button;
import android.widget.CompoundButton;

/** The share dialog's consent checkbox: the web-link button is enabled only while it is checked. */
public final class RouteDialogCheckedListener implements CompoundButton.OnCheckedChangeListener {
	private final Button button;

	public RouteDialogCheckedListener(Button button, int kind) { this.button = button; }

	@Override
	public void onCheckedChanged(CompoundButton checkbox, boolean checked) { button.setEnabled(checked); }
}
