/*
 * One-argument Lambda bound to a MainActivity, whose kind picks what invoke does with a string
 * argument. Kinds 0 and 1 post UI work to the activity's main thread and return Unit; any other
 * kind returns a JsonObject with success false and an error message, the text depending on whether
 * playBillingManager is set.
 */
package app.ixrebex.overlay;

import app.ixrebex.MainActivity;
import app.callbacks.UnaryFunction;
import app.tasks.TaskRunnable;
import kotlin.Unit;
import helpers.StringFormat;
import json.JsonObject;
import kotlin.jvm.internal.Lambda;
import runtime.RuntimeChecks;

public final class MainActivityCallbackOne extends Lambda implements UnaryFunction {
    public final int kind;
    public final MainActivity activity;

    public MainActivityCallbackOne(MainActivity activity, int kind) {
        super(1);
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (kind) {
            case 0: {
                String theme = (String) obj;
                RuntimeChecks.checkParameter(theme, "theme");
                // The theme is handed to a TaskRunnable of kind 8 so the change runs on the UI
                // thread rather than the caller's.
                activity.runOnUiThread(new TaskRunnable(activity, theme, 8));
                return Unit.INSTANCE;
            }
            case 1: {
                // The string is only null-checked; its value plays no part in the posted task.
                RuntimeChecks.checkParameter((String) obj, "it");
                activity.runOnUiThread(new MainActivityTask(activity, 1));
                return Unit.INSTANCE;
            }
            default: {
                RuntimeChecks.checkParameter((String) obj, "plan");
                MainActivity activity = this.activity;
                JsonObject json;
                if (activity.playBillingManager != null) {
                    if (activity.playBillingManager == null) {
                        RuntimeChecks.throwUninitialized("playBillingManager");
                        throw null;
                    }
                    json = StringFormat.jsonOf("success", false, "error", "此版本不使用 Google Play Billing");
                } else {
                    json = StringFormat.jsonOf("success", false, "error", "Google Play 付款服務尚未就緒");
                }
                return json;
            }
        }
    }
}
