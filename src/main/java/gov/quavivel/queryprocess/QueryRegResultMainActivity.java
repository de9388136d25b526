/*
 * Shows a list of hospital registration or exam records and lets the user act on each one: cancel
 * it remotely, delete its local copy, switch arrival push notices on or off, or add it to a
 * calendar. The records arrive as comma-separated strings from intent extras or saved state and
 * are kept in resultStrings. showRegResults or showExamResults turns them into per-row maps for
 * ResultAdapter. Each button handler reads the raw record back from the row's header view, calls
 * the server through HttpFetchTask and waits on get(). On success it changes resultStrings and
 * renders the list again. The "quavivel" hospital uses fixed endpoints, while other codes look up
 * a hospitalURL_<code> string resource; searchDoctor, querySections and querySchedules build a
 * date-keyed schedule map that fills a QueryParcel.
 */
package gov.quavivel.queryprocess;

import android.Manifest;
import android.app.AlertDialog;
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.j;
import com.a.a.n;
import com.a.a.p;
import com.a.a.r;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.quariren.QUAVIVEL.R;

import gov.quavivel.util.IdCodec;
import gov.quavivel.queryprocess.db.DatabaseHelper;
import gov.quavivel.queryprocess.model.QueryParcel;

/**
 * Also handles navigation drawer item clicks. Its state lives in four fields (queryParcel,
 * resultStrings, hospital, action), which are written under fixed keys in onSaveInstanceState and
 * read back in onCreate and onRestoreInstanceState.
 */
