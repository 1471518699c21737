/*
 * Turns one View.OnClickListener class into many: each instance stores an OverlayService and an
 * integer kind, and onClick uses kind to call one of the service's static click handlers, passing
 * the service and the clicked view along. The listener holds no other state, so the same kind
 * always reaches the same handler.
 */
package app.ixrebex.overlay;

import android.view.View;

import app.ixrebex.OverlayService;

// Routes a click to the overlay handler selected by kind.
public final class ClickDispatcher implements View.OnClickListener {
    /**
     * Set at construction and never changed; it maps to a handler only through the switch in
     * onClick, so renumbering a case changes which handler an existing kind reaches.
     */
    public final int kind;
    /**
     * Passed as the first argument to every handler, because the handlers are static and act on
     * the instance given here.
     */
    public final OverlayService service;

    public ClickDispatcher(OverlayService service, int kind) {
        this.kind = kind;
        this.service = service;
    }

    @Override
    public final void onClick(View view) {
        // kind picks the handler. Any value outside 0..20, including negatives, falls through to
        // onWalkSpeedClick, so a new handler needs its own case and can't reuse the default.
        switch (kind) {
            case 0: OverlayService.onPippiStartClick(service, view); break;
            case 1: OverlayService.onPippiPauseClick(service, view); break;
            case 2: OverlayService.onPippiResumeClick(service, view); break;
            case 3: OverlayService.onPippiStopClick(service, view); break;
            case 4: OverlayService.onPippiCloseClick(service, view); break;
            case 5: OverlayService.onPippiTimerClick(service, view); break;
            case 6: OverlayService.onIdleThemeClick(service, view); break;
            case 7: OverlayService.onIdleExitClick(service, view); break;
            case 8: OverlayService.onWalkModeCityClick(service, view); break;
            case 9: OverlayService.onWalkModeSpecialClick(service, view); break;
            case 10: OverlayService.onDiceAnyClick(service, view); break;
            case 11: OverlayService.onDiceSameTzClick(service, view); break;
            case 12: OverlayService.onDicePinClick(service, view); break;
            case 13: OverlayService.onAirportLettersClick(service, view); break;
            case 14: OverlayService.onFavoriteRemoveClick(service, view); break;
            case 15: OverlayService.onSaveLastWalkClick(service, view); break;
            case 16: OverlayService.onHistoryClearClick(service, view); break;
            case 17: OverlayService.onLoadingCancelClick(service, view); break;
            case 18: OverlayService.onErrorRetryClick(service, view); break;
            case 19: OverlayService.onResultClick(service, view); break;
            case 20: OverlayService.onStatusLineClick(service, view); break;
            default: OverlayService.onWalkSpeedClick(service, view); break;
        }
    }
}
