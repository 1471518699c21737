/*
 * Drives the in-app update flow: a throttled check runs on a background thread, handleUpdateInfo
 * turns a server JSON object into a prompt on the UI thread, and startDownload validates the
 * advertised digest, size and version before fetching the APK. A finished APK goes to the system
 * installer or, when the app may not install packages, the user is sent to the unknown-sources
 * setting. An APK recorded under the pending_update_* preferences is re-verified on a later check
 * once install permission exists. The static updateRunning flag keeps downloads and verifications
 * to one at a time, and release() cancels work and dismisses dialogs when the activity goes away.
 */
package app.ixrebex.overlay;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.core.content.pm.PackageInfoCompat;

import java.io.File;
import java.io.InterruptedIOException;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import app.ixrebex.R;
import listeners.ClickListener;

/**
 * Checks, verifies, downloads, and installs app updates.
 */
public final class UpdateManager {
    /**
     * Static, so at most one download or verification runs across every UpdateManager in the
     * process; it is claimed with compareAndSet before a worker thread starts and cleared in
     * onVerified and onDownloadFinished.
     */
    public static final AtomicBoolean updateRunning = new AtomicBoolean(false);
    /**
     * The expression accepts exactly 64 lowercase hex characters; handleUpdateInfo lowercases the
     * server digest so an uppercase digest still passes.
     */
    public static final v1.f_2 sha256Pattern = new v1.f_2("^[0-9a-f]{64}$");

    /**
     * Retry delays of one, five and fifteen minutes; scheduleRetry walks through them and then
     * keeps using the last.
     */
    public static final long[] retryDelaysMs = new long[]{60_000L, 300_000L, 900_000L};

    public final androidx.appcompat.app.AppCompatActivity activity;
    public final LicenseManager licenseManager;
    public final SharedPreferences prefs;
    public final Handler mainHandler;
    public final OkHttpClient httpClient;
    public final a1.g_2 coordinator = new a1.g_2(this::createStoreCoordinator);
    /**
     * Per-instance guard so only one update-check thread is started at a time by this manager.
     */
    public final AtomicBoolean checkRunning = new AtomicBoolean(false);

    /**
     * Ranges from 0 to retryDelaysMs.length; scheduleRetry caps it there.
     */
    public volatile int retryIndex;
    /**
     * Set once by release(); every entry point and callback checks it and does nothing afterwards.
     */
    public volatile boolean released;
    public volatile kotlin.Triple<json.JsonObject, String, Boolean> pendingPrompt;
    public volatile okhttp3.Call downloadCall;
    /**
     * Compared against SystemClock.elapsedRealtime, so wall-clock changes do not affect
     * throttling; starting at 0 lets the first automatic check run once the device has been up 15
     * minutes.
     */
    public long lastCheckTime;
    /**
     * Kept as one instance so removeCallbacks can cancel a retry that was posted earlier.
     */
    public final UpdateCheckTask retryRunnable = new UpdateCheckTask(this, 1);

    public g.h checkDialog;
    public g.h progressDialog;
    public ProgressBar progressBar;
    public TextView progressText;

    public UpdateManager(androidx.appcompat.app.AppCompatActivity activity, LicenseManager licenseManager) {
        this.activity = activity;
        this.licenseManager = licenseManager;
        // The same preferences file holds the prompt history read by wasPromptedRecently and the
        // pending_update_* fields.
        this.prefs = activity.getSharedPreferences("ixrebex_ui_prompts", Context.MODE_PRIVATE);
        this.mainHandler = new Handler(Looper.getMainLooper());
        // Connect 15 s, read 90 s, whole call 120 s; redirects are followed, but not ones that
        // switch between HTTP and HTTPS.
        this.httpClient = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(90, TimeUnit.SECONDS)
            .callTimeout(120, TimeUnit.SECONDS)
            .followRedirects(true)
            .followSslRedirects(false)
            .build();
    }

    private StoreUpdateCoordinator createStoreCoordinator() {
        return new StoreUpdateCoordinator(activity, licenseManager);
    }

