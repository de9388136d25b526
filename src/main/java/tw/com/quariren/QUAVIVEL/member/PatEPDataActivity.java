/*
 * Shows one outpatient visit's electronic prescription on two swipeable tabs: a drug list and up
 * to three decoded barcode images. onCreate restores or receives the visit data and a JSON
 * response string, fetching it with a bearer token only when none was passed in. It then builds
 * the header labels, pager, tabs and sign-in plumbing. Fragments are built by a two-page
 * FragmentStateAdapter and read the response, title label, tab layout and pager through static
 * getters, so onCreate must run before any fragment view is created. A stored account's token is
 * refreshed through AccountManager; with no account the activity finishes at once.
 */
package tw.com.quariren.QUAVIVEL.member;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import gov.quavivel.util.OauthHelper;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;

import tw.com.quariren.QUAVIVEL.R;
import tw.com.quariren.QUAVIVEL.oauth.OAuthParcelable;
import tw.com.quariren.QUAVIVEL.om.DrugAlarmParcelable;
import tw.com.quariren.QUAVIVEL.rx.service.WebAsyncExecutor;

import com.google.android.material.tabs.TabLayout;
import unnamed.DialogUtils;
import unnamed.KeyTextCodec;
import com.google.android.material.tabs.TabLayoutMediator;
import net.openid.appauth.AuthorizationException;
import androidx.activity.OnBackPressedCallback;
import androidx.viewpager2.widget.ViewPager2;
import unnamed.JsonTextParser;
import net.openid.appauth.TokenResponse;
import unnamed.LabelFormatUtils;
import net.openid.appauth.AuthorizationResponse;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import com.auth0.android.jwt.JWT;
import net.openid.appauth.AuthorizationService.TokenResponseCallback;
import net.openid.appauth.AuthorizationService;
import androidx.appcompat.app.AppCompatActivity;
import net.openid.appauth.AuthState;
import androidx.activity.result.ActivityResult;
import net.openid.appauth.AuthorizationServiceConfiguration;
import androidx.activity.result.ActivityResultCallback;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.activity.result.ActivityResultLauncher;
import com.google.android.material.snackbar.Snackbar;

/**
 * The activity keeps its views and the response in static fields so the static nested fragment can
 * reach them without holding an activity reference. Only one live instance is expected to own
 * those fields at a time, and a new instance overwrites them in onCreate.
 */
public class PatEPDataActivity extends AppCompatActivity {

    /**
     * Anonymous listeners and callbacks below use this field as the activity reference, rather
     * than a qualified this, when calling the static accessors.
     */
    private PatEPDataActivity context = this;

    /**
     * Month names indexed by Calendar.MONTH, which runs 0 to 11, so index 0 is January in each of
     * the two arrays.
     */
    private static final String[] strMs = {"一月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月", "十月", "十一月", "十二月"};
    private static final String[] strEMs = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
    /**
     * Weekday names indexed by Calendar.DAY_OF_WEEK, which runs 1 (Sunday) to 7 (Saturday); index
     * 0 is an empty filler so no offset is needed, e.g. a Sunday reads index 1.
     */
    private static final String[] strWs = { "", "週日", "週一", "週二", "週三", "週四", "週五", "週六"};
    private static final String[] strEWs = { "", "Sun", "Mon", "Tue", "Wen", "Thr", "Fri", "Sat"};
    /**
     * Main-looper handler assigned at the end of onCreate; its message cases only read bundle
     * values.
     */
    private Handler handler;
    /**
     * Set in onCreate and read by every fragment in onViewCreated to attach a TabLayoutMediator,
     * so it must be assigned before the pager creates any fragment view.
     */
    private static TabLayout tabLayout;
    public static TabLayout getTabLayout(){
        return tabLayout;
    }
    /**
     * Shows when the prescription data was obtained; set once in onCreate with the current time in
     * GMT+8.
     */
    private static TextView patEPMainReloadTimeTextView;

    /**
     * Static title label that the fragments rewrite with the dispensing status derived from the
     * response, so the status line reflects whichever fragment view was created last.
     */
    private static TextView labelViewPatEPMainTitle;
    public static TextView getLabelViewPatEPMainTitle(){
        return labelViewPatEPMainTitle;
    }

