/*
 * Serves as one dialog button's click handler and branches on the kind fixed at construction, so a
 * single class covers both the confirm and the cancel button.
 */
package app.ixrebex.overlay;

import android.content.DialogInterface;

import app.ixrebex.OverlayService;
import app.callbacks.NoArgAction;
import runtime.RuntimeChecks;

/**
 * Kind 0 defers to OverlayService.onConfirmed. Any other kind runs the action as a cancel
 * callback, which must be non-null.
 */
public final class ConfirmOrCancelListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final NoArgAction action;

    public ConfirmOrCancelListener(NoArgAction action, int kind) {
        this.kind = kind;
        this.action = action;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        NoArgAction action;
        switch (kind) {
            case 0: {
                // No null check is made on this path: the action is handed over as it is, together
                // with the dialog and the index of the button.
                OverlayService.onConfirmed(this.action, dialogInterface, i);
                return;
            }
            default: {
                action = this.action;
                RuntimeChecks.checkParameter(action, "$cancelled");
                action.invoke();
                return;
            }
        }
    }
}
