/*
 * Sends a route to the bridge as a POST to "routes" and passes the outcome to the UI. The response
 * becomes a JsonObject; if the call or parsing throws, the error is logged and a substitute object
 * with success false and route_storage_error "code" is used instead. Either way a
 * SaveResultUpdater with that result is posted to the main looper.
 */
package app.ixrebex.overlay;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;

import app.ixrebex.IxrebexBridge;
import app.callbacks.NoArgAction;
import json.JsonObject;
import runtime.RuntimeChecks;

public final class RouteSaveTask implements Runnable {
    public final IxrebexBridge bridge;
    public final JsonObject route;
    public final AlertDialog dialog;
    public final Button saveButton;
    public final NoArgAction onSaved;
    public final EditText nameField;
    public final Context context;

    public RouteSaveTask(
        JsonObject route,
        AlertDialog dialog,
        Context context,
        Button saveButton,
        EditText nameField,
        IxrebexBridge bridge,
        NoArgAction onSaved
    ) {
        this.bridge = bridge;
        this.route = route;
        this.dialog = dialog;
        this.saveButton = saveButton;
        this.onSaved = onSaved;
        this.nameField = nameField;
        this.context = context;
    }

    @Override
    public final void run() {
        RuntimeChecks.checkParameter(bridge, "$bridge");
        RuntimeChecks.checkParameter(onSaved, "$onSaved");
        RuntimeChecks.checkParameter(context, "$context");
        JsonObject result;
        try {
            result = new JsonObject(
                bridge.doApi(
                    "routes",
                    route.toString(),
                    "POST"
                )
            );
        } catch (Exception e) {
            // Only Exception is caught; an Error escapes here and no result is posted.
            Log.e("RouteFavoriteDialogs", "Unable to save route", e);
            result = new JsonObject();
            result.putBoolean("success", false);
            result.putString("route_storage_error", "code");
        }
        // Posting through a main-looper Handler keeps the dialog updates on the main thread
        // whichever thread calls run.
        new Handler(Looper.getMainLooper()).post(
            new SaveResultUpdater(dialog, saveButton, result,
                onSaved, nameField, context)
        );
    }
}
