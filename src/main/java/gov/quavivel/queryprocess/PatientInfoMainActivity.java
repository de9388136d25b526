/*
 * Collects a patient ID and a birth date from three spinners, remembers the pair in the local
 * reguser table, and then either looks up the patient's bookings online or returns the pair to the
 * calling activity. The action value picks the branch: "find" fetches registrations
 * (queryRegistration for the quavivel hospital, queryReservation for any other), "examfind"
 * fetches the exam schedule, and any other value sends a ParcelableQueryRegParameters back through
 * setResult. Each query waits on HttpFetchTask with get(), parses the text into comma-joined
 * lines, inserts or updates rows in regresult, then finishes this screen and opens
 * QueryRegResultMainActivity with the lines, or shows a no-records dialog. The fields birthCal,
 * years, days, database and hospital are shared by the spinner listeners, the button handlers and
 * the instance-state methods, which save and restore them under matching bundle keys.
 */
package gov.quavivel.queryprocess;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.a.a.j;
import com.a.a.n;
import com.a.a.p;
import com.a.a.r;

import gov.quavivel.queryprocess.db.DatabaseHelper;
import gov.quavivel.queryprocess.model.ParcelableQueryRegParameters;
import gov.quavivel.util.IdCodec;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.quariren.QUAVIVEL.R;

/**
 * Single screen that doubles as a lookup form and a picker for the caller. Every navigation drawer
 * choice finishes this activity before starting the next one, so no copy of it stays behind on the
 * back stack.
 */
