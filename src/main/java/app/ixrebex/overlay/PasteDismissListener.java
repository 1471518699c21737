/*
 * On dialog dismissal, tears down the preview view's WebView at most once and clears the
 * activity's previewView field if it still points at that same view.
 */
package app.ixrebex.overlay;

import android.content.DialogInterface;

import app.ixrebex.OverlayCoordinatePasteActivity;

public final class PasteDismissListener implements DialogInterface.OnDismissListener {
  public final CoordinatePreviewView pending;
  public final OverlayCoordinatePasteActivity activity;

  public PasteDismissListener(CoordinatePreviewView pending, OverlayCoordinatePasteActivity activity) {
    this.pending = pending;
    this.activity = activity;
  }

  @Override
  public void onDismiss(DialogInterface ignored) {
    OverlayCoordinatePasteActivity owner = activity;
    CoordinatePreviewView previewView = pending;
    if (previewView != null) {
      // The flag is set before destroyWebView, so a second dismissal of the same view does
      // nothing.
      if (!previewView.isDestroyed) {
        previewView.isDestroyed = true;
        previewView.destroyWebView();
      }
    }
    // The identity check leaves a different preview the activity now holds untouched.
    if (owner.previewView == previewView) {
      owner.previewView = null;
    }
  }
}
