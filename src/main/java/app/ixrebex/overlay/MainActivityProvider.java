/*
 * Zero-argument Lambda bound to a MainActivity, with kind choosing among a billing-restore reply,
 * two UI-thread tasks and access to the activity's preferences file.
 */
package app.ixrebex.overlay;

import android.content.Context;

import app.ixrebex.MainActivity;
import app.callbacks.NoArgAction;
import kotlin.Unit;
import helpers.StringFormat;
import json.JsonObject;
import kotlin.jvm.internal.Lambda;
import runtime.RuntimeChecks;

public final class MainActivityProvider extends Lambda implements NoArgAction {
    public final int kind;
    public final MainActivity activity;

    public MainActivityProvider(MainActivity activity, int kind) {
        super(0);
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        MainActivity activity;
        switch (this.kind) {
            // Always answers success false; the error text differs only by whether
            // playBillingManager is set, and no restore is attempted in this branch.
            case 0: {
                activity = this.activity;
                JsonObject json;
                if (activity.playBillingManager != null) {
                    if (activity.playBillingManager == null) {
                        RuntimeChecks.throwUninitialized("playBillingManager");
                        throw null;
                    }
                    json = StringFormat.jsonOf("success", false, "error", "此版本不使用 Google Play Billing");
                } else {
                    json = StringFormat.jsonOf("success", false, "error", "Google Play 恢復購買服務尚未就緒");
                }
                return json;
            }
            // Posts MainActivityTask kind 2 and returns Unit; runOnUiThread runs the task at once
            // when already on the UI thread and otherwise queues it.
            case 1:
                activity = this.activity;
                activity.runOnUiThread(
                    new MainActivityTask(activity, 2)
                );
                return Unit.INSTANCE;
            // Same as kind 1 but with MainActivityTask kind 3.
            case 2:
                activity = this.activity;
                activity.runOnUiThread(
                    new MainActivityTask(activity, 3)
                );
                return Unit.INSTANCE;
            // Any other kind returns the private "ixrebex_ui_prompts" preferences.
            default:
                // getSharedPreferences returns a SharedPreferences object, passed back as Object
                // to fit the invoke signature.
                return this.activity.getSharedPreferences(
                    "ixrebex_ui_prompts",
                    Context.MODE_PRIVATE
                );
        }
    }
}
