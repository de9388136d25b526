/*
 * Shows a signed-in member's exam reports in a vertical list and lets the user open one report or
 * a chart built from them. onCreate reads the hospital and OAuthParcelable from saved state or the
 * launching intent, restores the session from the first app account through AccountManager, then
 * posts to exam41 through WebAsyncExecutor and turns each REPORTS entry into an InspectionReport
 * wrapped in its own one-element list. RecordRecycleViewAdapter renders each such list through a
 * nested horizontal RowRecycleViewAdapter, whose row click loads report content on demand and
 * starts ExamReportItemMainActivity. An AppAuth result callback exchanges an authorization code
 * for tokens, rebuilds the OAuthParcelable from the JWT claims and stores them on the account. The
 * drawer header, the account and oauthParcelable are kept in step, and removeAccount clears all
 * three when the restored token is empty or the server answers invalid_token.
 */
package tw.com.quariren.QUAVIVEL.member;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import gov.quavivel.util.OauthHelper;

import java.io.IOException;
import java.text.DateFormat;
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

import unnamed.DialogHelper;
import net.openid.appauth.AuthorizationException;
import androidx.activity.OnBackPressedCallback;
import net.openid.appauth.TokenResponse;
import net.openid.appauth.AuthorizationResponse;
import androidx.appcompat.app.ActionBarDrawerToggle;
import com.auth0.android.jwt.JWT;
import net.openid.appauth.AuthorizationService.TokenResponseCallback;
import net.openid.appauth.AuthorizationService;
import androidx.appcompat.app.AppCompatActivity;
import net.openid.appauth.AuthState;
import androidx.activity.result.ActivityResult;
import net.openid.appauth.AuthorizationServiceConfiguration;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.view.menu.MenuBuilder;
import com.google.android.material.snackbar.Snackbar;

public class ExamEmplyReportMainActivity extends AppCompatActivity {

	/**
	 * Default hospital key, also set again by onCreate's null fallback; it is passed to the
	 * navigation listener and in the bundles for the chart and item screens.
	 */
	private String hospital = "quavivel";

	/**
	 * Device identifier sent as phonenum in the usage log request made on each report click; taken
	 * from ANDROID_ID, or from the telephony device id on older releases when ANDROID_ID is empty.
	 */
	private String mPhoneNumber;

	/**
	 * Login state forwarded to child screens; replaced by a new object after a token exchange and
	 * blanked field by field by removeAccount.
	 */
	private OAuthParcelable oauthParcelable;

	private MemberNavigationViewOnNavigationItemSelectedListener navigationViewOnNavigationItemSelectedListener;

	/**
	 * Drawer header line; holds either the masked username plus member number or the logged-out
	 * prompt text.
	 */
	private TextView txtHeadLogin;

	private RecordRecycleViewAdapter recordAdapter;
	/**
	 * One inner list per report, each holding exactly one InspectionReport built from exam41; the
	 * same list object is handed to recordAdapter.
	 */
	private ArrayList<ArrayList<InspectionReport>> recordDataset;

	/**
	 * Enabled only when exam41 returned at least one report; clicking it opens the chart screen
	 * with exam42 data.
	 */
	private Button buttonEmptyChart;

	/**
	 * Launcher whose result carries an AppAuth authorization response or error; its callback is
	 * set up in onCreate.
	 */
	private ActivityResultLauncher activityResultLauncherAppAuth;

	private AuthorizationService authService;

	/**
	 * Accumulates the authorization response or error and then the token response in the result
	 * callback.
	 */
	private AuthState authState;


