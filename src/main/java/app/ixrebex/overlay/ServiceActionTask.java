/*
 * A Runnable whose kind, set by the constructor, selects one job over four loosely typed fields.
 * Kind 0 hashes a file with SHA-256, checks the result against the expected hash and
 * isNewerSignedApk, and posts the outcome to UpdateManager.onVerified through mainHandler. Kinds 1
 * and 2 hand their fields to OverlayService.offerUndo or afterTagSave. Any other kind opens the
 * date-confirmation dialog. The constructor decides how the fields are laid out, and run casts
 * each field back according to kind.
 */
package app.ixrebex.overlay;

import android.app.AlertDialog;
import android.util.Log;
import android.widget.Button;

import app.ixrebex.OverlayService;
import app.ixrebex.overlay.UpdateCheckTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.InterruptedIOException;
import java.security.MessageDigest;

public final class ServiceActionTask implements Runnable {
    /**
     * What each Object field holds depends on kind; the constructors show which argument is stored
     * where.
     */
    public final int kind;
    public final Object primary;
    public final Object secondary;
    public final Object tertiary;
    public final Object text;

    /**
     * Builds a kind 3 task for the default branch: two JSON objects and a string that are passed
     * on to DateConfirmListener.
     */
    public ServiceActionTask(OverlayService overlayService, G1.c_2 jsonObject, G1.c_2 jsonObject2, String str) {
        this.kind = 3;
        this.primary = overlayService;
        this.secondary = jsonObject;
        this.tertiary = jsonObject2;
        this.text = str;
    }

    @Override
    public final void run() {
        try {
            switch (this.kind) {
                case 0: {
                    File file = (File) this.primary;
                    String expectedHash = (String) this.text;
                    UpdateManager manager = (UpdateManager) this.tertiary;
                    String str = (String) this.secondary;
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(manager, "this$0");
                    // verified.a holds the result and is read by the lambda posted in the finally
                    // block.
                    n1.k_2 verified = new n1.k_2();
                    try {
                        // The file is hashed in 131072-byte (128 × 1024) chunks. released is
                        // checked before every read, so a stop ends hashing with an
                        // InterruptedIOException that is caught and logged below.
                        MessageDigest digest = MessageDigest.getInstance("SHA-256");
                        FileInputStream stream = new FileInputStream(file);
                        try {
                            byte[] buffer = new byte[131072];
                            while (true) {
                                if (manager.released) {
                                    throw new InterruptedIOException("Update stopped");
                                }
                                int read = stream.read(buffer);
                                if (read < 0) {
                                    break;
                                }
                                digest.update(buffer, 0, read);
                            }
                        } catch (Throwable t) {
                            // Closes the stream, keeping the original failure as the primary one.
                            com.esri.core.geometry.J0_2.b(stream, t);
                            throw t;
                        }
                        stream.close();
                        byte[] hash = digest.digest();
                        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(hash, "digest(...)");
                        // Passes only if the hex digest equals expectedHash exactly (String.equals
                        // is case-sensitive) and isNewerSignedApk agrees; that check is skipped
                        // when the hash differs.
                        verified.a = collections.ByteUtils.toHex(hash, ValueMapper.HEX_BYTE_0).equals(expectedHash) && manager.isNewerSignedApk(file, str);
                    } catch (Exception e) {
                        Log.e("IxrebexUpdate", "Pending update verification failed", e);
                    } finally {
                        // Posted in every case, including failure or stop, so onVerified
                        // always runs. After an exception, verified keeps whatever value it had
                        // before the check.
                        manager.mainHandler.post(() -> UpdateManager.onVerified(manager, verified, file));
                    }
                    return;
                }
                case 1:
                    OverlayService.offerUndo((OverlayService) this.primary, (String) this.text, (String) this.secondary, (kotlin.jvm.functions.Function1) this.tertiary);
                    return;
                case 2:
                    OverlayService.afterTagSave((OverlayService) this.primary, (AlertDialog) this.text, (G1.c_2) this.secondary, (Button) this.tertiary);
                    return;
                default: {
                    OverlayService service = (OverlayService) this.primary;
                    G1.c_2 jsonObject = (G1.c_2) this.secondary;
                    G1.c_2 jsonObject2 = (G1.c_2) this.tertiary;
                    String str = (String) this.text;
                    // The dialog is shown only while the service is running and no date dialog is
                    // open. dateDialogOpen is set before the dialog is shown, so a later task
                    // finds the flag set and does nothing.
                    if (OverlayService.running && !service.dateDialogOpen) {
                        service.dateDialogOpen = true;
                        service.dateConfirmationDialog = TimeZoneMode.showDateConfirmation(service, jsonObject, new DateConfirmListener(service, jsonObject, jsonObject2, str), new OverlayServiceCallback(service, 2));
                    }
                    return;
                }
            }
        } catch (Throwable throwable) {
            // Any throwable from a branch is rethrown unchanged, so callers see the original type
            // even for checked exceptions.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Used for kinds 1 and 2. obj goes to text, obj2 to secondary and obj3 to tertiary, matching
     * the casts in those branches.
     */
    public ServiceActionTask(OverlayService overlayService, Object obj, Object obj2, Object obj3, int kind) {
        this.kind = kind;
        this.primary = overlayService;
        this.text = obj;
        this.secondary = obj2;
        this.tertiary = obj3;
    }

    /**
     * Kind 0 constructor. str is the expected hash, and str2 is passed to isNewerSignedApk.
     */
    public ServiceActionTask(File file, String str, UpdateManager updateManager, String str2) {
        this.kind = 0;
        this.primary = file;
        this.text = str;
        this.tertiary = updateManager;
        this.secondary = str2;
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable propagates unchanged. The
        // declared RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
