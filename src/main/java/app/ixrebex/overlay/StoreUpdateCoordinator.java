package app.ixrebex.overlay;

/** The store (Play) in-app update coordinator UpdateManager creates lazily; this build updates through its own server and never asks for it. */
public final class StoreUpdateCoordinator {
    public final androidx.appcompat.app.AppCompatActivity activity;
    public final LicenseManager licenseManager;

    public StoreUpdateCoordinator(androidx.appcompat.app.AppCompatActivity activity, LicenseManager licenseManager) {
        this.activity = activity;
        this.licenseManager = licenseManager;
    }
}
