package A;

import android.content.pm.PackageInfo;

import androidx.core.content.pm.PackageInfoCompat;

/** androidx.core's PackageInfoCompat under the name the app calls: b is getLongVersionCode. */
public final class a_2 {
	private a_2() {}

	public static long b(PackageInfo info) { return PackageInfoCompat.getLongVersionCode(info); }
}
