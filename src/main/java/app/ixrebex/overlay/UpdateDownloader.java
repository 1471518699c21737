/*
 * Runs one update download: the response is checked for status, body and expected length, the
 * updates cache folder is emptied and checked for space, and the body is written to a part file.
 * The part file is checked with isNewerSignedApk and renamed to the final APK. Its path, hash,
 * size and version are then stored as the pending update. The local file tracks which file a
 * failure must delete, and the two Ref holders carry the outcome to onDownloadFinished.
 */
package app.ixrebex.overlay;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InterruptedIOException;

import app.tasks.TaskRunnable;
import com.esri.core.geometry.J0_2;
import kotlin.jvm.internal.Ref;
import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads the update on the calling thread into a .part file and renames it to the final name
 * only once the file is verified. The result or the error is always handed to onDownloadFinished on
 * the main handler.
 */
public final class UpdateDownloader implements Runnable {
    public final Call call;
    public final UpdateManager manager;
    public final long size;
    public final String targetVersion;
    public final String sha256;
    public final String downloadUrl;

    public UpdateDownloader(Call call, UpdateManager updateManager, long size, String targetVersion, String sha256, String downloadUrl) {
        this.call = call;
        this.manager = updateManager;
        this.size = size;
        this.targetVersion = targetVersion;
        this.sha256 = sha256;
        this.downloadUrl = downloadUrl;
    }

    @Override
    public final void run() {
        UpdateManager updateManager = this.manager;
        // Ref holders let the finally lambda, which may capture only effectively final locals,
        // read values set later in the try.
        Ref.ObjectRef<File> targetApk = new Ref.ObjectRef<>();
        Ref.ObjectRef<Exception> downloadError = new Ref.ObjectRef<>();
        // file that is removed again when the download fails
        File file = null;
        try {
            Response response = call.execute();
            try {
                if (!response.isSuccessful()) {
                    throw new ResourceUpdateException(new Object[]{response.code()}, 2131821273);
                }
                ResponseBody body = response.body();
                if (body == null) {
                    throw new ResourceUpdateException(new Object[0], 2131821263);
                }
                long contentLength = body.contentLength();
                // contentLength is -1 when unknown, so only a known length that differs is
                // rejected: with size 5000000, a reported 4999000 fails while -1 continues.
                if (contentLength > 0L && contentLength != size) {
                    throw new ResourceUpdateException(new Object[0], 2131821263);
                }
                File updatesDirectory = new File(updateManager.activity.getCacheDir(), "updates");
                if (!updatesDirectory.exists() && !updatesDirectory.mkdirs()) {
                    throw new ResourceUpdateException(new Object[0], 2131821249);
                }
                // one extra MiB must stay free besides the update itself
                if (updatesDirectory.getUsableSpace() < 1048576 + size) {
                    throw new ResourceUpdateException(new Object[0], 2131821266);
                }
                // Every plain file left in the folder is deleted, including an earlier APK; a
                // failed delete is only logged.
                File[] staleFiles = updatesDirectory.listFiles();
                if (staleFiles != null) {
                    for (File stale : staleFiles) {
                        if (stale.isFile() && !stale.delete()) {
                            Log.w("IxrebexUpdate", "Unable to remove stale update: " + stale.getName());
                        }
                    }
                }
                File partFile = new File(updatesDirectory, "IxreBex-update.apk.part");
                file = partFile;
                File apkFile = new File(updatesDirectory, "IxreBex-update.apk");
                InputStream input = body.byteStream();
                try {
                    FileOutputStream output = new FileOutputStream(partFile);
                    try {
                        J0_2.h(input, output, size, sha256, new CancellableCheck(updateManager, call, 0), new ProgressForwarder(updateManager, call, size));
                        // Forces the written bytes to storage before the file is closed and
                        // renamed, so the final APK is not left partly written.
                        output.getFD().sync();
                    } catch (Throwable t) {
                        // On failure J0_2.b receives the stream and the error before the error is
                        // rethrown; the same pattern wraps the input stream and the response.
                        J0_2.b(output, t);
                        throw t;
                    }
                    output.close();
                } catch (Throwable t) {
                    J0_2.b(input, t);
                    throw t;
                }
                input.close();

                updateManager.mainHandler.post(new TaskRunnable(updateManager, call, 5));
                // The check runs on the part file, so a download that fails it never gets the
                // final name.
                if (!updateManager.isNewerSignedApk(partFile, targetVersion)) {
                    throw new ResourceUpdateException(new Object[0], 2131821259);
                }
                // Any earlier APK is removed so the rename has a free destination.
                if (apkFile.exists() && !apkFile.delete()) {
                    throw new ResourceUpdateException(new Object[0], 2131821278);
                }
                if (!partFile.renameTo(apkFile)) {
                    throw new ResourceUpdateException(new Object[0], 2131821278);
                }
                file = apkFile;
                // Checked after the rename so a late cancel still throws, the catch deletes the
                // APK and no pending update is recorded.
                if (updateManager.released || call.isCanceled()) {
                    throw new InterruptedIOException("Update canceled");
                }
                // apply writes the preferences asynchronously, and the permission flag starts as
                // false for the new file.
                updateManager.prefs.edit()
                        .putString("pending_update_apk", apkFile.getAbsolutePath())
                        .putString("pending_update_sha256", sha256)
                        .putLong("pending_update_size", size)
                        .putString("pending_update_version", targetVersion)
                        .putBoolean("pending_update_permission", false)
                        .apply();
                // the pending update is kept from here on
                file = null;
                targetApk.element = apkFile;
            } catch (Throwable t) {
                J0_2.b(response, t);
                throw t;
            }
            response.close();
        } catch (Exception e) {
            downloadError.element = e;
            if (file != null && file.exists() && !file.delete())
                Log.w("IxrebexUpdate", "Unable to remove failed update");
            // A cancel is logged as info without a stack trace, any other failure as an error with
            // it.
            if (call.isCanceled())
                Log.i("IxrebexUpdate", "App update download canceled");
            else
                Log.e("IxrebexUpdate", "App update download failed", e);
        } finally {
            updateManager.mainHandler.post(() -> UpdateManager.onDownloadFinished(updateManager, call, targetApk, downloadError, downloadUrl, sha256, size, targetVersion));
        }
    }
}
