/*
 * Holds one airport's identifiers, place names, time zone and coordinates in immutable public
 * fields. equals, hashCode and toString all walk the same seven fields in declaration order.
 */
package app.ixrebex.overlay;

/**
 * Plain value holder. equals and hashCode cover all seven fields, and coordinates are compared
 * with Double.compare. So NaN equals NaN, but 0.0 and -0.0 differ.
 */
public final class AirportOption {
    public final String code;
    public final String name;
    public final String city;
    public final String country;
    public final String timeZone;
    public final double lat;
    public final double lng;

    public AirportOption(String code, String name, String city, String country, String timeZone, double lat, double lng) {
        this.code = code;
        this.name = name;
        this.city = city;
        this.country = country;
        this.timeZone = timeZone;
        this.lat = lat;
        this.lng = lng;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AirportOption)) {
            return false;
        }
        AirportOption other = (AirportOption) obj;
        // Intrinsics.areEqual tolerates null, so null names, cities, countries or time zones
        // compare equal to each other here.
        return kotlin.jvm.internal.Intrinsics.areEqual(this.code, other.code) && kotlin.jvm.internal.Intrinsics.areEqual(this.name, other.name) && kotlin.jvm.internal.Intrinsics.areEqual(this.city, other.city) && kotlin.jvm.internal.Intrinsics.areEqual(this.country, other.country) && kotlin.jvm.internal.Intrinsics.areEqual(this.timeZone, other.timeZone) && Double.compare(this.lat, other.lat) == 0 && Double.compare(this.lng, other.lng) == 0;
    }

    @Override
    public final int hashCode() {
        // code.hashCode() is called directly, so code must not be null.
        int stringsHash = A1.u_2.j(this.timeZone, A1.u_2.j(this.country, A1.u_2.j(this.city, A1.u_2.j(this.name, this.code.hashCode() * 31, 31), 31), 31), 31);
        // The latitude hash is added to the string hash, that sum is multiplied by 31, and the
        // longitude hash is added last. Double.hashCode separates 0.0 from -0.0, just as
        // Double.compare does in equals.
        return Double.hashCode(this.lng) + ((Double.hashCode(this.lat) + stringsHash) * 31);
    }

    @Override
    public final String toString() {
        // Null strings print as "null"; doubles use StringBuilder's double form, so a latitude of
        // 51.47 prints as lat=51.47 and 1.0E-5 stays in scientific notation.
        StringBuilder sb = new StringBuilder("AirportOption(code=");
        sb.append(code);
        sb.append(", name=");
        sb.append(name);
        sb.append(", city=");
        sb.append(city);
        sb.append(", country=");
        sb.append(country);
        sb.append(", timeZone=");
        sb.append(timeZone);
        sb.append(", lat=");
        sb.append(lat);
        sb.append(", lng=");
        sb.append(lng);
        sb.append(")");
        return sb.toString();
    }
}
