package util;

import android.content.Context;
import android.widget.Toast;

import json.JsonObject;

/** The app's JSON-result, hash, interpolation, path and toast helpers. */
public final class StringFormat {
	private StringFormat() {}

	public static JsonObject jsonOf(String flagKey, boolean flag, String key, String value) {
		return format.StringFormat.jsonOf(flagKey, flag, key, value);
	}

	public static int combineHash(String value, int result, int multiplier) { return helpers.StringFormat.combineHash(value, result, multiplier); }

	/** (to - from) * t + base: the point at fraction t from base towards to, when base is from. */
	public static double interpolate(double to, double from, double t, double base) { return (to - from) * t + base; }

	public static String format(String prefix, String value, String suffix) { return prefix + value + suffix; }

	/** Shows the string resId of context as a toast from toastContext. */
	public static void showToast(Context context, int resId, Context toastContext, int duration) {
		Toast.makeText(toastContext, context.getString(resId), duration).show();
	}
}
