/*
 * Round-trips a three-point looping route through RouteShareCodec, then feeds it altered copies of
 * the encoded text and checks each refusal message. The encoded text has a header line, a JSON
 * line, one "lat, lng" line per point with six decimals, a "check:" line and a closing tag. The
 * tests edit those lines by plain string replacement, so they depend on that exact layout.
 */
package app.ixrebex.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import app.ixrebex.start.Host;
import json.JsonObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The shared route text: written and read back by RouteShareCodec, and its checks on damaged text. */
@RunWith(RobolectricTestRunner.class)
public class CoreRouteShareCodecTest {
    /**
     * Speed 1.4 times 3.6 gives the 5.04 the encoded text must carry as speed_kmh. The southern
     * third point covers negative latitudes.
     */
    private static final String ROUTE = "{\"name\":\"河濱 loop\",\"speed\":1.4,\"repeat_count\":3,\"loop\":true,"
            + "\"points\":[{\"lat\":25.0330,\"lng\":121.5654},{\"lat\":25.0478,\"lng\":121.517},{\"lat\":-33.8568,\"lng\":151.2153}]}";

    private static String message(String text) {
        return assertThrows(IllegalArgumentException.class, () -> RouteShareCodec.parseSharedRoute(text)).getMessage();
    }

    @Test
    public void aSharedRouteReadsBackAsWritten() {
        Host host = new Host();
        String text = RouteShareCodec.encodeSharedRoute(new JsonObject(ROUTE));
        assertTrue(text, text.startsWith("[IxreBex Route v1]\n{"));
        // Points are written with six decimals, so 25.0330 appears as 25.033000.
        assertTrue(text, text.contains("\n25.033000, 121.565400\n") && text.contains("\"speed_kmh\":5.04"));

        // Chat text before the header and CRLF line ends around it must still parse to the same
        // route.
        G1.c_2 route = RouteShareCodec.parseSharedRoute("Sent from my phone:\r\n" + text.replace("\n", "\r\n") + "\r\n");
        assertEquals("河濱 loop", route.i("name"));
        assertEquals(1.4, route.e("speed"), 1e-9);
        assertEquals(3, route.f("repeat_count"));
        assertTrue(route.d("loop"));
        assertEquals(3, route.g("points").a.size());
        assertEquals(-33.8568, route.g("points").c(2).e("lat"), 1e-9);
    }

    @Test
    public void damagedOrForeignTextIsRefused() {
        Host host = new Host();
        String text = RouteShareCodec.encodeSharedRoute(new JsonObject(ROUTE));
        // Bare coordinates without the header give null, not an exception.
        assertNull(RouteShareCodec.parseSharedRoute("25.0330, 121.5654"));
        // One changed digit in a point line, with the check line left alone.
        assertEquals("Shared route integrity check failed", message(text.replace("25.033000", "25.033001")));
        assertEquals("Incomplete shared route", message(text.replace("[/IxreBex Route]", "")));
        // Two whole copies in a row are also refused as incomplete.
        assertEquals("Incomplete shared route", message(text + "\n" + text));
        // A point line dropped together with a matching checksum still disagrees with the count.
        String body = text.substring(text.indexOf('\n') + 1, text.indexOf("\ncheck:")).replace("\n-33.856800, 151.215300", "");
        // The checksum is computed over the shortened body, so it matches. Only the point count in
        // the metadata can disagree with it.
        assertEquals("Invalid shared route metadata",
                message("[IxreBex Route v1]\n" + body + "\ncheck:" + RouteShareCodec.computeChecksum(body) + "\n[/IxreBex Route]"));
        JsonObject fast = new JsonObject(ROUTE);
        // Here put takes the value first and the key second. 31 is refused when encoding, not only
        // when reading.
        fast.put(31.0, "speed");
        assertEquals("Invalid route speed", assertThrows(IllegalArgumentException.class, () -> RouteShareCodec.encodeSharedRoute(fast)).getMessage());
    }
}
