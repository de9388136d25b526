/*
 * Shows the live queue-call status for one clinic section of one hospital as a scrolling list,
 * loaded at startup, on pull-to-refresh and by a timer that repeats every three minutes. onCreate
 * reads the hospital code, the section code (sect) and the area from the launching intent or from
 * saved state, creates a WebAsyncExecutor and picks a constractListView loader by hospital. The
 * loader fetches the hospital's reply synchronously and turns it into a list of string maps with
 * keys such as roomName, name, callNo, address, sect and room. It hands that list to a new
 * RecycleViewAdapter and stamps the fetch time. The loaders, the adapter and every refresh path
 * share hospital and sect, so both must be set before any loader runs. onResume posts the timed
 * Runnable on a shared Handler, onPause and the back callback remove it through a one-off message,
 * and the navigation drawer opens the app's other screens with the hospital passed along in a
 * Bundle.
 */
package tw.com.quariren.QUAVIVEL;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.quariren.QUAVIVEL.banner.RegNoteMsg;
import tw.com.quariren.QUAVIVEL.om.ProgressDivision;
import tw.com.quariren.QUAVIVEL.rx.service.WebAsyncExecutor;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;

import unnamed.JsonFieldUtils;
import unnamed.JsonTextParser;

/**
 * Implements the drawer item listener so onNavigationItemSelected receives drawer taps. The
 * activity registers itself in onCreate, and again in onResume if navigationView is still null.
 */
