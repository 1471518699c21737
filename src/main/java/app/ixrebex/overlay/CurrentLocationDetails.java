/*
 * Immutable value for a current location: coordinates, an optional place and country, and two
 * flags for lookup progress and failure. The display text joins place and country through
 * RouteDialogs and puts them above the formatted coordinates. Equality, hashing and toString cover
 * all six fields.
 */
package app.ixrebex.overlay;

public final class CurrentLocationDetails {

    public final double latitude;
    public final double longitude;

    public final String place;

    public final String country;

    public final boolean resolving;
    public final boolean lookupFailed;

    public CurrentLocationDetails(double latitude, double longitude, String place, String country, boolean resolving, boolean lookupFailed) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.place = place;
        this.country = country;
        this.resolving = resolving;
        this.lookupFailed = lookupFailed;
    }

    public final String getPlaceAndCountry() {
        return RouteDialogs.joinPlace(this.place, this.country);
    }

    /**
     * When v1.q_2.X returns true for the joined place text, only the formatted coordinates are
     * returned. Otherwise the result is two lines, with the place text first and the coordinates
     * after the newline.
     */
    public final String getDisplayText() {
        String coordinatesText = RouteDialogs.formatCoordinates(this.latitude, this.longitude);
        String placeAndCountry = getPlaceAndCountry();
        return v1.q_2.X(placeAndCountry) ? coordinatesText : placeAndCountry + "\n" + coordinatesText;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CurrentLocationDetails)) {
            return false;
        }
        CurrentLocationDetails currentLocationDetails = (CurrentLocationDetails) obj;
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which keeps
        // equals consistent with Double.hashCode below. Place and country may both be null.
        return Double.compare(this.latitude, currentLocationDetails.latitude) == 0 && Double.compare(this.longitude, currentLocationDetails.longitude) == 0 && kotlin.jvm.internal.Intrinsics.areEqual(this.place, currentLocationDetails.place) && kotlin.jvm.internal.Intrinsics.areEqual(this.country, currentLocationDetails.country) && this.resolving == currentLocationDetails.resolving && this.lookupFailed == currentLocationDetails.lookupFailed;
    }

    @Override
    public final int hashCode() {
        // A 31-multiplier fold over the same six fields that equals compares, with null strings
        // contributing 0, so equal objects always hash equally.
        int result = Double.hashCode(this.latitude) * 31;
        result = (Double.hashCode(this.longitude) + result) * 31;
        result = (result + (this.place == null ? 0 : this.place.hashCode())) * 31;
        result = (result + (this.country != null ? this.country.hashCode() : 0)) * 31;
        result = (Boolean.hashCode(this.resolving) + result) * 31;
        return Boolean.hashCode(this.lookupFailed) + result;
    }

    @Override
    public final String toString() {
        return "CurrentLocationDetails(lat=" + this.latitude + ", lng=" + this.longitude + ", place=" + this.place + ", country=" + this.country + ", resolving=" + this.resolving + ", lookupFailed=" + this.lookupFailed + ')';
    }
}
