/*
 * Searches outpatient doctors by keyword, typed or spoken, and hands the chosen doctor and visit
 * type back to the activity that started this screen. onCreate restores or reads a
 * QueryRegParcelable and a hospital code, then uses the code to set up the executor, the drawer
 * items and the resource array the adapter loads. It wires the search box, microphone and result
 * list, and searches at once if the parcel already holds a search word. queryTextSubmit posts the
 * keyword, fills the shared myDataset list that SearchRecycleAdapter renders, and shows a dialog
 * that closes the screen when nothing is found or the network is down. Tapping a row, or returning
 * with data from the doctor-guide screen, puts queryRegParcelable and hospital into the launching
 * intent's extras and finishes with RESULT_OK; back does the same unless the intent carries URI
 * grant flags.
 */
package tw.com.quariren.QUAVIVEL;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SearchView;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.quariren.QUAVIVEL.banner.RegNoteMsg;
import tw.com.quariren.QUAVIVEL.oauth.OAuthParcelable;
import tw.com.quariren.QUAVIVEL.om.QueryRegParcelable;
import tw.com.quariren.QUAVIVEL.rx.service.WebAsyncExecutor;

/**
 * Also serves as the drawer's item listener, so onNavigationItemSelected receives every drawer
 * tap.
 */
public class QueryMainSearchActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    private SearchView queryMainSearchView;
    private RecyclerView mRecyclerView;
    private FirebaseAnalytics firebaseAnalytics;
    private OkHttpClient.Builder okhttp3Builder;
    private WebAsyncExecutor webExecutor;
    /**
     * Rows of {section number, doctor name, division name, guide id}, in that order. The adapter
     * holds this same list object, so changes made here show once the adapter is notified.
     */
    private ArrayList<String[]> myDataset;
    private SearchRecycleAdapter mAdapter;
    /**
     * Holds the device identifier worked out in onCreate, which is sent with the speech-search
     * usage log.
     */
    private String mPhoneNumber;
    /**
     * Registration state shared by the whole screen: read on open, updated by searches and row
     * taps, saved across recreation and returned to the caller.
     */
    private QueryRegParcelable queryRegParcelable;
    /**
     * Hospital code that picks executor settings, drawer items, the adapter's resource array and
     * whether queryTextSubmit contacts the server.
     */
    private String hospital;
    private OAuthParcelable oauthParcelable;
    /**
     * Both launchers are registered in onCreate, because the Activity Result API requires
     * registration before the activity reaches STARTED.
     */
    private ActivityResultLauncher<String[]> requestPermissionLauncher;
    /**
     * Launches the doctor-guide screen from a row's guide button; its callback forwards any
     * returned parcel to this screen's caller.
     */
    private ActivityResultLauncher<Intent> activityResultLauncher0;
    private SpeechRecognizer speech;

    /**
     * Gets one entry per requested permission. The only request in this class is for RECORD_AUDIO,
     * so the map holds that single entry.
     */
    private void handlePermissionMap(Map<String, Boolean> result) {
        result.entrySet().forEach(entry -> handlePermissionEntry(entry));
    }

    private void handlePermissionEntry(Map.Entry<String, Boolean> entry) {
        if (entry.getValue()) {
            Log.i("QueryMainSearchActivity", entry.getKey()+"：The Permission granted!");
        }
        else {
            // A denied permission produces a toast pointing to Settings only when the platform
            // says a rationale should be shown. The label comes from MainActivity.permissionMap.
            // Otherwise the denial is only absent from the log.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, entry.getKey())) {
                Toast.makeText(this, "可至「設定」中，開啟「" + MainActivity.permissionMap.get(entry.getKey()) + "」權限。", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * True when an active network exists and is connected or connecting. queryTextSubmit checks
     * this before each search and shows a closing dialog when it is false.
     */
    public boolean isOnline() {
        ConnectivityManager connectivitymanager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkinfo = connectivitymanager.getActiveNetworkInfo();
        return networkinfo != null && networkinfo.isConnectedOrConnecting();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query_main_search);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Saved instance state wins over the launch intent, so a recreated screen keeps its search
        // word and choices. A fresh empty parcel is the last fallback, so later code never reads a
        // null queryRegParcelable.
        if (savedInstanceState != null)
            this.queryRegParcelable = savedInstanceState.getParcelable("QueryRegParcelable");
        if (this.queryRegParcelable == null) {
            //解析參數
            this.queryRegParcelable = getIntent().getParcelableExtra("QueryRegParcelable");
            if (this.queryRegParcelable == null)
                this.queryRegParcelable = new QueryRegParcelable();
        }

        // Hospital and login parcel follow the same precedence: saved state first, otherwise the
        // launch intent's extras.
        if (savedInstanceState != null) {
            this.hospital = savedInstanceState.getString("hospital");
            this.oauthParcelable = (OAuthParcelable) savedInstanceState.getParcelable("oauthParcelable");
        } else {
            this.hospital = getIntent().getExtras().get("hospital").toString();
            this.oauthParcelable = (OAuthParcelable) getIntent().getParcelableExtra("oauthParcelable");
        }

        // Falls back to quavivel, the only code for which queryTextSubmit queries the server and a
        // row tap offers the first or return visit dialog.
        if(this.hospital == null) //預設院區
            this.hospital = "quavivel";

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        //處理權限請求結果 (0: 權限請求, 1: 開啟畫面取得結果)
        requestPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
                result -> handlePermissionMap(result));

        // Runs when the doctor-guide screen closes. If it returned data, its QueryRegParcelable
        // replaces ours and is passed straight on to this screen's caller with RESULT_OK. Without
        // data the screen stays open as it was.
        activityResultLauncher0 = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        if (result.getData() != null) {
                            Bundle extras = result.getData().getExtras();
                            queryRegParcelable = extras.getParcelable("QueryRegParcelable");
                            Intent intent = getIntent();
                            extras = intent.getExtras();
                            extras.putParcelable("QueryRegParcelable", queryRegParcelable);
                            extras.putString("hospital", hospital);
                            intent.putExtras(extras);

                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    }
                });

        // vhyl, vhtt, flvh and tyvh all get the three-argument constructor with 15000L values, and
        // gandau gets 5000L values. Every other code, quavivel included, uses the no-argument
        // constructor.
        if("vhyl".equalsIgnoreCase(hospital) || "vhtt".equalsIgnoreCase(hospital)
                || "flvh".equalsIgnoreCase(hospital)) {
            webExecutor = new WebAsyncExecutor(15000L, 15000L, true);
        } else if("tyvh".equalsIgnoreCase(hospital)) {
            webExecutor = new WebAsyncExecutor(15000L, 15000L, true);
        } else if("gandau".equalsIgnoreCase(hospital)) {
            webExecutor = new WebAsyncExecutor(5000L, 5000L, true);
        } else {
            webExecutor = new WebAsyncExecutor();
        }

        queryMainSearchView = findViewById(R.id.queryMainSearchView);
        queryMainSearchView.setSubmitButtonEnabled(true);
        //限制輸入字數
        TextView queryTextView = queryMainSearchView.findViewById(getResources().getIdentifier("android:id/search_src_text", null, null));
        // The filters run in order. The first caps the box at 10 characters. The second rejects a
        // whole insertion if any character in it is not a letter or digit: returning "" drops the
        // inserted range and null keeps it. For example, pasting "ab c" inserts nothing, while
        // "abc" is kept.
        queryTextView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10), new InputFilter() {

            @Override
            public CharSequence filter(CharSequence charsequence, int i, int j, Spanned spanned, int k, int l) {
                while (i < j) {
                    if (!Character.isLetterOrDigit(charsequence.charAt(i)))
                        return "";
                    i++;
                }
                return null;
            }

        }});

        //搜尋對応處理
        queryMainSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false keeps the default behaviour, so typing alone never starts a
                // search.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Copies only the letters and digits into the stored search word, so "a b-1" is
                // saved as "ab1". queryTextSubmit still receives the query exactly as submitted.
                String safeQuery = "";
                for (int i = 0; i < query.length(); i++) {
                    if (Character.isLetterOrDigit(query.charAt(i))) {
                        safeQuery = new StringBuilder(safeQuery).append(query.charAt(i)).toString();
                    }
                }
                queryRegParcelable.setSearchWord(safeQuery);
                // The returned value tells SearchView whether the listener handled the submit. It
                // is true only when the result list ended up non-empty.
                return queryTextSubmit(query);
            }

        });

        //RecycleView配置
        myDataset = new ArrayList();
        // Creates the adapter on the same list queryTextSubmit fills. Its constructor already
        // needs hospital, which is why this comes after hospital is resolved.
        mAdapter = new SearchRecycleAdapter(myDataset);
        mRecyclerView = findViewById(R.id.queryMainSearchListView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        // The list stays hidden until a search returns rows.
        mRecyclerView.setVisibility(View.GONE);

        // A search word already in the parcel, from the caller or from saved state, is put back
        // into the box and searched right away. setQuery with false only displays the text, so
        // queryTextSubmit is called directly.
        if (queryRegParcelable.getSearchWord() != null && queryRegParcelable.getSearchWord().length() > 0) {
            queryMainSearchView.setQuery(queryRegParcelable.getSearchWord(), false);
            queryTextSubmit(queryRegParcelable.getSearchWord());
        }

        // The identifier starts as ANDROID_ID.
        String deviceid = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        mPhoneNumber = deviceid;
        // Below API 29, an empty ANDROID_ID falls back to the telephony device id. If that is also
        // missing, ANDROID_ID is read again by name. A SecurityException keeps the current value.
        // From API 29 on, only ANDROID_ID is used.
        if(Build.VERSION.SDK_INT < 29) {
            if (deviceid == null || deviceid.length() <= 0) {
                TelephonyManager telephonymanager = null;
                try {
                    telephonymanager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                    if (telephonymanager == null || telephonymanager.getDeviceId() == null
                            || telephonymanager.getDeviceId().length() <= 0) {
                        deviceid = Settings.Secure.getString(getContentResolver(), "android_id");
                    } else {
                        deviceid = telephonymanager.getDeviceId();
                    }
                } catch (SecurityException _ex) {
                }
                mPhoneNumber = deviceid;
            }
        }

        //語音辨識功能
        ImageView micButton = findViewById(R.id.queryKeywordSpeakButton);
        // Asks for microphone access only when it is not yet granted. The recognizer is created
        // and wired either way, and the answer arrives in handlePermissionMap.
        if(ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissionLauncher.launch(new String[] {Manifest.permission.RECORD_AUDIO});
        }
        speech = SpeechRecognizer.createSpeechRecognizer(this);
        // Requests free-form recognition in the device's default locale. This one intent is reused
        // for every press of the microphone button.
        Intent speechIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        speechIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        speechIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());

        speech.setRecognitionListener(new RecognitionListener() {
            @Override
            public void onBeginningOfSpeech() {
                // Clears the box when speech begins, so the recognized phrase replaces the old
                // keyword rather than adding to it.
                queryMainSearchView.setQuery("", false);
            }

            @Override
            public void onBufferReceived(byte[] arg0) {
            }

            @Override
            public void onEndOfSpeech() {
                // Puts back the idle icon that the touch handler swapped out on ACTION_DOWN.
                micButton.setImageResource(R.mipmap.microphone);
            }

            @Override
            public void onError(int arg0) {
            }

            @Override
            public void onEvent(int arg0, Bundle arg1) {
            }

            @Override
            public void onPartialResults(Bundle arg0) {
            }

            @Override
            public void onReadyForSpeech(Bundle arg0) {
            }

            @Override
            public void onResults(Bundle results) {
                micButton.setImageResource(R.mipmap.microphone);
                // Takes the first entry of the recognition list, which is the recognizer's top
                // hypothesis.
                String searchWord = results.getStringArrayList(
                        SpeechRecognizer.RESULTS_RECOGNITION).get(0);
                // An empty phrase is ignored: nothing is logged and no search runs.
                if (searchWord != null && searchWord.length() > 0) {
                    //log this function
                    webExecutor.post(
                            "https://m.hospital.example:6443/MobileWeb/gcm/appfunlog?functionname=語音辨識_門診掛號&phonetype=Android&phonenum="
                                    + mPhoneNumber
                                    + "&itemname=keyword&itemvalue="
                                    + searchWord, null);

                    // Sends two analytics events: a standard SELECT_CONTENT naming this search
                    // view, and a custom speech_recognition event that carries the keyword.
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "QueryMainSearchActivity.QueryMainSearchView");
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "語音辨識_門診掛號");
                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "text/plain");
                    // logs an app event
                    firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

                    bundle = new Bundle();
                    bundle.putString("event_name", "語音辨識_門診掛號");
                    bundle.putString("functionname", "語音辨識_門診掛號");
                    bundle.putString("keyword", searchWord);
                    // logs an app event
                    firebaseAnalytics.logEvent("speech_recognition", bundle);

                    //show the searchWord
                    queryMainSearchView.setQuery(searchWord, false);

                    // Starts the search explicitly, because setQuery was told not to submit.
                    queryTextSubmit(searchWord);
                }
            }

            @Override
            public void onRmsChanged(float arg0) {
            }
        });

        micButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Releasing the button stops listening, which lets the recognizer deliver results
                // to onResults. Pressing it shows the active icon and starts a new session with
                // speechIntent. Returning false lets other handlers still see the event.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    speech.stopListening();
                }

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    micButton.setImageResource(R.mipmap.microphoneg);
                    speech.startListening(speechIntent);
                }
                return false;
            }
        });

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // syncState matches the toolbar's drawer indicator to the drawer's current open or closed
        // state.
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Shows different drawer items per hospital. quavivel shows expertise, share, both finance
        // items and surgery. vhct and gandau show only the two finance items. Any other code hides
        // all five. The drug-alarm switch is hidden in every case, and each of the five items gets
        // the menu_image action view.
        if("quavivel".equalsIgnoreCase(hospital)) {
            //right arrow switch list
            navigationView.getMenu().findItem(R.id.nav_expertise).setVisible(true).setActionView(R.layout.menu_image);
            navigationView.getMenu().findItem(R.id.nav_share).setVisible(true).setActionView(R.layout.menu_image);
            navigationView.getMenu().findItem(R.id.financeInfo).setVisible(true).setActionView(R.layout.menu_image);
            navigationView.getMenu().findItem(R.id.financePayList).setVisible(true).setActionView(R.layout.menu_image);
            navigationView.getMenu().findItem(R.id.nav_surgery).setVisible(true).setActionView(R.layout.menu_image);
            navigationView.getMenu().findItem(R.id.switch_menu_drugalarm).setVisible(false);
        } else if("vhct".equalsIgnoreCase(hospital)) {
            //right arrow switch list
            navigationView.getMenu().findItem(R.id.nav_expertise).setVisible(false).setActionView(R.layout.menu_image);
            navigationView.getMenu().findItem(R.id.nav_share).setVisible(false).setActionView(R.layout.menu_image);
            navigationView.getMenu().findItem(R.id.financeInfo).setVisible(true).setActionView(R.layout.menu_image);
            navigationView.getMenu().findItem(R.id.financePayList).setVisible(true).setActionView(R.layout.menu_image);
            navigationView.getMenu().findItem(R.id.nav_surgery).setVisible(false).setActionView(R.layout.menu_image);
            navigationView.getMenu().findItem(R.id.switch_menu_drugalarm).setVisible(false);
        } else if("gandau".equalsIgnoreCase(hospital)) {
            //right arrow switch list
            navigationView.getMenu().findItem(R.id.nav_expertise).setVisible(false).setActionView(R.layout.menu_image);
            navigationView.getMenu().findItem(R.id.nav_share).setVisible(false).setActionView(R.layout.menu_image);
            navigationView.getMenu().findItem(R.id.financeInfo).setVisible(true).setActionView(R.layout.menu_image);
            navigationView.getMenu().findItem(R.id.financePayList).setVisible(true).setActionView(R.layout.menu_image);
            navigationView.getMenu().findItem(R.id.nav_surgery).setVisible(false).setActionView(R.layout.menu_image);
            navigationView.getMenu().findItem(R.id.switch_menu_drugalarm).setVisible(false);
        } else {
            //right arrow switch list
            navigationView.getMenu().findItem(R.id.nav_expertise).setVisible(false).setActionView(R.layout.menu_image);
            navigationView.getMenu().findItem(R.id.nav_share).setVisible(false).setActionView(R.layout.menu_image);
            navigationView.getMenu().findItem(R.id.financeInfo).setVisible(false).setActionView(R.layout.menu_image);
            navigationView.getMenu().findItem(R.id.financePayList).setVisible(false).setActionView(R.layout.menu_image);
            navigationView.getMenu().findItem(R.id.nav_surgery).setVisible(false).setActionView(R.layout.menu_image);
            navigationView.getMenu().findItem(R.id.switch_menu_drugalarm).setVisible(false);
        }

        // The header uses the login parcel from the launch intent, which replaces any value
        // restored from saved state above.
        this.oauthParcelable = (OAuthParcelable) getIntent().getParcelableExtra("oauthParcelable");
        TextView loginView = (TextView) navigationView.getHeaderView(0)
                .findViewById(R.id.textLoginView);
        if(oauthParcelable != null && oauthParcelable.getUsername() != null
                && oauthParcelable.getUsername().length() > 0) {
            // An account name containing "@" after its first character, or shorter than 7
            // characters, is shown as is. Otherwise characters 3 to 6 are masked: "0912345678"
            // becomes "091●●●●678".
            String userName = new StringBuilder().append(oauthParcelable.getUsername()
                    .indexOf("@") > 0 || oauthParcelable.getUsername().length() < 7 ? oauthParcelable.getUsername() : new StringBuilder().append(oauthParcelable.getUsername().substring(0,0 + 3))
                    .append("●●●●").append(oauthParcelable.getUsername()
                    .substring(7)).toString()).toString();
            // With a positive member number, a logout line follows showing the number padded to
            // five digits, so 42 is shown as 00042.
            loginView.setText(userName +
                    (oauthParcelable.getSeqNo() > 0 ? ("\n會員登出(編號"+String.format("%05d", oauthParcelable.getSeqNo())) : "") + ")");
        } else {
            loginView.setText("網路會員登入");
        }

        // Handles back by writing the current parcel and hospital into the launch intent's extras,
        // so the caller sees any search word set here.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                Intent intent = getIntent();
                Bundle extras = intent.getExtras();
                extras.putParcelable("QueryRegParcelable", queryRegParcelable);
                extras.putString("hospital", hospital);
                intent.putExtras(extras);

                // The result is set only when the intent carries neither URI grant flag. The
                // screen finishes either way.
                if ((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) == 0 &&
                        (intent.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) == 0)
                    setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Runs the keyword search and shows the result list, or a dialog that closes this screen when
     * there are no matches or no network. Only the "quavivel" branch queries the server; for any
     * other hospital the list is left as it was, so it is shown only if it already holds rows.
     * Returns true only when the list ends up non-empty.
     */
    private boolean queryTextSubmit(String query) {
        if(isOnline()) {
            if ("quavivel".equalsIgnoreCase(hospital)) {
                // The newpatient flag is added only for registration class 0 with the general
                // first-visit class name. Otherwise the keyword is the sole parameter.
                String[] paramArray = queryRegParcelable.getRegClassNo() == 0 &&
                        "一般門診初診".equalsIgnoreCase(queryRegParcelable.getRegClassName()) ? new String[]{"kw=" + query, "newpatient=true"} : new String[]{"kw=" + query};
                String webJsonString = webExecutor.post(
                        "https://m.hospital.example:6443/MobileWeb/register/regfindsect1", paramArray);
                // A null or empty response leaves myDataset untouched, so rows from an earlier
                // search stay visible.
                if (webJsonString != null && webJsonString.length() > 0) {
                    // Old rows are cleared before parsing, so a response that fails to parse
                    // leaves only the rows added before the failure.
                    myDataset.clear();
                    mAdapter.notifyDataSetChanged();
                    List<String> nameList = new ArrayList<>();
                    try {
                        JSONObject register = new JSONObject(webJsonString);
                        // throws if SRESULT is missing
                        register.get("SRESULT").toString();
                        // RECORDS holds one object per clinic session. DIVISIONNAME, DOCNAME,
                        // RDSECT and TID become the four row fields.
                        JSONArray jsonArray = register.getJSONArray("RECORDS");
                        for (int row = 0; row < jsonArray.length(); row++) {
                            if (jsonArray.length() > 0) {
                                String divName = jsonArray.getJSONObject(row).getString("DIVISIONNAME");
                                // Strips the morning, afternoon and night markers and the
                                // full-width dash, so "內科－上午" and "內科－下午" both become "內科".
                                divName = divName.replaceAll("上午", "");
                                divName = divName.replaceAll("下午", "");
                                divName = divName.replaceAll("夜間", "");
                                divName = divName.replaceAll("－", "").trim();
                                String docName = jsonArray.getJSONObject(row).getString(
                                        "DOCNAME");
                                String sectNo = jsonArray.getJSONObject(row).getString("RDSECT");
                                String guidUrl = jsonArray.getJSONObject(row).getString("TID");
                                // De-duplicates on doctor plus cleaned division, so one doctor's
                                // several sessions in the same division appear as a single row.
                                if (!nameList.contains(docName + divName)) {
                                    nameList.add(docName + divName);
                                    // The order here, {sectNo, docName, divName, guidUrl}, is what
                                    // the adapter reads as item[0] to item[3].
                                    myDataset.add(new String[]{sectNo, docName, divName, guidUrl});
                                    mAdapter.notifyItemInserted((myDataset.size()));
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // A parse error only prints the stack trace. The visibility check below
                        // then decides between list and dialog.
                        e.printStackTrace();
                    }
                }
            }
            // Other hospitals skip the server call, so this check only sees rows from earlier
            // searches.
            if (myDataset != null && myDataset.size() > 0) {
                mRecyclerView.setVisibility(View.VISIBLE);
                mRecyclerView.scrollToPosition(0);
                return true;
            } else {
                mRecyclerView.setVisibility(View.GONE);
                // The no-result dialog closes the whole screen when confirmed, not just the
                // dialog.
                AlertDialog alertDialog = new AlertDialog.Builder(QueryMainSearchActivity.this)
                        .setTitle("查無看診醫師")
                        .setMessage("查無關鍵字："+ query+"，或該醫師連續28天內無可預約診間！")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int i) {
                                finish();
                            }
                        }).create();
                alertDialog.show();
                return false;
            }
        } else {
            // Offline, the dialog likewise finishes the screen, and the method falls through to
            // return false.
            AlertDialog alertDialog = new AlertDialog.Builder(QueryMainSearchActivity.this)
                    .setTitle("網路連線異常")
                    .setMessage("網路連線異常，請確認網路連線後重新啟動")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int i) {
                            finish();
                        }
                    }).create();
            alertDialog.show();
        }
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.query_main_search, menu);
        // MenuBuilder is the support library's menu class. setOptionalIconsVisible makes icons
        // show in the overflow menu, which hides them otherwise.
        if(menu instanceof MenuBuilder)
            ((MenuBuilder)menu).setOptionalIconsVisible(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without doing anything.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the executor and frees the recognizer when the screen is destroyed. speech is
        // null-checked, but webExecutor is always assigned in onCreate.
        webExecutor.close();
        if (speech != null) {
            speech.destroy();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // Every target screen receives the hospital code through this shared bundle, and some
        // branches add an action or title to it.
        Bundle bundle = new Bundle();
        bundle.putString("hospital", hospital);
        if (id == R.id.nav_camera) {
            //掛號
            if("quavivel".equalsIgnoreCase(hospital)) {
                //show message dialog
                SharedPreferences sharedPref = getSharedPreferences("tw.com.quariren.QUAVIVEL", MODE_PRIVATE);
                // A notice exists only when both preference keys are present. Each line of the
                // stored chunks text becomes one chunk.
                RegNoteMsg regNoteMsg = null;
                if(sharedPref.contains("RegNoteMsg_title") && sharedPref.contains("RegNoteMsg_chunks")) {
                    String title = sharedPref.getString("RegNoteMsg_title", "請注意");
                    regNoteMsg = new RegNoteMsg();
                    regNoteMsg.setTitle(title);
                    String[] contentTexts = sharedPref.getString("RegNoteMsg_chunks", "").split("\n");
                    for(String chunk : contentTexts) {
                        regNoteMsg.addChunk(chunk);
                    }
                }
                // The notice dialog appears only for quavivel and only with at least one chunk.
                // Otherwise registration opens directly.
                if (regNoteMsg != null && regNoteMsg.getChunks().size() > 0) {
                    String contentText = "";
                    // Joins the chunks with blank lines between them, so stored "A\nB" becomes the
                    // message "A\n\nB".
                    for(RegNoteMsg.Chunk chunk : regNoteMsg.getChunks())
                        contentText = new StringBuilder(contentText)
                                .append(contentText.length() > 0 ? "\n\n" : "")
                                .append(chunk.getContext()).toString();
                    //巨集可顯示不同大小字體的messageText字體
                    TextView tv = new TextView(this);
                    // A custom title view is used so the title can be shown large and in red,
                    // which the plain setTitle text does not allow.
                    tv.setText(regNoteMsg.getTitle());
                    tv.setPadding(20, 20, 20, 20); //文字與四周距離的間距
                    tv.setTextSize(26); //文字大小
                    tv.setTextColor(Color.RED); //文字顏色
                    //通知視窗
                    AlertDialog alertDialog = new AlertDialog.Builder(this)
                            .setCustomTitle(tv)
                            .setMessage(contentText)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton("繼續掛號", new DialogInterface.OnClickListener() {
                                // Continuing opens the registration screen in query mode and
                                // closes this one. Cancelling only dismisses the dialog and leaves
                                // this screen open.
                                public void onClick(DialogInterface dialog, int i) {
                                    Intent intent = new Intent(QueryMainSearchActivity.this, QueryRegMainActivity.class);
                                    bundle.putString("action", "query");
                                    intent.putExtras(bundle);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                    startActivity(intent);
                                    dialog.dismiss();
                                    finish();
                                }
                            })
                            .setNegativeButton("取消掛號", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int i) {
                                    dialog.dismiss();
                                }
                            }).create();

                    alertDialog.show();
                } else {
                    // This branch and the one below repeat the dialog's continue path without the
                    // notice.
                    Intent intent = new Intent(this, QueryRegMainActivity.class);
                    bundle.putString("action", "query");
                    intent.putExtras(bundle);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                    finish();
                }
            } else {
                Intent intent = new Intent(this, QueryRegMainActivity.class);
                bundle.putString("action", "query");
                intent.putExtras(bundle);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                finish();
            }
        } else if (id == R.id.nav_gallery) {
            //查詢資料
            Intent intent = new Intent(this, PatientInfoMainActivity.class);
            // FLAG_ACTIVITY_NO_HISTORY keeps the patient-info screen off the back stack once the
            // user leaves it.
            bundle.putString("action", "find");
            intent.putExtras(bundle);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            finish();
        } else if (id == R.id.nav_slideshow) {
            //看診進度
            Intent intent = new Intent(this, ProgressMainActivity.class);
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            finish();
        } else if (id == R.id.nav_nhireferral) {
            //雙向轉診資訊
            Intent intent = new Intent(this, NIHReferralTabActivity.class);
            // Both the referral item and the parking item open the same tab screen with the same
            // title. Neither closes this screen, so back returns here.
            bundle.putString("title", "診所、藥局與停車場資訊");
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        }else if (id == R.id.nav_parking) {
            //診所、藥局與停車場資訊
            Intent intent = new Intent(this, NIHReferralTabActivity.class);
            bundle.putString("title", "診所、藥局與停車場資訊");
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        } else if (id == R.id.nav_expertise) {
            //醫療專長查詢
            Intent intent = new Intent(this, ExpertKeywordMainActivity.class);
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            finish();
        } else if (id == R.id.financeInfo) {
            //繳費掛號
            Intent intent = new Intent(this, PatientInfoMainActivity.class);
            bundle.putString("action", "bill");
            intent.putExtras(bundle);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            finish();
        } else if (id == R.id.financePayList) {
            //查詢繳費紀錄
            Intent intent = new Intent(this, PatientInfoMainActivity.class);
            bundle.putString("action", "paylist");
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            finish();
        } else if (id == R.id.nav_surgery) {
            //手術條碼
            Intent intent = new Intent(this, ScanBarCodeMainActivity.class);
            // Configures the scanner for surgery wristband binding. Request code 11 identifies the
            // result, but this screen finishes right after the launch.
            bundle.putIntArray("mlTypeMode", new int[] {1});
            bundle.putString("requestSYSTEM", "Surgery");
            bundle.putString("hospital", hospital);
            bundle.putString("toastMessage", "掃描住院病患手圈後，此手機可綁定病人手術推播通知。限單次有效！");
            bundle.putString("subTitle", "請掃描病患手圈條碼");
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivityForResult(intent, 11);
            finish();
        } else if (id == R.id.nav_quit) {
            // Quitting finishes this screen and brings MainActivity forward, clearing any
            // activities above it.
            finish();
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtras(bundle);
            startActivity(intent);
        }
        // The drawer is closed after every item. Returning true marks the item as handled.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawers();
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Save UI state changes to the savedInstanceState.
        // This bundle will be passed to onCreate if the process is
        // killed and restarted.
        super.onSaveInstanceState(savedInstanceState);
        if(savedInstanceState != null) {
            // Saves the same three values onCreate and onRestoreInstanceState read back under
            // these keys.
            savedInstanceState.putParcelable("QueryRegParcelable", queryRegParcelable);
            savedInstanceState.putString("hospital", hospital);
            savedInstanceState.putParcelable("oauthParcelable", this.oauthParcelable);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restore UI state from the savedInstanceState.
        // This bundle has also been passed to onCreate.
        if (savedInstanceState != null) {
            // Runs after onCreate and reapplies the same values. It does not repeat the search;
            // onCreate has already run it from the restored parcel.
            queryRegParcelable = savedInstanceState.getParcelable("QueryRegParcelable");
            this.hospital = savedInstanceState.getString("hospital");
            this.oauthParcelable = (OAuthParcelable) savedInstanceState.getParcelable("oauthParcelable");
        }
    }

    /**
     * Renders myDataset as doctor rows. When the list is empty it shows one placeholder row
     * instead. Row taps and guide buttons write into the activity's queryRegParcelable.
     */
    public class SearchRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<String[]> mData;
        private AdapterView.OnItemSelectedListener mListener;

        /**
         * Returned by getItemViewType and used by onCreateViewHolder to pick the placeholder or
         * the item layout.
         */
        public static final int VIEW_TYPE_EMPTY = 0;
        public static final int VIEW_TYPE_ITEM = 1;
        /**
         * Registration class names indexed by visit type: index 0 is the first-visit name and
         * index 1 the return-visit name.
         */
        private String[] regClasses;

        public SearchRecycleAdapter(List<String[]> data) {
            //初始化時將數據源與數據傳遞進來
            Resources res = QueryMainSearchActivity.this.getResources();
            // The class names come from a resource array named after the hospital, for example
            // "queryMainGroup_quavivel". A hospital without that array makes getIdentifier return 0,
            // and getStringArray then throws while the adapter is being built.
            regClasses = res.getStringArray(res.getIdentifier("queryMainGroup_"
                    + QueryMainSearchActivity.this.hospital, "array",
                    "tw.com.quariren.QUAVIVEL"));
            mData = data;
        }

        @Override
        public int getItemCount() {
            //確定數據項，如果數據源為空，就返回1，也就是顯示一個空數據項
            if (mData.size() == 0) {
                // Reports one item for an empty list so that the placeholder row can be drawn.
                return 1;
            } else {
                return mData.size();
            }
        }

        @Override
        public int getItemViewType(int position) {
            //根據項目不同，顯示不同布局
            if (mData.size() == 0) {
                // The type depends only on whether the list is empty, never on the position.
                return VIEW_TYPE_EMPTY;
            } else {
                return VIEW_TYPE_ITEM;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The empty type inflates the placeholder layout with EmptyViewHolder. Anything else
            // inflates the doctor row layout.
            if (viewType == VIEW_TYPE_EMPTY) {
                View emptyView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.query_notify_msg_emptylayout, parent, false);
                return new EmptyViewHolder(emptyView);
            } else {
                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.query_regsearch_itemmenunamelayout, parent, false);
                return new ViewHolder(itemView);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holderR, int position) {
            // The placeholder holder needs no binding, because its text is set in its constructor.
            if (holderR instanceof ViewHolder) {
                ViewHolder holder = (ViewHolder) holderR;
                final String[] item = mData.get(position);
                holder.docTextView.setText(item[1].trim());
                holder.sectTextView.setText(item[2].trim());
                holder.sectnoTextView.setText(item[0].trim());
                // A guide id of "0" shows the guide button greyed out and disabled. Any other id
                // enables it in dark blue with a click handler. Because holders are recycled, both
                // branches set visibility, colour and enabled state.
                holder.btnSearchDocGuid.setTag(item[3].trim());
                if("0".equalsIgnoreCase(item[3].trim())) {
                    holder.btnSearchDocGuid.setVisibility(View.VISIBLE);
                    holder.btnSearchDocGuid.setTextColor(Color.LTGRAY);
                    holder.btnSearchDocGuid.setEnabled(false);
                } else {
                    holder.btnSearchDocGuid.setVisibility(View.VISIBLE);
                    holder.btnSearchDocGuid.setTextColor(Color.rgb(0,19,127));
                    holder.btnSearchDocGuid.setEnabled(true);
                    holder.btnSearchDocGuid.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            // Saves the box's current text first, so the search word survives if
                            // the guide screen returns this parcel.
                            queryRegParcelable.setSearchWord(queryMainSearchView.getQuery().toString());
                            Bundle bundle = new Bundle();
                            Intent intent = new Intent(QueryMainSearchActivity.this, ExpertKeywordResultActivity.class);
                            bundle.putString("hospital", QueryMainSearchActivity.this.hospital);
                            bundle.putString("docDept", item[2].trim());
                            // The guide screen gets a relative path built from the row's TID, for
                            // example "docguide?tid=123" for TID 123.
                            bundle.putString("guideUrl", "docguide?tid=" + item[3].trim());
                            bundle.putString("docName", item[1].trim());
                            bundle.putString("sectCode", item[0].trim());
                            bundle.putParcelable("oauthParcelable", oauthParcelable);
                            intent.putExtras(bundle);
                            activityResultLauncher0.launch(intent);
                        }
                    });
                }
                // A row tap rebuilds the registration target from the row and clears room, doctor,
                // doctor id, date and registration section. Any choices from a previous visit
                // therefore do not carry over.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only "quavivel" asks whether this is a first or a return visit. Both
                        // answers write the choice into queryRegParcelable and return it to the
                        // caller with RESULT_OK.
                        if("quavivel".equalsIgnoreCase(QueryMainSearchActivity.this.hospital)) {
                            // The title names the division and doctor. The positive button means a
                            // return visit (class 1) and the negative button a first visit (class
                            // 0).
                            AlertDialog alertDialog = new AlertDialog.Builder(
                                    QueryMainSearchActivity.this)
                                    .setTitle("請選擇「" + item[2].trim() + "」" + item[1].trim() + "的初診、複診")
                                    .setMessage("")
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setPositiveButton("複診",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int i) {
                                                    dialog.dismiss();
                                                    queryRegParcelable.setRegClassNo(1);
                                                    queryRegParcelable.setRegClassName(regClasses[1]);
                                                    // A section code longer than two characters is
                                                    // expanded to three variants that share its tail:
                                                    // "012" becomes "012,112,212". Shorter codes are
                                                    // used as they are.
                                                    if(item[0].trim().length() > 2) {
                                                        String mainSectNo = item[0].trim().substring(1);
                                                        queryRegParcelable.setSectCode(new StringBuilder().append("0").append(mainSectNo).append(",1").append(mainSectNo).append(",2").append(mainSectNo).toString());
                                                    } else {
                                                        queryRegParcelable.setSectCode(item[0].trim());
                                                    }
                                                    queryRegParcelable.setSectName(item[2].trim());
                                                    queryRegParcelable.setSearchDoc(item[1].trim());
                                                    queryRegParcelable.setRoom(null);
                                                    queryRegParcelable.setDoctor(null);
                                                    queryRegParcelable.setDocId(null);
                                                    queryRegParcelable.setRegDate(0);
                                                    queryRegParcelable.setRegStrDate(null);
                                                    queryRegParcelable.setRegSectCode(null);
                                                    queryRegParcelable.setRegSectName(null);
                                                    // The launch intent's extras carry the updated
                                                    // parcel back to the caller, which reads them from
                                                    // the RESULT_OK result.
                                                    Intent intent = getIntent();
                                                    Bundle extras = intent.getExtras();
                                                    extras.putParcelable("QueryRegParcelable", queryRegParcelable);
                                                    extras.putString("hospital", QueryMainSearchActivity.this.hospital);
                                                    intent.putExtras(extras);

                                                    setResult(Activity.RESULT_OK, intent);
                                                    finish();
                                                }
                                            })
                                    .setNegativeButton("初診",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int i) {
                                                    dialog.dismiss();
                                                    // Mirrors the return-visit branch except for class 0
                                                    // and the first-visit class name.
                                                    queryRegParcelable.setRegClassNo(0);
                                                    queryRegParcelable.setRegClassName(regClasses[0]);
                                                    if(item[0].trim().length() > 2) {
                                                        String mainSectNo = item[0].trim().substring(1);
                                                        queryRegParcelable.setSectCode(new StringBuilder().append("0").append(mainSectNo).append(",1").append(mainSectNo).append(",2").append(mainSectNo).toString());
                                                    } else {
                                                        queryRegParcelable.setSectCode(item[0].trim());
                                                    }
                                                    queryRegParcelable.setSectName(item[2].trim());
                                                    queryRegParcelable.setSearchDoc(item[1].trim());
                                                    queryRegParcelable.setRoom(null);
                                                    queryRegParcelable.setDoctor(null);
                                                    queryRegParcelable.setDocId(null);
                                                    queryRegParcelable.setRegDate(0);
                                                    queryRegParcelable.setRegStrDate(null);
                                                    queryRegParcelable.setRegSectCode(null);
                                                    queryRegParcelable.setRegSectName(null);
                                                    Intent intent = getIntent();
                                                    Bundle extras = intent.getExtras();
                                                    extras.putParcelable("QueryRegParcelable", queryRegParcelable);
                                                    extras.putString("hospital", QueryMainSearchActivity.this.hospital);
                                                    intent.putExtras(extras);

                                                    setResult(Activity.RESULT_OK, intent);
                                                    finish();
                                                }
                                            }).create();

                            // The dialog cannot be dismissed by touching outside it, so the user
                            // must choose one of the two buttons.
                            alertDialog.setCanceledOnTouchOutside(false);
                            alertDialog.show();
                        } else {
                            // Other hospitals skip the dialog and register as a first visit. The
                            // section code is used unchanged, with no three-variant expansion.
                            queryRegParcelable.setRegClassNo(0);
                            queryRegParcelable.setRegClassName(regClasses[0]);
                            queryRegParcelable.setSectCode(item[0].trim());
                            queryRegParcelable.setSectName(item[2].trim());
                            queryRegParcelable.setSearchDoc(item[1].trim());
                            queryRegParcelable.setRoom(null);
                            queryRegParcelable.setDoctor(null);
                            queryRegParcelable.setDocId(null);
                            queryRegParcelable.setRegDate(0);
                            queryRegParcelable.setRegStrDate(null);
                            queryRegParcelable.setRegSectCode(null);
                            queryRegParcelable.setRegSectName(null);
                            Intent intent = getIntent();
                            Bundle extras = intent.getExtras();
                            extras.putParcelable("QueryRegParcelable", queryRegParcelable);
                            extras.putString("hospital", QueryMainSearchActivity.this.hospital);
                            intent.putExtras(extras);

                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    }
                });

                //長按時不做處理，僅攔截事件
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        // Returning true consumes the long press, so the click handler does not
                        // also fire.
                        return true;
                    }
                });
            }
        }

        /**
         * Stores a listener. Nothing in this class calls it.
         */
        public void setOnItemSelectListener(AdapterView.OnItemSelectedListener listener) {
            this.mListener = listener;
        }

        /**
         * Holds the row's views. The guide button's tag stores the row's TID.
         */
        public class ViewHolder extends RecyclerView.ViewHolder
        {
            public TextView docTextView;
            public TextView sectTextView;
            public TextView sectnoTextView;
            public TextView rawTextView;
            public Button btnSearchDocGuid;

            public ViewHolder(View itemView)
            {
                super(itemView);
                docTextView = itemView.findViewById(R.id.menuName);
                sectTextView = itemView.findViewById(R.id.imageTextView);
                sectnoTextView = itemView.findViewById(R.id.textSect);
                rawTextView = itemView.findViewById(R.id.textRaw);
                btnSearchDocGuid = itemView.findViewById(R.id.btnSearchDocGuid);
            }
        }

        public class EmptyViewHolder extends RecyclerView.ViewHolder
        {
            private TextView emptyView;

            public EmptyViewHolder(View view)
            {
                super(view);
                emptyView = view.findViewById(R.id.emptyView);
                // Places the empty-list icon above the hint text telling the user to search with
                // the bar at the top.
                emptyView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.stethoscope_empty), null, null);
                emptyView.setText("請由上方搜尋列輸入關鍵字搜尋。");
            }
        }
    }
}
