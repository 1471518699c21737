/*
 * While the controller's keepalive flag stays set, pushes the pending coordinates with the stored
 * accuracy, bearing and speed every 300 ms, but only when mock playback is inactive and
 * coordinates and a location manager exist. Reads and the push run under the controller's lock, so
 * writers holding it cannot change values mid-push.
 */
package app.ixrebex.overlay;

import android.location.LocationManager;

public final class LocationPollingTask implements Runnable {
    @Override
    public final void run() {
        while (MockLocationController.keepaliveRunning.get()) {
            synchronized (MockLocationController.lock) {
                Double lat = MockLocationController.pendingLat;
                Double lng = MockLocationController.pendingLng;
                if (!MockLocationController.mockActive && lat != null && lng != null) {
                    LocationManager manager = MockLocationController.locationManager;
                    if (manager != null) {
                        MockLocationController.pushMockLocation(manager, lat, lng,
                                MockLocationController.mockAccuracy, MockLocationController.mockBearing,
                                MockLocationController.mockSpeed);
                    }
                }
            }
            // An interrupt ends the loop.
            try { Thread.sleep(300); } catch (InterruptedException e) { break; }
        }
    }
}
