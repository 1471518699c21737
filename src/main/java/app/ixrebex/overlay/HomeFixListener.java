/*
 * Receives Android location updates and hands a fix to NativeLocationTracker.complete only when it
 * passes a fixed chain of checks. These checks cover mock provider, coordinate range, the exact
 * 0,0 point, accuracy and age. A rejected fix is only logged with the first failing reason and the
 * source string. An accepted fix is copied into a new Location before it is handed over.
 */
package app.ixrebex.overlay;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

public final class HomeFixListener
      implements LocationListener {
    public final NativeLocationTracker callback;
    public final String source;

    public HomeFixListener(NativeLocationTracker callback, String source) {
        this.callback = callback;
        this.source = source;
    }

    @Override
    public void onLocationChanged(Location location) {
        String suppressReason;
        // A negative fix timestamp is dropped silently, without a log line.
        if (location.getElapsedRealtimeNanos() < 0L) {
            return;
        }
        NativeLocationTracker tracker = this.callback;
        long fixNanos = location.getElapsedRealtimeNanos();
        // Age is taken from the boot-relative clock. For example, now 10_000_000_000 ns and fix
        // 9_500_000_000 ns give 500 ms. A fix time of 0 gives Long.MAX_VALUE, which fails the age
        // check, and a future timestamp clamps to 0.
        long ageMillis = fixNanos <= 0L ? Long.MAX_VALUE : Math.max(0L, (SystemClock.elapsedRealtimeNanos() - fixNanos) / 1_000_000L);
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        float accuracy = location.getAccuracy();
        // The checks run in order, so only the first failing reason is reported.
        if (location.isFromMockProvider()) {
            suppressReason = "mock_location";
        } else if (Double.isInfinite(latitude) || Double.isNaN(latitude) || Double.isInfinite(longitude) || Double.isNaN(longitude) || !(-90.0 <= latitude) || !(latitude <= 90.0) || !(-180.0 <= longitude) || !(longitude <= 180.0)) {
            suppressReason = "invalid_coordinate";
        } else if (latitude == 0.0 && longitude == 0.0) {
            suppressReason = "null_island";
        } else if (Float.isInfinite(accuracy) || Float.isNaN(accuracy) || accuracy < 0.0f || accuracy > 200.0f) {
            suppressReason = "insufficient_accuracy";
        } else if (ageMillis < 0L || ageMillis > 30_000L) {
            suppressReason = "stale_location";
        } else {
            suppressReason = null;
        }
        if (suppressReason == null) {
            // Mask 2 drops the error, so the result carries only the copied location.
            tracker.complete(new LocationResult(new Location(location), null, 2));
            return;
        }
        Log.i("IxrebexNativeHome", "Ignored " + this.source + " home fix: " + suppressReason);
    }

    /**
     * Provider and status callbacks are deliberately no-ops; only fixes matter here.
     */
    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onStatusChanged(String s, int n, Bundle bundle) {
    }
}
