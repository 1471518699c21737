package compat;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

/** Before Android 13 notifications need no runtime permission: "granted" is whether they are enabled for the app. */
public final class NotificationPermission {
	private NotificationPermission() {}

	public static boolean isGranted(Context context) { return NotificationManagerCompat.from(context).areNotificationsEnabled(); }
}
