/*
 * Result of a location request that carries a Location, an error string, or neither, with the
 * constructor mask able to null out either field.
 */
package app.ixrebex.overlay;

import android.location.Location;

import java.util.Objects;

public final class LocationResult {
    public final Location location;
    public final String error;

    /**
     * Location equality is delegated to Location.equals, and the error is compared
     * null-tolerantly.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof LocationResult)) {
            return false;
        }
        LocationResult locationResult = (LocationResult)object;
        if (!Objects.equals(this.location, locationResult.location)) {
            return false;
        }
        return Objects.equals(this.error, locationResult.error);
    }

    /**
     * A null field contributes 0, so a result with both fields null hashes to 0.
     */
    @Override
    public int hashCode() {
        Location location = this.location;
        int result = location == null ? 0 : location.hashCode();
        String error = this.error;
        return result * 0x1F + (error == null ? 0 : error.hashCode());
    }

    @Override
    public String toString() {
        return "Result(location=" + this.location + ", error=" + this.error + ")";
    }

    // Bit 1 drops the location, bit 2 drops the error.
    public LocationResult(Location location, String error, int mask) {
        // For example, mask 2, as used by HomeFixListener, keeps the location and nulls the error,
        // mask 3 nulls both, and mask 0 keeps both arguments.
        this.location = (mask & 1) != 0 ? null : location;
        this.error = (mask & 2) != 0 ? null : error;
    }
}
