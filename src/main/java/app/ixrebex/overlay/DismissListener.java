/*
 * A single dismiss listener whose kind selects one of three actions on owner. Kind 0 clears the
 * UpdateManager's stored dialog, kind 1 dismisses the AlertDialog held in the owner's field a, and
 * any other kind looks up a job in the owner's field a and hands it a new w1.F. Casting owner to
 * the wrong class for its kind throws ClassCastException.
 */
package app.ixrebex.overlay;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

public final class DismissListener implements DialogInterface.OnDismissListener {
    public final int kind;

    /** For kind 0 this is the UpdateManager; for kind 1 the dialog reference; otherwise the coroutine scope to cancel. */
    public final Object owner;

    public DismissListener(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        switch (kind) {
            case 0: {
                UpdateManager manager = (UpdateManager) owner;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(manager, "this$0");
                // Clearing the field means the manager no longer holds a dialog that has already
                // been dismissed.
                manager.checkDialog = null;
                return;
            }
            case 1: {
                n1.n_2 confirmation = (n1.n_2) owner;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(confirmation, "$confirmation");
                Dialog dialogInstance = (AlertDialog) confirmation.a;
                // Field a may hold no dialog, so dismiss runs only when one is stored.
                if (dialogInstance != null) dialogInstance.dismiss();
                return;
            }
            default: {
                A1.c_2 scope = (A1.c_2) owner;
                w1.k_2 jobKey = w1.k_2.b;
                w1.E_2 job = (w1.E_2) scope.a.e(jobKey);
                if (job != null) {
                    w1.M_2 jobSupport = (w1.M_2) job;
                    jobSupport.j(new w1.F(jobSupport.l(), null, jobSupport));
                    return;
                }
                // A missing job is reported as an error rather than ignored.
                throw new IllegalStateException(("Scope cannot be cancelled because it does not have a job: " + scope).toString());
            }
        }
    }
}
