/*
 * Drives MainActivity under Robolectric through a Host helper that launches intents, taps views by
 * their text, answers permission requests and records each intent sent out of the app in
 * host.outside. Most tests go through start(), which completes both setup steps before launching
 * and then waits for runtime-data/manifest.json, so the refresh's page script lands before the
 * test reads the WebView's last script. setUp points the shared static UpdateStub.record at a
 * temporary release.json and tearDown puts the saved value back, so the change lasts only for one
 * test. Assertions read the texts of showing dialogs, the shadow WebView's last script or URL,
 * stored preferences and the last outside intent.
 */
package app.ixrebex;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.List;

import app.ixrebex.overlay.LicenseManager;
import app.ixrebex.overlay.UiTheme;
import app.ixrebex.start.Host;
import app.ixrebex.stubs.UpdateStub;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The start jobs (jobs.md M1-M8), each run through MainActivity as the start command runs it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {
    /**
     * A new Host from setUp for each test; every helper below drives or reads this one.
     */
    private Host host;
    /**
     * The UpdateStub.record value from before the test, kept so tearDown can restore the static
     * and the temporary file does not carry into later tests.
     */
    private File release;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        // A release record with no newer version, so no update prompt (issue 15's job) shows.
        release = UpdateStub.record;
        // The record names app.apk, and a one-byte app.apk is written in the same directory, so
        // the file it points to exists.
        File dir = Files.createTempDirectory("release").toFile();
        Files.write(new File(dir, "app.apk").toPath(), new byte[] {1});
        UpdateStub.record = new File(dir, "release.json");
        // The record's latest_version is the version the comment above treats as not newer, which
        // keeps the update prompt from covering the dialogs these tests inspect.
        Files.write(UpdateStub.record.toPath(),
                "{\"latest_version\":\"2.0.144\",\"file\":\"app.apk\",\"download_base\":\"https://dl.skyhop.example/releases/\"}".getBytes(UTF_8));
    }

    @After
    public void tearDown() {
        UpdateStub.record = release;
    }

    /** Launches with setup done and waits for the first shared-data refresh, whose script would land mid-test. */
    private MainActivity start() throws Exception {
        // Location and the mock-app choice are both granted before launch, so the launcher intent
        // reaches MainActivity rather than SetupWizardActivity, as it does in
        // firstRunOpensTheSetupWizard.
        host.grantLocation();
        host.chooseMockApp(true);
        host.launch(host.launcherIntent());
        return waitForDataRefresh();
    }

    private MainActivity waitForDataRefresh() throws Exception {
        // The launched activity is read back from the host; the cast fails if setup is incomplete
        // and the wizard is in front.
        MainActivity main = (MainActivity) host.foreground();
        // The refresh writes this manifest, so its existence is the signal that the refresh has
        // run.
        File manifest = new File(main.getFilesDir(), "runtime-data/manifest.json");
        // Polls in 0.1 s steps, up to 100 times or about 10 s of settled time, and stops as soon
        // as the file exists; if it never appears the loop ends without failing.
        for (int i = 0; i < 100 && !manifest.isFile(); i++) host.settle(0.1);
        // A further 0.2 s lets work queued after the manifest is written, such as the page script,
        // finish before the caller reads state.
        host.settle(0.2);
        return main;
    }

    private static String dialogs() {
        // Texts of all showing dialogs, one per line; the result is an empty string when none
        // show, which tests compare against "".
        StringBuilder shown = new StringBuilder();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // getShownDialogs keeps dismissed dialogs too, so isShowing filters them out.
            if (dialog.isShowing()) shown.append(Host.joined(dialog.getWindow().getDecorView())).append('\n');
        }
        return shown.toString();
    }

    private static String script(MainActivity main) {
        // Only the most recent script is kept, so each assertion has to follow directly after the
        // action that produced its script.
        return shadowOf(main.webView).getLastEvaluatedJavascript();
    }

    private Intent lastOutside() {
        // Throws if nothing has gone outside yet, so it is only called after an action that sends
        // an intent.
        return host.outside.get(host.outside.size() - 1);
    }

    @Test
    public void firstRunOpensTheSetupWizard() throws Exception {
        // Neither setup step is done here, so the launch stops at the wizard.
        host.launch(host.launcherIntent());
        assertTrue(host.foreground() instanceof SetupWizardActivity);
    }

    @Test
    public void finishingTheWizardOpensTheMainScreenWithTheLinkGivenBefore() throws Exception {
        // The link arrives before setup, so its key has to be held until the main page is ready.
        host.launch(host.launcherIntent().setAction(Intent.ACTION_VIEW).setData(Uri.parse("ixrebex://activate?key=PF-AB12")));
        host.tap("允許位置權限");
        host.answerPermissions(true);
        // Location alone is not enough: this app is not the mock-location app yet.
        assertTrue(host.foreground() instanceof SetupWizardActivity);
        // This tap sends the development-settings intent that lastOutside reads.
        host.tap("開啟開發人員選項");
        assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, lastOutside().getAction());
        host.chooseMockApp(true);
        // The mock-app choice is made outside the app; the pause and resume lets the wizard check
        // again on return and move on to MainActivity.
        host.pauseResume();

        MainActivity main = waitForDataRefresh();
        // pageReady and the hidden splash layer together show the page finished loading.
        assertTrue(main.pageReady);
        assertEquals(View.GONE, main.splashLayer.getVisibility());
        // The key stored before the wizard was handed to the ready page (and removed from the store).
        assertNull(new LicenseManager(main).preferences().getString("pending_activation_key", null));
        // The hidden city data has no decoder and no plain copy: reading it throws, and the start goes on.
        assertThrows(FileNotFoundException.class, () -> AssetCrypto.INSTANCE.readAssetText(main, "data/city_walk_areas.json"));
    }

    @Test
    public void permissionsAreAskedThenTheBatteryPromptOnceADay() throws Exception {
        MainActivity main = start();
        // Only POST_NOTIFICATIONS is asked for, because start() has already granted location; the
        // battery dialog waits until this request is answered.
        assertArrayEquals(new String[] {Manifest.permission.POST_NOTIFICATIONS}, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        assertFalse(dialogs().contains("允許在背景執行"));
        // Denying notifications still leads on to the battery prompt.
        host.answerPermissions(false);
        host.tap("前往設定");
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, lastOutside().getAction());
        // The battery settings intent targets this app through a package: URI.
        assertEquals("package:app.ixrebex", lastOutside().getDataString());

        // A second launch on the same day answers the permission again, but the battery prompt
        // stays away.
        host.launch(host.launcherIntent());
        host.answerPermissions(true);
        assertFalse(dialogs().contains("允許在背景執行"));
    }

    @Test
    public void activationLinksReachTheReadyPageAndAMalformedOneShowsTheError() throws Exception {
        host.grantLocation();
        host.chooseMockApp(true);
        // The key arrives with a launch that is already past setup.
        host.launch(host.launcherIntent().setAction(Intent.ACTION_VIEW).setData(Uri.parse("ixrebex://activate?key=PF-AB12")));
        MainActivity main = waitForDataRefresh();
        assertNull(new LicenseManager(main).preferences().getString("pending_activation_key", null));

        // A link delivered to the running activity reaches the page as a script call; auto=1 turns
        // into autoActivate: true.
        host.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("ixrebex://activate?key=PF-CD34&auto=1")));
        assertTrue(script(main).contains("window.ixrebexReceiveActivationKey("));
        assertTrue(script(main).contains("key: \"PF-CD34\",\n    autoActivate: true"));

        // A key parameter that is present but empty produces the invalid-link dialog and no
        // script.
        host.pageLink("ixrebex://activate?key=");
        assertTrue(dialogs().contains("啟用連結無效"));
    }

    @Test
    public void activationLinkRules() throws Exception {
        MainActivity main = start();
        // Whitespace is stripped, license_key stands in for key, and "YES" turns auto-activation on.
        host.pageLink("ixrebex://activate?license_key=AB%20CD%20EF&auto=YES");
        assertTrue(script(main).contains("key: \"ABCDEF\",\n    autoActivate: true"));
        // The https form with a www host is also accepted, with code as the key; without auto the
        // flag is false.
        host.pageLink("https://www.ixrebex.app/activate?code=X1");
        assertTrue(script(main).contains("key: \"X1\",\n    autoActivate: false"));
        // A present but empty key does not fall back to code.
        host.pageLink("ixrebex://activate?key=&code=X2");
        assertFalse(script(main).contains("X2"));
        assertTrue(dialogs().contains("啟用連結無效"));
        // Another page of the same site is not an activation link: it opens outside.
        host.pageLink("https://ixrebex.app/pricing?key=X3");
        assertEquals("https://ixrebex.app/pricing?key=X3", lastOutside().getDataString());
    }

    @Test
    public void aThemeChangeFromThePageRecoloursTheScreen() throws Exception {
        MainActivity main = start();
        // The expected colour comes from UiTheme itself, so the test follows the palette rather
        // than a fixed number.
        int white = UiTheme.backgroundColor("white");
        // The page call's JSON answer echoes the chosen theme.
        assertTrue(host.callPage("settings/theme", "{\"theme\":\"white\"}").contains("\"theme\":\"white\""));
        // The root background, the status bar and the splash logo's accent all have to change from
        // the one call.
        assertEquals(white, ((ColorDrawable) main.findViewById(R.id.rootLayout).getBackground()).getColor());
        assertEquals(white, main.getWindow().getStatusBarColor());
        assertEquals(UiTheme.accentColor("white"), ((ColorDrawable) main.findViewById(R.id.nativeSplashLogo).getBackground()).getColor());
    }

    @Test
    public void theOverlayStartsOnceDrawingOverAppsIsAllowed() throws Exception {
        MainActivity main = start();
        // Without permission to draw over apps, the answer carries overlay_permission_required,
        // the permission screen opens and the service is not started.
        assertTrue(host.callPage("overlay/enable", "{}").contains("overlay_permission_required"));
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, lastOutside().getAction());
        assertNull(host.service(OverlayService.class));

        // Once drawing over apps is allowed, the same call starts the service and stores enabled =
        // true.
        host.allowOverlay();
        host.callPage("overlay/enable", "{}");
        assertNotNull(host.service(OverlayService.class));
        assertTrue(main.getSharedPreferences("ixrebex_overlay_state", 0).getBoolean("enabled", false));
    }

    @Test
    public void aPurchaseRequestOpensTheLicencePanel() throws Exception {
        MainActivity main = start();
        host.callPage("billing/purchase", "{}");
        // The script is compared in full; the leading window.showLicensePanel && check means a
        // page without that function gets no error.
        assertEquals("window.showLicensePanel && window.showLicensePanel();", script(main));
        host.callPage("billing/state", "{}");
        // Billing is unavailable in this environment, so the state callback reports success false
        // and available false.
        assertTrue(script(main).startsWith("window.ixrebexBillingStateChanged && window.ixrebexBillingStateChanged({\"success\":false"));
        assertTrue(script(main).contains("\"available\":false"));
    }

    @Test
    public void theTrialReminderAsksTheRelayWhoseRefusalShowsNone() throws Exception {
        MainActivity main = start();
        LicenseManager license = new LicenseManager(main);
        // With the relay in place, the trial check reports trial_unavailable, no dialog appears
        // and the welcome flag stays unset.
        assertEquals("trial_unavailable", license.fetchTrialStatus(false).optString("code", ""));
        assertEquals("", dialogs());
        assertFalse(main.getSharedPreferences("ixrebex_ui", 0).getBoolean("trial_welcome_seen", false));

        // Behind the relay: without one the app asks its own local trial; the welcome shows once.
        String relay = System.getProperty("ixrebex.relay.url");
        // An empty relay URL switches to the local trial; the finally block restores the saved
        // property for the tests that follow.
        System.setProperty("ixrebex.relay.url", "");
        try {
            // The first call shows the welcome; once it is dismissed, the second call shows
            // nothing, so it appears only once.
            main.showTrialReminderIfNeeded(license);
            host.settle(1);
            assertTrue(dialogs().contains("歡迎使用"));
            ShadowDialog.getLatestDialog().dismiss();
            main.showTrialReminderIfNeeded(license);
            host.settle(1);
            assertEquals("", dialogs());
        } finally {
            System.setProperty("ixrebex.relay.url", relay);
        }
    }

    @Test
    public void theOldDebugBuildIsOfferedForUninstallOnceADay() throws Exception {
        // The debug package is installed before start, so the first launch offers to remove it.
        host.install("app.ixrebex.debug");
        start();
        host.tap("解除安裝");
        assertEquals(Intent.ACTION_DELETE, lastOutside().getAction());
        // The uninstall intent names the debug package through a package: URI.
        assertEquals("package:app.ixrebex.debug", lastOutside().getDataString());

        // A relaunch on the same day does not offer removal again.
        host.launch(host.launcherIntent());
        assertFalse(dialogs().contains("移除舊版本"));
    }

    @Test
    public void outsideLinksOpenOutsideAndOtherSchemesAreBlocked() throws Exception {
        MainActivity main = start();
        host.pageLink("https://example.com/help");
        assertEquals("https://example.com/help", lastOutside().getDataString());
        host.pageLink("mailto:help@example.com");
        // A mailto link goes outside as ACTION_VIEW carrying the unchanged URI.
        assertEquals(Intent.ACTION_VIEW, lastOutside().getAction());
        assertEquals("mailto:help@example.com", lastOutside().getDataString());
        int opened = host.outside.size();
        // An intent: link is blocked, so the count of outside intents stays the same.
        host.pageLink("intent://x#Intent;end");
        assertEquals(opened, host.outside.size());
        // The app page itself, with a query, loads in the WebView.
        host.pageLink("https://appassets.androidplatform.net/assets/index.html?x=1");
        assertEquals(opened, host.outside.size());
        // A query string on the app's own page still counts as that page, so it loads in the
        // WebView.
        assertEquals("https://appassets.androidplatform.net/assets/index.html?x=1", shadowOf(main.webView).getLastLoadedUrl());
    }

    @Test
    public void whenNoAppCanOpenAScreenTheUserIsTold() throws Exception {
        start();
        // With activity checking on, Robolectric throws when startActivity finds no matching
        // activity, which simulates a device with no app for the screen.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        host.pageLink("https://example.com/help");
        assertTrue(dialogs().contains("無法開啟連結"));
        // The battery screen falls back to the app's details, and then to an error dialog.
        host.answerPermissions(true);
        host.tap("前往設定");
        assertTrue(dialogs().contains("無法開啟設定"));
    }

    @Test
    public void anExpiredStoredLicenceShowsTheExpiredLicenceText() throws Exception {
        MainActivity main = start();
        LicenseManager license = new LicenseManager(main);
        // A far-future expiry is still valid, so resuming shows no dialog.
        license.preferences().edit().putString("license_expires_at", "2999-01-01T00:00:00Z").commit();
        host.pauseResume();
        assertEquals("", dialogs());

        // A past expiry makes the next resume show the expired dialog.
        license.preferences().edit().putString("license_expires_at", "2020-01-01T00:00:00Z").commit();
        host.pauseResume();
        // The expected error text comes from LicenseManager itself, so the check follows that
        // text.
        List<String> expected = List.of("授權已到期", LicenseManager.expiredLicenseResult().optString("error", ""));
        for (String text : expected) assertTrue(dialogs().contains(text));
    }
}
