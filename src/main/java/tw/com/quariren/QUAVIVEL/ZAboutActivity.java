/*
 * Shows an about screen for one hospital chosen by a string key: logo, name, address and phone
 * come from MainActivity's static maps, and the location comes from hospitalCoordinates as a
 * marker on a MapView. For the key "quavivel" a second block with its own fixed map marker is
 * shown; for any other key that block is hidden and its MapView reference is set to null. The key
 * arrives in the launch Intent or saved state, is saved again on recreation, and is passed to each
 * screen opened from the drawer. Each MapView is fed the activity's lifecycle calls by the
 * overrides below, and the second map is null-checked. Tapping the drawer header image sends a
 * background POST carrying the device id and hospital key, but only when a network and a device id
 * are available.
 */
package tw.com.quariren.QUAVIVEL;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;

import tw.com.quariren.QUAVIVEL.R;
import tw.com.quariren.QUAVIVEL.oauth.OAuthParcelable;
import javax.net.ssl.SSLSession;

/**
 * The activity keeps one piece of state that every handler reads: the hospital key.
 */
public class ZAboutActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    // latitude / longitude of each hospital
    public static final HashMap<String, Double[]> hospitalCoordinates = new HashMap<>();

    static {
        // Keys are the hospital strings used across the app, and each value has two elements that
        // onMapReady reads as latitude [0] and longitude [1]. A key missing from this table makes
        // get return null, so the map callback would throw NullPointerException when indexing it.
        hospitalCoordinates.put("quavivel", new Double[]{25.119451, 121.519221});
        hospitalCoordinates.put("tyvh", new Double[]{25.003671, 121.325289});
        hospitalCoordinates.put("vhct", new Double[]{24.722543, 121.100175});
        hospitalCoordinates.put("ysvh", new Double[]{24.721619, 121.687888});
        hospitalCoordinates.put("savh", new Double[]{24.612980, 121.849615});
        hospitalCoordinates.put("vhyl", new Double[]{23.339186, 121.312044});
        hospitalCoordinates.put("vhtt", new Double[]{22.760812, 121.158372});
        hospitalCoordinates.put("flvh", new Double[]{23.726600, 121.439949});
        hospitalCoordinates.put("gandau", new Double[]{25.120307, 121.466098});
    }

    /**
     * Key into hospitalCoordinates and MainActivity's maps; it falls back to "quavivel" when none
     * is supplied and is saved under "hospital".
     */
    private String hospital;
    /**
     * Always created in onCreate, so its lifecycle calls are forwarded without a null check.
     */
    private MapView mapViewQuavivel;
    /**
     * Non-null only when hospital equals "quavivel" ignoring case; the lifecycle overrides skip it
     * when null.
     */
    private MapView mapViewBigMe;

    /**
     * Each branch builds a Bundle holding the current hospital key and starts a target screen; the
     * "action" extra tells the query and find screens apart.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // finish runs before any branch, so this screen ends whichever item is chosen, including
        // ids that match no branch.
        finish();
        int id = item.getItemId();

        if (id == R.id.nav_camera) {
            Intent intentQuery = new Intent(this, QueryRegMainActivity.class);
            Bundle mBundle = new Bundle();
            mBundle.putString("hospital", hospital);
            mBundle.putString("action", "query");
            intentQuery.putExtras(mBundle);
            // CLEAR_TOP and NEW_TASK together with REORDER_TO_FRONT ask the system to bring an
            // existing instance of the target forward rather than stack a new one.
            intentQuery.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            intentQuery.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intentQuery);
        } else if (id == R.id.nav_gallery) {
            Intent intentFind = new Intent(this, PatientInfoMainActivity.class);
            Bundle mBundle = new Bundle();
            mBundle.putString("hospital", hospital);
            mBundle.putString("action", "find");
            intentFind.putExtras(mBundle);
            intentFind.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            // NO_HISTORY keeps the patient-info screen out of the back stack once the user leaves
            // it.
            intentFind.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intentFind.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intentFind);
        } else if (id == R.id.nav_slideshow) {
            Intent intentSlideshow = new Intent(this, ProgressMainActivity.class);
            Bundle mBundle = new Bundle();
            mBundle.putString("hospital", hospital);
            intentSlideshow.putExtras(mBundle);
            intentSlideshow.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            intentSlideshow.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intentSlideshow);
        } else if (id == R.id.nav_quit) {
            finish();
            Intent intent = new Intent(this, MainActivity.class);
            // CLEAR_TOP removes activities above an existing MainActivity in the task, so quitting
            // returns to it with the hospital key attached.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Bundle bundle = new Bundle();
            bundle.putString("hospital", hospital);
            intent.putExtras(bundle);
            startActivity(intent);
        }

        // The drawer is closed after every choice, even one matching no branch.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    /**
     * Back first closes an open drawer; only a press with the drawer already closed finishes the
     * activity.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zabout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Saved state wins over the Intent so a recreated activity keeps its hospital; on first
        // launch the extras must exist and contain "hospital", since get(...).toString() runs
        // unchecked.
        if (savedInstanceState != null) hospital = savedInstanceState.getString("hospital");
        else {
            Intent intent = getIntent();
            Bundle bundle = intent.getExtras();
            hospital = bundle.get("hospital").toString();
        }
        // getString returns null when the saved bundle lacks the key, and that case takes the
        // "quavivel" default.
        if (hospital == null) hospital = "quavivel";
        // The title is a fixed prefix plus the display name; an unknown key yields null, which
        // concatenation renders as "null".
        setTitle("關於" + MainActivity.hospitalHashMap.get(hospital));

        ImageView imageViewQuavivel = (ImageView) findViewById(R.id.imageView1);
        // The logo is found by resource name, so key "tyvh" looks up mipmap "logo_tyvh";
        // getIdentifier returns 0 when no such resource exists.
        imageViewQuavivel.setImageResource(getResources().getIdentifier("logo_" + hospital, "mipmap", getPackageName()));
        ((TextView) findViewById(R.id.textViewQuavivelTitle)).setText(MainActivity.hospitalHashMap.get(hospital));
        ((TextView) findViewById(R.id.textViewQuavivelAddress)).setText(MainActivity.hospitalAddresses.get(hospital));
        ((TextView) findViewById(R.id.textViewQuavivelPhone)).setText(MainActivity.hospitalPhones.get(hospital));
        mapViewQuavivel = (MapView) findViewById(R.id.mapViewQuavivel);

        // MapView.onCreate must get the same savedInstanceState before getMapAsync; the callback
        // runs later on the main thread once the map is ready, reading hospital at that time.
        mapViewQuavivel.onCreate(savedInstanceState);
        mapViewQuavivel.getMapAsync(new com.google.android.gms.maps.OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // For "quavivel" this resolves to 25.119451, 121.519221 from the table above.
                LatLng latLng2 = new LatLng(hospitalCoordinates.get(hospital)[0],
                        hospitalCoordinates.get(hospital)[1]);
                googleMap.addMarker(new MarkerOptions().position(latLng2).title(MainActivity.hospitalHashMap.get(hospital)));
                // moveCamera centres on the marker at once, and animateCamera(zoomTo(16)) then
                // zooms in while keeping that centre.
                googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng2));
                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                googleMap.setTrafficEnabled(true);
                googleMap.setIndoorEnabled(true);
                googleMap.setBuildingsEnabled(true);
                googleMap.getUiSettings().setZoomControlsEnabled(true);
                googleMap.animateCamera(CameraUpdateFactory.zoomTo(16));
            }
        });

        mapViewBigMe = (MapView) findViewById(R.id.mapViewBigMe);
        // Because the match ignores case, "QUAVIVEL" also shows this second block.
        if ("quavivel".equalsIgnoreCase(hospital)) {
            ((TextView) findViewById(R.id.textViewBigMeTitle)).setEnabled(true);
            ((TextView) findViewById(R.id.textViewBigMeTitle)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.textViewBigMeAddress)).setEnabled(true);
            ((TextView) findViewById(R.id.textViewBigMeAddress)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.textViewBigMePhone)).setEnabled(true);
            ((TextView) findViewById(R.id.textViewBigMePhone)).setVisibility(View.VISIBLE);
            mapViewBigMe.setEnabled(true);
            mapViewBigMe.setVisibility(View.VISIBLE);

            // This map gets its lifecycle start only in this branch, which is why the field is
            // nulled in the other one.
            mapViewBigMe.onCreate(savedInstanceState);
            mapViewBigMe.getMapAsync(new com.google.android.gms.maps.OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    // Position and title are fixed here and are not taken from
                    // hospitalCoordinates.
                    LatLng latLng2 = new LatLng(25.014162, 121.562420);
                    googleMap.addMarker(new MarkerOptions().position(latLng2).title("大我門診"));
                    googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng2));
                    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    googleMap.setTrafficEnabled(true);
                    googleMap.setIndoorEnabled(true);
                    googleMap.setBuildingsEnabled(true);
                    googleMap.getUiSettings().setZoomControlsEnabled(true);
                    googleMap.animateCamera(CameraUpdateFactory.zoomTo(16));
                }
            });
        } else {
            ((TextView) findViewById(R.id.textViewBigMeTitle)).setEnabled(false);
            ((TextView) findViewById(R.id.textViewBigMeTitle)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.textViewBigMeAddress)).setEnabled(false);
            ((TextView) findViewById(R.id.textViewBigMeAddress)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.textViewBigMePhone)).setEnabled(false);
            ((TextView) findViewById(R.id.textViewBigMePhone)).setVisibility(View.GONE);
            ((MapView) findViewById(R.id.mapViewBigMe)).setVisibility(View.GONE);
            // The null is what tells onResume, onPause and onDestroy to skip this map, which never
            // received onCreate.
            mapViewBigMe = null;
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle links the drawer to the toolbar's navigation button; syncState after
        // registering makes the icon match the drawer's current open state.
        androidx.appcompat.app.ActionBarDrawerToggle toggle = new androidx.appcompat.app.ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        // The drawer's listener gets this activity, the hospital key and the OAuthParcelable from
        // the launch Intent; getParcelableExtra gives null when that extra is absent.
        navigationView.setNavigationItemSelectedListener(new MainNavigationViewOnNavigationItemSelectedListener(this, hospital, (OAuthParcelable) getIntent().getParcelableExtra("oauthParcelable")));
        // Index 0 is the first header view of the NavigationView, which holds the welcome image
        // button.
        View headerView = navigationView.getHeaderView(0);

        ImageButton imageButtonWelcome = (ImageButton) headerView.findViewById(R.id.imageButton);
        imageButtonWelcome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without an active network that is connected or connecting, the tap does nothing.
                ConnectivityManager connMgr = (ConnectivityManager) view.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                    try {
                        final TelephonyManager tm = (TelephonyManager) view.getContext().getSystemService(Context.TELEPHONY_SERVICE);
                        String deviceId = null;
                        try {
                            // getDeviceId throws SecurityException without the phone-state
                            // permission; that case, a null manager and a null or empty id all
                            // become "", which skips the request below.
                            deviceId = (tm != null && tm.getDeviceId() != null &&
                                    tm.getDeviceId().length() > 0 ? tm.getDeviceId() : "");
                        }catch(SecurityException e){
                            deviceId = "";
                        }

                        if(deviceId != null && deviceId.length() > 0){

                            // The task posts to urls[0] and returns the response body as text, or
                            // null when an IOException occurs.
                            AsyncTask<String, Integer, String> aTask = new AsyncTask<String, Integer, String>() {
                                @Override
                                protected String doInBackground(String... urls) {
                                    String jsonString = null;
                                    HttpURLConnection connection = null;
                                    try {
                                        connection = (HttpURLConnection) new URL(urls[0]).openConnection();
                                        connection.setReadTimeout(10000);
                                        connection.setConnectTimeout(15000);
                                        connection.setRequestMethod("POST");
                                        connection.setDoInput(true);
                                        connection.setDoOutput(true);

                                        OutputStream stream = connection.getOutputStream();

                                        // The writer only flushes, so the POST body is empty and
                                        // every parameter travels in the query string.
                                        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(stream, "UTF-8"));
                                        writer.flush();

                                        StringBuffer buffer = new StringBuffer();
                                        InputStream inputStream;
                                        // get stream
                                        if (connection.getResponseCode() < HttpURLConnection.HTTP_BAD_REQUEST) {
                                            inputStream = connection.getInputStream();
                                        } else {
                                            inputStream = connection.getErrorStream();
                                        }
                                        // parse stream
                                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                                        String temp = null;
                                        while ((temp = bufferedReader.readLine()) != null) {
                                            // Empty lines are dropped and each kept line gets
                                            // "\n", so a body "a\n\nb" comes back as "a\nb\n".
                                            if(temp.length()>0) buffer.append(temp + "\n");
                                        }
                                        jsonString = buffer.toString();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    } finally {
                                        if (connection != null) {
                                            // The finally block releases the connection on both
                                            // success and IOException.
                                            connection.disconnect();
                                        }
                                    }
                                    return jsonString;
                                }
                            };

                            // Each value is URL-encoded as UTF-8; String.valueOf turns a null
                            // hospital into "null", and the context text combines the device id
                            // with the hospital's display name.
                            String urlstr = "http://m.hospital.example:8080/MobileWeb/gcm/send.do?phonenum=" + URLEncoder.encode(deviceId, "UTF-8") +
                                    "&hospital=" + URLEncoder.encode(String.valueOf(hospital), "UTF-8") + "&sys=QueryProcess" + "&context=" +
                                    URLEncoder.encode("歡迎" + deviceId + "加入"+ MainActivity.hospitalHashMap.get(hospital) +"！", "UTF-8");

                            // execute runs doInBackground off the main thread with this URL as
                            // urls[0].
                            aTask.execute(urlstr);

                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.zabout, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Every item, whatever its id, is handed to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // This runs only when saved state exists, after onStart, so the bundle here is never null.
        super.onRestoreInstanceState(savedInstanceState);      // Always call the superclass so it can restore the view hierarchy
        // hospital is set again from the same key onSaveInstanceState writes and onCreate already
        // read.
        hospital = savedInstanceState.getString("hospital");   // Restore any saved state from the saved instance state bundle
    }


    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {  				          // Save the user's state
        super.onSaveInstanceState(savedInstanceState);                                      // Always call the superclass so it can save the view hierarchy state
        // Stored under "hospital", the key that both onCreate and onRestoreInstanceState read
        // back.
        savedInstanceState.putString("hospital", hospital);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The maps resume after the activity does, and the second map only when it was created.
        mapViewQuavivel.onResume();
        if (mapViewBigMe != null) mapViewBigMe.onResume();
    }

    @Override
    protected void onPause() {
        // The maps pause before the superclass does, in the reverse order of onResume.
        mapViewQuavivel.onPause();
        if (mapViewBigMe != null) mapViewBigMe.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The maps are destroyed before the activity so they release their resources while it
        // still exists.
        mapViewQuavivel.onDestroy();
        if (mapViewBigMe != null) mapViewBigMe.onDestroy();
        super.onDestroy();
    }

    // The host check that HostnameVerifierDispatcher hands every other id to: the app's own check of an HTTPS
    // host, the platform's default verifier (RecordMainActivity.HttpTask.verify).
    static boolean verifyHostname(String hostname, SSLSession session) {
        // The result is whatever RecordMainActivity.HttpTask.verify decides for the unchanged
        // hostname and session.
        return RecordMainActivity.HttpTask.verify(hostname, session);
    }
}
