package app.ixrebex.overlay;

import app.ixrebex.WalkService;

// Refreshes the walk wakelock every hour while a walk is running.
public final class WalkWakelockRefresher implements Runnable {
    public final WalkService svc;

    public WalkWakelockRefresher(WalkService svc) {
        this.svc = svc;
    }

    @Override
    public final void run() {
        // Once no walk is running, nothing is reposted, so the hourly chain ends by itself.
        if (WalkControl.hasCurrentEngine()) {
            svc.refreshWakelock();
            svc.mainHandler.postDelayed(this, 3600_000L);
        }
    }
}
