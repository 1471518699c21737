/*
 * Immutable value holding a latitude, a longitude and a name, with field-wise equality and a
 * readable toString.
 */
package app.ixrebex.overlay;

public final class Hotspot {
    public final double lat;
    public final double lng;
    public final String name;

    public Hotspot(double lat, double lng, String name) {
        this.lat = lat;
        this.lng = lng;
        this.name = name;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Hotspot)) {
            return false;
        }
        Hotspot hotspot = (Hotspot) obj;
        // Double.compare makes NaN equal to NaN and keeps 0.0 and -0.0 apart, so equal objects
        // always give equal hashes.
        return Double.compare(this.lat, hotspot.lat) == 0 && Double.compare(this.lng, hotspot.lng) == 0 && kotlin.jvm.internal.Intrinsics.areEqual(this.name, hotspot.name);
    }

    @Override
    public final int hashCode() {
        // name.hashCode is called directly, so name must be non-null here, although equals accepts
        // null names.
        return this.name.hashCode() + ((Double.hashCode(this.lng) + (Double.hashCode(this.lat) * 31)) * 31);
    }

    @Override
    public final String toString() {
        return "Hotspot(lat=" + this.lat + ", lng=" + this.lng + ", name=" + this.name + ")";
    }
}
