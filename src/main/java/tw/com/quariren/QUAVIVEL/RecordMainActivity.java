/*
 * Shows the user's recent local registration records for one hospital on a first tab and today's
 * consultation progress for those records on a second tab, and lets the user delete a record or
 * book again from it. onCreate reads the regresult table for the current hospital key into the
 * static recordDataset. For each record it then calls the constractListView builder chosen for
 * that hospital, which posts to the hospital's queue service and turns the reply into maps in the
 * static progressDataset. Two PlaceholderFragment pages bind the static recordAdapter and
 * progressAdapter, so the datasets, adapters, database handle and hospital key are shared static
 * state that onCreate must fill before the pages build. Re-booking runs buildQueryReg on a
 * background task: it fills a QueryRegParcelable from getRegData or getRegDataJSON, which wait on
 * HttpTask requests, and then opens the query screen.
 */
package tw.com.quariren.QUAVIVEL;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import gov.quavivel.util.KeyHelper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.ConnectionSpec;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.TlsVersion;

import org.json.JSONException;

import tw.com.quariren.QUAVIVEL.banner.RegNoteMsg;
import tw.com.quariren.QUAVIVEL.dao.DBHelper;
import tw.com.quariren.QUAVIVEL.oauth.OAuthParcelable;
import tw.com.quariren.QUAVIVEL.om.ProgressDivision;
import tw.com.quariren.QUAVIVEL.om.QueryRegParcelable;
import tw.com.quariren.QUAVIVEL.rx.service.WebAsyncExecutor;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.google.android.material.tabs.TabLayoutMediator;

import java.util.Arrays;

import unnamed.JsonFieldUtils;
import unnamed.MessageFormat;
import unnamed.JsonTextParser;
import unnamed.LabelFormatUtils;
import tw.com.quariren.QUAVIVEL.HostnameVerifierDispatcher;

/**
 * Drawer taps reach onNavigationItemSelected because onCreate registers the activity as the
 * NavigationView listener. Most shared state below is static so that the static
 * PlaceholderFragment, and handlers that only hold a view, can reach it without a reference to the
 * activity.
 */
