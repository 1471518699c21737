/*
 * Immutable latitude/longitude pair compared and hashed by exact double value.
 */
package app.ixrebex.overlay;

public final class LatLng {
    public final double lat;
    public final double lng;

    public LatLng(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    /**
     * Double.compare makes NaN equal to itself and 0.0 unequal to -0.0, matching Double.hashCode
     * so equal pairs hash alike.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof LatLng)) {
            return false;
        }
        LatLng latLng = (LatLng)object;
        if (Double.compare(this.lat, latLng.lat) != 0) {
            return false;
        }
        return Double.compare(this.lng, latLng.lng) == 0;
    }

    @Override
    public int hashCode() {
        // Latitude hash times 31 plus longitude hash.
        int result = Double.hashCode(this.lat) * 0x1F;
        return result + Double.hashCode(this.lng);
    }

    @Override
    public String toString() {
        return "LatLng(lat=" + this.lat + ", lng=" + this.lng + ")";
    }
}
