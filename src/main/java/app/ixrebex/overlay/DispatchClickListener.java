/*
 * Forwards a click to one of seven static OverlayService handlers, chosen by the action code fixed
 * at construction, and passes along the stored target and the clicked view.
 */
package app.ixrebex.overlay;

import android.view.View;

import app.ixrebex.OverlayService;

public final class DispatchClickListener implements View.OnClickListener {
    public final int action;
    public final m1.a_2 target;

    public DispatchClickListener(m1.a_2 target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        // Codes 0 to 5 map to the first through sixth handlers in order. Any other value, negative
        // ones included, falls to onDefaultButtonClick.
        switch (action) {
            case 0:
                OverlayService.onFirstButtonClick(target, view);
                break;
            case 1:
                OverlayService.onSecondButtonClick(target, view);
                break;
            case 2:
                OverlayService.onThirdButtonClick(target, view);
                break;
            case 3:
                OverlayService.onFourthButtonClick(target, view);
                break;
            case 4:
                OverlayService.onFifthButtonClick(target, view);
                break;
            case 5:
                OverlayService.onSixthButtonClick(target, view);
                break;
            default:
                OverlayService.onDefaultButtonClick(target, view);
                break;
        }
    }
}
