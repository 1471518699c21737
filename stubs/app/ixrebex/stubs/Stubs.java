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
		System.setProperty("ixrebex.relay.url", RelayStub.start());
		started = true;
	}
}
