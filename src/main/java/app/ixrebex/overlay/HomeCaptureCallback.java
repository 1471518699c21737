/*
 * A one-argument lambda that takes a LocationResult and rejects null through the Kotlin check. It
 * passes the result, with the timestamp captured at construction, to
 * PippiService.finishHomeCapture and returns Unit.
 */
package app.ixrebex.overlay;

import app.ixrebex.PippiService;

public final class HomeCaptureCallback extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public final PippiService service;
    public final long timestamp;

    public HomeCaptureCallback(PippiService service, long timestamp) {
        super(1);
        this.service = service;
        this.timestamp = timestamp;
    }

    @Override
    public final Object invoke(Object obj) {
        LocationResult result = (LocationResult) obj;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(result, "result");
        this.service.finishHomeCapture(this.timestamp, result);
        return kotlin.Unit.INSTANCE;
    }
}
