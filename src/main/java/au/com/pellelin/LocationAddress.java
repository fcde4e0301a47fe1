/*
 * Reverse-geocodes one coordinate pair on a new thread and sends the caller's Handler exactly one
 * Message per call. The Message is obtained first, so what starts at 0 with no data; it is filled
 * only when the Geocoder returns a match and is always sent at the end, so an IOException, a null
 * list or an empty list all reach the handler as what == 0.
 */
package au.com.pellelin;

import android.content.Context;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Geocodes a location on a worker thread. The handler gets what == 1 with "address" (the address
 * lines), "zipcodes1" (the country name) and "zipcodes122" (the postcode), or what == 0 when
 * nothing is found.
 */
public class LocationAddress {

    public void getAddressFromLocation(final double latitude, final double longitude,
                                       final Context context, final Handler handler) {
        new Thread() {
            @Override
            public void run() {
                Message message = Message.obtain(handler);
                try {
                    // Asks for at most one address; only the first is used.
                    List<android.location.Address> addresses = new Geocoder(context, Locale.getDefault())
                            .getFromLocation(latitude, longitude, 1);
                    if (addresses != null && !addresses.isEmpty()) {
                        android.location.Address address = addresses.get(0);
                        StringBuilder lines = new StringBuilder();
                        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                            lines.append(i > 0 ? "\n" : "").append(address.getAddressLine(i));
                        }
                        Bundle bundle = new Bundle();
                        bundle.putString("address", lines.toString());
                        bundle.putString("zipcodes1", address.getCountryName());
                        bundle.putString("zipcodes122", address.getPostalCode());
                        message.what = 1;
                        message.setData(bundle);
                    }
                } catch (IOException e) {
                    Log.e("LocationAddress", "Geocoder failed", e);
                }
                message.sendToTarget();
            }
        }.start();
    }
}
