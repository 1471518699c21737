/*
 * Zero-argument callback that hands a stored origin and destination to OverlayService. It calls
 * actionEventRoute when kind is 0, actionEventTeleport for any other kind, and returns Unit.
 */
package app.ixrebex.overlay;

import app.ixrebex.OverlayService;

public final class OverlayActionInvoker extends kotlin.jvm.internal.Lambda implements m1.a_2 {
    public final int kind;
    public final OverlayService service;
    public final G1.c_2 origin;
    public final G1.c_2 destination;

    public OverlayActionInvoker(OverlayService overlayService, G1.c_2 origin, G1.c_2 destination, int kind) {
        // Arity 0 matches the parameterless invoke below.
        super(0);
        this.kind = kind;
        this.service = overlayService;
        this.origin = origin;
        this.destination = destination;
    }

    @Override // m1.a_2
    public final Object invoke() {
        switch (kind) {
            case 0:
                service.actionEventRoute(origin, destination);
                return kotlin.Unit.INSTANCE;
            default:
                service.actionEventTeleport(origin, destination);
                return kotlin.Unit.INSTANCE;
        }
    }
}
