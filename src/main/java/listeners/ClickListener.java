package listeners;

import android.view.View;

import app.ixrebex.overlay.UpdateManager;

/**
 * The update progress dialog's cancel button: cancels the running download. The download then ends
 * and the manager closes the dialog, showing no error for a cancelled call.
 */
public final class ClickListener implements View.OnClickListener {
	private final UpdateManager owner;

	public ClickListener(UpdateManager owner, int kind) { this.owner = owner; }

	@Override
	public void onClick(View view) {
		okhttp3.Call call = owner.downloadCall;
		if (call != null) call.cancel();
	}
}
