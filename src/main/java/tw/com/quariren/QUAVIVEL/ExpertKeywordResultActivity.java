/*
 * Shows one doctor's profile (name, degree, experience, expertise, license and photo) from a JSON
 * reply, and turns the two buttons on the screen into shortcuts to a registration query for that
 * doctor. onCreate either posts to a MobileWeb path built from guideUrl or reuses a respResult
 * restored from saved state. In both cases the JSON reaches the main-looper handler inside a
 * Message whose arg1 is 1, and the handler fills the views and builds the button listeners. Each
 * button fills a QueryRegParcelable and either hands it back to a calling QueryMainSearchActivity
 * as a result or starts QueryRegMainActivity, then finishes. The drawer menu opens other screens
 * with a bundle carrying hospital and oauthParcelable.
 */
package tw.com.quariren.QUAVIVEL;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.quariren.QUAVIVEL.banner.RegNoteMsg;
import tw.com.quariren.QUAVIVEL.oauth.OAuthParcelable;
import tw.com.quariren.QUAVIVEL.om.QueryRegParcelable;
import tw.com.quariren.QUAVIVEL.rx.service.WebAsyncExecutor;


/**
 * Serves as its own drawer item listener; onCreate registers it on nav_view.
 */
public class ExpertKeywordResultActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Chooses the executor settings, the drawer items shown and the queryMainGroup string array
     * used. onCreate replaces this default with the saved or intent value, then restores it if
     * that value is null.
     */
    private String hospital = "quavivel";
    /**
     * Path appended to the MobileWeb base address for the POST in onCreate.
     */
    private String guideUrl;
    /**
     * Section code from the launcher. When null or empty, the handler uses the response's REGSECT
     * instead.
     */
    private String sectCode;
    /**
     * Department name from the launcher. When null or empty, the handler uses REGSECTNAME instead.
     */
    private String docDept;
    /**
     * Used as REGDOCNAME whenever a record has no REGDOCNAME, and when RECORDS is empty.
     */
    private String docName;
    /**
     * Raw JSON body of the reply. A non-empty value here makes onCreate skip the network request,
     * which is how a recreated activity avoids a second POST.
     */
    private String respResult;

    private TextView docNameTv;
    private TextView docDegreeTv;
    private TextView docExperienceTv;
    private TextView docExpertTv;
    private TextView docLicenseTv;
    private ImageView docPhotoImgView;

    /**
     * Bound to the main looper, so view updates in handleMessage run on the UI thread whichever
     * thread sends the message.
     */
    private Handler handler;
    private WebAsyncExecutor webExecutor;
    /**
     * Read from the intent in onCreate and forwarded in every outgoing bundle. It is not part of
     * the saved instance state.
     */
    private OAuthParcelable oauthParcelable;

    /**
     * The order matters here. The handler is built before either branch can send it a message, and
     * the views are looked up after. That is still in time because handleMessage runs on this same
     * main thread only after onCreate returns.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expert_keyword_result);

        Toolbar toolbar = this.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Only the saved-state branch restores respResult. After a fresh launch it stays null, so
        // a request is made. A fresh launch needs intent extras, because getExtras() is
        // dereferenced straight away.
        if (savedInstanceState != null) {
            hospital = savedInstanceState.getString("hospital");
            guideUrl = savedInstanceState.getString("guideUrl");
            docDept = savedInstanceState.getString("docDept");
            docName = savedInstanceState.getString("docName");
            sectCode = savedInstanceState.getString("sectCode");
            respResult = savedInstanceState.getString("respResult");
        } else {
            Bundle bundle = this.getIntent().getExtras();
            hospital = bundle.getString("hospital");
            guideUrl = bundle.getString("guideUrl");
            docDept = bundle.getString("docDept");
            docName = bundle.getString("docName");
            sectCode = bundle.getString("sectCode");
        }

        // A missing hospital extra falls back to quavivel, so the later equalsIgnoreCase checks and
        // resource lookups always have a value.
        if (hospital == null) {
            hospital = "quavivel";
        }

        this.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Any message other than arg1 == 1 is ignored.
                if (msg.arg1 == 1) {
                    Bundle b = msg.getData();
                    try {
                        // The bundle value wins, and the respResult field is the fallback. A reply
                        // without a top-level DOCID makes get() throw JSONException, which skips
                        // all view and button setup below.
                        JSONObject jsObjRec = new JSONObject(b.getString("respResult", respResult));
                        String REGDOCNAME = docName;
                        String REGSECT = "";
                        String REGSECTNAME = "";
                        String REGDATE = "";
                        String REGROOM = "";
                        String DOCID = jsObjRec.get("DOCID").toString();
                        String 學歷 = "";
                        byte[] 圖片 = null;
                        String 經歷 = "";
                        String 醫療專長 = "";
                        String 證照 = "";
                        String 醫師 = "";

                        // Every record overwrites the same locals, so with several records the
                        // last one decides every field. With an empty RECORDS array the defaults
                        // stay: REGDOCNAME is docName and the rest are empty or null, so the
                        // buttons get listeners that do nothing.
                        JSONArray jsArrayREC = jsObjRec.getJSONArray("RECORDS");
                        for (int i=0; i<jsArrayREC.length(); i++) {
                            if (jsArrayREC.length() > 0) {
                                REGDATE = jsArrayREC.getJSONObject(i).has("REGDATE") ? jsArrayREC.getJSONObject(i).get("REGDATE").toString() : "";
                                REGSECT = jsArrayREC.getJSONObject(i).has("REGSECT") ? jsArrayREC.getJSONObject(i).get("REGSECT").toString() : "";
                                REGSECTNAME = jsArrayREC.getJSONObject(i).has("REGSECTNAME") ? jsArrayREC.getJSONObject(i).get("REGSECTNAME").toString() : "";
                                REGROOM = jsArrayREC.getJSONObject(i).has("REGROOM") ? jsArrayREC.getJSONObject(i).get("REGROOM").toString() : "";
                                REGDOCNAME = jsArrayREC.getJSONObject(i).has("REGDOCNAME") ? jsArrayREC.getJSONObject(i).get("REGDOCNAME").toString() : docName;
                                醫師 = jsArrayREC.getJSONObject(i).has("醫師") ? jsArrayREC.getJSONObject(i).get("醫師").toString() : "";
                                // Full-width commas become line breaks, so "A，B" shows as two
                                // lines.
                                學歷 = jsArrayREC.getJSONObject(i).has("學歷") ? jsArrayREC.getJSONObject(i).get("學歷").toString().replace("，","\n") : "";
                                if (jsArrayREC.getJSONObject(i).has("IMAGEBASE64")) {
                                    String imageBase64 = jsArrayREC.getJSONObject(i).get("IMAGEBASE64").toString();
                                }
                                // A record without IMAGEBASE64 leaves the photo null. The string
                                // is decoded as base64 without padding.
                                圖片 = jsArrayREC.getJSONObject(i).has("IMAGEBASE64") ? android.util.Base64.decode(jsArrayREC.getJSONObject(i).get("IMAGEBASE64").toString(), android.util.Base64.NO_PADDING) : null;
                                // Each "- " becomes "\n-", and the next line drops the leading
                                // character. For example, "- X- Y" becomes "\n-X\n-Y" and then
                                // "-X\n-Y".
                                經歷 = jsArrayREC.getJSONObject(i).has("經歷") ? jsArrayREC.getJSONObject(i).get("經歷").toString().replace("- ","\n-") : "";
                                // The length guard leaves values of zero or one character
                                // untouched.
                                if (經歷.length() > 1) 經歷 = 經歷.substring(1, 經歷.length());
                                醫療專長 = jsArrayREC.getJSONObject(i).has("醫療專長") ? jsArrayREC.getJSONObject(i).get("醫療專長").toString() : "";
                                證照 = jsArrayREC.getJSONObject(i).has("證照") ? jsArrayREC.getJSONObject(i).get("證照").toString() : "";
                            }
                        }
                        // The name view shows the record's 醫師 value, not the docName passed in. If
                        // no record has that key, the name view is blank.
                        getDocNameTv().setText(醫師);
                        getDocDegreeTv().setText(學歷);;
                        getDocExperienceTv().setText(經歷);
                        getDocExpertTv().setText(醫療專長);
                        getDocLicenseTv().setText(證照);
                        // BitmapFactory.decodeByteArray returns null for bytes it cannot decode,
                        // and setImageBitmap(null) then leaves the view without an image.
                        if (圖片 != null) {
                            Bitmap bitmap = BitmapFactory.decodeByteArray(圖片, 0, 圖片.length);
                            getDocPhotoImgView().setImageBitmap(bitmap);
                        }

                        // Launcher values win over the response when they are non-empty. For
                        // example, if sectCode is "" and REGSECT is "123", mSectCode becomes
                        // "123".
                        String mSectCode = (getSectCode() == null || getSectCode().length() <= 0) ? REGSECT : getSectCode();
                        String mDocDept = (getDocDept() == null || getDocDept().length() <= 0) ? REGSECTNAME : getDocDept();
                        // The date is sent only when a room is known. An empty REGROOM gives an
                        // empty date string, and setRegDate then receives 0.
                        String mRegDATE = (REGROOM == null || REGROOM.length() <= 0) ? "" : REGDATE;

                        Button regAgainDocBtn = ExpertKeywordResultActivity.this.findViewById(R.id.BtnRegInDoc);
                        Button regFirstDocBtn = ExpertKeywordResultActivity.this.findViewById(R.id.BtnRegInDocfirst);
                        // Without both REGDATE and REGSECT, the buttons keep their layout labels
                        // and get listeners that do nothing.
                        if (REGDATE == null || REGDATE.length() <= 0 || REGSECT == null || REGSECT.length() <= 0) {
                            regAgainDocBtn.setOnClickListener(new View.OnClickListener(){
                                @Override
                                public void onClick(View v) {
                                }});
                            regFirstDocBtn.setOnClickListener(new View.OnClickListener(){
                                @Override
                                public void onClick(View v) {
                                }});

                        } else {
                            // The label depends only on REGDOCNAME and REGROOM being present. The
                            // click listener attached below is the same whichever label is shown.
                            if (REGDOCNAME != null && REGDOCNAME.length() > 0 && REGROOM != null && REGROOM.length() > 0)
                                regAgainDocBtn.setText("複 診 掛 號");
                            else
                                regAgainDocBtn.setText("額            滿");

                            // Final copies of the loop results, so the anonymous listeners below
                            // can capture them.
                            final String fRegDocName = REGDOCNAME;
                            final String fDocId = DOCID;
                            final String fRegRoom = REGROOM;
                            final String fRegSect = mSectCode;
                            final String fRegSectName = mDocDept;
                            final String fRegDate = mRegDATE;
                            regAgainDocBtn.setOnClickListener(new View.OnClickListener(){
                                @Override
                                public void onClick(View v) {

                                    // A new formatter is created on every click. It reads fRegDate
                                    // as a yyyyMMdd day at GMT+8 and gives that midnight as epoch
                                    // milliseconds.
                                    DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
                                    dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));

                                    Resources resources = v.getContext().getResources();

                                    QueryRegParcelable queryRegParcelable = new QueryRegParcelable();

                                    // For quavivel the re-visit button selects group index 1. Other
                                    // hospitals always use index 0.
                                    if ("quavivel".equalsIgnoreCase(getHospital())) {
                                        queryRegParcelable.setRegClassNo(1);
                                        String[] queryMainGroup = resources.getStringArray(R.array.queryMainGroup_quavivel);
                                        queryRegParcelable.setRegClassName(queryMainGroup[1]);
                                    } else {
                                        queryRegParcelable.setRegClassNo(0);
                                        // Looks up an array resource named "queryMainGroup_" plus
                                        // the hospital. If no such array exists, getIdentifier
                                        // returns 0 and getStringArray throws
                                        // Resources.NotFoundException. Every hospital value that
                                        // reaches this line therefore needs a matching array.
                                        int currentStrArrayId = resources.getIdentifier("queryMainGroup_" + getHospital(), "array", "tw.com.quariren.QUAVIVEL");
                                        String[] queryMainGroup = resources.getStringArray(currentStrArrayId);
                                        queryRegParcelable.setRegClassName(queryMainGroup[0]);
                                    }

                                    // A three-digit section code is expanded into its 0/1/2-prefixed variants
                                    String modSectCode = fRegSect;
                                    // For example, "123" becomes "023,123,223". A code that is not
                                    // exactly three digits, such as "0123", is passed on
                                    // unchanged.
                                    if (fRegSect.matches("\\d{3}")) {
                                        modSectCode = new StringBuilder("0").append(fRegSect.substring(1)).append(",1").append(fRegSect.substring(1)).append(",2").append(fRegSect.substring(1)).toString();
                                    }
                                    queryRegParcelable.setSectCode(modSectCode);
                                    queryRegParcelable.setSectName(fRegSectName);
                                    queryRegParcelable.setRoom(fRegRoom);
                                    queryRegParcelable.setDoctor(fRegDocName);
                                    queryRegParcelable.setDocId(fDocId);
                                    queryRegParcelable.setSearchDoc(fRegDocName);
                                    queryRegParcelable.setSearchWord(fRegDocName);
                                    // The unexpanded code is kept here, next to the expanded list
                                    // in sectCode.
                                    queryRegParcelable.setRegSectCode(fRegSect);
                                    queryRegParcelable.setRegSectName(fRegSectName);
                                    try {
                                        // On a ParseException the trace is printed and setRegDate
                                        // is skipped, while RegStrDate below still gets the raw
                                        // string.
                                        queryRegParcelable.setRegDate((fRegDate == null || fRegDate.length() <= 0) ? 0 :  dateFormat.parse(fRegDate).getTime());
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                    queryRegParcelable.setRegStrDate(fRegDate);

                                    // getCallingActivity() is non-null only when this screen was
                                    // started for a result. In that case the result goes back by
                                    // adding to this activity's own intent extras, and finish()
                                    // below delivers it with RESULT_OK.
                                    if (getCallingActivity() != null && QueryMainSearchActivity.class.getName().equalsIgnoreCase(getCallingActivity().getClassName())) {
                                        Intent upsIntent = getIntent();
                                        Bundle upsBundle = upsIntent.getExtras();
                                        upsBundle.putString("hospital", getHospital());
                                        upsBundle.putParcelable("QueryRegParcelable", queryRegParcelable);
                                        upsBundle.putString("regagainDOC", fRegDocName);
                                        upsBundle.putParcelable("oauthParcelable", getOauthParcelable());
                                        upsIntent.putExtras(upsBundle);

                                        setResult(RESULT_OK, upsIntent);
                                    } else {
                                        Intent intent = new Intent(v.getContext(), QueryRegMainActivity.class);
                                        Bundle upsBundle = new Bundle();
                                        upsBundle.putString("hospital", getHospital());
                                        upsBundle.putParcelable("QueryRegParcelable", queryRegParcelable);
                                        upsBundle.putString("regagainDOC", fRegDocName);
                                        upsBundle.putParcelable("oauthParcelable", getOauthParcelable());

                                        // REORDER_TO_FRONT brings an existing QueryRegMainActivity
                                        // in the task forward rather than stacking a new one.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                        intent.putExtras(upsBundle);

                                        startActivity(intent);
                                    }

                                    // This runs on both paths. On the result path it is also what
                                    // hands RESULT_OK and the extras back to the caller.
                                    finish();
                                }});

                            // The first-visit listener matches the one above except in the class
                            // index it sets for quavivel.
                            regFirstDocBtn.setText("初 診 掛 號");
                            regFirstDocBtn.setOnClickListener(new View.OnClickListener(){
                                @Override
                                public void onClick(View v) {

                                    DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
                                    dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));

                                    Resources resources = v.getContext().getResources();

                                    QueryRegParcelable queryRegParcelable = new QueryRegParcelable();

                                    // Both branches set class index 0. quavivel takes its fixed
                                    // array, and every other hospital goes through the same name
                                    // lookup, with the same resource requirement, as the listener
                                    // above.
                                    if ("quavivel".equalsIgnoreCase(getHospital())) {
                                        queryRegParcelable.setRegClassNo(0);
                                        String[] queryMainGroup = resources.getStringArray(R.array.queryMainGroup_quavivel);
                                        queryRegParcelable.setRegClassName(queryMainGroup[0]);
                                    } else {
                                        queryRegParcelable.setRegClassNo(0);
                                        int currentStrArrayId = resources.getIdentifier("queryMainGroup_" + getHospital(), "array", "tw.com.quariren.QUAVIVEL");
                                        String[] queryMainGroup = resources.getStringArray(currentStrArrayId);
                                        queryRegParcelable.setRegClassName(queryMainGroup[0]);
                                    }

                                    // A three-digit section code is expanded into its 0/1/2-prefixed variants
                                    String modSectCode = fRegSect;
                                    if (fRegSect.matches("\\d{3}")) {
                                        modSectCode = new StringBuilder("0").append(fRegSect.substring(1)).append(",1").append(fRegSect.substring(1)).append(",2").append(fRegSect.substring(1)).toString();
                                    }
                                    queryRegParcelable.setSectCode(modSectCode);
                                    queryRegParcelable.setSectName(fRegSectName);
                                    queryRegParcelable.setRoom(fRegRoom);
                                    queryRegParcelable.setDoctor(fRegDocName);
                                    queryRegParcelable.setDocId(fDocId);
                                    queryRegParcelable.setSearchDoc(fRegDocName);
                                    queryRegParcelable.setSearchWord(fRegDocName);
                                    queryRegParcelable.setRegSectCode(fRegSect);
                                    queryRegParcelable.setRegSectName(fRegSectName);
                                    try {
                                        queryRegParcelable.setRegDate((fRegDate == null || fRegDate.length() <= 0) ? 0 :  dateFormat.parse(fRegDate).getTime());
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                    queryRegParcelable.setRegStrDate(fRegDate);

                                    // Same return-or-start choice as the listener above, with the
                                    // same extras.
                                    if (getCallingActivity() != null && QueryMainSearchActivity.class.getName().equalsIgnoreCase(getCallingActivity().getClassName())) {
                                        Intent upsIntent = getIntent();
                                        Bundle upsBundle = upsIntent.getExtras();
                                        upsBundle.putString("hospital", getHospital());
                                        upsBundle.putParcelable("QueryRegParcelable", queryRegParcelable);
                                        upsBundle.putString("regagainDOC", fRegDocName);
                                        upsBundle.putParcelable("oauthParcelable", getOauthParcelable());
                                        upsIntent.putExtras(upsBundle);

                                        setResult(RESULT_OK, upsIntent);
                                    }
                                    else {
                                        Intent intent = new Intent(v.getContext(), QueryRegMainActivity.class);
                                        Bundle upsBundle = new Bundle();
                                        upsBundle.putString("hospital", getHospital());
                                        upsBundle.putParcelable("QueryRegParcelable", queryRegParcelable);
                                        upsBundle.putString("regagainDOC", fRegDocName);
                                        upsBundle.putParcelable("oauthParcelable", getOauthParcelable());

                                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                        intent.putExtras(upsBundle);

                                        startActivity(intent);
                                    }

                                    finish();
                                }});
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        // The executor's constructor arguments depend on the hospital. vhyl, vhtt, flvh and tyvh
        // pass (15000L, 15000L, true), gandau passes (5000L, 5000L, true), and every other
        // hospital uses the no-argument constructor.
        if ("vhyl".equalsIgnoreCase(hospital) || "vhtt".equalsIgnoreCase(hospital) || "flvh".equalsIgnoreCase(hospital)) {
            webExecutor = new WebAsyncExecutor(15000L, 15000L, true);
        } else if ("tyvh".equalsIgnoreCase(hospital)) {
            webExecutor = new WebAsyncExecutor(15000L, 15000L, true);
        } else if ("gandau".equalsIgnoreCase(hospital)) {
            webExecutor = new WebAsyncExecutor(5000L, 5000L, true);
        } else {
            webExecutor = new WebAsyncExecutor();
        }

        // A non-empty cached body is sent to the handler at once. Otherwise the doctor data is
        // requested over the network.
        if (this.respResult == null || this.respResult.length() <= 0) {
            // Posts with a null body. A failure is ignored, so the views keep whatever the layout
            // shows and the buttons stay without listeners.
            webExecutor.post("https://m.hospital.example:6443/MobileWeb/" + guideUrl, null, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {}

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // peekBody(Long.MAX_VALUE) copies the whole body into a new ResponseBody
                    // without consuming the original.
                    final String respResult = response.peekBody(Long.MAX_VALUE).string();
                    // Only replies with a status below 400 and a non-empty body are used. The body
                    // is cached before the message is sent, so a later save of instance state
                    // stores it.
                    if (response.code() < 400 && respResult.length() > 0) {
                        setRespResult(respResult);

                        // The body travels in the message bundle, and handleMessage reads it on
                        // the main looper.
                        Message msg = new Message();
                        msg.arg1 = 1;
                        Bundle data = new Bundle();
                        data.putString("respResult", respResult);
                        msg.setData(data);
                        getHandler().sendMessage(msg);
                    }
                }
            });
        } else {
            // The cached path sends the same kind of message as the network path.
            Message msg = new Message();
            msg.arg1 = 1;
            Bundle data = new Bundle();
            data.putString("respResult", this.respResult);
            msg.setData(data);
            handler.sendMessage(msg);
        }

        // These lookups run after the message is sent but before it is handled, because
        // handleMessage can only run once onCreate returns on the main thread.
        docNameTv = (TextView)this.findViewById(R.id.docName);
        docDegreeTv = (TextView)this.findViewById(R.id.docDegree);
        docExperienceTv = (TextView)this.findViewById(R.id.docExperience);
        docExpertTv = (TextView)this.findViewById(R.id.docExpert);
        docLicenseTv = (TextView)this.findViewById(R.id.docLicense);
        docPhotoImgView = (ImageView) this.findViewById(R.id.docPhoto);

        DrawerLayout drawer = this.findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's navigation button to the drawer. syncState sets its icon
        // to match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = (NavigationView) this.findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Which drawer entries show depends on the hospital. Only quavivel shows expertise, share
        // and surgery, vhct and gandau show the finance items, and every other hospital hides all
        // of them.
        if ("quavivel".equalsIgnoreCase(hospital)) {
            Menu nav_Menu = navigationView.getMenu();
            nav_Menu.findItem(R.id.nav_expertise).setVisible(true);
            nav_Menu.findItem(R.id.nav_share).setVisible(true);
            nav_Menu.findItem(R.id.financeInfo).setVisible(true);
            nav_Menu.findItem(R.id.financePayList).setVisible(true);
            nav_Menu.findItem(R.id.nav_surgery).setVisible(true);
            nav_Menu.findItem(R.id.switch_menu_drugalarm).setVisible(false);
        } else if ("vhct".equalsIgnoreCase(hospital)) {
            Menu nav_Menu = navigationView.getMenu();
            nav_Menu.findItem(R.id.nav_expertise).setVisible(false);
            nav_Menu.findItem(R.id.nav_share).setVisible(false);
            nav_Menu.findItem(R.id.financeInfo).setVisible(true);
            nav_Menu.findItem(R.id.financePayList).setVisible(true);
            nav_Menu.findItem(R.id.nav_surgery).setVisible(false);
            nav_Menu.findItem(R.id.switch_menu_drugalarm).setVisible(false);
        } else if ("gandau".equalsIgnoreCase(hospital)) {
            Menu nav_Menu = navigationView.getMenu();
            nav_Menu.findItem(R.id.nav_expertise).setVisible(false);
            nav_Menu.findItem(R.id.nav_share).setVisible(false);
            nav_Menu.findItem(R.id.financeInfo).setVisible(true);
            nav_Menu.findItem(R.id.financePayList).setVisible(true);
            nav_Menu.findItem(R.id.nav_surgery).setVisible(false);
            nav_Menu.findItem(R.id.switch_menu_drugalarm).setVisible(false);
        } else {
            Menu nav_Menu = navigationView.getMenu();
            nav_Menu.findItem(R.id.nav_expertise).setVisible(false);
            nav_Menu.findItem(R.id.nav_share).setVisible(false);
            nav_Menu.findItem(R.id.financeInfo).setVisible(false);
            nav_Menu.findItem(R.id.financePayList).setVisible(false);
            nav_Menu.findItem(R.id.nav_surgery).setVisible(false);
            nav_Menu.findItem(R.id.switch_menu_drugalarm).setVisible(false);
        }

        // This is always read from the intent, even on recreation, because onSaveInstanceState
        // does not store it.
        oauthParcelable = getIntent().getParcelableExtra("oauthParcelable");
        TextView textView = (TextView) navigationView.getHeaderView(0).findViewById(R.id.textLoginView);
        if (oauthParcelable != null && oauthParcelable.getUsername() != null && oauthParcelable.getUsername().length() > 0) {
            String username = "";
            // The name is shown as is when it has an '@' after the first character or is shorter
            // than 7 characters. Otherwise, for example, "abcdefghij" is shown as "abc●●●●hij".
            if (oauthParcelable.getUsername().indexOf("@") > 0 || oauthParcelable.getUsername().length() < 7) {
                username = oauthParcelable.getUsername();
            } else {
                // Mask characters 3..6 of a non-e-mail user name
                StringBuilder sb = new StringBuilder();
                sb.append(oauthParcelable.getUsername().substring(0, 3)).append("●●●●").append(oauthParcelable.getUsername().substring(7));
                username = sb.toString();
            }
            String strText = username;
            // A positive seqNo is zero-padded to five digits, so 42 shows as "00042".
            strText += ((oauthParcelable.getSeqNo() > 0) ? "\n會員登出(編號" + String.format("%05d", oauthParcelable.getSeqNo()) : "") + ")";
            textView.setText(strText);
        } else {
            textView.setText("網路會員登入");
        }

        // With this callback enabled, the back action simply finishes the activity.
        this.getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
            }
        });

    }

    /**
     * Each item starts its screen with savedBundle, which always holds hospital and
     * oauthParcelable, plus item-specific keys. Every path, including ids not matched here, closes
     * the drawer and returns true.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        Bundle savedBundle = new Bundle();
        savedBundle.putString("hospital", hospital);
        savedBundle.putParcelable("oauthParcelable", oauthParcelable);

        // Only for quavivel does registration first show a stored notice, and only when both
        // preference keys exist. Any other hospital goes straight to QueryRegMainActivity with
        // action "query".
        if (id == R.id.nav_camera) {
            if ("quavivel".equalsIgnoreCase(hospital)) {
                RegNoteMsg regNoteMsg = null;
                SharedPreferences sharedPref = getSharedPreferences("tw.com.quariren.QUAVIVEL", Context.MODE_PRIVATE);
                if (sharedPref.contains("RegNoteMsg_title") && sharedPref.contains("RegNoteMsg_chunks")) {
                    regNoteMsg = new RegNoteMsg();
                    regNoteMsg.setTitle(sharedPref.getString("RegNoteMsg_title", "請注意"));
                    // The chunks are stored as one newline-joined string. An empty stored value
                    // still splits into one empty chunk, so the dialog is shown with an empty
                    // message.
                    String[] chunks = sharedPref.getString("RegNoteMsg_chunks", "").split("\n");
                    for (String chunk : chunks) {
                        regNoteMsg.addChunk(chunk);
                    }
                }
                if (regNoteMsg != null && regNoteMsg.getChunks().size() > 0) {
                    String noteStr = "";
                    for (RegNoteMsg.Chunk chunk : regNoteMsg.getChunks()) {
                        // The chunks are joined with a blank line between them and no separator
                        // before the first.
                        noteStr = new StringBuilder(noteStr).append((noteStr.length() > 0) ? "\n\n" : "").append(chunk.getContext()).toString();
                    }
                    TextView myMsg = new TextView(this);
                    myMsg.setText(regNoteMsg.getTitle());
                    myMsg.setPadding(20, 20, 20, 20);
                    myMsg.setTextSize(26);
                    myMsg.setTextColor(Color.RED);
                    new AlertDialog.Builder(this)
                            .setCustomTitle(myMsg)
                            .setMessage(noteStr)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton("繼續掛號", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(ExpertKeywordResultActivity.this, QueryRegMainActivity.class);
                                    // The listener writes into the same savedBundle captured from
                                    // the enclosing method, then continues to registration.
                                    savedBundle.putString("action", "query");
                                    intent.putExtras(savedBundle);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                    startActivity(intent);
                                    dialog.dismiss();
                                    finish();
                                }
                            })
                            .setNegativeButton("取消掛號", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Cancelling only closes the dialog, so this screen stays
                                    // open.
                                    dialog.dismiss();
                                }
                            })
                            .create()
                            .show();
                } else {
                    Intent intent = new Intent(this, QueryRegMainActivity.class);
                    savedBundle.putString("action", "query");
                    intent.putExtras(savedBundle);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                    finish();
                }
            } else {
                Intent intent = new Intent(this, QueryRegMainActivity.class);
                savedBundle.putString("action", "query");
                intent.putExtras(savedBundle);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                finish();
            }
        } else if (id == R.id.nav_gallery) {
            Intent intent = new Intent(this, PatientInfoMainActivity.class);
            savedBundle.putString("action", "find");
            intent.putExtras(savedBundle);
            // With NO_HISTORY, that PatientInfoMainActivity instance is not kept in the back stack
            // once the user leaves it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            finish();
        } else if (id == R.id.nav_slideshow) {
            Intent intent = new Intent(this, ProgressMainActivity.class);
            intent.putExtras(savedBundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            finish();
        } else if (id == R.id.nav_nhireferral) {
            // nav_nhireferral and nav_parking start the same activity with the same title. Neither
            // finishes, so this screen stays under it.
            Intent intent = new Intent(this, NIHReferralTabActivity.class);
            savedBundle.putString("title", "診所、藥局與停車場資訊");
            intent.putExtras(savedBundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        } else if (id == R.id.nav_parking) {
            Intent intent = new Intent(this, NIHReferralTabActivity.class);
            savedBundle.putString("title", "診所、藥局與停車場資訊");
            intent.putExtras(savedBundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        } else if (id == R.id.nav_expertise) {
            Intent intent = new Intent(this, ExpertKeywordMainActivity.class);
            intent.putExtras(savedBundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            finish();
        } else if (id == R.id.financeInfo) {
            Intent intent = new Intent(this, PatientInfoMainActivity.class);
            savedBundle.putString("action", "bill");
            intent.putExtras(savedBundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            finish();
        } else if (id == R.id.financePayList) {
            Intent intent = new Intent(this, PatientInfoMainActivity.class);
            savedBundle.putString("action", "paylist");
            intent.putExtras(savedBundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            finish();
        } else if (id == R.id.nav_surgery) {
            // The scanner gets mlTypeMode {1} and the Surgery request settings, and is started
            // with request code 11. This activity then finishes immediately.
            Intent intent = new Intent(this, ScanBarCodeMainActivity.class);
            savedBundle.putIntArray("mlTypeMode", new int[] { 1 });
            savedBundle.putString("requestSYSTEM", "Surgery");
            savedBundle.putString("hospital", hospital);
            savedBundle.putString("toastMessage", "掃描住院病患手圈後，此手機可綁定病人手術推播通知。限單次有效！");
            savedBundle.putString("subTitle", "請掃描病患手圈條碼");
            intent.putExtras(savedBundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivityForResult(intent, 11);
            finish();
        } else if (id == R.id.nav_quit) {
            // CLEAR_TOP removes any activities above an existing MainActivity in the task before
            // it receives this intent.
            finish();
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtras(savedBundle);
            startActivity(intent);
        }

        // The drawer is closed for every item, including one that starts nothing.
        DrawerLayout drawer = (DrawerLayout) this.findViewById(R.id.drawer_layout);
        drawer.closeDrawers();
        return true;
    }

    /**
     * Reads back the same keys as onCreate's saved-state branch, without the null fallback for
     * hospital that onCreate applies.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            hospital = savedInstanceState.getString("hospital");
            guideUrl = savedInstanceState.getString("guideUrl");
            docDept = savedInstanceState.getString("docDept");
            docName = savedInstanceState.getString("docName");
            respResult = savedInstanceState.getString("respResult");
            sectCode = savedInstanceState.getString("sectCode");
        }
    }

    /**
     * Saving respResult lets the recreated activity render from the cache rather than post again.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            savedInstanceState.putString("hospital", hospital);
            savedInstanceState.putString("guideUrl", guideUrl);
            savedInstanceState.putString("docDept", docDept);
            savedInstanceState.putString("docName", docName);
            savedInstanceState.putString("respResult", respResult);
            savedInstanceState.putString("sectCode", sectCode);
        }
    }

    /**
     * The executor is created unconditionally in onCreate, so it is non-null here whenever
     * onCreate has completed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        webExecutor.close();
    }

    /**
     * Passed into the outgoing bundles built by the button listeners.
     */
    private OAuthParcelable getOauthParcelable() {
        return oauthParcelable;
    }
    /**
     * Read by the button listeners to pick the class array and by the bundles they send.
     */
    private String getHospital() {
        return hospital;
    }

    /**
     * Used by the network callback to reach the main-looper handler.
     */
    private Handler getHandler() {
        return handler;
    }

    /**
     * These view getters are read inside handleMessage, after onCreate has assigned the fields.
     */
    private TextView getDocDegreeTv() {
        return docDegreeTv;
    }

    private TextView getDocExperienceTv() {
        return docExperienceTv;
    }

    private TextView getDocExpertTv() {
        return docExpertTv;
    }

    private TextView getDocLicenseTv() {
        return docLicenseTv;
    }

    private TextView getDocNameTv() {
        return docNameTv;
    }

    private ImageView getDocPhotoImgView() {
        return docPhotoImgView;
    }

    /**
     * A null or empty value makes the handler fall back to REGSECT.
     */
    private String getSectCode() {
        return sectCode;
    }

    /**
     * A null or empty value makes the handler fall back to REGSECTNAME.
     */
    private String getDocDept() {
        return docDept;
    }

    /**
     * Called from the network callback before the message is sent, so the cached body is in place
     * for onSaveInstanceState.
     */
    private void setRespResult(String s) {
        respResult = s;
    }
}
