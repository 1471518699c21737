/*
 * Immutable latitude/longitude pair with value equality, usable as a map key or set element.
 */
package app.ixrebex.overlay;

// Geographic point in degrees.
public final class LandPoint {
    public final double lat;

    public final double lng;

    public LandPoint(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LandPoint)) {
            return false;
        }
        LandPoint that = (LandPoint) o;
        // Double.compare treats NaN as equal to NaN and keeps 0.0 apart from -0.0. This matches
        // Double.hashCode in hashCode, so equal points hash alike.
        return Double.compare(this.lat, that.lat) == 0 && Double.compare(this.lng, that.lng) == 0;
    }

    public final int hashCode() {
        return Double.hashCode(this.lng) + (Double.hashCode(this.lat) * 31);
    }

    public final String toString() {
        return "LandPoint(lat=" + this.lat + ", lng=" + this.lng + ")";
    }
}
