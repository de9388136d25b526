/*
 * Implements the Android account authenticator that AccountManager calls to add an account or hand
 * out a token for it. getAuthToken first looks for a cached token in AccountManager. If there is
 * none but a password is stored, it signs in with that password through sServerAuthenticate. If a
 * token is cached, it checks it against the server's check_token endpoint, and if that reports it
 * invalid it tries to replace it using the stored refresh token. When none of this yields a token,
 * it retries the password sign-in, and failing that returns an intent for LoginActivity. The other
 * operations are stubs.
 */
package tw.com.quariren.QUAVIVEL.oauth;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import gov.quavivel.util.OauthHelper;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.quariren.QUAVIVEL.LoginActivity;

import unnamed.ContentValuesUtil;

public class VghAccountAuthenticator extends AbstractAccountAuthenticator {

	private static final String TAG = "VghAccountAuthenticator";
	/**
	 * Static, so every authenticator instance shares this one sign-in client; only getAuthToken
	 * uses it.
	 */
	private static VghGovAuthenticate sServerAuthenticate = new VghGovAuthenticate();
	private final Context mContext;

	public VghAccountAuthenticator(Context context) {
		super(context);
		this.mContext = context;
	}

	/**
	 * Never contacts the server: the returned bundle holds only the login intent under "intent",
	 * which is AccountManager's KEY_INTENT, so AccountManager starts LoginActivity in add mode. A
	 * null account type or token type falls back to the defaults below.
	 */
	@Override
	public Bundle addAccount(final AccountAuthenticatorResponse accountAuthenticatorResponse, final String accountType,
			final String authTokenType, final String[] strings, final Bundle options) {
		Log.v(TAG, "addAccount()");

		final Intent intent = new Intent(mContext, LoginActivity.class);
		intent.putExtra("ACCOUNT_TYPE", accountType != null ? accountType : "tw.com.quariren.QUAVIVEL");
		intent.putExtra("AUTH_TYPE", authTokenType != null ? authTokenType : "user_info");
		intent.putExtra("IS_ADDING_ACCOUNT", true);
		intent.putExtra("accountAuthenticatorResponse", accountAuthenticatorResponse);
		final Bundle bundle = new Bundle();
		bundle.putParcelable("intent", intent);
		return bundle;
	}

	@Override
	public Bundle confirmCredentials(final AccountAuthenticatorResponse accountAuthenticatorResponse,
			final Account account, final Bundle options) {
		Log.v(TAG, "confirmCredentials()");
		return null;
	}

	@Override
	public Bundle editProperties(final AccountAuthenticatorResponse accountAuthenticatorResponse,
			final String accountType) {
		Log.v(TAG, "editProperties()");
		throw new UnsupportedOperationException();
	}

