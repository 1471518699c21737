/*
 * Runs once the dialog is shown, when its buttons exist, and takes over the positive button: a
 * DialogClickListener gets the route JSON, dialog, context, button, name field, bridge and onSaved
 * callback. Setting the button's own listener replaces the dialog's default handler, which
 * dismisses on click.
 */
package app.ixrebex.overlay;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import app.ixrebex.IxrebexBridge;
import app.callbacks.NoArgAction;
import json.JsonObject;
import runtime.RuntimeChecks;

public final class RouteDialogShowListener implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;
    public final EditText nameField;
    public final Context context;
    public final JsonObject routeJson;
    public final IxrebexBridge bridge;

    public final NoArgAction onSaved;

    public RouteDialogShowListener(
        AlertDialog dialog,
        EditText nameField,
        Context context,
        JsonObject routeJson,
        IxrebexBridge bridge,
        NoArgAction onSaved
    ) {
        this.dialog = dialog;
        this.nameField = nameField;
        this.context = context;
        this.routeJson = routeJson;
        this.bridge = bridge;
        this.onSaved = onSaved;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        EditText editText = nameField;
        // The captured values are null-checked here, before any of them reach the click listener.
        RuntimeChecks.checkParameter(context, "$context");
        JsonObject route = routeJson;
        RuntimeChecks.checkParameter(bridge, "$bridge");
        RuntimeChecks.checkParameter(onSaved, "$onSaved");
        // -1 is DialogInterface.BUTTON_POSITIVE.
        Button button = dialog.getButton(-1);
        button.setOnClickListener(
            new DialogClickListener(route, dialog, context, button,
                editText, bridge, onSaved)
        );
        editText.requestFocus();
        Window window = dialog.getWindow();
        if (window != null) {
            // 5 is SOFT_INPUT_STATE_ALWAYS_VISIBLE, so the keyboard opens for the focused name
            // field.
            window.setSoftInputMode(5);
        }
    }
}
