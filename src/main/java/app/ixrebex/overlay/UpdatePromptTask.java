/*
 * Shows the app-update dialog for a fetched result. run gives up if the manager was released, the
 * activity is finishing or destroyed, an update is already running, or a check dialog is already
 * showing. If the activity lacks window focus, it stores the arguments in owner.pendingPrompt
 * instead. Otherwise it records optional prompts in prefs and builds a themed dialog whose
 * download button carries the URL, checksum, delay and target version. The new dialog is then
 * stored in owner.checkDialog.
 */
package app.ixrebex.overlay;

import alert.AppDialog;
import alert.DialogParams;
import app.ixrebex.R;
import kotlin.Triple;
import json.JsonObject;
import ui.ThemedBuilder;

import android.app.Dialog;

public final class UpdatePromptTask implements Runnable {
    public final UpdateManager owner;
    public final JsonObject result;
    public final String announcementId;
    public final boolean required;
    public final String title;
    public final String message;
    public final String downloadUrl;
    public final String checksum;
    public final long delayMs;
    public final String targetVersion;

    public UpdatePromptTask(
            UpdateManager owner,
            JsonObject result,
            String announcementId,
            boolean required,
            String title,
            String message,
            String downloadUrl,
            String checksum,
            long delayMs,
            String targetVersion
    ) {
        this.owner = owner;
        this.result = result;
        this.announcementId = announcementId;
        this.required = required;
        this.title = title;
        this.message = message;
        this.downloadUrl = downloadUrl;
        this.checksum = checksum;
        this.delayMs = delayMs;
        this.targetVersion = targetVersion;
    }

    @Override
    public final void run() {
        if (owner.released
                || owner.activity.isFinishing()
                || owner.activity.isDestroyed()
                || UpdateManager.updateRunning.get()
        ) {
            return;
        }
        Dialog shownDialog = owner.checkDialog;
        if (shownDialog != null && shownDialog.isShowing()) {
            return;
        }
        if (!owner.activity.hasWindowFocus()) {
            // Kept so the prompt can be shown once the activity has focus again
            owner.pendingPrompt = new Triple(result, announcementId, required);
            return;
        }
        // Only optional prompts record their id and time, so required prompts are not stamped in
        // prefs.
        if (!required) {
            owner.prefs.edit()
                    .putString("last_update_prompt_id", announcementId)
                    .putLong("last_update_prompt_at", System.currentTimeMillis())
                    .apply();
        }
        ThemedBuilder builder = UiTheme.createThemedDialog(owner.activity);
        DialogParams params = (DialogParams) builder.params;
        params.title = title;
        params.message = message;
        builder.setPositiveButton(
                owner.getLocalizedString(new Object[0], R.string.update_download),
                new ConfirmDownloadListener(owner, downloadUrl, checksum, delayMs, targetVersion, 1)
        );
        // A required prompt cannot be cancelled, so the user must choose download or the exit
        // button.
        if (required) {
            ((DialogParams) builder.params).cancelable = false;
            builder.setNegativeButton(
                    owner.getLocalizedString(new Object[0], R.string.exit_app),
                    new ClickHandler(owner, 0)
            );
        } else {
            // With a null listener, the cancel button simply closes the dialog.
            builder.setNegativeButton(
                    owner.getLocalizedString(new Object[0], R.string.button_cancel),
                    null
            );
        }
        AppDialog dialog = builder.create();
        dialog.setOnDismissListener(new DismissListener(owner, 0));
        dialog.show();
        // Stored after show so that the isShowing check above blocks a second dialog while this
        // one is open.
        owner.checkDialog = dialog;
    }
}
