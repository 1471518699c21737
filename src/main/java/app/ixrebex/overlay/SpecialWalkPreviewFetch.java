/*
 * Coroutine body that fetches a special-walk preview for one area. It builds a new IxrebexBridge
 * from the application context and puts the area id under "area_id" in a fresh object. It sends
 * that object's string form with POST to "specialwalk/preview" through doApi, then wraps the
 * response text in a new G1.c_2 as its result. a creates a copy bound to a new continuation, and
 * invoke runs that copy with Unit, so each run has its own state.
 */
package app.ixrebex.overlay;

import android.content.Context;

import app.ixrebex.OverlayCoordinatePasteActivity;
import app.ixrebex.IxrebexBridge;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class SpecialWalkPreviewFetch extends g1.e_2 implements Function2 {
    public final OverlayCoordinatePasteActivity activity;
    public final String areaId;

    public SpecialWalkPreviewFetch(OverlayCoordinatePasteActivity activity, String areaId, Continuation continuation) {
        super(continuation);
        this.activity = activity;
        this.areaId = areaId;
    }

    @Override
    public final Continuation a(Continuation continuation, Object obj) {
        return new SpecialWalkPreviewFetch(this.activity, this.areaId, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        kotlinx.coroutines.CoroutineScope scope = (kotlinx.coroutines.CoroutineScope) obj;
        // The scope is only cast. The work runs on a fresh copy rather than on this instance.
        return ((SpecialWalkPreviewFetch) a((Continuation) obj2, scope)).g(Unit.INSTANCE);
    }

    @Override
    public final Object g(Object obj) {
        T.q_2.e0(obj);
        Object sentinel = G1.c_2.b;
        Object companion = IxrebexBridge.Companion;
        OverlayCoordinatePasteActivity overlayCoordinatePasteActivity = this.activity;
        String str = this.areaId;
        // The application context is passed, so the bridge does not keep a reference to the
        // activity.
        Context applicationContext = overlayCoordinatePasteActivity.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
        IxrebexBridge ixrebexBridge = new IxrebexBridge(applicationContext, null, null, null, null, null, null, null, 254, null);
        G1.c_2 jsonObject = new G1.c_2();
        jsonObject.v(str, "area_id");
        // The request runs directly inside g, so it occupies whatever thread the coroutine is
        // dispatched on until doApi returns.
        return new G1.c_2(ixrebexBridge.doApi("specialwalk/preview", jsonObject.toString(), "POST"));
    }
}
