/*
 * Registers a test location provider under the given name on construction, turns each fix given to
 * pushLocation into a Location for it, and removes the provider on shutdown. Every LocationManager
 * call swallows SecurityException, so callers make the same calls whether or not Android lets the
 * app mock locations.
 */
package kr.co.zalderex.mygpsrtk.Ntrip;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.location.provider.ProviderProperties;
import android.os.SystemClock;

/**
 * Pushes the receiver's fixes to Android as a test provider. Where the app is not the phone's chosen
 * mock-location app, Android throws SecurityException: the fixes then only show in the app.
 */
public class MockLocationProvider {
    private final String providerName;
    private final LocationManager locationManager;

    public MockLocationProvider(String name, Context context) {
        providerName = name;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            // The booleans follow LocationManager's order: requires network, satellite and cell,
            // has monetary cost, then supports altitude, speed and bearing.
            locationManager.addTestProvider(name, false, false, false, false, true, true, true,
                    ProviderProperties.POWER_USAGE_LOW, ProviderProperties.ACCURACY_FINE);
            locationManager.setTestProviderEnabled(name, true);
        } catch (SecurityException notMockApp) {
        }
    }

    public void pushLocation(double lat, double lon, double alt, double accuracy) {
        Location location = new Location(providerName);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAltitude(alt);
        location.setAccuracy((float) accuracy);
        location.setTime(System.currentTimeMillis());
        // Android rejects a test location that lacks time, elapsed-realtime nanos or accuracy, so
        // all three are always set.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        try {
            locationManager.setTestProviderLocation(providerName, location);
        } catch (SecurityException notMockApp) {
        }
    }

    public void shutdown() {
        try {
            locationManager.removeTestProvider(providerName);
        } catch (SecurityException notMockApp) {
        }
    }
}
