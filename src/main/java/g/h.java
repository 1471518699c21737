package g;

import android.content.Context;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

/** AppCompat's AlertDialog; f stands for its AlertController, whose l is the negative button once the dialog is shown. */
public class h extends AlertDialog {
	public final Controller f = new Controller();

	public h(Context context, int theme) { super(context, theme); }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		f.l = getButton(BUTTON_NEGATIVE);
	}

	/** The part of the AlertController the app reaches. */
	public static final class Controller {
		public Button l;
	}
}
