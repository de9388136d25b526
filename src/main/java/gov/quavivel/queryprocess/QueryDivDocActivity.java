/*
 * Shows a calendar of bookable clinic sessions for one department, lets the user pick a date and a
 * doctor, and hands the choice back to the calling screen. onCreate reads a QueryParcel and a
 * hospital key from saved state or the launching intent, checks connectivity, then fills the
 * shared schedule map either from a comma-separated text reply (loadSections) or from two JSON
 * endpoints per section (loadDoctors). That map, keyed by date and then by session code, drives
 * the calendar decorators, the header date labels and the grouped RecyclerView built from
 * TopicGroup, TopicAdapter and the two holders. Tapping an open doctor row writes the chosen
 * fields into queryParcel and finishes with RESULT_OK. Every network call runs in an AsyncTask but
 * is awaited with get(), so loading blocks the calling thread.
 */
package gov.quavivel.queryprocess;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.style.LineBackgroundSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.j;
import com.a.a.n;
import com.a.a.p;
import com.a.a.r;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.b_2;
import com.prolificinteractive.materialcalendarview.k;

import gov.quavivel.queryprocess.model.ListItem;
import gov.quavivel.queryprocess.model.QueryParcel;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import tw.com.quariren.QUAVIVEL.R;

/**
 * Is passed to navigationView as its item-selected listener in onCreate. State that must survive
 * recreation is queryParcel, hospital, regAgainDoc and whatever the adapter writes into the saved
 * Bundle.
 */
public class QueryDivDocActivity extends android.support.v7.app.e implements NavigationView.a_2 {

    /**
     * AsyncTask wrapper
     */
    public class FetchTask extends AsyncTask {
        /**
         * urls[0] is the address. Any further elements are read in pairs, name then value, and
         * handed to formBuilder, so {addr, "a", "1", "b", "2"} adds two pairs. With a single
         * element nothing is attached. An IOException yields null, which callers treat the same as
         * an empty reply.
         */
        protected String fetch(String... urls) {
            String body = null;

            n client = new n();
            client.b(3000, TimeUnit.MILLISECONDS);
            client.a(3000, TimeUnit.MILLISECONDS);
            p.a_2 builder = new p.a_2().a(urls[0]);
            if (urls.length > 1) {
                j formBuilder = new j();
                for (int i = 1; i < urls.length; i += 2) {
                    formBuilder.a(urls[i], urls[i + 1]);
                }
                builder.a(formBuilder.a());
            }
            try {
                r response = client.a(builder.a()).a();
                body = response.g().e();
            } catch (IOException e) {
                body = null;
            }

            return body;
        }

        /**
         * Left empty because callers read the result through get() instead of a callback.
         */
        protected void onResult(String result) {
        }

        /**
         * Calls the AsyncTask implementation directly rather than the override below, which itself
         * forwards here, so progress cannot loop back and forth.
         */
        protected void reportProgress(Integer... progress) {
            super.onProgressUpdate(progress);
        }

