/*
 * Collects dialog content and buttons, then builds an AppDialog from them. Title and message are
 * written into the shared DialogParams. Button text and listeners stay in this builder until
 * create() applies them. Each create() or show() call makes a new dialog from the current values.
 */
package ui;

import android.content.Context;
import android.content.DialogInterface;

import alert.AppDialog;
import alert.DialogParams;

/** AppCompat's AlertDialog.Builder: params and buttons are set, then create() makes the dialog. */
public class ThemedBuilder {
	/**
	 * Passed in and changed in place, so anyone else holding the same params sees the title and
	 * message set here.
	 */
	public final DialogParams params;
	private final Context context;
	private final int theme;
	private CharSequence positiveText;
	private CharSequence negativeText;
	private DialogInterface.OnClickListener positiveListener;
	private DialogInterface.OnClickListener negativeListener;

	public ThemedBuilder(Context context, int theme, DialogParams params) {
		this.context = context;
		this.theme = theme;
		this.params = params;
	}

	/**
	 * Each setter returns this, so calls can be chained.
	 */
	public ThemedBuilder setTitle(CharSequence title) {
		params.title = title;
		return this;
	}

	public ThemedBuilder setMessage(CharSequence message) {
		params.message = message;
		return this;
	}

	public ThemedBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
		positiveText = text;
		// A later call replaces both the text and the listener of the earlier one.
		positiveListener = listener;
		return this;
	}

	public ThemedBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
		negativeText = text;
		negativeListener = listener;
		return this;
	}

	public AppDialog create() {
		AppDialog dialog = new AppDialog(context, theme);
		// Params are applied first, then the two buttons.
		params.apply(dialog);
		// A button is added only when its text is non-null; its listener may still be null.
		if (positiveText != null) dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveText, positiveListener);
		if (negativeText != null) dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeText, negativeListener);
		return dialog;
	}

	public AppDialog show() {
		// Builds a new dialog on every call, so calling show() twice opens two dialogs.
		AppDialog dialog = create();
		dialog.show();
		return dialog;
	}
}
