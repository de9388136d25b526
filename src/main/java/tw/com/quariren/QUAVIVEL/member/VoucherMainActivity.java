/*
 * Hosts the member voucher screen. It first restores the hospital key and the OAuthParcelable
 * login data, from saved state or from the launching intent. It then shows the account name,
 * partly masked, in the navigation drawer header and places a new VoucherMainFragment on each
 * resume. At start it asks AccountManager for the user_info token of the first account of type
 * tw.com.quariren.QUAVIVEL, and it finishes when there is no account, or when the result holds
 * neither a token nor an authenticator intent. A second path handles an AppAuth sign-in result: it
 * exchanges the authorization code for tokens, decodes the access token as a JWT, rebuilds the
 * OAuthParcelable and writes the account and its user data back to AccountManager. These callbacks
 * share oauthParcelable, txtHeadLogin and accountManager, so onCreate must set all three before
 * any callback can run.
 */
package tw.com.quariren.QUAVIVEL.member;

import android.Manifest;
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
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.navigation.NavigationView;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

import okhttp3.OkHttpClient;

import org.json.JSONException;

import tw.com.quariren.QUAVIVEL.MainActivity;
import tw.com.quariren.QUAVIVEL.R;
import tw.com.quariren.QUAVIVEL.oauth.OAuthParcelable;

import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationService;
import androidx.appcompat.app.AppCompatActivity;
import unnamed.DialogUtils;
import com.auth0.android.jwt.JWT;
import unnamed.LabelFormatUtils;
import com.google.android.material.snackbar.Snackbar;
import androidx.activity.OnBackPressedCallback;
import androidx.core.app.ActivityCompat;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import net.openid.appauth.AuthorizationService.TokenResponseCallback;
import net.openid.appauth.TokenResponse;

public class VoucherMainActivity extends AppCompatActivity {
    /**
     * Defaults to "quavivel". onCreate overwrites it from the saved state or the intent extras and
     * falls back to this value again when the restored value is null.
     */
    private String hospital = "quavivel";
    private MemberNavigationViewOnNavigationItemSelectedListener navigationViewOnNavigationItemSelectedListener;
    /**
     * Login data for the current member. It is read from the intent or the saved state, replaced
     * after a successful token exchange, and cleared field by field in removeAccount. It is also
     * passed to the navigation listener and to the fragment.
     */
    private OAuthParcelable oauthParcelable;
    /**
     * Registered in onCreate, because the Activity Result API only accepts registration before the
     * activity is started.
     */
    private ActivityResultLauncher requestPermissionLauncher;
    /**
     * Header label in the navigation drawer. It shows either the masked account name with the
     * member number or the login prompt text.
     */
    private TextView txtHeadLogin;
    /**
     * Assigned in onCreate after both result launchers are registered. The callbacks that use it
     * run later, so the field is already set by then.
     */
    private AccountManager accountManager;
    private Handler handler;
    private ActivityResultLauncher activityResultLauncherAppAuth;
    /**
     * One AuthorizationService for the whole activity; the token exchange in the AppAuth result
     * callback runs through it.
     */
    private AuthorizationService authService;
    /**
     * Created only when the stored configuration JSON parses without a JSONException; otherwise it
     * stays null. It receives both the authorization response and the token response.
     */
    private AuthState authState;
    private OkHttpClient.Builder okhttp3Builder;

