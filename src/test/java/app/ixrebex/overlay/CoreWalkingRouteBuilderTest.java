/*
 * Tests walking loops in two ways. The first goes through the launched page's
 * "specialwalk/preview" bridge call for one named area. The second calls WalkingRouteBuilder
 * directly on the first park in the bundled data/theme_parks.json asset. The preview must be
 * closed, stay inside a fixed latitude and longitude box and run over 200 m. The direct calls then
 * replace the park's boundary with a small square away from its network and clear its verification
 * flag, checking the error each change produces.
 */
package app.ixrebex.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import app.ixrebex.start.Host;
import json.JsonArray;
import json.JsonObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Walking loops over a park's walk network, checked against its boundary (com.esri.core.geometry.m0). */
@RunWith(RobolectricTestRunner.class)
public class CoreWalkingRouteBuilderTest {

    @Test
    public void thePagePreviewsALoopInsideTheArea() throws Exception {
        Host host = new Host();
        host.grantLocation();
        host.chooseMockApp(true);
        host.launch(host.launcherIntent());

        JsonObject preview = new JsonObject(host.callPage("specialwalk/preview", "{\"area_id\":\"taipei_daan_park\"}"));
        assertTrue(preview.toString(), preview.optBoolean("success", false));
        JsonArray points = preview.getArray("points");
        assertTrue(points.values.size() >= 3);
        JsonObject first = points.getObject(0), last = points.getObject(points.values.size() - 1);
        // A delta of 0 means the loop must end on exactly its starting coordinates.
        assertEquals(first.getDouble("lat"), last.getDouble("lat"), 0);
        assertEquals(first.getDouble("lng"), last.getDouble("lng"), 0);
        for (Object value : points.values) {
            JsonObject point = (JsonObject) value;
            // A point outside this box means the loop left the area.
            assertTrue(point.toString(), point.getDouble("lat") >= 25.02795 && point.getDouble("lat") <= 25.03155);
            assertTrue(point.toString(), point.getDouble("lng") >= 121.53305 && point.getDouble("lng") <= 121.53755);
        }
        assertTrue(preview.optLong("distance_m", 0) > 200);
    }

    @Test
    public void aNetworkOutsideItsBoundaryOrUnverifiedMakesNoWalk() throws Exception {
        Host host = new Host();
        String parks;
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("data/theme_parks.json")) {
            parks = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        JsonObject park = new JsonObject(parks).getArray("parks").getObject(0);
        // The unedited park builds at least three points, so the failures below come only from the
        // edits.
        assertTrue(new WalkingRouteBuilder().buildWalkingRoute(park).size() >= 3);

        // GeoJSON lists [lng, lat]. The square spans lng 121.5131 to 121.5140 and lat 25.0951 to
        // 25.0960, and put takes the value before the key.
        park.put(new JsonObject("{\"type\":\"Polygon\",\"coordinates\":[[[121.5131,25.0951],[121.5140,25.0951],[121.5140,25.0960],[121.5131,25.0960],[121.5131,25.0951]]]}"), "boundary");
        assertEquals("Walking segment is outside its boundary",
                assertThrows(IllegalArgumentException.class, () -> new WalkingRouteBuilder().buildWalkingRoute(park)).getMessage());
        // The boundary is still wrong here, yet the message changes to the unverified one. So the
        // verification check runs before the boundary check.
        park.putBoolean("verifiedBoundary", false);
        assertEquals("此遊樂園尚未通過園區邊界與步行路網驗證",
                assertThrows(IllegalArgumentException.class, () -> new WalkingRouteBuilder().buildWalkingRoute(park)).getMessage());
    }
}
