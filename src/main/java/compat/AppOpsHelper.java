package compat;

import android.app.AppOpsManager;

/** androidx.core's AppOpsManagerCompat (Api23Impl): the proxy op check, checkOp. */
public final class AppOpsHelper {
	private AppOpsHelper() {}

	public static int checkOp(AppOpsManager appOps, String op, String packageName) { return appOps.noteProxyOpNoThrow(op, packageName); }
}
