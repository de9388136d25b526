/*
 * Shows the signed-in member's consent-form jobs and opens a chosen job for signing or viewing.
 * onCreate takes hospital and oauthParcelable from saved state or intent extras, builds the
 * drawer, progress dialog, HTTP executor and AppAuth result handling, and checks AccountManager
 * for a stored account before it calls getContractList. getContractList runs the GET request off
 * the main thread and turns the jobs into PdfContractParcelable records. It then posts either
 * message 1 with the records or message 4 with an error to the main-looper handler. The handler
 * appends records not already in recordDataset and notifies RecordRecycleViewAdapter, which
 * colours each row by signing state and picks the activity to open from that colour.
 */
package tw.com.quariren.QUAVIVEL.pdf;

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
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;

import gov.quavivel.util.OauthHelper;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.quariren.QUAVIVEL.MainActivity;
import tw.com.quariren.QUAVIVEL.R;
import tw.com.quariren.QUAVIVEL.member.MemberNavigationViewOnNavigationItemSelectedListener;
import tw.com.quariren.QUAVIVEL.oauth.OAuthParcelable;
import tw.com.quariren.QUAVIVEL.om.PdfContractParcelable;
import tw.com.quariren.QUAVIVEL.om.PdfSignRoleParcelable;
import tw.com.quariren.QUAVIVEL.om.PdfSourceControlParcelable;
import tw.com.quariren.QUAVIVEL.om.PdfSourceSignParcelable;
import tw.com.quariren.QUAVIVEL.rx.service.WebAsyncExecutor;

import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthState;
import unnamed.AuthUiHelper;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import com.auth0.android.jwt.JWT;
import unnamed.LabelFormatUtils;
import unnamed.MessageFormat;
import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.view.menu.MenuBuilder;
import com.google.android.material.snackbar.Snackbar;
import androidx.activity.result.contract.ActivityResultContracts;
import net.openid.appauth.AuthorizationService.TokenResponseCallback;
import net.openid.appauth.TokenResponse;

/**
 * Every field below is assigned in onCreate. The handler must exist before any getContractList
 * callback posts to it, and accountManager must be set before the AppAuth result callback or
 * removeAccount runs.
 */
public class PdfListMainActivity extends AppCompatActivity {
    /**
     * Starts as "quavivel". onCreate resets it to that value when neither saved state nor the
     * intent extras supply "hospital".
     */
    private String hospital = "quavivel";
    /**
     * Holds the username, tokens, sequence number and ID number. It is replaced after a successful
     * token exchange, cleared in place by removeAccount, saved in onSaveInstanceState and passed
     * to the item activities. It can be null when the extras lack it.
     */
    private OAuthParcelable oauthParcelable;
    private AuthorizationService authService;
    private TextView txtHeadLogin;
    private WebAsyncExecutor webExecutor;
    /**
     * Shown as soon as onCreate builds it. The handler dismisses it on both message 1 and message
     * 4.
     */
    private AlertDialog progressBarDialog;
    private SwipeRefreshLayout refreshLayout;
    /**
     * RecordRecycleViewAdapter is given this same list object, so records the handler appends here
     * are the ones the adapter draws.
     */
    private ArrayList<PdfContractParcelable> recordDataset;
    private RecordRecycleViewAdapter recordAdapter;
    /**
     * Built on the main looper in onCreate, so its messages can touch views even though the HTTP
     * callbacks post from another thread.
     */
    private Handler handler;
    private MemberNavigationViewOnNavigationItemSelectedListener navigationViewOnNavigationItemSelectedListener;
    private ActivityResultLauncher<Intent> activityResultLauncherAppAuth;
    /**
     * Created only when the AppAuth configuration JSON parses. It is then updated first with the
     * authorization result and later with the token response.
     */
    private AuthState authState;
    /**
     * Assigned after the AppAuth launcher is registered but still inside onCreate, before any
     * result callback can fire.
     */
    private AccountManager accountManager;

