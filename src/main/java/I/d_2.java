package I;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

/** androidx.core's ContextCompat under the name the app calls: k is startForegroundService. */
public final class d_2 {
	private d_2() {}

	public static void k(Context context, Intent intent) { ContextCompat.startForegroundService(context, intent); }
}
