/*
 * Runs an onboarding screen where the user sets a delivery location or a collection store before
 * opening webviewa. The location button checks location permission, reads a fix from
 * AppLocationService and passes the coordinates to LocationAddress, whose reply comes back as a
 * Message to GeocoderHandler; that handler tests the country in checkpostalcode and saves the
 * postcode. The MyResultReceiver callbacks sendInput and sendInputs store lInput and sInput, and
 * check_launch reveals the launch button once either is 1. At start it asks for the microphone,
 * then, if notifications are off, offers the app's notification settings.
 */
package au.com.pellelin;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import org.imaginativeworld.oopsnointernet.callbacks.ConnectionCallback;
import org.imaginativeworld.oopsnointernet.dialogs.signal.DialogPropertiesSignal;
import org.imaginativeworld.oopsnointernet.dialogs.signal.NoInternetDialogSignal;

public class Screen1 extends AppCompatActivity implements MyResultReceiver{

    TextView tvAddress,set_location_text,set_collection_text,change_loactionname,change_store_name;
    Button  btnShowAddress,launch_app_bnt,set_location_bnt,set_collection_store_bnt;
    EditText postalcode,storecode;
    /**
     * Built in onCreate with this activity; both location paths and the permission callback read
     * their fix from it.
     */
    AppLocationService appLocationService;
    /**
     * The geocoded location: its address lines, its country name, which checkpostalcode tests, and
     * its postcode, which is saved and shown in the rejection text.
     */
    public String locationAddress,locationCountry,locationPostcode;
    public final String[] zipw = new String[1];
    /**
     * Receives the accepted country under "zipcodelive" from GeocoderHandler, whose own local
     * bundle shadows this field.
     */
    public  Bundle bundle = new Bundle();
    /**
     * Built by checkinternet from a builder bound to this activity's lifecycle.
     */
    private NoInternetDialogSignal noInternetDialogSignal;
    LinearLayout lay_location, lay_store;
    public int flag=1;
    /**
     * lInput and sInput hold the location and store results; check_launch treats 1 in either as
     * ready, and both start at 0.
     */
    public int lInput=0;
    public  int sInput=0;
    /**
     * Request codes matched in onRequestPermissionsResult; they must differ from one another so
     * each result reaches its own branch.
     */
    public static final int MY_PERMISSIONS_REQUEST_LOCATION =99;
    private static final int MY_PERMISSIONS_REQUEST_COARSE_LOCATION =1;
    private static final int MY_PERMISSIONS_REQUEST_MICROPHONE = 123;
    private static final int NOTIFICATION_PERMISSION_CODE = 2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen1);
        getSupportActionBar().hide();
        // Forces the light theme for the whole app process, not just this screen.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        tvAddress = findViewById(R.id.loaction_name);
        appLocationService = new AppLocationService(
                Screen1.this);
        postalcode=findViewById(R.id.getpostalcoded);
        storecode=findViewById(R.id.getstorecoded);
        set_location_bnt=findViewById(R.id.getpostalcoded_bnt);
        set_collection_store_bnt=findViewById(R.id.getstorecoded_bnt);
        launch_app_bnt=findViewById(R.id.launch_app_bnt);
        set_location_text=findViewById(R.id.loaction_name_text);
        set_collection_text=findViewById(R.id.collection_store_name);
        lay_location=findViewById(R.id.lay_delivery);
        lay_store=findViewById(R.id.lay_store);
        change_loactionname=findViewById(R.id.change_loaction_name);
        change_store_name=findViewById(R.id.change_store_name);
        btnShowAddress=findViewById(R.id.btnShowAddress);



        // Builds the no-connection dialog before any permission request.
        checkinternet();

        // Microphone comes first: the notification prompt runs here only if the microphone is
        // already granted, otherwise from the microphone branch of onRequestPermissionsResult
        // after a grant.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, MY_PERMISSIONS_REQUEST_MICROPHONE);
        }else {
            if (!NotificationManagerCompat.from(Screen1.this).areNotificationsEnabled()) {
                askForNotificationPermission();
            }
        }





        // Both location controls open sheet mode "1"; the tvAddress label they set is what the
        // user taps to skip onboarding.
        if(flag==1){
            set_location_bnt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottom("1");
                    tvAddress.setText("I'll Do It Later");
                }
            });

            change_loactionname.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottom("1");
                    tvAddress.setText("I'll Do It Later");
                }
            });
        }



        // Store selection uses sheet mode "4"; unlike this button, change_store_name leaves the
        // tvAddress text as it is.
        set_collection_store_bnt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottom("4");
                tvAddress.setText("I'll Do It Later");
            }
        });
        change_store_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottom("4");
            }
        });



        // Location check, with the provider split of onRequestPermissionsResult.
        btnShowAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // LocationManager.FUSED_PROVIDER exists only from Android S (API 31), so older
                // systems take the GPS path.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    current_location();
                } else {
                    current_location_lower_Version();
                }
            }
        });

        // Tapping the tvAddress text skips onboarding.
        tvAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SharedPreferences sharedPreferences = getSharedPreferences("AppPreferences", MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // clear drops every AppPreferences key, including a saved postalCode; after the
                // second apply canShowOnboardingScreen=false is the only value written here.
                editor.clear();
                editor.apply();
                editor.putBoolean("canShowOnboardingScreen", false);
                editor.apply();
                Intent intent = new Intent(Screen1.this, webviewa.class);
                startActivity(intent);
                // finish removes this screen from the back stack, so Back from webviewa does not
                // return here.
                finish();

            }
        });

        // The launch button is made visible only by check_launch; it opens webviewa with
        // preferences left as they are.
        launch_app_bnt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Screen1.this, webviewa.class);
                startActivity(intent);
                finish();

            }
        });




    }
    /**
     * Gets the reply to getAddressFromLocation. It is built on the main thread inside a click or
     * permission callback, so handleMessage runs there too and may touch views. what 1 carries a
     * Bundle with "address", the country in "zipcodes1" and the postcode in "zipcodes122"; any
     * other what only clears locationAddress.
     */
    private class GeocoderHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    Bundle bundle = message.getData();
                    locationAddress = bundle.getString("address");
                    locationCountry=bundle.getString("zipcodes1");
                    locationPostcode=bundle.getString("zipcodes122");

                    // locationCountry must be non-null, because checkpostalcode calls equals on it.
                    if(checkpostalcode(locationCountry)) {
                        // Screen1.this is needed because the local bundle above shadows the field.
                        Screen1.this.bundle.putString("zipcodelive",locationCountry);
                        SharedPreferences sharedPreferences = getSharedPreferences("AppPreferences", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        // Only a passing country saves the postcode; on failure any postalCode
                        // stored earlier stays.
                        editor.putString("postalCode",locationPostcode);
                        editor.apply();
                        // Sheet "2" opens after checkpostalcode has already shown the address and
                        // called sendInput(1); the failure sheet "3" is opened inside
                        // checkpostalcode.
                        bottom("2");
                    }
                    break;
                default:
                    locationAddress = null;
            }


        }
    }

    /**
     * Location lookup used below Android S. Without fine location it only requests it, and the
     * lookup then runs from the result with code 99; both rationale branches make the same
     * request. With permission it reads the GPS provider, and a null fix ends silently with no
     * geocoding or message.
     */
    public void current_location_lower_Version(){
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(Screen1.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);
            } else {
                ActivityCompat.requestPermissions(Screen1.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);
            }
        } else{
            Location location = appLocationService
                    .getLocation(LocationManager.GPS_PROVIDER);
            if (location != null) {
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                LocationAddress locationAddress = new LocationAddress();
                locationAddress.getAddressFromLocation(latitude, longitude,
                        getApplicationContext(), new GeocoderHandler());
            }
        }
    }

    /**
     * Location lookup for Android S and later. Without fine location it asks for fine location
     * (code 99) when a rationale should be shown, otherwise for coarse location (code 1); both
     * results later read the fused provider. A null fix ends silently.
     */
    public void current_location(){
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(Screen1.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);
            } else {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    ActivityCompat.requestPermissions(Screen1.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, MY_PERMISSIONS_REQUEST_COARSE_LOCATION);
                } else {
                    ActivityCompat.requestPermissions(Screen1.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, MY_PERMISSIONS_REQUEST_COARSE_LOCATION);
                }
            }
        } else{
            Location location = appLocationService
                    .getLocation(LocationManager.FUSED_PROVIDER);
            if (location != null) {
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                LocationAddress locationAddress = new LocationAddress();
                locationAddress.getAddressFromLocation(latitude, longitude,
                        getApplicationContext(), new GeocoderHandler());
            }
        }
    }


    /**
     * Offers the app's notification settings page; Cancel only closes the dialog, and nothing here
     * checks again whether notifications were turned on.
     */
    public void askForNotificationPermission() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("SETTINGS");
        builder.setMessage("Enable Notification To Use this App");
        builder.setPositiveButton("Enable", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Open app's notification settings
                Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                startActivity(intent);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }


    /**
     * Finishes the location lookups that had to wait for a grant and chains the microphone grant
     * to the notification check. Each denial shows a long toast and goes no further.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode)
        {
            case MY_PERMISSIONS_REQUEST_LOCATION:
                // An empty grantResults, as from an interrupted request, counts as a denial.
                if (grantResults.length > 0

                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Code 99 may come from either version path, so the provider is chosen by
                    // version again.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        Location location = appLocationService
                                .getLocation(LocationManager.FUSED_PROVIDER);
                        if (location != null) {
                            double latitude = location.getLatitude();
                            double longitude = location.getLongitude();
                            LocationAddress locationAddress = new LocationAddress();
                            locationAddress.getAddressFromLocation(latitude, longitude,
                                    getApplicationContext(), new GeocoderHandler());
                        }
                    } else {
                        Location location = appLocationService
                                .getLocation(LocationManager.GPS_PROVIDER);
                        if (location != null) {
                            double latitude = location.getLatitude();
                            double longitude = location.getLongitude();
                            LocationAddress locationAddress = new LocationAddress();
                            locationAddress.getAddressFromLocation(latitude, longitude,
                                    getApplicationContext(), new GeocoderHandler());
                        }
                    }

                } else {
                    String message = "Location permission is required for this app to function properly.";
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                }
                break;
            // Code 1 is requested only by current_location, which runs on Android S and later, so
            // the fused provider is used directly.
            case MY_PERMISSIONS_REQUEST_COARSE_LOCATION:
                if (grantResults.length>0 && grantResults[0]== PackageManager.PERMISSION_GRANTED){
                    Location location = appLocationService
                            .getLocation(LocationManager.FUSED_PROVIDER);
                    if (location != null) {
                        double latitude = location.getLatitude();
                        double longitude = location.getLongitude();
                        LocationAddress locationAddress = new LocationAddress();
                        locationAddress.getAddressFromLocation(latitude, longitude,
                                getApplicationContext(), new GeocoderHandler());
                    }
                } else{
                    String message = "Location permission is required for this app to function properly.";
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                }
                break;
            // Only a granted microphone leads on to the notification check; a denial skips it.
            case MY_PERMISSIONS_REQUEST_MICROPHONE:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (!NotificationManagerCompat.from(Screen1.this).areNotificationsEnabled()) {
                        askForNotificationPermission();
                    }
                } else {
                    String message = "Microphone permission is required for this app to function properly.";
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * check_launch decides from the lInput and sInput fields, not from the value passed to it.
     */
    @Override
    public void sendInput(int lInput) {
        this.lInput = lInput;
        check_launch(lInput);
    }
    @Override
    public void sendInputs(int sInput) {
       this.sInput = sInput;
        check_launch(sInput);
    }

    /**
     * Shows the launch button, hides tvAddress and marks onboarding as done once lInput or sInput
     * is 1; for example lInput 0 and sInput 1 still launches. Other values change nothing, so
     * nothing here hides a button that is already shown.
     */
    public void check_launch(int lInput) {
        if (this.lInput == 1 || this.sInput == 1) {
            Log.e("launch_bnt", "Inside lanunch bnt");
            launch_app_bnt.setVisibility(View.VISIBLE);
            tvAddress.setVisibility(View.INVISIBLE);
            SharedPreferences pref = getSharedPreferences("AppPreferences", MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("canShowOnboardingScreen", false);
            editor.apply();
        }
    }

    /**
     * Only exact "AUSTRALIA" or "Australia" passes; "australia" is rejected. On success the
     * address is shown and sendInput(1) enables launch. On failure, a locationPostcode of "3000"
     * yields the text "...Location 3000" and sheet "3" opens.
     */
    public boolean checkpostalcode(String country){
        if(country.equals("AUSTRALIA")||country.equals("Australia"))
        {
            set_location_text.setText(locationAddress);
            lay_location.setVisibility(View.VISIBLE);
            set_location_bnt.setVisibility(View.INVISIBLE);
            sendInput(1);
            return true;

        }else{
            bottom("3");
            tvAddress.setText("Our Product is not Delivable in this Location "+locationPostcode);
            set_location_text.setText("");
            lay_location.setVisibility(View.INVISIBLE);
            set_location_bnt.setVisibility(View.VISIBLE);
            // This does not reset lInput, so an earlier accepted location still counts in
            // check_launch.
            check_launch(0);
            return false;
        }
    }


    /**
     * setMargins takes pixels, so the top gaps of 80 here and 20 in btn_up do not scale with
     * screen density; the cast needs the button's parent to be a LinearLayout.
     */
    public void btn_down(){
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)  set_collection_store_bnt.getLayoutParams();
        layoutParams.setMargins(100, 80, 100, 0);
        set_collection_store_bnt.setLayoutParams(layoutParams);
    }
    public void btn_up(){
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)  set_collection_store_bnt.getLayoutParams();
        layoutParams.setMargins(100, 20, 100, 0);
        set_collection_store_bnt.setLayoutParams(layoutParams);
    }

    /**
     * Sets the texts and buttons of the no-connection and airplane-mode dialog; the callback is
     * empty, so this activity itself does nothing when connectivity changes.
     */
    public void checkinternet(){
        NoInternetDialogSignal.Builder builder = new NoInternetDialogSignal.Builder(
                this,
                getLifecycle()
        );
        DialogPropertiesSignal properties = builder.getDialogProperties();

        properties.setConnectionCallback(new ConnectionCallback() {
            @Override
            public void hasActiveConnection(boolean hasActiveConnection) {

            }
        });

        properties.setCancelable(true);
        properties.setNoInternetConnectionTitle("No Internet");
        properties.setNoInternetConnectionMessage("Check your Internet connection and try again");
        properties.setShowInternetOnButtons(true);
        properties.setPleaseTurnOnText("Please turn on");
        properties.setWifiOnButtonText("Wifi");
        properties.setMobileDataOnButtonText("Mobile data");

        properties.setOnAirplaneModeTitle("No Internet");
        properties.setOnAirplaneModeMessage("You have turned on the airplane mode.");
        properties.setPleaseTurnOffText("Please turn off");
        properties.setAirplaneModeOffButtonText("Airplane mode");
        properties.setShowAirplaneModeOffButtons(true);

        noInternetDialogSignal = builder.build();

    }
    /**
     * Uses the smaller side in dp, so rotation does not matter: 1200 x 1920 px at density 2 gives
     * 600 x 960 dp and counts as a tablet, while a smaller side of 599 dp does not.
     */
    private boolean isTablet() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float widthInDp = metrics.widthPixels / metrics.density;
        float heightInDp = metrics.heightPixels / metrics.density;
        return Math.min(widthInDp, heightInDp) >= 600;
    }

    /**
     * The mode reaches the sheet as the "postc" argument. The sheet style is picked by isTablet().
     */
    public void bottom(String mode){

        BottomsheetFragment modalBottomSheet = new BottomsheetFragment();
        Bundle mArgs = new Bundle();
        mArgs.putString("postc", mode);
        // show only queues the fragment transaction, so the arguments and style set just after it
        // still reach the sheet before its dialog is created; this relies on that order.
        modalBottomSheet.show(getSupportFragmentManager(), modalBottomSheet.getTag());
        modalBottomSheet.setArguments(mArgs);
        if (isTablet()) {
            // Style for tablets
            modalBottomSheet.setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.BottomSheetDialogStyletablet);
        } else {
            // Style for smaller screens
            modalBottomSheet.setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.BottomSheetDialogStyle);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }


}
