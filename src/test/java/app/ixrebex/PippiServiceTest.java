/*
 * Tests Pippi, the service that hops the mocked location between hotspot cities from its land
 * asset. PippiControl.requestStart begins a run. The service waits for a real home fix, reported
 * as acquiring_home, before it hops. Progress is read from PippiControl.snapshot() as JSON and
 * from the service's notification text. Most tests call PippiService.runHop directly to make a hop
 * at a chosen moment. deliver() supplies GPS fixes of a set accuracy and age, and every test ends
 * with ACTION_STOP.
 */
package app.ixrebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import java.io.InputStream;
import java.time.Duration;
import java.util.Iterator;
import java.util.Scanner;
import java.util.TimeZone;

import app.ixrebex.overlay.LicenseManager;
import app.ixrebex.overlay.MockLocationController;
import app.ixrebex.overlay.PippiControl;
import app.ixrebex.start.Host;
import json.JsonArray;
import json.JsonObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Pippi through PippiControl and the service. The relay refuses the time allowance, so the tests
 * of hopping hold LicenseManager.TRIAL_QUOTA_LOCK (the relay's answer waits) and run the posted
 * hop, PippiService.runHop, themselves.
 */
@RunWith(RobolectricTestRunner.class)
public class PippiServiceTest {
    /**
     * Home coordinates; stopping must put the mocked location back on them exactly.
     */
    private static final double HOME_LAT = 25.0330, HOME_LNG = 121.5654;
    private final Host host = new Host();
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void stop() throws Exception {
        send(PippiService.ACTION_STOP);
    }

    /**
     * Without grant, location permission is left ungiven, which the permission test relies on. The
     * 8.0 passed here matches the eight-hour offset the first test expects of each hop.
     */
    private void start(boolean grant) throws Exception {
        if (grant) host.grantLocation();
        host.chooseMockApp(true);
        assertTrue(PippiControl.requestStart(app, 30, 8.0, true, 0));
        // Runs queued main-thread work without moving the clock.
        host.settle(0);
    }

    /** Started, home taken from a real fix, and one hop made; call holding TRIAL_QUOTA_LOCK. */
    private JsonObject hopping() throws Exception {
        start(true);
        host.fix(HOME_LAT, HOME_LNG, false);
        PippiService.runHop(host.service(PippiService.class));
        return PippiControl.snapshot().optJsonObject("current");
    }

    private void send(String action) throws Exception {
        PippiControl.sendAction(app, action);
        host.settle(0);
    }

    private String notificationText() {
        // Text of the notification posted under NOTIF_ID; String.valueOf turns a missing text into
        // "null", so a text check fails instead of throwing.
        return String.valueOf(shadowOf(app.getSystemService(NotificationManager.class))
                .getNotification(PippiService.NOTIF_ID).extras.getCharSequence("android.text"));
    }

    @Test
    public void startTakesHomeFromARealFixThenHopsWithinTheUserOffset() throws Exception {
        synchronized (LicenseManager.TRIAL_QUOTA_LOCK) {
            start(true);
            // Each flag is read with the default opposite to the expected value, so a missing key
            // fails the check.
            assertTrue(PippiControl.snapshot().optBoolean("acquiring_home", false));
            host.fix(HOME_LAT, HOME_LNG, false);
            assertFalse(PippiControl.snapshot().optBoolean("acquiring_home", true));
            PippiService.runHop(host.service(PippiService.class));
            JsonObject current = PippiControl.snapshot().optJsonObject("current");
            // Maps the hop's coordinates back to their city's zone and checks that zone's offset
            // now is UTC+8, eight times 3,600,000 ms.
            String zone = zoneOf(current.optDouble("lat", 0), current.optDouble("lng", 0));
            assertEquals(8 * 3_600_000, TimeZone.getTimeZone(zone).getOffset(System.currentTimeMillis()));
            assertTrue(notificationText().contains(current.optString("name", "?")));
        }
    }

    /** The time zone of the land-data city with this hotspot. */
    private String zoneOf(double lat, double lng) throws Exception {
        try (InputStream in = app.getAssets().open(PippiService.LAND_ASSET)) {
            // The \A delimiter makes next() return the whole asset as one string.
            JsonObject land = new JsonObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            for (Iterator<String> keys = land.keys(); keys.hasNext(); ) {
                JsonObject city = land.optObject(keys.next());
                JsonArray spots = city.optArray("hotspots");
                for (int i = 0; i < spots.values.size(); i++) {
                    // Hotspots are [lat, lng] pairs, compared with exact equality, so the
                    // snapshot's coordinates must be an asset point unchanged. A shifted point
                    // reaches the AssertionError, and a city without timeZone gives "", which
                    // TimeZone maps to GMT and fails the offset check.
                    if (spots.optArray(i).optDouble(0) == lat && spots.optArray(i).optDouble(1) == lng) return city.optString("timeZone", "");
                }
            }
        }
        throw new AssertionError("no city has " + lat + "," + lng);
    }

    @Test
    public void pauseHoldsTheCity() throws Exception {
        synchronized (LicenseManager.TRIAL_QUOTA_LOCK) {
            JsonObject before = hopping();
            send(PippiService.ACTION_PAUSE);
            // A hop run while paused must leave current unchanged and the notification showing the
            // paused text.
            PippiService.runHop(host.service(PippiService.class));
            assertTrue(PippiControl.snapshot().optBoolean("paused", false));
            assertEquals(before.toString(), PippiControl.snapshot().optJsonObject("current").toString());
            assertEquals(app.getString(R.string.pippi_paused), notificationText());
        }
    }

    @Test
    public void resumeHopsOnToAnotherCity() throws Exception {
        synchronized (LicenseManager.TRIAL_QUOTA_LOCK) {
            JsonObject before = hopping();
            send(PippiService.ACTION_PAUSE);
            send(PippiService.ACTION_RESUME);
            PippiService.runHop(host.service(PippiService.class));
            JsonObject after = PippiControl.snapshot();
            assertFalse(after.optBoolean("paused", true));
            // After resume the next hop lands in a city with a different name from before the
            // pause.
            assertNotEquals(before.optString("name", ""), after.optJsonObject("current").optString("name", ""));
        }
    }

    @Test
    public void stopReturnsHomeAndEndsTheService() throws Exception {
        synchronized (LicenseManager.TRIAL_QUOTA_LOCK) {
            hopping();
            // Stopping clears current to JSON null, sets the pending mocked position back to home
            // with zero tolerance and destroys the service.
            send(PippiService.ACTION_STOP);
            assertFalse(PippiControl.isRunning());
            assertEquals(JsonObject.NULL, PippiControl.snapshot().opt("current"));
            assertEquals(HOME_LAT, MockLocationController.pendingLat, 0);
            assertEquals(HOME_LNG, MockLocationController.pendingLng, 0);
            assertNull(host.service(PippiService.class));
        }
    }

    /** A real GPS fix a second after the last, of this accuracy and age. */
    private void deliver(float accuracy, int ageSeconds) {
        // Advancing a second first makes each fix newer than the one before it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(HOME_LAT);
        fix.setLongitude(HOME_LNG);
        fix.setAccuracy(accuracy);
        // The age is set by back-dating the fix's elapsed-realtime stamp by ageSeconds.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() - ageSeconds * 1_000_000_000L);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        // Idling delivers the simulated fix to the service's listener.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mockCoarseOrStaleFixIsNotTakenAsHome() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40)); // the device has run long enough for a stale fix
        start(true);
        // Rejected cases, each while acquiring_home stays true: a 31-second-old fix, a mocked fix
        // (the true argument), then one with 500 m accuracy. The forty seconds idled above keep
        // the back-dated stamp positive.
        deliver(10f, 31);
        host.fix(HOME_LAT, HOME_LNG, true);
        deliver(500f, 0);
        assertTrue(PippiControl.snapshot().optBoolean("acquiring_home", false));
        // A fresh fix with 10 m accuracy is finally taken as home.
        deliver(10f, 0);
        assertFalse(PippiControl.snapshot().optBoolean("acquiring_home", true));
    }

    @Test
    public void withoutLocationPermissionItReportsThat() throws Exception {
        start(false);
        host.settle(0);
        assertFalse(PippiControl.isRunning());
        // Without permission the run does not start, and the snapshot carries the
        // permission-required message as its error.
        assertEquals(app.getString(R.string.route_location_permission_required), PippiControl.snapshot().opt("error"));
    }

    @Test
    public void theRelayIsAskedForTimeAndItsRefusalStopsTheRun() throws Exception {
        start(true);
        host.fix(HOME_LAT, HOME_LNG, false);
        // With no lock held, the relay's answer arrives. The loop gives it up to 300 steps of 0.1
        // s, 30 s of simulated time, and stops early once the run ends.
        for (int i = 0; i < 300 && PippiControl.isRunning(); i++) host.settle(0.1);
        JsonObject state = PippiControl.snapshot();
        assertFalse(state.optBoolean("running", true));
        // The refusal's message becomes the snapshot error, and the run ends with no current city.
        assertEquals("試用與每日額度目前不開放，請改用 Pro 授權。", state.opt("error"));
        assertEquals(JsonObject.NULL, state.opt("current"));
    }
}
