/*
 * No-argument callback that acts on one captured airport through the overlay service. Kind 0
 * teleports straight to the airport. Any other kind asks the service to show a confirmation for it
 * instead.
 */
package app.ixrebex.overlay;

import app.ixrebex.OverlayService;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class AirportAction extends Lambda implements Function0 {
    public final int kind;
    public final AirportOption airport;
    public final OverlayService service;

    public AirportAction(OverlayService service, AirportOption airport, int kind) {
        super(0);
        this.kind = kind;
        this.service = service;
        this.airport = airport;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                this.service.teleportToAirport(this.airport);
                return Unit.INSTANCE;
            // Any kind other than 0 leads to the confirmation, so an unexpected kind never
            // teleports directly.
            default:
                this.service.showAirportConfirmation(this.airport);
                return Unit.INSTANCE;
        }
    }
}
