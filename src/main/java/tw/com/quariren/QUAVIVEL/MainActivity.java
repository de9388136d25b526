/*
 * Serves as the app's home screen. It picks a current hospital code, shows that hospital's logo,
 * title and drawer items, and starts the other screens with that code and the signed-in member's
 * OAuthParcelable as extras. The code comes from saved instance state, the stored 'hospital' row
 * in queryprocessParam, a location lookup against hospitalLocations, or the options menu. It is
 * written back to that table and to the activity's preferences. Location callbacks, the options
 * menu and the buttons all read and write the shared currentHospital field, so the last writer
 * wins. At the end of onCreate a Remote Config fetch runs ForceUpdateListener, which saves the
 * fetched values to the same table and then shows either a blocking forced-update dialog or an
 * in-app update flow.
 */
package tw.com.quariren.QUAVIVEL;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import gov.quavivel.util.KeyHelper;
import gov.quavivel.util.QDAlarm;

import tw.com.quariren.QUAVIVEL.dao.DBHelper;
import tw.com.quariren.QUAVIVEL.member.MemMainActivity;
import tw.com.quariren.QUAVIVEL.oauth.OAuthParcelable;
import tw.com.quariren.QUAVIVEL.oauth.VghAccountAuthenticator;
import tw.com.quariren.QUAVIVEL.rx.service.WebAsyncExecutor;
import tw.com.quariren.QUAVIVEL.service.RegistrationIntentService;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;

import unnamed.ContentValuesUtil;
import unnamed.JsonTextParser;

/**
 * The activity is its own LocationListener. Both detectHospital and onResume register this
 * instance, and onPause removes updates for the same instance.
 */
