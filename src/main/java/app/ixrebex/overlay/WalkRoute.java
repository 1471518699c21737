/*
 * Turns a list of LatLng points into a measured walking route and reports where a walker is after
 * a given distance. The constructor validates the repeat count, point count and coordinate ranges.
 * It then builds cumulative great-circle distances with haversineMetres and fixes the loop and
 * total lengths. positionAt reads those values, finds the segment by binary search and
 * interpolates within it. All fields are final and are set only in the constructor.
 */
package app.ixrebex.overlay;

import java.util.List;
import java.util.NoSuchElementException;

public final class WalkRoute {
    public final List points;
    /**
     * cumulativeDistances[i] is the metres from points[0] to points[i] along the route. Index 0
     * holds 0, and the values never decrease.
     */
    public final double[] cumulativeDistances;
    /**
     * Length of one pass over points; totalLength is loopLength × repeatCount.
     */
    public final double loopLength;
    public final double totalLength;
    public final int repeatCount;

    public WalkRoute(int repeatCount, List points, boolean requireClosure) {
        this.repeatCount = repeatCount;
        // The accepted range is 1 to 100 inclusive.
        if (!(1 <= repeatCount && repeatCount < 101)) {
            throw new IllegalArgumentException("repeat_count must be an integer from 1 to 100");
        }
        int pointCount = points.size();
        // 2 to 20,000 points inclusive, counted on the list as given.
        if (!(2 <= pointCount && pointCount < 20001)) {
            throw new IllegalArgumentException("Route requires 2 to 20,000 valid coordinate pairs");
        }
        for (LatLng p : (List<LatLng>) points) {
            double lat = p.lat;
            // Each point must be finite, with latitude in −90..90 and longitude in −180..180,
            // bounds included. The count check's message is reused here.
            if (Double.isInfinite(lat) || Double.isNaN(lat) || Double.isInfinite(p.lng) || Double.isNaN(p.lng) || !(-90.0 <= lat && lat <= 90.0 && -180.0 <= p.lng && p.lng <= 180.0)) {
                throw new IllegalArgumentException("Route requires 2 to 20,000 valid coordinate pairs");
            }
        }
        // A single pass without requireClosure keeps the points as given. Otherwise the list and
        // its first point are passed to b1.l_2.H0, and the result becomes the route.
        if (!requireClosure && this.repeatCount <= 1) {
            points = kotlin.collections.CollectionsKt.toList(points);
        } else {
            points = b1.l_2.H0(kotlin.collections.CollectionsKt.toList(points), kotlin.collections.CollectionsKt.first(points));
        }
        this.points = points;
        this.cumulativeDistances = new double[this.points.size()];
        int pointCount2 = this.points.size();
        // Running sum: each entry adds the haversine length of the segment ending at that point.
        for (int i = 1; i < pointCount2; i++) {
            double[] dArr = this.cumulativeDistances;
            int previous = i - 1;
            dArr[i] = dArr[previous] + haversineMetres(((LatLng) this.points.get(previous)).lat, ((LatLng) this.points.get(previous)).lng, ((LatLng) this.points.get(i)).lat, ((LatLng) this.points.get(i)).lng);
        }
        if (this.cumulativeDistances.length == 0) {
            throw new NoSuchElementException("Array is empty.");
        }
        double length = this.cumulativeDistances[this.cumulativeDistances.length - 1];
        this.loopLength = length;
        // Written as !(length >= 0.3) so that a NaN length is rejected too. Routes shorter than
        // 0.3 m, such as repeated identical points, also fail.
        if (!(length >= 0.3d)) {
            throw new IllegalArgumentException("Route must contain at least 0.3 metres of travel");
        }
        // For example, a 500 m loop repeated 3 times gives 1500 m.
        this.totalLength = length * this.repeatCount;
    }

    public final WalkSnapshot positionAt(double walkDistance) {
        if (Double.isInfinite(walkDistance) || Double.isNaN(walkDistance)) {
            throw new IllegalArgumentException("Walk distance must be finite");
        }
        double clamped = RouteDialogs.coerceDouble(walkDistance, 0.0, this.totalLength);
        boolean completed = clamped >= this.totalLength;
        // With a 500 m loop × 3, a distance of 1200 gives repeat 3 and loopDistance 200. At
        // exactly 1500 the modulo would give 0 and repeat 4, so completion pins the repeat to the
        // last one and loopDistance to the full loop.
        int currentRepeat = completed ? this.repeatCount : ((int) (clamped / this.loopLength)) + 1;
        double loopDistance = completed ? this.loopLength : clamped % this.loopLength;
        double[] dArr = this.cumulativeDistances;
        // First index whose cumulative distance exceeds loopDistance.
        int low = 0;
        int high = dArr.length;
        while (low < high) {
            int mid = (low + high) >>> 1;
            if (dArr[mid] <= loopDistance) {
                low = mid + 1;
                continue;
            }
            high = mid;
        }
        // low − 1 is the last point at or before loopDistance. Bounding it to 0..size−2 keeps
        // segmentIndex + 1 in range. At the very end (low = length), this selects the final
        // segment with fraction 1.
        int segmentIndex = RouteDialogs.coerceInt(low - 1, 0, this.points.size() - 2);
        double startDistance = dArr[segmentIndex];
        double segmentLength = dArr[segmentIndex + 1] - startDistance;
        // A zero-length segment (two equal points) would divide by zero, so it takes fraction 1,
        // which is its end point.
        double segmentFraction = segmentLength > 0.0 ? RouteDialogs.coerceDouble((loopDistance - startDistance) / segmentLength, 0.0, 1.0) : 1.0d;
        LatLng startPoint = (LatLng) this.points.get(segmentIndex);
        LatLng endPoint = (LatLng) this.points.get(segmentIndex + 1);
        double interpolatedLat = A1.u_2.g(endPoint.lat, startPoint.lat, segmentFraction, startPoint.lat);
        double startLng = startPoint.lng;
        // Longitude goes the short way across ±180. The difference is wrapped into −180..180 by (d
        // + 540) % 360 − 180 before scaling, and the sum is wrapped again. From 179 to −179 at
        // fraction 0.5: d = −358 wraps to 2, and 179 + 1 = 180 wraps to −180. The two percentages
        // are for the current loop and the whole walk.
        return new WalkSnapshot(new LatLng(interpolatedLat, ((((((endPoint.lng - startLng) + 540.0d) % 360.0d) - 180.0d) * segmentFraction) + startLng + 540.0d) % 360.0d - 180.0d), segmentIndex, clamped, this.repeatCount, currentRepeat, (loopDistance / this.loopLength) * 100.0d, (clamped / this.totalLength) * 100.0d, this.loopLength, this.totalLength, completed);
    }

    /**
     * Haversine great-circle distance: h = sin²(Δlat/2) + cos lat1 · cos lat2 · sin²(Δlng/2), and
     * the central angle 2·atan2(√h, √(1−h)) is multiplied by the sphere radius in metres.
     */
    private final double haversineMetres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double sinHalfLat = Math.sin(dLat / 2.0d);
        double cosLat1 = Math.cos(Math.toRadians(lat1));
        double cosProduct = Math.cos(Math.toRadians(lat2)) * cosLat1;
        double sinHalfLng = Math.sin(dLng / 2.0d);
        double h = sinHalfLng * sinHalfLng * cosProduct + sinHalfLat * sinHalfLat;
        return Math.atan2(Math.sqrt(h), Math.sqrt(1.0d - h)) * 2.0d * 6371000.0d;
    }
}
