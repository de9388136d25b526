/*
 * Shows a signed-in member's past visits in a swipeable list, and lets each visit open its
 * prescriptions or start a new registration. onCreate restores the hospital key and OAuth parcel,
 * then builds the drawer, the main-thread handler and the AppAuth objects. It then checks the
 * system account store: with no account of this app's type it finishes, otherwise it requests a
 * token for the first account and posts the visits request. That request's OkHttp callback turns
 * each visit into a String array and hands it to the handler, which appends it to the list shared
 * with RecordRecycleViewAdapter and notifies the adapter. The re-register button builds a
 * QueryRegParcelable, which buildQueryReg fills with the nearest matching slot from getRegData or
 * getRegDataJSON before the query screen opens.
 */
package tw.com.quariren.QUAVIVEL.member;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.google.android.material.navigation.NavigationView;

import gov.quavivel.util.OauthHelper;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TreeSet;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.quariren.QUAVIVEL.MainActivity;
import tw.com.quariren.QUAVIVEL.QueryRegMainActivity;
import tw.com.quariren.QUAVIVEL.R;
import tw.com.quariren.QUAVIVEL.oauth.OAuthParcelable;
import tw.com.quariren.QUAVIVEL.oauth.VghGovAuthenticate;
import tw.com.quariren.QUAVIVEL.om.QueryRegParcelable;
import tw.com.quariren.QUAVIVEL.rx.service.WebAsyncExecutor;

import unnamed.AppDialogs;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.daimajia.swipe.implments.SwipeItemRecyclerMangerImpl;
import net.openid.appauth.AuthorizationException;
import androidx.activity.OnBackPressedCallback;
import net.openid.appauth.TokenResponse;
import unnamed.LabelFormatUtils;
import net.openid.appauth.AuthorizationResponse;
import androidx.appcompat.app.ActionBarDrawerToggle;
import com.auth0.android.jwt.JWT;
import net.openid.appauth.AuthorizationService.TokenResponseCallback;
import net.openid.appauth.AuthorizationService;
import androidx.appcompat.app.AppCompatActivity;
import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationServiceConfiguration;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.view.menu.MenuBuilder;
import com.google.android.material.snackbar.Snackbar;

/**
 * Fields assigned in onCreate hold the session for the activity's lifetime. hospital and
 * oauthParcelable also survive recreation through the saved-state bundle under the keys used in
 * onSaveInstanceState.
 */
public class MemMainActivity extends AppCompatActivity {
    /**
     * Hospital key that selects the schedule source in buildQueryReg and the resource names looked
     * up for other hospitals. onCreate replaces this default with the saved state or the intent's
     * hospital extra, and restores the default when the saved value is null.
     */
    private String hospital = "quavivel";
    /**
     * AppAuth宣告
     */
    private AuthorizationService authService;
    /**
     * App認證資料宣告
     */
    private AuthState authState;
    /**
     * 登入會員基本資料
     */
    private OAuthParcelable oauthParcelable;
    /**
     * Navigation drawer listener, built once in onCreate with the hospital key and the OAuth
     * parcel held at that point.
     */
    private MemberNavigationViewOnNavigationItemSelectedListener navigationViewOnNavigationItemSelectedListener;
    /**
     * android帳戶管理
     */
    private AccountManager accountManager;
    /**
     * Handler for list and error updates, created in onCreate on the looper of the main thread so
     * that views are only touched there.
     */
    private Handler handler;
    /**
     * Launcher for the AppAuth authorization activity. It is registered in onCreate, as
     * registerForActivityResult must be called before the activity starts; its callback exchanges
     * the code for tokens and writes the system account.
     */
    private ActivityResultLauncher activityResultLauncherAppAuth;
    /**
     * Label in the drawer header. It shows the masked username plus the member number when logged
     * in, or the login prompt otherwise; removeAccount and both login callbacks rewrite it.
     */
    private TextView txtHeadLogin;
    /**
     * Adapter over recordDataset. The handler appends to the list and then notifies this adapter,
     * so both must refer to the same list instance.
     */
    private RecordRecycleViewAdapter recordAdapter;
    /**
     * Rows of the visit list, each laid out as built in the visits callback: 1 section code, 2
     * section name, 3 room, 4 doctor, 5 the number shown as the appointment number, 6 birth date,
     * 7 visit date as yyyyMMdd, 8 hospital label, 11 ID number.
     */
    private ArrayList<String[]> recordDataset;
    /**
     * HTTP executor carrying the bearer token. It is created in onCreate, closed in onStop and
     * recreated in onRestart, so each visible period uses its own instance.
     */
    private WebAsyncExecutor webExecutor;

    /**
     * Each accessor takes the activity explicitly and reads the field at call time, so a callback
     * that runs later sees the current value, for example a parcel replaced after login.
     */
    public static AccountManager getAccountManager(MemMainActivity activity) {
        return activity.accountManager;
    }

    public static AuthorizationService getAuthService(MemMainActivity activity) {
        return activity.authService;
    }

    public static AuthState getAuthState(MemMainActivity activity) {
        return activity.authState;
    }

    public static Handler getHandler(MemMainActivity activity) {
        return activity.handler;
    }

    public static String getHospital(MemMainActivity activity) {
        return activity.hospital;
    }

    public static OAuthParcelable getOauthParcelable(MemMainActivity activity) {
        return activity.oauthParcelable;
    }

    public static RecordRecycleViewAdapter getRecordAdapter(MemMainActivity activity) {
        return activity.recordAdapter;
    }

    /**
     * Returns the same list instance the adapter wraps, as a raw ArrayList; whoever adds to it
     * must still notify the adapter.
     */
    public static ArrayList getRecordDataset(MemMainActivity activity) {
        return activity.recordDataset;
    }

    public static TextView getTxtHeadLogin(MemMainActivity activity) {
        return activity.txtHeadLogin;
    }

    /**
     * Replaces only the field; the navigation listener and the token already set on webExecutor
     * are not touched by this call.
     */
    public static void setOauthParcelable(MemMainActivity activity, OAuthParcelable oparcel) {
        activity.oauthParcelable = oparcel;
    }

    /**
     * Logout entry point for other classes. The work in removeAccount completes in a network
     * callback, so the account can still exist when this returns.
     */
    public static void removeActivityAccount(MemMainActivity activity) {
        activity.removeAccount();
    }

    /**
     * Builds the schedule map from a line-based text service, with one request per section code
     * and each response split into lines of comma-separated fields. Rows are grouped by field 0
     * and then by field 2, keeping the first nine fields, and buildQueryReg walks field 0 in
     * sorted order to find the nearest date. A section whose response is null or empty contributes
     * nothing, so an empty map means no usable rows.
     */
    private HashMap<String, HashMap<String, ArrayList<String[]>>> getRegData(String hospitalURL, String[] divIdSplit) {
        // 依日期、診別分組各診別的掛號資料
        HashMap<String, HashMap<String, ArrayList<String[]>>> regList = new HashMap<String, HashMap<String, ArrayList<String[]>>>();
        if (divIdSplit != null && divIdSplit.length > 0) for (int i = 0, size = divIdSplit.length; i < size; i++) {
            String[] json = {"sect=" + divIdSplit[i].replaceAll("　", "").trim() + "&"};
            // The two-argument post hands back the body as a String, which is parsed right away;
            // sections are queried in array order.
            String jsonString = webExecutor.post("https://mobile.hospital.example:6443/MobileWeb/register/regfindsect0", json);
            if (jsonString != null && jsonString.length() > 0) {
                for (String eachReg : jsonString.split("\n")) {
                    // Requires a comma after the first character, so blank lines and lines with no
                    // separator are skipped; ",x" has its comma at index 0 and is dropped.
                    if (eachReg.lastIndexOf(",") > 0) {
                        // Splits on a comma plus any whitespace after it, so "a, b,c" gives a, b
                        // and c.
                        String[] someReg = eachReg.split(",\\s*");
                        // A row needs nine fields and a non-blank field 0. A line with eight
                        // fields is dropped, and fields past the ninth are discarded by the copy
                        // below.
                        if (someReg.length >= 9 && someReg[0].trim().length() > 0) {
                            // Inner maps and lists are created on first use. Rows with the same
                            // keys are appended, not merged, so duplicates stay in the list.
                            if (!regList.containsKey(someReg[0]))
                                regList.put(someReg[0], new HashMap<String, ArrayList<String[]>>());
                            if (!regList.get(someReg[0]).containsKey(someReg[2]))
                                regList.get(someReg[0]).put(someReg[2], new ArrayList<String[]>());
                            regList.get(someReg[0]).get(someReg[2]).
                                    add(new String[]{someReg[0], someReg[1], someReg[2], someReg[3], someReg[4], someReg[5], someReg[6], someReg[7], someReg[8]});
                        }
                    }
                }
            }
        }
        return regList;
    }