public class ProgressDetailActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Whether the timed reload is active. It starts true, is toggled by the reload menu item and
     * saved under "AutoReflash". onResume reads it before scheduling, and the task reads it again
     * before it reposts itself.
     */
    private boolean autoReflash = true;
    private RecyclerView detailRecyclerView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Created lazily in onResume on the main thread's looper. timedTask is posted to it, and
     * onPause and the back callback remove it from it.
     */
    private Handler handler;
    /**
     * Built once, in the first onResume that finds autoReflash true, and reused after that. While
     * autoReflash stays on it reschedules itself every three minutes.
     */
    private Runnable timedTask;
    /**
     * Section code that drives every request and every display choice. For the GetQueueNum loaders
     * its first character is read as a digit and matched against OPDTIMEFLAG, and the rest is sent
     * as OPDSECTION. For example, "135" sends OPDSECTION=35 and keeps only records flagged P.
     */
    private String sect;
    /**
     * Text shown in the header. Sections starting with DR always get one fixed title, and any
     * other section uses the name passed in.
     */
    private String titleName;
    /**
     * One executor per activity instance. onCreate creates it with hospital-dependent arguments,
     * every loader uses it, and onDestroy closes it.
     */
    private WebAsyncExecutor webExecutor;
    private int orientation;
    /**
     * Replaced by a new adapter on every successful load, never updated in place.
     */
    private RecycleViewAdapter recycleViewAdapter;
    /**
     * Four header images indexed 0 to 3. Special sections and tyvh use index 3. Other sections use
     * the digit value of sect's first character, so that character must be 0 to 3 for the lookup
     * to stay inside the array.
     */
    private final static int[] sqr = {R.mipmap.sqr_1, R.mipmap.sqr_2, R.mipmap.sqr_3, R.mipmap.sqr_4};

    //applyOverrideConfiguration
    @Override
    public void attachBaseContext(Context newBase) {
        // Copies the incoming configuration with fontScale forced to 1, so sp text sizes on this
        // screen ignore the system font-size setting. The override is applied before
        // super.attachBaseContext, while no resources have been fetched yet, because it must be in
        // place before they are first loaded.
        Configuration override = new Configuration(newBase.getResources().getConfiguration());
        override.fontScale = 1;
        applyOverrideConfiguration(override);
        super.attachBaseContext(newBase);
    }

    private NavigationView navigationView;
    /**
     * Defaults that match the fallbacks used in onCreate. Both are overwritten there from the
     * intent extras or from saved state.
     */
    private String hospital = "quavivel";
    private String hosparea = "1";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_progress_detail);
        // Makes the toolbar the action bar, so the options menu inflated in onCreateOptionsMenu
        // appears on it and the drawer toggle below can attach to it.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // A non-null bundle means the activity is being recreated. The values written in
        // onSaveInstanceState are used instead of the intent extras, which keeps the screen on the
        // same hospital, section and area.
        if (savedInstanceState != null) {
            autoReflash = savedInstanceState.getBoolean("AutoReflash");
            hospital = savedInstanceState.getString("hospital");
            sect = savedInstanceState.getString("sect");
            // DR sections ignore any saved title and always use the fixed text, so a saved name
            // can never replace it.
            if (sect != null && sect.startsWith("DR")) {
                titleName = "領藥窗口";
            } else {
                titleName = savedInstanceState.getString("titleName");
            }
            hosparea = savedInstanceState.getString("hosparea");
        } else {
            Bundle bundle = getIntent().getExtras();
            // The intent must carry "sect". Without it, toString() on the missing value throws
            // here. hospital and hosparea fall back to "quavivel" and "1".
            sect = bundle.get("sect").toString();
            hospital = (bundle.get("hospital") != null) ? bundle.get("hospital").toString() : "quavivel";
            if (sect != null && sect.startsWith("DR")) {
                titleName = "領藥窗口";
            } else {
                // The "name" extra is read only for non-DR sections. It must be present then,
                // because toString() on a missing extra throws.
                titleName = bundle.get("name").toString();
            }
            hosparea = (bundle.get("hosparea") != null) ? bundle.get("hosparea").toString() : "1";
        }

        // The executor's constructor arguments depend on the hospital. vhyl, vhtt, flvh and tyvh
        // get the pair 15000 and 15000, gandau gets 5000 and 5000, and every other hospital uses
        // the no-argument constructor.
        if ("vhyl".equalsIgnoreCase(hospital)
                || "vhtt".equalsIgnoreCase(hospital)
                || "flvh".equalsIgnoreCase(hospital)) {
            webExecutor = new WebAsyncExecutor(15000, 15000, true);
        } else if ("tyvh".equalsIgnoreCase(hospital)) {
            webExecutor = new WebAsyncExecutor(15000, 15000, true);
        } else if ("gandau".equalsIgnoreCase(hospital)) {
            webExecutor = new WebAsyncExecutor(5000, 5000, true);
        } else {
            webExecutor = new WebAsyncExecutor();
        }

        // Stores the default display's rotation constant, a value from 0 to 3, at creation time.
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        int rotation = wm.getDefaultDisplay().getRotation();
        orientation = rotation;

        refreshLayout = findViewById(R.id.refreshLayout);

        // Pull-to-refresh repeats the onCreate dispatch with one difference: it has no gandau
        // branch. gandau therefore falls through to constractListView2, and its OR1 single-row
        // view is not used here. The loader runs synchronously, so setRefreshing(false) is reached
        // only after the list has been replaced or an error dialog has been shown.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if ("quavivel".equalsIgnoreCase(hospital)) {
                    // quavivel sends the whole sect, for example sect=135, to its fixed endpoint.
                    // The GetQueueNum hospitals below drop the first character instead.
                    constractListView1("https://m.hospital-a.example:6443/MobileWeb/homejson?sect=" + sect);
                } else if ("tyvh".equalsIgnoreCase(hospital)) {
                    constractListView31("https://clinic.hospital-b.example/MSTrans/api/GetCall");
                } else if ("vhct".equalsIgnoreCase(hospital) || "vhyl".equalsIgnoreCase(hospital) || "vhtt".equalsIgnoreCase(hospital) || "flvh".equalsIgnoreCase(hospital)) {
                    Resources resources = getResources();
                    // The base URL comes from a string resource named hospitalURL_ plus the
                    // hospital code, looked up by name at runtime. If no such resource exists,
                    // getIdentifier returns 0 and getString throws, so each hospital that reaches
                    // this branch needs its resource.
                    String hosURL = resources.getString(resources.getIdentifier("hospitalURL_" + hospital, "string", "tw.com.quariren.QUAVIVEL"));
                    // vhct, vhyl, vhtt and flvh always send HOSPAREA=1. savh and ysvh, in the next
                    // branch, send the stored hosparea instead.
                    constractListView4(hosURL + "/GetQueueNum.ashx?HOSPAREA=" + "1" + "&OPDSECTION=" + sect.substring(1));
                } else if ("savh".equalsIgnoreCase(hospital) || "ysvh".equalsIgnoreCase(hospital)) {
                    Resources resources = getResources();
                    String hosURL = resources.getString(resources.getIdentifier("hospitalURL_" + hospital, "string", "tw.com.quariren.QUAVIVEL"));
                    constractListView41(hosURL + "/GetQueueNum.ashx?HOSPAREA=" + hosparea + "&OPDSECTION=" + sect.substring(1));
                } else {
                    Resources resources = getResources();
                    String hosURL = resources.getString(resources.getIdentifier("hospitalURL_" + hospital, "string", "tw.com.quariren.QUAVIVEL"));
                    constractListView2(hosURL + "/GetQueueNum.ashx?HOSPAREA=" + "1" + "&OPDSECTION=" + sect.substring(1));
                }
                refreshLayout.setRefreshing(false);
            }
        });

        detailRecyclerView = findViewById(R.id.detailRecyclerView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        detailRecyclerView.setLayoutManager(layoutManager);
        // Pull-to-refresh is enabled only when the list cannot scroll further up, that is, when it
        // is at its top. An upward swipe in the middle of the list therefore scrolls instead of
        // starting a reload.
        detailRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                refreshLayout.setEnabled(!detailRecyclerView.canScrollVertically(-1));
            }
        });

        // The first load runs here, synchronously during onCreate. The same hospital branches are
        // repeated in the refresh listener and in timedTask, so a new hospital has to be added in
        // all three places.
        if ("quavivel".equalsIgnoreCase(hospital)) {
            constractListView1("https://m.hospital-a.example:6443/MobileWeb/homejson?sect=" + sect);
        } else if ("tyvh".equalsIgnoreCase(hospital)) {
            constractListView31("https://clinic.hospital-b.example/MSTrans/api/GetCall");
        } else if ("vhct".equalsIgnoreCase(hospital) || "vhyl".equalsIgnoreCase(hospital) || "vhtt".equalsIgnoreCase(hospital) || "flvh".equalsIgnoreCase(hospital)) {
            Resources resources = getResources();
            String hosURL = resources.getString(resources.getIdentifier("hospitalURL_" + hospital, "string", "tw.com.quariren.QUAVIVEL"));
            constractListView4(hosURL + "/GetQueueNum.ashx?HOSPAREA=" + "1" + "&OPDSECTION=" + sect.substring(1));
        } else if ("savh".equalsIgnoreCase(hospital) || "ysvh".equalsIgnoreCase(hospital)) {
            Resources resources = getResources();
            String hosURL = resources.getString(resources.getIdentifier("hospitalURL_" + hospital, "string", "tw.com.quariren.QUAVIVEL"));
            constractListView41(hosURL + "/GetQueueNum.ashx?HOSPAREA=" + hosparea + "&OPDSECTION=" + sect.substring(1));
        } else if ("gandau".equalsIgnoreCase(hospital)) {
            Resources resources = getResources();
            String hosURL = resources.getString(resources.getIdentifier("hospitalURL_" + hospital, "string", "tw.com.quariren.QUAVIVEL"));
            // gandau's OR1 section uses the single-row loader, which ignores the URL built here.
            // Every other gandau section uses the GetQueueNum reply.
            if ("OR1".equalsIgnoreCase(sect)) {
                constractListView51(hosURL + "/GetQueueNum.ashx?HOSPAREA=" + "1" + "&OPDSECTION=" + sect.substring(1));
            } else {
                constractListView5(hosURL + "/GetQueueNum.ashx?HOSPAREA=" + "1" + "&OPDSECTION=" + sect.substring(1));
            }
        } else {
            Resources resources = getResources();
            String hosURL = resources.getString(resources.getIdentifier("hospitalURL_" + hospital, "string", "tw.com.quariren.QUAVIVEL"));
            constractListView2(hosURL + "/GetQueueNum.ashx?HOSPAREA=" + "1" + "&OPDSECTION=" + sect.substring(1));
        }

        // OR1, and sections starting with DR, TR, NTR or GI, or equal to R00 or R01, all show
        // sqr[3]. Otherwise tyvh also shows sqr[3], and other hospitals index by the first digit.
        // For example, sect "135" gives '1' - 0x30 = 1, so sqr[1] is shown.
        if ("OR1".equalsIgnoreCase(sect)) {
            ((ImageView) findViewById(R.id.progressDetailImageView)).setImageResource(sqr[3]);
        } else if (sect.startsWith("DR")) {
            ((ImageView) findViewById(R.id.progressDetailImageView)).setImageResource(sqr[3]);
        } else if (sect.startsWith("TR")) {
            ((ImageView) findViewById(R.id.progressDetailImageView)).setImageResource(sqr[3]);
        } else if (sect.startsWith("NTR")) {
            ((ImageView) findViewById(R.id.progressDetailImageView)).setImageResource(sqr[3]);
        } else if (sect.startsWith("GI")) {
            ((ImageView) findViewById(R.id.progressDetailImageView)).setImageResource(sqr[3]);
        } else if ("R00".equalsIgnoreCase(sect) || "R01".equalsIgnoreCase(sect)) {
            ((ImageView) findViewById(R.id.progressDetailImageView)).setImageResource(sqr[3]);
        } else {
            if ("tyvh".equalsIgnoreCase(hospital)) {
                ((ImageView) findViewById(R.id.progressDetailImageView)).setImageResource(sqr[3]);
            } else {
                ((ImageView) findViewById(R.id.progressDetailImageView)).setImageResource(sqr[sect.charAt(0) - 0x30]);
            }
        }

        ((TextView) findViewById(R.id.progressDetailSectNameTextView)).setText(titleName);

        // The toggle ties the toolbar's drawer button to the drawer. syncState runs after the
        // listener is added, so the icon matches the drawer's current open or closed state.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        // Marks the third menu entry and nav_slideshow as the current item. Choosing nav_slideshow
        // again goes back, as handled in onNavigationItemSelected.
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.getMenu().getItem(2).setChecked(true);
        navigationView.setCheckedItem(R.id.nav_slideshow);

        // Replaces the default back handling. If a timer exists, a message with what=1 is sent to
        // a new Handler whose handleMessage removes timedTask from the shared handler. That
        // removal runs only when the message is processed, after this method returns. finish()
        // closes the screen in either case.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (handler != null && timedTask != null) {
                    // A Handler built without a Looper binds to the calling thread's looper, which
                    // is the main thread here, so the message is handled on the same thread that
                    // posted timedTask.
                    Handler mainHandler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            switch (msg.what) {
                                case 1:
                                    handler.removeCallbacks(timedTask);
                                    break;
                            }
                            super.handleMessage(msg);
                        }
                    };
                    Message message = new Message();
                    message.what = 1;
                    mainHandler.sendMessage(message);
                }
                finish();
            }
        });

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            autoReflash = savedInstanceState.getBoolean("AutoReflash");
            sect = savedInstanceState.getString("sect");
            titleName = savedInstanceState.getString("titleName");
            hospital = savedInstanceState.getString("hospital");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            savedInstanceState.putBoolean("AutoReflash", autoReflash);
            savedInstanceState.putString("sect", sect);
            savedInstanceState.putString("titleName", titleName);
            savedInstanceState.putString("hospital", hospital);
            savedInstanceState.putString("hosparea", hosparea);
        }
    }

    // Shows the ticket machine status as a single row
    private void constractListView51(final String URL) {
        ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
        Map<String, String> data = new HashMap<String, String>();

        int currentTicketNumber = 0;
        int numberOfPeopleInQueue = 0;
        int waitingTime = 0;

        String responseValue = webExecutor.json("https://www.hospital-c.example/webapi/NumberMachine/Do", "{\"FuncName\":\"WebApi.NumberMachine.GetNumberMachineInfo\",\"Data\": {\"ApiKey\":\"YOUR_API_KEY\"}}");

        if (responseValue != null && responseValue.length() > 0) {
            try {
                JSONObject jsonObject = new JSONObject(responseValue);
                // Only Code 0 reads Result. If a key is missing, getInt throws a JSONException,
                // which is swallowed below, and any counts read before the failure are kept.
                if (jsonObject.getInt("Code") == 0) {
                    currentTicketNumber = jsonObject.getJSONObject("Result").getInt("CurrentTicketNumber");
                    numberOfPeopleInQueue = jsonObject.getJSONObject("Result").getInt("NumberOfPeopleInQueue");
                    waitingTime = jsonObject.getJSONObject("Result").getInt("WaitingTime");
                }
            } catch (JSONException e) {

            }
        }

        data.put("roomName", "　");
        data.put("name", "等候人數：" + numberOfPeopleInQueue + "位");
        // The ticket number is compared as text. 9999, 9998 and 9997 are replaced by fixed labels,
        // and any other value, including 0 from a failed fetch, is shown as digits.
        if ("9999".equals(String.valueOf(currentTicketNumber))) {
            data.put("callNo", "結束服務");
        } else if ("9998".equals(String.valueOf(currentTicketNumber))) {
            data.put("callNo", "依現場報到");
        } else if ("9997".equals(String.valueOf(currentTicketNumber))) {
            data.put("callNo", "約診時間");
        } else {
            data.put("callNo", String.valueOf(currentTicketNumber));
        }
        data.put("address", "現場等候：" + waitingTime + "分鐘");
        // sect is forced to OR1, so the adapter gives the number the call-number title it uses for
        // OR1, DR, R00 and R01 rows.
        data.put("sect", "OR1");
        data.put("room", "二樓檢驗科");
        list.add(data);

        // Setting a new adapter rebinds every row from the fresh list. Nothing from the previous
        // load is kept.
        recycleViewAdapter = new RecycleViewAdapter(list);
        detailRecyclerView.setAdapter(recycleViewAdapter);

        // The fetch time is formatted as yyyy-MM-dd HH:mm:ss in GMT+8, whatever the device's own
        // time zone.
        SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        formatter1.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        String localtime = formatter1.format(new java.util.Date(System.currentTimeMillis()));
        ((TextView) (findViewById(R.id.progressDetailReloadTimeTextView))).setText("資料取得時間：" + localtime);
    }

    /**
     * Loader for gandau sections other than OR1, reached only from onCreate and timedTask. It
     * posts to URL and expects an object with SRESULT "true" and a RECORDS array. It keeps only
     * records whose OPDTIMEFLAG matches sect's first digit: 0 keeps A, 1 keeps P, 2 keeps N. A
     * first digit outside 0 to 2 keeps nothing, which leads to the empty view.
     */
    private void constractListView5(final String URL) {
        ArrayList<String[]> arraylist = new ArrayList<String[]>();
        ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
        try {
            String responseValue = webExecutor.post(URL, null);

            if (responseValue != null && responseValue.length() > 0) {
                JSONObject jsonObject = new JSONObject(responseValue);
                // If SRESULT is anything other than true, the method returns without touching the
                // adapter or the timestamp, so the previous list stays on screen. A missing
                // SRESULT throws instead, and the catch below then shows an empty list.
                if ("true".equalsIgnoreCase(jsonObject.getString("SRESULT"))) {
                    JSONArray jsonRecords = jsonObject.getJSONArray("RECORDS");
                    for (int i = 0; i < jsonRecords.length(); i++) {
                        String sectNO;
                        // sectNO is the matched digit as text, or "-" for no match. It is put in
                        // front of OPDSECTION to rebuild a full section code. For sect "135" and a
                        // record with flag P and OPDSECTION 35, the row's sect becomes "135".
                        if ((sect.charAt(0) - 0x30) == 0 && ("A".equalsIgnoreCase(jsonRecords.getJSONObject(i).getString("OPDTIMEFLAG")))) {
                            sectNO = "0";
                        } else if ((sect.charAt(0) - 0x30) == 1 && ("P".equalsIgnoreCase(jsonRecords.getJSONObject(i).getString("OPDTIMEFLAG")))) {
                            sectNO = "1";
                        } else if ((sect.charAt(0) - 0x30) == 2 && ("N".equalsIgnoreCase(jsonRecords.getJSONObject(i).getString("OPDTIMEFLAG")))) {
                            sectNO = "2";
                        } else {
                            sectNO = "-";
                        }
                        if ("-".equalsIgnoreCase(sectNO) == false) {
                            // Array slots: 0 is the rebuilt section code, 1 is OPDSECTIONNAME, 2
                            // is OPDROOM, 3 is DRNMC (shown in the doctor field), 4 is CURSEQ (the
                            // call number) and 5 is OPDSECTIONNAME again, used for the address
                            // line.
                            arraylist.add(new String[]{
                                    sectNO + jsonRecords.getJSONObject(i).getString("OPDSECTION"),
                                    jsonRecords.getJSONObject(i).getString("OPDSECTIONNAME"),
                                    jsonRecords.getJSONObject(i).getString("OPDROOM"),
                                    jsonRecords.getJSONObject(i).getString("DRNMC"),
                                    jsonRecords.getJSONObject(i).getString("CURSEQ"),
                                    jsonRecords.getJSONObject(i).getString("OPDSECTIONNAME")
                            });
                        }
                    }

                } else {
                    return;
                }
            } else {
                // The dialog is skipped once the activity is finishing, so a reload that fires
                // during shutdown does not try to attach a window.
                if (!isFinishing()) {
                    new AlertDialog.Builder(this)
                            .setTitle("")
                            .setMessage("連線失敗無法取得資料。")
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    // Confirming the failure dialog closes this screen.
                                    finish();
                                }
                            })
                            .create()
                            .show();
                }
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Map<String, String> dataList = new HashMap<String, String>();
        // Builds one display map per collected row. gandau turns 999, 998 and 997 into labels, and
        // the other branch turns the negative codes -999, -992, -994, -996, -998 and -855 into
        // labels. Labels fail the adapter's digits-only test, so the adapter shows the label as
        // the title and a dash in the number area.
        for (String[] appData : arraylist) {
            dataList = new HashMap<String, String>();
            // roomName wraps OPDROOM in fixed text. For example, room 12 becomes "第12診間".
            dataList.put("roomName", "第" + appData[2] + "診間");
            dataList.put("name", appData[3]);
            if ("gandau".equalsIgnoreCase(hospital)) {
                if ("999".equals(appData[4])) {
                    dataList.put("callNo", "結束看診");
                } else if ("998".equals(appData[4])) {
                    dataList.put("callNo", "依現場報到");
                } else if ("997".equals(appData[4])) {
                    dataList.put("callNo", "約診時間");
                } else {
                    dataList.put("callNo", appData[4]);
                }
            } else {
                if ("-999".equals(appData[4])) {
                    dataList.put("callNo", "結束看診");
                } else if ("-992".equals(appData[4])) {
                    dataList.put("callNo", "醫師請假");
                } else if ("-994".equals(appData[4])) {
                    dataList.put("callNo", "關診");
                } else if ("-996".equals(appData[4])) {
                    dataList.put("callNo", "滿診");
                } else if ("-998".equals(appData[4])) {
                    dataList.put("callNo", "限掛");
                } else if ("-855".equals(appData[4])) {
                    dataList.put("callNo", "依現場報到");
                } else {
                    dataList.put("callNo", appData[4]);
                }
            }
            dataList.put("address", appData[5]);
            dataList.put("sect", appData[0]);
            dataList.put("room", appData[2]);
            list.add(dataList);
        }

        recycleViewAdapter = new RecycleViewAdapter(list);
        detailRecyclerView.setAdapter(recycleViewAdapter);

        SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        formatter1.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        String localtime = formatter1.format(new java.util.Date(System.currentTimeMillis()));
        ((TextView) (findViewById(R.id.progressDetailReloadTimeTextView))).setText("資料取得時間：" + localtime);
    }

    /**
     * Loader for vhct, vhyl, vhtt and flvh, with the same reply shape as constractListView5. It
     * differs in two ways: it stores sect itself as the row's section code instead of rebuilding
     * it, and it uses OPDSECTION rather than OPDSECTIONNAME for the address line.
     */
    private void constractListView4(final String URL) {
        ArrayList<String[]> arraylist = new ArrayList<String[]>();
        ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
        try {
            String responseValue = webExecutor.post(URL, null);

            if (responseValue != null && responseValue.length() > 0) {
                JSONObject jsonObject = new JSONObject(responseValue);
                // A non-true SRESULT returns early and leaves the previous list and fetch time
                // unchanged.
                if ("true".equalsIgnoreCase(jsonObject.getString("SRESULT"))) {
                    JSONArray jsonRecords = jsonObject.getJSONArray("RECORDS");
                    for (int i = 0; i < jsonRecords.length(); i++) {
                        // A record passes only if its flag matches sect's first digit: A for 0, P
                        // for 1, N for 2. For example, sect "035" keeps A records. Any other first
                        // digit keeps none, which produces the empty view.
                        if (((sect.charAt(0) - 0x30) == 0 && ("A".equalsIgnoreCase(jsonRecords.getJSONObject(i).getString("OPDTIMEFLAG")))) ||
                                ((sect.charAt(0) - 0x30) == 1 && ("P".equalsIgnoreCase(jsonRecords.getJSONObject(i).getString("OPDTIMEFLAG")))) ||
                                ((sect.charAt(0) - 0x30) == 2 && ("N".equalsIgnoreCase(jsonRecords.getJSONObject(i).getString("OPDTIMEFLAG"))))) {
                            // Slot 0 is sect unchanged. Slots 1 and 5 both hold OPDSECTION, and
                            // slot 5 becomes the address line.
                            arraylist.add(new String[]{
                                    sect,
                                    jsonRecords.getJSONObject(i).getString("OPDSECTION"),
                                    jsonRecords.getJSONObject(i).getString("OPDROOM"),
                                    jsonRecords.getJSONObject(i).getString("DRNMC"),
                                    jsonRecords.getJSONObject(i).getString("CURSEQ"),
                                    jsonRecords.getJSONObject(i).getString("OPDSECTION")
                            });
                        }
                    }

                } else {
                    return;
                }
            } else {
                // An empty or null reply shows the failure dialog and returns before the adapter
                // is touched. Confirming the dialog finishes the screen.
                new AlertDialog.Builder(this)
                        .setTitle("")
                        .setMessage("連線失敗無法取得資料。")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                finish();
                            }
                        })
                        .create()
                        .show();
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Map<String, String> dataList = new HashMap<String, String>();
        for (String[] appData : arraylist) {
            dataList = new HashMap<String, String>();
            dataList.put("roomName", "第" + appData[2] + "診間");
            dataList.put("name", appData[3]);
            // The gandau branch is never taken here, because this loader is called only for the
            // four hospitals named above. Their rows use the negative-code labels.
            if ("gandau".equalsIgnoreCase(hospital)) {
                if ("999".equals(appData[4])) {
                    dataList.put("callNo", "結束看診");
                } else if ("998".equals(appData[4])) {
                    dataList.put("callNo", "依現場報到");
                } else if ("997".equals(appData[4])) {
                    dataList.put("callNo", "約診時間");
                } else {
                    dataList.put("callNo", appData[4]);
                }
            } else {
                if ("-999".equals(appData[4])) {
                    dataList.put("callNo", "結束看診");
                } else if ("-992".equals(appData[4])) {
                    dataList.put("callNo", "醫師請假");
                } else if ("-994".equals(appData[4])) {
                    dataList.put("callNo", "關診");
                } else if ("-996".equals(appData[4])) {
                    dataList.put("callNo", "滿診");
                } else if ("-998".equals(appData[4])) {
                    dataList.put("callNo", "限掛");
                } else if ("-855".equals(appData[4])) {
                    dataList.put("callNo", "依現場報到");
                } else {
                    dataList.put("callNo", appData[4]);
                }
            }
            dataList.put("address", appData[5]);
            dataList.put("sect", appData[0]);
            dataList.put("room", appData[2]);
            list.add(dataList);
        }

        recycleViewAdapter = new RecycleViewAdapter(list);
        detailRecyclerView.setAdapter(recycleViewAdapter);

        SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        formatter1.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        String localtime = formatter1.format(new java.util.Date(System.currentTimeMillis()));
        ((TextView) (findViewById(R.id.progressDetailReloadTimeTextView))).setText("資料取得時間：" + localtime);

    }

    /**
     * Its parsing and row building match constractListView4. The callers differ: they pass the
     * stored hosparea in the URL, for savh and ysvh, instead of a fixed area 1.
     */
    private void constractListView41(final String URL) {
        ArrayList<String[]> arraylist = new ArrayList<String[]>();
        ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
        try {
            String responseValue = webExecutor.post(URL, null);

            if (responseValue != null && responseValue.length() > 0) {
                JSONObject jsonObject = new JSONObject(responseValue);
                if ("true".equalsIgnoreCase(jsonObject.getString("SRESULT"))) {
                    JSONArray jsonRecords = jsonObject.getJSONArray("RECORDS");
                    for (int i = 0; i < jsonRecords.length(); i++) {
                        // The same flag filter as in constractListView4: sect's first digit 0, 1
                        // or 2 keeps A, P or N records respectively.
                        if (((sect.charAt(0) - 0x30) == 0 && ("A".equalsIgnoreCase(jsonRecords.getJSONObject(i).getString("OPDTIMEFLAG")))) ||
                                ((sect.charAt(0) - 0x30) == 1 && ("P".equalsIgnoreCase(jsonRecords.getJSONObject(i).getString("OPDTIMEFLAG")))) ||
                                ((sect.charAt(0) - 0x30) == 2 && ("N".equalsIgnoreCase(jsonRecords.getJSONObject(i).getString("OPDTIMEFLAG"))))) {
                            arraylist.add(new String[]{
                                    sect,
                                    jsonRecords.getJSONObject(i).getString("OPDSECTION"),
                                    jsonRecords.getJSONObject(i).getString("OPDROOM"),
                                    jsonRecords.getJSONObject(i).getString("DRNMC"),
                                    jsonRecords.getJSONObject(i).getString("CURSEQ"),
                                    jsonRecords.getJSONObject(i).getString("OPDSECTION")
                            });
                        }
                    }

                } else {
                    return;
                }
            } else {
                // A null or empty reply shows the failure dialog and returns without changing the
                // list. Confirming the dialog finishes the screen.
                new AlertDialog.Builder(this)
                        .setTitle("")
                        .setMessage("連線失敗無法取得資料。")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                finish();
                            }
                        })
                        .create()
                        .show();
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Map<String, String> dataList = new HashMap<String, String>();
        for (String[] appData : arraylist) {
            dataList = new HashMap<String, String>();
            dataList.put("roomName", "第" + appData[2] + "診間");
            dataList.put("name", appData[3]);
            if ("gandau".equalsIgnoreCase(hospital)) {
                if ("999".equals(appData[4])) {
                    dataList.put("callNo", "結束看診");
                } else if ("998".equals(appData[4])) {
                    dataList.put("callNo", "依現場報到");
                } else if ("997".equals(appData[4])) {
                    dataList.put("callNo", "約診時間");
                } else {
                    dataList.put("callNo", appData[4]);
                }
            } else {
                if ("-999".equals(appData[4])) {
                    dataList.put("callNo", "結束看診");
                } else if ("-992".equals(appData[4])) {
                    dataList.put("callNo", "醫師請假");
                } else if ("-994".equals(appData[4])) {
                    dataList.put("callNo", "關診");
                } else if ("-996".equals(appData[4])) {
                    dataList.put("callNo", "滿診");
                } else if ("-998".equals(appData[4])) {
                    dataList.put("callNo", "限掛");
                } else if ("-855".equals(appData[4])) {
                    dataList.put("callNo", "依現場報到");
                } else {
                    dataList.put("callNo", appData[4]);
                }
            }
            dataList.put("address", appData[5]);
            dataList.put("sect", appData[0]);
            dataList.put("room", appData[2]);
            list.add(dataList);
        }

        recycleViewAdapter = new RecycleViewAdapter(list);
        detailRecyclerView.setAdapter(recycleViewAdapter);

        SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        formatter1.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        String localtime = formatter1.format(new java.util.Date(System.currentTimeMillis()));
        ((TextView) (findViewById(R.id.progressDetailReloadTimeTextView))).setText("資料取得時間：" + localtime);

    }

    /**
     * Default loader, used for every hospital without its own branch, and by pull-to-refresh for
     * gandau. It filters records and rebuilds section codes exactly like constractListView5, so
     * sect "135" with a P record for section 35 yields a row with sect "135" and its
     * OPDSECTIONNAME as address.
     */
    private void constractListView2(final String URL) {
        ArrayList<String[]> arraylist = new ArrayList<String[]>();
        ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
        try {
            String responseValue = webExecutor.post(URL, null);

            if (responseValue != null && responseValue.length() > 0) {
                JSONObject jsonObject = new JSONObject(responseValue);
                if ("true".equalsIgnoreCase(jsonObject.getString("SRESULT"))) {
                    JSONArray jsonRecords = jsonObject.getJSONArray("RECORDS");
                    for (int i = 0; i < jsonRecords.length(); i++) {
                        String sectNO;
                        // Each record is checked against sect's first digit. A match keeps the
                        // digit as sectNO, and anything else marks the record "-" so the test
                        // below skips it.
                        if ((sect.charAt(0) - 0x30) == 0 && ("A".equalsIgnoreCase(jsonRecords.getJSONObject(i).getString("OPDTIMEFLAG")))) {
                            sectNO = "0";
                        } else if ((sect.charAt(0) - 0x30) == 1 && ("P".equalsIgnoreCase(jsonRecords.getJSONObject(i).getString("OPDTIMEFLAG")))) {
                            sectNO = "1";
                        } else if ((sect.charAt(0) - 0x30) == 2 && ("N".equalsIgnoreCase(jsonRecords.getJSONObject(i).getString("OPDTIMEFLAG")))) {
                            sectNO = "2";
                        } else {
                            sectNO = "-";
                        }
                        if ("-".equalsIgnoreCase(sectNO) == false) {
                            arraylist.add(new String[]{
                                    sectNO + jsonRecords.getJSONObject(i).getString("OPDSECTION"),
                                    jsonRecords.getJSONObject(i).getString("OPDSECTIONNAME"),
                                    jsonRecords.getJSONObject(i).getString("OPDROOM"),
                                    jsonRecords.getJSONObject(i).getString("DRNMC"),
                                    jsonRecords.getJSONObject(i).getString("CURSEQ"),
                                    jsonRecords.getJSONObject(i).getString("OPDSECTIONNAME")
                            });
                        }
                    }

                } else {
                    return;
                }
            } else {
                // Like constractListView5, the failure dialog is skipped when the activity is
                // already finishing, but the method still returns without a new list.
                if (!isFinishing()) {
                    new AlertDialog.Builder(this)
                            .setTitle("")
                            .setMessage("連線失敗無法取得資料。")
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    finish();
                                }
                            })
                            .create()
                            .show();
                }
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Map<String, String> dataList = new HashMap<String, String>();
        for (String[] appData : arraylist) {
            dataList = new HashMap<String, String>();
            dataList.put("roomName", "第" + appData[2] + "診間");
            dataList.put("name", appData[3]);
            // Section names in both status-code branches follow constractListView5. Here, the
            // gandau branch is reached when pull-to-refresh routes gandau to this loader.
            if ("gandau".equalsIgnoreCase(hospital)) {
                if ("999".equals(appData[4])) {
                    dataList.put("callNo", "結束看診");
                } else if ("998".equals(appData[4])) {
                    dataList.put("callNo", "依現場報到");
                } else if ("997".equals(appData[4])) {
                    dataList.put("callNo", "約診時間");
                } else {
                    dataList.put("callNo", appData[4]);
                }
            } else {
                if ("-999".equals(appData[4])) {
                    dataList.put("callNo", "結束看診");
                } else if ("-992".equals(appData[4])) {
                    dataList.put("callNo", "醫師請假");
                } else if ("-994".equals(appData[4])) {
                    dataList.put("callNo", "關診");
                } else if ("-996".equals(appData[4])) {
                    dataList.put("callNo", "滿診");
                } else if ("-998".equals(appData[4])) {
                    dataList.put("callNo", "限掛");
                } else if ("-855".equals(appData[4])) {
                    dataList.put("callNo", "依現場報到");
                } else {
                    dataList.put("callNo", appData[4]);
                }
            }
            dataList.put("address", appData[5]);
            dataList.put("sect", appData[0]);
            dataList.put("room", appData[2]);
            list.add(dataList);
        }

        recycleViewAdapter = new RecycleViewAdapter(list);
        detailRecyclerView.setAdapter(recycleViewAdapter);

        SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        formatter1.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        String localtime = formatter1.format(new java.util.Date(System.currentTimeMillis()));
        ((TextView) (findViewById(R.id.progressDetailReloadTimeTextView))).setText("資料取得時間：" + localtime);
    }

    /**
     * quavivel loader. It reads the reply as a Gson tree and, when RETCODE is "0" and DATAS
     * exists, builds one ProgressDivision per DATAS element. A reply without RETCODE, or with any
     * other RETCODE, yields an empty list and the empty view rather than the failure dialog.
     */
    private void constractListView1(final String URL) {
        // A raw list of ProgressDivision objects, cast back element by element in the display loop
        // below.
        ArrayList arraylist = new ArrayList();
        ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
        String responseValue = webExecutor.post(URL, null);

        if (responseValue != null && responseValue.length() > 0) {
            // A reply that is not a JSON object, or that cannot be read, is turned into the
            // connection-failed dialog below.
            try {
            JsonObject json = JsonTextParser.parse(responseValue).getAsJsonObject();
            if (json.has("RETCODE")) {
                if ("0".equalsIgnoreCase(json.get("RETCODE").getAsString()) && json.has("DATAS")) {
                    // CALLNUM is required and is parsed with Integer.parseInt, so a missing or
                    // non-numeric value fails the whole reply. NEXTNUM, NEXTTYPE, NOWNUM and
                    // NOWTYPE are optional and default to 0 or "".
                    for (JsonElement element : json.get("DATAS").getAsJsonArray().asList())
                        arraylist.add(new ProgressDivision(
                                JsonFieldUtils.getJsonField("SECTCODE", element),
                                JsonFieldUtils.getJsonField("SECTNAME", element),
                                JsonFieldUtils.getJsonField("ROOMCODE", element),
                                JsonFieldUtils.getJsonField("DOCNAME", element),
                                Integer.parseInt(element.getAsJsonObject().get("CALLNUM").getAsString()),
                                (element.getAsJsonObject().has("NEXTNUM")) ? Integer.parseInt(element.getAsJsonObject().get("NEXTNUM").getAsString()) : 0,
                                (element.getAsJsonObject().has("NEXTTYPE")) ? JsonFieldUtils.getJsonField("NEXTTYPE", element) : "",
                                (element.getAsJsonObject().has("NOWNUM")) ? Integer.parseInt(element.getAsJsonObject().get("NOWNUM").getAsString()) : 0,
                                (element.getAsJsonObject().has("NOWTYPE")) ? JsonFieldUtils.getJsonField("NOWTYPE", element) : "",
                                JsonFieldUtils.getJsonField("POSITION", element)));
                }
            }
            } catch (RuntimeException e) {
                e.printStackTrace();
                responseValue = null;
            }
        }
        // A null or empty reply, or one cleared by the catch above, shows the dialog and returns
        // before the adapter is replaced, so the previous rows stay behind the dialog.
        if (responseValue == null || responseValue.length() == 0) {
            new AlertDialog.Builder(this)
                    .setTitle("")
                    .setMessage("連線失敗無法取得資料。")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // Dismisses the dialog before finishing so it is closed with its
                            // window before the activity goes away.
                            arg0.dismiss();
                            finish();
                        }
                    })
                    .create()
                    .show();
            return;
        }

        Map<String, String> dataList = new HashMap<String, String>();
        // roomName depends on the section code. OR1 adds the room code to a fixed prefix. TR1 and
        // TR2 share one fixed name, and GI1 and GI2 get separate fixed names. NTR shows the bare
        // room code, and DR sections show the section name.
        for (Object appData : arraylist) {
            dataList = new HashMap<String, String>();
            if ("OR1".equalsIgnoreCase(((ProgressDivision) appData).getSectCode())) {
                dataList.put("roomName", "門診抽血" + ((ProgressDivision) appData).getRoomCode());
            } else if ("TR1".equalsIgnoreCase(((ProgressDivision) appData).getSectCode())) {
                dataList.put("roomName", "門診化療輸血室");
            } else if ("TR2".equalsIgnoreCase(((ProgressDivision) appData).getSectCode())) {
                dataList.put("roomName", "門診化療輸血室");
            } else if ("GI1".equalsIgnoreCase(((ProgressDivision) appData).getSectCode())) {
                dataList.put("roomName", "胃腸科上午超音波");
            } else if ("GI2".equalsIgnoreCase(((ProgressDivision) appData).getSectCode())) {
                dataList.put("roomName", "胃腸科下午超音波");
            } else if ("NTR".equalsIgnoreCase(((ProgressDivision) appData).getSectCode())) {
                dataList.put("roomName", ((ProgressDivision) appData).getRoomCode());
            } else if (((ProgressDivision) appData).getSectCode().startsWith("DR")) {
                dataList.put("roomName", ((ProgressDivision) appData).getSectName());
            } else if ("R00".equalsIgnoreCase(((ProgressDivision) appData).getSectCode())) {
                // Leading zeros are stripped from the room code. For example, "007" becomes "7",
                // giving "第7室". An all-zero code such as "000" becomes empty. R01 rows put the
                // section name and a space in front.
                dataList.put("roomName", "第" + ((ProgressDivision) appData).getRoomCode().replaceAll("^0*", "") + "室");
            } else if ("R01".equalsIgnoreCase(((ProgressDivision) appData).getSectCode())) {
                dataList.put("roomName", ((ProgressDivision) appData).getSectName() + " " + ((ProgressDivision) appData).getRoomCode().replaceAll("^0*", "") + "室");
            } else {
                // Only regular clinic rows set sectName. For the special sections the sect label
                // stays empty, and for quavivel it is hidden anyway.
                dataList.put("sectName", ((ProgressDivision) appData).getSectName());
                dataList.put("roomName", "第" + ((ProgressDivision) appData).getRoomCode() + "診間");
            }
            dataList.put("name", ((ProgressDivision) appData).getDocName());
            // -999 gets a different label for OR1, DR, R00 and R01 sections than for ordinary
            // clinics. The other negative codes map to the same label for every section, and any
            // other number is shown as its decimal text.
            if (((ProgressDivision) appData).getCallNum() == -999 && "OR1".equalsIgnoreCase(((ProgressDivision) appData).getSectCode())) {
                dataList.put("callNo", "結束叫號");
            } else if (((ProgressDivision) appData).getCallNum() == -999 && ((ProgressDivision) appData).getSectCode().startsWith("DR")) {
                dataList.put("callNo", "結束叫號");
            } else if (((ProgressDivision) appData).getCallNum() == -999 && ("R00".equalsIgnoreCase(((ProgressDivision) appData).getSectCode()) || "R01".equalsIgnoreCase(((ProgressDivision) appData).getSectCode()))) {
                dataList.put("callNo", "結束叫號");
            } else if (((ProgressDivision) appData).getCallNum() == -999) {
                dataList.put("callNo", "結束看診");
            } else if (((ProgressDivision) appData).getCallNum() == -992) {
                dataList.put("callNo", "醫師請假");
            } else if (((ProgressDivision) appData).getCallNum() == -994) {
                dataList.put("callNo", "關診");
            } else if (((ProgressDivision) appData).getCallNum() == -996) {
                dataList.put("callNo", "滿診");
            } else if (((ProgressDivision) appData).getCallNum() == -998) {
                dataList.put("callNo", "限掛");
            } else if (((ProgressDivision) appData).getCallNum() == -855) {
                dataList.put("callNo", "依現場報到");
            } else {
                dataList.put("callNo", String.valueOf(((ProgressDivision) appData).getCallNum()));
            }
            dataList.put("address", ((ProgressDivision) appData).getPosition());
            dataList.put("sect", ((ProgressDivision) appData).getSectCode());
            dataList.put("room", ((ProgressDivision) appData).getRoomCode());

            // The next and now pairs feed the adapter's three-panel layout. Numbers are stored as
            // text and are "0" when the field was absent.
            dataList.put("nextType", ((ProgressDivision) appData).getNextType());
            dataList.put("nextNum", String.valueOf(((ProgressDivision) appData).getNextNum()));

            dataList.put("nowType", ((ProgressDivision) appData).getNowType());
            dataList.put("nowNum", String.valueOf(((ProgressDivision) appData).getNowNum()));

            list.add(dataList);
        }

        recycleViewAdapter = new RecycleViewAdapter(list);
        detailRecyclerView.setAdapter(recycleViewAdapter);

        SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        formatter1.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        String localtime = formatter1.format(new java.util.Date(System.currentTimeMillis()));
        ((TextView) (findViewById(R.id.progressDetailReloadTimeTextView))).setText("資料取得時間：" + localtime);
    }

    /**
     * tyvh loader. URL is a fixed endpoint, and all sections are fetched and filtered on the
     * device. The reply text has the serialization wrapper element removed, every backslash
     * stripped, and any quote directly before an opening bracket or directly before a closing
     * bracket removed. The result is then parsed as a JSON array.
     */
    private void constractListView31(final String URL) {
        ArrayList<String[]> arraylist = new ArrayList<String[]>();
        ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
        try {
            String responseValue = webExecutor.post(URL, null);
            if (responseValue != null) {
                responseValue = responseValue.replace("<string xmlns=\"http://schemas.microsoft.com/2003/10/Serialization/\">", "").replace("</string>", "");
            }
            // Unlike the GetQueueNum loaders, there is no success flag. A null reply, or one that
            // is empty after the wrapper is removed, shows the failure dialog.
            if (responseValue != null && responseValue.length() > 0) {
                responseValue = responseValue.replaceAll("\\\\", "");
                responseValue = responseValue.replaceAll("\"\\[", "[").replaceAll("\"\\]", "]");
                JSONArray jsonRecords = new JSONArray(responseValue);

                for (int i = 0; i < jsonRecords.length(); i++) {
                    if (sect != null && sect.length() > 0) {
                        // A record is kept only when "0" plus its DEPTCODE equals sect. For
                        // example, DEPTCODE 12 matches sect "012", and that prefixed code is
                        // stored as the row's sect.
                        if (sect.equalsIgnoreCase("0" + jsonRecords.getJSONObject(i).getString("DEPTCODE"))) {
                            arraylist.add(new String[]{
                                    "0" + jsonRecords.getJSONObject(i).getString("DEPTCODE"),
                                    jsonRecords.getJSONObject(i).getString("DEPTNAME"),
                                    jsonRecords.getJSONObject(i).getString("ROOMCODE"),
                                    jsonRecords.getJSONObject(i).getString("DATEDOC_NAME"),
                                    jsonRecords.getJSONObject(i).getString("GSEQNO"),
                                    jsonRecords.getJSONObject(i).getString("CLINCDESC")
                            });
                        }
                    }
                }

            } else {
                new AlertDialog.Builder(this)
                        .setTitle("")
                        .setMessage("連線失敗無法取得資料。")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                finish();
                            }
                        })
                        .create()
                        .show();
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Map<String, String> dataList = new HashMap<String, String>();
        for (String[] appData : arraylist) {
            dataList = new HashMap<String, String>();

            // A row whose DEPTNAME is "藥局" shows that text as its room instead of a numbered room.
            if ("藥局".equalsIgnoreCase(appData[1])) {
                dataList.put("roomName", "藥局");
            } else {
                dataList.put("roomName", "第" + appData[2] + "診間");
            }

            dataList.put("name", appData[3]);
            dataList.put("callNo", appData[4]);
            // The same negative codes as the other loaders are replaced by labels. Everything
            // else, including non-numeric text, passes through as the call number.
            if ("-999".equals(appData[4])) {
                dataList.put("callNo", "結束看診");
            } else if ("-992".equals(appData[4])) {
                dataList.put("callNo", "醫師請假");
            } else if ("-994".equals(appData[4])) {
                dataList.put("callNo", "關診");
            } else if ("-996".equals(appData[4])) {
                dataList.put("callNo", "滿診");
            } else if ("-998".equals(appData[4])) {
                dataList.put("callNo", "限掛");
            } else if ("-855".equals(appData[4])) {
                dataList.put("callNo", "依現場報到");
            } else {
                dataList.put("callNo", appData[4]);
            }
            dataList.put("address", appData[5]);
            dataList.put("sect", appData[0]);
            dataList.put("room", appData[2]);
            list.add(dataList);
        }

        recycleViewAdapter = new RecycleViewAdapter(list);
        detailRecyclerView.setAdapter(recycleViewAdapter);

        SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        formatter1.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        String localtime = formatter1.format(new java.util.Date(System.currentTimeMillis()));
        ((TextView) (findViewById(R.id.progressDetailReloadTimeTextView))).setText("資料取得時間：" + localtime);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_progress_detail, menu);
        // setOptionalIconsVisible exists only on MenuBuilder, so the cast is guarded. It makes the
        // overflow items draw their icons.
        if (menu instanceof MenuBuilder) {
            ((MenuBuilder) menu).setOptionalIconsVisible(true);
        }
        // The reload item's check mark mirrors autoReflash, including a value restored after
        // recreation.
        menu.findItem(R.id.action_reload).setChecked(autoReflash);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Toggling the check updates autoReflash. Turning it off lets an already-posted run fire
        // once more, and that run does not repost. Turning it back on posts nothing until the next
        // onResume.
        if (id == R.id.action_reload) {
            item.setChecked(!item.isChecked());
            autoReflash = item.isChecked();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        // Closes the executor after the framework's teardown. Loaders must not run after this
        // point.
        super.onDestroy();
        webExecutor.close();
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        Intent intent = null;
        Bundle bundle = new Bundle();
        // Every branch shares this one Bundle, which already carries hospital, so each target
        // screen learns which hospital is active.
        bundle.putString("hospital", hospital);
        if (id == R.id.nav_camera) {
            // For quavivel, a notice stored in SharedPreferences is shown before registration
            // continues. Both RegNoteMsg_title and RegNoteMsg_chunks must exist, and the chunks
            // string is split on newlines into separate chunks.
            if ("quavivel".equalsIgnoreCase(hospital)) {
                SharedPreferences sharedPref = this.getSharedPreferences(
                        "tw.com.quariren.QUAVIVEL", Context.MODE_PRIVATE);
                RegNoteMsg regNoteMsg = null;

                if (sharedPref.contains("RegNoteMsg_title") && sharedPref.contains("RegNoteMsg_chunks")) {
                    regNoteMsg = new RegNoteMsg();
                    regNoteMsg.setTitle(sharedPref.getString("RegNoteMsg_title", "請注意"));
                    for (String chunkText : sharedPref.getString("RegNoteMsg_chunks", "").split("\n")) {
                        regNoteMsg.addChunk(chunkText);
                    }
                }

                // With no stored notice, or one without chunks, registration opens directly as for
                // other hospitals.
                if (regNoteMsg != null && regNoteMsg.getChunks().size() > 0) {
                    String messageBody = "";
                    for (RegNoteMsg.Chunk chunk : regNoteMsg.getChunks()) {
                        // Chunks are joined with a blank line between them. For example, stored
                        // text "a\nb" gives a body of "a", a blank line, then "b".
                        messageBody += ((messageBody.length() > 0) ? "\n\n" : "") + chunk.getContext();
                    }

                    // A custom title view gives the notice title red 26 sp text with 20 px padding
                    // on every side.
                    TextView alertTitleView = new TextView(this);
                    alertTitleView.setText(regNoteMsg.getTitle());
                    alertTitleView.setPadding(20, 20, 20, 20);
                    alertTitleView.setTextSize(26);
                    alertTitleView.setTextColor(Color.RED);
                    // "繼續掛號" starts QueryRegMainActivity with action query and finishes this
                    // screen. "取消掛號" only closes the dialog and stays here.
                    new AlertDialog.Builder(this).setCustomTitle(alertTitleView).setMessage(messageBody).setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton("繼續掛號", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(ProgressDetailActivity.this, QueryRegMainActivity.class);
                            // The anonymous listener uses the enclosing bundle, which Java allows
                            // because the local is never reassigned.
                            bundle.putString("action", "query");
                            intent.putExtras(bundle);
                            // REORDER_TO_FRONT brings an existing instance of the target to the
                            // top instead of creating a second one.
                            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            startActivity(intent);
                            dialog.dismiss();
                            finish();
                        }
                    }).setNegativeButton("取消掛號", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
                } else {
                    intent = new Intent(this, QueryRegMainActivity.class);
                    bundle.putString("action", "query");
                    intent.putExtras(bundle);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                    finish();
                }
            } else {
                intent = new Intent(this, QueryRegMainActivity.class);
                bundle.putString("action", "query");
                intent.putExtras(bundle);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                this.finish();
            }
        } else if (id == R.id.nav_gallery) {
            intent = new Intent(this, PatientInfoMainActivity.class);
            bundle.putString("action", "find");
            intent.putExtras(bundle);
            // NO_HISTORY keeps the patient info screen out of the back stack once the user leaves
            // it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            this.finish();
        } else if (id == R.id.nav_slideshow) {
            // Selecting the current entry calls onBackPressed. That dispatches to the callback
            // registered in onCreate, which stops the timer and finishes the screen. The finish()
            // that follows repeats it.
            onBackPressed();
            this.finish();
        } else if (id == R.id.nav_nhireferral) {
            // Both this entry and nav_parking open the same screen with the same title. This
            // screen is not finished, so back returns here.
            intent = new Intent(this, NIHReferralTabActivity.class);
            bundle.putString("title", "診所、藥局與停車場資訊");
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        } else if (id == R.id.nav_parking) {
            intent = new Intent(this, NIHReferralTabActivity.class);
            bundle.putString("title", "診所、藥局與停車場資訊");
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        } else if (id == R.id.nav_expertise) {
            intent = new Intent(this, ExpertKeywordMainActivity.class);
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            this.finish();
        } else if (id == R.id.financeInfo) {
            intent = new Intent(this, PatientInfoMainActivity.class);
            bundle.putString("action", "bill");
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            this.finish();
        } else if (id == R.id.financePayList) {
            intent = new Intent(this, PatientInfoMainActivity.class);
            bundle.putString("action", "paylist");
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            this.finish();
        } else if (id == R.id.nav_surgery) {
            // Opens the barcode scanner set up for the Surgery request with scan mode 1 and
            // request code 11, passing its prompt texts, then finishes this screen.
            intent = new Intent(this, ScanBarCodeMainActivity.class);
            bundle.putIntArray("mlTypeMode", new int[]{1});
            bundle.putString("requestSYSTEM", "Surgery");
            bundle.putString("hospital", hospital);
            bundle.putString("toastMessage", "掃描住院病患手圈後，此手機可綁定病人手術推播通知。限單次有效！");
            bundle.putString("subTitle", "請掃描病患手圈條碼");
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivityForResult(intent, 11);
            this.finish();
        } else if (id == R.id.nav_quit) {
            intent = new Intent(this, MainActivity.class);
            // CLEAR_TOP returns to an existing MainActivity and removes every activity above it.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtras(bundle);
            startActivity(intent);
            this.finish();
        }
        // The drawer is closed for every item, including items whose branch already finished the
        // screen.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawers();
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the timer while the screen is not in the foreground, using the same queued-message
        // removal as the back callback. onResume posts the task again.
        if (handler != null && timedTask != null) {
            Handler mainHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 1:
                            handler.removeCallbacks(timedTask);
                            break;
                    }
                    super.handleMessage(msg);
                }
            };
            Message message = new Message();
            message.what = 1;
            mainHandler.sendMessage(message);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // navigationView is normally set in onCreate. This only fills it in, and registers the
        // listener, if it is still missing.
        if (navigationView == null) {
            navigationView = (NavigationView) findViewById(R.id.nav_view);
            navigationView.setNavigationItemSelectedListener(this);
        }

        // The menu entries shown depend on the hospital: quavivel shows all of them, vhct and gandau
        // show only the finance items, and every other hospital hides them. The drug alarm switch
        // is always hidden.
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

        // The handler is created on first resume and kept for the activity's lifetime, so posts
        // and removals always use the same queue.
        if (handler == null) {
            handler = new Handler();
        }

        // The task is created only once, and only if autoReflash is on at that moment. If it
        // starts off, the task is created on a later resume after the option is turned back on.
        if (timedTask == null && autoReflash) {
            timedTask = new Runnable() {
                @Override
                public void run() {
                    // Shows the spinner, then runs the same hospital dispatch as onCreate,
                    // including the gandau OR1 case. The toast appears when the spinner is still
                    // on after the synchronous load.
                    refreshLayout.setRefreshing(true);
                    if ("quavivel".equalsIgnoreCase(hospital)) {
                        constractListView1("https://m.hospital-a.example:6443/MobileWeb/homejson?sect=" + sect);
                    } else if ("tyvh".equalsIgnoreCase(hospital)) {
                        constractListView31("https://clinic.hospital-b.example/MSTrans/api/GetCall");
                    } else if ("vhct".equalsIgnoreCase(hospital) || "vhyl".equalsIgnoreCase(hospital) || "vhtt".equalsIgnoreCase(hospital) || "flvh".equalsIgnoreCase(hospital)) {
                        Resources resources = getResources();
                        String hosURL = resources.getString(resources.getIdentifier("hospitalURL_" + hospital, "string", "tw.com.quariren.QUAVIVEL"));
                        constractListView4(hosURL + "/GetQueueNum.ashx?HOSPAREA=" + "1" + "&OPDSECTION=" + sect.substring(1));
                    } else if ("savh".equalsIgnoreCase(hospital) || "ysvh".equalsIgnoreCase(hospital)) {
                        Resources resources = getResources();
                        String hosURL = resources.getString(resources.getIdentifier("hospitalURL_" + hospital, "string", "tw.com.quariren.QUAVIVEL"));
                        constractListView41(hosURL + "/GetQueueNum.ashx?HOSPAREA=" + hosparea + "&OPDSECTION=" + sect.substring(1));
                    } else if ("gandau".equalsIgnoreCase(hospital)) {
                        Resources resources = getResources();
                        String hosURL = resources.getString(resources.getIdentifier("hospitalURL_" + hospital, "string", "tw.com.quariren.QUAVIVEL"));
                        if ("OR1".equalsIgnoreCase(sect)) {
                            constractListView51(hosURL + "/GetQueueNum.ashx?HOSPAREA=" + "1" + "&OPDSECTION=" + sect.substring(1));
                        } else {
                            constractListView5(hosURL + "/GetQueueNum.ashx?HOSPAREA=" + "1" + "&OPDSECTION=" + sect.substring(1));
                        }
                    } else {
                        Resources resources = getResources();
                        String hosURL = resources.getString(resources.getIdentifier("hospitalURL_" + hospital, "string", "tw.com.quariren.QUAVIVEL"));
                        constractListView2(hosURL + "/GetQueueNum.ashx?HOSPAREA=" + "1" + "&OPDSECTION=" + sect.substring(1));
                    }
                    if (refreshLayout.isRefreshing()) {
                        Toast.makeText(ProgressDetailActivity.this, "正在更新...", Toast.LENGTH_SHORT).show();
                    }
                    if (autoReflash) {
                        // Reposts itself 180000 ms (3 × 60 × 1000) ahead while autoReflash is on,
                        // so the chain ends at the first run after the option is cleared.
                        handler.postDelayed(timedTask, 3 * 60 * 1000);
                    }
                    // Pauses the handler's thread, the main thread here, for 1800 ms before the
                    // spinner is cleared.
                    SystemClock.sleep(1800);
                    refreshLayout.setRefreshing(false);
                }
            };
        }

        // Each resume posts one run three minutes ahead. The initial data comes from the load in
        // onCreate, so the timer only handles later reloads, and onPause removes the pending run.
        if (autoReflash && handler != null && timedTask != null) {
            handler.postDelayed(timedTask, 3 * 60 * 1000);
        }
    }

    /**
     * The adapter binds rows from maps with keys such as sect, roomName, name, callNo, address and
     * room. quavivel rows may also carry nextType, nextNum, nowType and nowNum for the three-panel
     * view.
     */
    public class RecycleViewAdapter extends RecyclerView.Adapter {

        /**
         * An empty list is shown as a single VIEW_TYPE_EMPTY row, and otherwise every row is
         * VIEW_TYPE_ITEM.
         */
        public static final int VIEW_TYPE_EMPTY = 0;
        public static final int VIEW_TYPE_ITEM = 1;

        private AdapterView.OnItemSelectedListener mListener;
        /**
         * The row maps built by a loader. The adapter keeps the list it is given and never changes
         * it.
         */
        private ArrayList<Map<String, String>> mList;

        public RecycleViewAdapter(ArrayList<Map<String, String>> datas) {
            this.mList = datas;
        }

        @Override
        public int getItemCount() {
            // An empty list reports one item so the empty layout can appear. For example, 0 rows
            // gives a count of 1 of the empty type, and 3 rows gives 3 item rows.
            return mList.size() == 0 ? 1 : mList.size();
        }

        @Override
        public int getItemViewType(int position) {
            return mList.size() == 0 ? VIEW_TYPE_EMPTY : VIEW_TYPE_ITEM;
        }

        public void setOnItemSelectListener(AdapterView.OnItemSelectedListener listener) {
            mListener = listener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The empty placeholder layout is inflated for VIEW_TYPE_EMPTY. Every other type gets
            // the progress row layout.
            if (viewType == VIEW_TYPE_EMPTY) {
                return new EmptyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.query_notify_msg_emptylayout, parent, false));
            }
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_detail_itemlayout, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
            formatter.setTimeZone(TimeZone.getTimeZone("GMT+8"));

            // Empty rows bind nothing, and only ViewHolder rows are filled from the map at this
            // position.
            if (holder instanceof ViewHolder) {
                ViewHolder thisHolder = (ViewHolder) holder;
                ImageView imageViewAI = thisHolder.getImageViewAI();
                // sect goes into the tag for lookup and sectName into the text. Rows without a
                // sectName key pass null, which TextView shows as empty text.
                thisHolder.getDetailSect().setTag(mList.get(position).get("sect"));
                thisHolder.getDetailSect().setText(mList.get(position).get("sectName"));
                thisHolder.getDetailRoom().setText(mList.get(position).get("roomName"));
                thisHolder.getDetailDoctor().setText(mList.get(position).get("name"));
                thisHolder.getSectAddress().setText(mList.get(position).get("address"));
                SimpleDateFormat formatterToday = new SimpleDateFormat("yyyyMMdd");
                formatterToday.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                // The imageViewAI marker is hidden on every bind first, because holders are reused
                // and may carry a previous row's visibility.
                imageViewAI.setVisibility(View.GONE);
                // The weekday used for the marker rules is read in GMT+8.
                Calendar c1 = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));

                if ("quavivel".equalsIgnoreCase(hospital)) {
                    thisHolder.getDetailSect().setVisibility(View.GONE);
                    // For quavivel, the marker is shown only for the listed weekday, sect and room
                    // combinations. For example, a Wednesday row with sect 135 and room 3321 shows
                    // it. sect is trimmed and compared ignoring case, and room is compared
                    // ignoring case.
                    if (c1.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY && mList.get(position).get("sect").trim().toUpperCase().equalsIgnoreCase("135") && mList.get(position).get("room").equalsIgnoreCase("3321")) {
                        imageViewAI.setVisibility(View.VISIBLE);
                    } else if (c1.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY && mList.get(position).get("sect").trim().toUpperCase().equalsIgnoreCase("138") && mList.get(position).get("room").equalsIgnoreCase("3207")) {
                        imageViewAI.setVisibility(View.VISIBLE);
                    } else if (c1.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY && mList.get(position).get("sect").trim().toUpperCase().equalsIgnoreCase("138") && mList.get(position).get("room").equalsIgnoreCase("3207")) {
                        imageViewAI.setVisibility(View.VISIBLE);
                    } else if (c1.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY && mList.get(position).get("sect").trim().toUpperCase().equalsIgnoreCase("030") && mList.get(position).get("room").equalsIgnoreCase("3316")) {
                        imageViewAI.setVisibility(View.VISIBLE);
                    } else if (c1.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY && mList.get(position).get("sect").trim().toUpperCase().equalsIgnoreCase("130") && mList.get(position).get("room").equalsIgnoreCase("3317")) {
                        imageViewAI.setVisibility(View.VISIBLE);
                    } else if (c1.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY && mList.get(position).get("sect").trim().toUpperCase().equalsIgnoreCase("030") && mList.get(position).get("room").equalsIgnoreCase("3301")) {
                        imageViewAI.setVisibility(View.VISIBLE);
                    } else if (c1.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY && mList.get(position).get("sect").trim().toUpperCase().equalsIgnoreCase("012") && mList.get(position).get("room").equalsIgnoreCase("5211")) {
                        imageViewAI.setVisibility(View.VISIBLE);
                    } else if (c1.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY && mList.get(position).get("sect").trim().toUpperCase().equalsIgnoreCase("012") && mList.get(position).get("room").equalsIgnoreCase("5211")) {
                        imageViewAI.setVisibility(View.VISIBLE);
                    } else if (c1.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY && mList.get(position).get("sect").trim().toUpperCase().equalsIgnoreCase("010") && mList.get(position).get("room").equalsIgnoreCase("3712")) {
                        imageViewAI.setVisibility(View.VISIBLE);
                    }

                    // Missing or non-numeric next and now numbers become 0, which keeps their
                    // panels hidden.
                    int nextNum = 0;
                    try {
                        nextNum = Integer.parseInt(mList.get(position).get("nextNum"));
                    } catch (Exception e) {
                    }
                    int nowNum = 0;
                    try {
                        nowNum = Integer.parseInt(mList.get(position).get("nowNum"));
                    } catch (Exception e) {
                    }
                    // The three-panel layout is used when either the next pair or the now pair has
                    // a non-empty type and a number above 0. For example, nextType R with nextNum
                    // 5 qualifies, while nowType R with nowNum 0 alone does not.
                    if ((mList.get(position).containsKey("nextType") && mList.get(position).get("nextType").length() > 0 && nextNum > 0) || (mList.get(position).containsKey("nowType") && mList.get(position).get("nowType").length() > 0 && nowNum > 0)) {
                        thisHolder.getDetailLinearLayoutR3().setVisibility(View.VISIBLE);
                        if (mList.get(position).containsKey("nextType") && mList.get(position).get("nextType").length() > 0 && nextNum > 0) {
                            // Type codes R, O, P and C are shown as fixed labels, and any other
                            // code is shown as received.
                            if ("R".equalsIgnoreCase(mList.get(position).get("nextType"))) {
                                thisHolder.getDetailNextNoType().setText("順號");
                            } else if ("O".equalsIgnoreCase(mList.get(position).get("nextType"))) {
                                thisHolder.getDetailNextNoType().setText("敬老");
                            } else if ("P".equalsIgnoreCase(mList.get(position).get("nextType"))) {
                                thisHolder.getDetailNextNoType().setText("過號");
                            } else if ("C".equalsIgnoreCase(mList.get(position).get("nextType"))) {
                                thisHolder.getDetailNextNoType().setText("檢查");
                            } else {
                                thisHolder.getDetailNextNoType().setText(mList.get(position).get("nextType"));
                            }
                            // %03d pads to at least three digits. For example, 5 shows as 005, and
                            // 1234 stays 1234.
                            thisHolder.getDetailNextNum().setText(String.format("%03d", nextNum));
                            thisHolder.getDetailNextLayout().setVisibility(View.VISIBLE);
                        } else {
                            thisHolder.getDetailNextLayout().setVisibility(View.GONE);
                        }
                        if (mList.get(position).containsKey("nowType") && mList.get(position).get("nowType").length() > 0 && nowNum > 0) {
                            if ("R".equalsIgnoreCase(mList.get(position).get("nowType"))) {
                                thisHolder.getDetailNowNoType().setText("順號");
                            } else if ("O".equalsIgnoreCase(mList.get(position).get("nowType"))) {
                                thisHolder.getDetailNowNoType().setText("敬老");
                            } else if ("P".equalsIgnoreCase(mList.get(position).get("nowType"))) {
                                thisHolder.getDetailNowNoType().setText("過號");
                            } else if ("C".equalsIgnoreCase(mList.get(position).get("nowType"))) {
                                thisHolder.getDetailNowNoType().setText("檢查");
                            } else {
                                thisHolder.getDetailNowNoType().setText(mList.get(position).get("nowType"));
                            }
                            thisHolder.getDetailCallNoLayout().setVisibility(View.VISIBLE);
                        } else {
                            // Without a now pair, the now panel is hidden and nowNum falls back to
                            // callNo parsed as an integer, or 0 when callNo is a label.
                            thisHolder.getDetailCallNoLayout().setVisibility(View.GONE);
                            thisHolder.getDetailNowNoType().setText(mList.get(position).get("nowType") != null ? mList.get(position).get("nowType") : "");
                            nowNum = 0;
                            try {
                                nowNum = Integer.parseInt(mList.get(position).get("callNo"));
                            } catch (Exception e) {
                            }
                        }

                        // With only one inner panel visible, the outer panel takes that panel's
                        // background color. The cast requires that background to be a plain
                        // ColorDrawable.
                        if (thisHolder.getDetailNextLayout().getVisibility() == View.GONE && thisHolder.getDetailCallNoLayout().getVisibility() == View.VISIBLE) {
                            thisHolder.getDetailLinearLayoutR3().setBackgroundColor(((ColorDrawable) thisHolder.getDetailCallNoLayout().getBackground()).getColor());
                        }
                        if (thisHolder.getDetailNextLayout().getVisibility() == View.VISIBLE && thisHolder.getDetailCallNoLayout().getVisibility() == View.GONE) {
                            thisHolder.getDetailLinearLayoutR3().setBackgroundColor(((ColorDrawable) thisHolder.getDetailNextLayout().getBackground()).getColor());
                        }

                        // OR1, DR, R00 and R01 rows get the call-number title, and every other
                        // section gets the consultation-number title.
                        if (mList.get(position).get("sect").startsWith("DR") || "OR1".equalsIgnoreCase(mList.get(position).get("sect")) || "R00".equalsIgnoreCase(mList.get(position).get("sect")) || "R01".equalsIgnoreCase(mList.get(position).get("sect"))) {
                            thisHolder.getDetailNowNoTitle().setText("叫號號碼");
                        } else {
                            thisHolder.getDetailNowNoTitle().setText("看診號碼");
                        }

                        // If callNo is all digits, nowNum is shown padded, in red at 40 sp.
                        // Otherwise a dash is shown in grey at 30 sp. The padded value is NOWNUM
                        // when the now panel is visible and callNo otherwise.
                        if (mList.get(position).get("callNo").toString().matches("\\d+")) {
                            thisHolder.getDetailNowNum().setText(String.format("%03d", nowNum));
                            thisHolder.getDetailNowNum().setTextColor(Color.parseColor("#CC5050"));
                            thisHolder.getDetailNowNum().setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
                        } else {
                            thisHolder.getDetailNowNum().setTextColor(Color.parseColor("#4F4E4E"));
                            thisHolder.getDetailNowNum().setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
                            thisHolder.getDetailNowNum().setText("———");
                        }

                        // The call number field always shows callNo as raw text, labels included.
                        thisHolder.getDetailCallNum().setText(mList.get(position).get("callNo"));
                    } else {
                        // Single-number layout. detail3Layout gets width 0, full height, weight
                        // 0.4 and a 12 px top margin, and every three-panel part is hidden and
                        // reset. This way a holder recycled from a three-panel row shows nothing
                        // from its earlier row.
                        ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0.4f);
                        params.setMargins(0, 12, 0, 0);
                        thisHolder.getDetail3Layout().setLayoutParams(params);
                        thisHolder.getDetail3Layout().setOrientation(LinearLayout.HORIZONTAL);
                        thisHolder.getDetailLinearLayoutR3().setVisibility(View.GONE);
                        thisHolder.getDetailNextLayout().setVisibility(View.GONE);
                        thisHolder.getDetailCallNoLayout().setVisibility(View.GONE);
                        thisHolder.getDetailNowNoTitle().setText("看診號碼");
                        thisHolder.getDetailNowNum().setText("0");
                        thisHolder.getDetailNowNoType().setText("");
                        thisHolder.getDetailNextNoType().setText("");
                        thisHolder.getDetailNextNum().setText("0");
                        thisHolder.getDetailCallNum().setText("0");

                        // The title TextView holds callNo for a moment so its text can be tested
                        // and padded. If callNo is numeric, the title is then replaced by the
                        // section title. If callNo is a label, the title keeps the label and the
                        // number area shows a dash.
                        TextView textViewTitle = thisHolder.getDetailNowNoTitle();
                        textViewTitle.setText(mList.get(position).get("callNo"));
                        TextView textViewCon = thisHolder.getDetailNowNum();
                        textViewCon.setText(mList.get(position).get("callNo"));

                        if (textViewTitle.getText().toString().matches("\\d+")) {
                            textViewCon.setTextColor(Color.parseColor("#CC5050"));
                            textViewCon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
                            // Padding depends on length. For example, "7" becomes "007", "42"
                            // becomes "042", and "123" or anything longer stays unchanged.
                            switch (textViewTitle.getText().toString().length()) {
                                case 1:
                                    textViewCon.setText("00" + textViewTitle.getText().toString());
                                    break;
                                case 2:
                                    textViewCon.setText("0" + textViewTitle.getText().toString());
                                    break;
                                default:
                                    textViewCon.setText(textViewTitle.getText().toString());
                                    break;
                            }

                            if (mList.get(position).get("sect").startsWith("DR") || "OR1".equalsIgnoreCase(mList.get(position).get("sect")) || "R00".equalsIgnoreCase(mList.get(position).get("sect")) || "R01".equalsIgnoreCase(mList.get(position).get("sect"))) {
                                textViewTitle.setText("叫號號碼");
                            } else {
                                textViewTitle.setText("看診號碼");
                            }
                        } else {
                            textViewCon.setTextColor(Color.parseColor("#4F4E4E"));
                            textViewCon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
                            textViewCon.setText("———");
                        }

                    }
                } else {
                    // Hospitals other than quavivel always use the single-number layout, and their
                    // sect label stays visible.
                    ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0.4f);
                    params.setMargins(0, 12, 0, 0);
                    thisHolder.getDetail3Layout().setLayoutParams(params);
                    thisHolder.getDetail3Layout().setOrientation(LinearLayout.HORIZONTAL);
                    thisHolder.getDetailLinearLayoutR3().setVisibility(View.GONE);
                    thisHolder.getDetailNextLayout().setVisibility(View.GONE);
                    thisHolder.getDetailCallNoLayout().setVisibility(View.GONE);
                    thisHolder.getDetailNowNoTitle().setText("看診號碼");
                    thisHolder.getDetailNowNum().setText("0");
                    thisHolder.getDetailNowNoType().setText("");
                    thisHolder.getDetailNextNoType().setText("");
                    thisHolder.getDetailNextNum().setText("0");
                    thisHolder.getDetailCallNum().setText("0");

                    TextView textViewTitle = thisHolder.getDetailNowNoTitle();
                    textViewTitle.setText(mList.get(position).get("callNo"));
                    TextView textViewCon = thisHolder.getDetailNowNum();
                    textViewCon.setText(mList.get(position).get("callNo"));

                    if (textViewTitle.getText().toString().matches("\\d+")) {
                        textViewCon.setTextColor(Color.parseColor("#CC5050"));
                        textViewCon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
                        switch (textViewTitle.getText().toString().length()) {
                            case 1:
                                textViewCon.setText("00" + textViewTitle.getText().toString());
                                break;
                            case 2:
                                textViewCon.setText("0" + textViewTitle.getText().toString());
                                break;
                            default:
                                textViewCon.setText(textViewTitle.getText().toString());
                                break;
                        }
                        if (mList.get(position).get("sect").startsWith("DR") || "OR1".equalsIgnoreCase(mList.get(position).get("sect")) || "R00".equalsIgnoreCase(mList.get(position).get("sect")) || "R01".equalsIgnoreCase(mList.get(position).get("sect"))) {
                            textViewTitle.setText("叫號號碼");
                        } else {
                            textViewTitle.setText("看診號碼");
                        }
                    } else {
                        textViewCon.setTextColor(Color.parseColor("#4F4E4E"));
                        textViewCon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
                        textViewCon.setText("———");
                    }
                }
            }
        }

        /**
         * Holds the placeholder shown when a load returns no rows. The adapter binds nothing to
         * it.
         */
        public class EmptyViewHolder extends RecyclerView.ViewHolder {

            private TextView emptyView;

            public EmptyViewHolder(View itemView) {
                super(itemView);
                emptyView = (TextView) itemView.findViewById(R.id.emptyView);
            }
        }

        /**
         * Looks up every row view once when the holder is created, so binding reads them through
         * the getters. The three-panel containers, detail3Layout, detailLinearLayoutR3,
         * detailNextLayout and detailCallNoLayout, are shown, hidden or resized per row in
         * onBindViewHolder.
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

            /**
             * Every id here must exist in progress_detail_itemlayout. A missing one leaves its
             * field null, and binding then fails on first use.
             */
            public ViewHolder(View itemView) {
                super(itemView);
                detailLinearLayoutL = (LinearLayout) itemView.findViewById(R.id.detailLinearLayoutL);
                detailLinearLayoutR = (LinearLayout) itemView.findViewById(R.id.detailLinearLayoutR);
                imageViewAI = (ImageView) itemView.findViewById(R.id.imageViewAI);
                detailSect = (TextView) itemView.findViewById(R.id.detailSect);
                detailRoom = (TextView) itemView.findViewById(R.id.detailRoom);
                detailDoctor = (TextView) itemView.findViewById(R.id.detailDoctor);
                sectAddress = (TextView) itemView.findViewById(R.id.sectAddress);

                detail3Layout = (LinearLayout) itemView.findViewById(R.id.detail3Layout);
                detailLinearLayoutR3 = (LinearLayout) itemView.findViewById(R.id.detailLinearLayoutR3);
                detailNextLayout = (LinearLayout) itemView.findViewById(R.id.detailNextLayout);
                detailCallNoLayout = (LinearLayout) itemView.findViewById(R.id.detailCallNoLayout);

                detailNowNoTitle = (TextView) itemView.findViewById(R.id.detailNowNoTitle);
                detailNowNum = (TextView) itemView.findViewById(R.id.detailNowNum);
                detailNowNoType = (TextView) itemView.findViewById(R.id.detailNowNoType);

                detailNextNoType = (TextView) itemView.findViewById(R.id.detailNextNoType);
                detailNextNum = (TextView) itemView.findViewById(R.id.detailNextNum);
                detailCallNum = (TextView) itemView.findViewById(R.id.detailCallNum);
            }

            public LinearLayout getDetail3Layout() {
                return detail3Layout;
            }

            public LinearLayout getDetailCallNoLayout() {
                return detailCallNoLayout;
            }

            public TextView getDetailCallNum() {
                return detailCallNum;
            }

            public TextView getDetailDoctor() {
                return detailDoctor;
            }

            public LinearLayout getDetailLinearLayoutR3() {
                return detailLinearLayoutR3;
            }

            public LinearLayout getDetailNextLayout() {
                return detailNextLayout;
            }

            public TextView getDetailNextNoType() {
                return detailNextNoType;
            }

            public TextView getDetailNextNum() {
                return detailNextNum;
            }

            public TextView getDetailNowNoTitle() {
                return detailNowNoTitle;
            }

            public TextView getDetailNowNoType() {
                return detailNowNoType;
            }

            public TextView getDetailNowNum() {
                return detailNowNum;
            }

            public TextView getDetailRoom() {
                return detailRoom;
            }

            public TextView getDetailSect() {
                return detailSect;
            }

            public ImageView getImageViewAI() {
                return imageViewAI;
            }

            public TextView getSectAddress() {
                return sectAddress;
            }

        }
    }
}
