package alert;

/** AppCompat's AlertController.AlertParams: the title, message and cancelable flag a ThemedBuilder gives its dialog. */
public class DialogParams {
	public CharSequence title;
	public CharSequence message;
	public boolean cancelable = true;

	public void apply(g.h dialog) {
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setCancelable(cancelable);
	}
}
