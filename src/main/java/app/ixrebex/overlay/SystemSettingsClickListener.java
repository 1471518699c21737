package app.ixrebex.overlay;

import android.content.DialogInterface;

import app.ixrebex.MainActivity;

/**
 * which 0 opens the battery-optimisation settings (the background-execution prompt's button), and
 * any other value opens the legacy debug package's uninstall page.
 */
public final class SystemSettingsClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final int which;

    public SystemSettingsClickListener(MainActivity activity, int which) {
        this.which = which;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.which) {
            case 0:
                this.activity.openBackgroundExecutionSettings();
                break;
            default:
                this.activity.openLegacyDebugUninstallPage("app.ixrebex.debug");
                break;
        }
    }
}
