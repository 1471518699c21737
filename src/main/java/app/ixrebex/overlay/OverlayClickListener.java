package app.ixrebex.overlay;

import android.view.View;

import app.ixrebex.OverlayService;

public final class OverlayClickListener implements View.OnClickListener {
    public final int kind;
    public OverlayClickListener(OverlayService service, int kind) { this.kind = kind; this.service = service; }
    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: OverlayService.handleClick0(service, view);
         break;
            case 1: OverlayService.handleClick1(service, view);
         break;
            case 2: OverlayService.handleClick2(service, view);
         break;
            case 3: OverlayService.handleClick3(service, view);
         break;
            case 4: OverlayService.handleClick4(service, view);
         break;
            case 5: OverlayService.handleClick5(service, view);
         break;
            case 6: OverlayService.handleClick6(service, view);
         break;
            case 7: OverlayService.handleClick7(service, view);
         break;
            case 8: OverlayService.handleClick8(service, view);
         break;
            case 9: OverlayService.handleClick9(service, view);
         break;
            case 10: OverlayService.handleClick10(service, view);
         break;
            case 11: OverlayService.handleClick11(service, view);
         break;
            case 12: OverlayService.handleClick12(service, view);
         break;
            case 13: OverlayService.handleClick13(service, view);
         break;
            case 14: OverlayService.handleClick14(service, view);
         break;
            case 15: OverlayService.handleClick15(service, view);
         break;
            case 16: OverlayService.handleClick16(service, view);
         break;
            case 17: OverlayService.handleClick17(service, view);
         break;
            case 18: OverlayService.handleClick18(service, view);
         break;
            case 19: OverlayService.handleClick19(service, view);
         break;
            case 20: OverlayService.handleClick20(service, view);
         break;
            case 21: OverlayService.handleClick21(service, view);
         break;
            case 22: OverlayService.handleClick22(service, view);
         break;
            case 23: OverlayService.handleClick23(service, view);
         break;
            case 24: OverlayService.handleClick24(service, view);
         break;
            case 25: OverlayService.handleClick25(service, view);
         break;
            case 26: OverlayService.handleClick26(service, view);
         break;
            case 27: OverlayService.handleClick27(service, view);
         break;
            case 28: OverlayService.handleClick28(service, view);
         break;
            default: OverlayService.handleClick29(service, view);
         break; }
    }
    public final OverlayService service;
}
