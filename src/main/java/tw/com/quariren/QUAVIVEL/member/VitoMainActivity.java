/*
 * Runs a member screen. onCreate restores or reads the hospital value and login parcelable, builds
 * the navigation drawer and its header label, and asks for any missing runtime permissions. It
 * also prepares AppAuth state and a launcher whose callback exchanges an authorization code for
 * tokens and stores them in the system AccountManager, then renews the token of the first stored
 * account or closes the activity when none exists. hospital and oauthParcelable are shared by the
 * drawer listener, the saved state and the fragment arguments, and each onResume replaces the
 * content area with a fragment built from them. The nested adapter binds record parcelables to
 * rows, with one placeholder row for an empty list.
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
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.material.navigation.NavigationView;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;

import tw.com.quariren.QUAVIVEL.MainActivity;
import tw.com.quariren.QUAVIVEL.R;
import tw.com.quariren.QUAVIVEL.oauth.OAuthParcelable;
import tw.com.quariren.QUAVIVEL.om.GoogleFitRecordParcelable;

import androidx.core.app.ActivityCompat;
import unnamed.DialogUtils;
import net.openid.appauth.AuthorizationException;
import androidx.activity.OnBackPressedCallback;
import net.openid.appauth.TokenResponse;
import unnamed.LabelFormatUtils;
import net.openid.appauth.AuthorizationResponse;
import androidx.appcompat.app.ActionBarDrawerToggle;
import com.auth0.android.jwt.JWT;
import androidx.appcompat.app.AppCompatActivity;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.view.menu.MenuBuilder;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import net.openid.appauth.AuthorizationService.TokenResponseCallback;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationServiceConfiguration;
import com.google.android.material.snackbar.Snackbar;

public class VitoMainActivity extends AppCompatActivity {
  /**
   * Default hospital value. onCreate overwrites it from saved state or from the launching intent,
   * and restores this same default when the read yields null.
   */
  private String hospital = "quavivel";
  /**
   * Built once in onCreate from this activity, hospital and oauthParcelable as they are at that
   * moment, and set as the drawer's item-selection listener.
   */
  private MemberNavigationViewOnNavigationItemSelectedListener
      navigationViewOnNavigationItemSelectedListener;
  /**
   * Login details of the current member. They come from saved state or the intent extras, are
   * replaced by a new object after a successful token exchange, and are blanked field by field in
   * removeAccount. They are handed to the drawer listener and to each fragment created in
   * onResume. May be null; the header code checks for that before reading it.
   */
  private OAuthParcelable oauthParcelable;
  /**
   * Kept only when the inflated menu is a MenuBuilder, so it stays null for any other Menu
   * implementation.
   */
  private Menu mOptionsMenu;
  private LineChart lineChart11;
  private ActivityResultLauncher activityResultLauncher294;
  private RecordRecycleViewAdapter glucoseRecordAdapter;
  private ArrayList<GoogleFitRecordParcelable> glucoseRecordDataset;
  private TextView googlefitMainReloadTimeTextView;
  private RecordRecycleViewAdapter heartRecordAdapter;
  private ArrayList<GoogleFitRecordParcelable> heartRecordDataset;
  private TextView labelViewBMIFitMainTitle2;
  private TextView labelViewHeightFitMainTitle2;
  private TextView labelViewWeightFitMainTitle2;
  private RecordRecycleViewAdapter oxygenRecordAdapter;
  private ArrayList<GoogleFitRecordParcelable> oxygenRecordDataset;
  private RecordRecycleViewAdapter pressureRecordAdapter;
  private ArrayList<GoogleFitRecordParcelable> pressureRecordDataset;
  private RecordRecycleViewAdapter recordAdapter;
  private ArrayList<GoogleFitRecordParcelable> recordDataset;
  private RecordRecycleViewAdapter tempRecordAdapter;
  private ArrayList<GoogleFitRecordParcelable> tempRecordDataset;

  // region 權限相關
  private ActivityResultLauncher requestPermissionLauncher;

  /**
   * Callback of the multiple-permission request. The map holds one entry per requested permission,
   * true when granted, and each entry is handled on its own.
   */
  private void onPermissionsResult(Map<String, Boolean> isGranted) {
    isGranted.entrySet().forEach(this::onPermissionEntry);
  }

  /**
   * Handles one permission result. The toast names the permission through
   * MainActivity.permissionMap, which is keyed by the permission string.
   */
  private void onPermissionEntry(Map.Entry<String, Boolean> entry) {
    if (entry.getValue()) {
      Log.i("VitoMainActivity", entry.getKey() + "：The Permission granted!");
    } else {
      // The settings hint is shown only for a denied permission for which shouldShowRequestPermissionRationale returns
      // true. Other denials are only left unlogged.
      if (ActivityCompat.shouldShowRequestPermissionRationale(this, entry.getKey())) {
        Toast.makeText(this,
                "可至「設定」中，開啟「" + MainActivity.permissionMap.get(entry.getKey()) + "」權限。",
                Toast.LENGTH_LONG)
            .show();
      }
    }
  }

  // endregion 權限相關

  // region AppAuth相關
  private ActivityResultLauncher activityResultLauncherAppAuth;
  /**
   * Created in onCreate and used only by the launcher callback to send the code-for-token
   * exchange.
   */
  private AuthorizationService authService;
  /**
   * Assigned a fresh AuthState only when the configuration JSON parses. The launcher callback
   * updates it first with the authorization result, then with the token response, and reads its
   * scope for the new parcelable.
   */
  private AuthState authState;
  /**
   * Assigned in onCreate after the AppAuth launcher is registered. The launcher callback and
   * removeAccount only run after that assignment.
   */
  private AccountManager accountManager;
  /**
   * Drawer header label. It shows the masked username plus the member number, or the login prompt
   * when nobody is signed in; every login and logout path writes to it.
   */
  private TextView txtHeadLogin;
  private GoogleSignInClient googleSignInClient;
  private GoogleSignInAccount account;

  /**
   * Logs the member out locally. It invalidates the cached access token for the app's account
   * type, asks AccountManager to remove the account named by the stored username, then blanks
   * username, password, both tokens and the expiry, and resets the header to the login prompt. The
   * removal is asynchronous with an empty callback, so the fields are blanked before it completes.
   * oauthParcelable must be non-null, since its getters are called directly.
   */
  private void removeAccount() {
    // clear the authorization state
    accountManager.invalidateAuthToken("tw.com.quariren.QUAVIVEL", oauthParcelable.getAccessToken());
    // An Account is identified by name and type, so building one addresses the stored account
    // without looking it up first.
    Account account =
        new Account(oauthParcelable.getUsername(), "tw.com.quariren.QUAVIVEL");
    accountManager.removeAccount(
        account,
        this,
        new AccountManagerCallback<Bundle>() {
          @Override
          public void run(AccountManagerFuture<Bundle> arg0) {}
        },
        new Handler(
            new Handler.Callback() {
              @Override
              public boolean handleMessage(Message msg) {
                System.out.println(msg.toString());
                return false;
              }
            }));
    // Empty strings make the onCreate header test (non-null and length above zero) treat the
    // member as logged out after a recreate.
    oauthParcelable.setUsername("");
    oauthParcelable.setPassword("");
    oauthParcelable.setAccessToken("");
    oauthParcelable.setRefreshToken("");
    oauthParcelable.setExpireInt(0);
    txtHeadLogin.setText("網路會員登入");
  }

  // endregion AppAuth相關

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Setup order matters here. Both result launchers are registered inside onCreate, as the
    // Activity Result API requires before the activity starts, and accountManager is assigned
    // before the stored-account lookup that may call removeAccount.
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_vito_main);
    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    // Saved state takes priority over the intent, so a recreated activity keeps a login obtained
    // after launch rather than the one it was started with.
    if (savedInstanceState != null) {
      hospital = savedInstanceState.getString("hospital");
      oauthParcelable = savedInstanceState.getParcelable("oauthParcelable");
    } else {
      Bundle extras = getIntent().getExtras();
      // The launching intent must carry a hospital extra: a missing extras bundle or key makes
      // this line throw, so the null fallback below only applies to a null read from saved state.
      hospital = extras.get("hospital").toString();
      oauthParcelable = extras.getParcelable("oauthParcelable");
    }
    if (hospital == null) {
      hospital = "quavivel";
    }

    // The launch further down only works because this registration happens first, during onCreate.
    requestPermissionLauncher =
        registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(), this::onPermissionsResult);

    // drawer is also captured by the back-press callback registered at the end of onCreate.
    DrawerLayout drawer = findViewById(R.id.drawer_layout);
    NavigationView navigationView = findViewById(R.id.nav_view);
    // shows Voucher option
    Menu menu = navigationView.getMenu();
    MenuItem menuVoucher = menu.findItem(R.id.nav_voucher);
    menuVoucher.setVisible(true);
    // Links the toolbar's navigation icon to the drawer; syncState sets the icon to match the
    // drawer's current open or closed state.
    ActionBarDrawerToggle toggle =
        new ActionBarDrawerToggle(
            this,
            drawer,
            toolbar,
            R.string.navigation_drawer_open,
            R.string.navigation_drawer_close);
    drawer.addDrawerListener(toggle);
    toggle.syncState();
    View headerView = navigationView.getHeaderView(0);
    txtHeadLogin = headerView.findViewById(R.id.textLoginView);
    // The header shows a username only when one is present and non-empty; otherwise it shows the
    // login prompt.
    if (oauthParcelable != null
        && oauthParcelable.getUsername() != null
        && oauthParcelable.getUsername().length() > 0) {
      String displayName;
      // non-email usernames of 7+ characters get characters 3-6 masked
      if (oauthParcelable.getUsername().indexOf("@") <= 0
          && oauthParcelable.getUsername().length() >= 7) {
        StringBuilder maskedName = new StringBuilder();
        LabelFormatUtils.appendUsernamePart(oauthParcelable, 0, 3, maskedName, "●●●●");
        displayName = LabelFormatUtils.appendUsernameRest(oauthParcelable, 7, maskedName);
      } else {
        displayName = oauthParcelable.getUsername();
      }
      // The second line is added only for a positive sequence number, zero-padded to five digits,
      // so 42 is shown as 00042 after the label.
      LabelFormatUtils.appendAndSetText(
          new StringBuilder().append(displayName),
          oauthParcelable.getSeqNo() > 0
              ? "\n會員編號：".concat(String.format("%05d", oauthParcelable.getSeqNo()))
              : "",
          txtHeadLogin);
    } else {
      txtHeadLogin.setText("網路會員登入");
    }
    navigationViewOnNavigationItemSelectedListener =
        new MemberNavigationViewOnNavigationItemSelectedListener(
            VitoMainActivity.this, hospital, oauthParcelable);
    navigationView.setNavigationItemSelectedListener(navigationViewOnNavigationItemSelectedListener);

    // Requests all five permissions whenever any one is missing. POST_NOTIFICATIONS only counts as
    // missing on API 33 (TIRAMISU) and later, where it is a runtime permission.
    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
            != PackageManager.PERMISSION_GRANTED
        || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
            && ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED)
        || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
            != PackageManager.PERMISSION_GRANTED
        || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
            != PackageManager.PERMISSION_GRANTED
        || ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
            != PackageManager.PERMISSION_GRANTED) {
      // You can directly ask for the permission.
      // The registered ActivityResultCallback gets the result of this
      // request.
      requestPermissionLauncher.launch(
          new String[] {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.POST_NOTIFICATIONS,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.CAMERA
          });
    }

    // OAuth相關
    authService = new AuthorizationService(this);
    // The configuration JSON is read from private preferences under AppAuthConfigurationJson. The
    // fallback is the built-in JSON with authorization, token, registration and end-session
    // endpoints plus a discovery document.
    SharedPreferences practiceManagementPrefs =
        getSharedPreferences("tw.com.quariren.QUAVIVEL", MODE_PRIVATE);
    try {
      // authState is assigned only if this parse succeeds; on a JSONException the stack trace is
      // printed and authState stays null.
      AuthorizationServiceConfiguration.fromJson(
          practiceManagementPrefs.getString(
              "AppAuthConfigurationJson",
              "{\"authorizationEndpoint\":\"https://auth.hospital.example:9000/oauth2/authorize\",\"tokenEndpoint\":\"https://auth.hospital.example:9000/oauth2/token\",\"registrationEndpoint\":\"https://auth.hospital.example:9000/connect/register\",\"endSessionEndpoint\":\"https://auth.hospital.example:9000/connect/logout\",\"discoveryDoc\":{\"issuer\":\"https://auth.hospital.example:9000\",\"authorization_endpoint\":\"https://auth.hospital.example:9000/oauth2/authorize\",\"device_authorization_endpoint\":\"https://auth.hospital.example:9000/oauth2/device_authorization\",\"token_endpoint\":\"https://auth.hospital.example:9000/oauth2/token\",\"token_endpoint_auth_methods_supported\":[\"client_secret_basic\",\"client_secret_post\",\"client_secret_jwt\",\"private_key_jwt\",\"tls_client_auth\",\"self_signed_tls_client_auth\"],\"jwks_uri\":\"https://auth.hospital.example:9000/oauth2/jwks\",\"userinfo_endpoint\":\"https://auth.hospital.example:9000/userinfo\",\"end_session_endpoint\":\"https://auth.hospital.example:9000/connect/logout\",\"response_types_supported\":[\"code\"],\"grant_types_supported\":[\"authorization_code\",\"client_credentials\",\"refresh_token\",\"urn:ietf:params:oauth:grant-type:device_code\",\"urn:ietf:params:oauth:grant-type:token-exchange\"],\"revocation_endpoint\":\"https://auth.hospital.example:9000/oauth2/revoke\",\"revocation_endpoint_auth_methods_supported\":[\"client_secret_basic\",\"client_secret_post\",\"client_secret_jwt\",\"private_key_jwt\",\"tls_client_auth\",\"self_signed_tls_client_auth\"],\"introspection_endpoint\":\"https://auth.hospital.example:9000/oauth2/introspect\",\"introspection_endpoint_auth_methods_supported\":[\"client_secret_basic\",\"client_secret_post\",\"client_secret_jwt\",\"private_key_jwt\",\"tls_client_auth\",\"self_signed_tls_client_auth\"],\"code_challenge_methods_supported\":[\"S256\"],\"tls_client_certificate_bound_access_tokens\":true,\"subject_types_supported\":[\"public\"],\"id_token_signing_alg_values_supported\":[\"RS256\"],\"scopes_supported\":[\"openid\"],\"registration_endpoint\":\"https://auth.hospital.example:9000/connect/register\"}}"));
      authState = new AuthState();
    } catch (JSONException ex) {
      ex.printStackTrace();
    }
    // Launcher for the login activity. Its callback reads the result intent and updates authState.
    // On success it exchanges the code for tokens and saves the account; on an authorization error
    // it shows an error dialog, and on cancel a red snackbar.
    activityResultLauncherAppAuth =
        registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
              @Override
              public void onActivityResult(ActivityResult result) {
                AuthorizationResponse authorizationResponse = null;
                AuthorizationException authorizationException = null;
                Intent dataIntent = result.getData();
                // A result without data gets an empty Intent, so the extra reads and the
                // fromIntent calls below find no response and no exception instead of failing on
                // null.
                if (dataIntent == null) {
                  dataIntent = new Intent();
                }
                String googleAuthType = dataIntent.getStringExtra("AUTH_TYPE");
                // Defaults to true, so a result without this extra is handled as adding a new
                // account.
                boolean isAddingNewAccount =
                    dataIntent.getBooleanExtra("IS_ADDING_ACCOUNT", true);
                authorizationResponse = AuthorizationResponse.fromIntent(dataIntent);
                authorizationException = AuthorizationException.fromIntent(dataIntent);
                // authState is only updated when the intent carried an authorization response or
                // an authorization error.
                if (authorizationResponse != null || authorizationException != null) {
                  authState.update(authorizationResponse, authorizationException);
                }
                int resultCode = result.getResultCode();
                // RESULT_OK with a response leads to the token exchange, and RESULT_OK with only
                // an exception leads to the error dialog. RESULT_OK with neither does nothing.
                if (resultCode == Activity.RESULT_OK) {
                  if (authorizationResponse != null) {
                    // The request runs asynchronously; its callback receives either a token
                    // response or an exception, and everything below depends on which one is
                    // non-null.
                    authService.performTokenRequest(
                        authorizationResponse.createTokenExchangeRequest(),
                        new TokenResponseCallback() {
                          @Override
                          public void onTokenRequestCompleted(
                              @Nullable TokenResponse tokenResponse,
                              AuthorizationException ex) {
                            // Claim dates are day-only strings, parsed as midnight of that day in
                            // the GMT+8 zone.
                            String dateFormat = "yyyy-MM-dd";
                            SimpleDateFormat dateFormatter = new SimpleDateFormat(dateFormat);
                            TimeZone timeZoneTaiwan = TimeZone.getTimeZone("GMT+8");
                            dateFormatter.setTimeZone(timeZoneTaiwan);
                            if (tokenResponse != null) {
                              String access_token = tokenResponse.accessToken;
                              authState.update(tokenResponse, ex);
                              Log.w(
                                  "OauthHelper",
                                  "獲得JSON_WEB_TOKEN：\\n" + tokenResponse.toString());
                              // expires_in is read from the serialized response; it stays 0 when
                              // the field is absent or cannot be read as an int.
                              int expiresIn = 0;
                              try {
                                expiresIn =
                                    tokenResponse.jsonSerialize().has("expires_in")
                                        ? tokenResponse.jsonSerialize().getInt("expires_in")
                                        : 0;
                              } catch (JSONException jsonEx) {
                              }
                              // Only a fixed mask, or null when there is no token, is passed as
                              // the access-token value to log.
                              DialogUtils.logWithLabel(
                                  "獲得accessToken：\\n",
                                  access_token == null ? null : "****",
                                  "OauthHelper");
                              String currentId = "";
                              Date updateDate = null;
                              // Claims are read only when an access token is present. Otherwise
                              // currentId stays empty and oauthParcelable keeps whatever value it
                              // had before.
                              if (access_token != null && access_token.length() > 0) {
                                // The token subject becomes the account name, and the claims
                                // claim-seqno, claim-idno and claim-updatedt fill the new
                                // parcelable.
                                JWT jwtParser = new JWT(access_token);
                                System.out.println(jwtParser.getClaims().keySet());
                                currentId = jwtParser.getSubject();
                                String seqNo = jwtParser.getClaim("claim-seqno").asString();
                                String userIdNo = jwtParser.getClaim("claim-idno").asString();
                                String update_date = jwtParser.getClaim("claim-updatedt").asString();
                                // An update date that fails to parse falls back to the current
                                // time.
                                try {
                                  updateDate = dateFormatter.parse(update_date);
                                } catch (ParseException exParse) {
                                  updateDate = new Date();
                                }
                                // seqNo must be a decimal integer string, since Integer.parseInt
                                // throws NumberFormatException for anything else. Scopes are split
                                // on whitespace runs, so "openid profile" gives two entries, and a
                                // null scope gives an empty array.
                                oauthParcelable =
                                    new OAuthParcelable(
                                        Integer.parseInt(seqNo),
                                        currentId,
                                        "",
                                        tokenResponse.accessToken,
                                        tokenResponse.refreshToken,
                                        tokenResponse.idToken,
                                        userIdNo,
                                        expiresIn,
                                        updateDate,
                                        new Date(),
                                        authState.getScope() != null
                                            ? authState.getScope().split("\\s+")
                                            : new String[0]);
                              }
                              Log.d("QueryProcess", "> finishLogin");
                              DateFormat dft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                              Account[] accounts =
                                  accountManager.getAccountsByType("tw.com.quariren.QUAVIVEL");
                              // The account is named by the token subject, and that name is empty
                              // when no access token came back.
                              Account account =
                                  new Account(currentId, "tw.com.quariren.QUAVIVEL");
                              // A new account is created with an empty password and the access
                              // token cached under the user_info token type. An existing account
                              // only has its password reset.
                              if (isAddingNewAccount) {
                                Log.d(
                                    "QueryProcess",
                                    "tw.com.quariren.QUAVIVEL> finishLogin > addAccountExplicitly");
                                accountManager.addAccountExplicitly(account, "", null);
                                accountManager.setAuthToken(
                                    account, "user_info", oauthParcelable.getAccessToken());
                              } else {
                                Log.d(
                                    "QueryProcess",
                                    "tw.com.quariren.QUAVIVEL> finishLogin > setPassword");
                                accountManager.setPassword(account, "");
                              }
                              // User data is written in both branches. SEQNO is zero-padded to
                              // four digits here, so 42 becomes 0042, while the header uses five
                              // digits. EXPIRE_DATE is formatted as yyyy-MM-dd HH:mm:ss.
                              accountManager.setUserData(
                                  account,
                                  "SEQNO",
                                  String.format("%04d", oauthParcelable.getSeqNo()));
                              accountManager.setUserData(
                                  account, "USERIDNO", oauthParcelable.getUserIdNo());
                              accountManager.setUserData(
                                  account, "REFERSH_TOKEN", oauthParcelable.getRefreshToken());
                              accountManager.setUserData(
                                  account, "EXPIRE_DATE", dft.format(oauthParcelable.getExpireDate()));
                              if (access_token != null && access_token.length() > 0) {
                                oauthParcelable.setAccessToken(access_token);
                                LabelFormatUtils.appendAndSetText(
                                    new StringBuilder()
                                        .append(
                                            oauthParcelable.getUsername().indexOf("@") <= 0
                                                    && oauthParcelable.getUsername().length() >= 7
                                                ? oauthParcelable.getUsername().substring(0, 3)
                                                    + "●●●●"
                                                    + oauthParcelable
                                                        .getUsername()
                                                        .substring(7)
                                                : oauthParcelable.getUsername()),
                                    oauthParcelable.getSeqNo() > 0
                                        ? "\n會員編號："
                                            .concat(
                                                String.format(
                                                    "%05d", oauthParcelable.getSeqNo()))
                                        : "",
                                    txtHeadLogin);
                              } else {
                                txtHeadLogin.setText("網路會員登入");
                              }
                            } else {
                              // A null token response shows a dialog titled with the exception
                              // code. It cannot be dismissed by touching outside it and closes
                              // with its single button.
                              AlertDialog.Builder cantGetJsonWebTokenDialog =
                                  new AlertDialog.Builder(VitoMainActivity.this);
                              Dialog alertCantGetJsonWebTokenDialog =
                                  DialogUtils.withErrorIcon(
                                          ex,
                                          DialogUtils.withTitle(
                                              new StringBuilder("錯誤代碼："),
                                              ex.code,
                                              cantGetJsonWebTokenDialog),
                                          android.R.drawable.ic_dialog_alert)
                                      .setPositiveButton(
                                          "確定",
                                          new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                DialogInterface dialog, int which) {
                                              dialog.dismiss();
                                            }
                                          })
                                      .create();
                              alertCantGetJsonWebTokenDialog.setCanceledOnTouchOutside(
                                  false);
                              alertCantGetJsonWebTokenDialog.show();
                            }
                          }
                        });
                  } else if (authorizationException != null) {
                    // Same dialog form as the token failure, built from the authorization
                    // exception returned in the result intent.
                    AlertDialog.Builder cantGetAuthorizationTokenDialog =
                        new AlertDialog.Builder(VitoMainActivity.this);
                    Dialog alertCantGetAuthorizationTokenDialog =
                        DialogUtils.withErrorIcon(
                                authorizationException,
                                DialogUtils.withTitle(
                                    new StringBuilder("錯誤代碼："),
                                    authorizationException.code,
                                    cantGetAuthorizationTokenDialog),
                                android.R.drawable.ic_dialog_alert)
                            .setPositiveButton(
                                "確定",
                                new DialogInterface.OnClickListener() {
                                  @Override
                                  public void onClick(
                                      DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                  }
                                })
                            .create();
                    alertCantGetAuthorizationTokenDialog.setCanceledOnTouchOutside(
                        false);
                    alertCantGetAuthorizationTokenDialog.show();
                  }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                  // Cancelling the login shows a red snackbar on the main layout; a duration of 0
                  // is Snackbar.LENGTH_LONG.
                  Snackbar snackbar =
                      Snackbar.make(
                          (LinearLayout) findViewById(R.id.mainLinearLayout),
                          "請注意：動作取消，尚未登入。",
                          0);
                  snackbar.setTextColor(Color.RED);
                  snackbar.show();
                } else {
                  // Any other result code is only printed.
                  System.out.println(resultCode);
                }
              }
            });

    // login
    accountManager = AccountManager.get(this);
    DateFormat dft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    // Only the first account of the app's type is used. With none, the header shows the login
    // prompt and the activity finishes at once, so a stored account is needed to stay on this
    // screen.
    Account[] accounts = accountManager.getAccountsByType("tw.com.quariren.QUAVIVEL");
    if (accounts != null && accounts.length > 0) {
      // getAuthToken returns immediately and reports through its callback, so the dismiss at the
      // end of this branch runs right after the request is issued.
      ProgressDialog progressDialog =
          ProgressDialog.show(VitoMainActivity.this, "", "資料載入中，請稍候....", true);
      // Options for the authenticator: the stored password, the cached user_info token, and
      // IS_ADDING_ACCOUNT set to false, the same flag name the launcher callback reads from its
      // result intent.
      Bundle userInfoOptions = new Bundle();
      userInfoOptions.putString("password", accountManager.getPassword(accounts[0]));
      userInfoOptions.putString(
          "authtoken", accountManager.peekAuthToken(accounts[0], "user_info"));
      userInfoOptions.putBoolean("IS_ADDING_ACCOUNT", false);
      // In the callback, an intent in the result is started with request code 0. A non-empty token
      // updates oauthParcelable and the header, and anything else logs the member out and closes
      // the activity. Authenticator, I/O and cancellation exceptions are only printed.
      accountManager.getAuthToken(
          accounts[0],
          "user_info",
          userInfoOptions,
          VitoMainActivity.this,
          new AccountManagerCallback<Bundle>() {
            @Override
            public void run(AccountManagerFuture<Bundle> arg0) {
              try {
                Bundle bnd = arg0.getResult();
                final String authToken = bnd.getString("authtoken");
                final Intent intent = (Intent) bnd.get("intent");
                if (intent != null) {
                  startActivityForResult(intent, 0);
                } else if (authToken != null && authToken.length() > 0) {
                  if (oauthParcelable != null) {
                    oauthParcelable.setAccessToken(authToken);
                  }
                  // The header uses the account name returned in the result (authAccount), masked
                  // by the same seven-character rule. The member-number line also needs a non-null
                  // oauthParcelable with a positive seqNo.
                  txtHeadLogin.setText(
                      new StringBuilder()
                          .append(
                              bnd.getString("authAccount").indexOf("@") <= 0
                                      && bnd.getString("authAccount").length()
                                          >= 7
                                  ? bnd.getString("authAccount").substring(0, 3)
                                      + "●●●●"
                                      + bnd.getString("authAccount").substring(7)
                                  : bnd.getString("authAccount"))
                          .append(
                              oauthParcelable != null && oauthParcelable.getSeqNo() > 0
                                  ? new StringBuilder()
                                      .append("\n會員編號：")
                                      .append(
                                          String.format("%05d", oauthParcelable.getSeqNo()))
                                  : "")
                          .toString());
                } else {
                  // A missing or empty token removes the local account; removeAccount needs a
                  // non-null oauthParcelable.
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
          },
          new Handler(
              new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                  System.out.println(msg.toString());
                  return false;
                }
              }));
      progressDialog.dismiss();
    } else {
      txtHeadLogin.setText("網路會員登入");
      finish();
    }
    getOnBackPressedDispatcher()
        .addCallback(
            this,
            new OnBackPressedCallback(true) {
              @Override
              public void handleOnBackPressed() {
                // Handle the back button event
                FragmentManager supFragman = getSupportFragmentManager();
                // back stack entry count, including a transaction still in progress
                if (supFragman.getBackStackEntryCount() == 0) {
                  // With an empty back stack an open drawer is closed, but the activity still
                  // finishes below.
                  if (drawer.isOpen()) {
                    drawer.close();
                  }
                }
                else {
                  // pop the back stack up to and including the "Vito" entry
                  supFragman.popBackStack("Vito", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
                // Every back press ends here: this activity finishes, and REORDER_TO_FRONT brings
                // a running MainActivity in the task to the front instead of stacking a new one.
                finish();
                Intent intent = new Intent(VitoMainActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
              }
            });
  }


  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Writes the two keys that onCreate and onRestoreInstanceState read back, so a recreated
    // activity keeps the current hospital and login.
    if (outState != null) {
      outState.putString("hospital", hospital);
      outState.putParcelable("oauthParcelable", oauthParcelable);
    }
  }

  @Override
  public void onRestoreInstanceState(Bundle savedInstanceState) {
    // Called after onStart and only when there is saved state, repeating onCreate's reads of
    // hospital and oauthParcelable.
    if (savedInstanceState != null) {
      hospital = savedInstanceState.getString("hospital");
      oauthParcelable = savedInstanceState.getParcelable("oauthParcelable");
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.google_health_main, menu);
    // setOptionalIconsVisible is a MenuBuilder method, hence the type check; it makes item icons
    // show in the overflow list.
    if (menu instanceof MenuBuilder) {
      MenuBuilder optionsMenuBuilder = (MenuBuilder) menu;
      optionsMenuBuilder.setOptionalIconsVisible(true);
      mOptionsMenu = menu;
    }
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    // Settings is consumed with no action; every other item goes to the default handling.
    if (id == R.id.action_settings) {
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Runs on every resume, so each return to this activity replaces the content area with a fresh
    // VitoMain2Fragment carrying the current oauthParcelable and hospital.
    Bundle bundle = new Bundle();
    bundle.putParcelable("oauthParcelable", oauthParcelable);
    bundle.putString("hospital", hospital);
    Fragment reportListFragment = new VitoMain2Fragment();
    // 開啟 Fragment 交易
    FragmentManager supFragman = getSupportFragmentManager();
    FragmentTransaction fragTransaction = supFragman.beginTransaction();
    reportListFragment.setArguments(bundle);
    /* 顯示 Fragment */
    fragTransaction.replace(R.id.vito_main_linearLayout, reportListFragment, null);
    // commit schedules the replace for a later pass on the main thread rather than running it
    // immediately.
    fragTransaction.commit();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  /**
   * Adapter over a list of record parcelables that shows one placeholder row when the list is
   * empty. The list is kept by reference, not copied, so later changes to it appear after a notify
   * call.
   */
  public class RecordRecycleViewAdapter extends RecyclerView.Adapter {
    /**
     * getItemViewType returns VIEW_TYPE_EMPTY only for an empty list, and VIEW_TYPE_ITEM
     * otherwise.
     */
    public final static int VIEW_TYPE_EMPTY = 0;
    public final static int VIEW_TYPE_ITEM = 1;
    private AdapterView.OnItemSelectedListener mListener;
    private ArrayList<GoogleFitRecordParcelable> mList;
    // Provide a suitable constructor (depends on the kind of dataset)
    public RecordRecycleViewAdapter(ArrayList<GoogleFitRecordParcelable> list) {
      mList = list;
    }
    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // create a new view
      RecyclerView.ViewHolder itemHolder;
      // EMPTY inflates the message layout; every other view type gets a record row.
      if (viewType == VIEW_TYPE_EMPTY) {
        itemHolder =   new EmptyViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.query_notify_msg_emptylayout, parent, false));
      } else {
        itemHolder = new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.query_fit_google_rowitemlayout, parent, false));
      }
      return  itemHolder;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder itemHolder, int position) {
      SimpleDateFormat dateSourceFormat = new SimpleDateFormat("yyyyMMdd");
      // The end time is shown as a yyyy-MM-dd day in the device's default time zone.
      SimpleDateFormat dateTargetFormat = new SimpleDateFormat("yyyy-MM-dd");
      SimpleDateFormat timeTagetFormat = new SimpleDateFormat("HH:mm");
      // - get element from your dataset at this position
      // - replace the contents of the view with that element
      if (itemHolder instanceof ViewHolder) {
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins are raw pixels, not dp: 15 left and right, 5 top and bottom.
        params.setMargins(15, 5, 15, 5);
        itemHolder.itemView.setLayoutParams(params);

        // Tags the row view with the record it shows.
        itemHolder.itemView.setTag(mList.get(position));
        ViewHolder holder = ((ViewHolder)itemHolder);
        holder.textGoogleItemCname.setText(mList.get(position).getItemName());
        holder.textGoogleItemEname.setText(mList.get(position).getItemName());
        holder.textGoogleItemValue.setText(String.valueOf(mList.get(position).getValue()));
        holder.textGoogleItemUnit.setText(mList.get(position).getUnit());
        holder.labelGoogleItemReference.setText("紀錄時間：");
        holder.textGoogleItemReference.setText(
                dateTargetFormat.format(mList.get(position).getEndTime()));
      }
    }
    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
      // The count is 1 for an empty list so the placeholder row appears: 0 records give 1 row, and
      // 3 records give 3.
      int count = 0;
      if(mList.size() == 0) {
        count = 1;
      } else {
        count = mList.size();
      }
      return count;
    }

    @Override
    public int getItemViewType(int position) {
      int viewType = VIEW_TYPE_ITEM;
      if(mList.size() == 0) {
        viewType = VIEW_TYPE_EMPTY;
      }
      return viewType;
    }

    public void setOnItemSelectListener(AdapterView.OnItemSelectedListener listener) {
      mListener = listener;
    }

    /**
     * Placeholder row; its text is set once in the constructor because it never binds data.
     */
    public class EmptyViewHolder extends RecyclerView.ViewHolder {
      private TextView emptyView;
      public EmptyViewHolder(@NonNull View itemHolder) {
        super(itemHolder);
        emptyView = itemHolder.findViewById(R.id.emptyView);
        emptyView.setText("很抱歉，目前無任何報告資訊！");
      }
    }

    /**
     * Holds the six text views of a record row so that binding skips repeated findViewById
     * lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
      private TextView textGoogleItemCname;
      private TextView textGoogleItemEname;
      private TextView textGoogleItemValue;
      private TextView textGoogleItemUnit;
      private TextView labelGoogleItemReference;
      private TextView textGoogleItemReference;
      public ViewHolder(@NonNull View itemHolder) {
        super(itemHolder);
        textGoogleItemCname = itemHolder.findViewById(R.id.textGoogleItemCname);
        textGoogleItemEname = itemHolder.findViewById(R.id.textGoogleItemEname);
        textGoogleItemValue = itemHolder.findViewById(R.id.textGoogleItemValue);
        textGoogleItemUnit = itemHolder.findViewById(R.id.textGoogleItemUnit);
        labelGoogleItemReference = itemHolder.findViewById(R.id.labelGoogleItemReference);
        textGoogleItemReference = itemHolder.findViewById(R.id.textGoogleItemReference);
      }
    }
  }
}
