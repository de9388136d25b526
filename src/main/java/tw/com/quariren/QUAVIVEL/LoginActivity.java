/*
 * Collects a username and password, turns them into an OAuth2 access token through three chained
 * requests, and records the result as an Android account returned to the account-manager caller.
 * The first request sends the user's credentials as Basic auth to the authorize endpoint. The
 * second exchanges the returned code for tokens using client credentials. The third fetches member
 * details with the bearer token. The Handler built in onCreate is the hub: the OK button posts a
 * what=1 message to start the chain, network callbacks post what=2 (alert) or what=3 (toast)
 * messages for errors, and success paths end in finishLogin. AppCompat features come from an
 * AppCompatDelegate that layout, menu and lifecycle calls are forwarded to. A privacy notice must
 * be accepted on every resume.
 */
package tw.com.quariren.QUAVIVEL;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.util.Log;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatCallback;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.view.ActionMode;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import gov.quavivel.util.OauthHelper;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.quariren.QUAVIVEL.oauth.OAuthParcelable;
import tw.com.quariren.QUAVIVEL.oauth.VghGovAuthenticate;
import tw.com.quariren.QUAVIVEL.rx.service.WebAsyncExecutor;

import unnamed.LabelFormatUtils;

/**
 * Extends AccountAuthenticatorActivity so the bundle passed to setAccountAuthenticatorResult in
 * finishLogin is delivered to the account-manager request when the activity finishes;
 * AppCompatCallback is implemented because this object is also the callback handed to its own
 * AppCompatDelegate.
 */
public class LoginActivity extends AccountAuthenticatorActivity implements AppCompatCallback {

    /**
     * ARG_ keys are read from the intent that launched this activity; the OK button and onCreate
     * look up account type, auth type and the adding-new-account flag under them.
     */
    public final static String ARG_ACCOUNT_TYPE = "ACCOUNT_TYPE";
    public final static String ARG_AUTH_TYPE = "AUTH_TYPE";
    public final static String ARG_ACCOUNT_NAME = "ACCOUNT_NAME";
    public final static String ARG_IS_ADDING_NEW_ACCOUNT = "IS_ADDING_ACCOUNT";
    /**
     * PARAM_ keys serve twice: as extra keys in the result bundle built by the network callbacks,
     * and as user-data keys under which finishLogin stores values on the Account.
     */
    public final static String PARAM_SEQNO = "SEQNO";
    public final static String PARAM_USERIDNO = "USERIDNO";
    public final static String PARAM_REFERSH_TOKEN = "REFERSH_TOKEN";
    public final static String PARAM_EXPIRE_DATE = "EXPIRE_DATE";
    public final static String PARAM_SCOPES = "SCOPES";
    public static final String PARAM_USER_PASS = "USER_PASS";

    public final static String PARAM_MAXSEQNO = "MAXSEQNO";

    public final static String PARAM_COUNTSEQNO = "COUNTSEQNO";

    public final static String PARAM_LASTNOTEPASSWORD = "LASTNOTEPASSWORD";

    public final static String PARAM_LASTUPDATEPASSWORD = "LASTUPDATEPASSWORD";

    /**
     * Result-bundle key checked by the member-lookup callbacks; if present, its text is shown as a
     * toast instead of finishing the login.
     */
    public final static String KEY_ERROR_MESSAGE = "ERR_MSG";
    /**
     * Token type under which finishLogin stores the access token; onCreate and the what=1 handler
     * both fall back to "user_info" when it is null.
     */
    private String mAuthTokenType;
    /**
     * Created in onCreate on the current looper; network callbacks post messages here so that
     * dialogs and toasts are raised through this handler rather than inside the callback.
     */
    private Handler handler;
    /**
     * Created in onCreate and closed in onDestroy. Each post in the login chain is preceded by an
     * authenticator call that changes the credential scheme and value, so those pairs must stay in
     * that order.
     */
    private WebAsyncExecutor webExecutor;
    private static VghGovAuthenticate sServerAuthenticate = new VghGovAuthenticate();
    /**
     * Obtained in onCreate; finishLogin depends on it being set before any login can complete.
     */
    private AccountManager mAccountManager;
    /**
     * Built lazily by getDelegate; all delegating overrides reach it only through that method.
     */
    private AppCompatDelegate mDelegate;
    /**
     * False means the password field is masked; flipped by each tap on the eye icon.
     */
    private boolean isPwdVisible = false;

    /**
     * Records the last resource id passed to setTheme.
     */
    private int mThemeId = 1;