public class PatientInfoMainActivity
        extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Comes from the QueryRegParcelable extra or from saved state, and is otherwise created empty.
     * Only the default branch writes it, setting the user ID and the birth time in milliseconds
     * before returning it to the caller.
     */
    private ParcelableQueryRegParameters queryRegParams;
    /**
     * Hospital key. It chooses the online query path and is joined to resource names
     * (hospitalURL_, queryMainGroup_) to find per-hospital values, so each key in use needs
     * matching resources. It is also stored in every regresult row and used when matching those
     * rows.
     */
    private String hospital;
    /**
     * Screen mode taken from the intent or from saved state: "find", "examfind", or any other
     * value, null included, for the return-to-caller form.
     */
    private String action;
    /**
     * Opened lazily by whichever method needs it first and kept until onDestroy. Every later null
     * check sees the stored handle, so the mode chosen by the first caller, readable or writable,
     * is the one that stays.
     */
    private SQLiteDatabase database;
    private DatabaseHelper dbHelper;

    /**
     * Index equals Calendar.MONTH (0 is the first month), so a month spinner position can be
     * passed straight to birthCal.set(Calendar.MONTH, ...) and back again.
     */
    private static final String[] monthNamesChinese = {
            "1月", "2月", "3月", "4月", "5月", "6月", "7月", "8月", "9月", "10月", "11月", "12月"
    };

    /**
     * Used whenever the locale language is not "zh". It keeps the same indexing as the Chinese
     * labels.
     */
    private static final String[] monthNamesEnglish = {
            "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct",
            "Nov", "Dec"
    };

    /**
     * Shared by all three spinner listeners, which write it, and by both button branches, which
     * copy it. It is therefore the only source for the date sent to the server and saved in
     * reguser.
     */
    private Calendar birthCal; // 出生西元日期
    /**
     * Holds 110 labels, oldest first. Index 109 is the current year and index t is the current
     * year minus (109 − t).
     */
    private String[] years;    // 出生年可用選擇項目
    /**
     * One label per day of the month that birthCal currently holds. Spinner position p stands for
     * day p + 1.
     */
    private String[] days;     // 出生日可用選擇項目
    /**
     * Set in onCreate. Year labels switch to the ROC style only when the full tag is "zh_TW",
     * while month and day labels need only the language "zh".
     */
    private Locale locale = null;

    private NavigationView navigationView;

    /**
     * Fetches the exam schedule as plain text lines. The request carries the ID and the birth
     * month and day. Lines that pass the filters are forwarded to the result screen with action
     * "examfind"; if none pass, a dialog is shown.
     */
    private void queryExamSchedule(String id, int selYear, int selMonth, int selDay) {

        try {
            // selMonth must be 1-based here; the caller adds 1 to Calendar.MONTH before passing it
            // in.
            String finalPath = "http://mobile.hospital.example:8080/MobileWeb/register/sdfind.do?id=" + id + "&selMonth=" + selMonth + "&selDay=" + selDay;
            // get() waits for the background fetch and hands back its string. fetch returns null
            // on an IOException, and the check below treats null the same as an empty body or the
            // literal text "null".
            String data = new HttpFetchTask().execute(finalPath).get();
            ArrayList<String> stringLines = new ArrayList<String>();
            if (data != null && data.length() > 0 && !"null".equalsIgnoreCase(data.trim())) {
                String[] lines = data.split("\n");
                for (String line : lines) {
                    // lastIndexOf(",") > 0 demands a comma somewhere after the first character, so
                    // lines with no comma, or with a comma only at the start, are dropped before
                    // splitting.
                    if (line.lastIndexOf(",") > 0) {
                        // The pattern also removes spaces after each comma, so "A, B" splits into
                        // "A" and "B". A line needs at least five fields and a non-blank first
                        // field to be kept.
                        String[] records = line.split(",\\s*");
                        if (records != null && records.length >= 5) {
                            if (records[0] != null && records[0].trim().length() > 0) {
                                // The kept line is passed on unchanged, with two trailing fields
                                // added: the fixed literal and the patient ID. A five-field line
                                // therefore reaches the result screen with seven fields.
                                stringLines.add(line + "," + "0200000000" + "," + id);
                            }
                        }
                    }
                }
            }
            if (stringLines != null && stringLines.size() > 0) {
                // Finishing before the start means the result screen replaces this form instead of
                // stacking above it.
                this.finish();
                Intent existingIntent = new Intent();
                Bundle existingBundle = null;
                existingIntent.setClass(this, QueryRegResultMainActivity.class);
                existingBundle = new Bundle();
                existingBundle.putString("action", "examfind");
                existingBundle.putStringArrayList("ResultStringArrayList", stringLines);
                existingBundle.putString("hospital", hospital);
                existingIntent.putExtras(existingBundle);
                // The exam results screen is launched with no history, so it also drops off the
                // stack once the user leaves it.
                existingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                existingIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                existingIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(existingIntent);
            } else {
                // Reached when nothing passed the filters, which includes a null, empty or "null"
                // response. Pressing the button also closes this activity.
                AlertDialog.Builder myDialog = new AlertDialog.Builder(this);
                myDialog.setTitle("無任何門診排檢");
                myDialog.setMessage("查無任何門診排檢。");
                myDialog.setIcon(android.R.drawable.ic_dialog_alert);
                myDialog.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        PatientInfoMainActivity.this.finish();
                    }
                });
                myDialog.create(); // 建立交談窗訊息方塊
                myDialog.show();      // 顯示交談窗訊息方塊

            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

    }

    /**
     * Queries a hospital's reservation service and gets back JSON. Each record in RECORDS becomes
     * an eleven-field line plus the ID, and each line is inserted into or updated in regresult
     * before all the lines are sent to the result screen with action "find".
     */
    private void queryReservation(String hosURL, String id, Date birthDate) {
        try {
            String hURL = hosURL;
            // Three formats are used: df is the full timestamp stored in the table, dfout is the
            // date-only form compared against date(regDate), and sdf is the compact yyyyMMdd form
            // used both for the birth date sent out and for the OPDDATE field read back.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); // for database
            SimpleDateFormat dfout = new SimpleDateFormat("yyyy-MM-dd");  // for database
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd"); // from GetReservation
            // hosURL is the per-hospital base address, and the birth date is sent as eight digits
            // (yyyyMMdd).
            String finalPath = hURL + "/GetReservation.ashx?IDNO=" + id + "&BIRTHDT=" + sdf.format(birthDate);
            String data = new HttpFetchTask().execute(finalPath).get();
            ArrayList<String> stringLines = new ArrayList<String>();
            if (data != null && data.length() > 0) {
                JSONObject obj = new JSONObject(data);
                // If SRESULT is missing, getString throws a JSONException. That is caught at the
                // end of the method, so the screen stays open without any dialog.
                if ("true".equalsIgnoreCase(obj.getString("SRESULT"))) {
                    JSONArray jarray = obj.getJSONArray("RECORDS");
                    for (int i = 0; i < jarray.length(); i++) {
                        // session code is prefixed with 0, 1 or 2 according to the time flag
                        String optimflag = "";
                        // Example: OPDTIMEFLAG "P" with OPDSECTION "3" gives the session code
                        // "13". A flag other than A, P or N leaves the code empty, so field 1 of
                        // the line is blank.
                        if ("A".equalsIgnoreCase(jarray.getJSONObject(i).getString("OPDTIMEFLAG"))) {
                            optimflag = "0" + jarray.getJSONObject(i).getString("OPDSECTION");
                        } else if ("P".equalsIgnoreCase(jarray.getJSONObject(i).getString("OPDTIMEFLAG"))) {
                            optimflag = "1" + jarray.getJSONObject(i).getString("OPDSECTION");
                        } else if ("N".equalsIgnoreCase(jarray.getJSONObject(i).getString("OPDTIMEFLAG"))) {
                            optimflag = "2" + jarray.getJSONObject(i).getString("OPDSECTION");
                        }

                        // Default room text, kept whenever OPDROOMPLACE comes back as the text
                        // "null".
                        String rm = "各診間";
                        if (jarray.getJSONObject(i).getString("OPDROOMPLACE") != null && !"null".equals(jarray.getJSONObject(i).getString("OPDROOMPLACE"))) {
                            rm = jarray.getJSONObject(i).getString("OPDROOMPLACE");
                        }
                        // Field layout: 0 "OK00", 1 session code, 2 section name, 3 room, 4 doctor
                        // name, 5 sequence number, 6 birth date yyyyMMdd, 7 OPDDATE, 8 room place,
                        // 9 "0", 10 empty. If any value holds a comma, every later index shifts.
                        String record = "OK00,"
                                + optimflag + ","
                                + jarray.getJSONObject(i).getString("SECTIONNMC") + ","
                                + jarray.getJSONObject(i).getString("OPDROOM") + ","
                                + jarray.getJSONObject(i).getString("OPDDRNMC") + ","
                                + jarray.getJSONObject(i).getString("OPDSEQ") + ","
                                + sdf.format(birthDate) + ","
                                + jarray.getJSONObject(i).getString("OPDDATE") + ","
                                + rm + ","
                                + "0" + ","
                                + "";
                        // The ID becomes field 11. Field 10 sits between two commas as an empty
                        // string, and split keeps interior empties, so parts[10] exists and
                        // phoneNum is stored empty.
                        stringLines.add(record + "," + id);
                    }

                }
            }
            if (stringLines != null && stringLines.size() > 0) {
                // The database opens writable only when no handle is held yet.
                if (database == null) {
                    database = dbHelper.getWritableDatabase();
                }
                for (String line : stringLines) {
                    try {
                        // Only parts 1 (session code), 3 (room) and 7 (date) form the lookup key.
                        // Parts 2, 4, 5 and 10 fill the stored columns.
                        String[] parts = line.split(",\\s*");
                        // A booking is identified by encoded ID, session code, room, hospital and
                        // the calendar day of regDate. parts[7] must parse as yyyyMMdd; for
                        // example "20240305" is turned into the date-only form before the
                        // comparison. Only the row count is read.
                        Cursor cursor = database.rawQuery(
                                "SELECT _ID, regClassNo , regClassName , userId , userBirth , sectCode , sectName , sectRoom , " +
                                        "docId , docName , regNo , regDate , hospital, phoneNum, posttime , currenttime , note  " +
                                        "FROM regresult  " +
                                        "WHERE userId = ?  " +
                                        "AND sectCode = ? " +
                                        "AND sectRoom = ?  " +
                                        "AND hospital = ?   " +
                                        "AND date(regDate) = '" + dfout.format(sdf.parse(parts[7])) + "'   ORDER BY _ID DESC", new String[]{IdCodec.encode(id), parts[1], parts[3], hospital});

                        // A new booking is inserted with regClassNo 0 and the first entry of the
                        // hospital's queryMainGroup_ array. docId and docName both receive the
                        // doctor name in parts[4], and regDate is stored as midnight of the parsed
                        // date.
                        if (cursor.getCount() <= 0) {
                            Resources res = this.getResources();
                            ContentValues cv0 = new ContentValues();
                            cv0.put("regClassNo", 0);
                            // getIdentifier finds the array by name at run time. If a hospital key
                            // has no queryMainGroup_<hospital> array, the id is 0 and
                            // getStringArray throws.
                            cv0.put("regClassName", res.getStringArray(res.getIdentifier("queryMainGroup_" + hospital, "array", this.getPackageName()))[0]);
                            cv0.put("userId", IdCodec.encode(id));
                            cv0.put("hisId", IdCodec.encode(id));
                            cv0.put("userBirth", df.format(birthDate));
                            cv0.put("sectCode", parts[1]);
                            cv0.put("sectName", parts[2]);
                            cv0.put("sectRoom", parts[3]);
                            cv0.put("docId", parts[4]);
                            cv0.put("docName", parts[4]);
                            cv0.put("regNo", parts[5]);
                            cv0.put("regDate", df.format(sdf.parse(parts[7])));
                            cv0.put("hospital", hospital);
                            cv0.put("phoneNum", parts[10]);
                            cv0.put("posttime", df.format(new Date()));
                            database.insert("regresult", null, cv0);
                        } else {
                            // A match only refreshes regNo and phoneNum. Because the WHERE clause
                            // uses the same key as the SELECT, every duplicate row with that key
                            // is updated.
                            database.execSQL(
                                    " UPDATE regresult SET regNo = ?, phoneNum = ?  " +
                                            " WHERE userId = ?  AND sectCode = ? AND sectRoom = ?  " +
                                            "AND hospital = ? AND date(regDate) = ? ",
                                    new Object[]{parts[5], parts[10], IdCodec.encode(id), parts[1], parts[3], hospital, dfout.format(sdf.parse(parts[7]))});
                        }
                        cursor.close();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                // Unlike the exam path, no launch flags are added here.
                this.finish();
                Intent existingIntent = new Intent();
                Bundle existingBundle = null;
                existingIntent.setClass(this, QueryRegResultMainActivity.class);
                existingBundle = new Bundle();
                existingBundle.putString("action", "find");
                existingBundle.putStringArrayList("ResultStringArrayList", stringLines);
                existingBundle.putString("hospital", hospital);
                existingIntent.putExtras(existingBundle);
                startActivity(existingIntent);
            } else {
                AlertDialog.Builder myDialog = new AlertDialog.Builder(this);
                myDialog.setTitle("無任何掛號紀錄");
                myDialog.setMessage("查無任何掛號紀錄。");
                myDialog.setIcon(android.R.drawable.ic_dialog_alert);
                myDialog.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        PatientInfoMainActivity.this.finish();
                    }
                });
                myDialog.create(); // 建立交談窗訊息方塊
                myDialog.show();      // 顯示交談窗訊息方塊
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Queries the quavivel registration service with the birth month and day. When the first
     * endpoint answers with the literal "null", a second endpoint is tried and its lines are
     * rebuilt into the same layout. Matching lines are written to regresult and passed to the
     * result screen with action "find".
     */
    private void queryRegistration(String id, Date birthDate) {

        try {
            Calendar ca = Calendar.getInstance();
            ca.setTime(birthDate);
            // Only the month and day of birth are sent, never the year. The month is 1-based, so a
            // birthCal in March sends selMonth=3.
            String finalPath = "http://mobile.hospital.example:8080/MobileWeb/register/find.do?id=" + id + "&selMonth=" + (ca.get(Calendar.MONTH) + 1) + "&selDay=" + ca.get(Calendar.DAY_OF_MONTH);
            String data = new HttpFetchTask().execute(finalPath).get();
            ArrayList<String> stringLines = new ArrayList<String>();
            if (data != null && data.length() > 0) {
                // The fallback runs only when the body is exactly "null", ignoring case and
                // spaces. A null or empty response skips both parsing paths and leads straight to
                // the no-records dialog.
                if (!"null".equalsIgnoreCase(data.trim())) {
                    String[] lines = data.split("\n");
                    for (String line : lines) {
                        if (line.lastIndexOf(",") > 0) {
                            String[] records = line.split(",\\s*");
                            // Lines from the first endpoint need at least nine fields and are kept
                            // as received, with the ID added as the last field.
                            if (records != null && records.length >= 9) {
                                if (records[0] != null && records[0].trim().length() > 0) {
                                    stringLines.add(line + "," + id);
                                }
                            }
                        }
                    }
                } else {
                    // Same parameters sent to the second endpoint, whose lines have a shorter
                    // layout.
                    finalPath = "http://mobile.hospital.example:8080/MobileWeb/register/firstfind.do?id=" + id + "&selMonth=" + (ca.get(Calendar.MONTH) + 1) + "&selDay=" + ca.get(Calendar.DAY_OF_MONTH);
                    data = new HttpFetchTask().execute(finalPath).get();
                    if (data != null && data.length() > 0 && !"null".equalsIgnoreCase(data.trim())) {
                        String[] lines = data.split("\n");
                        for (String line : lines) {
                            if (line.lastIndexOf(",") > 0) {
                                String[] records = line.split(",\\s*");
                                if (records != null && records.length >= 8) {
                                    if (records[0] != null && records[0].trim().length() > 0) {
                                        // Rebuilds a twelve-field line from the trimmed fields
                                        // 0–7, the fixed text in field 8, optional fields 9 and 10
                                        // (blank if absent), and the ID. For example,
                                        // "a,b,c,d,e,f,g,h" becomes "a,b,c,d,e,f,g,h,初診先報到,,,ID".
                                        // Since interior empties survive split, parts[10] exists
                                        // whenever the ID is non-empty.
                                        stringLines.add(records[0].trim() + "," + records[1].trim() + "," + records[2].trim() + "," + records[3].trim() + "," + records[4].trim() + ","
                                                + records[5].trim() + "," + records[6].trim() + "," + records[7].trim() + "," + "初診先報到" + "," + (records.length > 9 ? records[9] : "") + "," + ((records.length > 10) && (records[10] != null) && (records[10].length() > 0) ? records[10] : "") + "," + id);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            if (stringLines != null && stringLines.size() > 0) {
                // Same three formats as in queryReservation: stored timestamp, date-only
                // comparison form, and compact server date.
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); // for database
                SimpleDateFormat dfout = new SimpleDateFormat("yyyy-MM-dd");       // for database
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                if (database == null) {
                    database = dbHelper.getWritableDatabase();
                }
                for (String line : stringLines) {
                    // Splitting with the same pattern used to build the line keeps the indices in
                    // step: 1 session code, 3 room, 6 hospital-side ID, 7 date, 10 phone.
                    String[] parts = line.split(",\\s*");

                    // Same lookup key as in queryReservation, so a booking fetched by either path
                    // matches the same rows.
                    Cursor cursor = database.rawQuery(
                            "SELECT _ID, regClassNo , regClassName , userId , userBirth , sectCode , sectName , sectRoom , " +
                                    "docId , docName , regNo , regDate , hospital, phoneNum, posttime , currenttime , note  " +
                                    "FROM regresult  " +
                                    "WHERE userId = ?  " +
                                    "AND sectCode = ? " +
                                    "AND sectRoom = ?  " +
                                    "AND hospital = ?   " +
                                    "AND date(regDate) = '" + dfout.format(sdf.parse(parts[7])) + "'  ORDER BY _ID DESC", new String[]{IdCodec.encode(id), parts[1], parts[3], hospital});

                    // A new row gets regClassNo "1" and the second entry of
                    // queryMainGroup_quavivel. hisId is taken from parts[6], and the birth date
                    // from ca, not from the server line.
                    if (cursor.getCount() <= 0) {
                        ContentValues cv0 = new ContentValues();
                        cv0.put("regClassNo", "1");
                        cv0.put("regClassName", this.getResources().getStringArray(R.array.queryMainGroup_quavivel)[1]);
                        cv0.put("userId", IdCodec.encode(id));
                        cv0.put("hisId", IdCodec.encode(parts[6]));
                        cv0.put("userBirth", df.format(ca.getTime()));
                        cv0.put("sectCode", parts[1]);
                        cv0.put("sectName", parts[2]);
                        cv0.put("sectRoom", parts[3]);
                        cv0.put("docId", parts[4]);
                        cv0.put("docName", parts[4]);
                        cv0.put("regNo", parts[5]);
                        cv0.put("regDate", df.format(sdf.parse(parts[7])));
                        cv0.put("hospital", hospital);
                        cv0.put("phoneNum", parts[10]);
                        cv0.put("posttime", df.format(new Date()));
                        database.insert("regresult", null, cv0);
                    } else {
                        // For an existing booking only the sequence number and phone field change.
                        database.execSQL(
                                " UPDATE regresult SET regNo = ?, phoneNum = ?  " +
                                        " WHERE userId = ?  AND sectCode = ? AND sectRoom = ?  " +
                                        "AND hospital = ? AND date(regDate) = ? ",
                                new Object[]{parts[5], parts[10], IdCodec.encode(id), parts[1], parts[3], hospital, dfout.format(sdf.parse(parts[7]))});
                    }
                    // The cursor is closed per line; a ParseException thrown above skips this
                    // close.
                    cursor.close();
                }
                // The current form is finished first, then the results open with the full line
                // list, including lines that were only updated.
                this.finish();
                Intent existingIntent = new Intent();
                Bundle existingBundle = null;
                existingIntent.setClass(this, QueryRegResultMainActivity.class);
                existingBundle = new Bundle();
                existingBundle.putString("action", "find");
                existingBundle.putStringArrayList("ResultStringArrayList", stringLines);
                existingBundle.putString("hospital", hospital);
                existingIntent.putExtras(existingBundle);
                startActivity(existingIntent);
            } else {
                AlertDialog.Builder myDialog = new AlertDialog.Builder(this);
                myDialog.setTitle("無任何掛號紀錄");
                myDialog.setMessage("查無任何掛號紀錄。");
                myDialog.setIcon(android.R.drawable.ic_dialog_alert);
                myDialog.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        PatientInfoMainActivity.this.finish();
                    }
                });
                myDialog.create(); // 建立交談窗訊息方塊
                myDialog.show();      // 顯示交談窗訊息方塊
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every caller shown here calls execute(...).get() and uses the returned string directly, so
     * the callbacks after the background work carry no logic.
     */
    public class HttpFetchTask extends AsyncTask<String, Integer, String> {

        /**
         * arg0[0] is passed to p.a_2's a(...). Any further arguments are read in consecutive pairs
         * (i, i + 1), given to a j, and the result is attached to the request before it is sent.
         */
        protected String fetch(String... arg0) {
            n client = new n();
            client.b(3000, TimeUnit.MILLISECONDS);
            client.a(3000, TimeUnit.MILLISECONDS);

            p.a_2 request = new p.a_2().a(arg0[0]);
            if (arg0.length > 1) {
                j formBuilder = new j();
                // Extra arguments must come in pairs; an odd count makes arg0[i + 1] throw
                // ArrayIndexOutOfBoundsException.
                for (int i = 1; i < arg0.length; i += 2) {
                    formBuilder.a(arg0[i], arg0[i + 1]);
                }
                request.a(formBuilder.a());
            }
            String result = null;
            try {
                // An IOException leaves result as null, which callers treat as "no data". Other
                // runtime exceptions surface through get() as ExecutionException.
                result = client.a(request.a()).a().g().e();
            } catch (IOException ignored) {

            }
            return result;
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0) {
            return fetch(arg0);
        }

        /**
         * Forwards to the base onProgressUpdate. fetch never calls publishProgress, so this does
         * nothing for fetches made here.
         */
        protected void reportProgress(Integer... progress) {
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            reportProgress(progress);
        }

        /**
         * Empty hook run on the main thread after the fetch. Callers already hold the result from
         * get().
         */
        protected void onResult(String result) {

        }

        @Override
        protected void onPostExecute(String result) {
            onResult(result);
        }
    }

    /**
     * Fills the three spinners from the birth date stored in reguser for the ID currently typed.
     * It is called on touch, on editor action and on losing focus, so a returning patient's date
     * reappears without being typed again.
     */
    private void loadSavedBirthDate() {

        Spinner yearSpinner = (Spinner) findViewById(R.id.chineseViewY);
        Spinner monthSpinner = (Spinner) findViewById(R.id.chineseViewM);
        Spinner daySpinner = (Spinner) findViewById(R.id.chineseViewD);

        EditText id = (EditText) findViewById(R.id.editTextPatientId);
        if (database == null) {
            database = dbHelper.getReadableDatabase();
        }
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); // for database
        // The ID is uppercased before encoding, as the button handlers do when they write the row,
        // so lookups match however the letters were typed.
        Cursor cursor0 = database.rawQuery("select   _ID, userId, userBirth, currenttime, note   from   reguser   WHERE userId = ?  ", new String[]{IdCodec.encode(id.getText().toString().toUpperCase())});
        int numRows = cursor0.getCount();
        // With no stored row the spinners keep their current choice. If there are several rows,
        // the last one read wins.
        if (numRows != 0) {
            cursor0.moveToFirst();
            for (int t = 0; t < numRows; t++) {
                try {
                    if (cursor0.getString(2) != null) {
                        // userBirth must be in the df form; rows that fail to parse are logged and
                        // skipped.
                        birthCal.setTime(df.parse(cursor0.getString(2)));
                        // Position = last index − years between now and the birth year. For
                        // example, a birth 30 years back in a 110-entry list selects position 109
                        // − 30 = 79.
                        yearSpinner.setSelection(yearSpinner.getCount() - 1 - (Calendar.getInstance().get(Calendar.YEAR) - birthCal.get(Calendar.YEAR)));
                        monthSpinner.setSelection(birthCal.get(Calendar.MONTH));

                        // Day d maps to position d − 1, which assumes the day adapter already
                        // holds at least d entries.
                        daySpinner.setSelection(birthCal.get(Calendar.DAY_OF_MONTH) - 1);

                        System.out.println(daySpinner.getSelectedItemId());
                        System.out.println(daySpinner.getSelectedItemPosition());
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                cursor0.moveToNext();
            }
        }
        cursor0.close();
    }

    /**
     * Every item first finishes this activity, then starts the matching screen with the current
     * hospital key. The gallery item restarts this same activity in "find" mode with no history.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        this.finish();

        int id = item.getItemId();
        if (id == R.id.nav_camera) {
            Intent existingIntent = new Intent();
            Bundle existingBundle = null;
            existingIntent.setClass(this, QueryRegMainActivity.class);
            existingBundle = new Bundle();
            existingBundle.putString("hospital", hospital);
            existingBundle.putString("action", "query");
            existingIntent.putExtras(existingBundle);
            // CLEAR_TOP with NEW_TASK brings an existing QueryRegMainActivity forward instead of
            // stacking a new one.
            existingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            existingIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(existingIntent);
        } else if (id == R.id.nav_gallery) {
            Intent existingIntent = new Intent();
            Bundle existingBundle = null;
            existingIntent.setClass(this, PatientInfoMainActivity.class);
            existingBundle = new Bundle();
            existingBundle.putString("hospital", hospital);
            existingBundle.putString("action", "find");
            existingIntent.putExtras(existingBundle);
            existingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            existingIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            existingIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(existingIntent);
        } else if (id == R.id.nav_slideshow) {
            Intent existingIntent = new Intent();
            Bundle existingBundle = null;
            existingIntent.setClass(this, ProgressMainActivity.class);
            existingBundle = new Bundle();
            existingBundle.putString("hospital", hospital);
            existingIntent.putExtras(existingBundle);
            existingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            existingIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(existingIntent);
        } else if (id == R.id.nav_quit) {
            this.finish();
            Intent existingIntent = new Intent();
            Bundle existingBundle = null;
            // setFlags replaces all flags, so only CLEAR_TOP applies to the return to
            // MainActivity.
            existingIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            existingIntent.setClass(this, MainActivity.class);
            existingBundle = new Bundle();
            existingBundle.putString("hospital", hospital);
            existingIntent.putExtras(existingBundle);
            startActivity(existingIntent);
        }

        // Runs for every item, including ones that matched no branch. The method always returns
        // true.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.f(GravityCompat.START);
        return true;
    }

    /**
     * Returns true only when the device reports a network and a probe page can be fetched. The
     * probe waits synchronously through get().
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // With no active network, or one that is neither connected nor connecting, the result is
        // false and no probe is sent.
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            try {
                // short timeouts; only a successful (below 300) response with a body counts as online
                AsyncTask<String, Integer, String> task = new AsyncTask<String, Integer, String>() {
                    @Override
                    protected String doInBackground(String... arg0) {
                        n client = new n();
                        client.b(3000, TimeUnit.MILLISECONDS);
                        client.a(3000, TimeUnit.MILLISECONDS);

                        p.a_2 request = new p.a_2().a(arg0[0]);
                        if (arg0.length > 1) {
                            j formBuilder = new j();
                            for (int i = 1; i < arg0.length; i += 2) {
                                formBuilder.a(arg0[i], arg0[i + 1]);
                            }
                            request.a(formBuilder.a());
                        }
                        String result = null;
                        try {
                            r response = client.a(request.a()).a();
                            // A response code of 300 or more yields null even when a body exists.
                            result = response.c() < 300 ? response.g().e() : null;
                        } catch (IOException ignored) {

                        }
                        return result;
                    }

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                    }

                    @Override
                    protected void onProgressUpdate(Integer... progress) {
                        super.onProgressUpdate(progress);
                    }

                    @Override
                    protected void onPostExecute(String result) {
                    }
                };
                // An empty body counts as offline just like a failed request.
                String testResult = task.execute("http://mobile.hospital.example/work_old.html").get();
                if (testResult == null || testResult.length() <= 0) {
                    return false;
                } else {
                    return true;
                }
            } catch (InterruptedException | ExecutionException e) {
                ;
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // When drawer.g(GravityCompat.START) is true, drawer.f is called and the activity stays.
        // Otherwise back simply finishes the activity.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.g(GravityCompat.START)) {
            drawer.f(GravityCompat.START);
        } else {
            this.finish();
        }
    }

    /**
     * Wires the form in order: restore state, resolve parameters and hospital, build the year,
     * month and day spinners around birthCal, lay out for rotation, and then attach the button
     * handler that matches action.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_info_main);
        android.support.v7.widget.Toolbar toolbar = (android.support.v7.widget.Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // now is captured once and used by every listener. The mapping between year index and year
        // therefore stays fixed for the life of this activity, even if the calendar year changes
        // while it is open.
        final Calendar now = Calendar.getInstance();
        birthCal = Calendar.getInstance();
        // birthCal and the label arrays are restored before the spinners are built, so the first
        // selections and adapters reflect the saved state rather than today.
        if (savedInstanceState != null) {
            birthCal.set(savedInstanceState.getInt("birthCalY"), savedInstanceState.getInt("birthCalM"), savedInstanceState.getInt("birthCalD"));
            years = savedInstanceState.getStringArray("strYs");
            days = savedInstanceState.getStringArray("strDs");
        }

        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(this);
        }
        // Source order for the parameters: saved state, then the intent's QueryRegParcelable
        // extra, then a new empty object, so queryRegParams is never null afterwards.
        if (savedInstanceState != null) {
            queryRegParams = savedInstanceState.getParcelable("QueryRegParcelable");
            action = savedInstanceState.getString("action");
        }
        if (queryRegParams == null) {
            queryRegParams = getIntent().getExtras().getParcelable("QueryRegParcelable");
            if (queryRegParams == null) {
                queryRegParams = new ParcelableQueryRegParameters();
            }
        }
        // On first creation the hospital comes from the intent extra; after recreation it comes
        // from saved state.
        if (savedInstanceState != null) {
            hospital = savedInstanceState.getString("hospital");
        } else {
            hospital = getIntent().getExtras().get("hospital").toString();
        }
        // Falls back to the stored queryprocessParam row. If there is none, "quavivel" is used and
        // saved, so the next fallback finds it.
        if (hospital == null) {
            Cursor cursor = database.rawQuery("select paramName, paramValue " +
                    "FROM queryprocessParam " +
                    "WHERE paramName  = ?  ", new String[]{"hospital"});
            int numRows = cursor.getCount();
            if (numRows != 0) {
                cursor.moveToFirst();
                hospital = cursor.getString(1); // stored hospital id
            } else {
                hospital = "quavivel";
                ContentValues cv = new ContentValues();
                cv.put("paramName", "hospital");
                cv.put("paramValue", hospital);
                database.insert("queryprocessParam", null, cv);
            }
            cursor.close();
        }
        // On recreation the action was already read from the bundle above.
        if (savedInstanceState == null) action = getIntent().getExtras().getString("action");

        // 建立浮動功能表
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        // This activity handles drawer item selection itself through onNavigationItemSelected.
        navigationView.setNavigationItemSelectedListener(this);

        // 根據不同國家賦予其地區化值
        locale = Build.VERSION.SDK_INT >= 24 ? getResources().getConfiguration().getLocales().get(0) : getResources().getConfiguration().locale;

        // 年、月、日下拉式清單
        final Spinner yearSpinner = (Spinner) findViewById(R.id.chineseViewY);
        final Spinner monthSpinner = (Spinner) findViewById(R.id.chineseViewM);
        final Spinner daySpinner = (Spinner) findViewById(R.id.chineseViewD);

        // 若出生年原先並無設定，則需設定出生年，及當年中出生月、日
        if (years == null) {
            // The list covers 110 years ending at the current one, and is built only when none
            // were restored.
            years = new String[110]; //110年

            for (int t = years.length - 1; t >= 0; t--) {
                if ("zh_TW".equalsIgnoreCase(locale.toString())) {
                    // ROC year = current year − 1910 − 110 + t, which equals the Gregorian year
                    // for that index minus 1911. At t = 109 this gives the current year minus
                    // 1911. A value of 0 or less is shown as "民國前" with abs(value − 1), so a value
                    // of 0 reads 1 and −1 reads 2.
                    if (now.get(Calendar.YEAR) - 1910 - years.length + t <= 0) {
                        years[t] = "民國前" + Math.abs(now.get(Calendar.YEAR) - 1910 - years.length + t - 1) + "年";
                    } else {
                        years[t] = "民國" + (now.get(Calendar.YEAR) - 1910 - years.length + t) + "年";
                    }
                } else {
                    // Gregorian year = current year + 1 − 110 + t. So t = 109 is the current year
                    // and t = 0 is 109 years earlier.
                    years[t] = String.valueOf(now.get(Calendar.YEAR) + 1 - years.length + t);
                }
            }
        }

        // 年份下拉式清單
        if (yearSpinner.getOnItemSelectedListener() == null) {
            // The adapter and listener are attached only while the spinner has no listener, so
            // this setup runs once per spinner instance.
            yearSpinner.setAdapter(new ArrayAdapter<>(this, R.layout.spinner_item, years));
            yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Inverse of the label formula: position i gives the current year − count + 1
                    // + i, so the last position is the current year.
                    birthCal.set(Calendar.YEAR, now.get(Calendar.YEAR) - yearSpinner.getCount() + 1 + i);
                    birthCal.set(Calendar.MONTH, monthSpinner.getSelectedItemPosition());
                    // If the stored day is past the end of the chosen month, the lenient Calendar
                    // rolls forward and MONTH comes out higher. Example: day 31 with position 1
                    // (second month) rolls into the third month, so the day is clamped to 28, the
                    // month set again, and the day raised to that month's real maximum (28 or 29
                    // by year).
                    if (birthCal.get(Calendar.MONTH) > monthSpinner.getSelectedItemPosition()) {
                        birthCal.set(Calendar.DAY_OF_MONTH, 28);
                        birthCal.set(Calendar.MONTH, monthSpinner.getSelectedItemPosition());
                        birthCal.set(Calendar.DAY_OF_MONTH, birthCal.getActualMaximum(Calendar.DAY_OF_MONTH));
                    } else {
                        birthCal.set(Calendar.DAY_OF_MONTH, daySpinner.getSelectedItemPosition() + 1);
                    }
                    // The day list is rebuilt for the month now in birthCal, so a leap year gives
                    // 29 labels for the second month.
                    days = new String[birthCal.getActualMaximum(Calendar.DAY_OF_MONTH)];
                    if ("zh".equalsIgnoreCase(locale.getLanguage())) {
                        for (int t = 0; t < days.length; t++) {
                            days[t] = (t + 1) + "日";
                        }
                    } else {
                        for (int t = 0; t < days.length; t++) {
                            days[t] = String.valueOf(t + 1);
                        }
                    }
                    // Swapping the adapter drops the old selection, so the clamped day is selected
                    // again at position day − 1.
                    daySpinner.setAdapter(new ArrayAdapter<>(PatientInfoMainActivity.this, R.layout.spinner_item, days));
                    daySpinner.setSelection(birthCal.get(Calendar.DAY_OF_MONTH) - 1);

                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                    // nothing to do
                }
            });
        }

        // 月份下拉式清單
        monthSpinner.setAdapter(new ArrayAdapter<>(this, R.layout.spinner_item, "zh".equalsIgnoreCase(locale.getLanguage()) ? monthNamesChinese : monthNamesEnglish));
        // Unlike the year spinner, the month adapter is set on every pass and only the listener is
        // guarded.
        if (monthSpinner.getOnItemSelectedListener() == null) {
            monthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // The year is recomputed from the year spinner's position, so birthCal stays
                    // consistent even if the year listener has not fired yet.
                    birthCal.set(Calendar.YEAR, now.get(Calendar.YEAR) - yearSpinner.getCount() + 1 + yearSpinner.getSelectedItemPosition());
                    birthCal.set(Calendar.MONTH, i);
                    // Same roll-forward clamp as in the year listener, this time for the newly
                    // picked month i.
                    if (birthCal.get(Calendar.MONTH) > i) {
                        birthCal.set(Calendar.DAY_OF_MONTH, 28);
                        birthCal.set(Calendar.MONTH, i);
                        birthCal.set(Calendar.DAY_OF_MONTH, birthCal.getActualMaximum(Calendar.DAY_OF_MONTH));
                    } else {
                        birthCal.set(Calendar.DAY_OF_MONTH, daySpinner.getSelectedItemPosition() + 1);
                    }
                    // Rebuilding the day labels keeps the day spinner at exactly the length of the
                    // chosen month.
                    days = new String[birthCal.getActualMaximum(Calendar.DAY_OF_MONTH)];

                    if ("zh".equalsIgnoreCase(locale.getLanguage())) {
                        for (int t = 0; t < days.length; t++) {
                            days[t] = (t + 1) + "日";
                        }
                    } else {
                        for (int t = 0; t < days.length; t++) {
                            days[t] = String.valueOf(t + 1);
                        }
                    }
                    daySpinner.setAdapter(new ArrayAdapter<>(PatientInfoMainActivity.this, R.layout.spinner_item, days));
                    daySpinner.setSelection(birthCal.get(Calendar.DAY_OF_MONTH) - 1);

                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                    // nothing to do
                }
            });
        }

        // 日下拉式清單
        if (days == null) {
            // First build sizes the day list from birthCal's month, which defaults to the current
            // month when there is no saved state.
            days = new String[birthCal.getActualMaximum(Calendar.DAY_OF_MONTH)];
            if ("zh".equalsIgnoreCase(locale.getLanguage())) {
                for (int t = 0; t < days.length; t++) {
                    days[t] = (t + 1) + "日";
                }
            } else {
                for (int t = 0; t < days.length; t++) {
                    days[t] = String.valueOf(t + 1);
                }
            }
        }
        if (daySpinner.getOnItemSelectedListener() == null) {
            daySpinner.setAdapter(new ArrayAdapter<>(this, R.layout.spinner_item, days));
            daySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    birthCal.set(Calendar.YEAR, now.get(Calendar.YEAR) - yearSpinner.getCount() + 1 + yearSpinner.getSelectedItemPosition());
                    birthCal.set(Calendar.MONTH, monthSpinner.getSelectedItemPosition());
                    // Position i is day i + 1. The year and month are read again from their
                    // spinners so that all three fields agree.
                    birthCal.set(Calendar.DAY_OF_MONTH, i + 1);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                    // nothing to do
                }
            });
        }

        // Initial selections come from birthCal. With no saved state that is today: year position
        // 109, the current month, and the current day − 1.
        yearSpinner.setSelection(years.length - 1 - (now.get(Calendar.YEAR) - birthCal.get(Calendar.YEAR)));
        monthSpinner.setSelection(birthCal.get(Calendar.MONTH));
        daySpinner.setSelection(birthCal.get(Calendar.DAY_OF_MONTH) - 1);

        final EditText id = (EditText) findViewById(R.id.editTextPatientId);
        final LinearLayout pi0 = (LinearLayout) findViewById(R.id.content_patient_info_main);
        final LinearLayout pi3 = (LinearLayout) findViewById(R.id.pi3LinearLayout);

        // 表單點入時
        pi3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Every touch on the date panel reloads the stored date for the typed ID before
                // the user changes anything.
                loadSavedBirthDate();
                System.out.println(daySpinner.getSelectedItemId());
                System.out.println(daySpinner.getSelectedItemPosition());

                // Returning false leaves the touch unconsumed, so the spinners inside still get
                // it.
                return false;
            }
        });
        final LinearLayout cl = (LinearLayout) findViewById(R.id.chineseLayout);
        final Button bt = (Button) findViewById(R.id.buttonOK);

        WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        // Portrait stacks the form and spinners vertically at full width. Rotations 90 and 270
        // place the date panel and button side by side with weights 0.15 and 0.85. Any other
        // rotation keeps the inflated layout unchanged.
        switch (windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_0: {
                pi0.setOrientation(LinearLayout.VERTICAL);
                pi3.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                cl.setOrientation(LinearLayout.VERTICAL);
                yearSpinner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                monthSpinner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                daySpinner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                bt.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                break;
            }
            case Surface.ROTATION_90: {
                pi0.setOrientation(LinearLayout.HORIZONTAL);
                pi3.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.15f));
                cl.setOrientation(LinearLayout.HORIZONTAL);
                yearSpinner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                monthSpinner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                daySpinner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                bt.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.85f));
                break;
            }
            case Surface.ROTATION_270: {
                pi0.setOrientation(LinearLayout.HORIZONTAL);
                pi3.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.15f));
                cl.setOrientation(LinearLayout.HORIZONTAL);
                yearSpinner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                monthSpinner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                daySpinner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                bt.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.85f));
                break;
            }
        }

        // The email-address text variation is applied to the patient ID field.
        id.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        id.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Any editor action, such as the keyboard's done key, reloads the stored date.
                // Returning false keeps the default action handling.
                loadSavedBirthDate();

                return false;
            }
        });

        // EditText: focus changed, refresh
        id.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Reloads only when focus leaves the ID field, once the ID is complete.
                if (!b) {
                    loadSavedBirthDate();
                }
            }
        });

        // Registration lookup mode. The second drawer item is marked as the current one.
        if ("find".equalsIgnoreCase(action)) {
            this.setTitle("預約掛號查詢");
            navigationView.getMenu().getItem(1).setChecked(true);
            navigationView.setCheckedItem(R.id.nav_gallery);
            bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (id.getText().toString() != null && id.getText().toString().length() > 0) {
                        if (database == null) {
                            database = dbHelper.getWritableDatabase();
                        }
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); // for database
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(birthCal.getTime());
                        // Upsert of the patient: an existing reguser row for the uppercased,
                        // encoded ID gets the new birth date and a fresh currenttime, otherwise a
                        // row is inserted. This runs before the online check, so the date is kept
                        // even when offline.
                        Cursor cursor0 = database.rawQuery("select _ID,userId,userBirth,currenttime,note from reguser WHERE userId = ?  ORDER BY _ID DESC", new String[]{IdCodec.encode(id.getText().toString().toUpperCase())});
                        if (cursor0.getCount() != 0) {
                            database.execSQL(
                                    " UPDATE reguser SET userBirth = ?, currenttime = datetime('now', 'localtime') WHERE userId = ? ",
                                    new Object[]{df.format(cal.getTime()), IdCodec.encode(id.getText().toString().toUpperCase())});
                        } else {
                            ContentValues cv = new ContentValues();
                            cv.put("userId", IdCodec.encode(id.getText().toString().toUpperCase()));
                            cv.put("userBirth", df.format(cal.getTime()));
                            database.insert("reguser", null, cv);
                        }
                        cursor0.close();
                        // isOnline waits on its probe before any query starts.
                        if (isOnline()) {
                            if ("quavivel".equalsIgnoreCase(hospital)) {
                                // The ID sent to the server has ideographic spaces removed and is
                                // trimmed and uppercased. The reguser key above is only
                                // uppercased.
                                queryRegistration(id.getText().toString().replaceAll("　", "").trim().toUpperCase(), cal.getTime());
                            } else {
                                Resources res = getResources();
                                // Any hospital other than quavivel must have a
                                // hospitalURL_<hospital> string resource, which is used as the
                                // base address.
                                queryReservation(res.getString(res.getIdentifier("hospitalURL_" + hospital, "string", getPackageName())), id.getText().toString().replaceAll("　", "").trim().toUpperCase(), cal.getTime());
                            }
                        } else {

                            // Offline: confirming the dialog closes the form.
                            AlertDialog.Builder myDialog = new AlertDialog.Builder(PatientInfoMainActivity.this);
                            myDialog.setTitle("網路連線異常");
                            myDialog.setMessage("網路連線異常，請確認網路連線後重新啟動");
                            myDialog.setIcon(android.R.drawable.ic_dialog_alert);
                            myDialog.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    PatientInfoMainActivity.this.finish();
                                }
                            });
                            myDialog.create(); // 建立交談窗訊息方塊
                            myDialog.show();      // 顯示交談窗訊息方塊
                        }
                    }
                }
            });
        } else if ("examfind".equalsIgnoreCase(action)) {
            // Exam schedule mode. No drawer item is marked.
            this.setTitle("門診排檢查詢");
            for (int t = 0; t < navigationView.getMenu().size(); t++) {
                navigationView.getMenu().getItem(t).setChecked(false);
            }
            bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (id.getText().toString() != null && id.getText().toString().length() > 0) {
                        if (database == null) {
                            database = dbHelper.getWritableDatabase();
                        }
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); // for database
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(birthCal.getTime());
                        Cursor cursor0 = database.rawQuery("select _ID,userId,userBirth,currenttime,note from reguser WHERE userId = ?  ORDER BY _ID DESC", new String[]{IdCodec.encode(id.getText().toString().toUpperCase())});
                        if (cursor0.getCount() != 0) {
                            database.execSQL(
                                    " UPDATE reguser SET userBirth = ?, currenttime = datetime('now', 'localtime') WHERE userId = ? ",
                                    new Object[]{df.format(cal.getTime()), IdCodec.encode(id.getText().toString().toUpperCase())});
                        } else {
                            ContentValues cv = new ContentValues();
                            cv.put("userId", IdCodec.encode(id.getText().toString().toUpperCase()));
                            cv.put("userBirth", df.format(cal.getTime()));
                            database.insert("reguser", null, cv);
                        }
                        cursor0.close();
                        if (isOnline()) {
                            if ("quavivel".equalsIgnoreCase(hospital)) {
                                // birthCal's month is passed 1-based, together with the year and
                                // day.
                                queryExamSchedule(id.getText().toString().replaceAll("　", "").trim().toUpperCase(), cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
                            } else {
                                // Only quavivel supports this lookup. For other hospitals the
                                // dialog's button leaves the form open.
                                AlertDialog.Builder myDialog = new AlertDialog.Builder(PatientInfoMainActivity.this);
                                myDialog.setTitle("");
                                myDialog.setMessage("目前暫時不提供此功能。");
                                myDialog.setIcon(android.R.drawable.ic_dialog_alert);
                                myDialog.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                                myDialog.create(); // 建立交談窗訊息方塊
                                myDialog.show();      // 顯示交談窗訊息方塊
                            }
                        } else {
                            AlertDialog.Builder myDialog = new AlertDialog.Builder(PatientInfoMainActivity.this);
                            myDialog.setTitle("網路連線異常");
                            myDialog.setMessage("網路連線異常，請確認網路連線後重新啟動");
                            myDialog.setIcon(android.R.drawable.ic_dialog_alert);
                            myDialog.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    PatientInfoMainActivity.this.finish();
                                }
                            });
                            myDialog.create(); // 建立交談窗訊息方塊
                            myDialog.show();      // 顯示交談窗訊息方塊
                        }
                    }
                }
            });
        } else {
            // Default mode: the form acts as a picker and returns its values to the activity that
            // started it.
            this.setTitle("請輸入預約掛號病患資訊");
            navigationView.getMenu().getItem(0).setChecked(true);
            navigationView.setCheckedItem(R.id.nav_camera);
            bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = getIntent();
                    if (id.getText().toString() != null && id.getText().toString().length() > 0) {
                        if (database == null) {
                            database = dbHelper.getWritableDatabase();
                        }
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); // for database
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(birthCal.getTime());
                        Cursor cursor0 = database.rawQuery("select _ID,userId,userBirth,currenttime,note from reguser WHERE userId = ?  ORDER BY _ID DESC", new String[]{IdCodec.encode(id.getText().toString().toUpperCase())});
                        if (cursor0.getCount() != 0) {
                            database.execSQL(
                                    " UPDATE reguser SET userBirth = ?, currenttime = datetime('now', 'localtime') WHERE userId = ? ",
                                    new Object[]{df.format(cal.getTime()), IdCodec.encode(id.getText().toString().toUpperCase())});
                        } else {
                            ContentValues cv = new ContentValues();
                            cv.put("userId", IdCodec.encode(id.getText().toString().toUpperCase()));
                            cv.put("userBirth", df.format(cal.getTime()));
                            database.insert("reguser", null, cv);
                        }
                        cursor0.close();
                        // The raw uppercased ID and the birth time in milliseconds go back inside
                        // queryRegParams.
                        queryRegParams.setUserId(id.getText().toString().toUpperCase());
                        queryRegParams.setBirthTime(cal.getTime().getTime());
                        // The launching intent's extras are reused, with the parameters and
                        // hospital added and the intent set as the result. This needs the activity
                        // to have been started with extras.
                        Bundle b = intent.getExtras();
                        b.putParcelable("QueryRegParcelable", queryRegParams);
                        b.putString("hospital", hospital);
                        intent.putExtras(b);
                        setResult(RESULT_OK, intent);
                    } else {
                        // An empty ID clears the user ID, sets the birth time to 0, and returns
                        // RESULT_CANCELED so the caller can tell that nothing was chosen.
                        queryRegParams.setUserId(null);
                        queryRegParams.setBirthTime(0);
                        Bundle b = intent.getExtras();
                        b.putParcelable("QueryRegParcelable", queryRegParams);
                        b.putString("hospital", hospital);
                        intent.putExtras(b);
                        setResult(RESULT_CANCELED, intent);
                    }
                    // The form finishes in both cases, so the caller always gets its result right
                    // away.
                    finish();
                }
            });
        }

        // Links the drawer to the toolbar through an ActionBarDrawerToggle registered as the
        // drawer's listener.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.a();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.patient_info_main, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (database != null) {
            database.close();
        }
        if (dbHelper != null) {
            dbHelper.close();
        }
        database = null;
        dbHelper = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        // Menu handling is left entirely to the base class.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        queryRegParams = savedInstanceState.getParcelable("QueryRegParcelable");
        hospital = savedInstanceState.getString("hospital");
        action = savedInstanceState.getString("action");
        birthCal.set(savedInstanceState.getInt("birthCalY"), savedInstanceState.getInt("birthCalM"), savedInstanceState.getInt("birthCalD"));
        years = savedInstanceState.getStringArray("strYs");
        days = savedInstanceState.getStringArray("strDs");
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putParcelable("QueryRegParcelable", queryRegParams);
        savedInstanceState.putString("hospital", hospital);
        savedInstanceState.putString("action", action);
        savedInstanceState.putInt("birthCalY", birthCal.get(Calendar.YEAR));
        savedInstanceState.putInt("birthCalM", birthCal.get(Calendar.MONTH));
        savedInstanceState.putInt("birthCalD", birthCal.get(Calendar.DAY_OF_MONTH));
        savedInstanceState.putStringArray("strYs", years);
        savedInstanceState.putStringArray("strDs", days);
    }
}
