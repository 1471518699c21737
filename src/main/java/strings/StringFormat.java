package strings;

import android.content.Context;

/** Shows a string resource as a toast. */
public final class StringFormat {
	private StringFormat() {}

	public static void showToast(Context context, int resId, Context toastContext, int duration) {
		util.StringFormat.showToast(context, resId, toastContext, duration);
	}
}
