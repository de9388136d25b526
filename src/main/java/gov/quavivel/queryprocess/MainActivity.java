package gov.quavivel.queryprocess;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.util.Log;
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

import com.a.a.j;
import com.a.a.n;
import com.a.a.p;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import gov.quavivel.queryprocess.db.DatabaseHelper;
import gov.quavivel.queryprocess.service.RegistrationIntentService;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import tw.com.quariren.QUAVIVEL.R;

public class MainActivity extends AppCompatActivity
        implements LocationListener, NavigationView.OnNavigationItemSelectedListener {
    private BroadcastReceiver registrationReceiver;

    //變數：保存選單
    private MenuItem selectedMenuItem;
    //預設院區
    private String currentHospital = "quavivel";
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    private boolean checkVersion = false;
    private SQLiteDatabase database;
    private DatabaseHelper databaseHelper = null;
    private Button queryButton;
    private Button galleryButton;
    private Button regResultButton;
    private Button progressButton;
    private Button examButton;
    private Button aboutButton;
    private ImageButton navHeaderButton;
    private NavigationView navigationView;
    private LocationManager locationManager;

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
    public static final HashMap<String, String> hospitalNames = new HashMap<String, String>(){
        {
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

    //尋找最接近的院所
    private String findNearestHospital(Location location) {
        String result = null;
        if(null!=location ) {
            Location targetLocation = new Location(location);

            for(Object[] hospitalLoc : hospitalLocations) {

                targetLocation.setLatitude((Double) hospitalLoc[1]);
                targetLocation.setLongitude((Double)hospitalLoc[2]);

                location.distanceTo(targetLocation);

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
        String result = null;
        if (ContextCompat.checkSelfPermission(MainActivity.this,
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ) {

            //如果gps網路定位開啟，則使用gps網路定位自己所在位置
            if(locationManager.isProviderEnabled
                    (LocationManager.GPS_PROVIDER)
                    ||locationManager.isProviderEnabled	(LocationManager.NETWORK_PROVIDER) ){

                Criteria criteria = new Criteria();
                locationProvider = locationManager.getBestProvider(criteria, true);
                Location lastLocation = null;
                if( null!= locationProvider) {
                    locationManager.requestLocationUpdates ( locationProvider, 1000, 0, this);
                    lastLocation = locationManager.getLastKnownLocation(locationProvider);
                    result = findNearestHospital(lastLocation);
                }


            }

        }

        return result;
    }

    public class SendRequestTask extends AsyncTask {

        protected String sendRequest(String... requestParas) {
            n client = new n();
            client.b(1000000L, TimeUnit.SECONDS);
            client.a(1000000L, TimeUnit.SECONDS);

            p.a_2 request = new p.a_2().a(requestParas[0]);
            if (requestParas.length > 1) {
                j formBody = new j();
                for (int para = 1; para < requestParas.length; para += 2) {
                    formBody.a(requestParas[para], requestParas[para + 1]);
                }
                request.a(formBody.a());
            }
            String message = null;
            try {
                message = client.a(request.a()).a().g().e();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return message;
        }

        protected void onResponse(String xmlResult) {
        }

        protected void reportProgress(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return sendRequest((String[])params);
        }

        @Override
        protected void onPostExecute(Object s) {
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

    //檢查是否確實安裝 Google Play Service APK。 如果沒有，則或者要求用戶取得它或退出功能。
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode,
                        9000).show();
            } else {
                Log.i("MainActivity", "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }


    @Override
    public void onLocationChanged(Location location) {
        String targetHospital = null;

        targetHospital = findNearestHospital(location);

        Cursor resultCursor = database.rawQuery("select paramName, paramValue FROM queryprocessParam" +
                " WHERE paramName  = ?  ", new String[] {"hospital"});

        if(resultCursor.getCount()!=0){
            resultCursor.moveToFirst();
            //原先有設定
        }
        else {

            if ( targetHospital == null ) {
                //找不到，則使用預設院區
                currentHospital = "quavivel";
            }
            else {

                if(targetHospital.length()>0) {
                    if(hospitalNames.containsKey(targetHospital)) {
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
        detectHospital();
    }

    @Override
    public void onProviderDisabled(String s) {

    }

    private static final int REQUEST_ID_ACCESS_COURSE_LOCATION = 11;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        //取得Toolbar元件
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (databaseHelper==null) {
            databaseHelper = new DatabaseHelper(MainActivity.this);
        }
        if (database==null) {
            database = databaseHelper.getWritableDatabase();
        }

        final SimpleDateFormat dateTimeQueryFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


        if(ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED &&
                !ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.READ_PHONE_STATE)){

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
        }

        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            // 詢問使用者開啟權限
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION},
                    REQUEST_ID_ACCESS_COURSE_LOCATION);
        }

        locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);

        if(savedInstanceState!=null) {
            currentHospital = savedInstanceState.getString("hospital" );
        }
        else {


            Cursor resultCursor = database.rawQuery("select paramName, paramValue FROM queryprocessParam" +
                    " WHERE paramName  = ?  ", new String[] {"hospital"});

            if(resultCursor.getCount()!=0){
                resultCursor.moveToFirst();
                //原先有設定
                currentHospital = resultCursor.getString(1);
            }
            else {

                if (ContextCompat.checkSelfPermission(MainActivity.this,
                        Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                    //如果gps網路定位開啟，則使用gps網路定位自己所在位置
                    if(locationManager.isProviderEnabled
                            (LocationManager.GPS_PROVIDER)
                            ||locationManager.isProviderEnabled	(LocationManager.NETWORK_PROVIDER) ){

                        String detectedHospital = detectHospital();
                        if ( detectedHospital == null ) {
                            //找不到，則使用預設院區
                            currentHospital = "quavivel";
                        }
                        else {

                            if(detectedHospital.length()>0) {
                                if(hospitalNames.containsKey(detectedHospital)) {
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
        int rotation = wm.getDefaultDisplay().getRotation();

        switch (rotation) {
            case  Surface.ROTATION_0:

                int childCount = gridLayout.getChildCount();
                gridLayout.setColumnCount(3);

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
                    navigationView.getMenu().getItem(2).setChecked(true);
                    navigationView.setCheckedItem(R.id.nav_slideshow);

                    Intent i = new Intent(MainActivity.this, ProgressMainActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("hospital", currentHospital);
                    i.putExtras(bundle);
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
                    bundle.putString("action", "find");
                    i.putExtras(bundle);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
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
                    ArrayList<String> chkRegMessageList = new ArrayList<String>();

                    if (database==null) {
                        database = databaseHelper.getReadableDatabase();
                    }


                    final SimpleDateFormat dateQueryFormat = new SimpleDateFormat("yyyy-MM-dd");
                    final SimpleDateFormat dateTimeQueryFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    SimpleDateFormat dateFormatTempToString = new SimpleDateFormat("yyyyMMdd");
                    Cursor resultCursor;

                    //查詢近三個月的掛號資料
                    Calendar cal = Calendar.getInstance();
                    cal.add(Calendar.MONTH, -3);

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

                            for (int i = 0; i < resultCursor.getCount(); i++) {

                                try {
                                    //comma seperated String

                                tempString =  "OK00," +
                                    resultCursor.getString(5) + "," +
                                    resultCursor.getString(6) + "," +
                                    resultCursor.getString(7) + "," +
                                    resultCursor.getString(9)+ "," +
                                    resultCursor.getString(10)+ "," +
                                    dateFormatTempToString.format(dateTimeQueryFormat.parse(resultCursor.getString(4))) + "," +
                                    dateFormatTempToString.format(dateTimeQueryFormat.parse(resultCursor.getString(11))) + "," +
                                    hospitalNames.get(resultCursor.getString(12)) + "," +
                                    "0," ;

                                tempString = tempString + "," + resultCursor.getString(3);

                                chkRegMessageList.add(tempString);

                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                resultCursor.moveToNext();
                            } // end for
                    }

                    resultCursor.close();

                    if (null != chkRegMessageList && chkRegMessageList.size() > 0) {
                        Intent i = new Intent(MainActivity.this, QueryRegResultMainActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("action", "dbfind");
                        bundle.putStringArrayList("ResultStringArrayList", chkRegMessageList);


                        bundle.putString("hospital", currentHospital);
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


        examButton = (Button) findViewById(R.id.imageButton7);
        if(!examButton.hasOnClickListeners()) {
            examButton.setOnClickListener(new Button.OnClickListener() {

                @Override
                public void onClick(View v) {
                    //目前只有預設院區提供此檢查預約資料。
                    if("quavivel".equalsIgnoreCase(currentHospital) ) {
                        for (int menuIndex = 0; menuIndex < navigationView.getMenu().size(); menuIndex++) {
                            navigationView.getMenu().getItem(menuIndex).setChecked(false);
                        }

                        Intent i = new Intent(MainActivity.this, PatientInfoMainActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("hospital", currentHospital);
                        bundle.putString("action", "examfind");
                        i.putExtras(bundle);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

                        i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                        startActivity(i);
                    }
                    else {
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


        aboutButton = (Button) findViewById(R.id.imageButton8);
        if(!aboutButton.hasOnClickListeners()) {
            aboutButton.setOnClickListener(new Button.OnClickListener() {

                @Override
                public void onClick(View v) {
                    for (int menuIndex = 0; menuIndex < navigationView.getMenu().size(); menuIndex++) {
                        navigationView.getMenu().getItem(menuIndex).setChecked(false);
                    }

                    Intent i = new Intent(MainActivity.this, ZAboutActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("hospital", currentHospital);
                    i.putExtras(bundle);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

                    i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                    startActivity(i);

                }
            });
        }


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

        //GooglePlay 服務 (Servcie)
        if (checkPlayServices()) {
            // Start IntentService to register this application
            Intent intent = new Intent(this, RegistrationIntentService.class);

            // 啟動 RegistrationIntentService 服務
            startService(intent);
        }

        //選單
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);

        navigationView.setNavigationItemSelectedListener(this);

        for (int menuIndex = 0; menuIndex < navigationView.getMenu().size(); menuIndex++) {
            navigationView.getMenu().getItem(menuIndex).setChecked(false);
        }

        View header=navigationView.getHeaderView(0);

        navHeaderButton = (ImageButton)header.findViewById(R.id.imageButton);
        if(!navHeaderButton.hasOnClickListeners()) {
            navHeaderButton.setOnClickListener(new Button.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ConnectivityManager connMgr = (ConnectivityManager)
                            v.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                    if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {

                        try {
                            TelephonyManager telephonyManager =
                                    (TelephonyManager) v.getContext().getSystemService(Context.TELEPHONY_SERVICE);
                            String deviceID = "";
                            try {
                                if (null != telephonyManager && telephonyManager.getDeviceId() != null &&
                                        telephonyManager.getDeviceId().length() > 0) {
                                    deviceID = telephonyManager.getDeviceId();
                                }
                            } catch (SecurityException se) {
                            }

                            if (deviceID != null && deviceID.length() > 0) {

                                SendRequestTask newRequest = new SendRequestTask();
                                AsyncTask asyncTask = newRequest.execute(new String[]{
                                        "http://m.hospital.example:8080/MobileWeb/gcm/send.do?phonenum=" + deviceID +
                                                "&hospital="+currentHospital+
                                                "&sys=QueryProcess&context=歡迎" + deviceID + "加入" + hospitalNames.get(currentHospital) + "！"});
                                asyncTask.get();

                            }

                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        }
                    }
                }});
        }

        navigationView.getMenu().findItem(R.id.switch_menu_gcmnotification).setVisible(true);

        final Switch switchAction = (Switch) navigationView.getMenu().findItem(R.id.switch_menu_gcmnotification).
                getActionView().
                findViewById(R.id.switchActionBar);

        switchAction.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Cursor resultCursor = database.rawQuery("select paramName, paramValue FROM queryprocessParam" +
                        " WHERE paramName  = ?  ", new String[] {"GCM_Notification"});

                if(resultCursor.getCount()!=0){
                    resultCursor.moveToFirst();
                    //原先有設定

                    ContentValues values = new ContentValues();
                    values.put("paramName", "GCM_Notification");
                    values.put("paramValue", isChecked?1:0);

                    long affectedRow = database.update(
                            "queryprocessParam",
                            values,
                            " paramName = 'GCM_Notification' ",
                            null);

                }
                else {

                    ContentValues values = new ContentValues();
                    values.put("paramName", "GCM_Notification");
                    values.put("paramValue", isChecked?1:0);

                    database.insert(
                            "queryprocessParam",
                            null,
                            values);

                }
                resultCursor.close();
            }

        });

        // check user's gcm notification switch value
        Cursor resultCursor = database.rawQuery("select paramName, paramValue FROM queryprocessParam" +
                " WHERE paramName  = ?  ", new String[] {"GCM_Notification"});

        if(resultCursor.getCount()!=0){
            resultCursor.moveToFirst();
            //原先有設定

            if(resultCursor.getInt(1)>0) {
                switchAction.setChecked(true);
            }
            else {
                switchAction.setChecked(false);
            }
        }
        else {

            ContentValues values = new ContentValues();
            values.put("paramName", "GCM_Notification");
            values.put("paramValue", 1);

            database.insert(
                    "queryprocessParam",
                    null,
                    values);

        }
        resultCursor.close();

    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_camera) {

            Intent i = new Intent(MainActivity.this, QueryRegMainActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("hospital", currentHospital);
            bundle.putString("action", "query");
            i.putExtras(bundle);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            startActivity(i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));

        } else if (id == R.id.nav_gallery) {

            Intent i = new Intent(MainActivity.this, PatientInfoMainActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("hospital", currentHospital);
            bundle.putString("action", "find");
            i.putExtras(bundle);

            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

            i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(i);
        } else if (id == R.id.nav_slideshow) {

            Intent i = new Intent(MainActivity.this, ProgressMainActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("hospital", currentHospital);
            i.putExtras(bundle);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

            startActivity(i);
        } else if (id == R.id.nav_manage) {

        } else if (id == R.id.nav_share) {


        } else if (id == R.id.nav_send) {


        } else if (id == R.id.nav_quit) {
            //activity finish
            MainActivity.this.finish();
            System.exit(0);

        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    public void button3onClick(View view) {
        startActivity(new Intent(MainActivity.this, ProgressMainActivity.class));
    }

    @Override
    public void onBackPressed() {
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

        MenuItem itemlocal  = menu.findItem(getResources().getIdentifier(
                "hospital"+currentHospital,  "id", getPackageName() ));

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

        itemlocal.setChecked(true);
        selectedMenuItem = itemlocal;

        return true;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null!=database) {
            database.close();
        }
        if (null!=databaseHelper) {
            databaseHelper.close();
        }
        database = null;
        databaseHelper = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        String hospitalGroup[] = getResources().getStringArray(R.array.hospitalgroup);

        switch (item.getItemId()) {
            case R.id.hospitalvghtpe:
                item.setChecked(!item.isChecked());
                currentHospital = "quavivel";
                this.setTitle(hospitalGroup[0] +  this.getResources().getString(R.string.app_namepart));
                break;
            case R.id.hospitaltyvh:
                item.setChecked(!item.isChecked());
                currentHospital = "tyvh";
                this.setTitle(hospitalGroup[1] +  this.getResources().getString(R.string.app_namepart));
                break;
            case R.id.hospitalvhct:
                item.setChecked(!item.isChecked());
                currentHospital = "vhct";
                this.setTitle(hospitalGroup[2] +  this.getResources().getString(R.string.app_namepart));
                break;
            case R.id.hospitalysvh:
                item.setChecked(!item.isChecked());
                currentHospital = "ysvh" ;
                this.setTitle(hospitalGroup[3] +  this.getResources().getString(R.string.app_namepart));
                break;
            case R.id.hospitalsavh:
                item.setChecked(!item.isChecked());
                currentHospital = "savh" ;
                this.setTitle(hospitalGroup[4] +  this.getResources().getString(R.string.app_namepart));
                break;
            case R.id.hospitalvhyl:
                item.setChecked(!item.isChecked());
                currentHospital = "vhyl";
                this.setTitle(hospitalGroup[5] +  this.getResources().getString(R.string.app_namepart));
                break;
            case R.id.hospitalvhtt:
                item.setChecked(!item.isChecked());
                currentHospital = "vhtt" ;
                this.setTitle(hospitalGroup[6] +  this.getResources().getString(R.string.app_namepart));
                break;
            case R.id.hospitalflvh:
                item.setChecked(!item.isChecked());
                currentHospital = "flvh" ;
                this.setTitle(hospitalGroup[7] +  this.getResources().getString(R.string.app_namepart));
                break;
            default:
                return result;
        }


        ImageView imageView2 = (ImageView) findViewById(R.id.imageView2);
        Button aboutButton = (Button) findViewById(R.id.imageButton8);

        WindowManager wm =(WindowManager)getSystemService(Context.WINDOW_SERVICE);
        int rotation = wm.getDefaultDisplay().getRotation();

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

        result = super.onOptionsItemSelected(item);

        return result;

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        currentHospital = savedInstanceState.getString("hospital");
        checkVersion = savedInstanceState.getBoolean("checkVersion" );

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Register registrationReceiver to receive messages.
        LocalBroadcastManager.getInstance(this).registerReceiver(registrationReceiver,
                new IntentFilter("registrationComplete"));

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
        currentHospital = preferences.getString("hospital","quavivel");
        checkVersion = preferences.getBoolean("checkVersion.",false);


    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(registrationReceiver);

        super.onPause();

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
        preferencesEditor.commit();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode ,String[] permissions, int[] grantResults) {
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

        savedInstanceState.putString("hospital", currentHospital);
        savedInstanceState.putBoolean("checkVersion", checkVersion);

    }
}
