/*
 * Feeds HomeFixListener two hand-made GPS fixes at the same point and watches the tracker's
 * pending callback. The mock fix must produce no callback, and the real one exactly one, carrying
 * the fix's coordinates. Each fix is stamped with the current elapsed realtime, so its age is near
 * zero.
 */
package app.ixrebex.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeFixListenerTest {
    private static Location fix(boolean mock) {
        Location location = new Location("gps");
        location.setLatitude(25.0330);
        location.setLongitude(121.5654);
        location.setAccuracy(12f);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        location.setMock(mock);
        return location;
    }

    @Test
    public void homeIsTakenFromARealFixAndNotFromAMockOne() {
        NativeLocationTracker tracker = new NativeLocationTracker(RuntimeEnvironment.getApplication());
        List<LocationResult> results = new ArrayList<>();
        // The callback is a Kotlin function returning Unit, so the Java lambda has to return
        // Unit.INSTANCE.
        tracker.setPendingCallback(result -> {
            results.add(result);
            return Unit.INSTANCE;
        });
        HomeFixListener listener = new HomeFixListener(tracker, "gps");

        listener.onLocationChanged(fix(true));
        assertTrue(results.isEmpty());

        // Exactly one result arrives, and only after the real fix.
        listener.onLocationChanged(fix(false));
        assertEquals(1, results.size());
        assertEquals(25.0330, results.get(0).location.getLatitude(), 1e-9);
    }
}
