package app.ixrebex.overlay;

import android.util.Log;

public final class WalkLocationCallback extends kotlin.jvm.internal.Lambda implements kotlin.Function {
    public final n1.n_2 engineRef;
    public final long sessionId;

    public WalkLocationCallback(long j, n1.n_2 engineRef) {
        super(4);
        this.sessionId = j;
        this.engineRef = engineRef;
    }

    /**
     * Arguments are unboxed, so a null throws. The fourth value is narrowed to float. A refused
     * write marks the engine stopped.
     */
    public final void applyLocation(Double d, Double d2, Float f, Double d3) {
        double doubleValue = d.doubleValue();
        double doubleValue2 = d2.doubleValue();
        float floatValue = f.floatValue();
        double doubleValue3 = d3.doubleValue();
        if (MockLocationController.setMockLocation(doubleValue, doubleValue2, floatValue, (float) doubleValue3, this.sessionId)) {
            return;
        }
        Log.w("IxrebexWalkService", "Walk stopped because its mock-location writer was replaced or failed");
        Object engine = this.engineRef.a;
        if (engine != null) {
            ((WalkEngine) engine).stopped = true;
        } else {
            // engineRef must be filled before the first location arrives. If it is empty, this
            // throws instead of stopping anything.
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("newEngine");
            throw null;
        }
    }
}
