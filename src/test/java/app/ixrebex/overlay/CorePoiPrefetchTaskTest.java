package app.ixrebex.overlay;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import app.ixrebex.start.Host;
import json.JsonArray;
import json.JsonObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** LicenseManager.prefetchPoiGroup asks the relay for POIs near the caller's position and caches them under it. */
@RunWith(RobolectricTestRunner.class)
public class CorePoiPrefetchTaskTest {

    /** The name of the first POI the relay sent for the group and tag near this latitude. */
    private static String nearest(LicenseManager licence, double lat, double lng) throws InterruptedException {
        licence.prefetchPoiGroup("decor", "park", lat, lng, 0.0, false, new JsonArray());
        String key = LicenseManager.serverPoiCacheKey("decor", "park", lat);
        for (int i = 0; i < 400 && licence.preferences().getString(key, null) == null; i++) Thread.sleep(25);
        return new JsonObject(licence.preferences().getString(key, "{}")).getArray("items").getObject(0).getString("name");
    }

    @Test
    public void theRelayGetsTheCallersLatitudeAndLongitude() throws Exception {
        Host host = new Host();
        Context app = RuntimeEnvironment.getApplication();
        // Every UTC offset open, so only the position decides which park comes first.
        TimeZoneMode.INSTANCE.saveSettings(app, new Rules(true, true, true));
        LicenseManager licence = new LicenseManager(app);
        assertEquals("代代木公園", nearest(licence, 35.66, 139.70));
        assertEquals("大安森林公園", nearest(licence, 25.03, 121.54));
        assertEquals("海德公園", nearest(licence, 51.50, -0.12));
    }
}