    /**
     * Signs the member out locally. It invalidates the cached token, removes the platform account
     * named by the stored username, then empties every credential field in oauthParcelable and
     * resets the header to the login prompt.
     */
    private void removeAccount() {
        // The token must be invalidated while oauthParcelable still holds it, because the access
        // token is cleared a few lines below.
        accountManager.invalidateAuthToken("tw.com.quariren.QUAVIVEL", oauthParcelable.getAccessToken());
        // The removal callback ignores its result, and the handler only prints the messages it
        // receives, so a failed removal goes unnoticed here.
        accountManager.removeAccount(new Account(oauthParcelable.getUsername(), "tw.com.quariren.QUAVIVEL"), this,
                new AccountManagerCallback<Bundle>() {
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
        // Clearing happens right away, without waiting for the asynchronous account removal to
        // finish.
        oauthParcelable.setUsername("");
        oauthParcelable.setPassword("");
        oauthParcelable.setAccessToken("");
        oauthParcelable.setRefreshToken("");
        // Zero is the same value the token path uses when a response has no expires_in.
        oauthParcelable.setExpireInt(0);
        txtHeadLogin.setText("網路會員登入");
    }

    /**
     * Handles one permission/result pair from the multiple-permission request. A grant is logged.
     * A denial shows a toast only when the platform says a rationale should be shown; a denial
     * without a rationale produces nothing.
     */
    private void handlePermissionEntry(Map.Entry entrySet) {
        if ((Boolean) entrySet.getValue()) {
            //If permission is granted
            Log.i("MainActivity", (String) entrySet.getKey() + "：The Permission granted!");
        } else {
            //If permission denied.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, (String) entrySet.getKey())) {
                // The permission string is looked up in MainActivity.permissionMap to build the
                // message, so a permission missing from that map shows up in the toast as null.
                Toast.makeText(this, "可至「設定」中，開啟「" + MainActivity.permissionMap.get(entrySet.getKey()) + "」權限。", Toast.LENGTH_LONG)
                        .show();
            }
        }
    }

    /**
     * Passes each entry of the result map to handlePermissionEntry; the order of handling follows
     * the map's own iteration order.
     */
    private void handlePermissionMap(Map map) {
        map.entrySet().forEach(entry -> handlePermissionEntry((Map.Entry) entry));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_voucher_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Saved state comes first so that a recreated activity keeps the member data it held
        // before, rather than the data from the original launch intent.
        if (savedInstanceState != null) {
            hospital = savedInstanceState.getString("hospital");
            oauthParcelable = savedInstanceState.getParcelable("oauthParcelable");
        } else {
            Bundle bundle = getIntent().getExtras();
            // The launch intent must carry a hospital extra, because toString is called on it
            // directly.
            hospital = bundle.get("hospital").toString();
            oauthParcelable = bundle.getParcelable("oauthParcelable");
        }

        // The saved state may lack the key, so the value falls back to "quavivel".
        if (hospital == null) {
            hospital = "quavivel";
        }

        // Runtime permission request; each result entry is handled separately
        requestPermissionLauncher = this.registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), result -> handlePermissionMap((Map) result));

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        // The voucher menu item is made visible explicitly for this screen.
        navigationView.getMenu().findItem(R.id.nav_voucher).setVisible(true);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        txtHeadLogin = navigationView.getHeaderView(0).findViewById(R.id.textLoginView);
        // A username is shown only when the parcelable exists and the username is non-empty; every
        // other case falls through to the login prompt.
        if (oauthParcelable != null && oauthParcelable.getUsername() != null && oauthParcelable.getUsername().length() > 0) {
            StringBuilder label = new StringBuilder();
            String username;
            if (oauthParcelable.getUsername().indexOf("@") <= 0 && oauthParcelable.getUsername().length() >= 7) {
                // Mask the middle part of the account name
                StringBuilder masked = new StringBuilder();
                LabelFormatUtils.appendMasked(oauthParcelable, 0, 3, masked, "\u25CF\u25CF\u25CF\u25CF");
                username = LabelFormatUtils.appendTail(oauthParcelable, 7, masked);
            } else {
                username = oauthParcelable.getUsername();
            }
            // The member number is appended only for a positive sequence number and is padded to
            // five digits, so 42 becomes "00042".
            LabelFormatUtils.setLabel(label.append(username),
                    oauthParcelable.getSeqNo() > 0 ? "\n會員編號：" + String.format("%05d", oauthParcelable.getSeqNo()) : "", txtHeadLogin);
        } else {
            txtHeadLogin.setText("網路會員登入");
        }

        // The listener receives the hospital key and the parcelable as they are at this point.
        // Later replacements of oauthParcelable are not passed to it.
        navigationViewOnNavigationItemSelectedListener = new MemberNavigationViewOnNavigationItemSelectedListener(this, hospital, oauthParcelable);
        navigationView.setNavigationItemSelectedListener(navigationViewOnNavigationItemSelectedListener);

