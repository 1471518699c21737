package compat;

import android.content.Context;

/** androidx.core's NotificationManagerCompat.from(context): the context it checks notifications for. */
public final class ContextHolder {
	public final Context appContext;

	public ContextHolder(Context context) { appContext = context; }
}
