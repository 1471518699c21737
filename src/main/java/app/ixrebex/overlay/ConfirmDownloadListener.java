/*
 * Starts an update download when a dialog button is tapped. It uses the URL, SHA-256, size and
 * version captured at construction. Both branches of onClick pass the same four stored values to
 * owner.startDownload, so mode does not change what happens.
 */
package app.ixrebex.overlay;

import android.content.DialogInterface;

public final class ConfirmDownloadListener implements DialogInterface.OnClickListener {
    public final int mode;

    public final UpdateManager owner;

    public final String url;
    public final String sha256;

    public final long size;

    public final String version;

    public ConfirmDownloadListener(UpdateManager owner, String url, String sha256, long size, String version, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.url = url;
        this.sha256 = sha256;
        this.size = size;
        this.version = version;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:
                // startDownload takes the size first, unlike the constructor order. The dialog and
                // the button index are ignored.
                owner.startDownload(size, url, sha256, version);
                break;
            default:
                UpdateManager owner0 = this.owner;
                String url0 = this.url;
                String sha2560 = this.sha256;
                long size0 = this.size;
                String version0 = this.version;
                owner0.startDownload(size0, url0, sha2560, version0);
                break;
        }
    }
}
