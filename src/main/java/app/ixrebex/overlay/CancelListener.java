/*
 * Runs a stored no-argument action when a dialog is cancelled, and an integer variant picks how
 * that action is invoked.
 */
package app.ixrebex.overlay;

import android.content.DialogInterface;

public final class CancelListener implements DialogInterface.OnCancelListener {
    public final int variant;
    public final kotlin.jvm.functions.Function0 action;

    public CancelListener(kotlin.jvm.functions.Function0 action, int variant) {
        this.variant = variant;
        this.action = action;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // Variant 0 casts the action to ActivityFinishAction and invokes it. Any other value
        // checks the action for null first, which throws on null, and then invokes it as a plain
        // Function0.
        switch (this.variant) {
            case 0:
                ((ActivityFinishAction) this.action).invoke();
                return;
            default:
                kotlin.jvm.functions.Function0 cancelAction = this.action;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(cancelAction, "$cancelled");
                cancelAction.invoke();
                return;
        }
    }
}
