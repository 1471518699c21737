/*
 * Handles the positive button of a confirmation dialog opened over a history dialog, which is held
 * in a shared reference. While that history dialog is still showing, a click closes both dialogs
 * and then passes the stored entry to the revisitor. The history reference must be set before any
 * click.
 */
package app.ixrebex.overlay;

import android.app.AlertDialog;
import android.content.DialogInterface;

public final class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final n1.n_2 historyRef;
    public final PinnedHistoryRevisitor revisitor;
    public final G1.c_2 entry;

    public ConfirmClickListener(n1.n_2 historyRef, PinnedHistoryRevisitor revisitor, G1.c_2 entry) {
        this.historyRef = historyRef;
        this.revisitor = revisitor;
        this.entry = entry;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        n1.n_2 dialogHolder = this.historyRef;
        Object historyDialog = dialogHolder.a;
        if (historyDialog != null) {
            // If the history dialog has already closed, the click does nothing more and the entry
            // is not passed on.
            if (((AlertDialog) historyDialog).isShowing()) {
                dialogInterface.dismiss();
                // The holder is read again after the first dismiss rather than reusing the value
                // read earlier.
                Object currentDialog = dialogHolder.a;
                if (currentDialog != null) {
                    ((AlertDialog) currentDialog).dismiss();
                    // The entry reaches the revisitor only after both dismiss calls have run.
                    this.revisitor.invoke(this.entry);
                    return;
                } else {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("history");
                    // The call above is followed by throw null, so an unset history reference always ends
                    // in an exception.
                    throw null;
                }
            }
        } else {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("history");
            throw null;
        }
    }
}
