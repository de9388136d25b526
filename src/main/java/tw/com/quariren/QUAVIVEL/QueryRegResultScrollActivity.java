/*
 * Shows a scrollable list of outpatient registrations or exam schedules for one hospital code.
 * From each row the user can cancel, reschedule, toggle an arrival notification, add a calendar
 * event, start navigation, or re-book from a locally stored record. onCreate gathers
 * comma-separated record lines from saved state, from a VIEW intent URI (plain "lines" or
 * AES-encrypted "seclines") or from intent extras. It upserts URI-supplied lines into the local
 * regresult table, then turns every line into a display map with constractListView or
 * constractExamListView. The inner adapter binds those maps and sends button clicks back to the
 * activity handlers, which split the raw line again from a hidden text view. Exam reschedule
 * results return through handler messages 1 and 5, which reload the list.
 */
package tw.com.quariren.QUAVIVEL;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import gov.quavivel.util.KeyHelper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.quariren.QUAVIVEL.dao.DBHelper;
import tw.com.quariren.QUAVIVEL.oauth.OAuthParcelable;
import tw.com.quariren.QUAVIVEL.om.QueryRegParcelable;
import tw.com.quariren.QUAVIVEL.rx.service.WebAsyncExecutor;

import unnamed.ContentValuesUtil;
import unnamed.JsonTextParser;
import unnamed.LabelFormatUtils;
import unnamed.StringBuilders;
import unnamed.TextConcat;

/**
 * Activity holding the record lines, their display maps, the local database handle and the network
 * executor that all row handlers share. The adapter reads the activity's action and hospital
 * fields directly, so those must be set before the first bind.
 */
public class QueryRegResultScrollActivity extends AppCompatActivity {

    /**
     * Hospital code. It is taken from saved state, then the URI query, then the "hospital" extra,
     * and becomes "quavivel" when all are absent. It picks executor timeouts, endpoint resource
     * names, header text, drawer items, calendar location and navigation target.
     */
    private String hospital;
    /**
     * Registration query passed in by extras or saved state, or a new empty instance. getRegData
     * reads its class number and class name to decide whether to send the new-patient flag.
     */
    private QueryRegParcelable queryRegParcelable;
    /**
     * Raw comma-separated record lines, one per row. Handlers look a row up by the position stored
     * in a button tag, rewrite field 10 or remove the entry, and keep queryRegParcelables at the
     * same index.
     */
    private ArrayList<String> lines;
    /**
     * Display maps the adapter binds. The adapter keeps this same list object as mList, so
     * clearing, adding or removing here and then calling notifyDataSetChanged is enough to refresh
     * the screen.
     */
    private ArrayList<HashMap<String, String>> queryRegParcelables = new ArrayList<>();
    private QueryRegResultRecycleViewAdapter queryRegResultAdapter;
    /**
     * Singleton helper fetched in onCreate. The writable database below is opened lazily by
     * whichever path first needs it, and both references are dropped in onDestroy.
     */
    private DBHelper dbHelper;
    private SQLiteDatabase db = null;
    /**
     * HTTP executor built in onCreate with hospital-specific timeouts. Its synchronous post calls
     * are made directly from click handlers; the callback overload is used for the exam list
     * reload.
     */
    private WebAsyncExecutor webExecutor;
    /**
     * Main-thread handler created in onCreate. what 1 reacts to a reschedule reply and reloads
     * exams, what 4 confirms a change and closes, and what 5 replaces the exam rows with freshly
     * fetched lines.
     */
    private Handler handler;
    private NavigationView navigationView;
    /**
     * Mode string read from the URI, saved state or extras. "examfind" uses the exam builder and
     * reschedule buttons, "dbfind" shows local records with delete and re-book, "find" and
     * anything else show the registration rows.
     */
    private String action;
    /**
     * Patient ID and birth date used for the exam list and for reschedule requests. Both are read
     * only when intent extras exist; birthDate falls back to the current time when the "birthLong"
     * extra is absent.
     */
    private String idNo;
    private Date birthDate;
    private ActivityResultLauncher<String[]> requestPermissionLauncher;

    /**
     * Maps the first four characters of a cancel reply to a status text shown in a toast. Replies
     * whose prefix is not a key show a generic failure text, and only "OK10" (cancelled) removes
     * the row.
     */
    private static final HashMap<String,String> _MESSAGEMAP = new HashMap<String,String>();
    static {
        _MESSAGEMAP.put("OK00", "執行成功");
        _MESSAGEMAP.put("OK10", "已取消");
        _MESSAGEMAP.put("OK90", "已就診");
        _MESSAGEMAP.put("ER01", "無法取號");
        _MESSAGEMAP.put("ER03", "無此病歷");
        _MESSAGEMAP.put("ER04", "生日錯誤");
        _MESSAGEMAP.put("ER05", "限將官");
        _MESSAGEMAP.put("ER06", "病患住院");
        _MESSAGEMAP.put("ER07", "已掛該科");
        _MESSAGEMAP.put("ER08", "同時段已掛兩科");
        _MESSAGEMAP.put("ER10", "額滿");
        _MESSAGEMAP.put("ER11", "門診費用累計達２次未結清數");
        _MESSAGEMAP.put("ER16", "病患死亡");
        _MESSAGEMAP.put("ER21", "搶號");
        _MESSAGEMAP.put("ER22", "無此診間");
        _MESSAGEMAP.put("ER23", "關診");
        _MESSAGEMAP.put("ER24", "其他錯誤");
        _MESSAGEMAP.put("ER28", "系統忙碌");
        _MESSAGEMAP.put("ER29", "日期錯誤");
    }
    /**
     * Drawer listener built in onCreate before oauthParcelable is read from the intent, so it
     * starts with null login data. onResume passes the real value to it each time the screen
     * resumes.
     */
    private MainNavigationViewOnNavigationItemSelectedListener navigationViewOnNavigationItemSelectedListener;
    OAuthParcelable oauthParcelable;

