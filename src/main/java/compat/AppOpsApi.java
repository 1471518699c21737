/*
 * Static wrappers for the app-op queries: getting the manager, checking an op, and the package
 * name that ops are recorded under.
 */
package compat;

import android.app.AppOpsManager;
import android.content.Context;

/** androidx.core's AppOpsManagerCompat.Api29Impl: the app-op calls PermissionChecker makes from Android 10 on. */
public final class AppOpsApi {
	private AppOpsApi() {}

	public static AppOpsManager getAppOpsManager(Context context) { return context.getSystemService(AppOpsManager.class); }

	public static int checkOpNoThrow(AppOpsManager appOps, String op, int uid, String packageName) {
		// A denied op comes back as a mode value rather than as an exception.
		return appOps.checkOpNoThrow(op, uid, packageName);
	}

	public static String getOpPackageName(Context context) { return context.getOpPackageName(); }
}
