/*
 * Applies one progress update for a download to the owner's progress bar and text on whatever
 * thread runs it. The update is dropped if the owner has been released, if the owner now holds a
 * different downloadCall, or if this call was canceled. That keeps late updates from an older
 * download off the screen.
 */
package app.ixrebex.overlay;

import android.widget.ProgressBar;
import android.widget.TextView;

import okhttp3.Call;

public final class DownloadProgressUpdater implements Runnable {
    public final UpdateManager owner;
    public final Call call;
    public final long downloaded;
    public final long total;

    public DownloadProgressUpdater(UpdateManager owner, Call call, long downloaded, long total) {
        this.owner = owner;
        this.call = call;
        this.downloaded = downloaded;
        this.total = total;
    }

    @Override
    public final void run() {
        if (owner.released || owner.downloadCall != call || call.isCanceled()) return;
        ProgressBar bar = owner.progressBar;
        if (bar != null) {
            bar.setIndeterminate(false);
            // The percent is computed in long arithmetic before the cast, so total must be
            // non-zero. For example, 3 MiB of 12 MiB gives 100·3145728/12582912 = 25.
            bar.setProgress((int) (100 * downloaded / total));
        }
        TextView text = owner.progressText;
        if (text != null) {
            // Byte counts are shown in MiB by dividing by 1_048_576.0, so 3145728 bytes gives 3.0.
            text.setText(owner.activity.getString(2131821271, (int) (100 * downloaded / total), downloaded / 1_048_576.0, total / 1_048_576.0));
        }
    }
}