    /**
     * Builds the same date-then-key map from two JSON services. For each section code it lists the
     * doctors, then asks for each doctor's sessions by STAMPID. Every session becomes a nine-field
     * row shaped like getRegData's, so buildQueryReg reads either source with the same indices: 0
     * date, 2 time digit plus section, 3 room, 4 STAMPID, 5 doctor name, 6 divName, 8 room status.
     */
    private HashMap<String, HashMap<String, ArrayList<String[]>>> getRegDataJSON(String hospitalURL, String[] divIdSplit, String divName) {
        // 依日期、診別分組各醫師的掛號資料
        HashMap<String, HashMap<String, ArrayList<String[]>>> regList = new HashMap<String, HashMap<String, ArrayList<String[]>>>();
        try {
            try {
                // Each section code loses its first character before use, so for "X12" the
                // services receive OPDSECTION=12. An empty code makes substring throw, which the
                // outer catch absorbs, ending the scan.
                if (divIdSplit != null && divIdSplit.length > 0) for (int i = 0, size = divIdSplit.length; i < size; i++) {
                    String json = webExecutor.post(hospitalURL + "/GetDoctor.ashx",
                            new String[]{"OPDSECTION=" + divIdSplit[i].substring(1), "HOSPAREA=1"});
                    if (json != null && json.length() > 0) {
                        JSONObject jsonObject = new JSONObject(json);
                        JSONArray jsonDoctorRecords = jsonObject.getJSONArray("RECORDS");
                        for (int j = 0; j < jsonDoctorRecords.length(); j++) {
                            // One request per doctor inside the per-section loop, so 2 sections
                            // with 3 doctors each cost 2 + 6 = 8 requests.
                            String jsonReg = webExecutor.post(hospitalURL + "/GetRegCond.ashx",
                                    new String[]{"OPDSECTION=" + divIdSplit[i].substring(1), "HOSPAREA=1", "STAMPID=" + jsonDoctorRecords.getJSONObject(j).getString("STAMPID")});
                            if (jsonReg != null && jsonReg.length() > 0) {
                                JSONObject jsonRegObject = new JSONObject(jsonReg);
                                JSONArray jsonRegRecords = jsonRegObject.getJSONArray("RECORDS");
                                for (int jj = 0; jj < jsonRegRecords.length(); jj++) {
                                    // Maps OPDTIMEFLAG to a digit: A gives 0, P gives 1, N gives
                                    // 2, and any other value keeps the default 0.
                                    String strTimeType = "0";
                                    if ("A".equalsIgnoreCase(jsonRegRecords.getJSONObject(jj).getString("OPDTIMEFLAG"))) {
                                        strTimeType = "0";
                                    } else if ("P".equalsIgnoreCase(jsonRegRecords.getJSONObject(jj).getString("OPDTIMEFLAG"))) {
                                        strTimeType = "1";
                                    } else if ("N".equalsIgnoreCase(jsonRegRecords.getJSONObject(jj).getString("OPDTIMEFLAG"))) {
                                        strTimeType = "2";
                                    }
                                    // Field 2 joins the time digit and the shortened section code,
                                    // so a P session of section "X12" gets the key "112", and
                                    // morning and afternoon sessions of one section land in
                                    // separate groups. Field 5 gets the full marker when
                                    // ROOMSTATUS is 1 or 2; field 7 stays empty.
                                    String[] someReg = {
                                            jsonRegRecords.getJSONObject(jj).getString("OPDDATE"),
                                            jsonRegRecords.getJSONObject(jj).getString("OPDTIMEFLAG"),
                                            strTimeType + divIdSplit[i].substring(1),
                                            jsonRegRecords.getJSONObject(jj).getString("OPDROOM"),
                                            jsonRegRecords.getJSONObject(jj).getString("STAMPID"),
                                            jsonRegRecords.getJSONObject(jj).getString("OPDDRNMC") +
                                                    (("1".equalsIgnoreCase(jsonRegRecords.getJSONObject(jj).getString("ROOMSTATUS")) ||
                                                            "2".equalsIgnoreCase(jsonRegRecords.getJSONObject(jj).getString("ROOMSTATUS"))) ? " (滿)" : ""),
                                            divName,
                                            "",
                                            jsonRegRecords.getJSONObject(jj).getString("ROOMSTATUS")};
                                    // Records with a blank date are skipped.
                                    if (someReg[0].trim().length() > 0) {
                                        if (!regList.containsKey(someReg[0]))
                                            regList.put(someReg[0], new HashMap<String, ArrayList<String[]>>());
                                        if (!regList.get(someReg[0]).containsKey(someReg[2])) {
                                            regList.get(someReg[0]).put(someReg[2], new ArrayList<String[]>());
                                        }
                                        regList.get(someReg[0]).get(someReg[2]).
                                                add(new String[]{someReg[0], someReg[1], someReg[2], someReg[3], someReg[4], someReg[5], someReg[6], someReg[7], someReg[8]});
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                // A malformed body or a missing key ends the whole scan here; rows already added
                // stay in the map.
                e.printStackTrace();
            }
        } catch (Throwable t) {
        }
        // Any other Throwable is swallowed by the outer catch, so callers always receive a map,
        // possibly partial or empty, instead of an exception.
        return regList;
    }

    /**
     * 移除android系統帳戶
     */
    private void removeAccount() {
        // Calls the logout service with the current access token; the local account and parcel are
        // cleared only once a response arrives. A failed request leaves the system account, the
        // parcel and the header as they were.
        VghGovAuthenticate.logout(oauthParcelable.getAccessToken(), new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Runs on an OkHttp background thread. The cached token is invalidated and the
                // account removed before the parcel is cleared, because both calls read the
                // username and token from the parcel.
                getAccountManager(MemMainActivity.this).invalidateAuthToken("tw.com.quariren.QUAVIVEL", getOauthParcelable(MemMainActivity.this).getAccessToken());
                // Removal completes asynchronously. The empty callback means its outcome is not
                // awaited, and the handler runs that callback on the main looper.
                getAccountManager(MemMainActivity.this).removeAccount(new Account(getOauthParcelable(MemMainActivity.this).getUsername(), "tw.com.quariren.QUAVIVEL"),
                        MemMainActivity.this,
                        new AccountManagerCallback<Bundle>() {
                            @Override
                            public void run(AccountManagerFuture<Bundle> accountManagerFuture) {

                            }
                        },
                        new Handler(Looper.getMainLooper(), new Handler.Callback() {
                            // Messages from the removal are only printed and left unconsumed by
                            // returning false.
                            public boolean handleMessage(Message msg) {
                                System.out.println(msg.toString());
                                return false;
                            }
                        }));
                // Clearing the fields in place keeps the same parcel object, so every other holder
                // of that object also sees the empty credentials.
                getOauthParcelable(MemMainActivity.this).setUsername("");
                getOauthParcelable(MemMainActivity.this).setPassword("");
                getOauthParcelable(MemMainActivity.this).setAccessToken("");
                getOauthParcelable(MemMainActivity.this).setRefreshToken("");
                getOauthParcelable(MemMainActivity.this).setExpireInt(0);
                // View changes must happen on the UI thread, hence runOnUiThread from this network
                // callback.
                runOnUiThread(() -> getTxtHeadLogin(MemMainActivity.this).setText("網路會員登入"));
            }
        });
    }

    /**
     * Fills qrparcel in place with the nearest schedule slot matching the requested doctor;
     * nothing is returned. The parcel stays as the caller built it when offline, when the map is
     * empty, when its doctor is null or when no row matches. sectCode comes in list form, so "[A1,
     * B2]" becomes the codes A1 and B2.
     */
    public void buildQueryReg(QueryRegParcelable qrparcel) {
        if (isOnline()) {
            HashMap<String, HashMap<String, ArrayList<String[]>>> regData = new HashMap<String, HashMap<String, ArrayList<String[]>>>();
            // The default hospital uses the line-based service; every other key uses the JSON
            // services at a URL taken from resources.
            if ("quavivel".equalsIgnoreCase(hospital)) {
                regData = getRegData("", qrparcel.getSectCode().replaceAll("\\[", "").replaceAll("\\]", "").split(",\\s*"));
            } else {
                Resources hospitalRes = getResources();
                // A hospital other than quavivel needs a string resource named
                // hospitalURL_<hospital>. getIdentifier returns 0 when it is missing, and
                // getString(0) would then throw.
                int hospitalURLID = hospitalRes.getIdentifier("hospitalURL_" + hospital, "string", "tw.com.quariren.QUAVIVEL");
                String hospitalRegURL = hospitalRes.getString(hospitalURLID);
                regData = getRegDataJSON(hospitalRegURL, qrparcel.getSectCode().replaceAll("\\[", "").replaceAll("\\]", "").split(",\\s*"), qrparcel.getSectName());
            }
            // An empty map, whether from no rows or from a failed fetch, skips the search.
            if (regData != null && regData.size() > 0) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                // The labelled block lets the break below leave all three loops at once after the
                // first match. The dates (yyyyMMdd) are taken in order, so the match is the nearest.
                NearDate:
                if (qrparcel.getDoctor() != null) {
                    // The yyyyMMdd keys sort as strings in calendar order, so string sorting is
                    // enough here. Within one date the HashMap hands out its keys in no fixed
                    // order.
                    for (String regKey : new TreeSet<>(regData.keySet())) {//日期
                        for (String timeKey : regData.get(regKey).keySet()) {
                            for (String[] someReg : regData.get(regKey).get(timeKey)) {
                                // A doctor value starting with the placeholder prefix accepts any
                                // row, so the earliest date wins. Otherwise field 4 must start
                                // with docId, or field 5 must start with the doctor name; the
                                // re-register button puts the doctor name in both, so field 5, the
                                // name with any full marker, can match by prefix.
                                if (qrparcel.getDoctor().startsWith("排班醫師") ||
                                        someReg[4].startsWith(qrparcel.getDocId()) ||
                                        someReg[5].startsWith(qrparcel.getDoctor())) {
                                    try {
                                        qrparcel.setRoom(someReg[3]);
                                        // Keeps the text before the first "(": "Name (滿)" becomes
                                        // "Name " with its trailing space, dropping the marker
                                        // added by getRegDataJSON.
                                        qrparcel.setDoctor(someReg[5].split("\\(")[0]);
                                        qrparcel.setDocId(someReg[4]);
                                        // The parse sits inside this row's try, so an unparseable
                                        // date logs and the search moves on to the next row. Room,
                                        // doctor and docId were already set and stay on the
                                        // parcel.
                                        qrparcel.setRegDate(sdf.parse(someReg[0]).getTime());
                                        qrparcel.setRegStrDate(someReg[0]);
                                        qrparcel.setRegSectCode(someReg[2]);
                                        qrparcel.setRegSectName(someReg[6]);
                                        break NearDate;
                                    } catch (ParseException e) {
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

    /**
     * Reads the active network's NetworkInfo. A null result, as when no network exists, counts as
     * offline; a network still connecting counts as online.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mem_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Saved state wins over the intent, so a recreated activity keeps the hospital and parcel
        // it had, including a parcel replaced after login.
        if (savedInstanceState != null) {
            hospital = savedInstanceState.getString("hospital");
            oauthParcelable = savedInstanceState.getParcelable("oauthParcelable");
        } else {
            Bundle extras = getIntent().getExtras();
            // The launching intent must carry extras with a non-null hospital value, since
            // toString on a missing one throws; the parcel extra may be absent and then stays
            // null.
            hospital = extras.get("hospital").toString();
            oauthParcelable = extras.getParcelable("oauthParcelable");
        }
        // getString on saved state can return null, so the default key is restored here.
        if(hospital == null) hospital = "quavivel";
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        MenuItem item = navigationView.getMenu().findItem(R.id.nav_voucher);
        item.setVisible(true);
        // Links the toolbar's drawer icon to the drawer; syncState sets the icon to match the
        // drawer's current state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        accountManager = AccountManager.get(this);
        // Message 1 carries several rows, each a string with U+2295 between fields; message 2
        // carries one row array; message 4 carries an error string. The visits callback sends 2
        // and 4.
        handler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                // Any other what value is ignored.
                switch (msg.what) {
                    case 1: {
                        if (msg.getData() != null) {
                            // Each string is split on U+2295 to restore the String array layout
                            // the adapter reads.
                            ArrayList<String> handleList = msg.getData().getStringArrayList("handleList");
                            for (String item : handleList) {
                                String[] someReg = item.split("\\u2295");
                                getRecordDataset(MemMainActivity.this).add(someReg);
                                // The first row takes the place of the empty-message row, so it is
                                // reported as a change; later rows are reported at their index.
                                if (getRecordDataset(MemMainActivity.this).size() == 1)
                                    getRecordAdapter(MemMainActivity.this).notifyItemChanged(0);
                                else
                                    getRecordAdapter(MemMainActivity.this).notifyItemInserted(getRecordDataset(MemMainActivity.this).size() - 1);
                            }
                        }
                        // The fetch time uses the device's default time zone and is refreshed on
                        // every message 1 or 2, so it shows when the last row arrived.
                        SimpleDateFormat sdf_new = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        ((TextView) findViewById(R.id.memMainReloadTimeTextView))
                                .setText("資料取得時間：" + sdf_new.format(new Date(System.currentTimeMillis())));
                    }
                    break;
                    case 2: {
                        if (msg.getData() != null) {
                            String[] handleItem = msg.getData().getStringArray("handleItem");
                            // Inserting at index size is the same as appending, so rows keep their
                            // arrival order.
                            getRecordDataset(MemMainActivity.this).add(getRecordDataset(MemMainActivity.this).size(), handleItem);
                            if (getRecordDataset(MemMainActivity.this).size() == 1)
                                getRecordAdapter(MemMainActivity.this).notifyItemChanged(0);
                            else
                                getRecordAdapter(MemMainActivity.this).notifyItemInserted(getRecordDataset(MemMainActivity.this).size() - 1);
                        }
                        SimpleDateFormat sdf_new = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        ((TextView) findViewById(R.id.memMainReloadTimeTextView))
                                .setText("資料取得時間：" + sdf_new.format(new Date(System.currentTimeMillis())));
                    }
                    break;
                    case 4: {
                        if (msg.getData() != null) {
                            final String errorMsg = msg.getData().getString("error");
                            // An invalid_token error removes the account and finishes the activity
                            // before the dialog is built; any other error only raises the dialog
                            // and the activity stays open.
                            if ("invalid_token".equalsIgnoreCase(errorMsg)) {
                                removeActivityAccount(MemMainActivity.this);
                                finish();
                            }
                            new AlertDialog.Builder(MemMainActivity.this)
                                    .setTitle("會員認證流程未驗證")
                                    .setMessage("會員認證流程未驗證：" + errorMsg)
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setPositiveButton("確定",
                                            new DialogInterface.OnClickListener() {

                                                public void onClick(DialogInterface dialog,
                                                                    int whichButton) {
                                                    dialog.dismiss();
                                                }
                                            })
                                    .create()
                                    .show();
                        }
                    }
                }
            }
        };
        // The label lives in the drawer's first header view, not in the activity's main layout.
        txtHeadLogin = (TextView) navigationView.getHeaderView(0).findViewById(R.id.textLoginView);
        if(oauthParcelable != null && oauthParcelable.getUsername() != null &&
                oauthParcelable.getUsername().length()>0) {
            StringBuilder builder = new StringBuilder();
            String maskedName;
            // Masks names that look like numbers: with no "@" past the first character and a
            // length of at least 7, the helpers build the name from the range 0 to 3, the mask
            // dots and the part from index 7, the same split the login callback makes inline. A
            // name starting with "@" counts as having none.
            if (oauthParcelable.getUsername().indexOf("@") <= 0 && oauthParcelable.getUsername().length() >= 7) {
                StringBuilder maskBuilder = new StringBuilder();
                LabelFormatUtils.appendUsernameRange(oauthParcelable, 0, 3, maskBuilder, "●●●●");
                maskedName = LabelFormatUtils.appendUsernameTail(oauthParcelable, 7, maskBuilder);
            } else {
                maskedName = oauthParcelable.getUsername();
            }
            // The member number line is added only for a positive sequence number, padded to five
            // digits, so 42 shows as 00042.
            LabelFormatUtils.setLabelText(builder.append(maskedName),
                    ((oauthParcelable.getSeqNo() > 0) ? ("\n會員編號：" +String.format("%05d", oauthParcelable.getSeqNo())) : ""),
                    txtHeadLogin);
        } else txtHeadLogin.setText("網路會員登入");
        // AppAuth service that the launcher callback uses to exchange an authorization code for
        // tokens.
        authService = new AuthorizationService(this);
        SharedPreferences authPrefs = getSharedPreferences("tw.com.quariren.QUAVIVEL", Context.MODE_PRIVATE);
        try {
            // Reads the server configuration JSON from private preferences, falling back to the
            // built-in document when none is stored. authState is created only if that JSON parses
            // and stays null after a JSONException.
            AuthorizationServiceConfiguration.fromJson(authPrefs.getString("AppAuthConfigurationJson",
                    "{\"authorizationEndpoint\":\"https://auth.hospital.example:9000/oauth2/authorize\",\"tokenEndpoint\":\"https://auth.hospital.example:9000/oauth2/token\",\"registrationEndpoint\":\"https://auth.hospital.example:9000/connect/register\",\"endSessionEndpoint\":\"https://auth.hospital.example:9000/connect/logout\",\"discoveryDoc\":{\"issuer\":\"https://auth.hospital.example:9000\",\"authorization_endpoint\":\"https://auth.hospital.example:9000/oauth2/authorize\",\"device_authorization_endpoint\":\"https://auth.hospital.example:9000/oauth2/device_authorization\",\"token_endpoint\":\"https://auth.hospital.example:9000/oauth2/token\",\"token_endpoint_auth_methods_supported\":[\"client_secret_basic\",\"client_secret_post\",\"client_secret_jwt\",\"private_key_jwt\",\"tls_client_auth\",\"self_signed_tls_client_auth\"],\"jwks_uri\":\"https://auth.hospital.example:9000/oauth2/jwks\",\"userinfo_endpoint\":\"https://auth.hospital.example:9000/userinfo\",\"end_session_endpoint\":\"https://auth.hospital.example:9000/connect/logout\",\"response_types_supported\":[\"code\"],\"grant_types_supported\":[\"authorization_code\",\"client_credentials\",\"refresh_token\",\"urn:ietf:params:oauth:grant-type:device_code\",\"urn:ietf:params:oauth:grant-type:token-exchange\"],\"revocation_endpoint\":\"https://auth.hospital.example:9000/oauth2/revoke\",\"revocation_endpoint_auth_methods_supported\":[\"client_secret_basic\",\"client_secret_post\",\"client_secret_jwt\",\"private_key_jwt\",\"tls_client_auth\",\"self_signed_tls_client_auth\"],\"introspection_endpoint\":\"https://auth.hospital.example:9000/oauth2/introspect\",\"introspection_endpoint_auth_methods_supported\":[\"client_secret_basic\",\"client_secret_post\",\"client_secret_jwt\",\"private_key_jwt\",\"tls_client_auth\",\"self_signed_tls_client_auth\"],\"code_challenge_methods_supported\":[\"S256\"],\"tls_client_certificate_bound_access_tokens\":true,\"subject_types_supported\":[\"public\"],\"id_token_signing_alg_values_supported\":[\"RS256\"],\"scopes_supported\":[\"openid\"],\"registration_endpoint\":\"https://auth.hospital.example:9000/connect/register\"}}"));
            authState = new AuthState();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The result intent must be non-null, since its extras are read at once. IS_ADDING_ACCOUNT
        // defaults to true, so a result without that extra is treated as a new account.
        activityResultLauncherAppAuth = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        Intent data = result.getData();
                        data.getStringExtra("AUTH_TYPE");
                        boolean addingNewAccount = data.getBooleanExtra("IS_ADDING_ACCOUNT", true);
                        final AuthorizationResponse authorizationResponse = AuthorizationResponse.fromIntent(data);
                        final AuthorizationException ex = AuthorizationException.fromIntent(data);
                        // The authorization response or error is recorded in authState before the
                        // result code is examined.
                        getAuthState(MemMainActivity.this).update(authorizationResponse, ex);
                        switch (result.getResultCode()) {
                            case RESULT_OK:
                                if (authorizationResponse != null) {
                                    // Exchanges the authorization code for tokens. The callback
                                    // builds a new OAuthParcelable from the access token's JWT
                                    // claims and then writes the system account.
                                    getAuthService(MemMainActivity.this).performTokenRequest(
                                            authorizationResponse.createTokenExchangeRequest(),
                                            new TokenResponseCallback() {
                                                @Override
                                                public void onTokenRequestCompleted(
                                                        final TokenResponse response, final AuthorizationException ex) {
                                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                                    sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                                                    if (response != null) {
                                                        String accessToken = response.accessToken;
                                                        getAuthState(MemMainActivity.this).update(response, ex);
                                                        // expires_in comes from the serialized response when
                                                        // present; otherwise, or on a JSON error, it stays
                                                        // 0.
                                                        int expires_in = 0;
                                                        try{
                                                            if(response.jsonSerialize().has("expires_in"))
                                                                expires_in = response.jsonSerialize().getInt("expires_in");
                                                        } catch (JSONException e) {
                                                        }
                                                        String username="";
                                                        if (accessToken != null && accessToken.length() > 0) {
                                                            // 解析accessToken中的claims
                                                            JWT jwt = new JWT(accessToken);
                                                            // The token subject becomes both the parcel username
                                                            // and the account name. With an empty access token
                                                            // the username stays empty and the previous parcel
                                                            // is kept.
                                                            username = jwt.getSubject();
                                                            Date updateDate;
                                                            try {
                                                                // claim-updatedt is parsed as yyyy-MM-dd in GMT+8; a
                                                                // parse failure falls back to the current time.
                                                                updateDate = sdf.parse(jwt.getClaim("claim-updatedt").asString());
                                                            } catch (ParseException e) {
                                                                updateDate = new Date();
                                                            }
                                                            // claim-seqno is parsed to an int for the member
                                                            // number, the password slot stays empty, and the
                                                            // scope string is split on whitespace, so "openid
                                                            // profile" gives two entries.
                                                            oauthParcelable = new OAuthParcelable(
                                                                    Integer.parseInt(jwt.getClaim("claim-seqno").asString()),
                                                                    username,
                                                                    "",
                                                                    response.accessToken,
                                                                    response.refreshToken,
                                                                    response.idToken,
                                                                    jwt.getClaim("claim-idno").asString(),
                                                                    expires_in,
                                                                    updateDate,
                                                                    new Date(),
                                                                    response.scope.split("\\s+"));
                                                        }
                                                        Log.d("QueryProcess", "> finishLogin");
                                                        SimpleDateFormat sdft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                                        accountManager.getAccountsByType("tw.com.quariren.QUAVIVEL");
                                                        Account account = new Account(username, "tw.com.quariren.QUAVIVEL");
                                                        // A new account is added with an empty password and
                                                        // the access token cached under user_info. An
                                                        // existing one only has its password reset to empty,
                                                        // so its cached token is not replaced here.
                                                        if(addingNewAccount) {
                                                            Log.d("QueryProcess", "tw.com.quariren.QUAVIVEL> finishLogin > addAccountExplicitly");
                                                            accountManager.addAccountExplicitly(account, "", null);
                                                            accountManager.setAuthToken(account, "user_info", oauthParcelable.getAccessToken());
                                                        } else {
                                                            Log.d("QueryProcess", "tw.com.quariren.QUAVIVEL> finishLogin > setPassword");
                                                            accountManager.setPassword(account, "");
                                                        }
                                                        // SEQNO is padded to four digits here (42 gives
                                                        // 0042), while the header pads to five. The
                                                        // REFERSH_TOKEN key is spelled exactly so, and
                                                        // EXPIRE_DATE uses the device time zone; readers of
                                                        // this user data must use these exact key strings.
                                                        accountManager.setUserData(account, "SEQNO", String.format("%04d", oauthParcelable.getSeqNo()));
                                                        accountManager.setUserData(account, "USERIDNO", oauthParcelable.getUserIdNo());
                                                        accountManager.setUserData(account, "REFERSH_TOKEN", oauthParcelable.getRefreshToken());
                                                        accountManager.setUserData(account, "EXPIRE_DATE", sdft.format(new Date(oauthParcelable.getExpireDate().getTime())));
                                                        if (accessToken != null && accessToken.length() > 0) {
                                                            oauthParcelable.setAccessToken(accessToken);
                                                            // The same masking as in onCreate, written inline.
                                                            // The plain name is kept when it has an "@" past
                                                            // index 0 or is shorter than 7 characters; otherwise
                                                            // "abcdefghij" becomes "abc●●●●hij".
                                                            LabelFormatUtils.setLabelText(new StringBuilder().append((oauthParcelable.getUsername().indexOf("@") > 0 || oauthParcelable.getUsername().length() < 7) ?
                                                                            oauthParcelable.getUsername() :
                                                                            (oauthParcelable.getUsername().substring(0, 3) + "●●●●" +
                                                                                    oauthParcelable.getUsername().substring(7))),
                                                                    ((oauthParcelable.getSeqNo() > 0) ?
                                                                            ("\n會員編號：" +String.format("%05d", oauthParcelable.getSeqNo())) :
                                                                            ""),txtHeadLogin);
                                                        } else {
                                                            txtHeadLogin.setText("網路會員登入");
                                                        }
                                                    } else {
                                                        // A token request that brings no response shows the
                                                        // error dialog built from the AppAuth exception;
                                                        // tapping outside does not dismiss it.
                                                        Dialog dialog =
                                                                AppDialogs.buildErrorDialog(ex,
                                                                        AppDialogs.appendErrorCode(
                                                                                new StringBuilder("錯誤代碼："), ex.errorDescription,
                                                                                new AlertDialog.Builder(MemMainActivity.this)), android.R.drawable.ic_dialog_alert)
                                                                        .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                                                dialog.dismiss();
                                                                            }
                                                                        })
                                                                        .create();
                                                        dialog.setCanceledOnTouchOutside(false);
                                                        dialog.show();
                                                    }
                                                }
                                            });
                                } else if (ex != null) {
                                    // Reached when authorization returned an error instead of a
                                    // response; it uses the same dialog form as a failed token
                                    // exchange.
                                    final Dialog dialog =
                                            AppDialogs.buildErrorDialog(ex,
                                                    AppDialogs.appendErrorCode(
                                                            new StringBuilder("錯誤代碼："), ex.errorDescription,
                                                            new AlertDialog.Builder(MemMainActivity.this)), android.R.drawable.ic_dialog_alert)
                                                    .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int whichButton) {
                                                            dialog.dismiss();
                                                        }
                                                    })
                                                    .create();
                                    dialog.setCanceledOnTouchOutside(false);
                                    dialog.show();
                                }
                                break;
                            // A cancelled sign-in keeps the current state and shows a red notice;
                            // duration 0 is Snackbar.LENGTH_LONG.
                            case RESULT_CANCELED:
                                //使用者取消回覆結果
                                Snackbar sb2;
                                sb2 = Snackbar.make((LinearLayout) findViewById(R.id.mainLinearLayout), "請注意：動作取消，尚未登入。", 0);
                                sb2.setTextColor(Color.RED);
                                sb2.show();
                                break;
                            // Any other result code is only printed.
                            default:
                                System.out.println(result.getResultCode());
                        }
                    }
                });
        // Only the first account of this app's type is used. With none, the header is reset and
        // the activity finishes without building the list.
        Account[] accounts = accountManager.getAccountsByType("tw.com.quariren.QUAVIVEL");
        if (accounts != null && accounts.length > 0) {
            Dialog progressDialog = ProgressDialog.show(this, "", "資料載入中，請稍候....", true);
            Bundle options = new Bundle();
            // The options hand the authenticator the stored password, any cached user_info token
            // and IS_ADDING_ACCOUNT false, marking this as a sign-in of an existing account.
            options.putString("password", accountManager.getPassword(accounts[0]));
            options.putString("authtoken", accountManager.peekAuthToken(accounts[0], "user_info"));
            options.putBoolean("IS_ADDING_ACCOUNT", false);
            // getAuthToken with a callback returns at once, and onCreate continues below. The
            // callback runs later through the supplied handler.
            accountManager.getAuthToken(accounts[0], "user_info", options, this,
                    new AccountManagerCallback<Bundle>() {
                        @Override
                        public void run(AccountManagerFuture<Bundle> future) {
                            try {
                                Bundle result = future.getResult();
                                String authToken = result.getString("authtoken");
                                Intent intent = (Intent) result.get("intent");
                                // A returned intent means the authenticator needs user
                                // interaction, so that screen is started and this callback stops.
                                if (intent != null) {
                                    startActivityForResult(intent, 0);
                                    return;
                                }
                                // A non-empty token is stored on the parcel, and the header shows
                                // authAccount masked at the same positions as above. The member
                                // number comes from the existing parcel.
                                if (authToken != null && authToken.length() > 0) {
                                    getOauthParcelable(MemMainActivity.this).setAccessToken(authToken);
                                    getTxtHeadLogin(MemMainActivity.this).setText(new StringBuilder()
                                            .append((result.getString("authAccount").indexOf("@") <= 0 && result.getString("authAccount").length() >= 7) ?
                                                    (result.getString("authAccount").substring(0, 3) + "●●●●" +
                                                            result.getString("authAccount").substring(7)) :
                                                    result.getString("authAccount"))
                                            .append((getOauthParcelable(MemMainActivity.this).getSeqNo() > 0) ?
                                                    ("\n會員編號：" + String.format("%05d", getOauthParcelable(MemMainActivity.this).getSeqNo())) :
                                                    "")
                                            .toString());
                                    return;
                                }
                                // With neither an intent nor a token, the account is logged out,
                                // the header reset and the activity closed.
                                removeActivityAccount(MemMainActivity.this);
                                getTxtHeadLogin(MemMainActivity.this).setText("網路會員登入");
                                finish();
                            } catch (AuthenticatorException e) {
                                // Authenticator, I/O and cancellation failures are only logged,
                                // leaving the activity open with the parcel it started with.
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (OperationCanceledException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Handler(new Handler.Callback() {
                        // Messages reaching this handler are printed and not consumed.
                        public boolean handleMessage(Message msg) {
                            System.out.println(msg.toString());
                            return false;
                        }
                    }));
            // Because getAuthToken is asynchronous, the progress dialog closes as soon as the
            // request has been issued.
            progressDialog.dismiss();
        } else {
            // finish followed by return skips the rest of onCreate, so the list, the executor and
            // the visits request are never set up without an account.
            txtHeadLogin.setText("網路會員登入");
            finish();
            return;
        }
        // The listener gets the hospital key and the parcel taken from the intent or saved state.
        navigationView.setNavigationItemSelectedListener(navigationViewOnNavigationItemSelectedListener =
                new MemberNavigationViewOnNavigationItemSelectedListener(this, hospital, oauthParcelable));
        // new一個recreyclerview的adapter並放入list資料
        recordDataset = new ArrayList<String[]>();

        RecyclerView recordList = (RecyclerView) findViewById(R.id.memMainListView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // Orientation 1 is RecyclerView.VERTICAL.
        linearLayoutManager.setOrientation(1);
        recordList.setLayoutManager(linearLayoutManager);
        webExecutor = new WebAsyncExecutor();
        // Every request from this executor carries the bearer token from oauthParcelable. The
        // parcel must therefore be non-null here.
        webExecutor.authenticator("bearer", this.oauthParcelable.getAccessToken());
        // Posts to the visits service with the token set just above. The OkHttp callback only
        // sends messages to the handler, and the main thread is still inside onCreate, so those
        // messages are handled after recordAdapter is assigned below.
        webExecutor.post(OauthHelper.oauth2host() + "/users/visit", null, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // peekBody with Long.MAX_VALUE reads the full body without consuming the response.
                String jsonString = response.peekBody(Long.MAX_VALUE).string();
                if (jsonString != null && jsonString.length() > 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(jsonString);
                        // A non-null error field becomes message 4. Otherwise the VISITS array is
                        // required, and if it is missing the JSONException is logged below.
                        if(!jsonObject.isNull("error")) {
                            Message msg_error = new Message();
                            msg_error.what = 4;
                            msg_error.arg1 = 4;
                            Bundle bundle_error = new Bundle();
                            bundle_error.putString("error", jsonObject.getString("error"));
                            msg_error.setData(bundle_error);
                            getHandler(MemMainActivity.this).sendMessage(msg_error);
                        } else {
                            // Each visit becomes its own message 2, appended in array order. An
                            // empty VISITS array sends nothing, and the empty placeholder stays.
                            JSONArray jsonRegRecords = jsonObject.getJSONArray("VISITS");
                            ArrayList<String[]> recordList = new ArrayList<String[]>();
                            for (int i = 0; i < jsonRegRecords.length(); i++) {
                                // Fields 0, 5, 8, 9 and 10 are fixed values. Field 2 drops the
                                // morning, afternoon and night words and both dash forms. Field 6
                                // and field 11 come from the top-level object, and field 7 turns
                                // yyyy-MM-dd into yyyyMMdd, the form the adapter parses.
                                String[] someReg = {
                                        "OK00",
                                        jsonRegRecords.getJSONObject(i).getString("DTPDEPT"),
                                        jsonRegRecords.getJSONObject(i).getString("SECTNM").
                                                replaceAll("上午", "").
                                                replaceAll("下午", "").
                                                replaceAll("夜間", "").
                                                replaceAll("－", "").
                                                replaceAll("-", "").
                                                trim(),
                                        jsonRegRecords.getJSONObject(i).getString("DTPROOM"),
                                        jsonRegRecords.getJSONObject(i).getString("DTPDOCNM"),
                                        "99",
                                        jsonObject.getString("BIRTH"),
                                        jsonRegRecords.getJSONObject(i).getString("DTPDATE").replaceAll("-", ""),
                                        "範例醫院",
                                        "0",
                                        "",
                                        jsonObject.getString("IDNO")
                                };
                                // Each row gets a fresh Message, because a Message already sent
                                // cannot be sent again.
                                Message msg = new Message();
                                msg.what = 2;
                                msg.arg1 = 2;
                                Bundle bundle = new Bundle();
                                bundle.putStringArray("handleItem", someReg);
                                // 將Bundle物件assign給Message
                                msg.setData(bundle);
                                // 用Handler物件送出訊息
                                getHandler(MemMainActivity.this).sendMessage(msg);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // The adapter wraps the same list the handler appends to.
        recordAdapter = new RecordRecycleViewAdapter(recordDataset);
        recordList.setAdapter(recordAdapter);
        // Back always closes this screen and brings MainActivity forward, reusing an instance
        // already in the task; an open drawer is closed first.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.closeDrawers();
                }
                finish();
                Intent intent = new Intent(MemMainActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        });
    }

    /**
     * Single-choice adapter for dialog lists. The images array is stored, and getView only adds
     * padding between the text and its compound drawables.
     */
    public class ArrayAdapterWithIcon extends ArrayAdapter<String> {

        private byte[][] images;

        public ArrayAdapterWithIcon(Context context, String[] items, byte[][] images) {
            super(context, android.R.layout.select_dialog_singlechoice, items);

            this.images = images;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            TextView text = (TextView) view.findViewById(android.R.id.text1);
            // applyDimension converts 12dp to pixels for the display, so at density 2.0 the
            // padding is 24 px.
            text.setCompoundDrawablePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getContext().getResources().getDisplayMetrics()));
            return view;
        }
    }

    /**
     * Closing the executor here pairs with recreating it in onRestart.
     */
    @Override
    public void onStop() {
        super.onStop();
        webExecutor.close();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // onRestart runs only after onStop, so the executor closed there is replaced by one
        // carrying the parcel's current token.
        webExecutor = new WebAsyncExecutor();
        webExecutor.authenticator("bearer", oauthParcelable.getAccessToken());
    }

    /**
     * Saves the two values that onCreate and onRestoreInstanceState read back, under the same
     * keys.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(outState != null) {
            outState.putString("hospital", hospital);
            outState.putParcelable("oauthParcelable", oauthParcelable);
        }
    }

    /**
     * Runs after onStart when state exists and reassigns the two fields onCreate already restored
     * from this bundle.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if(savedInstanceState != null) {
            hospital = savedInstanceState.getString("hospital");
            oauthParcelable = savedInstanceState.getParcelable("oauthParcelable");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.mem_main, menu);
        // setOptionalIconsVisible exists only on MenuBuilder, so the cast is guarded; it makes
        // item icons show in the overflow list.
        if (menu instanceof MenuBuilder) {
            MenuBuilder m = (MenuBuilder) menu;
            m.setOptionalIconsVisible(true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed with no action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    // 建立Item內部類別
    public class RecordRecycleViewAdapter extends RecyclerSwipeAdapter {
        /**
         * View types of the list: an empty list shows one EMPTY row, otherwise every entry is an
         * ITEM row.
         */
        public static final int VIEW_TYPE_EMPTY = 0;
        public static final int VIEW_TYPE_ITEM = 1;
        /**
         * Swipe manager from the swipe library. bindView registers each bound row, so
         * closeAllExcept in the ViewHolder can close the other open rows.
         */
        protected SwipeItemRecyclerMangerImpl mItemManger = new SwipeItemRecyclerMangerImpl(this);

        /**
         * The same list instance as recordDataset, so rows the handler appends show here once the
         * adapter is notified.
         */
        private ArrayList<String[]> mList;
        private AdapterView.OnItemSelectedListener mListener;

        public RecordRecycleViewAdapter(ArrayList<String[]> mList) {
            this.mList = mList;
        }
    @Override
        public int getSwipeLayoutResourceId(int i) {
            return R.id.regResultSwipelayout;
        }

        @Override
        public int getItemCount() {
            // Reports one row for an empty list so the placeholder shows: 0 entries give a count
            // of 1, and 3 entries give 3.
            return (mList.size() == 0) ? 1 : mList.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The type depends only on whether the list is empty, not on position; the first
            // appended row is therefore reported as a change of row 0, as the handler does.
            return (mList.size() == 0) ? VIEW_TYPE_EMPTY : VIEW_TYPE_ITEM;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewHolder, int viewType) {
            // EMPTY rows inflate the message layout; every other type inflates the swipe result
            // layout.
            if (viewType == VIEW_TYPE_EMPTY) {
                View view = LayoutInflater
                        .from(viewHolder.getContext())
                        .inflate(R.layout.query_notify_msg_emptylayout,
                                viewHolder, false);

                return new EmptyViewHolder(view);
            } else {
                View view = LayoutInflater
                        .from(viewHolder.getContext())
                        .inflate(R.layout.query_reg_result_swipelayout,
                                viewHolder, false);

                return new ViewHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holders, final int position) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            SimpleDateFormat sdf_new = new SimpleDateFormat("HH:mm");
            // Lookup view for data population
            if (holders instanceof ViewHolder) {
                // Row margins are raw pixels, not dp.
                final ViewHolder viewHolder = (ViewHolder) holders;
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        RecyclerView.LayoutParams.MATCH_PARENT,
                        RecyclerView.LayoutParams.WRAP_CONTENT);
                params.setMargins(15, 5, 15, 5);
                viewHolder.itemView.setLayoutParams(params);
                viewHolder.itemView.setBackgroundColor(Color.parseColor("#FFFFFF"));
                // Populate the data into the template view using the data object
                viewHolder.itemView.setTag(mList.get(position));
                // The calendar starts at the current time in GMT+8. If field 7 fails to parse as
                // yyyyMMdd, the row shows today's month, day and weekday.
                Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
                try {
                    cal.setTime(sdf.parse(mList.get(position)[7]));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                viewHolder.getRawDataTextView(viewHolder).setTag(mList.get(position));
                viewHolder.getResultSectName(viewHolder).setText(mList.get(position)[2]);
                // Calendar.MONTH is zero-based, so January picks entry 0 of the month array.
                viewHolder.getResultMonth(viewHolder).setText(getResources().
                        getStringArray(R.array.regMonthTC)[cal.get(Calendar.MONTH)]);
                viewHolder.getResultDate(viewHolder).setText(String.valueOf(cal.get(Calendar.DATE)));
                // DAY_OF_WEEK counts Sunday as 1, so subtracting 1 gives a zero-based index.
                viewHolder.getResultWeekName(viewHolder).setText(getResources().
                        getStringArray(R.array.regWeekTC)[cal.get(Calendar.DAY_OF_WEEK) - 1]);
                // Reads the first character of field 1 as a digit ('0' is 48). "2" picks entry 2
                // of the time section array, while "A" (65 − 48 = 17), or any index past the array
                // end, leaves the label empty.
                viewHolder.getRegTimeSec(viewHolder).setText((getResources().
                        getStringArray(R.array.regTimeSec).length > (mList.get(position)[1].charAt(0) - 48)) &&
                        ((mList.get(position)[1].charAt(0) - 48) >= 0) ? getResources().
                        getStringArray(R.array.regTimeSec)[mList.get(position)[1].charAt(0) - 48] : "");
                TextView resultRoom = viewHolder.getResultRoom(viewHolder);
                // Field 3 is shown as the room, with a prefix and a suffix added by the helper.
                LabelFormatUtils.setLabelTextWithSuffix(new StringBuilder("第"),
                        mList.get(position)[3],"診間",resultRoom);
                TextView resultDoc = viewHolder.getResultDoc(viewHolder);
                LabelFormatUtils.setLabelText(new StringBuilder("醫師："),
                        mList.get(position)[4],resultDoc);
                TextView resultRegNo = viewHolder.getResultRegNo(viewHolder);
                LabelFormatUtils.setLabelText(new StringBuilder("預約號碼："),
                        mList.get(position)[5],resultRegNo);
                // Field 8, the hospital label, goes into the address line.
                viewHolder.getResultAddr(viewHolder).setText(mList.get(position)[8]);
                viewHolder.getResultRoom(viewHolder).getParent().getParent();
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams
                        (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                layoutParams.setMargins(5, 0, 0, 0);

                // Rows are recycled, so buttons added by an earlier bind are removed first, found
                // by their String[] tag. The loop runs backwards so that a removal does not shift
                // children still to be checked.
                ViewGroup bottomWrapper = viewHolder.getSwipeBottomWrapper(viewHolder);
                for (int i = bottomWrapper.getChildCount() - 1; i >= 0; i--) {
                    if (bottomWrapper.getChildAt(i).getTag() instanceof String[]) bottomWrapper.removeViewAt(i);
                }
                // Both buttons go into the swipe's bottom layer tagged with the row array, which
                // is how the loop above finds them on the next bind.
                Button btnRegAgain = new Button(viewHolder.getSwipeBottomWrapper(viewHolder).getContext());
                btnRegAgain.setBackgroundColor(getResources().getColor(R.color.text_blue));
                btnRegAgain.setTextColor(getResources().getColor(R.color.white));
                btnRegAgain.setText("重新\n再\n掛號");
                // The two buttons share one LayoutParams object with a 5 px left margin.
                btnRegAgain.setLayoutParams(layoutParams);
                btnRegAgain.setTag(mList.get(position));
                ((ViewGroup) viewHolder.getSwipeBottomWrapper(viewHolder)).addView(btnRegAgain);
                Button btnEPData = new Button(viewHolder.getSwipeBottomWrapper(viewHolder).getContext());
                btnEPData.setBackgroundColor(Color.parseColor("#234F1E"));
                btnEPData.setTextColor(getResources().getColor(R.color.white));
                btnEPData.setText("門診\n \n處方");
                btnEPData.setLayoutParams(layoutParams);
                btnEPData.setTag(mList.get(position));
                ((ViewGroup) viewHolder.getSwipeBottomWrapper(viewHolder)).addView(btnEPData);
                // Closes the swipe and opens the prescription screen. It passes the hospital, the
                // OAuth parcel, the visit date in millis and fields 1, 2 and 4 of the row at this
                // position.
                btnEPData.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewHolder.getRegResultSwipelayout(viewHolder).close(true,true);
                        String[] regresult = (String[]) v.getTag();
                        Intent intent = new Intent(MemMainActivity.this, PatEPDataActivity.class);
                        // 透過Bundle物件來攜帶資料
                        Bundle bundle = new Bundle();
                        bundle.putString("hospital", getHospital(MemMainActivity.this));
                        bundle.putParcelable("oauthParcelable", getOauthParcelable(MemMainActivity.this));
                        bundle.putBoolean("toolbarBack",true);
                        // cal is the calendar built in this bind, so the date matches the row as
                        // it was shown when the button was made.
                        bundle.putLong("opdDateLong", cal.getTime().getTime());
                        // Reads the list at the position captured at bind time, not the button's
                        // tag.
                        bundle.putString("sectcode", ((String[]) getList(RecordRecycleViewAdapter.this).get(position))[1]);
                        bundle.putString("sectname", ((String[]) getList(RecordRecycleViewAdapter.this).get(position))[2]);
                        bundle.putString("docname", ((String[]) getList(RecordRecycleViewAdapter.this).get(position))[4]);
                        // 透過Intent物件來攜帶資料
                        LabelFormatUtils.prepareIntent(intent, bundle, Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TOP, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(intent);
                    }
                });

                // Asks for confirmation, then builds a QueryRegParcelable from the row, lets
                // buildQueryReg fill in the nearest matching slot, closes this screen and opens
                // the registration query screen.
                btnRegAgain.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewHolder.getRegResultSwipelayout(viewHolder).close(true,true);
                        final String[] regmodels = (String[]) v.getTag();
                        final AlertDialog gmDialog = new AlertDialog.Builder(v.getContext())
                                .setTitle("由本機掛號資料重新預約")
                                .setMessage("需要系統為您挑選最近日期的" + regmodels[2] + "診嗎？")
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // The registration date fields are cleared so that
                                        // buildQueryReg's match supplies them; they stay cleared
                                        // when nothing matches.
                                        QueryRegParcelable qrparcel = new QueryRegParcelable();
                                        Resources res = getResources();
                                        if ("quavivel".equalsIgnoreCase(getHospital(MemMainActivity.this))) {
                                            // quavivel always uses entry 1 of its class list. Other
                                            // hospitals use entry 0 of an array named
                                            // queryMainGroup_<hospital>, which must exist or
                                            // getStringArray(0) throws.
                                            qrparcel.setRegClassNo(1);
                                            qrparcel.setRegClassName(
                                                    res.getStringArray(R.array.queryMainGroup_quavivel)[1]);
                                        } else {
                                            qrparcel.setRegClassNo(0);
                                            int resid = res.getIdentifier("queryMainGroup_" +
                                                            getHospital(MemMainActivity.this),
                                                    "array", "tw.com.quariren.QUAVIVEL");
                                            qrparcel.setRegClassName(res.getStringArray(resid)[0]);
                                        }
                                        // Fields 1 and 2 fill both the plain and the registration
                                        // section fields before the search.
                                        qrparcel.setSectCode(regmodels[1]);
                                        qrparcel.setSectName(regmodels[2]);
                                        qrparcel.setRoom(regmodels[3]);
                                        // Doctor and docId both get the doctor name from field 4,
                                        // so buildQueryReg matches by name prefix.
                                        qrparcel.setDoctor(regmodels[4]);
                                        qrparcel.setDocId(regmodels[4]);
                                        qrparcel.setRegDate(0L);
                                        qrparcel.setRegStrDate(null);
                                        qrparcel.setRegSectCode(regmodels[1]);
                                        qrparcel.setRegSectName(regmodels[2]);
                                        // Field 11 is the ID number from the visits response.
                                        qrparcel.setId(regmodels[11]);
                                        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));//設定時區為GMT+8
                                        // Field 6 is the birth date as yyyyMMdd, and Calendar
                                        // months are zero-based, so the month digits "03" become
                                        // 2. Only the date is set, so the current time of day
                                        // stays in the stored millis.
                                        c.set(Integer.parseInt(regmodels[6].substring(0, 4)),
                                                Integer.parseInt(regmodels[6].substring(4, 6)) - 1,
                                                Integer.parseInt(regmodels[6].substring(6, 8)));
                                        qrparcel.setBirthDate(c.getTime().getTime());
                                        // buildQueryReg has filled the parcel by the time it
                                        // returns, so the room, doctor and date chosen there
                                        // travel with the intent below.
                                        buildQueryReg(qrparcel);
                                        ((MemMainActivity)v.getContext()).finish();
                                        // v is the tapped row button, and the casts here require
                                        // its context to be this activity. The extras carry the
                                        // hospital, the doctor name as regagainDOC and as the
                                        // parcel's search doctor, the filled parcel and the OAuth
                                        // parcel.
                                        Intent intent = new Intent(v.getContext(),
                                                QueryRegMainActivity.class);
                                        // 透過Bundle物件來攜帶資料
                                        Bundle bundle = new Bundle();
                                        bundle.putString("hospital", getHospital(MemMainActivity.this));
                                        bundle.putString("regagainDOC", regmodels[4]);
                                        qrparcel.setSearchDoc(regmodels[4]);
                                        bundle.putParcelable("QueryRegParcelable", qrparcel);
                                        bundle.putParcelable("oauthParcelable", getOauthParcelable(MemMainActivity.this));
                                        // 透過Intent物件來攜帶資料
                                        intent.putExtras(bundle);
                                        // REORDER_TO_FRONT brings an existing query screen forward
                                        // instead of stacking a new copy.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                        ((MemMainActivity)v.getContext()).startActivity(intent);
                                    }
                                })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create();
                        gmDialog.show();
                    }
                });
                // Registers the row with the swipe manager so that its open state is tracked.
                mItemManger.bindView(holders.itemView, position);
            }
        }

        /**
         * Caches the views of one swipe result row. The shared layout carries more buttons than
         * this screen uses, so the constructor hides five of them; this screen's own buttons are
         * added during binding.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            private SwipeLayout regResultSwipelayout;
            private TextView rawDataTextView, resultSectName, resultMonth, resultDate, resultWeekName,
                    regTimeSec, resultRoom, resultDoc, resultRegNo, resultAddr;
            private LinearLayout swipeBottomWrapper, regResultLayout;

            public ViewHolder(View view) {
                super(view);
                rawDataTextView = (TextView) view.findViewById(R.id.rawDataTextView);
                resultSectName = (TextView) view.findViewById(R.id.resultSectName);
                resultMonth = (TextView) view.findViewById(R.id.resultMonth);
                resultDate = (TextView) view.findViewById(R.id.resultDate);
                resultWeekName = (TextView) view.findViewById(R.id.resultWeekName);
                regTimeSec = (TextView) view.findViewById(R.id.regTimeSec);
                resultRoom = (TextView) view.findViewById(R.id.resultRoom);
                resultDoc = (TextView) view.findViewById(R.id.resultDoc);
                resultRegNo = (TextView) view.findViewById(R.id.resultRegNo);
                resultAddr = (TextView) view.findViewById(R.id.resultAddr);
                regResultLayout = (LinearLayout) view.findViewById(R.id.regResultLayout);
                swipeBottomWrapper = (LinearLayout) view.findViewById(R.id.swipebottom_wrapper);
                regResultSwipelayout = (SwipeLayout) view.findViewById(R.id.regResultSwipelayout);
                view.findViewById(R.id.btnCalendar).setVisibility(View.GONE);
                view.findViewById(R.id.btnGcm).setVisibility(View.GONE);
                view.findViewById(R.id.btnCancel).setVisibility(View.GONE);
                view.findViewById(R.id.imgBtnDelDBReg).setVisibility(View.GONE);
                view.findViewById(R.id.btnRegAgain).setVisibility(View.GONE);
                // LayDown keeps the bottom buttons in place while the surface slides over them.
                regResultSwipelayout.setShowMode(SwipeLayout.ShowMode.LayDown);
                SwipeLayout.SwipeListener swipeListener = new SwipeLayout.SwipeListener() {
                    @Override
                    public void onStartOpen(SwipeLayout layout) {
                        // Starting to open one row closes all the others, so only the row being
                        // opened stays open.
                        mItemManger.closeAllExcept(layout);
                    }

                    @Override
                    public void onOpen(SwipeLayout layout) {
                    }

                    @Override
                    public void onStartClose(SwipeLayout layout) {
                    }

                    @Override
                    public void onClose(SwipeLayout layout) {
                    }

                    @Override
                    public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
                    }

                    @Override
                    public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {
                    }
                };
                regResultSwipelayout.addSwipeListener(swipeListener);
            }

            /**
             * Static accessors that the adapter's bind code calls with the holder passed
             * explicitly.
             */
            public static TextView getRawDataTextView(ViewHolder viewHolder) {
                return viewHolder.rawDataTextView;
            }

            public static SwipeLayout getRegResultSwipelayout(ViewHolder viewHolder) {
                return viewHolder.regResultSwipelayout;
            }

            public static TextView getRegTimeSec(ViewHolder viewHolder) {
                return viewHolder.regTimeSec;
            }

            public static TextView getResultAddr(ViewHolder viewHolder) {
                return viewHolder.resultAddr;
            }

            public static TextView getResultDate(ViewHolder viewHolder) {
                return viewHolder.resultDate;
            }

            public static TextView getResultDoc(ViewHolder viewHolder) {
                return viewHolder.resultDoc;
            }

            public static TextView getResultMonth(ViewHolder viewHolder) {
                return viewHolder.resultMonth;
            }

            public static TextView getResultRegNo(ViewHolder viewHolder) {
                return viewHolder.resultRegNo;
            }

            public static TextView getResultRoom(ViewHolder viewHolder) {
                return viewHolder.resultRoom;
            }

            public static TextView getResultSectName(ViewHolder viewHolder) {
                return viewHolder.resultSectName;
            }

            public static TextView getResultWeekName(ViewHolder viewHolder) {
                return viewHolder.resultWeekName;
            }

            public static LinearLayout getSwipeBottomWrapper(ViewHolder viewHolder) {
                return viewHolder.swipeBottomWrapper;
            }

        }

        /**
         * Holder for the single placeholder row shown when the list is empty; its message is fixed
         * in the constructor.
         */
        public class EmptyViewHolder extends RecyclerView.ViewHolder {
            private TextView emptyView;

            public EmptyViewHolder(View view) {
                super(view);
                emptyView = (TextView) view.findViewById(R.id.emptyView);
                emptyView.setText("很抱歉，目前無任何報告資訊！");
            }
        }

        /**
         * Returns the adapter's list as a raw ArrayList, so callers cast each entry back to
         * String[].
         */
        public static ArrayList getList(RecordRecycleViewAdapter adapter) {
            return adapter.mList;
        }

        public void setOnItemSelectListener(AdapterView.OnItemSelectedListener listener) {
            mListener = listener;
        }
    }

}