    /**
     * Turns a result intent into a stored account and ends the activity. It expects the extras
     * placed in the shared data bundle: account name and type, auth token, password, refresh
     * token, expiry millis, optional SEQNO and USERIDNO, and the adding flag. For a new account it
     * creates the Account with the password and stores the token under mAuthTokenType; for an
     * existing one it only updates the password, leaving the stored token untouched. The password
     * and refresh token are then removed from the intent, so the caller receives the name, type,
     * token and the remaining values but not those two.
     */
    private void finishLogin(Intent intent) {
        Log.d("QueryProcess", "> " + "finishLogin");
        // Pattern used for the stored expiry string; it formats in the device's default time zone,
        // not GMT+8.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        String accountName = intent.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        String accountPassword = intent.getStringExtra(PARAM_USER_PASS);
        // The Account identity is the pair of name and type taken from the intent; both must match
        // for setPassword to reach an existing account.
        final Account account = new Account(accountName, intent.getStringExtra(AccountManager.KEY_ACCOUNT_TYPE));
        // The flag comes from the launching intent via the OK button, so it reflects how the
        // activity was started, not whether the account already exists on the device.
        if (intent.getBooleanExtra(ARG_IS_ADDING_NEW_ACCOUNT, false)) {
            Log.d("QueryProcess", "tw.com.quariren.QUAVIVEL> " + "finishLogin > addAccountExplicitly");
            String authtoken = intent.getStringExtra(AccountManager.KEY_AUTHTOKEN);
            String authtokenType = mAuthTokenType;

            // Creating the account on the device and setting the auth token we got
            mAccountManager.addAccountExplicitly(account, accountPassword, null);
            // The token is stored under mAuthTokenType, which is never null by this point because
            // onCreate and the what=1 handler both default it.
            mAccountManager.setAuthToken(account, authtokenType, authtoken);
        } else {
            Log.d("QueryProcess", "tw.com.quariren.QUAVIVEL> " + "finishLogin > setPassword");
            // On re-login only the password changes here; the user data written below is still
            // refreshed for both branches.
            mAccountManager.setPassword(account, accountPassword);
        }
        // Calendar.getTime returns the current instant whatever the zone, so a missing
        // PARAM_EXPIRE_DATE extra makes the stored expiry equal to now.
        Calendar defaultExpireDate = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        Date expireDate = new Date(intent.getLongExtra(LoginActivity.PARAM_EXPIRE_DATE, defaultExpireDate.getTime().getTime()));
        // SEQNO is zero-padded to four digits: 7 becomes "0007", a missing value becomes "0000",
        // and 12345 stays "12345" since %04d only pads and never truncates.
        mAccountManager.setUserData(account, LoginActivity.PARAM_SEQNO,
                String.format("%04d",intent.getIntExtra(LoginActivity.PARAM_SEQNO,0)));
        // USERIDNO is null when the member lookup did not return IDNO, so the user-data entry is
        // then stored as null.
        mAccountManager.setUserData(account, LoginActivity.PARAM_USERIDNO, intent.getStringExtra(LoginActivity.PARAM_USERIDNO));
        mAccountManager.setUserData(account, LoginActivity.PARAM_REFERSH_TOKEN, intent.getStringExtra(LoginActivity.PARAM_REFERSH_TOKEN));
        // Stored as text, for example "2024-01-31 09:00:00"; readers of this user data must parse
        // the same pattern.
        mAccountManager.setUserData(account, LoginActivity.PARAM_EXPIRE_DATE, sdf.format(expireDate));
        // These two extras are removed after being written to the account and before the intent
        // becomes the activity result.
        intent.removeExtra(PARAM_USER_PASS);
        intent.removeExtra(PARAM_REFERSH_TOKEN);

        // Hands the remaining extras to the account-manager response that is answered when finish
        // runs.
        this.setAccountAuthenticatorResult(intent.getExtras());
        this.setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == RESULT_OK) {
            finishLogin(data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void addContentView(View arg0, ViewGroup.LayoutParams arg1) {
        getDelegate().addContentView(arg0, arg1);
    }

    /**
     * When the touch passed through a region covered by another visible window, a warning toast is
     * shown; the event is still dispatched normally, so the touch itself is not blocked.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if ((ev.getFlags() & MotionEvent.FLAG_WINDOW_IS_OBSCURED) != 0) {
            Toast.makeText(getBaseContext(), "請注意：觸控事件被遮罩，可能是覆蓋攻擊。",
                    Toast.LENGTH_SHORT).show();
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Lazily creates the single delegate, passing this activity both as the host and as the
     * AppCompatCallback. Every override below must go through here rather than reading mDelegate
     * directly, or it could see null before first use.
     */
    public AppCompatDelegate getDelegate() {
        if (mDelegate == null) {
            mDelegate = AppCompatDelegate.create(this, this);
        }
        return mDelegate;
    }

    /**
     * Menus are inflated by the delegate so AppCompat menu attributes are understood.
     */
    @Override
    public MenuInflater getMenuInflater() {
        return getDelegate().getMenuInflater();
    }

    /**
     * Forwarded so the support action bar, not the framework one, rebuilds its menu.
     */
    @Override
    public void invalidateOptionsMenu() {
        getDelegate().invalidateOptionsMenu();
    }

    /**
     * The delegate needs configuration changes to reapply night mode and resources after the
     * framework has handled them.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getDelegate().onConfigurationChanged(newConfig);
    }

    /**
     * Sets up the delegate, screen flags and networking, builds the handler that runs the login
     * chain, then wires the input filters and buttons. The handler is created before any click
     * listener, so a tap on OK can always post to it.
     */
    @SuppressLint("HandlerLeak")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // AppCompat requires installViewFactory and delegate.onCreate before the activity's own
        // super.onCreate; setting the layout here means views exist before findViewById calls
        // later in this method.
        AppCompatDelegate delegate = getDelegate();
        delegate.installViewFactory();
        delegate.onCreate(savedInstanceState);
        delegate.setContentView(R.layout.activity_login);

        super.onCreate(savedInstanceState);

        // Each flag is OR'd onto the current visibility bits so the second call keeps the
        // light-status-bar flag set by the first.
        getWindow().getDecorView()
                .setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().getDecorView()
                .setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        // Disable screen shot
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        webExecutor = new WebAsyncExecutor();
        // Message codes: 0 is ignored, 1 starts a login with userName, userPass, accountType and
        // isAddingNewAccount in its data, 2 shows an alert with title and message, and 3 shows a
        // toast with message. Callbacks use arg1 equal to what, but only what is read here.
        handler = new Handler(Looper.myLooper()) {
            /*
             * @see android.os.Handler#handleMessage(Message)
             */
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        break;
                    // Starts the request chain. The data bundle is shared by the nested callbacks
                    // and filled once the token arrives, so the later member-lookup step can add
                    // to it before finishLogin reads it.
                    case 1:
                        if (msg.getData() != null) {
                            final String userName = msg.getData().getString("userName");
                            final String userPass = msg.getData().getString("userPass");
                            final String accountType = msg.getData().getString("accountType");
                            final boolean isAddingNewAccount = msg.getData().getBoolean("isAddingNewAccount", false);
                            android.util.Log.d("QueryProcess", "tw.com.quariren.QUAVIVEL> " + "Started authenticating");

                            final Bundle data = new Bundle();
                            try {
                                {
                                    // Repeats the onCreate default so the stored token type is
                                    // "user_info" whenever no auth type was supplied.
                                    if (mAuthTokenType == null) {
                                        LoginActivity.this.mAuthTokenType = "user_info";
                                    }
                                }

                                // Authorize request with response_type=code and a fixed state;
                                // only redirect_uri is URL-encoded because it is itself a URL with
                                // reserved characters.
                                String urlStr = OauthHelper.oauth2host() + "/oauth/authorize?" +
                                        "response_type=code&" +
                                        "client_id=CLIENT_ID&" +
                                        "redirect_uri=" + URLEncoder.encode(OauthHelper.oauth2host() + "/init.do", "UTF-8") + "&" +
                                        "state=xyz";
                                // User credentials are joined as "name:pass" and Base64-encoded
                                // without line breaks, as Basic auth expects a single-line value;
                                // for "ab" and "cd" the encoded text is of "ab:cd".
                                webExecutor.authenticator("Basic", Base64.encodeToString((userName + ":" + userPass).getBytes(), Base64.NO_WRAP));
                                // Passing null as the form data posts with no form fields; the
                                // credentials travel only in the header set above.
                                webExecutor.post(urlStr, null, new okhttp3.Callback() {
                                    @Override
                                    public void onFailure(Call call, IOException e) {
                                        e.printStackTrace();
                                    }

                                    @Override
                                    public void onResponse(Call call, Response response) {
                                        try {
                                            // peekBody with Long.MAX_VALUE copies the whole body
                                            // without consuming the response.
                                            String body = response.peekBody(Long.MAX_VALUE).string();
                                            // Any status below 300 counts as success, and the body
                                            // must then be JSON carrying "code"; 401 and other
                                            // statuses are handled by the branches further down.
                                            if (response.code() < 300) {
                                                try {
                                                    JSONObject json = new JSONObject(body);
                                                    if (!json.isNull("code")) {
                                                        // The token endpoint is called with client
                                                        // credentials, replacing the user's Basic header set
                                                        // before the first request.
                                                        webExecutor.authenticator("Basic", Base64.encodeToString(("CLIENT_ID:CLIENT_SECRET").getBytes(), Base64.NO_WRAP));
                                                        // Form entries for the code exchange: the code is
                                                        // URL-encoded, redirect_uri is sent as is, and the
                                                        // fourth entry is the returned state value, or an
                                                        // empty string when none came back.
                                                        webExecutor.post(OauthHelper.oauth2host() + "/oauth/token", new String[]{
                                                                        "code=" + URLEncoder.encode(json.getString("code"), "UTF-8"),
                                                                        "redirect_uri=" + OauthHelper.oauth2host() + "/init.do",
                                                                        "grant_type=authorization_code",
                                                                        (!json.isNull("state") ? json.getString("state") : "")
                                                                },
                                                                new okhttp3.Callback() {
                                                                    @Override
                                                                    public void onFailure(Call call, IOException e) {
                                                                        e.printStackTrace();
                                                                        Message msg = new Message();
                                                                        msg.what = 3;
                                                                        msg.arg1 = msg.what;
                                                                        LabelFormatUtils.putMessage("message", "帳號伺服器問題，請稍後再登入！", msg);
                                                                        handler.sendMessage(msg);
                                                                    }

                                                                    @Override
                                                                    public void onResponse(Call call, Response response) {
                                                                        try {
                                                                            // A body that is not JSON throws here and is
                                                                            // reported by the catch below with the exception's
                                                                            // own message.
                                                                            String body = response.peekBody(Long.MAX_VALUE).string();
                                                                            JSONObject json = new JSONObject(body);

                                                                            // The presence of access_token decides success; a
                                                                            // JSON body without it is reported as a wrong
                                                                            // account or password.
                                                                            if (!json.isNull("access_token")) {
                                                                                // These reads discard their values, but each throws
                                                                                // JSONException if its key is missing or of the
                                                                                // wrong type, so a partial token response ends in
                                                                                // the catch below instead of producing an incomplete
                                                                                // account.
                                                                                json.getString("access_token");
                                                                                json.getString("token_type");
                                                                                json.getString("refresh_token");
                                                                                json.getInt("expires_in");
                                                                                json.getString("scope");
                                                                                String accessToken = json.getString("access_token");
                                                                                // SEQNO starts at 0 and is filled from the member
                                                                                // lookup; the scope string is split on whitespace,
                                                                                // so "read write" becomes ["read", "write"].
                                                                                OAuthParcelable oauth = new OAuthParcelable(
                                                                                        0,
                                                                                        userName,
                                                                                        userPass,
                                                                                        json.getString("access_token"),
                                                                                        json.getString("token_type"),
                                                                                        json.getString("refresh_token"),
                                                                                        "",
                                                                                        json.getInt("expires_in"),
                                                                                        new Date(),
                                                                                        new Date(),
                                                                                        json.getString("scope").split("\\s+")
                                                                                );
                                                                                // From here the shared data bundle holds everything
                                                                                // finishLogin needs except SEQNO and USERIDNO, which
                                                                                // the member lookup may add.
                                                                                data.putString(AccountManager.KEY_ACCOUNT_NAME, userName);
                                                                                data.putString(AccountManager.KEY_ACCOUNT_TYPE, accountType);
                                                                                data.putString(AccountManager.KEY_AUTHTOKEN, oauth.getAccessToken());

                                                                                data.putString(PARAM_USER_PASS, userPass);
                                                                                data.putString(PARAM_REFERSH_TOKEN, oauth.getRefreshToken());
                                                                                // Expiry is stored as epoch millis taken from the
                                                                                // OAuthParcelable; finishLogin converts it back to a
                                                                                // Date.
                                                                                data.putLong(PARAM_EXPIRE_DATE, oauth.getExpireDate().getTime());
                                                                                data.putBoolean(ARG_IS_ADDING_NEW_ACCOUNT, isAddingNewAccount);

                                                                                // The member lookup authenticates with the new
                                                                                // access token as a bearer token, replacing the
                                                                                // client credentials.
                                                                                webExecutor.authenticator("bearer", accessToken);
                                                                                webExecutor.post(OauthHelper.oauth2host() + "/users/memberUser", null,
                                                                                        new okhttp3.Callback() {
                                                                                            @Override
                                                                                            public void onFailure(Call call, IOException e) {
                                                                                                e.printStackTrace();
                                                                                                Intent res = new Intent();
                                                                                                res.putExtras(data);
                                                                                                // Three outcomes, shared with the finally block
                                                                                                // below: an empty bundle gives a generic error
                                                                                                // toast, an error-message extra gives a toast with
                                                                                                // that text, and anything else finishes the login.
                                                                                                if (data.isEmpty()) {
                                                                                                    Message message = new Message();
                                                                                                    message.what = 3;
                                                                                                    message.arg1 = message.what;
                                                                                                    LabelFormatUtils.putMessage("message", "系統發生錯誤，無法登入會員。", message);
                                                                                                    handler.sendMessage(message);
                                                                                                } else if (res.hasExtra(KEY_ERROR_MESSAGE)) {
                                                                                                    Message message = new Message();
                                                                                                    message.what = 3;
                                                                                                    message.arg1 = message.what;
                                                                                                    Bundle bundle = new Bundle();
                                                                                                    bundle.putString("message", res.getStringExtra(KEY_ERROR_MESSAGE));
                                                                                                    message.setData(bundle);
                                                                                                    handler.sendMessage(message);
                                                                                                } else {
                                                                                                    LoginActivity.this.finishLogin(res);
                                                                                                }
                                                                                            }

                                                                                            @Override
                                                                                            public void onResponse(Call call, Response response) {
                                                                                                try {
                                                                                                    // An empty body skips parsing, and the finally block
                                                                                                    // still completes the login with the token data
                                                                                                    // alone.
                                                                                                    String body = response.peekBody(Long.MAX_VALUE).string();
                                                                                                    if (body != null && body.length() > 0) {
                                                                                                        JSONObject user = new JSONObject(body);
                                                                                                        // SEQNO and IDNO are copied only when present and
                                                                                                        // not JSON null, so missing fields leave the earlier
                                                                                                        // defaults in place.
                                                                                                        if (!user.isNull("SEQNO")) {
                                                                                                            oauth.setSeqNo(user.getInt("SEQNO"));
                                                                                                            data.putInt(PARAM_SEQNO, oauth.getSeqNo());
                                                                                                        }
                                                                                                        if (!user.isNull("IDNO")) {
                                                                                                            oauth.setUserIdNo(user.getString("IDNO"));
                                                                                                            data.putString(PARAM_USERIDNO, oauth.getUserIdNo());
                                                                                                        }
                                                                                                    }
                                                                                                } catch (JSONException | IOException e) {
                                                                                                    // Parse or read errors here are only logged; the
                                                                                                    // finally block still decides the outcome from
                                                                                                    // whatever data holds.
                                                                                                    e.printStackTrace();
                                                                                                } finally {
                                                                                                    // Runs for both success and failure of the member
                                                                                                    // lookup, so a malformed member response never
                                                                                                    // blocks a login whose token was obtained.
                                                                                                    Intent res = new Intent();
                                                                                                    res.putExtras(data);
                                                                                                    if (data.isEmpty()) {
                                                                                                        Message message = new Message();
                                                                                                        message.what = 3;
                                                                                                        message.arg1 = message.what;
                                                                                                        LabelFormatUtils.putMessage("message", "系統發生錯誤，無法登入會員。", message);
                                                                                                        handler.sendMessage(message);
                                                                                                    } else if (res.hasExtra(KEY_ERROR_MESSAGE)) {
                                                                                                        Message message = new Message();
                                                                                                        message.what = 3;
                                                                                                        message.arg1 = message.what;
                                                                                                        Bundle bundle = new Bundle();
                                                                                                        bundle.putString("message", res.getStringExtra(KEY_ERROR_MESSAGE));
                                                                                                        message.setData(bundle);
                                                                                                        handler.sendMessage(message);
                                                                                                    } else {
                                                                                                        LoginActivity.this.finishLogin(res);
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        });
                                                                            } else {
                                                                                new OAuthParcelable(
                                                                                        0,
                                                                                        userName,
                                                                                        userPass,
                                                                                        "",
                                                                                        "",
                                                                                        "",
                                                                                        "",
                                                                                        0,
                                                                                        new Date(),
                                                                                        new Date(),
                                                                                        new String[]{}
                                                                                );
                                                                                // Token response without access_token is reported as
                                                                                // a wrong account or password through a what=3
                                                                                // toast.
                                                                                Message message = new Message();
                                                                                message.what = 3;
                                                                                message.arg1 = message.what;
                                                                                Bundle bundle = new Bundle();
                                                                                bundle.putString("message", "帳號或密碼錯誤，請重新確認！");
                                                                                message.setData(bundle);
                                                                                handler.sendMessage(message);
                                                                            }
                                                                        } catch (JSONException | IOException e) {
                                                                            // The exception message is shown directly as the
                                                                            // toast text for JSON or read errors on the token
                                                                            // response.
                                                                            e.printStackTrace();
                                                                            Message message = new Message();
                                                                            message.what = 3;
                                                                            message.arg1 = message.what;
                                                                            Bundle bundle = new Bundle();
                                                                            bundle.putString("message", e.getMessage());
                                                                            message.setData(bundle);
                                                                            handler.sendMessage(message);
                                                                        }
                                                                    }
                                                                });
                                                    } else {
                                                        new OAuthParcelable(
                                                                0,
                                                                "",
                                                                "",
                                                                "",
                                                                "",
                                                                "",
                                                                "",
                                                                0,
                                                                new Date(),
                                                                new Date(),
                                                                new String[]{}
                                                        );
                                                        // A successful authorize response without "code" is
                                                        // treated as rejected credentials and reported by
                                                        // toast.
                                                        Message message = new Message();
                                                        message.what = 3;
                                                        message.arg1 = message.what;
                                                        Bundle bundle = new Bundle();
                                                        bundle.putString("message", "帳號或密碼錯誤，請重新確認！");
                                                        message.setData(bundle);
                                                        handler.sendMessage(message);
                                                    }
                                                } catch (JSONException e) {
                                                    // A non-JSON body on the authorize response shows
                                                    // the parser's message as a toast.
                                                    e.printStackTrace();
                                                    Message message = new Message();
                                                    message.what = 3;
                                                    message.arg1 = message.what;
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("message", e.getMessage());
                                                    message.setData(bundle);
                                                    handler.sendMessage(message);
                                                }
                                            } else if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                                                // HTTP 401 is the only status that opens the modal
                                                // alert (what=2) with a title, instead of a toast.
                                                new OAuthParcelable(
                                                        0,
                                                        "",
                                                        "",
                                                        "",
                                                        "",
                                                        "",
                                                        "",
                                                        0,
                                                        new Date(),
                                                        new Date(),
                                                        new String[]{}
                                                );
                                                Message message = new Message();
                                                message.what = 2;
                                                message.arg1 = message.what;
                                                Bundle bundle = new Bundle();
                                                bundle.putString("title", "帳號或密碼錯誤");
                                                bundle.putString("message", "帳號或密碼錯誤，請重新確認！");
                                                message.setData(bundle);
                                                handler.sendMessage(message);
                                            } else {
                                                // Any other status of 300 or more, such as 500, is
                                                // reported as an account server problem.
                                                Message message = new Message();
                                                message.what = 3;
                                                message.arg1 = message.what;
                                                Bundle bundle = new Bundle();
                                                bundle.putString("message", "帳號伺服器問題，請稍後再登入！");
                                                message.setData(bundle);
                                                handler.sendMessage(message);
                                            }
                                        } catch (IOException ignored) {
                                        }
                                    }
                                });
                            } catch (UnsupportedEncodingException e) {
                                // Java requires every platform to support UTF-8, so
                                // URLEncoder.encode with "UTF-8" does not throw this in practice;
                                // if it did, the login would stop silently here.
                                e.printStackTrace();
                            }

                        }
                        break;
                    // Builds the alert through LabelFormatUtils with the title and message from
                    // the data; it cannot be dismissed by tapping outside, only by its confirm
                    // button or the back key.
                    case 2:
                        if (msg.getData() != null) {
                            String title = msg.getData().getString("title");
                            String message = msg.getData().getString("message");
                            AlertDialog dialog = LabelFormatUtils.buildAlert(new AlertDialog.Builder(LoginActivity.this), title, message, android.R.drawable.ic_dialog_alert)
                                    .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    })
                                    .create();
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.show();
                        }
                        break;
                    // Toasts use the base context so they can show even after the activity starts
                    // finishing.
                    case 3:
                        if (msg.getData() != null) {
                            String message = msg.getData().getString("message");
                            Toast message2 = Toast.makeText(getBaseContext(),
                                    message, Toast.LENGTH_SHORT);
                            message2.show();
                        }
                        break;
                }
            }
        };

