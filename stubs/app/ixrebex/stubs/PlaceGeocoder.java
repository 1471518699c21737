package app.ixrebex.stubs;

import android.location.Address;
import android.location.Geocoder;

import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stand-in for the device's geocoder, which under Robolectric knows no place: it names every spot
 * by the place the host sets (the start command's {@code --place}), and nothing when none is set.
 * Named in robolectric.properties' shadows.
 */
@Implements(Geocoder.class)
public class PlaceGeocoder {
    private static Address place;

    public static void setPlace(Address address) {
        place = address;
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        return place == null || maxResults < 1 ? Collections.emptyList() : Collections.singletonList(place);
    }

    @Resetter
    public static void reset() {
        place = null;
    }
}
