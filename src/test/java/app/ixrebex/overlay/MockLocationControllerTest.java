/*
 * Exercises the process-wide MockLocationController against Robolectric's LocationManager, reading
 * each result back as the GPS provider's last known location. The first test follows sequence
 * numbers: a walk takes one from nextRequestSequence and the joystick a newer one from
 * nextSequence. Writes with a stale number are refused and the point stays. The second test sets
 * the static mockActive flag, and a real fix then stays. After the flag is reset, the last mock
 * point returns within about 700 ms.
 */
package app.ixrebex.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import app.ixrebex.start.Host;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MockLocationControllerTest {
    /**
     * Instance methods go through INSTANCE, while initialize, setMockLocation, lock,
     * locationManager and mockActive are used as statics.
     */
    private static final MockLocationController MOCK = MockLocationController.INSTANCE;

    private static Location gps() {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        return manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }

    @Test
    public void aWriteIsReadBackAsAMockFixAndAStaleWriterIsRefused() {
        Host host = new Host();
        MockLocationController.initialize(RuntimeEnvironment.getApplication());
        // Before chooseMockApp the check is false, even after initialize.
        assertFalse(MOCK.isSelectedAsMockApp());
        host.chooseMockApp(true);
        assertTrue(MOCK.isSelectedAsMockApp());

        long walk = MOCK.nextRequestSequence();
        // Bearing 90 and speed 1.4 are written, and the bearing is read back below.
        assertTrue(MOCK.writeMockLocationIfCurrent(25.0330, 121.5654, 90f, 1.4f, walk));
        assertEquals(25.0330, gps().getLatitude(), 1e-9);
        assertEquals(121.5654, gps().getLongitude(), 1e-9);
        assertEquals(90f, gps().getBearing(), 0f);
        assertTrue(gps().isMock());

        // The joystick takes over: the walk's writes are refused and the point stays.
        long joystick = MOCK.nextSequence();
        // The walk's number is older than the joystick's, so this write returns false.
        assertFalse(MockLocationController.setMockLocation(35.0, 139.0, 0f, 0f, walk));
        assertEquals(25.0330, gps().getLatitude(), 1e-9);
        // Stopping the (already stale) walk leaves the joystick writing.
        MOCK.invalidateRequestSequence();
        assertTrue(MockLocationController.setMockLocation(35.0, 139.0, 0f, 0f, joystick));
        assertEquals(35.0, gps().getLatitude(), 1e-9);
        // Stopping the newest walk makes its own session stale.
        long next = MOCK.nextRequestSequence();
        MOCK.invalidateRequestSequence();
        assertFalse(MOCK.writeMockLocationIfCurrent(36.0, 140.0, 0f, 0f, next));
    }

    @Test
    public void theKeepaliveRepushesTheLastPointUnlessTheRealLocationMustComeThrough() throws Exception {
        Host host = new Host();
        host.chooseMockApp(true);
        MockLocationController.initialize(RuntimeEnvironment.getApplication());
        assertTrue(MOCK.writeMockLocationIfCurrent(25.0330, 121.5654, 0f, 0f, MOCK.nextSequence()));
        LocationManager manager = MockLocationController.locationManager;
        Location other = new Location(LocationManager.GPS_PROVIDER);
        other.setLatitude(10.0);
        other.setLongitude(10.0);
        // The finally block resets the static flag, so the re-push resumes for the last check and
        // for later tests.
        try {
            // Taken under the lock, so no re-push is half done.
            synchronized (MockLocationController.lock) {
                MockLocationController.mockActive = true;
            }
            manager.setTestProviderLocation(LocationManager.GPS_PROVIDER, other);
            // 700 ms leaves time for a re-push. Had one run, latitude would read 25.0330 again.
            Thread.sleep(700);
            assertEquals(10.0, gps().getLatitude(), 1e-9);
        } finally {
            MockLocationController.mockActive = false;
        }
        Thread.sleep(700);
        assertEquals(25.0330, gps().getLatitude(), 1e-9);
    }
}
