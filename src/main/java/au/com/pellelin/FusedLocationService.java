/*
 * Gets a latitude, longitude and postcode for a LocationListener from the device's cached fix.
 * requestLocation checks permission, picks a provider, reads the fix through AppLocationService,
 * then passes the coordinates to LocationAddress, whose worker thread posts back to a main-looper
 * Handler, so geocoding results reach the listener on the main thread. A missing fix is reported
 * at once, inside the call itself. Nothing is kept between calls.
 */
package au.com.pellelin;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Reads the device's location and its postcode for the "use current location" row of the sheet.
 * Without location permission it asks for it and answers nothing; the user taps again once it is
 * granted.
 */
public class FusedLocationService {
    /**
     * Apart from Screen1's request codes, so a grant here does not start Screen1's own lookup.
     */
    private static final int REQUEST_LOCATION = 100;

    public interface LocationListener {
        void onLocationResult(double latitude, double longitude, String postalCode);

        void onLocationError(String errorMessage);
    }

    public static void requestLocation(Context context, Activity activity, final LocationListener listener) {
        // Either permission is enough; the request goes out only when fine and coarse are both
        // missing.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);
            // Returns without calling the listener, so this attempt produces neither a result nor
            // an error.
            return;
        }
        // Same provider split as Screen1: fused on Android 12 (S) and up, GPS below.
        String provider = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? LocationManager.FUSED_PROVIDER : LocationManager.GPS_PROVIDER;
        Location location = new AppLocationService(context).getLocation(provider);
        if (location == null) {
            listener.onLocationError("Location not available");
            return;
        }
        // Kept as finals so the anonymous Handler can return these same coordinates together with
        // the postcode.
        final double latitude = location.getLatitude();
        final double longitude = location.getLongitude();
        new LocationAddress().getAddressFromLocation(latitude, longitude, context, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                // Any what other than 1 means the geocode failed or found nothing.
                if (message.what == 1) {
                    listener.onLocationResult(latitude, longitude, message.getData().getString("zipcodes122"));
                } else {
                    listener.onLocationError("No address found for this location");
                }
            }
        });
    }
}
