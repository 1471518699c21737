/*
 * Coroutine body that posts one coordinate to a given endpoint through IxrebexBridge and turns the
 * reply into a G1.c_2 result. e builds a fresh copy bound to the caller's continuation and runs g
 * on it. g returns either the parsed response or a failure object with success set to false and a
 * localized error text, and it lets cancellation escape.
 */
package app.ixrebex.overlay;

import android.content.Context;
import android.util.Log;

import app.ixrebex.OverlayCoordinatePasteActivity;
import app.ixrebex.IxrebexBridge;

import java.util.concurrent.CancellationException;

public final class CoordinatePasteAction extends g1.e_2 implements m1.p_2 {
    public final OverlayCoordinatePasteActivity activity;
    public final String endpoint;
    public final G1.c_2 coordinate;

    /**
     * The coordinate is converted once through G1.c_2.of, and its string form later becomes the
     * request body.
     */
    public CoordinatePasteAction(OverlayCoordinatePasteActivity overlayCoordinatePasteActivity, String endpoint, json.JsonObject coordinate, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.activity = overlayCoordinatePasteActivity;
        this.endpoint = endpoint;
        this.coordinate = G1.c_2.of(coordinate);
    }

    @Override // g1.e_2
    public final kotlin.coroutines.Continuation a(kotlin.coroutines.Continuation continuation, Object obj) {
        return new CoordinatePasteAction(this.activity, this.endpoint, this.coordinate, continuation);
    }

    @Override // m1.p_2
    public final Object e(Object obj, Object continuation) {
        kotlinx.coroutines.CoroutineScope scope = (kotlinx.coroutines.CoroutineScope) obj;
        return ((CoordinatePasteAction) a((kotlin.coroutines.Continuation) continuation, scope)).g(kotlin.Unit.INSTANCE);
    }

    @Override // g1.e_2
    public final Object g(Object obj) {
        Context context = this.activity;
        T.q_2.e0(obj);
        try {
            Object nullValue = G1.c_2.b;
            IxrebexBridge.Companion companion = IxrebexBridge.Companion;
            Context applicationContext = context.getApplicationContext();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
            // The bridge is given the application context rather than the activity, and the
            // coordinate's text is sent with the POST method.
            String response = new IxrebexBridge(applicationContext, null, null, null, null, null, null, null, 254, null).doApi(endpoint, coordinate.toString(), "POST");
            return new G1.c_2(response);
        } catch (CancellationException e) {
            throw e;
        } catch (Exception e2) {
            Log.e("IxrebexCoordPaste", "Coordinate paste action failed: ".concat(endpoint), e2);
            // Any other exception, including one thrown while building the result from the
            // response, is logged with the endpoint and becomes this failure object.
            G1.c_2 failure = new G1.c_2();
            failure.w("success", false);
            failure.v(context.getString(2131820627), "error");
            return failure;
        }
    }
}
