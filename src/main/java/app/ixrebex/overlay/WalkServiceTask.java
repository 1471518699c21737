/*
 * Runs one of two static WalkService methods with a service and a callback. The constructor's
 * argument order fixes the job: (service, callback) sets kind 1 and calls clearFinishedEngine,
 * while (callback, service) sets kind 0 and calls runEngineThread.
 */
package app.ixrebex.overlay;

import app.ixrebex.WalkService;

public final class WalkServiceTask implements Runnable {
    public final int kind;
    public WalkServiceTask(WalkService walkService, n1.n_2 callback) { this.kind = 1; this.walkService = walkService; this.callback = callback; }
    @Override
    public final void run() {
        switch (kind) {
            case 0: WalkService.runEngineThread(walkService, callback);
         break;
            default: WalkService.clearFinishedEngine(walkService, callback);
         break; }
    }
    public final WalkService walkService;
    public WalkServiceTask(n1.n_2 callback, WalkService owner) { this.kind = 0; this.callback = callback; this.walkService = owner; }
    public final n1.n_2 callback;
}
