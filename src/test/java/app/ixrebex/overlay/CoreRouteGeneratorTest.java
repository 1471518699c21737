package app.ixrebex.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import app.ixrebex.start.Host;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** City walks measured in metres (com.esri.core.geometry.J0_2's distance between two coordinates). */
@RunWith(RobolectricTestRunner.class)
public class CoreRouteGeneratorTest {

    @Test
    public void aCityWalkIsMeasuredInMetres() {
        Host host = new Host();
        LinkedHashMap<String, CityData> cities = new LinkedHashMap<>();
        cities.put("taipei", new CityData("台北", "", new ArrayList<>(Arrays.asList(
                new Hotspot(25.0339, 121.5645, "台北101"), new Hotspot(25.0478, 121.517, "台北車站")))));
        RouteGenerator generator = new RouteGenerator(cities);

        // Under 200 m a segment is straight with the fewest points, 3.
        assertEquals(3, generator.buildSegment(new Hotspot(25.0339, 121.5645, "a"), new Hotspot(25.0339, 121.5660, "b"), 1.0).size());

        Result result = generator.generateRoute("taipei");
        assertTrue(result.success);
        List<Point> points = (List<Point>) result.points;
        double metres = 0;
        for (int i = 1; i < points.size(); i++) metres += WalkingRouteBuilder.haversineDistance(points.get(i - 1), points.get(i));
        assertEquals(metres, result.totalDistanceM, metres * 0.005);
        // About 4.9 km one way; a walk under 36 km goes back over its hotspots once.
        assertTrue(result.totalDistanceM > 9000);
    }
}
