package B0;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.view.ContextThemeWrapper;

import ui.ThemedBuilder;

/**
 * The themed AlertDialog.Builder under UpdateManager's names: b its params, f positive button,
 * d negative button, b() create, h() show.
 */
public class f_2 extends ThemedBuilder {
	public final g.d_2 b;

	public f_2(Context context, int theme) { this(new g.d_2(new ContextThemeWrapper(context, theme)), theme); }

	private f_2(g.d_2 params, int theme) {
		super(params.a, theme, params);
		b = params;
	}

	public void f(CharSequence text, DialogInterface.OnClickListener listener) { setPositiveButton(text, listener); }

	public void d(CharSequence text, DialogInterface.OnClickListener listener) { setNegativeButton(text, listener); }

	public g.h b() { return create(); }

	public void h() { show(); }
}
