/*
 * Wraps the system LocationManager, fetched once when constructed, and returns its cached last fix
 * for a named provider without starting any new location updates.
 */
package au.com.pellelin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Reads the device's last known location. Callers check the location permission first.
 */
public class AppLocationService {
    private final LocationManager locationManager;

    public AppLocationService(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Returns null when the provider is off or has no location yet.
     */
    @SuppressLint("MissingPermission")
    public Location getLocation(String provider) {
        // An enabled provider can still answer null when it holds no fix; a disabled one is never
        // queried.
        if (locationManager.isProviderEnabled(provider)) {
            return locationManager.getLastKnownLocation(provider);
        }
        return null;
    }
}
