/*
 * Shows a signed-in member's exam reports as a scrolling list and opens the detail screen for the
 * one tapped. onCreate restores the hospital code and OAuth state, fills the drawer header,
 * chooses a web executor per hospital, and checks the account store; with no stored account it
 * finishes. It then posts once to "/users/exam4", turns the JSON reply into InspectionReport
 * objects, and wraps each in its own one-element list. RecordRecycleViewAdapter shows those lists
 * vertically, and each row holds a horizontal RowRecycleViewAdapter whose click may fetch report
 * content before starting ExamReportItemMainActivity. The AppAuth result callback and
 * removeAccount share oauthParcelable, authState, accountManager and txtHeadLogin with the rest of
 * the activity.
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
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import gov.quavivel.util.OauthHelper;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.quariren.QUAVIVEL.MainActivity;
import tw.com.quariren.QUAVIVEL.R;
import tw.com.quariren.QUAVIVEL.oauth.OAuthParcelable;
import tw.com.quariren.QUAVIVEL.om.InspectionItem;
import tw.com.quariren.QUAVIVEL.om.InspectionReport;
import tw.com.quariren.QUAVIVEL.rx.service.WebAsyncExecutor;

import unnamed.AppUtils;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationService;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import com.auth0.android.jwt.JWT;
import unnamed.LabelFormatUtils;
import com.google.android.material.snackbar.Snackbar;
import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.activity.result.contract.ActivityResultContracts;
import net.openid.appauth.AuthorizationService.TokenResponseCallback;
import net.openid.appauth.TokenResponse;

public class ExamReportMainActivity extends AppCompatActivity {

    /**
     * Built in onCreate with this activity, the hospital code and the OAuth state as they stand
     * then, and installed on the drawer's NavigationView.
     */
    private MemberNavigationViewOnNavigationItemSelectedListener navigationViewOnNavigationItemSelectedListener = null;

    private RecordRecycleViewAdapter recordAdapter;
    /**
     * Outer list is the vertical list's data; every inner list built in onCreate holds exactly one
     * report, so each vertical row shows one report card.
     */
    private ArrayList<ArrayList<InspectionReport>> recordDataset;

    private OAuthParcelable oauthParcelable;
    private TextView txtHeadLogin;
    /**
     * Hospital code that chooses the executor settings and is passed on to the navigation listener
     * and the detail screen; it is saved and restored under the key "hospital".
     */
    private String hospital = "quavivel";

    private AuthorizationService authService; // performs token requests
    private AuthState authState;
    private AccountManager accountManager;

    /**
     * Registered in onCreate with a StartActivityForResult contract; its callback handles the
     * AppAuth authorization result and token exchange.
     */
    private ActivityResultLauncher activityResultLauncherAppAuth;

    /**
     * Created in onCreate once the hospital code is known, used for every post in this class, and
     * closed in onDestroy.
     */
    private WebAsyncExecutor webExecutor = null;

    /**
     * Logs the member out locally by invalidating the current access token under the app's account
     * type and removing the account named by the stored username. The callback and handler only
     * print the message they get, so the local state is reset right away without waiting for the
     * removal to finish. Needs accountManager, oauthParcelable and txtHeadLogin to be set, which
     * onCreate does before any path that calls this.
     */
    private void removeAccount() {
        accountManager.invalidateAuthToken("tw.com.quariren.QUAVIVEL", oauthParcelable.getAccessToken());
        accountManager.removeAccount(new Account(oauthParcelable.getUsername(), "tw.com.quariren.QUAVIVEL"), this, new AccountManagerCallback<Bundle>(){
            @Override
            public void run(AccountManagerFuture<Bundle> future) {
            }
        }, new Handler(new Handler.Callback(){
            @Override
            public boolean handleMessage(Message msg) {
                System.out.println(msg.toString());
                return false;
            }
        }));

        // The parcelable object is kept and its fields are emptied, so code holding the same
        // reference sees a signed-out state with a zero expiry.
        oauthParcelable.setUsername("");
        oauthParcelable.setPassword("");
        oauthParcelable.setAccessToken("");
        oauthParcelable.setRefreshToken("");
        oauthParcelable.setExpireInt(0);

        txtHeadLogin.setText("網路會員登入");
    }

    /**
     * Order matters here: state is restored first, then the header and executor are set up, the
     * auth launcher is registered, the stored account is checked, and only then is the report list
     * fetched and bound. Without saved state, the launching intent must carry a "hospital" extra,
     * because its toString() is called directly.
     */
    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        setContentView(R.layout.activity_exam_report_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Saved state wins over intent extras, so a recreated activity keeps the hospital and
        // login it had even if the intent differs.
        if (savedState != null) {
            hospital = savedState.getString("hospital");
            oauthParcelable = savedState.getParcelable("oauthParcelable");
        } else {
            Bundle data = getIntent().getExtras();
            hospital = data.get("hospital").toString();
            oauthParcelable = data.getParcelable("oauthParcelable");
        }
        // A null hospital falls back to "quavivel", the same default as the field.
        if (this.hospital == null) this.hospital = "quavivel";

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);

        Menu navigationMenu = navigationView.getMenu();
        // The voucher entry in the drawer menu is made visible on this screen.
        MenuItem itemVoucher = navigationMenu.findItem(R.id.nav_voucher);
        itemVoucher.setVisible(true);

        // The toggle links the toolbar's navigation button to the drawer; syncState sets the
        // button to match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        View hView = navigationView.getHeaderView(0);
        txtHeadLogin = hView.findViewById(R.id.textLoginView);
        // A missing parcelable, a null username or an empty one all show the signed-out header
        // text.
        if (oauthParcelable == null || oauthParcelable.getUsername() == null || oauthParcelable.getUsername().length() <= 0) {
            txtHeadLogin.setText("網路會員登入");
        } else {
            // Usernames with "@" after the first character are shown whole. Others of length 7 or
            // more keep the first three and everything from index 7, with four dots in between,
            // e.g. "abcdefghij" gives "abc●●●●hij". Shorter names are shown unchanged. A positive
            // seqNo adds a second line with the member number padded to five digits, e.g. 42
            // becomes "00042".
            String loginText = (oauthParcelable.getUsername().indexOf("@") > 0 ? oauthParcelable.getUsername() : (oauthParcelable.getUsername().length() >= 7 ? oauthParcelable.getUsername().substring(0, 3) + "●●●●" + oauthParcelable.getUsername().substring(7) : oauthParcelable.getUsername())) + (oauthParcelable.getSeqNo() > 0 ? "\n會員編號：".concat(String.format("%05d", oauthParcelable.getSeqNo())) : "");
            txtHeadLogin.setText(loginText);
        }

        // The listener gets the oauthParcelable reference that exists at this point; later
        // reassignments of the field in the token callback do not reach it.
        navigationViewOnNavigationItemSelectedListener = new MemberNavigationViewOnNavigationItemSelectedListener(this, hospital, oauthParcelable);
        navigationView.setNavigationItemSelectedListener(navigationViewOnNavigationItemSelectedListener);
        // 逾時設定調整為15秒鐘
        if ("vhyl".equalsIgnoreCase(hospital) || "vhtt".equalsIgnoreCase(hospital) || "flvh".equalsIgnoreCase(hospital)) {
            // The codes vhyl, vhtt, flvh and tyvh each get an executor built with (15000, 15000,
            // true), gandau gets (5000, 5000, true), and any other code, including the "quavivel"
            // default, gets the no-argument constructor. The comparisons ignore case.
            webExecutor = new WebAsyncExecutor(15000, 15000, true);
        } else {
            if ("tyvh".equalsIgnoreCase(hospital)) {
                webExecutor = new WebAsyncExecutor(15000, 15000, true);
            } else if ("gandau".equalsIgnoreCase(hospital)) {
                webExecutor = new WebAsyncExecutor(5000, 5000, true);
            } else {
                webExecutor = new WebAsyncExecutor();
            }
        }
        // The bearer token is attached before any request below is posted, when login state is
        // present.
        if (oauthParcelable != null) webExecutor.authenticator("bearer", oauthParcelable.getAccessToken());

        // Declared before the AppAuth objects so that the callback created below can be assigned
        // after the account manager and auth service exist.
        ActivityResultCallback<ActivityResult> activityResultCallback = null;
        accountManager = AccountManager.get(this);
        authService = new AuthorizationService(this);

        // AppAuth configuration JSON is read from the app's private preferences under
        // "AppAuthConfigurationJson", with a built-in JSON default when the key is absent.
        // authState is only created if that JSON parses; on a JSONException it stays null and the
        // stack trace is printed.
        SharedPreferences prefs = this.getSharedPreferences("tw.com.quariren.QUAVIVEL", android.content.Context.MODE_PRIVATE);
        try {
            AuthorizationServiceConfiguration.fromJson(prefs.getString("AppAuthConfigurationJson", "{\"authorizationEndpoint\":\"https://sso.hospital.example:9000/oauth2/authorize\",\"tokenEndpoint\":\"https://sso.hospital.example:9000/oauth2/token\",\"registrationEndpoint\":\"https://sso.hospital.example:9000/connect/register\",\"endSessionEndpoint\":\"https://sso.hospital.example:9000/connect/logout\",\"discoveryDoc\":{\"issuer\":\"https://sso.hospital.example:9000\",\"authorization_endpoint\":\"https://sso.hospital.example:9000/oauth2/authorize\",\"device_authorization_endpoint\":\"https://sso.hospital.example:9000/oauth2/device_authorization\",\"token_endpoint\":\"https://sso.hospital.example:9000/oauth2/token\",\"token_endpoint_auth_methods_supported\":[\"client_secret_basic\",\"client_secret_post\",\"client_secret_jwt\",\"private_key_jwt\",\"tls_client_auth\",\"self_signed_tls_client_auth\"],\"jwks_uri\":\"https://sso.hospital.example:9000/oauth2/jwks\",\"userinfo_endpoint\":\"https://sso.hospital.example:9000/userinfo\",\"end_session_endpoint\":\"https://sso.hospital.example:9000/connect/logout\",\"response_types_supported\":[\"code\"],\"grant_types_supported\":[\"authorization_code\",\"client_credentials\",\"refresh_token\",\"urn:ietf:params:oauth:grant-type:device_code\",\"urn:ietf:params:oauth:grant-type:token-exchange\"],\"revocation_endpoint\":\"https://sso.hospital.example:9000/oauth2/revoke\",\"revocation_endpoint_auth_methods_supported\":[\"client_secret_basic\",\"client_secret_post\",\"client_secret_jwt\",\"private_key_jwt\",\"tls_client_auth\",\"self_signed_tls_client_auth\"],\"introspection_endpoint\":\"https://sso.hospital.example:9000/oauth2/introspect\",\"introspection_endpoint_auth_methods_supported\":[\"client_secret_basic\",\"client_secret_post\",\"client_secret_jwt\",\"private_key_jwt\",\"tls_client_auth\",\"self_signed_tls_client_auth\"],\"code_challenge_methods_supported\":[\"S256\"],\"tls_client_certificate_bound_access_tokens\":true,\"subject_types_supported\":[\"public\"],\"id_token_signing_alg_values_supported\":[\"RS256\"],\"scopes_supported\":[\"openid\"],\"registration_endpoint\":\"https://sso.hospital.example:9000/connect/register\"}}"));
            authState = new AuthState();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Handles the result of an AppAuth browser round trip. Authorization response or error is
        // folded into authState first. On RESULT_OK with a response, the code is exchanged for
        // tokens; with only an error, an alert is shown; on RESULT_CANCELED a red snackbar is
        // shown; any other code is only printed.
        activityResultCallback = new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                Intent intentActivityResult = result.getData();
                // IS_ADDING_ACCOUNT defaults to true, so a result intent without that extra is
                // treated as a new account and later goes through addAccountExplicitly.
                String authorizationServer = intentActivityResult.getStringExtra("AUTH_TYPE");
                boolean isAddingAccount = intentActivityResult.getBooleanExtra("IS_ADDING_ACCOUNT", true);

                AuthorizationResponse authorizationResponse = AuthorizationResponse.fromIntent(intentActivityResult);
                AuthorizationException authorizationError = AuthorizationException.fromIntent(intentActivityResult);
                authState.update(authorizationResponse, authorizationError);

                if (result.getResultCode() == Activity.RESULT_OK) {
                    if (authorizationResponse != null) {
                        // Token exchange runs asynchronously, and everything in the callback
                        // updates oauthParcelable, the account store and the header only after the
                        // server replies.
                        authService.performTokenRequest(authorizationResponse.createTokenExchangeRequest(), new TokenResponseCallback() {
                            @Override
                            public void onTokenRequestCompleted(TokenResponse tokenResponse, AuthorizationException ex) {
                                String accessToken = "";
                                String userName = "";
                                int expire = 0;
                                Date createDate = new Date();
                                String userId = "";
                                String[] scopes = new String[0];
                                int seqNo = 0;

                                // Used only for the "claim-updatedt" claim, which is read as a
                                // plain date in the GMT+8 zone, e.g. "2020-05-01" becomes midnight
                                // of that day at UTC+8.
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));

                                if (tokenResponse != null) {
                                    accessToken = tokenResponse.accessToken;

                                    authState.update(tokenResponse, ex);

                                    Log.w("OauthHelper", "獲得JSON_WEB_TOKEN：\\n" + tokenResponse.toString());
                                    try {
                                        // A missing "expires_in" field, or a JSON failure while
                                        // reading it, leaves the expiry at 0.
                                        expire = tokenResponse.jsonSerialize().has("expires_in") ? tokenResponse.jsonSerialize().getInt("expires_in") : 0;
                                    } catch (JSONException e1) {
                                        expire = 0;
                                    }

                                    if (accessToken != null && accessToken.length() > 0) {
                                        JWT jwtResult = new JWT(accessToken);
                                        System.out.println(jwtResult.getSubject());

                                        // Member details come from claims inside the access token.
                                        // The JWT subject becomes the username, "claim-seqno" must
                                        // be an integer string for parseInt, and an unparsable
                                        // "claim-updatedt" falls back to the current time.
                                        userName = jwtResult.getSubject();
                                        try {
                                            createDate = sdf.parse(jwtResult.getClaim("claim-updatedt").asString());
                                        } catch (ParseException e1) {
                                            createDate = new Date();
                                        }
                                        seqNo = Integer.parseInt(jwtResult.getClaim("claim-seqno").asString());
                                        userId = jwtResult.getClaim("claim-idno").asString();
                                        // Scopes are split on runs of whitespace, so "openid
                                        // profile" yields two entries, not three.
                                        scopes = tokenResponse.scope.split("\\s+");
                                        // A new parcelable replaces the field only when the access
                                        // token is non-empty; otherwise the previous one stays in
                                        // use for the account steps below.
                                        oauthParcelable = new OAuthParcelable(seqNo, userName, "", tokenResponse.accessToken, tokenResponse.refreshToken, tokenResponse.idToken, userId, expire, createDate, new Date(), scopes);

                                    }
                                    Log.d("QueryProcess", "> finishLogin");
                                    SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    Account[] accounts = accountManager.getAccountsByType("tw.com.quariren.QUAVIVEL");
                                    Account account = new Account(userName, "tw.com.quariren.QUAVIVEL");
                                    // New accounts are added with an empty password and the access
                                    // token stored under the "user_info" token type. Existing ones
                                    // only have their password reset to empty.
                                    if (isAddingAccount) {
                                        Log.d("QueryProcess", "tw.com.quariren.QUAVIVEL> finishLogin > addAccountExplicitly");
                                        accountManager.addAccountExplicitly(account, "", null);
                                        accountManager.setAuthToken(account, "user_info", oauthParcelable.getAccessToken());
                                    } else {
                                        Log.d("QueryProcess", "tw.com.quariren.QUAVIVEL> finishLogin > setPassword");
                                        accountManager.setPassword(account, "");
                                    }
                                    // Account user data keeps the member number padded to four
                                    // digits (42 becomes "0042"), the id number, the refresh token
                                    // and the expiry date formatted as "yyyy-MM-dd HH:mm:ss". The
                                    // header text uses five digits instead.
                                    accountManager.setUserData(account, "SEQNO", String.format("%04d", oauthParcelable.getSeqNo()));
                                    accountManager.setUserData(account, "USERIDNO", oauthParcelable.getUserIdNo());
                                    accountManager.setUserData(account, "REFERSH_TOKEN", oauthParcelable.getRefreshToken());
                                    accountManager.setUserData(account, "EXPIRE_DATE",  sdf1.format(new Date(oauthParcelable.getExpireDate().getTime())));
                                    // The header is rebuilt with the same masking rule as in
                                    // onCreate, but through LabelFormatUtils.setLabelText with the
                                    // masked name and the member-number suffix passed separately.
                                    // An empty token falls back to the signed-out text.
                                    if (accessToken != null && accessToken.length() > 0) {
                                        oauthParcelable.setAccessToken(accessToken);
                                        LabelFormatUtils.setLabelText(new StringBuilder().append(oauthParcelable.getUsername().indexOf("@") > 0 ? oauthParcelable.getUsername() : (oauthParcelable.getUsername().length() >= 7 ? oauthParcelable.getUsername().substring(0, 3) + "●●●●" + oauthParcelable.getUsername().substring(7) : oauthParcelable.getUsername())), oauthParcelable.getSeqNo() > 0 ? "\n會員編號：".concat(String.format("%05d", oauthParcelable.getSeqNo())) : "", txtHeadLogin);
                                    } else txtHeadLogin.setText("網路會員登入");
                                } else {
                                    // A null token response shows a modal alert built from the
                                    // exception's code; touching outside does not close it, only
                                    // the confirm button does.
                                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ExamReportMainActivity.this);
                                    Dialog errorDialog = AppUtils.buildErrorDialog(ex, AppUtils.buildErrorMessage(new StringBuilder("錯誤代碼："), ex.code, dialogBuilder), android.R.drawable.ic_dialog_alert).setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).create();
                                    errorDialog.setCanceledOnTouchOutside(false);
                                    errorDialog.show();
                                }
                            }
                        });
                    } else if (authorizationError != null) {
                        // An authorization error without a response gets the same alert as a
                        // failed token exchange, built from that error's code.
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ExamReportMainActivity.this);
                        Dialog errorDialog = AppUtils.buildErrorDialog(authorizationError, AppUtils.buildErrorMessage(new StringBuilder("錯誤代碼："), authorizationError.code, dialogBuilder), android.R.drawable.ic_dialog_alert).setPositiveButton("確定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
                        errorDialog.setCanceledOnTouchOutside(false);
                        errorDialog.show();
                    }
                } else if (result.getResultCode() == Activity.RESULT_CANCELED) {
                    // Duration 0 is Snackbar.LENGTH_LONG; the message is shown in red on the main
                    // linear layout.
                    Snackbar messageBar = Snackbar.make((LinearLayout)findViewById(R.id.mainLinearLayout), "請注意：動作取消，尚未登入。", 0);
                    messageBar.setTextColor(Color.RED);
                    messageBar.show();
                } else {
                    System.out.println(result.getResultCode());
                }
            }
        };

        // Registration happens during onCreate, before the activity is started, which the Activity
        // Result API requires.
        activityResultLauncherAppAuth = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), activityResultCallback);

        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Account[] accounts = accountManager.getAccountsByType("tw.com.quariren.QUAVIVEL");
        // A stored account decides whether this screen stays open. With one or more accounts, the
        // first one's token is requested. With none, the header is reset and the activity
        // finishes.
        if (accounts != null && accounts.length > 0) {
            ProgressDialog progressDialog = ProgressDialog.show(this, "", "資料載入中，請稍候....", true);
            Bundle bundle = new Bundle();
            // The stored password and the cached "user_info" token go in the options bundle, with
            // IS_ADDING_ACCOUNT set to false so that a later login result updates the account
            // instead of adding one.
            bundle.putString("password", accountManager.getPassword(accounts[0]));
            bundle.putString("authtoken", accountManager.peekAuthToken(accounts[0], "user_info"));
            bundle.putBoolean("IS_ADDING_ACCOUNT", false);
            // getAuthToken replies through the callback on the given handler. The progress dialog
            // is dismissed right after this call returns, not when the callback runs.
            accountManager.getAuthToken(accounts[0], "user_info", bundle, this, new AccountManagerCallback<Bundle>() {
                @Override
                public void run(AccountManagerFuture<Bundle> future) {
                    try {
                        Bundle result = future.getResult();

                        String accessToken = result.getString("authtoken");
                        // An "intent" in the result means the authenticator needs user
                        // interaction. It is started with request code 0 through
                        // startActivityForResult, not through the AppAuth launcher.
                        Intent intent = (Intent) result.get("intent");
                        if (intent != null) {
                            startActivityForResult(intent, 0);
                        } else {
                            // A non-empty token replaces the executor's bearer token and the
                            // parcelable's access token, and the header is rebuilt from the
                            // "authAccount" name with the same masking rule and five-digit member
                            // number used above.
                            if (accessToken != null && accessToken.length() > 0) {
                                webExecutor.authenticator("bearer", accessToken);
                                oauthParcelable.setAccessToken(accessToken);
                                txtHeadLogin.setText(new StringBuilder().append(result.getString("authAccount").indexOf("@") > 0 ? result.getString("authAccount") : (result.getString("authAccount").length() >= 7 ? result.getString("authAccount").substring(0, 3) + "●●●●" + result.getString("authAccount").substring(7) : result.getString("authAccount"))).append(oauthParcelable.getSeqNo() > 0 ? "\n會員編號：".concat(String.format("%05d", oauthParcelable.getSeqNo())) : "").toString());
                            } else {
                                // An empty or missing token logs the member out and closes the
                                // screen.
                                removeAccount();
                                txtHeadLogin.setText("網路會員登入");
                                finish();
                            }
                        }
                    } catch (AuthenticatorException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (OperationCanceledException e) {
                        e.printStackTrace();
                    }
                }
            }, new Handler(new Handler.Callback(){
                @Override
                public boolean handleMessage(Message msg) {
                    System.out.println(msg.toString());
                    return false;
                }
            }));
            progressDialog.dismiss();
        } else {
            // Without any stored account this screen does not stay open.
            txtHeadLogin.setText("網路會員登入");
            finish();
        }

        // Outer list scrolls vertically; each of its rows holds its own horizontal list, set up in
        // the row ViewHolder.
        RecyclerView recyclerView = (RecyclerView)findViewById(R.id.examReportMainListView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);//設置為垂直佈局，這也是預設的
        recyclerView.setLayoutManager(layoutManager);

        // Starts empty, so if the fetch below fails or returns an error, the adapter shows its
        // single empty-message row.
        recordDataset = new ArrayList<ArrayList<InspectionReport>>();

        // A null parameter array is passed, so the request carries only the bearer token set on
        // the executor. A null or empty reply skips parsing, and the list stays empty.
        String strExam = webExecutor.post(OauthHelper.oauth2host() + "/users/exam4", null);
        if (strExam != null && strExam.length() > 0) {
            try {
                JSONObject responseObject = new JSONObject(strExam);
                // A reply without an "error" value is treated as success and must contain a
                // "REPORTS" array.
                if (responseObject.isNull("error")) {
                    JSONArray jarr = responseObject.getJSONArray("REPORTS");
                    ArrayList<InspectionReport> rowDataset;
                    // Each report object needs IDNO, HISID, CASENO, RECNO and ORDERSEQ as strings;
                    // a missing one throws a JSONException that stops parsing for the remaining
                    // reports.
                    for (int i = 0; i < jarr.length(); i++) {
                        InspectionReport row = new InspectionReport();
                        row.setId(jarr.getJSONObject(i).getString("IDNO"));
                        row.setHisId(jarr.getJSONObject(i).getString("HISID"));
                        row.setCaseNo(jarr.getJSONObject(i).getString("CASENO"));
                        row.setRecNo(jarr.getJSONObject(i).getString("RECNO"));
                        if (jarr.getJSONObject(i).has("FMDB")) row.setFmdb(jarr.getJSONObject(i).getString("FMDB"));
                        // A null PARTNO becomes "". The row click later fetches content only for
                        // reports with a non-empty part number.
                        row.setPartNo((jarr.getJSONObject(i).isNull("PARTNO") ? "" : jarr.getJSONObject(i).getString("PARTNO")));
                        row.setOrderSeq(jarr.getJSONObject(i).getString("ORDERSEQ"));
                        if (!jarr.getJSONObject(i).isNull("CONTEXT")) {
                            // CONTEXT is Base64 without line wrapping. The decoded bytes become a
                            // String in the platform default charset, and when CONTEXT is absent
                            // the report's context is not set.
                            byte[] bytesContext = android.util.Base64.decode(jarr.getJSONObject(i).getString("CONTEXT"), android.util.Base64.NO_WRAP);

                            row.setContext(new String(bytesContext));
                        }
                        if (!jarr.getJSONObject(i).isNull("EXAMNAME")) {
                            row.setExamName(jarr.getJSONObject(i).getString("EXAMNAME"));
                        } else row.setExamName("");
                        if (!jarr.getJSONObject(i).isNull("EXAMTYPE")) {
                            row.setExamType(jarr.getJSONObject(i).getString("EXAMTYPE"));
                        }
                        // Both dates use the "yyyy-MM-dd HH:mm:ss" format. If ORDERDATE fails to
                        // parse, REPORTDATE is not set either, because both share one try block.
                        try {
                            row.setOrderDate(sdf1.parse(jarr.getJSONObject(i).getString("ORDERDATE")));
                            row.setReportDate(sdf1.parse(jarr.getJSONObject(i).getString("REPORTDATE")));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // Only items whose VALUE is non-blank after trimming are kept. A null or
                        // empty GROUPCODE or ORDCLNAME becomes "".
                        if (!jarr.getJSONObject(i).isNull("ITEMS")) {
                            JSONArray itemsArray = jarr.getJSONObject(i).getJSONArray("ITEMS");
                            for (int x = 0; x < itemsArray.length(); x++) {
                                if (itemsArray.getJSONObject(x).getString("VALUE").trim().length() > 0) {
                                    row.getItems().add(new InspectionItem(
                                            itemsArray.getJSONObject(x).getString("ITEMID"),
                                            itemsArray.getJSONObject(x).getString("ENAME"),
                                            itemsArray.getJSONObject(x).getString("CNAME"),
                                            itemsArray.getJSONObject(x).getString("VALUE"),
                                            itemsArray.getJSONObject(x).getString("UNIT"),
                                            itemsArray.getJSONObject(x).getString("REFERENCE"),
                                            itemsArray.getJSONObject(x).getString("VALUECOLOR"),
                                            !itemsArray.getJSONObject(x).isNull("GROUPCODE") && itemsArray.getJSONObject(x).getString("GROUPCODE").length() > 0 ? itemsArray.getJSONObject(x).getString("GROUPCODE") : "",
                                            !itemsArray.getJSONObject(x).isNull("ORDCLNAME") && itemsArray.getJSONObject(x).getString("ORDCLNAME").length() > 0 ? itemsArray.getJSONObject(x).getString("ORDCLNAME") : ""));
                                }
                            }
                        }
                        // Each report gets its own one-element list, which the row adapter in the
                        // vertical list receives.
                        rowDataset = new ArrayList<>();
                        rowDataset.add(row);
                        recordDataset.add(rowDataset);
                    }
                    // The fetch time is shown only after a successful parse, in local time as
                    // "yyyy-MM-dd HH:mm:ss".
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    TextView textView = findViewById(R.id.examMainReloadTimeTextView);
                    textView.setText("資料取得時間：" + sdf.format(new Date(System.currentTimeMillis())));
                } else {
                    // An "invalid_token" error logs the member out and finishes the activity. For
                    // every error value, including that one, the alert below is still built and
                    // shown with the error text.
                    if ("invalid_token".equalsIgnoreCase(responseObject.getString("error"))) {
                        removeAccount();
                        finish();
                    }
                    new AlertDialog.Builder(this).setTitle("會員認證流程未驗證").setMessage("會員認證流程未驗證：" + responseObject.getString("error")).setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }
                    ).create().show();
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

        // Bound after the fetch so that the adapter sees the filled list without needing a change
        // notification.
        recordAdapter = new RecordRecycleViewAdapter(recordDataset);
        recyclerView.setAdapter(recordAdapter);
        final DrawerLayout drawerLayout = drawer;
        // Back press is handled here for the whole activity: it closes an open drawer, finishes
        // this screen, and brings MainActivity forward with REORDER_TO_FRONT instead of starting a
        // fresh copy.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true){
            @Override
            public void handleOnBackPressed(){
                if (drawerLayout.isOpen()) drawerLayout.close();
                ExamReportMainActivity.this.finish();
                Intent intent = new Intent(ExamReportMainActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        });
    } // end of create;

    /**
     * Uses the exam_report_main menu; returning true makes the menu show.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.exam_report_main, menu);
        // Forces icons to show on menu entries when the menu is a MenuBuilder.
        if (menu instanceof MenuBuilder) ((MenuBuilder) menu).setOptionalIconsVisible(true);
        return true;
    }

    /**
     * The executor is closed before the superclass tears down the activity, so it must not be used
     * after this point.
     */
    @Override
    public void onDestroy() {
        webExecutor.close();
        super.onDestroy();
    }

    /**
     * The settings entry is consumed with no action; every other item goes to the default
     * handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads the same keys that onSaveInstanceState writes. It does not call the superclass method.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedState) {
        if (savedState != null) {
            hospital = savedState.getString("hospital");
            oauthParcelable = savedState.getParcelable("oauthParcelable");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Hospital code and OAuth state are saved under the keys that onCreate and
     * onRestoreInstanceState read.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putString("hospital", hospital);
            outState.putParcelable("oauthParcelable", oauthParcelable);
        }
    }

    /**
     * Adapter for the vertical list. Each position holds one inner list of reports shown through
     * its own horizontal RowRecycleViewAdapter. An empty outer list still yields one position,
     * shown with the empty-message layout.
     */
    public class RecordRecycleViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private AdapterView.OnItemSelectedListener mListener;

        /**
         * Returned by getItemViewType to pick the empty-message layout or the report-row layout in
         * onCreateViewHolder.
         */
        public static final int VIEW_TYPE_EMPTY = 0;
        public static final int VIEW_TYPE_ITEM = 1;

        public RecordRecycleViewAdapter(ArrayList<ArrayList<InspectionReport>> list) {
            mList = list;
        }

        private ArrayList<ArrayList<InspectionReport>> mList;

        /**
         * Reports 1 for an empty list so that the empty-message row has a slot to be shown in.
         */
        @Override
        public int getItemCount() {
            return mList.size() == 0 ? 1 : mList.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            View view;
            switch (viewType) {
                case VIEW_TYPE_EMPTY:
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.query_notify_msg_emptylayout, parent, false);
                    holder = new EmptyViewHolder(view);
                    break;
                case VIEW_TYPE_ITEM:
                default:
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.query_examreport_rowlayout, parent, false);
                    holder = new ViewHolder(view);
                    break;
            }
            return holder;
        }

        /**
         * Only report rows are bound; the empty holder sets its text when it is created. A new
         * inner adapter is made on every bind, so a recycled row shows the inner list of its new
         * position.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            SimpleDateFormat sdfDate = new SimpleDateFormat("yyyyMMdd");
            SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm");

            if (holder instanceof ViewHolder) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(15, 5, 15, 5);
                holder.itemView.setLayoutParams(layoutParams);
                // Tag holds the inner report list for this position.
                holder.itemView.setTag(mList.get(position));

                RowRecycleViewAdapter adapter = new RowRecycleViewAdapter(mList.get(position));
                ((ViewHolder)holder).examReportRowListView.setAdapter(adapter);
            }
        }

        /**
         * Every position of an empty list maps to the empty layout; with any data every position
         * is an item row.
         */
        @Override
        public int getItemViewType(int position) {
            if (mList.size() == 0) {
                return VIEW_TYPE_EMPTY;
            } else {
                return VIEW_TYPE_ITEM;
            }
        }

        public void setOnItemSelectListener(AdapterView.OnItemSelectedListener listener) {
            mListener = listener;
        }

        /**
         * Holder for the single row shown when there are no reports; its message is set once when
         * it is created.
         */
        public class EmptyViewHolder extends RecyclerView.ViewHolder {
            private TextView emptyView;

            public EmptyViewHolder(View view) {
                super(view);
                emptyView = view.findViewById(R.id.emptyView);
                emptyView.setText("很抱歉，目前無任何報告資訊！");
            }
        }

        /**
         * Holder for a report row. Its inner RecyclerView gets a horizontal layout manager once,
         * when created; each bind then attaches a fresh adapter.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            private RecyclerView examReportRowListView;

            public ViewHolder(View view) {
                super(view);
                examReportRowListView = view.findViewById(R.id.examReportRowListView);
                Context context = view.getContext();
                LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                examReportRowListView.setLayoutManager(layoutManager);
            }
        }
    }

    /**
     * Adapter for the horizontal list inside one vertical row. It shows one card per report,
     * colours it by content, and on click may fetch the report body from the server before opening
     * the detail screen with it.
     */
    public class RowRecycleViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private AdapterView.OnItemSelectedListener mListener;
        private ArrayList<InspectionReport> mList;

        public RowRecycleViewAdapter(ArrayList<InspectionReport> list) {
            mList = list;
        }

        /**
         * An empty list still reports one position.
         */
        @Override
        public int getItemCount() {
            return mList.size() == 0 ? 1 : mList.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.query_examreport_rowitemlayout, parent, false);
            holder = new ViewHolder(view);
            return holder;
        }

        /**
         * Binds one report card. The colour is chosen by content: reports with items get one
         * colour, reports without items get a second colour for the exam type string tested here
         * and a third for any other type. Text fields show name, type, report time, and case
         * number joined to order sequence with "-".
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            SimpleDateFormat sdfDate = new SimpleDateFormat("yyyyMMdd");
            SimpleDateFormat sdfDatetime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            if (holder instanceof ViewHolder) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(8, 5, 8, 5);
                holder.itemView.setLayoutParams(layoutParams);
                // Both the card and its image carry the report as their tag.
                holder.itemView.setTag(mList.get(position));
                ((ViewHolder)holder).imageExamReportRowItem.setTag(mList.get(position));

                if (mList.get(position).getItems() != null && mList.get(position).getItems().size() > 0) {
                    ((ViewHolder)holder).reportLayout.setBackgroundColor(0xfffafad2);
                } else {
                    if ("員工健康檢查".equalsIgnoreCase(mList.get(position).getExamType())) {
                        ((ViewHolder) holder).reportLayout.setBackgroundColor(0xffb8cbac);
                    } else {
                        ((ViewHolder) holder).reportLayout.setBackgroundColor(0xffdfd3e3);
                    }
                }
                ((ViewHolder) holder).reportLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read when the click happens, not when the row was bound,
                        // so the report still matches the card after the list shifts.
                        InspectionReport report = mList.get(holder.getBindingAdapterPosition());
                        // fetch the report content on demand when it has no items and no cached content
                        if ((report.getItems() == null || report.getItems().size() <= 0) && (report.getPartNo() != null && report.getPartNo().length() > 0 && (report.getContext() == null || report.getContext().length() <= 0))) {
                            // The same exam type string that picks the card colour chooses the
                            // endpoint: "/users/exam33" for that type, "/users/exam32" for the
                            // rest.
                            boolean isExam33 = "員工健康檢查".equalsIgnoreCase(report.getExamType());
                            if (isExam33) {
                                // The fmdb entry is an empty string when the report has no fmdb
                                // value, so the parameter array always has four entries.
                                String strChkReport = webExecutor.post(OauthHelper.oauth2host() + "/users/exam33", new String[]{"idno=" + report.getId(), "hisid=" + report.getHisId(), "chkdt=" + report.getCaseNo(), (report.getFmdb() != null && report.getFmdb().length() > 0 ? "fmdb=" + report.getFmdb() : "")});
                                if (strChkReport != null && strChkReport.length() > 0) {
                                    // Only the two-character text backslash-t is removed here, not
                                    // real tab characters, because the Java literal is "\\t".
                                    // Storing the reply in the report means a later click skips
                                    // this fetch, since its content is no longer empty.
                                    report.setContext(strChkReport.replace("\\t", ""));
                                }
                            } else {
                                // Radiology-style reports are requested by part number, history
                                // number, case number, record number and order sequence. An empty
                                // or null reply leaves the content unset, so the next click tries
                                // again.
                                String strRadReport = webExecutor.post(OauthHelper.oauth2host() + "/users/exam32", new String[]{"partno=" + report.getPartNo(), "orhistno=" + report.getHisId(), "ordseqcn=" + report.getCaseNo(), "ordseqno=" + report.getRecNo(), "orreqno=" + report.getOrderSeq()});
                                if (strRadReport != null && strRadReport.length() > 0) {
                                    // The exam32 reply is Base64 text. It is decoded with the
                                    // platform default charset and wrapped in a UTF-8 HTML page.
                                    // "&#32;" becomes a plain space, "&#160;" becomes "&nbsp;",
                                    // and every "#" becomes the full-width "＃", so no ASCII hash
                                    // reaches the page.
                                    report.setContext("<!DOCTYPE html>" +
                                            "<html>" +
                                            "<head>" +
                                            "<meta http-equiv='Content-Type' content='text/html; charset=UTF-8'>" +
                                            "</head>" +
                                            "<body>" +
                                            (new String(android.util.Base64.decode(strRadReport, android.util.Base64.NO_WRAP))).replaceAll("&#32;", " ").replaceAll("&#160;", "&nbsp;").replaceAll("#", "＃") +
                                            "</body>" +
                                            "</html>");
                                }
                            }
                        }
                        // The report, possibly with newly fetched content, goes to the detail
                        // screen along with the hospital code and current OAuth state. The bundle
                        // and the no-history and reorder-to-front flags are handed to
                        // LabelFormatUtils.applyIntentFlags before the start.
                        Intent newIntent = new Intent(ExamReportMainActivity.this, ExamReportItemMainActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("hospital", hospital);
                        bundle.putParcelable("oauthParcelable", oauthParcelable);
                        bundle.putParcelable("inspectionReport", report);
                        LabelFormatUtils.applyIntentFlags(newIntent, bundle, Intent.FLAG_ACTIVITY_NO_HISTORY, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(newIntent);
                    }
                });
                ((ViewHolder)holder).textExamReportRowItem3.setText(mList.get(position).getExamName());
                ((ViewHolder)holder).textExamReportRowItem4.setText(mList.get(position).getExamType());
                ((ViewHolder)holder).textExamReportRowItem2.setText(sdfDatetime.format(mList.get(position).getReportDate()));
                ((ViewHolder)holder).textExamReportRowItem1.setText(mList.get(position).getCaseNo() + "-" + mList.get(position).getOrderSeq());
            }
        }

        /**
         * Single view type: every position uses the report-card layout.
         */
        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        public void setOnItemSelectListener(AdapterView.OnItemSelectedListener listener) {
            mListener = listener;
        }

        /**
         * Holder for a report card; the views it finds must exist in
         * query_examreport_rowitemlayout.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            private ImageView imageExamReportRowItem;
            private TextView textExamReportRowItem1, textExamReportRowItem2, textExamReportRowItem3,textExamReportRowItem4;
            private LinearLayout reportLayout;

            public ViewHolder(View view) {
                super(view);
                imageExamReportRowItem = view.findViewById(R.id.imageExamReportRowItem);
                textExamReportRowItem1 = view.findViewById(R.id.textExamReportRowItem1);
                textExamReportRowItem2 = view.findViewById(R.id.textExamReportRowItem2);
                textExamReportRowItem3 = view.findViewById(R.id.textExamReportRowItem3);
                textExamReportRowItem4 = view.findViewById(R.id.textExamReportRowItem4);
                reportLayout = view.findViewById(R.id.reportLayout);
            }
        }
    }
}
