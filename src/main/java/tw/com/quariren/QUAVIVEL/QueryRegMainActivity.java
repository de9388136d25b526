package tw.com.quariren.QUAVIVEL;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

import gov.quavivel.util.KeyHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.quariren.QUAVIVEL.dao.DBHelper;
import tw.com.quariren.QUAVIVEL.oauth.OAuthParcelable;
import tw.com.quariren.QUAVIVEL.om.QueryRegParcelable;
import tw.com.quariren.QUAVIVEL.rx.service.WebAsyncExecutor;

import unnamed.LabelFormatUtils;
import unnamed.StringUtils;

/**
 * Holds the state of one booking in progress: queryRegParcelable collects the choices made so far,
 * hospital selects the server protocol and which parts of the screen are shown, and the button
 * fields mirror how far the user has progressed.
 */
public class QueryRegMainActivity extends AppCompatActivity {
    /**
     * Obtained once in onCreate from DBHelper.getInstance; db is opened lazily with
     * getWritableDatabase the first time a method needs it, and onDestroy sets both fields to
     * null.
     */
    private DBHelper dbHelper;
    private SQLiteDatabase db;

    private NavigationView navigationView;
    /**
     * Built in onCreate from the hospital code and the oauthParcelable field as it stands at that
     * point; onResume hands it the current oauthParcelable each time the screen returns.
     */
    private MainNavigationViewOnNavigationItemSelectedListener navigationViewOnNavigationItemSelectedListener;
    private OAuthParcelable oauthParcelable;
    /**
     * Starts as "quavivel" and is replaced in onCreate by the "hospital" value of the saved state
     * or intent extras. An intent with no such extra keeps this default, but a saved state without
     * the key yields null, and only that null case makes onCreate read the queryprocessParam
     * table.
     */
    private String hospital = "quavivel";
    /**
     * Created in onCreate with settings chosen by hospital code, used by both submit methods to
     * post form fields, and closed in onDestroy.
     */
    private WebAsyncExecutor webExecutor;
    /**
     * The extended button and the three small buttons with their labels form a pop-out menu shown
     * only for the "quavivel" hospital; extendedFloatingActionButtonShrink hides the small buttons
     * and labels and collapses the extended button.
     */
    private ExtendedFloatingActionButton extended_floatingactionbutton_fab;
    private FloatingActionButton qanda_fab;
    private FloatingActionButton telreg_fab;
    private FloatingActionButton downloadregpaper_fab;
    private TextView qanda_fab_text;
    private TextView telreg_fab_text;
    private TextView downloadregpaper_fab_text;
    /**
     * Root content view; a touch anywhere on it collapses the pop-out button menu.
     */
    private RelativeLayout content_query_reg_main;
    private static final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 1;
    /**
     * Assigned in onCreate by view id. The three result callbacks look the same views up again
     * into local variables of the same names, so both refer to the same widgets.
     */
    private Button button0;
    private Button button1;
    private Button button2;
    private Button button3;
    private Button button4;
    /**
     * Shows long booking notes for the "quavivel" first-visit and return-visit classes and is
     * hidden otherwise; its visibility is saved as an int under "textViewRegNoteVisibile" and
     * restored on recreation.
     */
    private TextView textViewRegNote;

    /**
     * The booking being assembled. Each child activity receives it in the intent and returns a
     * replacement under the same key, which the result callbacks store here; onCreate creates an
     * empty one when neither saved state nor intent supplies it.
     */
    private QueryRegParcelable queryRegParcelable;
    /**
     * Doctor search text taken from the parcelable's searchDoc; button2 passes it on to
     * QueryDivDocActivity only when it is non-empty.
     */
    private String regagainDOC;

    /**
     * Maps whole result codes such as "OK00" or "ER10" to the message shown in the failure dialog.
     * doRegResult looks a code up only when it has no colon at index 4; a code not in the map gets
     * the generic "other reason" text.
     */
    private static final HashMap<String, String> _MESSAGEMAP = new HashMap<String, String>();
    static {
        _MESSAGEMAP.put("OK00", "執行成功");
        _MESSAGEMAP.put("OK10", "已取消");
        _MESSAGEMAP.put("OK90", "已就診");
        _MESSAGEMAP.put("ER01", "無法取號");
        _MESSAGEMAP.put("ER03", "輸入資料錯誤");
        _MESSAGEMAP.put("ER04", "生日錯誤");
        _MESSAGEMAP.put("ER05", "限將官");
        _MESSAGEMAP.put("ER06", "住院中無法掛號");
        _MESSAGEMAP.put("ER07", "已掛該科");
        _MESSAGEMAP.put("ER08", "同時段已掛兩科");
        _MESSAGEMAP.put("ER10", "額滿");
        _MESSAGEMAP.put("ER11", "門診費用累計達２次未結清數");
        _MESSAGEMAP.put("ER12", "台端28天內門診缺診3天(含)以上，已暫停預約掛號權限，如須掛號，請親\uf9f6本院批價掛號櫃檯辦\uf9e4。");
        _MESSAGEMAP.put("ER16", "病患死亡");
        _MESSAGEMAP.put("ER21", "醫師請假");
        _MESSAGEMAP.put("ER22", "無此診間");
        _MESSAGEMAP.put("ER23", "關診");
        _MESSAGEMAP.put("ER24", "資料寫入錯誤");
        _MESSAGEMAP.put("ER28", "系統忙碌");
        _MESSAGEMAP.put("ER29", "日期錯誤");
    }

    /**
     * Launcher 0 serves both class pickers (button0 and button1), launcher 1 the date and doctor
     * picker (button2), and launcher 2 the patient-information screen (button3). All are
     * registered in onCreate, since the Activity Result API only accepts registration before the
     * activity is started.
     */
    private ActivityResultLauncher activityResultLauncher0;
    private ActivityResultLauncher activityResultLauncher1;
    private ActivityResultLauncher activityResultLauncher2;

    /**
     * onCreate registers this twice, first with showGrantResults and later with
     * showGrantResultsAlt; the field keeps the second launcher, so the CALL_PHONE request in
     * onCreate and the READ_PHONE_STATE requests in the submit methods go through it.
     */
    private ActivityResultLauncher requestPermissionLauncher;

    /**
     * Static setter called from the anonymous result callbacks with QueryRegMainActivity.this,
     * replacing the booking with the parcelable returned by a child activity.
     */
    private static void setQueryRegParcelable(QueryRegMainActivity queryRegMainActivitySuper, QueryRegParcelable queryRegParcelable) {
        queryRegMainActivitySuper.queryRegParcelable = queryRegParcelable;
    }

    /**
     * Static setter the launcher 0 callback uses to keep regagainDOC in step with the doctor
     * search text shown on button1.
     */
    private static void setRegagainDOC(QueryRegMainActivity queryRegMainActivitySuper, String regagainDOC) {
        queryRegMainActivitySuper.regagainDOC = regagainDOC;
    }

    /**
     * Static entry to the form-post submission, called from button4 and from the self-pay
     * confirmation dialog.
     */
    private static void callDoRegResult(QueryRegMainActivity queryRegMainActivitySuper) {
        queryRegMainActivitySuper.doRegResult();
    }

    /**
     * Static entry to the JSON submission; targeUrl is the base address looked up from string
     * resources by hospital code.
     */
    private static void callDoRegResultJSON(QueryRegMainActivity queryRegMainActivitySuper, String targeUrl) {
        queryRegMainActivitySuper.doRegResultJSON(targeUrl);
    }

    /**
     * Static entry used by every click and touch handler so that any action first collapses the
     * pop-out menu.
     */
    private static void callExtendedFloatingActionButtonShrink(QueryRegMainActivity queryRegMainActivitySuper) {
        queryRegMainActivitySuper.extendedFloatingActionButtonShrink();
    }

