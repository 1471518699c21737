/*
 * A two-argument progress callback for a walk. Under the service's stateLock it publishes the
 * engine's snapshot to lastProgressRef. It saves the index, direction, pause state and distance to
 * the session store at most once every 5 seconds, but always saves once the walk is completed.
 */
package app.ixrebex.overlay;

import app.ixrebex.WalkService;

public final class WalkProgressCallback extends kotlin.jvm.internal.Lambda implements m1.p_2 {
    public final n1.n_2 engineRef;
    public final WalkService service;
    public final n1.m_2 throttle;

    public WalkProgressCallback(WalkService walkService, n1.n_2 engineRef, n1.m_2 throttle) {
        super(2);
        this.service = walkService;
        this.engineRef = engineRef;
        this.throttle = throttle;
    }

    @Override
    public final Object e(Object obj, Object obj2) {
        int intValue = ((Number) obj).intValue();
        ((Number) obj2).intValue();
        synchronized (this.service.stateLock) {
            if (this.engineRef.a == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("newEngine");
                throw null;
            }
            // Only an engine that is still the service's current one reports; callbacks from a
            // replaced engine do nothing.
            if (this.service.engine == (WalkEngine) this.engineRef.a) {
                WalkService.lastProgressRef.set(((WalkEngine) this.engineRef.a).snapshot);
                long now = System.nanoTime();
                // Within 5 s of the last save only a completed walk is saved again.
                if (now - this.throttle.a < 5000000000L) {
                    WalkSnapshot walkSnapshot = ((WalkEngine) this.engineRef.a).snapshot;
                    if (walkSnapshot == null || !walkSnapshot.completed) {
                        return kotlin.Unit.INSTANCE;
                    }
                }
                WalkSessionStore sessionStore = this.service.getSessionStore();
                WalkEngine engine = (WalkEngine) this.engineRef.a;
                WalkSnapshot snapshot = engine.snapshot;
                // The distance is null when the engine has no snapshot yet.
                sessionStore.updateProgress(intValue, engine.reverse, engine.paused, snapshot != null ? Double.valueOf(snapshot.distance) : null);
                // throttle.a holds the nanoTime of the last save, so the 5-second window restarts
                // only when a save actually happens. For example, with a save at t, a call at t+3
                // s is skipped and a call at t+6 s saves.
                this.throttle.a = now;
            }
        }
        return kotlin.Unit.INSTANCE;
    }
}