    public final void checkForUpdates(boolean manualCheck) {
        if (released || activity.isFinishing() || activity.isDestroyed()) return;
        // A download or verification is already running elsewhere; starting another check now
        // would race with it.
        if (updateRunning.get()) return;

        // A recorded APK needs a digest and a version; if either is missing the record is
        // discarded and a normal check follows.
        String pending = prefs.getString("pending_update_apk", null);
        if (pending != null) {
            String sha = prefs.getString("pending_update_sha256", null);
            if (sha == null) {
                clearPendingUpdate();
            } else {
                long size = prefs.getLong("pending_update_size", -1);
                String version = prefs.getString("pending_update_version", null);
                if (version == null) {
                    clearPendingUpdate();
                } else if (version.equals("2.0.144")) {
                    clearPendingUpdate();
                } else if (prefs.getBoolean("pending_update_permission", false) && (Build.VERSION.SDK_INT < 26 || activity.getPackageManager().canRequestPackageInstalls())) {
                    File apk = new File(pending);
                    // The file must still exist, match the recorded byte size exactly and sit
                    // directly in cache/updates; any mismatch clears the record.
                    if (apk.isFile() && apk.length() == size && isInUpdateCache(apk)) {
                        // Another caller may have claimed the flag since the check above; losing
                        // the race returns without a second thread.
                        if (!updateRunning.compareAndSet(false, true)) return;
                        Thread thread = new Thread(new ServiceActionTask(apk, sha, this, version));
                        thread.setName("IxrebexUpdateVerify");
                        thread.setDaemon(true);
                        thread.start();
                        return;
                    }
                    clearPendingUpdate();
                }
            }
        }

        // Automatic checks run at most every 900,000 ms (15 minutes); manualCheck skips that wait
        // but not checkRunning. Example: last check at 1,000,000, now 1,500,000, so 500,000 <
        // 900,000 and nothing starts.
        long now = SystemClock.elapsedRealtime();
        if ((manualCheck || now - lastCheckTime >= 900_000L) && checkRunning.compareAndSet(false, true)) {
            // Updated only when a thread actually starts, so a check blocked by checkRunning does
            // not reset the throttle.
            lastCheckTime = now;
            Thread thread = new Thread(new UpdateCheckTask(this, 0));
            thread.setName("IxrebexUpdateCheck");
            thread.setDaemon(true);
            thread.start();
        }
    }

    public final void clearPendingUpdate() {
        String pending = prefs.getString("pending_update_apk", null);
        if (pending != null) {
            File apk = new File(pending);
            // The stored path is deleted only when it lies in the update cache; a failed delete is
            // logged and the keys are still removed.
            if (isInUpdateCache(apk) && apk.exists() && !apk.delete()) {
                Log.w("IxrebexUpdate", "Unable to clear pending update");
            }
        }
        prefs.edit()
            .remove("pending_update_apk")
            .remove("pending_update_sha256")
            .remove("pending_update_size")
            .remove("pending_update_version")
            .remove("pending_update_permission")
            .apply();
    }

    public final void handleUpdateInfo(String token, final json.JsonObject updateInfo, final boolean migrationOnly) {
        final G1.c_2 update = G1.c_2.of(updateInfo);
        // Title and message fall back to localized defaults when the server omits them.
        String title = update.t("title", getLocalizedString(new Object[0], 2131821255));
        String message = update.t("message", getLocalizedString(new Object[0], 2131821254));
        final String downloadUrl = kotlin.text.StringsKt.trim(update.t("download_url", "")).toString();
        // Trimmed and lowercased with Locale.ROOT so the result does not depend on the device
        // locale before the hex pattern check.
        String sha = kotlin.text.StringsKt.trim(update.t("download_sha256", "")).toString().toLowerCase(Locale.ROOT);
        // A missing size stays -1, which startDownload rejects.
        final long downloadSize = update.r("download_size", -1L);
        final String latestVersion = kotlin.text.StringsKt.trim(update.t("latest_version", "")).toString();

        final String displayedTitle = title;
        final String displayedMessage = message;
        final String expectedSha = sha;

        // All dialog work happens on the UI thread; the parsed values are passed along so the
        // prompt can start the download later.
        activity.runOnUiThread(new UpdatePromptTask(this, update, token, migrationOnly, displayedTitle, displayedMessage, downloadUrl, expectedSha, downloadSize, latestVersion));
    }

