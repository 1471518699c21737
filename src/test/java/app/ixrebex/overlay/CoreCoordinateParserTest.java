package app.ixrebex.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.List;

import app.ixrebex.start.Host;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Pasted text read by CoordinateParser, whose patterns, sequences and sorting run on the Kotlin-runtime stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class CoreCoordinateParserTest {

    private static void assertPoints(String text, double... latLng) {
        List<LatLng> points = CoordinateParser.parseCoordinates(text).getPoints();
        assertEquals(text, latLng.length / 2, points.size());
        for (int i = 0; i < points.size(); i++) {
            assertEquals(text, latLng[2 * i], points.get(i).lat, 1e-9);
            assertEquals(text, latLng[2 * i + 1], points.get(i).lng, 1e-9);
        }
    }

    @Test
    public void readsOnePointInEachWrittenForm() {
        Host host = new Host();
        assertPoints("Meet at 25.0330, 121.5654 tonight", 25.0330, 121.5654);
        assertPoints("25.0330 121.5654", 25.0330, 121.5654);
        // Full-width digits and punctuation, as typed on a CJK keyboard.
        assertPoints("２５．０３３０，１２１．５６５４", 25.0330, 121.5654);
        assertPoints("經度 121.5654 緯度 25.0330", 25.0330, 121.5654);
        // Without letters a first value beyond 90 can only be the longitude.
        assertPoints("139.7671, 35.6812", 35.6812, 139.7671);
    }

    @Test
    public void hemisphereLettersSetSignAndAxis() {
        Host host = new Host();
        assertPoints("33.8568° S, 151.2153° E", -33.8568, 151.2153);
        assertPoints("W 74.0445 / N 40.6892", 40.6892, -74.0445);
        // Two latitudes, or two letters in one value, make no point.
        ParseResult same = CoordinateParser.parseCoordinates("10N, 20S");
        assertEquals(0, same.getPoints().size());
        assertEquals(1, same.getInvalidCount());
        assertEquals(1, CoordinateParser.parseCoordinates("N 35 E, 139").getInvalidCount());
    }

    @Test
    public void aPastedListKeepsItsOrderDropsRepeatsAndCountsBadPairs() {
        Host host = new Host();
        ParseResult result = CoordinateParser.parseCoordinates(
                "1) 25.0330, 121.5654\n2) 25.0478; 121.5170\n3) 25.0478; 121.5170\n4) 95, 200\n5) 25.0339|121.5645");
        assertEquals(3, result.getPoints().size());
        assertEquals(25.0339, result.getPoints().get(2).lat, 1e-9);
        assertEquals(1, result.getInvalidCount());
        assertFalse(result.getTruncated());
    }
}