    /**
     * Uses the connectivity service's active network; with no active network it returns false, and
     * button4 then does nothing at all, without a message.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Submits a booking for the "quavivel" hospital. It chooses a device identifier, posts either
     * the first-visit form (with personal data and questionnaire flags) or the shorter
     * return-visit form, then splits the text reply into lines. A single line starting with "OK00"
     * is stored locally and opens the result screen; a single error line opens a dialog whose OK
     * button finishes this activity.
     */
    private void doRegResult() {
        // Each formatter is pinned to GMT+8, so dates are printed in that zone whatever the device
        // zone is: a timestamp at midnight GMT+8 is 16:00 of the previous day in UTC, and without
        // setTimeZone a device set to UTC would print the previous day.
        DateFormat formatter_yyyyMMddHHmmss= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        DateFormat formatter_yyyyMMdd= new SimpleDateFormat("yyyy-MM-dd");
        DateFormat formatter_birthday= new SimpleDateFormat("yyyyMMdd");
        formatter_yyyyMMddHHmmss.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        formatter_yyyyMMdd.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        formatter_birthday.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        try {
            // launch only starts the asynchronous permission prompt and returns at once, so the
            // identifier lookup below runs with whatever permission state held before the prompt.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissionLauncher.launch(new String[]{Manifest.permission.READ_PHONE_STATE});
            }
            // ANDROID_ID is the first choice for the identifier sent as phoneNum and stored with
            // the local record.
            String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            // Only below API level 29, and only when ANDROID_ID came back null or empty, does the
            // code try TelephonyManager.getDeviceId. A SecurityException, thrown when
            // READ_PHONE_STATE is missing, is caught and leaves androidId as it was.
            if ((android.os.Build.VERSION.SDK_INT <29) &&
                    (androidId==null || androidId.length() <=0)) {
                try {
                    TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                    if (telephonyManager != null && telephonyManager.getDeviceId() != null && telephonyManager.getDeviceId().length() > 0) {
                        androidId = telephonyManager.getDeviceId();
                    }
                    else {
                        androidId = Settings.Secure.getString(getContentResolver(),
                                Settings.Secure.ANDROID_ID);
                    }
                } catch (SecurityException ex) {

                }
            }
            // Removes ideographic spaces (U+3000) and trims before posting; only the post uses
            // roomno, while the local query and insert below use the unaltered getRoom value, so
            // those two still match each other.
            String roomno = queryRegParcelable.getRoom().replaceAll("\u3000","").trim();
            // Class number 0 with the first-visit class name selects the first-visit endpoint,
            // which also takes name, contact data, address and questionnaire answers; every other
            // class goes to the shorter endpoint in the else branch.
            if (queryRegParcelable.getRegClassNo()==0 && "一般門診初診".equalsIgnoreCase(queryRegParcelable.getRegClassName())) {
                // The qust value is a leading "Y" plus six Y/N flags in this fixed order: other
                // hospital, send message, smoke2, smoke, areca, drink. With only send-message and
                // drink set it is "YNYNNNY". Only the two phone numbers and the address are
                // URL-encoded as UTF-8, a charset every Java platform must support; the last
                // element is "note=A" when the section name contains the AI-assist marker and an
                // empty string otherwise.
                String result = webExecutor.post("https://m.hospital.example:6443/MobileWeb/register/firstsave", new String[]{
                        "date=" + queryRegParcelable.getRegStrDate(),
                        "id=" + queryRegParcelable.getId(),
                        "sect=" + queryRegParcelable.getRegSectCode(),
                        "room=" + roomno,
                        "name=" + queryRegParcelable.getPatientName(),
                        "birthdate=" + formatter_birthday.format(new Date(queryRegParcelable.getBirthDate())),
                        "phoneNum=" + androidId,
                        "mobilephone="+ URLEncoder.encode(queryRegParcelable.getMobilePhone(),"UTF-8"),
                        "telphone=" + URLEncoder.encode(queryRegParcelable.getTelPhone(),"UTF-8"),
                        "mailno=" + queryRegParcelable.getMailNo(),
                        "address=" + URLEncoder.encode(queryRegParcelable.getAddress(),"UTF-8"),
                        "qust=" + "Y"
                                + (queryRegParcelable.isbUseOtherHospital()?"Y":"N")
                                + (queryRegParcelable.isbSendMessage()?"Y":"N")
                                + (queryRegParcelable.isbSmoke2()?"Y":"N")
                                + (queryRegParcelable.isbSmoke()?"Y":"N")
                                + (queryRegParcelable.isbAreca()?"Y":"N")
                                + (queryRegParcelable.isbDrink()?"Y":"N"),
                        (queryRegParcelable.getSectName().contains("AI輔助")?"note=A":"")
                }
                );
                // A non-empty reply falls through to parsing; a null or empty reply shows a
                // connection-failure dialog whose OK button finishes the activity, and the method
                // returns without parsing.
                if (result != null && result.length() > 0) ;
                else {
                    new AlertDialog.Builder(QueryRegMainActivity.this)
                            .setTitle("")
                            .setMessage("連線失敗無法取得資料。")
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    finish();
                                }
                            })
                            .create()
                            .show();
                    return;
                }
                // Dropping carriage returns first lets replies with either CRLF or LF line ends
                // split on "\n" into the same lines.
                String strategyTemp = result.replaceAll("\r", "");
                final ArrayList<String> lisStrategy = new ArrayList<String>();
                // Each kept line becomes one entry of lisStrategy; the whole list is handed to the
                // result screen, but only a list of exactly one line is examined below.
                for (String strategyLine : strategyTemp.split("\n")) {
                    // Lines with no comma after the first character are skipped, which drops blank
                    // lines and any trailing fragment of the reply.
                    if (strategyLine.lastIndexOf(",") > 0) {
                        // In the first-visit branch every record is normalised to at least 11
                        // fields so that the indexes 6, 8, 9 and 10 read below exist.
                        if (queryRegParcelable.getRegClassNo() == 0 && "一般門診初診".equalsIgnoreCase(queryRegParcelable.getRegClassName())) {
                            // pad short first-visit records to 11 fields
                            String[] strategyArray;
                            // String.split drops trailing empty fields, so a record like
                            // "OK00,a,b,c,d,5,,x" gives 8 parts; these go into slots 0 to 7 of an
                            // 11-slot array, and slots 8 to 10 stay null until the defaults below
                            // fill them.
                            if (strategyLine.split(",").length <= 10) {
                                strategyArray = new String[11];
                                for (int i = 0; i < strategyLine.split(",").length; i++) {
                                    strategyArray[i] = strategyLine.split(",")[i];
                                }
                            } else {
                                strategyArray = strategyLine.split(",");
                            }

                            // Empty or missing slots get defaults: slot 6 the patient id, slot 8
                            // the first-visit check-in text, slots 9 and 10 an empty string. In
                            // the example above, empty slot 6 becomes the id and slots 8 to 10 are
                            // filled the same way.
                            if (strategyArray[6] == null || strategyArray[6].length() <= 0)
                                strategyArray[6] = (queryRegParcelable.getId());
                            if (strategyArray[8] == null || strategyArray[8].length() <= 0)
                                strategyArray[8] = "初診先報到";
                            if (strategyArray[9] == null || strategyArray[9].length() <= 0)
                                strategyArray[9] = "";
                            if (strategyArray[10] == null || strategyArray[10].length() <= 0)
                                strategyArray[10] = "";
                            // Rejoins the slots with commas, trimming each and writing null as
                            // empty, so the rebuilt line has at least 11 comma-separated fields
                            // even when its last slots are empty.
                            strategyLine = strategyArray[0];
                            for (int i = 1; i < strategyArray.length; i++) {
                                strategyLine = strategyLine + "," + (strategyArray[i] != null ? strategyArray[i].trim() : "");
                            }
                        }
                        // Cuts the line after its last comma and appends the device identifier and
                        // the user id. For "OK00,...,x,old" the result is "OK00,...,x," then
                        // androidId, a comma and the id, so the last server field is replaced and
                        // the id becomes the final field.
                        lisStrategy.add(strategyLine.substring(0, strategyLine.lastIndexOf(",") + 1) + (androidId != null && androidId.length() > 0 ? androidId : "") + "," + queryRegParcelable.getId()); //userid
                    }
                }
                final Bundle bundle = new Bundle();
                bundle.putStringArrayList("ResultStringArrayList", lisStrategy);
                bundle.putString("hospital", hospital);
                // Only a one-line reply is treated as a result; zero or several lines reach
                // neither branch, so no dialog is shown and the screen stays as it is.
                if (lisStrategy.size() == 1) {
                    // Splitting on a comma plus optional whitespace removes spaces after commas,
                    // which is why field 5 can be parsed as an int without trimming.
                    String[] returnResultArray = lisStrategy.get(0).split(",\\s*");
                    // Only the first four characters of field 0 are compared, so "OK00" followed
                    // by more text still counts as success; field 6 becomes the hospital-side id
                    // and field 5 the booking number.
                    if ("OK00".equalsIgnoreCase(returnResultArray[0].substring(0, 4))) {
                        queryRegParcelable.setHisId(returnResultArray[6].trim());
                        queryRegParcelable.setRegNo(Integer.parseInt(returnResultArray[5]));

                        if (db == null) {
                            db = dbHelper.getWritableDatabase();
                        }
                        // The encoded id is both the lookup key and the stored userId, so the
                        // duplicate check finds an earlier row only when encoding the same id
                        // again gives the same text.
                        final String _encryptId = KeyHelper.encryptBase64(this, queryRegParcelable.getId().getBytes());
                        // posttime records the moment of submission, formatted in GMT+8 like the
                        // other stored timestamps.
                        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
                        calendar.setTime(new Date());
                        String strPosttime = formatter_yyyyMMddHHmmss.format(calendar.getTime());

                        // userId, sectCode, sectRoom and hospital are bound as parameters; the day
                        // is compared with SQLite date() on the stored "yyyy-MM-dd HH:mm:ss"
                        // regDate, and the literal comes from formatter_yyyyMMdd, so it holds only
                        // digits and dashes.
                        final String sql = "SELECT _ID, regClassNo , regClassName , userId , userBirth , sectCode , sectName , sectRoom , docId , docName , regNo , regDate , hospital, phoneNum, posttime , currenttime , note  "
                                + " FROM " + "regresult" + " WHERE "
                                + "userId" + " = ? "
                                + " AND " + "sectCode" + " = ? "
                                + "AND " + "sectRoom" + " = ? "
                                + " AND " + "hospital" + " = ? "
                                + "  AND date(" + "regDate" + ") = \'" + formatter_yyyyMMdd.format(new Date(queryRegParcelable.getRegDate()))+ "\'"
                                + "  ORDER BY _ID DESC"
                                ;
                        final Cursor cursor = db.rawQuery(sql,
                                new String[]{_encryptId, queryRegParcelable.getRegSectCode(), queryRegParcelable.getRoom(), hospital});
                        // A row is inserted only when no earlier row matches, so submitting the
                        // same section, room and day again adds no second local record;
                        // currenttime and note are not written by this insert.
                        if (cursor.getCount() <= 0) {
                            ContentValues values = new ContentValues();
                            values.put("regClassNo", queryRegParcelable.getRegClassNo());
                            values.put("regClassName", queryRegParcelable.getRegClassName());
                            values.put("userId", _encryptId);
                            // hisId stores the server's field 6, encoded the same way as userId.
                            values.put("hisId", KeyHelper.encryptBase64(this, returnResultArray[6].trim().getBytes()));
                            // The birth date is stored as a full "yyyy-MM-dd HH:mm:ss" timestamp
                            // string, encoded, not as the yyyyMMdd form sent to the server.
                            values.put("userBirth",
                                    KeyHelper.encryptBase64(this,
                                            formatter_yyyyMMddHHmmss.format(new Date(queryRegParcelable.getBirthDate())).getBytes()
                                    )
                            );
                            values.put("sectCode", queryRegParcelable.getRegSectCode());
                            values.put("sectName", queryRegParcelable.getRegSectName());
                            values.put("sectRoom", queryRegParcelable.getRoom());
                            // Both docId and docName receive getDoctor().
                            values.put("docId", queryRegParcelable.getDoctor());
                            values.put("docName", queryRegParcelable.getDoctor());
                            values.put("regNo", queryRegParcelable.getRegNo());
                            values.put("regDate", formatter_yyyyMMddHHmmss.format(new Date(queryRegParcelable.getRegDate())));
                            values.put("hospital", hospital);
                            values.put("phoneNum", androidId);
                            values.put("posttime", strPosttime);
                            db.insert("regresult", null, values);
                        }
                        // The cursor is closed after both the insert and the no-insert case.
                        cursor.close();

                        // finish() only marks this activity to close, so the following
                        // startActivity still runs from it; the booking screen is not kept under
                        // the result screen.
                        finish();
                        Intent intent = new Intent();
                        intent.setClass(this,
                                QueryRegResultScrollActivity.class
                        );
                        // The bundle already holds the reply lines and hospital code; the
                        // parcelable added here now carries the hisId and booking number set
                        // above.
                        bundle.putParcelable("QueryRegParcelable", queryRegParcelable);
                        bundle.putParcelable("oauthParcelable", oauthParcelable);
                        intent.putExtras(bundle);
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                        startActivity(intent);
                    }
                    else if ("ER".equalsIgnoreCase(returnResultArray[0].substring(0,2))&&
                            returnResultArray[0].length() > 4&&
                            ":".equalsIgnoreCase(returnResultArray[0].substring(4,5)))  {
                        // Reached when field 0 starts with "ER", is longer than four characters
                        // and has a colon at index 4, as in "ER28:busy". The part before the colon
                        // becomes the title suffix and the next part the message, so
                        // "ER28:busy:retry" shows only "busy".
                        String[] resultArray = returnResultArray[0].split(":");
                        {
                            Dialog alertDialog = new AlertDialog.Builder(this).
                                    setTitle("掛號失敗：" + resultArray[0]).
                                    setMessage(resultArray[1]).
                                    setIcon(android.R.drawable.ic_dialog_alert).
                                    setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    }).
                                    create();
                            // Touches outside do not dismiss the dialog; only the OK button
                            // finishes the activity.
                            alertDialog.setCanceledOnTouchOutside(false);
                            alertDialog.show();
                        }
                    }
                    else {
                        // Handles a plain code with no message part. The comparisons below match
                        // the whole of field 0, unlike the four-character prefix test used for
                        // "OK00".
                        String _Message = "";
                        if (queryRegParcelable.getRegClassNo()==0 && "一般門診初診".equalsIgnoreCase(queryRegParcelable.getRegClassName()) ) {
                            // For the first-visit class, ER03, ER06 and ER08 get first-visit texts
                            // instead of the map entries; any other code goes through the map like
                            // the return-visit case.
                            if ("ER03".equalsIgnoreCase(returnResultArray[0])
                                || "ER06".equalsIgnoreCase(returnResultArray[0])
                                    || "ER08".equalsIgnoreCase(returnResultArray[0])) {
                                if ("ER03".equalsIgnoreCase(returnResultArray[0])) {
                                    _Message = "非初診病人,請以複診掛號";
                                } else if ("ER06".equalsIgnoreCase(returnResultArray[0])) {
                                    _Message = "已掛該診";
                                } else if ("ER08".equalsIgnoreCase(returnResultArray[0])) {
                                    _Message = "初診僅能保留一次預約掛號，如欲改掛請先取消原先預約";
                                }
                            }
                            else {
                                // A code absent from the map, or one carrying extra characters,
                                // falls back to the generic text.
                                if (_MESSAGEMAP.containsKey(returnResultArray[0]) && _MESSAGEMAP.get(returnResultArray[0]) != null) {
                                    _Message = _MESSAGEMAP.get(returnResultArray[0]);
                                }
                                else {
                                    _Message = "其他原因";
                                }
                            }
                        }
                        else {
                            if (_MESSAGEMAP.containsKey(returnResultArray[0]) && _MESSAGEMAP.get(returnResultArray[0]) != null) {
                                _Message = _MESSAGEMAP.get(returnResultArray[0]);
                            }
                            else {
                                _Message = "其他原因";
                            }
                        }
                        // The chosen text is appended to a fixed apology prefix; OK finishes the
                        // activity and outside touches are ignored.
                        Dialog alertDialog = new AlertDialog.Builder(this).
                                setTitle("掛號失敗").
                                setMessage(("很抱歉！因掛號資料或系統出現"+_Message)).
                                setIcon(android.R.drawable.ic_dialog_alert).
                                setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                }).
                                create();
                        alertDialog.setCanceledOnTouchOutside(false);
                        alertDialog.show();
                    }
                }
            }
            else {
                // Return-visit and other classes post only date, id, birth date, section, cleaned
                // room and device identifier, plus the optional AI-assist note; the trailing comma
                // after the last element is legal in a Java array initializer.
                String result = webExecutor.post("https://m.hospital.example:6443/MobileWeb/register/save", new String[]{
                        "date=" + queryRegParcelable.getRegStrDate(),
                        "id=" + queryRegParcelable.getId(),
                        "birthdate=" + formatter_birthday.format(new Date(queryRegParcelable.getBirthDate())),
                        "sect=" + queryRegParcelable.getRegSectCode(),
                        "room=" + roomno,
                        "phoneNum=" + androidId,
                        (queryRegParcelable.getSectName().contains("AI輔助")?"note=A":""),
                });
                // An empty or null reply gets the same connection-failure dialog and early return
                // as the first-visit branch.
                if (result != null && result.length() > 0) ;
                else {
                    new AlertDialog.Builder(QueryRegMainActivity.this)
                            .setTitle("")
                            .setMessage("連線失敗無法取得資料。")
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    finish();
                                }
                            })
                            .create()
                            .show();
                    return;
                }
                // Parsed exactly like the first-visit reply: strip CR, split on LF, skip
                // comma-less lines and rewrite the tail of each line with the device identifier
                // and the user id.
                String strategyTemp = result.replaceAll("\r", "");
                final ArrayList<String> lisStrategy = new ArrayList<String>();
                for (String strategyLine : strategyTemp.split("\n")) {
                    if (strategyLine.lastIndexOf(",") > 0) {
                        if (queryRegParcelable.getRegClassNo() == 0 && "一般門診初診".equalsIgnoreCase(queryRegParcelable.getRegClassName())) {
                            // pad short first-visit records to 11 fields
                            String[] strategyArray;
                            if (strategyLine.split(",").length <= 10) {
                                strategyArray = new String[11];
                                for (int i = 0; i < strategyLine.split(",").length; i++) {
                                    strategyArray[i] = strategyLine.split(",")[i];
                                }
                            } else {
                                strategyArray = strategyLine.split(",");
                            }

                            if (strategyArray[6] == null || strategyArray[6].length() <= 0)
                                strategyArray[6] = (queryRegParcelable.getId());
                            if (strategyArray[8] == null || strategyArray[8].length() <= 0)
                                strategyArray[8] = "初診先報到";
                            if (strategyArray[9] == null || strategyArray[9].length() <= 0)
                                strategyArray[9] = "";
                            if (strategyArray[10] == null || strategyArray[10].length() <= 0)
                                strategyArray[10] = "";
                            strategyLine = strategyArray[0];
                            for (int i = 1; i < strategyArray.length; i++) {
                                strategyLine = strategyLine + "," + (strategyArray[i] != null ? strategyArray[i].trim() : "");
                            }
                        }
                        // Each line's last field is replaced by the device identifier, and the
                        // user id is added as a new final field.
                        lisStrategy.add(strategyLine.substring(0, strategyLine.lastIndexOf(",") + 1) + (androidId != null && androidId.length() > 0 ? androidId : "") + "," + queryRegParcelable.getId()); //userid
                    }
                }
                final Bundle bundle = new Bundle();
                bundle.putStringArrayList("ResultStringArrayList", lisStrategy);
                bundle.putString("hospital", hospital);
                // As in the first-visit branch, only a reply of exactly one line leads to a dialog
                // or to the result screen.
                if (lisStrategy.size() == 1) {
                    String[] returnResultArray = lisStrategy.get(0).split(",\\s*");
                    // Success stores the server's field 6 as hisId and field 5 as the booking
                    // number before the local record is written.
                    if ("OK00".equalsIgnoreCase(returnResultArray[0].substring(0, 4))) {
                        queryRegParcelable.setHisId(returnResultArray[6].trim());
                        queryRegParcelable.setRegNo(Integer.parseInt(returnResultArray[5]));

                        if (db == null) {
                            db = dbHelper.getWritableDatabase();
                        }
                        final String _encryptId = KeyHelper.encryptBase64(this, queryRegParcelable.getId().getBytes());
                        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
                        calendar.setTime(new Date());
                        String strPosttime = formatter_yyyyMMddHHmmss.format(calendar.getTime());

                        final String sql = "SELECT _ID, regClassNo , regClassName , userId , userBirth , sectCode , sectName , sectRoom , docId , docName , regNo , regDate , hospital, phoneNum, posttime , currenttime , note  "
                                + " FROM " + "regresult" + " WHERE "
                                + "userId" + " = ? "
                                + " AND " + "sectCode" + " = ? "
                                + "AND " + "sectRoom" + " = ? "
                                + " AND " + "hospital" + " = ? "
                                + "  AND date(" + "regDate" + ") = \'" + formatter_yyyyMMdd.format(new Date(queryRegParcelable.getRegDate()))+ "\'"
                                + "  ORDER BY _ID DESC"
                                ;
                        // Looks for a matching row for the same encoded user, section, unaltered
                        // room, hospital and GMT+8 day.
                        final Cursor cursor = db.rawQuery(sql,
                                new String[]{_encryptId, queryRegParcelable.getRegSectCode(), queryRegParcelable.getRoom(), hospital});
                        // Inserts only when no such row exists, with the same column set as the
                        // first-visit branch.
                        if (cursor.getCount() <= 0) {
                            ContentValues values = new ContentValues();
                            values.put("regClassNo", queryRegParcelable.getRegClassNo());
                            values.put("regClassName", queryRegParcelable.getRegClassName());
                            values.put("userId", _encryptId);
                            values.put("hisId", KeyHelper.encryptBase64(this, returnResultArray[6].trim().getBytes()));
                            values.put("userBirth",
                                    KeyHelper.encryptBase64(this,
                                            formatter_yyyyMMddHHmmss.format(new Date(queryRegParcelable.getBirthDate())).getBytes()
                                    )
                            );
                            values.put("sectCode", queryRegParcelable.getRegSectCode());
                            values.put("sectName", queryRegParcelable.getRegSectName());
                            values.put("sectRoom", queryRegParcelable.getRoom());
                            values.put("docId", queryRegParcelable.getDoctor());
                            values.put("docName", queryRegParcelable.getDoctor());
                            values.put("regNo", queryRegParcelable.getRegNo());
                            values.put("regDate", formatter_yyyyMMddHHmmss.format(new Date(queryRegParcelable.getRegDate())));
                            values.put("hospital", hospital);
                            values.put("phoneNum", androidId);
                            values.put("posttime", strPosttime);
                            db.insert("regresult", null, values);
                        }
                        cursor.close();

                        // Closes this screen and opens the result screen with all reply lines, the
                        // hospital code, the updated booking and the login data.
                        finish();
                        Intent intent = new Intent();
                        intent.setClass(this,
                                QueryRegResultScrollActivity.class
                        );
                        bundle.putParcelable("QueryRegParcelable", queryRegParcelable);
                        bundle.putParcelable("oauthParcelable", oauthParcelable);
                        intent.putExtras(bundle);
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                        startActivity(intent);
                    }
                    else if ("ER".equalsIgnoreCase(returnResultArray[0].substring(0,2))&&
                            returnResultArray[0].length() > 4&&
                            ":".equalsIgnoreCase(returnResultArray[0].substring(4,5)))  {
                        // An "ERxx:text" code shows the code in the title and the text after the
                        // colon as the message.
                        String[] resultArray = returnResultArray[0].split(":");
                        {
                            Dialog alertDialog = new AlertDialog.Builder(this).
                                    setTitle("掛號失敗：" + resultArray[0]).
                                    setMessage(resultArray[1]).
                                    setIcon(android.R.drawable.ic_dialog_alert).
                                    setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    }).
                                    create();
                            alertDialog.setCanceledOnTouchOutside(false);
                            alertDialog.show();
                        }
                    }
                    else {
                        // A plain code is translated through the first-visit overrides or the
                        // message map; unknown codes get the generic text.
                        String _Message = "";
                        if (queryRegParcelable.getRegClassNo()==0 && "一般門診初診".equalsIgnoreCase(queryRegParcelable.getRegClassName()) ) {
                            if ("ER03".equalsIgnoreCase(returnResultArray[0])
                                    || "ER06".equalsIgnoreCase(returnResultArray[0])
                                    || "ER08".equalsIgnoreCase(returnResultArray[0])) {
                                if ("ER03".equalsIgnoreCase(returnResultArray[0])) {
                                    _Message = "非初診病人,請以複診掛號";
                                } else if ("ER06".equalsIgnoreCase(returnResultArray[0])) {
                                    _Message = "已掛該診";
                                } else if ("ER08".equalsIgnoreCase(returnResultArray[0])) {
                                    _Message = "初診僅能保留一次預約掛號，如欲改掛請先取消原先預約";
                                }
                            }
                            else {
                                if (_MESSAGEMAP.containsKey(returnResultArray[0]) && _MESSAGEMAP.get(returnResultArray[0]) != null) {
                                    _Message = _MESSAGEMAP.get(returnResultArray[0]);
                                }
                                else {
                                    _Message = "其他原因";
                                }
                            }
                        }
                        else {
                            if (_MESSAGEMAP.containsKey(returnResultArray[0]) && _MESSAGEMAP.get(returnResultArray[0]) != null) {
                                _Message = _MESSAGEMAP.get(returnResultArray[0]);
                            }
                            else {
                                _Message = "其他原因";
                            }
                        }
                        // The failure dialog can only be closed with OK, which also finishes the
                        // activity.
                        Dialog alertDialog = new AlertDialog.Builder(this).
                                setTitle("掛號失敗").
                                setMessage(("很抱歉！因掛號資料或系統出現"+_Message)).
                                setIcon(android.R.drawable.ic_dialog_alert).
                                setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                }).
                                create();
                        alertDialog.setCanceledOnTouchOutside(false);
                        alertDialog.show();
                    }
                }
            }

        }
        catch(UnsupportedEncodingException ex){

        }
    }

    /**
     * Submits a booking for any hospital code other than "quavivel" by posting to targeUrl plus a
     * fixed handler path and reading a JSON object back. When SRESULT is "true" it turns each
     * record of RECORDS into a comma-separated line in the same style as doRegResult, writes one
     * local row and opens the result screen; otherwise it shows the server's SMESSAGE in a dialog.
     */
    private void doRegResultJSON(String targeUrl) {
        DateFormat formatter_yyyyMMddHHmmss= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        DateFormat formatter_yyyyMMdd= new SimpleDateFormat("yyyy-MM-dd");
        DateFormat formatter_birthday= new SimpleDateFormat("yyyyMMdd");
        formatter_yyyyMMddHHmmss.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        formatter_yyyyMMdd.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        formatter_birthday.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        try {
            // As in doRegResult, the permission request runs asynchronously and the identifier
            // below is read at once.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissionLauncher.launch(new String[]{Manifest.permission.READ_PHONE_STATE});
            }
            // Same identifier choice as doRegResult: ANDROID_ID, with TelephonyManager.getDeviceId
            // tried only below API level 29 when ANDROID_ID is empty.
            String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            if ((android.os.Build.VERSION.SDK_INT <29) &&
                    (androidId==null || androidId.length() <=0)) {
            try {
                TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                if (telephonyManager != null && telephonyManager.getDeviceId() != null && telephonyManager.getDeviceId().length() > 0) {
                    androidId = telephonyManager.getDeviceId();
                } else {
                    androidId = Settings.Secure.getString(getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                }
            } catch (SecurityException ex){}
            }
            // The first character of the section code selects the time-of-day flag: "0" gives A,
            // "1" gives P, "2" gives N, and anything else falls back to A. For "1ABC" the flag is
            // P and the section sent is "ABC".
            String timeFlag = ("0".equalsIgnoreCase(queryRegParcelable.getRegSectCode().substring(0, 1)))
                    ?"A"
                    :("1".equalsIgnoreCase(queryRegParcelable.getRegSectCode().substring(0, 1)))
                    ?"P"
                    :("2".equalsIgnoreCase(queryRegParcelable.getRegSectCode().substring(0, 1)))
                    ?"N"
                    :"A";
            // Sends the section code without its leading digit and the time flag derived above;
            // HOSPAREA is sent as 1 on this path.
            final String result = webExecutor.post(targeUrl
                            + "/SetReservation.ashx", new String[]{
                            "IDNO=" + queryRegParcelable.getId(),
                            "BIRTHDT=" + formatter_birthday.format(new Date(queryRegParcelable.getBirthDate())),
                            "OPDDATE=" + queryRegParcelable.getRegStrDate(),
                            "OPDSECTION=" + queryRegParcelable.getRegSectCode().substring(1),
                            "OPDROOM=" + queryRegParcelable.getRoom(),
                            "OPDTIMEFLAG=" + timeFlag,
                            "OPDDRNO=" + queryRegParcelable.getDocId(),
                            "HOSPAREA=1"
                    }
            );
            // A null or empty reply ends the method with no dialog, leaving this screen open and
            // unchanged.
            if (result == null || result.length() <= 0) {
                return;
            }
            // Parsing, getString and getJSONArray throw JSONException on malformed text or a
            // missing key, which the catch at the end prints and otherwise ignores.
            JSONObject json = new JSONObject(result);
            // getString on Android's org.json turns a JSON boolean into its text form, so both
            // true and "true" pass this case-insensitive check.
            if ("true".equalsIgnoreCase(json.getString("SRESULT"))) {
                final ArrayList<String> lisStrategy = new ArrayList<String>();
                JSONArray jsonArray= json.getJSONArray("RECORDS");
                // Each record overwrites the booking number, so after the loop it holds the OPDSEQ
                // of the last record, and that value is the one stored locally.
                for (int i = 0; i < jsonArray.length(); ++i) {
                    queryRegParcelable.setRegNo(Integer.parseInt(jsonArray.getJSONObject(i).getString("OPDSEQ")));
                    // Reverses the flag mapping to rebuild a section code: A, P and N become the
                    // prefixes 0, 1 and 2, so flag P with section "ABC" gives "1ABC"; any other
                    // flag leaves regSectCode empty.
                    String regSectCode = "";
                    if ("A".equalsIgnoreCase(jsonArray.getJSONObject(i).getString("OPDTIMEFLAG"))) {
                        regSectCode = "0" + jsonArray.getJSONObject(i).getString("OPDSECTION");
                    }
                    else if ("P".equalsIgnoreCase(jsonArray.getJSONObject(i).getString("OPDTIMEFLAG"))) {
                        regSectCode = "1" + jsonArray.getJSONObject(i).getString("OPDSECTION");
                    }
                    else if ("N".equalsIgnoreCase(jsonArray.getJSONObject(i).getString("OPDTIMEFLAG"))) {
                        regSectCode = "2" + jsonArray.getJSONObject(i).getString("OPDSECTION");
                    }
                    // OPDROOMPLACE is used unless it is the text "null", which is what getString
                    // returns for a JSON null; an empty place then falls back to a label built
                    // from OPDROOM, so OPDROOM "12" gives a label containing 12.
                    String strRoom = "各診間";
                    if ((jsonArray.getJSONObject(i).getString("OPDROOMPLACE") != null) && !"null".equals(jsonArray.getJSONObject(i).getString("OPDROOMPLACE"))) {
                        strRoom = jsonArray.getJSONObject(i).getString("OPDROOMPLACE");
                    }
                    strRoom = (strRoom==null||strRoom.length()<=0)?("第"+jsonArray.getJSONObject(i).getString("OPDROOM")+"診間"):strRoom;
                    // Lays the record out like a text-protocol line: code, section code, section
                    // name, room, doctor name, sequence number, birth date, date, room label, a
                    // fixed "0" and the device identifier, with the user id appended as the final
                    // field.
                    final String strTmp = "OK00"
                            + ","
                            + regSectCode
                            + "," + jsonArray.getJSONObject(i).getString("SECTIONNMC")
                            + "," + jsonArray.getJSONObject(i).getString("OPDROOM")
                            + "," + jsonArray.getJSONObject(i).getString("OPDDRNMC")
                            + "," + jsonArray.getJSONObject(i).getString("OPDSEQ")
                            + "," + formatter_birthday.format(new Date(queryRegParcelable.getBirthDate()))
                            + "," + jsonArray.getJSONObject(i).getString("OPDDATE")
                            + "," + strRoom
                            + "," +"0"
                            + "," + androidId
                            ;
                    lisStrategy.add(strTmp+ "," + queryRegParcelable.getId()); //userid
                }
                // A single local row is written for the whole reply, built from the booking rather
                // than from the individual records.
                if (db == null) {
                    db = dbHelper.getWritableDatabase();
                }
                // The encoded id serves as lookup key, userId and hisId, since this protocol
                // returns no separate hospital-side id.
                final String _encryptId = KeyHelper.encryptBase64(this, queryRegParcelable.getId().getBytes());
                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
                calendar.setTime(new Date());
                final String strPosttime = formatter_yyyyMMddHHmmss.format(calendar.getTime());
                // Same duplicate check as the text path: same encoded user, section, room and
                // hospital on the same GMT+8 day.
                final String sql = "SELECT _ID, regClassNo , regClassName , userId , userBirth , sectCode , sectName , sectRoom , docId , docName , regNo , regDate , hospital, phoneNum, posttime , currenttime , note  "
                        + " FROM " + "regresult" + " WHERE "
                        + "userId" + " = ? "
                        + " AND " + "sectCode" + " = ? "
                        + "AND " + "sectRoom" + " = ? "
                        + " AND " + "hospital" + " = ? "
                        + "  AND date(" + "regDate" + ") = \'" + formatter_yyyyMMdd.format(new Date(queryRegParcelable.getRegDate()))+ "\'"
                        + "  ORDER BY _ID DESC"
                        ;
                Cursor cursor = db.rawQuery(sql,
                        new String[]{_encryptId, queryRegParcelable.getRegSectCode(), queryRegParcelable.getRoom(), hospital});
                // Inserts only when nothing matches, so repeated successful submissions for the
                // same slot keep one local row.
                if (cursor.getCount() <= 0) {
                    ContentValues values = new ContentValues();
                    values.put("regClassNo", queryRegParcelable.getRegClassNo());
                    values.put("regClassName", queryRegParcelable.getRegClassName());
                    values.put("userId", _encryptId);
                    values.put("hisId", _encryptId);
                    values.put("userBirth",
                            KeyHelper.encryptBase64(this,
                                    formatter_yyyyMMddHHmmss.format(new Date(queryRegParcelable.getBirthDate())).getBytes()
                            )
                    );
                    values.put("sectCode", queryRegParcelable.getRegSectCode());
                    values.put("sectName", queryRegParcelable.getRegSectName());
                    values.put("sectRoom", queryRegParcelable.getRoom());
                    values.put("docId", queryRegParcelable.getDoctor());
                    values.put("docName", queryRegParcelable.getDoctor());
                    values.put("regNo", queryRegParcelable.getRegNo());
                    values.put("regDate", formatter_yyyyMMddHHmmss.format(new Date(queryRegParcelable.getRegDate())));
                    values.put("hospital", hospital);
                    values.put("phoneNum", androidId);
                    values.put("posttime", strPosttime);
                    db.insert("regresult", null, values);
                }
                cursor.close();
                // Closes this screen, then opens the result screen with every converted record,
                // the hospital code, the updated booking and the login data.
                finish();
                Intent intent = new Intent();
                intent.setClass(this,
                        QueryRegResultScrollActivity.class
                );
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("ResultStringArrayList", lisStrategy);
                bundle.putString("hospital", hospital);
                bundle.putParcelable("QueryRegParcelable", queryRegParcelable);
                bundle.putParcelable("oauthParcelable", oauthParcelable);
                intent.putExtras(bundle);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
            else {
                // An SRESULT other than "true" shows the server's SMESSAGE followed by a request
                // to fix the data and book again; OK finishes the activity.
                new AlertDialog.Builder(QueryRegMainActivity.this)
                        .setTitle("掛號失敗")
                        .setMessage(
                                "很抱歉！因掛號資料或系統出現"
                                        + (json.getString("SMESSAGE")!=null?(json.getString("SMESSAGE") + "，\n請待修正後重新掛號！"):"其他原因")
                        )
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                finish();
                            }
                        })
                        .create()
                        .show();
            }
        } catch (JSONException e) {
            // Any JSON error only prints a stack trace; no dialog is shown and the activity stays
            // open.
            e.printStackTrace();
        }
    }

    /**
     * Collapses the pop-out menu by hiding the three small buttons and their labels. Those views
     * are null-checked but the extended button is not, so this must run after onCreate has looked
     * that button up, which holds for its call in onCreate and in onResume.
     */
    private void extendedFloatingActionButtonShrink() {
        if (qanda_fab!=null) qanda_fab.hide();
        if (telreg_fab!=null) telreg_fab.hide();
        if (downloadregpaper_fab!=null) downloadregpaper_fab.hide();

        if (qanda_fab_text!=null) qanda_fab_text.setVisibility(View.GONE);
        if (telreg_fab_text!=null) telreg_fab_text.setVisibility(View.GONE);
        if (downloadregpaper_fab_text!=null) downloadregpaper_fab_text.setVisibility(View.GONE);
        extended_floatingactionbutton_fab.shrink();
    }

    /**
     * Handles one permission result: a grant is only logged; a denial shows a toast pointing the
     * user to the settings screen, but only when shouldShowRequestPermissionRationale is true, so
     * a denial the system will no longer prompt for produces no toast.
     */
    private void showGrantResult(Map.Entry<String, Boolean> entry) {
        boolean isGranted = (boolean) entry.getValue();
        if (isGranted) {
            Log.i("MainActivity", entry.getKey() + "：The Permission granted!");
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, entry.getKey())) {
                Toast.makeText(this,
                        "可至「設定」中，開啟「" + MainActivity.permissionMap.get(entry.getKey()) + "」權限。",
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Called with the result map of the first registration, one entry per requested permission
     * name.
     */
    private void showGrantResults(Map<String, Boolean> map) {
        map.entrySet().forEach(this::showGrantResult);
    }

    /**
     * Behaves the same way as showGrantResult and serves the launcher registered later in
     * onCreate, which is the one kept in requestPermissionLauncher.
     */
    private void showGrantResultAlt(Map.Entry<String, Boolean> entry) {
        boolean isGranted = (boolean) entry.getValue();
        if (isGranted) {
            Log.i("MainActivity", entry.getKey() + "：The Permission granted!");
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, entry.getKey())) {
                Toast.makeText(this,
                        "可至「設定」中，開啟「" + MainActivity.permissionMap.get(entry.getKey()) + "」權限。",
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Applies showGrantResultAlt to each entry of the result map.
     */
    private void showGrantResultsAlt(Map<String, Boolean> map) {
        map.entrySet().forEach(this::showGrantResultAlt);
    }

    /**
     * Sets up the screen in a fixed order: permission launcher, database helper, booking state
     * from saved state or intent, hospital code, web executor, the three result launchers, drawer
     * and login header, the pop-out menu, and finally the button chain, with the buttons updated
     * from the restored booking last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query_reg_main);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The first registration of the multiple-permission launcher; it is replaced further down
        // before any permission request is made.
        requestPermissionLauncher =
                registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
                        grantResults -> { showGrantResults(grantResults); });
        if (dbHelper == null) {
            dbHelper = DBHelper.getInstance(this);
        }

        textViewRegNote = (TextView) findViewById(R.id.textViewRegNote);
        // A recreated activity takes the note visibility and booking from its own saved state; a
        // fresh one takes the booking from the intent extras.
        if (savedInstanceState != null) {
            textViewRegNote.setVisibility(savedInstanceState.getInt("textViewRegNoteVisibile", View.GONE));
            queryRegParcelable = (QueryRegParcelable) savedInstanceState.getParcelable("QueryRegParcelable");
        }
        else {
            Intent intent = getIntent();
            queryRegParcelable = (QueryRegParcelable) intent.getParcelableExtra("QueryRegParcelable");
        }
        // Guarantees a booking object, so the button setup at the end of onCreate can call its
        // getters.
        if (queryRegParcelable == null) queryRegParcelable = new QueryRegParcelable();

        // regagainDOC follows the same saved-state-first rule; an intent extra of any type is
        // stored through toString.
        if (savedInstanceState != null) {
            regagainDOC = savedInstanceState.getString("regagainDOC");
        }
        else {
            Bundle bundle = getIntent().getExtras();
            if (bundle!=null && bundle.get("regagainDOC") != null) {
                regagainDOC = bundle.get("regagainDOC").toString();
            }
        }
        // When restoring, the saved "hospital" value replaces the field even if it is null; a
        // fresh start changes it only when the intent carries the extra.
        if (savedInstanceState != null) {
            hospital = savedInstanceState.getString("hospital");
        }
        else {
            Bundle bundle = getIntent().getExtras();
            if (bundle!=null && bundle.get("hospital") != null) {
                hospital = bundle.get("hospital").toString();
            }
        }

        // Reached only when the code is still null, and then the stored queryprocessParam row
        // named "hospital" decides it. If no row exists, "quavivel" is used and saved, so the next
        // lookup finds the row.
        if (hospital == null) {
            if (db == null) {
                db = dbHelper.getWritableDatabase();
            }
            final Cursor cursor = db.rawQuery("select paramName, paramValue FROM "+"queryprocessParam"+" WHERE "+"paramName"+" = "+" ? "+" ",
                    new String[]{"hospital"});
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                // Column index 1 is paramValue, the second column of the select list.
                hospital = cursor.getString(1);
            }
            else {
                hospital = "quavivel";
                ContentValues values = new ContentValues();
                values.put("paramName", "hospital");
                values.put("paramValue", "quavivel");
                db.insert("queryprocessParam", null, values);
            }
            cursor.close();
        }
        // The executor settings depend on the hospital code: two 15000 values for vhyl, vhtt, flvh
        // and tyvh, two 5000 values for gandau, and the no-argument constructor for every other
        // code.
        if ("vhyl".equalsIgnoreCase(hospital)
                || "vhtt".equalsIgnoreCase(hospital)
                || "flvh".equalsIgnoreCase(hospital)
        ) {
            webExecutor = new WebAsyncExecutor(15000l, 15000l, true);
        }
        else if ("tyvh".equalsIgnoreCase(hospital) ) {
            webExecutor = new WebAsyncExecutor(15000l, 15000l, true);
        }
        else if ("gandau".equalsIgnoreCase(hospital)) {
            webExecutor = new WebAsyncExecutor(5000l, 5000l, true);
        }
        else {
            webExecutor = new WebAsyncExecutor();
        }

        // Receives the result of either class picker. With no data intent nothing changes;
        // otherwise the returned booking replaces the current one, the note text is chosen, and on
        // RESULT_OK the class, doctor and date buttons are refreshed before the reset chain at the
        // end runs.
        activityResultLauncher0 =
                registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                        new ActivityResultCallback<ActivityResult>() {
                            @Override
                            public void onActivityResult(ActivityResult result) {
                                Intent intent = result.getData();
                                if (intent != null) {
                                    Bundle bundle = intent.getExtras();
                                    setQueryRegParcelable(QueryRegMainActivity.this,
                                            (QueryRegParcelable) bundle.getParcelable("QueryRegParcelable"));

                                    // Fresh lookups by view id; they return the same widgets as
                                    // the button fields.
                                    final Button button0 = (Button) findViewById(R.id.button);
                                    final Button button1 = (Button) findViewById(R.id.button1);
                                    final Button button2 = (Button) findViewById(R.id.button2);
                                    final Button button3 = (Button) findViewById(R.id.button3);
                                    final Button button4 = (Button) findViewById(R.id.button4);
                                    // The long notes apply only to the "quavivel" hospital: class
                                    // 0 with the first-visit name shows the first-visit note,
                                    // class 1 with the return-visit name the return-visit note,
                                    // and any other class clears and hides the view.
                                    if ("quavivel".equalsIgnoreCase(hospital)
                                            && queryRegParcelable.getRegClassNo()==0
                                            && "一般門診初診".equalsIgnoreCase(queryRegParcelable.getRegClassName())
                                    ) {
                                        textViewRegNote.setText(
                                                "初診掛號注意事項：\n" +
                                                        "1.初次至本院就醫即為初診。\n" +
                                                        "2.掛號方式\n" +
                                                        "  (1)本國人士     當日初診， 請於看診當日臨櫃(一門診1樓初診掛號櫃檯)辦理掛號手續；非當日初診可以臨櫃、電話、 網路或APP預約掛號，看診當日再至一門診1樓初診掛號櫃檯完成報到手續，始可至診間就診。\n" +
                                                        "  (2)外籍人士    未持有居留證者，請於看診當日臨櫃(一門診1樓初診掛號櫃檯)辦理掛號手續； 持有居留證者，可以臨櫃、電話、網路或APP預約掛號，看診當日再至一門診1樓初診掛號櫃檯完成報到手續，始可至診間就診。\n" +
                                                        "3.現場掛號：\n" +
                                                        "    (1)當日初診掛號時間：上午門診 7：40~11：00 (週六 8：00~11：00),下午門診 7：40~16：00,夜間門診 7：40~20：00\n" +
                                                        "    (2)非當日初診預掛時間：週一、週三至週五07:40~21:00(取號截止時間20:50)，週二07:40~20:30(取號截止時間20:20)，週六08:00-14:00(取號截止時間13:50)。\n" +
                                                        "4.人工預約掛號專線：(02)5550-0101 開放預約非當日初診：  週一至週五 8：00~17：00，週六 8：00~12：00\n" +
                                                        "5.網路掛號與APP：   開放預約非當日初診：  每日 00：00~24：00\n" +
                                                        "6.當日初診掛號流程：\n" +
                                                        "    (1)填寫初診單        請於網路下載或看診當日至一門診1樓初診填表處、三門診1樓志工服務或初診填表處檯填寫初表單。\n" +
                                                        "    (2)至一門診1樓初診掛號櫃檯辦理掛號手續       請持初診單、健保卡、身分證與相關優免身分證件(正本)，於現場掛號時間內完成手續，始可至診間就診。\n" +
                                                        "7.逾上述掛號時限須就診者，請至診間徵得醫師同意，持加號單依「當日初診掛號流程」辦理。\n" +
                                                        "8.【眼整型、鼻整型特別門診】王小明醫師週二上午3518診\n" +
                                                        "*本院語音預約掛號電話(02)5550-0102，人工預約掛號電話(02)5550-0101（不提供約診服務），歡迎使用"
                                        );
                                        textViewRegNote.setVisibility(View.VISIBLE);
                                    }
                                    else if ("quavivel".equalsIgnoreCase(hospital)
                                            && queryRegParcelable.getRegClassNo()==1
                                            && "一般門診複診".equalsIgnoreCase(queryRegParcelable.getRegClassName())) {
                                        textViewRegNote.setText(
                                                "複診掛號注意事項：(曾至本院就醫，再次回診即為複診)\n" +
                                                        "1.掛號方式：醫師約診、現場掛號、人工電話、語音電話、網路掛號或APP就診當日請逕至診間報到。\n" +
                                                        "2.病友可臨櫃、電話、網路與APP預約27天內門診，如：8/1可預約8/28(含)前之門診，醫師可預約16週內門診。\n" +
                                                        "3.持有慢性處方箋最後一次領藥時，可預約6週(42天)內門診，掛號方式如下：\n" +
                                                        "(1)至本院掛號計價櫃檯編領處方箋時，由櫃檯辦理掛號。\n" +
                                                        "(2)撥打人工預約掛號專線，經接聽人員確認持慢性處方箋之病友，始可辦理。\n" +
                                                        "4.若醫師門診限額人數已滿，於醫師未關診或請假之前提下，看診當日開放現場臨櫃掛號，地點為三門診1樓批價掛號櫃檯。\n" +
                                                        "上午05:30後依序開啟三門診1樓側門及大門，06:00起抽取號碼牌，07:40-08:30依號序辦理掛號(此期間不受額滿限制)。\n" +
                                                        "5.現場掛號：\n" +
                                                        "(1)當日門診掛號時間：上午門診07:40~11：00 (週六08：00~11：00)，下午門診 07：40~16：00，夜間門診 07：40~20：00 額滿為止\n" +
                                                        "(2)非當日門診掛號時間：週一、週三至週五07:40~21:00(取號截止時間20:50)，週二07:40~20:30(取號截止時間20:20)，週六08:00-14:00(取號截止時間13:50) 額滿為止。\n" +
                                                        "6.人工預約掛號專線：(02)5550-0101\n" +
                                                        "(1)當日門診掛號時間：上午門診 08：30~10：00 (含週六)，下午門診 08：30~15：00，夜間門診08：30~17：00額滿為止\n" +
                                                        "(2)非當日門診掛號時間：週一至週五08：00~17：00，週六 08：00~12：00 額滿為止\n" +
                                                        "7.網路掛號、APP與語音掛號專線(02)5550-0102：\n" +
                                                        "(1)當日門診掛號時間：上午門診 00：00~10：00 (含週六)，下午門診 00：00~15：00，夜間門診 00：00~19：30額滿為止\n" +
                                                        "(2)非當日門診掛號時間：每日00：00~24：00額滿為止\n" +
                                                        "8.因故無法到診請事先取消，若28天內門診缺診3天(含)以上，將暫停預約掛號權限，28天後始恢復權限，如須掛號，請親臨本院批價掛號櫃檯。\n" +
                                                        "9.【眼整型、鼻整型特別門診】王小明醫師週二上午3518診\n" +
                                                        "*本院語音預約掛號電話(02)5550-0102，人工預約掛號電話(02)5550-0101（不提供約診服務），歡迎使用。"
                                        );
                                        textViewRegNote.setVisibility(View.VISIBLE);
                                    }
                                    else {
                                        textViewRegNote.setText("");
                                        textViewRegNote.setVisibility(View.GONE);
                                    }
                                    // On RESULT_OK a booking with both class name and section name
                                    // shows "class, section" on button0 and tints it with a
                                    // multiply filter; otherwise both selection buttons return to
                                    // their placeholder texts.
                                    if (result.getResultCode() == RESULT_OK) {
                                        // There are no request codes
                                        if (queryRegParcelable.getRegClassName() != null &&
                                                queryRegParcelable.getSectName() != null) {
                                            button0.setText(queryRegParcelable.getRegClassName() + ", " + queryRegParcelable.getSectName());
                                            button0.getBackground().setColorFilter(Color.parseColor("#F6CB99"), PorterDuff.Mode.MULTIPLY);
                                            // A non-empty doctor search text is shown on button1
                                            // and copied into regagainDOC; an empty one resets
                                            // button1 and clears regagainDOC.
                                            if (queryRegParcelable.getSearchDoc() != null && queryRegParcelable.getSearchDoc().length() > 0) {
                                                button1.setText("搜尋醫師：" + queryRegParcelable.getSearchDoc());
                                                button1.getBackground().setColorFilter(Color.parseColor("#F6CB99"), PorterDuff.Mode.MULTIPLY);
                                                setRegagainDOC(QueryRegMainActivity.this, queryRegParcelable.getSearchDoc());
                                            }
                                            else {
                                                button1.setText("依醫師姓名");
                                                ((Button) findViewById(R.id.button1)).getBackground().clearColorFilter();
                                                setRegagainDOC(QueryRegMainActivity.this, null);
                                            }
                                            // With a date and section code chosen, button2 shows
                                            // "date, section, doctor, room" and button3 is
                                            // enabled; the room part is empty when getRoom is
                                            // empty, leaving a trailing ", ".
                                            if (queryRegParcelable.getRegDate() != 0 && queryRegParcelable.getRegSectCode() != null && queryRegParcelable.getRegSectCode().length() > 0) {
                                                if (queryRegParcelable.getRegStrDate() != null && queryRegParcelable.getRegStrDate().length() > 0) {
                                                    button2.setText(queryRegParcelable.getRegStrDate() + ", " + queryRegParcelable.getRegSectName() + ", " + queryRegParcelable.getDoctor() +
                                                            ", " + ((queryRegParcelable.getRoom() != null && queryRegParcelable.getRoom().length() > 0) ? ("第" + queryRegParcelable.getRoom() + "診") : ""));
                                                    button2.getBackground().setColorFilter(Color.parseColor("#F6CB99"), PorterDuff.Mode.MULTIPLY);
                                                    button3.setText("填寫個人資料");
                                                    button3.getBackground().setColorFilter(null);
                                                    button3.setEnabled(true);
                                                    button3.setTextColor(Color.parseColor("#00137F"));
                                                }
                                            }
                                            else {
                                                // Without a date or section, button2 shows its
                                                // placeholder and button3 is disabled and grey.
                                                button2.setText("選擇看診時間 / 醫師");
                                                button2.getBackground().setColorFilter(null);
                                                button3.setText("填寫個人資料");
                                                button3.getBackground().setColorFilter(null);
                                                button3.setEnabled(false);
                                                button3.setTextColor(Color.parseColor("#A0A0A0"));
                                            }
                                            button2.setEnabled(true);
                                            button2.setTextColor(Color.parseColor("#00137F"));
                                        }
                                        else {
                                            button0.setText("依門診科別");
                                            button0.getBackground().setColorFilter(null);
                                            button1.setText("依醫師姓名");
                                            button1.getBackground().clearColorFilter();
                                        }
                                    }
                                    // The three checks run in order and each reads what the
                                    // previous one may have set: placeholder texts on both
                                    // selection buttons disable button2, a disabled or placeholder
                                    // button2 resets button3, and a disabled or placeholder
                                    // button3 resets button4, so one reset spreads down the chain
                                    // in a single pass.
                                    if ("依門診科別".equals(button0.getText()) && "依醫師姓名".equals(button1.getText())) {
                                        button0.getBackground().setColorFilter(null);
                                        button1.getBackground().setColorFilter(null);
                                        button2.setEnabled(false);
                                        button2.setTextColor(Color.parseColor("#A0A0A0"));
                                        button2.getBackground().setColorFilter(null);
                                    }
                                    if (!button2.isEnabled() || "選擇看診時間 / 醫師".equals(button2.getText())) {
                                        button2.getBackground().setColorFilter(null);
                                        button3.setEnabled(false);
                                        button3.setTextColor(Color.parseColor("#A0A0A0"));
                                        button3.setText("填寫個人資料");
                                        button3.getBackground().setColorFilter(null);
                                    }
                                    // button3 carries its placeholder text after any class or date
                                    // change, so this check disables button4 until patient details
                                    // are entered again.
                                    if (!button3.isEnabled() || "填寫個人資料".equals(button3.getText())) {
                                        button3.getBackground().setColorFilter(null);
                                        button4.setEnabled(false);
                                        button4.setTextColor(Color.parseColor("#A0A0A0"));
                                        button4.setText("確認送出");
                                        button4.getBackground().setColorFilter(null);
                                    }
                                }
                            }
                        })
        ;

        // Receives the date and doctor picker's result; with data present it stores the returned
        // booking, chooses the note text and on RESULT_OK refreshes button2 and button3, followed
        // by the same reset chain.
        activityResultLauncher1 =
                registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                        new ActivityResultCallback<ActivityResult>() {
                            @Override
                            public void onActivityResult(ActivityResult result) {
                                Intent intent = result.getData();
                                if (intent != null) {
                                    Bundle bundle = intent.getExtras();
                                    setQueryRegParcelable(QueryRegMainActivity.this,
                                            (QueryRegParcelable) bundle.getParcelable("QueryRegParcelable"));

                                    final Button button0 = (Button) findViewById(R.id.button);
                                    final Button button1 = (Button) findViewById(R.id.button1);
                                    final Button button2 = (Button) findViewById(R.id.button2);
                                    final Button button3 = (Button) findViewById(R.id.button3);
                                    final Button button4 = (Button) findViewById(R.id.button4);
                                    if ("quavivel".equalsIgnoreCase(hospital)
                                            && queryRegParcelable.getRegClassNo()==0
                                            && "一般門診初診".equalsIgnoreCase(queryRegParcelable.getRegClassName())
                                    ) {
                                        textViewRegNote.setText(
                                                "初診掛號注意事項：\n" +
                                                        "1.初次至本院就醫即為初診。\n" +
                                                        "2.掛號方式\n" +
                                                        "  (1)本國人士     當日初診， 請於看診當日臨櫃(一門診1樓初診掛號櫃檯)辦理掛號手續；非當日初診可以臨櫃、電話、 網路或APP預約掛號，看診當日再至一門診1樓初診掛號櫃檯完成報到手續，始可至診間就診。\n" +
                                                        "  (2)外籍人士    未持有居留證者，請於看診當日臨櫃(一門診1樓初診掛號櫃檯)辦理掛號手續； 持有居留證者，可以臨櫃、電話、網路或APP預約掛號，看診當日再至一門診1樓初診掛號櫃檯完成報到手續，始可至診間就診。\n" +
                                                        "3.現場掛號：\n" +
                                                        "    (1)當日初診掛號時間：上午門診 7：40~11：00 (週六 8：00~11：00),下午門診 7：40~16：00,夜間門診 7：40~20：00\n" +
                                                        "    (2)非當日初診預掛時間：週一、週三至週五07:40~21:00(取號截止時間20:50)，週二07:40~20:30(取號截止時間20:20)，週六08:00-14:00(取號截止時間13:50)。\n" +
                                                        "4.人工預約掛號專線：(02)5550-0101 開放預約非當日初診：  週一至週五 8：00~17：00，週六 8：00~12：00\n" +
                                                        "5.網路掛號與APP：   開放預約非當日初診：  每日 00：00~24：00\n" +
                                                        "6.當日初診掛號流程：\n" +
                                                        "    (1)填寫初診單        請於網路下載或看診當日至一門診1樓初診填表處、三門診1樓志工服務或初診填表處檯填寫初表單。\n" +
                                                        "    (2)至一門診1樓初診掛號櫃檯辦理掛號手續       請持初診單、健保卡、身分證與相關優免身分證件(正本)，於現場掛號時間內完成手續，始可至診間就診。\n" +
                                                        "7.逾上述掛號時限須就診者，請至診間徵得醫師同意，持加號單依「當日初診掛號流程」辦理。\n" +
                                                        "8.【眼整型、鼻整型特別門診】王小明醫師週二上午3518診\n" +
                                                        "*本院語音預約掛號電話(02)5550-0102，人工預約掛號電話(02)5550-0101（不提供約診服務），歡迎使用"
                                        );
                                        textViewRegNote.setVisibility(View.VISIBLE);
                                    }
                                    else if ("quavivel".equalsIgnoreCase(hospital)
                                            && queryRegParcelable.getRegClassNo()==1
                                            && "一般門診複診".equalsIgnoreCase(queryRegParcelable.getRegClassName())) {
                                        textViewRegNote.setText(
                                                "複診掛號注意事項：(曾至本院就醫，再次回診即為複診)\n" +
                                                        "1.掛號方式：醫師約診、現場掛號、人工電話、語音電話、網路掛號或APP就診當日請逕至診間報到。\n" +
                                                        "2.病友可臨櫃、電話、網路與APP預約27天內門診，如：8/1可預約8/28(含)前之門診，醫師可預約16週內門診。\n" +
                                                        "3.持有慢性處方箋最後一次領藥時，可預約6週(42天)內門診，掛號方式如下：\n" +
                                                        "(1)至本院掛號計價櫃檯編領處方箋時，由櫃檯辦理掛號。\n" +
                                                        "(2)撥打人工預約掛號專線，經接聽人員確認持慢性處方箋之病友，始可辦理。\n" +
                                                        "4.若醫師門診限額人數已滿，於醫師未關診或請假之前提下，看診當日開放現場臨櫃掛號，地點為三門診1樓批價掛號櫃檯。\n" +
                                                        "上午05:30後依序開啟三門診1樓側門及大門，06:00起抽取號碼牌，07:40-08:30依號序辦理掛號(此期間不受額滿限制)。\n" +
                                                        "5.現場掛號：\n" +
                                                        "(1)當日門診掛號時間：上午門診07:40~11：00 (週六08：00~11：00)，下午門診 07：40~16：00，夜間門診 07：40~20：00 額滿為止\n" +
                                                        "(2)非當日門診掛號時間：週一、週三至週五07:40~21:00(取號截止時間20:50)，週二07:40~20:30(取號截止時間20:20)，週六08:00-14:00(取號截止時間13:50) 額滿為止。\n" +
                                                        "6.人工預約掛號專線：(02)5550-0101\n" +
                                                        "(1)當日門診掛號時間：上午門診 08：30~10：00 (含週六)，下午門診 08：30~15：00，夜間門診08：30~17：00額滿為止\n" +
                                                        "(2)非當日門診掛號時間：週一至週五08：00~17：00，週六 08：00~12：00 額滿為止\n" +
                                                        "7.網路掛號、APP與語音掛號專線(02)5550-0102：\n" +
                                                        "(1)當日門診掛號時間：上午門診 00：00~10：00 (含週六)，下午門診 00：00~15：00，夜間門診 00：00~19：30額滿為止\n" +
                                                        "(2)非當日門診掛號時間：每日00：00~24：00額滿為止\n" +
                                                        "8.因故無法到診請事先取消，若28天內門診缺診3天(含)以上，將暫停預約掛號權限，28天後始恢復權限，如須掛號，請親臨本院批價掛號櫃檯。\n" +
                                                        "9.【眼整型、鼻整型特別門診】王小明醫師週二上午3518診\n" +
                                                        "*本院語音預約掛號電話(02)5550-0102，人工預約掛號電話(02)5550-0101（不提供約診服務），歡迎使用。"
                                        );
                                        textViewRegNote.setVisibility(View.VISIBLE);
                                    }
                                    else {
                                        textViewRegNote.setText("");
                                        textViewRegNote.setVisibility(View.GONE);
                                    }
                                    // On RESULT_OK a booking with class name, section name and a
                                    // non-empty date string shows the date summary on button2 and
                                    // enables button3; anything less puts button2 back to its
                                    // placeholder, which the chain below then spreads to button3
                                    // and button4.
                                    if (result.getResultCode() == RESULT_OK) {
                                        // There are no request codes
                                        if (queryRegParcelable.getRegClassName() != null &&
                                                queryRegParcelable.getSectName() != null &&
                                                queryRegParcelable.getRegStrDate() != null && queryRegParcelable.getRegStrDate().length() > 0
                                        ) {
                                            button2.setText(queryRegParcelable.getRegStrDate() + ", " + queryRegParcelable.getRegSectName() + ", " + queryRegParcelable.getDoctor() +
                                                    ", " + ((queryRegParcelable.getRoom() != null && queryRegParcelable.getRoom().length() > 0) ? ("第" + queryRegParcelable.getRoom() + "診") : ""));
                                            button2.getBackground().setColorFilter(Color.parseColor("#F6CB99"), PorterDuff.Mode.MULTIPLY);
                                            // Inside this branch the date string is already
                                            // non-empty, so the label is reset here when
                                            // getRegDate() is zero or negative.
                                            if (queryRegParcelable.getRegStrDate() == null ||
                                                    queryRegParcelable.getRegStrDate().length() ==0 ||
                                                    queryRegParcelable.getRegDate() <= 0) {
                                                button3.setText("填寫個人資料");
                                                button3.getBackground().setColorFilter(null);
                                            }
                                            button3.setEnabled(true);
                                            button3.setTextColor(Color.parseColor("#00137F"));
                                        }
                                        else {
                                            button2.setText("選擇看診時間 / 醫師");
                                            button2.getBackground().setColorFilter(null);
                                        }
                                    }
                                    if ("依門診科別".equals(button0.getText()) && "依醫師姓名".equals(button1.getText())) {
                                        button0.getBackground().setColorFilter(null);
                                        button1.getBackground().setColorFilter(null);
                                        button2.setEnabled(false);
                                        button2.setTextColor(Color.parseColor("#A0A0A0"));
                                        button2.getBackground().setColorFilter(null);
                                    }
                                    if (!button2.isEnabled() || "選擇看診時間 / 醫師".equals(button2.getText())) {
                                        button2.getBackground().setColorFilter(null);
                                        button3.setEnabled(false);
                                        button3.setTextColor(Color.parseColor("#A0A0A0"));
                                        button3.setText("填寫個人資料");
                                        button3.getBackground().setColorFilter(null);
                                    }
                                    if (!button3.isEnabled() || "填寫個人資料".equals(button3.getText())) {
                                        button3.getBackground().setColorFilter(null);
                                        button4.setEnabled(false);
                                        button4.setTextColor(Color.parseColor("#A0A0A0"));
                                        button4.setText("確認送出");
                                        button4.getBackground().setColorFilter(null);
                                    }
                                }
                            }
                        })
        ;

        // Receives the patient-information result; RESULT_OK fills button3 and enables button4,
        // RESULT_CANCELED clears the id and birth date and disables button4, and the reset chain
        // runs last.
        activityResultLauncher2 =
                registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                        new ActivityResultCallback<ActivityResult>() {
                            @Override
                            public void onActivityResult(ActivityResult result) {
                                Intent intent = result.getData();
                                if (intent != null) {
                                    Bundle bundle = intent.getExtras();
                                    setQueryRegParcelable(QueryRegMainActivity.this,
                                            (QueryRegParcelable) bundle.getParcelable("QueryRegParcelable"));

                                    final Button button0 = (Button) findViewById(R.id.button);
                                    final Button button1 = (Button) findViewById(R.id.button1);
                                    final Button button2 = (Button) findViewById(R.id.button2);
                                    final Button button3 = (Button) findViewById(R.id.button3);
                                    final Button button4 = (Button) findViewById(R.id.button4);
                                    if ("quavivel".equalsIgnoreCase(hospital)
                                            && queryRegParcelable.getRegClassNo()==0
                                            && "一般門診初診".equalsIgnoreCase(queryRegParcelable.getRegClassName())
                                    ) {
                                        textViewRegNote.setText(
                                                "初診掛號注意事項：\n" +
                                                        "1.初次至本院就醫即為初診。\n" +
                                                        "2.掛號方式\n" +
                                                        "  (1)本國人士     當日初診， 請於看診當日臨櫃(一門診1樓初診掛號櫃檯)辦理掛號手續；非當日初診可以臨櫃、電話、 網路或APP預約掛號，看診當日再至一門診1樓初診掛號櫃檯完成報到手續，始可至診間就診。\n" +
                                                        "  (2)外籍人士    未持有居留證者，請於看診當日臨櫃(一門診1樓初診掛號櫃檯)辦理掛號手續； 持有居留證者，可以臨櫃、電話、網路或APP預約掛號，看診當日再至一門診1樓初診掛號櫃檯完成報到手續，始可至診間就診。\n" +
                                                        "3.現場掛號：\n" +
                                                        "    (1)當日初診掛號時間：上午門診 7：40~11：00 (週六 8：00~11：00),下午門診 7：40~16：00,夜間門診 7：40~20：00\n" +
                                                        "    (2)非當日初診預掛時間：週一、週三至週五07:40~21:00(取號截止時間20:50)，週二07:40~20:30(取號截止時間20:20)，週六08:00-14:00(取號截止時間13:50)。\n" +
                                                        "4.人工預約掛號專線：(02)5550-0101 開放預約非當日初診：  週一至週五 8：00~17：00，週六 8：00~12：00\n" +
                                                        "5.網路掛號與APP：   開放預約非當日初診：  每日 00：00~24：00\n" +
                                                        "6.當日初診掛號流程：\n" +
                                                        "    (1)填寫初診單        請於網路下載或看診當日至一門診1樓初診填表處、三門診1樓志工服務或初診填表處檯填寫初表單。\n" +
                                                        "    (2)至一門診1樓初診掛號櫃檯辦理掛號手續       請持初診單、健保卡、身分證與相關優免身分證件(正本)，於現場掛號時間內完成手續，始可至診間就診。\n" +
                                                        "7.逾上述掛號時限須就診者，請至診間徵得醫師同意，持加號單依「當日初診掛號流程」辦理。\n" +
                                                        "8.【眼整型、鼻整型特別門診】王小明醫師週二上午3518診\n" +
                                                        "*本院語音預約掛號電話(02)5550-0102，人工預約掛號電話(02)5550-0101（不提供約診服務），歡迎使用"
                                        );
                                        textViewRegNote.setVisibility(View.VISIBLE);
                                    }
                                    else if ("quavivel".equalsIgnoreCase(hospital)
                                            && queryRegParcelable.getRegClassNo()==1
                                            && "一般門診複診".equalsIgnoreCase(queryRegParcelable.getRegClassName())) {
                                        textViewRegNote.setText(
                                                "複診掛號注意事項：(曾至本院就醫，再次回診即為複診)\n" +
                                                        "1.掛號方式：醫師約診、現場掛號、人工電話、語音電話、網路掛號或APP就診當日請逕至診間報到。\n" +
                                                        "2.病友可臨櫃、電話、網路與APP預約27天內門診，如：8/1可預約8/28(含)前之門診，醫師可預約16週內門診。\n" +
                                                        "3.持有慢性處方箋最後一次領藥時，可預約6週(42天)內門診，掛號方式如下：\n" +
                                                        "(1)至本院掛號計價櫃檯編領處方箋時，由櫃檯辦理掛號。\n" +
                                                        "(2)撥打人工預約掛號專線，經接聽人員確認持慢性處方箋之病友，始可辦理。\n" +
                                                        "4.若醫師門診限額人數已滿，於醫師未關診或請假之前提下，看診當日開放現場臨櫃掛號，地點為三門診1樓批價掛號櫃檯。\n" +
                                                        "上午05:30後依序開啟三門診1樓側門及大門，06:00起抽取號碼牌，07:40-08:30依號序辦理掛號(此期間不受額滿限制)。\n" +
                                                        "5.現場掛號：\n" +
                                                        "(1)當日門診掛號時間：上午門診07:40~11：00 (週六08：00~11：00)，下午門診 07：40~16：00，夜間門診 07：40~20：00 額滿為止\n" +
                                                        "(2)非當日門診掛號時間：週一、週三至週五07:40~21:00(取號截止時間20:50)，週二07:40~20:30(取號截止時間20:20)，週六08:00-14:00(取號截止時間13:50) 額滿為止。\n" +
                                                        "6.人工預約掛號專線：(02)5550-0101\n" +
                                                        "(1)當日門診掛號時間：上午門診 08：30~10：00 (含週六)，下午門診 08：30~15：00，夜間門診08：30~17：00額滿為止\n" +
                                                        "(2)非當日門診掛號時間：週一至週五08：00~17：00，週六 08：00~12：00 額滿為止\n" +
                                                        "7.網路掛號、APP與語音掛號專線(02)5550-0102：\n" +
                                                        "(1)當日門診掛號時間：上午門診 00：00~10：00 (含週六)，下午門診 00：00~15：00，夜間門診 00：00~19：30額滿為止\n" +
                                                        "(2)非當日門診掛號時間：每日00：00~24：00額滿為止\n" +
                                                        "8.因故無法到診請事先取消，若28天內門診缺診3天(含)以上，將暫停預約掛號權限，28天後始恢復權限，如須掛號，請親臨本院批價掛號櫃檯。\n" +
                                                        "9.【眼整型、鼻整型特別門診】王小明醫師週二上午3518診\n" +
                                                        "*本院語音預約掛號電話(02)5550-0102，人工預約掛號電話(02)5550-0101（不提供約診服務），歡迎使用。"
                                        );
                                        textViewRegNote.setVisibility(View.VISIBLE);
                                    }
                                    else {
                                        textViewRegNote.setText("");
                                        textViewRegNote.setVisibility(View.GONE);
                                    }
                                    // With an id and a non-zero birth date, an id shorter than 7
                                    // characters is shown as is; a longer one shows its first
                                    // three and last four characters in upper case with one dot
                                    // for each character between, so "ABCDEFGHIJ" becomes
                                    // "ABC●●●GHIJ".
                                    if (result.getResultCode() == RESULT_OK) {
                                        // There are no request codes
                                        if (queryRegParcelable.getId() != null && queryRegParcelable.getId().length() > 0
                                                && queryRegParcelable.getBirthDate() != 0) {
                                            button3.setText((queryRegParcelable.getId().length() < 7)?queryRegParcelable.getId():(queryRegParcelable.getId().trim().toUpperCase()).substring(0,3) +
                                                    StringUtils.repeat(queryRegParcelable.getId().trim().toUpperCase().length() - 7, "●") +
                                                    (queryRegParcelable.getId().trim().toUpperCase()).substring((queryRegParcelable.getId().trim().toUpperCase().length()-4))
                                            );
                                            button3.getBackground().setColorFilter(Color.parseColor("#F6CB99"), PorterDuff.Mode.MULTIPLY);
                                        }
                                        else {
                                            button3.setText("填寫個人資料");
                                            button3.getBackground().setColorFilter(null);
                                        }
                                        // button4 is enabled for any RESULT_OK, but when button3
                                        // still shows its placeholder the last check of the chain
                                        // below disables it again.
                                        button4.setEnabled(true);
                                        button4.setTextColor(Color.parseColor("#00137F"));
                                    }
                                    else if (result.getResultCode() == RESULT_CANCELED) {
                                        // Cancelling the details screen removes the entered id and
                                        // birth date from the booking, so a later submit fails
                                        // button4's id check until details are entered again.
                                        queryRegParcelable.setId(null);
                                        queryRegParcelable.setBirthDate(0);
                                        button3.setText("填寫個人資料");
                                        button3.getBackground().setColorFilter(null);
                                        button4.setEnabled(false);
                                        button4.setTextColor(Color.parseColor("#A0A0A0"));
                                        button4.getBackground().setColorFilter(null);
                                    }

                                    // Same three-step reset chain as in the other callbacks,
                                    // applied after the details step.
                                    if ("依門診科別".equals(button0.getText()) && "依醫師姓名".equals(button1.getText())) {
                                        button0.getBackground().setColorFilter(null);
                                        button1.getBackground().setColorFilter(null);
                                        button2.setEnabled(false);
                                        button2.setTextColor(Color.parseColor("#A0A0A0"));
                                        button2.getBackground().setColorFilter(null);
                                    }
                                    if (!button2.isEnabled() || "選擇看診時間 / 醫師".equals(button2.getText())) {
                                        button2.getBackground().setColorFilter(null);
                                        button3.setEnabled(false);
                                        button3.setTextColor(Color.parseColor("#A0A0A0"));
                                        button3.setText("填寫個人資料");
                                        button3.getBackground().setColorFilter(null);
                                    }
                                    if (!button3.isEnabled() || "填寫個人資料".equals(button3.getText())) {
                                        button3.getBackground().setColorFilter(null);
                                        button4.setEnabled(false);
                                        button4.setTextColor(Color.parseColor("#A0A0A0"));
                                        button4.setText("確認送出");
                                        button4.getBackground().setColorFilter(null);
                                    }
                                }
                            }
                        })
        ;

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        // The toggle links the drawer to the toolbar's navigation icon; syncState draws the icon
        // to match the drawer's current open state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        // oauthParcelable is read from the intent only a few lines further down, so the listener
        // gets the field's current value here and the intent value later through onResume.
        navigationViewOnNavigationItemSelectedListener = new MainNavigationViewOnNavigationItemSelectedListener(QueryRegMainActivity.this, hospital, oauthParcelable);

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(navigationViewOnNavigationItemSelectedListener);
        // Marks the first drawer item as the current one.
        navigationView.getMenu().getItem(0).setChecked(true);
        navigationView.setCheckedItem(R.id.nav_camera);

        // The login data always comes from the intent; it is not part of the saved-instance state.
        oauthParcelable = (OAuthParcelable) getIntent().getParcelableExtra("oauthParcelable");
        TextView textLoginView = (TextView) navigationView.getHeaderView(0).findViewById(R.id.textLoginView);

        if (oauthParcelable != null &&
                oauthParcelable.getUsername()!= null &&
                oauthParcelable.getUsername().length() > 0) {

            // mask the middle of account names that are not e-mail addresses
            String loginName;
            // Names containing "@" after the first character, or shorter than 7 characters, are
            // shown unchanged; other names are masked through LabelFormatUtils using the positions
            // 0, 3 and 7 and a four-dot filler.
            if (oauthParcelable.getUsername().indexOf("@") > 0
                    || oauthParcelable.getUsername().length() < 7) {
                loginName = oauthParcelable.getUsername();
            }
            else {
                StringBuilder maskedName = new StringBuilder();
                LabelFormatUtils.appendMaskedPart(oauthParcelable, 0, 3, maskedName, "●●●●");
                loginName = LabelFormatUtils.getMaskedTail(oauthParcelable, 7, maskedName);
            }
            // A positive member number adds a logout line with the number padded to five digits,
            // so 42 is shown as "00042".
            LabelFormatUtils.setLoginText(
                    new StringBuilder().append(loginName),
                    (oauthParcelable.getSeqNo() > 0)
                            ? ("\n" +
                            "會員登出(編號" + String.format("%05d", oauthParcelable.getSeqNo())) : (""),
                    ")",
                    textLoginView
            );
        }
        else {
            // Without a logged-in user the header offers member login instead.
            textLoginView.setText("網路會員登入");
        }

        // Replaces the launcher registered at the start of onCreate; every permission request made
        // later, starting with CALL_PHONE just below, is reported through showGrantResultsAlt.
        requestPermissionLauncher =
                registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
                        grantResults -> { showGrantResultsAlt(grantResults); });
        extended_floatingactionbutton_fab = (ExtendedFloatingActionButton) findViewById(R.id.extended_floatingactionbutton_fab);
        qanda_fab = (FloatingActionButton) findViewById(R.id.qanda_fab);
        telreg_fab = (FloatingActionButton) findViewById(R.id.telreg_fab);
        downloadregpaper_fab = (FloatingActionButton) findViewById(R.id.downloadregpaper_fab);
        qanda_fab_text = (TextView) findViewById(R.id.qanda_fab_text);
        telreg_fab_text = (TextView) findViewById(R.id.telreg_fab_text);
        downloadregpaper_fab_text = (TextView) findViewById(R.id.downloadregpaper_fab_text);
        content_query_reg_main = (RelativeLayout) findViewById(R.id.content_query_reg_main);
        // Returning false leaves the touch unconsumed, so the layout and its children still handle
        // it normally after the menu collapses.
        content_query_reg_main.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                callExtendedFloatingActionButtonShrink(QueryRegMainActivity.this);
                return false;
            }
        });
        // Only the "quavivel" hospital gets the pop-out menu; CALL_PHONE is requested up front so
        // the phone button can dial directly once granted.
        if ("quavivel".equalsIgnoreCase(hospital)) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissionLauncher.launch(new String[]{Manifest.permission.CALL_PHONE});
            }
            extended_floatingactionbutton_fab.setVisibility(View.VISIBLE);
            extendedFloatingActionButtonShrink();
            // A collapsed button shows the three small buttons and labels and extends; an extended
            // one collapses everything again.
            extended_floatingactionbutton_fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!extended_floatingactionbutton_fab.isExtended()) {
                        qanda_fab.show();
                        telreg_fab.show();
                        downloadregpaper_fab.show();
                        qanda_fab_text.setVisibility(View.VISIBLE);
                        telreg_fab_text.setVisibility(View.VISIBLE);
                        downloadregpaper_fab_text.setVisibility(View.VISIBLE);
                        extended_floatingactionbutton_fab.extend();
                    } else {
                        callExtendedFloatingActionButtonShrink(QueryRegMainActivity.this);
                    }
                }
            });

            // Opens a web page in whatever app handles ACTION_VIEW for it, after collapsing the
            // menu.
            qanda_fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callExtendedFloatingActionButtonShrink(QueryRegMainActivity.this);
                    Uri uri = Uri.parse("https://wd.hospital.example/regs/Fpage.action?muid=8&fid=238");
                    final Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                    startActivity(intent);
                }
            });

            telreg_fab.setOnClickListener(new View.OnClickListener() {
                // Starts a direct call when the call-phone permission requested above is granted.
                // Otherwise it opens the dialer with the number filled in.
                @SuppressLint("MissingPermission")
                @Override
                public void onClick(View view) {
                    callExtendedFloatingActionButtonShrink(QueryRegMainActivity.this);
                    // The permission is checked again at click time, since the user may have
                    // granted or denied it after the earlier request.
                    Intent intent = new Intent(
                            (ActivityCompat.checkSelfPermission(QueryRegMainActivity.this, Manifest.permission.CALL_PHONE)
                                    == PackageManager.PERMISSION_GRANTED) ? Intent.ACTION_CALL : Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:0255500101"));
                    startActivity(intent);
                }
            });
            // Opens a downloadable document through ACTION_VIEW, after collapsing the menu.
            downloadregpaper_fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callExtendedFloatingActionButtonShrink(QueryRegMainActivity.this);
                    Uri uri = Uri.parse("https://www6.hospital.example/reg/download/opdtab.pdf");
                    final Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                    startActivity(intent);
                }
            });
        }
        else {
            // Every other hospital code has the whole pop-out menu hidden and the extended button
            // collapsed.
            extended_floatingactionbutton_fab.setVisibility(View.GONE);
            qanda_fab.setVisibility(View.GONE);
            telreg_fab.setVisibility(View.GONE);
            downloadregpaper_fab.setVisibility(View.GONE);
            qanda_fab_text.setVisibility(View.GONE);
            telreg_fab_text.setVisibility(View.GONE);
            downloadregpaper_fab_text.setVisibility(View.GONE);
            extended_floatingactionbutton_fab.shrink();
        }

        button0 = (Button) findViewById(R.id.button);
        button1 = (Button) findViewById(R.id.button1);
        // Searching by doctor name is offered only for the "quavivel" hospital.
        if (!"quavivel".equalsIgnoreCase(hospital)) {
            findViewById(R.id.button1).setVisibility(View.GONE);
        }
        button2 = (Button) findViewById(R.id.button2);
        button3 = (Button) findViewById(R.id.button3);
        button4 = (Button) findViewById(R.id.button4);
        // Applies the reset chain to the texts the layout starts with; the block near the end of
        // onCreate then sets texts and states from the restored booking.
        if ("依門診科別".equals(button0.getText()) && "依醫師姓名".equals(button1.getText())) {
            button2.setEnabled(false);
            button2.setTextColor(Color.parseColor("#A0A0A0"));
        }
        if (!button2.isEnabled() || "選擇看診時間 / 醫師".equals(button2.getText())) {
            button3.setEnabled(false);
            button3.setTextColor(Color.parseColor("#A0A0A0"));
        }
        if (!button3.isEnabled() || "填寫個人資料".equals(button3.getText())) {
            button4.setEnabled(false);
            button4.setTextColor(Color.parseColor("#A0A0A0"));
        }
        // Each click listener is attached only when the button has none yet.
        if (!button0.hasOnClickListeners()) {
            button0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callExtendedFloatingActionButtonShrink(QueryRegMainActivity.this);
                    Intent intent = new Intent();
                    intent.setClass(
                            QueryRegMainActivity.this,
                            QueryMainActivity.class
                    );
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("QueryRegParcelable", queryRegParcelable);
                    bundle.putString("hospital", hospital);
                    bundle.putParcelable("oauthParcelable", oauthParcelable);
                    intent.putExtras(bundle);
                    // CLEAR_TOP with NO_HISTORY keeps the picker out of the back stack once it has
                    // returned its result to launcher 0.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_HISTORY);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    // button0 and button1 share launcher 0, so either picker's result goes through
                    // the same callback.
                    activityResultLauncher0.launch(intent);
                }
            });
        }

        if (!button1.hasOnClickListeners()) {
            button1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callExtendedFloatingActionButtonShrink(QueryRegMainActivity.this);
                    Intent intent = new Intent();
                    intent.setClass(
                            QueryRegMainActivity.this,
                            QueryMainSearchActivity.class
                    );

                    Bundle bundle = new Bundle();
                    bundle.putParcelable("QueryRegParcelable", queryRegParcelable);
                    bundle.putString("hospital", hospital);
                    bundle.putParcelable("oauthParcelable", oauthParcelable);
                    intent.putExtras(bundle);
                    // The doctor-name search is started without NO_HISTORY, unlike the section
                    // picker.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    activityResultLauncher0.launch(intent);
                }
            });
        }

        if (!button2.hasOnClickListeners()) {
            button2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callExtendedFloatingActionButtonShrink(QueryRegMainActivity.this);
                    Intent intent = new Intent();
                    intent.setClass(
                            QueryRegMainActivity.this,
                            QueryDivDocActivity.class
                    );
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("QueryRegParcelable", queryRegParcelable);
                    bundle.putString("hospital", hospital);
                    // For "savh" and "ysvh" the area is 1 when the class name contains the
                    // main-campus marker and 2 otherwise; every other hospital always gets area 1.
                    if ("savh".equalsIgnoreCase(hospital)
                            || "ysvh".equalsIgnoreCase(hospital)) {
                        if (queryRegParcelable.getRegClassName().contains("院本部")) {
                            bundle.putString("hosparea", "1");
                        } else {
                            bundle.putString("hosparea", "2");
                        }
                    } else {
                        bundle.putString("hosparea", "1");
                    }
                    bundle.putParcelable("oauthParcelable", oauthParcelable);
                    // regagainDOC is passed only when non-empty, so a cleared doctor search leaves
                    // the extra out entirely.
                    if (regagainDOC!=null && regagainDOC.length() > 0) bundle.putString("regagainDOC", regagainDOC);
                    intent.putExtras(bundle);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_HISTORY);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                    activityResultLauncher1.launch(intent);
                }
            });
        }

        if (!button3.hasOnClickListeners()) {
            button3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callExtendedFloatingActionButtonShrink(QueryRegMainActivity.this);
                    Intent intent = new Intent();

                    // Class 0 with the first-visit name opens PatientInfoMaioActivity and every
                    // other class opens PatientInfoMainActivity; both return their result to
                    // launcher 2.
                    if (queryRegParcelable.getRegClassNo()==0 && "一般門診初診".equalsIgnoreCase(queryRegParcelable.getRegClassName()) ) {
                        intent.setClass(
                                QueryRegMainActivity.this,
                                PatientInfoMaioActivity.class
                        );
                    }
                    else {
                        intent.setClass(
                                QueryRegMainActivity.this,
                                PatientInfoMainActivity.class
                        );
                    }

                    Bundle bundle = new Bundle();
                    bundle.putParcelable("QueryRegParcelable", queryRegParcelable);
                    bundle.putString("hospital", hospital);
                    bundle.putParcelable("oauthParcelable", oauthParcelable);
                    intent.putExtras(bundle);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_HISTORY);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                    activityResultLauncher2.launch(intent);
                }
            });
        }

        if (!button4.hasOnClickListeners()) {
            button4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callExtendedFloatingActionButtonShrink(QueryRegMainActivity.this);
                    // Submits only when online and when id, section code, date string and room are
                    // all non-empty; any missing value makes the click do nothing, with no
                    // message.
                    if (isOnline() &&
                            queryRegParcelable != null && queryRegParcelable.getId()!=null && queryRegParcelable.getId().length() > 0 &&
                            queryRegParcelable.getRegSectCode()!= null && queryRegParcelable.getRegSectCode().length() > 0 &&
                            queryRegParcelable.getRegStrDate() != null && queryRegParcelable.getRegStrDate().length() > 0 &&
                            queryRegParcelable.getRoom() != null && queryRegParcelable.getRoom().length() > 0
                    ) {
                        if ("quavivel".equalsIgnoreCase(hospital)
                        ) {
                            // A section code whose part after the first character is "PX" asks for
                            // confirmation before booking: confirming dismisses the dialog and
                            // submits, cancelling only dismisses it, and the return keeps the
                            // direct submit below from running.
                            if ("PX".equalsIgnoreCase(queryRegParcelable.getRegSectCode().substring(1))) {
                                Dialog alertDialog = new AlertDialog.Builder(QueryRegMainActivity.this).
                                        setTitle("自費看診").
                                        setMessage(queryRegParcelable.getSectName()+"為全自費看診，您要繼續掛號嗎？").
                                        setIcon(android.R.drawable.ic_dialog_alert).
                                        setPositiveButton("確定繼續掛號", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                callDoRegResult(QueryRegMainActivity.this);
                                            }
                                        }).
                                        setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .create();
                                alertDialog.setCanceledOnTouchOutside(false);
                                alertDialog.show();
                                return;
                            }
                            callDoRegResult(QueryRegMainActivity.this);
                        } else {
                            // Other hospitals submit through the JSON path, whose base address is
                            // the string resource named "hospitalURL_" plus the hospital code, so
                            // each such code needs that resource.
                            callDoRegResultJSON(
                                    QueryRegMainActivity.this,
                                    getResources().getString(
                                                getResources().getIdentifier(
                                                        "hospitalURL_" + hospital,
                                                        "string",
                                                        "tw.com.quariren.QUAVIVEL"
                                                )
                                        )
                            );
                        }
                    }
                }
            });
        }

        // Sets the buttons from the booking restored or received above: class and section text on
        // button0, doctor search on button1, the date summary on button2, the masked id on
        // button3, and enables steps only as far as the booking is filled in.
        if (queryRegParcelable.getRegClassName() != null &&
                queryRegParcelable.getSectName() != null) {
            button0.setText(queryRegParcelable.getRegClassName() + ", " + queryRegParcelable.getSectName());
            button0.getBackground().setColorFilter(Color.parseColor("#F6CB99"), PorterDuff.Mode.MULTIPLY);
            if (queryRegParcelable.getSearchDoc() != null && queryRegParcelable.getSearchDoc().length() > 0) {
                button1.setText("搜尋醫師：" + queryRegParcelable.getSearchDoc());
                button1.getBackground().setColorFilter(Color.parseColor("#F6CB99"), PorterDuff.Mode.MULTIPLY);
                // Keeps regagainDOC equal to the doctor search text, as the launcher 0 callback
                // does.
                regagainDOC = queryRegParcelable.getSearchDoc();
            }
            else {
                button1.setText("依醫師姓名");
                ((Button) findViewById(R.id.button1)).getBackground().clearColorFilter();
                regagainDOC = null;
            }
            button2.setEnabled(true);
            button2.setTextColor(Color.parseColor("#00137F"));
            if (queryRegParcelable.getRegStrDate() != null && queryRegParcelable.getRegStrDate().length() > 0) {
                button2.setText(queryRegParcelable.getRegStrDate() + ", " + queryRegParcelable.getRegSectName() + ", " + queryRegParcelable.getDoctor() +
                        ", " + ((queryRegParcelable.getRoom() != null && queryRegParcelable.getRoom().length() > 0) ? ("第" + queryRegParcelable.getRoom() + "診") : ""));
                button2.getBackground().setColorFilter(Color.parseColor("#F6CB99"), PorterDuff.Mode.MULTIPLY);
                button3.setEnabled(true);
                button3.setTextColor(Color.parseColor("#00137F"));
                // With an id and a non-zero birth date the masked id is shown and button4 is
                // enabled; otherwise button3 shows its placeholder and button4 stays disabled.
                if (queryRegParcelable.getId() != null && queryRegParcelable.getId().length() > 0 && queryRegParcelable.getBirthDate() != 0) {
                    button3.setText(
                            (queryRegParcelable.getId().length() < 7)?queryRegParcelable.getId():(queryRegParcelable.getId().trim().toUpperCase()).substring(0,3) +
                            StringUtils.repeat(queryRegParcelable.getId().trim().toUpperCase().length() - 7, "●") +
                            (queryRegParcelable.getId().trim().toUpperCase()).substring((queryRegParcelable.getId().trim().toUpperCase().length()-4))
                     );
                    button3.getBackground().setColorFilter(Color.parseColor("#F6CB99"), PorterDuff.Mode.MULTIPLY);

                    button4.setEnabled(true);
                    button4.setTextColor(Color.parseColor("#00137F"));
                } else {
                    button3.setText("填寫個人資料");
                    button3.getBackground().setColorFilter(null);
                    button4.setEnabled(false);
                    button4.setTextColor(Color.parseColor("#A0A0A0"));
                }
            }
            else {
                // A class without a date leaves button2 as the next step to take and keeps button3
                // disabled.
                button2.setText("選擇看診時間 / 醫師");
                button2.getBackground().setColorFilter(null);
                button3.setEnabled(false);
                button3.setTextColor(Color.parseColor("#A0A0A0"));
            }
        } else {
            // Without a class and section, both selection buttons show their placeholders and
            // button2 is disabled.
            button0.setText("依門診科別");
            button0.getBackground().setColorFilter(null);
            button1.setText("依醫師姓名");
            ((Button) findViewById(R.id.button1)).getBackground().clearColorFilter();
            button2.setEnabled(false);
            button2.setTextColor(Color.parseColor("#A0A0A0"));
        }

        // Registered with this activity as lifecycle owner, so the callback is active only while
        // the activity is started; back collapses the menu and closes the screen.
        getOnBackPressedDispatcher().addCallback(
                //Lifecycle owner
                this,
                // Handle the back press
                new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        callExtendedFloatingActionButtonShrink(QueryRegMainActivity.this);
                        finish();
                    }
                });
    }

    /**
     * Closes the web executor created in onCreate and drops the database references.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        webExecutor.close();
        db = null;
        dbHelper = null;
    }

    /**
     * Inflates the toolbar menu; setOptionalIconsVisible on the AppCompat MenuBuilder makes icons
     * show inside the overflow menu, which it otherwise draws as text only.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.query_reg_main, menu);
        if (menu instanceof MenuBuilder) {
            ((MenuBuilder) menu).setOptionalIconsVisible(true);
        }
        return true;
    }

    /**
     * No item is handled here; every selection goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    /**
     * Every return to the screen collapses the pop-out menu, sets which drawer items are shown for
     * the hospital code and passes the current login data to the drawer listener.
     */
    @Override
    public void onResume() {
        super.onResume();
        extendedFloatingActionButtonShrink();

        // A null navigationView is looked up and given the listener again; after onCreate it is
        // normally already set.
        if (navigationView==null) {
            navigationView = (NavigationView) findViewById(R.id.nav_view);
            navigationView.setNavigationItemSelectedListener(navigationViewOnNavigationItemSelectedListener);
        }
        //Navigation Items Management
        if ("quavivel".equalsIgnoreCase(hospital)) {
            // "quavivel" shows expertise, share, both finance items and surgery; "vhct" and
            // "gandau" show only the two finance items; every other code hides all five; the
            // drug-alarm switch is hidden in every case.
            navigationView.getMenu().findItem(R.id.nav_expertise).setVisible(true);
            navigationView.getMenu().findItem(R.id.nav_share).setVisible(true);
            navigationView.getMenu().findItem(R.id.financeInfo).setVisible(true);
            navigationView.getMenu().findItem(R.id.financePayList).setVisible(true);
            navigationView.getMenu().findItem(R.id.nav_surgery).setVisible(true);
            navigationView.getMenu().findItem(R.id.switch_menu_drugalarm).setVisible(false);
        }
        else if ("vhct".equalsIgnoreCase(hospital)) {
            navigationView.getMenu().findItem(R.id.nav_expertise).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_share).setVisible(false);
            navigationView.getMenu().findItem(R.id.financeInfo).setVisible(true);
            navigationView.getMenu().findItem(R.id.financePayList).setVisible(true);
            navigationView.getMenu().findItem(R.id.nav_surgery).setVisible(false);
            navigationView.getMenu().findItem(R.id.switch_menu_drugalarm).setVisible(false);
        }
        else if ("gandau".equalsIgnoreCase(hospital)) {
            navigationView.getMenu().findItem(R.id.nav_expertise).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_share).setVisible(false);
            navigationView.getMenu().findItem(R.id.financeInfo).setVisible(true);
            navigationView.getMenu().findItem(R.id.financePayList).setVisible(true);
            navigationView.getMenu().findItem(R.id.nav_surgery).setVisible(false);
            navigationView.getMenu().findItem(R.id.switch_menu_drugalarm).setVisible(false);
        }
        else {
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
     * Saves the booking, hospital code, doctor search text and note visibility under the same keys
     * onCreate and onRestoreInstanceState read back.
     */
    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        if (state != null) {
            state.putParcelable("QueryRegParcelable", queryRegParcelable);
            state.putString("hospital", hospital);
            state.putString("regagainDOC", regagainDOC);
            state.putInt("textViewRegNoteVisibile", textViewRegNote.getVisibility());
        }
    }

    /**
     * Runs after onStart on recreation and sets the fields again from the same keys onCreate
     * already read; the button texts and states are not updated here.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            queryRegParcelable = (QueryRegParcelable) savedInstanceState.getParcelable("QueryRegParcelable");
            hospital = savedInstanceState.getString("hospital");
            regagainDOC = savedInstanceState.getString("regagainDOC");
            textViewRegNote.setVisibility(savedInstanceState.getInt("textViewRegNoteVisibile", View.GONE));
        }
    }
}