public class RecordMainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Tab titles in page order: the records page first, the progress page second. Its length is
     * the pager's page count in getItemCount and the bound addTabInternal checks, so an added
     * title adds a page, which PlaceholderFragment renders as a progress page because any section
     * number other than 1 takes that branch.
     */
    private static final String[] fragmentNames = {"我的紀錄", "我的看診進度"};
    /**
     * Local registration rows for the current hospital, rebuilt by every onCreate from regresult.
     * The record adapter, the delete handler and the re-book handler read each String array by
     * index, so the field order set in onCreate must not change. Being static, the list is shared
     * by every instance and lives until the next onCreate clears it.
     */
    private static ArrayList<String[]> recordDataset = new ArrayList<>();
    /**
     * Progress rows, one map per clinic room, filled in onCreate by the constractListView builders
     * and refilled by the swipe refresh in showProgress. Every row has roomName, name, callNo,
     * address, sect and room. Rows built from the RETCODE/DATAS reply also carry nextType,
     * nextNum, nowType and nowNum, and some carry sectName. ProgressRecycleViewAdapter reads these
     * keys by name, so renaming a key means changing both sides.
     */
    private static ArrayList<Map<String, String>> progressDataset = new ArrayList<>();
    /**
     * Opened lazily in onCreate. The menu clean action and the row delete handler reopen it as
     * writable when it is null. onDestroy sets both fields to null, so the next creation asks
     * DBHelper for them again.
     */
    private static DBHelper dbHelper = null;
    private static SQLiteDatabase db = null;
    /**
     * Created in onCreate around the static datasets. PlaceholderFragment is a static class and
     * binds them through these fields, so a newer activity instance replaces what every page
     * shows.
     */
    private static RecordRecycleViewAdapter recordAdapter = null;
    private static ProgressRecycleViewAdapter progressAdapter = null;
    /**
     * Static so that PlaceholderFragment.onViewCreated can attach a TabLayoutMediator to the tabs
     * and pager that onCreate looked up.
     */
    private static TabLayout tabLayout;
    private static ViewPager2 mViewPager;
    /**
     * Main-looper handler created in onCreate before any progress query. The constractListView
     * builders send their failure messages to it, so it must exist before they run.
     */
    private Handler handler;
    private int orientation;
    /**
     * Posts the progress queries in the constractListView builders and hands each reply back as a
     * string. It is created in onCreate before those queries and closed in onDestroy.
     */
    private WebAsyncExecutor webExecutor;
    /**
     * Maps each hospital key to a base service address. It is filled once when the class loads,
     * and its keys are the same kind of value the hospital field holds.
     */
    public static HashMap<String, String> hospitalURLMap = new HashMap<>();
    /**
     * Current hospital key. onCreate takes it from saved state or from the launching intent and
     * falls back to quavivel. Nearly every branch in the activity, the page fragment and both
     * adapters compares it case-insensitively, and being static lets those nested readers see the
     * same value.
     */
    private static String hospital;

    /**
     * Pager adapter built in onCreate. The refresh listener sets it on the pager again through
     * getSectionsStateAdapter, which makes the pager rebuild its pages.
     */
    private FragmentStateAdapter mSectionsStateAdapter;
    /**
     * Shared OkHttp builder, created by the first HttpTask or isOnline2 run that finds it null.
     * Each run writes three-second timeouts and the connection specs onto it before building a
     * client, so a builder passed to setOkhttp3Builder keeps its other settings but has those
     * replaced.
     */
    private OkHttpClient.Builder okhttp3Builder;

    /**
     * Login state taken from the launching intent. Every navigation bundle forwards it, the
     * re-book handler passes it to the query screen, and onCreate shows its username in the drawer
     * header.
     */
    private OAuthParcelable oauthParcelable;
    private NavigationView navigationView;
    /**
     * Set in onCreate. Calling its onRefresh sets the pager adapter again and notifies it, so the
     * pages are rebuilt against the current static adapters.
     */
    private FragmentRefreshListener fragmentRefreshListener;

    static {

        // Runs once at class load; each key matches a hospital key that the hospital field can
        // hold.
        hospitalURLMap.put("quavivel", "https://m.quavivel.gov.tw:6443/MobileWeb");
        hospitalURLMap.put("tyvh", "https://clinic.tyvh.gov.tw/MSTrans/api/GetCall");
        hospitalURLMap.put("vhct", "https://webreg.vhct.gov.tw:443/VGHB12Services");
        hospitalURLMap.put("vhyl", "https://webreg-yl.vhyl.gov.tw:443/VGHB12Services");
        hospitalURLMap.put("ysvh", "https://internetservice.ysvh.gov.tw/webreg/VGHB12Services");
        hospitalURLMap.put("vhtt", "https://webreg-tt.vhyl.gov.tw:443/VGHB12Services");
        hospitalURLMap.put("savh", "https://internetservice.savh.gov.tw/webreg/VGHB12Services");
        hospitalURLMap.put("flvh", "https://webreg-fl.vhyl.gov.tw:443/VGHB12Services");
        hospitalURLMap.put("gandau", "https://www.gandau.gov.tw:443/IdxGp3/webreg/appws");

    }

    /**
     * Fills queryRegParcelable in place with the earliest bookable slot for its section codes and
     * doctor. The parcelable stays as the caller left it when the device is offline, when no rows
     * come back or when no slot matches. quavivel is queried through getRegData's text lines and
     * any other hospital through getRegDataJSON. Both return a map from date to slot code to lists
     * of nine-field rows, which is then scanned by ascending date. The method waits on network
     * calls through HttpTask.get, and the re-book handler calls it from a background task before
     * opening the query screen.
     */
    public void buildQueryReg(QueryRegParcelable queryRegParcelable) {
        if (isOnline()) {
            HashMap<String, HashMap<String, ArrayList<String[]>>> regData = new HashMap<>();
            if ("quavivel".equalsIgnoreCase(hospital)) {
                // The section code holds a bracketed list. For example, "[012, 013]" loses its
                // brackets and is split on a comma plus any spaces into "012" and "013", one
                // request per code.
                regData = getRegData("", queryRegParcelable.getSectCode().replaceAll("\\[", "").replaceAll("\\]", "").split(",\\s*"));
            } else {
                Resources res = getResources();
                // The base address comes from a string resource named hospitalURL_ followed by the
                // hospital key, such as hospitalURL_vhct. getIdentifier returns 0 when no such
                // resource exists and getString(0) then throws Resources.NotFoundException, so
                // every non-quavivel key needs that resource.
                int resID = res.getIdentifier("hospitalURL_" + hospital, "string", "tw.com.quariren.QUAVIVEL");
                String hospitalURL = res.getString(resID);
                regData = getRegDataJSON(hospitalURL, queryRegParcelable.getSectCode().replaceAll("\\[", "").replaceAll("\\]", "").split(",\\s*"), queryRegParcelable.getSectName());
            }

            if (regData != null && regData.size() > 0) {
                // Slot dates are yyyyMMdd text. Parsing them in GMT+8 stores regDate as the
                // millisecond start of that day in that zone, whatever the device's zone is.
                DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
                dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));

                // With no doctor on the parcelable no slot is chosen, and the parcelable keeps the
                // values the caller set.
                if (queryRegParcelable.getDoctor() != null) {
                    // The TreeMap copy orders the dates as strings, which for eight-digit yyyyMMdd
                    // text is also calendar order, so the first match found is on the earliest
                    // date. Within one date the slot codes come from a HashMap, so their order is
                    // not fixed.
                    for (String date : new TreeMap<>(regData).keySet()) {
                        for (String sect : regData.get(date).keySet()) {
                            for (String[] reg : regData.get(date).get(sect)) {
                                // A slot matches when the doctor text starts with the label 排班醫師,
                                // which lets every slot through, or when field 4 starts with the
                                // parcelable's docId, or when field 5 starts with the doctor text.
                                // The re-book handler sets both docId and doctor to the card's
                                // doctor name.
                                if ( queryRegParcelable.getDoctor().startsWith("排班醫師") ||
                                      reg[4].startsWith(queryRegParcelable.getDocId())
                                       || reg[5].startsWith(queryRegParcelable.getDoctor())
                                ) {
                                    try {
                                        // Copies the slot into the parcelable: room from field 3,
                                        // doctor and id from fields 5 and 4, the date as
                                        // milliseconds and as text from field 0, the slot code
                                        // from field 2 and the section name from field 6.
                                        queryRegParcelable.setRoom(reg[3]);
                                        // Keeps only the text before the first parenthesis, which
                                        // drops a suffix such as the " (滿)" mark getRegDataJSON
                                        // adds; "ABC (滿)" becomes "ABC " with its trailing space
                                        // kept.
                                        queryRegParcelable.setDoctor(reg[5].split("\\(")[0]);
                                        queryRegParcelable.setDocId(reg[4]);
                                        queryRegParcelable.setRegDate(dateFormat.parse(reg[0]).getTime());
                                        queryRegParcelable.setRegStrDate(reg[0]);
                                        queryRegParcelable.setRegSectCode(reg[2]);
                                        queryRegParcelable.setRegSectName(reg[6]);
                                        // Returns on the first match, so later slots on the same
                                        // date or later dates are never looked at.
                                        return;
                                    } catch (ParseException e) {
                                        // A slot whose date text does not parse is logged and
                                        // skipped, and the scan goes on with the next slot.
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    //    取得門診時段
    private HashMap<String, HashMap<String, ArrayList<String []>>> getRegData(String hospitalURL, String [] sect) {
        // Sends one GET per section code to the quavivel text registration service and groups the
        // reply lines by date (field 0), then by slot code (field 2), into lists of nine-field
        // rows. Each HttpTask is awaited with get(), so the requests run one after another on the
        // calling thread. Interrupted or failed tasks are logged, any other Throwable is
        // swallowed, and in every case the map gathered so far is returned, never null.
        HashMap<String,HashMap<String, ArrayList<String[]>>> regData = new HashMap<>();

        try {
            if (sect != null && sect.length > 0) {
                for (int i = 0; i < sect.length; i++) {
                    HttpTask regTask = new HttpTask();

                    // Full-width spaces are removed before trimming, so a code of 012 followed by
                    // an ideographic space is sent as sect=012&, with the trailing ampersand kept
                    // in the query.
                    String httpRequestParameter = "sect=" + sect[i].replaceAll("　","").trim() + "&";

                    String queryRegURL = "https://m.quavivel.gov.tw:6443/MobileWeb/register/regfindsect0" +
                            "?" + httpRequestParameter;
                    // get() waits for the background request. A status of 400 or more, or an
                    // IOException, yields null, and that section then adds nothing.
                    String regAvailTextLines = regTask.execute(queryRegURL).get();
                    if (regAvailTextLines != null && regAvailTextLines.length() > 0) {
                        // The reply is plain text, one slot per line with comma-separated fields.
                        for (String regAvailText :regAvailTextLines.split("\n")) {

                            // Lines with no comma after their first character are skipped before
                            // they are split.
                            if (regAvailText.lastIndexOf(",") > 0) {

                                // Splitting on a comma and any following whitespace turns "D, T,
                                // S, R, I, N, M, X, Y" into nine fields. A line with only eight
                                // fields, or with a blank first field, is dropped, and any fields
                                // past the ninth are left out when the row is copied.
                                String [] regAvail = regAvailText.split(",\\s*");
                                if (regAvail.length >= 9 && regAvail[0].trim().length() > 0) {

                                    // Buckets are created on first use, so repeated lines for the
                                    // same date and slot code append to one list.
                                    if (!regData.containsKey(regAvail[0])) {
                                        regData.put(regAvail[0], new HashMap<>());
                                    }
                                    if (!regData.get(regAvail[0]).containsKey(regAvail[2])) {
                                        regData.get(regAvail[0]).put(regAvail[2], new ArrayList<>());
                                    }
                                    regData.get(regAvail[0]).get(regAvail[2]).add(new String [] {regAvail[0],regAvail[1],regAvail[2],regAvail[3],regAvail[4],regAvail[5],regAvail[6],regAvail[7],regAvail[8]});
                                }
                            }

                        }
                    }
                }
            }
        } catch(InterruptedException e){
            e.printStackTrace();
        } catch(ExecutionException e){
            e.printStackTrace();
        } catch(Throwable ex){

        }

        return regData;
    }

    //    取得門診時段 JSON
    private HashMap<String, HashMap<String, ArrayList<String[]>>> getRegDataJSON(String hospitalURL, String [] sect, String regSectName) {
        // Builds the same date to slot-code to nine-field-row map as getRegData, from the JSON
        // doctor-list and condition services under hospitalURL. For each section code one
        // doctor-list request is made, then one condition request per doctor record keyed by its
        // STAMPID, each awaited with get(). A section with n doctors therefore costs n + 1
        // sequential requests. Any exception ends the whole scan, and the rows gathered so far are
        // returned.
        HashMap<String,HashMap<String, ArrayList<String[]>>> regData = new HashMap<>();

        try {
            if (sect != null && sect.length > 0) {
                for (int i = 0; i < sect.length; i++) {
                    HttpTask regTask = new HttpTask();

                    String queryRegURL = hospitalURL +
                            "/GetDoctor.ashx?OPDSECTION="+sect[i].substring(1)+"&HOSPAREA=1";

                    String regAvailJSONText = regTask.execute(queryRegURL).get();
                    if (regAvailJSONText != null && regAvailJSONText.length() > 0) {
                        // The reply must be an object holding a RECORDS array. A missing key or
                        // malformed text throws JSONException, which ends the scan through the
                        // Throwable handler.
                        org.json.JSONObject regAvailJSONObject = new org.json.JSONObject(regAvailJSONText);
                        org.json.JSONArray regAvailJSONArray = regAvailJSONObject.getJSONArray("RECORDS");

                        // Each doctor record leads to a second request for its registration
                        // conditions, identified by the record's STAMPID.
                        for (int j=0;j<regAvailJSONArray.length();j++) {
                            HttpTask regTask2 = new HttpTask();
                            String queryRegURL2 = hospitalURL +
                                    "/GetRegCond.ashx?OPDSECTION="+sect[i].substring(1)+"&HOSPAREA=1&STAMPID="+regAvailJSONArray.getJSONObject(j).getString("STAMPID");

                            String regAvailJSONText2 = regTask2.execute(queryRegURL2).get();

                            if (regAvailJSONText2 != null && regAvailJSONText2.length() > 0) {
                                org.json.JSONObject regAvailJSONObject2 = new org.json.JSONObject(regAvailJSONText2);
                                org.json.JSONArray regAvailJSONArray2 = regAvailJSONObject2.getJSONArray("RECORDS");

                                for (int k=0;k<regAvailJSONArray2.length();k++) {
                                    String [] regAvail = new String [9];
                                    // The time flag maps A to 0, P to 1 and N to 2, and any other
                                    // flag keeps the default 0. For example, flag P on section
                                    // "1012" gives the slot code "1" + "012" = "1012", the same
                                    // code the record started from.
                                    String timeZoneSection = "0";
                                    if ("A".equalsIgnoreCase(regAvailJSONArray2.getJSONObject(k).getString("OPDTIMEFLAG")) ) {
                                        timeZoneSection = "0";
                                    } else if ("P".equalsIgnoreCase(regAvailJSONArray2.getJSONObject(k).getString("OPDTIMEFLAG"))) {
                                        timeZoneSection = "1";
                                    } else if ("N".equalsIgnoreCase(regAvailJSONArray2.getJSONObject(k).getString("OPDTIMEFLAG"))) {
                                        timeZoneSection = "2";
                                    }
                                    // buildQueryReg reads fields 0, 2, 3, 4, 5 and 6 of rows from
                                    // either source. Here they hold the date, the slot code, the
                                    // room, the STAMPID, the doctor name and the section name
                                    // passed in. Field 1 keeps the raw time flag, field 7 is empty
                                    // and field 8 keeps ROOMSTATUS.
                                    regAvail[0] = regAvailJSONArray2.getJSONObject(k).getString("OPDDATE");
                                    regAvail[1] = regAvailJSONArray2.getJSONObject(k).getString("OPDTIMEFLAG");
                                    regAvail[2] = timeZoneSection+sect[i].substring(1);
                                    regAvail[3] = regAvailJSONArray2.getJSONObject(k).getString("OPDROOM");
                                    regAvail[4] = regAvailJSONArray2.getJSONObject(k).getString("STAMPID");
                                    // A ROOMSTATUS of "1" or "2" appends " (滿)" to the doctor
                                    // name. buildQueryReg cuts the name back at the parenthesis
                                    // when it copies it.
                                    regAvail[5] = regAvailJSONArray2.getJSONObject(k).getString("OPDDRNMC")+("1".equalsIgnoreCase(regAvailJSONArray2.getJSONObject(k).getString("ROOMSTATUS")) || "2".equalsIgnoreCase(regAvailJSONArray2.getJSONObject(k).getString("ROOMSTATUS")) ?" (滿)":"");
                                    regAvail[6] = regSectName;
                                    regAvail[7] = "";
                                    regAvail[8] = regAvailJSONArray2.getJSONObject(k).getString("ROOMSTATUS");

                                    // Only rows with a non-blank OPDDATE are grouped. The array
                                    // built above always has nine entries.
                                    if (regAvail.length >= 9 && regAvail[0].trim().length() > 0) {

                                        if (!regData.containsKey(regAvail[0])) {
                                            regData.put(regAvail[0], new HashMap<>());
                                        }
                                        if (!regData.get(regAvail[0]).containsKey(regAvail[2])) {
                                            regData.get(regAvail[0]).put(regAvail[2], new ArrayList<>());
                                        }
                                        regData.get(regAvail[0]).get(regAvail[2]).add(new String [] {regAvail[0],regAvail[1],regAvail[2],regAvail[3],regAvail[4],regAvail[5],regAvail[6],regAvail[7],regAvail[8]});
                                    }

                                }
                            }
                        }

                    }
                }
            }
        } catch(InterruptedException e){
            e.printStackTrace();
        } catch(ExecutionException e){
            e.printStackTrace();
        } catch(Throwable ex){

        }

        return regData;
    }

    private ArrayList<Map<String, String>> constractListView1(String url, String oriSect, String oriRoom) {

        // Builds display rows from the quavivel queue reply. The record's section and room are
        // posted through webExecutor. A RETCODE of "0" with a DATAS array yields one
        // ProgressDivision per entry, and each becomes a map with a room label, a status label for
        // special call numbers and the raw queue fields. A null or empty reply sends handler a
        // message with arg1 0 and no text, so the alert shows its default failure message. A
        // non-zero RETCODE or a missing DATAS returns an empty list with no alert.
        ArrayList<Map<String, String>> progressList = new ArrayList<>();

        ArrayList<ProgressDivision> progressDivisionArrayList = new ArrayList<>();

        Map<String, String> map = null;

        // Both parameters are built with MessageFormat.concat from the record's section code and
        // room.
        String [] parameter = new String [] {
                MessageFormat.concat("sect=", oriSect),
                MessageFormat.concat("room=", oriRoom)
        };
        final String response = webExecutor.post(url, parameter);

        if (response != null && response.length() > 0) {
            // A reply that is not a JSON object makes getAsJsonObject throw, and nothing in this
            // method catches it, so the exception reaches the caller.
            JsonObject jsonObject = JsonTextParser.parse(response).getAsJsonObject();
            if (jsonObject.has("RETCODE") && "0".equalsIgnoreCase(jsonObject.get("RETCODE").getAsString())) {

                if (jsonObject.has("DATAS")) {
                    JsonArray progArray = jsonObject.get("DATAS").getAsJsonArray();
                    for (JsonElement prog : progArray.asList()) {
                        // CALLNUM is required and goes through Integer.parseInt, so a missing or
                        // non-numeric value throws out of this method. When NEXTNUM, NEXTTYPE,
                        // NOWNUM or NOWTYPE is absent, it becomes 0 or empty text.
                        ProgressDivision progressDivision = new ProgressDivision(JsonFieldUtils.getJsonField("SECTCODE", prog), JsonFieldUtils.getJsonField("SECTNAME", prog), JsonFieldUtils.getJsonField("ROOMCODE", prog), JsonFieldUtils.getJsonField("DOCNAME", prog), Integer.parseInt(prog.getAsJsonObject().get("CALLNUM").getAsString()), (prog.getAsJsonObject().has("NEXTNUM") ? Integer.parseInt(prog.getAsJsonObject().get("NEXTNUM").getAsString()) : 0), (prog.getAsJsonObject().has("NEXTTYPE") ? JsonFieldUtils.getJsonField("NEXTTYPE", prog) : ""), (prog.getAsJsonObject().has("NOWNUM") ? Integer.parseInt(prog.getAsJsonObject().get("NOWNUM").getAsString()) : 0), (prog.getAsJsonObject().has("NOWTYPE") ? JsonFieldUtils.getJsonField("NOWTYPE", prog) : ""), JsonFieldUtils.getJsonField("POSITION", prog));
                        progressDivisionArrayList.add(progressDivision);
                    }
                    // Every entry is parsed before any map is built, so one bad entry stops the
                    // method before it returns any rows.
                    for (ProgressDivision progressDivision : progressDivisionArrayList) {
                        map = new HashMap<>();
                        // The room label depends on the section code. OR1 puts 門診抽血 before the
                        // room, TR1 and TR2 share one fixed label, and GI1 and GI2 each have a
                        // fixed label. NTR shows the room code alone, codes starting with DR show
                        // the section name, and every other code goes through the R00 and R01
                        // checks.
                        if ("OR1".equalsIgnoreCase(progressDivision.getSectCode())) {

                            map.put("roomName", "門診抽血" + progressDivision.getRoomCode());

                        } else if ("TR1".equalsIgnoreCase(progressDivision.getSectCode())) {
                            map.put("roomName", "門診化療輸血室");
                        } else if ("TR2".equalsIgnoreCase(progressDivision.getSectCode())) {
                            map.put("roomName", "門診化療輸血室");
                        } else if ("GI1".equalsIgnoreCase(progressDivision.getSectCode())) {
                            map.put("roomName", "胃腸科上午超音波");
                        } else if ("GI2".equalsIgnoreCase(progressDivision.getSectCode())) {
                            map.put("roomName", "胃腸科下午超音波");
                        } else if ("NTR".equalsIgnoreCase(progressDivision.getSectCode())) {
                            map.put("roomName", progressDivision.getRoomCode());
                        } else if (!progressDivision.getSectCode().startsWith("DR")) {
                            if ("R00".equalsIgnoreCase(progressDivision.getSectCode())) {
                                // Leading zeros are stripped, so room "0012" under R00 reads 第12室.
                                // An all-zero room becomes empty text and gives 第室.
                                map.put("roomName", "第" + progressDivision.getRoomCode().replaceAll("^0*", "") + "室");
                            } else if ("R01".equalsIgnoreCase(progressDivision.getSectCode())) {
                                map.put("roomName", progressDivision.getSectName() + " " + progressDivision.getRoomCode().replaceAll("^0*", "") + "室");
                            } else {
                                // Only this branch stores sectName; for every other row the map
                                // has no such key, and the adapter's get returns null when it sets
                                // the section text.
                                map.put("sectName", progressDivision.getSectName());
                                map.put("roomName", "第" + progressDivision.getRoomCode() + "診間");
                            }

                        } else {
                            map.put("roomName", progressDivision.getSectName());
                        }
                        map.put("name", progressDivision.getDocName());
                        // A call number of -999 is labelled 結束叫號 for OR1, DR and R00/R01 sections,
                        // the same set the adapter titles 叫號號碼, and 結束看診 for every other section.
                        // -992, -994, -996, -998 and -855 have fixed labels whatever the section.
                        // Any other value, including other negatives such as -5, is shown as its
                        // number.
                        if (progressDivision.getCallNum() == -999 && "OR1".equalsIgnoreCase(progressDivision.getSectCode())) {
                            map.put("callNo", "結束叫號");
                        } else if (progressDivision.getCallNum() == -999 && progressDivision.getSectCode().startsWith("DR") ) {
                            map.put("callNo", "結束叫號");
                        } else if (progressDivision.getCallNum() == -999 && ("R00".equalsIgnoreCase(progressDivision.getSectCode()) || "R01".equalsIgnoreCase(progressDivision.getSectCode()))) {
                            map.put("callNo", "結束叫號");
                        } else if (progressDivision.getCallNum() ==  -999) {
                            map.put("callNo", "結束看診");
                        } else if (progressDivision.getCallNum() ==  -992) {
                            map.put("callNo", "醫師請假");
                        } else if (progressDivision.getCallNum() ==  -994) {
                            map.put("callNo", "關診");
                        } else if (progressDivision.getCallNum() ==  -996) {
                            map.put("callNo", "滿診");
                        } else if (progressDivision.getCallNum() ==  -998) {
                            map.put("callNo", "限掛");
                        } else if (progressDivision.getCallNum() ==  -855) {
                            map.put("callNo", "依現場報到");
                        } else {
                            map.put("callNo", String.valueOf(progressDivision.getCallNum()));
                        }
                        // The raw queue fields are kept so ProgressRecycleViewAdapter can build
                        // its next and now panel. Numbers are stored as text and parsed back
                        // there, with 0 when parsing fails.
                        map.put("address", progressDivision.getPosition());
                        map.put("sect", progressDivision.getSectCode());
                        map.put("room", progressDivision.getRoomCode());
                        map.put("nextType", progressDivision.getNextType());
                        map.put("nextNum", String.valueOf(progressDivision.getNextNum()));
                        map.put("nowType", progressDivision.getNowType());
                        map.put("nowNum", String.valueOf(progressDivision.getNowNum()));
                        progressList.add(map);
                    }
                }
            }
        } else {

            // An empty bundle makes the handler use an empty title and its default failure
            // message.
            Message msg = new Message();

            msg.arg1 = 0;
            Bundle bundle = new Bundle();

            msg.setData(bundle);
            handler.sendMessage(msg);
        }

        return progressList;
    }

    private ArrayList<Map<String, String>> constractListView2(String url, String oriSect, String oriRoom) {

        // Builds display rows from a SRESULT/RECORDS queue reply for every hospital key that
        // onCreate does not send to another builder, gandau among them. It posts the section code
        // without its first character. It then keeps only records whose time flag fits that first
        // digit and whose section and room are found in the record's values. gandau has its own
        // status table. A reply whose SRESULT is not "true" raises an alert with 資料取得不正確。, and an
        // empty reply raises the default failure alert. A JSONException is logged, and the method
        // returns an empty list because it throws before any map is built.
        ArrayList<Map<String, String>> progressList = new ArrayList<>();

        ArrayList<String[]> progressDivisionArrayList = new ArrayList<>();

        Map<String, String> map = null;

        // substring(1) drops the time digit, so section "1012" is posted as OPDSECTION=012. An
        // empty section code throws StringIndexOutOfBoundsException out of this method.
        String [] parameter = new String[]{
                "OPDSECTION="+oriSect.substring(1)
        };
        final String response = webExecutor.post(url, parameter);
        if (response != null && response.length() > 0) {
            try {
                org.json.JSONObject mainRespJSONObject = new org.json.JSONObject(response);
                if ("true".equalsIgnoreCase(mainRespJSONObject.getString("SRESULT") )) {

                    org.json.JSONArray progArray = mainRespJSONObject.getJSONArray("RECORDS");

                    String timeZoneSection = "";
                    boolean addProgress=false;

                    for (int i=0;i<progArray.length();i++) {

                        addProgress=false;
                        // The first character of oriSect picks the required time flag: '0' needs
                        // A, '1' needs P and '2' needs N. Any other pairing leaves addProgress
                        // false, and the record is skipped.
                        if( (oriSect.charAt(0) - '0' == 0) && ("A".equalsIgnoreCase(progArray.getJSONObject(i).getString("OPDTIMEFLAG")))) {
                            timeZoneSection = "0";
                            addProgress=true;
                        } else if ((oriSect.charAt(0) - '0' == 1) && ("P".equalsIgnoreCase(progArray.getJSONObject(i).getString("OPDTIMEFLAG")))) {
                            timeZoneSection = "1";
                            addProgress=true;
                        } else if ((oriSect.charAt(0) - '0' == 2) && ("N".equalsIgnoreCase(progArray.getJSONObject(i).getString("OPDTIMEFLAG")))) {
                            timeZoneSection = "2";
                            addProgress=true;
                        }


                        // The section and room tests use contains, a substring test, not equality.
                        // With oriSect "1012" and oriRoom "07", a record with OPDSECTION "012" and
                        // OPDROOM "07" is kept. The kept row gets the time digit back in front,
                        // which restores "1012".
                        if ( addProgress && oriSect.contains(progArray.getJSONObject(i).getString("OPDSECTION") ) && oriRoom.contains(progArray.getJSONObject(i).getString("OPDROOM"))) {
                            // Index 1 and index 5 both hold OPDSECTIONNAME. Index 5 becomes the
                            // address line of the card.
                            String [] progArrayString = new String[6];
                            progArrayString[0] = timeZoneSection+progArray.getJSONObject(i).getString("OPDSECTION");
                            progArrayString[1] = progArray.getJSONObject(i).getString("OPDSECTIONNAME");
                            progArrayString[2] = progArray.getJSONObject(i).getString("OPDROOM");
                            progArrayString[3] = progArray.getJSONObject(i).getString("DRNMC");
                            progArrayString[4] = progArray.getJSONObject(i).getString("CURSEQ");
                            progArrayString[5] = progArray.getJSONObject(i).getString("OPDSECTIONNAME");
                            progressDivisionArrayList.add(progArrayString);
                        }

                    }
                    for (String [] progressDivision : progressDivisionArrayList) {
                        map = new HashMap<>();

                        map.put("roomName", "第" + progressDivision[2] + "診間");
                        map.put("name", progressDivision[3]);
                        // gandau reports statuses as positive codes: 999, 998 and 997 get labels,
                        // and any other value is shown as sent. Other hospitals routed here use
                        // the negative codes that constractListView1 also labels.
                        if ("gandau".equalsIgnoreCase(hospital)) {
                            if (progressDivision[4].equals("999")) {
                                map.put("callNo", "結束看診");
                            } else if (progressDivision[4].equals("998")) {
                                map.put("callNo", "依現場報到");
                            } else if (progressDivision[4].equals("997")) {
                                map.put("callNo", "約診時間");
                            } else {
                                map.put("callNo", progressDivision[4]);
                            }
                        } else {
                            if (progressDivision[4].equals("-999")) {
                                map.put("callNo", "結束看診");
                            } else if (progressDivision[4].equals("-992")) {
                                map.put("callNo", "醫師請假");
                            } else if (progressDivision[4].equals("-994")) {
                                map.put("callNo", "關診");
                            } else if (progressDivision[4].equals("-996")) {
                                map.put("callNo", "滿診");
                            } else if (progressDivision[4].equals("-998")) {
                                map.put("callNo", "限掛");
                            } else if (progressDivision[4].equals("-855")) {
                                map.put("callNo", "依現場報到");
                            } else {
                                map.put("callNo", progressDivision[4]);
                            }
                        }
                        map.put("address", progressDivision[5]);
                        map.put("sect", progressDivision[0]);
                        map.put("room", progressDivision[2]);
                        progressList.add(map);
                    }
                } else {
                    // A reply that parses but does not report success gets an explicit message,
                    // and the alert title stays empty.
                    Message msg = new Message();
                    msg.arg1 = 0;

                    Bundle bundle = new Bundle();
                    bundle.putString("message","資料取得不正確。");
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {

            Message msg = new Message();

            msg.arg1 = 0;
            Bundle bundle = new Bundle();

            msg.setData(bundle);
            handler.sendMessage(msg);
        }

        return progressList;
    }

       /**
        * Builds rows from the tyvh queue reply, a JSON array that can arrive as escaped, quoted
        * text. It strips the escapes and keeps records whose DEPTCODE, with a 0 put in front,
        * equals the record's section code. Rows are labelled like the other builders, except that
        * the department named 藥局 gets that name instead of a room label. A JSONException is logged
        * and whatever rows were finished are returned. An empty reply raises the default failure
        * alert.
        */
       private ArrayList<Map<String, String>> constractListView31(String url, String oriSect, String oriRoom) {

            ArrayList<Map<String, String>> progressList = new ArrayList<>();

            ArrayList<String[]> progressDivisionArrayList = new ArrayList<>();

            Map<String, String> map = null;

            // The section is posted without its first character, so "012" is sent as
            // OPDSECTION=12.
            String [] parameter = new String[]{
                    "OPDSECTION="+oriSect.substring(1)
            };
            String response = webExecutor.post(url, parameter);
            if (response != null && response.length() > 0) {
                // Every backslash is removed, so \" becomes a plain quote. Then "[ and "] lose
                // their quote, which lets an array delivered as a quoted string parse as an array.
                response = response.replaceAll("\\\\","");
                response = response.replaceAll("\"\\[","[").replaceAll("\"\\]","]");
                try {
                    org.json.JSONArray mainRespJSONArray = new org.json.JSONArray(response);
                    for (int i=0;i<mainRespJSONArray.length();i++) {
                        // A DEPTCODE of "12" is compared as "012", ignoring case, so only a
                        // section code of "012" keeps that record. An empty section code keeps
                        // nothing.
                        if( (oriSect.length() > 0 && oriSect.equalsIgnoreCase("0"+mainRespJSONArray.getJSONObject(i).getString("DEPTCODE") ) )){
                            String [] progArrayString = new String[6];
                            progArrayString[0] = "0"+mainRespJSONArray.getJSONObject(i).getString("DEPTCODE");
                            progArrayString[1] = mainRespJSONArray.getJSONObject(i).getString("DEPTNAME");
                            progArrayString[2] = mainRespJSONArray.getJSONObject(i).getString("ROOMCODE");
                            progArrayString[3] = mainRespJSONArray.getJSONObject(i).getString("DATEDOC_NAME");
                            progArrayString[4] = mainRespJSONArray.getJSONObject(i).getString("GSEQNO");
                            progArrayString[5] = mainRespJSONArray.getJSONObject(i).getString("CLINCDESC");

                            progressDivisionArrayList.add(progArrayString);
                        }
                    }

                    HashMap<String,String> regMap=new HashMap<>();
                    for (String [] progressDivision : progressDivisionArrayList) {
                        map = new HashMap<>();

                        // Only the department named 藥局 gets its name as the label; every other
                        // department shows its room as 第…診間.
                        if (!"藥局".equalsIgnoreCase(progressDivision[1])) {
                            map.put("roomName", "第" + progressDivision[2] + "診間");
                        } else {
                            map.put("roomName", "藥局");
                        }
                        map.put("name", progressDivision[3]);
                        map.put("callNo", progressDivision[4]);
                        // Status codes use the same negative-code table as the non-gandau
                        // hospitals in constractListView2. Any other GSEQNO text, numeric or not,
                        // is shown as sent.
                        if (progressDivision[4].equals("-999")) {
                            map.put("callNo", "結束看診");
                        } else if (progressDivision[4].equals("-992")) {
                            map.put("callNo", "醫師請假");
                        } else if (progressDivision[4].equals("-994")) {
                            map.put("callNo", "關診");
                        } else if (progressDivision[4].equals("-996")) {
                            map.put("callNo", "滿診");
                        } else if (progressDivision[4].equals("-998")) {
                            map.put("callNo", "限掛");
                        } else if (progressDivision[4].equals("-855")) {
                            map.put("callNo", "依現場報到");
                        } else {
                            map.put("callNo", progressDivision[4]);
                        }
                        map.put("address", progressDivision[5]);
                        map.put("sect", progressDivision[0]);
                        map.put("room", progressDivision[2]);
                        progressList.add(map);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {

                Message msg = new Message();

                msg.arg1 = 0;
                Bundle bundle = new Bundle();

                msg.setData(bundle);
                handler.sendMessage(msg);
            }

            return progressList;
        }

    /**
     * Used by onCreate for vhct, vhyl, vhtt and flvh. Its request, time-flag filter, section and
     * room tests, labels and failure alerts follow the same steps as constractListView2, so a
     * change to that reply format has to be made in each copy.
     */
    private ArrayList<Map<String, String>> constractListView4(String url, String oriSect, String oriRoom) {

        ArrayList<Map<String, String>> progressList = new ArrayList<>();

        ArrayList<String[]> progressDivisionArrayList = new ArrayList<>();

        Map<String, String> map = null;

        String [] parameter = new String[]{
                "OPDSECTION="+oriSect.substring(1)
        };
        final String response = webExecutor.post(url, parameter);
        if (response != null && response.length() > 0) {
            try {
                org.json.JSONObject mainRespJSONObject = new org.json.JSONObject(response);
                if ("true".equalsIgnoreCase(mainRespJSONObject.getString("SRESULT") )) {

                    org.json.JSONArray progArray = mainRespJSONObject.getJSONArray("RECORDS");

                    String timeZoneSection = "";
                    boolean addProgress=false;

                    for (int i=0;i<progArray.length();i++) {

                        addProgress=false;
                        // Same first-digit rule: '0' needs A, '1' needs P, '2' needs N.
                        if( (oriSect.charAt(0) - '0' == 0) && ("A".equalsIgnoreCase(progArray.getJSONObject(i).getString("OPDTIMEFLAG")))) {
                            timeZoneSection = "0";
                            addProgress=true;
                        } else if ((oriSect.charAt(0) - '0' == 1) && ("P".equalsIgnoreCase(progArray.getJSONObject(i).getString("OPDTIMEFLAG")))) {
                            timeZoneSection = "1";
                            addProgress=true;
                        } else if ((oriSect.charAt(0) - '0' == 2) && ("N".equalsIgnoreCase(progArray.getJSONObject(i).getString("OPDTIMEFLAG")))) {
                            timeZoneSection = "2";
                            addProgress=true;
                        }


                        // Substring tests on section and room, then the time digit is put back in
                        // front of the section code.
                        if ( addProgress && oriSect.contains(progArray.getJSONObject(i).getString("OPDSECTION") ) && oriRoom.contains(progArray.getJSONObject(i).getString("OPDROOM"))) {
                            String [] progArrayString = new String[6];
                            progArrayString[0] = timeZoneSection+progArray.getJSONObject(i).getString("OPDSECTION");
                            progArrayString[1] = progArray.getJSONObject(i).getString("OPDSECTIONNAME");
                            progArrayString[2] = progArray.getJSONObject(i).getString("OPDROOM");
                            progArrayString[3] = progArray.getJSONObject(i).getString("DRNMC");
                            progArrayString[4] = progArray.getJSONObject(i).getString("CURSEQ");
                            progArrayString[5] = progArray.getJSONObject(i).getString("OPDSECTIONNAME");
                            progressDivisionArrayList.add(progArrayString);
                        }

                    }
                    for (String [] progressDivision : progressDivisionArrayList) {
                        map = new HashMap<>();

                        map.put("roomName", "第" + progressDivision[2] + "診間");
                        map.put("name", progressDivision[3]);
                        // onCreate only routes vhct, vhyl, vhtt and flvh here, so the
                        // negative-code table below is the one that applies.
                        if ("gandau".equalsIgnoreCase(hospital)) {
                            if (progressDivision[4].equals("999")) {
                                map.put("callNo", "結束看診");
                            } else if (progressDivision[4].equals("998")) {
                                map.put("callNo", "依現場報到");
                            } else if (progressDivision[4].equals("997")) {
                                map.put("callNo", "約診時間");
                            } else {
                                map.put("callNo", progressDivision[4]);
                            }
                        } else {
                            if (progressDivision[4].equals("-999")) {
                                map.put("callNo", "結束看診");
                            } else if (progressDivision[4].equals("-992")) {
                                map.put("callNo", "醫師請假");
                            } else if (progressDivision[4].equals("-994")) {
                                map.put("callNo", "關診");
                            } else if (progressDivision[4].equals("-996")) {
                                map.put("callNo", "滿診");
                            } else if (progressDivision[4].equals("-998")) {
                                map.put("callNo", "限掛");
                            } else if (progressDivision[4].equals("-855")) {
                                map.put("callNo", "依現場報到");
                            } else {
                                map.put("callNo", progressDivision[4]);
                            }
                        }
                        map.put("address", progressDivision[5]);
                        map.put("sect", progressDivision[0]);
                        map.put("room", progressDivision[2]);
                        progressList.add(map);
                    }
                } else {
                    Message msg = new Message();
                    msg.arg1 = 0;

                    Bundle bundle = new Bundle();
                    bundle.putString("message","資料取得不正確。");
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {

            Message msg = new Message();

            msg.arg1 = 0;
            Bundle bundle = new Bundle();

            msg.setData(bundle);
            handler.sendMessage(msg);
        }

        return progressList;
    }

    /**
     * Used by onCreate for savh and ysvh, with the same request, filter, labels and alerts as
     * constractListView2 and constractListView4.
     */
    private ArrayList<Map<String, String>> constractListView41(String url, String oriSect, String oriRoom) {

        ArrayList<Map<String, String>> progressList = new ArrayList<>();

        ArrayList<String[]> progressDivisionArrayList = new ArrayList<>();

        Map<String, String> map = null;

        String [] parameter = new String[]{
                "OPDSECTION="+oriSect.substring(1)
        };
        final String response = webExecutor.post(url, parameter);
        if (response != null && response.length() > 0) {
            try {
                org.json.JSONObject mainRespJSONObject = new org.json.JSONObject(response);
                if ("true".equalsIgnoreCase(mainRespJSONObject.getString("SRESULT") )) {

                    org.json.JSONArray progArray = mainRespJSONObject.getJSONArray("RECORDS");

                    String timeZoneSection = "";
                    boolean addProgress=false;

                    for (int i=0;i<progArray.length();i++) {

                        addProgress=false;
                        // Same first-digit rule as the other SRESULT builders: '0' with A, '1'
                        // with P, '2' with N.
                        if( (oriSect.charAt(0) - '0' == 0) && ("A".equalsIgnoreCase(progArray.getJSONObject(i).getString("OPDTIMEFLAG")))) {
                            timeZoneSection = "0";
                            addProgress=true;
                        } else if ((oriSect.charAt(0) - '0' == 1) && ("P".equalsIgnoreCase(progArray.getJSONObject(i).getString("OPDTIMEFLAG")))) {
                            timeZoneSection = "1";
                            addProgress=true;
                        } else if ((oriSect.charAt(0) - '0' == 2) && ("N".equalsIgnoreCase(progArray.getJSONObject(i).getString("OPDTIMEFLAG")))) {
                            timeZoneSection = "2";
                            addProgress=true;
                        }


                        if ( addProgress && oriSect.contains(progArray.getJSONObject(i).getString("OPDSECTION") ) && oriRoom.contains(progArray.getJSONObject(i).getString("OPDROOM"))) {
                            String [] progArrayString = new String[6];
                            progArrayString[0] = timeZoneSection+progArray.getJSONObject(i).getString("OPDSECTION");
                            progArrayString[1] = progArray.getJSONObject(i).getString("OPDSECTIONNAME");
                            progArrayString[2] = progArray.getJSONObject(i).getString("OPDROOM");
                            progArrayString[3] = progArray.getJSONObject(i).getString("DRNMC");
                            progArrayString[4] = progArray.getJSONObject(i).getString("CURSEQ");
                            progArrayString[5] = progArray.getJSONObject(i).getString("OPDSECTIONNAME");
                            progressDivisionArrayList.add(progArrayString);
                        }

                    }
                    for (String [] progressDivision : progressDivisionArrayList) {
                        map = new HashMap<>();

                        map.put("roomName", "第" + progressDivision[2] + "診間");
                        map.put("name", progressDivision[3]);
                        // onCreate only routes savh and ysvh here, so the gandau table is never
                        // reached from that path.
                        if ("gandau".equalsIgnoreCase(hospital)) {
                            if (progressDivision[4].equals("999")) {
                                map.put("callNo", "結束看診");
                            } else if (progressDivision[4].equals("998")) {
                                map.put("callNo", "依現場報到");
                            } else if (progressDivision[4].equals("997")) {
                                map.put("callNo", "約診時間");
                            } else {
                                map.put("callNo", progressDivision[4]);
                            }
                        } else {
                            if (progressDivision[4].equals("-999")) {
                                map.put("callNo", "結束看診");
                            } else if (progressDivision[4].equals("-992")) {
                                map.put("callNo", "醫師請假");
                            } else if (progressDivision[4].equals("-994")) {
                                map.put("callNo", "關診");
                            } else if (progressDivision[4].equals("-996")) {
                                map.put("callNo", "滿診");
                            } else if (progressDivision[4].equals("-998")) {
                                map.put("callNo", "限掛");
                            } else if (progressDivision[4].equals("-855")) {
                                map.put("callNo", "依現場報到");
                            } else {
                                map.put("callNo", progressDivision[4]);
                            }
                        }
                        map.put("address", progressDivision[5]);
                        map.put("sect", progressDivision[0]);
                        map.put("room", progressDivision[2]);
                        progressList.add(map);
                    }
                } else {
                    Message msg = new Message();
                    msg.arg1 = 0;

                    Bundle bundle = new Bundle();
                    bundle.putString("message","資料取得不正確。");
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {

            Message msg = new Message();

            msg.arg1 = 0;
            Bundle bundle = new Bundle();

            msg.setData(bundle);
            handler.sendMessage(msg);
        }

        return progressList;
    }

    /**
     * These accessors take the activity explicitly, so code without an enclosing instance, such as
     * the static page fragment or a handler that only holds a view, can read per-instance fields.
     */
    public static FragmentStateAdapter getSectionsStateAdapter(RecordMainActivity context){
        return context.mSectionsStateAdapter;
    }

    /**
     * Returns the login state that the re-book handler forwards to the query screen.
     */
    public static OAuthParcelable getOauthParcelable(RecordMainActivity context){
        return context.oauthParcelable;
    }

    /**
     * A builder set here keeps its other settings, but the next HttpTask or isOnline2 run replaces
     * its timeouts and connection specs.
     */
    public static OkHttpClient.Builder getOkhttp3Builder(RecordMainActivity context) { return context.okhttp3Builder; }

    public static void setOkhttp3Builder(RecordMainActivity context, OkHttpClient.Builder okhttp3Builder) { context.okhttp3Builder = okhttp3Builder; }

    /**
     * May be null after onDestroy. The row delete handler opens a writable database through
     * getDbHelper when it finds null here.
     */
    public static SQLiteDatabase getDb() {
        return db;
    }

    public static DBHelper getDbHelper() {
        return dbHelper;
    }

    /**
     * Returns the array itself, so writing into it changes the tab titles and the page count.
     */
    public static String[] getFragmentNames() {
        return fragmentNames;
    }

    /**
     * Null only before the first onCreate, which always leaves a key behind.
     */
    public static String getHospital() {
        return hospital;
    }

    public static ViewPager2 getViewPager() {
        return mViewPager;
    }

    public static ProgressRecycleViewAdapter getProgressAdapter() {
        return progressAdapter;
    }

    public static ArrayList getProgressDataset() {
        return progressDataset;
    }

    public static RecordRecycleViewAdapter getRecordAdapter() {
        return recordAdapter;
    }

    /**
     * Returned as a raw list so the delete handler can remove a card's row by adapter position.
     * The entries are the String arrays built in onCreate.
     */
    public static ArrayList getRecordDataset() {
        return recordDataset;
    }

    public static TabLayout getTabLayout() {
        return tabLayout;
    }

    public static void setDb(SQLiteDatabase dbDB) {
        db = dbDB;
    }

    public FragmentRefreshListener getFragmentRefreshListener(){
        return fragmentRefreshListener;
    }

    /**
     * Checks only the active network's connected-or-connecting state, without sending any request.
     * buildQueryReg skips every lookup when this is false.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Confirms reachability with a real request. When the device has an active network, it fetches
     * the quavivel health address on a background task with three-second timeouts and waits for
     * the result. It returns true only when that first request gives a non-empty body with a
     * status below 400, and every other path, including interruption, ends in false.
     */
    public boolean isOnline2() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {

            AsyncTask<String, Integer, String> checkNetworkTask = new AsyncTask<String, Integer, String>() {
                @Override
                protected void onPreExecute() {
                }

                @Override
                protected String doInBackground(String... params) {
                    String result = null;

                    // Uses the activity's shared builder, creating it when absent, so this client
                    // carries the same settings as HttpTask's.
                    if(okhttp3Builder == null){
                        okhttp3Builder = new OkHttpClient.Builder();
                    }

                    // Three seconds each for connecting and reading keep the wait bounded when the
                    // server does not answer.
                    okhttp3Builder.readTimeout(3, TimeUnit.SECONDS);
                    okhttp3Builder.connectTimeout(3, TimeUnit.SECONDS);

                    // Connection specs are offered in the listed order: a modern-cipher spec
                    // limited to TLS 1.2 and 1.1, then OkHttp's broader compatible spec, then
                    // CLEARTEXT. OkHttp refuses plain http addresses unless CLEARTEXT is in the
                    // list.
                    ConnectionSpec spec = new ConnectionSpec
                            .Builder(ConnectionSpec.MODERN_TLS)
                            .tlsVersions(TlsVersion.TLS_1_2, TlsVersion.TLS_1_1)
                            .build();
                    ArrayList<ConnectionSpec> specs = new ArrayList<>(Arrays.asList(spec));
                    specs.add(ConnectionSpec.COMPATIBLE_TLS);
                    specs.add(ConnectionSpec.CLEARTEXT);
                    okhttp3Builder.connectionSpecs(specs);

                    OkHttpClient client = okhttp3Builder.build();

                    Request.Builder builder = new Request.Builder().
                            url(params[0]);

                    // Parameters after the address are name/value pairs sent as a form POST. For
                    // example, {address, "a", "1", "b", "2"} posts a=1 and b=2. An odd count makes
                    // params[i + 1] throw ArrayIndexOutOfBoundsException, and the address alone
                    // gives a GET.
                    if (params.length > 1) {
                        FormBody.Builder formBuilder = new FormBody.Builder();
                        for (int i = 1; i < params.length; ) {
                            formBuilder.add(params[i], params[i + 1]);
                            i += 2;
                        }
                        builder.post(formBuilder.build());
                    }

                    try {
                        Response response = client.newCall(builder.build()).execute();
                        // Statuses below 400 return the body text; anything else leaves the result
                        // null.
                        if (response.code() < 400) {
                            result = response.body().string();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return result;
                }

                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                }

                @Override
                protected void onProgressUpdate(Integer... values) {
                    super.onProgressUpdate(values);
                }
            };

            String[] checkNetworkURLArray = new String[1];
            checkNetworkURLArray[0] = "https://m.quavivel.gov.tw:6443/MobileWeb/health";

            try {
                String checkNetworkJson = checkNetworkTask.execute(
                        checkNetworkURLArray).get();

                if (checkNetworkJson != null && checkNetworkJson.length() > 0) {
                    return true;
                } else {
                    checkNetworkURLArray[0] = "http://m.quavivel.gov.tw/cgi-bin/email.pl";

                    checkNetworkJson = new HttpTask().executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR, checkNetworkURLArray).get();
                }

            } catch (InterruptedException | ExecutionException e) {
            }
        }

        return false;
    }

    /**
     * Runs the whole first load on the main thread, in this order: resolve the hospital key, open
     * the database, rebuild recordDataset from regresult, create the executor and the alert
     * handler, query progress for every record, then build the adapters, pager, tabs, drawer and
     * header. The order matters. The progress builders need webExecutor and handler, and the
     * adapters must wrap the static lists after they have been filled.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Saved state takes priority over the intent. If neither gives a key, including a saved
        // bundle without one, quavivel is used.
        if (savedInstanceState != null) {
            hospital = savedInstanceState.getString("hospital");
        } else {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null && bundle.get("hospital") != null) {
                hospital = bundle.get("hospital").toString();
            }
        }
        if(hospital == null) {
            hospital = "quavivel";
        }
        orientation = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getRotation();

        // The static handles outlive any single instance, so they are only created when none
        // exists yet or onDestroy has cleared them.
        if (dbHelper == null) dbHelper = DBHelper.getInstance(this);
        if (db == null) db = dbHelper.getReadableDatabase();
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        DateFormat dfRegDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        DateFormat dfRegDateInvert = new SimpleDateFormat("yyyyMMdd");
        // All three formats use GMT+8, so stored date texts are read and written in that zone
        // whatever the device setting is.
        df.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        dfRegDate.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        dfRegDateInvert.setTimeZone(TimeZone.getTimeZone("GMT+8"));

        // The lower bound is one calendar month before now in GMT+8, and Calendar clamps the day
        // when the earlier month is shorter. The yyyy-MM-dd text is compared as a string with
        // SQLite's date(regDate), which yields the same layout, so string order equals date order.
        Calendar calendarPre = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        calendarPre.add(Calendar.MONTH,-1);
        // GROUP BY collapses repeated registrations for the same class, section code and name, and
        // room into one row. SQLite fills the other selected columns from one row of each group,
        // and ORDER BY _ID DESC puts newer groups first. Only the hospital key is bound as a
        // parameter; the date bound is written into the text.
        Cursor cursor = db.rawQuery("SELECT _ID, regClassNo , regClassName , userId , userBirth , sectCode , sectName , sectRoom , docId , docName , regNo , regDate , hospital, phoneNum, posttime , currenttime , note "
                                    + " FROM regresult "
                                    + " WHERE "
                                    + " date(regDate) >= '"+df.format(calendarPre.getTime())+"'   "
                                    + " AND "
                                    + " hospital = ? "
                                    + " GROUP BY regClassNo, regClassName, sectCode, sectName, sectRoom "
                                    + " ORDER BY _ID DESC", new String[]{ hospital});
        int count = cursor.getCount();
        recordDataset.clear();
        if (count != 0) {
            cursor.moveToFirst();
            for (int i = 0; i < count; i++) {
                try {
                    // Row layout used by the adapters and handlers: 0 the fixed text OK00, 1
                    // section code, 2 section name, 3 room, 4 doctor name, 5 registration number,
                    // 6 birth date, 7 registration date, 8 hospital display name from
                    // MainActivity.hospitalHashMap, 9 "0", 10 empty text, 11 user id. Birth date
                    // and user id are stored encoded and decoded through KeyHelper.decryptBase64
                    // as UTF-8. Both dates are read as yyyy-MM-dd HH:mm:ss and rewritten as
                    // yyyyMMdd. The delete handler expects the user id to be the last field.
                    recordDataset.add(new String[]{"OK00"
                                                 , cursor.getString(5)
                                                 , cursor.getString(6)
                                                 , cursor.getString(7)
                                                 , cursor.getString(9)
                                                 , cursor.getString(10)
                                                 , dfRegDateInvert.format(dfRegDate.parse(new String(KeyHelper.decryptBase64(this, cursor.getString(4)), "UTF-8")) )
                                                 , dfRegDateInvert.format(dfRegDate.parse(cursor.getString(11)))
                                                 , MainActivity.hospitalHashMap.get(cursor.getString(12))
                                                 , "0", ""
                                                 , new String(KeyHelper.decryptBase64(this, cursor.getString(3)), "UTF-8")

                    });
                } catch (ParseException e) {
                    // A row whose dates fail to parse is left out, because the exception is raised
                    // before add runs. The cursor still moves on to the next row.
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                cursor.moveToNext();
            }
        }
        cursor.close();


        // Must exist before the progress queries below, which post through it.
        webExecutor = new WebAsyncExecutor();


        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {

                // Only messages with arg1 0 raise the alert; any other arg1 is ignored.
                if (msg.arg1 == 0) {
                    Bundle b = msg.getData();
                    String title = b.getString("title","");
                    String message = b.getString("message","連線失敗無法取得資料。");

                    // LabelFormatUtils.buildAlert receives the builder, the title, the message and
                    // the platform alert icon. Its single button only dismisses the dialog.
                    AlertDialog.Builder alertDialog = LabelFormatUtils.buildAlert(new AlertDialog.Builder(RecordMainActivity.this), title, message, android.R.drawable.ic_dialog_alert);

                    alertDialog.setPositiveButton(
                            "確定",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            });
                    alertDialog.create().show();
                }
            }
        };

        // 依掛號紀錄取得今日看診進度
        progressDataset.clear();
        // Each record is queried separately, through the builder chosen for its hospital. quavivel
        // uses constractListView1 and tyvh uses constractListView31. vhct, vhyl, vhtt and flvh use
        // constractListView4, savh and ysvh use constractListView41, and any other key, gandau
        // included, uses constractListView2. Results are appended in record order, and a record
        // with no progress adds nothing.
        if (recordDataset != null && recordDataset.size() > 0) {
            if ("quavivel".equalsIgnoreCase(hospital)) {
                for (String[] map : recordDataset) {
                    // Example: a record with section 1012 and room 07 gives the query
                    // sect=1012&room=07& on the quavivel progress address, and constractListView1
                    // posts the same two values again.
                    String httpRequestParameter = "sect=" + map[1] + "&room=" + map[3] + "&";


                    String queryProgressURL = "https://m.quavivel.gov.tw:6443/MobileWeb/homejson?" + httpRequestParameter;

                    ArrayList<Map<String, String>> constractListViewProgress = null;

                    constractListViewProgress = constractListView1(queryProgressURL,map[1],map[3]);

                    if (constractListViewProgress != null && constractListViewProgress.size() > 0) {

                        progressDataset.addAll(constractListViewProgress);

                    }
                }

            } else if ("tyvh".equalsIgnoreCase(hospital)) {
                for (String[] map : recordDataset) {
                    // tyvh uses one fixed address for every record; only the posted section
                    // changes.
                    String queryProgressURL = "https://clinic.tyvh.gov.tw/MSTrans/api/GetCall";

                    ArrayList<Map<String, String>> constractListViewProgress = null;

                    constractListViewProgress = constractListView31(queryProgressURL,map[1],map[3]);

                    if (constractListViewProgress != null && constractListViewProgress.size() > 0) {

                        progressDataset.addAll(constractListViewProgress);

                    }
                }

            } else if ("vhct".equalsIgnoreCase(hospital) || "vhyl".equalsIgnoreCase(hospital) || "vhtt".equalsIgnoreCase(hospital) || "flvh".equalsIgnoreCase(hospital)) {
                Resources res = getResources();
                for (String[] map : recordDataset) {
                    String timeZoneSection = "";
                    // The query carries the section without its time digit plus the record's room,
                    // so section 1012 with room 07 gives OPDSECTION=012&room=07& after the
                    // queue-number path and HOSPAREA=1.
                    timeZoneSection = "OPDSECTION=" + map[1].substring(1) + "&room=";

                    String httpRequestParameter = timeZoneSection+map[3]+"&";

                    // Needs a string resource named hospitalURL_ plus the key, and looks it up
                    // again for each record.
                    int resID = res.getIdentifier("hospitalURL_" + hospital, "string", "tw.com.quariren.QUAVIVEL");
                    String hospitalURL = res.getString(resID);
                    String queryProgressURL = hospitalURL +
                            "/GetQueueNum.ashx?HOSPAREA=1&" + httpRequestParameter;

                    ArrayList<Map<String, String>> constractListViewProgress = null;

                    constractListViewProgress = constractListView4(queryProgressURL,map[1],map[3]);

                    if (constractListViewProgress != null && constractListViewProgress.size() > 0) {

                        progressDataset.addAll(constractListViewProgress);

                    }
                }

            } else if ("savh".equalsIgnoreCase(hospital) || "ysvh".equalsIgnoreCase(hospital) ){
                Resources res = getResources();
                for (String[] map : recordDataset) {
                    String timeZoneSection = "";
                    timeZoneSection = "OPDSECTION=" + map[1].substring(1) + "&room=";

                    String httpRequestParameter = timeZoneSection+map[3]+"&";

                    // Same query layout and resource rule as the branch above, here for savh and
                    // ysvh.
                    int resID = res.getIdentifier("hospitalURL_" + hospital, "string", "tw.com.quariren.QUAVIVEL");
                    String hospitalURL = res.getString(resID);
                    String queryProgressURL = hospitalURL +
                            "/GetQueueNum.ashx?HOSPAREA=1&" + httpRequestParameter;

                    ArrayList<Map<String, String>> constractListViewProgress = null;

                    constractListViewProgress = constractListView41(queryProgressURL,map[1],map[3]);
                    if (constractListViewProgress != null && constractListViewProgress.size() > 0) {
                        progressDataset.addAll(constractListViewProgress);
                    }
                }
            } else {
                Resources res = getResources();
                for (String[] map : recordDataset) {
                    String timeZoneSection = "";
                    timeZoneSection = "OPDSECTION=" + map[1].substring(1) + "&room=";

                    String httpRequestParameter = timeZoneSection+map[3]+"&";

                    // Fallback for every other key, gandau included, with the same query layout
                    // and resource rule.
                    int resID = res.getIdentifier("hospitalURL_" + hospital, "string", "tw.com.quariren.QUAVIVEL");
                    String hospitalURL = res.getString(resID);
                    String queryProgressURL = hospitalURL +
                            "/GetQueueNum.ashx?HOSPAREA=1&" + httpRequestParameter;

                    ArrayList<Map<String, String>> constractListViewProgress = null;

                    constractListViewProgress = constractListView2(queryProgressURL,map[1],map[3]);
                    if (constractListViewProgress != null && constractListViewProgress.size() > 0) {
                        progressDataset.addAll(constractListViewProgress);
                    }
                }
            }
        }

        // The adapters keep references to the static lists, so later clear and add calls on those
        // lists show up after notifyDataSetChanged, without new adapters.
        recordAdapter = new RecordRecycleViewAdapter(recordDataset);
        progressAdapter = new ProgressRecycleViewAdapter(progressDataset);

        // Create an adapter that knows which fragment should be shown on each page
        // ViewPager adapter 更新處理
        mSectionsStateAdapter = new FragmentStateAdapter(getSupportFragmentManager(), getLifecycle()) {
            @Override
            public Fragment createFragment(int position) {
                // The section number is the position plus one: 1 renders the records page, and any
                // other number renders the progress page.
                return PlaceholderFragment.newInstance(position + 1);
            }
            @Override
            public int getItemCount() {
                return fragmentNames.length;
            }
        };
        mViewPager = (ViewPager2) findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsStateAdapter);

        tabLayout = (TabLayout) findViewById(R.id.tabs);

        // Re-setting the same adapter and notifying it makes the pager recreate its pages, which
        // then bind to whatever static adapters exist at that moment.
        this.setFragmentRefreshListener(new FragmentRefreshListener() {

            @Override
            public void onRefresh() {
                getViewPager().setAdapter(getSectionsStateAdapter(RecordMainActivity.this));
                getSectionsStateAdapter(RecordMainActivity.this).notifyDataSetChanged();
            }

        });

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle links the drawer to the toolbar's navigation button, and syncState shows the
        // icon that matches the drawer's current state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        Menu menu = navigationView.getMenu();
        MenuItem menuItem = menu.getItem(2);
        menuItem.setChecked(true);
        navigationView.setCheckedItem(R.id.nav_slideshow);

        // Read only from the intent, not from saved state. Null means no user is signed in.
        oauthParcelable = getIntent().getParcelableExtra("oauthParcelable");

        View headerView = navigationView.getHeaderView(0);
        TextView tvLoginView = (TextView) headerView.findViewById(R.id.textLoginView);
        // A missing login or an empty username shows the sign-in prompt 網路會員登入.
        if (oauthParcelable == null || oauthParcelable.getUsername() == null || oauthParcelable.getUsername().length() <= 0) {
            tvLoginView.setText("網路會員登入");


        } else {
            String displayName;
            // A username with @ after its first character is shown whole. Otherwise, names of
            // seven or more characters are masked through LabelFormatUtils with the arguments 0, 3
            // and 7 and the mask text, and shorter names are shown whole.
            if (oauthParcelable.getUsername().indexOf("@") > 0) {
                displayName = oauthParcelable.getUsername();
            } else if (oauthParcelable.getUsername().length() >= 7) {
                // 遮蔽帳號中段
                StringBuilder maskedName = new StringBuilder();
                LabelFormatUtils.appendMasked(oauthParcelable, 0, 3, maskedName, "●●●●");
                displayName = LabelFormatUtils.appendTail(oauthParcelable, 7, maskedName);
            } else {
                displayName = oauthParcelable.getUsername();
            }
            // A positive sequence number adds a second line with the number padded to five digits,
            // so 42 becomes 00042. The closing parenthesis is passed separately to
            // LabelFormatUtils.setLabel.
            LabelFormatUtils.setLabel(new StringBuilder().append( displayName )
                    , ( oauthParcelable.getSeqNo() > 0 ? ( "\n會員登出(編號"+String.format("%05d",oauthParcelable.getSeqNo()) ) : "" )
                    ,")", tvLoginView );
        }
    }
    /**
     * Clears the static database handles so the next creation reopens them, then closes the
     * executor. The static lists and adapters are left as they are.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        db = null;
        dbHelper = null;

        webExecutor.close();
    }

    /**
     * Every destination receives the hospital key and login state in one bundle. Registration,
     * patient lookup, progress, billing, payment list and quit finish this activity after starting
     * their target; registration stays open only when its notice is cancelled. Referral, parking,
     * expertise, notifications, surgery scan and about keep this activity on the back stack. The
     * drawer is closed and true is returned for every item, including ids with no branch.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        Bundle bundle = new Bundle();
        bundle.putString("hospital", hospital);
        bundle.putParcelable("oauthParcelable", oauthParcelable);
        if (id == R.id.nav_camera) {
            if ("quavivel".equalsIgnoreCase(hospital)) {
                // For quavivel, a notice saved in SharedPreferences is shown before registration.
                // Both the RegNoteMsg_title key and the RegNoteMsg_chunks key must exist, and the
                // chunks text is split on newlines into one chunk per line.
                SharedPreferences sp = getSharedPreferences("tw.com.quariren.QUAVIVEL", MODE_PRIVATE);
                RegNoteMsg regNoteMsg = null;
                if (sp.contains("RegNoteMsg_title") && sp.contains("RegNoteMsg_chunks")) {
                    regNoteMsg = new RegNoteMsg();
                    regNoteMsg.setTitle(sp.getString("RegNoteMsg_title", "請注意"));
                    String [] contextArr = sp.getString("RegNoteMsg_chunks","").split("\n");
                    for(String context : contextArr) {
                        regNoteMsg.addChunk(context);
                    }
                }

                // The chunk texts are joined with a blank line between them, so three chunks
                // become one message with two blank-line breaks.
                if( regNoteMsg != null && regNoteMsg.getChunks().size() > 0 ) {
                    String context = "";
                    for (RegNoteMsg.Chunk chunk : regNoteMsg.getChunks()) {
                        context = MessageFormat.builderOf(context).append((context.length() > 0) ? "\n\n" : "").append(chunk.getContext()).toString();
                    }
                    // A custom title view gives the notice a red 26sp heading with 20-pixel
                    // padding.
                    TextView titleTextView = new TextView(RecordMainActivity.this);
                    titleTextView.setText(regNoteMsg.getTitle());
                    titleTextView.setPadding(20, 20, 20, 20);
                    titleTextView.setTextSize(26);
                    titleTextView.setTextColor(Color.RED);
                    AlertDialog.Builder updateDialog = new AlertDialog.Builder(RecordMainActivity.this)
                            .setCustomTitle(titleTextView)
                            .setMessage(context)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton(
                                    "繼續掛號",
                                    new DialogInterface.OnClickListener() {
                                        // Continuing opens the registration query with action
                                        // query, brings an existing instance to the front and
                                        // finishes this activity. The bundle is the one built at
                                        // the top, captured by the listener.
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            Intent intent = new Intent(RecordMainActivity.this, QueryRegMainActivity.class);
                                            bundle.putString("action", "query");
                                            intent.putExtras(bundle);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                            startActivity(intent);
                                            dialog.dismiss();
                                            RecordMainActivity.this.finish();
                                        }
                                    });
                    updateDialog.setNegativeButton(
                            "取消掛號",
                            new DialogInterface.OnClickListener() {
                                // Cancelling only closes the notice, so the user stays on this
                                // screen.
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            });
                    updateDialog.create().show();
                } else {
                    Intent intent = new Intent(RecordMainActivity.this, QueryRegMainActivity.class);
                    bundle.putString("action", "query");
                    intent.putExtras(bundle);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                    RecordMainActivity.this.finish();
                }
            } else {
                // Hospitals other than quavivel go straight to the registration query without a
                // notice.
                Intent intent = new Intent(RecordMainActivity.this, QueryRegMainActivity.class);
                bundle.putString("action", "query");
                intent.putExtras(bundle);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                RecordMainActivity.this.finish();
            }

        } else if (id == R.id.nav_gallery) {
            Intent intent = new Intent(RecordMainActivity.this, PatientInfoMainActivity.class);
            bundle.putString("action", "find");
            // The bundle and the no-history and reorder-to-front flags are handed to
            // LabelFormatUtils.setupIntent, with action find for PatientInfoMainActivity.
            LabelFormatUtils.setupIntent(intent, bundle, Intent.FLAG_ACTIVITY_NO_HISTORY, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            RecordMainActivity.this.finish();
        } else if (id == R.id.nav_slideshow) {
            Intent intent = new Intent(RecordMainActivity.this, ProgressMainActivity.class);

            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            RecordMainActivity.this.finish();
        } else if (id == R.id.nav_nhireferral) {
            Intent intent = new Intent(this, NIHReferralTabActivity.class);

            // The referral and parking items open the same screen with the same title text.
            bundle.putString("title", "診所、藥局與停車場資訊");

            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        } else if (id == R.id.nav_parking) {
            Intent intent = new Intent(this, NIHReferralTabActivity.class);

            bundle.putString("title", "診所、藥局與停車場資訊");

            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        } else if (id == R.id.nav_expertise) {

            Intent intent = new Intent(this, ExpertKeywordMainActivity.class);

            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        } else if (id == R.id.financeInfo) {
            Intent intent = new Intent(RecordMainActivity.this, PatientInfoMainActivity.class);
            bundle.putString("action", "bill");
            LabelFormatUtils.setupIntent(intent, bundle, Intent.FLAG_ACTIVITY_NO_HISTORY, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            RecordMainActivity.this.finish();
        } else if (id == R.id.financePayList) {
            Intent intent = new Intent(RecordMainActivity.this, PatientInfoMainActivity.class);
            bundle.putString("action", "paylist");

            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            RecordMainActivity.this.finish();
        } else if (id == R.id.nav_notify) {
            Intent intent = new Intent(RecordMainActivity.this, NotifyMsgMainActivity.class);

            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);

        } else if( id == R.id.nav_surgery ) {
            // The scan screen is started for a result with request code 11. It receives mode 1,
            // the Surgery system name, the hospital key, a toast text and a subtitle.
            Intent intent = new Intent(RecordMainActivity.this, ScanBarCodeMainActivity.class);
            bundle.putIntArray("mlTypeMode", new int[] { 1 } );
            bundle.putString("requestSYSTEM", "Surgery");
            bundle.putString("hospital", hospital);
            bundle.putString("toastMessage","掃描住院病患手圈後，此手機可綁定病人手術推播通知。限單次有效！");
            bundle.putString("subTitle","請掃描病患手圈條碼");
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivityForResult(intent, 11);

        } else if (id == R.id.nav_about) {
            Intent intent = new Intent(RecordMainActivity.this, ZAboutActivity.class);

            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        } else if (id == R.id.nav_quit) {
            // CLEAR_TOP returns to an existing MainActivity and drops the activities above it; the
            // login state goes back with it.
            Intent intent = new Intent(RecordMainActivity.this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            bundle.putParcelable("oauthParcelable", oauthParcelable);
            intent.putExtras(bundle);
            startActivity(intent);
            RecordMainActivity.this.finish();
        }

        // Runs for every item, including the one that opened a notice dialog, so the drawer never
        // stays open.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawers();
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_record_main, menu);
        // setOptionalIconsVisible on appcompat's MenuBuilder makes item icons show in the overflow
        // menu. Other Menu types skip the call.
        if(menu instanceof MenuBuilder) {
            MenuBuilder m = (MenuBuilder) menu;
            m.setOptionalIconsVisible(true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        // The clean item deletes every row of regresult, with no hospital filter, and then empties
        // the record list. The progress list is left untouched, and the toast only appears when at
        // least one row was deleted.
        if (id == R.id.menu_record_main_clean) {
            if (dbHelper == null) dbHelper = DBHelper.getInstance(this);
            // Opened writable only when the handle was cleared; otherwise the handle from onCreate
            // is used.
            if (db == null) db = dbHelper.getWritableDatabase();
            int loop = 0;
            if ( ( loop = db.delete( "regresult", null, null ) ) > 0) {
                recordDataset.clear();
                // the list now shows its one empty row in place of the records
                recordAdapter.notifyDataSetChanged();
                Toast.makeText(this, "已全部刪除！ ", Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void setFragmentRefreshListener(FragmentRefreshListener fragmentRefreshListener){
        this.fragmentRefreshListener = fragmentRefreshListener;
    }

    /**
     * Implemented in onCreate and handed out by getFragmentRefreshListener to callers that need
     * the pages rebuilt.
     */
    public interface FragmentRefreshListener{

        void onRefresh();

    }

    /**
     * Sets drawer item visibility by hospital on every resume. quavivel shows expertise, share,
     * both finance items and surgery. vhct and gandau show only the two finance items, and every
     * other key hides all five. The drug alarm switch is hidden for every hospital.
     */
    @Override
    public void onResume() {
        super.onResume();
        // onCreate normally sets navigationView first. If it is still null here, the view is
        // looked up and given a listener that handles nothing.
        if ( navigationView == null ) {
            navigationView = findViewById(R.id.nav_view);
            navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(MenuItem item) {
                    return false;
                }
            });
        }
        if ("quavivel".equalsIgnoreCase(hospital)) {
            navigationView.getMenu().findItem(R.id.nav_expertise).setVisible(true);
            navigationView.getMenu().findItem(R.id.nav_share).setVisible(true);
            navigationView.getMenu().findItem(R.id.financeInfo).setVisible(true);
            navigationView.getMenu().findItem(R.id.financePayList).setVisible(true);
            navigationView.getMenu().findItem(R.id.nav_surgery).setVisible(true);
            navigationView.getMenu().findItem(R.id.switch_menu_drugalarm).setVisible(false);
        } else if ("vhct".equalsIgnoreCase(hospital)) {
            navigationView.getMenu().findItem(R.id.nav_expertise).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_share).setVisible(false);
            navigationView.getMenu().findItem(R.id.financeInfo).setVisible(true);
            navigationView.getMenu().findItem(R.id.financePayList).setVisible(true);
            navigationView.getMenu().findItem(R.id.nav_surgery).setVisible(false);
            navigationView.getMenu().findItem(R.id.switch_menu_drugalarm).setVisible(false);
        } else if ("gandau".equalsIgnoreCase(hospital)) {
            navigationView.getMenu().findItem(R.id.nav_expertise).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_share).setVisible(false);
            navigationView.getMenu().findItem(R.id.financeInfo).setVisible(true);
            navigationView.getMenu().findItem(R.id.financePayList).setVisible(true);
            navigationView.getMenu().findItem(R.id.nav_surgery).setVisible(false);
            navigationView.getMenu().findItem(R.id.switch_menu_drugalarm).setVisible(false);
        } else {
            navigationView.getMenu().findItem(R.id.nav_expertise).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_share).setVisible(false);
            navigationView.getMenu().findItem(R.id.financeInfo).setVisible(false);
            navigationView.getMenu().findItem(R.id.financePayList).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_surgery).setVisible(false);
            navigationView.getMenu().findItem(R.id.switch_menu_drugalarm).setVisible(false);
        }
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {

        /**
         * Both pager pages are instances of this fragment. The section number stored under this
         * key picks which static adapter the page shows and whether it can be refreshed.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";

        /**
         * The number goes into the arguments Bundle, so it survives when the system recreates the
         * fragment.
         */
        public static PlaceholderFragment  newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * Builds either page from the same layout. Everything the page shows comes from the
         * activity's static adapters, so they must exist before the pager creates pages.
         */
        @Override
        public View onCreateView(
                LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {

            // Fetch times labelled 資料取得時間 are shown in GMT+8, like the rest of the screen.
            SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            dateTimeFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));

            View rootView = inflater.inflate(R.layout.fragment_record_main, container, false);
            int position = getArguments().getInt(ARG_SECTION_NUMBER);
            SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refreshLayout);
            swipeRefreshLayout.setEnabled(false);
            TextView textView = rootView.findViewById(R.id.recordMainTitleTextView);
            TextView reloadTimeText = rootView.findViewById(R.id.recordMainReloadTimeTextView);
            // The time is taken when the page view is built, after onCreate has already loaded the
            // data.
            reloadTimeText.setText("資料取得時間："+dateTimeFormat.format(new Date()));
            final RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);

            LinearLayoutManager layoutManager = new LinearLayoutManager(rootView.getContext());

            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);


            // Page 1 lists records and cannot be pulled to refresh; any other page lists progress
            // and can.
            if (position == 1) {
                textView.setText("※此紀錄僅顯示最近一個月內，以此App掛號或查詢的紀錄。");
                recyclerView.setAdapter(recordAdapter);
                swipeRefreshLayout.setEnabled(false);
            } else {
                textView.setText("※以下綜整您的掛號記錄內，今日的看診進度。");
                recyclerView.setAdapter(progressAdapter);
                swipeRefreshLayout.setEnabled(true);
                swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                                                            @Override
                                                            public void onRefresh() {
                                                                // Only quavivel progress is reloaded; for any other
                                                                // hospital, the pull only stops the spinner.
                                                                if ("quavivel".equalsIgnoreCase(RecordMainActivity.getHospital())) {
                                                                    reloadTimeText.setText("資料取得時間：" + dateTimeFormat.format(new Date()));
                                                                        // All records go into one request: records 1012/07
                                                                        // and 2030/11 give the query
                                                                        // sect=1012&room=07&sect=2030&room=11&.
                                                                        if (recordDataset != null && recordDataset.size() > 0) {
                                                                            StringBuffer regPatternBuffer = new StringBuffer();
                                                                            for (String[] map : recordDataset) {
                                                                                regPatternBuffer.append("sect=" + map[1] + "&room=" + map[3] + "&");
                                                                            }

                                                                            String httpRequestParameter = regPatternBuffer.toString();

                                                                            String queryProgressURL = "https://m.quavivel.gov.tw:6443/MobileWeb/homejson?" + httpRequestParameter;


                                                                            // Runs on the serial executor, so repeated pulls
                                                                            // queue one after another. Returning here leaves the
                                                                            // spinner running until showProgress stops it.
                                                                            new InnerHttpTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, queryProgressURL);
                                                                            return;
                                                                        }
                                                                        // With no records there is nothing to query, so the
                                                                        // progress list is emptied and the spinner is
                                                                        // stopped below.
                                                                        progressDataset.clear();
                                                                        progressAdapter.notifyDataSetChanged();
                                                                }

                                                                swipeRefreshLayout.setRefreshing(false);
                                                            }

                                                            // Rebuilds progressDataset from a RETCODE/DATAS
                                                            // reply, with the same labels as constractListView1.
                                                            // The list is cleared first, so a failed or
                                                            // unsuccessful reply leaves the empty-row message.
                                                            // Fields are read with get().getAsString(), so a
                                                            // missing SECTCODE, SECTNAME, ROOMCODE, DOCNAME,
                                                            // CALLNUM or POSITION fails with an exception here,
                                                            // where constractListView1 uses JsonFieldUtils.
                                                            private void showProgress(String response) {
                                                                        progressDataset.clear();
                                                                            if (response != null && response.length() > 0) {

                                                                                ProgressDivision progressDivision = null;

                                                                                JsonObject jsonObject = JsonTextParser.parse(response).getAsJsonObject();
                                                                                if (jsonObject.has("RETCODE") && "0".equalsIgnoreCase(jsonObject.get("RETCODE").getAsString())) {
                                                                                    if (jsonObject.has("DATAS")) {
                                                                                        JsonArray progArray = jsonObject.get("DATAS").getAsJsonArray();
                                                                                        for (JsonElement prog : progArray.asList()) {

                                                                                            progressDivision = new ProgressDivision(
                                                                                                    prog.getAsJsonObject().get("SECTCODE").getAsString()
                                                                                                    , prog.getAsJsonObject().get("SECTNAME").getAsString()
                                                                                                    , prog.getAsJsonObject().get("ROOMCODE").getAsString()
                                                                                                    , prog.getAsJsonObject().get("DOCNAME").getAsString()
                                                                                                    , Integer.parseInt(prog.getAsJsonObject().get("CALLNUM").getAsString())
                                                                                                    , (prog.getAsJsonObject().has("NEXTNUM") ? Integer.parseInt(prog.getAsJsonObject().get("NEXTNUM").getAsString())
                                                                                                    : 0)
                                                                                                    , (prog.getAsJsonObject().has("NEXTTYPE") ? prog.getAsJsonObject().get("NEXTTYPE").getAsString() : "")
                                                                                                    , (prog.getAsJsonObject().has("NOWNUM") ? Integer.parseInt(prog.getAsJsonObject().get("NOWNUM").getAsString()) : 0)
                                                                                                    , (prog.getAsJsonObject().has("NOWTYPE") ? prog.getAsJsonObject().get("NOWTYPE").getAsString() : "")
                                                                                                    , prog.getAsJsonObject().get("POSITION").getAsString()
                                                                                            );

                                                                                            Map<String, String> map = new HashMap<>();
                                                                                            // Room labels follow the same section rules as
                                                                                            // constractListView1.
                                                                                            if ("OR1".equalsIgnoreCase(progressDivision.getSectCode())) {

                                                                                                map.put("roomName", "門診抽血" + progressDivision.getRoomCode());

                                                                                            } else if ("TR1".equalsIgnoreCase(progressDivision.getSectCode())) {
                                                                                                map.put("roomName", "門診化療輸血室");
                                                                                            } else if ("TR2".equalsIgnoreCase(progressDivision.getSectCode())) {
                                                                                                map.put("roomName", "門診化療輸血室");
                                                                                            } else if ("GI1".equalsIgnoreCase(progressDivision.getSectCode())) {
                                                                                                map.put("roomName", "胃腸科上午超音波");
                                                                                            } else if ("GI2".equalsIgnoreCase(progressDivision.getSectCode())) {
                                                                                                map.put("roomName", "胃腸科下午超音波");
                                                                                            } else if ("NTR".equalsIgnoreCase(progressDivision.getSectCode())) {
                                                                                                map.put("roomName", progressDivision.getRoomCode());
                                                                                            } else if (!progressDivision.getSectCode().startsWith("DR")) {
                                                                                                if ("R00".equalsIgnoreCase(progressDivision.getSectCode())) {
                                                                                                    map.put("roomName", "第" + progressDivision.getRoomCode().replaceAll("^0*", "") + "室");
                                                                                                } else if ("R01".equalsIgnoreCase(progressDivision.getSectCode())) {
                                                                                                    map.put("roomName", progressDivision.getSectName() + " " + progressDivision.getRoomCode().replaceAll("^0*", "") + "室");
                                                                                                } else {
                                                                                                    map.put("sectName", progressDivision.getSectName());
                                                                                                    map.put("roomName", "第" + progressDivision.getRoomCode() + "診間");
                                                                                                }

                                                                                            } else {
                                                                                                map.put("roomName", progressDivision.getSectName());
                                                                                            }
                                                                                            map.put("name", progressDivision.getDocName());
                                                                                            // Call-number labels use the same table as
                                                                                            // constractListView1, with 結束叫號 for OR1, DR and
                                                                                            // R00/R01 sections.
                                                                                            if (progressDivision.getCallNum() == -999 && "OR1".equalsIgnoreCase(progressDivision.getSectCode())) {
                                                                                                map.put("callNo", "結束叫號");
                                                                                            } else if (progressDivision.getCallNum() == -999 && progressDivision.getSectCode().startsWith("DR")) {
                                                                                                map.put("callNo", "結束叫號");
                                                                                            } else if (progressDivision.getCallNum() == -999 && ("R00".equalsIgnoreCase(progressDivision.getSectCode()) || "R01".equalsIgnoreCase(progressDivision.getSectCode()))) {
                                                                                                map.put("callNo", "結束叫號");
                                                                                            } else if (progressDivision.getCallNum() ==  -999) {
                                                                                                map.put("callNo", "結束看診");
                                                                                            } else if (progressDivision.getCallNum() ==  -992) {
                                                                                                map.put("callNo", "醫師請假");
                                                                                            } else if (progressDivision.getCallNum() ==  -994) {
                                                                                                 map.put("callNo", "關診");
                                                                                             } else if (progressDivision.getCallNum() ==  -996) {
                                                                                                map.put("callNo", "滿診");
                                                                                            } else if (progressDivision.getCallNum() ==  -998) {
                                                                                                 map.put("callNo", "限掛");
                                                                                             } else if (progressDivision.getCallNum() ==  -855) {
                                                                                                 map.put("callNo", "依現場報到");
                                                                                            } else {
                                                                                                map.put("callNo", String.valueOf(progressDivision.getCallNum()));
                                                                                            }
                                                                                            map.put("address", progressDivision.getPosition());
                                                                                            map.put("sect", progressDivision.getSectCode());
                                                                                            map.put("room", progressDivision.getRoomCode());
                                                                                            map.put("nextType", progressDivision.getNextType());
                                                                                            map.put("nextNum", String.valueOf(progressDivision.getNextNum()));
                                                                                            map.put("nowType", progressDivision.getNowType());
                                                                                            map.put("nowNum", String.valueOf(progressDivision.getNowNum()));
                                                                                            progressDataset.add(map);

                                                                                        }


                                                                                    }
                                                                                }

                                                                            } else {
                                                                                // An empty reply shows the connection-failure alert.
                                                                                // Its button has an empty handler, and AlertDialog
                                                                                // closes itself when a button is pressed.
                                                                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(rootView.getContext())
                                                                                        .setTitle("")
                                                                                        .setMessage("連線失敗無法取得資料。")
                                                                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                                                                        .setPositiveButton("確定",
                                                                                                new DialogInterface.OnClickListener() {
                                                                                                    public void onClick(DialogInterface dialog, int whichButton) {

                                                                                                    }
                                                                                                });
                                                                                alertDialog.create().show();
                                                                            }

                                                                    // Runs on every path, so the list and the spinner
                                                                    // update whether or not data arrived.
                                                                    progressAdapter.notifyDataSetChanged();
                                                                swipeRefreshLayout.setRefreshing(false);
                                                            }

                                                            // Sends the refresh request with the same timeouts,
                                                            // connection specs and form rules as HttpTask, but
                                                            // through its own builder field, so the activity's
                                                            // shared builder is not touched. onPostExecute hands
                                                            // the body to showProgress on the main thread.
                                                            public class InnerHttpTask extends AsyncTask<String, Integer, String> {

                                                                /**
                                                                 * Per-task builder, created on the first run of this
                                                                 * task.
                                                                 */
                                                                private OkHttpClient.Builder okhttp3Builder = null;

                                                                public InnerHttpTask() {
                                                                }

                                                                /**
                                                                 * Both methods return the platform default
                                                                 * HostnameVerifier's decision for the given host and
                                                                 * session.
                                                                 */
                                                                public static boolean verify(String hostName, SSLSession arg1) {
                                                                    return acceptAllHosts(hostName, arg1);
                                                                }

                                                                private static boolean acceptAllHosts(String hostName, SSLSession arg1) {
                                                                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostName, arg1);
                                                                }

                                                                @Override
                                                                public void onPreExecute() {
                                                                    super.onPreExecute();
                                                                }

                                                                @Override
                                                                public String doInBackground(String... params) {
                                                                    String result = null;

                                                                    if (okhttp3Builder == null) {
                                                                        okhttp3Builder = new OkHttpClient.Builder();
                                                                    }

                                                                    okhttp3Builder.readTimeout(3, TimeUnit.SECONDS);
                                                                    okhttp3Builder.connectTimeout(3, TimeUnit.SECONDS);

                                                                    ConnectionSpec spec = new ConnectionSpec
                                                                            .Builder(ConnectionSpec.MODERN_TLS)
                                                                            .tlsVersions(TlsVersion.TLS_1_2, TlsVersion.TLS_1_1)
                                                                            .build();
                                                                    ArrayList<ConnectionSpec> specs = new ArrayList<>(Arrays.asList(spec));
                                                                    specs.add(ConnectionSpec.COMPATIBLE_TLS);
                                                                    specs.add(ConnectionSpec.CLEARTEXT);
                                                                    okhttp3Builder.connectionSpecs(specs);

                                                                    OkHttpClient client = okhttp3Builder.build();

                                                                    Request.Builder builder = new Request.Builder().
                                                                            url(params[0]);

                                                                    // Extra parameters are name/value pairs for a form
                                                                    // POST; the refresh passes only the address, so it
                                                                    // sends a GET.
                                                                    if (params.length > 1) {
                                                                        FormBody.Builder formBuilder = new FormBody.Builder();
                                                                        for (int i = 1; i < params.length; ) {
                                                                            formBuilder.add(params[i], params[i + 1]);
                                                                            i += 2;
                                                                        }
                                                                        builder.post(formBuilder.build());
                                                                    }

                                                                    try {
                                                                        Response response = client.newCall(builder.build()).execute();
                                                                        if (response.code() < 400) {
                                                                            result = response.body().string();
                                                                        }
                                                                    } catch (IOException e) {
                                                                        e.printStackTrace();
                                                                    }

                                                                    return result;
                                                                }

                                                                @Override
                                                                public void onPostExecute(String s) {
                                                                    // Runs on the main thread after doInBackground, so
                                                                    // showProgress may touch views. A null body takes
                                                                    // its failure path.
                                                                    showProgress(s);
                                                                }

                                                                @Override
                                                                public void onProgressUpdate(Integer... values) {
                                                                    super.onProgressUpdate(values);
                                                                }
                                                            }
                                                        }
                );
            }
            return rootView;
        }

        /**
         * Each page attaches a new TabLayoutMediator to the static tabs and pager when its view is
         * created, and addTab sets the titles from fragmentNames.
         */
        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            TabLayoutMediator t = new TabLayoutMediator(tabLayout, mViewPager, (tab, position) -> addTab(tab, position)
            );
            t.attach();
        }

        public static void addTab(TabLayout.Tab tab, int position) {
            addTabInternal(tab, position);
        }

        /**
         * A position past the end of fragmentNames leaves the tab without text.
         */
        private static void addTabInternal(TabLayout.Tab tab, int position) {
            if (position < getFragmentNames().length) {
                tab.setText(getFragmentNames()[position]);
            }
        }

    }

    /**
     * Shows recordDataset rows as cards with the date parts, time section, room, doctor, number
     * and hospital name, plus delete and re-book buttons. An empty list shows a single message row
     * instead.
     */
    public class RecordRecycleViewAdapter extends RecyclerView.Adapter {

        private ArrayList<String []> mList;

        private AdapterView.OnItemSelectedListener mListener;

        public static final int VIEW_TYPE_EMPTY = 0;
        public static final int VIEW_TYPE_ITEM = 1;

        public RecordRecycleViewAdapter( ArrayList<String [] > list ){

            super();
            this.mList = list;
        }

        public void setOnItemSelectListener(AdapterView.OnItemSelectedListener listener){

            mListener = listener;

        }

        @Override
        public int getItemCount() {

            // An empty list still reports one item, so RecyclerView asks for the empty-message
            // row.
            if(mList.size() == 0){
                return 1;
            }

            return mList.size();

        }

        @Override
        public int getItemViewType(int position) {
            // The type depends only on whether the list is empty, so every position shares one
            // type at any moment.
            if (mList.size() == 0) {
                return VIEW_TYPE_EMPTY;
            } else {
                return VIEW_TYPE_ITEM;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            DateFormat df = new SimpleDateFormat("yyyyMMdd");
            DateFormat dfTime = new SimpleDateFormat("HH:mm");
            df.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            dfTime.setTimeZone(TimeZone.getTimeZone("GMT+8"));

            // The empty-message row has nothing to bind.
            if(holder instanceof ViewHolder){
                try {
                    ViewGroup.MarginLayoutParams param = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    );
                    // Margins are in pixels: 15 left and right, 5 top and bottom.
                    param.setMargins(15,5,15,5);
                    holder.itemView.setLayoutParams(param);
                    holder.itemView.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    // The row array is attached as a tag to the card, the raw-data view and the
                    // re-book button, which reads it back when clicked.
                    holder.itemView.setTag(mList.get(position));

                    Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
                    // Field 7 is the registration date as yyyyMMdd, read in GMT+8. Calendar.MONTH
                    // indexes regMonthTC from 0, and DAY_OF_WEEK minus 1 indexes regWeekTC from 0
                    // for Sunday. The first character of the section code minus '0' indexes
                    // regTimeSec when it is in range, so section 1012 gives entry 1 and a code
                    // starting with a letter gives empty text. Room, doctor and number get fixed
                    // prefixes, and field 8, the hospital name, fills the address line.
                    calendar.setTime(df.parse(mList.get(position)[7]));
                    ((ViewHolder) holder).getRawDataTextView().setTag(mList.get(position));
                    ((ViewHolder) holder).getResultSectName().setText(mList.get(position)[2]);
                    ((ViewHolder) holder).getResultMonth().setText(getResources().getStringArray(R.array.regMonthTC)[calendar.get(Calendar.MONTH)]);
                    ((ViewHolder) holder).getResultDate().setText(String.valueOf(calendar.get(Calendar.DATE)));
                    ((ViewHolder) holder).getResultWeekName().setText(getResources().getStringArray(R.array.regWeekTC)[calendar.get(Calendar.DAY_OF_WEEK)-1]);
                    ((ViewHolder) holder).getRegTimeSec().setText((getResources().getStringArray(R.array.regTimeSec).length > mList.get(position)[1].charAt(0) - '0'
                            && mList.get(position)[1].charAt(0) - '0' >= 0 ) ? getResources().getStringArray(R.array.regTimeSec)[mList.get(position)[1].charAt(0) - '0'] : "");
                    ((ViewHolder) holder).getResultRoom().setText("第" + mList.get(position)[3] + "診間");
                    ((ViewHolder) holder).getResultDoc().setText("醫師：" + mList.get(position)[4]);
                    ((ViewHolder) holder).getResultRegNo().setText("預約號碼：" + mList.get(position)[5]);
                    ((ViewHolder) holder).getResultAddr().setText(mList.get(position)[8]);

                    ((ViewHolder) holder).getResultRoom().getParent().getParent();

                    ((ViewHolder) holder).getImgBtnDelDBReg().setOnClickListener(new View.OnClickListener() {
                        // Asks for confirmation, then removes the card's registration from the
                        // local table and from the list.
                        @Override
                        public void onClick(final View v) {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(v.getContext())
                                    .setTitle("刪除暫存在本機的已掛號紀錄？")
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setPositiveButton("確定",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    DateFormat dfRegDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                                    DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                                                    DateFormat dfRegDateInvert = new SimpleDateFormat("yyyyMMdd");
                                                    dfRegDate.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                                                    df.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                                                    dfRegDateInvert.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                                                    // The static handle may have been cleared by
                                                    // onDestroy; in that case a writable one is opened
                                                    // through the helper.
                                                    if (RecordMainActivity.getDb() == null) {
                                                        RecordMainActivity.setDb(RecordMainActivity.getDbHelper().getWritableDatabase());
                                                    }
                                                    try {
                                                        // Finds the stored rows behind this card. The user
                                                        // id, field 11, is encoded again with
                                                        // KeyHelper.encryptBase64, so a match needs the same
                                                        // encoded text that was stored. Section code, room
                                                        // and hospital key must match too. date(regDate)
                                                        // must equal the card's date, turned from yyyyMMdd
                                                        // into yyyy-MM-dd.
                                                        Cursor cursor = RecordMainActivity.getDb().rawQuery("SELECT _ID, regClassNo , regClassName , userId , userBirth , sectCode , sectName , sectRoom , docId , docName , regNo , regDate , hospital, phoneNum, posttime , currenttime , note "
                                                                + " FROM regresult "
                                                                + " WHERE "
                                                                + " userId = ? "
                                                                + " AND "
                                                                + "sectCode = ?" +
                                                                " AND "
                                                                + "sectRoom = ? "
                                                                + " AND "
                                                                + "hospital = ? "
                                                                + "  AND "
                                                                + "date(regDate) = '" + df.format(dfRegDateInvert.parse(RecordRecycleViewAdapter.this.mList.get(holder.getAdapterPosition())[7])) + "' "
                                                                + "  ORDER BY _ID DESC", new String[]{
                                                                KeyHelper.encryptBase64(RecordMainActivity.this, RecordRecycleViewAdapter.this.mList.get(holder.getAdapterPosition())[RecordRecycleViewAdapter.this.mList.get(holder.getAdapterPosition()).length - 1].getBytes())
                                                                , RecordRecycleViewAdapter.this.mList.get(holder.getAdapterPosition())[1]
                                                                , RecordRecycleViewAdapter.this.mList.get(holder.getAdapterPosition())[3]
                                                                , RecordMainActivity.getHospital()
                                                        });

                                                        // The delete uses the same conditions, so it removes
                                                        // every stored row for that user, section, room and
                                                        // day, including repeats the list had grouped into
                                                        // one card. Rows of the same group on other dates
                                                        // stay in the table.
                                                        if (cursor.getCount() > 0) {

                                                            long loop = 0;
                                                            if ((loop = RecordMainActivity.getDb().delete("regresult", "  userId = ? " +
                                                                    " AND sectCode = ? AND sectRoom = ? " +
                                                                    " AND hospital = ? " +
                                                                    " AND date(regDate) = ? ", new String[]{
                                                                    KeyHelper.encryptBase64(RecordMainActivity.this, RecordRecycleViewAdapter.this.mList.get(holder.getAdapterPosition())[RecordRecycleViewAdapter.this.mList.get(holder.getAdapterPosition()).length - 1].getBytes())
                                                                    , RecordRecycleViewAdapter.this.mList.get(holder.getAdapterPosition())[1]
                                                                    , RecordRecycleViewAdapter.this.mList.get(holder.getAdapterPosition())[3]
                                                                    , RecordMainActivity.getHospital()
                                                                    , df.format(dfRegDateInvert.parse(RecordRecycleViewAdapter.this.mList.get(holder.getAdapterPosition())[7]))
                                                            })) > 0) {
                                                                Toast.makeText(RecordMainActivity.this, "已刪除！", Toast.LENGTH_SHORT).show();
                                                            }
                                                        }
                                                        cursor.close();

                                                    } catch (ParseException e) {
                                                        e.printStackTrace();
                                                    }

                                                    // The card is removed from the list at the holder's
                                                    // current position whether or not a database row was
                                                    // deleted, and also after a date parse failure.
                                                    RecordMainActivity.getRecordDataset().remove(holder.getAdapterPosition());
                                                    RecordRecycleViewAdapter.this.notifyDataSetChanged();


                                                }

                                            });

                            alertDialog.setNegativeButton(
                                    "取消",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            alertDialog.create().show();
                        }
                        }
                    );
                    ( (ViewHolder) holder ).getBtnRegAgain().setTag(mList.get(position));
                    ( (ViewHolder) holder ).getBtnRegAgain().setOnClickListener(new View.OnClickListener() {
                        // Offers to book the card's section again, at the nearest available date.
                        @Override
                        public void onClick(final View v) {
                            final String [] map = (String[]) v.getTag();
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(v.getContext())
                                    .setTitle("由本機掛號資料重新預約")
                                    .setMessage("需要系統為您挑選最近日期的" + map[2] + "診嗎？")
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setPositiveButton("確定",
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();

                                                    // The parcelable is filled off the main thread
                                                    // because buildQueryReg waits on network calls.
                                                    // onPostExecute then opens the query screen with it.
                                                    final QueryRegParcelable queryRegParcelable = new QueryRegParcelable();
                                                    AsyncTask<Void, Integer, String> task = new AsyncTask<Void, Integer, String>() {

                                                        @Override
                                                        public void onPreExecute() {
                                                        }

                                                        @Override
                                                        public String doInBackground(Void... arg0) {

                                                            Resources res = RecordMainActivity.this.getResources();
                                                            // quavivel uses class 1 with entry 1 of
                                                            // queryMainGroup_quavivel. Other hospitals use class
                                                            // 0 with entry 0 of the array named queryMainGroup_
                                                            // plus the key, which must exist as a resource.
                                                            if ("quavivel".equalsIgnoreCase(getHospital())) {
                                                                queryRegParcelable.setRegClassNo(1);
                                                                queryRegParcelable.setRegClassName(res.getStringArray(R.array.queryMainGroup_quavivel)[1]);
                                                            } else {
                                                                queryRegParcelable.setRegClassNo(0);
                                                                int resID = res.getIdentifier("queryMainGroup_" + getHospital(), "array", "tw.com.quariren.QUAVIVEL");
                                                                queryRegParcelable.setRegClassName(res.getStringArray(resID)[0]);
                                                            }
                                                            queryRegParcelable.setSectCode(map[1]);
                                                            queryRegParcelable.setSectName(map[2]);
                                                            queryRegParcelable.setRoom(map[3]);
                                                            // Doctor and doctor id both take the card's doctor
                                                            // name, field 4, so buildQueryReg matches slots by
                                                            // that name. The date fields start empty for it to
                                                            // fill.
                                                            queryRegParcelable.setDoctor(map[4]);
                                                            queryRegParcelable.setDocId(map[4]);
                                                            queryRegParcelable.setRegDate(0);
                                                            queryRegParcelable.setRegStrDate(null);
                                                            queryRegParcelable.setRegSectCode(map[1]);
                                                            queryRegParcelable.setRegSectName(map[2]);

                                                            // Updates the parcelable in place. When no slot
                                                            // matches, the query screen receives the values set
                                                            // above.
                                                            buildQueryReg(queryRegParcelable);
                                                            return null;
                                                        }

                                                        @Override
                                                        public void onPostExecute(String response) {
                                                            ((RecordMainActivity)v.getContext()).finish();

                                                            // This activity is finished before the query screen
                                                            // starts. The casts of v's context require that
                                                            // context to be this activity.
                                                            Intent intent = new Intent(v.getContext(), QueryRegMainActivity.class);
                                                            Bundle bundle = new Bundle();

                                                            bundle.putString("hospital", RecordMainActivity.getHospital());
                                                            bundle.putString("regagainDOC", map[4]);
                                                            // Both regagainDOC and the parcelable's search
                                                            // doctor carry the card's doctor name.
                                                            queryRegParcelable.setSearchDoc(map[4]);
                                                            bundle.putParcelable("QueryRegParcelable", queryRegParcelable );
                                                            bundle.putParcelable("oauthParcelable", RecordMainActivity.getOauthParcelable(RecordMainActivity.this));
                                                            intent.putExtras(bundle);
                                                            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                                            ((RecordMainActivity)v.getContext()).startActivity(intent);
                                                        }

                                                        @Override
                                                        public void onProgressUpdate(Integer... progresses) {
                                                            super.onProgressUpdate(progresses);
                                                        }

                                                    };

                                                    // Runs on the thread pool. buildQueryReg's HttpTasks
                                                    // run on their own executor while this task waits
                                                    // for them.
                                                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                                                }
                                            });
                            alertDialog.setNegativeButton(
                                    "取消",
                                    new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }

                                    });
                            alertDialog.create().show();
                        }

                    });
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // viewType 0 is VIEW_TYPE_EMPTY and inflates the shared empty layout; any other type
            // gets a record card.
            if(viewType == 0){
                return new EmptyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.query_notify_msg_emptylayout, parent,false));
            }
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.query_reg_result_layout, parent,false));

        }

        public class EmptyViewHolder extends RecyclerView.ViewHolder {

            private TextView emptyView;

            public EmptyViewHolder(View itemView) {
                super(itemView);

                emptyView = itemView.findViewById(R.id.emptyView);
                emptyView.setText("很抱歉，目前尚無任何掛號紀錄！");
            }
        }

        /**
         * Holds the card's views; the constructor decides which buttons appear, so binding never
         * changes their visibility.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            private TextView rawDataTextView;
            private TextView resultSectName;
            private TextView resultMonth;
            private TextView resultDate;
            private TextView resultWeekName;
            private TextView regTimeSec;
            private TextView resultRoom;
            private TextView resultDoc;
            private TextView resultRegNo;
            private TextView resultAddr;
            private ImageButton imgBtnDelDBReg;
            private Button btnRegAgain;


            public ViewHolder(View itemView) {
                super(itemView);

                rawDataTextView = itemView.findViewById(R.id.rawDataTextView);
                resultSectName = itemView.findViewById(R.id.resultSectName);
                resultMonth = itemView.findViewById(R.id.resultMonth);
                resultDate = itemView.findViewById(R.id.resultDate);
                resultWeekName = itemView.findViewById(R.id.resultWeekName);
                regTimeSec = itemView.findViewById(R.id.regTimeSec);
                resultRoom = itemView.findViewById(R.id.resultRoom);
                resultDoc = itemView.findViewById(R.id.resultDoc);
                resultRegNo = itemView.findViewById(R.id.resultRegNo);
                resultAddr = itemView.findViewById(R.id.resultAddr);

                imgBtnDelDBReg = itemView.findViewById(R.id.imgBtnDelDBReg);
                // Delete is always shown, and re-book is hidden for gandau. The calendar,
                // notification and cancel buttons of the shared card layout are always hidden on
                // this screen.
                imgBtnDelDBReg.setVisibility(View.VISIBLE);
                btnRegAgain = itemView.findViewById(R.id.btnRegAgain);
                if ("gandau".equalsIgnoreCase(RecordMainActivity.getHospital())) {
                    btnRegAgain.setVisibility(View.GONE);
                } else {
                    btnRegAgain.setVisibility(View.VISIBLE);
                }
                View btnCalendar = itemView.findViewById(R.id.btnCalendar);
                btnCalendar.setVisibility(View.GONE);
                View btnGcm = itemView.findViewById(R.id.btnGcm);
                btnGcm.setVisibility(View.GONE);
                View btnCancel = itemView.findViewById(R.id.btnCancel);
                btnCancel.setVisibility(View.GONE);

            }

            public TextView getRawDataTextView() {
                return rawDataTextView;
            }

            public TextView getResultSectName() {
                return resultSectName;
            }

            public TextView getResultMonth() {
                return resultMonth;
            }

            public TextView getResultDate() {
                return resultDate;
            }

            public TextView getResultWeekName() {
                return resultWeekName;
            }

            public TextView getRegTimeSec() {
                return regTimeSec;
            }

            public TextView getResultRoom() {
                return resultRoom;
            }

            public TextView getResultDoc() {
                return resultDoc;
            }

            public TextView getResultRegNo() {
                return resultRegNo;
            }

            public TextView getResultAddr() {
                return resultAddr;
            }

            public ImageButton getImgBtnDelDBReg() {
                return imgBtnDelDBReg;
            }

            public Button getBtnRegAgain() {
                return btnRegAgain;
            }

        }

    }

    /**
     * Shows progressDataset maps as clinic progress cards. As in the record adapter, an empty list
     * shows one message row.
     */
    public class ProgressRecycleViewAdapter extends RecyclerView.Adapter {

        private ArrayList<Map<String, String>> mList;

        private AdapterView.OnItemSelectedListener mListener;

        public static final int VIEW_TYPE_EMPTY = 0;
        public static final int VIEW_TYPE_ITEM = 1;

        public ProgressRecycleViewAdapter( ArrayList<Map<String, String>> list ){

            super();
            this.mList = list;
        }

        public void setOnItemSelectListener(AdapterView.OnItemSelectedListener listener){

            mListener = listener;

        }

        @Override
        public int getItemCount() {

            if(mList.size() == 0){
                return 1;
            }

            return mList.size();

        }

        @Override
        public int getItemViewType(int position) {
            if (mList.size() == 0) {
                return VIEW_TYPE_EMPTY;
            } else {
                return VIEW_TYPE_ITEM;
            }
        }

        /**
         * Binds one progress map. quavivel rows can show the next/now panel driven by nextType,
         * nextNum, nowType and nowNum. Rows from other hospitals, and quavivel rows without that
         * data, use the compact layout that shows only callNo. Both paths set every view state
         * because holders are recycled between rows.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            DateFormat dfTime = new SimpleDateFormat("HH:mm");
            dfTime.setTimeZone(TimeZone.getTimeZone("GMT+8"));

            if(holder instanceof ViewHolder){

                // The section code becomes the tag and sectName the text; rows without sectName
                // get null from the map.
                ViewHolder.getDetailSect((ViewHolder) holder).setTag(mList.get(position).get("sect"));
                ViewHolder.getDetailSect((ViewHolder) holder).setText(mList.get(position).get("sectName"));
                ViewHolder.getDetailRoom((ViewHolder) holder).setText(mList.get(position).get("roomName"));
                ViewHolder.getDetailDoctor((ViewHolder) holder).setText(mList.get(position).get("name"));
                ViewHolder.getSectAddress((ViewHolder) holder).setText( mList.get(position).get("address"));

                new SimpleDateFormat("yyyyMMdd").setTimeZone(TimeZone.getTimeZone("GMT+8"));
                // imageViewAI is hidden first so a recycled holder does not keep it visible; only
                // the matches below show it again.
                ViewHolder.getImageViewAI((ViewHolder) holder).setVisibility(View.GONE);

                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
                // For quavivel, imageViewAI appears for nine fixed combinations of weekday,
                // section and room, checked against today's weekday in GMT+8. For example, section
                // 135 in room 3321 shows it on a Wednesday.
                if ("quavivel".equalsIgnoreCase(RecordMainActivity.getHospital())) {

                    ViewHolder.getDetailSect((ViewHolder) holder).setVisibility(View.VISIBLE);
                    if ((calendar.get(Calendar.DAY_OF_WEEK) == 4 /* WEDNESDAY */) && mList.get(position).get("sect").trim().toUpperCase().equalsIgnoreCase("135")
                            && mList.get(position).get("room").equalsIgnoreCase("3321")) {
                        ViewHolder.getImageViewAI((ViewHolder) holder).setVisibility(View.VISIBLE);
                    } else if ((calendar.get(Calendar.DAY_OF_WEEK) == 2 /* MONDAY */) && mList.get(position).get("sect").trim().toUpperCase().equalsIgnoreCase("138")
                            && mList.get(position).get("room").equalsIgnoreCase("3207")) {
                        ViewHolder.getImageViewAI((ViewHolder) holder).setVisibility(View.VISIBLE);
                    } else if ((calendar.get(Calendar.DAY_OF_WEEK) == 6 /* FRIDAY */) && mList.get(position).get("sect").trim().toUpperCase().equalsIgnoreCase("138")
                            && mList.get(position).get("room").equalsIgnoreCase("3207")) {
                        ViewHolder.getImageViewAI((ViewHolder) holder).setVisibility(View.VISIBLE);
                    } else if ((calendar.get(Calendar.DAY_OF_WEEK) == 3 /* TUESDAY */) && mList.get(position).get("sect").trim().toUpperCase().equalsIgnoreCase("030")
                            && mList.get(position).get("room").equalsIgnoreCase("3316") ) {
                        ViewHolder.getImageViewAI((ViewHolder) holder).setVisibility(View.VISIBLE);
                    } else if ((calendar.get(Calendar.DAY_OF_WEEK) == 5 /* THURSDAY */) && mList.get(position).get("sect").trim().toUpperCase().equalsIgnoreCase("130")
                            && mList.get(position).get("room").equalsIgnoreCase("3317") ) {
                        ViewHolder.getImageViewAI((ViewHolder) holder).setVisibility(View.VISIBLE);
                    } else if ((calendar.get(Calendar.DAY_OF_WEEK) == 4 /* WEDNESDAY */) && mList.get(position).get("sect").trim().toUpperCase().equalsIgnoreCase("030")
                            && mList.get(position).get("room").equalsIgnoreCase("3301")) {
                        ViewHolder.getImageViewAI((ViewHolder) holder).setVisibility(View.VISIBLE);

                    } else if ((calendar.get(Calendar.DAY_OF_WEEK) == 2 /* MONDAY */) && mList.get(position).get("sect").trim().toUpperCase().equalsIgnoreCase("012")
                            && mList.get(position).get("room").equalsIgnoreCase("5211")) {
                        ViewHolder.getImageViewAI((ViewHolder) holder).setVisibility(View.VISIBLE);
                    } else if ((calendar.get(Calendar.DAY_OF_WEEK) == 5 /* THURSDAY */) && mList.get(position).get("sect").trim().toUpperCase().equalsIgnoreCase("012")
                            && mList.get(position).get("room").equalsIgnoreCase("5211")) {
                        ViewHolder.getImageViewAI((ViewHolder) holder).setVisibility(View.VISIBLE);
                    } else if ((calendar.get(Calendar.DAY_OF_WEEK) == 6 /* FRIDAY */) && mList.get(position).get("sect").trim().toUpperCase().equalsIgnoreCase("010")
                            && mList.get(position).get("room").equalsIgnoreCase("3712")) {
                        ViewHolder.getImageViewAI((ViewHolder) holder).setVisibility(View.VISIBLE);
                    }

                    // A missing or non-numeric count falls back to 0, which the checks below treat
                    // as no data.
                    int nextNum = 0;
                    try {
                        nextNum = Integer.parseInt(mList.get(position).get("nextNum"));
                    } catch (Exception ex) {
                        // do nothing
                    }

                    int nowNum = 0;
                    try {
                        nowNum = Integer.parseInt(mList.get(position).get("nowNum"));
                    } catch (Exception ex) {
                        // do nothing
                    }



                    // The panel appears when either the next pair or the now pair has a non-empty
                    // type and a positive number. Otherwise the compact layout below is used.
                    if((mList.get(position).containsKey("nextType") && mList.get(position).get("nextType").length() > 0 && nextNum > 0) || (mList.get(position).containsKey("nowType") && (( mList.get(position).get("nowType").length() > 0 ) && nowNum > 0) )) {
                        ViewHolder.getDetailLinearLayoutR3((ViewHolder) holder).setVisibility(View.VISIBLE);
                        if ((mList.get(position).containsKey("nextType") && mList.get(position).get("nextType").length() > 0 && nextNum > 0)) {
                            // Type letters R, O, P and C get fixed labels (順號, 敬老, 過號, 檢查); any
                            // other text is shown as sent.
                            if ("R".equalsIgnoreCase(mList.get(position).get("nextType"))) {
                                ViewHolder.getDetailNextNoType((ViewHolder) holder).setText("順號");
                            } else if ("O".equalsIgnoreCase(mList.get(position).get("nextType"))) {
                                ViewHolder.getDetailNextNoType((ViewHolder) holder).setText("敬老");
                            } else if ("P".equalsIgnoreCase(mList.get(position).get("nextType"))) {
                                ViewHolder.getDetailNextNoType((ViewHolder) holder).setText("過號");
                            } else if ("C".equalsIgnoreCase(mList.get(position).get("nextType"))) {
                                ViewHolder.getDetailNextNoType((ViewHolder) holder).setText("檢查");
                            } else {
                                ViewHolder.getDetailNextNoType((ViewHolder) holder).setText(mList.get(position).get("nextType"));
                            }
                            // %03d pads to three digits, so 7 becomes 007 and 1234 stays 1234.
                            ViewHolder.getDetailNextNum((ViewHolder) holder).setText(String.format("%03d", nextNum));
                            ViewHolder.getDetailNextLayout((ViewHolder) holder).setVisibility(View.VISIBLE);
                        } else {
                            ViewHolder.getDetailNextLayout((ViewHolder) holder).setVisibility(View.GONE);
                        }

                        if ((mList.get(position).containsKey("nowType") && mList.get(position).get("nowType").length() > 0 && nowNum > 0)) {
                            if ("R".equalsIgnoreCase(mList.get(position).get("nowType"))) {
                                ViewHolder.getDetailNowNoType((ViewHolder) holder).setText("順號");
                            } else if ("O".equalsIgnoreCase(mList.get(position).get("nowType"))) {
                                ViewHolder.getDetailNowNoType((ViewHolder) holder).setText("敬老");
                            } else if ("P".equalsIgnoreCase(mList.get(position).get("nowType"))) {
                                ViewHolder.getDetailNowNoType((ViewHolder) holder).setText("過號");
                            } else if ("C".equalsIgnoreCase(mList.get(position).get("nowType"))) {
                                ViewHolder.getDetailNowNoType((ViewHolder) holder).setText("檢查");
                            } else {
                                ViewHolder.getDetailNowNoType((ViewHolder) holder).setText(mList.get(position).get("nowType"));
                            }
                            ViewHolder.getDetailCallNoLayout((ViewHolder) holder).setVisibility(View.VISIBLE);
                        } else {
                            ViewHolder.getDetailCallNoLayout((ViewHolder) holder).setVisibility(View.GONE);
                            // Without a usable now pair, the call number itself, when numeric,
                            // becomes nowNum for the display below.
                            ViewHolder.getDetailNowNoType((ViewHolder) holder).setText(mList.get(position).get("nowType") != null ? mList.get(position).get("nowType") : "");
                            nowNum = 0;
                            try {
                                nowNum = Integer.parseInt(mList.get(position).get("callNo"));
                            } catch (Exception ex) {
                                // do nothing
                            }
                        }

                        // When exactly one of the next and call layouts is visible, the panel
                        // takes that layout's background colour. The cast needs that background to
                        // be a ColorDrawable.
                        if ((ViewHolder.getDetailNextLayout((ViewHolder) holder).getVisibility() == View.GONE)
                                && (ViewHolder.getDetailCallNoLayout((ViewHolder) holder).getVisibility() == View.VISIBLE) ) {
                            ViewHolder.getDetailLinearLayoutR3((ViewHolder) holder).setBackgroundColor(((ColorDrawable) ViewHolder.getDetailCallNoLayout((ViewHolder) holder).getBackground()).getColor());
                        }

                        if ((ViewHolder.getDetailNextLayout((ViewHolder) holder).getVisibility() == View.VISIBLE)
                                && (ViewHolder.getDetailCallNoLayout((ViewHolder) holder).getVisibility() == View.GONE) ) {
                            ViewHolder.getDetailLinearLayoutR3((ViewHolder) holder).setBackgroundColor(((ColorDrawable) ViewHolder.getDetailNextLayout((ViewHolder) holder).getBackground()).getColor());
                        }

                        // OR1, R00, R01 and DR sections are titled 叫號號碼, the same set that
                        // constractListView1 labels 結束叫號; every other section is titled 看診號碼.
                        if( mList.get(position).get("sect").startsWith("DR") ||
                                ( "OR1".equalsIgnoreCase( mList.get(position).get("sect") ) ||
                                        "R00".equalsIgnoreCase( mList.get(position).get("sect") ) ||
                                        "R01".equalsIgnoreCase( mList.get(position).get("sect") ) ) ){
                            ViewHolder.getDetailNowNoTitle((ViewHolder) holder).setText("叫號號碼");
                        } else {
                            ViewHolder.getDetailNowNoTitle((ViewHolder) holder).setText("看診號碼");
                        }

                        // A digits-only call number shows nowNum padded in large red text. A label
                        // such as 結束看診, or a negative number such as -5, fails the pattern and
                        // shows a grey dash.
                        if (mList.get(position).get("callNo").toString().matches("\\d+")) {
                            ViewHolder.getDetailNowNum((ViewHolder) holder).setText( String.format("%03d",nowNum) );
                            ViewHolder.getDetailNowNum((ViewHolder) holder).setTextColor(Color.parseColor("#CC5050"));
                            ViewHolder.getDetailNowNum((ViewHolder) holder).setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
                        } else {
                            ViewHolder.getDetailNowNum((ViewHolder) holder).setTextColor(Color.parseColor("#4F4E4E"));
                            ViewHolder.getDetailNowNum((ViewHolder) holder).setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
                            ViewHolder.getDetailNowNum((ViewHolder) holder).setText(  "———" );
                        }
                        // The raw callNo text, label or number, also goes into the call-number
                        // field.
                        ViewHolder.getDetailCallNum((ViewHolder) holder).setText(mList.get(position).get("callNo"));

                    } else {
                        // Compact layout: the number block gets weight 0.4, a 12-pixel top margin
                        // and horizontal layout, the panel and both sub-layouts are hidden, and
                        // every text is reset.
                        ViewGroup.MarginLayoutParams params0 = new LinearLayout.LayoutParams(
                                0,
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                0.4f
                        );
                        params0.setMargins(0,12,0,0);

                        ViewHolder.getDetail3Layout((ViewHolder) holder).setLayoutParams( params0 );
                        ViewHolder.getDetail3Layout((ViewHolder) holder).setOrientation( LinearLayout.HORIZONTAL);
                        ViewHolder.getDetailLinearLayoutR3((ViewHolder) holder).setVisibility( LinearLayout.GONE );
                        ViewHolder.getDetailNextLayout((ViewHolder) holder).setVisibility(View.GONE);
                        ViewHolder.getDetailCallNoLayout((ViewHolder) holder).setVisibility(View.GONE);
                        ViewHolder.getDetailNowNoTitle((ViewHolder) holder).setText("看診號碼");
                        ViewHolder.getDetailNowNum((ViewHolder) holder).setText("0");
                        ViewHolder.getDetailNowNoType((ViewHolder) holder).setText("");
                        ViewHolder.getDetailNextNoType((ViewHolder) holder).setText("");
                        ViewHolder.getDetailNextNum((ViewHolder) holder).setText("0");
                        ViewHolder.getDetailCallNum((ViewHolder) holder).setText("0");


                        // The title view is reused as scratch: it first receives callNo so its
                        // text can be tested. Digits are then replaced by the proper title, while
                        // a label such as 結束看診 stays as the title above a dash.
                        TextView textView = ViewHolder.getDetailNowNoTitle((ViewHolder) holder);
                        textView.setText(mList.get(position).get("callNo"));
                        TextView textViewNum = ViewHolder.getDetailNowNum((ViewHolder) holder);
                        textViewNum.setText(mList.get(position).get("callNo"));
                        // 數字號碼補零至三位並以紅色大字顯示
                        if(textView.getText().toString().matches("\\d+")){
                            textViewNum.setTextColor(Color.parseColor("#CC5050"));
                            textViewNum.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
                            // For example, 5 becomes 005 and 12 becomes 012, and three or more
                            // digits are left unchanged.
                            int length = textView.getText().toString().length();
                            switch (length){
                                case 1 :
                                    textViewNum.setText("00" + textView.getText().toString());
                                    break;
                                case 2 :
                                    textViewNum.setText("0" + textView.getText().toString());
                                    break;
                                default :
                                    textViewNum.setText(textView.getText().toString());
                                    break;
                            }
                            if(mList.get(position).get("sect").startsWith("DR") ||
                                    ( "OR1".equalsIgnoreCase( mList.get(position).get("sect") ) ||
                                            "R00".equalsIgnoreCase( mList.get(position).get("sect") ) ||
                                            "R01".equalsIgnoreCase( mList.get(position).get("sect") ) ) ) {
                                textView.setText("叫號號碼");
                            } else {
                                textView.setText("看診號碼");
                            }
                        } else {
                            textViewNum.setTextColor(Color.parseColor("#4F4E4E"));
                            textViewNum.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
                            textViewNum.setText(  "———" );
                        }
                    }

                } else {
                    // Rows for any hospital other than quavivel always use the compact layout,
                    // with the same resets and call-number handling.
                    ViewGroup.MarginLayoutParams params0 = new LinearLayout.LayoutParams(
                            0,
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            0.4f
                    );
                    params0.setMargins(0,12,0,0);

                    ViewHolder.getDetail3Layout((ViewHolder) holder).setLayoutParams( params0 );
                    ViewHolder.getDetail3Layout((ViewHolder) holder).setOrientation( LinearLayout.HORIZONTAL);
                    ViewHolder.getDetailLinearLayoutR3((ViewHolder) holder).setVisibility( LinearLayout.GONE );
                    ViewHolder.getDetailNextLayout((ViewHolder) holder).setVisibility(View.GONE);
                    ViewHolder.getDetailCallNoLayout((ViewHolder) holder).setVisibility(View.GONE);
                    ViewHolder.getDetailNowNoTitle((ViewHolder) holder).setText("看診號碼");
                    ViewHolder.getDetailNowNum((ViewHolder) holder).setText("0");
                    ViewHolder.getDetailNowNoType((ViewHolder) holder).setText("");
                    ViewHolder.getDetailNextNoType((ViewHolder) holder).setText("");
                    ViewHolder.getDetailNextNum((ViewHolder) holder).setText("0");
                    ViewHolder.getDetailCallNum((ViewHolder) holder).setText("0");


                    TextView textView = ViewHolder.getDetailNowNoTitle((ViewHolder) holder);
                    textView.setText(mList.get(position).get("callNo"));
                    TextView textViewNum = ViewHolder.getDetailNowNum((ViewHolder) holder);
                    textViewNum.setText(mList.get(position).get("callNo"));
                    // 數字號碼補零至三位並以紅色大字顯示
                    if(textView.getText().toString().matches("\\d+")){
                        textViewNum.setTextColor(Color.parseColor("#CC5050"));
                        textViewNum.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
                        int length = textView.getText().toString().length();
                        switch (length){
                            case 1 :
                                textViewNum.setText("00" + textView.getText().toString());
                                break;
                            case 2 :
                                textViewNum.setText("0" + textView.getText().toString());
                                break;
                            default :
                                textViewNum.setText(textView.getText().toString());
                                break;
                        }
                        if(mList.get(position).get("sect").startsWith("DR") ||
                                ( "OR1".equalsIgnoreCase( mList.get(position).get("sect") ) ||
                                        "R00".equalsIgnoreCase( mList.get(position).get("sect") ) ||
                                        "R01".equalsIgnoreCase( mList.get(position).get("sect") ) ) ) {
                            textView.setText("叫號號碼");
                        } else {
                            textView.setText("看診號碼");
                        }
                    } else {
                        textViewNum.setTextColor(Color.parseColor("#4F4E4E"));
                        textViewNum.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
                        textViewNum.setText(  "———" );
                    }
                }
            }

        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // As in the record adapter, viewType 0 gets the empty layout, and other types inflate
            // the progress card.
            if(viewType == 0){
                return new EmptyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.query_notify_msg_emptylayout, parent,false));
            }
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_detail_itemlayout, parent,false));

        }

        public class EmptyViewHolder extends RecyclerView.ViewHolder {

            private TextView emptyView;

            public EmptyViewHolder(View itemView) {
                super(itemView);

                emptyView = itemView.findViewById(R.id.emptyView);
                emptyView.setText("很抱歉，今日無任何看診進度！");
            }
        }

        /**
         * Holds the progress card's views. The static getters take the holder explicitly and
         * return its fields.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            private LinearLayout detailLinearLayoutL;
            private LinearLayout detailLinearLayoutR;
            private ImageView imageViewAI;
            private TextView detailSect;
            private TextView detailRoom;
            private TextView detailDoctor;
            private TextView sectAddress;
            private LinearLayout detail3Layout;
            private LinearLayout detailLinearLayoutR3;
            private LinearLayout detailNextLayout;
            private LinearLayout detailCallNoLayout;
            private TextView detailNowNoTitle;
            private TextView detailNowNum;
            private TextView detailNowNoType;
            private TextView detailNextNoType;
            private TextView detailNextNum;
            private TextView detailCallNum;

            public ViewHolder(View itemView) {
                super(itemView);

                detailLinearLayoutL = itemView.findViewById(R.id.detailLinearLayoutL);
                detailLinearLayoutR = itemView.findViewById(R.id.detailLinearLayoutR);
                imageViewAI = itemView.findViewById(R.id.imageViewAI);
                detailSect = itemView.findViewById(R.id.detailSect);
                detailRoom = itemView.findViewById(R.id.detailRoom);
                detailDoctor = itemView.findViewById(R.id.detailDoctor);
                sectAddress = itemView.findViewById(R.id.sectAddress);

                detail3Layout = itemView.findViewById(R.id.detail3Layout);
                detailLinearLayoutR3 = itemView.findViewById(R.id.detailLinearLayoutR3);
                detailNextLayout = itemView.findViewById(R.id.detailNextLayout);
                detailCallNoLayout = itemView.findViewById(R.id.detailCallNoLayout);
                detailNowNoTitle = itemView.findViewById(R.id.detailNowNoTitle);
                detailNowNum = itemView.findViewById(R.id.detailNowNum);
                detailNowNoType = itemView.findViewById(R.id.detailNowNoType);
                detailNextNoType = itemView.findViewById(R.id.detailNextNoType);
                detailNextNum = itemView.findViewById(R.id.detailNextNum);
                detailCallNum = itemView.findViewById(R.id.detailCallNum);
            }

            public static ImageView getImageViewAI(ViewHolder holder){
                return holder.imageViewAI;
            }

            public static TextView getDetailSect(ViewHolder holder){
                return holder.detailSect;
            }

            public static TextView getDetailRoom(ViewHolder holder){
                return holder.detailRoom;
            }

            public static TextView getDetailDoctor(ViewHolder holder){
                return holder.detailDoctor;
            }

            public static TextView getSectAddress(ViewHolder holder){
                return holder.sectAddress;
            }

            public static LinearLayout getDetail3Layout(ViewHolder holder){
                return holder.detail3Layout;
            }

            public static LinearLayout getDetailLinearLayoutR3(ViewHolder holder){
                return holder.detailLinearLayoutR3;
            }

            public static LinearLayout getDetailNextLayout(ViewHolder holder){
                return holder.detailNextLayout;
            }

            public static LinearLayout getDetailCallNoLayout(ViewHolder holder){
                return holder.detailCallNoLayout;
            }

            public static TextView getDetailNowNoTitle(ViewHolder holder){
                return holder.detailNowNoTitle;
            }

            public static TextView getDetailNowNum(ViewHolder holder){
                return holder.detailNowNum;
            }

            public static TextView getDetailNowNoType(ViewHolder holder){
                return holder.detailNowNoType;
            }

            public static TextView getDetailNextNoType(ViewHolder holder){
                return holder.detailNextNoType;
            }

            public static TextView getDetailNextNum(ViewHolder holder){
                return holder.detailNextNum;
            }

            public static TextView getDetailCallNum(ViewHolder holder){
                return holder.detailCallNum;
            }

        }
    }

    /**
     * Runs one OkHttp request in the background and returns the body text or null. Every caller in
     * the activity waits for the result with get(), so onPostExecute has nothing to do.
     */
    public class HttpTask extends AsyncTask<String, Integer, String> {

        /**
         * Same delegation to the platform default hostname verifier as in InnerHttpTask.
         */
        public static boolean verify(String hostName, SSLSession arg1) {
            return acceptAllHosts(hostName,arg1);
        }

        private static boolean acceptAllHosts(String hostName, SSLSession arg1) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostName, arg1);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public String doInBackground(String... params) {
            String result = null;

            // 共用 Activity 的 OkHttpClient.Builder
            if(okhttp3Builder == null){
                okhttp3Builder = new OkHttpClient.Builder();
            }

            // Timeouts and specs are written onto the shared builder on every run, so every later
            // client built from it carries them.
            okhttp3Builder.readTimeout(3, TimeUnit.SECONDS);
            okhttp3Builder.connectTimeout(3, TimeUnit.SECONDS);

            // Same spec order as isOnline2: restricted modern TLS, then compatible TLS, then
            // CLEARTEXT for plain http addresses.
            ConnectionSpec spec = new ConnectionSpec
                                    .Builder(ConnectionSpec.MODERN_TLS)
                                    .tlsVersions(TlsVersion.TLS_1_2, TlsVersion.TLS_1_1)
                                    .build();
            ArrayList<ConnectionSpec> specs = new ArrayList<>(Arrays.asList(spec));
            specs.add(ConnectionSpec.COMPATIBLE_TLS);
            specs.add(ConnectionSpec.CLEARTEXT);
            okhttp3Builder.connectionSpecs(specs);

            OkHttpClient client = okhttp3Builder.build();

            Request.Builder builder = new Request.Builder().
                                        url(params[0]);

            // Form parameters follow the address as name/value pairs, and the registration lookups
            // pass only the address, so they send GETs.
            if (params.length > 1) {
                FormBody.Builder formBuilder = new FormBody.Builder();
                for (int i = 1; i < params.length;) {
                    formBuilder.add(params[i], params[i + 1]);
                    i += 2;
                }
                builder.post(formBuilder.build());
            }

            try {
                Response response = client.newCall(builder.build()).execute();
                // A status of 400 or more, or an IOException, gives null, which getRegData and
                // getRegDataJSON treat as an empty reply for that request.
                if (response.code() < 400) {
                    result = response.body().string();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        public void onPostExecute(String s) {

        }

        @Override
        public void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }
    }
}
