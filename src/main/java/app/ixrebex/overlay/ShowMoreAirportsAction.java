/*
 * No-argument callback that lets the overlay's airport list show 60 more entries and redraws it
 * for the captured letter. The count on the service is raised before showAirportList runs, so the
 * redraw sees the new value. Two presses add 120 in all.
 */
package app.ixrebex.overlay;

import app.ixrebex.OverlayService;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ShowMoreAirportsAction extends Lambda implements Function0 {
    public final OverlayService service;
    public final char letter;

    public ShowMoreAirportsAction(OverlayService overlayService, char c) {
        super(0);
        this.service = overlayService;
        this.letter = c;
    }

    @Override
    public final Object invoke() {
        OverlayService overlayService = this.service;
        overlayService.airportVisibleCount += 60;
        // False is always passed as the second argument.
        overlayService.showAirportList(this.letter, false);
        return Unit.INSTANCE;
    }
}
