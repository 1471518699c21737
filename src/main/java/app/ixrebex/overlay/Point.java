/*
 * Immutable latitude and longitude pair with value equality and a readable toString.
 */
package app.ixrebex.overlay;

public final class Point {
    public final double lat;
    public final double lng;

    public Point(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Point)) {
            return false;
        }
        Point point = (Point) obj;
        // Double.compare treats NaN as equal to itself and 0.0 as different from -0.0, which keeps
        // equals consistent with hashCode.
        return Double.compare(this.lat, point.lat) == 0 && Double.compare(this.lng, point.lng) == 0;
    }

    @Override
    public final int hashCode() {
        // Uses the same 31-multiplier scheme as Hotspot, without the name.
        return Double.hashCode(this.lng) + (Double.hashCode(this.lat) * 31);
    }

    @Override
    public final String toString() {
        return "Point(lat=" + this.lat + ", lng=" + this.lng + ")";
    }
}
