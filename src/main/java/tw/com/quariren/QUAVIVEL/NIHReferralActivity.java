/*
 * Shows a map with markers for location records fetched from a server and with live shuttle-bus
 * positions, and offers a navigation drawer that hands off to the app's other activities. Once the
 * map is ready, the camera-idle listener refetches records whenever the view has zoomed or panned
 * far enough. A 5-second handler loop clears the map and redraws buses and the last fetched
 * records. Map state lives in shared fields: mMap, the reference centre and zoom (gMapLatLng,
 * gMapZoom), the latest records (anchors) and the idle flag. Each bus marker gets an arrival
 * estimate from the Directions web service, and every HTTP call goes through HttpTask, whose
 * result the caller waits for.
 */
package tw.com.quariren.QUAVIVEL;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.Priority;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionSpec;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.TlsVersion;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.quariren.QUAVIVEL.banner.RegNoteMsg;
import tw.com.quariren.QUAVIVEL.om.BusLocationParcelable;
import tw.com.quariren.QUAVIVEL.om.DirectionParcelable;
import tw.com.quariren.QUAVIVEL.om.NIHRefLocatParcelable;

import unnamed.Helpers;
import unnamed.LabelFormatUtils;

/**
 * Acts as its own drawer-item listener and map-ready callback. mMap stays null until getMapAsync
 * delivers the map, so every drawing path checks it first.
 */
public class NIHReferralActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, OnMapReadyCallback {

    /**
     * Sent as the request code when the barcode scanner is started from the surgery drawer item.
     * It is not used in any permission request in this class.
     */
    private static final int MY_PERMISSION_ACCESS_COARSE_LOCATION = 11;
    /**
     * Passed under the "hospital" key in every bundle this activity sends out. onCreate falls back
     * to "quavivel" when no value arrives, so it is never null after onCreate.
     */
    private String hospital;
    /**
     * Runs the periodic redraw on the thread that created it. onDestroy removes the pending
     * callback.
     */
    private Handler handler;
    /**
     * Reposts itself every 5000 ms, so once started it runs until onDestroy calls removeCallbacks.
     */
    private Runnable runnableCode;
    /**
     * Holds the reference centre that camera-idle compares against. It is written by the
     * last-known-location fetch, by every location update and by each accepted camera move. It is
     * also the spot the camera jumps to after a search.
     */
    private LatLng gMapLatLng;
    /**
     * Starts at 17.5. Wherever it feeds a camera move or a fetch, a value of zero or below is
     * replaced with 17.
     */
    private float gMapZoom = (float)17.5;
    private GoogleMap mMap;
    /**
     * Holds the last marker the user tapped. Its info window is reopened when a camera-idle event
     * does not trigger a refetch.
     */
    private Marker gMapMarker;
    /**
     * Cleared by a marker tap and set back to true at the end of every camera-idle callback. The
     * camera move that follows a tap therefore never counts as a reason to refetch.
     */
    private boolean gMapIdle = true;
    private FusedLocationProviderClient mFusedLocationClient;
    private LocationCallback mLocationCallback;
    /**
     * Registered during onCreate. registerForActivityResult has to run before the activity is
     * started, so this cannot move into a later callback.
     */
    private ActivityResultLauncher<String[]> requestPermissionLauncher;
    /**
     * Holds the records from the most recent fetch. The polling loop redraws them every cycle
     * without fetching again.
     */
    private ArrayList<NIHRefLocatParcelable> anchors;
    /**
     * Used by ReverseGeocodingTask to turn an address into coordinates when a record has none.
     */
    private Geocoder coder;
    private SearchView nihreferralSearchView;

