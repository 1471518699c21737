package app.ixrebex.overlay;

import app.ixrebex.OverlayService;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class AirportAction extends Lambda implements Function0 {
    public final int kind;
    public final BubbleState airport;
    public final OverlayService service;

    public AirportAction(OverlayService overlayService, BubbleState airportOption, int i) {
        super(0);
        this.kind = i;
        this.service = overlayService;
        this.airport = airportOption;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                this.service.teleportToAirport(this.airport);
                return Unit.INSTANCE;
            default:
                this.service.showAirportConfirmation(this.airport);
                return Unit.INSTANCE;
        }
    }
}
