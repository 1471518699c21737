/*
 * Applies a route-save result to the dialog. If the dialog is no longer showing, the result is
 * dropped; otherwise the save button is enabled again, and success dismisses the dialog before
 * calling onSaved, while failure puts a message from RouteDialogs.errorMessage on the name field.
 */
package app.ixrebex.overlay;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.callbacks.NoArgAction;
import json.JsonObject;
import runtime.RuntimeChecks;

public final class SaveResultUpdater implements Runnable {
    public final AlertDialog dialog;
    public final Button saveButton;
    public final JsonObject result;
    public final NoArgAction onSaved;
    public final EditText nameField;

    public final Context context;

    public SaveResultUpdater(
        AlertDialog dialog,
        Button saveButton,
        JsonObject result,
        NoArgAction onSaved,
        EditText nameField,
        Context context
    ) {
        this.dialog = dialog;
        this.saveButton = saveButton;
        this.result = result;
        this.onSaved = onSaved;
        this.nameField = nameField;
        this.context = context;
    }

    @Override
    public final void run() {
        RuntimeChecks.checkParameter(onSaved, "$onSaved");
        RuntimeChecks.checkParameter(context, "$context");
        Dialog d = dialog;
        if (!d.isShowing()) return;
        saveButton.setEnabled(true);
        // A result lacking the success key counts as failure, so the dialog stays open with an
        // error.
        if (result.getBoolean("success", false)) {
            d.dismiss();
            onSaved.invoke();
            return;
        }
        nameField.setError(
            RouteDialogs.errorMessage(context, result)
        );
    }
}