    /**
     * Created lazily by the first HttpTask and then reused by every later task. Each task sets its
     * timeouts and connection specs again before building a client.
     */
    private OkHttpClient.Builder okhttp3Builder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_nhireferral);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // getMapAsync reports back later through onMapReady, which is the only place mMap is
        // assigned.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.nhireferral_map);
        mapFragment.getMapAsync(this);

        // The hospital value comes from saved state first, then from the launching intent's
        // extras, and finally from the "quavivel" default.
        if(savedInstanceState!=null) {
            hospital = savedInstanceState.getString("hospital");
        }else{
            Bundle bundle = getIntent().getExtras();
            if(bundle != null){
                hospital = bundle.get("hospital").toString();
            }else{
                hospital = "quavivel";
            }
        }
        // getString returns null when the key is absent from the saved bundle, so the default is
        // applied once more here.
        if(hospital==null) hospital = "quavivel";

        // Handles each permission in the result on its own. On a grant it re-runs onMapReady,
        // which returned early without permission, so the location layer and map listeners get set
        // up. The isMyLocationEnabled check stops the second granted entry from repeating that
        // setup. On a denial where a rationale applies, a toast names the permission using
        // MainActivity.permissionMap.
        requestPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
                result -> result.entrySet().forEach(entry -> {
                    if (entry.getValue()) {
                        Log.i("MainActivity", entry.getKey() + "：The Permission granted!");
                        if (mMap != null && !mMap.isMyLocationEnabled()) onMapReady(mMap);
                        return;
                    }
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, entry.getKey())) {
                        Toast.makeText(this, "可至「設定」中，開啟「" + MainActivity.permissionMap.get(entry.getKey()) + "」權限。", Toast.LENGTH_LONG).show();
                    }
                }));
        // This check needs both fine and coarse location. onMapReady and onResume go ahead with
        // either one.
        boolean permissionAccessFineLocationApproved =
                ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        if (!permissionAccessFineLocationApproved) {
            requestPermissionLauncher.launch(new String[]{
                    android.Manifest.permission.ACCESS_COARSE_LOCATION,
                    android.Manifest.permission.ACCESS_FINE_LOCATION});
        }

        coder = new Geocoder(this);

        nihreferralSearchView = findViewById(R.id.nihreferralSearchView);
        nihreferralSearchView.setSubmitButtonEnabled(true);
        // Only a submitted query triggers a fetch. Returning false from onQueryTextChange leaves
        // typing to the SearchView's default handling.
        nihreferralSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            public boolean onQueryTextChange(String newText) {
                return false;
            }
            public boolean onQueryTextSubmit(String query) {
                // The query is reduced to letters, digits and whitespace before use. For example,
                // "Main St. #5" becomes "Main St 5".
                if(query==null) return false;
                String strSearch = "";
                for(int i = 0;i < query.length(); i++){
                    if(Character.isLetterOrDigit(query.charAt(i)) || Character.isWhitespace(query.charAt(i))){
                        strSearch += query.charAt(i);
                    }
                }

                // Collapses the search field, then writes the cleaned text back with submit set to
                // false so this listener does not fire again. Camera-idle fetches later read this
                // stored query through getQuery.
                if (!nihreferralSearchView.isIconified()) {
                    nihreferralSearchView.setIconified(true);
                }
                nihreferralSearchView.setQuery(strSearch, false);
                nihreferralSearchView.clearFocus();
                // 1000, 1000 and -1000 all fall outside the ranges latlngJSON accepts. The request
                // therefore carries only the area text, and the search is not tied to the current
                // map position.
                anchors = latlngJSON(strSearch, 1000, 1000, (float)-1000);
                if(mMap!=null) {
                    // Clearing the map also removes the bus markers, so buses are drawn again
                    // after the records.
                    mMap.clear();
                    if (anchors!=null && anchors.size()>0) {
                        showNihreferralOnGoogleMap(anchors);
                        // Moves the camera to the stored reference centre, not to the results.
                        // Zoom values of zero or below are replaced with 17.
                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(gMapLatLng, gMapZoom<=0?(float) 17.0:gMapZoom));
                    }
                    showBusOnGoogleMap();
                }

                return true;
            }
        });

        // A one-time request for the last known location. If it arrives before the map is ready,
        // onMapReady centres on it instead of the fallback point. If it arrives after, the camera
        // moves right away. A null location leaves everything as it was.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        mFusedLocationClient.getLastLocation()
                .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        // Got last known location. In some rare situations this can be null.
                        if (location != null) {
                            gMapLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                            if(mMap!=null) mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(gMapLatLng, gMapZoom<=0?(float) 17.0:gMapZoom));
                        }
                    }
                });
        handler = new Handler();
        // Each cycle clears the map and redraws buses first, then the stored records. Both waits
        // on HTTP results happen inside this run before the next post is scheduled.
        runnableCode = new Runnable() {
            @Override
            public void run() {
                if(mMap!=null) {
                    mMap.clear();
                    showBusOnGoogleMap();
                    if(anchors!=null && anchors.size()>0){
                        showNihreferralOnGoogleMap(anchors);
                    }
                }
                handler.postDelayed(runnableCode, 5000);
            }
        };
        // Start the initial runnable task by posting through the handler
        handler.post(runnableCode);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        Menu menu = navigationView.getMenu();
        // Marks a submenu entry as checked by its position: the second item under the fifth
        // top-level item. Changing the order of the menu resource changes which entry gets marked.
        menu.getItem(4).getSubMenu().getItem(1).setChecked(true);

        navigationView.setCheckedItem(R.id.nav_about);
        // Back always finishes this activity instead of following the default back navigation.
        getOnBackPressedDispatcher().addCallback(
                this,
                new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        finish();
                    }
                }
        );
    }
    // function to process item click event and display message
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Every branch starts from one bundle that already holds hospital and adds its own keys.
        // Most destinations finish this activity. The two location-tab entries leave it on the
        // back stack. The drawer is closed for every id, including ids that match no branch.
        int id = item.getItemId();
        Bundle bundle;
        bundle = new Bundle();
        bundle.putString("hospital", hospital);
        if (id == R.id.nav_camera) {
            // Only the "quavivel" hospital, compared without regard to case, looks for a stored
            // notice before opening registration. Every other hospital goes straight to
            // QueryRegMainActivity.
            if("quavivel".equalsIgnoreCase(hospital)) {
                // Handle the camera action
                RegNoteMsg regNoteMsg = null;
                SharedPreferences preferences = getSharedPreferences("tw.com.quariren.QUAVIVEL", MODE_PRIVATE);
                // A notice exists only when both preference keys are present. The chunks are
                // stored as a single string split on newlines, so "A\nB" gives two chunks.
                if (preferences.contains("RegNoteMsg_title") && preferences.contains("RegNoteMsg_chunks")) {
                    regNoteMsg = new RegNoteMsg();
                    regNoteMsg.setTitle(preferences.getString("RegNoteMsg_title", "請注意"));
                    String[] chunks = preferences.getString("RegNoteMsg_chunks", "").split("\n");
                    for (String chunk : chunks) {
                        regNoteMsg.addChunk(chunk);
                    }
                }

                // The dialog appears only when at least one chunk was read. Otherwise the user
                // goes directly to registration through the else branch.
                if (regNoteMsg != null && regNoteMsg.getChunks().size() > 0) {
                    String stringNotifyMessage = "";
                    for (RegNoteMsg.Chunk chunk : regNoteMsg.getChunks()) {
                        // Chunks are joined with a blank line between them. For example, chunks
                        // "A" and "B" produce "A\n\nB".
                        stringNotifyMessage += ((stringNotifyMessage.length() > 0) ? "\n\n" : "") + chunk.getContext();
                    }
                    TextView titleView = new TextView(this);
                    titleView.setText(regNoteMsg.getTitle());
                    titleView.setPadding(20, 20, 20, 20);
                    titleView.setTextSize(26);
                    titleView.setTextColor(Color.RED);
                    // The positive button continues to registration and finishes this activity.
                    // The negative button only dismisses the dialog, so the user stays on the map.
                    Dialog dlgAlert = new AlertDialog.Builder(this)
                            .setCustomTitle(titleView)
                            .setMessage(stringNotifyMessage)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton("繼續掛號", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int arg1) {
                                    Intent intent;
                                    intent = new Intent(NIHReferralActivity.this, QueryRegMainActivity.class);
                                    // This bundle is the same instance the enclosing method built.
                                    // The "action" key is added at click time, just before the
                                    // intent copies the bundle.
                                    bundle.putString("action", "query");
                                    intent.putExtras(bundle);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                                    startActivity(intent);
                                    dialog.dismiss();
                                    finish();
                                }
                            })
                            .setNegativeButton("取消掛號", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int arg1) {
                                    dialog.dismiss();
                                }
                            })
                            .create();
                    dlgAlert.show();
                }
                else {
                    Intent intent = new Intent(this, QueryRegMainActivity.class);
                    bundle.putString("action", "query");
                    intent.putExtras(bundle);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                    startActivity(intent);
                    finish();
                }
            }else{
                Intent intent = new Intent(this, QueryRegMainActivity.class);
                bundle.putString("action", "query");
                intent.putExtras(bundle);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                startActivity(intent);
                finish();
            }
        } else if (id == R.id.nav_gallery) {
            // Opens PatientInfoMainActivity in "find" mode. NO_HISTORY keeps that screen off the
            // back stack once the user leaves it.
            Intent intent = new Intent(this, PatientInfoMainActivity.class);
            bundle.putString("action","find");
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

            startActivity(intent);
            finish();
        } else if (id == R.id.nav_slideshow) {
            Intent intent = new Intent(this, ProgressMainActivity.class);
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

            startActivity(intent);
            finish();
        }
        else if (id == R.id.nav_nhireferral) {
            Intent intent;
            intent = new Intent(this, NIHReferralTabActivity.class);
            // The same title is sent here and in the parking branch. Both open
            // NIHReferralTabActivity and leave this activity running beneath it.
            bundle.putString("title", "診所、藥局與停車場資訊");
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

            startActivity(intent);
        }
        else if (id == R.id.nav_parking) {
            Intent intent = new Intent(this, NIHReferralTabActivity.class);
            bundle.putString("title", "診所、藥局與停車場資訊");
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

            startActivity(intent);
        }
        else if (id == R.id.nav_expertise) {
            Intent intent = new Intent(this, ExpertKeywordMainActivity.class);
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

            startActivity(intent);
            finish();
        }
        else if (id == R.id.financeInfo){
            // Billing and pay-list open the same activity and differ only in the "action" value.
            // Only the billing branch adds NO_HISTORY.
            Intent intent = new Intent(this, PatientInfoMainActivity.class);
            bundle.putString("action","bill");
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

            startActivity(intent);
            finish();
        }
        else if (id == R.id.financePayList){
            Intent intent = new Intent(this, PatientInfoMainActivity.class);
            bundle.putString("action","paylist");
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

            startActivity(intent);
            finish();
        }
        else if (id == R.id.nav_surgery) {
            // Configures the scanner with mode array {1}, the "Surgery" system tag, a toast and a
            // subtitle. It then starts the scanner with request code 11 and finishes this
            // activity.
            Intent scanQrcode = new Intent(this, ScanBarCodeMainActivity.class);
            bundle.putIntArray("mlTypeMode", new int[]{1});
            bundle.putString("requestSYSTEM", "Surgery");
            bundle.putString("hospital", hospital);
            bundle.putString("toastMessage", "掃描住院病患手圈後，此手機可綁定病人手術推播通知。限單次有效！");
            bundle.putString("subTitle", "請掃描病患手圈條碼");
            scanQrcode.putExtras(bundle);
            scanQrcode.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivityForResult(scanQrcode, MY_PERMISSION_ACCESS_COARSE_LOCATION);

            finish();
        }
        else if (id == R.id.nav_notify) {
            Intent notifyIntent = new Intent(this, NotifyMsgMainActivity.class);
            notifyIntent.putExtras(bundle);
            notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            notifyIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(notifyIntent);
            finish();
        }
        else if (id == R.id.nav_about) {
            Intent notifyIntent = new Intent(this, ZAboutActivity.class);
            notifyIntent.putExtras(bundle);
            notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            notifyIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(notifyIntent);
            finish();
        } else if (id == R.id.nav_quit) {
            // Finishes first, then starts MainActivity with CLEAR_TOP so that activities above an
            // existing MainActivity instance are removed.
            finish();
            Intent it = new Intent(this, MainActivity.class);
            it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            it.putExtras(bundle);
            startActivity(it);
        }
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawers();
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState){
        // Stores hospital after the superclass has written its own state, so onCreate and
        // onRestoreInstanceState can read it back.
        super.onSaveInstanceState(savedInstanceState);
        if(savedInstanceState != null) {
            savedInstanceState.putString("hospital", hospital);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState){
        if(savedInstanceState != null) {
            // Restores the same value that onCreate already read from the saved bundle.
            hospital = savedInstanceState.getString("hospital");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.nhireferral, menu);
        // MenuBuilder is an AppCompat internal type. The cast is needed only to make overflow
        // items show their icons.
        if (menu instanceof MenuBuilder) {
            MenuBuilder m = (MenuBuilder) menu;
            m.setOptionalIconsVisible(true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // No option items are handled here. Every selection goes to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the pending redraw so the loop stops posting once the activity is destroyed.
        handler.removeCallbacks(runnableCode);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Location updates stop while the activity is paused. mLocationCallback is set only by an
        // onResume that had permission, so the null check covers pauses where updates were never
        // started.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (mFusedLocationClient != null && mLocationCallback != null) {
                mFusedLocationClient.removeLocationUpdates(mLocationCallback);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without either location permission, no updates or settings check are requested. Either
        // permission alone is enough to continue.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Asks for high-accuracy fixes every 10 s, no more often than every 5 s, and waits for an
        // accurate first fix.
        LocationRequest locationRequest = new LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 10000)
                .setMinUpdateIntervalMillis(5000)
                .setWaitForAccurateLocation(true)
                .build();
        // The callback only stores the new position as the reference centre and does not move the
        // camera. The next camera-idle check measures the visible centre against this position, so
        // movement of the device alone can make that check refetch.
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                Location location = locationResult.getLastLocation();
                if (location != null) gMapLatLng = new LatLng(location.getLatitude(), location.getLongitude());
            }
        };
        // onResume runs on the main thread, so Looper.myLooper() delivers location callbacks
        // there.
        mFusedLocationClient.requestLocationUpdates(locationRequest, mLocationCallback, Looper.myLooper());

        ArrayList<LocationRequest> locationRequests = new ArrayList<>();
        locationRequests.add(locationRequest);
        // Checks whether the device's location settings can meet this request. Success does
        // nothing. A resolvable failure only shows a toast and does not open the system resolution
        // dialog.
        Task<LocationSettingsResponse> task = LocationServices.getSettingsClient(this).checkLocationSettings(new LocationSettingsRequest.Builder().addAllLocationRequests(locationRequests).build());
        task.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse settingsResult) {
            }
        });
        task.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // location settings are off and can be turned on by the user
                if (e instanceof ResolvableApiException) {
                    Toast.makeText(NIHReferralActivity.this, "請務必開啟「位置、定位」權限。", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        if(googleMap!=null){
            mMap = googleMap;

            // Either permission is enough here. Without both, the request is launched and the
            // method returns before any listener is set or anything is drawn. The permission
            // callback calls this method again once a grant arrives.
            boolean permissionAccessFineLocationApproved =
                    ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                            ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

            if (!permissionAccessFineLocationApproved) {
                requestPermissionLauncher.launch(new String[]{
                        android.Manifest.permission.ACCESS_COARSE_LOCATION,
                        android.Manifest.permission.ACCESS_FINE_LOCATION});
                return;
            }else{
                mMap.setMyLocationEnabled(true);
            }
            mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                @Override
                public void onCameraIdle() {
                    // period is the straight-line distance in degrees from the camera target to
                    // the far-left corner of the visible region. The next value, a, is the
                    // distance from the stored reference centre to the new target. Example: a
                    // far-left offset of (0.003, 0.004) gives a period of 0.005, and a 0.002 pan
                    // stays below half of it, 0.0025, so nothing is fetched.
                    double a = Math.pow(mMap.getProjection().getVisibleRegion().farLeft.latitude - mMap.getCameraPosition().target.latitude, 2)
                            + Math.pow(mMap.getProjection().getVisibleRegion().farLeft.longitude - mMap.getCameraPosition().target.longitude, 2);
                    a = Math.pow(a, 0.5);
                    double period = a;
                    a = Math.pow(gMapLatLng.latitude - mMap.getCameraPosition().target.latitude, 2)
                            + Math.pow(gMapLatLng.longitude - mMap.getCameraPosition().target.longitude, 2);
                    a = Math.pow(a, 0.5);
                    a = Math.abs(a);
                    // A refetch happens only when no marker tap is pending and either the zoom
                    // moved by more than 0.5 (17.5 to 16.8 qualifies) or the centre moved by more
                    // than half the period.
                    boolean NeedUpdate = (gMapIdle &&(Math.abs(gMapZoom-mMap.getCameraPosition().zoom)>0.5 || a > 0.5*period));//使用者停止畫面移動時，且興趣點移動，才下載附近資訊。
                    if (NeedUpdate) {
                        // The new centre and zoom become the reference, so the next idle event is
                        // measured from here.
                        gMapLatLng = mMap.getCameraPosition().target;
                        gMapZoom = mMap.getCameraPosition().zoom;

                        if (gMapLatLng != null) {
                            mMap.clear();
                            // The current search text is sent when non-empty and null otherwise,
                            // so a camera refetch keeps the last search filter.
                            anchors = latlngJSON(nihreferralSearchView!=null&&nihreferralSearchView.getQuery()!=null&&nihreferralSearchView.getQuery().toString().length()>0?
                                            nihreferralSearchView.getQuery().toString():null,
                                    gMapLatLng.latitude,
                                    gMapLatLng.longitude,
                                    gMapZoom);
                            if(mMap!=null && anchors!=null && anchors.size()>0) {
                                showNihreferralOnGoogleMap(anchors);
                            }
                            showBusOnGoogleMap();
                        }
                    } else if (gMapMarker != null) {
                        gMapMarker.showInfoWindow();
                    }
                    // Set back after every idle event, so only the first camera settle after a tap
                    // is skipped.
                    gMapIdle = true;
                }
            });

            // Returning false keeps the map's default marker-tap behaviour of centring on the
            // marker and opening its info window. The tap is recorded first.
            mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker point) {
                    gMapIdle = false;
                    gMapMarker = point;
                    return false;
                }
            });

            mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker point) {
                    // Each snippet line that starts with the phone prefix opens the dialer with
                    // the rest of that line. Location markers always carry that line. Bus snippets
                    // start with the heading label or the ETA text instead, so tapping a bus
                    // marker falls through to navigation.
                    boolean isMakeCall = false;
                    String snppitSet = point.getSnippet();
                    String[] items = snppitSet.split("\n");
                    for(String item : items){
                        if(item.startsWith("電話：")){
                            String phone = item.replaceAll("電話：","");
                            // replaceAll never returns null, so the length check is what skips an
                            // empty number.
                            if(phone!=null && phone.length()>0){
                                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                                callIntent.setData(Uri.parse("tel:" + phone));
                                startActivity(callIntent);
                                isMakeCall = true;
                            }
                        }
                    }

                    if(isMakeCall == false){//情況：點選bus 因不打電話
                        // Starts turn-by-turn navigation in driving mode to the marker's position.
                        // The intent is addressed to the Google Maps app package.
                        Uri uri = Uri.parse("google.navigation:q=" + point.getPosition().latitude + "," + point.getPosition().longitude+ "&mode=d");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.setPackage("com.google.android.apps.maps");
                        startActivity(intent);
                    }
                }
            });

            if(gMapLatLng==null){
                // Used only when neither the last-known-location fetch nor a location update has
                // set a centre yet.
                gMapLatLng = new LatLng(25.119451, 121.519221);// default center when no location is known
            }
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(gMapLatLng, gMapZoom<=0?(float) 17.0:gMapZoom));
            // The first draw clears the map, then adds bus markers before the record markers.
            mMap.clear();
            showBusOnGoogleMap();

            // The initial fetch uses the current search text, if any, and the zoom falls back to
            // 17 when zero or below.
            anchors = latlngJSON(nihreferralSearchView!=null&&nihreferralSearchView.getQuery()!=null&&nihreferralSearchView.getQuery().toString().length()>0?
                            nihreferralSearchView.getQuery().toString():null,
                    gMapLatLng.latitude,
                    gMapLatLng.longitude,
                    gMapZoom<=0?(float) 17.0:gMapZoom);
            showNihreferralOnGoogleMap(anchors);
        }
    }

    /**
     * Fetches every bus position (a null id adds no busid filter) and adds one marker per bus.
     * Each marker is labelled with the bus's heading or an arrival message, and with an arrival
     * time from the Directions service.
     */
    private void showBusOnGoogleMap(){

        //抓取bus線上位置，傳入參數，無參數，則傳回所有bus位置
        String busId = null;
        if(mMap!=null){
            Collection<BusLocationParcelable> col = busJSON(busId);

            // An empty collection, which is also what a failed fetch produces, shows a toast and
            // returns without drawing buses.
            if(col.size()<=0){
                Toast.makeText(this, "目前暫無接駁車資訊。", Toast.LENGTH_SHORT).show();
                return;
            }

            for(BusLocationParcelable items : col) {
                // distanceBetween writes the distance in metres into index 0, so dim[0] and
                // dim2[0] are the bus's distances to the two fixed points.
                float[] dim = {0,0,0,0,0};
                // calculate the distance between two location
                Location.distanceBetween(items.getLat(), items.getLng(), 25.119753, 121.520011, dim);
                float[] dim2 = {0,0,0,0,0};
                // calculate the distance between two location
                Location.distanceBetween(items.getLat(), items.getLng(), 25.116019, 121.515920, dim2);

                String strToStation = "";
                // A bus within 15 m of either fixed point gets an "arrived" label naming that
                // point. The first point is checked first when both are in range. Otherwise a
                // willTo of 1 or -1 picks one of the two heading labels, and any other value
                // leaves the label empty.
                if(dim[0]<15 || dim2[0]<15){
                    StringBuilder builderInsert = new StringBuilder("已抵達");
                    strToStation = LabelFormatUtils.joinWithSeparator((dim[0]<15?"榮總":"石牌捷運站"), "：", builderInsert);
                }else if(items.getWillTo()==1){
                    strToStation = "往石牌捷運站：";
                }else if(items.getWillTo()==-1){
                    strToStation = "往榮總：";
                }

                DirectionParcelable direction = null;
                // Picks the stretch of the fixed path the bus is on from inclusive
                // latitude/longitude boxes. The first box that matches wins. Only the waypoints
                // still ahead are sent, so the route follows the fixed path rather than a
                // shortcut. A bus outside every box gets the full list.
                if(items.getWillTo() < 0) {
                    if(25.116141>=items.getLat() && items.getLat()>=25.115866 && 121.517065>=items.getLng() && items.getLng()>=121.51592) {
                        direction = calculateDirection(
                                Helpers.latLngText(items, new StringBuilder(), ","),
                                new String[]{"25.115866, 121.517029","25.115272, 121.517671","25.115503, 121.520093","25.117635,121.522273"},
                                "25.119776,121.519864");
                    }else if(25.115866>=items.getLat() && items.getLat()>=25.115272 && 121.517671>=items.getLng() && items.getLng()>=121.516853) {
                        direction = calculateDirection(
                                Helpers.latLngText(items, new StringBuilder(), ","),
                                new String[]{"25.115272, 121.517671","25.115503, 121.520093","25.117635,121.522273"},
                                "25.119776,121.519864");
                    }else if(25.115503>=items.getLat() && items.getLat()>=25.115272 && 121.520093>=items.getLng() && items.getLng()>=121.517671) {
                        direction = calculateDirection(
                                Helpers.latLngText(items, new StringBuilder(), ","),
                                new String[]{"25.115503, 121.520093","25.117635,121.522273"},
                                "25.119776,121.519864");
                    }else if(25.117635>=items.getLat() && items.getLat()>=25.115503 && 121.522273>=items.getLng() && items.getLng()>=121.520093) {
                        direction = calculateDirection(
                                Helpers.latLngText(items, new StringBuilder(), ","),
                                new String[]{"25.117635,121.522273"},
                                "25.119776,121.519864");
                    }else if(25.119876>=items.getLat() && items.getLat()>=25.117635 && 121.522273>=items.getLng() && items.getLng()>=121.519691) {
                        direction = calculateDirection(
                                Helpers.latLngText(items, new StringBuilder(), ","),
                                null,
                                "25.119776,121.519864");
                    }else {
                        direction = calculateDirection(
                                Helpers.latLngText(items, new StringBuilder(), ","),
                                new String[]{"25.116019,121.515920","25.115866, 121.517029","25.115272, 121.517671","25.115503, 121.520093","25.117635,121.522273"},
                                "25.119776,121.519864");
                    }
                }else if(items.getWillTo() > 0){
                    // Uses the same box approach toward the other destination. The matched box
                    // decides how many of the fixed waypoints are still ahead, and the last box
                    // sends none.
                    if(25.119876>=items.getLat() && items.getLat()>=25.117635 && 121.522273>=items.getLng() && items.getLng()>=121.519691) {
                        direction = calculateDirection(
                                Helpers.latLngText(items, new StringBuilder(), ","),
                                new String[]{"25.117635,121.522273","25.115083,121.516780"},
                                "25.116019,121.515920");
                    }else if(25.117635>=items.getLat() && items.getLat()>=25.115083 && 121.522273>=items.getLng() && items.getLng()>=121.51678) {
                        direction = calculateDirection(
                                Helpers.latLngText(items, new StringBuilder(), ","),
                                new String[]{"25.115083,121.516780"},
                                "25.116019,121.515920");
                    }else if(25.116019>=items.getLat() && items.getLat()>=25.115083 && 121.51678>=items.getLng() && items.getLng()>=121.51592) {
                        direction = calculateDirection(
                                Helpers.latLngText(items, new StringBuilder(), ","),
                                null,
                                "25.116019,121.515920");
                    }else {
                        direction = calculateDirection(
                                Helpers.latLngText(items, new StringBuilder(), ","),
                                new String[]{"25.119776,121.519864","25.117635,121.522273","25.115083,121.516780"},
                                "25.116019,121.515920");
                    }
                }
                else{
                    // A willTo of 0 or any other unlisted value reuses the full positive-direction
                    // waypoint list.
                    direction = calculateDirection(
                            Helpers.latLngText(items, new StringBuilder(), ","),
                            new String[]{"25.119776,121.519864","25.117635,121.522273","25.115083,121.516780"},
                            "25.116019,121.515920");
                }
                MarkerOptions markerOptions = new MarkerOptions();

                markerOptions.position(new LatLng(items.getLat(), items.getLng()));
                markerOptions.title(items.getId());

                // Minutes are rounded up from seconds: 125 s gives 2 + 1 = 3, and 120 s gives 2. A
                // failed Directions call leaves the duration at 0, which shows as 0 minutes.
                markerOptions.snippet(strToStation + "約 "+(direction.getDuration()/60+(((direction.getDuration()%60)>0)? 1:0))+"  分鐘抵達");

                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.bus));
                // adding marker
                Marker marker = mMap.addMarker( markerOptions );
                // The title set through MarkerOptions is replaced here with a "BusId：" prefix. The
                // map keeps only one info window open at a time, so the last bus drawn keeps its
                // window shown.
                marker.setTitle( "BusId：" + items.getId());
                marker.showInfoWindow();
            }
        }
    }

    /**
     * Adds one marker per record. Coordinates are taken from the record, or looked up from its
     * address when they are missing. Records with no usable position are skipped. Icons depend on
     * the record's level and note.
     */
    private void showNihreferralOnGoogleMap(ArrayList<NIHRefLocatParcelable> anchors){
        if(mMap!=null && anchors!=null && anchors.size()>0) {
            for (NIHRefLocatParcelable item : anchors) {
                LatLng ai = null;
                // A zero in either coordinate counts as missing, which sends the record to the
                // address lookup.
                if (item.getLat() != 0 && item.getLng() != 0) {
                    ai = new LatLng(item.getLat(), item.getLng());
                }
                if (ai == null && item.getAddress() != null) {// look up the coordinates from the address
                    try {
                        // The lookup runs on the thread-pool executor, but get() waits for its
                        // result before the loop continues. An interruption or task failure leaves
                        // ai null, so the record is skipped.
                        ai = new ReverseGeocodingTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, item.getAddress()).get();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    }
                }
                if (ai == null) continue;

                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(ai);
                markerOptions.title(item.getName());
                // adding marker
                Marker marker = mMap.addMarker(markerOptions);
                // Level "5" gets one of two icons, depending on whether the note exactly equals
                // the zero-count text. Every other level gets the third icon.
                if ("5".equalsIgnoreCase(item.getHosLevel())) {
                    if ("成人：0，兒童：0".equalsIgnoreCase(item.getNote())) {
                        marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.hospitallanemarker40));
                    } else {
                        marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.hospitallanemarker4));
                    }
                } else {
                    marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.hospitallanemarker2));
                }
                // The snippet starts with the phone prefix and adds the note on a new line when
                // there is one. The info-window click handler depends on this line format to find
                // the number.
                marker.setSnippet("電話：" + item.getPhone() + ((item.getNote()!=null&&item.getNote().length()>0)? "\n"+item.getNote() : ""));
                // The title set to the name through MarkerOptions is replaced with the address, so
                // the info window heads with the address.
                marker.setTitle(item.getAddress());
            }
        }
    }

    /**
     * Each parameter is added only when in range: latitude strictly between -90 and 90, longitude
     * strictly between -180 and 180, zoom strictly between 0 and 100. For example, ("abc", 1000,
     * 1000, -1000) sends only "area=abc". The method waits for the HTTP result. A null or empty
     * reply gives an empty list, never null.
     */
    private ArrayList<NIHRefLocatParcelable> latlngJSON(String strSearch, double latitude, double longitude, float zoomLevel) {
        ArrayList<NIHRefLocatParcelable> anchors = new ArrayList<NIHRefLocatParcelable>();
        String result = null;
        try {
            result = new HttpTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://m.hospital.example:6443/MobileWeb/refhinfo?area=" +
                    (strSearch!=null&&!strSearch.isEmpty()?strSearch:"") +
                    (latitude > -90 && latitude < 90?"&lat="+latitude:"") +
                    (longitude > -180 && longitude < 180?"&lng="+longitude:"") +
                    (zoomLevel > 0 && zoomLevel < 100?"&zoom="+zoomLevel:"")).get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        if (result != null && result.length() > 0)
            try {
                // Records come from the "RECORDS" array. A JSONException part-way through keeps
                // the records already added and drops the rest.
                JSONArray dataJSONArray = new JSONObject(result).getJSONArray("RECORDS");
                for (int index = 0; index < dataJSONArray.length(); index++) {
                    anchors.add(new NIHRefLocatParcelable(
                            dataJSONArray.getJSONObject(index).get("hosNo").toString(),
                            dataJSONArray.getJSONObject(index).get("hosName").toString(),
                            dataJSONArray.getJSONObject(index).get("hosAddr").toString(),
                            dataJSONArray.getJSONObject(index).getDouble("LAT"),
                            dataJSONArray.getJSONObject(index).getDouble("LNG"),
                            dataJSONArray.getJSONObject(index).get("hosPhone").toString(),
                            dataJSONArray.getJSONObject(index).get("hosSec").toString(),
                            dataJSONArray.getJSONObject(index).get("hoslevel").toString(),
                            dataJSONArray.getJSONObject(index).isNull("NOTE")?"":dataJSONArray.getJSONObject(index).get("NOTE").toString()
                            ));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        return anchors;
    }

    /**
     * Adapter that shows one row per record with name, phone and address. Tapping a row opens
     * NIHReferralGmapActivity with the hospital and a one-element "anchors" list holding that
     * row's record.
     */
    public class DetailRecycleAdapter extends RecyclerView.Adapter<DetailRecycleAdapter.ViewHolder> {

        private List<NIHRefLocatParcelable> mData;

        public DetailRecycleAdapter(List<NIHRefLocatParcelable> data) {
            mData = data;
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }

        @Override
        public DetailRecycleAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {

            // attachToRoot is false because RecyclerView attaches the row view to the parent
            // itself.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.query_nihreferral_itemlayout, parent, false);
            DetailRecycleAdapter.ViewHolder holder = new DetailRecycleAdapter.ViewHolder(view);//初始化holder类实例，并将view保存到holder对象中去

            return holder;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView nihrefferral_itemname;      // 定义Name TextView
            public TextView nihrefferral_itemphone;      // 定义Phone TextView
            public TextView nihrefferral_itemaddress;   // 定义Address TextView
            public ImageButton nihrefferral_imageBtnaddress;   // 定义Address ImageButton

            // 初始化Views
            public ViewHolder(View itemView)
            {
                super(itemView);
                nihrefferral_itemname = itemView.findViewById(R.id.nihrefferral_itemname);
                nihrefferral_itemphone = itemView.findViewById(R.id.nihrefferral_itemphone);
                nihrefferral_itemaddress = itemView.findViewById(R.id.nihrefferral_itemaddress);
                nihrefferral_imageBtnaddress = itemView.findViewById(R.id.nihrefferral_imageBtnaddress);
            }
        }

        // 绑定View并显示数据
        @Override
        public void onBindViewHolder(final ViewHolder holder, int position)
        {
            NIHRefLocatParcelable data = mData.get(position);

            // 设置文本内容
            holder.nihrefferral_itemname.setText(data.getName());
            holder.nihrefferral_itemphone.setText("電話：" + data.getPhone());
            holder.nihrefferral_itemaddress.setText("地址：" + data.getAddress());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(NIHReferralActivity.this, NIHReferralGmapActivity.class);
                    //Create the bundle
                    Bundle bundle = new Bundle();
                    bundle.putString("hospital", hospital);

                    ArrayList<NIHRefLocatParcelable> data = new ArrayList<>();
                    // The position is read when the row is clicked, not captured at bind time, so
                    // the right record is sent even if rows have moved since binding.
                    data.add(mData.get(holder.getAdapterPosition()));
                    bundle.putParcelableArrayList("anchors", data);

                    //Add the bundle to the intent
                    intent.putExtras(bundle);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                    startActivity(intent);
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View v)
                {
                    // Returning true consumes the long press, so it does nothing and does not also
                    // fire the click.
                    return true;
                }
            });
        }
    }

    /**
     * Builds Directions query parameters with spaces removed from every coordinate and waypoints
     * joined by "|". For example, origin "1.5, 2.5" becomes "&origin=1.5,2.5". The API key comes
     * from the package's manifest metadata. Distance and duration are summed over all legs of all
     * returned routes. Any caught failure or a non-OK status returns whatever was gathered, which
     * is zero if nothing was.
     */
    private DirectionParcelable calculateDirection(String strOrigin, String[] arrWayPts, String strDestination) {
        DirectionParcelable direction = new DirectionParcelable(0,0);
        String strWayPoints = "";
        if (strOrigin != null && strOrigin.length() > 0) {
            strWayPoints = "&origin=" + strOrigin.replaceAll(" ", "");
        }
        if (strDestination != null && strDestination.length() > 0) {
            strWayPoints += "&destination=" + strDestination.replaceAll(" ", "");
        }
        // The first waypoint starts the parameter and each later one is prefixed with "|". A null
        // or empty array adds no waypoints parameter.
        if (arrWayPts != null && arrWayPts.length > 0) {
            strWayPoints += "&waypoints=" + arrWayPts[0].replaceAll(" ", "");
            for (int i = 1; i < arrWayPts.length; i++) {
                strWayPoints += "|" + arrWayPts[i].replaceAll(" ", "");
            }
        }

        String result = null;
        try {
            ApplicationInfo app = getPackageManager().getApplicationInfo("tw.com.quariren.QUAVIVEL", PackageManager.GET_META_DATA);
            Bundle bundle = app.metaData;
            String apiKey = bundle.getString("com.google.android.geo.API_KEY");
            result = new HttpTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://maps.googleapis.com/maps/api/directions/json?mode=driving&key=" + apiKey + strWayPoints).get();
            if (result != null) {
                JSONObject jsonObject = new JSONObject(result);
                String strStatus = jsonObject.getString("status");
                // Routes are read only when the status is "OK". Any other status returns the
                // zero-valued direction.
                if("OK".equalsIgnoreCase(strStatus)){
                    JSONArray routes = jsonObject.getJSONArray("routes");
                    for(int i=0; i < routes.length(); i++) {
                        JSONObject route = routes.getJSONObject(i);
                        // Routes without legs are skipped, so they add nothing to distance,
                        // duration or points.
                        if(route.isNull("legs")) continue;
                        JSONArray legs = route.getJSONArray("legs");
                        for(int j=0; j < legs.length(); j++){
                            JSONObject leg = legs.getJSONObject(j);
                            direction.setDistance(direction.getDistance() + leg.getJSONObject("distance").getInt("value"));
                            direction.setDuration(direction.getDuration() + leg.getJSONObject("duration").getInt("value"));
                            JSONArray JSteps =leg.getJSONArray("steps");
                            // The path points are the start of each step followed by the leg's end
                            // location, which together trace the route in order.
                            for(int k=0; k < JSteps.length(); k++) {
                                JSONObject JStep =JSteps.getJSONObject(k);
                                direction.getLatlngs().add(new LatLng(JStep.getJSONObject("start_location").getDouble("lat"), JStep.getJSONObject("start_location").getDouble("lng")));
                            }
                            direction.getLatlngs().add(new LatLng(leg.getJSONObject("end_location").getDouble("lat"), leg.getJSONObject("end_location").getDouble("lng")));
                        }
                    }
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return direction;
    }

    /**
     * A null or empty id sends no busid filter, so the server is asked for every bus. Results are
     * keyed by busid and the first entry for each id is kept. A parse or JSON failure keeps the
     * buses read so far. The returned values view has no guaranteed order.
     */
    private Collection<BusLocationParcelable> busJSON(String strSearch){
        HashMap<String, BusLocationParcelable> items = new HashMap<String, BusLocationParcelable>();
        String result = null;
        try {
            result = new HttpTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://m.hospital.example:6443/MobileWeb/map/location?" +
                    (strSearch != null && strSearch.length() > 0 ? "busid=" + strSearch : "")).get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        if (result != null && result.length() > 0) {
            try {
                // Dates are parsed as "yyyy-MM-dd HH:mm:ss" in GMT+8, so the stored timestamp
                // reflects that offset and not the device's zone.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                JSONArray resultList = new JSONObject(result).getJSONArray("resultList");
                for (int index = 0; index < resultList.length(); index++) {
                    if(items.containsKey(resultList.getJSONObject(index).get("busid").toString()) == false)
                        items.put(resultList.getJSONObject(index).get("busid").toString(),
                            new BusLocationParcelable(
                                resultList.getJSONObject(index).get("busid").toString(),
                                Double.parseDouble(resultList.getJSONObject(index).get("lat").toString()),
                                Double.parseDouble(resultList.getJSONObject(index).get("lng").toString()),
                                Integer.parseInt(resultList.getJSONObject(index).get("willTo").toString()),
                                dateFormat.parse(resultList.getJSONObject(index).get("date").toString())
                            ));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return items.values();
    }

    /**
     * Looks up coordinates for an address string using the shared Geocoder and keeps only the
     * first match. An IOException or an empty result returns null, which makes the caller skip
     * that record.
     */
    public class ReverseGeocodingTask extends AsyncTask<String, Integer, LatLng> {
        @Override
        public LatLng doInBackground(String... params) {

            try {
                List<Address> locations = coder.getFromLocationName(params[0], 1);
                if (locations != null && locations.size() > 0){
                    return new LatLng(locations.get(0).getLatitude(), locations.get(0).getLongitude());
                }
            } catch (IOException e) {
            }
            return null;
        }
    }

    /**
     * Runs one HTTP request in the background and returns the body text. Callers get the result by
     * waiting on get(), so the empty onPostExecute is never relied on.
     */
    public class HttpTask extends AsyncTask <String, Integer, String>{
        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        public void onPostExecute(String result) {
        }
        @Override
        public void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }
        @Override
        public String doInBackground(String... params) {
            // The builder is shared through the outer field, so each task reconfigures the same
            // instance before building its own client.
            if(okhttp3Builder==null) {
                okhttp3Builder = new OkHttpClient.Builder();
            }
            // Read and connect timeouts are 3 s each. A slow server therefore gives a null result,
            // which callers treat as no data.
            okhttp3Builder.readTimeout(3, TimeUnit.SECONDS);
            okhttp3Builder.connectTimeout(3, TimeUnit.SECONDS);
            // The connection-spec list starts with a modern-TLS spec limited to TLS 1.2 and 1.1,
            // then adds the compatible TLS spec and cleartext.
            List<ConnectionSpec> specs = Helpers.specList(
                    new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS).tlsVersions(TlsVersion.TLS_1_2, TlsVersion.TLS_1_1).build());
            specs.add(ConnectionSpec.COMPATIBLE_TLS);
            specs.add(ConnectionSpec.CLEARTEXT);
            okhttp3Builder = okhttp3Builder.connectionSpecs(specs);
            OkHttpClient okHttpClient = okhttp3Builder.build();
            Request.Builder request = new Request.Builder().url(params[0]);
            FormBody.Builder formBuilder = new FormBody.Builder();
            // A single parameter sends a GET. Extra parameters after the URL are read as
            // name/value pairs and sent as a POST form. For example, (url, "a", "1", "b", "2")
            // posts a=1&b=2.
            if (params.length>1) {//POST
                for (int i=1; i<params.length; i=i+2) {
                    formBuilder.add(params[i], params[(i+1)]);
                }
                RequestBody formBody = formBuilder.build();
                request.post(formBody);
            }

            try {
                Response response = okHttpClient.newCall(request.build()).execute();
                // Any status below 400 returns the body text. A 4xx or 5xx response, or an
                // IOException, returns null.
                if(response.code()<400){
                    return response.body().string();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
        public HttpTask() {
            super();
        }
    }
}
