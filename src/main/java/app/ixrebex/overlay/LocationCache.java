/*
 * Process-wide cache of one reverse-geocoded place and country, tied to the coordinates they were
 * found for. lookup answers at once from the cache and, when needed, queues a ReverseGeocodeTask
 * on a single daemon thread. That task writes its result back into these same fields under the
 * same lock.
 */
package app.ixrebex.overlay;

import android.content.Context;
import android.location.Location;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class LocationCache {
    /**
     * Guards every mutable static field here; ReverseGeocodeTask also takes it when it stores a
     * result.
     */
    public static final Object lock = new Object();
    /**
     * A single thread means geocoding requests run one at a time, in submission order.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor(new NamedThreadFactory(0));
    /**
     * NaN marks "nothing cached", and lookup treats that as an infinite distance.
     */
    public static double cachedLatitude = Double.NaN;
    public static double cachedLongitude = Double.NaN;
    public static boolean lookupInFlight;
    public static boolean lastLookupFailed;
    public static long lastLookupMillis;
    public static String cachedPlace;
    public static String cachedCountry;

    public static CurrentLocationDetails lookup(Context context, double latitude, double longitude) {
        CurrentLocationDetails currentLocationDetails;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
        // Non-finite or out-of-range input throws before any shared state is read or changed.
        if (!(!Double.isInfinite(latitude) && !Double.isNaN(latitude) && !Double.isInfinite(longitude) && !Double.isNaN(longitude)) || latitude < -90.0d || latitude > 90.0d || longitude < -180.0d || longitude > 180.0d) {
            throw new IllegalArgumentException("Invalid latitude or longitude");
        }
        synchronized (lock) {
            double cachedLat = cachedLatitude;
            double cachedLng = cachedLongitude;
            float distance;
            if (!Double.isInfinite(cachedLat) && !Double.isNaN(cachedLat) && !Double.isInfinite(cachedLng) && !Double.isNaN(cachedLng)
                    && -90.0d <= cachedLat && cachedLat <= 90.0d && -180.0d <= cachedLng && cachedLng <= 180.0d) {
                float[] results = new float[1];
                Location.distanceBetween(latitude, longitude, cachedLat, cachedLng, results);
                distance = results[0];
            } else {
                distance = Float.POSITIVE_INFINITY;
            }
            // Cached names are returned within 3000 m, but a refetch starts from 1000 m. For
            // example, at 1500 m a new lookup is queued while the old names are still returned,
            // and the in-flight and failed flags read false because the point is nearby.
            boolean nearby = distance <= 3000.0f;
            long currentTimeMillis = System.currentTimeMillis();
            // lastLookupMillis is stamped when a lookup starts, so after a failure the 30 s retry
            // wait counts from the start of that attempt.
            boolean retryDue = currentTimeMillis - lastLookupMillis >= 30000;
            // Start a new lookup when nothing is cached or the position moved, unless a failed lookup is still cooling down
            if (!lookupInFlight && (cachedPlace == null && cachedCountry == null || distance >= 1000.0f) && (!lastLookupFailed || retryDue)) {
                Context applicationContext = context.getApplicationContext();
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
                // The flags are set before the task is queued and while the lock is held, so
                // concurrent callers see a lookup in flight and do not queue a duplicate.
                lookupInFlight = true;
                lastLookupFailed = false;
                lastLookupMillis = currentTimeMillis;
                executor.execute(new ReverseGeocodeTask(applicationContext, latitude, longitude, 0));
            }
            // The pending and failed flags are reported only when the point is not nearby, so a
            // caller within 3000 m sees cached names with no loading or error state.
            currentLocationDetails = new CurrentLocationDetails(latitude, longitude, nearby ? cachedPlace : null, nearby ? cachedCountry : null, lookupInFlight && !nearby, lastLookupFailed && !nearby);
        }
        return currentLocationDetails;
    }
}
