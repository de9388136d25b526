/*
 * Shows a list of report charts from a JSON string handed in by the caller, and keeps the
 * signed-in account in step with the OAuth server. onCreate restores state, prepares an AppAuth
 * service and result launcher, then asks AccountManager for a token for the first stored account,
 * or finishes when there is none. Afterwards it parses chartjson and adds a title and image for
 * each entry in "REPORTS". If the JSON carries an "error", it shows that error; an "invalid_token"
 * error also drops the stored account. The launcher callback exchanges an authorization code for
 * tokens, builds a new OAuthParcelable from the JWT claims and writes the account and its user
 * data into AccountManager.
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
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.quariren.QUAVIVEL.R;
import tw.com.quariren.QUAVIVEL.oauth.OAuthParcelable;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import androidx.appcompat.app.AppCompatActivity;
import com.auth0.android.jwt.JWT;
import com.google.android.material.snackbar.Snackbar;
import androidx.activity.result.contract.ActivityResultContracts;
import net.openid.appauth.TokenResponse;
import net.openid.appauth.AuthorizationService.TokenResponseCallback;
import unnamed.UiHelper;

/**
 * The fields hospital, oauthParcelable and chartjson are written to the saved-state bundle and
 * read back, so they survive activity recreation. The other fields are rebuilt in each onCreate.
 */
public class ExamEmplyReportChartMainActivity extends AppCompatActivity{

