/*
 * A Runnable that calls one of four static OverlayService handlers on the service given at
 * construction, chosen by the action code that is fixed when the task is built.
 */
package app.ixrebex.overlay;

import app.ixrebex.OverlayService;

/**
 * Runnable dispatching on action to OverlayService handlers. Any action above 2 runs the
 * openHistory handler.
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
                OverlayService.afterJump(this.service);
                break;
            case 1:
                OverlayService.afterResize(this.service);
                break;
            case 2:
                OverlayService.updateCoordinateDisplay(this.service);
                break;
            // Negative action codes also reach this branch, not only values above 2.
            default:
                OverlayService.openHistory(this.service);
                break;
        }
    }
}
