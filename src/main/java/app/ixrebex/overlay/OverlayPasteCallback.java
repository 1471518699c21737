/*
 * Acts as a one-argument callback whose branch is fixed by kind. Kind 0 turns the received route
 * object into a share code and shows it in the activity. Every other kind reads the value as an
 * operation result, closing the activity on success or showing a localized error otherwise.
 */
package app.ixrebex.overlay;

import app.ixrebex.OverlayCoordinatePasteActivity;
import app.ixrebex.R;

import kotlin.Unit;

import app.callbacks.UnaryFunction;

import json.JsonObject;

import kotlin.jvm.internal.Lambda;

public final class OverlayPasteCallback extends Lambda implements UnaryFunction {
    public final int kind;
    public final OverlayCoordinatePasteActivity activity;
    public OverlayPasteCallback(OverlayCoordinatePasteActivity activity, int kind) {
        // Declares an arity of one, matching the single value passed to invoke.
        super(1);
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public Object invoke(Object value) {
        switch (kind) {
            case 0:
                {
                    final JsonObject route = (JsonObject) value;
                    final String pasteCode = RouteShareCodec.encodeSharedRoute(route);
                    activity.showPasteCode(pasteCode, null);
                    return Unit.INSTANCE;
                }
            default:
                {
                    final JsonObject result = (JsonObject) value;
                    // A missing success flag counts as failure, so the error path runs.
                    if(result.optBoolean("success",false))activity.finish();
                    else OverlayCoordinatePasteActivity.showError(
                            activity,RouteDialogs.localizeError(activity,result,activity.getString(R.string.error_update_local_route)));
                    return Unit.INSTANCE;
                }
        }
    }
}
