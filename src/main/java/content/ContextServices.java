package content;

import android.content.Context;

import androidx.core.content.ContextCompat;

/** androidx.core's ContextCompat.getSystemService. */
public final class ContextServices {
	private ContextServices() {}

	public static <T> T getSystemService(Context context, Class<T> serviceClass) { return ContextCompat.getSystemService(context, serviceClass); }
}
