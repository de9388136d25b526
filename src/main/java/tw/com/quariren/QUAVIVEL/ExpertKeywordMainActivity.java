/*
 * Lets a user search doctors by expertise keyword, typed or spoken, and shows the matches as a
 * list of cards that open a detail screen. With no starting keyword, onCreate first fetches every
 * keyword from the web service and shows them grouped by department in an expandable list, where
 * tapping one submits it as a search. Each submitted query runs on a background task through
 * getDocfromKeyWordByURL, whose rows feed SearchRecycleAdapter. The fields hospital, keyword and
 * kwRespResult are shared by the callbacks and kept across recreation through the saved-state
 * bundle. The navigation drawer's menu items and login header are set from the hospital value and
 * the login parcel in the launching Intent.
 */
package tw.com.quariren.QUAVIVEL;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SearchView;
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
import com.google.firebase.analytics.FirebaseAnalytics;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.quariren.QUAVIVEL.oauth.OAuthParcelable;
import tw.com.quariren.QUAVIVEL.rx.service.WebAsyncExecutor;

import unnamed.LabelFormatUtils;

/**
 * Hosts the search view, microphone button, result list and navigation drawer, and nests the
 * adapters and view holders that read its hospital and oauthParcelable fields.
 */
public class ExpertKeywordMainActivity extends AppCompatActivity
{

