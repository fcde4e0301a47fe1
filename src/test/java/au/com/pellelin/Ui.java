/*
 * Drives a Robolectric-run app the way a user would: start launches an activity and settles the
 * main looper, place feeds a fixed location and an address through the Geocoding shadow, and find,
 * texts, tap and type walk the shown views of every window from the top one down. Every action
 * ends in idle(), so work the app posted runs before the test looks again. until() keeps idling
 * and polling for results that arrive from other threads. Geocoding.address is static state shared
 * by every test: place sets it, the shadow reads it, and it stays set until place runs again.
 */
package au.com.pellelin;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/**
 * Drives the app as a user does, through the windows Robolectric shows: used by the tests and the
 * start.
 */
final class Ui {
    /**
     * Only static helpers, so the class is never instantiated.
     */
    private Ui() {
    }

    /** Starts the manifest's launcher activity, found through the package manager. */
    static ActivityController<? extends Activity> start() {
        Context context = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage gives null when the manifest has no launcher activity, and
        // start(Intent) then fails on getComponent.
        return start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    /** Starts the activity that the intent names, as the system would. */
    static ActivityController<? extends Activity> start(Intent intent) {
        try {
            // The class is loaded by the name in the intent's component, so the intent must be
            // explicit. asSubclass throws ClassCastException if the named class is not an
            // Activity.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() runs create, start, postCreate, resume and visible, so the activity's window
            // is shown before the looper is idled.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            idle();
            return controller;
        } catch (ClassNotFoundException e) {
            // A missing class becomes a test failure instead of a checked exception the callers
            // would have to declare.
            throw new AssertionError(e);
        }
    }

    static Screen1 launch() {
        // Assumes that the launcher activity is Screen1; any other launcher activity makes this
        // cast throw ClassCastException.
        return (Screen1) start().get();
    }

    /** Answers the activity's pending permission request as the user would in the system's dialog. */
    static void answerPermission(Activity activity, boolean granted) {
        // The activity must already have asked for permissions; this reads the names from its last
        // request.
        String[] names = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // The request shows up as the next started activity, and receiveResult below answers that
        // same intent so the activity's permission callback runs.
        Intent dialog = shadowOf(activity).getNextStartedActivity();
        if (granted) {
            // Granting before the result is delivered keeps checkSelfPermission in line with the
            // reported result when the app checks again.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        }
        int[] results = new int[names.length];
        // There is one result per requested name, all the same: for example, two names denied give
        // {PERMISSION_DENIED, PERMISSION_DENIED}.
        Arrays.fill(results, granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        shadowOf(activity).receiveResult(dialog, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        idle();
    }

    /**
     * Puts the device somewhere: its fused and GPS providers give a location, which the geocoder
     * (with {@link Geocoding} as its shadow) turns into this address.
     */
    static void place(String country, String postcode, String addressLine) {
        ShadowLocationManager locations = shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class));
        // Both providers get the same fixed point and are enabled, so the app finds a last known
        // location whichever of the two it asks.
        for (String provider : new String[]{LocationManager.FUSED_PROVIDER, LocationManager.GPS_PROVIDER}) {
            Location location = new Location(provider);
            location.setLatitude(-37.8136);
            location.setLongitude(144.9631);
            locations.setProviderEnabled(provider, true);
            locations.setLastKnownLocation(provider, location);
        }
        // The coordinates above do not matter, because the shadow ignores them and returns this
        // address for any location.
        Geocoding.address = new android.location.Address(Locale.getDefault());
        Geocoding.address.setCountryName(country);
        Geocoding.address.setPostalCode(postcode);
        Geocoding.address.setAddressLine(0, addressLine);
    }

    /** The device's geocoder: every location has the address that {@link #place} set. */
    @Implements(Geocoder.class)
    public static class Geocoding {
        /**
         * Read by every Geocoder in the test, on any thread. Null means no address.
         */
        static android.location.Address address;

        @Implementation
        protected List<android.location.Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // latitude, longitude and maxResults are ignored. Before place has run this gives an
            // empty list; otherwise it gives a one-element list.
            return address == null ? List.of() : List.of(address);
        }
    }

    static void idle() {
        // Runs the tasks queued on the main looper, so posted callbacks and UI updates happen
        // before the caller looks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds: Volley and the geocoder answer from other threads. */
    static void until(BooleanSupplier condition) {
        // Gives up after about ten seconds of wall-clock time. The condition is evaluated again
        // after each idle, so it must be safe to call many times.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                // The 20 ms pause lets other threads post back before the next idle, which makes
                // about 500 rounds at most.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The root view of each shown window, the top one first. */
    static List<View> windows() {
        List<View> roots = new ArrayList<>();
        WindowManagerGlobal global = WindowManagerGlobal.getInstance();
        for (String name : global.getViewRootNames()) {
            // Inserting at 0 reverses getViewRootNames, which lists windows in the order they were
            // added. The latest window, such as a dialog over the activity, therefore comes first.
            roots.add(0, global.getRootView(name));
        }
        return roots;
    }

    /** The shown views of a window, depth first. */
    static List<View> shown(View view, List<View> views) {
        // A view that is not VISIBLE hides its whole subtree, so its children are skipped even if
        // they are VISIBLE themselves. getVisibility does not look at parents, which is why the
        // walk stops here.
        if (view.getVisibility() == View.VISIBLE) {
            views.add(view);
            // The loop condition doubles as the type check: for a view that is not a ViewGroup,
            // the loop ends at once.
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                shown(((ViewGroup) view).getChildAt(i), views);
            }
        }
        return views;
    }

    /** Every shown text, window by window from the top: "[Button] Launch", "[Field] 3000", "[Web] address". */
    static List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (View root : windows()) {
            for (View view : shown(root, new ArrayList<>())) {
                if (view instanceof WebView) {
                    // A web view is listed by the URL it last loaded, not by its content.
                    texts.add("[Web] " + shadowOf((WebView) view).getLastLoadedUrl());
                } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                    // TextViews with empty text are left out. EditText and Button both extend
                    // TextView; any other TextView gets no prefix.
                    String kind = view instanceof EditText ? "[Field] " : view instanceof Button ? "[Button] " : "";
                    texts.add(kind + ((TextView) view).getText());
                }
            }
        }
        return texts;
    }

    /** The shown view with this text (spaces around it aside), in the top window that has one. */
    static View find(String text) {
        for (View root : windows()) {
            for (View view : shown(root, new ArrayList<>())) {
                // Only the view's text is trimmed, so a search text with surrounding spaces never
                // matches. The first match in depth-first order wins.
                if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
                    return view;
                }
            }
        }
        return null;
    }

    /** Taps the shown view with this text (or the row that holds it) and lets the app answer. */
    static void tap(String text) {
        View view = find(text);
        assertNotNull("no view shows \"" + text + "\"", view);
        // Climbs to the nearest ancestor with a click listener, such as the row around a label. If
        // none has one, the root is clicked, which may do nothing.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    /** Types the text into the first field of the top window that has one. */
    static void type(String text) {
        for (View root : windows()) {
            for (View view : shown(root, new ArrayList<>())) {
                if (view instanceof EditText) {
                    ((EditText) view).setText(text);
                    idle();
                    return;
                }
            }
        }
        throw new AssertionError("no field is shown");
    }
}