	@Override
	public void onSaveInstanceState(Bundle pOutBundle) {
		super.onSaveInstanceState(pOutBundle);
		if (pOutBundle != null) {
			// These keys must match the ones onCreate and onRestoreInstanceState read back.
			pOutBundle.putString("hospital", hospital);
			pOutBundle.putParcelable("oauthParcelable", oauthParcelable);
		}
	}


	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// Reads the same two keys as onCreate; a null bundle leaves the current values untouched.
		if (savedInstanceState != null) {
			hospital = savedInstanceState.getString("hospital");
			oauthParcelable = savedInstanceState.getParcelable("oauthParcelable");
		}
	}


	/**
	 * Makes every server call on this screen and returns the response text directly; it carries
	 * the bearer token set at creation and again after account restore.
	 */
	private WebAsyncExecutor webExecutor;

	/**
	 * Assigned late in onCreate; removeAccount and the token callback both use it, and neither
	 * runs before that assignment.
	 */
	private AccountManager accountManager;

	/**
	 * Signs the member out locally: drops the cached token, removes the account named by the
	 * username, then blanks the parcelable and resets the header.
	 */
	private void removeAccount() {
		// The token and username are read here, before the setters below clear them; reversing the
		// order would invalidate and remove using empty strings.
		accountManager.invalidateAuthToken("tw.com.quariren.QUAVIVEL", oauthParcelable.getAccessToken());

		// Removal runs asynchronously; the empty callback ignores its outcome, and the handler's
		// callback only prints messages and returns false so normal handling continues.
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

		// Empty strings and zero, not null, so length checks such as the header test in onCreate
		// read this as logged out.
		oauthParcelable.setUsername("");
		oauthParcelable.setPassword("");
		oauthParcelable.setAccessToken("");
		oauthParcelable.setRefreshToken("");
		oauthParcelable.setExpireInt(0);

		txtHeadLogin.setText("網路會員登入");
	}


	/**
	 * Builds the screen in a fixed order: state, drawer, device id, executor, AppAuth setup,
	 * account restore, list load and back handling. The report list is fetched only here; onResume
	 * does not reload it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_examemply_report_main);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		// Saved state takes precedence over the intent, so a recreated activity keeps a login
		// obtained after launch.
		if (savedInstanceState != null) {
			hospital = savedInstanceState.getString("hospital");
			oauthParcelable = savedInstanceState.getParcelable("oauthParcelable");
		} else {
			Bundle bundle = getIntent().getExtras();
			hospital = bundle.get("hospital").toString();
			oauthParcelable = bundle.getParcelable("oauthParcelable");
		}
		// Falls back to "quavivel" when neither the saved state nor the intent gave a hospital.
		if (hospital == null) {
			hospital = "quavivel";
		}


		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		NavigationView navigationView = findViewById(R.id.nav_view);
		Menu menu = navigationView.getMenu();
		// The voucher entry is forced visible in this screen's drawer menu.
		MenuItem nav_voucher = menu.findItem(R.id.nav_voucher);
		nav_voucher.setVisible(true);

		// The toggle ties the toolbar's drawer button to the drawer; syncState aligns its icon
		// with the drawer's current open or closed state.
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
				this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		drawer.addDrawerListener(toggle);
		toggle.syncState();

		txtHeadLogin = (TextView) navigationView.getHeaderView(0).findViewById(R.id.textLoginView);
		// Usernames of 7 or more characters without an '@' past the first character are masked:
		// abcdefghij becomes abc●●●●hij (first 3 kept, indexes 3 to 6 hidden, the rest from index
		// 7). Email-like or shorter names are shown as is, and a positive seq number is appended
		// in five digits, 42 giving 00042.
		if (oauthParcelable != null && oauthParcelable.getUsername() != null && oauthParcelable.getUsername().length() > 0) {
			txtHeadLogin.setText(new StringBuilder()
					.append(oauthParcelable.getUsername().indexOf("@") > 0 || oauthParcelable.getUsername().length() < 7
							? oauthParcelable.getUsername() :
							new StringBuilder()
									.append(oauthParcelable.getUsername(), 0, 3)
									.append("●●●●").append(oauthParcelable.getUsername().substring(7))
									.toString())
					.append(oauthParcelable.getSeqNo() > 0 ? ("\n會員編號：" + String.format("%05d", oauthParcelable.getSeqNo())) : "")
					.toString()
			);
		} else {
			txtHeadLogin.setText("網路會員登入");
		}


		@SuppressLint("HardwareIds")
		String phoneNum = Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		mPhoneNumber = phoneNum;
		// Only below API level 29, and only when ANDROID_ID is null or empty, is the telephony
		// device id tried; if that is empty too, ANDROID_ID is read again.
		if (Build.VERSION.SDK_INT < 0x1d && (phoneNum == null || phoneNum.length() <= 0)) {
			TelephonyManager telManager = null;
			try {
				telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				mPhoneNumber = telManager != null && telManager.getDeviceId() != null && telManager.getDeviceId().length() > 0
						? telManager.getDeviceId() : Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
			} catch (SecurityException e) {
				// without the phone permission the Android ID is kept
			}
		}

		navigationView.setNavigationItemSelectedListener(navigationViewOnNavigationItemSelectedListener =
				new MemberNavigationViewOnNavigationItemSelectedListener(this, hospital, oauthParcelable)
		);

		// The executor first gets the intent's access token; the account restore below replaces it
		// when AccountManager returns a fresh one.
		webExecutor = new WebAsyncExecutor();
		webExecutor.authenticator("bearer", oauthParcelable.getAccessToken());

		authService = new AuthorizationService(this);
		// Configuration JSON comes from app-private preferences, with a built-in discovery
		// document as the default when the key is absent.
		SharedPreferences sharedPreferences = this.getSharedPreferences("tw.com.quariren.QUAVIVEL", Context.MODE_PRIVATE);

		String json = sharedPreferences.getString("AppAuthConfigurationJson",
				"{\"authorizationEndpoint\":\"https://auth.hospital.example:9000/oauth2/authorize\",\"tokenEndpoint\":\"https://auth.hospital.example:9000/oauth2/token\",\"registrationEndpoint\":\"https://auth.hospital.example:9000/connect/register\",\"endSessionEndpoint\":\"https://auth.hospital.example:9000/connect/logout\",\"discoveryDoc\":{\"issuer\":\"https://auth.hospital.example:9000\",\"authorization_endpoint\":\"https://auth.hospital.example:9000/oauth2/authorize\",\"device_authorization_endpoint\":\"https://auth.hospital.example:9000/oauth2/device_authorization\",\"token_endpoint\":\"https://auth.hospital.example:9000/oauth2/token\",\"token_endpoint_auth_methods_supported\":[\"client_secret_basic\",\"client_secret_post\",\"client_secret_jwt\",\"private_key_jwt\",\"tls_client_auth\",\"self_signed_tls_client_auth\"],\"jwks_uri\":\"https://auth.hospital.example:9000/oauth2/jwks\",\"userinfo_endpoint\":\"https://auth.hospital.example:9000/userinfo\",\"end_session_endpoint\":\"https://auth.hospital.example:9000/connect/logout\",\"response_types_supported\":[\"code\"],\"grant_types_supported\":[\"authorization_code\",\"client_credentials\",\"refresh_token\",\"urn:ietf:params:oauth:grant-type:device_code\",\"urn:ietf:params:oauth:grant-type:token-exchange\"],\"revocation_endpoint\":\"https://auth.hospital.example:9000/oauth2/revoke\",\"revocation_endpoint_auth_methods_supported\":[\"client_secret_basic\",\"client_secret_post\",\"client_secret_jwt\",\"private_key_jwt\",\"tls_client_auth\",\"self_signed_tls_client_auth\"],\"introspection_endpoint\":\"https://auth.hospital.example:9000/oauth2/introspect\",\"introspection_endpoint_auth_methods_supported\":[\"client_secret_basic\",\"client_secret_post\",\"client_secret_jwt\",\"private_key_jwt\",\"tls_client_auth\",\"self_signed_tls_client_auth\"],\"code_challenge_methods_supported\":[\"S256\"],\"tls_client_certificate_bound_access_tokens\":true,\"subject_types_supported\":[\"public\"],\"id_token_signing_alg_values_supported\":[\"RS256\"],\"scopes_supported\":[\"openid\"],\"registration_endpoint\":\"https://auth.hospital.example:9000/connect/register\"}}");
		// authState is created only when the JSON parses without a JSONException.
		try {
			AuthorizationServiceConfiguration.fromJson(json);
			authState = new AuthState();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Registered during onCreate because activity-result launchers must be registered before
		// the activity reaches STARTED.
		activityResultLauncherAppAuth = this.registerForActivityResult(
				new ActivityResultContracts.StartActivityForResult(),
				new ActivityResultCallback<ActivityResult>() {
					@Override
					public void onActivityResult(ActivityResult result) {
						Intent data = result.getData();
						String authType = data.getStringExtra("AUTH_TYPE");
						// IS_ADDING_ACCOUNT defaults to true, so a result without it takes the
						// add-account branch after a successful exchange.
						boolean isAuth = data.getBooleanExtra("IS_ADDING_ACCOUNT", true);
						// Response and error are fed to authState before the result code is
						// checked, so every result updates it.
						AuthorizationResponse authResponse = AuthorizationResponse.fromIntent(data);
						AuthorizationException authError = AuthorizationException.fromIntent(data);
						authState.update(authResponse, authError);
						if (result.getResultCode() == Activity.RESULT_OK) {
							if (authResponse != null) {
								// The authorization code in authResponse is exchanged for tokens;
								// the callback below handles both success and failure.
								authService.performTokenRequest(
										authResponse.createTokenExchangeRequest(),
										new TokenResponseCallback() {
											@Override
											public void onTokenRequestCompleted(TokenResponse tokenResponse, AuthorizationException authException) {
												// accessToken stays null and expiresIn 0 unless the
												// token response supplies them.
												String accessToken = null;
												int expiresIn = 0;
												SimpleDateFormat claimFormat = new SimpleDateFormat("yyyy-MM-dd");
												// Claim dates are date-only, so each parses to
												// midnight GMT+8 of that day.
												claimFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
												if (tokenResponse != null) {
													accessToken = tokenResponse.accessToken;

													authState.update(tokenResponse, authException);

													try
													{
														JSONObject localJSONObject = tokenResponse.jsonSerialize();
														// Without the expires_in key, or on a JSON error,
														// expiresIn stays 0.
														if(localJSONObject.has("expires_in")){
															expiresIn = localJSONObject.getInt("expires_in");
														}
													}
													catch (JSONException localJSONException) {
														// expires_in stays 0
													}
													String user_id = "";
													String member_no = "";
													// Claims are read only for a non-empty token;
													// otherwise user_id stays empty and the previous
													// oauthParcelable is kept.
													if(accessToken != null && accessToken.length() > 0){
														JWT jwt = new JWT(accessToken);
														// claim-seqno must hold a decimal integer, as the
														// constructor call below parses it with
														// Integer.parseInt.
														member_no = jwt.getClaim("claim-seqno").asString();
														user_id = jwt.getSubject(); // username
														String user_idno = jwt.getClaim("claim-idno").asString();

														Date loginDate;
														try {
															loginDate = claimFormat.parse(jwt.getClaim("claim-updatedt").asString());
														} catch (ParseException e) {
															loginDate = new java.util.Date();
														}
														// Scopes are split on runs of whitespace, so "openid
														// profile" becomes two entries.
														oauthParcelable = new OAuthParcelable(Integer.parseInt(member_no), user_id, ""
																, tokenResponse.accessToken, tokenResponse.refreshToken, tokenResponse.idToken, user_idno, expiresIn, loginDate, new java.util.Date(), tokenResponse.scope.split("\\s+"));
													}
													Log.d("QueryProcess", "> finishLogin");
													SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
													Account[] bundle5 = accountManager
															.getAccountsByType("tw.com.quariren.QUAVIVEL");
													// The account name is the JWT subject, the same name
													// removeAccount later reads through getUsername.
													Account account1 =
															new Account(user_id, "tw.com.quariren.QUAVIVEL");
													// A new account gets an empty password and the
													// access token cached under the user_info type that
													// the startup restore peeks and requests; an
													// existing account only has its password set to
													// empty.
													if (isAuth) {

														Log.d("QueryProcess",
																"tw.com.quariren.QUAVIVEL> finishLogin > addAccountExplicitly");

														accountManager
																.addAccountExplicitly(account1, "", null);

														accountManager
																.setAuthToken(account1, "user_info",
																		oauthParcelable.getAccessToken());

													} else {

														Log.d("QueryProcess", "tw.com.quariren.QUAVIVEL> finishLogin > setPassword");
														accountManager.setPassword(account1, "");
													}
													// SEQNO is zero-padded to four digits, 42 giving
													// 0042, while the header uses five, 00042.
													accountManager.setUserData(account1, "SEQNO", String.format("%04d", oauthParcelable.getSeqNo()));
													accountManager.setUserData(account1, "USERIDNO",  oauthParcelable.getUserIdNo());
													// Lookups of the refresh token must use this exact
													// key spelling.
													accountManager.setUserData(account1, "REFERSH_TOKEN", oauthParcelable.getRefreshToken());
													// The expiry is stored as yyyy-MM-dd HH:mm:ss text
													// in the device's time zone, built from
													// getExpireDate.
													accountManager
															.setUserData(account1, "EXPIRE_DATE",
																	dateFormat.format(
																			new java.util.Date(oauthParcelable.getExpireDate().getTime())));
													if(accessToken != null && accessToken.length() > 0){

														oauthParcelable.setAccessToken(accessToken);

														// Same masking rule as in onCreate, applied to the
														// newly decoded username.
														txtHeadLogin.setText(new StringBuilder()
																.append(oauthParcelable.getUsername().indexOf("@") > 0 || oauthParcelable.getUsername().length() < 7
																		? oauthParcelable.getUsername() :
																		new StringBuilder()
																				.append(oauthParcelable.getUsername(), 0, 3)
																				.append("●●●●").append(oauthParcelable.getUsername().substring(7))
																				.toString())
																.append(oauthParcelable.getSeqNo() > 0 ? ("\n會員編號：" + String.format("%05d", oauthParcelable.getSeqNo())) : "")
																.toString()
														);
													} else {
														txtHeadLogin.setText("網路會員登入");
													}
													// Returning here keeps the success path from
													// reaching the error dialog below.
													return;
												}

												// Reached only when tokenResponse is null; the
												// dialog shows authException's code and cannot be
												// closed by touching outside it.
												AlertDialog.Builder builder = new AlertDialog.Builder(ExamEmplyReportMainActivity.this);

												Dialog dialog = DialogHelper.createErrorDialog(authException, DialogHelper.buildMessage(new StringBuilder("錯誤代碼："), authException.code, builder), android.R.drawable.ic_dialog_alert).
														setPositiveButton("確定", new DialogInterface.OnClickListener() {
															public void onClick(DialogInterface param3DialogInterface, int param3Int) {
																param3DialogInterface.dismiss();
															}
														}).create();
												dialog.setCanceledOnTouchOutside(false);
												dialog.show();
											}
									});
							} else if (authError != null) {
								AlertDialog.Builder builder = new AlertDialog.Builder(ExamEmplyReportMainActivity.this);

								// A successful result code with no response but an error shows the
								// same non-cancellable dialog built from authError's code.
								Dialog dialog = DialogHelper.createErrorDialog(authError, DialogHelper.buildMessage(new StringBuilder("錯誤代碼："), authError.code, builder), android.R.drawable.ic_dialog_alert).
										setPositiveButton("確定", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface param3DialogInterface, int param3Int) {
												param3DialogInterface.dismiss();
											}
										}).create();
								dialog.setCanceledOnTouchOutside(false);
								dialog.show();

							}
						} else if (result.getResultCode() == Activity.RESULT_CANCELED) {
							// Duration 0 is Snackbar.LENGTH_LONG; the text is drawn in red over
							// the main layout.
							Snackbar bar = Snackbar.make(
									(LinearLayout) findViewById(R.id.mainLinearLayout), "請注意：動作取消，尚未登入。", 0);
							bar.setTextColor(Color.RED);
							bar.show();
						} else {
							// Any other result code is only printed.
							System.out.println(result.getResultCode());
						}
					}
				}
		);

		// Assigned after the launcher is registered; the launcher callback runs only after an
		// activity result, so it still sees this value.
		accountManager = AccountManager.get(this);

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Only the first account of this type is restored; with none, the screen shows the
		// logged-out header and finishes.
		Account[] bundle = accountManager.getAccountsByType("tw.com.quariren.QUAVIVEL");
		if(bundle!=null && bundle.length > 0) {
			Dialog dialog = ProgressDialog.show(this, "", "資料載入中，請稍候....", true);

			Bundle bundle2 = new Bundle();
			// The options carry the stored password, the cached token and IS_ADDING_ACCOUNT false
			// for the authenticator.
			bundle2.putString("password", accountManager.getPassword(bundle[0]));
			bundle2.putString("authtoken", accountManager.peekAuthToken(bundle[0], "user_info"));
			bundle2.putBoolean("IS_ADDING_ACCOUNT", false);
			// The callback runs on a Handler built on this thread's looper, so it can update views
			// directly.
			accountManager.getAuthToken(bundle[0], "user_info", bundle2, this,
					new AccountManagerCallback<Bundle>() {
						@Override
						public void run(AccountManagerFuture<Bundle> future) {
							try {
								Bundle result = future.getResult();
								String accessToken = result.getString("authtoken");
								// A returned intent (AccountManager's KEY_INTENT) means the
								// authenticator needs user input, so it is started with request
								// code 0 and no token is applied.
								Intent intent = (Intent) result.get("intent");
								if (intent != null) {
									startActivityForResult(intent, 0);
								} else {
									// A non-empty token updates the parcelable and the executor;
									// the header masks authAccount, the account name, with the
									// same rule as above.
									if (accessToken != null && accessToken.length() > 0) {
										oauthParcelable.setAccessToken(accessToken);
										webExecutor.authenticator("bearer", accessToken);
										txtHeadLogin.setText(
												new StringBuilder()
														.append(result.getString("authAccount").indexOf("@") > 0 || result.getString("authAccount").length() < 7
																? result.getString("authAccount") :
																new StringBuilder()
																		.append(result.getString("authAccount"), 0, 3)
																		.append("●●●●").append(result.getString("authAccount").substring(7))
																		.toString())
														.append(oauthParcelable.getSeqNo() > 0 ?
																("\n會員編號：" + String.format("%05d", oauthParcelable.getSeqNo())) : "")
														.toString()
										);
									} else {
										// An empty token signs out and closes the screen; return
										// skips the rest of the callback.
										removeAccount();
										txtHeadLogin.setText("網路會員登入");
										finish();
										return;
									}
								}
							} catch (AuthenticatorException e) {
								e.printStackTrace();
							} catch (IOException e2) {
								e2.printStackTrace();
							} catch (OperationCanceledException e3) {
								e3.printStackTrace();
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
							}
					)
			);
			dialog.dismiss();
		} else {
			txtHeadLogin.setText("網路會員登入");
			finish();
		}

		RecyclerView listView = findViewById(R.id.examReportMainListView);

		// use a linear layout manager
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		// Orientation 1 is LinearLayoutManager.VERTICAL, stacking one row per report.
		layoutManager.setOrientation(1);
		listView.setLayoutManager(layoutManager);

		buttonEmptyChart = (Button) findViewById(R.id.buttonEmptyChart);
		buttonEmptyChart.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// exam42 is posted with no parameters; its response is checked below and
						// then passed on whole.
						String retValue = webExecutor.post(
								OauthHelper.oauth2host() + "/users/exam42",(String[])null);

						if (retValue != null && retValue.length() > 0) {
							JSONObject jsonobject;
							JSONArray jsonarray;

							try {
								DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								jsonobject = new JSONObject(retValue);
								// A null or absent error key means success; the chart opens only
								// if REPORTS has at least one entry.
								if(jsonobject.isNull("error")){
									jsonarray = jsonobject.getJSONArray("REPORTS");
									if(jsonarray.length() > 0){
										Bundle bundle = new Bundle();
										bundle.putString("hospital", hospital);
										bundle.putParcelable("oauthParcelable", oauthParcelable);
										// The whole response text travels as chartjson, so the
										// chart screen parses it again.
										bundle.putString("chartjson", retValue);

										Intent intent = new Intent(ExamEmplyReportMainActivity.this, ExamEmplyReportChartMainActivity.class);
										intent.putExtras(bundle);
										intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
										startActivity(intent);
									}
								} else {
									// invalid_token, compared case-insensitively, signs out and
									// finishes; the error text is then shown in a dialog for it
									// and for any other error.
									if ("invalid_token".equalsIgnoreCase(jsonobject.getString("error"))) {
										removeAccount();
										finish();
									}

									AlertDialog.Builder builder = new AlertDialog.Builder(ExamEmplyReportMainActivity.this);
									Dialog dialog = builder.setTitle("會員認證流程未驗證").setMessage("會員認證流程未驗證："+jsonobject.getString("error")).setIcon(android.R.drawable.ic_dialog_alert)
											.setPositiveButton("確定", new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface param3DialogInterface, int param3Int)
												{
													param3DialogInterface.dismiss();
												}
											})
											.create();
									dialog.show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}
		);

		// Created before the fetch, so the adapter still gets an empty list, and shows its
		// placeholder, when exam41 fails or returns nothing.
		recordDataset = new ArrayList();

		// exam41 is posted once per onCreate with no parameters; its REPORTS array fills
		// recordDataset.
		String retValue = webExecutor.post(
				OauthHelper.oauth2host() + "/users/exam41", (String[])null);

		if (retValue != null && retValue.length() > 0) {
			JSONObject jsonobject;
			JSONArray jsonarray;

			try {
				jsonobject = new JSONObject(retValue);
				if(jsonobject.isNull("error")) {
					jsonarray = jsonobject.getJSONArray("REPORTS");

					buttonEmptyChart.setEnabled(jsonarray.length() > 0);

					for (int i = 0; i < jsonarray.length(); i++) {
						InspectionReport item = new InspectionReport();
						// IDNO, HISID, CASENO, RECNO and ORDERSEQ are required; a missing one
						// throws JSONException, which ends the loop and keeps the reports already
						// added.
						item.setId(jsonarray.getJSONObject(i).getString("IDNO"));
						item.setHisId(jsonarray.getJSONObject(i).getString("HISID"));
						item.setCaseNo(jsonarray.getJSONObject(i).getString("CASENO"));
						item.setRecNo(jsonarray.getJSONObject(i).getString("RECNO"));
						// FMDB is optional and is later sent as fmdb only when non-empty.
						if (jsonarray.getJSONObject(i).has("FMDB")) {
							item.setFmdb(jsonarray.getJSONObject(i).getString("FMDB"));
						}
						// A null PARTNO becomes an empty string, which later skips the on-demand
						// content fetch for that report.
						item.setPartNo(jsonarray.getJSONObject(i).isNull("PARTNO") ?
								"" : jsonarray.getJSONObject(i).getString("PARTNO"));

						item.setOrderSeq(jsonarray.getJSONObject(i).getString("ORDERSEQ"));
						// CONTEXT arrives Base64-encoded and is decoded with the platform default
						// charset; a non-empty context also makes the click handler skip its
						// fetch.
						if (!jsonarray.getJSONObject(i).isNull("CONTEXT")) {
							item.setContext(
									new String(Base64.decode(jsonarray.getJSONObject(i).getString("CONTEXT"), Base64.NO_WRAP)));
						}
						if (!jsonarray.getJSONObject(i).isNull("EXAMNAME")) {
							item.setExamName(jsonarray.getJSONObject(i).getString("EXAMNAME"));
						} else {
							item.setExamName("");
						}
						if (!jsonarray.getJSONObject(i).isNull("EXAMTYPE")) {
							item.setExamType(jsonarray.getJSONObject(i).getString("EXAMTYPE"));
						}
						// Both dates share one try, so when ORDERDATE fails to parse, REPORTDATE
						// is never set either.
						try {
							item.setOrderDate(dateFormat.parse(jsonarray.getJSONObject(i).getString("ORDERDATE")));
							item.setReportDate(dateFormat.parse(jsonarray.getJSONObject(i).getString("REPORTDATE")));
						} catch (ParseException e) {
							e.printStackTrace();
						}

						// Only items whose VALUE is non-blank after trimming are kept; GROUPCODE
						// and ORDCLNAME fall back to an empty string when null or empty.
						if (!jsonarray.getJSONObject(i).isNull("ITEMS")) {
							JSONArray itemsArray = jsonarray.getJSONObject(i).getJSONArray("ITEMS");

							for (int j = 0; j < itemsArray.length(); j++) {
								if (itemsArray.getJSONObject(j).getString("VALUE").trim().length() > 0) {
									item.getItems().add(new InspectionItem(
											itemsArray.getJSONObject(j).getString("ITEMID"),
											itemsArray.getJSONObject(j).getString("ENAME"),
											itemsArray.getJSONObject(j).getString("CNAME"),
											itemsArray.getJSONObject(j).getString("VALUE"),
											itemsArray.getJSONObject(j).getString("UNIT"),
											itemsArray.getJSONObject(j).getString("REFERENCE"),
											itemsArray.getJSONObject(j).getString("VALUECOLOR"),
											(!itemsArray.getJSONObject(j).isNull("GROUPCODE") && itemsArray.getJSONObject(j).getString("GROUPCODE").length() > 0) ?
													itemsArray.getJSONObject(j).getString("GROUPCODE") : "",
											(!itemsArray.getJSONObject(j).isNull("ORDCLNAME") && itemsArray.getJSONObject(j).getString("ORDCLNAME").length() > 0) ?
													itemsArray.getJSONObject(j).getString("ORDCLNAME") : ""));
								}
							}
						}

						// Each report becomes its own one-element list, the shape
						// RecordRecycleViewAdapter binds per row.
						ArrayList<InspectionReport> items = new ArrayList<>();
						items.add(item);
						recordDataset.add(items);
					}

					TextView dateReloadTimeTextView = (TextView)findViewById(R.id.examMainReloadTimeTextView);

					// The load time is shown only after every report has parsed.
					dateReloadTimeTextView.setText("資料取得時間：" + dateFormat.format(new Date(System.currentTimeMillis())));
				} else {
					// Any error disables the chart button before the dialog is built.
					buttonEmptyChart.setEnabled(false);
					if ("invalid_token".equalsIgnoreCase(jsonobject.getString("error"))) {
						removeAccount();
						finish();
					}

					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					Dialog dialog = builder.setTitle("會員認證流程未驗證").setMessage("會員認證流程未驗證："+jsonobject.getString("error")).setIcon(android.R.drawable.ic_dialog_alert)
							.setPositiveButton("確定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface param3DialogInterface, int param3Int)
								{
									param3DialogInterface.dismiss();
								}
							})
							.create();
					dialog.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// The adapter keeps the same list reference, so it holds exactly what the loop above
		// added.
		recordAdapter = new RecordRecycleViewAdapter(recordDataset);
		listView.setAdapter(recordAdapter);

		// Back closes an open drawer, then always finishes this screen and brings MainActivity
		// forward; REORDER_TO_FRONT reuses an existing instance in the task.
		getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				if (drawer.isDrawerOpen(GravityCompat.START)) {
					drawer.closeDrawers();
				}


				finish();
				Intent intent = new Intent(ExamEmplyReportMainActivity.this, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
		});
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.

		getMenuInflater().inflate(R.menu.examemply_report_main, menu);

		// MenuBuilder is the concrete AppCompat menu; forcing optional icons visible shows item
		// icons in the overflow.
		if(menu instanceof MenuBuilder) {
			((MenuBuilder)menu).setOptionalIconsVisible(true);
		}
		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// The settings item is consumed without any action.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}


	@Override
	public void onResume() {
		super.onResume();
	}


	@Override
	public void onDestroy() {
		// Releases the executor used by every post call on this screen.
		webExecutor.close();

		super.onDestroy();
	}


	/**
	 * Outer adapter: one vertical row per inner list, or a single placeholder row when the dataset
	 * is empty.
	 */
	public class RecordRecycleViewAdapter extends RecyclerView.Adapter {

		public static final int VIEW_TYPE_EMPTY = 0;

		public static final int VIEW_TYPE_ITEM = 1;

		// RecyclerView 的資料。
		private ArrayList<ArrayList<InspectionReport>> mList;


		private AdapterView.OnItemSelectedListener mListener;

		// 建構子，把 myList 的資料放入 mList 中。
		public RecordRecycleViewAdapter(ArrayList<ArrayList<InspectionReport>> myList) {
			mList = myList;
		}


		@Override
		public int getItemCount() {
			// An empty list still reports one item so the placeholder row is shown;
			// getItemViewType returns VIEW_TYPE_EMPTY for it.
			if (mList.size() == 0) {
				return 1;
			} else {
				return mList.size();
			}
		}

		@Override
		public int getItemViewType(int position) {
			if (mList.size() > 0) {
				return VIEW_TYPE_ITEM;
			} else {
				return VIEW_TYPE_EMPTY;
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			RecyclerView.ViewHolder holder;
			RecyclerView.ViewHolder v;
			// viewType 0 equals VIEW_TYPE_EMPTY.
			if (viewType == 0) {

				v = new EmptyViewHolder(LayoutInflater.from(parent.getContext()).inflate(
						R.layout.query_notify_msg_emptylayout, parent, false));
			} else {

				v = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.query_examreport_rowlayout, parent, false));

			}

			holder = v;

			return holder;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			ViewHolder vhobj;
			LinearLayout.LayoutParams layoutParams;
			SimpleDateFormat sdFormat = new SimpleDateFormat("yyyyMMdd");
			SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

			// The placeholder holder is skipped here, so mList.get is never called on an empty
			// list.
			if (holder instanceof RecordRecycleViewAdapter.ViewHolder) {
				vhobj = (RecordRecycleViewAdapter.ViewHolder)holder;

				layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// setMargins takes raw pixels, not dp, so the gap varies with screen density.
				layoutParams.setMargins(15, 5, 15, 5);

				holder.itemView.setLayoutParams(layoutParams);

				holder.itemView.setTag(mList.get(position));

				// A new inner adapter is made on every bind, so a recycled row never shows a
				// previous report.
				RowRecycleViewAdapter iAdapter = new RowRecycleViewAdapter(mList.get(position));
				RecyclerView rowListView = vhobj.examReportRowListView;
				rowListView.setAdapter(iAdapter);
			}
		}


		public void setOnItemSelectListener(AdapterView.OnItemSelectedListener listener) {
			mListener = listener;
		}



		// 自定義的 ViewHolder，繼承 RecyclerView.ViewHolder。
		public class ViewHolder extends RecyclerView.ViewHolder {

			private RecyclerView examReportRowListView;


			public ViewHolder(View itemView) {
				super(itemView);

				examReportRowListView = itemView.findViewById(R.id.examReportRowListView);

				// use a linear layout manager
				itemView.getContext();
				LinearLayoutManager layoutManager = new LinearLayoutManager(itemView.getContext());
				// Orientation 0 is LinearLayoutManager.HORIZONTAL, laying the nested reports side
				// by side.
				layoutManager.setOrientation(0);

				examReportRowListView.setLayoutManager(layoutManager);
			}
		}


		public class EmptyViewHolder extends RecyclerView.ViewHolder {

			private TextView emptyView;

			public EmptyViewHolder(View itemView) {
				super(itemView);
				emptyView = (TextView) itemView.findViewById(R.id.emptyView);
				emptyView.setText("很抱歉，目前無任何報告資訊！");
			}
		}
	}


	/**
	 * Inner adapter for one report list; in this screen each list holds exactly one report.
	 */
	public class RowRecycleViewAdapter extends RecyclerView.Adapter {


		// RecyclerView 的資料。
		private ArrayList<InspectionReport> mList;


		private AdapterView.OnItemSelectedListener mListener;

		// 建構子，把 myList 的資料放入 mList 中。
		public RowRecycleViewAdapter(ArrayList<InspectionReport> myList) {
			mList = myList;
		}


		@Override
		public int getItemCount() {
			if (mList.size() == 0) {
				return 1;
			} else {
				return mList.size();
			}
		}


		@Override
		public int getItemViewType(int position) {
			// Every row uses the single layout created in onCreateViewHolder.
			return 0;
		}


		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			RecyclerView.ViewHolder v;
			v = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.query_examreport_rowitemlayout, parent, false));

			return v;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			ViewHolder vhobj;
			LinearLayout.LayoutParams layoutParams;
			SimpleDateFormat sdFormat = new SimpleDateFormat("yyyyMMdd");
			SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			if (holder instanceof RowRecycleViewAdapter.ViewHolder) {
				vhobj = (RowRecycleViewAdapter.ViewHolder)holder;

				layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(8, 5, 8, 5);

				holder.itemView.setLayoutParams(layoutParams);

				holder.itemView.setTag(mList.get(position));

				vhobj.imageExamReportRowItem.setTag(mList.get(position));

				// The background picks among three colours: reports with items first, then the
				// exam type also tested in the click handler, then all others.
				if(mList.get(position).getItems() != null && mList.get(position).getItems().size() > 0) {
					vhobj.reportLayout.setBackgroundColor(0xFFFAFAD2);
				} else if("員工健康檢查".equalsIgnoreCase(mList.get(position).getExamType())) {
					vhobj.reportLayout.setBackgroundColor(0xFFB8CBAC);
				} else {
					vhobj.reportLayout.setBackgroundColor(0xFFDFD3E3);
				}

				vhobj.reportLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// The position is read at click time with getBindingAdapterPosition, since
						// the bind-time position can go stale after the list changes.
						InspectionReport selResult = mList.get(holder.getBindingAdapterPosition());
						boolean isEmploy = false;

						// reports without items or loaded content are fetched on demand
						if ((selResult.getItems() == null || selResult.getItems().size() <= 0) && selResult.getPartNo() != null && selResult.getPartNo().length() > 0) {
							// Content is fetched at most once per report: a non-empty result is
							// stored on selResult, which lives in mList, so a later click on it
							// skips the request.
							if (selResult.getContext() == null || selResult.getContext().length() <= 0) {
								isEmploy = "員工健康檢查".equalsIgnoreCase(selResult.getExamType());

								if(isEmploy) {
									// exam33 always gets four parameters; with an empty FMDB the
									// fourth is an empty string rather than being left out.
									String contextReturn = webExecutor.post(
											OauthHelper.oauth2host() + "/users/exam33",
											new String[] {"idno=" + selResult.getId(), "hisid=" + selResult.getHisId(),
													"chkdt=" + selResult.getCaseNo(),
													(selResult.getFmdb() != null && selResult.getFmdb().length() > 0) ? "fmdb=" + selResult.getFmdb() : ""
											});

									if (contextReturn != null && contextReturn.length() > 0) {
										// The Java literal \\t is a backslash followed by t, so
										// that two-character sequence is removed, not tab
										// characters.
										selResult.setContext(contextReturn.replace("\\t", ""));
									}
								} else {
									// exam32 identifies the order by PARTNO, HISID, CASENO, RECNO
									// and ORDERSEQ.
									String contextReturn = webExecutor.post(
											OauthHelper.oauth2host() + "/users/exam32",
											new String[] {
													"partno=" + selResult.getPartNo(), "orhistno=" + selResult.getHisId(), "ordseqcn=" + selResult.getCaseNo(),
													"ordseqno=" + selResult.getRecNo(), "orreqno=" + selResult.getOrderSeq()}
									);

									if (contextReturn != null && contextReturn.length() > 0) {
										// The decoded body is wrapped in a UTF-8 HTML page.
										// "&#32;" becomes a space and "&#160;" becomes "&nbsp;".
										// Every ASCII '#' is replaced with the full-width '＃', so
										// none is left in the content.
										selResult.setContext("<!DOCTYPE html><html><head><meta http-equiv='Content-Type' content='text/html; charset=UTF-8'></head><body>" +
												new String(Base64.decode(contextReturn, Base64.NO_WRAP)).replaceAll("&#32;", " ").replaceAll("&#160;", "&nbsp;").replaceAll("#", "＃") + "</body></html>");
									}
								}
							}
						}
						// A usage log request is posted on every click, whether or not content was
						// fetched, carrying the device id and the report's HISID.
						String gcmfunName = new StringBuilder("https://mobile.hospital.example:6443/MobileWeb/gcm/appfunlog?functionname=")
								.append("員工健檢報告").append("&phonetype=").append("Android").append("&phonenum=")
								.append(mPhoneNumber).append("&itemname=").append("病歷號")
								.append("&itemvalue=").append(selResult.getHisId())
								.toString();

						String retValue = webExecutor.post(gcmfunName, (String[])null);

						// The report, with any content just fetched, travels as a Parcelable;
						// NO_HISTORY keeps the item screen off the back stack once the user leaves
						// it.
						Intent intent = new Intent(ExamEmplyReportMainActivity.this, ExamReportItemMainActivity.class);
						Bundle b = new Bundle();
						b.putString("hospital", hospital);
						b.putParcelable("oauthParcelable", oauthParcelable);
						b.putParcelable("inspectionReport", selResult);

						intent.putExtras(b);
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY|Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent);
					}
				});


				vhobj.textExamReportRowItem3.setText(mList.get(position).getExamName());
				vhobj.textExamReportRowItem4.setText(mList.get(position).getExamType());
				// SimpleDateFormat.format throws on null, so a missing report date is shown empty.
				// A report whose date failed to parse never gets a date set.
				vhobj.textExamReportRowItem2.setText(mList.get(position).getReportDate() != null ? timeFormat.format(mList.get(position).getReportDate()) : "");
				// Shows CASENO and ORDERSEQ joined by a dash: CASENO A1 and ORDERSEQ 3 give A1-3.
				vhobj.textExamReportRowItem1.setText(mList.get(position).getCaseNo() + "-" + mList.get(position).getOrderSeq());
			}
		}


		public void setOnItemSelectListener(AdapterView.OnItemSelectedListener listener) {
			mListener = listener;
		}




		// 自定義的 ViewHolder，繼承 RecyclerView.ViewHolder。
		public class ViewHolder extends RecyclerView.ViewHolder {


			private ImageView imageExamReportRowItem;
			private TextView textExamReportRowItem1;
			private TextView textExamReportRowItem2;
			private TextView textExamReportRowItem3;
			private TextView textExamReportRowItem4;
			private LinearLayout reportLayout;

			public ViewHolder(View itemView) {
				super(itemView);

				// Views are looked up once per holder; each bind then sets their text, colour,
				// tags and click listener.
				imageExamReportRowItem = itemView.findViewById(R.id.imageExamReportRowItem);
				textExamReportRowItem1 = itemView.findViewById(R.id.textExamReportRowItem1);
				textExamReportRowItem2 = itemView.findViewById(R.id.textExamReportRowItem2);
				textExamReportRowItem3 = itemView.findViewById(R.id.textExamReportRowItem3);
				textExamReportRowItem4 = itemView.findViewById(R.id.textExamReportRowItem4);
				reportLayout = itemView.findViewById(R.id.reportLayout);

			}
		}
	}


}
