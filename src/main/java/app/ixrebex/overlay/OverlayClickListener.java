/*
 * A single View.OnClickListener class serves many overlay buttons. The kind code fixed at
 * construction picks which static OverlayService handler receives the service and the clicked
 * view. This replaces a separate listener class for each button, so a code's meaning is set only
 * by this switch.
 */
package app.ixrebex.overlay;

import android.view.View;

import app.ixrebex.OverlayService;

public final class OverlayClickListener implements View.OnClickListener {
    /**
     * Codes 0 to 28 each select a named handler, and any other value, including negatives, goes to
     * onErrorCloseClick.
     */
    public final int kind;
    /**
     * The service is stored once and passed unchanged to whichever handler the code selects.
     */
    public OverlayClickListener(OverlayService service, int kind) { this.kind = kind; this.service = service; }
    @Override
    public final void onClick(View view) {
        // Renumbering a case silently reroutes every listener already built with that code, so the
        // codes here and the values passed to the constructor must change together.
        switch (kind) {
            // Each case ends with break; without it, a click would also run the next handler in
            // the list.
            case 0: OverlayService.onDiceClick(service, view);
         break;
            case 1: OverlayService.onCityWalkClick(service, view);
         break;
            case 2: OverlayService.onSpecialWalkClick(service, view);
         break;
            case 3: OverlayService.onEventsClick(service, view);
         break;
            case 4: OverlayService.onAirportsClick(service, view);
         break;
            case 5: OverlayService.onRoutesClick(service, view);
         break;
            case 6: OverlayService.onHistoryClick(service, view);
         break;
            case 7: OverlayService.onPasteClick(service, view);
         break;
            case 8: OverlayService.onJoystickClick(service, view);
         break;
            case 9: OverlayService.onPippiClick(service, view);
         break;
            case 10: OverlayService.onCurrentLocationClick(service, view);
         break;
            case 11: OverlayService.onIdleScreenClick(service, view);
         break;
            case 12: OverlayService.onWalkControlClick(service, view);
         break;
            case 13: OverlayService.onEffectClick(service, view);
         break;
            case 14: OverlayService.onBackClick(service, view);
         break;
            case 15: OverlayService.onMinimizeClick(service, view);
         break;
            case 16: OverlayService.onCloseOverlayClick(service, view);
         break;
            case 17: OverlayService.onWalkPauseClick(service, view);
         break;
            case 18: OverlayService.onWalkResumeClick(service, view);
         break;
            case 19: OverlayService.onWalkReverseClick(service, view);
         break;
            case 20: OverlayService.onWalkStopClick(service, view);
         break;
            case 21: OverlayService.onWalkControlCloseClick(service, view);
         break;
            case 22: OverlayService.onCopyCoordinatesClick(service, view);
         break;
            case 23: OverlayService.onAddFavoriteClick(service, view);
         break;
            case 24: OverlayService.onLocalWalkClick(service, view);
         break;
            case 25: OverlayService.onCurrentLocationCloseClick(service, view);
         break;
            case 26: OverlayService.onJoystickCloseClick(service, view);
         break;
            case 27: OverlayService.onJoystickSpeedClick(service, view);
         break;
            case 28: OverlayService.onResultCloseClick(service, view);
         break;
            // Reached for 29 and above, for negatives, and for any code not listed above.
            default: OverlayService.onErrorCloseClick(service, view);
         break; }
    }
    public final OverlayService service;
}