    private String hospital = "quavivel";
    /**
     * Arrives from the intent or saved state. It is replaced whenever a token exchange yields a
     * non-empty access token, and removeAccount reads it, so it must be non-null by then.
     */
    private OAuthParcelable oauthParcelable = null;
    /**
     * Raw JSON text. Rendering expects either a "REPORTS" array of {titlename, base64chart}
     * objects or an "error" string.
     */
    private String chartjson;
    private AccountManager accountManager;
    private AuthorizationService authService;
    private AuthState authState;
    private LinearLayout chartMainLinearLayout;
    private ActivityResultLauncher activityResultLauncherAppAuth;
    /**
     * Needs accountManager (set in onCreate) and a non-null oauthParcelable. It invalidates the
     * cached access token, then asks AccountManager to remove the account named by the
     * parcelable's username. Removal runs asynchronously and its callback does nothing, so the
     * fields below are cleared before removal is confirmed.
     */
    private void removeAccount() {
        AccountManager accountManager = this.accountManager;
        accountManager.invalidateAuthToken("tw.com.quariren.QUAVIVEL", oauthParcelable.getAccessToken());
        Account resultaccount = new Account(oauthParcelable.getUsername(),
                "tw.com.quariren.QUAVIVEL");
        accountManager.removeAccount(resultaccount,
                this, new AccountManagerCallback<Bundle>() {
                    public void run(AccountManagerFuture<Bundle> future) {

                    }
                }, new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        // Only logs. Returning false lets the Handler go on with its own message
                        // handling.
                        System.out.println(msg.toString());
                        return false;
                    }
                })
        );
        // Blanks the credentials and sets expiry to 0, so later code in this activity does not
        // keep using the removed account's tokens.
        this.oauthParcelable.setUsername("");
        this.oauthParcelable.setPassword("");
        this.oauthParcelable.setAccessToken("");
        this.oauthParcelable.setRefreshToken("");
        this.oauthParcelable.setExpireInt(0);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_emply_report_chart_main);
        //設定Status bar字樣顏色為深色
        getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        //設定底下navigation bar bar字樣顏色為深色
        getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        // After recreation, the saved bundle wins over the intent. On first start, the extras must
        // contain "hospital" and "chartjson": get(...).toString() throws on a missing key, and
        // getExtras() returns null when the intent has no extras.
        if (savedInstanceState != null) {
            hospital = savedInstanceState.getString("hospital");
            oauthParcelable = savedInstanceState.getParcelable("oauthParcelable");
            chartjson = savedInstanceState.getString("chartjson");
        } else {
            Bundle extras = getIntent().getExtras();
            hospital = extras.get("hospital").toString();
            oauthParcelable = extras.getParcelable("oauthParcelable");
            chartjson = extras.get("chartjson").toString();
        }
        // A bundle can hold a null for "hospital", so the default is put back here.
        if (hospital == null) {
            hospital = "quavivel";
        }
        //OAuth
        authService = new AuthorizationService(this);

        // Reads the stored AppAuth configuration, or the built-in default JSON when the
        // "AppAuthConfigurationJson" preference is absent.
        SharedPreferences sharedPref =
                this.getSharedPreferences("tw.com.quariren.QUAVIVEL", Context.MODE_PRIVATE);
        try {
            // The parsed configuration object is not assigned anywhere. Parsing only decides
            // whether authState gets created: on a JSONException, authState stays null.
            AuthorizationServiceConfiguration.fromJson(
                    sharedPref.getString("AppAuthConfigurationJson",
                            "{\"authorizationEndpoint\":\"https://auth.hospital.example:9000/oauth2/authorize\",\"tokenEndpoint\":\"https://auth.hospital.example:9000/oauth2/token\",\"registrationEndpoint\":\"https://auth.hospital.example:9000/connect/register\",\"endSessionEndpoint\":\"https://auth.hospital.example:9000/connect/logout\","
                            + "\"discoveryDoc\":{\"issuer\":\"https://auth.hospital.example:9000\",\"authorization_endpoint\":\"https://auth.hospital.example:9000/oauth2/authorize\",\"device_authorization_endpoint\":\"https://auth.hospital.example:9000/oauth2/device_authorization\",\"token_endpoint\":\"https://auth.hospital.example:9000/oauth2/token\","
                            + "\"token_endpoint_auth_methods_supported\":[\"client_secret_basic\",\"client_secret_post\",\"client_secret_jwt\",\"private_key_jwt\",\"tls_client_auth\",\"self_signed_tls_client_auth\"],\"jwks_uri\":\"https://auth.hospital.example:9000/oauth2/jwks\",\"userinfo_endpoint\":\"https://auth.hospital.example:9000/userinfo\",\"end_session_endpoint\":\"https://auth.hospital.example:9000/connect/logout\","
                            + "\"response_types_supported\":[\"code\"],\"grant_types_supported\":[\"authorization_code\",\"client_credentials\",\"refresh_token\",\"urn:ietf:params:oauth:grant-type:device_code\",\"urn:ietf:params:oauth:grant-type:token-exchange\"],\"revocation_endpoint\":\"https://auth.hospital.example:9000/oauth2/revoke\","
                            + "\"revocation_endpoint_auth_methods_supported\":[\"client_secret_basic\",\"client_secret_post\",\"client_secret_jwt\",\"private_key_jwt\",\"tls_client_auth\",\"self_signed_tls_client_auth\"],\"introspection_endpoint\":\"https://auth.hospital.example:9000/oauth2/introspect\","
                            + "\"introspection_endpoint_auth_methods_supported\":[\"client_secret_basic\",\"client_secret_post\",\"client_secret_jwt\",\"private_key_jwt\",\"tls_client_auth\",\"self_signed_tls_client_auth\"],\"code_challenge_methods_supported\":[\"S256\"],\"tls_client_certificate_bound_access_tokens\":true,"
                            + "\"subject_types_supported\":[\"public\"],\"id_token_signing_alg_values_supported\":[\"RS256\"],\"scopes_supported\":[\"openid\"],\"registration_endpoint\":\"https://auth.hospital.example:9000/connect/register\"}}"));
            authState = new AuthState();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // ActivityResult launchers must be registered before the activity reaches STARTED, which
        // is why this happens in onCreate. The callback handles results started through
        // activityResultLauncherAppAuth.
        activityResultLauncherAppAuth = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        final Intent data = result.getData();
                        String authtype = data.getStringExtra("AUTH_TYPE");
                        // Defaults to true when the extra is missing. It picks between creating a
                        // new AccountManager account and updating an existing one further down.
                        boolean isAddingNewAccount = data.getBooleanExtra("IS_ADDING_ACCOUNT", true);
                        final AuthorizationResponse response = AuthorizationResponse.fromIntent(data);
                        final AuthorizationException ex = AuthorizationException.fromIntent(data);
                        // AppAuth keeps whichever of response or ex is non-null as the latest
                        // authorization state.
                        authState.update(response, ex);
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            // A successful result with a response leads to an asynchronous
                            // code-for-token exchange. A successful result carrying only an
                            // exception shows an error dialog instead.
                            if (response != null) {
                                //判定使用權杖會員識別碼數位簽章
                                authService.performTokenRequest(response.createTokenExchangeRequest(), new TokenResponseCallback() {
                                    @Override
                                    public void onTokenRequestCompleted(TokenResponse tokenResponse, AuthorizationException authException) {
                                        // The "claim-updatedt" claim is read as a yyyy-MM-dd date
                                        // at midnight GMT+8. If it does not parse, updatetime
                                        // falls back to the current time.
                                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                        sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                                        String accessToken = "";
                                        int expires_in = 0;
                                        Date updatetime;
                                        Date now = new Date();
                                        if (tokenResponse != null) {
                                            accessToken = tokenResponse.accessToken;
                                            authState.update(tokenResponse, authException);
                                            Log.w("OauthHelper", "獲得JSON_WEB_TOKEN");
                                            try {
                                                // expires_in stays 0 when the token response lacks
                                                // that field or reading it fails.
                                                if (tokenResponse.jsonSerialize().has("expires_in")) {
                                                    expires_in = tokenResponse.jsonSerialize().getInt("expires_in");
                                                }
                                            } catch (JSONException e) {
                                            }
                                            Log.d("OauthHelper", "獲得accessToken");
                                            String userIDNO = "";
                                            // The parcelable is rebuilt only for a non-empty
                                            // access token. Otherwise the code below keeps working
                                            // with the previous oauthParcelable.
                                            if (accessToken != null && accessToken.length() > 0) {
                                                JWT jwt = new JWT(accessToken);
                                                System.out.println(jwt.getClaims().keySet());
                                                userIDNO = jwt.getSubject();
                                                try {
                                                    updatetime = sdf.parse(jwt.getClaim("claim-updatedt").asString());
                                                } catch (ParseException e) {
                                                    updatetime = new Date();
                                                }
                                                // "claim-seqno" must hold a decimal integer string,
                                                // or Integer.parseInt throws. The scope is split on
                                                // runs of whitespace, so "openid  profile" becomes
                                                // ["openid", "profile"]; a null scope becomes an
                                                // empty array.
                                                oauthParcelable = new OAuthParcelable(Integer.parseInt(jwt.getClaim("claim-seqno").asString()),
                                                        userIDNO,
                                                        "",
                                                        tokenResponse.accessToken,
                                                        tokenResponse.refreshToken,
                                                        tokenResponse.idToken,
                                                        jwt.getClaim("claim-idno").asString(),
                                                        expires_in,
                                                        updatetime,
                                                        now,
                                                        tokenResponse.scope != null ? tokenResponse.scope.split("\\s+") : new String[0]
                                                );
                                            }
                                            //回傳AccessToken、RefreshToken資訊
                                            String debugtag = "QueryProcess";
                                            Log.d(debugtag, "> finishLogin");
                                            SimpleDateFormat sdfdt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                            //檢查帳號是否存在
                                            Account[] accounts = accountManager.getAccountsByType("tw.com.quariren.QUAVIVEL");
                                            // The account name is the JWT subject, under the app's
                                            // account type.
                                            Account resultaccount = new Account(userIDNO, "tw.com.quariren.QUAVIVEL");
                                            // A new account gets an empty password and the access
                                            // token cached under "user_info". An existing account
                                            // only has its password reset to empty.
                                            if (isAddingNewAccount) {
                                                Log.d(debugtag, "tw.com.quariren.QUAVIVEL> finishLogin > addAccountExplicitly");
                                                //將account放到AccountManager,未設定password
                                                accountManager.addAccountExplicitly(resultaccount, "", null);
                                                //設定AuthToken
                                                accountManager.setAuthToken(resultaccount, "user_info", oauthParcelable.getAccessToken());
                                            } else {
                                                Log.d(debugtag, "tw.com.quariren.QUAVIVEL> finishLogin > setPassword");
                                                accountManager.setPassword(resultaccount, "");
                                            }
                                            //將Parcelable放到AccountManager
                                            accountManager.setUserData(resultaccount, "SEQNO", String.format("%04d", oauthParcelable.getSeqNo()));
                                            accountManager.setUserData(resultaccount, "USERIDNO", oauthParcelable.getUserIdNo());
                                            accountManager.setUserData(resultaccount, "REFERSH_TOKEN", oauthParcelable.getRefreshToken());
                                            // The expiry is stored as text in the device's default
                                            // time zone, in yyyy-MM-dd HH:mm:ss form.
                                            accountManager.setUserData(resultaccount, "EXPIRE_DATE", sdfdt.format(new Date(oauthParcelable.getExpireDate().getTime())));
                                            if (accessToken != null && accessToken.length() > 0) {
                                                oauthParcelable.setAccessToken(accessToken);
                                            }
                                        } else {
                                            // Shown when the exchange returns no tokens. Tapping
                                            // outside does not close it; only the confirm button
                                            // does.
                                            AlertDialog.Builder builder = new AlertDialog.Builder(ExamEmplyReportChartMainActivity.this);
                                            Dialog dialog = UiHelper.buildErrorDialog(authException, UiHelper.setErrorTitle(new StringBuilder("錯誤代碼："), authException.errorDescription, builder), android.R.drawable.ic_dialog_alert)
                                                    .setPositiveButton("確定", new DialogInterface.OnClickListener() {

                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                        }
                                                    }).create();
                                            dialog.setCanceledOnTouchOutside(false);
                                            dialog.show();
                                        }
                                    }
                                });
                            } else if (ex != null) {
                                // Error path for a successful result code with no authorization
                                // response.
                                AlertDialog.Builder builder = new AlertDialog.Builder(ExamEmplyReportChartMainActivity.this);
                                Dialog dialog = UiHelper.buildErrorDialog(ex, UiHelper.setErrorTitle(new StringBuilder("錯誤代碼："), ex.errorDescription, builder), android.R.drawable.ic_dialog_alert)
                                        .setPositiveButton("確定", new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        }).create();
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.show();
                            }
                        } else if (result.getResultCode() == Activity.RESULT_CANCELED) {
                            // A duration of 0 is Snackbar.LENGTH_LONG. The red background marks
                            // that the user is still not signed in.
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.mainLinearLayout), "請注意：動作取消，尚未登入。", 0);
                            snackbar.getView().setBackgroundColor(Color.RED);
                            snackbar.show();
                        } else {
                            // Any result code other than OK or CANCELED is only printed.
                            System.out.println(result.getResultCode());
                        }
                    }

                });
        // Assigned after the launcher is registered, but before any callback that uses it can run,
        // and before removeAccount is reachable.
        accountManager = AccountManager.get(this);

        SimpleDateFormat sdfdt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        //檢查帳號是否存在
        Account[] accounts = accountManager.getAccountsByType("tw.com.quariren.QUAVIVEL");
        // Only the first account of the app's type is used. With no account, finish() is called,
        // but it does not return from onCreate, so the chart JSON below is still parsed.
        if (accounts != null && accounts.length > 0) {
            ProgressDialog ringProgressDialog = ProgressDialog.show(this, "",
                    "資料載入中，請稍候....", true);
            Bundle authOptions = new Bundle();
            // Passes the stored password and the cached "user_info" token to the authenticator.
            // IS_ADDING_ACCOUNT is false, which is the same key the launcher callback reads.
            authOptions.putString("password", accountManager.getPassword(accounts[0]));
            authOptions.putString("authtoken", accountManager.peekAuthToken(accounts[0], "user_info"));
            authOptions.putBoolean("IS_ADDING_ACCOUNT", false);
            // Asynchronous. The callback and handler messages are delivered on the handler created
            // here, which uses this thread's looper.
            accountManager.getAuthToken(
                    accounts[0],       // Account retrieved using getAccountsByType()
                    "user_info",            // Auth scope
                    authOptions,                        // Authenticator-specific options
                    this,                           // Your activity
                    new AccountManagerCallback<Bundle>() {
                        @Override
                        public void run(AccountManagerFuture<Bundle> future) {
                            Bundle bnd = null;
                            try {
                                // getResult can throw the three exceptions caught below; each is
                                // only printed and leaves the state unchanged.
                                bnd = future.getResult();
                                String token = bnd.getString(AccountManager.KEY_AUTHTOKEN);
                                Intent launch = (Intent) bnd.get(AccountManager.KEY_INTENT);
                                // An intent in the result means the authenticator needs user
                                // interaction, so it is started with request code 0.
                                if (launch != null) {
                                    startActivityForResult(launch, 0);
                                } else {
                                    // A non-empty token replaces the access token in the
                                    // parcelable. An empty or missing token drops the stored
                                    // account and closes the screen.
                                    if (token != null && token.length() > 0) {
                                        oauthParcelable.setAccessToken(token);
                                    } else {
                                        removeAccount();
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
                    },
                    // Handler: Handler object used to send updates to the UI thread as this
                    // process runs in its own background thread
                    new Handler(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            System.out.println(msg.toString());
                            return false;
                        }
                    }));
            ringProgressDialog.dismiss();
        } else {
            finish();
        }

        chartMainLinearLayout = (LinearLayout) findViewById(R.id.chartMainLinearLayout);
        if(chartjson !=null && chartjson.length()>0){
            try {
                JSONObject result_data_json = new JSONObject(chartjson);
                // isNull is true both when "error" is absent and when it is JSON null; either case
                // counts as success.
                if (result_data_json.isNull("error")) {
                    JSONArray charts = result_data_json.getJSONArray("REPORTS");
                    // Each array entry becomes one vertical block with the title above the image,
                    // appended in array order. Two entries give two blocks.
                    for (int xi = 0; xi < charts.length(); xi++) {
                        TextView plainLabel = new TextView(this);
                        plainLabel.setLayoutParams(
                                new LinearLayout.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT));
                        plainLabel.setTextSize(18);
                        plainLabel.setText(charts.getJSONObject(xi).getString("titlename"));
                        plainLabel.setVisibility(View.VISIBLE);
                        ImageView plainImage = new ImageView(this);
                        plainImage.setLayoutParams(
                                new LinearLayout.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT));
                        // With adjustViewBounds and a wrap-content height, the image spans the
                        // full width and its height follows the bitmap's aspect ratio.
                        plainImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        plainImage.setAdjustViewBounds(true);
                        // Base64.decode throws IllegalArgumentException on malformed text.
                        // decodeByteArray returns null for bytes that are not an image, which
                        // leaves the view empty.
                        byte[] decodedString = Base64.decode(charts.getJSONObject(xi).getString("base64chart"), Base64.NO_WRAP);
                        plainImage.setImageBitmap(BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length));
                        plainImage.setVisibility(View.VISIBLE);
                        LinearLayout oneLinearLayout = new LinearLayout(this);
                        oneLinearLayout.setLayoutParams(
                                new LinearLayout.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT));
                        oneLinearLayout.setOrientation(LinearLayout.VERTICAL);
                        oneLinearLayout.addView(plainLabel);
                        oneLinearLayout.addView(plainImage);
                        chartMainLinearLayout.addView(oneLinearLayout);
                    }
                }else{
                    // The match ignores case, so "INVALID_TOKEN" also signs out. The dialog below
                    // is still built and shown for every error, including this one.
                    if("invalid_token".equalsIgnoreCase(result_data_json.getString("error"))){
                        //Oauth登出
                        removeAccount();
                        finish();
                    }
                    AlertDialog alertDialog = new AlertDialog.Builder(this)
                            .setTitle("會員認證流程未驗證")
                            .setMessage("會員認證流程未驗證：" +
                                    result_data_json.getString("error"))
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton("確定",
                                    new DialogInterface.OnClickListener()  {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                            .create();
                    alertDialog.show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Runs after onStart and reads the same three keys that onCreate restored, overwriting those
     * fields with the bundle's values.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            hospital = savedInstanceState.getString("hospital");
            oauthParcelable = savedInstanceState.getParcelable("oauthParcelable");
            chartjson = savedInstanceState.getString("chartjson");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putString("hospital", hospital);
            outState.putParcelable("oauthParcelable", oauthParcelable);
            outState.putString("chartjson", chartjson);
        }
    }
}
