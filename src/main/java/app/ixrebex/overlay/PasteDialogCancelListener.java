/*
 * Closes the coordinate paste activity whenever the dialog this listener is attached to is
 * cancelled.
 */
package app.ixrebex.overlay;

import android.content.DialogInterface;

import app.ixrebex.OverlayCoordinatePasteActivity;

public final class PasteDialogCancelListener implements DialogInterface.OnCancelListener {
    public final int variant;
    public final OverlayCoordinatePasteActivity activity;

    public PasteDialogCancelListener(OverlayCoordinatePasteActivity overlayCoordinatePasteActivity, int variant) {
        this.variant = variant;
        this.activity = overlayCoordinatePasteActivity;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
        // Cancelling behaves the same for every variant value: the activity is finished, and no
        // result is handled here.
        OverlayCoordinatePasteActivity overlayCoordinatePasteActivity = this.activity;
        overlayCoordinatePasteActivity.finish();
    }
}