        // POST_NOTIFICATIONS is checked only on API 33 and above. If any checked permission is
        // missing, all five are requested together, and the replies come back through
        // requestPermissionLauncher.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED) || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissionLauncher.launch(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA});
        }

        //此為 OAuth Client application：AuthorizationService 物件，使用在整個 Activity 。
        authService = new AuthorizationService(this);

        // Reads the AppAuth service configuration saved under AppAuthConfigurationJson. The long
        // literal is the default used when that key is absent.
        SharedPreferences preferences = this.getSharedPreferences("tw.com.quariren.QUAVIVEL", Context.MODE_PRIVATE);
        try {
            AuthorizationServiceConfiguration.fromJson(
                    preferences.getString("AppAuthConfigurationJson",
                            "{\"authorizationEndpoint\":\"https://auth.hospital.example:9000/oauth2/authorize\",\"tokenEndpoint\":\"https://auth.hospital.example:9000/oauth2/token\",\"registrationEndpoint\":\"https://auth.hospital.example:9000/connect/register\",\"endSessionEndpoint\":\"https://auth.hospital.example:9000/connect/logout\",\"discoveryDoc\":{\"issuer\":\"https://auth.hospital.example:9000\",\"authorization_endpoint\":\"https://auth.hospital.example:9000/oauth2/authorize\",\"device_authorization_endpoint\":\"https://auth.hospital.example:9000/oauth2/device_authorization\",\"token_endpoint\":\"https://auth.hospital.example:9000/oauth2/token\",\"token_endpoint_auth_methods_supported\":[\"client_secret_basic\",\"client_secret_post\",\"client_secret_jwt\",\"private_key_jwt\",\"tls_client_auth\",\"self_signed_tls_client_auth\"],\"jwks_uri\":\"https://auth.hospital.example:9000/oauth2/jwks\",\"userinfo_endpoint\":\"https://auth.hospital.example:9000/userinfo\",\"end_session_endpoint\":\"https://auth.hospital.example:9000/connect/logout\",\"response_types_supported\":[\"code\"],\"grant_types_supported\":[\"authorization_code\",\"client_credentials\",\"refresh_token\",\"urn:ietf:params:oauth:grant-type:device_code\",\"urn:ietf:params:oauth:grant-type:token-exchange\"],\"revocation_endpoint\":\"https://auth.hospital.example:9000/oauth2/revoke\",\"revocation_endpoint_auth_methods_supported\":[\"client_secret_basic\",\"client_secret_post\",\"client_secret_jwt\",\"private_key_jwt\",\"tls_client_auth\",\"self_signed_tls_client_auth\"],\"introspection_endpoint\":\"https://auth.hospital.example:9000/oauth2/introspect\",\"introspection_endpoint_auth_methods_supported\":[\"client_secret_basic\",\"client_secret_post\",\"client_secret_jwt\",\"private_key_jwt\",\"tls_client_auth\",\"self_signed_tls_client_auth\"],\"code_challenge_methods_supported\":[\"S256\"],\"tls_client_certificate_bound_access_tokens\":true,\"subject_types_supported\":[\"public\"],\"id_token_signing_alg_values_supported\":[\"RS256\"],\"scopes_supported\":[\"openid\"],\"registration_endpoint\":\"https://auth.hospital.example:9000/connect/register\"}}"));

            // Runs only after fromJson returns, so a malformed stored configuration leaves
            // authState null.
            authState = new AuthState();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Callback for the AppAuth sign-in activity. The authorization response and exception are
        // both read from the returned intent and recorded in authState before the result code is
        // examined.
        activityResultLauncherAppAuth = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        Intent intent = result.getData();
                        String authtype = intent.getStringExtra("AUTH_TYPE");
                        // Defaults to true, so a result intent without this extra is treated as
                        // adding a new account.
                        boolean isAddingNewAccount = intent.getBooleanExtra("IS_ADDING_ACCOUNT", true);
                        AuthorizationException exception;

                        AuthorizationResponse response = AuthorizationResponse.fromIntent(intent);
                        exception = AuthorizationException.fromIntent(intent);
                        authState.update(response, exception);

                        // With RESULT_OK and a response, the code is exchanged for tokens. With
                        // RESULT_OK and only an exception, an error dialog is shown.
                        // RESULT_CANCELED shows a warning snackbar, and any other code is only
                        // printed.
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            if (response != null) {
                                // The token request is asynchronous, and all account writes and
                                // label updates happen inside its completion callback.
                                authService.performTokenRequest(response.createTokenExchangeRequest(), new TokenResponseCallback() {
                                    @Override
                                    public void onTokenRequestCompleted(TokenResponse response,
                                            AuthorizationException ex) {
                                        // Date-only parser in GMT+8, used for the claim-updatedt
                                        // claim below.
                                        SimpleDateFormat expCompare = new SimpleDateFormat("yyyy-MM-dd");
                                        expCompare.setTimeZone(TimeZone.getTimeZone("GMT+8"));

                                        String accessToken = null;
                                        if (response != null) {
                                            accessToken = response.accessToken;
                                            authState.update(response, ex);
                                        } else {
                                            // When there is no token response, an error dialog
                                            // with the description from the exception is shown and
                                            // the callback returns before any account is touched.
                                            AlertDialog.Builder builder = new AlertDialog.Builder(VoucherMainActivity.this);
                                            AlertDialog dialog;
                                            dialog = DialogUtils.applyError(
                                                            ex,
                                                            DialogUtils.applyMessage(
                                                                    new StringBuilder("錯誤代碼："), ex.errorDescription,
                                                                    builder),
                                                            android.R.drawable.ic_dialog_alert)
                                                    .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                        }
                                                    })
                                                    .create();
                                            // Touching outside the dialog does not dismiss it, so
                                            // the error must be confirmed with the button.
                                            dialog.setCanceledOnTouchOutside(false);
                                            dialog.show();
                                            return;
                                        }
                                        Log.w("OauthHelper", "獲得JSON_WEB_TOKEN：\\n" + response.toString());
                                        int expireInt = 0;
                                        try {
                                            // expires_in is taken from the serialized token
                                            // response. A missing key or a JSONException both give
                                            // 0, for example a response with "expires_in":3600
                                            // yields 3600 and one without it yields 0.
                                            if (response.jsonSerialize().has("expires_in")) {
                                                expireInt = response.jsonSerialize().getInt("expires_in");
                                            } else {
                                                expireInt = 0;
                                            }
                                        } catch (JSONException e) {
                                            expireInt = 0;
                                        }
                                        String username = "";
                                        // The parcelable is rebuilt only for a non-empty access
                                        // token. An empty token keeps the previous
                                        // oauthParcelable, and username stays "".
                                        if (accessToken != null && accessToken.length() > 0) {
                                            JWT jwtParser = new JWT(accessToken);
                                            System.out.println(jwtParser.getClaims());
                                            // The JWT subject becomes the account name used for
                                            // the platform account below.
                                            username = jwtParser.getSubject();

                                            Date updateDate;
                                            try {
                                                // A claim-updatedt value that cannot be parsed as
                                                // yyyy-MM-dd is replaced by the current time.
                                                updateDate = expCompare.parse(jwtParser.getClaim("claim-updatedt").asString());
                                            } catch (ParseException e) {
                                                updateDate = new Date();
                                            }
                                            // claim-seqno is parsed as a decimal integer. The
                                            // password is stored as empty, and the scope string is
                                            // split on runs of whitespace, so "openid profile"
                                            // gives ["openid", "profile"].
                                            oauthParcelable = new OAuthParcelable(Integer.parseInt(jwtParser.getClaim("claim-seqno").asString()),
                                                    username, "", response.accessToken, response.refreshToken,
                                                    response.idToken, jwtParser.getClaim("claim-idno").asString(),
                                                    expireInt, updateDate, new Date(), response.scope.split("\\s+")
                                            );
                                        }

                                        Log.d("QueryProcess", "> finishLogin");

                                        SimpleDateFormat expSaveFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                                        accountManager.getAccountsByType("tw.com.quariren.QUAVIVEL");
                                        // The account is keyed by the JWT subject and the app's
                                        // account type. This matches how removeAccount rebuilds it
                                        // from the stored username.
                                        Account accounts = new Account(username, "tw.com.quariren.QUAVIVEL");
                                        // A new account is added with an empty password and no
                                        // initial user data, and its access token is cached under
                                        // "user_info", the token type that the startup lookup
                                        // requests. An existing account only has its password
                                        // reset to empty.
                                        if (isAddingNewAccount) {
                                            Log.d("QueryProcess", "tw.com.quariren.QUAVIVEL> finishLogin > addAccountExplicitly");
                                            accountManager.addAccountExplicitly(accounts, "", null);
                                            accountManager.setAuthToken(accounts, "user_info", oauthParcelable.getAccessToken());
                                        } else {
                                            Log.d("QueryProcess", "tw.com.quariren.QUAVIVEL> finishLogin > setPassword");
                                            accountManager.setPassword(accounts, "");
                                        }

                                        // SEQNO is padded to four digits here, so 42 is stored as
                                        // "0042", while the header shows five digits. A sequence
                                        // number with more digits is written in full.
                                        accountManager.setUserData(accounts, "SEQNO", String.format("%04d", oauthParcelable.getSeqNo()));
                                        accountManager.setUserData(accounts, "USERIDNO", oauthParcelable.getUserIdNo());
                                        // The key is stored as REFERSH_TOKEN; any reader of this
                                        // user data has to use that exact spelling.
                                        accountManager.setUserData(accounts, "REFERSH_TOKEN", oauthParcelable.getRefreshToken());
                                        // The expiry date is saved as text in yyyy-MM-dd HH:mm:ss
                                        // using the device's default time zone, since this
                                        // formatter has no time zone set.
                                        accountManager.setUserData(accounts, "EXPIRE_DATE",
                                                expSaveFmt.format(
                                                        new Date(
                                                                oauthParcelable.getExpireDate()
                                                                        .getTime()
                                                        ))
                                        );
                                        // With a token, the header is rebuilt using the same
                                        // masking and five-digit member number rule as in
                                        // onCreate; without one, it reverts to the login prompt.
                                        if (accessToken != null && accessToken.length() > 0) {
                                            oauthParcelable.setAccessToken(accessToken);
                                            TextView txtHeadLogin1 = VoucherMainActivity.this.txtHeadLogin;
                                            LabelFormatUtils.setLabel(
                                                    new StringBuilder().append(oauthParcelable.getUsername().indexOf("@") <= 0 &&
                                                            oauthParcelable.getUsername().length() >= 7 ?
                                                            (oauthParcelable.getUsername().substring(0, 3) + "\u25CF\u25CF\u25CF\u25CF" +
                                                                    oauthParcelable.getUsername().substring(7))
                                                            : oauthParcelable.getUsername()),
                                                    oauthParcelable.getSeqNo() > 0 ?
                                                            "\n會員編號：" + String.format("%05d", oauthParcelable.getSeqNo()) : "",
                                                    txtHeadLogin1);
                                        } else {
                                            txtHeadLogin.setText("網路會員登入");
                                        }
                                    }
                                });
                            } else if (exception != null) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(VoucherMainActivity.this);
                                AlertDialog dialog;
                                dialog = DialogUtils.applyError(
                                                exception,
                                                DialogUtils.applyMessage(
                                                        new StringBuilder("錯誤代碼："),
                                                        exception.errorDescription,
                                                        builder),
                                                android.R.drawable.ic_dialog_alert)
                                        .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .create();
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.show();
                            }
                        } else if (result.getResultCode() == Activity.RESULT_CANCELED) {
                            // A Snackbar duration of 0 is Snackbar.LENGTH_LONG. The text color is
                            // opaque red.
                            Snackbar messageBar = Snackbar.make((LinearLayout) findViewById(R.id.mainLinearLayout), "請注意：動作取消，尚未登入。", 0);
                            messageBar.setTextColor(0xffff0000);
                            messageBar.show();
                        } else {
                            System.out.println(result.getResultCode());
                        }
                    }
                });

        // Tries to restore a login that is already stored. Only the first account of the app's
        // type is used, even when several exist.
        accountManager = AccountManager.get(this);
        SimpleDateFormat expSaveFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Account[] accounts = accountManager.getAccountsByType("tw.com.quariren.QUAVIVEL");
        if (accounts != null && accounts.length > 0) {
            ProgressDialog progressDialog = ProgressDialog.show(this, "", "資料載入中，請稍候....", true);
            Bundle authOptions = new Bundle();
            // The stored password, the cached user_info token and IS_ADDING_ACCOUNT=false are
            // passed as options, so the authenticator can tell this is a reuse of an existing
            // account.
            authOptions.putString(AccountManager.KEY_PASSWORD, accountManager.getPassword(accounts[0]));
            authOptions.putString(AccountManager.KEY_AUTHTOKEN, accountManager.peekAuthToken(accounts[0], "user_info"));
            authOptions.putBoolean("IS_ADDING_ACCOUNT", false);
            accountManager.getAuthToken(accounts[0], "user_info", authOptions, this, new AccountManagerCallback<Bundle>() {
                @Override
                public void run(AccountManagerFuture<Bundle> future) {
                    String accessToken;
                    try {
                        Bundle bundle = future.getResult();
                        accessToken = bundle.getString(AccountManager.KEY_AUTHTOKEN);
                        // When the authenticator needs user interaction it returns an intent
                        // instead of a token. That intent is started with request code 0, and its
                        // result is not handled in this class.
                        Intent launch = bundle.get(AccountManager.KEY_INTENT) != null ? (Intent) bundle.get(AccountManager.KEY_INTENT) : null;
                        if (launch != null) {
                            startActivityForResult(launch, 0);
                        } else if (accessToken != null && accessToken.length() > 0) {
                            // The label is built from the authAccount name in the result bundle,
                            // masked as in onCreate. The member number comes from the parcelable
                            // received at launch.
                            oauthParcelable.setAccessToken(accessToken);
                            String username = bundle.getString("authAccount");
                            StringBuilder label = new StringBuilder();
                            label.append((username.indexOf("@") <= 0 && username.length() >= 7 ?
                                    (username.substring(0, 3) + "\u25CF\u25CF\u25CF\u25CF" + username.substring(7))
                                    : username))
                                    .append(
                                            oauthParcelable.getSeqNo() > 0 ?
                                                    "\n會員編號：" + String.format("%05d", oauthParcelable.getSeqNo()) : ""
                                    );
                            txtHeadLogin.setText(label.toString());
                        } else {
                            // An empty token means the stored login can no longer be used: the
                            // account is removed and the screen closes.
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
            // Runs as soon as getAuthToken returns, because the token result arrives later through
            // the callback.
            progressDialog.dismiss();
        } else {
            // With no stored account the screen closes at once, so this activity only stays open
            // for a member who is logged in.
            txtHeadLogin.setText("網路會員登入");
            finish();
        }

        this.getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                FragmentManager fm = getSupportFragmentManager();
                // No back stack entries: close the drawer if it is open
                if (fm.getBackStackEntryCount() == 0) {
                    if (drawer.isOpen()) {
                        drawer.close();
                    }

                } else {
                    // Otherwise pop the back stack
                    FragmentManager fm_ = getSupportFragmentManager();
                    fm_.popBackStack("home", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
                finish();
                Intent i = new Intent(VoucherMainActivity.this, MainActivity.class);
                // REORDER_TO_FRONT brings an existing MainActivity instance to the front instead
                // of stacking a new copy.
                i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                VoucherMainActivity.this.startActivity(i);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restores the same two keys that onSaveInstanceState writes; onCreate has already read
        // them.
        if (savedInstanceState != null) {
            hospital = savedInstanceState.getString("hospital");
            oauthParcelable = savedInstanceState.getParcelable("oauthParcelable");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The fragment receives the current hospital key and parcelable, so a login completed
        // while the screen was open reaches the fragment on its next resume.
        Bundle bundle = new Bundle();
        bundle.putParcelable("oauthParcelable", oauthParcelable);
        bundle.putString("hospital", hospital);
        Fragment fragment = new VoucherMainFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace discards any fragment already in the container, so each resume shows exactly one
        // fresh VoucherMainFragment.
        fragmentTransaction.replace(R.id.voucher_main_linearLayout, fragment, null);
        fragmentTransaction.commit();
        fragment.setArguments(bundle);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // These keys are the ones onCreate and onRestoreInstanceState read back when the
            // activity is recreated.
            savedInstanceState.putString("hospital", hospital);
            savedInstanceState.putParcelable("oauthParcelable", oauthParcelable);
        }
    }
}
