package alert;

import android.content.Context;

/** The AppCompat alert dialog a ThemedBuilder creates. */
public class AppDialog extends g.h {
	public AppDialog(Context context, int theme) { super(context, theme); }
}