    public final void startDownload(long expectedSizeBytes, String downloadUrl, String expectedSha256, String latestVersion) {
        if (released || activity.isFinishing() || activity.isDestroyed()) return;
        if (updateRunning.get()) return;

        // Rejects a malformed digest, sizes outside 1 to 209,715,200 bytes (200 MiB), or a
        // latestVersion for which v1.q_2.X is true. Example: download_size absent gives -1 and the
        // invalid-update error.
        if (!sha256Pattern.b(expectedSha256) || expectedSizeBytes < 1 || expectedSizeBytes > 209_715_200L || v1.q_2.X(latestVersion)) {
            showError(getLocalizedString(new Object[0], 2131821265), getLocalizedString(new Object[0], 2131821264));
            return;
        }

        Request request;
        // OkHttp's Request.Builder.url throws IllegalArgumentException for malformed or
        // non-HTTP(S) URLs, which is reported as a failed update.
        try {
            request = new Request.Builder()
                .url(downloadUrl)
                .header("Accept", "application/vnd.android.package-archive")
                .get()
                .build();
        } catch (IllegalArgumentException e) {
            Log.e("IxrebexUpdate", "Invalid update URL", e);
            showError(getLocalizedString(new Object[0], 2131821258), getLocalizedString(new Object[0], 2131821263));
            return;
        }

        // The flag is claimed only after validation, so a rejected request never leaves
        // updateRunning set.
        if (!updateRunning.compareAndSet(false, true)) return;

        okhttp3.Call call = httpClient.newCall(request);
        // Stored so release() can cancel it; onDownloadFinished clears it only if it is still this
        // call.
        downloadCall = call;

        // If the dialog cannot be shown, every piece of state set so far is undone so a later
        // attempt can start.
        try {
            showProgressDialog();
        } catch (RuntimeException e) {
            downloadCall = null;
            updateRunning.set(false);
            if (progressDialog != null) progressDialog.dismiss();
            progressDialog = null;
            progressBar = null;
            progressText = null;
            Log.e("IxrebexUpdate", "Unable to show update progress", e);
            showError(getLocalizedString(new Object[0], 2131821258), getLocalizedString(new Object[0], 2131821263));
            return;
        }

        // The download parameters travel with the worker so a failure dialog can offer to retry
        // the same download.
        Thread thread = new Thread(new UpdateDownloader(call, this, expectedSizeBytes, latestVersion, expectedSha256, downloadUrl));
        thread.setName("IxrebexUpdateDownload");
        thread.setDaemon(true);
        thread.start();
    }

