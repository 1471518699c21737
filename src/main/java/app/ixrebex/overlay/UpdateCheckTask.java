/*
 * One Runnable class runs three update jobs, chosen by kind. Kind 0 is an automatic check that
 * schedules a retry on failure, kind 1 calls owner.checkForUpdates(true), and any other kind is a
 * manual check whose outcome is shown on the UI thread. Both checking modes call
 * licenseManager.fetchAppUpdate and clear owner.checkRunning in finally, so the next check can
 * start even after an exception.
 */
package app.ixrebex.overlay;

import android.app.Activity;
import android.util.Log;

import app.ixrebex.R;
import app.tasks.TaskRunnable;
import json.JsonObject;

import java.util.concurrent.atomic.AtomicBoolean;

public final class UpdateCheckTask implements Runnable {
    public final int kind;
    public UpdateCheckTask(UpdateManager owner, int kind) { this.kind = kind; this.checker = owner; }
    @Override
    public final void run() {
        switch (kind) {
            // Automatic check: an unsuccessful response or an exception breaks out to
            // scheduleRetry. Any successful response returns without scheduling a retry.
            case 0: { UpdateManager owner = this.checker;
        // Leaving this block without returning schedules another attempt
        retry:
        {
            try {
                JsonObject result = owner.licenseManager.fetchAppUpdate();
                if (!result.optBoolean("success", false)) {
                    break retry;
                }
                // The retry index is reset and any queued retry is cancelled before the prompt
                // decision, so a skipped, recently seen prompt still counts as a successful check.
                owner.retryIndex = 0;
                owner.mainHandler.removeCallbacks(owner.retryRunnable);
                boolean updateAvailable = result.optBoolean("update_available", false);
                boolean required = result.optBoolean("update_required", false);
                if (updateAvailable || required) {
                    // The announcement id falls back to latest_version and then to an empty
                    // string.
                    String announcementId = result.optString("announcement_id", result.optString("latest_version", ""));
                    // Optional updates that were prompted recently are skipped, while required
                    // ones always reach handleUpdateInfo.
                    if (!required) {
                        if (owner.wasPromptedRecently(announcementId)) {
                            return;
                        }
                    }
                    owner.handleUpdateInfo(announcementId, result, required);
                }
            } catch (Exception error) {
                Log.e("IxrebexUpdate", "App update check failed", error);
                break retry;
            } finally {
                // This runs before scheduleRetry too, so the retry is not blocked by the flag.
                owner.checkRunning.set(false);
            }
            return;
        }
        owner.scheduleRetry();
        return; }
            case 1: { UpdateManager owner = this.checker;
        owner.checkForUpdates(true);
        return; }
            // Manual check: every path either reports to the user on the UI thread (failure or
            // already up to date) or passes the result to handleUpdateInfo, and no retry is
            // scheduled.
            default: { UpdateManager owner = this.checker;
        final Activity activity = owner.activity;
        // Captured before try so that finally can clear it on every path.
        final AtomicBoolean checkRunning = owner.checkRunning;
        try {
            JsonObject result = owner.licenseManager.fetchAppUpdate();
            if (!result.optBoolean("success", false)) {
                activity.runOnUiThread(new TaskRunnable(owner, owner.getLocalizedString(new Object[0], R.string.update_failed), 4));
                return;
            }
            boolean updateAvailable = result.optBoolean("update_available", false);
            boolean required = result.optBoolean("update_required", false);
            if (!updateAvailable && !required) {
                activity.runOnUiThread(new TaskRunnable(owner, owner.getLocalizedString(new Object[]{"2.0.144"}, R.string.update_latest), 4));
                return;
            }
            String announcementId = result.optString("announcement_id", result.optString("latest_version", ""));
            // Unlike the automatic check, this path skips the recently-prompted filter.
            owner.handleUpdateInfo(announcementId, result, required);
            return;
        } catch (Exception error) {
            Log.e("IxrebexUpdate", "Manual app update check failed", error);
            activity.runOnUiThread(new TaskRunnable(owner, owner.getLocalizedString(new Object[0], R.string.update_failed), 4));
            return;
        } finally {
            checkRunning.set(false);
        } } }
    }
    public final UpdateManager checker;
}
