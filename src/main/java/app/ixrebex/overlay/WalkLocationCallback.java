/*
 * A four-argument lambda that writes one mock location per call through MockLocationController,
 * tagged with the walk's sessionId. When the write is refused, it logs a warning and sets the
 * engine's stopped flag.
 */
package app.ixrebex.overlay;

import android.util.Log;

public final class WalkLocationCallback extends kotlin.jvm.internal.Lambda implements kotlin.Function {
    public final n1.n_2 engineRef;
    public final long sessionId;

    public WalkLocationCallback(long sessionId, n1.n_2 engineRef) {
        super(4);
        this.sessionId = sessionId;
        this.engineRef = engineRef;
    }

    public final void applyLocation(Double lat, Double lng, Float bearing, Double speed) {
        if (MockLocationController.setMockLocation(lat, lng, bearing, (float) speed.doubleValue(), this.sessionId)) {
            return;
        }
        Log.w("IxrebexWalkService", "Walk stopped because its mock-location writer was replaced or failed");
        // engineRef is a shared holder. If it is still empty, the Kotlin helper throws
        // UninitializedPropertyAccessException.
        Object engine = this.engineRef.a;
        if (engine != null) {
            ((WalkEngine) engine).stopped = true;
        } else {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("newEngine");
            throw null;
        }
    }
}
