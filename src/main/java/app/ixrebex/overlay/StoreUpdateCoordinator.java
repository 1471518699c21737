package app.ixrebex.overlay;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Store (Google Play) in-app updates. This build is not a Play Store build
 * (AndroidJsBridge.isPlayStore() is false) and updates through UpdateManager's own server.
 */
public final class StoreUpdateCoordinator {
	public final AppCompatActivity activity;
	public final LicenseManager licenseManager;

	public StoreUpdateCoordinator(AppCompatActivity activity, LicenseManager licenseManager) {
		this.activity = activity;
		this.licenseManager = licenseManager;
	}
}