    /**
     * The adapter that provides a fragment for each of the sections.
     */
    private FragmentStateAdapter mSectionsStateAdapter;
    /**
     * The {@link ViewPager2} that will host the section contents.
     */
    private static ViewPager2 mViewPager;
    /**
     * Accessor used by the fragments' TabLayoutMediator and by the refresh listener to reach the
     * pager created in onCreate.
     */
    public static ViewPager2 getViewPager(){
        return mViewPager;

    }
    /**
     * Visit date in GMT+8. onCreate replaces it and sets its millis from the saved state or the
     * launching intent. Its millis are passed to each fragment and formatted as yyyyMMdd for the
     * request.
     */
    private Calendar when = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));

    /**
     * Launcher for an authorization activity whose result updates authState, exchanges the code
     * for tokens and records the account.
     */
    private ActivityResultLauncher activityResultLauncherAppAuth;
    private AuthState authState;
    private AuthorizationService authService;

    /**
     * Raw JSON with a RECORDS array. It is static so fragments can parse it, and it is saved and
     * restored with the instance state so a recreated activity does not need to fetch it again.
     */
    private static String responseData;
    public static String getResponseData(){
        return responseData;
    }

    /**
     * When true, the toolbar shows an up arrow whose click finishes the activity.
     */
    private boolean toolbarBack = false;
    /**
     * Default hospital string, also reapplied in onCreate when the extras or saved state supply
     * null.
     */
    private String hospital = "quavivel";
    private OAuthParcelable oauthParcelable;
    private String sectcode;
    private String sectname;
    private String docname;
    /**
     * Performs the prescription POST in onCreate and is closed in onStop.
     */
    private WebAsyncExecutor webExecutor;

    /**
     * Callback that rebuilds the pager's fragments; installed in onCreate and exposed through the
     * getter and setter below for code that needs to trigger a reload.
     */
    private FragmentRefreshListener fragmentRefreshListener;

    public FragmentRefreshListener getFragmentRefreshListener() {
        return fragmentRefreshListener;
    }

    public void setFragmentRefreshListener(FragmentRefreshListener fragmentRefreshListener) {
        this.fragmentRefreshListener = fragmentRefreshListener;
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment
            extends Fragment {

        /**
         * The fragment argument representing the section number for a
         * fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";
        /**
         * Bundle keys under which newInstance stores the section number, account parcel, visit
         * time in millis and section code for onCreateView to read back.
         */
        private static final String ARG_OAUTH_PARCELABLE = "oauthParcelable";
        private static final String ARG_OPDDATE_LONG = "opddateLong";
        private static final String ARG_SECT_CODE = "sectcode";

        public PlaceholderFragment()
        {
        }

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static PlaceholderFragment newInstance(int sectionNumber,
                                                      OAuthParcelable oauthParcelable,
                                                      long opddateLong,
                                                      String sectcode
        )
        {
            // Packs all four values into the fragment's arguments rather than constructor fields,
            // so the framework can recreate the fragment with the same data through the empty
            // constructor.
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            args.putParcelable(ARG_OAUTH_PARCELABLE, oauthParcelable);
            args.putLong(ARG_OPDDATE_LONG, opddateLong);
            args.putString(ARG_SECT_CODE, sectcode);
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * Tab position 0 is titled as prescription contents and position 1 as prescription
         * barcode; any other position leaves the tab text unchanged.
         */
        private static void applyPrescriptionText(TabLayout.Tab view, int sectionNumber) {
            switch (sectionNumber) {
                case 0:
                    view.setText("處方箋內容");
                    break;
                case 1:
                    view.setText("處方箋條碼");
                    break;
            }
        }
        // Sets the tab title for the given tab position.
        public static void setPrescriptionText(TabLayout.Tab view,
                                               int sectionNumber) {
            // Static method reference target with the TabConfigurationStrategy signature, passed
            // to TabLayoutMediator in onViewCreated.
            PlaceholderFragment.applyPrescriptionText(view, sectionNumber);
        }

        /**
         * Builds one page. The adapter passes position plus one, so page 0 arrives as section 1
         * and gets the drug list layout, and page 1 arrives as section 2 and gets the barcode
         * layout. Both pages parse the shared response first and may rewrite the title label as a
         * side effect.
         */
        @Override
        public View onCreateView(
                LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            final DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
            final DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            final DateFormat dtf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            df.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            dtf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            // Reads back the arguments written by newInstance; getArguments must be non-null,
            // which holds for fragments created through newInstance.
            int sectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
            OAuthParcelable oauthParcelable = getArguments().getParcelable(
                    ARG_OAUTH_PARCELABLE);
            // Rebuilds the visit date from the stored millis in GMT+8.
            Calendar when = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
            when.setTimeInMillis(getArguments().getLong(ARG_OPDDATE_LONG));
            String sectcode = getArguments().getString(ARG_SECT_CODE);
            // Worked example: section 1 satisfies sectionNumber <= 1 and keeps
            // fragment_patepdata1; section 2 falls to the else branch and uses
            // fragment_patepdata2.
            int resourceId = R.layout.fragment_patepdata1;
            if(sectionNumber<=1)
            {
                resourceId = R.layout.fragment_patepdata1;
            }
            else {
                resourceId = R.layout.fragment_patepdata2;
            }

            JsonArray jsonEpData = null;
            JsonArray jsonEPDatas = null;
            // A null or empty response skips all parsing, leaving both arrays null, so the list
            // page stays empty and the barcode page shows its no-prescription message.
            if(getResponseData()!=null && getResponseData().length()>0)
            {
                // RECORDS must exist and be an array; a missing key would fail with a
                // NullPointerException here.
                jsonEpData = JsonTextParser.parse(getResponseData()).getAsJsonObject().get("RECORDS").getAsJsonArray();
                String medReqN = null;
                boolean hadReceived = false;
                // Scans each record's EPDATAS. medReqN and hadReceived end up holding the last
                // entry across all records whose MedReqN is present and not JSON null, while
                // jsonEPDatas keeps the EPDATAS of the last record only, which the title fallback
                // and the barcode page then use.
                for (int r = 0; r < jsonEpData.size(); r++) {
                    jsonEPDatas = jsonEpData.get(r).getAsJsonObject().get("EPDATAS").getAsJsonArray();
                    for (int epd = 0; epd < jsonEPDatas.size(); epd++) {
                        if (jsonEPDatas.get(epd).getAsJsonObject().get("MedReqN") != null &&
                                !jsonEPDatas.get(epd).getAsJsonObject().get("MedReqN").isJsonNull()) {
                            medReqN = jsonEPDatas.get(epd).getAsJsonObject().get("MedReqN").getAsString();
                            hadReceived = jsonEPDatas.get(epd).getAsJsonObject().get("HadReceived").getAsBoolean();
                        }
                    }
                }
                // Title precedence: a pickup number wins, then released electronic prescriptions,
                // then the no-drug case, and finally the no-prescription text.
                if(getLabelViewPatEPMainTitle()!=null) {
                    if(medReqN!=null&&medReqN.length()>0) {
                        // hadReceived comes from the same EPDATAS entry as medReqN, so a received
                        // entry reports that the medicine was already collected at the hospital
                        // pharmacy.
                        if(hadReceived) {
                            getLabelViewPatEPMainTitle().setText("已由院內藥局領藥");
                        }
                        else
                        {
                            // Builds the pharmacy instruction: the helper writes into the builder
                            // using medReqN and the window text, then the characters of medReqN
                            // from its second one onward are appended as the pickup number, e.g.
                            // medReqN "A123" appends "123" before the queue text.
                            StringBuilder builder = new StringBuilder("請至藥局 ");
                            DialogUtils.appendDelimited(0, 1, medReqN, " 窗，\n領藥號：", builder);
                            getLabelViewPatEPMainTitle().setText(builder.append(medReqN.substring(1)).append("，排隊領藥。").toString());
                        }
                    }
                    else
                    {
                        // No pickup number, but the last record still has EPDATAS entries, which
                        // is reported as the electronic prescription having been released.
                        if(jsonEPDatas!=null && jsonEPDatas.size()>0)
                        {
                            getLabelViewPatEPMainTitle().setText("電子處方箋已釋出");
                        }
                        else {

                            // The no-drugs text needs exactly one record whose DRUGS array exists
                            // and is empty; two records, or an absent DRUGS key, fall through to
                            // the no-prescription text. With an empty RECORDS array the size test
                            // fails and the no-prescription text is shown.
                            if(jsonEpData.size()==1
                                    && jsonEpData.get(0).getAsJsonObject().get("DRUGS")!=null
                                    && jsonEpData.get(0).getAsJsonObject().get("DRUGS").getAsJsonArray().size()<=0)
                            {
                                getLabelViewPatEPMainTitle().setText("無藥物開立");
                            }
                            else {
                                getLabelViewPatEPMainTitle().setText("無電子處方箋");
                            }
                        }

                    }
                }
            }

            // Inflated without attaching, since the pager attaches the returned view itself.
            View rootView = inflater.inflate(resourceId, container, false);

            // List page: every drug in every record becomes one DrugAlarmParcelable row in a
            // vertical RecyclerView.
            if(sectionNumber<=1) {
                ArrayList<DrugAlarmParcelable> drugAlarmList =
                        new ArrayList<DrugAlarmParcelable>();
                RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.patepdataMainRecycleView);

                getContext();
                LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
                // Orientation 1 is LinearLayoutManager.VERTICAL.
                layoutManager.setOrientation(1);
                recyclerView.setLayoutManager(layoutManager);
                Context context = inflater.getContext();
                // The adapter is bound to the same list object that is filled below, so rows added
                // later appear once the insert notifications are sent.
                RecyclerView.Adapter adapter =
                        new PatEPDataRecycleViewAdapter(context,
                                drugAlarmList, "quavivel");
                recyclerView.setAdapter(adapter);
                if (drugAlarmList.size() <= 0) {
                    if(jsonEpData!=null) {
                        // Each record must carry a DRUGS array; the inner loop reads it again on
                        // every iteration, so a record without DRUGS fails with a
                        // NullPointerException.
                        for (int rr = 0; rr < jsonEpData.size(); rr++) {
                            for(int d = 0; d < jsonEpData.get(rr).getAsJsonObject().get("DRUGS").getAsJsonArray().size(); d++) {
                                JsonObject jsonDrugData = jsonEpData.get(rr).getAsJsonObject().get("DRUGS").getAsJsonArray().get(d).getAsJsonObject();

                                // Both dates start from the record's ArsbDate. If the date fails
                                // to parse, the stack trace is printed and both keep the current
                                // time instead.
                                Calendar startDate = Calendar.getInstance();
                                Calendar endDate = Calendar.getInstance();
                                //設定處方開單日期
                                try {
                                    // df parses as yyyy-MM-dd in GMT+8, so the prescription date
                                    // is taken as local GMT+8 midnight regardless of the device
                                    // time zone.
                                    startDate.setTime(df.parse(jsonEpData.get(rr).getAsJsonObject().get("ArsbDate").getAsString()));
                                    endDate.setTime(df.parse(jsonEpData.get(rr).getAsJsonObject().get("ArsbDate").getAsString()));
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                if(jsonDrugData!=null) {
                                    //設定處方量給一次用量
                                    float doses = 0f;
                                    // A non-numeric arnhdose leaves the single dose at 0 instead
                                    // of aborting the row.
                                    try {
                                        doses = Float.parseFloat(jsonDrugData.get("arnhdose").getAsString());
                                    }
                                    catch (NumberFormatException nfex)
                                    {

                                    }
                                    //設定處方量給總用量
                                    float units = 0f;
                                    // Same fallback for the total quantity arnhdqty. After this,
                                    // the end date is advanced by arnhdur days, e.g. an arnhdur of
                                    // "7" makes the end date 7 days after the start. arnhdur has
                                    // no such fallback, so a non-numeric value throws out of
                                    // onCreateView.
                                    try {
                                        units = Float.parseFloat(jsonDrugData.get("arnhdqty").getAsString());
                                    }
                                    catch (NumberFormatException nfex)
                                    {

                                    }
                                    //設定結束日期
                                    endDate.add(Calendar.DAY_OF_YEAR, Integer.parseInt(jsonDrugData.get("arnhdur").getAsString()));
                                    // The drug image is Base64-decoded only when the text is not
                                    // the literal word null in any letter case; otherwise the row
                                    // gets no image bytes.
                                    byte[] drugImage = jsonDrugData.get("base64DrgImage1").getAsString()!=null
                                    && !"null".equalsIgnoreCase(jsonDrugData.get("base64DrgImage1").getAsString())
                                    ? Base64.decode(jsonDrugData.get("base64DrgImage1").getAsString(), Base64.NO_WRAP)
                                    : null;
                                    // The first argument, d plus 1, restarts at 1 for every
                                    // record, so rows from different records can share an index.
                                    // The account's user ID number, the hospital string and a
                                    // creation time of now are also filled in, and two optional
                                    // fields are left null.
                                    DrugAlarmParcelable drugalarmdata = new DrugAlarmParcelable(
                                            d+1
                                            ,oauthParcelable.getUserIdNo()
                        /*藥品代碼*/            ,jsonDrugData.get("uddrgno").getAsString()
                                            ,jsonDrugData.get("udarname").getAsString()
                                            ,jsonDrugData.get("udchines").getAsString()
                                            ,jsonDrugData.get("udnhino").getAsString()
                                            ,jsonDrugData.get("udarname").getAsString()
                                            ,"quavivel"
                                            ,jsonDrugData.get("arfqcyc").getAsString()
                                            ,startDate.getTime()
                                            ,endDate.getTime()
                                            ,0
                                            ,new Date()
                                            ,jsonDrugData.get("uddscp").getAsString()
                                            ,doses
                                            ,units
                                            ,jsonDrugData.get("arrouee").getAsString()
                                            ,jsonDrugData.get("aruniee").getAsString()
                                            ,jsonDrugData.get("arroucc").getAsString()
                                            ,jsonDrugData.get("arunicc").getAsString()
                                            ,jsonDrugData.get("udshape").getAsString()
                                            ,jsonDrugData.get("udpurp").getAsString()

                                            ,null
                                            ,null
                                            ,drugImage
                                    );
                                    // Each row is appended and then announced to the adapter one
                                    // at a time inside the loop.
                                    drugAlarmList.add(drugalarmdata);
                                    adapter.notifyItemInserted(drugAlarmList.size());
                                }
                            }
                        }
                    }
                }
            }
            else{
                // Barcode page: finds the message label and the three image slots that receive
                // decoded bitmaps.
                final TextView qrMessage = (TextView) rootView.findViewById(R.id.section_label);
                ImageButton ivQrImageView1 = (ImageButton) rootView.findViewById(R.id.myImageView1);
                ImageView ivQrImageView2 = (ImageView) rootView.findViewById(R.id.myImageView2);
                ImageView ivQrImageView3 = (ImageView) rootView.findViewById(R.id.myImageView3);
                byte[] encodeByte;
                // Only the last record's EPDATAS are used. For each entry, QRCODES index 0, 1 and
                // 2 map to the first, second and third image, so a later entry overwrites an
                // earlier one at the same index, and index 3 or higher is never shown.
                if(jsonEPDatas!=null) {
                    for (int epd = 0; epd < jsonEPDatas.size(); epd++) {
                        for (int qrc = 0; qrc < jsonEPDatas.get(epd).getAsJsonObject().get("QRCODES").getAsJsonArray().size(); qrc++) {
                            encodeByte = Base64.decode(jsonEPDatas.get(epd).getAsJsonObject().get("QRCODES").getAsJsonArray().get(qrc).getAsString(), Base64.NO_WRAP);
                            Bitmap bmp = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
                            // A string that Base64-decodes but is not a valid image gives a null
                            // bitmap, and its slot stays in its layout default visibility.
                            if (bmp != null && qrc == 0) {
                                ivQrImageView1.setImageBitmap(bmp);
                                ivQrImageView1.setVisibility(View.VISIBLE);
                            } else {
                                if (bmp != null && qrc == 1) {
                                    ivQrImageView2.setImageBitmap(bmp);
                                    ivQrImageView2.setVisibility(View.VISIBLE);
                                }
                                if (bmp != null && qrc == 2) {
                                    ivQrImageView3.setImageBitmap(bmp);
                                    ivQrImageView3.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                }
                // The message is shown only when all three slots are still GONE, so this check
                // depends on the layout declaring the image views as GONE initially.
                if(ivQrImageView1.getVisibility()==View.GONE &&
                ivQrImageView2.getVisibility()==View.GONE &&
                ivQrImageView3.getVisibility()==View.GONE
                ){
                    qrMessage.setText("無任何處方箋釋出。");
                    qrMessage.setVisibility(View.VISIBLE);
                }
            }

            return rootView;
        }

        /**
         * Every fragment view creation attaches a new TabLayoutMediator between the shared tab
         * layout and pager, which fills in the tab titles through setPrescriptionText.
         */
        @Override
        public void onViewCreated(View view, Bundle bundle) {
            new TabLayoutMediator(
                    getTabLayout(),
                    getViewPager(),
                    PlaceholderFragment::setPrescriptionText
            ).attach();
        }
    }

    /**
     * Single callback that the activity installs in onCreate to rebuild the pager's pages.
     */
    public interface FragmentRefreshListener{
        void onRefresh();
    }

    /**
     * Static accessors taking the activity let the static fragment and anonymous callbacks read
     * and replace private fields; each returns the field as it is at call time, so values replaced
     * after sign-in are seen by later callers.
     */
    public static AccountManager getAccountManager(
            PatEPDataActivity activity) {
        return activity.accountManager;
    }

    public static AuthorizationService getAuthService(
            PatEPDataActivity activity){
        return activity.authService;
    }

    public static AuthState getAuthState(
            PatEPDataActivity activity) {
        return activity.authState;
    }
    public static FragmentStateAdapter getMSectionsStateAdapter(
            PatEPDataActivity activity) {
        return activity.mSectionsStateAdapter;
    }

    public static OAuthParcelable getOauthParcelable(
            PatEPDataActivity activity){
        return activity.oauthParcelable;
    }

    /**
     * Replaces the activity's account parcel; the adapter reads it through getOauthParcelable, so
     * fragments created afterwards get the new one.
     */
    public static void setOauthParcelable(PatEPDataActivity activity,
                                      OAuthParcelable oAuthParcelable) {
        activity.oauthParcelable = oAuthParcelable;
    }

    /**
     * Static entry point used by the token callback to sign out before finishing.
     */
    public static void removeAccountOf(PatEPDataActivity activity){
        activity.removeAccount();
    }

    public static String getSectcode(
            PatEPDataActivity activity){
        return activity.sectcode;
    }

    public static Calendar getWhen(
            PatEPDataActivity activity){
        return activity.when;
    }

    /**
     * Signs the user out: the current access token is invalidated in the AccountManager cache, the
     * account named by the parcel's username is removed asynchronously, and the in-memory
     * credentials are cleared. oauthParcelable and accountManager must both be set before this is
     * called.
     */
    private void removeAccount(){
        accountManager.invalidateAuthToken("tw.com.quariren.QUAVIVEL", oauthParcelable.getAccessToken());
        // Removal runs in the background; its result callback is empty, and the handler only
        // prints messages, so failures are not reported here.
        accountManager.removeAccount(new Account(
                        oauthParcelable.getUsername(),
                        "tw.com.quariren.QUAVIVEL"),
                context,
                new AccountManagerCallback<Bundle>() {
                    @Override
                    public void run(AccountManagerFuture<Bundle> future) {

                    }
                },
                new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        System.out.println(msg.toString());
                        return false;
                    }
                }));
        // Blanks the parcel right away, without waiting for the removal to finish, so later reads
        // see empty credentials and a zero expiry.
        oauthParcelable.setUsername("");
        oauthParcelable.setPassword("");
        oauthParcelable.setAccessToken("");
        oauthParcelable.setRefreshToken("");
        oauthParcelable.setExpireInt(0);
    }

    /**
     * Assigned near the end of onCreate. The sign-in callbacks and removeAccount use it, so none
     * of them may run before that point.
     */
    private AccountManager accountManager;
    /**
     * Order matters here: state is restored first, then the response is fetched if missing, then
     * views and the pager are built, and last the auth service, launcher and account lookup are
     * set up. Only the account lookup may finish the activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patepdata_main);

        // Draws the content edge to edge, colours the status bar, and asks for dark status and
        // navigation bar icons on the light background.
        KeyTextCodec.setEdgeToEdge(getWindow(), true);
        getWindow().setStatusBarColor(getColor(R.color.colorPrimaryDark));
        Window window1 = getWindow();
        WindowInsetsControllerCompat ic = new WindowInsetsControllerCompat(window1, window1.getDecorView());
        ic.setAppearanceLightStatusBars(true);
        ic.setAppearanceLightNavigationBars(true);

        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        // Both formatters are pinned to GMT+8: the date-time one stamps the reload label, and the
        // yyyyMMdd one formats the visit date for the request.
        final DateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        final DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        dateTimeFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        when = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        // A non-null saved state takes precedence over the launching intent, so a recreated
        // activity keeps its original visit and response without fetching again.
        if (savedInstanceState != null) {
            hospital = savedInstanceState.getString("hospital");
            oauthParcelable = (OAuthParcelable) savedInstanceState.
                    getParcelable("oauthParcelable");
            toolbarBack = savedInstanceState.getBoolean("toolbarBack");
            when.setTimeInMillis(savedInstanceState.getLong("opdDateLong"));
            sectcode = savedInstanceState.getString("sectcode");
            sectname = savedInstanceState.getString("sectname");
            docname = savedInstanceState.getString("docname");
            responseData = savedInstanceState.getString("responseData");
        } else {
            // A fresh launch requires extras; a null extras bundle fails with a
            // NullPointerException on the next line.
            Bundle bundle = getIntent().getExtras();
            hospital = bundle.getString("hospital");
            oauthParcelable = (OAuthParcelable) bundle.
                    getParcelable("oauthParcelable");
            toolbarBack = bundle.getBoolean("toolbarBack");
            when.setTimeInMillis(bundle.getLong("opdDateLong"));
            sectcode = bundle.getString("sectcode");
            sectname = bundle.getString("sectname");
            docname = bundle.getString("docname");
            responseData = bundle.getString("responseData");
        }
        // Missing hospital extras fall back to the default string.
        if (hospital == null) {
            hospital = "quavivel";
        }
        webExecutor = new WebAsyncExecutor();
        // Fetches the visit's prescription only when no response text was supplied. It posts
        // opddate as yyyyMMdd in GMT+8 plus opdsect with the section code, using the parcel's
        // access token as a bearer token, so oauthParcelable must be non-null here.
        if(responseData==null || !(responseData!=null && responseData.length()>0))
        {
            responseData =
                    webExecutor.post(
                        OauthHelper.oauth2host()
                                +"/users/drug24",
                        "bearer",
                        oauthParcelable.getAccessToken(),
                        new String[]
                                {"opddate="+dateFormat.format(when.getTime()),
                              "opdsect="+sectcode});
        }
        // Without toolbarBack the toolbar shows no up arrow and back navigation relies on the
        // dispatcher callback registered below.
        if (toolbarBack) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }

        // These two labels are stored in static fields before the pager is created, because
        // fragment views read the title label as soon as they are built.
        patEPMainReloadTimeTextView = (TextView) findViewById(R.id.patEPMainReloadTimeTextView);
        patEPMainReloadTimeTextView.setText("資料取得時間："+dateTimeFormat.format(new Date()));
        labelViewPatEPMainTitle = (TextView)findViewById(R.id.labelViewPatEPMainTitle);

        TextView labelDate = (TextView) findViewById(R.id.resultMonth);
        TextView labelViewDate = (TextView) findViewById(R.id.resultDate);
        TextView labelViewWeekName = (TextView) findViewById(R.id.resultWeekName);
        // Traditional Chinese for Taiwan, matched by language tag or locale string, gets Chinese
        // month and weekday names; any other locale gets the English abbreviations.
        Locale locale = getResources().getConfiguration().getLocales().get(0);
        if ("zh-Hant-TW".equalsIgnoreCase(locale.toLanguageTag()) ||
                "zh_TW_#Hant".equalsIgnoreCase(locale.toString()) ||
                "zh-TW".equalsIgnoreCase(locale.toLanguageTag()) ||
                "zh_TW".equalsIgnoreCase(locale.toLanguageTag()) ||
                "zh-TW".equalsIgnoreCase(locale.toLanguageTag()) ||
                "zh_TW".equalsIgnoreCase(locale.toLanguageTag())
        ) {
            // Worked example: a visit in March on a Wednesday gives MONTH 2 and DAY_OF_WEEK 4,
            // selecting 三月 and 週三.
            labelDate.setText(strMs[when.get(Calendar.MONTH)]);
            labelViewWeekName.setText(strWs[when.get(Calendar.DAY_OF_WEEK)]);
        } else {
            labelDate.setText(strEMs[when.get(Calendar.MONTH)]);
            labelViewWeekName.setText(strEWs[when.get(Calendar.DAY_OF_WEEK)]);
        }
        // Day of month is shown as a bare number, e.g. 5 rather than 05.
        labelViewDate.setText(String.valueOf(when.get(Calendar.DAY_OF_MONTH)));
        TextView labelViewSect = (TextView) findViewById(R.id.resultSect);
        labelViewSect.setText(sectname);
        labelViewSect.setTag(sectcode);
        TextView labelViewDoc = (TextView) findViewById(R.id.resultDoc);
        // The helper receives the doctor prefix builder, the doctor name and the target label.
        LabelFormatUtils.setLabel(new StringBuilder("醫師："), docname, labelViewDoc);
        TextView labelViewRegTimeSec = (TextView) findViewById(R.id.regTimeSec);
        // The first character of sectcode picks the session label: '0' morning, '1' afternoon, '2'
        // evening, any other character empty. sectcode must be non-null and non-empty or charAt
        // throws.
        labelViewRegTimeSec.setText(sectcode.charAt(0) == '0' ? "上午診" : (
                (sectcode.charAt(0) == '1' ? "下午診" : ((sectcode.charAt(0) == '2') ? "夜間診" : ""))));

        // Create the adapter that will return a fragment for each of the two
        // primary sections of the activity.
        mSectionsStateAdapter =
                new FragmentStateAdapter(getSupportFragmentManager(),
                        getLifecycle()) {
                    // Values are read through the static getters when each page is created, so a
                    // page built after sign-in gets the current parcel, visit time and section
                    // code.
                    @Override
                    public Fragment createFragment(int position) {
                        return PlaceholderFragment.newInstance(position + 1
                                , getOauthParcelable(context)
                                , getWhen(context).getTime().getTime()
                                , getSectcode(context)

                        );
                    }

                    // Fixed at two pages, matching the two tab titles in setPrescriptionText.
                    @Override
                    public int getItemCount() {
                        return 2;
                    }
                };
        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager2) findViewById(R.id.container);
        // Attaching the adapter lets the pager create the fragments, which look up the tab layout
        // via getTabLayout; the layout is assigned a few lines below, before the fragment views
        // are created.
        mViewPager.setAdapter(mSectionsStateAdapter);
        mViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
                // Page 1 is the barcode page, so the window is forced to full brightness for
                // scanning; page 0 restores the system default with -1.
                if(position==1) {
                    layoutParams.screenBrightness = 1.0f;
                }
                else
                {
                    layoutParams.screenBrightness = -1.0f;
                }
                getWindow().setAttributes(layoutParams);
            }
        });

        // Stored statically for the fragments' TabLayoutMediator.
        tabLayout = (TabLayout) findViewById(R.id.tabs);

        // Re-setting the same adapter makes the pager discard and recreate its fragments, which
        // re-parse responseData and redraw both pages and the title.
        setFragmentRefreshListener(new FragmentRefreshListener() {
            @Override
            public void onRefresh() {
                getViewPager().setAdapter(getMSectionsStateAdapter(context));
                getMSectionsStateAdapter(context).notifyDataSetChanged();
            }
        });


        // AppAuth service used by the launcher callback to exchange an authorization code for
        // tokens.
        authService = new AuthorizationService(this);

        SharedPreferences sharedPreferences
                = getSharedPreferences("tw.com.quariren.QUAVIVEL", Context.MODE_PRIVATE);
        // The configuration comes from shared preferences under AppAuthConfigurationJson, with a
        // built-in JSON document as fallback. The parsed configuration is not kept; parsing only
        // decides whether authState is created.
        try {
            AuthorizationServiceConfiguration.fromJson(
                    sharedPreferences.getString("AppAuthConfigurationJson",
                            "{\"authorizationEndpoint\":" +
                                    "\"https://auth.clinic.example:9000/oauth2/authorize\"," +
                                    "\"tokenEndpoint\":" +
                                    "\"https://auth.clinic.example:9000/oauth2/token\"," +
                                    "\"registrationEndpoint\":" +
                                    "\"https://auth.clinic.example:9000/connect/register\"," +
                                    "\"endSessionEndpoint\":" +
                                    "\"https://auth.clinic.example:9000/connect/logout\"," +
                                    "\"discoveryDoc\":" +
                                    "{" +
                                    "\"issuer\":" +
                                    "\"https://auth.clinic.example:9000\"," +
                                    "\"authorization_endpoint\":\"https://auth.clinic.example:9000/oauth2/authorize\"," +
                                    "\"device_authorization_endpoint\":\"https://auth.clinic.example:9000/oauth2/device_authorization\"," +
                                    "\"token_endpoint\":\"https://auth.clinic.example:9000/oauth2/token\"," +
                                    "\"token_endpoint_auth_methods_supported\":[\"client_secret_basic\",\"client_secret_post\",\"client_secret_jwt\",\"private_key_jwt\",\"tls_client_auth\",\"self_signed_tls_client_auth\"]," +
                                    "\"jwks_uri\":\"https://auth.clinic.example:9000/oauth2/jwks\"," +
                                    "\"userinfo_endpoint\":\"https://auth.clinic.example:9000/userinfo\"," +
                                    "\"end_session_endpoint\":\"https://auth.clinic.example:9000/connect/logout\"," +
                                    "\"response_types_supported\":[\"code\"]," +
                                    "\"grant_types_supported\":[\"authorization_code\",\"client_credentials\",\"refresh_token\",\"urn:ietf:params:oauth:grant-type:device_code\",\"urn:ietf:params:oauth:grant-type:token-exchange\"]," +
                                    "\"revocation_endpoint\":\"https://auth.clinic.example:9000/oauth2/revoke\"," +
                                    "\"revocation_endpoint_auth_methods_supported\":[\"client_secret_basic\",\"client_secret_post\",\"client_secret_jwt\",\"private_key_jwt\",\"tls_client_auth\",\"self_signed_tls_client_auth\"]," +
                                    "\"introspection_endpoint\":\"https://auth.clinic.example:9000/oauth2/introspect\"," +
                                    "\"introspection_endpoint_auth_methods_supported\":[\"client_secret_basic\",\"client_secret_post\",\"client_secret_jwt\",\"private_key_jwt\",\"tls_client_auth\",\"self_signed_tls_client_auth\"]," +
                                    "\"code_challenge_methods_supported\":[\"S256\"]," +
                                    "\"tls_client_certificate_bound_access_tokens\":true," +
                                    "\"subject_types_supported\":[\"public\"]," +
                                    "\"id_token_signing_alg_values_supported\":[\"RS256\"]," +
                                    "\"scopes_supported\":[\"openid\"]," +
                                    "\"registration_endpoint\":\"https://auth.clinic.example:9000/connect/register\"" +
                                    "}" +
                                    "}"
                    ));
            // Only reached when the JSON parses; on a JSONException authState stays null while the
            // launcher callback still calls update on it.
            this.authState = new AuthState();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Must be registered during onCreate, before the activity is started, as the Activity
        // Result API requires.
        activityResultLauncherAppAuth =
                registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                        new ActivityResultCallback<ActivityResult>() {
                            @Override
                            public void onActivityResult(ActivityResult activityResult) {
                                // The result intent is used unconditionally, so a result delivered
                                // without data would fail here. IS_ADDING_ACCOUNT defaults to true
                                // when the extra is absent.
                                Intent intent = activityResult.getData();
                                String authType = intent.getStringExtra("AUTH_TYPE");
                                boolean isAddingAccount = intent.getBooleanExtra("IS_ADDING_ACCOUNT", true);
                                AuthorizationResponse response = AuthorizationResponse.fromIntent(intent);
                                AuthorizationException ex = AuthorizationException.fromIntent(intent);
                                // authState is updated with whatever the intent carried, a
                                // response, an exception or both, before the result code is
                                // checked.
                                getAuthState(context).update(response, ex);
                                if (activityResult.getResultCode() == Activity.RESULT_OK) {
                                    if (response != null) {
                                        // Exchanges the authorization code for tokens on a
                                        // background request; everything below runs in the
                                        // completion callback.
                                        getAuthService(context).performTokenRequest(response.createTokenExchangeRequest(),
                                                new TokenResponseCallback() {
                                                    @Override
                                                    public void onTokenRequestCompleted(
                                                            TokenResponse response,
                                                            AuthorizationException ex) {
                                                        final DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                                                        df.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                                                        String idNo = "";
                                                        String accessToken = "";
                                                        int expiresIn = 0;
                                                        // A null token response shows an error dialog using
                                                        // the exception's code; a non-null one updates
                                                        // authState again and rebuilds the account data.
                                                        if (response != null) {
                                                            accessToken = response.accessToken;
                                                            getAuthState(context).update(response, ex);
                                                            Log.w("OauthHelper",
                                                                    "獲得JSON_WEB_TOKEN");
                                                            try {
                                                                // expires_in stays 0 when the serialized response
                                                                // lacks it or cannot be read.
                                                                if (response.jsonSerialize().has("expires_in")) {
                                                                    expiresIn = response.jsonSerialize().getInt("expires_in");
                                                                }
                                                            } catch (JSONException ignored) {
                                                            }
                                                            // The access token is decoded as a JWT: the subject
                                                            // becomes the account name, and the claims supply
                                                            // the sequence number, ID number and update date.
                                                            if (accessToken != null && accessToken.length() > 0) {
                                                                JWT jp = new JWT(accessToken);
                                                                System.out.println(jp.getClaims());
                                                                idNo = jp.getSubject();
                                                                Date updateDate;
                                                                try {
                                                                    // claim-updatedt is parsed as yyyy-MM-dd in GMT+8;
                                                                    // an unparsable value falls back to now. A missing
                                                                    // claim-seqno or a non-numeric one throws from
                                                                    // parseInt.
                                                                    updateDate = df.parse(jp.getClaim("claim-updatedt").asString());
                                                                } catch (ParseException e) {
                                                                    updateDate = new Date();
                                                                }
                                                                // The new parcel replaces the old one with an empty
                                                                // password. Its scopes are split on runs of
                                                                // whitespace, e.g. "openid profile" gives two
                                                                // entries.
                                                                setOauthParcelable(context, new OAuthParcelable(
                                                                        Integer.parseInt(jp.getClaim("claim-seqno").asString()),
                                                                        idNo
                                                                        , ""
                                                                        , response.accessToken
                                                                        , response.refreshToken
                                                                        , response.idToken
                                                                        , jp.getClaim("claim-idno").asString()
                                                                        , expiresIn
                                                                        , updateDate
                                                                        , new Date()
                                                                        , response.scope.split("\\s+")
                                                                ));
                                                            }
                                                            Log.d("QueryProcess",
                                                                    "> finishLogin");
                                                            final DateFormat dateFormat =
                                                                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                                            Account[] existingAccounts = accountManager.getAccountsByType(
                                                                    "tw.com.quariren.QUAVIVEL");
                                                            Account account = new Account(
                                                                    idNo,
                                                                    "tw.com.quariren.QUAVIVEL");
                                                            // Adding creates the account and caches the access
                                                            // token under the user_info token type. Re-signing
                                                            // only resets the password to empty.
                                                            if (isAddingAccount) {
                                                                Log.d("QueryProcess",
                                                                        "tw.com.quariren.QUAVIVEL> finishLogin > addAccountExplicitly");
                                                                accountManager.addAccountExplicitly(account, "",
                                                                        null);
                                                                accountManager.setAuthToken(account,
                                                                        "user_info",
                                                                        getOauthParcelable(context).getAccessToken()
                                                                );
                                                            } else {
                                                                Log.d("QueryProcess",
                                                                        "tw.com.quariren.QUAVIVEL> finishLogin > setPassword");
                                                                accountManager.setPassword(account, "");
                                                            }
                                                            // Extra account data is stored as strings: the
                                                            // sequence number is padded to four digits, e.g. 42
                                                            // becomes "0042", and the refresh token is stored
                                                            // under the key REFERSH_TOKEN as spelled.
                                                            accountManager.setUserData(account, "SEQNO",
                                                                    String.format("%04d",
                                                                            getOauthParcelable(context).getSeqNo()));
                                                            accountManager.setUserData(account, "USERIDNO",
                                                                    getOauthParcelable(context).getUserIdNo());
                                                            accountManager.setUserData(account, "REFERSH_TOKEN",
                                                                    getOauthParcelable(context).getRefreshToken());
                                                            // EXPIRE_DATE is written as yyyy-MM-dd HH:mm:ss in
                                                            // the device's default time zone, since this
                                                            // formatter has no zone set.
                                                            accountManager.setUserData(account, "EXPIRE_DATE",
                                                                    dateFormat.format(new Date(getOauthParcelable(context).getExpireDate().getTime())));
                                                            // Reapplies the fresh access token to the current
                                                            // parcel, covering the case where the JWT branch
                                                            // above was skipped.
                                                            if (accessToken != null && accessToken.length() > 0) {
                                                                getOauthParcelable(context).setAccessToken(accessToken);
                                                            }
                                                        } else {// response == null
                                                            // The error dialog cannot be dismissed by touching
                                                            // outside; the only way out is its confirm button.
                                                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                                            AlertDialog alertDialog = DialogUtils.buildErrorDialog(ex,
                                                                            DialogUtils.buildMessage(new StringBuilder("錯誤代碼："), ex.code, builder),
                                                                            android.R.drawable.ic_dialog_alert
                                                                    ).
                                                                    setPositiveButton("確定",
                                                                            new DialogInterface.OnClickListener() {
                                                                                @Override
                                                                                public void onClick(DialogInterface dialog, int which) {
                                                                                    dialog.dismiss();
                                                                                }
                                                                            }
                                                                    ).
                                                                    create();
                                                            alertDialog.setCanceledOnTouchOutside(false);
                                                            alertDialog.show();
                                                        }
                                                    }
                                                }
                                        );
                                    } else {//response == null
                                        // RESULT_OK with no authorization response shows the same
                                        // error dialog, but only when an exception came back; with
                                        // neither, nothing is shown.
                                        if (ex != null) {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                            AlertDialog alertDialog = DialogUtils.buildErrorDialog(ex,
                                                            DialogUtils.buildMessage(new StringBuilder("錯誤代碼："), ex.code, builder),
                                                            android.R.drawable.ic_dialog_alert
                                                    ).
                                                    setPositiveButton("確定",
                                                            new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    dialog.dismiss();
                                                                }
                                                            }
                                                    ).
                                                    create();
                                            alertDialog.setCanceledOnTouchOutside(false);
                                            alertDialog.show();
                                        }
                                    }
                                } else if (activityResult.getResultCode() == Activity.RESULT_CANCELED) {
                                    // Cancelled sign-in shows a warning that the user is not
                                    // signed in. Duration 0 is Snackbar.LENGTH_LONG, and the text
                                    // turns red after show is called.
                                    Snackbar snackbar = Snackbar.make((LinearLayout) findViewById(R.id.mainLinearLayout),
                                            "請注意：動作取消，尚未登入。", 0);
                                    snackbar.show();
                                    snackbar.setTextColor(Color.RED);
                                } else {
                                    // Any other result code is only printed.
                                    System.out.println(activityResult.getResultCode());
                                }
                            }
                        });

        // Looks up accounts of the app's type; with none, the activity finishes at once.
        accountManager = AccountManager.get(this);
        Account[] accounts =
                accountManager.getAccountsByType("tw.com.quariren.QUAVIVEL");
        // Only the first account is used when several exist.
        if (accounts != null && accounts.length > 0) {
            ProgressDialog progressdialog =
                    ProgressDialog.show(this,
                            "",
                            "資料載入中，請稍候....",
                            true);
            // Options pass the stored password and the cached user_info token, with
            // IS_ADDING_ACCOUNT false so an authenticator flow treats it as re-authentication
            // rather than a new account.
            Bundle loginOptions = new Bundle();
            loginOptions.putString("password",
                    accountManager.getPassword(accounts[0]));
            loginOptions.putString("authtoken",
                    accountManager.peekAuthToken(accounts[0],
                            "user_info"));
            loginOptions.putBoolean("IS_ADDING_ACCOUNT", false);
            // getAuthToken returns at once and the callback runs later on the supplied handler;
            // the progress dialog is dismissed right after this call, without waiting for the
            // callback.
            accountManager.
                    getAuthToken(accounts[0],
                            "user_info",
                            loginOptions,
                            this,
                            new AccountManagerCallback<Bundle>() {
                                @Override
                                public void run(AccountManagerFuture<Bundle> future) {

                                    try {
                                        Bundle bundle = future.getResult();
                                        String accessToken =
                                                bundle.getString(AccountManager.KEY_AUTHTOKEN);
                                        Intent launch =
                                                (Intent) bundle.get(AccountManager.KEY_INTENT);
                                        // If the authenticator needs user interaction it returns
                                        // an intent, which is started with request code 0; this
                                        // does not go through the AppAuth launcher.
                                        if (launch != null) {
                                            startActivityForResult(launch, 0);
                                        }
                                        else if (accessToken != null && accessToken.length() > 0) {
                                            // A non-empty token replaces the access token in the
                                            // current parcel.
                                            getOauthParcelable(context).setAccessToken(accessToken);
                                        } else {
                                            // Neither an intent nor a token means the credentials
                                            // cannot be refreshed, so the account is removed and
                                            // the activity closes. Authenticator, IO and
                                            // cancellation errors are only printed and leave the
                                            // activity open.
                                            removeAccountOf(context);
                                            finish();
                                        }
                                    } catch (AuthenticatorException e) {
                                        e.printStackTrace();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    } catch (OperationCanceledException e) {
                                        e.printStackTrace();
                                    }
                                }
                            },
                            new Handler(new Handler.Callback() {
                                @Override
                                public boolean handleMessage(Message msg) {
                                    System.out.println(msg.toString());
                                    return false;
                                }
                            }));
            progressdialog.dismiss();
        } else {
            // With no stored account the activity closes right away.
            finish();
        }

        // Message 1 reads a datetime value and message 4 reads error fields into locals; neither
        // case changes any view or state.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message m) {
                Bundle bundle = m.getData();
                switch (m.what) {
                    case 1:
                        String result = bundle.getString("datetime");
                        break;
                    case 4:
                        String errorMessage = bundle.getString("errorMessage");
                        String errTitle = bundle.getString("title");
                        String errMsg = bundle.getString("msg");
                        break;
                }
            }
        };
        // Back presses always finish the activity, regardless of the pager page.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
            }
        });
    }


    /**
     * Restores the same keys written by onSaveInstanceState, repeating what onCreate already did
     * from the same bundle; the response is written back to the static field.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            hospital = savedInstanceState.getString("hospital");
            oauthParcelable = (OAuthParcelable) savedInstanceState.
                    getParcelable("oauthParcelable");
            toolbarBack = savedInstanceState.getBoolean("toolbarBack");
            when.setTimeInMillis(savedInstanceState.getLong("opdDateLong"));
            sectcode = savedInstanceState.getString("sectcode");
            sectname = savedInstanceState.getString("sectname");
            docname = savedInstanceState.getString("docname");
            responseData = savedInstanceState.getString("responseData");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Saves every value onCreate restores, including the full response text, so recreation needs
     * no new request; large responses make the saved state larger.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putString("hospital", hospital);
            outState.putParcelable("oauthParcelable", oauthParcelable);
            outState.putBoolean("toolbarBack", toolbarBack);
            // The visit date is stored as epoch millis and read back with setTimeInMillis.
            outState.putLong("opdDateLong", when.getTimeInMillis());
            outState.putString("sectcode", sectcode);
            outState.putString("sectname", sectname);
            outState.putString("docname", docname);
            outState.putString("responseData", responseData);
        }
    }

    /**
     * Closes the request executor whenever the activity stops; onCreate is the only place that
     * creates it, so an activity returning from the background uses the closed executor only if it
     * makes a new request.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (webExecutor != null) {
            webExecutor.close();
        }
    }
}
