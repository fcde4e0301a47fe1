/*
 * Robolectric tests of the delivery-location and collection-store sheets that Screen1 opens, each
 * run against an Api with one canned answer. A test launches Screen1, taps a button, takes the
 * sheet as the first fragment and sets its text fields directly. Results are read from the visible
 * texts, the paths the server logged, the AppPreferences file and Screen1's views; because answers
 * come back on other threads, every check that depends on one is made only after a polled
 * condition holds.
 */
package au.com.pellelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.SharedPreferences;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BottomsheetFragmentTest {
    /**
     * One suburb answer; tests find its row by the text "Melbourne,", which the row shows followed
     * by a space.
     */
    static final String MELBOURNE = "{\"geoLocations\":[{\"postcode\":\"3000\",\"stateIso\":\"VIC\",\"suburb\":\"Melbourne\"}]}";
    /**
     * One store whose number 101, address and phone end up joined in HubstoreID when it is chosen.
     */
    static final String STORE = "{\"stores\":[{\"address\":{\"formattedAddress\":\"211 La Trobe St, Melbourne VIC 3000\","
            + "\"phone\":\"03 9000 0101\"},\"clickAndCollectEnabled\":true,\"name\":\"Melbourne Central\","
            + "\"storeNumber\":\"101\",\"url\":\"http://localhost/\"}]}";

    Screen1 screen;

    BottomsheetFragment sheet() {
        // Assumes the sheet is the only fragment Screen1 holds, so index 0 is the sheet.
        return (BottomsheetFragment) screen.getSupportFragmentManager().getFragments().get(0);
    }

    BottomsheetFragment open(String button) {
        screen = Ui.launch();
        Ui.tap(button);
        return sheet();
    }

    SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE; the file name must match the one the app's saved keys are read
        // back from in these tests.
        return RuntimeEnvironment.getApplication().getSharedPreferences("AppPreferences", 0);
    }

    boolean closed() {
        // A dismissed sheet removes its fragment, which is how the tests tell that it closed.
        return screen.getSupportFragmentManager().getFragments().isEmpty();
    }

    /** Waits for the API to have the given number of requests, then lets the app take their answers. */
    void settle(Api api, int requests) throws InterruptedException {
        Ui.until(() -> api.paths.size() == requests);
        // The half second gives answers still in transit after the last path was logged time to
        // arrive before the check.
        Thread.sleep(500);
        Ui.idle();
    }

    void assertNoDataShown(BottomsheetFragment sheet) {
        // The message appears only after the answer, so it is polled for rather than checked at
        // once.
        Ui.until(() -> sheet.nodata.getVisibility() == View.VISIBLE);
        assertEquals("No data found. please enter another suburb or postcode", sheet.nodata.getText().toString());
        assertEquals(ContextCompat.getColor(screen, R.color.red), sheet.nodata.getCurrentTextColor());
    }

    @Test
    public void threeOrFourCharactersOrTheSearchActionQueryTheLocationApi() throws Exception {
        try (Api api = new Api(200, MELBOURNE)) {
            BottomsheetFragment sheet = open("Set delivery location");
            // A phone-sized default screen gets the plain sheet style; the tablet test checks the
            // other one.
            assertEquals(R.style.BottomSheetDialogStyle, sheet.getTheme());
            // Two characters send nothing: the paths assertion below shows only the 300 lookup and
            // the search action reached the server.
            sheet.getpstcodei.setText("30");
            sheet.getpstcodei.setText("300");
            Ui.until(() -> Ui.find("Melbourne,") != null);
            assertTrue(Ui.texts().containsAll(List.of("Melbourne, ", "VIC, ", "3000")));
            // The search action repeats the lookup for the current text, so the same path is
            // logged twice.
            sheet.getpstcodei.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            Ui.until(() -> api.paths.size() == 2);
            assertEquals(List.of("/locations/300/", "/locations/300/"), api.paths);
            // a fifth character sends nothing and takes the rows away
            sheet.getpstcodei.setText("30001");
            Ui.until(() -> Ui.find("Melbourne,") == null);
            // two lookups in flight list one answer
            sheet.getpstcodei.setText("3000");
            sheet.getpstcodei.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            // Four requests in total, two earlier plus the typed 3000 and the search action; the
            // list must still hold one row, not one per answer.
            settle(api, 4);
            assertEquals(1, sheet.recyclerView.getAdapter().getItemCount());
        }
    }

    @Test
    public void choosingALocationSavesItAndShowsItOnScreen1() throws Exception {
        try (Api api = new Api(200, MELBOURNE)) {
            // Four characters search without the action key.
            open("Set delivery location").getpstcodei.setText("3000");
            Ui.until(() -> Ui.find("Melbourne,") != null);
            // Tapping the row's suburb text picks the whole location.
            Ui.tap("Melbourne,");
            assertEquals("3000", prefs().getString("postalCode", null));
            // Compared as exact text, so the saved field order must stay postcode, stateIso,
            // suburb.
            assertEquals("{\"postcode\":\"3000\",\"stateIso\":\"VIC\",\"suburb\":\"Melbourne\"}", prefs().getString("postalCodeJson", null));
            assertEquals(false, prefs().getBoolean("canShowOnboardingScreen", true));
            assertEquals("Melbourne, VIC, 3000", screen.set_location_text.getText().toString());
            assertEquals(View.VISIBLE, screen.lay_location.getVisibility());
            assertEquals(View.INVISIBLE, screen.set_location_bnt.getVisibility());
            // 80 after an accepted location; Screen1Test expects 20 after a rejected one.
            assertEquals(80, ((LinearLayout.LayoutParams) screen.set_collection_store_bnt.getLayoutParams()).topMargin);
            assertEquals(View.VISIBLE, screen.launch_app_bnt.getVisibility());
            assertEquals(View.INVISIBLE, screen.tvAddress.getVisibility());
            assertTrue(closed());
        }
    }

    @Test
    public void locationSearchShowsNoDataForAnEmptyAnswerAndClosesOnAnHttpError() throws Exception {
        // First half: a 200 with an empty list must show the red no-data message and keep the
        // sheet open.
        try (Api api = new Api(200, "{\"geoLocations\":[]}")) {
            BottomsheetFragment sheet = open("Set delivery location");
            sheet.getpstcodei.setText("999");
            assertNoDataShown(sheet);
        }
        // The first server is closed before this one binds the same port; the still-open sheet is
        // reached again through sheet().
        try (Api api = new Api(500, "")) {
            sheet().getpstcodei.setText("9999");
            // A 500 closes the sheet and toasts text beginning with onErrorResponse; only that
            // prefix is checked.
            Ui.until(this::closed);
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("onErrorResponse"));
        }
    }

    @Test
    @Config(shadows = Ui.Geocoding.class)
    public void useCurrentLocationFillsTheDevicesPostcodeAndSearchesIt() throws Exception {
        try (Api api = new Api(200, MELBOURNE)) {
            // Granted before launch so the sheet's location row reads the device fix instead of
            // asking for permission.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            Ui.place("Australia", "3000", "1 Swanston St, Melbourne VIC 3000");
            BottomsheetFragment sheet = open("Set delivery location");
            Ui.tap("Use current location");
            Ui.until(() -> Ui.find("Melbourne,") != null);
            assertEquals("3000", sheet.getpstcodei.getText().toString());
            // One request only: the device postcode is put in the field and searched once.
            assertEquals(List.of("/locations/3000/"), api.paths);
        }
    }

    @Test
    public void storeSheetSearchesTheSavedPostcodeAndTypedOnes() throws Exception {
        try (Api api = new Api(200, STORE)) {
            // commit stores the postcode synchronously before launch; the store sheet searches it
            // as soon as it opens, as the first path /stores/3000 shows.
            prefs().edit().putString("postalCode", "3000").commit();
            BottomsheetFragment sheet = open("Set collection store");
            Ui.until(() -> Ui.find("Melbourne Central") != null);
            assertEquals("Set collection store", sheet.title.getText().toString());
            assertEquals("3000", sheet.storecodei.getText().toString());
            assertTrue(Ui.texts().containsAll(List.of("211 La Trobe St, Melbourne VIC 3000", "03 9000 0101")));
            sheet.storecodei.setText("200");
            Ui.until(() -> api.paths.size() == 2);
            // Store paths carry no trailing slash, unlike location paths.
            assertEquals(List.of("/stores/3000", "/stores/200"), api.paths);
            // the search action after a lookup lists its answer once
            sheet.storecodei.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            // Three requests: the saved postcode, 200, and the search action.
            settle(api, 3);
            assertEquals(1, sheet.recyclerView.getAdapter().getItemCount());
            // Five characters clear the rows, as in the location sheet.
            sheet.storecodei.setText("30001");
            Ui.until(() -> Ui.find("Melbourne Central") == null);
        }
    }

    @Test
    public void choosingAStoreSavesItAndShowsItOnScreen1() throws Exception {
        try (Api api = new Api(200, STORE)) {
            open("Set collection store").storecodei.setText("3000");
            Ui.until(() -> Ui.find("Melbourne Central") != null);
            Ui.tap("Melbourne Central");
            assertEquals("101", prefs().getString("StoreNumber", null));
            // HubstoreID is storeNumber, formattedAddress and phone joined with no separator: 101
            // + 211 La Trobe St, Melbourne VIC 3000 + 03 9000 0101.
            assertEquals("101211 La Trobe St, Melbourne VIC 300003 9000 0101", prefs().getString("HubstoreID", null));
            // Only one key is checked, so storeJson's other fields may come in any order.
            assertTrue(prefs().getString("storeJson", "").contains("\"name\":\"Melbourne Central\""));
            assertEquals("Melbourne Central", screen.set_collection_text.getText().toString());
            assertEquals(View.VISIBLE, screen.lay_store.getVisibility());
            assertEquals(View.INVISIBLE, screen.set_collection_store_bnt.getVisibility());
            assertEquals(View.VISIBLE, screen.launch_app_bnt.getVisibility());
            assertTrue(closed());
        }
    }

    @Test
    public void storeSearchShowsNoDataForEmptyOrBadAnswersAndClosesOnAnHttpError() throws Exception {
        // Three phases on one sheet: an empty list, then a body with no stores key, then an HTTP
        // 500.
        try (Api api = new Api(200, "{\"stores\":[]}")) {
            BottomsheetFragment sheet = open("Set collection store");
            sheet.storecodei.setText("999");
            assertNoDataShown(sheet);
            // The store search also toasts on an empty list, which the location test does not
            // check.
            assertEquals("No data found", ShadowToast.getTextOfLatestToast());
        }
        try (Api api = new Api(200, "{}")) {
            // Hidden first so the check proves the {} answer shows the message again rather than
            // leaving the earlier one.
            sheet().nodata.setVisibility(View.GONE);
            sheet().storecodei.setText("998");
            assertNoDataShown(sheet());
        }
        try (Api api = new Api(500, "")) {
            sheet().storecodei.setText("9999");
            Ui.until(this::closed);
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("onErrorResponse"));
        }
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp")
    public void onATabletTheSheetIsAFixedSizeDialog() {
        BottomsheetFragment sheet = open("Set delivery location");
        assertEquals(R.style.BottomSheetDialogStyletablet, sheet.getTheme());
        assertEquals(screen.getResources().getDimensionPixelSize(R.dimen.dialog_width),
                sheet.getDialog().getWindow().getAttributes().width);
        assertEquals(screen.getResources().getDimensionPixelSize(R.dimen.dialog_height),
                sheet.getDialog().getWindow().getAttributes().height);
    }
}