public class QueryRegResultMainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Taken from saved state, then from the "QueryRegParcelable" extra, and otherwise set to a new
     * QueryParcel, so it is non-null once onCreate finishes.
     */
    private QueryParcel queryParcel ;
    /**
     * One comma-separated record per entry, in list order. The cancel and push handlers treat a
     * row's tag as an index into this list, so every change here is followed by a full re-render.
     */
    private ArrayList<String> resultStrings ;
    /**
     * Hospital code that selects the endpoints, the calendar location text and the hospitalgroup
     * name index. onCreate falls back to "quavivel" when it resolves to null.
     */
    private String hospital ;
    /**
     * Mode string ("find", "examfind", "dbfind" or another value). It picks the renderer, the
     * banner text and the checked drawer item, and "dbfind" turns off both calendar handlers.
     */
    private String action ;
    /**
     * Maps the first four characters of a quavivel server reply to toast text. Codes not listed
     * here produce the generic failure text in btnCancelClickHandler.
     */
    private static final HashMap<String, String> resultMessages = new HashMap<String, String>();

    /**
     * Created in onCreate. Both fields are closed and nulled in onDestroy.
     */
    private DatabaseHelper dbHelper ;
    /**
     * Opened lazily with getWritableDatabase the first time a handler needs it, and then reused.
     */
    private SQLiteDatabase database  ;

    /**
     * Gets a new ResultAdapter on every render instead of being updated in place.
     */
    private ListView resultListView;
    private NavigationView navigationView ;

    static {
        // Filled once, when the class loads. Only "OK10" counts as a completed cancel; "OK00"
        // shows its text but does not remove the row.
        resultMessages.put("OK00", "執行成功") ;
        resultMessages.put("OK10", "已取消") ;
        resultMessages.put("ER01", "無法取號") ;
        resultMessages.put("ER03", "無此病歷") ;
        resultMessages.put("ER04", "生日錯誤") ;
        resultMessages.put("ER05", "限將官") ;
        resultMessages.put("ER06", "病患住院") ;
        resultMessages.put("ER07", "已掛該科") ;
        resultMessages.put("ER08", "同時段已掛兩科") ;
        resultMessages.put("ER10", "額滿") ;
        resultMessages.put("ER11", "門診費用累計達２次未結清數") ;
        resultMessages.put("ER16", "病患死亡") ;
        resultMessages.put("ER21", "搶號") ;
        resultMessages.put("ER22", "無此診間") ;
        resultMessages.put("ER23", "關診") ;
        resultMessages.put("ER24", "其他錯誤") ;
        resultMessages.put("ER28", "系統忙碌") ;
        resultMessages.put("ER29", "日期錯誤") ;
    }

    /**
     * For each section code, fetches a plain-text line list and groups the usable lines as first
     * field, then third field, then a list of 9-field rows. Any exception ends the loop, and
     * sections already parsed stay in the returned map, so callers get an empty or partial map
     * rather than an error.
     */
    private HashMap<String, HashMap<String, ArrayList<String[]>>> querySections(String regUrl, String[] sections) {
        HashMap<String, HashMap<String, ArrayList<String[]>>> listRegs = new HashMap<String, HashMap<String, ArrayList<String[]>>>() ;

        try {
            if (sections != null && sections.length > 0) {
                for (String section : sections) {
                    // Full-width spaces (U+3000) are removed and the code is trimmed before it
                    // goes into the query string.
                    final String url = "http://m.hospital.example:8080/MobileWeb/register/regfindsect0.do?sect=" + section.replaceAll("\u3000","").trim() ;
                    // execute(...).get() waits for the background fetch to finish. A null result
                    // (an IOException in fetchUrl) or an empty one skips the section.
                    String message = (String) new HttpFetchTask().execute(url).get();
                    if (message != null && message.length() > 0) {
                        for (String regItem : message.split("\n")) {
                            // Skips lines with no comma, or with a comma only at position 0.
                            if (regItem.lastIndexOf(",") > 0) {
                                // The pattern ",\\s*" also drops spaces after commas, so "a, b,c"
                                // gives ["a","b","c"].
                                String [] tmpItems = regItem.split(",\\s*") ;
                                // Lines with fewer than nine fields or a blank first field are
                                // ignored. Fields after the ninth are dropped by the copy below.
                                if (tmpItems.length >= 9 && tmpItems[0].trim().length() > 0) {
                                    if (! listRegs.containsKey(tmpItems[0])) {
                                        // Creates the inner map the first time a first-field key
                                        // appears, so the later get() calls never return null.
                                        listRegs.put(tmpItems[0], new HashMap<String, ArrayList<String[]>>()) ;
                                    }
                                    if (! listRegs.get(tmpItems[0]).containsKey(tmpItems[2])) {
                                        listRegs.get(tmpItems[0]).put(tmpItems[2], new ArrayList<String[]>()) ;
                                    }
                                    // Keeps exactly the first nine fields. searchDoctor reads
                                    // indexes 0, 2, 3, 4, 5 and 6 of these rows.
                                    listRegs.get(tmpItems[0]).get(tmpItems[2]).add(new String[] {tmpItems[0], tmpItems[1], tmpItems[2], tmpItems[3], tmpItems[4], tmpItems[5], tmpItems[6], tmpItems[7], tmpItems[8]}) ;
                                }
                            }
                        }
                    }

                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (Throwable t) {
        }

        return listRegs ;
    }

    /**
     * Runs two request levels for each section. GetDoctor.ashx lists records with STAMPID values,
     * then GetRegCond.ashx is called once per STAMPID, so a section costs one plus its doctor
     * count in waited requests. Each schedule record becomes a 9-field row laid out like the
     * querySections rows.
     */
    private HashMap<String, HashMap<String, ArrayList<String[]>>> querySchedules(String regUrl, String[] sections,
                                                                                   String roomarea) {
        HashMap<String, HashMap<String, ArrayList<String[]>>> listRegs = new HashMap<String, HashMap<String, ArrayList<String[]>>>() ;

        try {
            if (sections != null && sections.length > 0) {
                for (String section : sections) {
                    // substring(1) drops the first character of the section code. An empty code
                    // throws here, and the Throwable catch below ends the loop.
                    final String url2 = regUrl + "/GetDoctor.ashx?OPDSECTION="+section.substring(1)+"&HOSPAREA=1";
                    String message = (String) new HttpFetchTask().execute(url2).get();
                    if(message != null && message.length() > 0) {
                        JSONObject jBody = new JSONObject(message);
                        // A missing "RECORDS" array makes getJSONArray throw JSONException, which
                        // ends all remaining sections through the catch-all.
                        JSONArray list = jBody.getJSONArray("RECORDS");
                        for (int i = 0; i < list.length(); i++) {
                            String regItem = (String) new HttpFetchTask().execute(regUrl + "/GetRegCond.ashx?OPDSECTION="+section.substring(1)+"&HOSPAREA=1&STAMPID="+list.getJSONObject(i).getString("STAMPID")).get();
                            if(regItem != null && regItem.length() > 0) {
                                JSONObject jSch = new JSONObject(regItem);
                                JSONArray listSch = jSch.getJSONArray("RECORDS");
                                for (int j = 0; j < listSch.length(); j++) {
                                    // OPDTIMEFLAG A/P/N maps to time section 0/1/2
                                    String flagNo = "0" ;
                                    if ("A".equalsIgnoreCase(listSch.getJSONObject(j).getString("OPDTIMEFLAG"))) {
                                        flagNo = "0" ;
                                    } else if ("P".equalsIgnoreCase(listSch.getJSONObject(j).getString("OPDTIMEFLAG"))) {
                                        flagNo = "1" ;
                                    } else if ("N".equalsIgnoreCase(listSch.getJSONObject(j).getString("OPDTIMEFLAG"))) {
                                        flagNo = "2" ;
                                    }

                                    // Row layout: [0] OPDDATE, [1] the raw OPDTIMEFLAG, [2] flagNo
                                    // plus the section without its first character (flag "P" and
                                    // section "S12" give "112"), [3] OPDROOM, [4] STAMPID, [5]
                                    // OPDDRNMC with " (滿)" appended when ROOMSTATUS is "1" or "2",
                                    // [6] roomarea, [7] empty, [8] ROOMSTATUS.
                                    String [] tmpItems = {  listSch.getJSONObject(j).getString("OPDDATE") , listSch.getJSONObject(j).getString("OPDTIMEFLAG"),
                                                            flagNo+section.substring(1) ,
                                                                                                             listSch.getJSONObject(j).getString("OPDROOM"),
                                                            listSch.getJSONObject(j).getString("STAMPID"),   listSch.getJSONObject(j).getString("OPDDRNMC")
                                                                    +( "1".equalsIgnoreCase(listSch.getJSONObject(j).getString("ROOMSTATUS"))
                                                                    || "2".equalsIgnoreCase(listSch.getJSONObject(j).getString("ROOMSTATUS")) ? " (滿)":""),
                                                                                                             roomarea, "" , listSch.getJSONObject(j).getString("ROOMSTATUS") } ;
                                    // Rows whose OPDDATE is blank are dropped. Others are grouped
                                    // by date and then by the [2] key, as in querySections.
                                    if (tmpItems.length >= 9 && tmpItems[0].trim().length() > 0) {
                                        if (! listRegs.containsKey(tmpItems[0])) {
                                            listRegs.put(tmpItems[0], new HashMap<String, ArrayList<String[]>>()) ;
                                        }
                                        if (! listRegs.get(tmpItems[0]).containsKey(tmpItems[2])) {
                                            listRegs.get(tmpItems[0]).put(tmpItems[2], new ArrayList<String[]>()) ;
                                        }
                                        listRegs.get(tmpItems[0]).get(tmpItems[2]).add(new String[] {tmpItems[0], tmpItems[1], tmpItems[2], tmpItems[3], tmpItems[4], tmpItems[5], tmpItems[6], tmpItems[7], tmpItems[8]}) ;
                                    }

                                }
                            }

                        }
                    }
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (Throwable t) {
        }

        return listRegs ;
    }

    /**
     * Turns each record into a map for the shared result layout. Fields used: [1] time-slot digit,
     * [2] section name, [3] room, [4] doctor, [5] number, [7] date as yyyyMMdd, [8] address.
     * Records need at least nine fields, or indexing throws.
     */
    private void showRegResults() {
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyyMMdd") ;
        ArrayList<HashMap<String, ?>> listRegResults = new ArrayList<HashMap<String, ?>>() ;
        HashMap<String, String> map1 = new HashMap<String, String>() ;
        for (String regItem : resultStrings) {
            // ",\\s*" matches the separator the cancel and push handlers use, so their field
            // indexes match the ones here.
            String [] tmpItems = regItem.split(",\\s*") ;
            HashMap<String, String> map = new HashMap<String, String>();
            // The whole record is kept as rawData. The button handlers split it again from the row
            // view.
            map.put("rawData", regItem) ;
            map.put("sectName", tmpItems[2]) ;
            // The first character of field 1 is treated as a digit and used as an index: '0' picks
            // entry 0 of R.array.regTimeSec, '2' picks entry 2. A non-digit or a value past the
            // array length throws.
            map.put("regTimeSec", getResources().getStringArray(R.array.regTimeSec)[(int)(tmpItems[1].charAt(0) - '0')]) ;
            map.put("room", tmpItems[3]) ;
            map.put("doc", tmpItems[4]) ;
            try {
                Calendar cal = Calendar.getInstance();
                cal.setTime(sdfDate.parse(tmpItems[7]));
                // Calendar.MONTH is zero-based, so the first month picks regMonthTC entry 0.
                // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 gives regWeekTC indexes
                // 0 to 6.
                map.put("resultMonth", getResources().getStringArray(R.array.regMonthTC)[cal.get(Calendar.MONTH)]) ;
                map.put("resultDate", String.valueOf(cal.get(Calendar.DATE))) ;
                map.put("resultWeekName", getResources().getStringArray(R.array.regWeekTC)[cal.get(Calendar.DAY_OF_WEEK) - 1]) ;
            } catch (ParseException e) {
                // If the date cannot be parsed, the raw field is shown as the day, with month and
                // weekday left blank.
                map.put("resultMonth", "") ;
                map.put("resultDate", tmpItems[7]) ;
                map.put("resultWeekName", "") ;
            }
            map.put("regNo", tmpItems[5]) ;
            // Shortens the address for display by removing one character and rewriting two place
            // phrases. Only the split copy changes, so rawData and resultStrings keep the original
            // text.
            tmpItems[8] = tmpItems[8].replaceAll("第","").replaceAll("湖畔門診","湖畔").replaceAll("急診室中正樓","中正樓急診");
            map.put("addr", tmpItems[8]) ;
            listRegResults.add(map) ;
        }

        // The key array and the view-id array pair up by position ("rawData" goes to
        // rawDataTextView, "addr" to resultAddr, and so on), so both must stay in the same order.
        ResultAdapter adapter = new ResultAdapter(QueryRegResultMainActivity.this, listRegResults, hospital, action, R.layout.query_reg_result_layout
                , new String[] {"rawData", "sectName", "resultMonth", "resultDate", "resultWeekName", "regTimeSec", "room", "doc", "regNo", "addr"}
                , new int[] {R.id.rawDataTextView, R.id.resultSectName, R.id.resultMonth, R.id.resultDate, R.id.resultWeekName, R.id.regTimeSec, R.id.resultRoom, R.id.resultDoc, R.id.resultRegNo, R.id.resultAddr}) ;
        resultListView.setAdapter(adapter);
    }

    /**
     * Exam-record version of showRegResults, using the same layout and keys. Fields: [0]
     * department code, [1] date as year-month-day with an offset year, [2] time text shown in the
     * time-slot view, [3] number, [4] room label, [5] shown as the room.
     */
    private void showExamResults() {
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyyMMdd") ;

        ArrayList<HashMap<String, ?>> listExamResults = new ArrayList<HashMap<String, ?>>() ;
        HashMap<String, String> map1 = new HashMap<String, String>() ;
        for (String regItem : resultStrings) {
            String [] tmpItems = regItem.split(",\\s*") ;
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("rawData", regItem) ;
            // The code "RAD" (any case, after trim) is shown as a fixed department name. Any other
            // code is shown as is.
            map.put("sectName", "RAD".equalsIgnoreCase(tmpItems[0].trim()) ? "放射線部" : tmpItems[0].trim()) ;
            map.put("regTimeSec", tmpItems[2]) ;
            map.put("room", tmpItems[5]) ;
            map.put("doc", "") ;
            Calendar cal = Calendar.getInstance();
            // Adds 1911 to the first dash field for the year and subtracts 1 from the month, since
            // Calendar months are zero-based, so month field 3 becomes index 2. The three-argument
            // set keeps the current time of day, but only date fields are read afterwards.
            cal.set(Integer.parseInt(tmpItems[1].split("\\-")[0]) + 1911, Integer.parseInt(tmpItems[1].split("\\-")[1]) - 1, Integer.parseInt(tmpItems[1].split("\\-")[2]));

            map.put("resultMonth", getResources().getStringArray(R.array.regMonthTC)[cal.get(Calendar.MONTH)]) ;
            map.put("resultDate", String.valueOf(cal.get(Calendar.DATE))) ;
            map.put("resultWeekName", getResources().getStringArray(R.array.regWeekTC)[cal.get(Calendar.DAY_OF_WEEK) - 1]) ;
            map.put("regNo", tmpItems[3].trim()) ;
            String tmpAddr = "" ;
            // Only RAD records get an address: a fixed location, plus the room label when field 4
            // is non-empty. Other departments show an empty address.
            if ("RAD".equalsIgnoreCase(tmpItems[0].trim())) {
                tmpAddr += "中正樓二樓" ;
                if (tmpItems[4] != null && tmpItems[4].length() > 0) {
                    tmpAddr += "，室別：" + tmpItems[4] ;
                }
            }
            map.put("addr", tmpAddr) ;
            listExamResults.add(map) ;
        }

        ResultAdapter adapter = new ResultAdapter(QueryRegResultMainActivity.this, listExamResults, hospital, action, R.layout.query_reg_result_layout
                , new String[] {"rawData", "sectName", "resultMonth", "resultDate", "resultWeekName", "regTimeSec", "room", "doc", "regNo", "addr"}
                , new int[] {R.id.rawDataTextView, R.id.resultSectName, R.id.resultMonth, R.id.resultDate, R.id.resultWeekName, R.id.regTimeSec, R.id.resultRoom, R.id.resultDoc, R.id.resultRegNo, R.id.resultAddr}) ;
        resultListView.setAdapter(adapter);
    }

    /**
     * Looks up schedules for the parcel's section codes, then copies the first matching row into
     * regParcel's picked fields. A network failure, or an empty schedule map, shows a dialog that
     * closes the activity. The section string is expected to look like "[a, b]": the brackets are
     * stripped and it is split on commas.
     */
    public void searchDoctor(QueryParcel regParcel) {
        if (isNetworkAvailable()) {
            HashMap<String, HashMap<String, ArrayList<String[]>>> listRegs = new HashMap<String, HashMap<String, ArrayList<String[]>>>() ;

            if ("quavivel".equalsIgnoreCase(hospital)) {
                String url = "" ;
                // The quavivel path reads the plain-text feed through querySections. Every other
                // hospital goes through querySchedules using its resource URL.
                listRegs = querySections(url, regParcel.getSectCodes().replaceAll("\\[", "").replaceAll("\\]", "").split(",\\s*"));
            } else {
                Resources allResources = getResources();
                // getIdentifier returns 0 when no "hospitalURL_<code>" string exists, and
                // getString(0) then throws Resources.NotFoundException.
                int resource_id = allResources.getIdentifier("hospitalURL_"+hospital,
                        "string", getPackageName()) ;
                String url = allResources.getString(resource_id) ;
                listRegs = querySchedules(url, regParcel.getSectCodes().replaceAll("\\[","").replaceAll("\\]","").split(",\\s*"), regParcel.getRoomArea());
            }

            boolean isGotDoctor = false ;
            if (listRegs != null && listRegs.size() > 0) {
                SimpleDateFormat sdfDate = new SimpleDateFormat("yyyyMMdd");
                // With a null doctor name, nothing is picked and no dialog is shown.
                if (regParcel.getDocName() != null) {
                    for (String regDate : listRegs.keySet()) {
                        for (String regRoom : listRegs.get(regDate).keySet()) {
                            for (String[] regInfo : listRegs.get(regDate).get(regRoom)) {
                                // Match rule: a doctor name starting with "排班醫師" accepts any row.
                                // Otherwise a row matches when its [4] starts with the parcel's
                                // doctor id or its [5] starts with the doctor name, so an empty id
                                // matches every row. HashMap iteration order is unspecified, so
                                // "first" is not the earliest date.
                                if (regParcel.getDocName().startsWith("排班醫師") || regInfo[4].startsWith(regParcel.getDocId())
                                        || regInfo[5].startsWith(regParcel.getDocName())) {
                                    try {
                                        regParcel.setPickedRoom(regInfo[3]) ;
                                        // Keeps the text before the first "(", which removes the
                                        // "(滿)" marker querySchedules may have added.
                                        regParcel.setPickedDocName(regInfo[5].split("\\(")[0]) ;
                                        regParcel.setPickedDocId(regInfo[4]) ;
                                        // The date is parsed as yyyyMMdd to epoch milliseconds at
                                        // local midnight. A parse failure is logged and the search
                                        // moves on to the next row.
                                        regParcel.setPickedTime(sdfDate.parse(regInfo[0]).getTime());
                                        regParcel.setPickedDate(regInfo[0]);
                                        regParcel.setPickedSect(regInfo[2]);
                                        // In querySchedules rows, [6] is the roomarea passed in.
                                        // In querySections rows, it is the seventh server field.
                                        regParcel.setPickedRoomArea(regInfo[6]) ;
                                        isGotDoctor = true ;
                                        // This break leaves only the innermost loop. The
                                        // isGotDoctor checks below break the room and date loops
                                        // in turn.
                                        break ;
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            if (isGotDoctor) break ;
                        }
                        if (isGotDoctor) break ;
                    }
                }
            } else {
                // Shown only when the schedule map is empty. Confirming it finishes the activity.
                new AlertDialog.Builder(this)
                        .setTitle("無可看診醫師")
                        .setMessage("連續28天內無可看診醫師！")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                finish();
                            }
                        })
                        .create().show();
            }
        } else {
            // Shown when isNetworkAvailable fails. Its button also finishes the activity.
            new AlertDialog.Builder(this)
                    .setTitle("網路連線異常")
                    .setMessage("網路連線異常，請確認網路連線後重新啟動")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            finish();
                        }
                    })
                    .create().show();
        }

    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Finishes this activity before branching, so it closes for every drawer item, including
        // IDs that match no branch.
        finish();
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Each target gets the current hospital code, and some get an action extra the target
        // reads. The flags bring an existing instance forward instead of stacking a new copy.
        if (id == R.id.nav_camera) {
            Intent intent = new Intent(this, QueryRegMainActivity.class);
            Bundle mBundle = new Bundle();
            mBundle.putString("hospital", hospital) ;
            mBundle.putString("action", "query") ;
            intent.putExtras(mBundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP) ;
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        } else if (id == R.id.nav_gallery) {
            Intent intent = new Intent(this, PatientInfoMainActivity.class);
            Bundle mBundle = new Bundle();
            mBundle.putString("hospital", hospital) ;
            mBundle.putString("action", "find") ;
            intent.putExtras(mBundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP) ;
            // NO_HISTORY also keeps the patient-info screen out of the back stack once the user
            // leaves it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY) ;
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        } else if (id == R.id.nav_slideshow) {
            Intent intent = new Intent(this, ProgressMainActivity.class);
            Bundle mBundle = new Bundle();
            mBundle.putString("hospital", hospital) ;
            intent.putExtras(mBundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP) ;
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        } else if (id == R.id.nav_quit) {
            // Quit returns to MainActivity with only CLEAR_TOP, which clears activities above it
            // in the task.
            finish();
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Bundle mBundle = new Bundle();
            mBundle.putString("hospital", hospital) ;
            intent.putExtras(mBundle);
            startActivity(intent);
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Called on the drawer with Gravity.START whichever item was chosen.
        drawer.f(Gravity.START);
        return true;
    }

    /**
     * Confirms and sends a remote cancel for the record in the tapped row. The record is read from
     * the second child of the first child of the button's grandparent layout, expected to be the
     * rawData text. The view's tag must be an Integer index into resultStrings.
     */
    public void btnCancelClickHandler(final View view) {
        LinearLayout resultItemLayer = (LinearLayout) view.getParent().getParent() ;
        LinearLayout itemHeaderLayer = (LinearLayout) resultItemLayer.getChildAt(0) ;
        TextView v = (TextView) itemHeaderLayer.getChildAt(1) ;

        final String s = v.getText().toString();
        final String[] items = s.split(",\\s*");
        String strSect = "" ;
        // Turns the slot digit into morning, afternoon or night text for the message. Other digits
        // leave it empty.
        switch ((int)(items[1].charAt(0) - '0')) {
            case 0:
                strSect = "上午" ;
                break ;
            case 1:
                strSect = "下午" ;
                break ;
            case 2:
                strSect = "夜間" ;
                break ;
            default:
                break ;
        }

        String dateStr = "" ;
        SimpleDateFormat sdfDate2 = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyyMMdd");
        try {
            // Reformats the yyyyMMdd field as yyyy-MM-dd. If parsing fails, dateStr stays empty
            // and the dialog still opens.
            dateStr = sdfDate2.format(sdfDate.parse(items[7])) ;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        new AlertDialog.Builder(QueryRegResultMainActivity.this)
                .setTitle("確認要取消掛號紀錄？")
                .setMessage("確認要取消\n\n"+dateStr+" "+strSect+" "+items[2]+"，\n"+items[3]+" "+items[4]+("排班醫師".equalsIgnoreCase(items[4]) ? " " :"醫師 ")+" 第"+items[5]+"號 \n\n此筆掛號紀錄？")
                .setPositiveButton("確認取消掛號", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        if (isNetworkAvailable()) {
                            try {
                                String rspMessage = "" ;
                                if ("quavivel".equalsIgnoreCase(hospital)) {
                                    // A record whose field 8 is "初診先報到" uses the firstremove
                                    // endpoint, which also takes the sequence number from field 5.
                                    // All others use remove. In both, the patient id is the
                                    // record's last field.
                                    if ("初診先報到".equalsIgnoreCase(items[8])) {
                                        final String url = "http://m.hospital.example:8080/MobileWeb/register/firstremove.do?date=" + items[7] + "&id=" + items[items.length-1] + "&sect=" + items[1] + "&room=" + items[3] + "&seqNo=" + items[5];
                                        rspMessage = (String) new HttpFetchTask().execute(url).get();
                                    } else {
                                        final String url = "http://m.hospital.example:8080/MobileWeb/register/remove.do?date=" + items[7] + "&id=" + items[items.length-1] + "&sect=" + items[1] + "&room=" + items[3] ;
                                        rspMessage = (String) new HttpFetchTask().execute(url).get();
                                    }

                                    // A reply shorter than four characters after trimming, null,
                                    // or with an unknown code shows the generic failure text.
                                    Toast.makeText(QueryRegResultMainActivity.this, "執行情形：" +
                                            (rspMessage != null && rspMessage.trim().length() >= 4 && resultMessages.containsKey(rspMessage.trim().substring(0, 4)) ? resultMessages.get(rspMessage.trim().substring(0, 4)) : "無法執行取消掛號！")
                                            , Toast.LENGTH_SHORT).show();

                                    if (rspMessage != null && rspMessage.trim().length() >= 4 && "OK10".equalsIgnoreCase(rspMessage.trim().substring(0,4))) {
                                        // Cancel success. You need to remove this registration from list view.
                                        resultStrings.remove((int)((Integer) view.getTag()));
                                        if (resultStrings.size() > 0) {
                                            if ("examfind".equalsIgnoreCase(action)) {
                                                showExamResults();
                                            } else {
                                                showRegResults();
                                            }
                                        } else {
                                            // When the last record is cancelled the activity
                                            // closes instead of showing an empty list.
                                            finish();
                                        }
                                    }
                                } else {
                                    Resources allResources = getResources();
                                    int resource_id = allResources.getIdentifier("hospitalURL_" + hospital,
                                            "string", getPackageName());
                                    final String url2 = allResources.getString(resource_id);
                                    // Non-quavivel hospitals are handled only when the resource
                                    // URL starts with "http". Otherwise the tap does nothing after
                                    // the dialog closes.
                                    if (url2.startsWith("http")) {
                                        String flagNo = "" ;
                                        // Reverses the querySchedules mapping: slot digit 0, 1 or
                                        // 2 becomes A, P or N. Any other digit sends an empty
                                        // OPDTIMEFLAG.
                                        if( (int)(items[1].charAt(0) - '0') == 0){
                                            flagNo = "A" ;
                                        }else if( (int)(items[1].charAt(0) - '0') == 1){
                                            flagNo = "P" ;
                                        }else if( (int)(items[1].charAt(0) - '0') == 2){
                                            flagNo = "N" ;
                                        }

                                        // Field 6 is sent as BIRTHDT. The section is field 1
                                        // without its first character, which undoes the flag digit
                                        // prefix added in querySchedules.
                                        final String url3 = url2 + "/CancelReservation.ashx?IDNO=" + items[items.length-1] + "&BIRTHDT=" + items[6] + "&OPDDATE=" + items[7]
                                                + "&OPDSECTION="+items[1].substring(1)+"&OPDROOM=" + items[3] + "&OPDTIMEFLAG="+ flagNo+"&HOSPAREA=1";

                                        String message = (String) new HttpFetchTask().execute(url3).get();
                                        if(message != null && message.length() > 0) {
                                            try {
                                                JSONObject jResult = new JSONObject(message);
                                                // Success means SRESULT equals "true" in any case. A
                                                // missing SRESULT throws JSONException, which is
                                                // only logged, with no toast.
                                                String result = "true".equalsIgnoreCase(jResult.getString("SRESULT")) ? "執行成功：已取消"+items[7]+"預約掛號！" : "無法執行取消掛號！" ;
                                                Toast.makeText(QueryRegResultMainActivity.this, "執行情形：" + result, Toast.LENGTH_SHORT).show();
                                                if ("true".equalsIgnoreCase(jResult.getString("SRESULT"))) {
                                                    // Cancel success. You need to remove this registration from list view.
                                                    resultStrings.remove((int)((Integer) view.getTag()));
                                                    if (resultStrings.size() > 0) {
                                                        if ("examfind".equalsIgnoreCase(action)) {
                                                            showExamResults();
                                                        } else {
                                                            showRegResults();
                                                        }
                                                    } else {
                                                        finish();
                                                    }
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }

                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            } catch (ExecutionException e) {
                                e.printStackTrace();
                            }
                        } else {
                            new AlertDialog.Builder(QueryRegResultMainActivity.this)
                                    .setTitle("網路連線異常")
                                    .setMessage("網路連線異常，請確認網路連線後重新啟動")
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            finish();
                                        }
                                    })
                                    .create().show();
                        }

                    }
                })
                .setNegativeButton("放棄動作", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    /**
     * Deletes the local regresult rows that match the tapped record's patient, section code, room,
     * hospital and date. It works only on the database and does not touch the list or the server.
     */
    public void btnDelDBRegClickHandler(final View view) {
        LinearLayout resultItemLayer = (LinearLayout) view.getParent().getParent() ;
        LinearLayout itemHeaderLayer = (LinearLayout) resultItemLayer.getChildAt(0) ;
        TextView v = (TextView) itemHeaderLayer.getChildAt(1) ;

        final String s = v.getText().toString();
        final String[] items = s.split(",\\s*");
        final SimpleDateFormat sdfDate0 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss") ;
        final SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd") ;
        final SimpleDateFormat sdfDate2 = new SimpleDateFormat("yyyyMMdd") ;

        // Opens the writable database on first use. onDestroy closes it.
        if (database == null) database = dbHelper.getWritableDatabase();

        try {
            // The yyyyMMdd field is rewritten as yyyy-MM-dd to compare with SQLite's
            // date(regDate). The patient id (last field) is compared in its IdCodec.encode form,
            // matching how userId is stored. A ParseException skips both the query and the delete.
            Cursor cursor = database.rawQuery("SELECT _ID, regClassNo , regClassName , userId , userBirth , sectCode , sectName , sectRoom , docId , docName , " +
                    "regNo , regDate , hospital, phoneNum, posttime , currenttime , note   FROM regresult " +
                    " WHERE userId = ? " +
                    " AND sectCode = ? AND sectRoom = ? " +
                    " AND hospital = ?  " +
                    " AND date(regDate) = '"+sdfDate.format(sdfDate2.parse(items[7]))+"'  " +
                    " ORDER BY _ID DESC", new String[] {IdCodec.encode(items[items.length-1]), items[1], items[3], hospital});
            // The query only checks that a match exists. The delete then repeats the same
            // conditions as bound arguments.
            if (cursor.getCount() > 0) {
                long aff = database.delete("regresult", "  userId = ? " +
                        " AND sectCode = ? AND sectRoom = ? " +
                        " AND hospital = ? AND date(regDate) = ? ",
                        new String[] {IdCodec.encode(items[items.length-1]), items[1], items[3], hospital, sdfDate.format(sdfDate2.parse(items[7]))});
                // The toast appears only when at least one row was removed.
                if (aff > 0) {
                    Toast.makeText(QueryRegResultMainActivity.this, "已刪除！", Toast.LENGTH_SHORT).show();
                }
            }

            cursor.close() ;
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    /**
     * Turns arrival push notices on or off for the tapped record, and only for "quavivel" or a
     * null hospital. The tag is read as "position, flag": a non-zero flag saves the notice and
     * zero removes it. The device ID is sent as phoneNum.
     */
    public void btnGcmClickHandler(final View view) {
        if (hospital == null || "quavivel".equalsIgnoreCase(hospital)) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED &&
                    !ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.READ_PHONE_STATE)) {

                // The permission request runs asynchronously and the code carries on at once.
                // Until permission is granted, getDeviceId throws SecurityException, which is
                // caught, and phoneNum stays empty.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_PHONE_STATE},
                        1);
            }

            TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);

            String uuid = "";
            try {
                uuid = (tm != null && tm.getDeviceId() != null && tm.getDeviceId().length() > 0) ? tm.getDeviceId() : "" ;
            } catch (SecurityException se) {
            }

            LinearLayout resultItemLayer = (LinearLayout) view.getParent().getParent();
            LinearLayout itemHeaderLayer = (LinearLayout) resultItemLayer.getChildAt(0);
            final TextView v = (TextView) itemHeaderLayer.getChildAt(1);
            final String s = v.getText().toString();
            final String[] items = s.split(",\\s*");
            final String phoneNum = uuid;
            new AlertDialog.Builder(QueryRegResultMainActivity.this)
                    .setTitle("您要將此掛號" + ((Integer.parseInt(view.getTag().toString().split(",\\s*")[1]) != 0) ? "設定" : "取消") + "到診推播通知？")
                    .setPositiveButton("" + ((Integer.parseInt(view.getTag().toString().split(",\\s*")[1]) != 0) ? "設定" : "取消") + "到診推播通知", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            if (isNetworkAvailable()) {
                                try {
                                    int pos = Integer.parseInt(view.getTag().toString().split(",\\s*")[0]);
                                    int checkIt = Integer.parseInt(view.getTag().toString().split(",\\s*")[1]);

                                    String rspMessage = "";
                                    if (checkIt != 0) {
                                        // gcmsave and gcmremove take the same parameters: date
                                        // field 7, the last field as id, the slot field, the room
                                        // field and the device ID.
                                        final String url = "http://m.hospital.example:8080/MobileWeb/register/gcmsave.do?date=" + items[7] + "&id=" + items[items.length - 1] + "&sect=" + items[1] + "&room=" + items[3] + "&phoneNum=" + phoneNum;
                                        rspMessage = (String) new HttpFetchTask().execute(url).get();
                                    } else {
                                        final String url = "http://m.hospital.example:8080/MobileWeb/register/gcmremove.do?date=" + items[7] + "&id=" + items[items.length - 1] + "&sect=" + items[1] + "&room=" + items[3] + "&phoneNum=" + phoneNum;
                                        rspMessage = (String) new HttpFetchTask().execute(url).get();
                                    }

                                    Toast.makeText(QueryRegResultMainActivity.this, "" +
                                                    (rspMessage != null && !"OK".equalsIgnoreCase(rspMessage.trim().substring(0, 2)) ? "無法執行推播通知" : "已" + (checkIt != 0 ? "設定" : "取消") + "推播通知")
                                            , Toast.LENGTH_SHORT).show();

                                    // Success means the trimmed reply starts with "OK". The
                                    // record's field 10 then holds the device ID, or is emptied on
                                    // removal. The record must have at least eleven fields.
                                    if (rspMessage != null && "OK".equalsIgnoreCase(rspMessage.trim().substring(0, 2))) {
                                        StringBuffer sb = new StringBuffer();
                                        String[] resX = resultStrings.get(Integer.parseInt(view.getTag().toString().split(",\\s*")[0])).split(",\\s*");
                                        if (checkIt != 0) {
                                            resX[10] = phoneNum;
                                        } else {
                                            resX[10] = "";
                                        }
                                        // Joins the fields with bare commas, dropping the spaces
                                        // the split removed. The stored record stays readable by
                                        // ",\\s*" splits.
                                        for (int i = 0; i < resX.length; i++) {
                                            if (i == 0)
                                                sb.append(resX[i]);
                                            else
                                                sb.append("," + resX[i]);
                                        }

                                        // Writes the rebuilt record back at the tag position and
                                        // updates the row's raw text, then renders the whole list
                                        // again.
                                        resultStrings.set(Integer.parseInt(view.getTag().toString().split(",\\s*")[0]), sb.toString());

                                        v.setText(sb.toString());

                                        if ("examfind".equalsIgnoreCase(action)) {
                                            showExamResults();
                                        } else {
                                            showRegResults();
                                        }

                                        final SimpleDateFormat sdfDate0 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        final SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
                                        final SimpleDateFormat sdfDate2 = new SimpleDateFormat("yyyyMMdd");

                                        if (database == null) database = dbHelper.getWritableDatabase();

                                        try {
                                            // Uses the same lookup as btnDelDBRegClickHandler,
                                            // built from the rebuilt record. Matching rows get the
                                            // record's number and its new phoneNum value.
                                            Cursor cursor = database.rawQuery("SELECT _ID, regClassNo , regClassName , userId , userBirth , sectCode , sectName , sectRoom , docId , docName , regNo , regDate , hospital, phoneNum, posttime , currenttime , note  FROM regresult " +
                                                    " WHERE userId = ? " +
                                                    " AND sectCode = ? AND sectRoom = ? " +
                                                    " AND hospital = ?  " +
                                                    " AND date(regDate) = '" + sdfDate.format(sdfDate2.parse(resX[7])) + "'  " +
                                                    " ORDER BY _ID DESC", new String[]{IdCodec.encode(resX[resX.length - 1]), resX[1], resX[3], hospital});

                                            if (cursor.getCount() > 0) {
                                                ContentValues values = new ContentValues();
                                                values.put("regNo", resX[5]);
                                                values.put("phoneNum", resX[10]);

                                                long aff = database.update("regresult", values, "  userId = ? " +
                                                        " AND sectCode = ? AND sectRoom = ? " +
                                                        " AND hospital = ? AND date(regDate) = ? ",
                                                        new String[]{IdCodec.encode(resX[resX.length - 1]), resX[1], resX[3], hospital, sdfDate.format(sdfDate2.parse(resX[7]))});
                                            }
                                            cursor.close();
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                } catch (ExecutionException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                new AlertDialog.Builder(QueryRegResultMainActivity.this)
                                        .setTitle("網路連線異常")
                                        .setMessage("網路連線異常，請確認網路連線後重新啟動")
                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                        .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                finish();
                                            }
                                        }).create().show();
                            }
                        }
                    })
                    .setNegativeButton("離開", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    })
                    .create().show();
        }
    }

    /**
     * Opens a calendar-editor intent for the tapped registration after a confirm dialog. Nothing
     * happens when action is "dbfind".
     */
    public void btnGoogleCalClickHandler(final View view) {
        if (action == null || !"dbfind".equalsIgnoreCase(action)) {
            new AlertDialog.Builder(view.getContext())
                    .setTitle("將掛號資訊匯入Google行事曆")
                    .setMessage("")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // User clicked Cancel button.
                            dialog.dismiss();
                        }
                    }).setPositiveButton("確定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // User clicked OK button.
                    LinearLayout resultItemLayer = (LinearLayout) view.getParent().getParent();
                    LinearLayout itemHeaderLayer = (LinearLayout) resultItemLayer.getChildAt(0);
                    TextView v = (TextView) itemHeaderLayer.getChildAt(1);
                    final String s = v.getText().toString();
                    final String[] items = s.split(",\\s*");
                    java.util.Calendar beginTime = java.util.Calendar.getInstance();
                    java.util.Calendar endTime = java.util.Calendar.getInstance();

                    // Records with eleven or more fields set the times from the slot digit.
                    // Otherwise begin and end both stay at the moment of the tap.
                    if (items.length > 10) {

                        // Reads the date as yyyyMMdd by fixed substrings. month minus 1 below
                        // converts to Calendar's zero-based month.
                        int year = Integer.parseInt(items[7].substring(0, 4));
                        int month = Integer.parseInt(items[7].substring(4, 6));
                        int OPDDATE = Integer.parseInt(items[7].substring(6, 8));

                        if ((int) (items[1].charAt(0) - '0') == 0) {
                            // Slot 0 maps to 08:30 to 12:00, slot 1 to 13:30 to 17:00, and slot 2
                            // to 18:00 to 21:00. Any other digit leaves the current time. Seconds
                            // keep their current values, because the five-argument set does not
                            // change them.
                            beginTime.set(year, month - 1, OPDDATE, 8, 30);
                            endTime.set(year, month - 1, OPDDATE, 12, 0);
                        } else if ((int) (items[1].charAt(0) - '0') == 1) {
                            beginTime.set(year, month - 1, OPDDATE, 13, 30);
                            endTime.set(year, month - 1, OPDDATE, 17, 0);
                        } else if ((int) (items[1].charAt(0) - '0') == 2) {
                            beginTime.set(year, month - 1, OPDDATE, 18, 0);
                            endTime.set(year, month - 1, OPDDATE, 21, 0);
                        }
                    }

                    String pickedHospitalName = "";
                    // The hospital code picks an index into R.array.hospitalgroup, so the code
                    // order here must match the array order. An unknown code leaves the name
                    // empty.
                    String[] hosNames = getResources().getStringArray(R.array.hospitalgroup);
                    if("quavivel".equalsIgnoreCase(hospital)){
                        pickedHospitalName = hosNames[0];
                    }else if("tyvh".equalsIgnoreCase(hospital)){
                        pickedHospitalName = hosNames[1];
                    }else if("vhct".equalsIgnoreCase(hospital)){
                        pickedHospitalName = hosNames[2];
                    }else if("ysvh".equalsIgnoreCase(hospital)){
                        pickedHospitalName = hosNames[3];
                    }else if("savh".equalsIgnoreCase(hospital)){
                        pickedHospitalName = hosNames[4];
                    }else if("vhyl".equalsIgnoreCase(hospital)){
                        pickedHospitalName = hosNames[5];
                    }else if("vhtt".equalsIgnoreCase(hospital)){
                        pickedHospitalName = hosNames[6];
                    }else if("flvh".equalsIgnoreCase(hospital)){
                        pickedHospitalName = hosNames[7];
                    }

                    // ACTION_EDIT with the event item type, plus the title, description,
                    // beginTime, endTime, allDay and eventLocation extras, is the standard Android
                    // calendar insert form, handled by whatever calendar app is installed.
                    Intent intent = new Intent(Intent.ACTION_EDIT);
                    intent.setType("vnd.android.cursor.item/event");
                    intent.putExtra("title", pickedHospitalName+"看診" + items[2] + items[3] + "診");
                    intent.putExtra("description", pickedHospitalName+"看診" + items[2] + " 第" + items[3] + "診，醫師：" + items[4] + "就診號：" + items[5] + "號");
                    intent.putExtra("beginTime", beginTime.getTimeInMillis());
                    intent.putExtra("endTime", endTime.getTimeInMillis());
                    intent.putExtra("allDay", false);
                    if ("quavivel".equalsIgnoreCase(hospital)) {
                        // Only quavivel adds field 8, the address, to the location. Other
                        // hospitals use just the hospital name.
                        intent.putExtra("eventLocation", "範例醫療中心 " + items[8]);
                    } else {
                        intent.putExtra("eventLocation", pickedHospitalName);
                    }
                    startActivity(intent);
                }
            }).create().show();
        }
    }

    /**
     * Exam-record version of btnGoogleCalClickHandler, using the exam field layout. It is also
     * disabled for "dbfind".
     */
    public void btnGoogleCalExamClickHandler(final View view) {
        if (action == null || !"dbfind".equalsIgnoreCase(action)) {
            new AlertDialog.Builder(view.getContext())
                    .setTitle("將門診檢查資訊匯入Google行事曆")
                    .setMessage("")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // User clicked Cancel button.
                            dialog.dismiss();
                        }
                    }).setPositiveButton("確定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // User clicked OK button.
                    LinearLayout resultItemLayer = (LinearLayout) view.getParent().getParent();
                    LinearLayout itemHeaderLayer = (LinearLayout) resultItemLayer.getChildAt(0);
                    TextView v = (TextView) itemHeaderLayer.getChildAt(1);
                    final String s = v.getText().toString();
                    final String[] items = s.split(",\\s*");
                    java.util.Calendar beginTime = java.util.Calendar.getInstance();
                    java.util.Calendar endTime = java.util.Calendar.getInstance();

                    if (items.length > 5) {
                        // Same year-offset and zero-based month conversion as showExamResults. The
                        // time field is read as hour:minute.
                        int year = Integer.parseInt(items[1].split("\\-")[0]) + 1911;
                        int month = Integer.parseInt(items[1].split("\\-")[1]) - 1;
                        int OPDDATE = Integer.parseInt(items[1].split("\\-")[2]);
                        int hour = Integer.parseInt(items[2].split("\\:")[0]);
                        int minute = Integer.parseInt(items[2].split("\\:")[1]);
                        java.util.Calendar tempCal = java.util.Calendar.getInstance();
                        tempCal.set(year, month, OPDDATE, hour, minute);
                        // The event runs from 5 minutes before to 50 minutes after the booked
                        // time, so 14:00 gives 13:55 to 14:50. Calendar.add carries over hour and
                        // day limits, so 00:02 starts at 23:57 the day before.
                        tempCal.add(Calendar.MINUTE, -5);
                        beginTime.set(tempCal.get(Calendar.YEAR), tempCal.get(Calendar.MONTH), tempCal.get(Calendar.DAY_OF_MONTH), tempCal.get(Calendar.HOUR_OF_DAY), tempCal.get(Calendar.MINUTE));
                        tempCal.add(Calendar.MINUTE, 55);
                        endTime.set(tempCal.get(Calendar.YEAR), tempCal.get(Calendar.MONTH), tempCal.get(Calendar.DAY_OF_MONTH), tempCal.get(Calendar.HOUR_OF_DAY), tempCal.get(Calendar.MINUTE));
                    }

                    String pickedHospitalName = "";
                    String[] hosNames = getResources().getStringArray(R.array.hospitalgroup);
                    if("quavivel".equalsIgnoreCase(hospital)){
                        pickedHospitalName = hosNames[0];
                    }else if("tyvh".equalsIgnoreCase(hospital)){
                        pickedHospitalName = hosNames[1];
                    }else if("vhct".equalsIgnoreCase(hospital)){
                        pickedHospitalName = hosNames[2];
                    }else if("ysvh".equalsIgnoreCase(hospital)){
                        pickedHospitalName = hosNames[3];
                    }else if("savh".equalsIgnoreCase(hospital)){
                        pickedHospitalName = hosNames[4];
                    }else if("vhyl".equalsIgnoreCase(hospital)){
                        pickedHospitalName = hosNames[5];
                    }else if("vhtt".equalsIgnoreCase(hospital)){
                        pickedHospitalName = hosNames[6];
                    }else if("flvh".equalsIgnoreCase(hospital)){
                        pickedHospitalName = hosNames[7];
                    }

                    Intent intent = new Intent(Intent.ACTION_EDIT);
                    intent.setType("vnd.android.cursor.item/event");
                    intent.putExtra("title", pickedHospitalName+"門診檢查");
                    // The description shows field 5 as the exam item and field 3, the number, on a
                    // second line.
                    intent.putExtra("description", pickedHospitalName+"門診檢查項目：" + items[5] + "\n"+items[3]);
                    intent.putExtra("beginTime", beginTime.getTimeInMillis());
                    intent.putExtra("endTime", endTime.getTimeInMillis());
                    intent.putExtra("allDay", false);
                    if ("quavivel".equalsIgnoreCase(hospital)) {
                        intent.putExtra("eventLocation", "範例醫療中心 中正樓二樓");
                    } else {
                        intent.putExtra("eventLocation", pickedHospitalName);
                    }
                    startActivity(intent);
                }
            }).create().show();
        }
    }

    /**
     * Returns true only if an active network exists and a fixed probe page returns a non-empty
     * body. The probe runs on a background task, and this method waits for it.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            try {
                // Fixed probe page on the hospital host. Its content is not examined beyond being
                // non-empty.
                String urlString = "http://m.hospital.example/work_old.html"; // URL to call
                AsyncTask<String, Integer, String> execute = (AsyncTask<String, Integer, String>) new AsyncTask<String, Integer, String>() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                    }

                    protected void onProgressUpdate(Integer... progress) {
                        onProgress(progress);
                    }

                    public void onFetched(String htmlText) {
                    }

                    public void onProgress(Integer... progress) {
                        super.onProgressUpdate(progress);
                    }

                    @Override
                    protected String doInBackground(String... url) {
                        return fetchUrl(url);
                    }

                    protected void onPostExecute(String htmlText) {
                        onFetched(htmlText);
                    }

                    // Same request building as HttpFetchTask.fetchUrl, except that the body is
                    // kept only when response.c() is below 300.
                    protected String fetchUrl(String... url) {
                        String remoteText = null;
                        n client = new n();
                        // Both limits on the client are set to 3000 milliseconds.
                        client.b(3000, TimeUnit.MILLISECONDS);
                        client.a(3000, TimeUnit.MILLISECONDS);

                        p.a_2 builder = new p.a_2().a(url[0]); // url
                        // Arguments after the URL are read in key and value pairs, so their count
                        // must be even. The probe call passes only the URL.
                        if (url.length > 1) {
                            j formBuilder = new j(); // parameters
                            for (int i = 1; i < url.length; i += 2) {
                                formBuilder.a(url[i], url[i + 1]);
                            }
                            builder.a(formBuilder.a());
                        }
                        try {
                            r response = client.a(builder.a()).a();
                            remoteText = response.c() < 300 ? response.g().e() : null;
                        } catch (IOException e) {
                        }
                        return remoteText;
                    }
                }.execute(new String[]{urlString});

                // get() waits for doInBackground. A null result (IOException or a c() of 300 or
                // more) or an empty one counts as offline.
                String result = (String) execute.get();

                return result != null && result.length() > 0 ;
            } catch (InterruptedException e) {

            } catch (ExecutionException e) {
            }
        }
        // Reached when there is no connected or connecting network, or when the wait is
        // interrupted or fails.
        return false;
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Calls f on the drawer when g(Gravity.START) is true. Otherwise back finishes the
        // activity.
        if (drawer.g(Gravity.START)) {
            drawer.f(Gravity.START);
        } else {
            finish();
        }
    }

    /**
     * Restores the four state fields, preferring saved state over intent extras. It then renders
     * the list for the current action and sets up the toolbar, drawer, banner text and checked
     * drawer item.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query_reg_result_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Saved state is read first. Fields still null after this fall back to intent extras
        // below.
        if (savedInstanceState != null) {
            queryParcel = savedInstanceState.getParcelable("QueryRegParcelable") ;
            resultStrings = savedInstanceState.getStringArrayList("ResultStringArrayList") ;
            action = savedInstanceState.getString("action") ;
        }

        // getExtras() must be non-null whenever action is not in saved state.
        if (action == null ) action = getIntent().getExtras().getString("action");

        if (queryParcel == null) {
            queryParcel = getIntent().getExtras().getParcelable("QueryRegParcelable");
            // Missing extras fall back to an empty parcel and an empty list, so the render calls
            // below never see null.
            if (queryParcel == null) queryParcel = new QueryParcel();
        }

        if (resultStrings == null) {
            resultStrings = getIntent().getExtras().getStringArrayList("ResultStringArrayList");
            if (resultStrings == null) resultStrings = new ArrayList<String>() ;
        }

        if (savedInstanceState != null) {
            hospital = savedInstanceState.getString("hospital") ;
        } else {
            // On a first launch the "hospital" extra must be present, because toString() is called
            // on it directly.
            hospital = getIntent().getExtras().get("hospital").toString();
        }
        if (hospital == null) hospital = "quavivel" ;

        if (dbHelper == null) dbHelper = new DatabaseHelper(QueryRegResultMainActivity.this) ;

        resultListView = (ListView) findViewById(R.id.regResultListView);

        // "examfind" uses the exam layout. Every other action, "dbfind" included, is rendered as
        // registrations.
        if ("examfind".equalsIgnoreCase(action)) {
            showExamResults();
        } else {
            showRegResults();
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.a();

        TextView regResultTextView = (TextView) findViewById(R.id.regResultTextView);

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // "find" and the default branch show the missed-visit warning and check drawer entries 1
        // and 0. "examfind" and "dbfind" set a title and clear every checked item.
        if ("find".equalsIgnoreCase(action)) {
            regResultTextView.setText("※提醒您！因故無法到診請事先取消，若一個月內缺診3次(含)以上，停止當月預約掛號權，如欲掛號需親自臨櫃辦理。");
            navigationView.getMenu().getItem(1).setChecked(true);
            navigationView.setCheckedItem(R.id.nav_gallery);
        } else if ("examfind".equalsIgnoreCase(action)) {
            setTitle("門診排檢查詢");
            regResultTextView.setText("※提醒您！因故無法到診請事先取消。");
            for (int i=0; i<navigationView.getMenu().size(); i++) {
                navigationView.getMenu().getItem(i).setChecked(false);
            }
        } else if ("dbfind".equalsIgnoreCase(action)) {
            setTitle("我的紀錄");
            regResultTextView.setText("※此紀錄僅顯示最近六個月內，以此App掛號或查詢的紀錄。");
            for (int i=0; i<navigationView.getMenu().size(); i++) {
                navigationView.getMenu().getItem(i).setChecked(false);
            }
        } else {
            regResultTextView.setText("※提醒您！因故無法到診請事先取消，若一個月內缺診3次(含)以上，停止當月預約掛號權，如欲掛號需親自臨櫃辦理。");
            navigationView.getMenu().getItem(0).setChecked(true);
            navigationView.setCheckedItem(R.id.nav_camera);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.query_reg_result_main, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (database != null) database.close() ;
        if (dbHelper != null) dbHelper.close() ;
        database = null ;
        dbHelper = null ;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);
        queryParcel = savedState.getParcelable("QueryRegParcelable") ;
        resultStrings = savedState.getStringArrayList("ResultStringArrayList") ;
        hospital = savedState.getString("hospital") ;
        action = savedState.getString("action") ;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("QueryRegParcelable", queryParcel) ;
        outState.putStringArrayList("ResultStringArrayList", resultStrings) ;
        outState.putString("hospital", hospital) ;
        outState.putString("action", action) ;
    }

    /**
     * Background HTTP fetch used by every server call in this activity. Callers run
     * execute(...).get() and use the returned body directly, and onFetched is an empty hook on the
     * main thread.
     */
    public class HttpFetchTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected void onProgressUpdate(Integer... progress) {
            onProgress(progress) ;
        }

        public void onFetched(String htmlText) {
        }

        public void onProgress(Integer... progress) {
            super.onProgressUpdate(progress);
        }

        @Override
        protected String doInBackground(String... url) {
            return fetchUrl(url);
        }

        protected void onPostExecute(String htmlText) {
            onFetched(htmlText);
        }

        /**
         * Builds a request for url[0], adding form pairs from any further arguments. Returns the
         * body text, or null on IOException.
         */
        protected String fetchUrl(String... url) {
            String remoteText = null ;
            n client = new n();
            client.b(3000, TimeUnit.MILLISECONDS);
            client.a(3000, TimeUnit.MILLISECONDS);

            p.a_2 builder = new p.a_2().a(url[0]);
            if (url.length > 1) {
                j formBuilder = new j();
                // Arguments after the URL are taken as key, value pairs: (url, "k1", "v1") adds
                // one pair. An odd count would read past the array. Every call in this activity
                // passes only the URL.
                for (int i=1; i<url.length; i+=2) {
                    formBuilder.a(url[i], url[i+1]);
                }
                builder.a(formBuilder.a());
            }
            try {
                r response = client.a(builder.a()).a();
                // Unlike the probe in isNetworkAvailable, the body is returned whatever
                // response.c() is.
                remoteText = response.g().e();
            } catch (IOException ignored) {}
            return remoteText ;
        }
    }
}
