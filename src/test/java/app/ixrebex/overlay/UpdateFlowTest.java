/*
 * Each test launches MainActivity through Host with UpdateStub.record set to one release file,
 * then drives the update chain through dialogs, the page bridge, toasts and the device clock. The
 * helpers find showing dialogs by their joined texts and poll with Host.settle. The tests check
 * outcomes through UpdateManager's lastCheckTime, checkRunning and retryIndex fields and its
 * static updateRunning flag.
 */
package app.ixrebex.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import java.io.File;
import java.util.function.BooleanSupplier;

import app.ixrebex.MainActivity;
import app.ixrebex.start.Host;
import app.ixrebex.stubs.UpdateStub;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The update chain as MainActivity starts it, against the relay stand-in's /app/update. */
@RunWith(RobolectricTestRunner.class)
public class UpdateFlowTest {
    /**
     * These are the optional prompt's texts as Host.joined reads them: title, release notes, then
     * the two buttons, joined by " | ".
     */
    private static final String OPTIONAL = "有新版本 2.0.145 | 修正錯誤並改善穩定性。 | 取消 | 下載更新";

    /**
     * UpdateStub.record is static, so a test that switches it to another file would otherwise
     * change what the next test is served.
     */
    @After
    public void restoreRelease() {
        UpdateStub.record = new File("stubs/update/release.json");
    }

    @Test
    public void optionalPromptIsNotShownAgainWithinADay() throws Exception {
        Host host = new Host();
        UpdateManager updater = start(host, "release.json");
        assertEquals(OPTIONAL, awaitDialog(host, "下載更新"));
        host.tap("取消");
        // 15 minutes on, coming back runs the automatic check again; the same release was offered today.
        host.later(900);
        host.pauseResume();
        // lastCheckTime follows the device clock in milliseconds, so a value of at least 900_000
        // shows that a check ran after the 900 s move.
        assertTrue(updater.lastCheckTime >= 900_000L);
        await(host, () -> !updater.checkRunning.get());
        host.settle(0.5);
        // Waiting for checkRunning to clear, plus 0.5 s more, gives a prompt time to appear if the
        // check were to show one.
        assertNull(showing("下載更新"));
    }

    @Test
    public void requiredPromptCannotBeCancelledAndExits() throws Exception {
        Host host = new Host();
        start(host, "release-required.json");
        assertEquals("必須更新到 2.0.145 | 此版本已停止支援，請更新後繼續使用。 | 結束應用程式 | 下載更新", awaitDialog(host, "結束應用程式"));
        // Back goes to the showing dialog first, yet the required prompt stays up.
        host.back();
        assertNotNull(showing("結束應用程式"));
        host.tap("結束應用程式");
        assertTrue(host.foreground().isFinishing());
    }

    @Test
    public void manualCheckFromThePageSaysUpToDateOrFailed() throws Exception {
        Host host = new Host();
        start(host, "release-current.json");
        // The bridge answers at once, and the outcome arrives later as a toast, hence the wait.
        assertEquals("{\"success\":true}", host.callPage("update/check", "{}"));
        await(host, () -> "已是最新版本（2.0.144）".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // Serving none.json makes the next manual check fail, which the test expects to surface
        // only as a toast, with no download prompt.
        UpdateStub.record = new File("stubs/update/none.json");
        host.callPage("update/check", "{}");
        await(host, () -> "無法檢查更新".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertNull(showing("下載更新"));
    }

    @Test
    public void failedCheckIsRetriedAfterOneThenFiveMinutes() throws Exception {
        Host host = new Host();
        UpdateManager updater = start(host, "none.json");
        // retryIndex counts failed automatic checks: it is 1 after the launch check fails and 2
        // after the retry 60 s later fails.
        await(host, () -> updater.retryIndex == 1);
        host.settle(0.2);
        host.later(60);
        await(host, () -> updater.retryIndex == 2);
        host.settle(0.2);
        // The release is served again before the next retry falls due, so that retry is the one
        // that succeeds.
        UpdateStub.record = new File("stubs/update/release.json");
        long checked = updater.lastCheckTime;
        // At 60 s on, five minutes have not passed since the second failure, so lastCheckTime must
        // not move. At 60 + 240 = 300 s the check runs, finds the release and resets retryIndex to
        // 0.
        host.later(60);
        assertEquals(checked, updater.lastCheckTime);
        host.later(240);
        assertEquals(OPTIONAL, awaitDialog(host, "下載更新"));
        assertEquals(0, updater.retryIndex);
    }

    @Test
    public void downloadErrorOffersRetry() throws Exception {
        Host host = new Host();
        start(host, "release.json");
        awaitDialog(host, "下載更新");
        // The release lies on dl.skyhop.example, an allowed https host this machine cannot reach.
        host.tap("下載更新");
        assertEquals("更新失敗 | 無法連線，請檢查網路。 | Cancel | 重試", awaitDialog(host, "重試"));
        host.tap("重試");
        // getShownDialogs also keeps dismissed dialogs, so two retry dialogs mean the retry ran
        // and failed again, rather than the first dialog still showing.
        await(host, () -> ShadowDialog.getShownDialogs().stream().filter(d -> Host.joined(d.getWindow().getDecorView()).contains("重試")).count() == 2);
        // No download is left marked as running after the second failure.
        assertFalse(UpdateManager.updateRunning.get());
    }

    /**
     * Sets the served release before launch, because the launch itself starts the automatic check.
     */
    private static UpdateManager start(Host host, String release) throws Exception {
        UpdateStub.record = new File("stubs/update/" + release);
        host.grantLocation();
        host.chooseMockApp(true);
        host.launch(host.launcherIntent());
        return ((MainActivity) host.foreground()).updateCoordinator;
    }

    private static Dialog showing(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && Host.joined(dialog.getWindow().getDecorView()).contains(text)) return dialog;
        }
        return null;
    }

    private static String awaitDialog(Host host, String text) throws Exception {
        await(host, () -> showing(text) != null);
        return Host.joined(showing(text).getWindow().getDecorView());
    }

    private static void await(Host host, BooleanSupplier done) throws Exception {
        // Runs at most 200 rounds of 0.05 s, about 10 s; the final assert turns a timeout into a
        // test failure.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) host.settle(0.05);
        assertTrue(done.getAsBoolean());
    }
}