    /**
     * Fetches the contract jobs with the current bearer token and posts the result to the handler.
     * Every view change waits for the handler, because this callback runs off the main thread. A
     * JSONException is printed and reported to the handler as an error.
     */
    private void getContractList() {

        // add header
        webExecutor.get(OauthHelper.oauth2host() + "/users/contract", "bearer", oauthParcelable.getAccessToken(), new Callback() {
            // Fires for I/O failures before a response arrives. It sends message 4 with an empty
            // errorMessage, so the handler shows the error dialog but does not remove the account.
            @Override
            public void onFailure(final Call call, final IOException e) {
                // Handle the error
                Message msg = new Message();
                msg.what = 4;
                msg.arg1 = 4;
                Bundle bd = new Bundle();
                bd.putString("errorMessage", "");
                bd.putString("title", "取同意書清單發生錯誤");
                bd.putString("msg", "取同意書清單發生錯誤：" + e.getMessage());
                msg.setData(bd);
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(final Call call, final Response response) throws IOException {
                // The outcome depends only on the body text. A null or empty body sends nothing to
                // the handler, so the progress dialog stays on screen.
                int msgReq = 0;
                StringBuffer msgResp = new StringBuffer(response.message());
                msgReq = response.code();
                // string() reads and consumes the whole body, so it can be read only once per
                // response.
                String msgResult = response.body().string();
                if (null != msgResult && msgResult.length() > 0) {

                    try {
                        // df parses each job's CREATE_TIME and also formats the reload timestamp.
                        // It is fixed to GMT+8, so a CREATE_TIME written as yyyy-MM-dd HH:mm:ss is
                        // read as GMT+8 wall-clock time whatever the device zone is.
                        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        DateFormat dfd = new SimpleDateFormat("yyyy/MM/dd");
                        df.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                        dfd.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                        JSONObject jsonRetObject = new JSONObject(msgResult);
                        // Jobs are parsed only when result is present and true and jobs is
                        // present. Anything else goes to the error branch, which needs an "error"
                        // key; if that key is absent, a JSONException is thrown and reported as an error.
                        if (jsonRetObject.isNull("result") == false && jsonRetObject.getBoolean("result") && jsonRetObject.isNull("jobs") == false) {

                            // Below, each job is read for jobinfo, jobsignhists, simpleSignBlocks,
                            // simpleControls and an optional signDocUrl. A missing required key
                            // throws JSONException, which drops the whole list and reports an
                            // error.
                            JSONArray jdArray = jsonRetObject.getJSONArray("jobs");
                            PdfContractParcelable pdfContractParcelable;
                            JSONArray jdSignArray, jdSignBlockArray, jdCtrlArray;
                            ArrayList<PdfContractParcelable> pdfContractParcelables = new ArrayList<>();
                            // Maps SIGN_SEQ to SIGN_STATUS for one job at a time. It is cleared
                            // for each job, so the sign-block lookups below see only that job's
                            // history.
                            HashMap<Integer, String> hmSeq = new HashMap<>();
                            for (int x = 0; x < jdArray.length(); x++) {
                                // Jobs whose JOB_STATUS is CANCEL, INVALID, EXPIRE or DELETE
                                // (compared ignoring case) are skipped. Every other status,
                                // COMPLETE included, becomes a record.
                                if (!"CANCEL".equalsIgnoreCase(jdArray.getJSONObject(x).getJSONObject("jobinfo").getString("JOB_STATUS")) &&
                                        !"INVALID".equalsIgnoreCase(jdArray.getJSONObject(x).getJSONObject("jobinfo").getString("JOB_STATUS")) &&
                                        !"EXPIRE".equalsIgnoreCase(jdArray.getJSONObject(x).getJSONObject("jobinfo").getString("JOB_STATUS")) &&
                                        !"DELETE".equalsIgnoreCase(jdArray.getJSONObject(x).getJSONObject("jobinfo").getString("JOB_STATUS"))) {
                                    // A fresh record per job, so the clear() calls on its sign and
                                    // control lists below start from an empty object.
                                    pdfContractParcelable = new PdfContractParcelable();
                                    // code and message come from the top-level response, so every
                                    // record in one response carries the same values.
                                    pdfContractParcelable.setErrorCode(jsonRetObject.getInt("code"));
                                    pdfContractParcelable.setErrorMessage(jsonRetObject.getString("message"));
                                    // isNull is true for both a missing key and a JSON null, so
                                    // attr2, attr3, patientName and sectName fall back to "" in
                                    // either case.
                                    pdfContractParcelable.setHisId(jdArray.getJSONObject(x).getJSONObject("jobinfo").isNull("attr2") ? "" : jdArray.getJSONObject(x).getJSONObject("jobinfo").getString("attr2"));
                                    pdfContractParcelable.setPatientName(jdArray.getJSONObject(x).getJSONObject("jobinfo").isNull("patientName") ? "" : jdArray.getJSONObject(x).getJSONObject("jobinfo").getString("patientName"));
                                    // Fields with no source in the job are filled with empty
                                    // strings, or with the current time for the birthdate.
                                    pdfContractParcelable.setPatientGender("");
                                    pdfContractParcelable.setPatientBirthdate(new Date());
                                    pdfContractParcelable.setPatientIdNo(jdArray.getJSONObject(x).getJSONObject("jobinfo").isNull("attr3") ? "" : jdArray.getJSONObject(x).getJSONObject("jobinfo").getString("attr3"));
                                    // JOB_DOC_ID, TEMP_ID and JOB_STATUS are read with getString
                                    // and are required. TEMP_ID fills both wsType and consentType.
                                    pdfContractParcelable.setAttDocId(jdArray.getJSONObject(x).getJSONObject("jobinfo").getString("JOB_DOC_ID"));
                                    pdfContractParcelable.setWsType(jdArray.getJSONObject(x).getJSONObject("jobinfo").getString("TEMP_ID"));
                                    pdfContractParcelable.setStatus(jdArray.getJSONObject(x).getJSONObject("jobinfo").getString("JOB_STATUS"));
                                    // If CREATE_TIME does not match the pattern, the order time
                                    // falls back to the current time instead of failing the job.
                                    try {
                                        pdfContractParcelable.setOrderDatetime(df.parse(jdArray.getJSONObject(x).getJSONObject("jobinfo").getString("CREATE_TIME")));
                                    } catch (ParseException e) {
                                        pdfContractParcelable.setOrderDatetime(new Date());
                                    }
                                    pdfContractParcelable.setSlot("");
                                    pdfContractParcelable.setSection(jdArray.getJSONObject(x).getJSONObject("jobinfo").isNull("sectName") ? "" : jdArray.getJSONObject(x).getJSONObject("jobinfo").getString("sectName"));
                                    pdfContractParcelable.setWard("");
                                    pdfContractParcelable.setBed("");
                                    pdfContractParcelable.setMrNo("");
                                    // The same CREATE_TIME string is parsed again, so
                                    // createDatetime equals orderDatetime whenever parsing
                                    // succeeds. createDatetime is the date the row shows.
                                    try {
                                        pdfContractParcelable.setCreateDatetime(df.parse(jdArray.getJSONObject(x).getJSONObject("jobinfo").getString("CREATE_TIME")));
                                    } catch (ParseException e) {
                                        pdfContractParcelable.setCreateDatetime(new Date());
                                    }
                                    // True only for COMPLETE, ignoring case. The adapter paints
                                    // finished rows pink before it checks anything else.
                                    pdfContractParcelable.setFinished("COMPLETE".equalsIgnoreCase(jdArray.getJSONObject(x).getJSONObject("jobinfo").getString("JOB_STATUS")));
                                    pdfContractParcelable.setDocumentName(jdArray.getJSONObject(x).getJSONObject("jobinfo").getString("TEMP_NAME"));
                                    // Every record gets the same fixed signCusStatus and
                                    // workstageStatus values.
                                    pdfContractParcelable.setSignCusStatus(8);
                                    // JOB_ID becomes workstageId. It builds the source path below,
                                    // and the adapter attaches a row click handler only when it is
                                    // non-empty.
                                    pdfContractParcelable.setWorkstageId(jdArray.getJSONObject(x).getJSONObject("jobinfo").getString("JOB_ID"));
                                    pdfContractParcelable.setWorkstageStatus(9);
                                    pdfContractParcelable.setConsentType(jdArray.getJSONObject(x).getJSONObject("jobinfo").getString("TEMP_ID"));

                                    // A JOB_ID of J1 gives the oauth2host value followed by
                                    // /users/contractpdfjson/J1.
                                    pdfContractParcelable.setContractSourcePath(OauthHelper.oauth2host() + "/users/contractpdfjson/" + pdfContractParcelable.getWorkstageId());
                                    // Uses has() rather than isNull(), so only a missing key
                                    // yields the empty string.
                                    pdfContractParcelable.setSignDocUrl(jdArray.getJSONObject(x).has("signDocUrl") ? jdArray.getJSONObject(x).getString("signDocUrl") : "");

                                    // After the loop this holds the SIGN_SEQ of the last entry
                                    // whose status is Current Signer, or 0 when no entry is
                                    // current.
                                    int signSeq = 0;
                                    jdSignArray = jdArray.getJSONObject(x).getJSONArray("jobsignhists");
                                    hmSeq.clear();
                                    for (int y = 0; y < jdSignArray.length(); y++) {
                                        // The status is compared ignoring case. If several entries
                                        // are current, each later one replaces nextSignRole. The
                                        // role name is SIGNER_NAME when that name starts with the
                                        // signer prefix, otherwise SIGNER_ID.
                                        if ("Current Signer".equalsIgnoreCase(jdSignArray.getJSONObject(y).getString("SIGN_STATUS"))) {
                                            signSeq = Integer.parseInt(jdSignArray.getJSONObject(y).getString("SIGN_SEQ"));
                                            if (jdSignArray.getJSONObject(y).getString("SIGNER_NAME").startsWith("立同意書人")) {
                                                pdfContractParcelable.setNextSignRole(new PdfSignRoleParcelable(signSeq, jdSignArray.getJSONObject(y).getString("SIGNER_NAME"), jdSignArray.getJSONObject(y).getString("SIGN_STATUS"), jdSignArray.getJSONObject(y).getString("SIGNBLOCK_ID")));
                                            } else {
                                                pdfContractParcelable.setNextSignRole(new PdfSignRoleParcelable(signSeq, jdSignArray.getJSONObject(y).getString("SIGNER_ID"), jdSignArray.getJSONObject(y).getString("SIGN_STATUS"), jdSignArray.getJSONObject(y).getString("SIGNBLOCK_ID")));
                                            }
                                        }
                                        // Every history entry is recorded, current or not. A
                                        // repeated SIGN_SEQ keeps the status of its last
                                        // occurrence.
                                        hmSeq.put(Integer.parseInt(jdSignArray.getJSONObject(y).getString("SIGN_SEQ")), jdSignArray.getJSONObject(y).getString("SIGN_STATUS"));
                                    }
                                    // A current signer at sequence 2 gives "2". No current signer
                                    // gives "".
                                    pdfContractParcelable.setResDocId(signSeq > 0 ? String.valueOf(signSeq) : "");
                                    pdfContractParcelable.getSourceSigns().clear();
                                    jdSignBlockArray = jdArray.getJSONObject(x).getJSONArray("simpleSignBlocks");
                                    for (int y = 0; y < jdSignBlockArray.length(); y++) {
                                        // lowerleft and upperright are "x,y" strings. For
                                        // lowerleft "100,200" and upperright "250,260", the block
                                        // starts at x 100, y 200 with width 150 and height 60.
                                        // Math.abs gives the same size if the corners are swapped.
                                        // The signed and current flags come from hmSeq by the
                                        // block's signSeq. A signSeq with no history entry gives
                                        // null, which equalsIgnoreCase treats as no match.
                                        String[] srLower = jdSignBlockArray.getJSONObject(y).getString("lowerleft").split(",");
                                        String[] srUpper = jdSignBlockArray.getJSONObject(y).getString("upperright").split(",");
                                        pdfContractParcelable.addSign(new PdfSourceSignParcelable(jdSignBlockArray.getJSONObject(y).getString("signblockName"), jdSignBlockArray.getJSONObject(y).getString("signblockId"), jdSignBlockArray.getJSONObject(y).getString("signerName"), jdSignBlockArray.getJSONObject(y).getInt("pageNum"), Float.parseFloat(srLower[0]), Float.parseFloat(srLower[1]), Math.abs(Float.parseFloat(srUpper[0]) - Float.parseFloat(srLower[0])), Math.abs(Float.parseFloat(srUpper[1]) - Float.parseFloat(srLower[1])), false, "Signature Complete".equalsIgnoreCase(hmSeq.get(jdSignBlockArray.getJSONObject(y).getInt("signSeq"))), jdSignBlockArray.getJSONObject(y).getBoolean("mustinput"), false, "Current Signer".equalsIgnoreCase(hmSeq.get(jdSignBlockArray.getJSONObject(y).getInt("signSeq")))));
                                        // Runs only when some history entry for this seq is
                                        // Current Signer, and the history loop has already set
                                        // nextSignRole for that entry, so getNextSignRole() is
                                        // non-null here. A current block whose name contains the
                                        // prefix renames the role to the prefix itself.
                                        if ("Current Signer".equalsIgnoreCase(hmSeq.get(jdSignBlockArray.getJSONObject(y).getInt("signSeq"))) && jdSignBlockArray.getJSONObject(y).getString("signblockName").indexOf("立同意書人") >= 0) {
                                            pdfContractParcelable.getNextSignRole().setSignRoleName("立同意書人");
                                        }
                                    }
                                    pdfContractParcelable.getSourceControls().clear();
                                    jdCtrlArray = jdArray.getJSONObject(x).getJSONArray("simpleControls");
                                    for (int c = 0; c < jdCtrlArray.length(); c++) {
                                        // Control corners default to 0,0 when the string splits
                                        // into fewer than two parts. For example, an empty string
                                        // splits into one empty element and keeps the defaults.
                                        double[] lLoc = {0.00, 0.00};
                                        String[] lLocSr = jdCtrlArray.getJSONObject(c).getString("lowerleft").split(",");
                                        if (lLocSr.length >= 2) {
                                            lLoc[0] = Double.parseDouble(lLocSr[0]);
                                            lLoc[1] = Double.parseDouble(lLocSr[1]);
                                        }
                                        double[] uLoc = {0.00, 0.00};
                                        String[] uLocSr = jdCtrlArray.getJSONObject(c).getString("upperright").split(",");
                                        if (uLocSr.length >= 2) {
                                            uLoc[0] = Double.parseDouble(uLocSr[0]);
                                            uLoc[1] = Double.parseDouble(uLocSr[1]);
                                        }
                                        // controlGroup is optional and becomes "" when it is
                                        // missing or empty. Every other control key is required.
                                        pdfContractParcelable.addControl(new PdfSourceControlParcelable(jdCtrlArray.getJSONObject(c).getInt("controlId"), lLoc, uLoc,
                                                jdCtrlArray.getJSONObject(c).getInt("pageNum"),
                                                jdCtrlArray.getJSONObject(c).getString("controlName"),
                                                jdCtrlArray.getJSONObject(c).getString("controlValue"),
                                                jdCtrlArray.getJSONObject(c).getString("defaultValue"),
                                                jdCtrlArray.getJSONObject(c).getString("controlType"),
                                                jdCtrlArray.getJSONObject(c).has("controlGroup") && jdCtrlArray.getJSONObject(c).getString("controlGroup").length() > 0 ? jdCtrlArray.getJSONObject(c).getString("controlGroup") : "",
                                                jdCtrlArray.getJSONObject(c).getBoolean("readonly"),
                                                jdCtrlArray.getJSONObject(c).getBoolean("mustinput"),
                                                jdCtrlArray.getJSONObject(c).getInt("signSeq"),
                                                jdCtrlArray.getJSONObject(c).getString("signerId"),
                                                jdCtrlArray.getJSONObject(c).getString("signerName")));
                                    }

                                    // A record is added only after all of its parsing succeeds.
                                    // Any JSONException skips the success message entirely, so a
                                    // partial list is never posted.
                                    pdfContractParcelables.add(pdfContractParcelable);
                                }
                            }

                            // The handler checks only what. arg1 repeats the same code.
                            Message msg = new Message();
                            msg.what = 1;
                            msg.arg1 = 1;
                            Bundle bd = new Bundle();
                            bd.putParcelableArrayList("pdfContractParcelables", pdfContractParcelables);

                            // The fetch time is formatted in GMT+8 and shown by the handler as the
                            // reload time.
                            bd.putString("datetime", df.format(new Date(System.currentTimeMillis())));
                            msg.setData(bd);
                            handler.sendMessage(msg);

                        } else {
                            // Reached when result is missing, null or false, or when jobs is null.
                            // The server's "error" value goes in errorMessage so the handler can
                            // detect invalid_token.
                            Message msg = new Message();
                            msg.what = 4;
                            msg.arg1 = 4;
                            Bundle bd = new Bundle();
                            bd.putString("errorMessage", jsonRetObject.getString("error"));
                            bd.putString("title", "會員認證流程未驗證");
                            bd.putString("msg", "會員認證流程未驗證：" + jsonRetObject.getString("error"));
                            msg.setData(bd);
                            handler.sendMessage(msg);
                        }
                    } catch (JSONException e) {
                        // Parse failures are reported with an empty errorMessage, so the account
                        // is kept.
                        e.printStackTrace();
                        Message msg = new Message();
                        msg.what = 4;
                        msg.arg1 = 4;
                        Bundle bd = new Bundle();
                        bd.putString("errorMessage", "");
                        bd.putString("title", "取同意書清單發生錯誤");
                        bd.putString("msg", "取同意書清單發生錯誤：" + e.getMessage());
                        msg.setData(bd);
                        handler.sendMessage(msg);
                    }

                }
            }
        });

    }

    /**
     * Invalidates the cached token and asks AccountManager to remove the account. The callback
     * does nothing and the handler only prints. The in-memory credentials are cleared right away
     * without waiting for the removal to finish. It needs a non-null oauthParcelable and
     * txtHeadLogin, and it sets view text, so it must run on the main thread.
     */
    private void removeAccount() {
        // Invalidating first means peekAuthToken in a later onCreate does not return this token,
        // even if the removal is still pending.
        accountManager.invalidateAuthToken("tw.com.quariren.QUAVIVEL", oauthParcelable.getAccessToken());
        accountManager.removeAccount(new Account(oauthParcelable.getUsername(), "tw.com.quariren.QUAVIVEL"), this, new AccountManagerCallback<Bundle>() {
            @Override
            public void run(AccountManagerFuture<Bundle> future) {

            }
        }, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                System.out.println(msg.toString());
                return false;
            }
        }));
        // The fields are cleared on the existing object rather than by replacing it.
        oauthParcelable.setUsername("");
        oauthParcelable.setPassword("");
        oauthParcelable.setAccessToken("");
        oauthParcelable.setRefreshToken("");
        oauthParcelable.setExpireInt(0);
        txtHeadLogin.setText("網路會員登入");
    }

    /**
     * Step order matters here. txtHeadLogin is set before the account callback can write to it,
     * accountManager before the AppAuth callback can use it, and handler before getContractList
     * posts to it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_list_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Saved state wins over the intent extras, so a recreated screen keeps any oauthParcelable
        // that replaced the launch one.
        if (savedInstanceState != null) {
            hospital = savedInstanceState.getString("hospital");
            oauthParcelable = savedInstanceState.getParcelable("oauthParcelable");
        } else {
            Bundle extras = this.getIntent().getExtras();
            hospital = extras.getString("hospital");
            oauthParcelable = extras.getParcelable("oauthParcelable");
        }
        if (hospital == null) {
            hospital = "quavivel";
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        // The spinner is stopped right after the asynchronous fetch starts, so it disappears
        // before data arrives. The handler later appends only records not already in the list.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getContractList();
                refreshLayout.setRefreshing(false);
            }
        });

        // The indeterminate ProgressBar is hosted in a plain AlertDialog. Touching outside does
        // not close it, so it stays until the handler dismisses it.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        ProgressBar progressBar = new ProgressBar(this);
        progressBar.setIndeterminate(true);
        progressBar.setLayoutParams(layoutParams);
        progressBar.setVisibility(View.VISIBLE);
        AlertDialog.Builder progressBarbuilder = new AlertDialog.Builder(this).setTitle("請稍候，正在取得同意書...").setView(progressBar);
        progressBarDialog = progressBarbuilder.show();
        progressBarDialog.setCanceledOnTouchOutside(false);

        recordDataset = new ArrayList<>();

        // The header view at index 0 holds the login text that every sign-in path below updates.
        txtHeadLogin = (TextView) navigationView.getHeaderView(0).findViewById(R.id.textLoginView);
        if (oauthParcelable != null && oauthParcelable.getUsername() != null && oauthParcelable.getUsername().length() > 0) {
            // A username of length 7 or more with no "@" after the first character has characters
            // 3 to 6 masked: ABCDEFGHIJ shows as ABC●●●●HIJ. A positive seqNo adds a five-digit
            // member number, so 42 becomes 00042. A name such as a@b has "@" at index 1 and is
            // shown unmasked.
            txtHeadLogin.setText((oauthParcelable.getUsername().indexOf("@") <= 0 && oauthParcelable.getUsername().length() >= 7 ? oauthParcelable.getUsername().substring(0, 3) + "●●●●" + oauthParcelable.getUsername().substring(7) : oauthParcelable.getUsername()) + (oauthParcelable.getSeqNo() > 0 ? "\n會員編號：" + String.format("%05d", oauthParcelable.getSeqNo()) : ""));
        } else {
            txtHeadLogin.setText("網路會員登入");
        }

        // The listener receives hospital and oauthParcelable as they are at this point.
        navigationViewOnNavigationItemSelectedListener = new MemberNavigationViewOnNavigationItemSelectedListener(this, hospital, oauthParcelable);
        navigationView.setNavigationItemSelectedListener(navigationViewOnNavigationItemSelectedListener);
        // Hospital codes are matched ignoring case. The first two branches pass the same
        // arguments, gandau passes smaller ones, and any other code uses the no-argument
        // constructor.
        if ("vhyl".equalsIgnoreCase(hospital) || "vhtt".equalsIgnoreCase(hospital) || "flvh".equalsIgnoreCase(hospital)) {
            webExecutor = new WebAsyncExecutor(15000, 15000, true);
        } else if ("tyvh".equalsIgnoreCase(hospital)) {
            webExecutor = new WebAsyncExecutor(15000, 15000, true);
        } else if ("gandau".equalsIgnoreCase(hospital)) {
            webExecutor = new WebAsyncExecutor(5000, 5000, true);
        } else {
            webExecutor = new WebAsyncExecutor();
        }
        // Skipped when there is no oauthParcelable. getContractList also passes "bearer" and the
        // access token on each request.
        if (oauthParcelable != null)
            webExecutor.authenticator(oauthParcelable.getTokenType(), oauthParcelable.getAccessToken());
        authService = new AuthorizationService(this);

        // The configuration comes from the private preference AppAuthConfigurationJson, or the
        // built-in JSON when that key is absent. authState is created only when parsing succeeds;
        // on JSONException it stays null.
        try {
            AuthorizationServiceConfiguration.fromJson(getSharedPreferences("tw.com.quariren.QUAVIVEL", MODE_PRIVATE).getString("AppAuthConfigurationJson",
                    "{\"authorizationEndpoint\":\"https://auth.example:9000/oauth2/authorize\",\"tokenEndpoint\":\"https://auth.example:9000/oauth2/token\",\"registrationEndpoint\":\"https://auth.example:9000/connect/register\",\"endSessionEndpoint\":\"https://auth.example:9000/connect/logout\",\"discoveryDoc\":{\"issuer\":\"https://auth.example:9000\",\"authorization_endpoint\":\"https://auth.example:9000/oauth2/authorize\",\"device_authorization_endpoint\":\"https://auth.example:9000/oauth2/device_authorization\",\"token_endpoint\":\"https://auth.example:9000/oauth2/token\",\"token_endpoint_auth_methods_supported\":[\"client_secret_basic\",\"client_secret_post\",\"client_secret_jwt\",\"private_key_jwt\",\"tls_client_auth\",\"self_signed_tls_client_auth\"],\"jwks_uri\":\"https://auth.example:9000/oauth2/jwks\",\"userinfo_endpoint\":\"https://auth.example:9000/userinfo\",\"end_session_endpoint\":\"https://auth.example:9000/connect/logout\",\"response_types_supported\":[\"code\"],\"grant_types_supported\":[\"authorization_code\",\"client_credentials\",\"refresh_token\",\"urn:ietf:params:oauth:grant-type:device_code\",\"urn:ietf:params:oauth:grant-type:token-exchange\"],\"revocation_endpoint\":\"https://auth.example:9000/oauth2/revoke\",\"revocation_endpoint_auth_methods_supported\":[\"client_secret_basic\",\"client_secret_post\",\"client_secret_jwt\",\"private_key_jwt\",\"tls_client_auth\",\"self_signed_tls_client_auth\"],\"introspection_endpoint\":\"https://auth.example:9000/oauth2/introspect\",\"introspection_endpoint_auth_methods_supported\":[\"client_secret_basic\",\"client_secret_post\",\"client_secret_jwt\",\"private_key_jwt\",\"tls_client_auth\",\"self_signed_tls_client_auth\"],\"code_challenge_methods_supported\":[\"S256\"],\"tls_client_certificate_bound_access_tokens\":true,\"subject_types_supported\":[\"public\"],\"id_token_signing_alg_values_supported\":[\"RS256\"],\"scopes_supported\":[\"openid\"],\"registration_endpoint\":\"https://auth.example:9000/connect/register\"}}"
            ));
            authState = new AuthState();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // authState is updated from the returned intent before the result code is checked.
        // RESULT_OK with an authorization response starts the code-for-token exchange. RESULT_OK
        // with only an exception shows an error dialog. RESULT_CANCELED shows a snackbar, and any
        // other code is printed.
        activityResultLauncherAppAuth = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        int rsCode = result.getResultCode();
                        Intent rsIntent = result.getData();
                        rsIntent.getStringExtra("AUTH_TYPE");
                        // Defaults to true, so a result without this extra is treated as adding a
                        // new account.
                        boolean isAddingNewAccount = rsIntent.getBooleanExtra("IS_ADDING_ACCOUNT", true);
                        AuthorizationResponse authResponse = AuthorizationResponse.fromIntent(rsIntent);
                        AuthorizationException authException = AuthorizationException.fromIntent(rsIntent);
                        authState.update(authResponse, authException);
                        if (rsCode == RESULT_OK) {

                            if (authResponse != null) {
                                // Exchanges the authorization code for tokens. The callback
                                // rebuilds oauthParcelable and stores the account data.
                                authService.performTokenRequest(authResponse.createTokenExchangeRequest(), new TokenResponseCallback() {
                                    @Override
                                    public void onTokenRequestCompleted(TokenResponse tokenResponse, AuthorizationException ex) {

                                        // claim-updatedt is parsed as a yyyy-MM-dd date in GMT+8.
                                        // The current time is used when it does not parse.
                                        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                                        df.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                                        if (tokenResponse != null) {
                                            String accessToken = tokenResponse.accessToken;
                                            authState.update(tokenResponse, ex);
                                            Log.w("OauthHelper", "獲得JSON_WEB_TOKEN：\\n" + tokenResponse.toString());
                                            int accessExpire = 0;
                                            try {
                                                // expires_in is read from the serialized token
                                                // response, and 0 is used when it is absent or
                                                // unreadable.
                                                accessExpire = (tokenResponse.jsonSerialize().has("expires_in") ? tokenResponse.jsonSerialize().getInt("expires_in") : 0);
                                            } catch (JSONException e) {
                                            }
                                            // the token itself stays out of the log
                                            AuthUiHelper.log("獲得accessToken：\\n", "****", "OauthHelper");
                                            // Becomes the JWT subject. With no access token it
                                            // stays "", and oauthParcelable keeps its earlier
                                            // value for the account steps below.
                                            String authAccountName = "";
                                            if (accessToken != null && accessToken.length() > 0) {
                                                // The decoded token must carry claim-seqno as a
                                                // numeric string, plus claim-idno and
                                                // claim-updatedt.
                                                JWT jwtToken = new JWT(accessToken);
                                                System.out.println(jwtToken.getIssuer());
                                                authAccountName = jwtToken.getSubject();
                                                Date dataTime;
                                                try {
                                                    dataTime = df.parse(jwtToken.getClaim("claim-updatedt").asString());
                                                } catch (ParseException e) {
                                                    dataTime = new Date();
                                                }
                                                // Arguments in order: seqNo, username, an empty
                                                // password, access, refresh and ID tokens, ID
                                                // number, expiry seconds, update date, creation
                                                // time, and scopes. Scopes are split on whitespace,
                                                // so "openid profile" becomes two entries.
                                                oauthParcelable = new OAuthParcelable(
                                                        Integer.parseInt(jwtToken.getClaim("claim-seqno").asString()),
                                                        authAccountName,
                                                        "",
                                                        tokenResponse.accessToken,
                                                        tokenResponse.refreshToken,
                                                        tokenResponse.idToken,
                                                        jwtToken.getClaim("claim-idno").asString(),
                                                        accessExpire,
                                                        dataTime,
                                                        new Date(),
                                                        tokenResponse.scope.split("\\s+"));
                                            }
                                            Log.d("QueryProcess", "> finishLogin");
                                            DateFormat eDateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                            Account[] accounts = accountManager.getAccountsByType("tw.com.quariren.QUAVIVEL");
                                            Account authAccount = new Account(authAccountName, "tw.com.quariren.QUAVIVEL");
                                            // A new account is added with an empty password, and
                                            // its token is stored under "user_info", the type
                                            // onCreate peeks and requests. An existing account
                                            // only has its password reset to "".
                                            if (isAddingNewAccount) {
                                                Log.d("QueryProcess", "tw.com.quariren.QUAVIVEL> finishLogin > addAccountExplicitly");
                                                accountManager.addAccountExplicitly(authAccount, "", null);
                                                accountManager.setAuthToken(authAccount, "user_info", oauthParcelable.getAccessToken());
                                            } else {
                                                Log.d("QueryProcess", "tw.com.quariren.QUAVIVEL> finishLogin > setPassword");
                                                accountManager.setPassword(authAccount, "");
                                            }
                                            // SEQNO is zero-padded to four digits (42 gives 0042),
                                            // while the header shows five. The refresh token is
                                            // stored under the key REFERSH_TOKEN exactly as
                                            // written, so readers must use that spelling.
                                            // eDateformat here has no time zone set, so
                                            // EXPIRE_DATE uses the device zone.
                                            accountManager.setUserData(authAccount, "SEQNO", String.format("%04d", oauthParcelable.getSeqNo()));
                                            accountManager.setUserData(authAccount, "USERIDNO", oauthParcelable.getUserIdNo());
                                            accountManager.setUserData(authAccount, "REFERSH_TOKEN", oauthParcelable.getRefreshToken());
                                            accountManager.setUserData(authAccount, "EXPIRE_DATE", eDateformat.format(new Date(oauthParcelable.getExpireDate().getTime())));

                                            // The header is refreshed only when the exchange
                                            // returned an access token. Otherwise it falls back to
                                            // the login prompt.
                                            if (accessToken != null && accessToken.length() > 0) {
                                                oauthParcelable.setAccessToken(accessToken);
                                                txtHeadLogin.setText((oauthParcelable.getUsername().indexOf("@") <= 0 && oauthParcelable.getUsername().length() >= 7 ? oauthParcelable.getUsername().substring(0, 3) + "●●●●" + oauthParcelable.getUsername().substring(7) : oauthParcelable.getUsername()) + (oauthParcelable.getSeqNo() > 0 ? "\n會員編號：" + String.format("%05d", oauthParcelable.getSeqNo()) : ""));
                                            } else {
                                                txtHeadLogin.setText("網路會員登入");
                                            }

                                        } else {
                                            // Reached when the token exchange returned no
                                            // response. The dialog title uses ex.code, so this
                                            // path expects AppAuth to supply the exception
                                            // whenever tokenResponse is null.
                                            AlertDialog.Builder builder = new AlertDialog.Builder(PdfListMainActivity.this);
                                            Dialog dialog = AuthUiHelper.applyMessage(ex, AuthUiHelper.applyTitle(
                                                    new StringBuilder("錯誤代碼："), ex.code, builder),
                                                    android.R.drawable.ic_dialog_alert).
                                                    setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    dialog.dismiss();
                                                                }
                                                            }
                                                    ).create();
                                            dialog.setCanceledOnTouchOutside(false);
                                            dialog.show();
                                        }
                                    }
                                });
                            } else if (authException != null) {
                                // The authorization step itself failed, so its exception code and
                                // message are shown the same way as a token error.
                                AlertDialog.Builder builder = new AlertDialog.Builder(PdfListMainActivity.this);
                                Dialog dialog = AuthUiHelper.applyMessage(authException, AuthUiHelper.applyTitle(
                                        new StringBuilder("錯誤代碼："), authException.code, builder),
                                        android.R.drawable.ic_dialog_alert).
                                        setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                }
                                        ).create();
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.show();
                            }
                        } else if (rsCode == RESULT_CANCELED) {
                            // A duration of 0 is Snackbar.LENGTH_LONG. The layout must contain
                            // mainLinearLayout, and the red text marks that sign-in was cancelled.
                            Snackbar msgSnackbar = Snackbar.make((LinearLayout) findViewById(R.id.mainLinearLayout), "請注意：動作取消，尚未登入。", 0);

                            msgSnackbar.setTextColor(Color.RED);
                            msgSnackbar.show();
                        } else {
                            System.out.println(rsCode);
                        }
                    }
                }
        );

        accountManager = AccountManager.get(this);
        DateFormat eDateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        eDateformat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        // Only the first account of this type is used. With no account the screen finishes.
        Account[] accounts = accountManager.getAccountsByType("tw.com.quariren.QUAVIVEL");
        if (accounts != null && accounts.length > 0) {
            // getAuthToken returns at once and its callback runs later, so this dialog is
            // dismissed at the end of this branch, before the token arrives.
            ProgressDialog progDialog = ProgressDialog.show(this, "", "資料載入中，請稍候....", true);
            // Passes the stored password, the cached token and IS_ADDING_ACCOUNT false to the
            // authenticator as options.
            Bundle infos = new Bundle();
            infos.putString("password", accountManager.getPassword(accounts[0]));
            infos.putString("authtoken", accountManager.peekAuthToken(accounts[0], "user_info"));
            infos.putBoolean("IS_ADDING_ACCOUNT", false);
            accountManager.getAuthToken(accounts[0], "user_info", infos, this, new AccountManagerCallback<Bundle>() {
                @Override
                public void run(AccountManagerFuture<Bundle> future) {
                    Bundle reData = null;
                    try {
                        reData = future.getResult();
                        String token = reData.getString("authtoken");
                        // A KEY_INTENT means the authenticator needs user input. It is started
                        // with request code 0 through startActivityForResult, not through
                        // activityResultLauncherAppAuth, so its result does not reach the AppAuth
                        // callback above.
                        Intent launch = (Intent) reData.get(AccountManager.KEY_INTENT);
                        if (launch != null) {
                            startActivityForResult(launch, 0);
                        } else if (token != null && token.length() > 0) {
                            // The header is masked from the result's authAccount by the same rule
                            // as in onCreate, while the member number comes from oauthParcelable.
                            oauthParcelable.setAccessToken(token);
                            txtHeadLogin.setText((reData.getString("authAccount").indexOf("@") <= 0 && reData.getString("authAccount").length() >= 7 ? reData.getString("authAccount").substring(0, 3) + "●●●●" + reData.getString("authAccount").substring(7) : reData.getString("authAccount")) + (oauthParcelable.getSeqNo() > 0 ? "\n會員編號：" + String.format("%05d", oauthParcelable.getSeqNo()) : ""));
                        } else {
                            // An empty token with no intent to show removes the stored account and
                            // closes the screen.
                            removeAccount();
                            txtHeadLogin.setText("網路會員登入");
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
            }, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    System.out.println(msg.toString());
                    return false;
                }
            }));
            progDialog.dismiss();
        } else {
            // finish() does not stop onCreate, so the list setup and the first getContractList
            // below still run.
            txtHeadLogin.setText("網路會員登入");
            finish();
        }


        RecyclerView recordRecyclerView = (RecyclerView) findViewById(R.id.examReportMainListView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // Orientation 1 is RecyclerView.VERTICAL.
        linearLayoutManager.setOrientation(1);
        recordRecyclerView.setLayoutManager(linearLayoutManager);

        // The adapter shares recordDataset, so it shows the single empty row until the handler
        // adds the first record.
        recordAdapter = new RecordRecycleViewAdapter(recordDataset);
        recordRecyclerView.setAdapter(recordAdapter);

        handler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                Bundle bd = msg.getData();
                // Message 1 sets the reload time and appends each record that contains() finds
                // missing. contains() compares with PdfContractParcelable's equals, so repeated
                // refreshes skip records already shown.
                if (msg.what == 1) {
                    ArrayList<PdfContractParcelable> pdfContractParcelables = bd.getParcelableArrayList("pdfContractParcelables");
                    String datetime = bd.getString("datetime");
                    TextView textReloadtime = ((TextView) findViewById(R.id.examMainReloadTimeTextView));
                    textReloadtime.setText("資料取得時間：" + datetime);

                    if (pdfContractParcelables != null && pdfContractParcelables.size() > 0) {
                        for (PdfContractParcelable r : pdfContractParcelables) {
                            if (!recordDataset.contains(r)) {
                                recordDataset.add(r);
                                // The first row replaces the single placeholder row, so it is
                                // reported as a change; later rows are inserted at their index.
                                if (recordDataset.size() == 1) {
                                    recordAdapter.notifyItemChanged(0);
                                } else {
                                    recordAdapter.notifyItemInserted(recordDataset.size() - 1);
                                }
                            }
                        }
                    }
                    // The dialog is also dismissed when the list is empty, which leaves the
                    // adapter's empty-state row visible.
                    progressBarDialog.dismiss();
                } else if (msg.what == 4) {
                    String errorMessage = bd.getString("errorMessage");
                    String setTitle = bd.getString("title");
                    String setMessage = bd.getString("msg");
                    // Only the server error branch can carry invalid_token. In that case the
                    // account is removed and the screen finishes, but the dialog is still built
                    // and shown below.
                    if ("invalid_token".equalsIgnoreCase(errorMessage)) {
                        setMessage = MessageFormat.format("會員認證流程未驗證：", errorMessage);
                        removeAccount();
                        setTitle = "會員認證流程未驗證";
                        finish();
                    }

                    // Message 4 always closes the progress dialog before showing its error dialog.
                    progressBarDialog.dismiss();
                    AlertDialog.Builder builder = new AlertDialog.Builder(PdfListMainActivity.this);
                    Dialog dialog = LabelFormatUtils.buildAlert(builder, setTitle, setMessage, android.R.drawable.ic_dialog_alert).
                            setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }
                            ).create();
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
            }
        };
        // The first fetch runs after the handler exists. A later pull-to-refresh repeats it.
        getContractList();

        // Back closes an open drawer and this screen, then brings MainActivity forward instead of
        // leaving a new copy on the stack.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (drawer.isOpen()) {
                    drawer.close();
                }
                finish();

                // 启动一个新的Activity
                Intent intent = new Intent(PdfListMainActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); // 将已存在的MainActivity置于最顶层
                startActivity(intent);
            }
        });
    }

    /**
     * MenuBuilder is the concrete menu class used by AppCompat, and setOptionalIconsVisible makes
     * the overflow items show their icons.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.exam_report_main, menu);
        if (menu instanceof MenuBuilder) {
            ((MenuBuilder) menu).setOptionalIconsVisible(true);
        }
        return true;
    }

    /**
     * The settings item is consumed and has no action. Other items go to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Reassigns the same two fields that onCreate already read from saved state. This runs after
     * onStart.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            hospital = savedInstanceState.getString("hospital");
            oauthParcelable = savedInstanceState.getParcelable("oauthParcelable");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Saves hospital and oauthParcelable so that onCreate can prefer them over the intent extras
     * after recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putString("hospital", hospital);
            outState.putParcelable("oauthParcelable", oauthParcelable);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * The executor was created unconditionally in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The executor is only created in onCreate, so it is closed when the screen is destroyed.
        webExecutor.close();
    }

    /**
     * Draws recordDataset. An empty list is shown as one row of the empty view type, and any other
     * size as one row per record.
     */
    public class RecordRecycleViewAdapter extends RecyclerView.Adapter {
        private ArrayList<PdfContractParcelable> mList;
        private AdapterView.OnItemSelectedListener mListener;

        /**
         * Returned by getItemViewType and switched on in onCreateViewHolder to pick the empty
         * layout or the row layout.
         */
        public static final int VIEW_TYPE_EMPTY = 0;
        public static final int VIEW_TYPE_ITEM = 1;

        public RecordRecycleViewAdapter(ArrayList<PdfContractParcelable> mList) {
            this.mList = mList;
        }

        /**
         * Reports 1 for an empty list so that the empty-state row has a slot to fill.
         */
        @Override
        public int getItemCount() {
            if (mList.size() == 0) {
                return 1;
            } else {
                return mList.size();
            }
        }

        /**
         * The type depends only on whether the list is empty, not on the position.
         */
        @Override
        public int getItemViewType(int position) {
            if (mList.size() == 0) {
                return VIEW_TYPE_EMPTY;
            } else {
                return VIEW_TYPE_ITEM;
            }
        }

        /**
         * Binds only ViewHolder rows. The empty holder already set its text when it was created.
         * The row shows the created date as yyyy-MM-dd in GMT+8.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            DateFormat df = new SimpleDateFormat("yyyyMMdd");
            DateFormat dft = new SimpleDateFormat("HH:mm");
            DateFormat dfc = new SimpleDateFormat("yyyy-MM-dd");
            df.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            dft.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            dfc.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            if (holder instanceof ViewHolder) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, // 寬度
                        ViewGroup.LayoutParams.WRAP_CONTENT // 高度
                );
                // setMargins takes pixels, so the spacing does not scale with screen density.
                layoutParams.setMargins(15, 5, 15, 5);
                holder.itemView.setLayoutParams(layoutParams);


                holder.itemView.setTag(mList.get(position));
                // Pink means finished. Blue means the next role exists and its name does not start
                // with the signer prefix. Yellow covers the rest, including rows with no next
                // role. The click handler reads this colour back to choose where to go.
                if (mList.get(position).isFinished()) {
                    holder.itemView.setBackgroundColor(Color.parseColor("#FFE8E8"));
                } else if (mList.get(position).getNextSignRole() != null && mList.get(position).getNextSignRole().getSignRoleName() != null && !mList.get(position).getNextSignRole().getSignRoleName().startsWith("立同意書人")) {
                    holder.itemView.setBackgroundColor(Color.parseColor("#D2E9FF"));
                } else {
                    holder.itemView.setBackgroundColor(Color.parseColor("#FAFAD2"));
                }
                ((ViewHolder) holder).imagePdfContractRowItem.setTag(mList.get(position));
                // A click handler is attached only when the record has a workstageId.
                if (mList.get(position) != null && mList.get(position).getWorkstageId() != null && mList.get(position).getWorkstageId().length() > 0) {
                    ((ViewHolder) holder).reportLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent item = null;
                            // setBackgroundColor installs a ColorDrawable, so the cast and colour
                            // comparison read back the state set during binding. Only yellow rows
                            // take the web path.
                            if (((ColorDrawable) v.getBackground()).getColor() == Color.parseColor("#FAFAD2")) {
                                // Uses ANDROID_ID. Below Android Q, if that is empty, it tries
                                // TelephonyManager.getDeviceId, and a SecurityException is
                                // ignored.
                                String andriodId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && (andriodId == null || andriodId.length() <= 0)) {
                                    try {
                                        TelephonyManager tManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                                        if (tManager == null || tManager.getDeviceId() == null || tManager.getDeviceId().length() <= 0) {
                                            andriodId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                                        } else {
                                            andriodId = tManager.getDeviceId();
                                        }
                                    } catch (SecurityException e) {

                                    }
                                }
                                // Logs the document name, phone type, device identifier and job ID
                                // to the usage-log endpoint. The request is sent without waiting
                                // for a result, and the activity starts right away.
                                webExecutor.post(
                                        "https://mobile.example:6443/MobileWeb/gcm/appfunlog",
                                        new String[]{
                                                "functionname=同意書簽名_" + mList.get(holder.getBindingAdapterPosition()).getDocumentName(),
                                                "phonetype=Android",
                                                MessageFormat.format("phonenum=", andriodId),
                                                "itemname=JobId",
                                                "itemvalue=" + mList.get(holder.getBindingAdapterPosition()).getWorkstageId()
                                        }
                                );
                                // Yellow rows open the web signing screen. All other rows open
                                // PdfItemMainActivity.
                                item = new Intent(PdfListMainActivity.this, PdfItemWebMainActivity.class);
                            } else {
                                item = new Intent(PdfListMainActivity.this, PdfItemMainActivity.class);
                            }
                            // The position is read again at click time, so the record passed is
                            // the one currently bound to this holder. pdfPassword is the member's
                            // ID number.
                            Bundle bundle = new Bundle();
                            bundle.putString("hospital", hospital);
                            bundle.putParcelable("oauthParcelable", oauthParcelable);
                            bundle.putParcelable("PdfContractParcelable", mList.get(holder.getBindingAdapterPosition()));
                            bundle.putString("pdfPassword", oauthParcelable.getUserIdNo());
                            item.putExtras(bundle);
                            // NO_HISTORY keeps the item screen off the back stack once the user
                            // leaves it. REORDER_TO_FRONT reuses an existing instance.
                            item.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            item.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            startActivity(item);
                        }
                    });
                }
                ((ViewHolder) holder).textPdfContractRowItemSectName.setText(mList.get(position).getSection());
                ((ViewHolder) holder).textPdfContractRowItem2.setText(dfc.format(mList.get(position).getCreateDatetime()));
                ((ViewHolder) holder).textPdfContractRowItem1.setText(mList.get(position).getDocumentName());
            }
        }

        /**
         * Inflates the empty-state layout or the contract row layout depending on the type from
         * getItemViewType.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder recyclerViewHolder;

            if (viewType == VIEW_TYPE_EMPTY) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                recyclerViewHolder = new EmptyViewHolder(inflater.inflate(R.layout.query_notify_msg_emptylayout, parent, false));
            } else {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                recyclerViewHolder = new ViewHolder(inflater.inflate(R.layout.query_pdfcontract_rowitemlayout, parent, false));
            }

            return recyclerViewHolder;
        }

        public void setOnItemSelectListener(AdapterView.OnItemSelectedListener l) {
            this.mListener = l;
        }

        /**
         * Holds the single placeholder row and sets its fixed message when created.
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
         * Looks up the row's views once. The row layout must define each of these IDs, because the
         * bind code uses them without null checks.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            private ImageView imagePdfContractRowItem;
            private TextView textPdfContractRowItemSectName;
            private TextView textPdfContractRowItem1;
            private TextView textPdfContractRowItem2;
            private LinearLayout reportLayout;

            public ViewHolder(View view) {
                super(view);
                imagePdfContractRowItem = (ImageView) view.findViewById(R.id.imagePdfContractRowItem);
                textPdfContractRowItemSectName = (TextView) view.findViewById(R.id.textPdfContractRowItemSectName);
                textPdfContractRowItem1 = (TextView) view.findViewById(R.id.textPdfContractRowItem1);
                textPdfContractRowItem2 = (TextView) view.findViewById(R.id.textPdfContractRowItem2);
                reportLayout = (LinearLayout) view.findViewById(R.id.reportLayout);
            }
        }
    }
}
