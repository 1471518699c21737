package app.ixrebex.overlay;

import app.ixrebex.OverlayService;

/**
 * Runnable dispatching on action to OverlayService handlers. Any action above 2 runs the
 * createAndShowDialog handler.
 */
public final class OverlayActionTask implements Runnable {
    public final int action;
    public final OverlayService service;

    public OverlayActionTask(OverlayService service, int action) {
        this.action = action;
        this.service = service;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                OverlayService.flyHere$lambda$6(this.service);
                break;
            case 1:
                OverlayService.repositionAllPoiMarkers$lambda$28(this.service);
                break;
            case 2:
                OverlayService.updateCoordinateDisplay(this.service);
                break;
            default:
                OverlayService.createAndShowDialog$lambda$10(this.service);
                break;
        }
    }
}
