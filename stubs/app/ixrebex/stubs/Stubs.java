package app.ixrebex.stubs;

/**
 * Starts the outside-server stand-ins once and points the app at them through their system
 * properties; installs the AndroidKeyStore stand-in that EncryptedSharedPreferences needs.
 */
public final class Stubs {
	private static boolean started;

	public static synchronized void startAll() {
		if (started) return;
		FakeAndroidKeyStore.install();
		String relay = RelayStub.start();
		System.setProperty("ixrebex.relay.url", relay);
		System.setProperty("ixrebex.update.url", relay + "/app-update.json");
		try {
			System.setProperty("ixrebex.share.url", ShareStub.start());
			System.setProperty("ixrebex.runtime.url", RuntimeDataStub.start());
			System.setProperty("ixrebex.analytics.url", AnalyticsStub.start());
		} catch (Exception e) {
			throw new IllegalStateException("A stand-in did not start", e);
		}
		started = true;
	}
}
