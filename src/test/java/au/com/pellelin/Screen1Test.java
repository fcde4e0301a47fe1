/*
 * Robolectric tests of Screen1: start-up permission prompts, the offline dialog, the
 * current-location button, and the Launch and skip paths into webviewa. Each test launches a fresh
 * Screen1 and reads the result through Robolectric shadows: the last permission request code, the
 * latest toast and dialog, the next started intent, and the AppPreferences file. Tests that need a
 * device address run with the Ui.Geocoding shadow and call Ui.place before launching.
 */
package au.com.pellelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class Screen1Test {
    final Application app = RuntimeEnvironment.getApplication();

    SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE; the same file BottomsheetFragmentTest reads.
        return app.getSharedPreferences("AppPreferences", 0);
    }

    /** Checks that the last sheet showed "fetching Location...." and has closed itself. */
    void assertFetchingSheetClosed() {
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("fetching Location....", ((TextView) sheet.findViewById(R.id.no_data)).getText().toString());
        // Two seconds of main-looper time pass without waiting in real time, and by then the sheet
        // must be gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(sheet.isShowing());
    }

    @Test
    public void startsFromTheLauncherWithItsButtons() {
        Screen1 screen = Ui.launch();
        assertFalse(screen.getSupportActionBar().isShowing());
        assertTrue(Ui.texts().containsAll(List.of("[Button] Set delivery location",
                "[Button] Set collection store", "I'll Do It Later")));
    }

    @Test
    public void asksForTheMicrophoneThenForNotifications() {
        Screen1 screen = Ui.launch();
        // 123 is the microphone request asked for at start; the location request uses 1.
        assertEquals(123, shadowOf(screen).getLastRequestedPermission().requestCode);
        // Denying gives a toast and no notification dialog follows.
        Ui.answerPermission(screen, false);
        assertEquals("Microphone permission is required for this app to function properly.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

        // With notifications off, a granted microphone brings the SETTINGS dialog, whose positive
        // button opens this app's notification settings.
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        screen = Ui.launch();
        Ui.answerPermission(screen, true);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("SETTINGS", shadowOf(dialog).getTitle().toString());
        assertEquals("Enable Notification To Use this App", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.idle();
        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(app.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));

        // Already granted: the notification prompt comes at start; Cancel closes it.
        Ui.launch();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("SETTINGS", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Ui.idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void offlineShowsTheNoInternetDialogWithScreen1sTexts() {
        // A null active network counts as offline at launch.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Ui.launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("No Internet", shadowOf(dialog).getTitle().toString());
        // Texts are compared exactly, so they must stay in step with Screen1's strings.
        assertEquals("Check your Internet connection and try again\n\nPlease turn on", shadowOf(dialog).getMessage().toString());
        assertEquals("Wifi", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Mobile data", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        // Turning on airplane mode and broadcasting the change swaps the message and positive
        // button to the airplane texts.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        app.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED));
        Ui.idle();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You have turned on the airplane mode.\n\nPlease turn off", shadowOf(dialog).getMessage().toString());
        assertEquals("Airplane mode", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    @Config(shadows = Ui.Geocoding.class)
    public void aLocationInAustraliaIsSetAndTheSheetClosesAfterTwoSeconds() {
        Ui.place("Australia", "3000", "1 Swanston St, Melbourne VIC 3000");
        // Microphone granted up front so the start-up prompt does not take the permission request
        // this test answers.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Screen1 screen = Ui.launch();
        Ui.tap("Use my current location");
        // Request code 1 is the location request made by Use my current location.
        assertEquals(1, shadowOf(screen).getLastRequestedPermission().requestCode);
        Ui.answerPermission(screen, true);
        // The poll ends when lInput is 1, the flag sendInput(1) carries for a chosen location.
        Ui.until(() -> screen.lInput == 1);
        assertEquals("1 Swanston St, Melbourne VIC 3000", screen.set_location_text.getText().toString());
        assertEquals(View.VISIBLE, screen.launch_app_bnt.getVisibility());
        assertEquals("3000", prefs().getString("postalCode", null));
        assertFetchingSheetClosed();
    }

    @Test
    @Config(shadows = Ui.Geocoding.class)
    public void aLocationElsewhereIsRejectedAndADeniedPermissionToasts() {
        // A country other than Australia is refused, and the message ends with the postcode 6011.
        Ui.place("New Zealand", "6011", "1 Lambton Quay, Wellington 6011");
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION);
        Screen1 screen = Ui.launch();
        Ui.tap("Use my current location");
        Ui.until(() -> screen.tvAddress.getText().toString().equals("Our Product is not Delivable in this Location 6011"));
        assertFetchingSheetClosed();
        // 20 rather than the 80 seen after an accepted location, nothing saved, and Launch stays
        // gone.
        assertEquals(20, ((LinearLayout.LayoutParams) screen.set_collection_store_bnt.getLayoutParams()).topMargin);
        assertEquals(null, prefs().getString("postalCode", null));
        assertEquals(View.GONE, screen.launch_app_bnt.getVisibility());

        // With location now denied the tap asks again, and answering no gives the toast.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Ui.tap("Use my current location");
        Ui.answerPermission(screen, false);
        assertEquals("Location permission is required for this app to function properly.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void launchOpensTheStoresSiteAndFinishes() {
        Screen1 screen = Ui.launch();
        // Reports a chosen location directly, without a sheet, before Launch is tapped.
        screen.sendInput(1);
        Ui.tap("Launch");
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(webviewa.class.getName(), next.getComponent().getClassName());
        assertTrue(screen.isFinishing());
        // The captured intent is replayed into a real webviewa to check the URL it loads.
        webviewa site = Robolectric.buildActivity(webviewa.class, next).setup().get();
        assertEquals(app.getString(R.string.store_url), shadowOf((WebView) site.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void skipClearsThePreferencesAndOpensTheStore() {
        prefs().edit().putString("postalCode", "3000").commit();
        Screen1 screen = Ui.launch();
        Ui.tap("I'll Do It Later");
        // Skip clears every key, the saved postcode included, leaving only canShowOnboardingScreen
        // set to false.
        assertEquals(Map.of("canShowOnboardingScreen", false), prefs().getAll());
        assertEquals(webviewa.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
