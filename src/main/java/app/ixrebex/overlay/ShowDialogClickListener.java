/*
 * Opens a delete confirmation for one history entry, but only while the history dialog is showing
 * and no earlier confirmation is still open. The new dialog is kept in a shared reference and
 * shown through RouteDialogs. Its positive button hands the same history reference, revisitor and
 * entry to ConfirmClickListener.
 */
package app.ixrebex.overlay;

import android.app.AlertDialog;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;

import app.ixrebex.R;

public final class ShowDialogClickListener implements View.OnClickListener {
    public final G1.c_2 entry;
    public final n1.n_2 confirmDialogRef;
    public final n1.n_2 historyRef;
    public final ContextThemeWrapper themedContext;
    public final PinnedHistoryRevisitor revisitor;
    public final Context context;
    public final float density;

    public ShowDialogClickListener(json.JsonObject entry, n1.n_2 confirmDialogRef, n1.n_2 historyRef, ContextThemeWrapper themedContext, PinnedHistoryRevisitor revisitor, Context context, float density) {
        // The JSON entry is converted with G1.c_2.of once, when the listener is built.
        this.entry = G1.c_2.of(entry);
        this.confirmDialogRef = confirmDialogRef;
        this.historyRef = historyRef;
        this.themedContext = themedContext;
        this.revisitor = revisitor;
        this.context = context;
        this.density = density;
    }

    @Override
    public final void onClick(View view) {
        n1.n_2 dialogHolder = this.confirmDialogRef;
        AlertDialog alertDialog = (AlertDialog) dialogHolder.a;
        // The click is ignored while a previous confirmation dialog is still showing.
        if (alertDialog == null || !alertDialog.isShowing()) {
            n1.n_2 historyHolder = this.historyRef;
            Object historyDialog = historyHolder.a;
            if (historyDialog != null) {
                // If the history dialog is not showing, the click does nothing.
                if (((AlertDialog) historyDialog).isShowing()) {
                    // The message joins the point label and the formatted coordinates with a blank
                    // line. Cancel has no listener, so it only closes the dialog.
                    AlertDialog create = UiTheme.createThemedDialogBuilder(this.themedContext).setTitle(R.string.history_delete_title).setMessage(this.themedContext.getString(R.string.history_delete_message, RouteDialogs.getPointLabel(this.entry)) + "\n\n" + RouteDialogs.formatLatLng(this.entry)).setNegativeButton(android.R.string.cancel, null).setPositiveButton(R.string.history_delete_confirm, new ConfirmClickListener(this.historyRef, this.revisitor, this.entry)).create();
                    // The dialog is stored before it is shown, so the next click sees it and is
                    // ignored.
                    dialogHolder.a = create;
                    kotlin.jvm.internal.Intrinsics.checkNotNull(create);
                    RouteDialogs.showDialogAtWidth(this.context, this.density, create);
                    return;
                }
                return;
            }
            // An unset history reference always ends in an exception.
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("history");
            throw null;
        }
    }
}
