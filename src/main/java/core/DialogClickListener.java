package core;

import android.content.DialogInterface;

import kotlin.jvm.functions.Function0;

/** A dialog button that runs an action (the shape dialog's cancel: finish the activity). */
public final class DialogClickListener implements DialogInterface.OnClickListener {
	private final Function0<?> action;

	public DialogClickListener(Function0<?> action, int kind) { this.action = action; }

	@Override
	public void onClick(DialogInterface dialog, int which) { action.invoke(); }
}
