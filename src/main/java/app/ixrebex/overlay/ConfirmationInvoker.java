/*
 * Carries a confirmed request back to OverlayCoordinatePasteActivity. It keeps the original
 * request, the date check holding the issued token, the target zone and a callback. On invoke it
 * copies the token into the request and passes all three to sendCommand. Its type matches the
 * confirmed parameter of TimeZoneMode.showDateConfirmation.
 */
package app.ixrebex.overlay;

import app.ixrebex.OverlayCoordinatePasteActivity;

public final class ConfirmationInvoker extends kotlin.jvm.internal.Lambda implements m1.a_2 {
    public final G1.c_2 request;
    public final G1.c_2 dateCheck;
    public final OverlayCoordinatePasteActivity activity;
    public final String zone;
    public final kotlin.jvm.functions.Function1 callback;

    public ConfirmationInvoker(json.JsonObject request, json.JsonObject dateCheck, OverlayCoordinatePasteActivity activity, String zone, kotlin.jvm.functions.Function1 callback) {
        // super(0) declares a lambda of arity zero, which matches the no-argument invoke below.
        super(0);
        this.request = G1.c_2.of(request);
        this.dateCheck = G1.c_2.of(dateCheck);
        this.activity = activity;
        this.zone = zone;
        this.callback = callback;
    }

    @Override
    public final Object invoke() {
        String token = this.dateCheck.i("date_confirmation");
        G1.c_2 requestWithConfirmation = this.request;
        requestWithConfirmation.v(token, "date_confirmation");
        int flags = OverlayCoordinatePasteActivity.flags;
        this.activity.sendCommand(this.zone, requestWithConfirmation, this.callback);
        return kotlin.Unit.INSTANCE;
    }
}