    /**
     * Selects the drawer menu layout and the per-hospital string array; onCreate overwrites it
     * from saved state or the Intent and restores the default when that gives null.
     */
    private String hospital = "quavivel";
    private String keyword;
    /**
     * Raw JSON response kept in saved state; when non-empty, getDocfromKeyWordByURL parses it
     * instead of calling the network, and a submitted query that differs from keyword clears it.
     */
    private String kwRespResult;
    private WebAsyncExecutor webExecutor;
    /**
     * Holds the device identifier sent with the speech-recognition usage log, not a phone number:
     * ANDROID_ID, or the telephony device id on older releases.
     */
    private String mPhoneNumber;
    private RecyclerView keywordListRecycleView;
    private MainNavigationViewOnNavigationItemSelectedListener navigationViewOnNavigationItemSelectedListener;
    private OAuthParcelable oauthParcelable;
    private NavigationView navigationView;
    /**
     * The search currently running, if any; kept so the back handler and onDestroy can cancel it
     * and its onCancelled can dismiss the busy dialog.
     */
    private AsyncTask<Void,Integer,ArrayList<String[]>> progressDialogTask;
    private FirebaseAnalytics firebaseAnalytics;
    private OkHttpClient.Builder okhttp3Builder;
    private ActivityResultLauncher requestPermissionLauncher ;
    private SpeechRecognizer speechRecognizer;
    /**
     * Inquiry Expertise via keyword from Web Service API,
     * And return value as multi-array list.
     * []{department, doctor, title, photo base64, guide url, doctor name}
     *
     * @param kwQueryURL : Hyper-Link String of keyword query to Web Service API.
     * */
    private ArrayList<String[]> getDocfromKeyWordByURL( final String kwQueryURL ){
        // Skips the network when a restored response is present; otherwise posts to kwQueryURL
        // with no body. A null or empty result makes the method return null, which onPostExecute
        // treats the same as no matches.
        String respResult = (
                kwRespResult!=null
                && kwRespResult.length()>0
        ) ? kwRespResult : webExecutor.post(kwQueryURL,null);
        if( respResult!=null && respResult.length()>0 ){
            JSONArray respJSONArray;
            ArrayList<String[]> docDeptContainer =new ArrayList<>();
            try {
                // The response must be a JSON object with a RECORDS array; a missing key or
                // malformed text ends in the catch below, which still returns the rows collected
                // before the failure.
                respJSONArray= new JSONObject( respResult ).getJSONArray("RECORDS");
                Pattern pattern = Pattern.compile(
                        "\\s*(\\S+)$"
                        ,Pattern.MULTILINE
                );
                // Matches the first whitespace-delimited token of the doctor name, and group(0)
                // keeps any leading whitespace: for "  Alpha Beta" the sixth element becomes "
                // Alpha".
                Pattern pattern_ = Pattern.compile(
                        "\\s*(\\S+)"
                        ,Pattern.MULTILINE
                );
                // keeps the last matched doctor name when a record has none
                String tmp_ = "";
                for(int idx=0; idx< respJSONArray.length(); idx++){
                    if(respJSONArray.length()>0){
                        String tmp;
                        Matcher matcher;
                        tmp = respJSONArray.getJSONObject(idx).get("DEPARTMENT").toString();
                        matcher = pattern.matcher(tmp);
                        if(matcher.find()){
                            tmp = matcher.group(0);
                        }
                        matcher = pattern_.matcher(respJSONArray.getJSONObject(idx).get("DOCNAME").toString());
                        if(matcher.find()){
                            tmp_ = matcher.group(0);
                        }
                        // Row layout read by SearchRecycleAdapter by index: 0 department, 1 full
                        // doctor name, 2 title, 3 Base64 photo, 4 guide URL, 5 the matched name
                        // token.
                        docDeptContainer.add(new String[]{
                                respJSONArray.getJSONObject(idx).get("DEPARTMENT").toString(),
                                respJSONArray.getJSONObject(idx).get("DOCNAME").toString(),
                                respJSONArray.getJSONObject(idx).get("TITLE").toString(),
                                respJSONArray.getJSONObject(idx).get("IMAGEBASE64").toString(),
                                respJSONArray.getJSONObject(idx).get("GUIDEURL").toString(),
                                tmp_
                        });
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // An empty list here means the RECORDS array was empty or the first record failed to
            // parse.
            return docDeptContainer;
        }
        return null;
    }
    /**
     * Called once for each permission in the launcher's result map; a denial is only explained by
     * a toast when the system says a rationale should be shown, and the label comes from
     * MainActivity.permissionMap.
     */
    private void onPermissionEntry( final Map.Entry<String,Boolean> permissionEntry ){
        if( permissionEntry.getValue() ){
            Log.i(
                    "MainActivity",
                    permissionEntry.getKey()+"：The Permission granted!"
            );
        }else if( ActivityCompat.shouldShowRequestPermissionRationale(
                this
                ,permissionEntry.getKey()
        ) ){
            Toast.makeText(
                    this,
                    "可至「設定」中，開啟"
                            +"「"+MainActivity.permissionMap.get(permissionEntry.getKey())+"」"
                            +"權限。",
                    Toast.LENGTH_LONG
            ).show();
        }
    }
    /**
     * Result callback for requestPermissionLauncher; it only reports outcomes and does not retry
     * the request.
     */
    private void onPermissionMap( final Map<String,Boolean> permissionMap ){
        permissionMap.entrySet().forEach( this::onPermissionEntry );
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expert_keyword_main);
        Toolbar mtoolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mtoolbar);
        // Registered in onCreate because activity result launchers have to be registered before
        // the activity is started; it is launched further down for RECORD_AUDIO.
        requestPermissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                this::onPermissionMap
        );
        Bundle extras;
        // A saved bundle takes priority over the Intent, so a recreated screen keeps the last
        // keyword and cached response instead of the original starting keyword.
        if(savedInstanceState!=null){
            hospital = savedInstanceState.getString("hospital");
            keyword = savedInstanceState.getString("keyword");
            kwRespResult = savedInstanceState.getString("kwRespResult");
        }else {
            // On a fresh start the Intent must carry extras, since getExtras() is dereferenced
            // without a null check.
            extras = getIntent().getExtras();
            hospital = extras.getString("hospital");
            keyword = extras.getString("keyword");
        }
        // A null hospital from either source falls back to "quavivel". This value selects the
        // navigation menu items and the "queryMainGroup_<hospital>" array resource.
        hospital = hospital==null? "quavivel":hospital;

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        SearchView queryMainSearchView = (SearchView) findViewById(R.id.queryMainSearchView);
        // Enable the button of submitting search
        queryMainSearchView.setSubmitButtonEnabled(true);
        // Setup the max input length of query keyword and accept letters or digits only.
        TextView etSearch = queryMainSearchView
                .findViewById(
                        getResources().getIdentifier(
                                "android:id/search_src_text"
                                ,null
                                ,null
                        )
                );
        // Filters run in array order. Returning "" drops the whole inserted chunk when any
        // character in it is not a letter or digit, so pasting "ab-c" inserts nothing, while
        // returning null keeps the input unchanged.
        etSearch.setFilters( new InputFilter[]{
                new InputFilter.LengthFilter(10),
                new InputFilter() {
                    @Override
                    public CharSequence filter(
                            CharSequence source,
                            int start,
                            int end,
                            Spanned dest,
                            int dstart,
                            int dend
                    ) {
                        while (start<end) {
                            if ( !Character.isLetterOrDigit( source.charAt(start++) ) ) return "";
                        }
                        return null;
                    }
                }
        } );
        queryMainSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                return false;
            }
            @Override
            public boolean onQueryTextSubmit(String query) {
                // The comparison ignores case, so resubmitting "ABC" after "abc" keeps the cached
                // response, which getDocfromKeyWordByURL then reuses.
                if(!query.equalsIgnoreCase(keyword)){
                    keyword = query;
                    kwRespResult = null;
                }
                if( isOnline() ){
                    // The task runs off the main thread on the shared thread pool, keeping the
                    // network call away from the UI, while the busy dialog shown in onPreExecute
                    // blocks input until the task finishes or is cancelled.
                    progressDialogTask = new AsyncTask<Void,Integer,ArrayList<String[]>>() {
                        ProgressDialog myDialog;
                        @Override
                        protected void onPreExecute() {
                            myDialog = android.app.ProgressDialog.show(ExpertKeywordMainActivity.this, "", "搜尋中，請稍候....", true);
                        }
                        @Override
                        protected void onProgressUpdate(Integer... values) {
                            // do nothing.
                            super.onProgressUpdate(values);
                        }
                        @Override
                        protected ArrayList<String[]> doInBackground(Void... voids) {
                            StringBuilder sb;
                            try {
                                sb = new StringBuilder();
                                // The query is URL-encoded as UTF-8 before it is appended as the
                                // kw parameter, so non-ASCII keywords reach the service intact.
                                return getDocfromKeyWordByURL(
                                        sb.append( "https://m.hospital.example:6443/MobileWeb/expertfind" )
                                                .append( "?kw=" )
                                                .append( URLEncoder.encode(query,"UTF-8") )
                                                .toString()
                                );
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            return null;
                        }
                        @Override
                        protected void onCancelled() {
                            myDialog.dismiss();
                            super.onCancelled();
                        }
                        @Override
                        protected void onPostExecute(ArrayList<String[]> respValues) {
                            // Only a non-empty result replaces the list adapter; otherwise a
                            // dialog whose button closes this screen is shown, unless the task was
                            // cancelled or the activity is already finishing.
                            if( respValues != null && respValues.size()>0 ){
                                RecyclerView rv = keywordListRecycleView;
                                SearchRecycleAdapter searchRecycleAdapter = new SearchRecycleAdapter(respValues);
                                rv.setAdapter(searchRecycleAdapter);
                            }else {
                                if( !isCancelled() ){
                                    if (ExpertKeywordMainActivity.this != null && !ExpertKeywordMainActivity.this.isFinishing()) {
                                        new AlertDialog
                                                .Builder(ExpertKeywordMainActivity.this)
                                                .setTitle("查無關鍵字關聯醫師")
                                                .setMessage(query+"很抱歉！查無此關鍵字關聯醫師！")
                                                .setIcon(android.R.drawable.ic_dialog_alert)
                                                .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        ExpertKeywordMainActivity.this.finish();
                                                    }
                                                })
                                                .create()
                                                .show();
                                    }
                                }
                            }
                            // Runs on both branches, so the busy dialog closes whether or not
                            // matches were found.
                            myDialog.dismiss();
                        }
                    };
                    progressDialogTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    // Returning true tells the SearchView the submit was handled; the offline
                    // branch falls through to false after showing a dialog that closes the screen
                    // when confirmed.
                    return true;
                }else{
                    LabelFormatUtils.setTitleMessageIcon(
                            new AlertDialog
                                    .Builder(ExpertKeywordMainActivity.this)
                            ,"網路連線異常","網路連線異常，請確認網路連線後重新啟動"
                            ,android.R.drawable.ic_dialog_alert
                    ).setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ExpertKeywordMainActivity.this.finish();
                                }
                            })
                            .create()
                            .show();
                }

                return false;
            }
        });
        webExecutor = new WebAsyncExecutor();
        // Checking the version of Adnroid for handling Permission Denied.
        mPhoneNumber = Settings.Secure.getString(
                this.getContentResolver(),
                Settings.Secure.ANDROID_ID
        );
        // The telephony fallback only runs below API 29 and only when ANDROID_ID is empty; a
        // SecurityException from a missing phone permission is swallowed and mPhoneNumber keeps
        // its earlier value.
        if( Build.VERSION.SDK_INT < 29 && (null==mPhoneNumber || mPhoneNumber.length()<=0) ){
            try{
                TelephonyManager telephonyManager = (TelephonyManager) getSystemService(this.TELEPHONY_SERVICE);
                mPhoneNumber = null!=telephonyManager
                               && null!=telephonyManager.getDeviceId() && telephonyManager.getDeviceId().length()>0 ?
                               telephonyManager.getDeviceId():
                               Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
            }catch (SecurityException securityException){

            }
        }

        //for handling promitable button with voice of keywords.
        ImageView micButton = findViewById(R.id.ExpertKeywordSpeakButton);
        // The microphone is still wired up without this permission; the request result is only
        // reported through onPermissionEntry.
        if( ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED ) {
            // display the permission-changed dialog
            requestPermissionLauncher.launch(
                    new String[]{Manifest.permission.RECORD_AUDIO}
            );
        }
        // Drives the search from recognized speech: it clears the query when speech begins,
        // restores the idle icon when speech ends, and submits the first recognition candidate.
        class speechRecognitionListener implements RecognitionListener {
            @Override
            public void onReadyForSpeech(Bundle params) {
            }

            @Override
            public void onBeginningOfSpeech() {
                queryMainSearchView.setQuery("",false);
            }

            @Override
            public void onRmsChanged(float v) {

            }

            @Override
            public void onBufferReceived(byte[] bytes) {

            }

            @Override
            public void onEndOfSpeech() {
                micButton.setImageResource(R.mipmap.microphone);
            }

            @Override
            public void onError(int i) {

            }

            @Override
            public void onResults(Bundle result) {
                micButton.setImageResource(R.mipmap.microphone);
                ArrayList<String> dataList = result.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                // Takes the first candidate of the results list, which the recognizer returns as
                // its best guess.
                keyword = dataList.get(0);
                if(null!=keyword && keyword.length()>0 ){
                    // Logs the recognized keyword to the service along with the device identifier;
                    // the keyword is concatenated into the query string without URL encoding.
                    webExecutor.post("https://m.hospital.example:6443/MobileWeb/gcm/appfunlog?functionname=語音辨識_醫師專長&phonetype=Android&phonenum="+mPhoneNumber+"&itemname=keyword&itemvalue="+keyword,null);
                    // firebase analytics to track the item when it was selected.
                    Bundle param1 = new Bundle();
                    param1.putString(FirebaseAnalytics.Param.ITEM_ID, "ExpertKeywordMainActivity.QueryMainSearchView");
                    param1.putString(FirebaseAnalytics.Param.ITEM_NAME, "語音辨識_醫師專長");
                    param1.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "text/plain");
                    firebaseAnalytics.logEvent( FirebaseAnalytics.Event.SELECT_CONTENT, param1);
                    // firebase analytics to track what voice-to-text argument was.
                    Bundle speechBundle = new Bundle();
                    speechBundle.putString("event_name","語音辨識_醫師專長");
                    speechBundle.putString("functionname","語音辨識_醫師專長");
                    speechBundle.putString("keyword",keyword);
                    firebaseAnalytics.logEvent( "speech_recognition",speechBundle );

                    // Passing true submits the query, so this runs onQueryTextSubmit and starts a
                    // keyword search just like a typed query.
                    queryMainSearchView.setQuery( keyword,true );
                }
            }

            @Override
            public void onPartialResults(Bundle bundle) {

            }

            @Override
            public void onEvent(int i, Bundle bundle) {

            }
        };
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
        Intent speechRecognizerIntent =new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());

        speechRecognizer.setRecognitionListener(new speechRecognitionListener());

        // Acts as push-to-talk: pressing shows the active icon and starts listening, and releasing
        // stops listening so the recognizer produces results. Returning false leaves the touch
        // event unconsumed.
        micButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if( event.getAction()== MotionEvent.ACTION_UP ){
                    speechRecognizer.stopListening();
                }
                if( event.getAction()==MotionEvent.ACTION_DOWN ) {
                    micButton.setImageResource(R.mipmap.microphoneg);
                    speechRecognizer.startListening(speechRecognizerIntent);
                }
                return false;
            }
        });

        keywordListRecycleView = findViewById(R.id.keywordListRecycleView);

        final int FIRST_COL = 1;
        // Orientation 1 is the vertical constant, the same value set again on the next line; false
        // keeps items in normal, not reversed, order.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, FIRST_COL, false);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        keywordListRecycleView.setLayoutManager(linearLayoutManager);
        // A keyword from the Intent or saved state is submitted straight away, which skips loading
        // the keyword directory.
        if( null!=keyword && keyword.length()>0 ){
            queryMainSearchView.setQuery(
                    keyword
                    ,true
            );
        }else{
            // initialized the organized array list of Topic and Expertise.
            final ArrayList<ParentItem> topicListsContainer = new ArrayList<ParentItem>();
            try {
                if(isOnline()){
                    // Posts with no query parameter and parses the returned string here, while
                    // onCreate is still running, to get every department and keyword pair.
                    String respResult = webExecutor.post("https://m.hospital.example:6443/MobileWeb/expertfind",null);
                    if(null!=respResult && respResult.length()>0) {
                        JSONArray respJSONArray = new JSONObject(respResult).getJSONArray("RECORDS");
                        String tmp;
                        final Map<String, ArrayList<String>> topMap = new HashMap<String, ArrayList<String>>();
                        for (int idx = 0; idx < respJSONArray.length(); idx++) {
                            if (respJSONArray.length() > 0) {
                                // Department names are normalized before grouping: two department
                                // prefixes are removed and one long name is shortened, so records
                                // that differ only in those parts land in the same group.
                                tmp = respJSONArray.getJSONObject(idx).get("DEP").toString()
                                        .replaceAll("內科部", "")
                                        .replaceAll("外科部", "")
                                        .replaceAll("臨床毒物與職業醫學科", "臨床毒物科")
                                ;
                                if (!topMap.containsKey(tmp)) {
                                    topMap.put(tmp, new ArrayList<String>());
                                }
                                topMap.get(tmp).add(
                                        respJSONArray.getJSONObject(idx).get("KEYWORD").toString()
                                );
                            }
                        }
                        // Groups follow HashMap iteration order, not response order, while
                        // keywords inside a group keep the response's order; each title is the
                        // department name plus a fixed suffix.
                        for (String topic : topMap.keySet()) {
                            ArrayList<String> dataList = new ArrayList<String>();
                            for (String asc : topMap.get(topic)) {
                                dataList.add(asc);
                            }
                            topicListsContainer.add(
                                    new ParentItem(topic + "關鍵字", dataList)
                            );
                        }
                    }
                }else{
                    new AlertDialog
                            .Builder( this )
                            .setTitle("網路連線異常")
                            .setMessage("網路連線異常，請確認網路連線後重新啟動")
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton(
                                    "確定",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            ExpertKeywordMainActivity.this.finish();
                                        }
                                    }
                            )
                            .create()
                            .show();
                }
            }catch( JSONException jsonException ){
                jsonException.printStackTrace();
            }
            //set the expandable recycle view
            ExpandableRecyclerViewAdapter expandableRecyclerViewAdapter = new ExpandableRecyclerViewAdapter(topicListsContainer);
            keywordListRecycleView.setAdapter(expandableRecyclerViewAdapter);
        }


        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this
                ,drawer
                ,mtoolbar
                ,R.string.navigation_drawer_open
                ,R.string.navigation_drawer_close
        );
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        // oauthParcelable is read from the Intent first, so the listener receives the login data.
        oauthParcelable = (OAuthParcelable) this.getIntent().getParcelableExtra("oauthParcelable");
        navigationViewOnNavigationItemSelectedListener = new MainNavigationViewOnNavigationItemSelectedListener(this,hospital,this.oauthParcelable);
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(navigationViewOnNavigationItemSelectedListener);
        // Matched ignoring case: "quavivel" shows five drawer items, "vhct" and "gandau" show only
        // the two finance items, any other value hides all six, and the drug-alarm switch is
        // hidden in every case.
        if("quavivel".equalsIgnoreCase(hospital)){
            navigationView.getMenu().findItem(R.id.nav_expertise).setVisible(true);
            navigationView.getMenu().findItem(R.id.nav_share).setVisible(true);
            navigationView.getMenu().findItem(R.id.financeInfo).setVisible(true);
            navigationView.getMenu().findItem(R.id.financePayList).setVisible(true);
            navigationView.getMenu().findItem(R.id.nav_surgery).setVisible(true);
            navigationView.getMenu().findItem(R.id.switch_menu_drugalarm).setVisible(false);
        }else if("vhct".equalsIgnoreCase(hospital)){
            navigationView.getMenu().findItem(R.id.nav_expertise).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_share).setVisible(false);
            navigationView.getMenu().findItem(R.id.financeInfo).setVisible(true);
            navigationView.getMenu().findItem(R.id.financePayList).setVisible(true);
            navigationView.getMenu().findItem(R.id.nav_surgery).setVisible(false);
            navigationView.getMenu().findItem(R.id.switch_menu_drugalarm).setVisible(false);
        }else if("gandau".equalsIgnoreCase(hospital)){
            navigationView.getMenu().findItem(R.id.nav_expertise).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_share).setVisible(false);
            navigationView.getMenu().findItem(R.id.financeInfo).setVisible(true);
            navigationView.getMenu().findItem(R.id.financePayList).setVisible(true);
            navigationView.getMenu().findItem(R.id.nav_surgery).setVisible(false);
            navigationView.getMenu().findItem(R.id.switch_menu_drugalarm).setVisible(false);
        }else {
            navigationView.getMenu().findItem(R.id.nav_expertise).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_share).setVisible(false);
            navigationView.getMenu().findItem(R.id.financeInfo).setVisible(false);
            navigationView.getMenu().findItem(R.id.financePayList).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_surgery).setVisible(false);
            navigationView.getMenu().findItem(R.id.switch_menu_drugalarm).setVisible(false);
        }
        oauthParcelable = (OAuthParcelable) this.getIntent().getParcelableExtra("oauthParcelable");
        TextView textLoginView = (TextView) (this.navigationView.getHeaderView(0)).findViewById(R.id.textLoginView);
        if (oauthParcelable != null && oauthParcelable.getUsername() != null &&  oauthParcelable.getUsername().length() > 0) {
            StringBuilder sb = new StringBuilder();
            String userinfo = "";
            // An email-style account (with "@" after the first character) is shown as is, accounts
            // of 7 or more characters are masked, using 0 and 3 for the head and 7 for the tail,
            // and shorter ones are shown unmasked.
            if (oauthParcelable.getUsername().indexOf("@") > 0) {
                userinfo = oauthParcelable.getUsername();
            } else if (oauthParcelable.getUsername().length() >= 7) {
                StringBuilder maskAccountSb = new StringBuilder();
                LabelFormatUtils.appendMaskedHead(
                        oauthParcelable,
                        0,
                        3,
                        maskAccountSb,
                        "●●●●"
                );
                userinfo = LabelFormatUtils.appendTailToString(
                        oauthParcelable,
                        7,
                        maskAccountSb
                );
            } else {
                userinfo = oauthParcelable.getUsername();
            }
            // A positive sequence number is zero-padded to five digits inside the logout label, so
            // 42 becomes "00042"; zero or less adds only the closing bracket.
            LabelFormatUtils.appendAndSetText(
                    sb.append(userinfo),
                    oauthParcelable.getSeqNo() > 0 ? "\n會員登出(編號".concat(String.format("%05d", oauthParcelable.getSeqNo())) : "",
                    ")",
                    textLoginView
            );
        } else {
            textLoginView.setText("網路會員登入");
        }
        // Cancels any running search before closing, so its onCancelled dismisses the busy dialog
        // instead of posting results to a finished screen.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if( null!=ExpertKeywordMainActivity.this.progressDialogTask ){
                    ExpertKeywordMainActivity.this.progressDialogTask.cancel(true);
                }
                ExpertKeywordMainActivity.this.finish();
            }
        });
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.expert_keyword_main, menu);
        // MenuBuilder is the AppCompat menu type; enabling optional icons makes icons show for
        // items placed in the overflow menu.
        if ( menu instanceof MenuBuilder ){
            ((MenuBuilder)menu).setOptionalIconsVisible(true);
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleanup: the web executor is closed, a running search is cancelled, and the recognizer
        // is destroyed to release its connection to the speech service.
        webExecutor.close();
        if( null!=progressDialogTask ){
            progressDialogTask.cancel(true);
        }
        if( null!=speechRecognizer ){
            speechRecognizer.destroy();
        }
    }

    /**
     * Reports true when the active network is connected or connecting, and false when there is no
     * active network. A network that is still connecting counts as online, so a request can still
     * fail after this check passes.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(this.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if( savedInstanceState != null ){
            hospital = savedInstanceState.getString("hospital");
            keyword = savedInstanceState.getString("keyword");
            kwRespResult = savedInstanceState.getString("kwRespResult");
        }
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if( outState != null ){
            outState.putString("hospital",hospital);
            outState.putString("keyword", keyword);
            outState.putString("kwRespResult", kwRespResult);
        }
    }

    /**
     * Shows the rows from getDocfromKeyWordByURL as doctor cards; a tap opens
     * ExpertKeywordResultActivity.
     */
    public class SearchRecycleAdapter extends RecyclerView.Adapter<SearchRecycleAdapter.ViewHolder>{
        private List<String[]> mData;
        private String[] regClasses;

        public SearchRecycleAdapter(List<String[]> dataList){
            Resources res = getResources();
            // Resolves the array resource by name at runtime. getIdentifier returns 0 when no
            // "queryMainGroup_" array exists for the current hospital, and getStringArray then
            // throws Resources.NotFoundException.
            String selectedQueryMainGroup = "queryMainGroup_"+hospital;
            int resId1 = res.getIdentifier(selectedQueryMainGroup,"array","tw.com.quariren.QUAVIVEL");
            regClasses = getResources().getStringArray(resId1);
            mData=dataList;
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }
        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            final String[] respRecord = this.mData.get(position);
            // Each text field is trimmed before display, but the click handler passes the
            // untrimmed values.
            holder.docDeptTextView.setText(mData.get(position)[0].trim());
            holder.docNameTextView.setText(mData.get(position)[1].trim());
            holder.docTitleTextView.setText(mData.get(position)[2].trim());
            byte[]      encodeByte;
            // Turns the Base64 photo text into bytes. If the bytes are not a decodable image,
            // decodeByteArray returns null and the image view is left empty.
            encodeByte = Base64.decode(mData.get(position)[3].trim(), Base64.DEFAULT);
            Bitmap bitmap;
            bitmap = BitmapFactory.decodeByteArray(encodeByte,0, encodeByte.length);
            holder.docPhotoImgView.setImageBitmap(bitmap);
            //pass the result to ExpertKeywordResultActivity
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The row is looked up from the holder's current adapter position at tap time,
                    // not from the position captured at bind time, so it matches the row that was
                    // actually tapped.
                    String[] respRecord = SearchRecycleAdapter.this.mData.get(holder.getAdapterPosition());
                    Bundle params = new Bundle();
                    Activity mainActivity = (Activity)ExpertKeywordMainActivity.this;
                    Intent intent = new Intent();
                    intent.setClass(
                            mainActivity
                            ,ExpertKeywordResultActivity.class
                    );
                    params.putString("hospital", hospital);
                    params.putString("docDept", respRecord[0]);
                    params.putString("guideUrl", respRecord[4]);
                    // Passes element 5, the first token matched from the doctor name, rather than
                    // the full name in element 1.
                    params.putString("docName", respRecord[5]);
                    params.putParcelable("oauthParcelable", oauthParcelable);
                    intent.putExtras(params);
                    startActivity(intent);
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Returning true consumes the long press, so it does nothing and does not also
                    // fire the click listener.
                    return true;
                }
            });
        }
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            View resultView = inflater.inflate(R.layout.query_docexpert_layout, parent, false);
            ViewHolder viewHolder = new ViewHolder(resultView);
            return viewHolder;
        }

        //ViewHolder for RecycleView use.
        public class ViewHolder extends RecyclerView.ViewHolder{
            public ImageView docPhotoImgView;
            public TextView docDeptTextView;
            public TextView docNameTextView;
            public TextView docTitleTextView;
            public ViewHolder(View view) {
                super(view);
                this.docDeptTextView = (TextView) view.findViewById(R.id.docDept);
                this.docNameTextView = (TextView) view.findViewById(R.id.resultDoc);
                this.docTitleTextView = (TextView) view.findViewById(R.id.docTitle);
                this.docPhotoImgView = (ImageView) view.findViewById(R.id.docPhoto);
            }
        }

    }
    //Expandable Recycle View Setup
    //setup the content and structure of first-level recycle view item.
    public class ParentItem extends ExpandableGroup<String>{
        /**
         * Each group is a department title with its keyword list; the expandable-list library
         * reads the children from this list.
         */
        public ParentItem(String topic, List<String> keywordList) {
            super(topic,keywordList);
        }
    }
    //ViewHolder of parent item of first-level expandable recycle view.
    public class ParentViewHolder extends GroupViewHolder {
        private TextView parentTitle;
        public ParentViewHolder(View itemView) {
            super(itemView);
            parentTitle = itemView.findViewById(R.id.topic);
        }
        public void setParentTitle(ExpandableGroup parentTitle) {
            this.parentTitle.setText(parentTitle.getTitle());
            // Colors only the three specific session titles; other titles, including the
            // department keyword groups, keep the layout's background.
            if( "上午診".equalsIgnoreCase( parentTitle.getTitle() ) ){
                this.parentTitle.setBackgroundColor(Color.parseColor("#9CCF91"));
            }else if( "下午診".equalsIgnoreCase( parentTitle.getTitle() ) ){
                this.parentTitle.setBackgroundColor(Color.parseColor("#F6CB99"));
            }else if( "夜間診".equalsIgnoreCase( parentTitle.getTitle() ) ){
                this.parentTitle.setBackgroundColor(Color.parseColor("#F8CCCC"));
            }
        }
    }
    //ViewHolder of child item of first-level expandable recycle view.
    public class ChildViewHolder extends com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder {
        private TextView keywordView;
        public ChildViewHolder(View itemView) {
            super(itemView);
            keywordView = (TextView) itemView.findViewById(R.id.menuName);
        }
        public void onBind(String keyword){
            keywordView.setText(keyword);
        }
    }
    //Implementation to convert objects from ParentListItem and ItemViewHolder to list items in ExpandableRecyclerAsapter.
    public class ExpandableRecyclerViewAdapter extends com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter<ParentViewHolder,ChildViewHolder> {
        public ExpandableRecyclerViewAdapter(List<? extends ExpandableGroup> parentItemList) {
            super(parentItemList);
        }

        @Override
        public ParentViewHolder onCreateGroupViewHolder(ViewGroup parentViewGroup, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parentViewGroup.getContext());
            View view = inflater.inflate(
                    R.layout.progress_sect_itemtopiclayout
                    ,parentViewGroup
                    ,false
            );
            return new ParentViewHolder(view);
        }

        @Override
        public ChildViewHolder onCreateChildViewHolder(ViewGroup childViewGroup, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(childViewGroup.getContext());
            View view = inflater.inflate(
                    R.layout.progress_sect_itemmenunamelayout
                    ,childViewGroup
                    ,false
            );
            //Attached the OnClickListener to child menu item.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TextView keywordTextView = view.findViewById(R.id.menuName);
                    SearchView queryMainSearchView = (SearchView) findViewById(R.id.queryMainSearchView);
                    queryMainSearchView.setQuery(keywordTextView.getText(),true);
                }
            });
            return new ChildViewHolder(view);
        }

        @Override
        public void onBindChildViewHolder(ChildViewHolder childViewHolder, int groupPosition, ExpandableGroup parentListItem, int childPosition) {
            // The cast holds because every ParentItem built in onCreate holds String keywords.
            String keyword = (String) parentListItem.getItems().get(childPosition);
            childViewHolder.onBind(keyword);
        }

        @Override
        public void onBindGroupViewHolder(ParentViewHolder parentViewHolder, int groupPosition, ExpandableGroup parentListItem) {
            parentViewHolder.setParentTitle(parentListItem);
        }
    }



}
