package B0;

import android.view.Window;

/** Window setting of Android 12 (API 31) for the update progress dialog: no other app's overlay is drawn over it. */
public final class a_2 {
	private a_2() {}

	public static void l(Window window) { window.setHideOverlayWindows(true); }
}