public class MainActivity extends AppCompatActivity
        implements LocationListener {
    /**
     * Created in onCreate, registered for the local 'registrationComplete' broadcast in onResume
     * and unregistered in onPause, so it only receives broadcasts while the screen is in the
     * foreground.
     */
    private BroadcastReceiver registrationReceiver;

    //變數：保存選單
    private MenuItem selectedMenuItem;
    //預設院區
    private String currentHospital = "quavivel";
    /**
     * Fetched again from getPreferences in both onResume and onPause, so this field only caches
     * the latest handle; the editor is created anew on each pause.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    private boolean checkVersion = false;
    /**
     * Opened lazily from databaseHelper in onCreate, onCreateOptionsMenu, onOptionsItemSelected,
     * the registration-result button and ForceUpdateListener. Each of those checks for null first,
     * because onDestroy clears it.
     */
    private SQLiteDatabase database;
    private DBHelper databaseHelper = null;
    //Remote Config：強制更新與問卷提醒
    private boolean forceUpdateRequired = false;
    /**
     * Remote version number compared against the installed versionCode. It stays 0 until a fetch
     * succeeds, and 0 is never greater than an installed versionCode, so no forced update can
     * start from the initial value.
     */
    private long forceUpdateCurrentVersion = 0;
    /**
     * Holds either an http(s) link or a bare package id; the update button chooses the URI form by
     * checking the "http" prefix.
     */
    private String forceUpdateStoreUrl;
    private String forceUpdateDialogTitle;
    private String forceUpdateDialogMessage;
    /**
     * Only ForceUpdateListener sets this, and only to true, when the remote questionnaire check
     * flag is off.
     */
    private boolean questionnaireAlertDone = false;
    private String questionnaireAlertUrl;
    /**
     * Keeps the in-app update listener between its registration in onComplete and its removal in
     * handleInstallState, which must pass this same instance to unregisterListener.
     */
    private InstallStateUpdatedListener installStateListener;
    private Button queryButton;
    private Button galleryButton;
    private Button regResultButton;
    private Button progressButton;
    private Button examButton;
    private Button aboutButton;
    private Button recordButton;
    private ImageButton navHeaderButton;
    private NavigationView navigationView;
    /**
     * Built once in onCreate with the values current at that moment. showNavigationItems and
     * openMemberArea push later hospital and OAuth changes into it through its setters.
     */
    private MainNavigationViewOnNavigationItemSelectedListener navigationViewOnNavigationItemSelectedListener;
    /**
     * Read from the launching intent in onCreate and replaced by openMemberArea. Null means no
     * member data, which showMember renders as the sign-in prompt.
     */
    private OAuthParcelable oauthParcelable;
    //網路會員登入：登入成功後進入會員專區，取消或失敗則留在首頁
    private final ActivityResultLauncher<Intent> memberSignIn = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                // On RESULT_OK the flow re-enters openMemberArea, which now finds the newly added
                // account and opens the member area; any other result leaves the home screen
                // unchanged.
                if (result.getResultCode() == RESULT_OK) openMemberArea();
            });
    /**
     * Assigned in onCreate before any location call; detectHospital, onResume and onPause all
     * depend on it being set.
     */
    private LocationManager locationManager;

    /**
     * Overwritten by detectHospital with the best enabled provider, which may be null; onResume
     * re-registers updates only while it is non-null.
     */
    private String locationProvider = LocationManager.NETWORK_PROVIDER;

    //院所的經緯度搜尋範圍(公尺)
    private static final Object[][] hospitalLocations = {
            {"quavivel",25.119451, 121.519221, 20000F},
            {"tyvh", 25.003671, 121.325289, 10000F},
            {"vhct", 24.722543, 121.100175, 10000F},
            {"ysvh", 24.721619, 121.687888, 10000F},
            {"savh", 24.612980, 121.849615, 10000F},
            {"vhyl", 23.339186, 121.312044, 10000F},
            {"vhtt", 22.760812, 121.158372, 10000F},
            {"flvh", 23.726600, 121.439949, 10000F},
            {"gandau", 25.120307, 121.466098, 10000F}
    };

    //院所的代碼與名稱
    public static final HashMap<String, String> hospitalHashMap = new HashMap<String, String>(){
        {
            // Keys must match the codes in hospitalLocations and the logo_<code> mipmap names.
            // onCreate and onLocationChanged replace any code absent here with 'quavivel', and the
            // registration list uses the value as the hospital's display name.
            put("quavivel", "第一院區");
            put("tyvh", "第二院區");
            put("vhct", "第三院區");
            put("ysvh", "第四院區");
            put("savh", "第五院區");
            put("vhyl", "第六院區");
            put("vhtt", "第七院區");
            put("flvh", "第八院區");
            put("gandau", "第九院區");
        }
    };

    //院所的代碼與地址
    public static final HashMap<String, String> hospitalAddresses = new HashMap<String, String>(){
        {
            // Every value ends with a newline, so concatenating several values yields one line per
            // entry.
            put("quavivel", "地址：範例市範例路1號\n");
            put("tyvh", "地址：範例市範例路2號\n");
            put("vhct", "地址：範例市範例路3號\n");
            put("ysvh", "地址：範例市範例路4號\n");
            put("savh", "地址：範例市範例路5號\n");
            put("vhyl", "地址：範例市範例路6號\n");
            put("vhtt", "地址：範例市範例路7號\n");
            put("flvh", "地址：範例市範例路8號\n");
            put("gandau", "地址：範例市範例路9號\n");
        }
    };

    //院所的代碼與電話
    public static final HashMap<String, String> hospitalPhones = new HashMap<String, String>(){
        {
            // Values hold one to three labelled numbers depending on the hospital, and each line
            // ends with a newline.
            put("quavivel", "總機電話：(00)10000001\n人工掛號：(00)10000002\n語音掛號：(00)10000002\n");
            put("tyvh", "總機電話：(00)2000001\n人工掛號：(00)2000002\n語音掛號：(00)2000003\n");
            put("vhct", "總機電話：(00)3000001\n人工掛號：(00)3000002\n語音掛號：(00)3000003\n");
            put("ysvh", "總機電話：(00)4000001\n人工掛號：(00)4000002\n");
            put("savh", "總機電話：(00)5000001\n");
            put("vhyl", "總機電話：(00)6000001\n人工掛號：(00)6000002\n");
            put("vhtt", "總機電話：(000)700001\n");
            put("flvh", "總機電話：(00)8000001\n");
            put("gandau", "總機電話：(00)90000001\n");
        }
    };

    //權限的代碼與名稱
    public static final HashMap<String, String> permissionMap = new HashMap<String, String>(){
        {
            // Maps a permission constant to a display label; the permission requests in onCreate
            // do not consult it.
            put(Manifest.permission.ACCESS_COARSE_LOCATION, "概略位置");
            put(Manifest.permission.ACCESS_FINE_LOCATION, "精確位置");
            put(Manifest.permission.ACCESS_MEDIA_LOCATION, "相片位置資訊");
            put(Manifest.permission.CALL_PHONE, "撥打電話");
            put(Manifest.permission.CAMERA, "相機");
            put(Manifest.permission.POST_NOTIFICATIONS, "通知");
            put(Manifest.permission.READ_EXTERNAL_STORAGE, "讀取儲存空間");
            put(Manifest.permission.READ_MEDIA_AUDIO, "音樂和音訊");
            put(Manifest.permission.READ_PHONE_STATE, "電話狀態");
            put(Manifest.permission.RECORD_AUDIO, "麥克風");
            put(Manifest.permission.WRITE_EXTERNAL_STORAGE, "寫入儲存空間");
        }
    };

    //尋找最接近的院所
    private String findNearestHospital(Location location) {
        // Returns the code of the first hospitalLocations row whose radius contains the location,
        // scanning in array order. It returns null when the location is null or no radius matches.
        // The first match wins, not the closest: a point right beside the gandau coordinates lies
        // roughly 5 km from the quavivel coordinates, which is inside quavivel's 20000 m radius,
        // so it resolves to quavivel.
        String result = null;
        if(null!=location ) {
            // The copy keeps the input's provider and other fields while latitude and longitude
            // are overwritten for each row, so the caller's Location object is not modified.
            Location targetLocation = new Location(location);

            // Each row is {code, latitude, longitude, radius in metres}. The casts below require
            // Double, Double and Float in those slots, which the literal types in the array
            // produce through autoboxing.
            for(Object[] hospitalLoc : hospitalLocations) {

                targetLocation.setLatitude((Double) hospitalLoc[1]);
                targetLocation.setLongitude((Double)hospitalLoc[2]);

                location.distanceTo(targetLocation);

                // distanceTo returns metres, the same unit as the radius; a point exactly on the
                // boundary counts as inside.
                if( location.distanceTo(targetLocation) <= (Float)hospitalLoc[3]) {
                    result = hospitalLoc[0].toString();
                    break;
                }

            }
        }
        return result;
    }

    //判斷使用者所在位置的院所
    private String detectHospital() {
        // Returns a hospital code from the cached fix. It returns null when coarse location is not
        // granted, when GPS and network providers are both off, when no provider qualifies, or
        // when no fix is cached yet.
        String result = null;
        if (ContextCompat.checkSelfPermission(MainActivity.this,
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ) {

            //如果gps網路定位開啟，則使用gps網路定位自己所在位置
            if(locationManager.isProviderEnabled
                    (LocationManager.GPS_PROVIDER)
                    ||locationManager.isProviderEnabled	(LocationManager.NETWORK_PROVIDER) ){

                Criteria criteria = new Criteria();
                // An empty Criteria with enabledOnly true yields the best currently enabled
                // provider. The choice is also kept in locationProvider, which onResume reuses.
                locationProvider = locationManager.getBestProvider(criteria, true);
                Location lastLocation = null;
                if( null!= locationProvider) {
                    // Registering here means a later fix still reaches onLocationChanged even when
                    // the cached fix below is missing or out of range; updates come every 1000 ms
                    // with no minimum distance.
                    locationManager.requestLocationUpdates ( locationProvider, 1000, 0, this);
                    // The cached fix may be stale or null. A null fix makes findNearestHospital
                    // return null, which both callers turn into the default hospital.
                    lastLocation = locationManager.getLastKnownLocation(locationProvider);
                    result = findNearestHospital(lastLocation);
                }


            }

        }

        return result;
    }

    /**
     * Raw AsyncTask that performs one GET request off the main thread and passes the response text
     * back on the main thread through onResponse. onResponse does nothing here, so the reply is
     * dropped.
     */
    public class SendRequestTask extends AsyncTask {

        /**
         * Only the first parameter is used, as the complete request URL; the client is closed once
         * the text has been read.
         */
        protected String sendRequest(String... requestParas) {
            WebAsyncExecutor client = new WebAsyncExecutor();
            String message = client.get(requestParas[0]);
            client.close();
            return message;
        }

        protected void onResponse(String xmlResult) {
        }

        protected void reportProgress(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast holds because execute was given a String[] as its varargs array, so params
            // is that same String[] at run time.
            return sendRequest((String[])params);
        }

        @Override
        protected void onPostExecute(Object s) {
            // Runs on the main thread with whatever sendRequest returned, including null.
            onResponse((String) s);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            reportProgress((Integer[]) values);
        }

    }

    @Override
    public void onLocationChanged(Location location) {
        // Only seeds the hospital the first time. If a 'hospital' row already exists, the new fix
        // is ignored, so moving never overrides a stored or menu-chosen hospital.
        String targetHospital = null;

        targetHospital = findNearestHospital(location);

        Cursor resultCursor = database.rawQuery("select paramName, paramValue FROM queryprocessParam" +
                " WHERE paramName  = ?  ", new String[] {"hospital"});

        if(resultCursor.getCount()!=0){
            resultCursor.moveToFirst();
            //原先有設定
        }
        else {

            // Null, empty and unknown codes all resolve to 'quavivel'; for example, a fix outside
            // every radius gives null and therefore the default.
            if ( targetHospital == null ) {
                //找不到，則使用預設院區
                currentHospital = "quavivel";
            }
            else {

                if(targetHospital.length()>0) {
                    if(hospitalHashMap.containsKey(targetHospital)) {
                        currentHospital = targetHospital;
                    }
                    else
                    {
                        currentHospital = "quavivel";
                    }
                }
                else {
                    currentHospital = "quavivel";
                }
            }

            //insert hospital Param
            ContentValues values = new ContentValues();
            values.put("paramName", "hospital");
            values.put("paramValue", currentHospital);

            // Insert is used because the query above found no row, which keeps the table at a
            // single 'hospital' row.
            database.insert(
                    "queryprocessParam",
                    null,
                    values);

        }

        resultCursor.close();
    }


    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {
        // The returned code is discarded. The point of the call is the requestLocationUpdates
        // inside it, which lets a later fix reach onLocationChanged.
        detectHospital();
    }

    @Override
    public void onProviderDisabled(String s) {

    }

    /**
     * Request code for the coarse-location prompt; onRequestPermissionsResult matches it as the
     * literal 11.
     */
    private static final int REQUEST_ID_ACCESS_COURSE_LOCATION = 11;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        //取得Toolbar元件
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The shared DBHelper is fetched only when this instance has none, then a writable handle
        // is opened from it. Both must exist before the hospital lookup below queries
        // queryprocessParam.
        if (databaseHelper==null) {
            databaseHelper = DBHelper.getInstance(MainActivity.this);
        }
        if (database==null) {
            database = databaseHelper.getWritableDatabase();
        }

        final SimpleDateFormat dateTimeQueryFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


        // Phone state is requested only when it is missing and
        // shouldShowRequestPermissionRationale returns false; when a rationale is due, no request
        // is made. Request code 1 matches onRequestPermissionsResult.
        if(ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED &&
                !ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.READ_PHONE_STATE)){

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
        }

        // The prompt's result arrives asynchronously, so the hospital detection further down still
        // sees the old permission state during this same onCreate.
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            // 詢問使用者開啟權限
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION},
                    REQUEST_ID_ACCESS_COURSE_LOCATION);
        }

        locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);

        // Resolution order is saved instance state first, then the stored 'hospital' row, then
        // location detection, and finally 'quavivel' when nothing else answers.
        if(savedInstanceState!=null) {
            currentHospital = savedInstanceState.getString("hospital" );
        }
        else {


            Cursor resultCursor = database.rawQuery("select paramName, paramValue FROM queryprocessParam" +
                    " WHERE paramName  = ?  ", new String[] {"hospital"});

            // Column 1 is paramValue, the second column in the select list.
            if(resultCursor.getCount()!=0){
                resultCursor.moveToFirst();
                //原先有設定
                currentHospital = resultCursor.getString(1);
            }
            else {

                // Without permission, or with both providers off, this block is skipped.
                // currentHospital then keeps its initial 'quavivel' value, which is stored below.
                if (ContextCompat.checkSelfPermission(MainActivity.this,
                        Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                    //如果gps網路定位開啟，則使用gps網路定位自己所在位置
                    if(locationManager.isProviderEnabled
                            (LocationManager.GPS_PROVIDER)
                            ||locationManager.isProviderEnabled	(LocationManager.NETWORK_PROVIDER) ){

                        // detectHospital repeats the permission and provider checks, and it
                        // registers this activity for location updates as a side effect.
                        String detectedHospital = detectHospital();
                        if ( detectedHospital == null ) {
                            //找不到，則使用預設院區
                            currentHospital = "quavivel";
                        }
                        else {

                            if(detectedHospital.length()>0) {
                                if(hospitalHashMap.containsKey(detectedHospital)) {
                                    currentHospital = detectedHospital;
                                }
                                else
                                {
                                    currentHospital = "quavivel";
                                }
                            }
                            else {
                                currentHospital = "quavivel";
                            }
                        }


                    }

                }

                //insert hospital Param
                ContentValues values = new ContentValues();
                values.put("paramName", "hospital");
                values.put("paramValue", currentHospital);

                // The resolved code is stored immediately, so later onLocationChanged calls find
                // the row and leave it unchanged.
                database.insert(
                        "queryprocessParam",
                        null,
                        values);

            }

            resultCursor.close();
        }

        ImageView imageView2 = (ImageView) findViewById(R.id.imageView2);

        GridLayout gridLayout = (GridLayout)findViewById(R.id.gridLayout);
        LinearLayout mainLinearLayout = (LinearLayout) findViewById(R.id.mainLinearLayout);

        WindowManager wm =(WindowManager)getSystemService(Context.WINDOW_SERVICE);
        // Rotation selects the grid shape and the logo variant. Portrait uses three columns and
        // logo_<code>. Both landscape rotations use ceil(children / 2) columns and logo_<code>_h;
        // for example, 7 buttons give 7/2 + 7%2 = 4 columns over two rows. Upside-down keeps the
        // layout defaults.
        int rotation = wm.getDefaultDisplay().getRotation();

        switch (rotation) {
            case  Surface.ROTATION_0:

                int childCount = gridLayout.getChildCount();
                gridLayout.setColumnCount(3);

                // getIdentifier builds the resource name at run time, so 'tyvh' looks up mipmap
                // logo_tyvh; a name with no matching resource yields id 0.
                imageView2.setImageResource(getResources().getIdentifier(
                        "logo_"+currentHospital , "mipmap", getPackageName()));
                break;

            //ROTATION_270
            case  Surface.ROTATION_270:

                gridLayout.setColumnCount(gridLayout.getChildCount() / 2 + gridLayout.getChildCount() % 2);
                imageView2.setImageResource(getResources().getIdentifier(
                        "logo_"+currentHospital + "_h", "mipmap", getPackageName()));
                break;

            //ROTATION_90
            case  Surface.ROTATION_90:

                gridLayout.setColumnCount(gridLayout.getChildCount() / 2 + gridLayout.getChildCount() % 2);
                imageView2.setImageResource(getResources().getIdentifier(
                        "logo_"+currentHospital + "_h", "mipmap", getPackageName()));
                break;

            //ROTATION_180
            case  Surface.ROTATION_180:
                break;

        }


        progressButton = (Button) findViewById(R.id.imageButton3);
        if(!progressButton.hasOnClickListeners()) {
            progressButton.setOnClickListener(new Button.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Checks the third drawer item and nav_slideshow, so the drawer matches the
                    // screen being opened.
                    navigationView.getMenu().getItem(2).setChecked(true);
                    navigationView.setCheckedItem(R.id.nav_slideshow);

                    Intent i = new Intent(MainActivity.this, ProgressMainActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("hospital", currentHospital);
                    bundle.putParcelable("oauthParcelable", oauthParcelable);
                    i.putExtras(bundle);
                    // With NEW_TASK and CLEAR_TOP, activities above an existing instance of the
                    // target are removed, and REORDER_TO_FRONT brings an existing instance
                    // forward. Every target receives the hospital code and OAuth data so it works
                    // for the same hospital and member.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                    startActivity(i);
                }
            });
        }

        queryButton = (Button) findViewById(R.id.imageButton1);
        if(!queryButton.hasOnClickListeners()) {
            queryButton.setOnClickListener(new Button.OnClickListener() {

                @Override
                public void onClick(View v) {
                    navigationView.getMenu().getItem(0).setChecked(true);
                    navigationView.setCheckedItem(R.id.nav_camera);

                    Intent i = new Intent(MainActivity.this, QueryRegMainActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("hospital", currentHospital);
                    bundle.putParcelable("oauthParcelable", oauthParcelable);
                    // 'action' selects the target's mode. The same PatientInfoMainActivity is
                    // opened with 'find' by the gallery button and with 'examfind' by the exam
                    // button.
                    bundle.putString("action", "query");
                    i.putExtras(bundle);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(i);
                }
            });
        }

        galleryButton = (Button) findViewById(R.id.imageButton2);
        if(!galleryButton.hasOnClickListeners()) {
            galleryButton.setOnClickListener(new Button.OnClickListener() {

                @Override
                public void onClick(View v) {
                    navigationView.getMenu().getItem(1).setChecked(true);
                    navigationView.setCheckedItem(R.id.nav_gallery);

                    Intent i = new Intent(MainActivity.this, PatientInfoMainActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("hospital", currentHospital);
                    bundle.putParcelable("oauthParcelable", oauthParcelable);
                    bundle.putString("action", "find");
                    i.putExtras(bundle);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // NO_HISTORY keeps the opened screen out of the back stack once the user
                    // leaves it.
                    i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

                    i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(i);
                }
            });
        }

        regResultButton = (Button) findViewById(R.id.imageButton5);
        if(!regResultButton.hasOnClickListeners()) {
            regResultButton.setOnClickListener(new Button.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Turns this hospital's locally stored registrations into comma-separated
                    // strings and opens the result list, or shows an alert when there are none.
                    ArrayList<String> chkRegMessageList = new ArrayList<String>();

                    // Reopened if it was cleared; a readable handle is enough because this handler
                    // only runs a query.
                    if (database==null) {
                        database = databaseHelper.getReadableDatabase();
                    }


                    final SimpleDateFormat dateQueryFormat = new SimpleDateFormat("yyyy-MM-dd");
                    final SimpleDateFormat dateTimeQueryFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    SimpleDateFormat dateFormatTempToString = new SimpleDateFormat("yyyyMMdd");
                    Cursor resultCursor;

                    //查詢近三個月的掛號資料
                    Calendar cal = Calendar.getInstance();
                    // The cutoff is today minus one calendar month, compared against
                    // date(regDate). On the 15th it is the 15th of the previous month, and on the
                    // 31st after a 30-day month Calendar clamps it to the 30th. Rows for other
                    // hospitals are filtered out by the bound hospital argument.
                    cal.add(Calendar.MONTH, -1);

                    resultCursor = database.rawQuery(
                            "SELECT _ID, regClassNo , regClassName , userId , userBirth , sectCode , sectName , sectRoom , docId , docName , regNo , regDate , hospital, phoneNum, posttime , currenttime , note " +
                                    " FROM regresult " +
                                    " WHERE  date(regDate) >= '" + dateQueryFormat.format(cal.getTime()) + "'  " +
                                    "  AND  hospital = ?  " +
                                    " ORDER BY _ID DESC"
                            ,
                            new String[]{currentHospital});

                    if (resultCursor.getCount() != 0) {
                            resultCursor.moveToFirst();

                            String tempString;

                            // Rows come newest first by _ID. Each row becomes one string with
                            // these fields in order: OK00, sectCode, sectName, sectRoom, docName,
                            // regNo, birth date as yyyyMMdd, registration date as yyyyMMdd,
                            // hospital display name, 0, an empty field, and the decoded userId.
                            for (int i = 0; i < resultCursor.getCount(); i++) {

                                // userBirth and userId are stored Base64-encoded and pass through
                                // KeyHelper.decryptBase64, then are read as UTF-8. userBirth and
                                // regDate must parse as yyyy-MM-dd HH:mm:ss before being
                                // reformatted.
                                try {
                                    //comma seperated String

                                tempString =  "OK00," +
                                    resultCursor.getString(5) + "," +
                                    resultCursor.getString(6) + "," +
                                    resultCursor.getString(7) + "," +
                                    resultCursor.getString(9)+ "," +
                                    resultCursor.getString(10)+ "," +
                                    dateFormatTempToString.format(dateTimeQueryFormat.parse(new String(KeyHelper.decryptBase64(MainActivity.this, resultCursor.getString(4)), "UTF-8"))) + "," +
                                    dateFormatTempToString.format(dateTimeQueryFormat.parse(resultCursor.getString(11))) + "," +
                                    hospitalHashMap.get(resultCursor.getString(12)) + "," +
                                    "0," ;

                                tempString = tempString + "," + new String(KeyHelper.decryptBase64(MainActivity.this, resultCursor.getString(3)), "UTF-8");

                                chkRegMessageList.add(tempString);

                                } catch (ParseException | UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                // The advance sits outside the try, so a row that fails to parse
                                // or decode is logged and left out while the remaining rows are
                                // still processed.
                                resultCursor.moveToNext();
                            } // end for
                    }

                    resultCursor.close();

                    // Only a non-empty list opens QueryRegResultScrollActivity; the 'dbfind'
                    // action marks the strings as coming from the local table rather than a
                    // lookup.
                    if (null != chkRegMessageList && chkRegMessageList.size() > 0) {
                        Intent i = new Intent(MainActivity.this, QueryRegResultScrollActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("action", "dbfind");
                        bundle.putStringArrayList("ResultStringArrayList", chkRegMessageList);


                        bundle.putString("hospital", currentHospital);
                        bundle.putParcelable("oauthParcelable", oauthParcelable);
                        i.putExtras(bundle);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

                        i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                        startActivity(i);

                    } else {
                        new AlertDialog.Builder(MainActivity.this)
                                .setTitle("") //設定標題
                                .setMessage("目前手機無任何該院掛號資料。")
                                .setIcon(android.R.drawable.ic_dialog_alert) //設定圖示
                                .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }) //設定確認鈕
                                .create() //建立對話方塊物件
                                .show(); //顯示對話方塊
                    }
                }
            });
        }


        recordButton = (Button) findViewById(R.id.imageButton4);
        if(!recordButton.hasOnClickListeners()) {
            recordButton.setOnClickListener(new Button.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Unlike the other buttons, this one neither changes the drawer's checked item
                    // nor adds NEW_TASK or CLEAR_TOP; it adds only REORDER_TO_FRONT.
                    Intent i = new Intent(MainActivity.this, RecordMainActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("hospital", currentHospital);
                    bundle.putParcelable("oauthParcelable", oauthParcelable);
                    i.putExtras(bundle);
                    i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(i);
                }
            });
        }

        examButton = (Button) findViewById(R.id.imageButton7);
        if(!examButton.hasOnClickListeners()) {
            examButton.setOnClickListener(new Button.OnClickListener() {

                @Override
                public void onClick(View v) {
                    //目前只有預設院區提供此檢查預約資料。
                    if("quavivel".equalsIgnoreCase(currentHospital) || "gandau".equalsIgnoreCase(currentHospital) ) {
                        // The exam screen has no drawer entry, so every drawer item is unchecked
                        // before it opens.
                        for (int menuIndex = 0; menuIndex < navigationView.getMenu().size(); menuIndex++) {
                            navigationView.getMenu().getItem(menuIndex).setChecked(false);
                        }

                        Intent i = new Intent(MainActivity.this, PatientInfoMainActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("hospital", currentHospital);
                        bundle.putParcelable("oauthParcelable", oauthParcelable);
                        bundle.putString("action", "examfind");
                        i.putExtras(bundle);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

                        i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                        startActivity(i);
                    }
                    else {
                        // Any other hospital gets an informational alert and the user stays on
                        // this screen.
                        new AlertDialog.Builder(MainActivity.this)
                                .setTitle("") //設定標題
                                .setMessage("目前暫時不提供此功能。")
                                .setIcon(android.R.drawable.ic_dialog_alert) //設定圖示
                                .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {


                                    }
                                }) //設定確認鈕
                                .create() //建立對話方塊物件
                                .show(); //顯示對話方塊

                    }
                }
            });
        }


        aboutButton = (Button) findViewById(R.id.imageButtonB);
        if(!aboutButton.hasOnClickListeners()) {
            aboutButton.setOnClickListener(new Button.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The about screen also has no drawer entry, so all items are unchecked first.
                    for (int menuIndex = 0; menuIndex < navigationView.getMenu().size(); menuIndex++) {
                        navigationView.getMenu().getItem(menuIndex).setChecked(false);
                    }

                    Intent i = new Intent(MainActivity.this, ZAboutActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("hospital", currentHospital);
                    bundle.putParcelable("oauthParcelable", oauthParcelable);
                    i.putExtras(bundle);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

                    i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                    startActivity(i);

                }
            });
        }


        // Both branches log an empty message; the receiver only reads the sentTokenToServer flag
        // from the default preferences.
        registrationReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // 判斷有無接收 Token 值
                if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("sentTokenToServer", false)) {
                    Log.i("MainActivity", "");
                } else {
                    Log.i("MainActivity", "");
                }
            }
        };

        // Start IntentService to register this application
        Intent intent = new Intent(this, RegistrationIntentService.class);

        // 啟動 RegistrationIntentService 服務
        startService(intent);

        //選單
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's navigation button to the drawer; syncState aligns the
        // indicator with the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);

        // Read before the listener is built, because the listener receives the parcelable at
        // construction.
        oauthParcelable = getIntent().getParcelableExtra("oauthParcelable");
        navigationViewOnNavigationItemSelectedListener = new MainNavigationViewOnNavigationItemSelectedListener(this, currentHospital, oauthParcelable);
        navigationView.setNavigationItemSelectedListener(navigationViewOnNavigationItemSelectedListener);

        // Every drawer item starts unchecked; the buttons check the matching item when they open
        // its screen.
        for (int menuIndex = 0; menuIndex < navigationView.getMenu().size(); menuIndex++) {
            navigationView.getMenu().getItem(menuIndex).setChecked(false);
        }

        View header=navigationView.getHeaderView(0);

        navHeaderButton = (ImageButton)header.findViewById(R.id.imageButton);
        if(!navHeaderButton.hasOnClickListeners()) {
            navHeaderButton.setOnClickListener(new Button.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The welcome request is attempted only when a network is connected or
                    // connecting; otherwise the tap does nothing.
                    ConnectivityManager connMgr = (ConnectivityManager)
                            v.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                    if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {

                        try {
                            TelephonyManager telephonyManager =
                                    (TelephonyManager) v.getContext().getSystemService(Context.TELEPHONY_SERVICE);
                            String deviceID = "";
                            // getDeviceId needs READ_PHONE_STATE. A SecurityException is swallowed
                            // and leaves deviceID empty, which skips the request below.
                            try {
                                if (null != telephonyManager && telephonyManager.getDeviceId() != null &&
                                        telephonyManager.getDeviceId().length() > 0) {
                                    deviceID = telephonyManager.getDeviceId();
                                }
                            } catch (SecurityException se) {
                            }

                            if (deviceID != null && deviceID.length() > 0) {

                                // The request is fire-and-forget because
                                // SendRequestTask.onResponse ignores the reply. The URL carries
                                // the device id, the hospital code and a welcome text naming the
                                // hospital from hospitalHashMap.
                                SendRequestTask newRequest = new SendRequestTask();
                                AsyncTask asyncTask = newRequest.execute(new String[]{
                                        "http://m.hospital.example:8080/MobileWeb/gcm/send.do?phonenum=" + deviceID +
                                                "&hospital="+currentHospital+
                                                "&sys=QueryProcess&context=歡迎" + deviceID + "加入" + hospitalHashMap.get(currentHospital) + "！"});

                            }

                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        }
                    }
                }});
        }

        // 網路會員登入: the header's member line leads into the member area
        showMember();
        // Tapping the member line runs openMemberArea, which first launches sign-in when no
        // account of this app's type exists.
        header.findViewById(R.id.textLoginView).setOnClickListener(v -> openMemberArea());

        //版本更新檢查
        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // Registered with this activity as scope, so the Task API drops the listener when the
        // activity stops; a fetch finishing after that is not handled.
        firebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(this, new ForceUpdateListener(this, firebaseRemoteConfig));
    }

    /**
     * Opens ProgressMainActivity with no extras, unlike the progress button, which also passes the
     * hospital code and OAuth data.
     */
    public void button3onClick(View view) {
        startActivity(new Intent(MainActivity.this, ProgressMainActivity.class));
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only when the drawer is closed does back reach the
        // default handling.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        // currentHospital is reloaded from the stored 'hospital' row so the checked item and title
        // match the table; when no row exists the field keeps its value.
        if (database == null) {
            database = databaseHelper.getWritableDatabase();
        }

        final SimpleDateFormat dateTimeQueryFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Cursor resultCursor = database.rawQuery(
                "select paramName, paramValue FROM queryprocessParam" +
                        " WHERE paramName  = ?  ",
                new String[] {"hospital"});

        if(resultCursor.getCount()!=0){
            resultCursor.moveToFirst();
            //原先有設定
            currentHospital = resultCursor.getString(1);
        }
        resultCursor.close();

        String[] hospitalGroup = getResources().getStringArray(R.array.hospitalgroup);
        MenuItem temp  = menu.findItem(R.id.hospitalvghtpe);

        // Menu ids are named hospital<code>, except that quavivel maps to hospitalvghtpe; for
        // example, 'vhct' looks up R.id.hospitalvhct.
        MenuItem itemlocal  = menu.findItem(getResources().getIdentifier(
                "hospital"+("quavivel".equalsIgnoreCase(currentHospital) ? "vghtpe" : currentHospital),  "id", getPackageName() ));

        // hospitalgroup indices follow the same hospital order as the menu, from index 0 for
        // quavivel to 8 for gandau. A code matching no branch leaves the title unchanged.
        if("quavivel".equalsIgnoreCase(currentHospital) ) {
            this.setTitle(hospitalGroup[0] +  this.getResources().getString(R.string.app_namepart));
        }
        else if("tyvh".equalsIgnoreCase(currentHospital) ) {
            this.setTitle(hospitalGroup[1] +  this.getResources().getString(R.string.app_namepart));
        }
        else if("vhct".equalsIgnoreCase(currentHospital) ) {
            this.setTitle(hospitalGroup[2] +  this.getResources().getString(R.string.app_namepart));
        }
        else if("ysvh".equalsIgnoreCase(currentHospital) ) {
            this.setTitle(hospitalGroup[3] +  this.getResources().getString(R.string.app_namepart));
        }
        else if("savh".equalsIgnoreCase(currentHospital) ) {
            this.setTitle(hospitalGroup[4] +  this.getResources().getString(R.string.app_namepart));
        }
        else if("vhyl".equalsIgnoreCase(currentHospital) ) {
            this.setTitle(hospitalGroup[5] +  this.getResources().getString(R.string.app_namepart));
        }
        else if("vhtt".equalsIgnoreCase(currentHospital) ) {
            this.setTitle(hospitalGroup[6] +  this.getResources().getString(R.string.app_namepart));
        }
        else if("flvh".equalsIgnoreCase(currentHospital) ) {
            this.setTitle(hospitalGroup[7] +  this.getResources().getString(R.string.app_namepart));
        }
        else if("gandau".equalsIgnoreCase(currentHospital) ) {
            this.setTitle(hospitalGroup[8] +  this.getResources().getString(R.string.app_namepart));
        }

        // The matched item is checked and remembered in selectedMenuItem.
        itemlocal.setChecked(true);
        selectedMenuItem = itemlocal;

        return true;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // DBHelper is shared by every screen, so only the references are dropped.
        database = null;
        // With both references cleared, ForceUpdateListener's null checks fetch the helper and
        // reopen the database if its callbacks run afterwards.
        databaseHelper = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Hospital items switch currentHospital, the title, the logo, the stored 'hospital' row
        // and drawer visibility. Any other item returns true immediately without calling super.
        boolean result = true;

        String hospitalGroup[] = getResources().getStringArray(R.array.hospitalgroup);

        int itemId = item.getItemId();
        if (itemId == R.id.hospitalvghtpe) {
                // Each branch sets the code and takes the title from the same hospitalgroup index
                // that onCreateOptionsMenu uses for that code.
                item.setChecked(!item.isChecked());
                currentHospital = "quavivel";
                this.setTitle(hospitalGroup[0] +  this.getResources().getString(R.string.app_namepart));
        } else if (itemId == R.id.hospitaltyvh) {
                item.setChecked(!item.isChecked());
                currentHospital = "tyvh";
                this.setTitle(hospitalGroup[1] +  this.getResources().getString(R.string.app_namepart));
        } else if (itemId == R.id.hospitalvhct) {
                item.setChecked(!item.isChecked());
                currentHospital = "vhct";
                this.setTitle(hospitalGroup[2] +  this.getResources().getString(R.string.app_namepart));
        } else if (itemId == R.id.hospitalysvh) {
                item.setChecked(!item.isChecked());
                currentHospital = "ysvh" ;
                this.setTitle(hospitalGroup[3] +  this.getResources().getString(R.string.app_namepart));
        } else if (itemId == R.id.hospitalsavh) {
                item.setChecked(!item.isChecked());
                currentHospital = "savh" ;
                this.setTitle(hospitalGroup[4] +  this.getResources().getString(R.string.app_namepart));
        } else if (itemId == R.id.hospitalvhyl) {
                item.setChecked(!item.isChecked());
                currentHospital = "vhyl";
                this.setTitle(hospitalGroup[5] +  this.getResources().getString(R.string.app_namepart));
        } else if (itemId == R.id.hospitalvhtt) {
                item.setChecked(!item.isChecked());
                currentHospital = "vhtt" ;
                this.setTitle(hospitalGroup[6] +  this.getResources().getString(R.string.app_namepart));
        } else if (itemId == R.id.hospitalflvh) {
                item.setChecked(!item.isChecked());
                currentHospital = "flvh" ;
                this.setTitle(hospitalGroup[7] +  this.getResources().getString(R.string.app_namepart));
        } else if (itemId == R.id.hospitalgandau) {
                item.setChecked(!item.isChecked());
                currentHospital = "gandau" ;
                this.setTitle(hospitalGroup[8] +  this.getResources().getString(R.string.app_namepart));
        } else {
                return result;
        }


        ImageView imageView2 = (ImageView) findViewById(R.id.imageView2);
        Button aboutButton = (Button) findViewById(R.id.imageButtonB);

        WindowManager wm =(WindowManager)getSystemService(Context.WINDOW_SERVICE);
        int rotation = wm.getDefaultDisplay().getRotation();

        // Only the logo is refreshed here; the grid column count set in onCreate is left
        // unchanged.
        switch (rotation) {
            case  Surface.ROTATION_0:
                imageView2.setImageResource(getResources().getIdentifier(
                        "logo_"+currentHospital , "mipmap", getPackageName()));

                break;

            //ROTATION_90
            case  Surface.ROTATION_90:

                imageView2.setImageResource(getResources().getIdentifier(
                        "logo_"+currentHospital + "_h", "mipmap", getPackageName()));
                break;

            //ROTATION_270
            case  Surface.ROTATION_270:

                imageView2.setImageResource(getResources().getIdentifier(
                        "logo_"+currentHospital + "_h", "mipmap", getPackageName()));
                break;
            //ROTATION_180
            case  Surface.ROTATION_180:
                break;

        }


        if (null==database) {
            database = databaseHelper.getWritableDatabase();
        }

        Cursor resultCursor = database.rawQuery(
                "select paramName, paramValue FROM queryprocessParam" +
                        " WHERE paramName  = ?  ",
                new String[] {"hospital"});

        // The single 'hospital' row is updated when it exists and inserted otherwise. The choice
        // then survives restarts, and onLocationChanged no longer replaces it.
        if(resultCursor.getCount()!=0){

            ContentValues values = new ContentValues();
            values.put("paramName", "hospital");
            values.put("paramValue", currentHospital);

            long affectedRow = database.update(
                    "queryprocessParam",
                    values,
                    " paramName = 'hospital' ",
                    null);

        }
        else {

            ContentValues values = new ContentValues();
            values.put("paramName", "hospital");
            values.put("paramValue", currentHospital);

            database.insert(
                    "queryprocessParam",
                    null,
                    values);

        }

        resultCursor.close();
        // Refreshes drawer visibility and pushes the new code into the navigation listener before
        // the default menu handling runs.
        showNavigationItems();

        result = super.onOptionsItemSelected(item);

        return result;

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Restores what onSaveInstanceState wrote; onResume runs after this and reloads
        // currentHospital from the preferences.
        currentHospital = savedInstanceState.getString("hospital");
        checkVersion = savedInstanceState.getBoolean("checkVersion" );

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Register registrationReceiver to receive messages.
        LocalBroadcastManager.getInstance(this).registerReceiver(registrationReceiver,
                new IntentFilter("registrationComplete"));

        // Updates are re-registered only with the provider detectHospital chose earlier; the
        // provider is not re-evaluated here, and onPause removes the updates again.
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            if(locationProvider !=null){
                //當座標改變1000毫秒或者1公尺的時候執行更新。
                locationManager.requestLocationUpdates (locationProvider, 1000, 1, this);
            }
        }

        //setup local variables.
        preferences = this.getPreferences(MODE_PRIVATE);
        // currentHospital is taken from the activity's own preferences, which onPause writes,
        // defaulting to 'quavivel' when nothing has been saved.
        currentHospital = preferences.getString("hospital","quavivel");
        checkVersion = preferences.getBoolean("checkVersion.",false);

        // Relies on navigationView and its listener from onCreate, which always runs before
        // onResume.
        showNavigationItems();

    }

    @Override
    protected void onPause() {
        // Unregistering here pairs with the registration in onResume, so the receiver is never
        // registered twice.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(registrationReceiver);

        super.onPause();

        // removeUpdates needs the same listener instance that was registered, which is this
        // activity.
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            //暫停更新位置訊息
            locationManager.removeUpdates(this);
        }

        // save instance variables.
        preferences = this.getPreferences(MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        preferencesEditor.putString("hospital", currentHospital);

        preferencesEditor.putBoolean("checkVersion", checkVersion);
        // commit writes synchronously, so the values are stored before the paused process can be
        // killed.
        preferencesEditor.commit();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode ,String[] permissions, int[] grantResults) {
        // Both cases only log the outcome. An empty grantResults array, as with a cancelled
        // prompt, falls into the denied branch.
        switch (requestCode) {
            case 1: { //READ_PHONE_STATE

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Permission granted!
                    Log.i("MainActivity", "The Permission granted!");
                } else {

                    // Permission denied!
                    Log.i("MainActivity", "The Permission NOT granted!");
                }
                break;
            }
            case 11: { //REQUEST_ID_ACCESS_COURSE_LOCATION:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission granted
                    Log.i("MainActivity", "The Permission granted!");
                } else {
                    // Permission denied
                    Log.i("MainActivity", "The Permission NOT granted!");
                }
                break;
            }


        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // These keys are read back in onCreate's savedInstanceState branch and in
        // onRestoreInstanceState.
        savedInstanceState.putString("hospital", currentHospital);
        savedInstanceState.putBoolean("checkVersion", checkVersion);

    }

    //依院區顯示選單項目，與其他選單頁相同
    private void showNavigationItems() {
        // For example, 'vhct' shows financeInfo and financePayList but hides expertise, share and
        // surgery, while 'quavivel' shows all five. The nfc, webrtc and drug-alarm items are
        // hidden for every hospital.
        boolean quavivel = "quavivel".equalsIgnoreCase(currentHospital);
        boolean finance = quavivel || "vhct".equalsIgnoreCase(currentHospital) || "gandau".equalsIgnoreCase(currentHospital);
        navigationView.getMenu().findItem(R.id.nav_expertise).setVisible(quavivel);
        navigationView.getMenu().findItem(R.id.nav_share).setVisible(quavivel);
        navigationView.getMenu().findItem(R.id.nav_surgery).setVisible(quavivel);
        navigationView.getMenu().findItem(R.id.financeInfo).setVisible(finance);
        navigationView.getMenu().findItem(R.id.financePayList).setVisible(finance);
        navigationView.getMenu().findItem(R.id.nav_nfc).setVisible(false);
        navigationView.getMenu().findItem(R.id.nav_webrtc).setVisible(false);
        navigationView.getMenu().findItem(R.id.switch_menu_drugalarm).setVisible(false);
        navigationViewOnNavigationItemSelectedListener.setHospital(currentHospital);
        navigationViewOnNavigationItemSelectedListener.setOauthParcelable(oauthParcelable);
    }

    //選單標頭的會員列：與其他選單頁相同，遮蔽帳號中段並加上會員編號
    private void showMember() {
        TextView loginView = navigationView.getHeaderView(0).findViewById(R.id.textLoginView);
        // Without a parcelable, or with an empty username, the line shows the sign-in prompt.
        String name = oauthParcelable == null ? null : oauthParcelable.getUsername();
        if (name == null || name.length() <= 0) {
            loginView.setText("網路會員登入");
        } else {
            // A name with no '@' after its first character and at least 7 characters has
            // characters 3 to 6 replaced by four dots, so 'abcdefghij' becomes 'abc●●●●hij'. A
            // positive seqNo adds a logout line with the number zero-padded to five digits, so 42
            // becomes 00042.
            loginView.setText((name.indexOf("@") <= 0 && name.length() >= 7 ? name.substring(0, 3) + "●●●●" + name.substring(7) : name)
                    + (oauthParcelable.getSeqNo() > 0 ? "\n會員登出(編號" + String.format("%05d", oauthParcelable.getSeqNo()) + ")" : ""));
        }
    }

    //已登入(裝置上的帳號)：以該帳號的會員進入會員專區；未登入：先經本程式的帳號驗證器登入
    private void openMemberArea() {
        AccountManager accountManager = AccountManager.get(this);
        // Only the first account of this app's account type is used.
        Account[] accounts = accountManager.getAccountsByType("tw.com.quariren.QUAVIVEL");
        if (accounts.length == 0) {
            // the intent AccountManager.addAccount gets from this authenticator on a device
            memberSignIn.launch(new VghAccountAuthenticator(this).addAccount(null, "tw.com.quariren.QUAVIVEL", "user_info", null, null).getParcelable("intent"));
            // The sign-in result comes back through memberSignIn, which calls this method again
            // once an account exists.
            return;
        }
        // seqNo is stored as text; a missing value becomes 0, which showMember treats as having no
        // member number.
        String seqNo = accountManager.getUserData(accounts[0], LoginActivity.PARAM_SEQNO);
        Date expireDate = new Date();
        // If parsing fails, expireDate keeps the current time it was initialised with.
        try {
            expireDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(accountManager.getUserData(accounts[0], LoginActivity.PARAM_EXPIRE_DATE));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The parcelable is built from the account's stored password, the cached 'user_info' token
        // (peekAuthToken does not fetch a new one), the refresh token and the user id, together
        // with a fixed bearer type and fixed scopes.
        oauthParcelable = new OAuthParcelable(seqNo == null ? 0 : Integer.parseInt(seqNo), accounts[0].name,
                accountManager.getPassword(accounts[0]), accountManager.peekAuthToken(accounts[0], "user_info"), "bearer",
                accountManager.getUserData(accounts[0], LoginActivity.PARAM_REFERSH_TOKEN),
                accountManager.getUserData(accounts[0], LoginActivity.PARAM_USERIDNO), expireDate, null, null,
                new String[]{"read", "write", "user_info", "all"});
        // The header, the navigation listener and the MemMainActivity started next all receive the
        // same new parcelable.
        showMember();
        navigationViewOnNavigationItemSelectedListener.setOauthParcelable(oauthParcelable);
        Intent i = new Intent(MainActivity.this, MemMainActivity.class);
        i.putExtra("hospital", currentHospital);
        i.putExtra("oauthParcelable", oauthParcelable);
        startActivity(i);
    }

    /**
     * Package-level static accessors through which ForceUpdateListener reads and writes this
     * activity's private state.
     */
    static DBHelper getDbHelper(MainActivity activity) { return activity.databaseHelper; }
    static void setDbHelper(MainActivity activity, DBHelper dbHelper) { activity.databaseHelper = dbHelper; }
    static SQLiteDatabase getDatabase(MainActivity activity) { return activity.database; }
    static void setDatabase(MainActivity activity, SQLiteDatabase database) { activity.database = database; }
    static boolean isForceUpdateRequired(MainActivity activity) { return activity.forceUpdateRequired; }
    static void setForceUpdateRequired(MainActivity activity, boolean required) { activity.forceUpdateRequired = required; }
    static long getForceUpdateCurrentVersion(MainActivity activity) { return activity.forceUpdateCurrentVersion; }
    static void setForceUpdateCurrentVersion(MainActivity activity, long version) { activity.forceUpdateCurrentVersion = version; }
    static String getForceUpdateStoreUrl(MainActivity activity) { return activity.forceUpdateStoreUrl; }
    static void setForceUpdateStoreUrl(MainActivity activity, String url) { activity.forceUpdateStoreUrl = url; }
    static String getForceUpdateDialogTitle(MainActivity activity) { return activity.forceUpdateDialogTitle; }
    static void setForceUpdateDialogTitle(MainActivity activity, String title) { activity.forceUpdateDialogTitle = title; }
    static String getForceUpdateDialogMessage(MainActivity activity) { return activity.forceUpdateDialogMessage; }
    static void setForceUpdateDialogMessage(MainActivity activity, String message) { activity.forceUpdateDialogMessage = message; }
    static void setQuestionnaireAlertDone(MainActivity activity, boolean done) { activity.questionnaireAlertDone = done; }
    static void setQuestionnaireAlertUrl(MainActivity activity, String url) { activity.questionnaireAlertUrl = url; }
    static InstallStateUpdatedListener getInstallStateListener(MainActivity activity) { return activity.installStateListener; }
    static void setInstallStateListener(MainActivity activity, InstallStateUpdatedListener listener) { activity.installStateListener = listener; }

    // 內部校版本更新提醒
    static class ForceUpdateListener implements OnCompleteListener<Boolean> {
        /**
         * Holds a strong reference to the activity for as long as the task or the update listener
         * keeps this object.
         */
        final MainActivity mainActivity;
        final FirebaseRemoteConfig firebaseRemoteConfig;

        public ForceUpdateListener(MainActivity mainActivity, FirebaseRemoteConfig firebaseRemoteConfig){
            this.mainActivity = mainActivity;
            this.firebaseRemoteConfig = firebaseRemoteConfig;
        }
        void handleInstallState(final AppUpdateManager updateManager, final InstallState state)
        {
            // Any other status leaves the listener registered, so later state changes still arrive
            // here.
            InstallState installState = state ;
            // Status codes 5 and 6 end the flow without further work; 4 also re-arms the query alarms.
            // In each case the listener is removed so it fires only once per update.
            if ( (installState).installStatus() == 5 ){
                InstallStateUpdatedListener listener = MainActivity.getInstallStateListener(mainActivity);
                updateManager.unregisterListener(listener);
            } else if ((installState).installStatus() == 6) {
                InstallStateUpdatedListener listener = MainActivity.getInstallStateListener(mainActivity);
                updateManager.unregisterListener(listener);
            } else if ((installState).installStatus() == 4) {
                //更新完成 - 開啟 查詢快訊 提醒查詢任務
                if( MainActivity.getDbHelper(mainActivity) == null ){
                    // After an update, the database may not be open yet, so it is opened before the
                    // alarms are scheduled from it.
                    MainActivity.setDbHelper(mainActivity, DBHelper.getInstance(mainActivity));
                }
                if( MainActivity.getDatabase(mainActivity) == null ){
                    MainActivity.setDatabase(mainActivity, MainActivity.getDbHelper(mainActivity).getWritableDatabase());
                }
                // The query alarms are rebuilt from the database once the update completes, using
                // the handle opened just above.
                QDAlarm.setQDAlarmAll( mainActivity, MainActivity.getDatabase(mainActivity) );
                InstallStateUpdatedListener listener = MainActivity.getInstallStateListener(mainActivity);
                updateManager.unregisterListener(listener);
            }
        }

        @Override
        public void onComplete(Task<Boolean> task) {
            // This runs only when the fetch task succeeded. On failure, the values the activity
            // already holds are used unchanged for the version comparison below.
            if (task.isSuccessful()) {
                // Remote Config getters return the activated value, or the in-app default when
                // there is none; for a key with no default at all, that is false, 0 or an empty
                // string.
                MainActivity.setForceUpdateRequired( mainActivity, firebaseRemoteConfig.getBoolean( "android_force_update_required" ) );

                // 先讀取已啟用的設定，沒有再讀取預設值
                long currentVersion = firebaseRemoteConfig.getLong( "android_force_update_current_version" );
                MainActivity.setForceUpdateCurrentVersion( mainActivity, currentVersion );

                firebaseRemoteConfig.getString( "android_force_update_store_url" );
                // An empty remote string falls back to the package name. The update button then treats
                // any value not starting with "http" as a package id for a market link.
                MainActivity.setForceUpdateStoreUrl( mainActivity, firebaseRemoteConfig.getString( "android_force_update_store_url" ).length() > 0 ?
                        firebaseRemoteConfig.getString( "android_force_update_store_url" ) : "tw.com.quariren.QUAVIVEL");
                firebaseRemoteConfig.getString( "android_force_update_dialog_title" );
                MainActivity.setForceUpdateDialogTitle( mainActivity, firebaseRemoteConfig.getString( "android_force_update_dialog_title" ).length() > 0 ?
                        firebaseRemoteConfig.getString( "android_force_update_dialog_title" ) : "系統重大更新");
                firebaseRemoteConfig.getString( "android_force_update_dialog_message" );
                MainActivity.setForceUpdateDialogMessage( mainActivity, firebaseRemoteConfig.getString( "android_force_update_dialog_message" ).length() > 0 ?
                        firebaseRemoteConfig.getString( "android_force_update_dialog_message" ) : "系統發現重大更新，請您務必配合更新。");
                // When the remote check flag is false, the questionnaire reminder is marked done. A
                // true flag leaves the current state untouched rather than resetting it.
                if( !firebaseRemoteConfig.getBoolean( "android_questionnaireAlert_check" ) ){
                    MainActivity.setQuestionnaireAlertDone(mainActivity, true);
                }
                firebaseRemoteConfig.getString( "android_questionnaireAlert_url" );
                // The questionnaire URL is kept only on the activity; unlike the force-update
                // values, it is not written to queryprocessParam.
                MainActivity.setQuestionnaireAlertUrl( mainActivity, firebaseRemoteConfig.getString( "android_questionnaireAlert_url" ).length() > 0 ?
                    firebaseRemoteConfig.getString( "android_questionnaireAlert_url" ) : "https://m.hospital.example:6443/QUES/q/587/app?u=0");

                // The helper and the database are created lazily because this callback may run before
                // the activity has opened them.
                if( MainActivity.getDbHelper(mainActivity) == null ){
                    MainActivity.setDbHelper(mainActivity, DBHelper.getInstance(mainActivity));
                }
                if( MainActivity.getDatabase(mainActivity) == null ){
                    MainActivity.setDatabase(mainActivity, MainActivity.getDbHelper(mainActivity).getWritableDatabase());
                }

                // Each remote value is written to the queryprocessParam table as a name/value row.
                // Existence is checked first so each name keeps a single row, updated in place or
                // inserted once.
                String paramName = "firebaseForceUpdate";
                // 先查詢是否有資料
                Cursor cursor = MainActivity.getDatabase(mainActivity).rawQuery(
                        "select paramName, paramValue " +
                                "FROM queryprocessParam " +
                                "WHERE paramName  = ?  ",
                        new String[]{paramName}
                );

                if (cursor.getCount() != 0) {
                    ContentValues updateValues = ContentValuesUtil.of(
                        "paramName", paramName );
                    // Values are stored as text, so the boolean becomes "true" or "false" and the
                    // version becomes its decimal string.
                    updateValues.put("paramValue", String.valueOf( MainActivity.isForceUpdateRequired( mainActivity ) ));
                        // The update matches the row by its name in the WHERE clause, with the new
                        // text value in paramValue.
                        MainActivity.getDatabase(mainActivity).update(
                            "queryprocessParam",
                            updateValues,
                            " paramName = 'firebaseForceUpdate' ",
                            null
                        );
                } else {
                    ContentValues insertValues = ContentValuesUtil.of(
                        "paramName", paramName
                    );
                    insertValues.put("paramValue", String.valueOf( MainActivity.isForceUpdateRequired( mainActivity ) ));
                    MainActivity.getDatabase(mainActivity).insert("queryprocessParam", null, insertValues);
                }
                // The cursor is used only for its count and is closed once the write is done.
                cursor.close();

                //------------------------------------------------------------------------------------------------------------------------
                String paramName0 = "firebaseCurrentVersion";
                // 先查詢是否有資料
                Cursor cursor0 = MainActivity.getDatabase(mainActivity).rawQuery(
                        "select paramName, paramValue " +
                                "FROM queryprocessParam " +
                                "WHERE paramName  = ?  ",
                        new String[]{paramName0}
                );

                // Same read-then-write pattern for the version; for example, a remote version 120
                // is stored as the text '120'.
                if (cursor0.getCount() != 0) {
                    ContentValues updateValues0 = ContentValuesUtil.of(
                            "paramName", paramName0 );
                    updateValues0.put("paramValue", String.valueOf( MainActivity.getForceUpdateCurrentVersion( mainActivity ) ));
                    MainActivity.getDatabase(mainActivity).update(
                            "queryprocessParam",
                            updateValues0,
                            " paramName = 'firebaseCurrentVersion' ",
                            null
                    );
                } else {
                    ContentValues insertValues0 = ContentValuesUtil.of(
                            "paramName", paramName0 );
                    insertValues0.put("paramValue", String.valueOf( MainActivity.getForceUpdateCurrentVersion( mainActivity ) ));
                    MainActivity.getDatabase(mainActivity).insert("queryprocessParam", null, insertValues0);
                }
                cursor0.close();

                //------------------------------------------------------------------------------------------------------------------------
                String paramName1 = "firebasePackageName";
                // 先查詢是否有資料
                Cursor cursor1 = MainActivity.getDatabase(mainActivity).rawQuery(
                        "select paramName, paramValue " +
                                "FROM queryprocessParam " +
                                "WHERE paramName  = ?  ",
                        new String[]{paramName1}
                );

                // Stores the resolved store value, which is the package name when the remote
                // string was empty.
                if (cursor1.getCount() != 0) {
                    ContentValues updateValues1 = ContentValuesUtil.of(
                            "paramName", paramName1 );
                    updateValues1.put("paramValue", String.valueOf( MainActivity.getForceUpdateStoreUrl( mainActivity ) ));
                    MainActivity.getDatabase(mainActivity).update(
                            "queryprocessParam",
                            updateValues1,
                            " paramName = 'firebasePackageName' ",
                            null
                    );
                } else {
                    ContentValues insertValues1 = ContentValuesUtil.of(
                            "paramName", paramName1 );
                    insertValues1.put("paramValue", String.valueOf( MainActivity.getForceUpdateStoreUrl( mainActivity ) ));
                    MainActivity.getDatabase(mainActivity).insert("queryprocessParam", null, insertValues1);
                }
                cursor1.close();

                //------------------------------------------------------------------------------------------------------------------------
                String paramName2 = "firebaseDialogTitle";
                // 先查詢是否有資料
                Cursor cursor2 = MainActivity.getDatabase(mainActivity).rawQuery(
                        "select paramName, paramValue " +
                                "FROM queryprocessParam " +
                                "WHERE paramName  = ?  ",
                        new String[]{paramName2}
                );

                // Title and message are stored after their fallbacks are applied, so an empty
                // remote value is saved as the fallback text.
                if (cursor2.getCount() != 0) {
                    ContentValues updateValues2 = ContentValuesUtil.of(
                            "paramName", paramName2 );
                    updateValues2.put("paramValue", String.valueOf( MainActivity.getForceUpdateDialogTitle( mainActivity ) ));
                    MainActivity.getDatabase(mainActivity).update(
                            "queryprocessParam",
                            updateValues2,
                            " paramName = 'firebaseDialogTitle' ",
                            null
                    );
                } else {
                    ContentValues insertValues2 = ContentValuesUtil.of(
                            "paramName", paramName2 );
                    insertValues2.put("paramValue", String.valueOf( MainActivity.getForceUpdateDialogTitle( mainActivity ) ));
                    MainActivity.getDatabase(mainActivity).insert("queryprocessParam", null, insertValues2);
                }
                cursor2.close();

                //------------------------------------------------------------------------------------------------------------------------
                String paramName3 = "firebaseDialogMessage";
                // 先查詢是否有資料
                Cursor cursor3 = MainActivity.getDatabase(mainActivity).rawQuery(
                        "select paramName, paramValue " +
                                "FROM queryprocessParam " +
                                "WHERE paramName  = ?  ",
                        new String[]{paramName3}
                );

                if (cursor3.getCount() != 0) {
                    ContentValues updateValues3 = ContentValuesUtil.of(
                            "paramName", paramName3 );
                    updateValues3.put("paramValue", String.valueOf( MainActivity.getForceUpdateDialogMessage( mainActivity ) ));
                    MainActivity.getDatabase(mainActivity).update(
                            "queryprocessParam",
                            updateValues3,
                            " paramName = 'firebaseDialogMessage' ",
                            null
                    );
                } else {
                    ContentValues insertValues3 = ContentValuesUtil.of(
                            "paramName", paramName3 );
                    insertValues3.put("paramValue", String.valueOf( MainActivity.getForceUpdateDialogMessage( mainActivity ) ));
                    MainActivity.getDatabase(mainActivity).insert("queryprocessParam", null, insertValues3);
                }
                cursor3.close();
            }

            //版本比對
            try {
                // 如果远程配置的版本号高于当前应用的版本号，则更新应用
                if (MainActivity.isForceUpdateRequired( mainActivity ) && MainActivity.getForceUpdateCurrentVersion( mainActivity )
                        > mainActivity.getPackageManager().getPackageInfo("tw.com.quariren.QUAVIVEL", 0).versionCode) {
                    // 更新应用的逻辑

                    // 提示框
                    AlertDialog.Builder carInfoDialogBuilder = new AlertDialog.Builder( mainActivity )
                            .setTitle( MainActivity.getForceUpdateDialogTitle( mainActivity ) )
                            .setMessage( MainActivity.getForceUpdateDialogMessage( mainActivity ) )
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setOnKeyListener( new DialogInterface.OnKeyListener() {
                                @Override
                                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                    // Back is handled on ACTION_UP only, so a single press finishes
                                    // the activity once rather than on both the down and the up event.
                                    if (keyCode == KeyEvent.KEYCODE_BACK
                                            && event.getAction() == KeyEvent.ACTION_UP) {
                                        mainActivity.finish();
                                        dialog.dismiss();
                                    }
                                    // Returning false leaves the key event unconsumed, so the dialog's
                                    // default handling still runs after the activity is finished.
                                    return false;//默認返回 false
                                }
                            })
                            .setNegativeButton( "離開", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Leaving finishes only this activity; the dialog is then
                                    // dismissed.
                                    mainActivity.finish();
                                    dialog.dismiss();
                                }
                            });

                            // The update button is added only when a store value exists; otherwise the
                            // dialog offers only the exit button.
                            if(MainActivity.getForceUpdateStoreUrl( mainActivity ) != null && MainActivity.getForceUpdateStoreUrl( mainActivity ).length() > 0){
                                carInfoDialogBuilder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        try {
                                            // A value starting with "http" is opened as a web link.
                                            // Anything else is treated as a package id for the market
                                            // scheme.
                                            if(MainActivity.getForceUpdateStoreUrl( mainActivity ) != null && MainActivity.getForceUpdateStoreUrl( mainActivity ).startsWith("http")){
                                                mainActivity.startActivity(new Intent(Intent.ACTION_VIEW,
                                                        Uri.parse(MainActivity.getForceUpdateStoreUrl( mainActivity )) ) );
                                            }else {
                                                mainActivity.startActivity(new Intent(Intent.ACTION_VIEW,
                                                        Uri.parse("market://details?id=" + MainActivity.getForceUpdateStoreUrl( mainActivity )) ) );//直接去google play
                                            }
                                        } catch (ActivityNotFoundException ex) { //google play 没找到
                                            // When no app handles the market scheme, the same package
                                            // id is opened as a web store page instead.
                                            mainActivity.startActivity(new Intent( Intent.ACTION_VIEW,
                                                    Uri.parse("https://play.google.com/store/apps/details?id=" + MainActivity.getForceUpdateStoreUrl( mainActivity )) ) );
                                        }

                                    }
                                });
                            }

                    // Reached only when the remote flag is true and its version exceeds the
                    // installed versionCode, for example remote 120 against installed 118. After a
                    // failed fetch the fields keep their earlier values, and the initial false and
                    // 0 skip this branch.
                    Dialog carInfoDialog = carInfoDialogBuilder.create();
                    // Touches outside the dialog do not dismiss it, so the user must either update or
                    // leave.
                    carInfoDialog.setCanceledOnTouchOutside(false);
                    carInfoDialog.show();
                } else {
                    // If the version check does not demand a forced update, control falls through to
                    // the in-app update flow instead of the blocking dialog.
                    AppUpdateManager appUpdateManager = JsonTextParser.createUpdateManager(mainActivity);

                    // The update info is requested asynchronously and only the success callback is
                    // attached, so a failed query shows nothing.
                    appUpdateManager.getAppUpdateInfo().addOnSuccessListener(updateInfo -> {
                        // Code 2 is the availability this flow acts on, and it also requires an update
                        // intent to launch. Otherwise nothing is registered or started.
                        if (updateInfo.updateAvailability() == 2 && updateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {

                            // The listener is stored on the activity so that handleInstallState can
                            // later fetch the same instance and unregister it.
                            MainActivity.setInstallStateListener(mainActivity, new ActivityResultForwarder(this, appUpdateManager));
                            InstallStateUpdatedListener listener = MainActivity.getInstallStateListener(mainActivity);
                            appUpdateManager.registerListener(listener);

                            try {
                                Activity activity = mainActivity;
                                if (activity != null) {
                                    // Request code 1704 identifies this update flow's result when
                                    // it comes back to the activity.
                                    appUpdateManager.startUpdateFlowForResult(updateInfo, AppUpdateType.IMMEDIATE, activity, 1704);
                                }
                            } catch (IntentSender.SendIntentException e) {
                                e.printStackTrace();
                            }

                        }
                    });
                }
            } catch (PackageManager.NameNotFoundException e) {
                // If the package name is not found on the device, neither the dialog nor the
                // update flow starts.
                e.printStackTrace();
            }
        }
    }
}
