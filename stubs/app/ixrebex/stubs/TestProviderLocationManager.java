package app.ixrebex.stubs;

import android.location.Location;
import android.location.LocationManager;
import android.location.provider.ProviderProperties;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * Stand-in for the device's test-provider support, which Robolectric's LocationManager lacks: a
 * location set on a test provider becomes that provider's last known fix and reaches its
 * listeners, marked as mock, as it does on a device. Named in robolectric.properties' shadows.
 */
@Implements(LocationManager.class)
public class TestProviderLocationManager extends ShadowLocationManager {
    @Implementation
    protected void addTestProvider(String provider, ProviderProperties properties) {
        setProviderEnabled(provider, true);
    }

    @Implementation
    protected void setTestProviderEnabled(String provider, boolean enabled) {
        setProviderEnabled(provider, enabled);
    }

    @Implementation
    protected void removeTestProvider(String provider) {
    }

    @Implementation
    protected void setTestProviderLocation(String provider, Location location) {
        Location mock = new Location(location);
        mock.setProvider(provider);
        mock.setMock(true);
        simulateLocation(provider, mock);
    }
}
