package compat;

import android.app.AppOpsManager;
import android.content.Context;

import androidx.core.app.AppOpsManagerCompat;
import androidx.core.content.ContextCompat;

/** androidx.core's AppOpsManagerCompat (Api23Impl): permissionToOp, getSystemService and the proxy op check, checkOp. */
public final class AppOpsHelper {
	private AppOpsHelper() {}

	public static String permissionToOp(String permission) { return AppOpsManagerCompat.permissionToOp(permission); }

	public static <T> T getSystemService(Context context, Class<T> serviceClass) { return ContextCompat.getSystemService(context, serviceClass); }

	public static int checkOp(AppOpsManager appOps, String op, String packageName) { return appOps.noteProxyOpNoThrow(op, packageName); }
}