	@Override
	public Bundle getAuthToken(
			final AccountAuthenticatorResponse accountAuthenticatorResponse,
			final Account account, final String authTokenType,
			final Bundle loginOptions) {
		Log.v(TAG, "getAuthToken()");

		// The match ignores case, so "USER_INFO" passes; any other type gets the error bundle
		// before any account data is read or any network call is made.
		if (!"user_info".equalsIgnoreCase(authTokenType)) {
			// 不支援的 authTokenType，直接回錯誤
			return ContentValuesUtil.bundleOf("errorMessage", "invalid authTokenType");
		}
        final AccountManager accountManager = AccountManager.get(mContext);
        String authToken = accountManager.peekAuthToken(account, authTokenType);
        // Defaults to true when the caller omits the flag. It is reset to false whenever a cached
        // token or a stored password exists, so the login screen opens in add mode only for an
        // account that has neither.
        boolean isAddingNewAccount = loginOptions.getBoolean("IS_ADDING_ACCOUNT", true);
	    String passwordString = accountManager.getPassword(account);
	    
        if (TextUtils.isEmpty(authToken)) {
        	//沒有AuthToken, 從來沒有登入過
        	if (passwordString != null) {
        		//有密碼但沒有Token, 讓他有一次用密碼登入的機會
        		try {
        			// Every exception is caught and only printed, so a failed sign-in leaves
        			// authToken empty and control falls through to the retry below and then to the
        			// login screen.
        			final OAuthParcelable authenticatedData = sServerAuthenticate.userSignIn(account.name, passwordString, authTokenType);
        			authToken = authenticatedData.getAccessToken();
				} catch (Exception e) {
					e.printStackTrace();
				}
        		isAddingNewAccount = false;
            }
        	//若以上都不行, 就跳到登入頁面, 登入
        }else {
        	//已有AuthToken，讓我看看有沒有錯？
        	boolean accessTokenExpired = false;
        	// The token goes in the query string, and the request is authorized with Basic
        	// credentials built from the account name and stored password.
        	String checkTokenUrl = OauthHelper.oauth2host()+"/oauth/check_token/?token="+ authToken;
        	String authorization = Base64.encodeToString((account.name+":"+passwordString).getBytes(), Base64.NO_WRAP);
        	String authorizationType = "Basic";
        	String checkTokenJsonString = OauthHelper.oauth2Html(checkTokenUrl, authorizationType, authorization);
        	// If the reply is null or is not valid JSON, accessTokenExpired stays false, so the
        	// cached token is returned without having been confirmed.
        	if (checkTokenJsonString != null) {
				try {
					JSONObject checkTokenJson = new JSONObject(checkTokenJsonString);
					// isNull is true both when user_name is missing and when it is JSON null;
					// either case marks the token invalid.
					if (checkTokenJson.isNull("user_name")) {
						//使用者名稱是空的, Token 已無效
						accessTokenExpired = true;
					} else {
						//確實Token已經是有效狀態
						accessTokenExpired = false;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
        	if (accessTokenExpired) {
        		//access token 確實過期了
        		authToken = null;
        		//拿出refresh token
        		String refreshToken = accountManager.getUserData(account, "REFERSH_TOKEN");
        		if (!TextUtils.isEmpty(refreshToken)) {
        			//若有refresh token, 則使用它來重新申請access token
        			String accessUrl = OauthHelper.oauth2host() + "/oauth/token?grant_type=refresh_token&refresh_token="+refreshToken;
        			// The refresh grant is authorized with client credentials, not with the user's
        			// name and password.
        			String clientAuthorization = Base64.encodeToString("client:CLIENT_SECRET".getBytes(), Base64.NO_WRAP);
        			String accessJsonString = OauthHelper.oauth2Html(accessUrl, "Basic", clientAuthorization);
        			// A null reply leaves authToken at the null set above.
        			if (accessJsonString != null) {
        				try {
                			JSONObject accessJson = new JSONObject(accessJsonString);
                			if (!accessJson.isNull("access_token")) {
								authToken = accessJson.getString("access_token");
							}else {
								authToken = null;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							authToken = null;
						}
        			}
        		}
        	}
        	isAddingNewAccount = false;
        }
        
        //將唯一的authToken回傳
        if (!TextUtils.isEmpty(authToken)) {
            final Bundle result = new Bundle();
            result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, "tw.com.quariren.QUAVIVEL");
            result.putString(AccountManager.KEY_AUTHTOKEN, authToken);
            // Reached when no usable token came out of the steps above and a password is stored.
            // This call is not inside a try, so an exception from it reaches the AccountManager
            // caller.
            return result;
        }else if (TextUtils.isEmpty(authToken) && passwordString != null) {
			//沒有 access_token, 有密碼;
        	//將登入成功時的資料一併回傳
        	final OAuthParcelable authenticatedData = sServerAuthenticate.userSignIn(account.name, passwordString, authTokenType);
			authToken = authenticatedData.getAccessToken();
        	if (!TextUtils.isEmpty(authToken)) {
        		
        		final Bundle result = new Bundle();
                result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
                result.putString(AccountManager.KEY_ACCOUNT_TYPE, "tw.com.quariren.QUAVIVEL");
                result.putString(AccountManager.KEY_AUTHTOKEN, authToken);
                // Beyond the token, this bundle also carries the refresh token and the expiry as
                // the long from getTime(), so the caller can keep them.
                result.putString("REFERSH_TOKEN", authenticatedData.getRefreshToken());
                result.putLong("EXPIRE_DATE", authenticatedData.getExpireDate().getTime());
        		return result;
        	}
		}
        
      //以上都沒有效結果, 則該使用者登入過
        //必須再把帳號密碼交出來登入
		final Intent intent = new Intent(mContext, LoginActivity.class);
		intent.putExtra("ACCOUNT_NAME", account.name);
		intent.putExtra("ACCOUNT_TYPE", account.type);
		intent.putExtra("AUTH_TYPE", authTokenType);
		intent.putExtra("accountAuthenticatorResponse", accountAuthenticatorResponse);
		intent.putExtra("IS_ADDING_ACCOUNT", isAddingNewAccount);
		final Bundle bundle = new Bundle();
		bundle.putParcelable("intent", intent);
		return bundle;
	}

	@Override
	public String getAuthTokenLabel(final String authTokenType) {
		Log.v(TAG, "getAuthTokenLabel()");
		return null;
	}

	@Override
	public Bundle hasFeatures(
			final AccountAuthenticatorResponse accountAuthenticatorResponse,
			final Account account, final String[] strings) {
		Log.v(TAG, "hasFeatures()");
		final Bundle result = new Bundle();
		// "booleanResult" is AccountManager's KEY_BOOLEAN_RESULT, so every feature query is
		// answered with no.
		result.putBoolean("booleanResult", false);
		return result;
	}

	@Override
	public Bundle updateCredentials(
			final AccountAuthenticatorResponse accountAuthenticatorResponse,
			final Account account, final String s, final Bundle bundle) {
		Log.v(TAG, "updateCredentials()");
		return null;
	}
}