        /**
         * execute is called with a String[] as its only argument, and that array becomes the
         * varargs array itself, which is why the cast to String[] succeeds.
         */
        @Override
        protected Object doInBackground(Object[] objects) {
            return this.fetch((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            this.onResult((String) o);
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

    /**
     * Maps a date key (yyyyMMdd as delivered by the feed) to a session key and then to rows of
     * exactly nine strings. Rows from loadDoctors hold date, time flag, session code plus section,
     * room, stamp id, doctor label, department name, an empty slot and room status. The list code
     * treats the last element as the status and element 5 as the doctor label.
     */
    HashMap<String, HashMap<String,ArrayList<String[]>>> schedule = new HashMap<>();

    /**
     * Indexed by the first digit of a session key, so 0, 1 and 2 pick these three titles. The same
     * strings select header colours in TopicViewHolder.
     */
    private static final String[] sessions = {"上午診","下午診","夜間診"};

    //  QueryParcel
    private QueryParcel queryParcel;
    // 目前的 view 方向
    private int rotation;
    // 月份
    private TextView monthText;
    // 日期
    private TextView dateText;
    // 星期 ( 一~日 )
    private TextView weekText;
    // 再掛號指定醫師
    String regAgainDoc;
    //      選擇院區
    private String hospital;
    //  NavigationView
    private NavigationView navigationView;
    //  RecyclerView
    private RecyclerView recyclerView;
    //  LinearLayoutManager
    private LinearLayoutManager layoutManager;
    //  RecyclerView TopicAdapter
    private TopicAdapter adapter;

    /**
     * Seeds schedule with one fixed key mapped to an empty session map. onCreate replaces the
     * whole map once connectivity is confirmed, so this entry remains only when it is not.
     */
    public QueryDivDocActivity() {
        super();
        schedule.put("99999999",new HashMap<String,ArrayList<String[]>>());
    }

    /**
     * Joins every section into one query string, removing full-width spaces and trimming, so
     * {"A1", "B2"} gives sect=A1&sect=B2& with a trailing ampersand. A reply line counts only if
     * it has a comma after its first character, splits into at least nine fields and has a
     * non-blank first field. Only its first nine fields are kept, grouped by field 0 and then by
     * field 2.
     */
    private HashMap<String, HashMap<String,ArrayList<String[]>>> loadSections(String url, String[] sects) {
        HashMap<String, HashMap<String,ArrayList<String[]>>> schedule1 = new HashMap<>();
        try {
            String result = "";
            // Null or empty sects skips the request entirely and returns an empty map.
            if (sects != null && sects.length > 0) {
                for (String s : sects) {
                    result += "sect=" + s.replaceAll("　","").trim() + "&";
                }
                FetchTask task = new FetchTask();
                // get() waits for the background fetch, so this method does not return until the
                // reply arrives or the fetch yields null.
                result = (String) task.execute(new String[]{"http://m.clinic.example:8080/MobileWeb/register/regfindsect0.do?" + result}).get();
                if (result != null && result.length() > 0) {
                    for (String line : result.split("\n")) {
                        if (line.lastIndexOf(",") > 0) {
                            String raw[] = line.split(",\\s*");
                            if (raw.length >=9 && raw[0].trim().length() > 0) {
                                if (!schedule1.containsKey(raw[0])) {
                                    schedule1.put(raw[0], new HashMap<String, ArrayList<String[]>>());
                                }
                                if (!schedule1.get(raw[0]).containsKey(raw[2])) {
                                    schedule1.get(raw[0]).put(raw[2], new ArrayList<String[]>());
                                }
                                schedule1.get(raw[0]).get(raw[2]).add(new String[]{raw[0], raw[1], raw[2], raw[3], raw[4], raw[5], raw[6], raw[7], raw[8]});
                            }
                        }
                    }
                }
            }
        } catch(InterruptedException e) {
            e.printStackTrace();
        } catch(ExecutionException e) {
            e.printStackTrace();
        } finally {
            // Returning from finally hands back whatever was collected, even when waiting was
            // interrupted or failed. A null or empty reply also gives an empty map.
            return schedule1;
        }
    }

    /**
     * For each section it drops the first character and asks GetDoctor.ashx for that section's
     * doctors, then asks GetRegCond.ashx once per returned STAMPID. All requests run one after
     * another, so two sections with five doctors each take twelve requests. Each condition record
     * becomes a nine-string row filed under its OPDDATE and under a session key made of the time
     * code plus the section.
     */
    private HashMap<String, HashMap<String,ArrayList<String[]>>> loadDoctors(String url, String[] sects, String deptName) {
        HashMap<String, HashMap<String,ArrayList<String[]>>> schedule1 = new HashMap<>();
        try {
            String result = "", result1 = "";
            if (sects != null && sects.length > 0) {
                JSONArray records = null, regRecords = null;
                for (String s : sects) {
                    FetchTask task = new FetchTask();
                    // substring(1) drops the leading character, so "X0123" becomes "0123".
                    // HOSPAREA is always 1.
                    result = (String) task.execute(new String[]{url + "/GetDoctor.ashx?OPDSECTION=" + s.substring(1)+"&HOSPAREA=1"}).get();
                    if (result != null && result.length() > 0) {
                        JSONObject json = new JSONObject(result);
                        records = json.getJSONArray("RECORDS");
                        for (int i = 0; i < records.length(); i++) {
                            task = new FetchTask();
                            result1 = (String) task.execute(new String[]{url + "/GetRegCond.ashx?OPDSECTION="+s.substring(1)+"&HOSPAREA=1&STAMPID=" + records.getJSONObject(i).getString("STAMPID")}).get();
                            if (result1 != null && result1.length() > 0) {
                                JSONObject json1 = new JSONObject(result1);
                                regRecords = json1.getJSONArray("RECORDS");
                                for (int j = 0; j < regRecords.length(); j++) {
                                    // A maps to 0, P to 1 and N to 2, and any other flag keeps 0.
                                    // The key's first digit later picks sessions[0], [1] or [2].
                                    // Example: flag P with section X0123 gives the key 10123,
                                    // which is titled sessions[1].
                                    String opdTimeCode = "0";
                                    if ("A".equalsIgnoreCase(regRecords.getJSONObject(j).getString("OPDTIMEFLAG"))){
                                        opdTimeCode = "0";
                                    } else if ("P".equalsIgnoreCase(regRecords.getJSONObject(j).getString("OPDTIMEFLAG"))) {
                                        opdTimeCode = "1";
                                    } else if ("N".equalsIgnoreCase(regRecords.getJSONObject(j).getString("OPDTIMEFLAG"))) {
                                        opdTimeCode = "2";
                                    }
                                    // Element 5 gets a full-marker suffix appended when ROOMSTATUS
                                    // is 1 or 2. Element 7 is always empty, and element 8 carries
                                    // ROOMSTATUS unchanged for the later status checks.
                                    String raw1[] = new String[]{
                                            regRecords.getJSONObject(j).getString("OPDDATE")     // yyyyMMdd
                                            ,regRecords.getJSONObject(j).getString("OPDTIMEFLAG") // A,P,N
                                            ,opdTimeCode+s.substring(1)
                                            ,regRecords.getJSONObject(j).getString("OPDROOM")
                                            ,regRecords.getJSONObject(j).getString("STAMPID")
                                            ,(regRecords.getJSONObject(j).getString("OPDDRNMC")+
                                                    (("1".equalsIgnoreCase(regRecords.getJSONObject(j).getString("ROOMSTATUS")))||
                                                            ("2".equalsIgnoreCase(regRecords.getJSONObject(j).getString("ROOMSTATUS")))? " (滿)":"") )
                                            ,deptName
                                            ,""
                                            ,regRecords.getJSONObject(j).getString("ROOMSTATUS") // 0,1,2,Y
                                    };

                                    // The length test always passes here, since the array is built
                                    // with nine elements. Only the blank-date test can drop a
                                    // record.
                                    if (raw1.length >=9 && raw1[0].trim().length() > 0) {
                                        if (!schedule1.containsKey(raw1[0])) {
                                            schedule1.put(raw1[0], new HashMap<String, ArrayList<String[]>>());
                                        }
                                        if (!schedule1.get(raw1[0]).containsKey(raw1[2])) {
                                            schedule1.get(raw1[0]).put(raw1[2], new ArrayList<String[]>());
                                        }

                                        schedule1.get(raw1[0]).get(raw1[2]).add(new String[]{raw1[0], raw1[1], raw1[2], raw1[3], raw1[4], raw1[5], raw1[6], raw1[7], raw1[8]});
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch(InterruptedException ex) {
            ex.printStackTrace();
        } catch(ExecutionException ex) {
            ex.printStackTrace();
        } finally {
            // A JSON error stops the remaining loops. Because this finally block returns, the
            // exception is discarded and the partly built map is returned.
            return schedule1;
        }
    }

    /**
     * NavigationView callback
     */
    @Override
    public boolean a(MenuItem item) {
        this.finish();
        int id = item.getItemId();
        if (id == R.id.nav_camera) {
            Intent intent1 = new Intent(this, QueryRegMainActivity.class);
            Bundle bundle1 = new Bundle();
            bundle1.putString("hospital",this.hospital);
            bundle1.putString("action","query");
            intent1.putExtras(bundle1);
            intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
            intent1.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent1);
        } else if (id == R.id.nav_gallery) {
            Intent intent2 = new Intent(this, PatientInfoMainActivity.class);
            Bundle bundle2 = new Bundle();
            bundle2.putString("hospital", this.hospital);
            bundle2.putString("action", "find");
            intent2.putExtras(bundle2);
            intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
            intent2.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent2.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent2);
        } else if (id == R.id.nav_slideshow) {
            Intent intent3 = new Intent(this, ProgressMainActivity.class);
            Bundle bundle3 = new Bundle();
            bundle3.putString("hospital",this.hospital);
            intent3.putExtras(bundle3);
            intent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
            intent3.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent3);
        } else if (id == R.id.nav_quit) {
            // finish was already called at the top of this method. MainActivity is opened with
            // CLEAR_TOP only, without the other branches' flags.
            this.finish();
            Intent intent4 = new Intent(this, MainActivity.class);
            intent4.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Bundle bundle4 = new Bundle();
            bundle4.putString("hospital",this.hospital);
            intent4.putExtras(bundle4);
            startActivity(intent4);
        }
        // Runs for every item, including after the screen has been asked to finish.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.f(Gravity.START);
        return true;
    }

    // 網路是否連通
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netinfo = connectivityManager.getActiveNetworkInfo();
        if (netinfo != null && netinfo.isConnectedOrConnecting()) {
            try {
                AsyncTask<String,Integer,String> networkTest = new AsyncTask<String,Integer,String>( ) {
                    protected String fetch(String ... urls){
                        String body = null;

                        n client = new n();
                        client.b(3000, TimeUnit.MILLISECONDS);
                        client.a(3000, TimeUnit.MILLISECONDS);
                        p.a_2 builder = (new p.a_2()).a(urls[0]);
                        if(urls.length > 1){
                            j formBuilder = new j();
                            for(int i = 1; i < urls.length; i += 2){
                                formBuilder.a(urls[i], urls[i+1]);
                            }
                            builder.a(formBuilder.a());
                        }
                        try {
                            r response = client.a(builder.a()).a();
                            // Unlike FetchTask, the body is read only when response.c() is below
                            // 300. Otherwise body stays null and the check fails.
                            if (response.c() < 300) {
                                body = response.g().e();
                            }
                        } catch (IOException e){
                        }
                        return body;
                    }

                    protected void onResult(String result) { }

                    protected void reportProgress(Integer ... progress){
                        super.onProgressUpdate(progress);
                    }

                    @Override
                    protected String doInBackground(String[] strings) {
                        return this.fetch(strings);
                    }

                    @Override
                    protected void onPostExecute(String s) {
                        this.onResult(s);
                    }

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                    }


                    @Override
                    protected void onProgressUpdate(Integer[] values) {
                        reportProgress(values);
                    }
                }.execute("http://m.clinic.example/work_old.html");
                // get() blocks the caller, here onCreate on the main thread, until the probe
                // finishes.
                String result = networkTest.get();
                return (result != null && result.length() > 0);
            } catch (InterruptedException e) {
                return false;
            } catch (ExecutionException e) {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.g(GravityCompat.START)) {
            drawer.f(GravityCompat.START);
        } else {
            Intent intent = getIntent();
            Bundle bundleTmp = intent.getExtras();
            // Relies on the launching intent carrying extras. With none, getExtras() returns null
            // and this line throws.
            bundleTmp.putParcelable("QueryRegParcelable",queryParcel);
            bundleTmp.putString("hospital",hospital);
            intent.putExtras(bundleTmp);
            this.setResult(Activity.RESULT_OK, intent);
            this.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query_div_doc);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        a(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        android.support.v7.app.b toggle = new android.support.v7.app.b(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.a();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Marks the first menu entry as the current screen in the drawer.
        navigationView.getMenu().getItem(0).setChecked(true);
        navigationView.setCheckedItem(R.id.nav_camera);

        // Saved state wins over the launching intent. A fresh QueryParcel is the last resort, so
        // the later getters never run on null.
        if (savedInstanceState != null) {
            queryParcel = savedInstanceState.getParcelable("QueryRegParcelable");
        }

        if (queryParcel == null) {
            queryParcel = getIntent().getExtras().getParcelable("QueryRegParcelable");
            if (queryParcel == null) {
                queryParcel = new QueryParcel();
            }
        }

        // The title comes from the parcel's department name, which is also passed to loadDoctors
        // as row element 6.
        this.setTitle(queryParcel.getDeptName());

        final MaterialCalendarView widget = (MaterialCalendarView) findViewById(R.id.calendarView);
        widget.setTileWidthDp(44);

        // Saved state is read even when it holds no regagainDOC, which leaves regAgainDoc null.
        // From the intent, any extra value is turned into text with toString.
        if (savedInstanceState != null) {
            regAgainDoc = savedInstanceState.getString("regagainDOC");
        } else {
            Bundle bundle1 = getIntent().getExtras();
            if (bundle1 != null) {
                if (bundle1.get("regagainDOC") != null) {
                    regAgainDoc = bundle1.get("regagainDOC").toString();
                }
            }
        }

        if (savedInstanceState != null) {
            this.hospital = savedInstanceState.getString("hospital");
        } else {
            Bundle bundle1 = getIntent().getExtras();
            // Needs a hospital extra when starting fresh: a missing value makes toString throw
            // before the default below can apply.
            this.hospital = bundle1.get("hospital").toString();
        }

        // A saved null hospital falls back to the default key here.
        if (this.hospital == null) {
            this.hospital = "quavivel";
        }

        // 取得 View 方向
        WindowManager windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        rotation = display.getRotation();

        // 初始化 MaterialCalendarView
        switch (rotation) {
            case Surface.ROTATION_0: //正常 (portrait orientation)
                widget.i().a().a(com.prolificinteractive.materialcalendarview.c.MONTHS).a();
                break;
            case Surface.ROTATION_90: //傾斜90度 = landscape orientation
                //模式改為WEEKS
                widget.i().a().a(com.prolificinteractive.materialcalendarview.c.WEEKS).a();
                break;
            case Surface.ROTATION_180: //傾斜180度
                break;
            case Surface.ROTATION_270: //傾斜270度 = reverse landscape orientation
                //模式改為WEEKS
                widget.i().a().a(com.prolificinteractive.materialcalendarview.c.WEEKS).a();
                break;
            default:
                break;
        }

        // Without connectivity nothing is loaded, and the alert at the end finishes the screen.
        if (isNetworkAvailable()) {
            if ("quavivel".equalsIgnoreCase(this.hospital)) {
                // getSects() is treated as a bracketed list: "[A1, B2]" becomes {"A1", "B2"} after
                // stripping the brackets and splitting on commas with optional spaces.
                schedule = loadSections("", queryParcel.getSects().replaceAll("\\[", "").replaceAll("\\]", "").split(",\\s*"));
            } else {
                Resources resources = getResources();
                // getIdentifier returns 0 for a hospital key that has no hospitalURL_ string, and
                // getString then throws Resources.NotFoundException.
                String hospitalURL = resources.getString(resources.getIdentifier("hospitalURL_"+this.hospital ,"string",getPackageName()));
                schedule = loadDoctors(hospitalURL, queryParcel.getSects().replaceAll("\\[", "").replaceAll("\\]", "").split(",\\s*"),queryParcel.getDeptName());
            }

            // An empty result means no session rows at all. The else branch reports that and
            // finishes.
            if (schedule!=null && schedule.size() > 0) {
//  日曆月、日、星期中文
                Set<String> dates = schedule.keySet();
                String[] icsV;

                // yyyyMMdd keys are fixed-width with the year first, so lexical order is date
                // order and icsV[0] is the earliest date with sessions.
                icsV = dates.toArray(new String[dates.size()]);
                Arrays.sort(icsV);

                monthText  = (TextView)findViewById(R.id.resultMonth);
                dateText   = (TextView)findViewById(R.id.resultDate);
                weekText   = (TextView)findViewById(R.id.resultWeekName);

                SimpleDateFormat ics = new SimpleDateFormat("yyyyMMdd");

                // maxDate holds today and minDate holds the day 27 days ahead. The widget builder
                // receives today's year and month with day 1, and the later year and month with
                // day 31.
                Calendar maxDate = Calendar.getInstance();
                Calendar minDate = Calendar.getInstance();
                minDate.add(Calendar.DAY_OF_YEAR, 27);

//      MaterialCalendarView
                widget.i().a().a(b_2.a(maxDate.get(Calendar.YEAR), maxDate.get(Calendar.MONTH), 1)).b(b_2.a(minDate.get(Calendar.YEAR), minDate.get(Calendar.MONTH), 31)).a();
                try {
                    // A parcel that already carries a registration time reopens on that date;
                    // otherwise the earliest scheduled date is selected. A ParseException from an
                    // unparsable first key skips the labels below.
                    if (queryParcel != null && queryParcel.getRegTime()> 0) {
                        widget.setSelectedDate(queryParcel.getRegDate());
                    } else {
                        widget.setSelectedDate(ics.parse(icsV[0]));
                    }
                    widget.setTileHeightDp(27);
// 月份
                    Calendar calendarTmp = Calendar.getInstance();
                    calendarTmp.setTime(widget.getSelectedDate().e());
                    // Calendar.MONTH is zero-based, so January reads index 0 of regMonthTC.
                    // DAY_OF_WEEK runs from 1 for Sunday, so a Wednesday (4) reads index 3 of
                    // regWeekTC.
                    monthText.setText(getResources().getStringArray(R.array.regMonthTC)[calendarTmp.get(Calendar.MONTH)]);
//  日
                    dateText.setText(String.valueOf(calendarTmp.get(Calendar.DATE)));
// 星期名稱
                    weekText.setText(getResources().getStringArray(R.array.regWeekTC)[calendarTmp.get(Calendar.DAY_OF_WEEK)-1]);
                } catch (java.text.ParseException ex) {
                    ex.printStackTrace();
                }

                ArrayList<String> tmp = new ArrayList<>();
                // A selected date with no entry, such as a restored registration date that is no
                // longer offered, leaves the list empty.
                if (schedule.containsKey(ics.format(widget.getSelectedDate().e()))) {
                    tmp.addAll(schedule.get(ics.format(widget.getSelectedDate().e())).keySet());
                }

                // Orders session keys by their first digit only, so morning groups come before
                // afternoon and night groups. Two different keys with the same first digit compare
                // as 1 whichever way round they are passed.
                Collections.sort(tmp, new Comparator<String>() {
                    public int compare(String s1, String s2) {
                        if (!s1.equalsIgnoreCase(s2)) {
                            if (s1.charAt(0) < s2.charAt(0)) {
                                return -1;
                            } else {
                                return 1;
                            }
                        } else {
                            return 0;
                        }
                    }
                });
// RecyclerView
                recyclerView = (RecyclerView) findViewById(R.id.queryMainListView);
                layoutManager = new LinearLayoutManager(this);
                layoutManager.b(LinearLayoutManager.VERTICAL);

                ArrayList<QueryDivDocActivity.TopicGroup> topicGroups = new ArrayList<>();

                // Builds one TopicGroup per session key, titled sessions[first digit]. A key
                // starting with anything other than 0, 1 or 2 would index outside sessions and
                // throw.
                for (String sess : tmp) {
                    ArrayList<ListItem> tmp1 = new ArrayList<>();
                    for (String[] sch : schedule.get(ics.format(widget.getSelectedDate().e())).get(sess)) {
                        // The status label comes from the row's last element, trimmed and compared
                        // ignoring case. Y, 0 and any other value, numeric or not, show the room
                        // (element 3) followed by the clinic suffix. F, C, V, E, 1 and 2 show
                        // fixed full, closed or leave labels, because 1 and 2 are checked before
                        // the digits test. The last argument joins the whole row with commas so
                        // the click handler can split it back into nine fields.
                        tmp1.add(new ListItem(sch[6],
                                ("Y".equalsIgnoreCase(sch[sch.length-1].trim()) ? sch[3]+"診" :
                                 ("0".equalsIgnoreCase(sch[sch.length-1].trim()) ? sch[3]+"診" :
                                  ("F".equalsIgnoreCase(sch[sch.length-1].trim()) ? "額滿關診" :
                                   ("C".equalsIgnoreCase(sch[sch.length-1].trim()) ? "關診":
                                    ("V".equalsIgnoreCase(sch[sch.length-1].trim()) ? "請假":
                                     ("E".equalsIgnoreCase(sch[sch.length-1].trim()) ? "額滿":
                                      ("1".equalsIgnoreCase(sch[sch.length-1].trim()) ? "額滿":
                                       ("2".equalsIgnoreCase(sch[sch.length-1].trim()) ? "額滿":
                                        (sch[sch.length-1].trim().matches("\\d+") ? sch[3]+"診":
                                         sch[3]+"診"))))))))),
                                (sch[5]),Arrays.toString(sch).replaceAll("\\[","").replaceAll("\\]","")));
                    }
                    topicGroups.add(new QueryDivDocActivity.TopicGroup(sessions[sess.charAt(0)-'0'],tmp1));
                }
                // The groups are passed to the constructor, and each one is then also given to
                // adapter.a.
                adapter = new QueryDivDocActivity.TopicAdapter(topicGroups);
                for (QueryDivDocActivity.TopicGroup grp : topicGroups) {
                    adapter.a(grp);
                }
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(adapter);

                // Both decorators read schedule each time they are asked. The first matches every
                // date without an entry and calls view.a(true); the second matches dates with an
                // entry and passes 8.0F and Color.RED.
                widget.a(new com.prolificinteractive.materialcalendarview.j() {
                    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
                    @Override
                    public boolean a(b_2 day) {
                        return !QueryDivDocActivity.this.schedule.containsKey(dateFormat.format(day.e()));
                    }

                    @Override
                    public void a(k view) {
                        view.a(true);
                    }
                }, new com.prolificinteractive.materialcalendarview.j() {
                    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
                    @Override
                    public boolean a(b_2 day) {
                        return QueryDivDocActivity.this.schedule.containsKey(dateFormat.format(day.e()));
                    }

                    @Override
                    public void a(k view) {
                        view.a(new com.prolificinteractive.materialcalendarview.b.a_2(8.0F, Color.RED));
                    }
                } );

                // Added only when a repeat-visit doctor is known. It subclasses OrangeDotDecorator
                // to reuse CircleSpan but replaces both its match rule and its span.
                if (regAgainDoc != null && regAgainDoc.length() > 0) {
                    widget.a(new OrangeDotDecorator() {
                        private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
                        @Override
                        public boolean a(b_2 day) {
                            // Scans every row of every session on that date. A doctor whose
                            // element 5 carries the full-marker suffix from loadDoctors does not
                            // match.
                            if (QueryDivDocActivity.this.schedule.containsKey(dateFormat.format(day.e()))) {
                                for (ArrayList<String[]> tmp1 : QueryDivDocActivity.this.schedule.get(dateFormat.format(day.e())).values()) {
                                    for (String[] docArray : tmp1) {
                                        if (QueryDivDocActivity.this.regAgainDoc.equalsIgnoreCase(docArray[5])) {
                                            return true;
                                        }
                                    }
                                }
                            }
                            return false;
                        }

                        @Override
                        public void a(k view) {
                            // Uses radius 8 and its own colour instead of the parent's radius 6,
                            // drawn below the day text by CircleSpan.
                            view.a(new CircleSpan(8, Color.parseColor("#007F0E")));
                        }
                    });
                }

                // Refreshes the header labels, then rebuilds the groups and a new adapter for the
                // picked date, following the same steps as onCreate.
                widget.setOnDateChangedListener(new com.prolificinteractive.materialcalendarview.p() {
                    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
                    @Override
                    public void a(MaterialCalendarView view, b_2 date, boolean selected) {
                        Calendar calendarTmp = Calendar.getInstance();
                        calendarTmp.setTime(date.e());
                        monthText.setText(getResources().getStringArray(R.array.regMonthTC)[calendarTmp.get(Calendar.MONTH)]);
                        dateText.setText(String.valueOf(calendarTmp.get(Calendar.DATE)));
                        weekText.setText(getResources().getStringArray(R.array.regWeekTC)[calendarTmp.get(Calendar.DAY_OF_WEEK)-1]);

                        ArrayList<String> tmp2 = new ArrayList<>(schedule.get(dateFormat.format(date.e())).keySet());
                        Collections.sort(tmp2, new Comparator<String>() {
                            public int compare(String s1, String s2) {
                                if (!s1.equalsIgnoreCase(s2)) {
                                    if (s1.charAt(0) < s2.charAt(0)) {
                                        return -1;
                                    } else {
                                        return 1;
                                    }
                                } else {
                                    return 0;
                                }
                            }
                        });

                        ArrayList<QueryDivDocActivity.TopicGroup> topicGroups = new ArrayList<>();

                        for (String sess : tmp2) {
                            ArrayList<ListItem> tmp1 = new ArrayList<>();
                            for (String[] sch : schedule.get(dateFormat.format(widget.getSelectedDate().e())).get(sess)) {
                                tmp1.add(new ListItem(sch[6],
                                        ("Y".equalsIgnoreCase(sch[sch.length - 1].trim()) ? sch[3] + "診" :
                                                ("0".equalsIgnoreCase(sch[sch.length - 1].trim()) ? sch[3] + "診" :
                                                        ("F".equalsIgnoreCase(sch[sch.length - 1].trim()) ? "額滿關診" :
                                                                ("C".equalsIgnoreCase(sch[sch.length - 1].trim()) ? "關診" :
                                                                        ("V".equalsIgnoreCase(sch[sch.length - 1].trim()) ? "請假" :
                                                                                ("E".equalsIgnoreCase(sch[sch.length - 1].trim()) ? "額滿" :
                                                                                        ("1".equalsIgnoreCase(sch[sch.length - 1].trim()) ? "額滿" :
                                                                                                ("2".equalsIgnoreCase(sch[sch.length - 1].trim()) ? "額滿" :
                                                                                                        (sch[sch.length - 1].trim().matches("\\d+") ? sch[3] + "診" :
                                                                                                                sch[3] + "診"))))))))), (sch[5]), Arrays.toString(sch).replaceAll("\\[", "").replaceAll("\\]", "")));
                            }
                            topicGroups.add(new QueryDivDocActivity.TopicGroup(sessions[sess.charAt(0) - '0'], tmp1));
                        }
                        // The field is replaced too, so onSaveInstanceState later saves this
                        // adapter's state.
                        adapter = new QueryDivDocActivity.TopicAdapter(topicGroups);
                        for (QueryDivDocActivity.TopicGroup grp : topicGroups) {
                            adapter.a(grp);
                        }
                        recyclerView.setAdapter(adapter);
                    }
                });
            } else {
                // Reached when no rows came back. The only button finishes the screen.
                new AlertDialog.Builder(this)
                        .setTitle("無可看診醫師")
                        .setMessage("連續28天內無可看診醫師！")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                QueryDivDocActivity.this.finish();
                            }
                        })
                        .create()
                        .show();
            }
        } else {
            // Reached when isNetworkAvailable returns false. The only button finishes the screen.
            new AlertDialog.Builder(this)
                    .setTitle("網路連線異常")
                    .setMessage("網路連線異常，請確認網路連線後重新啟動")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            QueryDivDocActivity.this.finish();
                        }
                    })
                    .create()
                    .show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.query_div_doc, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        queryParcel=savedInstanceState.getParcelable("QueryRegParcelable");
        hospital = savedInstanceState.getString("hospital");
        regAgainDoc = savedInstanceState.getString("regagainDOC");

        final MaterialCalendarView widget = (MaterialCalendarView) findViewById(R.id.calendarView);
        // 取得 View 方向
        WindowManager windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        rotation = display.getRotation();

        // 初始化 MaterialCalendarView
        switch (rotation) {
            case Surface.ROTATION_0: //正常 (portrait orientation)
                widget.i().a().a(com.prolificinteractive.materialcalendarview.c.MONTHS).a();
                break;
            case Surface.ROTATION_90: //傾斜90度 = landscape orientation
                //模式改為WEEKS
                widget.i().a().a(com.prolificinteractive.materialcalendarview.c.WEEKS).a();
                break;
            case Surface.ROTATION_180: //傾斜180度
                break;
            case Surface.ROTATION_270: //傾斜270度 = reverse landscape orientation
                //模式改為WEEKS
                widget.i().a().a(com.prolificinteractive.materialcalendarview.c.WEEKS).a();
                break;
            default:
                break;
        }

        // adapter stays null when onCreate found no network or no rows, and the label views were
        // then never looked up, so nothing more is restored.
        if (adapter == null) {
            return;
        }

// 月份
        monthText  = (TextView)findViewById(R.id.resultMonth);
// 日
        dateText   = (TextView)findViewById(R.id.resultDate);
// 星期名稱
        weekText   = (TextView)findViewById(R.id.resultWeekName);

        Calendar calendarTmp = Calendar.getInstance();
        calendarTmp.setTime(widget.getSelectedDate().e());
        monthText.setText(getResources().getStringArray(R.array.regMonthTC)[calendarTmp.get(Calendar.MONTH)]);
        dateText.setText(String.valueOf(calendarTmp.get(Calendar.DATE)));
        weekText.setText(getResources().getStringArray(R.array.regWeekTC)[calendarTmp.get(Calendar.DAY_OF_WEEK)-1]);
        adapter.b(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The keys written here are the ones onCreate and onRestoreInstanceState read back:
        // QueryRegParcelable, hospital and regagainDOC.
        super.onSaveInstanceState(outState);
        outState.putParcelable("QueryRegParcelable",queryParcel);
        outState.putString("hospital", hospital);
        outState.putString("regagainDOC",regAgainDoc);
        if (adapter != null) {
            adapter.a(outState);
        }
    }

    /**
     * ItemViewHolder, TopicViewHolder class
     */
    public class ItemViewHolder extends com.b.a.c.a_2 {
        private TextView rawText;
        private TextView sectText;
        private TextView menuName;
        private TextView imageText;

        public ItemViewHolder(View itemView) {
            super(itemView);
            imageText = (TextView)itemView.findViewById(R.id.imageTextView);
            menuName = (TextView)itemView.findViewById(R.id.menuName);
            sectText = (TextView)itemView.findViewById(R.id.textSect);
            rawText = (TextView)itemView.findViewById(R.id.textRaw);
        }

        public void bind(ListItem item) {
            imageText.setText(item.getStatusText());
            menuName.setText(item.getDoctorName());
            sectText.setText(item.getSectName());
            rawText.setText(item.getRawText());
        }
    }

    /**
     * Header row for one session group. Its background depends on matching the title against the
     * same three strings held in sessions.
     */
    public class TopicViewHolder extends com.b.a.c.b {
        private TextView topic;

        public TopicViewHolder(View itemView) {
            super(itemView);
            topic = (TextView)itemView.findViewById(R.id.topic);
        }

        public void bind(com.b.a.b.a_2 topicGroup) {
            topic.setText(topicGroup.a());
            // Titles other than the three session names keep whatever background the view already
            // has.
            if ("上午診".equalsIgnoreCase(topicGroup.a())) {
                topic.setBackgroundColor(Color.parseColor("#9CCF91"));
            } else if ("下午診".equalsIgnoreCase(topicGroup.a())) {
                topic.setBackgroundColor(Color.parseColor("#F6CB99"));
            } else if ("夜間診".equalsIgnoreCase(topicGroup.a())) {
                topic.setBackgroundColor(Color.parseColor("#F8CCCC"));
            }
        }

    }

    /**
     * TopicAdapter class
     */
    public class TopicAdapter extends com.b.a.b_2 {

        public TopicAdapter(List<? extends com.b.a.b.a_2> groups){
            super(groups);
        }

        @Override
        public com.b.a.c.b a(ViewGroup parent, int viewType) {
            return createTopicHolder(parent, viewType);
        }

        @Override
        public void a(com.b.a.c.a_2 holder, int flatPosition, com.b.a.b.a_2 group, int childIndex) {
            bindItem((QueryDivDocActivity.ItemViewHolder) holder, flatPosition, group, childIndex);
        }

        @Override
        public void a(com.b.a.c.b holder, int flatPosition, com.b.a.b.a_2 group) {
            bindTopic((QueryDivDocActivity.TopicViewHolder) holder, flatPosition, group);
        }

        @Override
        public com.b.a.c.a_2 d(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        public QueryDivDocActivity.ItemViewHolder createItemHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View v = inflater.inflate(R.layout.query_regdivdoc_itemmenunamelayout, parent, false);
            // The listener reads the row back from textRaw rather than from the adapter, splitting
            // on commas with any surrounding spaces. Element 8 is then the status and element 5
            // the doctor label, and the part before the first "(" drops the full-marker suffix.
            v.setOnClickListener(new View.OnClickListener() {
                private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
                @Override
                public void onClick(View v) {
                    TextView textRaw = (TextView)v.findViewById(R.id.textRaw);
                    String raw[] = textRaw.getText().toString().split("\\s*,\\s*");
                    String regDocName = raw[5].split("\\(")[0];
                    // A row is bookable when the status is Y, S, 0 or any all-digit value other
                    // than 1 and 2. For example, 5 is accepted and 2 is refused.
                    if ("Y".equalsIgnoreCase(raw[8].trim()) || "S".equalsIgnoreCase(raw[8].trim()) || "0".equalsIgnoreCase(raw[8].trim()) || (raw[8].trim().matches("\\d+")&&!Arrays.asList(new String[]{"1", "2"}).contains(raw[8].trim()))) {
                        queryParcel.setOpdRoom(raw[3].trim());
                        queryParcel.setDoctorName(regDocName);
                        queryParcel.setStampId(raw[4].trim());
                        try {
                            // regTime becomes that date's local midnight in milliseconds. A parse
                            // failure leaves the previous regTime, but opdDate below is still set.
                            queryParcel.setRegTime(dateFormat.parse(raw[0].trim()).getTime());
                        } catch(ParseException ex) {ex.printStackTrace();}
                        queryParcel.setOpdDate(raw[0].trim());
                        queryParcel.setOpdSection(raw[2].trim());
                        queryParcel.setSectName(raw[6].trim());
                        // Only the parcel is written back here; hospital keeps whatever the
                        // launching intent held.
                        Intent intent = getIntent();
                        Bundle bundleTmp = intent.getExtras();
                        bundleTmp.putParcelable("QueryRegParcelable",queryParcel);
                        intent.putExtras(bundleTmp);
                        setResult(Activity.RESULT_OK, intent);
                        QueryDivDocActivity.this.finish();
                    } else {
                        // Each refused status gets its own toast, and anything unlisted falls
                        // through to the generic message.
                        if ("V".equalsIgnoreCase(raw[8].trim())) {
                            Toast.makeText(QueryDivDocActivity.this, regDocName + "醫師因請假，無法掛該診！", Toast.LENGTH_SHORT).show();
                        } else if ("F".equalsIgnoreCase(raw[8].trim())) {
                            Toast.makeText(QueryDivDocActivity.this, regDocName + "醫師因額滿關診，無法掛該診！", Toast.LENGTH_SHORT).show();
                        } else if ("E".equalsIgnoreCase(raw[8].trim())) {
                            Toast.makeText(QueryDivDocActivity.this, regDocName + "醫師因額滿，無法由網路掛號，請至現場櫃台掛號！", Toast.LENGTH_SHORT).show();
                        } else if ("C".equalsIgnoreCase(raw[8].trim())) {
                            Toast.makeText(QueryDivDocActivity.this, regDocName + "醫師因關診，無法掛該診！", Toast.LENGTH_SHORT).show();
                        } else if ("1".equalsIgnoreCase(raw[8].trim())) {
                            Toast.makeText(QueryDivDocActivity.this, regDocName + "醫師因預約額滿，無法掛該診！", Toast.LENGTH_SHORT).show();
                        } else if ("2".equalsIgnoreCase(raw[8].trim())) {
                            Toast.makeText(QueryDivDocActivity.this, regDocName + "醫師因掛號額滿，無法掛該診！", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(QueryDivDocActivity.this, regDocName + "醫師因其他因素，無法掛該診！", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
            return new QueryDivDocActivity.ItemViewHolder(v);
        }

        public QueryDivDocActivity.TopicViewHolder createTopicHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View v = inflater.inflate(R.layout.query_regdivdoc_itemtopiclayout, parent, false);
            return new QueryDivDocActivity.TopicViewHolder(v);
        }

        /**
         * Children come from group.b() in order, so childIndex indexes the ListItem list given to
         * TopicGroup.
         */
        public void bindItem(QueryDivDocActivity.ItemViewHolder holder, int flatPosition, com.b.a.b.a_2 group, int childIndex) {
            holder.bind((ListItem)group.b().get(childIndex));
        }

        public void bindTopic(QueryDivDocActivity.TopicViewHolder holder, int flatPosition, com.b.a.b.a_2 group) {
            holder.bind(group);
        }
    }

    /**
     * TopicGroup
     */
    public class TopicGroup extends com.b.a.b.a_2<ListItem> {
        /**
         * title is one of the sessions strings, and items are that session's rows in schedule
         * order.
         */
        public TopicGroup(String title, List<ListItem> items) {
            super(title, items);
        }
    }

    /**
     * Its match method returns false for every day, so used directly it decorates nothing. The
     * repeat-visit decorator in onCreate overrides both the match and the span.
     */
    public class OrangeDotDecorator implements com.prolificinteractive.materialcalendarview.j {
        @Override
        public boolean a(b_2 day) {
            return false;
        }

        @Override
        public void a(k view) {
            view.a(new CircleSpan(6,Color.parseColor("#FF6A00")));
        }

        /**
         * Draws a filled circle under a line of day text. Radius and colour are fixed at
         * construction.
         */
        public class CircleSpan implements LineBackgroundSpan {

            private final float radius;
            private final int color;

            public CircleSpan(float radius, int color) {
                this.radius = radius;
                this.color = color;
            }

            @Override
            public void drawBackground(
                    Canvas canvas, Paint paint,
                    int left, int right, int top, int baseline, int bottom,
                    CharSequence charSequence,
                    int start, int end, int lineNum
            ) {
                // Saves and restores the paint colour so later drawing with this Paint keeps its
                // own colour. A colour of 0 leaves the current paint colour in use.
                int oldColor = paint.getColor();
                if(color != 0) {
                    paint.setColor(color);
                }
                // The centre sits 20 px left of the line's middle and one radius below bottom, so
                // the circle's top touches the line's bottom. For example, left 0, right 100,
                // bottom 50 and radius 8 give a centre of (30, 58).
                canvas.drawCircle((left + right) / 2-20, bottom + radius, radius, paint);
                paint.setColor(oldColor);
            }
        }
    }
}
