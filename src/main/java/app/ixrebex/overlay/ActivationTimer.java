/*
 * Holds shared static timing state for an activation window and turns it into a Status snapshot.
 * currentStatus reads the monotonic clock while holding lock and passes the time to statusAt.
 * statusAt clamps the remaining time at zero, reports active only while time remains and
 * MockLocationController.mockActive is set, and copies restoreFailed into the result.
 */
package app.ixrebex.overlay;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.List;

public abstract class ActivationTimer {
    public static long startTimeMillis;
    /**
     * Compared against SystemClock.elapsedRealtime in currentStatus, so it must be on that clock's
     * scale, not wall-clock time.
     */
    public static long endTimeMillis;
    public static boolean restoreFailed;
    public static final Object lock = new Object();
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static ActivationListener listener;
    public static WalkEngine session;

    public static Long lastRestoreTime;

    public static Status currentStatus() {
        Status status;
        synchronized (lock) {
            status = statusAt(SystemClock.elapsedRealtime());
        }
        return status;
    }

    /**
     * Takes the current time as a parameter, so a fixed instant can be passed in without reading
     * the clock.
     */
    public static Status statusAt(long now) {
        long remaining = endTimeMillis - now;
        if (remaining < 0L) {
            remaining = 0L;
        }
        boolean active;
        if (remaining > 0L) {
            List entries = MockLocationController.entries;
            active = MockLocationController.mockActive;
        } else {
            // Once the window has run out, the result is inactive whatever mockActive says, and
            // the seconds below become 0.
            active = false;
        }
        // Rounds the remaining time up to whole seconds
        int seconds = active ? (int) ((remaining + 999L) / 1000L) : 0;
        return new Status(seconds, active, restoreFailed);
    }
}
