/*
 * Runnable with two jobs chosen by kind. Kind 0 reverse-geocodes the coordinates, picks a place
 * name and a country, and records the outcome in LocationCache under its lock. Any other kind
 * passes the coordinates to OverlayService.applyCoordinates, so the context must then be an
 * OverlayService. After a lookup that ends normally or with an IOException or RuntimeException,
 * kind 0 clears lookupInFlight so LocationCache can schedule again.
 */
package app.ixrebex.overlay;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.util.Log;

import app.ixrebex.OverlayService;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public final class ReverseGeocodeTask implements Runnable {
    public final int kind;
    public final Context context;
    public final double latitude;
    public final double longitude;

    public ReverseGeocodeTask(Context context, double latitude, double longitude, int kind) {
        this.kind = kind;
        this.context = context;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0: {
                // Holds the (place, country) pair. It stays null on every failure path, and null
                // is what marks the lookup as failed.
                a1.d_2 pendingDice = null;
                // Without a geocoder service nothing is looked up, and the task falls through to
                // record a failure.
                if (!Geocoder.isPresent()) {
                    Log.w("IxrebexLocation", "Geocoder service is unavailable on this device");
                } else {
                    try {
                        // Asks for at most one address; this call blocks, which is why it runs on
                        // the cache's executor thread.
                        List<Address> fromLocation = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
                        if (fromLocation != null) {
                            Address address = (Address) kotlin.collections.CollectionsKt.firstOrNull(fromLocation);
                            if (address != null) {
                                // Place-name candidates in order of preference. The first one the
                                // NON_BLANK_TRIMMED mapping keeps becomes the locality.
                                String[] strArr = {address.getSubLocality(), address.getLocality(), address.getSubAdminArea(), address.getAdminArea(), address.getFeatureName()};
                                u1.e_2 filtered = u1.h.T(new b1.k_2(strArr, 0), ValueMapper.NON_BLANK_TRIMMED);
                                u1.d_2 iterator = new u1.d_2(filtered);
                                // Only the first surviving candidate is read, and it is null when
                                // none survives.
                                String locality = (String) (iterator.hasNext() ? iterator.next() : null);
                                String countryName = address.getCountryName();
                                String country;
                                // Prefer the trimmed country name, fall back to the country code
                                resolved:
                                {
                                    if (countryName != null) {
                                        country = kotlin.text.StringsKt.trim(countryName).toString();
                                        if (country != null) {
                                            // A trimmed name rejected by v1.q_2.X is treated as
                                            // absent, so the country code is tried next.
                                            if (v1.q_2.X(country)) {
                                                country = null;
                                            }
                                            if (country != null) {
                                                break resolved;
                                            }
                                        }
                                    }
                                    String countryCode = address.getCountryCode();
                                    if (countryCode == null || (country = kotlin.text.StringsKt.trim(countryCode).toString()) == null || v1.q_2.X(country)) {
                                        country = null;
                                    }
                                }
                                // One known part is enough: an address with a country but no place
                                // still counts as a success and clears the failed flag.
                                if (locality != null || country != null) {
                                    pendingDice = new a1.d_2(locality, country);
                                }
                            }
                        }
                    } catch (IOException e) {
                        // Both caught kinds leave pendingDice null; an I/O problem is logged as a
                        // warning and a runtime exception as an error with its stack.
                        Log.w("IxrebexLocation", "Reverse geocoding failed: " + e.getMessage());
                    } catch (RuntimeException e2) {
                        Log.e("IxrebexLocation", "Reverse geocoding crashed", e2);
                    }
                }
                synchronized (LocationCache.lock) {
                    LocationCache.lookupInFlight = false;
                    if (pendingDice == null) {
                        // A failed lookup leaves the cached coordinates and names as they were,
                        // and starts the 30 s retry wait that LocationCache checks.
                        LocationCache.lastLookupFailed = true;
                    } else {
                        // The cache is re-anchored to this task's coordinates, so later distance
                        // checks measure from here.
                        LocationCache.cachedLatitude = latitude;
                        LocationCache.cachedLongitude = longitude;
                        LocationCache.cachedPlace = (String) pendingDice.a;
                        LocationCache.cachedCountry = (String) pendingDice.b;
                        LocationCache.lastLookupFailed = false;
                    }
                }
                return;
            }
            default:
                // Reached for any kind other than 0; the cast throws ClassCastException if the
                // context is not an OverlayService.
                OverlayService.applyCoordinates((OverlayService) context, latitude, longitude);
                return;
        }
    }
}