        // Must be set before any login can finish, since finishLogin uses it without a null check.
        mAccountManager = AccountManager.get(getBaseContext());

        String accountName = getIntent().getStringExtra(ARG_ACCOUNT_NAME);
        // The auth type from the launching intent decides which token type finishLogin stores;
        // null falls back to "user_info".
        mAuthTokenType = getIntent().getStringExtra(ARG_AUTH_TYPE);
        if (mAuthTokenType == null) mAuthTokenType = "user_info";

        final EditText usernameEditText = this.findViewById(R.id.username);
        InputFilter[] usernameFilters = new InputFilter[2];
        InputFilter lengthFilter = new InputFilter.LengthFilter(60);
        usernameFilters[0] = lengthFilter;
        InputFilter symbolFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                       int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    if (!Character.isLetterOrDigit(source.charAt(i)) &&
                            !Character.toString(source.charAt(i)).equals("@") &&
                            !Character.toString(source.charAt(i)).equals(".") &&
                            !Character.toString(source.charAt(i)).equals("_")) {
                        return "";
                    }
                }
                return null;
            }
        };
        usernameFilters[1] = symbolFilter;
        usernameEditText.setFilters(usernameFilters);

        final EditText passwordEditText = this.findViewById(R.id.password);
        InputFilter[] passwordFilters = new InputFilter[1];
        // Passwords are capped at 32 characters; longer pastes are cut to fit by the length
        // filter.
        InputFilter.LengthFilter passwordLengthFilter = new InputFilter.LengthFilter(32);
        passwordFilters[0] = passwordLengthFilter;
        passwordEditText.setFilters(passwordFilters);


        final ImageView eyeimage = this.findViewById(R.id.eyeimage);
        // Each tap flips isPwdVisible, switching between plain text and masked text and swapping
        // the icon to match.
        eyeimage.setOnClickListener(new View.OnClickListener() {
                                                 @Override
                                                 public void onClick(View v) {
                                                     isPwdVisible = !isPwdVisible;

                                                     if (isPwdVisible) {
                                                         passwordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                                                         eyeimage.setImageResource(R.drawable.show_pwd_image);
                                                     } else {
                                                         passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                                                         eyeimage.setImageResource(R.drawable.hide_pwd_image);
                                                     }
                                                     // Moves the cursor back to the end of the text after
                                                     // the transformation method changes.
                                                     passwordEditText.setSelection(passwordEditText.getText().toString().length());
                                                 }
                                             }
        );

        // Reads both fields at tap time and posts a what=1 message only when both are non-empty;
        // with either field empty the tap does nothing and shows no message.
        this.findViewById(R.id.buttonOK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String userName = ((EditText) findViewById(R.id.username)).getText().toString();
                String userPass = ((EditText) findViewById(R.id.password)).getText().toString();
                // The account type comes from the launching intent and may be null, in which case
                // the stored Account gets a null type.
                String accountType = LoginActivity.this.getIntent().getStringExtra(ARG_ACCOUNT_TYPE);
                boolean isAddingNewAccount = getIntent().getBooleanExtra(ARG_IS_ADDING_NEW_ACCOUNT, false);
                if (userName != null && userName.length() > 0 && userPass != null && userPass.length() > 0) {
                    Message message = new Message();
                    message.what = 1;
                    message.arg1 = message.what;
                    Bundle bundle = new Bundle();
                    bundle.putString("userName", userName);
                    bundle.putString("userPass", userPass);
                    bundle.putString("accountType", accountType);
                    bundle.putBoolean("isAddingNewAccount", isAddingNewAccount);
                    message.setData(bundle);
                    // The login starts when the handler processes this message, after the click
                    // listener returns, not inside it.
                    handler.sendMessage(message);
                }
            }
        });

        // Opens the registration guide page in an external browser through ACTION_VIEW.
        this.findViewById(R.id.textViewLinkGuide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent detailsActIntent = new Intent(Intent.ACTION_VIEW);
                detailsActIntent.setData(Uri.parse("https://m.clinic-portal.example/mebApplyguide.htm"));
                LoginActivity.this.startActivity(detailsActIntent);
            }
        });

        // Opens the forgotten-password page in an external browser the same way.
        this.findViewById(R.id.textViewLinkForgetPasswd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent detailsActIntent = new Intent(Intent.ACTION_VIEW);
                detailsActIntent.setData(Uri.parse("https://www6.clinic-portal.example/PTSEV/forgetPass.do"));
                LoginActivity.this.startActivity(detailsActIntent);
            }
        });
    }

    /**
     * Closes the executor after the framework teardown, then releases the delegate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        webExecutor.close();
        getDelegate().onDestroy();
    }

    /**
     * The delegate needs onPostCreate to finish setting up its action bar after the content is in
     * place.
     */
    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getDelegate().onPostCreate(savedInstanceState);
    }

    /**
     * Reapplies the day/night mode when resumed and enables the support action bar's show/hide
     * animation; onStop turns the animation back off.
     */
    @Override
    public void onPostResume() {
        super.onPostResume();
        final AppCompatDelegate delegate = getDelegate();
        delegate.applyDayNight();
        final ActionBar overlayBar = delegate.getSupportActionBar();
        if (overlayBar != null) {
            overlayBar.setShowHideAnimationEnabled(true);
        }
    }

    /**
     * Shows the privacy notice on every resume, including returns from the guide or password pages
     * opened by the links above. Accepting only closes the dialog. Refusing cancels the whole
     * activity with RESULT_CANCELED and the launching intent. Tapping outside does not close it.
     */
    @Override
    public void onResume() {
        super.onResume();
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("隱私聲明")
                .setMessage("1. 晨星醫療中心對網友資料之蒐集\n" +
                        "◎在您使用網路預約掛號、掛號查詢、排檢查詢及行動繳費時，晨星醫療中心需要您輸入身分證號(外籍人士護照號碼)、姓名、出生年、月、日及密碼、行動電話、電子郵件地址、市內電話、戶籍地址及郵遞區號、個人生活習慣，並留存您的預約掛號資料，以供識別資訊。\n" +
                        "◎在您使用信用卡繳費時，晨星醫療中心會留存持卡人的身分證號，以供後續與往來銀行對帳之用。\n" +
                        "◎為提供使用者更便捷、更友善的操作，APP將會在您的同意後，使用行動裝置資源，包含相機功能(用於條碼掃描功能)、指紋裝置(用於行動繳費功能)、藍芽通訊(可能用於室內定位)、開機自動啟動(用於用藥提醒功能)與防止裝置休眠(用於行動繳費)。\n" +
                        "◎Cookies：Cookies 是網站伺服器所提供的特定資訊，在您瀏覽網頁時，網站伺服器會將某些Cookies儲存於您的電腦中簡短資訊，以便未來能更方便地被使用。而這些簡短資訊都有時效，時效到了就會自動清除。而Cookies不會從您硬碟中讀取您的資料，也不會讀取您在其他網站中所被寫入的Cookies。\n" +
                        "2. 個人資料之運用：您所自願留在晨星醫療中心的任何資料，均做為晨星醫療中心內部管理及後續醫療參考之用。除非經您本人之同意，任何人均無法透過晨星醫療中心網站取得您的資料。\n" +
                        "3. RSA與AES加密保護安全：您傳送至晨星醫療中心的隱私性資料，均經由RSA與AES雙重保護機制加密處理，過程中皆以保密方式進行儲存，以保護您的資料，絕不會被他人獲取。\n" +
                        "4. SSL加密保護安全傳輸資料：您傳送至晨星醫療中心的隱私性資料，均經由SSL保護機制加密處理，過程中皆以保密方式進行傳輸，以保護您所傳輸的資料，絕不會被他人攔截而外洩。\n" +
                        "5. 若拒絕本院蒐集個人隱私資料，將無法使用以上本院提供的服務。\n"
                )
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("拒絕", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        setResult(RESULT_CANCELED, getIntent());
                        finish();
                    }
                })
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * The delegate saves its own state alongside the framework's.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        getDelegate().onSaveInstanceState(outState);
    }

    /**
     * Disables the action bar's show/hide animation while the activity is not visible.
     */
    @Override
    public void onStop() {
        super.onStop();
        final AppCompatDelegate delegate = getDelegate();
        delegate.applyDayNight();
        final ActionBar overlayBar = delegate.getSupportActionBar();
        if (overlayBar != null) {
            overlayBar.setShowHideAnimationEnabled(false);
        }
    }

    /**
     * Required by AppCompatCallback; nothing is done when a support action mode ends.
     */
    @Override
    public void onSupportActionModeFinished(ActionMode mode) {
    }

    /**
     * Required by AppCompatCallback; nothing is done when a support action mode starts.
     */
    @Override
    public void onSupportActionModeStarted(ActionMode mode) {
    }


    /**
     * Passes the title to the delegate so the support action bar shows it.
     */
    @Override
    public void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        getDelegate().setTitle(title);
    }

    /**
     * Returning null lets the delegate build its own support action mode instead of one supplied
     * by this activity.
     */
    @Override
    public ActionMode onWindowStartingSupportActionMode(ActionMode.Callback callback) {

        return null;
    }

    /**
     * All setContentView overloads are routed to the delegate so the views are placed inside
     * AppCompat's decor.
     */
    @Override
    public void setContentView(int layoutResId) {
        getDelegate().setContentView(layoutResId);
    }

    @Override
    public void setContentView(View view) {
        getDelegate().setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().setContentView(view, params);
    }

    /**
     * Applies the theme to the framework activity and records its id in mThemeId.
     */
    @Override
    public void setTheme(int resId) {
        super.setTheme(resId);
        mThemeId = resId;
    }
}