    public final void installApk(File apkFile) {
        Context context = activity;
        if (Build.VERSION.SDK_INT < 26 || context.getPackageManager().canRequestPackageInstalls()) {
            try {
                // The authority must match the app's FileProvider declaration; the read-URI grant
                // lets the installer open the file.
                Uri apkUri = FileProvider.getUriForFile(context, "app.ixrebex.fileprovider", apkFile);
                Intent installIntent = new Intent(Intent.ACTION_VIEW);
                installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // Cleared before launching so a later checkForUpdates does not re-verify this APK
                // on its own.
                prefs.edit().putBoolean("pending_update_permission", false).apply();
                context.startActivity(installIntent);
            } catch (IllegalArgumentException e) {
                Log.e("IxrebexUpdate", "Invalid update install file", e);
                showError(getLocalizedString(new Object[0], 2131821258), getLocalizedString(new Object[0], 2131821263));
            } catch (ActivityNotFoundException e) {
                Log.e("IxrebexUpdate", "Package installer unavailable", e);
                showError(getLocalizedString(new Object[0], 2131821262), getLocalizedString(new Object[0], 2131821261));
            } catch (SecurityException e) {
                Log.e("IxrebexUpdate", "Package installer blocked", e);
                showError(getLocalizedString(new Object[0], 2131821248), getLocalizedString(new Object[0], 2131821247));
            }
            // Returns whether the installer started or an error dialog was shown; the settings
            // path below is never reached.
            return;
        }

        try {
            // Set before leaving for settings, so checkForUpdates, once the permission is granted,
            // re-verifies the recorded APK instead of checking again.
            prefs.edit().putBoolean("pending_update_permission", true).apply();
            Intent settingsIntent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + context.getPackageName()));
            context.startActivity(settingsIntent);
            // This dialog appears over the activity when the user comes back from the settings
            // screen.
            B0.f_2 dialogBuilder = UiTheme.createThemedDialog(context);
            g.d_2 params = (g.d_2) dialogBuilder.b;
            params.d = getLocalizedString(new Object[0], 2131821270);
            params.f = getLocalizedString(new Object[0], 2131821267);
            dialogBuilder.f(getLocalizedString(new Object[0], 2131820644), null);
            dialogBuilder.h();
        } catch (ActivityNotFoundException e) {
            Log.e("IxrebexUpdate", "Unknown-app-source settings unavailable", e);
            showError(getLocalizedString(new Object[0], 2131821269), getLocalizedString(new Object[0], 2131821268));
        } catch (SecurityException e) {
            Log.e("IxrebexUpdate", "Unknown-app-source settings blocked", e);
            showError(getLocalizedString(new Object[0], 2131821248), getLocalizedString(new Object[0], 2131821247));
        }
    }

    public final void scheduleRetry() {
        if (released || activity.isFinishing() || activity.isDestroyed()) return;
        // Example: retryIndex 0 posts 60,000 ms and becomes 1, then 300,000 and 2, then 900,000
        // and 3; from 3 the index is capped at 2, so 900,000 repeats.
        int idx = Math.min(retryIndex, retryDelaysMs.length - 1);
        retryIndex = Math.min(retryIndex + 1, retryDelaysMs.length);
        // Removing first keeps at most one retry queued.
        mainHandler.removeCallbacks(retryRunnable);
        mainHandler.postDelayed(retryRunnable, retryDelaysMs[idx]);
    }

    /**
     * No-op after release or while the activity is finishing, so no dialog is attached to a dead
     * window.
     */
    public final void showError(String title, String message) {
        if (released || activity.isFinishing() || activity.isDestroyed()) return;
        B0.f_2 dialogBuilder = UiTheme.createThemedDialog(activity);
        g.d_2 params = (g.d_2) dialogBuilder.b;
        params.d = title;
        params.f = message;
        dialogBuilder.f(getLocalizedString(new Object[0], 2131820644), null);
        dialogBuilder.h();
    }

    /**
     * progressBar and progressText are set before show(), and startDownload's catch nulls them if
     * anything here throws.
     */
    public final void showProgressDialog() {
        B0.f_2 dialogBuilder = UiTheme.createThemedDialog(activity);
        g.d_2 params = (g.d_2) dialogBuilder.b;
        View progressView = LayoutInflater.from(params.a).inflate(2131558446, null);
        progressBar = progressView.findViewById(R.id.update_download_progress);
        progressText = progressView.findViewById(R.id.update_download_status);

        params.d = getLocalizedString(new Object[0], 2131821257);
        params.q = progressView;
        params.m = false;
        dialogBuilder.d(getLocalizedString(new Object[0], android.R.string.cancel), null);
        // Outside touches are disabled as well, so the dialog is dismissed only through its own
        // button or by the code.
        g.h dialog = dialogBuilder.b();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        if (Build.VERSION.SDK_INT >= 31 && dialog.getWindow() != null) {
            B0.a_2.l(dialog.getWindow());
        }

        dialog.f.l.setOnClickListener(new ClickListener(this, 4));

        // Assigned only after show() succeeds.
        progressDialog = dialog;
    }

    /**
     * Does not reset updateRunning; that is left to the completion callbacks.
     */
    public final void release() {
        // Set first so callbacks racing with this method see it and stop.
        released = true;
        pendingPrompt = null;
        mainHandler.removeCallbacks(retryRunnable);
        okhttp3.Call call = downloadCall;
        // Cancelling lets onDownloadFinished see call.isCanceled() and skip any error dialog.
        if (call != null) call.cancel();
        downloadCall = null;
        if (checkDialog != null) checkDialog.dismiss();
        checkDialog = null;
        if (progressDialog != null) progressDialog.dismiss();
        progressDialog = null;
        progressBar = null;
        progressText = null;
    }

    public static void onVerified(UpdateManager owner, n1.k_2 inputSafe, File apkFile) {
        // Cleared before the released check so the static flag is never left set for other
        // instances.
        updateRunning.set(false);
        if (owner.released || owner.activity.isFinishing() || owner.activity.isDestroyed()) return;
        if (inputSafe.a) {
            owner.installApk(apkFile);
        } else {
            owner.clearPendingUpdate();
            owner.showError(owner.getLocalizedString(new Object[0], 2131821258), owner.getLocalizedString(new Object[0], 2131821263));
        }
    }

    public static void onDownloadFinished(UpdateManager owner, okhttp3.Call call, kotlin.jvm.internal.Ref.ObjectRef inputSafeFile,
                                          kotlin.jvm.internal.Ref.ObjectRef inputSafeError, String downloadUrl, String expectedSha256,
                                          long expectedSizeBytes, String latestVersion) {
        // A newer download may already have replaced downloadCall; only this call's own reference
        // is cleared.
        if (owner.downloadCall == call) owner.downloadCall = null;
        updateRunning.set(false);

        // Progress UI is torn down on every outcome, including cancellation.
        if (owner.progressDialog != null) owner.progressDialog.dismiss();
        owner.progressDialog = null;
        owner.progressBar = null;
        owner.progressText = null;

        // A cancelled or released download ends silently, without an error dialog.
        if (owner.released || owner.activity.isFinishing() || owner.activity.isDestroyed() || call.isCanceled()) {
            return;
        }

        File apkFile = (File) inputSafeFile.element;
        if (apkFile != null) {
            owner.installApk(apkFile);
        } else {
            Exception error = (Exception) inputSafeError.element;
            String message;
            // Failures map to messages: unknown host, then InterruptedIOException (which includes
            // socket timeouts), then a ResourceUpdateException's own resource and arguments, else
            // a generic message.
            if (error instanceof UnknownHostException) {
                message = owner.getLocalizedString(new Object[0], 2131821256);
            } else if (error instanceof InterruptedIOException) {
                message = owner.getLocalizedString(new Object[0], 2131821274);
            } else if (error instanceof ResourceUpdateException) {
                ResourceUpdateException resourceError = (ResourceUpdateException) error;
                message = owner.getLocalizedString((resourceError.formatArgs), (resourceError.resourceId));
            } else {
                message = owner.getLocalizedString(new Object[0], 2131821263);
            }
            B0.f_2 dialogBuilder = UiTheme.createThemedDialog(owner.activity);
            g.d_2 params = (g.d_2) dialogBuilder.b;
            params.d = owner.getLocalizedString(new Object[0], 2131821258);
            params.f = message;
            dialogBuilder.d(owner.getLocalizedString(new Object[0], android.R.string.cancel), null);
            // The retry button restarts with the same URL, digest, size and version.
            dialogBuilder.f(owner.getLocalizedString(new Object[0], 2131821272), new ConfirmDownloadListener(owner, downloadUrl, expectedSha256, expectedSizeBytes, latestVersion, 0));
            dialogBuilder.h();
        }
    }

    /**
     * Copies the arguments and formats resId through the object com.esri.core.geometry.J0_2.C
     * returns for the activity; an empty array yields the plain string.
     */
    public final String getLocalizedString(Object[] args, int resId) {
        Object[] formatArgs = Arrays.copyOf(args, args.length);
        String string = com.esri.core.geometry.J0_2.C(activity).getString(resId, Arrays.copyOf(formatArgs, formatArgs.length));
        return string;
    }

    public final boolean wasPromptedRecently(String token) {
        if (Objects.equals(prefs.getString("last_update_prompt_id", ""), token)) {
            long promptedAt = prefs.getLong("last_update_prompt_at", 0L);
            long now = System.currentTimeMillis();
            // True only for the same token prompted under 86,400,000 ms (24 hours) ago. Example:
            // prompted an hour ago gives true; a stored time ahead of now, as after a clock
            // change, gives false.
            if (promptedAt > 0L && promptedAt <= now && now - promptedAt < 86_400_000L) {
                return true;
            }
        }
        return false;
    }

    /**
     * Accepts the archive only if its package name equals ours, its versionName equals
     * expectedVersion, its version code is strictly higher than the installed one, and its signer
     * digests equal the installed ones.
     */
    public final boolean isNewerSignedApk(File apkFile, String expectedVersion) throws PackageManager.NameNotFoundException, NoSuchAlgorithmException {
        int apkFlags = Build.VERSION.SDK_INT >= 28 ? PackageManager.GET_SIGNING_CERTIFICATES : PackageManager.GET_SIGNATURES;
        Context context = activity;
        PackageInfo apkInfo = context.getPackageManager().getPackageArchiveInfo(apkFile.getAbsolutePath(), apkFlags);
        if (apkInfo == null || !Objects.equals(apkInfo.packageName, context.getPackageName())) return false;

        PackageInfo installedInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), apkFlags);
        if (!Objects.equals(apkInfo.versionName, expectedVersion)) return false;

        long apkVersion = Build.VERSION.SDK_INT >= 28 ? PackageInfoCompat.getLongVersionCode(apkInfo) : apkInfo.versionCode;
        long installedVersion = Build.VERSION.SDK_INT >= 28 ? PackageInfoCompat.getLongVersionCode(installedInfo) : installedInfo.versionCode;
        // Example: installed 144 and archive 144 returns false, so reinstalls and downgrades are
        // refused.
        if (apkVersion <= installedVersion) return false;

        Set<String> installedSigners = getSignatureDigests(installedInfo);
        // An empty set is rejected so two packages whose signers cannot be read do not count as
        // matching.
        return !installedSigners.isEmpty() && installedSigners.equals(getSignatureDigests(apkInfo));
    }

    public static final Set<String> getSignatureDigests(PackageInfo packageInfo) throws NoSuchAlgorithmException {
        List<Signature> signatures;
        // API 28 and later reads the current signers from SigningInfo; older versions use the
        // deprecated signatures array. A null on either path becomes an empty list.
        if (Build.VERSION.SDK_INT >= 28) {
            SigningInfo signingInfo = packageInfo.signingInfo;
            List<Signature> signingList = null;
            if (signingInfo != null) {
                Signature[] signingSigs = signingInfo.getApkContentsSigners();
                if (signingSigs != null) signingList = Arrays.asList(signingSigs);
            }
            signatures = signingList != null ? signingList : Collections.<Signature>emptyList();
        } else {
            Signature[] signaturesArray = packageInfo.signatures;
            List<Signature> signaturesList = null;
            if (signaturesArray != null) signaturesList = Arrays.asList(signaturesArray);
            signatures = signaturesList != null ? signaturesList : Collections.<Signature>emptyList();
        }

        ArrayList<String> digestsList = new ArrayList<>(signatures.size());
        for (Signature sig : signatures) {
            // A fresh digest per signature; SHA-256 is required of every Java platform, so the
            // declared exception is not expected here.
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] sigBytes = sig.toByteArray();
            String hex = collections.ByteUtils.toHex(digest.digest(sigBytes), ValueMapper.HEX_BYTE_1);
            digestsList.add(hex);
        }
        // A set, so signer order and duplicates do not affect the comparison in isNewerSignedApk.
        return kotlin.collections.CollectionsKt.toSet(digestsList);
    }

    public final boolean isInUpdateCache(File apkFile) {
        try {
            // Canonical paths resolve ".." segments and symbolic links before comparing, so only a
            // file directly inside cache/updates matches; subdirectories do not.
            File updatesDir = new File(activity.getCacheDir(), "updates").getCanonicalFile();
            File parent = apkFile.getCanonicalFile().getParentFile();
            return Objects.equals(parent, updatesDir);
        } catch (Exception e) {
            // Any failure while resolving paths counts as outside the cache, so callers neither
            // delete nor install the file.
            Log.e("IxrebexUpdate", "Unable to validate update cache path", e);
            return false;
        }
    }

}
