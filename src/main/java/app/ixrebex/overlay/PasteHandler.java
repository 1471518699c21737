/*
 * Runs a no-argument action for one point, with kind choosing the work. Kind 0 validates the point
 * through isValidBatch and, if it passes, sends a "jump_to" command with lat, lng and a label
 * string, and a JumpResultHandler for the reply. Any other kind opens a themed one-line dialog
 * prefilled with that same label string, unless a dialog is already showing.
 */
package app.ixrebex.overlay;

import android.app.AlertDialog;
import android.app.Dialog;
import android.text.InputFilter;
import android.widget.EditText;

import app.ixrebex.OverlayCoordinatePasteActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.util.List;
import java.util.Set;

public final class PasteHandler extends Lambda implements Function0 {
  public final int kind;
  public final OverlayCoordinatePasteActivity activity;
  public final LatLng point;

  public PasteHandler(OverlayCoordinatePasteActivity activity, LatLng point, int kind) {
    super(0);
    this.kind = kind;
    this.activity = activity;
    this.point = point;
  }

  @Override
  public final Object invoke() {
    switch (this.kind) {
      case 0:
        List singleton = T.q_2.N(point);
        // If validation fails, nothing is sent and Unit is still returned.
        if (OverlayCoordinatePasteActivity.isValidBatch(activity, singleton)) {
          G1.c_2 payload = new G1.c_2();
          payload.v(point.lat, "lat");
          payload.v(point.lng, "lng");
          payload.v(activity.getString(2131820634), "label");
          activity.sendCommand("jump_to", payload, new JumpResultHandler(point, activity, 0));
        }
        return Unit.INSTANCE;
      default:
        OverlayCoordinatePasteActivity activity2 = this.activity;
        Dialog dialog = activity2.activeDialog;
        // This guard keeps at most one such dialog on screen. A dialog that is stored but already
        // dismissed counts as not showing and is replaced.
        if (dialog == null || !dialog.isShowing()) {
          EditText input = new EditText(activity2);
          input.setSingleLine(true);
          // Caps the typed text at 80 characters. Selecting all lets the first keystroke replace
          // the prefilled text.
          input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(80)});
          input.setText(activity2.getString(2131820634));
          input.selectAll();
          Set themes = UiTheme.THEMES;
          AlertDialog dialog2 = UiTheme.createThemedDialogBuilder(activity2)
                  .setTitle(2131820613)
                  .setView(input)
                  .setPositiveButton(android.R.string.ok, null) // Click handling is attached to the button after show().
                  .setNegativeButton(android.R.string.cancel, null)
                  .create();
          dialog2.show();
          // Button -1 is AlertDialog.BUTTON_POSITIVE. A listener set directly on the button
          // bypasses the automatic dismiss, so the dialog stays open unless ConfirmPasteListener
          // closes it.
          dialog2.getButton(-1).setOnClickListener(
              new ConfirmPasteListener(input, activity2, dialog2, this.point, 0));
          // Storing the dialog lets the guard above find it on the next invocation.
          activity2.activeDialog = dialog2;
        }
        return Unit.INSTANCE;
    }
  }
}
