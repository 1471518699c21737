package app.ixrebex.overlay;

import android.view.View;

import app.ixrebex.OverlayService;

// Routes a click to the overlay handler selected by kind.
public final class ClickDispatcher implements View.OnClickListener {
    public final int kind;
    public final OverlayService service;

    /**
     * kind is fixed at construction, so a given listener always routes to the same handler.
     */
    public ClickDispatcher(OverlayService service, int kind) {
        this.kind = kind;
        this.service = service;
    }

    @Override
    public final void onClick(View view) {
        // kind picks the handler. Any value outside 0..20, including negatives, falls through to
        // onOverlayClick21, so a new handler needs its own case and can't reuse the default.
        switch (kind) {
            case 0: OverlayService.onOverlayClick0(service, view); break;
            case 1: OverlayService.onOverlayClick1(service, view); break;
            case 2: OverlayService.onOverlayClick2(service, view); break;
            case 3: OverlayService.onOverlayClick3(service, view); break;
            case 4: OverlayService.onOverlayClick4(service, view); break;
            case 5: OverlayService.onOverlayClick5(service, view); break;
            case 6: OverlayService.onOverlayClick6(service, view); break;
            case 7: OverlayService.onOverlayClick7(service, view); break;
            case 8: OverlayService.onOverlayClick8(service, view); break;
            case 9: OverlayService.onOverlayClick9(service, view); break;
            case 10: OverlayService.onOverlayClick10(service, view); break;
            case 11: OverlayService.onOverlayClick11(service, view); break;
            case 12: OverlayService.onOverlayClick12(service, view); break;
            case 13: OverlayService.onOverlayClick13(service, view); break;
            case 14: OverlayService.onOverlayClick14(service, view); break;
            case 15: OverlayService.onOverlayClick15(service, view); break;
            case 16: OverlayService.onOverlayClick16(service, view); break;
            case 17: OverlayService.onOverlayClick17(service, view); break;
            case 18: OverlayService.onOverlayClick18(service, view); break;
            case 19: OverlayService.onOverlayClick19(service, view); break;
            case 20: OverlayService.onOverlayClick20(service, view); break;
            default: OverlayService.onOverlayClick21(service, view); break;
        }
    }
}
