/*
 * A bottom-sheet dialog lets the user pick either a delivery location by postcode or suburb, or a
 * click-and-collect store. Which of these it offers depends on the "postc" argument read in
 * onCreateView. Typing three or four characters, or pressing the keyboard search action, sends a
 * Volley GET through one shared queue. processdata or processdatastore parses the JSON into
 * modelList or storemodelList and rebuilds the RecyclerView adapter with a click listener built
 * just before it. Picking a row saves it to the "AppPreferences" shared preferences, writes it
 * into the host Screen1 activity's views, reports a flag to the MyResultReceiver set in onAttach,
 * and dismisses the sheet.
 */
package au.com.pellelin;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BottomsheetFragment extends BottomSheetDialogFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Set in onAttach from the host context. It receives lflag through sendInput after a location
     * pick and sflag through sendInputs after a store pick.
     */
    MyResultReceiver myResultReceiver;
    private String mParam1;
    private String mParam2;
    ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();
    HashMap<String, String> hashmap;
    public RecyclerView recyclerView;
    public model model;
    /**
     * Created on the first lookup by processdata or processdatastore and reused by both for every
     * later request.
     */
    public RequestQueue requestQueue;
    myadapter myadapter1;
    store_Adapter store_adapter;
    /**
     * The last field text seen by the location watcher (txt) and the store watcher (txt1). The
     * keyboard search actions build their URL from these values rather than reading the field
     * again.
     */
    public String txt,txt1;
    public SearchView searchViewpost;
    /**
     * modelList is created only in mode "1". storemodelList is created near the end of
     * onCreateView, whatever the mode.
     */
    List<model> modelList;
    List<store_model> storemodelList;
    public TextInputLayout getpstcodeInputLayout;
    public TextInputEditText getpstcodei;
    public TextInputLayout storecodeInputLayout;
    public TextInputEditText storecodei;
    public TextView nodata, title, sub_title;
    /**
     * Built by setonclicklister and setonclicklister_store. Each is built just before the adapter
     * that takes it is constructed.
     */
    private myadapter.RecyclerViewclickListener listener;
    private store_Adapter.RecyclerViewclickListener storelistener;
    public String url;
    /**
     * Both start at 0 and are set to 1 by the location and store click listeners. onCreateView is
     * the only place that checks them together.
     */
    public int lflag=0;
    public int sflag=0;
    ProgressBar progressBar,progressBar_location;
    public View view;
    public TextView use_current_location;
    Screen1 screen1;
    LinearLayout lay_current;

    /**
     * Converts the screen size from pixels to dp and tests the shorter side. For example,
     * 1200x1920 px at density 2.0 gives 600x960 dp, and min 600 counts as a tablet.
     */
    private boolean isTablet() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float screenWidth = metrics.widthPixels / metrics.density;
        float screenHeight = metrics.heightPixels / metrics.density;
        return Math.min(screenWidth, screenHeight) >= 600;
    }
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        View bottomSheet = dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);

        if (dialog != null) {
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            // The sheet is given 80% of the screen height. For example, a 2000 px tall screen
            // gives a sheet 1600 px tall.
            int height = (int) (displayMetrics.heightPixels * 0.8);
            bottomSheet.getLayoutParams().height = height;
            // A tap outside the sheet does not close it.
            dialog.setCanceledOnTouchOutside(false);


            if (isTablet()) {

                if (dialog.getWindow() != null) {
                    WindowManager.LayoutParams params = dialog.getWindow().getAttributes();


                    // On tablets the window takes its width and height from dimension resources
                    // and is centred. This happens after the sheet's 80% height has already been
                    // set.
                    params.width = getResources().getDimensionPixelSize(R.dimen.dialog_width);
                    params.height = getResources().getDimensionPixelSize(R.dimen.dialog_height);
                    params.gravity = Gravity.CENTER;

                    // Apply the updated layout parameters to the dialog window
                    dialog.getWindow().setAttributes(params);
                    // Set the large custom background
                    getDialog().getWindow().setBackgroundDrawableResource(R.drawable.bottomsheet_large);
                }
            }
        }

        final View rootView = getView();
        // Set the peek height once the content has been measured
        rootView.post(new Runnable() {
            @Override
            public void run() {
                View parent = (View) rootView.getParent();
                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams)(parent).getLayoutParams();
                CoordinatorLayout.Behavior behavior = params.getBehavior();
                BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior)behavior;
                bottomSheetBehavior.setPeekHeight(rootView.getMeasuredHeight());
            }
        });
    }


    /**
     * param1 and param2 are stored under ARG_PARAM1 and ARG_PARAM2, and onCreate reads them back
     * into mParam1 and mParam2. The mode key "postc" that onCreateView reads is a separate
     * argument.
     */
    public static BottomsheetFragment newInstance(String param1, String param2) {
        BottomsheetFragment fragment = new BottomsheetFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        if (fragment.getDialog() != null && fragment.getDialog().getWindow() != null) {
            fragment.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

         view =  inflater.inflate(R.layout.fragment_bottomsheet, container, false);
        // A transparent window background means only the inflated layout's own background is
        // visible around the sheet.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getpstcodeInputLayout = view.findViewById(R.id.getpostcodein);
        getpstcodei = view.findViewById(R.id.getpostcodeedit);
        // These lookups use the same ids as the postcode fields, so store mode reads and writes
        // the same text field and layout.
        storecodeInputLayout = view.findViewById(R.id.getpostcodein);
        storecodei = view.findViewById(R.id.getpostcodeedit);
        nodata = view.findViewById(R.id.no_data);
        sub_title = view.findViewById(R.id.text_sub_tilte);
        progressBar = view.findViewById(R.id.progress_signup);
        progressBar_location = view.findViewById(R.id.progress_location);
        recyclerView = view.findViewById(R.id.recylerb);
        title = view.findViewById(R.id.title);
        use_current_location = view.findViewById(R.id.frg_uselocation);
        lay_current = view.findViewById(R.id.lay_current);
        lay_current.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks FusedLocationService for the device position. The result callback receives
                // latitude, longitude and the postcode found for them.
                FusedLocationService.requestLocation(requireContext(),requireActivity(), new FusedLocationService.LocationListener() {
                    @Override
                    public void onLocationResult(double latitude, double longitude, String postalCode) {
                        // Update UI with location data
                        Log.d("postalCode: ", String.valueOf(postalCode));
                        // The found postcode fills the field (storecodei is the same view, so it
                        // is set once). In mode "1" the text watcher then runs a lookup for it.
                        getpstcodei.setText(postalCode);
                        // The recycled row views are dropped and the adapter is notified, so the
                        // list redraws after the field text changes.
                        recyclerView.getRecycledViewPool().clear();
                        if (myadapter1!= null) {
                            myadapter1.notifyDataSetChanged();
                        }
                        try {
                            // Show the keyboard once the location is fetched
                            InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            // requireActivity throws IllegalStateException if the fragment is no
                            // longer attached. The empty catch swallows that and any other failure
                            // while showing the keyboard.
                            imm.toggleSoftInputFromWindow(getpstcodei.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
                            getpstcodei.requestFocus();
                            // set the cursor text  to last
                            if (getpstcodei.getText() != null) {
                                getpstcodei.setSelection(getpstcodei.getText().length());
                            }
                        } catch (Exception exception) {
                        }
                    }

                    // A location error is ignored and nothing is shown to the user.
                    @Override
                    public void onLocationError(String errorMessage) {
                    }
                });
            }
        });


        Bundle args = getArguments();
        // The mode is chosen by string value. "1" is location search, "2" and "3" show a fetching
        // message and close themselves, and "4" is store search. Any other value, or null, gets
        // only the shared setup.
        final String postc = args.getString("postc");
        Log.d("Value------->", "onCreateView: "+ postc);


        // Touching the list hides the keyboard. Returning false lets the list still scroll and
        // handle row clicks.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                return false;
            }
        });



        if("1".equals(postc)) {

            progressBar_location.setVisibility(View.GONE);
            getpstcodei.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
                    // Every edit empties the suggestion list, so old results disappear while the
                    // user types. modelList is assigned at the end of this branch, before any edit
                    // can fire the watcher.
                    modelList.clear();
                    if (myadapter1 != null) {
                        myadapter1.notifyDataSetChanged();
                    }

                }

                @Override
                public void onTextChanged(CharSequence s, int i, int i1, int i2) {


                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Removes any underline spans from the edited text so it shows plain.
                    for (UnderlineSpan underlineSpan : editable.getSpans(0, editable.length(), UnderlineSpan.class)) {
                        editable.removeSpan(underlineSpan);
                    }
                    txt = getpstcodei.getText().toString();
                    // Only lengths 3 and 4 trigger a lookup, and lengths 1, 2 and 5 or more send
                    // nothing. For example, typing "3000" sends a request at "300" and another at
                    // "3000".
                    if (txt.length() == 3) {
                        progressBar.setVisibility(View.VISIBLE);

                        // The location URL ends in a slash, for example base + "/300/". The store
                        // URL built below has no trailing slash.
                        url = getString(R.string.search_location_url)+"/" +txt +"/";
                        Log.d("URL----->", url);
                        processdata(url);
                    }
                    if (txt.length() == 4) {
                        progressBar.setVisibility(View.VISIBLE);
                        url = getString(R.string.search_location_url)+"/" +txt +"/";
                        Log.d("URL----->", url);
                        processdata(url);

                    }


                }
            });
            // search action on the keyboard triggers the lookup
            getpstcodei.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only the search action is consumed. Other editor actions return false so the
                    // default handling still runs.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        progressBar.setVisibility(View.VISIBLE);
                        nodata.setVisibility(View.GONE);
                        url = getString(R.string.search_location_url)+"/" +txt +"/";
                        Log.d("URL----->", url);
                        processdata(url);
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getpstcodei.getWindowToken(), 0);
                        return true;
                    }
                    return false;
                }
            });
            modelList = new ArrayList<>();
        }
        else if("2".equals(postc)) {
            // Mode "2" hides the input and list, shows a spinner with a fetching message, and
            // closes the sheet after 2000 ms. The Handler is created on the thread running
            // onCreateView and posts the dismiss to that thread.
            getpstcodei.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Dismiss the BottomSheetDialogFragment
                    dismiss();
                }
            }, 2000);

            // INVISIBLE hides the current-location row but keeps its space in the layout.
            lay_current.setVisibility(View.INVISIBLE);
            progressBar_location.setVisibility(View.VISIBLE);
            nodata.setVisibility(View.VISIBLE);
            nodata.setText("fetching Location....");
        }
        else if("3".equals(postc)) {
            getpstcodei.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            lay_current.setVisibility(View.INVISIBLE);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, 2000);
            progressBar_location.setVisibility(View.VISIBLE);
            nodata.setVisibility(View.VISIBLE);
            nodata.setText("fetching Location....");
            // Mode "3" does the same as "2" and also calls btn_up on the host. The cast throws
            // ClassCastException if the host is not a Screen1.
            Screen1 activity = (Screen1)getActivity();
            activity.btn_up();
        }
        else if("4".equals(postc)) {
            sub_title.setText("To see accurate stock levels for Click & Collect, please set your intended collection store.");
            title.setText("Set collection store");
            progressBar_location.setVisibility(View.GONE);
            lay_current.setVisibility(View.GONE);
            Context context = getContext();
            // Reads the postcode that the location click listener saved. When one exists, store
            // mode fills the field and searches at once.
            SharedPreferences sharedPreferences = context.getSharedPreferences("AppPreferences", Context.MODE_PRIVATE);
            String postalCode = sharedPreferences.getString("postalCode", null);
            if (postalCode != null) {
                // This setText runs before the store watcher is attached below, so it does not
                // trigger the watcher. The direct processdatastore call does the lookup instead.
                // Volley delivers the response later on the main thread, after storemodelList has
                // been created further down.
                storecodei.setText(postalCode);
                txt1 = storecodei.getText().toString();
                url = getString(R.string.search_store_url)+"/" +postalCode;
                processdatastore(url);
            }
            storecodei.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
                    // Every edit empties the store list, as in location mode.
                    storemodelList.clear();
                    if (store_adapter != null) {
                        store_adapter.notifyDataSetChanged();
                    }

                }

                @Override
                public void onTextChanged(CharSequence s, int i, int i1, int i2) {


                }

                @Override
                public void afterTextChanged(Editable editable) {
                    for (UnderlineSpan underlineSpan : editable.getSpans(0, editable.length(), UnderlineSpan.class)) {
                        editable.removeSpan(underlineSpan);
                    }
                    txt1 = storecodei.getText().toString();
                    // The same length rule as location mode applies: only 3 or 4 characters send a
                    // store lookup, for example base + "/300".
                    if (txt1.length() == 3) {
                        progressBar.setVisibility(View.VISIBLE);

                        url = getString(R.string.search_store_url)+"/" +txt1;
                        Log.d("URL----->", url);
                        processdatastore(url);
                    }
                    if (txt1.length() == 4) {
                        progressBar.setVisibility(View.VISIBLE);
                        url = getString(R.string.search_store_url)+"/" +txt1;
                        Log.d("URL----->", url);
                        processdatastore(url);

                    }
                }
            });
            // search action on the keyboard triggers the lookup
            storecodei.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        progressBar.setVisibility(View.VISIBLE);
                        nodata.setVisibility(View.GONE);
                        url = getString(R.string.search_store_url)+"/" +txt1;
                        processdatastore(url);
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(storecodei.getWindowToken(), 0);
                        return true;
                    }
                    return false;
                }
            });

        }

        // Created for every mode, after any store lookup that mode "4" has queued.
        storemodelList = new ArrayList<>();
        // When both a location and a store have been picked, the launch button is shown and the
        // address text is hidden. This is checked only when the view is created.
        if(lflag == 1 && sflag ==1) {
            screen1.launch_app_bnt.setVisibility(View.VISIBLE);
            screen1.tvAddress.setVisibility(View.INVISIBLE);
        }
        return view;
    }
    /**
     * GET request for location suggestions. On success the results replace the rows in modelList
     * and the list adapter is rebuilt.
     */
    public void processdata(String url  ) {

        // The queue is built on the application context rather than the activity.
        Context context=getActivity().getApplicationContext();
        // One queue serves the sheet, as each queue starts threads that are never stopped.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        StringRequest request=new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("respons", response);
                // Each answer replaces the rows, so answers to two lookups in flight do not add up.
                modelList.clear();
                try {
                    JSONObject jsonObject=new JSONObject(response);
                    // getJSONArray throws JSONException when "geoLocations" is missing, and the
                    // catch then shows the no-data message.
                    JSONArray array= jsonObject.getJSONArray("geoLocations");

                    if (array.length()>0){
                    for(int i=0; i<array.length();i++){
                        JSONObject obj=array.getJSONObject(i);
                        // Every entry must have string values for postcode, stateIso and suburb. A
                        // missing key throws, which ends the loop and lands in the catch block.
                        model m=new model(obj.getString("postcode"),
                                obj.getString("stateIso"),
                                obj.getString("suburb"));
                        modelList.add(m);
                        progressBar.setVisibility(View.GONE);
                        nodata.setVisibility(View.GONE);

                    }}
                    else {
                        progressBar.setVisibility(View.GONE);
                        nodata.setText("No data found. please enter another suburb or postcode");
                        nodata.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                        nodata.setVisibility(View.VISIBLE);
                    }

                    // The listener must exist before the adapter is built, because the adapter
                    // receives it in its constructor. Each response installs a new layout manager
                    // and a new adapter.
                    setonclicklister();
                    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                    myadapter1 = new myadapter(getContext(), modelList,listener);
                    myadapter1.notifyDataSetChanged();
                    recyclerView.setAdapter(myadapter1);


                } catch (JSONException e) {
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                    nodata.setText("No data found. please enter another suburb or postcode");
                    nodata.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                    nodata.setVisibility(View.VISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any network or HTTP error shows its message in a toast and then closes the
                // sheet.
                Log.d("tag", "onErrorResponse: "+error.getMessage());

                Toast.makeText(getContext(), "onErrorResponse: " + error.getMessage(), Toast.LENGTH_LONG).show();
                dismiss();
            }

        });
        requestQueue.add(request);
    }
    public void processdatastore(String url  ) {
        Context context=getActivity().getApplicationContext();
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        StringRequest request=new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("respons", response);
                storemodelList.clear();
                try {
                    JSONObject jsonObject=new JSONObject(response);
                    // Each store entry needs an "address" object, a boolean
                    // "clickAndCollectEnabled" and the strings name, storeNumber and url. A
                    // missing key throws and lands in the catch block.
                    JSONArray array= jsonObject.getJSONArray("stores");

                    if (array.length()>0){
                        for(int i=0; i<array.length();i++){
                            JSONObject obj=array.getJSONObject(i);
                            JSONObject addressObject = obj.getJSONObject("address");
                            Gson gson = new Gson();
                            // Gson maps the address JSON onto Address by matching field names.
                            Address address = gson.fromJson(addressObject.toString(), Address.class);
                            store_model m=new store_model(
                                    address,
                                    obj.getBoolean("clickAndCollectEnabled"),
                                    obj.getString("name"),
                                    obj.getString("storeNumber"),
                                    obj.getString("url"));
                            storemodelList.add(m);
                            progressBar.setVisibility(View.GONE);
                            nodata.setVisibility(View.GONE);

                        }}
                    else {
                        // An empty store list shows both a toast and the red no-data message.
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(getContext(), "No data found", Toast.LENGTH_LONG).show();
                        nodata.setText("No data found. please enter another suburb or postcode");
                        nodata.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                        nodata.setVisibility(View.VISIBLE);

                    }

                    // Same order as in processdata: the listener is built before the adapter that
                    // takes it.
                    setonclicklister_store();
                    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                    store_adapter = new store_Adapter(getContext(), storemodelList,storelistener);
                    recyclerView.setAdapter(store_adapter);


                } catch (JSONException e) {
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                    nodata.setText("No data found. please enter another suburb or postcode");
                    nodata.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                    nodata.setVisibility(View.VISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("tag", "onErrorResponse: "+error.getMessage());

                 Toast.makeText(getContext(), "onErrorResponse: " + error.getMessage(), Toast.LENGTH_LONG).show();
                dismiss();
            }

        });
        requestQueue.add(request);

    }

    public void setonclicklister() {
        listener = new myadapter.RecyclerViewclickListener() {

            @Override
            public void onClick(View v, int position) {
                // Reads the clicked row from modelList by its adapter position.
                String postalCode = modelList.get(position).getPostcode();
                String StateIso = modelList.get(position).getStateIso();
                String Suburb = modelList.get(position).getSuburb();


                // Store the selected values in shared preferences
                SharedPreferences sharedPreferences = getActivity().getSharedPreferences("AppPreferences", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // The "postalCode" saved here is what store mode "4" reads back to fill its field.
                // The whole selected model is also saved as JSON under "postalCodeJson".
                editor.putString("postalCode", postalCode);
                editor.apply();
                model selectedItem = modelList.get(position);
                editor.putString("postalCodeJson", new Gson().toJson(selectedItem));
                editor.apply();
                // write the TextView
                Screen1 activity = (Screen1)getActivity();
                // The host shows the pick as "suburb, state, postcode". For example, suburb "X",
                // state "VIC" and postcode "3121" give "X, VIC, 3121".
                activity.set_location_text.setText("" + Suburb +", " + StateIso+", "+postalCode);
                activity.lay_location.setVisibility(View.VISIBLE);
                activity.set_location_bnt.setVisibility(View.INVISIBLE);
                // lflag becomes 1 and is passed to the receiver. The host's btn_down is then
                // called before the sheet closes.
                lflag=1;
                if (myResultReceiver!=null){
                    myResultReceiver.sendInput(lflag);
                }
                activity.btn_down();
                dismiss();

            }
        };
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host context must implement MyResultReceiver, or this cast throws ClassCastException
        // when the fragment attaches.
        myResultReceiver = (MyResultReceiver)context;
    }


    public void setonclicklister_store() {

        storelistener = new store_Adapter.RecyclerViewclickListener() {

            @Override
            public void onClick(View v, int position) {
                // Reads the clicked store's name, formatted address, phone and store number from
                // storemodelList by position.
                String storeName = storemodelList.get(position).getName();
                String address = storemodelList.get(position).getAddress().getFormattedAddress();
                String phone = storemodelList.get(position).getAddress().getPhone();
                String storenumber = storemodelList.get(position).getStoreNumber();
                // Store the selected values in shared preferences
                SharedPreferences sharedPreferences = getActivity().getSharedPreferences("AppPreferences", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("StoreNumber", storenumber);
                // HubstoreID joins the store number, formatted address and phone with no
                // separator. For example, store number "12", address "A" and phone "B" give
                // "12AB".
                editor.putString("HubstoreID", storenumber + address + phone);
                editor.apply();
                store_model selectedItem = storemodelList.get(position);
                // The whole selected store is also saved as JSON under "storeJson".
                editor.putString("storeJson", new Gson().toJson(selectedItem));
                editor.apply();
                // write the TextView
                Screen1 activity = (Screen1)getActivity();
                activity.set_collection_text.setText(storeName);
                activity.lay_store.setVisibility(View.VISIBLE);
                activity.set_collection_store_bnt.setVisibility(View.INVISIBLE);
                // sflag becomes 1 and is sent through sendInputs, a separate call from the
                // sendInput used for locations.
                sflag=1;
                if (myResultReceiver!=null){
                    myResultReceiver.sendInputs(sflag);
                }
                dismiss();

            }
        };
    }
}
