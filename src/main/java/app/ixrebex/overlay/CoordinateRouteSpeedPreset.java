/*
 * Immutable pair of a speed in km/h and the same speed in m/s, with value-based equals, hashCode
 * and toString. The constructor stores both numbers as given and does not derive one from the
 * other, so the caller supplies both, for example 36 km/h with 10.0 m/s.
 */
package app.ixrebex.overlay;

public final class CoordinateRouteSpeedPreset {
    public final int kilometersPerHour;
    public final double metersPerSecond;

    public CoordinateRouteSpeedPreset(int kilometersPerHour, double metersPerSecond) {
        this.kilometersPerHour = kilometersPerHour;
        this.metersPerSecond = metersPerSecond;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof CoordinateRouteSpeedPreset)) {
            return false;
        }
        CoordinateRouteSpeedPreset coordinateRouteSpeedPreset = (CoordinateRouteSpeedPreset) other;
        if (this.kilometersPerHour != coordinateRouteSpeedPreset.kilometersPerHour) {
            return false;
        }
        // Double.compare means NaN equals NaN and 0.0 differs from -0.0, which keeps equals
        // consistent with Double.hashCode.
        return Double.compare(this.metersPerSecond, coordinateRouteSpeedPreset.metersPerSecond) == 0;
    }

    @Override
    public final int hashCode() {
        // Equal to 31 times the km/h hash plus the m/s hash.
        return Double.hashCode(this.metersPerSecond) + Integer.hashCode(this.kilometersPerHour) * 31;
    }

    @Override
    public final String toString() {
        return "CoordinateRouteSpeedPreset(kilometersPerHour=" + this.kilometersPerHour + ", metersPerSecond=" + this.metersPerSecond + ")";
    }
}