    /**
     * Turns exam lines into display maps and appends them without clearing the list. Fields are
     * split on a comma plus optional spaces: [0] section code, [1] date, [2] time, [3] number, [4]
     * label, [5] room, [6] modify flag, [7] request number. A line whose date field is shorter
     * than nine characters gets no map, so positions in lines and queryRegParcelables stop
     * matching after such a line.
     */
    private void constractExamListView() {
        DateFormat df0 = new SimpleDateFormat("yyyy-MM-dd");
        DateFormat df1 = new SimpleDateFormat("yyyyMMdd");
        for (String regRawData: lines) {
            String[] regDataArray = regRawData.split(",\\s*");
            HashMap<String, String> queryRegParcelable = new HashMap<String, String>();
            queryRegParcelable.put("rawData", regRawData);

            // The code "RAD" in any letter case is shown as the radiology department label; any
            // other section code is shown trimmed as given.
            queryRegParcelable.put("sectName", "RAD".equalsIgnoreCase(regDataArray[0].trim())? "放射線部" : regDataArray[0].trim());
            queryRegParcelable.put("regTimeSec", regDataArray[2]);
            queryRegParcelable.put("room", regDataArray[5]);
            queryRegParcelable.put("doc", regDataArray[4]);
            // Only a case-insensitive "true" becomes "true"; anything else becomes "false". The
            // adapter shows the reschedule button only when this is "true".
            queryRegParcelable.put("bModify","true".equalsIgnoreCase(regDataArray[6])? "true": "false");
            // A request number is stored only when the line has at least nine fields and field 7
            // is not empty; otherwise an empty string is kept. btnScheduleClickHandler sends field
            // 7 as "reqno".
            queryRegParcelable.put("reqNo",(regDataArray.length >= 9 && regDataArray[7] != null && regDataArray[7].length() > 0)? regDataArray[7]: "");
            queryRegParcelable.put("idNo",idNo);
            // Stored as yyyyMMdd, for example 1980-03-07 becomes "19800307". birthDate must
            // already be set from the extras at this point.
            queryRegParcelable.put("birthDate", df1.format(birthDate));
            if (regDataArray[1].length() >= 9 ) {
                // The calendar starts at the current instant in GMT+8. If the date field is longer
                // than ten characters, or a ten-character date fails to parse, it stays on today
                // and the row shows today's month, day and weekday.
                Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));

                if (regDataArray[1].length() == 9) {
                    // A nine-character date is read as a year-month-day with a year offset of
                    // 1911. For example "113-05-20" gives year 113+1911=2024, month index 5-1=4
                    // (May) and day 20. Only the date is set; the time of day stays the current
                    // time.
                    cal.set((Integer.parseInt(regDataArray[1].split("-")[0])+1911), (Integer.parseInt(regDataArray[1].split("-")[1])-1), Integer.parseInt(regDataArray[1].split("-")[2]));
                } else if (regDataArray[1].length() == 10) {
                    try{
                        // A ten-character date is read as yyyy-MM-dd by df0, which uses the device
                        // time zone rather than GMT+8. The parsed instant is then viewed in GMT+8.
                        cal.setTime(df0.parse(regDataArray[1]));
                    }catch(ParseException pe) {
                        pe.printStackTrace();
                    }
                }
                // 星期中，星期日是一個星期的第一天，星期六是最後一天，故星期日值為1，星期六值為7
                queryRegParcelable.put("resultMonth", getResources().getStringArray(R.array.regMonthTC)[cal.get(Calendar.MONTH)]);

                queryRegParcelable.put("resultDate", String.valueOf(cal.get(Calendar.DATE)));
                // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting one gives
                // indexes 0 to 6 into the weekday label array.
                queryRegParcelable.put("resultWeekName", getResources().getStringArray(R.array.regWeekTC)[cal.get(Calendar.DAY_OF_WEEK) - 1]);
                queryRegParcelable.put("regNo", regDataArray[3].trim());
                // Only radiology rows get a location. The label is the building text, plus the
                // room from field 4 when that field is not empty. Every other exam row keeps an
                // empty address, which leaves the navigation button hidden in the adapter.
                String addr = "";
                if ("RAD".equalsIgnoreCase(regDataArray[0].trim())) {
                    if (regDataArray[4] != null && regDataArray[4].length() > 0)
                        addr = "中正樓二樓，室別：" + regDataArray[4];
                    else
                        addr = "中正樓二樓";
                }
                queryRegParcelable.put("addr", addr);
                queryRegParcelables.add(queryRegParcelable);
            }
        }
    }

    /**
     * Turns registration lines into display maps and appends one map per line. Each line needs at
     * least nine comma fields, because field 8 is always read. The first character of field 1 is
     * the session digit, field 7 is a yyyyMMdd date, and field 8 is the location. idNo and
     * birthDate are left empty because these rows carry their own ID as the last field.
     */
    private void constractListView() {
        DateFormat df = new SimpleDateFormat("yyyyMMdd");
        for (String regRawData: lines) {
            //1:時段，2:科名，3:診間，4:醫師，5:掛號序號，7:日期，8:科別位置
            String[] regDataArray = regRawData.split(",\\s*");
            HashMap<String, String> queryRegParcelable = new HashMap<String, String>();
            queryRegParcelable.put("rawData", regRawData);

            queryRegParcelable.put("sectName", regDataArray[2]);
            // The session label is chosen by the first character of field 1 minus '0'. For example
            // "1MED" gives index 1, the second label in regTimeSec. A non-digit or a value past
            // the array's end gives an empty label instead of an exception.
            queryRegParcelable.put("regTimeSec", (getResources().getStringArray(R.array.regTimeSec).length > (regDataArray[1].charAt(0)-48)) && ((regDataArray[1].charAt(0)-48) >= 0) ? getResources().getStringArray(R.array.regTimeSec)[regDataArray[1].charAt(0)-48]: "");
            queryRegParcelable.put("room", regDataArray[3]);
            queryRegParcelable.put("doc", regDataArray[4]);
            queryRegParcelable.put("idNo", "");
            queryRegParcelable.put("birthDate", "");
            try {
                Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
                // The date is parsed in the device time zone and read back in GMT+8. For
                // "20240520" this gives the month label at index 4, day "20" and the weekday of
                // that date.
                cal.setTime(df.parse(regDataArray[7]));

                // 星期中，星期日是一個星期的第一天，星期六是最後一天，故星期日值為1，星期六值為7
                queryRegParcelable.put("resultMonth", getResources().getStringArray(R.array.regMonthTC)[cal.get(Calendar.MONTH)]);

                queryRegParcelable.put("resultDate", String.valueOf(cal.get(Calendar.DATE)));
                queryRegParcelable.put("resultWeekName", getResources().getStringArray(R.array.regWeekTC)[cal.get(Calendar.DAY_OF_WEEK) - 1]);
            }catch(ParseException pe){
                // When the date does not parse, the month and weekday are blank and the raw field
                // 7 text is shown in the day slot, so the row still shows something.
                queryRegParcelable.put("resultMonth", "");
                queryRegParcelable.put("resultDate", regDataArray[7]);
                queryRegParcelable.put("resultWeekName", "");
            }
            queryRegParcelable.put("regNo", regDataArray[5]);
            // Shortens the location for display by removing one character and replacing two
            // phrases. The shortened text is written back into the split array, but the raw line
            // in the map still holds the original location. The adapter later reads the shortened
            // address to choose the navigation target.
            regDataArray[8] = regDataArray[8].replaceAll("第","").replaceAll("湖畔門診","湖畔").replaceAll("急診室中正樓","中正樓急診");
            queryRegParcelable.put("addr", regDataArray[8]);

            queryRegParcelables.add(queryRegParcelable);

        }

    }

    /**
     * Builds a schedule map of date to session-section key to slot rows by posting each section
     * code to the fixed section-search endpoint. A reply line is kept only if it has a comma after
     * position 0, at least nine fields and a non-empty first field, and only its first nine fields
     * are stored. A null or empty sects array, or empty replies, give an empty map, which
     * buildQueryReg treats as no doctor available.
     */
    private HashMap<String, HashMap<String, ArrayList<String[]>>> getRegData(String url, String[] sects){
        HashMap<String, HashMap<String, ArrayList<String[]>>> schedule = new HashMap<String, HashMap<String, ArrayList<String[]>>>();
        if(sects != null && sects.length > 0){
            for(String sect: sects){

                String result = null;

                // Full-width spaces (U+3000) and surrounding blanks are removed from the section
                // code before it is sent.
                String params = "sect=" + sect.replaceAll("\u3000","").trim() + "&";

                // The new-patient flag is added only when the query's class number is 0 and its
                // class name equals the general first-visit class text.
                if(queryRegParcelable.getRegClassNo()==0 && "一般門診初診".equalsIgnoreCase(queryRegParcelable.getRegClassName()))
                    params = params.concat("newpatient=true&");

                // The parameter string is split on "&" into "key=value" pairs. String.split drops
                // the trailing empty piece left by the last "&", so two or three entries are
                // posted.
                result = webExecutor.post("https://m.hospital.example:6443/MobileWeb/register/regfindsect0", params.split("&"));

                if(result != null && result.length() > 0){
                    for(String line: result.split("\n")){
                        if(line.lastIndexOf(",") > 0){
                            String[] pt = line.split(",\\s*");
                            if((pt.length >= 9) && pt[0].trim().length() > 0){
                                if(!schedule.containsKey(pt[0])){
                                    schedule.put(pt[0], new HashMap<String, ArrayList<String[]>>());
                                }

                                // Slots are grouped by date, then by field 2 (the
                                // session-plus-section code). A repeated pair of keys adds to the
                                // existing list instead of replacing it.
                                if(!schedule.get(pt[0]).containsKey(pt[2])){
                                    schedule.get(pt[0]).put(pt[2], new ArrayList<String[]>());
                                }

                                schedule.get(pt[0]).get(pt[2]).add(new String[]{pt[0], pt[1], pt[2], pt[3], pt[4], pt[5], pt[6], pt[7], pt[8]});
                            }
                        }

                    }
                }
            }
        }

        return schedule;

    }

    /**
     * Builds the same date to session-section to slot map as getRegData, from a JSON service. For
     * each section, GetDoctor returns RECORDS with a STAMPID per doctor, and for each STAMPID,
     * GetRegCond returns that doctor's slots. The first character of every section code is dropped
     * before sending. A JSONException ends all remaining sections and returns whatever was
     * collected; any other Throwable is swallowed the same way.
     */
    private HashMap<String, HashMap<String, ArrayList<String[]>>> getRegDataJSON(String url, String[] sects, String sectName){

        HashMap<String, HashMap<String, ArrayList<String[]>>> schedule = new HashMap<String, HashMap<String, ArrayList<String[]>>>();
        String result = null;
        if(sects != null && sects.length > 0){
            try{
                for(String sect: sects){

                    result = webExecutor.post(url + "/GetDoctor.ashx", new String[]{"OPDSECTION=" + sect.substring(1), "HOSPAREA=1"});

                    if(result != null && result.length() > 0){

                        // Each reply must be a JSON object with a "RECORDS" array; a reply without
                        // it throws a JSONException and stops the whole loop.
                        JSONArray jsonArr = new JSONObject(result).getJSONArray("RECORDS");
                        for(int l=0; l< jsonArr.length(); l++){
                            // result is reused for the slot reply, and the doctor list is already
                            // held in jsonArr, so overwriting it does not affect the outer loop.
                            result = webExecutor.post(url + "/GetRegCond.ashx", new String[]{"OPDSECTION=" + sect.substring(1), "HOSPAREA=1", "STAMPID=" + jsonArr.getJSONObject(l).getString("STAMPID")});

                            if(result != null && result.length() > 0){
                                JSONArray jsonArrDoc = new JSONObject(result).getJSONArray("RECORDS");
                                for(int i=0; i< jsonArrDoc.length(); i++){
                                    String optunittmp = "";
                                    // The session flag is turned back into the digit-prefixed code
                                    // that constractListView and btnCancelClickHandler expect: A
                                    // gives "0", P "1", N "2", and any other flag "0". For
                                    // example, with sect "1MED" and flag "P", the key is "1MED".
                                    if("A".equalsIgnoreCase(jsonArrDoc.getJSONObject(i).getString("OPDTIMEFLAG"))){
                                        optunittmp = "0" + sect.substring(1);
                                    }else{
                                        optunittmp  = "P".equalsIgnoreCase(jsonArrDoc.getJSONObject(i).getString("OPDTIMEFLAG"))? "1" + sect.substring(1) : ("N".equalsIgnoreCase(jsonArrDoc.getJSONObject(i).getString("OPDTIMEFLAG")))? "2" + sect.substring(1):"0" + sect.substring(1);
                                    }
                                    // Slot layout: [0] date, [1] session flag, [2] session-section
                                    // key, [3] room, [4] STAMPID, [5] doctor name, [6] the given
                                    // section name, [7] empty, [8] room status. A room status of
                                    // "1" or "2" appends a full-marker suffix to the name;
                                    // buildQueryReg later strips it by cutting at "(".
                                    String[] pt = {((JSONObject)jsonArrDoc.get(i)).getString("OPDDATE"),((JSONObject)jsonArrDoc.get(i)).getString("OPDTIMEFLAG"),optunittmp,((JSONObject)jsonArrDoc.get(i)).getString("OPDROOM"), ((JSONObject)jsonArrDoc.get(i)).getString("STAMPID"), ((JSONObject)jsonArrDoc.get(i)).getString("OPDDRNMC").concat(("1".equalsIgnoreCase(((JSONObject)jsonArrDoc.get(i)).getString("ROOMSTATUS")) || "2".equalsIgnoreCase(((JSONObject)jsonArrDoc.get(i)).getString("ROOMSTATUS")))? " (滿)":""), sectName, "",((JSONObject)jsonArrDoc.get(i)).getString("ROOMSTATUS")};
                                    if(pt[0].trim().length() > 0){
                                        if(!schedule.containsKey(pt[0])){
                                            schedule.put(pt[0], new HashMap<String, ArrayList<String[]>>());
                                        }

                                        if(!schedule.get(pt[0]).containsKey(pt[2])){
                                            schedule.get(pt[0]).put(pt[2], new ArrayList<String[]>());
                                        }

                                        schedule.get(pt[0]).get(pt[2]).add(new String[]{pt[0], pt[1], pt[2], pt[3], pt[4], pt[5], pt[6], pt[7], pt[8]});

                                    }
                                }

                            }
                        }

                    }
                }
            }catch(JSONException jsone){
                jsone.printStackTrace();
            }catch(Throwable throwable){

            }
        }

        return schedule;
    }

    /**
     * Logs a granted permission. For a denied one, shows a toast naming it through
     * MainActivity.permissionMap only while the system still allows a rationale. A denial marked
     * as permanent produces no message.
     */
    private void handlePermissionResult(Map.Entry<String, Boolean> isGranted) {
        if (isGranted.getValue()) {
            Log.i(MainActivity.class.getSimpleName(), isGranted.getKey() + "：The Permission granted!");
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, isGranted.getKey())) {
            Toast.makeText(this, "可至「設定」中，開啟「" + MainActivity.permissionMap.get(isGranted.getKey()) + "」權限。", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Callback of the multiple-permission launcher; each permission in the result map is handled
     * on its own.
     */
    private void handlePermissionResults(Map<String, Boolean> isGranteds) {
        isGranteds.entrySet().forEach((Map.Entry<String, Boolean> t) -> handlePermissionResult(t));
    }

    /**
     * Builds the screen in a fixed order. First the record lines and the mode are restored or
     * read, and URI lines are upserted locally. Then the fallbacks from extras are applied, the
     * executor and adapter are created, the rows are built, the handler and drawer are set up, and
     * the login header is filled. The adapter and handler are created after hospital and action
     * are final because both read those fields.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query_reg_result_scroll);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (dbHelper == null) {
            dbHelper = DBHelper.getInstance(this);
        }

        Intent queryIntent = getIntent();
        String queryAction = queryIntent.getAction();
        Uri queryUri = queryIntent.getData();

        // Activity result launchers must be registered before the activity reaches STARTED, so
        // this is done in onCreate ahead of any launch call below.
        requestPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), this::handlePermissionResults);

        // Suffix passed to the login label when the member sequence number is not positive, so no
        // member number line is shown.
        String emptySeqNoText = "";
        // Saved state wins over the intent, so a recreated activity does not decrypt or store the
        // URI lines again. hospital and idNo are restored later, in their own steps.
        if (savedInstanceState != null) {
            this.queryRegParcelable = savedInstanceState.getParcelable("QueryRegParcelable");
            this.lines = savedInstanceState.getStringArrayList("ResultStringArrayList");
            this.action = savedInstanceState.getString("action");
        } else if (Intent.ACTION_VIEW.equals(queryAction) && queryUri != null) {
            queryUri.getLastPathSegment();

            // The permission request runs asynchronously; the identifier below is read at once
            // whatever the user later answers.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissionLauncher.launch(new String[]{Manifest.permission.READ_PHONE_STATE});
            }
            // Despite its name, this variable first holds the device's ANDROID_ID. Only on
            // versions before Q, and only when that is empty, is the telephony device ID tried,
            // falling back to ANDROID_ID again. A SecurityException leaves the current value
            // unchanged.
            String phoneNumber = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && (phoneNumber == null || phoneNumber.length() <= 0)) {
                TelephonyManager tMgr;
                try{
                    tMgr = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
                    if (tMgr != null && tMgr.getDeviceId() != null && tMgr.getDeviceId().length() > 0 ) {
                        phoneNumber = tMgr.getDeviceId();
                    } else {
                        phoneNumber = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
                    }
                }catch (SecurityException ex){
                }
            }

            hospital = queryUri.getQueryParameter("hospital");
            this.action = queryUri.getQueryParameter("action");
            if (this.lines == null) {
                this.lines = new ArrayList<String>();
            }

            // Encrypted "seclines" take priority over plain "lines". Each value has CR and LF
            // removed, is Base64-decoded, and is decrypted with AES/CBC/PKCS7 from the "BC"
            // provider, using key and IV text from string resources. doFinal resets the cipher to
            // its initialized state, so every line is decrypted with the same IV. Any failure
            // stops the loop and keeps the lines already decrypted.
            if (queryUri.getQueryParameters("seclines") != null && queryUri.getQueryParameters("seclines").size() > 0) {
                try {
                    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding", "BC");
                    cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(getResources().getString(R.string.OpdAESkey).getBytes(), "AES"), new IvParameterSpec(getResources().getString(R.string.OpdAESSalt).getBytes()));
                    for (String secLine : queryUri.getQueryParameters("seclines")) {
                        byte[] msgData = Base64.decode(secLine.replaceAll("\r","").replaceAll("\n",""), Base64.NO_WRAP);
                        this.lines.add(new String(cipher.doFinal(msgData), "UTF-8"));
                    }
                } catch (GeneralSecurityException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else if (queryUri.getQueryParameters("lines") != null && queryUri.getQueryParameters("lines").size() > 0) {
                this.lines.addAll(queryUri.getQueryParameters("lines"));
            }

            // The formatters use GMT+8 so the stored regDate and posttime match the dates the rows
            // show. df gives "yyyy-MM-dd HH:mm:ss", df1 the SQLite date form, and df2 the record's
            // yyyyMMdd form.
            if (this.lines != null && this.lines.size() > 0) {
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                DateFormat df1 = new SimpleDateFormat("yyyy-MM-dd");
                DateFormat df2 = new SimpleDateFormat("yyyyMMdd");
                df.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                df1.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                df2.setTimeZone(TimeZone.getTimeZone("GMT+8"));

                if (this.db == null) {
                    this.db = dbHelper.getWritableDatabase();
                }

                // Every URI line must have at least twelve fields, because fields 10 and 11 are
                // written and read. Field 10 is overwritten with the device identifier and the
                // line is rejoined with bare commas, which drops the spaces that followed commas
                // in the original.
                for (int i = 0; i < this.lines.size(); i++) {
                    String[] regDataArray = this.lines.get(i).split(",\\s*");
                    regDataArray[10] = phoneNumber;
                    this.lines.set(i, TextUtils.join(",", regDataArray));
                    // The patient ID in field 11 is stored only in encrypted Base64 form, and
                    // lookups compare against a freshly encrypted value.
                    String userID = KeyHelper.encryptBase64(this, regDataArray[11].getBytes());
                    String regDate = "";
                    try {
                        // Turns "20240520" into "2024-05-20" to match SQLite's date(regDate). A
                        // date that does not parse leaves an empty string, which no stored date
                        // matches, so such a record is inserted again.
                        regDate = df1.format(df2.parse(regDataArray[7]));
                    } catch (ParseException pe) {
                    }
                    // Looks for an existing local record of the same user, section code, room and
                    // hospital on the same day. Only the date is concatenated into the SQL text;
                    // the other values are bound as arguments.
                    Cursor dbcursor = this.db.rawQuery(TextConcat.concat("SELECT _ID, regClassNo , regClassName , userId , userBirth , sectCode , sectName , sectRoom , docId , docName , regNo , regDate , hospital, phoneNum, posttime , currenttime , note  FROM regresult  WHERE userId = ?  AND sectCode = ? AND sectRoom = ?  AND hospital = ?   AND date(regDate) = '",
                            regDate, "'  ORDER BY _ID DESC"), new String[]{userID, regDataArray[1], regDataArray[3], hospital});
                    if (dbcursor.getCount() <= 0) {
                        // New record. The class number is "1", the class name is the second entry
                        // of the group array, field 6 is stored encrypted as hisId, field 4 fills
                        // both docId and docName, and regDate gets a midnight time. userBirth
                        // holds the encrypted current timestamp, not a birth date.
                        ContentValues values = ContentValuesUtil.of("regClassNo", "1");
                        values.put("regClassName", getResources().getStringArray(R.array.queryMainGroup_quavivel)[1]);
                        values.put("userId", userID);
                        values.put("hisId", KeyHelper.encryptBase64(this, regDataArray[6].getBytes()));
                        values.put("userBirth", KeyHelper.encryptBase64(this, df.format(new Date()).getBytes()));
                        values.put("sectCode", regDataArray[1]);
                        values.put("sectName", regDataArray[2]);
                        values.put("sectRoom", regDataArray[3]);
                        values.put("docId", regDataArray[4]);
                        values.put("docName", regDataArray[4]);
                        values.put("regNo", regDataArray[5]);
                        values.put("regDate", regDate + " 00:00:00");
                        values.put("hospital", hospital);
                        values.put("phoneNum", regDataArray[10]);
                        values.put("posttime", df.format(new Date()));
                        this.db.insert("regresult", null, values);
                    } else {
                        // An existing record keeps its other columns; only the registration number
                        // and the device identifier are refreshed.
                        this.db.execSQL("UPDATE regresult SET regNo = ?, phoneNum = ? WHERE userId = ? AND sectCode = ? AND sectRoom = ? AND hospital = ? AND date(regDate) = ?",
                                new Object[]{regDataArray[5], regDataArray[10], userID, regDataArray[1], regDataArray[3], hospital, regDate});
                    }
                    dbcursor.close();
                }
            } else {
                // With no lines from the URI, a dialog reports no records and its only button
                // closes the activity.
                new AlertDialog.Builder(this).setTitle("無任何掛號紀錄").setMessage("查無任何掛號紀錄。").setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton("確定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                QueryRegResultScrollActivity.this.finish();
                            }
                        }).create().show();
            }
        }
        // Values from the saved state or URI come first; intent extras fill only what is still
        // null.
        if(action == null && getIntent().getExtras() != null) {
            action = getIntent().getExtras().getString("action");
        }

        if(queryRegParcelable == null){
            if(getIntent().getExtras() != null) {
                queryRegParcelable = getIntent().getParcelableExtra("QueryRegParcelable");
            }
            if(queryRegParcelable == null) {
                queryRegParcelable = new QueryRegParcelable();
            }
        }

        if(lines == null){
            if(getIntent().getExtras() != null) {
                lines = getIntent().getExtras().getStringArrayList("ResultStringArrayList");
            }
            if(lines == null)
                lines = new ArrayList<String>();
        }

        if(getIntent().getExtras() != null) {
            idNo =  getIntent().getStringExtra("idNo");
            // A missing "birthLong" extra gives the current time, so exam rows and reschedule
            // requests then carry today's date as the birth date.
            birthDate =  new Date(getIntent().getLongExtra("birthLong", new Date().getTime()));
        }

        if(savedInstanceState != null) {
            this.hospital = savedInstanceState.getString("hospital");
        }else if(hospital == null && getIntent().getExtras() != null){
            // Read only on a fresh start when neither the URI nor saved state gave a hospital. It
            // assumes the extra exists once any extras are present.
            hospital = getIntent().getExtras().get("hospital").toString();
        }

        if(hospital == null){
            hospital = "quavivel";
        }

        setTitle(MainActivity.hospitalHashMap.get(hospital) + getString(R.string.title_activity_query_reg_result_scroll));

        // Timeouts per hospital code: the first three codes and "tyvh" get 15000, "gandau" 5000,
        // and every other code uses the executor's default constructor.
        if("vhyl".equalsIgnoreCase(hospital) || "vhtt".equalsIgnoreCase(hospital) || "flvh".equalsIgnoreCase(hospital)) {
            webExecutor = new WebAsyncExecutor(15000L, 15000L, true);
        }else if("tyvh".equalsIgnoreCase(hospital)){
            webExecutor = new WebAsyncExecutor(15000L, 15000L, true);
        }else if("gandau".equalsIgnoreCase(hospital)){
            webExecutor = new WebAsyncExecutor(5000L, 5000L, true);
        }else{
            webExecutor = new WebAsyncExecutor();
        }

        RecyclerView regReultscrollRecycleView = findViewById(R.id.regReultscrollRecycleView);
        LinearLayoutManager childLlm = new LinearLayoutManager(this);
        childLlm.setOrientation(RecyclerView.VERTICAL);
        regReultscrollRecycleView.setLayoutManager(childLlm);
        // The adapter gets the same list object that the builders fill, so the
        // notifyDataSetChanged right after building shows the rows.
        queryRegResultAdapter = new QueryRegResultRecycleViewAdapter(queryRegParcelables);

        regReultscrollRecycleView.setAdapter(queryRegResultAdapter);

        if("examfind".equalsIgnoreCase(action)){
            constractExamListView();
        }else {
            constractListView();
        }

        queryRegResultAdapter.notifyDataSetChanged();

        // Bound to the creating thread's looper, which is the main thread here. The OkHttp
        // callback below runs on a background thread and hands its rows over through this handler.
        handler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {

                    case 0:
                        break;

                    // Reply to a reschedule confirmation. A "MESSAGE" is shown only when "RTNCODE"
                    // is "00". The exam list is requested again in every case, even when the reply
                    // was empty or reported an error.
                    case 1:
                        if( msg.getData() != null && msg.getData().get("context") != null ) {
                            JsonObject jsonObj = JsonTextParser.parse(msg.getData().get("context").toString()).getAsJsonObject();
                            if (jsonObj.has("RTNCODE") && "00".equalsIgnoreCase(jsonObj.get("RTNCODE").getAsString())) {

                                if (jsonObj.has("MESSAGE")) {
                                    new AlertDialog.Builder(QueryRegResultScrollActivity.this)
                                            .setTitle("")
                                            .setMessage(jsonObj.get("MESSAGE").getAsString())
                                            .setIcon(android.R.drawable.ic_dialog_alert)
                                            .setPositiveButton("確定",
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog,
                                                                            int which) {
                                                            dialog.dismiss();
                                                        }
                                                    }).create().show();
                                }
                            }
                        }

                        // The query needs the patient ID plus the birth month and day only.
                        // Calendar.MONTH is zero-based, so a birth date of 1980-03-07 sends
                        // selMonth=3 and selDay=7.
                        String[] urlParam = new String[3];
                        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
                        cal.setTime(birthDate);
                        urlParam[0] = "id=" + idNo;
                        urlParam[1] = "selMonth=" + (cal.get(Calendar.MONTH) + 1);
                        urlParam[2] = "selDay=" + cal.get(Calendar.DAY_OF_MONTH);
                        webExecutor.post("https://m.hospital.example:6443/MobileWeb/register/sdfind", urlParam, new okhttp3.Callback() {
                                    @Override
                                    public void onFailure(Call call, IOException e) { }
                                    @Override
                                    public void onResponse(Call call, Response response) throws IOException {
                                        ArrayList<String> tmp = new ArrayList<String>();

                                        // peekBody reads the whole body, up to Long.MAX_VALUE
                                        // bytes, without consuming the response. A body of only
                                        // "null", or a status of 400 or more, yields no rows.
                                        String result = response.peekBody(Long.MAX_VALUE).string();
                                        if (response.code() < 400 && result.length() > 0 && !"null".equalsIgnoreCase(result.trim())) {
                                            for (String line : result.split("\n")) {
                                                if (line.lastIndexOf(",") > 0) {
                                                    line = line.replace("\r", "");
                                                    String[] pt = line.split(",\\s*");

                                                    // Keeps lines with at least five fields and a
                                                    // non-empty first field. A fixed field and idNo are
                                                    // appended so that, like registration lines, the
                                                    // patient ID is the last field that the handlers
                                                    // read.
                                                    if ((pt.length >= 5) && pt[0].trim().length() > 0) {
                                                        line = StringBuilders.builderOf(line, ",0200000000,").append(idNo).toString();
                                                        tmp.add(line);
                                                    }
                                                }
                                            }
                                        }
                                        // An empty reload posts nothing, so the screen keeps the
                                        // rows it already had.
                                        if (tmp.size() > 0) {
                                            Message msgBack = new Message();
                                            msgBack.what = 5;
                                            msgBack.arg1 = 5;
                                            Bundle data = new Bundle();
                                            data.putStringArrayList("lines", tmp);
                                            msgBack.setData(data);
                                            handler.sendMessage(msgBack);
                                        }
                                    }
                                }
                        );

                        break;

                    // Confirmation of a successful change; closing the dialog also closes the
                    // activity.
                    case 4:
                        LabelFormatUtils.buildAlert(new AlertDialog.Builder(QueryRegResultScrollActivity.this),"","修改成功！", android.R.drawable.ic_dialog_alert).setPositiveButton("確定",
                                (dialog, which) -> {
                                    dialog.dismiss();
                                    QueryRegResultScrollActivity.this.finish();
                                }).create().show();
                        break;

                    // Replaces both the raw lines and the maps before rebuilding, so the exam
                    // builder does not append to stale rows.
                    case 5:
                        if (msg.getData() != null && msg.getData().get("lines") != null) {
                            ArrayList<String> linesExam = msg.getData().getStringArrayList("lines");
                            QueryRegResultScrollActivity.this.queryRegParcelables.clear();
                            QueryRegResultScrollActivity.this.lines.clear();
                            QueryRegResultScrollActivity.this.lines.addAll(linesExam);
                            constractExamListView();
                            QueryRegResultScrollActivity.this.queryRegResultAdapter.notifyDataSetChanged();
                        }
                        break;
                }
            }
        };

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        final TextView regResultText = (TextView) findViewById(R.id.regResultTextView);

        // oauthParcelable is still null here because it is read from the intent further down;
        // onResume passes the loaded value to this listener.
        navigationViewOnNavigationItemSelectedListener = new MainNavigationViewOnNavigationItemSelectedListener(QueryRegResultScrollActivity.this, hospital, oauthParcelable);
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(navigationViewOnNavigationItemSelectedListener);
        // The header text and the highlighted drawer item depend on the mode. "find" checks item
        // 1, the default mode checks item 0, and "examfind" and "dbfind" uncheck every item.
        if("find".equalsIgnoreCase(action)){
            if("gandau".equalsIgnoreCase(hospital)){
                regResultText.setText("");
            }else{
                regResultText.setText("＊初診者請先至一門診1樓初診掛號櫃檯辦理\n    掛號手續：請持初診單、健保卡、身分證與\n    相關優免身分證件(正本)，於現場掛號時間\n    內(上午診11：00前/下午診16：00前/夜診\n    19：00前)完成手續，始可至診間就診。\n＊因各科病人病況不同，建議到診時間\n     僅供參考。\n＊因故無法到診請事先取消，若28天內\n     門診缺診3天(含)以上，暫停預約掛號\n     權限，如須掛號請親\uf9f6本院櫃檯辦\uf9e4。");
            }
            navigationView.getMenu().getItem(1).setChecked(true);
            navigationView.setCheckedItem(R.id.nav_gallery);
        }else if("examfind".equalsIgnoreCase(action)){
            setTitle("門診排檢查詢");
            regResultText.setText("※提醒您！因故無法到診請事先取消。\n※請注意！僅提供3次更改排程。");
            for(int i =0; i < navigationView.getMenu().size(); i++){
                navigationView.getMenu().getItem(i).setChecked(false);
            }
        }else if("dbfind".equalsIgnoreCase(action)){
            setTitle("我的紀錄");
            regResultText.setText("※此紀錄僅顯示最近一個月內，以此App掛號或查詢的紀錄。");

            for(int i =0; i < navigationView.getMenu().size(); i++){
                navigationView.getMenu().getItem(i).setChecked(false);
            }
        }else{
            if("gandau".equalsIgnoreCase(hospital)){
                regResultText.setText("");
            }else if("quavivel".equalsIgnoreCase(hospital)){
                regResultText.setText("＊初診者請先至一門診1樓初診掛號櫃檯辦理\n    掛號手續：請持初診單、健保卡、身分證與\n    相關優免身分證件(正本)，於現場掛號時間\n    內(上午診11：00前/下午診16：00前/夜診\n    19：00前)完成手續，始可至診間就診。\n＊因各科病人病況不同，建議到診時間\n     僅供參考。\n＊因故無法到診請事先取消，若28天內\n     門診缺診3天(含)以上，暫停預約掛號\n     權限，如須掛號請親\uf9f6本院櫃檯辦\uf9e4。");

                // Shown on every default-mode start for "quavivel". Touching outside does not
                // close it, so the user must press the button.
                AlertDialog myDialog = new AlertDialog.Builder(this)
                        .setTitle("溫馨提醒")
                        .setMessage("為協助醫師獲得正確診療資訊、保障病人用藥安全，到院看診請簽立「提供就醫紀錄與結果資訊同意書」")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton("我已了解",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create();
                myDialog.setCanceledOnTouchOutside(false);
                myDialog.show();

            }else{
                regResultText.setText("＊初診者請先至一門診1樓初診掛號櫃檯辦理\n    掛號手續：請持初診單、健保卡、身分證與\n    相關優免身分證件(正本)，於現場掛號時間\n    內(上午診11：00前/下午診16：00前/夜診\n    19：00前)完成手續，始可至診間就診。\n＊因各科病人病況不同，建議到診時間\n     僅供參考。\n＊因故無法到診請事先取消，若28天內\n     門診缺診3天(含)以上，暫停預約掛號\n     權限，如須掛號請親\uf9f6本院櫃檯辦\uf9e4。");
            }
            navigationView.getMenu().getItem(0).setChecked(true);
            navigationView.setCheckedItem(R.id.nav_camera);
        }

        // Read only after the drawer listener exists; the header below and onResume both use this
        // value.
        oauthParcelable = getIntent().getParcelableExtra("oauthParcelable");
        TextView textLoginView = (TextView) navigationView.getHeaderView(0).findViewById(R.id.textLoginView);
        if(oauthParcelable != null && oauthParcelable.getUsername() != null && oauthParcelable.getUsername().length() > 0){
            StringBuilder presentText = new StringBuilder();
            String presentName;
            // Usernames with no "@" after the first character and at least seven characters are
            // shown partly masked by the helpers; others, such as e-mail names, are shown in full.
            if (oauthParcelable.getUsername().indexOf("@") <= 0 && oauthParcelable.getUsername().length() >= 7) {
                // 遮蔽帳號中段字元
                StringBuilder maskBuilder = new StringBuilder();
                LabelFormatUtils.appendUsernamePrefix(oauthParcelable, 0, 3, maskBuilder, "●●●●");
                presentName = LabelFormatUtils.appendUsernameTail(oauthParcelable, 7, maskBuilder);
            } else {
                presentName = oauthParcelable.getUsername();
            }
            // A positive member number is zero-padded to five digits, so 42 becomes "00042", and
            // closed with ")". Otherwise the empty suffix text is used.
            LabelFormatUtils.setTextWithSuffix(presentText.append(presentName),
                    (oauthParcelable.getSeqNo() > 0)? "\n會員登出(編號".concat(String.format("%05d", oauthParcelable.getSeqNo())) : emptySeqNoText, ")", textLoginView);
        }else{
            textLoginView.setText("網路會員登入");
        }

        // Back always finishes this activity instead of using any other back behavior.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                QueryRegResultScrollActivity.this.finish();
            }
        });
    }

    /**
     * Reports whether there is an active network that is connected or still connecting. Handlers
     * call it before any request and close the screen when it returns false.
     */
    public boolean isOnline() {
        ConnectivityManager connMgr = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnectedOrConnecting());
    }

    /**
     * Sets or removes the arrival notification for one row, for "quavivel" or a null hospital
     * only. The button tag is "position,flag", where flag 1 means set and 0 means remove. The
     * birth date comes from the newest local reguser record for the row's patient ID. On an "OK"
     * reply, field 10 of the line is filled or cleared, and the line, hidden text, map and local
     * regresult record are updated together.
     */
    public void btnGcmClickHandler(View v) {
        if(hospital != null && !"quavivel".equalsIgnoreCase(hospital)){
            return;
        }

        String phoneNumber = "";
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissionLauncher.launch(new String[]{Manifest.permission.READ_PHONE_STATE});
        }
        phoneNumber = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && (phoneNumber == null || phoneNumber.length() <= 0)) {
            TelephonyManager tMgr;
            try{
                tMgr = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
                if (tMgr != null && tMgr.getDeviceId() != null && tMgr.getDeviceId().length() > 0 ) {
                    phoneNumber = tMgr.getDeviceId();
                } else {
                    phoneNumber = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
                }
            }catch (SecurityException ex){
            }

        }

        // The raw record line is read from the row's hidden text view: the first child of the
        // button's grandparent, then its second child. This depends on the row layout keeping that
        // nesting.
        TextView tv = ((TextView) ((LinearLayout) ((LinearLayout) v.getParent().getParent()).getChildAt(0)).getChildAt(1));

        String[] vs = tv.getText().toString().split(",\\s*");

        final String userPhoneNumber = phoneNumber;
        new AlertDialog.Builder(QueryRegResultScrollActivity.this)
                .setTitle(new StringBuilder("您要將此掛號").append((Integer.parseInt(v.getTag().toString().split(",\\s*")[1]) != 0)? "設定": "取消").append("到診推播通知？").toString())
                .setPositiveButton(((Integer.parseInt(v.getTag().toString().split(",\\s*")[1]) != 0) ? "設定" : "取消").concat("到診推播通知"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        if (!isOnline()) {
                            LabelFormatUtils.buildAlert(new AlertDialog.Builder(QueryRegResultScrollActivity.this),"網路連線異常","網路連線異常，請確認網路連線後重新啟動", android.R.drawable.ic_dialog_alert).setPositiveButton("確定",
                                    (dialog2, which2) -> QueryRegResultScrollActivity.this.finish()).create().show();
                            return;
                        }
                        String result = null;

                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        DateFormat df1 = new SimpleDateFormat("yyyy-MM-dd");
                        DateFormat df2 = new SimpleDateFormat("yyyyMMdd");

                        Integer.parseInt(v.getTag().toString().split(",\\s*")[0]);
                        int gcmNo = Integer.parseInt(v.getTag().toString().split(",\\s*")[1]);

                        if (db == null) {
                            db = dbHelper.getWritableDatabase();
                        }
                        // Looks up the patient by encrypted ID, newest record first; only the
                        // first row is read.
                        Cursor dbcursor = db.rawQuery("SELECT _ID, userId, userBirth, currenttime, note FROM reguser  WHERE userId = ?   ORDER BY _ID DESC",
                                new String[] {KeyHelper.encryptBase64(QueryRegResultScrollActivity.this, vs[vs.length - 1].getBytes())});
                        Date idBirthDate = null;
                        if(dbcursor.getCount() != 0){
                            dbcursor.moveToFirst();

                            try{
                                //取得資料庫查詢的病患生日
                                idBirthDate = df.parse(new String(KeyHelper.decryptBase64(QueryRegResultScrollActivity.this, dbcursor.getString(2)), "UTF-8"));

                            }catch(ParseException pe){
                                pe.printStackTrace();
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            dbcursor.moveToNext();
                        }
                        dbcursor.close();

                        if (idBirthDate == null) {
                            Toast.makeText(QueryRegResultScrollActivity.this, "無法執行推播通知", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // The base URL comes from the string resource "hospitalURL_" plus the
                        // hospital code. The request sends date field 7, the last-field ID, birth
                        // date as yyyyMMdd, section field 1, room field 3 and the device
                        // identifier.
                        if (gcmNo != 0) { // 設定到診推播通知
                            result = webExecutor.post(getResources().getString(getResources().getIdentifier("hospitalURL_" + hospital, "string", "tw.com.quariren.QUAVIVEL")) + "/register/gcmsave",
                                    new String[]{"date=" + vs[7], "id=" + vs[vs.length - 1], "birthdate=" + df2.format(idBirthDate), "sect=" + vs[1], "room=" + vs[3], "phoneNum=" + userPhoneNumber});
                        } else { // 取消到診推播通知
                            result = webExecutor.post(getResources().getString(getResources().getIdentifier("hospitalURL_" + hospital, "string", "tw.com.quariren.QUAVIVEL")) + "/register/gcmremove",
                                    new String[]{"date=" + vs[7], "id=" + vs[vs.length - 1], "birthdate=" + df2.format(idBirthDate), "sect=" + vs[1], "room=" + vs[3], "phoneNum=" + userPhoneNumber});
                        }

                        // A reply counts as success only when its first two trimmed characters are
                        // "OK" in any case. Math.min keeps substring in range for replies shorter
                        // than two characters, and an empty reply counts as failure.
                        Toast.makeText(QueryRegResultScrollActivity.this, ((result == null || !"OK".equalsIgnoreCase(result.trim().substring(0, Math.min(2, result.trim().length())))) ? "無法執行推播通知" : LabelFormatUtils.buildString((gcmNo != 0) ? "設定" : "取消", "推播通知", new StringBuilder("已"))), Toast.LENGTH_SHORT).show();

                        if (result != null && "OK".equalsIgnoreCase(result.trim().substring(0, Math.min(2, result.trim().length())))) {

                            StringBuffer strBuf = new StringBuffer();
                            String[] tmpLine = lines.get(Integer.parseInt(v.getTag().toString().split(",\\s*")[0])).split(",\\s*");

                            if (gcmNo != 0) {
                                // The adapter picks the bell icon and the next flag from the
                                // second-to-last field. For a twelve-field line that is field 10,
                                // so this write flips the row's next action between remove and
                                // set.
                                tmpLine[10] = userPhoneNumber;
                            } else {
                                tmpLine[10] = "";
                            }

                            // Rebuilds the line with bare commas, the same form onCreate stores.
                            for (int x = 0; x < tmpLine.length; x++) {
                                if (x == 0) {
                                    strBuf.append(tmpLine[x]);
                                } else {
                                    strBuf.append("," + tmpLine[x]);
                                }
                            }
                            lines.set(Integer.parseInt(v.getTag().toString().split(",\\s*")[0]), strBuf.toString());

                            tv.setText(strBuf.toString());
                            // The same position indexes both lists, so the map's raw data must
                            // change together with the line, or the next bind would show the old
                            // state.
                            queryRegParcelables.get(Integer.parseInt(v.getTag().toString().split(",\\s*")[0])).put("rawData", strBuf.toString());

                            if("examfind".equalsIgnoreCase(action)){
                                queryRegResultAdapter.notifyDataSetChanged();
                            }else {
                                queryRegResultAdapter.notifyDataSetChanged();
                            }

                            if (db == null) {
                                db = dbHelper.getWritableDatabase();
                            }

                            try {
                                // The local record is found by encrypted last-field ID, section,
                                // room, hospital and day. Only the registration number and device
                                // identifier are changed; a date that fails to parse skips this
                                // step.
                                dbcursor = db.rawQuery("SELECT _ID, regClassNo , regClassName , userId , userBirth , sectCode , sectName , sectRoom , docId , docName , regNo , regDate , hospital, phoneNum, posttime , currenttime , note  FROM regresult  WHERE userId = ?  AND sectCode = ? AND sectRoom = ?  AND hospital = ?   AND date(regDate) = '"
                                        + df1.format(df2.parse(tmpLine[7])) + "'   ORDER BY _ID DESC", new String[]{KeyHelper.encryptBase64(QueryRegResultScrollActivity.this, (tmpLine[tmpLine.length - 1].getBytes())), tmpLine[1], tmpLine[3], QueryRegResultScrollActivity.this.hospital});
                                if (dbcursor.getCount() > 0) {

                                    ContentValues values = new ContentValues();
                                    values.put("regNo", tmpLine[5]);
                                    values.put("phoneNum", tmpLine[10]);

                                    db.update("regresult", values, "userId = ? AND sectCode = ? AND sectRoom = ? AND hospital = ? AND date(regDate) = ?",
                                            new String[]{KeyHelper.encryptBase64(QueryRegResultScrollActivity.this, (tmpLine[tmpLine.length - 1].getBytes())), tmpLine[1], tmpLine[3], QueryRegResultScrollActivity.this.hospital, df1.format(df2.parse(tmpLine[7]))});
                                }
                                dbcursor.close();
                            }catch (ParseException pe){
                                pe.printStackTrace();
                            }
                        }
                    }
                }).setNegativeButton("離開", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();

    }

    /**
     * Confirms and cancels one registration. The first character of field 1 selects the session
     * label: 0 morning, 1 afternoon, 2 evening, and any other value gives none. "quavivel" uses
     * text endpoints answered with four-character codes; other hospitals use a JSON service. On
     * success the row at the button's Integer tag is removed from lines and maps, and the screen
     * closes when no lines remain.
     */
    public void btnCancelClickHandler(View v) {

        String[] vs = ((TextView) ((LinearLayout) ((LinearLayout) v.getParent().getParent()).getChildAt(0)).getChildAt(1)).getText().toString().split(",\\s*");
        String a = "";
        switch (vs[1].charAt(0) - 48) {
            case 0:
                a = "上午";
                break;
            case 1:
                a = "下午";
                break;
            case 2:
                a = "夜間";
                break;
        }

        String regDate = "";
        DateFormat df1 = new SimpleDateFormat("yyyy-MM-dd");
        DateFormat df2 = new SimpleDateFormat("yyyyMMdd");
        df2.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        df1.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        try {
            // Turns field 7 from yyyyMMdd into yyyy-MM-dd for the dialog only; a bad date leaves
            // it empty and the cancel still proceeds.
            regDate = df1.format(df2.parse(vs[7]));
        }catch (ParseException parsex){
            parsex.printStackTrace();
        }
        StringBuilder showtext = StringBuilders.builderOfAll("確認要取消\n\n", regDate, " ", a, " ");
        // The generic scheduled-doctor name is shown without the doctor suffix that a named doctor
        // gets.
        showtext.append(vs[2]).append("，\n").append(vs[3]).append(" ").append(vs[4]).append(!"排班醫師".equalsIgnoreCase(vs[4]) ? "醫師 " : " ").append(" 第").append(vs[5]).append("號 \n\n此筆掛號紀錄？");
        AlertDialog myDialog = new AlertDialog.Builder(this)
                .setTitle("確認要取消掛號紀錄？")
                .setMessage(showtext.toString())
                .setPositiveButton("確認取消掛號", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();

                        if (!isOnline()) {
                            LabelFormatUtils.buildAlert(new AlertDialog.Builder(QueryRegResultScrollActivity.this),"網路連線異常","網路連線異常，請確認網路連線後重新啟動", android.R.drawable.ic_dialog_alert).setPositiveButton("確定",
                                    (dialog1, which2) -> QueryRegResultScrollActivity.this.finish()).create().show();
                            return;
                        }
                        Resources resources = getResources();
                        if("quavivel".equalsIgnoreCase(hospital)){

                            String result = null;

                            // When field 8 is the first-visit check-in text, the cancel uses the
                            // first-visit endpoint, which also needs the sequence number.
                            if ("初診先報到".equalsIgnoreCase(vs[8])) {
                                //診間看診序號為3碼
                                vs[5] = String.format("%03d", Integer.parseInt(vs[5]));
                                result = webExecutor.post(LabelFormatUtils.buildString(resources.getString(resources.getIdentifier("hospitalURL_" + hospital, "string", "tw.com.quariren.QUAVIVEL")), "/register/firstremove", new StringBuilder()),
                                        new String[]{"date=" + vs[7], "id=" + vs[vs.length-1], "sect=" + vs[1], "room=" + (vs[3].length() > 2? vs[3].substring(vs[3].length()-2): vs[3]), "seqNo=" + vs[5]});

                            } else {
                                result = webExecutor.post(LabelFormatUtils.buildString(resources.getString(resources.getIdentifier("hospitalURL_" + hospital, "string", "tw.com.quariren.QUAVIVEL")), "/register/remove", new StringBuilder()),
                                        new String[]{"date=" + vs[7], "id=" + vs[vs.length-1], "sect=" + vs[1], "room=" + vs[3]});
                            }
                            if (result != null && result.length() > 0) {
                                // The first four trimmed characters select the message; replies
                                // shorter than four characters use their full length.
                                Toast.makeText(QueryRegResultScrollActivity.this, new StringBuilder("執行情形：").append(_MESSAGEMAP.containsKey(result.trim().substring(0, Math.min(4, result.trim().length()))) ? _MESSAGEMAP.get(result.trim().substring(0, Math.min(4, result.trim().length()))) : "無法執行取消掛號！").toString(), Toast.LENGTH_SHORT).show();
                                if ("OK10".equalsIgnoreCase(result.trim().substring(0, Math.min(4, result.trim().length())))) {
                                    if(v != null && v.getTag() != null) {
                                        // The adapter stores the position as an Integer tag on the
                                        // cancel button, and each list is bounds-checked on its
                                        // own before removal.
                                        int tag = (Integer)v.getTag();
                                        if(tag >= 0 && tag < QueryRegResultScrollActivity.this.lines.size())
                                            lines.remove(tag);
                                        if(tag >= 0 && tag < QueryRegResultScrollActivity.this.queryRegParcelables.size())
                                            queryRegParcelables.remove(tag);
                                    }

                                    // Removing the last line closes the screen; otherwise the
                                    // adapter is told to refresh.
                                    if(lines.size() > 0){

                                        if("examfind".equalsIgnoreCase(action)){
                                            queryRegResultAdapter.notifyDataSetChanged();
                                        }else {
                                            queryRegResultAdapter.notifyDataSetChanged();
                                        }
                                    }else{
                                        QueryRegResultScrollActivity.this.finish();
                                    }

                                }
                            } else {
                                LabelFormatUtils.buildAlert(new AlertDialog.Builder(QueryRegResultScrollActivity.this),"","連線失敗無法取得資料。", android.R.drawable.ic_dialog_alert).setPositiveButton("確定",
                                        (dialog12, which1) -> QueryRegResultScrollActivity.this.finish()).create().show();
                            }
                        }else{
                            String urlJson = resources.getString(resources.getIdentifier("hospitalURL_"+hospital, "string","tw.com.quariren.QUAVIVEL"));
                            if(urlJson.startsWith("http")){
                                // This local birthDate takes the row's field 6 and hides the field
                                // of the same name.
                                String birthDate = vs[6];

                                String tpye = "";

                                // Maps the session digit back to the service's flag: '0' (48)
                                // gives A, '1' (49) P, '2' (50) N. Any other character leaves the
                                // flag empty.
                                if (vs[1].charAt(0) - 48 == 0) {
                                    tpye = "A";
                                } else if (vs[1].charAt(0) - 49 == 0) {
                                    tpye = "P";
                                } else if (vs[1].charAt(0) - 50 == 0) {
                                    tpye = "N";
                                }

                                String[] urlParam = new String[7];
                                urlParam[0] = "IDNO=" + vs[vs.length-1];
                                urlParam[1] = "BIRTHDT=" + birthDate;
                                urlParam[2] = "OPDDATE=" + vs[7];
                                // The first character (the session digit) is dropped from the
                                // section code, undoing the prefix added in getRegDataJSON.
                                urlParam[3] = "OPDSECTION=".concat(vs[1].substring(1));
                                urlParam[4] = "OPDROOM=" + vs[3];
                                urlParam[5] = "OPDTIMEFLAG=".concat(tpye);
                                urlParam[6] = "HOSPAREA=1";

                                String resultJson = webExecutor.post(urlJson.concat("/CancelReservation.ashx"),urlParam);

                                if (resultJson != null && resultJson.length() > 0) {
                                    JSONObject obj = null;
                                    try {
                                        obj = new JSONObject(resultJson);
                                        // Success is SRESULT equal to "true" in any case. A reply
                                        // without SRESULT, or that is not valid JSON, throws
                                        // JSONException, which is only logged, and the row stays.
                                        Toast.makeText(QueryRegResultScrollActivity.this,("執行情形：".concat("true".equalsIgnoreCase(obj.getString("SRESULT"))?"執行成功：".concat("已取消" + vs[7] + "預約掛號！"):"無法執行取消掛號！")), Toast.LENGTH_SHORT).show();
                                        if("true".equalsIgnoreCase(obj.getString("SRESULT"))){
                                            lines.remove(((Integer)v.getTag()).intValue());
                                            queryRegParcelables.remove(((Integer)v.getTag()).intValue());
                                            if(lines.size() > 0) {
                                                if ("examfind".equalsIgnoreCase(action)) {
                                                    queryRegResultAdapter.notifyDataSetChanged();
                                                } else {
                                                    queryRegResultAdapter.notifyDataSetChanged();
                                                }
                                            }else{
                                                QueryRegResultScrollActivity.this.finish();
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }


                            }
                        }
                    }
                }).setNegativeButton("放棄動作", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();

        myDialog.show();

    }

    /**
     * Deletes the local regresult records for the row's patient, section, room, hospital and day,
     * and shows a toast when at least one row was deleted. A date that does not parse skips both
     * the query and the delete. The adapter removes the row from its list afterwards whether or
     * not anything was deleted.
     */
    public void btnDelDBRegClickHandler(View v) {

        String[] vs = ((TextView) ((LinearLayout) ((LinearLayout) v.getParent().getParent()).getChildAt(0)).getChildAt(1)).getText().toString().split(",\\s*");

        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        DateFormat df1 = new SimpleDateFormat("yyyy-MM-dd");
        DateFormat df2 = new SimpleDateFormat("yyyyMMdd");

        if (db == null) {
            db = dbHelper.getWritableDatabase();
        }

        try {
            Cursor dbcursor = db.rawQuery("SELECT _ID, regClassNo , regClassName , userId , userBirth , sectCode , sectName , sectRoom , docId , docName , regNo , regDate , hospital, phoneNum, posttime , currenttime , note  FROM regresult  WHERE userId = ?  AND sectCode = ? AND sectRoom = ?  AND hospital = ?   AND date(regDate) = '"
                    + df1.format(df2.parse(vs[7])) + "'   ORDER BY _ID DESC", new String[]{KeyHelper.encryptBase64(QueryRegResultScrollActivity.this, vs[vs.length - 1].getBytes()), vs[1], vs[3], QueryRegResultScrollActivity.this.hospital});
            if (dbcursor.getCount() > 0) {
                long lDel = db.delete("regresult", "userId = ? AND sectCode = ? AND sectRoom = ? AND hospital = ? AND date(regDate) = ?",
                        new String[]{KeyHelper.encryptBase64(QueryRegResultScrollActivity.this, vs[vs.length - 1].getBytes()), vs[1], vs[3], QueryRegResultScrollActivity.this.hospital, df1.format(df2.parse(vs[7]))});

                if (lDel > 0)
                    Toast.makeText(QueryRegResultScrollActivity.this, "已刪除！", Toast.LENGTH_SHORT).show();

            }
            dbcursor.close();
        }catch (ParseException pe){
            pe.printStackTrace();
        }
    }

    /**
     * Offers to add a registration to the device calendar through an event-edit intent; in
     * "dbfind" mode it does nothing. The session digit sets the time window: 0 gives 08:30–12:00,
     * 1 gives 13:30–17:00, 2 gives 18:00–21:00. Lines of ten fields or fewer, or other digits,
     * keep both times at now. When no activity handles the intent, a toast is shown.
     */
    public void btnGoogleCalClickHandler(View v) {
        if (action != null && "dbfind".equalsIgnoreCase(action)) {
            return;
        }

        AlertDialog myDialog = LabelFormatUtils.buildAlert(new AlertDialog.Builder(v.getContext()),"將掛號資訊匯入Google行事曆","", android.R.drawable.ic_dialog_alert).setNegativeButton("取消",
                        (dialog, which) -> dialog.dismiss()).setPositiveButton("確定",
                                (dialog, which) -> {
                        String[] vs = ((TextView) ((LinearLayout) ((LinearLayout) v.getParent().getParent()).getChildAt(0)).getChildAt(1)).getText().toString().split(",\\s*");

                        Calendar beginTime = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
                        Calendar endTime = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
                        if(vs.length > 10) {
                            // Field 7 "20240520" gives year 2024, month 5 and day 20, and
                            // Calendar.set takes month 5-1=4 for May. Seconds and milliseconds
                            // keep their current values because set does not clear them.
                            int year = Integer.parseInt(vs[7].substring(0, 4));
                            int month = Integer.parseInt(vs[7].substring(4, 6));
                            int day = Integer.parseInt(vs[7].substring(6, 8));
                            if ((vs[1].charAt(0) - 48) == 0) {
                                beginTime.set(year, month - 1, day, 8, 30);
                                endTime.set(year, month - 1, day, 12, 0);
                            } else if ((vs[1].charAt(0) - 48) == 1) {
                                beginTime.set(year, month - 1, day, 13, 30);
                                endTime.set(year, month - 1, day, 17, 0);
                            } else if ((vs[1].charAt(0) - 48) == 2) {
                                beginTime.set(year, month - 1, day, 18, 0);
                                endTime.set(year, month - 1, day, 21, 0);
                            }
                        }
                        // The hospital display name is taken by position from the hospitalgroup
                        // array, so the array order must match this code list. An unlisted code
                        // gives an empty name.
                        String[] hospitalgroup = getResources().getStringArray(R.array.hospitalgroup);
                        String hospitalName = "";
                        if("quavivel".equalsIgnoreCase(hospital)){
                            hospitalName = hospitalgroup[0];
                        }else if("tyvh".equalsIgnoreCase(hospital)){
                            hospitalName = hospitalgroup[1];
                        }else if("vhct".equalsIgnoreCase(hospital)){
                            hospitalName = hospitalgroup[2];
                        }else if("ysvh".equalsIgnoreCase(hospital)){
                            hospitalName = hospitalgroup[3];
                        }else if("savh".equalsIgnoreCase(hospital)){
                            hospitalName = hospitalgroup[4];
                        }else if("vhyl".equalsIgnoreCase(hospital)){
                            hospitalName = hospitalgroup[5];
                        }else if("vhtt".equalsIgnoreCase(hospital)){
                            hospitalName = hospitalgroup[6];
                        }else if("flvh".equalsIgnoreCase(hospital)){
                            hospitalName = hospitalgroup[7];
                        }else if("gandau".equalsIgnoreCase(hospital)){
                            hospitalName = hospitalgroup[8];
                        }

                        try {
                            Intent newInt = new Intent(Intent.ACTION_EDIT);
                            newInt.setType("vnd.android.cursor.item/event");
                            newInt.putExtra("title", hospitalName + "看診" + vs[2] + vs[3] + "診");
                            newInt.putExtra("description", hospitalName + "看診" + vs[2] + " 第" + vs[3] + "診，醫師：" + vs[4] + "就診號：" + vs[5] + "號");
                            newInt.putExtra("beginTime", beginTime.getTimeInMillis());
                            newInt.putExtra("endTime", endTime.getTimeInMillis());
                            newInt.putExtra("allDay", false);
                            // For "quavivel" the location is a fixed name plus the row's field 8;
                            // other hospitals use only the display name.
                            if("quavivel".equalsIgnoreCase(hospital)) {
                                newInt.putExtra("eventLocation", "範例醫學中心 " + vs[8]);
                            }else{
                                newInt.putExtra("eventLocation", hospitalName);
                            }
                            startActivity(newInt);
                        }catch(ActivityNotFoundException ex){
                            Toast.makeText(QueryRegResultScrollActivity.this, "未開通行事曆，無法加入行事曆！", Toast.LENGTH_SHORT).show();
                        }
                }).create();

        myDialog.show();

    }

    /**
     * Adds an exam to the device calendar; in "dbfind" mode it does nothing. Field 1 is a date and
     * field 2 an "HH:mm" time. The event starts five minutes before the exam and ends fifty
     * minutes after it, because 55 minutes are added back. For example "113-05-20" at "09:00"
     * gives 2024-05-20 08:55 to 09:50. Lines of five fields or fewer keep both times at now.
     */
    public void btnGoogleCalExamClickHandler(View v) {
        if (action != null && "dbfind".equalsIgnoreCase(action)) {
            return;
        }

        AlertDialog myDialog = LabelFormatUtils.buildAlert(new AlertDialog.Builder(v.getContext()),"將門診檢查資訊匯入Google行事曆","", android.R.drawable.ic_dialog_alert).setNegativeButton("取消",
                        (dialog, which) -> dialog.dismiss()).setPositiveButton("確定",
                                (dialog, which) -> {
                                        String[] vs = ((TextView) ((LinearLayout) ((LinearLayout) v.getParent().getParent()).getChildAt(0)).getChildAt(1)).getText().toString().split(",\\s*");

                                        Calendar beginTime = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
                                        Calendar endTime = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
                                        if(vs.length > 5) {
                                            // A year below 1000 is shifted by 1911, so "113"
                                            // becomes 2024 and "2024" stays 2024; the month is
                                            // made zero-based.
                                            int year = Integer.parseInt(vs[1].split("-")[0])< 1000?Integer.parseInt(vs[1].split("-")[0])+1911:Integer.parseInt(vs[1].split("-")[0]);
                                            int month = Integer.parseInt(vs[1].split("-")[1])-1;
                                            int day = Integer.parseInt(vs[1].split("-")[2]);
                                            int hour = Integer.parseInt(vs[2].split(":")[0]);
                                            int minute = Integer.parseInt(vs[2].split(":")[1]);

                                            Calendar examCal = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
                                            examCal.set(year, month, day, hour, minute);
                                            examCal.add(Calendar.MINUTE, -5);

                                            beginTime.set(examCal.get(Calendar.YEAR), examCal.get(Calendar.MONTH), examCal.get(Calendar.DATE),examCal.get(Calendar.HOUR_OF_DAY),examCal.get(Calendar.MINUTE));

                                            examCal.add(Calendar.MINUTE, 55);
                                            endTime.set(examCal.get(Calendar.YEAR), examCal.get(Calendar.MONTH), examCal.get(Calendar.DATE),examCal.get(Calendar.HOUR_OF_DAY),examCal.get(Calendar.MINUTE));
                                        }
                                        String[] hospitalgroup = getResources().getStringArray(R.array.hospitalgroup);
                                        String hospitalName = "";
                                        if("quavivel".equalsIgnoreCase(hospital)){
                                            hospitalName = hospitalgroup[0];
                                        }else if("tyvh".equalsIgnoreCase(hospital)){
                                            hospitalName = hospitalgroup[1];
                                        }else if("vhct".equalsIgnoreCase(hospital)){
                                            hospitalName = hospitalgroup[2];
                                        }else if("ysvh".equalsIgnoreCase(hospital)){
                                            hospitalName = hospitalgroup[3];
                                        }else if("savh".equalsIgnoreCase(hospital)){
                                            hospitalName = hospitalgroup[4];
                                        }else if("vhyl".equalsIgnoreCase(hospital)){
                                            hospitalName = hospitalgroup[5];
                                        }else if("vhtt".equalsIgnoreCase(hospital)){
                                            hospitalName = hospitalgroup[6];
                                        }else if("flvh".equalsIgnoreCase(hospital)){
                                            hospitalName = hospitalgroup[7];
                                        }else if("gandau".equalsIgnoreCase(hospital)){
                                            hospitalName = hospitalgroup[8];
                                        }

                                        try {
                                            Intent newInt = new Intent(Intent.ACTION_EDIT);
                                            newInt.setType("vnd.android.cursor.item/event");
                                            newInt.putExtra("title", hospitalName + "門診檢查");
                                            // The description uses field 5 as the exam item and
                                            // field 3 on the next line.
                                            newInt.putExtra("description",hospitalName +  "門診檢查項目：" + vs[5] + "\n" +vs[3]);
                                            newInt.putExtra("beginTime", beginTime.getTimeInMillis());
                                            newInt.putExtra("endTime", endTime.getTimeInMillis());
                                            newInt.putExtra("allDay", false);
                                            if("quavivel".equalsIgnoreCase(hospital)) {
                                                newInt.putExtra("eventLocation", "範例醫學中心 中正樓二樓");
                                            }else{
                                                newInt.putExtra("eventLocation", hospitalName);
                                            }
                                            startActivity(newInt);
                                        }catch(ActivityNotFoundException ex){
                                            Toast.makeText(QueryRegResultScrollActivity.this, "未開通行事曆，無法加入行事曆！", Toast.LENGTH_SHORT).show();
                                        }
                }).create();

        myDialog.show();

    }

    /**
     * Reschedules one exam for "quavivel" only. It fetches the free dates for the row's request
     * number (field 7), shows them as single-choice items and posts the chosen date and session.
     * Either tapping an item or pressing the positive button sends the confirmation, and the reply
     * goes to handler message 1, which shows it and reloads the exam list.
     */
    public void btnScheduleClickHandler(View v) {

        String[] vs = ((TextView) ((LinearLayout) ((LinearLayout) v.getParent().getParent()).getChildAt(0)).getChildAt(1)).getText().toString().split(",\\s*");

        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        DateFormat df1 = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat df2 = new SimpleDateFormat("yyyyMMdd");
        df2.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        df1.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        try {
            df1.format(df.parse(vs[1] + " " + vs[2]));
        }catch (ParseException parsex){
            parsex.printStackTrace();
        }
        StringBuilder showtext = new StringBuilder();
        showtext.append("確認要重新排程\n\n");
        showtext.append(vs[1]).append(" ").append(vs[2]).append("，\n").append(vs[3]).append(" ").append(vs[5]).append("\n\n此筆排程檢查驗？");
        AlertDialog myDialog = new AlertDialog.Builder(this)
                .setTitle("確認要重新排程檢查驗？")
                .setMessage(showtext.toString())
                .setPositiveButton("確認重新排程", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();

                        if (!isOnline()) {
                            LabelFormatUtils.buildAlert(new AlertDialog.Builder(QueryRegResultScrollActivity.this),"網路連線異常","網路連線異常，請確認網路連線後重新啟動", android.R.drawable.ic_dialog_alert).setPositiveButton("確定",
                                    (dialog1, which2) -> QueryRegResultScrollActivity.this.finish()).create().show();
                            return;
                        }
                        Resources resources = getResources();
                        if("quavivel".equalsIgnoreCase(hospital)){

                            // Uses the activity's idNo and birthDate rather than fields of the
                            // row.
                            String resultJson = webExecutor.post(resources.getString(resources.getIdentifier("hospitalURL_" + hospital, "string", "tw.com.quariren.QUAVIVEL")) + "/register/getScheduleDateTimeList",
                                    new String[]{"id=" + idNo, "birthdate=" + df2.format(birthDate), "reqno=" +vs[7]});
                            try {
                                JsonObject jsonObj = JsonTextParser.parse(resultJson).getAsJsonObject();
                                // A reply without "RTNCODE" "00" or without "DATA" shows nothing;
                                // only a JsonParseException produces a toast.
                                if (jsonObj.has("RTNCODE") && "00".equalsIgnoreCase(jsonObj.get("RTNCODE").getAsString()) && jsonObj.has("DATA")) {
                                    JsonArray rtnArray = jsonObj.get("DATA").getAsJsonArray();

                                    final String items[] = new String[rtnArray.size()];
                                    for (int i = 0; i < rtnArray.size(); i++) {
                                        String datetime = "";
                                        if ("AM".equalsIgnoreCase(rtnArray.get(i).getAsJsonObject().get("ampm").getAsString())) {
                                            datetime = "上午";
                                        } else if ("PM".equalsIgnoreCase(rtnArray.get(i).getAsJsonObject().get("ampm").getAsString())) {
                                            datetime = "下午";
                                        } else if ("EV".equalsIgnoreCase(rtnArray.get(i).getAsJsonObject().get("ampm").getAsString())) {
                                            datetime = "夜間";
                                        }
                                        // Each item is "date", two spaces, then the session label.
                                        // AM, PM and EV map to morning, afternoon and evening, and
                                        // any other value leaves the label empty.
                                        items[i] = rtnArray.get(i).getAsJsonObject().get("date").getAsString() + "  " + datetime;
                                    }

                                    if (items.length > 0) {
                                        new AlertDialog.Builder(QueryRegResultScrollActivity.this)
                                                .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // Uses the checked position, which starts at 0
                                                        // because the list preselects the first item. The
                                                        // two-space separator splits the item back into date
                                                        // and label.
                                                        String[] regData = items[((AlertDialog) dialog).getListView().getCheckedItemPosition()].split("  ");

                                                        // Turns the label back into AM, PM or EV; an unknown
                                                        // label sends an empty session.
                                                        regData[1] = "上午".equalsIgnoreCase(regData[1])? "AM":"下午".equalsIgnoreCase(regData[1])? "PM":"夜間".equalsIgnoreCase(regData[1])? "EV":"";

                                                        String result = webExecutor.post(resources.getString(resources.getIdentifier("hospitalURL_" + hospital, "string", "tw.com.quariren.QUAVIVEL")) + "/register/confirmScheduleDate",
                                                                new String[]{"id=" + idNo, "birthdate=" + df2.format(birthDate), "reqno=" + vs[7],"schdt=" + regData[0], "schampm=" + regData[1]});

                                                        dialog.dismiss();

                                                        Message msg = new Message();
                                                        msg.what = 1;
                                                        msg.arg1 = 1;
                                                        LabelFormatUtils.putMessageData("context", result, msg);
                                                        handler.sendMessage(msg);
                                                    }
                                                }).setTitle("請挑選想更改的檢查驗排程").setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // The single-choice listener fires on tap, so
                                                        // choosing an item confirms it at once without the
                                                        // positive button.
                                                        String[] regData = items[which].split("  ");

                                                        regData[1] = "上午".equalsIgnoreCase(regData[1])? "AM":"下午".equalsIgnoreCase(regData[1])? "PM":"夜間".equalsIgnoreCase(regData[1])? "EV":"";

                                                        String result = webExecutor.post(resources.getString(resources.getIdentifier("hospitalURL_" + hospital, "string", "tw.com.quariren.QUAVIVEL")) + "/register/confirmScheduleDate",
                                                                new String[]{"id=" + idNo, "birthdate=" + df2.format(birthDate), "reqno=" + vs[7],
                                                                "schdt=" + regData[0], "schampm=" + regData[1]});

                                                        dialog.dismiss();

                                                        Message msg = new Message();
                                                        msg.what = 1;
                                                        msg.arg1 = 1;
                                                        LabelFormatUtils.putMessageData("context", result, msg);
                                                        handler.sendMessage(msg);
                                                    }
                                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.cancel();
                                                    }
                                                }).create().show();
                                    } else {

                                        new AlertDialog.Builder(QueryRegResultScrollActivity.this).setTitle("無可預約排程日期").setMessage("目前無可預約排程日期。").setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton("確定",
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                }).create().show();
                                    }
                                }
                            } catch (JsonParseException jsone) {
                                Toast.makeText(QueryRegResultScrollActivity.this, "系統異常，暫時無法提供修改檢查驗排程！", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }).setNegativeButton("放棄重新排程", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        // Touching outside does not close the confirmation, so the user must choose to go ahead or
        // give up.
        myDialog.setCanceledOnTouchOutside(false);
        myDialog.show();
    }

    /**
     * Fills queryRegParcelable with the first schedule slot whose doctor matches, then returns.
     * "quavivel" uses the text section search; other hospitals use the JSON service at their
     * resource URL. The date, room, doctor, STAMPID or ID, section key and section name are copied
     * from the slot. Without any schedule, a dialog reports no doctor and closes the activity.
     */
    public void buildQueryReg(QueryRegParcelable queryRegParcelable) {
        if (!isOnline()) {
            new AlertDialog.Builder(QueryRegResultScrollActivity.this).setTitle("網路連線異常").setMessage("網路連線異常，請確認網路連線後重新啟動").setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton("確定",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            QueryRegResultScrollActivity.this.finish();
                        }
                    }).create().show();

            return;
        }

        HashMap<String, HashMap<String, ArrayList<String[]>>> schedule = new HashMap<String, HashMap<String, ArrayList<String[]>>>();
        if("quavivel".equalsIgnoreCase(hospital)) {
            // The section code text may be a bracketed list: "[0MED, 1MED]" becomes ["0MED",
            // "1MED"]. getRegData ignores the url argument and posts to its fixed endpoint.
            schedule = getRegData("",  queryRegParcelable.getSectCode().replaceAll("\\[","").replaceAll("\\]","").split(",\\s*"));
        }else{
            Resources resources = getResources();
            schedule = getRegDataJSON(resources.getString(resources.getIdentifier("hospitalURL_"+hospital, "string","tw.com.quariren.QUAVIVEL")),  queryRegParcelable.getSectCode().replaceAll("\\[","").replaceAll("\\]","").split(",\\s*"),queryRegParcelable.getSectName());
        }

        if (schedule != null && schedule.size() > 0) {
            DateFormat df = new SimpleDateFormat("yyyyMMdd");

            if (queryRegParcelable.getDoctor() != null) {

                // Slots are visited in HashMap order, so the match taken is the first in iteration
                // order, not necessarily the earliest date.
                for (String date : schedule.keySet())
                for (String time : schedule.get(date).keySet())
                for (String[] x : schedule.get(date).get(time)) {

                    // A doctor whose name starts with the scheduled-doctor text matches any slot.
                    // Otherwise a slot matches when its field 4 starts with the query's docId or
                    // its field 5 starts with the doctor name.
                    if (queryRegParcelable.getDoctor().startsWith("排班醫師") || x[4].startsWith(queryRegParcelable.getDocId()) || x[5].startsWith(queryRegParcelable.getDoctor()) ) {
                        try {
                            queryRegParcelable.setRoom(x[3]);
                            // Keeps only the text before the first "(", which removes the
                            // full-marker suffix added by getRegDataJSON.
                            queryRegParcelable.setDoctor(x[5].split("\\(")[0]);
                            queryRegParcelable.setDocId(x[4]);
                            // Slot dates are yyyyMMdd; a slot whose date does not parse is skipped
                            // and the search continues.
                            queryRegParcelable.setRegDate(df.parse(x[0]).getTime());
                            queryRegParcelable.setRegStrDate(x[0]);
                            queryRegParcelable.setRegSectCode(x[2]);
                            queryRegParcelable.setRegSectName(x[6]);

                            return;

                        } catch (ParseException pe) {
                            pe.printStackTrace();
                        }
                    }
                }
            }

        } else {
            new AlertDialog.Builder(QueryRegResultScrollActivity.this).setTitle("無可看診醫師").setMessage("連續28天內無可看診醫師！").setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton("確定",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            QueryRegResultScrollActivity.this.finish();
                        }
                    }).create().show();
        }

    }


    /**
     * Inflates the toolbar menu and, when the menu is an AppCompat MenuBuilder, turns on icons for
     * overflow items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.query_reg_result_main, menu);
        if (menu instanceof MenuBuilder) {
            ((MenuBuilder) menu).setOptionalIconsVisible(true);
        }

        return true;
    }

    /**
     * No item is handled here; every selection goes to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    /**
     * Saves what onCreate and onRestoreInstanceState read back. The birth date is stored as epoch
     * milliseconds only when it is set.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if(savedInstanceState != null) {
            savedInstanceState.putParcelable("QueryRegParcelable", this.queryRegParcelable);
            savedInstanceState.putStringArrayList("ResultStringArrayList", this.lines);
            savedInstanceState.putString("hospital", hospital);
            savedInstanceState.putString("action", action);
            savedInstanceState.putString("idNo", idNo);
            if (this.birthDate != null) {
                savedInstanceState.putLong("birthLong", this.birthDate.getTime());
            }
        }
    }

    /**
     * Runs after onCreate, so these values replace the ones onCreate set, including idNo and
     * birthDate, which onCreate takes only from extras. A missing "birthLong" becomes the current
     * time.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if(savedInstanceState != null) {
            this.queryRegParcelable = savedInstanceState.getParcelable("QueryRegParcelable");
            this.lines = savedInstanceState.getStringArrayList("ResultStringArrayList");
            this.hospital = savedInstanceState.getString("hospital");
            this.action = savedInstanceState.getString("action");
            this.idNo = savedInstanceState.getString("idNo");
            this.birthDate = new Date(savedInstanceState.getLong("birthLong", new Date().getTime()));
        }
    }

    /**
     * Shows or hides the drawer items for the hospital code on every resume. Only "quavivel" shows
     * expertise, share and surgery; "quavivel", "vhct" and "gandau" show the finance items; the
     * drug alarm switch is always hidden. It then passes the login data loaded in onCreate to the
     * listener.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (navigationView == null) {
            navigationView = (NavigationView) findViewById(R.id.nav_view);
            navigationView.setNavigationItemSelectedListener(navigationViewOnNavigationItemSelectedListener);
        }

        if("quavivel".equalsIgnoreCase(hospital) ) {
            navigationView.getMenu().findItem(R.id.nav_expertise).setVisible(true);
            navigationView.getMenu().findItem(R.id.nav_share).setVisible(true);
            navigationView.getMenu().findItem(R.id.financeInfo).setVisible(true);
            navigationView.getMenu().findItem(R.id.financePayList).setVisible(true);
            navigationView.getMenu().findItem(R.id.nav_surgery).setVisible(true);
            navigationView.getMenu().findItem(R.id.switch_menu_drugalarm).setVisible(false);
        }else if("vhct".equalsIgnoreCase(hospital) ){
            navigationView.getMenu().findItem(R.id.nav_expertise).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_share).setVisible(false);
            navigationView.getMenu().findItem(R.id.financeInfo).setVisible(true);
            navigationView.getMenu().findItem(R.id.financePayList).setVisible(true);
            navigationView.getMenu().findItem(R.id.nav_surgery).setVisible(false);
            navigationView.getMenu().findItem(R.id.switch_menu_drugalarm).setVisible(false);
        }else if("gandau".equalsIgnoreCase(hospital) ){
            navigationView.getMenu().findItem(R.id.nav_expertise).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_share).setVisible(false);
            navigationView.getMenu().findItem(R.id.financeInfo).setVisible(true);
            navigationView.getMenu().findItem(R.id.financePayList).setVisible(true);
            navigationView.getMenu().findItem(R.id.nav_surgery).setVisible(false);
            navigationView.getMenu().findItem(R.id.switch_menu_drugalarm).setVisible(false);
        }else{
            navigationView.getMenu().findItem(R.id.nav_expertise).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_share).setVisible(false);
            navigationView.getMenu().findItem(R.id.financeInfo).setVisible(false);
            navigationView.getMenu().findItem(R.id.financePayList).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_surgery).setVisible(false);
            navigationView.getMenu().findItem(R.id.switch_menu_drugalarm).setVisible(false);
        }

        navigationViewOnNavigationItemSelectedListener.setOauthParcelable(oauthParcelable);
    }


    /**
     * Closes the executor. The database references are set to null so the next onCreate fetches
     * them again.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        webExecutor.close();

        db = null;
        dbHelper = null;
    }

    /**
     * Binds the activity's display maps to rows and wires each row's buttons to the activity
     * handlers according to action and hospital. mList is the activity's queryRegParcelables
     * object itself, so removals made here or in the activity are seen by both.
     */
    public class QueryRegResultRecycleViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        private ArrayList<HashMap<String, String>> mList;

        private AdapterView.OnItemSelectedListener mListener;
        public static final int VIEW_TYPE_EMPTY = 0;
        public static final int VIEW_TYPE_ITEM = 1;

        public QueryRegResultRecycleViewAdapter(ArrayList<HashMap<String, String>> list){
            this.mList = list;
        }

        /**
         * An empty list produces a single placeholder row, so getItemCount returns 1 in that case.
         */
        @Override
        public int getItemViewType(int position) {
            if (this.mList.size() == 0)
                return VIEW_TYPE_EMPTY;
            return VIEW_TYPE_ITEM;
        }

        @Override
        public int getItemCount() {

            // 無資料時顯示一個空白提示項目
            if ( this.mList.size() == 0 )
                return 1;

            return this.mList.size();

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == VIEW_TYPE_EMPTY)
                return new EmptyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.query_reg_result_emptylayout, parent, false));

            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.query_reg_result_layout, parent, false));
        }

        /**
         * Fills the row text from the map, choosing labels by action. If the map has no raw data
         * the buttons are left as they were. Otherwise the raw line is split again to set the
         * calendar, notification and cancel buttons, their tags and their enabled state. Positions
         * are captured at bind time and used later as list indexes.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            if (holder instanceof ViewHolder) {

                ViewGroup.MarginLayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                layoutParams.setMargins(15, 5, 15, 5);
                holder.itemView.setLayoutParams(layoutParams);
                // The item view's tag holds the whole map for the row.
                holder.itemView.setTag(this.mList.get(position));

                ((ViewHolder)holder).rawDataTextView.setText(this.mList.get(position).getOrDefault("rawData", ""));
                ((ViewHolder)holder).resultSectName.setText(this.mList.get(position).getOrDefault("sectName", ""));
                ((ViewHolder)holder).resultMonth.setText(this.mList.get(position).getOrDefault("resultMonth", ""));
                ((ViewHolder)holder).resultDate.setText(this.mList.get(position).getOrDefault("resultDate", ""));
                ((ViewHolder)holder).resultWeekName.setText(this.mList.get(position).getOrDefault("resultWeekName", ""));
                ((ViewHolder)holder).regTimeSec.setText(this.mList.get(position).getOrDefault("regTimeSec", ""));
                ((ViewHolder)holder).resultRoom.setText(this.mList.get(position).getOrDefault("room", ""));
                ((ViewHolder)holder).resultDoc.setText(this.mList.get(position).getOrDefault("doc", ""));
                ((ViewHolder)holder).resultRegNo.setText(this.mList.get(position).getOrDefault("regNo", ""));
                ((ViewHolder)holder).resultAddr.setText(this.mList.get(position).getOrDefault("addr", ""));
                // The address shown is captured once here; the navigation button uses it to choose
                // a target.
                final String loca = ((ViewHolder)holder).resultAddr.getText().toString();

                // For exams the doctor line is hidden for "quavivel" and labeled as the ordering
                // doctor elsewhere. Registrations get room, doctor and registration number labels.
                if ("examfind".equalsIgnoreCase(action)) {
                    if("quavivel".equalsIgnoreCase(hospital)){
                        ((ViewHolder)holder).resultDoc.setVisibility(View.GONE);
                    }else {
                        ((ViewHolder) holder).resultDoc.setVisibility(View.VISIBLE);
                        LabelFormatUtils.setTextWith(new StringBuilder("開單醫師："), this.mList.get(position).getOrDefault("doc", ""), ((ViewHolder)holder).resultDoc);
                    }
                } else {
                    LabelFormatUtils.setTextWithSuffix(new StringBuilder("第"), this.mList.get(position).getOrDefault("room", ""), "診間", ((ViewHolder)holder).resultRoom);
                    LabelFormatUtils.setTextWith(new StringBuilder("醫師："), this.mList.get(position).getOrDefault("doc", ""), ((ViewHolder)holder).resultDoc);
                    LabelFormatUtils.setTextWith(new StringBuilder("預約號碼："), this.mList.get(position).getOrDefault("regNo", ""), ((ViewHolder)holder).resultRegNo);
                }

                // Rows without raw data stop here, before any button is wired.
                if ( ( this.mList.get(position) == null || this.mList.get(position).get("rawData") == null ) || ( this.mList.get(position) != null && this.mList.get(position).get("rawData") != null && this.mList.get(position).get("rawData").length() <= 0 ) ) {
                    return;
                }
                // The buttons below read fields from this array: field 0 status code, field 1 or 7
                // date, field 9, and the second-to-last field.
                String[] x = this.mList.get(position).get("rawData").split(",\\s*");

                ((ViewHolder)holder).btnCalendar.setEnabled(true);
                ((ViewHolder)holder).btnCalendar.setTag(position);
                ((ViewHolder)holder).btnCalendar.setBackgroundResource(R.mipmap.calendar);
                ((ViewHolder)holder).btnCalendar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if("examfind".equalsIgnoreCase(action)) {
                            btnGoogleCalExamClickHandler(v);
                        }else{
                            btnGoogleCalClickHandler(v);
                        }
                    }
                });

                if ("quavivel".equalsIgnoreCase(hospital) ) {
                    // A non-empty second-to-last field means a notification is already set, so the
                    // tag flag is 0 (remove); an empty field gives flag 1 (set). The tag text is
                    // "position,flag", which btnGcmClickHandler splits.
                    if (x[x.length - 2] != null && x[x.length - 2].length() > 0) {
                        ((ViewHolder)holder).btnGcm.setBackgroundResource(R.mipmap.alarm);
                        ((ViewHolder)holder).btnGcm.setTag(position + ",0"); //for btnGcmHandler
                        ((ViewHolder)holder).btnGcm.setEnabled(true);
                    } else {
                        ((ViewHolder)holder).btnGcm.setBackgroundResource(R.mipmap.alarm1);
                        ((ViewHolder)holder).btnGcm.setTag(position + ",1");
                        ((ViewHolder)holder).btnGcm.setEnabled(true);
                    }
                    ((ViewHolder)holder).btnGcm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            btnGcmClickHandler(v);
                        }
                    });
                }else{
                    ((ViewHolder)holder).btnGcm.setOnClickListener(null);
                    ((ViewHolder)holder).btnGcm.setEnabled(false);
                    ((ViewHolder)holder).btnGcm.setBackgroundResource(R.mipmap.alarm2);
                }

                ((ViewHolder)holder).btnCancel.setTag(position);

                // The date field is parsed as yyyyMMdd in GMT+8: field 1 for exams, field 7 for
                // registrations. A parse failure is only logged and leaves the buttons as set
                // above.
                try {
                    DateFormat df = new SimpleDateFormat("yyyyMMdd");
                    df.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                    Calendar calendarNow = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
                    Calendar calendar7days = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
                    calendar7days.setTime(df.parse("examfind".equalsIgnoreCase(action)? x[1]: x[7]));

                    // All three buttons are disabled only when the record date is today and field
                    // 9 is "-999". In every other case the status code decides: "OK00" enables
                    // cancel, while "OK10" (cancelled) and "OK90" (visited) disable all three
                    // buttons.
                    if (calendarNow.get(Calendar.YEAR) != calendar7days.get(Calendar.YEAR) || calendarNow.get(Calendar.MONTH) != calendar7days.get(Calendar.MONTH) || calendarNow.get(Calendar.DATE) != calendar7days.get(Calendar.DATE) || !"-999".equalsIgnoreCase(x[9])) {
                        if ("OK00".equalsIgnoreCase(x[0].trim())) {
                            ((ViewHolder)holder).btnCancel.setEnabled(true);
                            ((ViewHolder)holder).btnCancel.setBackgroundResource(R.mipmap.cancel);
                            ((ViewHolder)holder).btnCancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    btnCancelClickHandler(v);
                                }
                            });
                        } else if ("OK10".equalsIgnoreCase(x[0].trim())) {
                            ((ViewHolder)holder).btnGcm.setOnClickListener(null);
                            ((ViewHolder)holder).btnGcm.setEnabled(false);
                            ((ViewHolder)holder).btnGcm.setBackgroundResource(R.mipmap.alarm2);

                            ((ViewHolder)holder).btnCancel.setOnClickListener(null);
                            ((ViewHolder)holder).btnCancel.setEnabled(false);
                            ((ViewHolder)holder).btnCancel.setBackgroundResource(R.mipmap.cancel1);

                            ((ViewHolder)holder).btnCalendar.setOnClickListener(null);
                            ((ViewHolder)holder).btnCalendar.setEnabled(false);
                            ((ViewHolder)holder).btnCalendar.setBackgroundResource(R.mipmap.calendar2);

                        } else if ("OK90".equalsIgnoreCase(x[0].trim())) {
                            ((ViewHolder)holder).btnGcm.setOnClickListener(null);
                            ((ViewHolder)holder).btnGcm.setEnabled(false);
                            ((ViewHolder)holder).btnGcm.setBackgroundResource(R.mipmap.alarm2);

                            ((ViewHolder)holder).btnCancel.setOnClickListener(null);
                            ((ViewHolder)holder).btnCancel.setEnabled(false);
                            ((ViewHolder)holder).btnCancel.setBackgroundResource(R.mipmap.cancel1);

                            ((ViewHolder)holder).btnCalendar.setOnClickListener(null);
                            ((ViewHolder)holder).btnCalendar.setEnabled(false);
                            ((ViewHolder)holder).btnCalendar.setBackgroundResource(R.mipmap.calendar2);
                        }
                    } else {
                        ((ViewHolder)holder).btnGcm.setOnClickListener(null);
                        ((ViewHolder)holder).btnGcm.setEnabled(false);
                        ((ViewHolder)holder).btnGcm.setBackgroundResource(R.mipmap.alarm2);

                        ((ViewHolder)holder).btnCancel.setOnClickListener(null);
                        ((ViewHolder)holder).btnCancel.setEnabled(false);
                        ((ViewHolder)holder).btnCancel.setBackgroundResource(R.mipmap.cancel1);

                        ((ViewHolder)holder).btnCalendar.setOnClickListener(null);
                        ((ViewHolder)holder).btnCalendar.setEnabled(false);
                        ((ViewHolder)holder).btnCalendar.setBackgroundResource(R.mipmap.calendar2);

                    }
                }catch (ParseException pe) {
                    pe.printStackTrace();
                }

                // For "find" and "examfind" the navigation button is made visible when the address
                // is not empty. On tap it opens a location-specific target for "quavivel" and a
                // per-hospital navigation query for the other listed codes.
                if (action != null && ("find".equalsIgnoreCase(action) || "examfind".equalsIgnoreCase(action))) {

                    if (((ViewHolder)holder).resultAddr.getText() == null || ((ViewHolder)holder).resultAddr.getText().length() <= 0) {

                    } else {
                        ((ViewHolder)holder).imageButtonGM.setVisibility(View.VISIBLE);
                    }

                    ((ViewHolder)holder).imageButtonGM.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Default target, kept for hospital codes that none of the branches
                            // below match.
                            Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=範例醫學中心+" ));
                            if ("quavivel".equalsIgnoreCase(hospital) && loca.startsWith("一門診"))
                                mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?f=d&daddr=25.000001,121.000001"));
                            else if ("quavivel".equalsIgnoreCase(hospital) && loca.startsWith("二門診"))
                                mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?f=d&daddr=25.000002,121.000002"));
                            else if ("quavivel".equalsIgnoreCase(hospital) && loca.startsWith("三門診"))
                                mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?f=d&daddr=25.000003,121.000003"));
                            else if ("quavivel".equalsIgnoreCase(hospital) && loca.startsWith("湖畔門診"))
                                mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?f=d&daddr=25.000004,121.000004"));
                            else if ("quavivel".equalsIgnoreCase(hospital) && loca.startsWith("中正"))
                                mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=範例醫學中心+中正樓"));
                            else if ("quavivel".equalsIgnoreCase(hospital) && loca.startsWith("東院區"))
                                mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=範例醫學中心神經醫學中心神經修復科"));
                            else if ("quavivel".equalsIgnoreCase(hospital) && loca.startsWith("地下連通"))
                                mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?f=d&daddr=25.000005,121.000005"));
                            else if ("quavivel".equalsIgnoreCase(hospital) && loca.startsWith("大我"))
                                mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=範例醫學中心附設診療部"));
                            else if ("quavivel".equalsIgnoreCase(hospital))
                                mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=範例醫學中心"));
                            else if ("tyvh".equalsIgnoreCase(hospital))
                                mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=範例醫學中心甲分部"));
                            else if ("vhct".equalsIgnoreCase(hospital))
                                mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=範例醫學中心乙分部"));
                            else if ("ysvh".equalsIgnoreCase(hospital))
                                mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=範例醫學中心丙分部"));
                            else if ("savh".equalsIgnoreCase(hospital))
                                mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=範例醫學中心丁分部"));
                            else if ("vhyl".equalsIgnoreCase(hospital))
                                mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=範例醫學中心戊分部"));
                            else if ("vhtt".equalsIgnoreCase(hospital))
                                mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=範例醫學中心己分部"));
                            else if ("flvh".equalsIgnoreCase(hospital))
                                mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=範例醫學中心庚分部"));

                            startActivity(mapIntent);
                        }
                    });

                }

                // In exam mode the cancel button turns into reschedule. It stays visible only when
                // it is still enabled and the row's bModify is "true", and the notification button
                // is hidden.
                if (action != null && "examfind".equalsIgnoreCase(action)) {
                    ((ViewHolder)holder).btnCancel.setBackgroundResource(R.mipmap.reschedule);
                    if(((ViewHolder)holder).btnCancel.isEnabled() && this.mList.get(position) != null && this.mList.get(position).get("bModify") != null && "true".equalsIgnoreCase(this.mList.get(position).get("bModify").toString())) {
                        ((ViewHolder)holder).btnCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) { btnScheduleClickHandler(v);
                            }
                        });

                        ((ViewHolder)holder).btnCancel.setVisibility(View.VISIBLE);

                    }else{
                        ((ViewHolder)holder).btnCancel.setVisibility(View.GONE);
                    }
                    ((ViewHolder)holder).btnGcm.setVisibility(View.GONE);
                }

                // In "dbfind" mode the row shows a delete button, hides the other three buttons,
                // and tapping the row offers to re-book from this record.
                if (action != null && "dbfind".equalsIgnoreCase(action)) {
                    ((ViewHolder)holder).imgBtnDelDBReg.setVisibility(View.VISIBLE);
                    ((ViewHolder)holder).imgBtnDelDBReg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AlertDialog myDialog = new AlertDialog.Builder(QueryRegResultScrollActivity.this)
                                    .setTitle("刪除暫存在本機的已掛號紀錄？")
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            btnDelDBRegClickHandler(v);
                                            // position is the one captured at bind time;
                                            // notifyDataSetChanged rebinds every row, so later
                                            // rows get their new positions.
                                            mList.remove(position);
                                            QueryRegResultRecycleViewAdapter.this.notifyDataSetChanged();
                                        }
                                    }).setNegativeButton("取消",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            }).create();

                            myDialog.show();
                        }
                    });
                    ((ViewHolder)holder).btnCancel.setVisibility(View.GONE);
                    ((ViewHolder)holder).btnGcm.setVisibility(View.GONE);
                    ((ViewHolder)holder).btnCalendar.setVisibility(View.GONE);

                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AlertDialog myDialog = new AlertDialog.Builder(QueryRegResultScrollActivity.this)
                                    .setTitle("由本機掛號資料重新預約")
                                    .setMessage("需要系統為您挑選最近日期的" + x[2] + "診嗎？")
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();

                                            // Filled on a worker thread by buildQueryReg and then
                                            // passed to the main query screen. Other hospitals use
                                            // class 0 and the first entry of their group array;
                                            // "quavivel" uses class 1 and the second entry.
                                            QueryRegParcelable queryReg = new QueryRegParcelable();

                                            AsyncTask<Void, Integer, String> task = new AsyncTask<Void, Integer, String>() {
                                                ProgressDialog myDialog;

                                                @Override
                                                public String doInBackground(Void... params) {
                                                    Resources resources = getResources();
                                                    if(!"quavivel".equalsIgnoreCase(hospital)) {
                                                        queryReg.setRegClassNo(0);
                                                        queryReg.setRegClassName(resources.getStringArray(resources.getIdentifier("queryMainGroup_"+hospital, "array","tw.com.quariren.QUAVIVEL"))[0]);
                                                    }else{
                                                        queryReg.setRegClassNo(1);
                                                        queryReg.setRegClassName(resources.getStringArray(R.array.queryMainGroup_quavivel)[1]);
                                                    }
                                                    // Field 1 is the section code, field 2 its name,
                                                    // field 3 the room and field 4 the doctor. Field 4
                                                    // also fills the doctor ID so buildQueryReg can
                                                    // match by prefix.
                                                    queryReg.setSectCode(x[1]);
                                                    queryReg.setSectName(x[2]);
                                                    queryReg.setRoom(x[3]);
                                                    queryReg.setDoctor(x[4]);
                                                    queryReg.setDocId(x[4]);
                                                    queryReg.setRegDate(0L);
                                                    queryReg.setRegStrDate(null);
                                                    queryReg.setRegSectCode(x[1]);
                                                    queryReg.setRegSectName(x[2]);
                                                    // buildQueryReg overwrites room, doctor, ID, date
                                                    // and section when a slot matches; otherwise the
                                                    // fields keep the values set above, with the date at
                                                    // 0.
                                                    buildQueryReg(queryReg);
                                                    return null;
                                                }

                                                @Override
                                                public void onPreExecute() {
                                                    myDialog = ProgressDialog.show(
                                                            QueryRegResultScrollActivity.this
                                                            , "請稍待片刻"
                                                            , "處理中，請稍候...."
                                                            , true);

                                                }

                                                @Override
                                                public void onPostExecute(String result) {
                                                    myDialog.dismiss();

                                                }

                                                @Override
                                                public void onProgressUpdate(Integer... values) {
                                                    super.onProgressUpdate(values);
                                                }
                                            };

                                            try {

                                                // get() blocks the calling main thread until the
                                                // background work ends. onPostExecute, which
                                                // dismisses the progress dialog, runs only after
                                                // that, once the main thread is free.
                                                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();

                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            } catch (ExecutionException e) {
                                                e.printStackTrace();
                                            }


                                            // This screen is finished before the query screen is
                                            // started, so back from there does not return here.
                                            QueryRegResultScrollActivity.this.finish();

                                            Intent intent = new Intent(QueryRegResultScrollActivity.this, QueryRegMainActivity.class);

                                            Bundle bundle = new Bundle();
                                            bundle.putString("hospital", hospital);
                                            // The doctor is sent both as "regagainDOC" and as the
                                            // search doctor inside the parcelable.
                                            bundle.putString("regagainDOC", x[4]);

                                            queryReg.setSearchDoc(x[4]);
                                            bundle.putParcelable("QueryRegParcelable", queryReg);
                                            bundle.putParcelable("oauthParcelable", oauthParcelable);

                                            LabelFormatUtils.setIntentFlags(intent, bundle, Intent.FLAG_ACTIVITY_NO_HISTORY, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                            QueryRegResultScrollActivity.this.startActivity(intent);
                                        }
                                    }).setNegativeButton("取消",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            }).create();

                            myDialog.show();
                        }
                    });

                }

            }
        }

        /**
         * Stores a selection listener; nothing in this adapter reads it.
         */
        public void setOnItemSelectListener(AdapterView.OnItemSelectedListener listener) {
            this.mListener = listener;
        }

        /**
         * Placeholder row shown when the list is empty; its text is fixed whatever the action.
         */
        public class EmptyViewHolder extends RecyclerView.ViewHolder {

            private TextView emptyView;

            public EmptyViewHolder(View itemView) {
                super(itemView);
                emptyView = (TextView) itemView.findViewById(R.id.emptyView);
                emptyView.setText("很抱歉，目前無任何門診排檢！");
            }

        }

        /**
         * Holds the row views. rawDataTextView carries the full raw line that the activity
         * handlers read back through the button's parent chain.
         */
        public class ViewHolder extends RecyclerView.ViewHolder
        {
            private LinearLayout regResultLayout;
            private TextView rawDataTextView;
            private TextView resultSectName;
            private TextView resultMonth, resultDate, resultWeekName;
            private TextView regTimeSec;
            private TextView resultRoom;
            private TextView resultDoc, resultRegNo;
            private TextView resultAddr;
            private ImageButton imageButtonGM, imgBtnDelDBReg;
            private Button btnRegAgain, btnCalendar, btnGcm, btnCancel;

            public ViewHolder(View v) {
                super(v);
                regResultLayout = (LinearLayout) v.findViewById(R.id.regResultLayout);
                resultSectName = (TextView) v.findViewById(R.id.resultSectName);
                rawDataTextView = (TextView) v.findViewById(R.id.rawDataTextView);

                imgBtnDelDBReg = (ImageButton) v.findViewById(R.id.imgBtnDelDBReg);

                resultMonth = (TextView) v.findViewById(R.id.resultMonth);
                resultDate = (TextView) v.findViewById(R.id.resultDate);
                resultWeekName = (TextView) v.findViewById(R.id.resultWeekName);
                regTimeSec = (TextView) v.findViewById(R.id.regTimeSec);
                resultRoom = (TextView) v.findViewById(R.id.resultRoom);
                resultDoc = (TextView) v.findViewById(R.id.resultDoc);
                resultRegNo = (TextView) v.findViewById(R.id.resultRegNo);
                resultAddr = (TextView) v.findViewById(R.id.resultAddr);
                imageButtonGM = (ImageButton) v.findViewById(R.id.imageButtonGM);

                btnRegAgain = (Button) v.findViewById(R.id.btnRegAgain);
                btnCalendar = (Button) v.findViewById(R.id.btnCalendar);
                btnGcm = (Button) v.findViewById(R.id.btnGcm);
                btnCancel = (Button) v.findViewById(R.id.btnCancel);
            }
        }
    }
}
