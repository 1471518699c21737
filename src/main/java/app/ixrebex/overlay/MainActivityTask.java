/*
 * Packs five MainActivity actions into a Runnable chosen by an integer kind. The actions are:
 * start the overlay, ask the running overlay to refresh its theme, launch a manual update check,
 * reload dice tags in the web view, or hide the splash layer. Three of the branches check for a
 * finishing or destroyed activity before acting.
 */
package app.ixrebex.overlay;

import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.webkit.WebView;

import app.ixrebex.MainActivity;
import app.ixrebex.OverlayService;

public final class MainActivityTask implements Runnable {
    public final int kind;
    public final MainActivity activity;

    public MainActivityTask(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                OverlayUtilsKt.startOverlay(activity);
                return;
            case 1:
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    Intent intent = new Intent(activity, OverlayService.class);
                    intent.setAction("app.ixrebex.overlay.REFRESH_THEME");
                    OverlayUtilsKt.notifyRunning(activity, intent);
                }
                return;
            case 2: {
                UpdateManager updater = activity.updateCoordinator;
                if (updater != null) {
                    // Start a manual update check unless one is already running
                    if (!updater.released && !updater.activity.isFinishing() && !updater.activity.isDestroyed()
                            && !UpdateManager.updateRunning.get() && updater.checkRunning.compareAndSet(false, true)) {
                        // compareAndSet comes last in the chain, so the checkRunning flag is
                        // claimed only when every other check has passed. elapsedRealtime is
                        // monotonic, so lastCheckTime does not change when the wall clock does.
                        updater.lastCheckTime = SystemClock.elapsedRealtime();
                        Thread thread = new Thread(new UpdateCheckTask(updater, 2));
                        thread.setName("IxrebexManualUpdateCheck");
                        // Marked as a daemon, so the check thread cannot keep the JVM alive on its
                        // own.
                        thread.setDaemon(true);
                        thread.start();
                    }
                }
                return;
            }
            case 3:
                if (activity.webView != null && !activity.isFinishing() && !activity.isDestroyed()) {
                    WebView webView = activity.webView;
                    // The typeof guard turns the call into a no-op when the page has no
                    // loadDiceTags, and the null callback discards the result.
                    webView.evaluateJavascript("typeof loadDiceTags === 'function' && loadDiceTags();", null);
                }
                return;
            // Any kind above 3 or below 0 lands here and hides the splash, with no lifecycle
            // checks.
            default: {
                View splash = activity.splashLayer;
                splash.setVisibility(View.GONE);
                return;
            }
        }
    }
}
