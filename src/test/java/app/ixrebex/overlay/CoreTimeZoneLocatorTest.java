package app.ixrebex.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import app.ixrebex.start.Host;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The offline zone of a destination (assets/timezones/), which the bridge asks before every move;
 * the moves themselves stop at the relay's refusal, so the look-up is called as the bridge calls it.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreTimeZoneLocatorTest {

    @Test
    public void aPointGetsTheZoneWhosePolygonHoldsIt() {
        Host host = new Host();
        Context app = RuntimeEnvironment.getApplication();
        TimeZoneLocator locator = TimeZoneLocator.INSTANCE;
        assertEquals("Asia/Taipei", locator.lookupTimeZone(app, 25.0330, 121.5654));
        assertEquals("Asia/Tokyo", locator.lookupTimeZone(app, 35.6812, 139.7671));
        assertEquals("Europe/Paris", locator.lookupTimeZone(app, 48.8584, 2.2945));
        // On the edge of a zone: not inside it, but touching it.
        assertEquals("Asia/Taipei", locator.lookupTimeZone(app, 21.8, 120.5));
        // Inside Tokyo's bounding box but outside its polygon (the sea west of Hokkaido).
        assertNull(locator.lookupTimeZone(app, 44.0, 131.0));
        assertNull(locator.lookupTimeZone(app, 0.0, -30.0));
        assertNull(locator.lookupTimeZone(app, 91.0, 121.5));
    }
}
