package g;

import android.content.Context;
import android.view.View;

import alert.DialogParams;

/** AppCompat's AlertParams under UpdateManager's field names: a context, d title, f message, q view, m cancelable. */
public class d_2 extends DialogParams {
	public final Context a;
	public CharSequence d;
	public CharSequence f;
	public View q;
	public boolean m = true;

	public d_2(Context a) { this.a = a; }

	@Override
	public void apply(h dialog) {
		super.apply(dialog);
		if (d != null) dialog.setTitle(d);
		if (f != null) dialog.setMessage(f);
		if (q != null) dialog.setView(q);
		if (!m) dialog.setCancelable(false);
	}
}
