/*
 * Drives an outpatient registration form: four buttons open picker screens for department or
 * doctor, visit time and patient details, each returning an updated QueryParcel through
 * onActivityResult, and a fifth button submits it. Button labels double as state, because an
 * enabling cascade compares them with their default texts to decide which later steps may be used.
 * On submit, the hospital value chooses between a line-based registration endpoint and a JSON
 * reservation service whose address comes from string resources. Both paths build comma-separated
 * result records, store at most one regresult row per patient, section, room and day, and hand off
 * to QueryRegResultMainActivity. Network calls run in AsyncTasks but are awaited with get(), so
 * each submit runs as one synchronous pass.
 */
package gov.quavivel.queryprocess;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.a.a.j;
import com.a.a.n;
import com.a.a.p;
import com.a.a.r;

import gov.quavivel.queryprocess.database.DatabaseHelper;
import gov.quavivel.queryprocess.model.QueryParcel;
import gov.quavivel.util.IdCodec;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.quariren.QUAVIVEL.R;

/**
 * Keeps the user's selection in queryParcel, hospital and regAgainDoc. onSaveInstanceState and
 * onRestoreInstanceState carry these across recreation under the same keys that onCreate reads
 * from the launching intent.
 */
public class QueryRegMainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Maps the result code in the first field of a registration record to a message for the
     * failure dialog. submitRegistration falls back to a generic phrase when a code is absent.
     * submitReservation shows the server's SMESSAGE instead and never reads this map.
     */
    private static final HashMap<String,String> ERROR_MESSAGES ;

    static {
        ERROR_MESSAGES = new HashMap<String,String>();
        ERROR_MESSAGES.put("OK00","執行成功");
        ERROR_MESSAGES.put("OK10","已取消");
        ERROR_MESSAGES.put("ER01","無法取號");
        ERROR_MESSAGES.put("ER03","無此病歷");
        ERROR_MESSAGES.put("ER04","生日錯誤");
        ERROR_MESSAGES.put("ER05","限將官");
        ERROR_MESSAGES.put("ER06","病患住院");
        ERROR_MESSAGES.put("ER07","已掛該科");
        ERROR_MESSAGES.put("ER08","同時段已掛兩科");
        ERROR_MESSAGES.put("ER10","額滿");
        ERROR_MESSAGES.put("ER11","門診費用累計達２次未結清數");
        ERROR_MESSAGES.put("ER16","病患死亡");
        ERROR_MESSAGES.put("ER21","搶號");
        ERROR_MESSAGES.put("ER22","無此診間");
        ERROR_MESSAGES.put("ER23","關診");
        ERROR_MESSAGES.put("ER24","其他錯誤");
        ERROR_MESSAGES.put("ER28","系統忙碌");
        ERROR_MESSAGES.put("ER29","日期錯誤");
    }

    /**
     * Bound in onCreate. onActivityResult looks the same views up again by id into locals, so both
     * refer to the same widgets.
     */
    private Button deptButton;
    private Button doctorButton;
    private Button timeButton;
    private Button patientButton;
    private Button submitButton;

    /**
     * Opened lazily by the submit methods after the first successful server answer. onDestroy
     * closes it together with dbHelper and nulls both.
     */
    private SQLiteDatabase db = null;
    private DatabaseHelper dbHelper = null;
    /**
     * Holds every choice the user makes. Each picker's returned parcel replaces it wholesale in
     * onActivityResult, and it is passed to every picker and to the result screen.
     */
    private QueryParcel queryParcel = null;
    /**
     * Doctor name from a doctor search. It is forwarded to the time picker as regagainDOC only
     * when non-empty, and reset to null whenever the parcel carries no search doctor.
     */
    private String regAgainDoc = null;
    /**
     * Besides being stored with each row, this value selects the submit path. A case-insensitive
     * match with quavivel uses submitRegistration and keeps the doctor button visible; any other
     * value uses submitReservation with a resource-based service address.
     */
    private String hospital = "quavivel";
    private NavigationView navigationView;

    /**
     * String.valueOf turns a null value into the text null rather than failing. Every Java
     * platform must support UTF-8, so the checked exception is rethrown unchecked instead of being
     * declared.
     */
    private static String encodeQueryValue(Object value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Sends the selection to webService plus /SetReservation.ashx. When SRESULT is true, it turns
     * each JSON record into a comma-separated record, logs the registration locally once per day
     * and opens the result screen; otherwise it shows a failure dialog whose button finishes the
     * activity. Interruption, execution and JSON errors are only printed.
     */
    private void submitReservation (String webService) {

        // The full timestamp is used for stored columns, the day-only format for the duplicate
        // query's date match, and the compact yyyyMMdd format for the birth date sent to the
        // server and placed in result records.
        SimpleDateFormat sdf_dt_24h_ss = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat sdf_d_ymd = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sdf_d_ymdUntiled = new SimpleDateFormat("yyyyMMdd");

        try {

            // The permission request is asynchronous, so this call does not wait for the user's
            // answer. A first submit without the grant carries on, and the SecurityException catch
            // below leaves imei empty. Request code 1 matches the case handled in
            // onRequestPermissionsResult.
            if (ContextCompat.checkSelfPermission(this,android.Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {

                // When a rationale should be shown, nothing is requested at all and the submit
                // still proceeds.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        android.Manifest.permission.READ_PHONE_STATE)) {

                } else {

                    ActivityCompat.requestPermissions(this,
                            new String[]{android.Manifest.permission.READ_PHONE_STATE},
                            1);
                }

            }

            TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(
                    Context.TELEPHONY_SERVICE);
            // The empty string is the fallback for a missing service, a null or empty device id,
            // and a refused permission. It still goes into the result records and the phoneNum
            // column.
            String imei = "";
            try {
                imei = ( ( ( (mTelephonyMgr != null ) && ( mTelephonyMgr.getDeviceId() != null) )
                        && ( mTelephonyMgr.getDeviceId().length() > 0) )? mTelephonyMgr.getDeviceId()
                        : "" ); // imei

            } catch ( SecurityException he ) {
            }

            // The first character of sectionWithFlag is a flag digit and the rest is the section
            // code: 0 gives A, 1 gives P, 2 gives N, and any other character keeps the default A.
            // For example, 1 followed by 05 sends OPDTIMEFLAG=P and OPDSECTION=05.
            String OPDTIMEFLAG = "A";
            if ("0".equalsIgnoreCase(queryParcel.getSectionWithFlag().substring(0,1)))
                OPDTIMEFLAG = "A";
            else if ("1".equalsIgnoreCase(queryParcel.getSectionWithFlag().substring(0,1)))
                OPDTIMEFLAG = "P";
            else if ("2".equalsIgnoreCase(queryParcel.getSectionWithFlag().substring(0,1)))
                OPDTIMEFLAG = "N";

            // Every value except the formatted birth date, the computed flag and HOSPAREA is
            // URL-encoded. get() waits for the background task, so the response string, or null
            // after a failed request, is ready on the next line.
            String httpResult = new HttpRequestTask().execute(new String[]{webService + "/SetReservation.ashx?IDNO=" + encodeQueryValue(queryParcel.getPatientId()) + "&BIRTHDT=" + sdf_d_ymdUntiled.format(new Date( queryParcel.getBirthDate() )) + "&OPDDATE=" + encodeQueryValue(queryParcel.getOpdDate()) + "&OPDSECTION=" + encodeQueryValue(queryParcel.getSectionWithFlag().substring(1)) + "&OPDROOM=" + encodeQueryValue(queryParcel.getRoom()) + "&OPDTIMEFLAG=" + OPDTIMEFLAG + "&OPDDRNO=" + encodeQueryValue(queryParcel.getDoctorNo()) + "&HOSPAREA=1"}).get();

            // A null or empty response, including one from a failed request, ends the method
            // silently with no dialog and no navigation.
            if (httpResult != null && httpResult.length() > 0) {
                JSONObject jsonObj = null;
                jsonObj = new JSONObject(httpResult);

                // getString throws JSONException when SRESULT is missing, and that exception lands
                // in the catch at the end of the method.
                if ("true".equalsIgnoreCase(jsonObj.getString("SRESULT"))) {
                    ArrayList<String> resultSet = new ArrayList<String>();

                    JSONArray records = jsonObj.getJSONArray("RECORDS");
                    for (int i=0; i < records.length(); i++) {
                        // Each record overwrites queryParcel's opdSeq, so with several records the
                        // parcel keeps the last record's sequence number. A non-numeric OPDSEQ
                        // throws NumberFormatException.
                        queryParcel.setOpdSeq( Integer.parseInt(records.getJSONObject(i).getString("OPDSEQ")) );
                        // Rebuilds the flagged section code by reversing the mapping above: A, P
                        // and N become the prefixes 0, 1 and 2 on OPDSECTION, so P with section 05
                        // yields 105. An unknown flag yields an empty code.
                        String sectCode = ( ( "A".equalsIgnoreCase(records.getJSONObject(i).getString("OPDTIMEFLAG")) )? "0"+records.getJSONObject(i).getString("OPDSECTION") : ( ( "P".equalsIgnoreCase(records.getJSONObject(i).getString("OPDTIMEFLAG")) )? "1"+records.getJSONObject(i).getString("OPDSECTION") : ( ( "N".equalsIgnoreCase(records.getJSONObject(i).getString("OPDTIMEFLAG")) )? "2"+records.getJSONObject(i).getString("OPDSECTION") : "" ) ) );
                        // The room location falls back in two steps. The default label stays when
                        // OPDROOMPLACE is the literal text null, which org.json returns for a JSON
                        // null. A label built around OPDROOM replaces it when the field is an
                        // empty string.
                        String opdRoomPlace = "各診間";
                        if (records.getJSONObject(i).getString("OPDROOMPLACE") != null && !"null".equals(records.getJSONObject(i).getString("OPDROOMPLACE")))
                            opdRoomPlace = records.getJSONObject(i).getString("OPDROOMPLACE");
                        if (opdRoomPlace == null || opdRoomPlace.length() <= 0)
                            opdRoomPlace = "第" + records.getJSONObject(i).getString("OPDROOM") + "診間";
                        // Field order is OK00, flagged section, section name, room, doctor name,
                        // sequence at index 5, compact birth date, visit date, room place, a
                        // constant 0 and the device id; the patient id is appended as a twelfth
                        // field on the next line. Index 5 also holds the sequence in the
                        // registration records that submitRegistration parses.
                        String resultRecord = "OK00," + sectCode + "," + records.getJSONObject(i).getString("SECTIONNMC") + "," + records.getJSONObject(i).getString("OPDROOM") + "," + records.getJSONObject(i).getString("OPDDRNMC") + "," + records.getJSONObject(i).getString("OPDSEQ") + "," + sdf_d_ymdUntiled.format(new Date( queryParcel.getBirthDate())) + "," + records.getJSONObject(i).getString("OPDDATE") + "," + opdRoomPlace + ",0," + imei;
                        resultSet.add(resultRecord + "," + queryParcel.getPatientId());
                    }

                    // The database is opened here, not in onCreate, so it is touched only after a
                    // successful server answer.
                    if (db == null) {
                        db = dbHelper.getWritableDatabase();
                    }

                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(new Date());

                    // Duplicate guard: a row already stored for the same encoded patient id,
                    // section code, room and hospital on the same calendar day of regDate blocks a
                    // second insert. The date is inserted as yyyy-MM-dd text and compared with
                    // SQLite's date() of the stored timestamp.
                    Cursor checkCursor = db.rawQuery("SELECT _ID, regClassNo , regClassName , userId , userBirth , sectCode , sectName , sectRoom , docId , docName , regNo , regDate , hospital, phoneNum, posttime , currenttime , note  FROM regresult  WHERE userId = ?  AND sectCode = ? AND sectRoom = ?  AND hospital = ?   AND date(regDate) = '" + sdf_d_ymd.format(new Date(queryParcel.getRegDate())) + "'   ORDER BY _ID DESC", new String[] {IdCodec.encode(queryParcel.getPatientId()), queryParcel.getSectionWithFlag(), queryParcel.getRoom(), hospital});
                    // Only the absence of a match leads to an insert. A matching row leaves the
                    // table unchanged, and navigation to the result screen still happens.
                    if (checkCursor.getCount() <= 0) {
                        ContentValues regValue = new ContentValues();
                        regValue.put("regClassNo", queryParcel.getRegClassNo() );
                        regValue.put("regClassName", queryParcel.getRegClassName());
                        regValue.put("userId", IdCodec.encode(queryParcel.getPatientId()));
                        // In this path hisId repeats the encoded patient id, while
                        // submitRegistration stores the server's seventh field here.
                        regValue.put("hisId", IdCodec.encode(queryParcel.getPatientId()));
                        // Timestamps are stored as yyyy-MM-dd HH:mm:ss so that date(regDate) in
                        // the guard query can parse them.
                        regValue.put("userBirth", sdf_dt_24h_ss.format(new Date(queryParcel.getBirthDate())));
                        regValue.put("sectCode", queryParcel.getSectionWithFlag());
                        regValue.put("sectName", queryParcel.getSectionName());
                        regValue.put("sectRoom", queryParcel.getRoom());
                        regValue.put("docId", queryParcel.getDoctorId());
                        regValue.put("docName", queryParcel.getDoctorId());
                        regValue.put("regNo", queryParcel.getRegNo());
                        regValue.put("regDate", sdf_dt_24h_ss.format(new Date(queryParcel.getRegDate())));
                        regValue.put("hospital", hospital);
                        regValue.put("phoneNum", imei);
                        regValue.put("posttime", sdf_dt_24h_ss.format(new Date()));
                        db.insert("regresult", null, regValue);
                    }

                    // The cursor is closed whether or not a row was inserted; only the insert is
                    // conditional.
                    checkCursor.close();

                    // finish() only schedules removal of this activity, so the rest of this block
                    // still runs and starts the result screen.
                    finish();

                    Intent i = new Intent();
                    i.setClass(QueryRegMainActivity.this, QueryRegResultMainActivity.class);
                    Bundle bundle = new Bundle();
                    // The result screen receives the records, the hospital key and the parcel with
                    // its updated opdSeq, under the same key names the registration path uses.
                    bundle.putStringArrayList("ResultStringArrayList", resultSet);
                    bundle.putString("hospital",hospital);
                    bundle.putParcelable("QueryRegParcelable", queryParcel);
                    i.putExtras(bundle);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(i);

                } else {
                    // The message is built from the server's SMESSAGE. The activity stays open
                    // behind the dialog until its only button calls finish().
                    new AlertDialog.Builder(this)
                            .setTitle("掛號失敗")
                            .setMessage("很抱歉！因掛號資料或系統出現" + (jsonObj.getString("SMESSAGE") == null ? "其他原因" : jsonObj.getString("SMESSAGE") + "，\n請待修正後重新掛號！"))
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton("確定",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    }).create().show();
                }

            }
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        } catch (ExecutionException e2) {
            e2.printStackTrace();
        }  catch (JSONException je) {
            je.printStackTrace();
        }

    }

    /**
     * Registers with the hospital's own endpoint, choosing the first-visit URL when regClassNo is
     * 0 and the class name is the first-visit label, and the return-visit URL without a name
     * otherwise. The plain-text response is split into lines and each line is reshaped into a
     * record. Only a single-record response is acted on: OK00 stores the row and navigates, and
     * any other code shows a mapped failure message. Zero records or several records end the
     * method without feedback.
     */
    private void submitRegistration() {

        SimpleDateFormat sdf_dt_24h_ss = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat sdf_d_ymd = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sdf_d_ymdUntiled = new SimpleDateFormat("yyyyMMdd");

        try {

            // Same non-blocking permission request as in submitReservation. A refusal only leaves
            // imei empty.
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {

                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        android.Manifest.permission.READ_PHONE_STATE)) {

                } else {

                    ActivityCompat.requestPermissions(this,
                            new String[]{android.Manifest.permission.READ_PHONE_STATE},
                            1);
                }

            }

            TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(
                    Context.TELEPHONY_SERVICE);
            String imei = "";
            try {
                imei = ((((mTelephonyMgr != null) && (mTelephonyMgr.getDeviceId() != null))
                        && (mTelephonyMgr.getDeviceId().length() > 0)) ? mTelephonyMgr.getDeviceId()
                        : ""); // imei

            } catch (SecurityException h) {
            }

            String httpGetUrl = "";
            // This is the same test the patient button uses to choose its patient-info screen, so
            // the first-visit form and the first-visit URL always go together.
            if (queryParcel.getRegClassNo() == 0 && "一般門診初診".equalsIgnoreCase(queryParcel.getRegClassName())) { // 初診
                // The first-visit request also sends the patient name. In both URLs, ideographic
                // spaces (U+3000) are removed from the room value and it is trimmed before
                // encoding.
                httpGetUrl = "http://m.hospital.example:8080/MobileWeb/register/firstsave.do?date=" + encodeQueryValue(queryParcel.getOpdDate()) + "&id=" + encodeQueryValue(queryParcel.getPatientId()) + "&sect=" + encodeQueryValue(queryParcel.getSectionWithFlag()) + "&room=" + encodeQueryValue(queryParcel.getRoom().replaceAll("\u3000","").trim()) + "&name=" + encodeQueryValue(queryParcel.getPatientName()) + "&birthdate=" + sdf_d_ymdUntiled.format(new Date(queryParcel.getBirthDate())) + "&phoneNum=" + encodeQueryValue(imei);
            } else { // 複診
                httpGetUrl = "http://m.hospital.example:8080/MobileWeb/register/save.do?date=" + encodeQueryValue(queryParcel.getOpdDate()) + "&id=" + encodeQueryValue(queryParcel.getPatientId()) + "&birthdate=" + sdf_d_ymdUntiled.format(new Date(queryParcel.getBirthDate())) + "&sect=" + encodeQueryValue(queryParcel.getSectionWithFlag()) + "&room=" + encodeQueryValue(queryParcel.getRoom().replaceAll("\u3000","").trim()) + "&phoneNum=" + encodeQueryValue(imei);
            }

            // get() blocks until the background request ends, and a failed request gives null.
            String httpResult = new HttpRequestTask().execute(new String[]{httpGetUrl}).get();

            // A null or empty response ends the method with no dialog.
            if (httpResult != null && httpResult.length() > 0) {
                ArrayList<String> resultSet = new ArrayList<String>();
                // Lines whose last comma is not after position 0 are dropped. Each kept line is
                // cut just after its last comma, which replaces the server's final field:
                // OK00,a,b,old becomes OK00,a,b, followed by the device id (possibly empty), a
                // comma and the patient id.
                for (String record : httpResult.split("\n")) {
                    if (record.lastIndexOf(",") > 0) {
                        String resultRecord = record.substring(0, (record.lastIndexOf(",") + 1));
                        resultSet.add(resultRecord + (imei != null && imei.length() > 0 ? imei : "") + "," + queryParcel.getPatientId());
                    }
                }

                Bundle bundle = new Bundle();
                bundle.putStringArrayList("ResultStringArrayList", resultSet);
                bundle.putString("hospital",hospital);

                // Only a response with exactly one record is processed. The split on a comma plus
                // any following whitespace trims the fields, so index 0 is the bare result code.
                if (resultSet.size() == 1) {
                    String[] fields = (resultSet.get(0)).split(",\\s*");
                    if ("OK00".equalsIgnoreCase(fields[0])) {
                        if (db == null) {
                            db = dbHelper.getWritableDatabase();
                        }

                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(new Date());

                        // Same once-per-day duplicate guard as in submitReservation.
                        Cursor checkCursor = db.rawQuery("SELECT _ID, regClassNo , regClassName , userId , userBirth , sectCode , sectName , sectRoom , docId , docName , regNo , regDate , hospital, phoneNum, posttime , currenttime , note  FROM regresult  WHERE userId = ?  AND sectCode = ? AND sectRoom = ?  AND hospital = ?   AND date(regDate) = '" + sdf_d_ymd.format(new Date(queryParcel.getRegDate())) + "'   ORDER BY _ID DESC", new String[] {IdCodec.encode(queryParcel.getPatientId()), queryParcel.getSectionWithFlag(), queryParcel.getRoom(), hospital});
                        if (checkCursor.getCount() <= 0) {
                            ContentValues regValue = new ContentValues();
                            regValue.put("regClassNo", queryParcel.getRegClassNo() );
                            regValue.put("regClassName", queryParcel.getRegClassName());
                            regValue.put("userId", IdCodec.encode(queryParcel.getPatientId()));
                            // hisId here comes from the trimmed seventh response field (index 6),
                            // not from the patient id.
                            regValue.put("hisId", IdCodec.encode(fields[6].trim()));
                            regValue.put("userBirth", sdf_dt_24h_ss.format(new Date(queryParcel.getBirthDate())));
                            regValue.put("sectCode", queryParcel.getSectionWithFlag());
                            regValue.put("sectName", queryParcel.getSectionName());
                            regValue.put("sectRoom", queryParcel.getRoom());
                            regValue.put("docId", queryParcel.getDoctorId());
                            regValue.put("docName", queryParcel.getDoctorId());
                            regValue.put("regNo", queryParcel.getRegNo());
                            regValue.put("regDate", sdf_dt_24h_ss.format(new Date(queryParcel.getRegDate())));
                            regValue.put("hospital", hospital);
                            regValue.put("phoneNum", imei);
                            regValue.put("posttime", sdf_dt_24h_ss.format(new Date()));
                            db.insert("regresult", null, regValue);
                        }

                        checkCursor.close();

                        // finish() only marks the activity to end, so the parcel is still updated
                        // and the result screen still started below.
                        finish();

                        // Index 6 also becomes the parcel's search doctor and index 5 its opdSeq.
                        // A response with fewer than seven fields throws
                        // ArrayIndexOutOfBoundsException, and a non-numeric index 5 throws
                        // NumberFormatException.
                        queryParcel.setSearchDoctor(fields[6].trim());
                        queryParcel.setOpdSeq(Integer.parseInt(fields[5]));

                        Intent i = new Intent();
                        i.setClass(QueryRegMainActivity.this, QueryRegResultMainActivity.class);
                        // The parcel is added to the bundle only after the two updates above, so
                        // the result screen sees the new values.
                        bundle.putParcelable("QueryRegParcelable", queryParcel);
                        i.putExtras(bundle);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(i);

                    } else {
                        // An unknown code shows only the generic phrase. A known code shows its
                        // mapped message plus the request to correct the data and retry.
                        new AlertDialog.Builder(this)
                                .setTitle("掛號失敗")
                                .setMessage("很抱歉！因掛號資料或系統出現" + (ERROR_MESSAGES.get(fields[0]) == null ? "其他原因" : ERROR_MESSAGES.get(fields[0]) + "，\n請待修正後重新掛號！"))
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setPositiveButton("確定",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                finish();
                                            }
                                        }).create().show();
                    }
                }

            }
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        } catch (ExecutionException e2) {
            e2.printStackTrace();
        }

    }

    /**
     * Request task shared by both submit paths. Callers use execute(...).get() and read the return
     * value directly, so the onResult hook stays empty and no progress is ever published.
     */
    public class HttpRequestTask extends AsyncTask<String,Integer,String> {

        // The first parameter is the URL; any further parameters are name/value pairs of a form body.
        protected String doRequest(String... params) {
            // Stays null when the request throws IOException, and callers treat that like an empty
            // answer.
            String requestResult = null;
            final n client = new n();
            // Both calls receive 3000 milliseconds.
            client.b(3000, TimeUnit.MILLISECONDS);
            client.a(3000, TimeUnit.MILLISECONDS);
            // params[0] goes to the builder first, and the loop below handles the remaining
            // parameters.
            final p.a requestBuilder = new p.a().a(params[0]);
            if (params.length > 1) {
                final j requestBody = new j();
                // The pre-increment makes each pass read params[i] and params[i+1], and then the
                // loop step moves on by two in total. With five parameters it adds the pairs (1,2)
                // and (3,4). An even total length leaves the last name without a value and indexes
                // past the end.
                for (int i = 1; i < params.length; i++) {
                    requestBody.a(params[++i-1], params[i]);
                }

                // The built body is attached only when extra parameters exist; a lone URL leaves
                // the builder unchanged.
                requestBuilder.a(requestBody.a());
            }

            try {
                final r response = client.a(requestBuilder.a()).a();
                // The result is g().e() whatever c() reports, unlike the isOnline task, which
                // checks c() first.
                requestResult = response.g().e();
            } catch (IOException e) {
            }

            return requestResult;
        }

        @Override
        protected String doInBackground(String... params) {
            return doRequest(params);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            onProgressValues(values);
        }

        @Override
        protected void onPostExecute(String result) {
            onResult(result);
        }

        /**
         * Passes progress on to AsyncTask's default handler, which does nothing further.
         */
        protected void onProgressValues(Integer... values) {
            super.onProgressUpdate(values);
        }

        /**
         * Left empty because results are read through get() instead.
         */
        protected void onResult(String result) {
        }
    }

    /**
     * Finishes this screen before launching the chosen one, so leaving the new screen does not
     * return here. nav_camera reopens this activity with action query but no parcel, so onCreate
     * starts with an empty QueryParcel.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.

        finish();

        int id = item.getItemId();

        if (id == R.id.nav_camera) {
            Intent i = new Intent(this, QueryRegMainActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("action", "query");
            bundle.putString("hospital", hospital);
            i.putExtras(bundle);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(i);

        } else if (id == R.id.nav_gallery) {
            Intent i = new Intent(this, PatientInfoMainActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("action", "find");
            bundle.putString("hospital", hospital);
            i.putExtras(bundle);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(i);

        } else if (id == R.id.nav_slideshow) {
            Intent i = new Intent(this, ProgressMainActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("hospital", hospital);
            i.putExtras(bundle);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(i);

        } else if (id == R.id.nav_quit) {

            // finish() runs a second time here. The quit item returns to MainActivity with only
            // CLEAR_TOP, without the new-task and reorder flags the other items add.
            finish();

            Intent i = new Intent(QueryRegMainActivity.this, MainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Bundle bundle = new Bundle();
            bundle.putString("hospital", hospital);
            i.putExtras(bundle);
            startActivity(i);
        }

        // The drawer is closed for every item, including unknown ids, and the selection is always
        // reported as handled.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    // Checks for an active network and that the server answers with a non-empty page.
    public boolean isOnline() {
        // Starts false, so no active network, a failed request, a c() value of 300 or more, an
        // interruption or an execution error all report offline.
        boolean isOK = false;
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            try {
                // Inline copy of HttpRequestTask's request logic that reads the answer only when
                // c() is below 300. get() makes the check synchronous, so the submit click waits
                // for it before going on.
                String httpRes = new AsyncTask<String,Integer,String>() {

                    private String doRequest(String... params) {
                        String requestResult = null;
                        final n client = new n();
                        client.b(3000, TimeUnit.MILLISECONDS);
                        client.a(3000, TimeUnit.MILLISECONDS);
                        final p.a requestBuilder = new p.a().a(params[0]);
                        if (params.length > 1) {
                            final j requestBody = new j();
                            for (int i = 1; i < params.length; i++) {
                                requestBody.a(params[++i-1], params[i]);
                            }

                            requestBuilder.a(requestBody.a());
                        }

                        try {
                            final r response = client.a(requestBuilder.a()).a();
                            if (response.c() < 300) {
                                requestResult = response.g().e();
                            }
                        } catch (IOException e) {
                        }

                        return requestResult;
                    }

                    @Override
                    protected String doInBackground(String... params) {
                        return doRequest(params);
                    }

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                    }

                    @Override
                    protected void onProgressUpdate(Integer... values) {
                        onProgressValues(values);
                    }

                    @Override
                    protected void onPostExecute(String result) {
                        onResult(result);
                    }

                    protected void onProgressValues(Integer... values) {
                        super.onProgressUpdate(values);
                    }

                    protected void onResult(String result) {
                    }
                }.execute("http://m.hospital.example/work_old.html").get();

                // Online means the fixed page returned at least one character; an empty page
                // counts as offline.
                isOK = (httpRes != null && httpRes.length() > 0 )? true : false;

            } catch (InterruptedException e) {
            } catch (ExecutionException ee) {
            }
        }

        return isOK;
    }

    /**
     * Request code 0 comes from the department and doctor-search pickers, 1 from the time picker
     * and 2 from the patient screen. Any returned data replaces queryParcel before the result code
     * is checked, so a cancelled picker that still sends data overwrites the selection. A null
     * intent changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            queryParcel = data.getExtras().getParcelable("QueryRegParcelable");

            // These locals shadow the fields of the same names but resolve to the same views.
            Button deptButton = (Button) findViewById(R.id.button);
            Button doctorButton = (Button) findViewById(R.id.button1);
            Button timeButton = (Button) findViewById(R.id.button2);
            Button patientButton= (Button) findViewById(R.id.button3);
            Button submitButton = (Button) findViewById(R.id.button4);

            switch(requestCode) {
                case 0: {
                    switch (resultCode) {
                        case RESULT_OK: {
                            // Department picker accepted. A class name and a doctor name together
                            // light the department button, and the doctor button then shows the
                            // searched name or goes back to its default.
                            if (queryParcel.getRegClassName() != null && queryParcel.getDoctorName() != null) {
                                deptButton.setText( queryParcel.getRegClassName() + ", " + queryParcel.getDoctorName() );
                                deptButton.getBackground().setColorFilter(Color.parseColor("#F6CB99"), PorterDuff.Mode.MULTIPLY);

                                if (queryParcel.getSearchDoctor() != null && queryParcel.getSearchDoctor().length() > 0 ) {
                                    doctorButton.setText("搜尋醫師："+ queryParcel.getSearchDoctor());
                                    doctorButton.getBackground().setColorFilter(Color.parseColor("#F6CB99"), PorterDuff.Mode.MULTIPLY);
                                    regAgainDoc = queryParcel.getSearchDoctor();
                                } else {
                                    doctorButton.setText("依醫師姓名");
                                    doctorButton.getBackground().clearColorFilter();
                                    regAgainDoc = null;
                                }

                                // When no regDate or no flagged section has been chosen yet, the
                                // later steps return to their default labels. The time button is
                                // enabled either way because a department now exists.
                                if (queryParcel.getRegDate() == 0 || (queryParcel.getSectionWithFlag() == null || queryParcel.getSectionWithFlag().length() <= 0) ) {
                                    timeButton.setText("選擇看診時間 / 醫師");
                                    timeButton.getBackground().setColorFilter(null);
                                    patientButton.setText("填寫個人資料");
                                    patientButton.getBackground().setColorFilter(null);
                                    patientButton.setEnabled(false);
                                    patientButton.setTextColor(Color.parseColor("#A0A0A0"));
                                }

                                timeButton.setEnabled(true);
                                timeButton.setTextColor(Color.parseColor("#00137F"));
                            } else {
                                // Without both names, the department and doctor buttons return to
                                // their defaults, which the cascade below turns into a fully
                                // disabled chain.
                                deptButton.setText("依門診科別");
                                deptButton.getBackground().setColorFilter(null);
                                doctorButton.setText("依醫師姓名");
                                doctorButton.getBackground().clearColorFilter();
                            }
                            break;
                        }
                    }

                    // Enabling cascade, shared by all three request codes and run in this order.
                    // Default department and doctor labels disable the time button; a disabled or
                    // default time button disables and resets the patient button; a disabled or
                    // default patient button disables and resets submit. Each check reads state
                    // the previous one may just have changed, so reordering them can leave a later
                    // step enabled.
                    if ("依門診科別".equals(deptButton.getText()) && "依醫師姓名".equals(doctorButton.getText())) {
                        deptButton.getBackground().setColorFilter(null);
                        doctorButton.getBackground().setColorFilter(null);
                        timeButton.setEnabled(false);
                        timeButton.setTextColor(Color.parseColor("#A0A0A0"));
                        timeButton.getBackground().setColorFilter(null);
                    }

                    if (!timeButton.isEnabled() || "選擇看診時間 / 醫師".equals(timeButton.getText())) {
                        timeButton.getBackground().setColorFilter(null);
                        patientButton.setEnabled(false);
                        patientButton.setTextColor(Color.parseColor("#A0A0A0"));
                        patientButton.setText("填寫個人資料");
                        patientButton.getBackground().setColorFilter(null);
                    }

                    if (!patientButton.isEnabled() || "填寫個人資料".equals(patientButton.getText())) {
                        patientButton.getBackground().setColorFilter(null);
                        submitButton.setEnabled(false);
                        submitButton.setTextColor(Color.parseColor("#A0A0A0"));
                        submitButton.setText("確認送出");
                        submitButton.getBackground().setColorFilter(null);
                    }
                    break;
                }

                case 1: {
                    switch (resultCode) {
                        case RESULT_OK: {
                            // Time picker accepted. It needs a class name, a doctor name and a
                            // non-empty visit date, and the label joins the date, section name,
                            // doctor id and, when present, the room.
                            if (queryParcel.getRegClassName() != null && queryParcel.getDoctorName() != null && queryParcel.getOpdDate() != null && queryParcel.getOpdDate().length() > 0) {
                                timeButton.setText(queryParcel.getOpdDate() + ", " + queryParcel.getSectionName() + ", " +  queryParcel.getDoctorId() + ", " + (queryParcel.getRoom() != null && queryParcel.getRoom().length() > 0 ? "第" + queryParcel.getRoom() + "診":""));
                                timeButton.getBackground().setColorFilter(Color.parseColor("#F6CB99"), PorterDuff.Mode.MULTIPLY);

                                // Inside this branch the visit date is already known to be
                                // non-empty, so only a regDate of zero or less resets the patient
                                // label here.
                                if (queryParcel.getOpdDate() == null || queryParcel.getOpdDate().length() <= 0 || queryParcel.getRegDate() <= 0) {
                                    patientButton.setText("填寫個人資料");
                                    patientButton.getBackground().setColorFilter(null);
                                }

                                // Patient entry is enabled even when its label was just reset; the
                                // cascade below decides about submit from that label.
                                patientButton.setEnabled(true);
                                patientButton.setTextColor(Color.parseColor("#00137F"));

                            } else {
                                timeButton.setText("選擇看診時間 / 醫師");
                                timeButton.getBackground().setColorFilter(null);
                            }
                            break;
                        }
                    }

                    // Same three-step cascade as for request code 0.
                    if ("依門診科別".equals(deptButton.getText()) && "依醫師姓名".equals(doctorButton.getText())) {
                        deptButton.getBackground().setColorFilter(null);
                        doctorButton.getBackground().setColorFilter(null);
                        timeButton.setEnabled(false);
                        timeButton.setTextColor(Color.parseColor("#A0A0A0"));
                        timeButton.getBackground().setColorFilter(null);
                    }

                    if (!timeButton.isEnabled() || "選擇看診時間 / 醫師".equals(timeButton.getText())) {
                        timeButton.getBackground().setColorFilter(null);
                        patientButton.setEnabled(false);
                        patientButton.setTextColor(Color.parseColor("#A0A0A0"));
                        patientButton.setText("填寫個人資料");
                        patientButton.getBackground().setColorFilter(null);
                    }

                    if (!patientButton.isEnabled() || "填寫個人資料".equals(patientButton.getText())) {
                        patientButton.getBackground().setColorFilter(null);
                        submitButton.setEnabled(false);
                        submitButton.setTextColor(Color.parseColor("#A0A0A0"));
                        submitButton.setText("確認送出");
                        submitButton.getBackground().setColorFilter(null);
                    }
                    break;
                }

                case 2: {
                    switch (resultCode) {
                        case RESULT_OK: {
                            // Patient screen accepted. A non-empty id with a non-zero birth date
                            // shows the id; otherwise the default label returns. Submit is enabled
                            // in both cases, but the cascade disables it again whenever the label
                            // is the default, for example an id with birth date 0.
                            if (queryParcel.getPatientId() != null && queryParcel.getPatientId().length() > 0 && queryParcel.getBirthDate() != 0) {
                                patientButton.setText( queryParcel.getPatientId() );
                                patientButton.getBackground().setColorFilter(Color.parseColor("#F6CB99"), PorterDuff.Mode.MULTIPLY);
                            } else {
                                patientButton.setText("填寫個人資料");
                                patientButton.getBackground().setColorFilter(null);
                            }

                            submitButton.setEnabled(true);
                            submitButton.setTextColor(Color.parseColor("#00137F"));

                            break;
                        }
                        case RESULT_CANCELED: {
                            // Cancelling the patient screen clears the doctor name and regDate in
                            // the returned parcel. A later onCreate with this parcel then shows
                            // the default department labels, because it needs a non-null doctor
                            // name.
                            queryParcel.setDoctorName(null);
                            queryParcel.setRegDate(0);

                            patientButton.setText("填寫個人資料");
                            patientButton.getBackground().setColorFilter(null);
                            submitButton.setEnabled(false);
                            submitButton.setTextColor(Color.parseColor("#A0A0A0"));
                            submitButton.getBackground().setColorFilter(null);

                            break;
                        }
                    }

                    // Same three-step cascade as for request codes 0 and 1.
                    if ("依門診科別".equals(deptButton.getText()) && "依醫師姓名".equals(doctorButton.getText())) {
                        deptButton.getBackground().setColorFilter(null);
                        doctorButton.getBackground().setColorFilter(null);
                        timeButton.setEnabled(false);
                        timeButton.setTextColor(Color.parseColor("#A0A0A0"));
                        timeButton.getBackground().setColorFilter(null);
                    }

                    if (!timeButton.isEnabled() || "選擇看診時間 / 醫師".equals(timeButton.getText())) {
                        timeButton.getBackground().setColorFilter(null);
                        patientButton.setEnabled(false);
                        patientButton.setTextColor(Color.parseColor("#A0A0A0"));
                        patientButton.setText("填寫個人資料");
                        patientButton.getBackground().setColorFilter(null);
                    }

                    if (!patientButton.isEnabled() || "填寫個人資料".equals(patientButton.getText())) {
                        patientButton.getBackground().setColorFilter(null);
                        submitButton.setEnabled(false);
                        submitButton.setTextColor(Color.parseColor("#A0A0A0"));
                        submitButton.setText("確認送出");
                        submitButton.getBackground().setColorFilter(null);
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back first closes an open drawer, and only a press with the drawer closed finishes the
        // activity.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            finish();
            super.onBackPressed();
        }
    }

    /**
     * Restores or receives the parcel, the search doctor and the hospital, wires the drawer and
     * the five buttons, and then paints the buttons from the parcel. For all three values, saved
     * state takes precedence over the launching intent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query_reg_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(this);
        }

        if (savedInstanceState!=null) {
            queryParcel = savedInstanceState.getParcelable("QueryRegParcelable");
        } else {
            Bundle extras = getIntent().getExtras();
            // An intent without a parcel leaves queryParcel null here. It is replaced with an
            // empty one below so the rest of onCreate can call its getters.
            queryParcel = extras.getParcelable("QueryRegParcelable");
        }

        if (queryParcel == null) {
            queryParcel = new QueryParcel();
        }

        if (savedInstanceState!=null) {
            regAgainDoc = savedInstanceState.getString("regagainDOC");
        } else {
            Bundle extras = getIntent().getExtras();
            if (extras != null && extras.get("regagainDOC") != null)
                regAgainDoc = extras.get("regagainDOC").toString();
        }

        if (savedInstanceState!=null) {
            hospital = savedInstanceState.getString("hospital");
        } else {
            hospital = getIntent().getExtras().get("hospital").toString();
        }

        if (hospital == null) {

            Cursor parmCursor = db.rawQuery("select paramName, paramValue FROM queryprocessParam WHERE paramName  = ?  ", new String[] {"hospital"});
            if (parmCursor.getCount() != 0) {
                parmCursor.moveToFirst();
                hospital = parmCursor.getString(1);
            } else {
                hospital = "quavivel";

                ContentValues regValue = new ContentValues();
                regValue.put("paramName", "hospital");
                regValue.put("paramValue", hospital);
                db.insert("queryprocessParam", null, regValue);
            }

            parmCursor.close();
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Marks the first menu entry as checked both by position and by id.
        navigationView.getMenu().getItem(0).setChecked(true);
        navigationView.setCheckedItem(R.id.nav_camera);

        deptButton = (Button) findViewById(R.id.button);
        doctorButton = (Button) findViewById(R.id.button1);
        // The doctor-search button is shown only for the quavivel hospital. Other hospitals hide
        // it, but its listener is still attached.
        if (!"quavivel".equalsIgnoreCase(hospital)) {
            doctorButton.setVisibility(View.GONE);
        }

        timeButton = (Button) findViewById(R.id.button2);
        patientButton= (Button) findViewById(R.id.button3);
        submitButton = (Button) findViewById(R.id.button4);

        // Initial cascade on the layout's default labels, run before the listeners exist and
        // before the parcel is applied. The block at the end of onCreate evaluates the same
        // buttons again from the parcel.
        if ("依門診科別".equals(deptButton.getText()) && "依醫師姓名".equals(doctorButton.getText())) {

            timeButton.setEnabled(false);
            timeButton.setTextColor(Color.parseColor("#A0A0A0"));
        }

        if (!timeButton.isEnabled() || "選擇看診時間 / 醫師".equals(timeButton.getText())) {
            patientButton.setEnabled(false);
            patientButton.setTextColor(Color.parseColor("#A0A0A0"));
        }

        if (!patientButton.isEnabled() || "填寫個人資料".equals(patientButton.getText())) {
            submitButton.setEnabled(false);
            submitButton.setTextColor(Color.parseColor("#A0A0A0"));
        }

        // The hasOnClickListeners guards avoid attaching a second listener. Each picker is
        // launched with the current parcel and hospital and returns its updated copy through
        // onActivityResult.
        if (!deptButton.hasOnClickListeners()) {
            deptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent();
                    i.setClass(QueryRegMainActivity.this, QueryMainActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("QueryRegParcelable", queryParcel);
                    bundle.putString("hospital", hospital);
                    i.putExtras(bundle);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivityForResult(i, 0);
                }

            });
        }

        // The doctor search reuses request code 0, so its result is handled exactly like the
        // department picker's.
        if (!doctorButton.hasOnClickListeners()) {
            doctorButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent();
                    i.setClass(QueryRegMainActivity.this, QueryMainSearchActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("QueryRegParcelable", queryParcel);
                    bundle.putString("hospital", hospital);
                    i.putExtras(bundle);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivityForResult(i, 0);
                }

            });
        }

        if (!timeButton.hasOnClickListeners()) {
            timeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent();
                    i.setClass(QueryRegMainActivity.this, QueryDivDocActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("QueryRegParcelable", queryParcel);
                    bundle.putString("hospital", hospital);
                    // regagainDOC is forwarded only when a searched doctor is remembered.
                    if (regAgainDoc != null && regAgainDoc.length() > 0 ) bundle.putString("regagainDOC" , regAgainDoc );
                    i.putExtras(bundle);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivityForResult(i, 1);
                }

            });
        }

        if (!patientButton.hasOnClickListeners()) {
            patientButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent();
                    // Same first-visit test as the URL choice in submitRegistration. It opens
                    // PatientInfoMaioActivity for first visits and PatientInfoMainActivity
                    // otherwise.
                    if (queryParcel.getRegClassNo() == 0 && "一般門診初診".equalsIgnoreCase(queryParcel.getRegClassName())) {
                        i.setClass(QueryRegMainActivity.this, PatientInfoMaioActivity.class);
                    } else {
                        i.setClass(QueryRegMainActivity.this, PatientInfoMainActivity.class);
                    }
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("QueryRegParcelable", queryParcel);
                    bundle.putString("hospital", hospital);
                    i.putExtras(bundle);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivityForResult(i, 2);
                }

            });
        }

        if (!submitButton.hasOnClickListeners()) {
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Submitting needs isOnline plus a non-empty patient id, flagged section,
                    // visit date and room. When any check fails, the click does nothing visible.
                    if (isOnline()) {
                        if (queryParcel != null &&
                                (queryParcel.getPatientId() != null && queryParcel.getPatientId().length() > 0) &&
                                (queryParcel.getSectionWithFlag() != null && queryParcel.getSectionWithFlag().length() > 0) &&
                                (queryParcel.getOpdDate() != null && queryParcel.getOpdDate().length() > 0) &&
                                (queryParcel.getRoom() != null && queryParcel.getRoom().length() > 0)
                                ) {
                            if ("quavivel".equalsIgnoreCase(hospital)) {
                                submitRegistration();
                            } else {
                                Resources resources = getResources();
                                // The service base address is a string resource named hospitalURL_
                                // plus the hospital value, for example hospitalURL_abc for
                                // hospital abc. getIdentifier returns 0 when no such resource
                                // exists, and getString then throws.
                                int webServiceResourceId = resources.getIdentifier("hospitalURL_" + hospital, "string",getPackageName());
                                String webService = resources.getString(webServiceResourceId);
                                submitReservation(webService);
                            }

                        }
                    }
                }

            });
        }

        // Paints the buttons from the parcel in stage order: department and doctor search, then
        // time, then patient and submit. Each stage is filled in only when the stage before it has
        // a value.
        if (queryParcel.getRegClassName() != null && queryParcel.getDoctorName() != null) {
            deptButton.setText( queryParcel.getRegClassName() + ", " + queryParcel.getDoctorName() );
            deptButton.getBackground().setColorFilter(Color.parseColor("#F6CB99"), PorterDuff.Mode.MULTIPLY);

            if (queryParcel.getSearchDoctor() != null && queryParcel.getSearchDoctor().length() > 0 ) {
                doctorButton.setText("搜尋醫師："+ queryParcel.getSearchDoctor());
                doctorButton.getBackground().setColorFilter(Color.parseColor("#F6CB99"), PorterDuff.Mode.MULTIPLY);
                regAgainDoc = queryParcel.getSearchDoctor();
            } else {
                doctorButton.setText("依醫師姓名");
                doctorButton.getBackground().clearColorFilter();
                regAgainDoc = null;
            }

            timeButton.setEnabled(true);
            timeButton.setTextColor(Color.parseColor("#00137F"));

            if (queryParcel.getOpdDate() != null && queryParcel.getOpdDate().length() > 0) {
                // The label format matches onActivityResult for request code 1, so both paths show
                // the same text for the same parcel.
                timeButton.setText(queryParcel.getOpdDate() + ", " + queryParcel.getSectionName() + ", " +  queryParcel.getDoctorId() + ", " + (queryParcel.getRoom() != null && queryParcel.getRoom().length() > 0 ? "第" + queryParcel.getRoom() + "診":""));
                timeButton.getBackground().setColorFilter(Color.parseColor("#F6CB99"), PorterDuff.Mode.MULTIPLY);

                patientButton.setEnabled(true);
                patientButton.setTextColor(Color.parseColor("#00137F"));

                // Submit becomes usable only with a patient id and a non-zero birth date, the same
                // test as for request code 2 in onActivityResult.
                if (queryParcel.getPatientId() != null && queryParcel.getPatientId().length() > 0 && queryParcel.getBirthDate() != 0) {
                    patientButton.setText( queryParcel.getPatientId() );
                    patientButton.getBackground().setColorFilter(Color.parseColor("#F6CB99"), PorterDuff.Mode.MULTIPLY);

                    submitButton.setEnabled(true);
                    submitButton.setTextColor(Color.parseColor("#00137F"));
                } else {
                    patientButton.setText("填寫個人資料");
                    patientButton.getBackground().setColorFilter(null);
                    submitButton.setEnabled(false);
                    submitButton.setTextColor(Color.parseColor("#A0A0A0"));
                }

            } else {
                timeButton.setText("選擇看診時間 / 醫師");
                timeButton.getBackground().setColorFilter(null);
                patientButton.setEnabled(false);
                patientButton.setTextColor(Color.parseColor("#A0A0A0"));
            }
        } else {
            deptButton.setText("依門診科別");
            deptButton.getBackground().setColorFilter(null);
            doctorButton.setText("依醫師姓名");
            doctorButton.getBackground().clearColorFilter();
            timeButton.setEnabled(false);
            timeButton.setTextColor(Color.parseColor("#A0A0A0"));
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.query_reg_main, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the lazily opened database before its helper and clears both references. onCreate
        // builds a new helper whenever dbHelper is null.
        if (db != null) db.close();
        if (dbHelper != null) dbHelper.close();
        db = null;
        dbHelper = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Code 1 is the request code used by both submit methods' permission requests. The outcome
        // is only logged, and the next submit reads the device id again.
        switch (requestCode) {
            case 1: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Log.i("MainActivity", "The Permission granted!");

                } else {

                    Log.i("MainActivity", "The Permission NOT granted!");

                }
            }
        }
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the same three keys that onSaveInstanceState writes and onCreate reads,
        // overwriting the values onCreate took from them.
        queryParcel = savedInstanceState.getParcelable("QueryRegParcelable");
        hospital = savedInstanceState.getString("hospital");
        regAgainDoc = savedInstanceState.getString("regagainDOC");
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Key names must stay identical to those read in onCreate and onRestoreInstanceState,
        // including the mixed case of regagainDOC.
        savedInstanceState.putParcelable("QueryRegParcelable", queryParcel);
        savedInstanceState.putString("hospital", hospital);
        savedInstanceState.putString("regagainDOC", regAgainDoc);
    }
}
