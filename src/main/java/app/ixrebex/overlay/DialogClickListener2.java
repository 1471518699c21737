package app.ixrebex.overlay;

import android.content.DialogInterface;

import app.ixrebex.MainActivity;

/**
 * which 0 runs the custom cache directory prompt handler, and any other value runs the legacy
 * debug package uninstall handler. The clicked button index is passed through.
 */
public final class DialogClickListener2 implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final int which;

    public DialogClickListener2(MainActivity mainActivity, int i) {
        this.which = i;
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.which) {
            case 0:
                MainActivity.showCustomCacheDirPrompt$lambda$8(this.activity, dialogInterface, i);
                break;
            default:
                this.activity.openLegacyDebugUninstallPage("app.ixrebex.debug");
                break;
        }
    }
}
