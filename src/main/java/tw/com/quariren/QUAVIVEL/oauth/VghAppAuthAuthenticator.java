/*
 * Implements an account authenticator that never reads AccountManager storage and never builds an
 * intent. The token and password come in through loginOptions, and every result is a plain bundle
 * whose keys the caller must read itself. getAuthToken checks a supplied token against the
 * server's user info endpoint with Bearer authorization, then returns one of three bundles: the
 * token, a description of a password login, or the same description flagged with AUTH_INTENT.
 * addAccount likewise returns its login parameters directly.
 */
package tw.com.quariren.QUAVIVEL.oauth;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import gov.quavivel.util.OauthHelper;

import unnamed.ContentValuesUtil;

public class VghAppAuthAuthenticator extends AbstractAccountAuthenticator {

	private static final String TAG = "VghAppAuthAuthenticator";
	
	private static String AppAuthConfigurationJson = "{\"authorizationEndpoint\":\"https://oauth.example:9000/oauth2/authorize\",\"tokenEndpoint\":\"https://oauth.example:9000/oauth2/token\",\"registrationEndpoint\":\"https://oauth.example:9000/connect/register\",\"endSessionEndpoint\":\"https://oauth.example:9000/connect/logout\",\"discoveryDoc\":{\"issuer\":\"https://oauth.example:9000\",\"authorization_endpoint\":\"https://oauth.example:9000/oauth2/authorize\",\"device_authorization_endpoint\":\"https://oauth.example:9000/oauth2/device_authorization\",\"token_endpoint\":\"https://oauth.example:9000/oauth2/token\",\"token_endpoint_auth_methods_supported\":[\"client_secret_basic\",\"client_secret_post\",\"client_secret_jwt\",\"private_key_jwt\",\"tls_client_auth\",\"self_signed_tls_client_auth\"],\"jwks_uri\":\"https://oauth.example:9000/oauth2/jwks\",\"userinfo_endpoint\":\"https://oauth.example:9000/userinfo\",\"end_session_endpoint\":\"https://oauth.example:9000/connect/logout\",\"response_types_supported\":[\"code\"],\"grant_types_supported\":[\"authorization_code\",\"client_credentials\",\"refresh_token\",\"urn:ietf:params:oauth:grant-type:device_code\",\"urn:ietf:params:oauth:grant-type:token-exchange\"],\"revocation_endpoint\":\"https://oauth.example:9000/oauth2/revoke\",\"revocation_endpoint_auth_methods_supported\":[\"client_secret_basic\",\"client_secret_post\",\"client_secret_jwt\",\"private_key_jwt\",\"tls_client_auth\",\"self_signed_tls_client_auth\"],\"introspection_endpoint\":\"https://oauth.example:9000/oauth2/introspect\",\"introspection_endpoint_auth_methods_supported\":[\"client_secret_basic\",\"client_secret_post\",\"client_secret_jwt\",\"private_key_jwt\",\"tls_client_auth\",\"self_signed_tls_client_auth\"],\"code_challenge_methods_supported\":[\"S256\"],\"tls_client_certificate_bound_access_tokens\":true,\"subject_types_supported\":[\"public\"],\"id_token_signing_alg_values_supported\":[\"RS256\"],\"scopes_supported\":[\"openid\"],\"registration_endpoint\":\"https://oauth.example:9000/connect/register\"}}";
	
	private final Context mContext;

	public VghAppAuthAuthenticator(Context context) {
		super(context);
		this.mContext = context;
	}

	@Override
	public Bundle addAccount(final AccountAuthenticatorResponse accountAuthenticatorResponse, final String accountType,
			final String authTokenType, final String[] strings, final Bundle options) {
		Log.v(TAG, "addAccount()");

		// Despite its name this is a plain Bundle, not an Intent. AccountManager does not launch
		// anything from it; the caller reads the keys.
		final Bundle intent = new Bundle();
		intent.putString("ACCOUNT_TYPE", accountType != null ? accountType : "tw.com.quariren.QUAVIVEL");
		intent.putString("AUTH_TYPE", authTokenType != null ? authTokenType : "user_info");
		// Unlike the default in the other authenticator, the flag is taken from the caller's
		// options and defaults to true only when the key is absent.
		intent.putBoolean("IS_ADDING_ACCOUNT", options.getBoolean("IS_ADDING_ACCOUNT", true));
		intent.putParcelable("accountAuthenticatorResponse", accountAuthenticatorResponse);
		return intent;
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
		
		// Matches in either case; any other token type returns the error bundle without a network
		// call.
		if (!"user_info".equalsIgnoreCase(authTokenType)) {
			// 不支援的 authTokenType，直接回錯誤
			return ContentValuesUtil.bundleOf("errorMessage", "invalid authTokenType");
		}
        // The empty-string defaults make a missing key behave the same as an empty value in the
        // isEmpty checks below.
        String authToken = loginOptions.getString("authtoken", "");
        boolean isAddingNewAccount = loginOptions.getBoolean("IS_ADDING_ACCOUNT", true);
	    String passwordString = loginOptions.getString("password", "");
        if (!TextUtils.isEmpty(authToken)) {
			String checkTokenHtml = OauthHelper.oauth2Html(OauthHelper.oauth2host()+"/user/info",
					"Bearer", authToken);
			// A supplied token means the account already exists, so the flag is cleared even if
			// the check that follows fails.
			isAddingNewAccount = false;
			// Only a null reply from oauth2Html clears the token. Any body that comes back,
			// whatever it contains, is treated as proof that the token works.
			if (checkTokenHtml == null) {
				//若連線失敗
				authToken = null;
			}
		}
        if (!TextUtils.isEmpty(authToken)) {
			//已有有效token;
        	//將token回傳
            final Bundle result = new Bundle();
            result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, "tw.com.quariren.QUAVIVEL");
            result.putString(AccountManager.KEY_AUTHTOKEN, authToken);
            return result;
		}else if (TextUtils.isEmpty(authToken) && !TextUtils.isEmpty(passwordString)) {
			//沒有 access_token, 有密碼;
			final Bundle result = new Bundle();
            result.putString("ACCOUNT_NAME", account.name);
            result.putString("ACCOUNT_TYPE",
            		account.type != null ? account.type : "tw.com.quariren.QUAVIVEL");
            result.putString("AUTH_TYPE", authTokenType != null ? authTokenType : "user_info");
            result.putBoolean("IS_ADDING_ACCOUNT", isAddingNewAccount);
            result.putParcelable("accountAuthenticatorResponse", accountAuthenticatorResponse);
    		return result;
		}else {
			//其他情形, 標記需要登入
			final Bundle result = new Bundle();
			// Set only in this branch, when there is neither a usable token nor a password. A
			// caller testing getBoolean("AUTH_INTENT") gets false from the other two results.
			result.putBoolean("AUTH_INTENT", true);
			result.putString("ACCOUNT_NAME", account.name);
			result.putString("ACCOUNT_TYPE",
					account.type != null ? account.type : "tw.com.quariren.QUAVIVEL");
			result.putString("AUTH_TYPE", authTokenType != null ? authTokenType : "user_info");
			result.putBoolean("IS_ADDING_ACCOUNT", isAddingNewAccount);
			result.putParcelable("accountAuthenticatorResponse", accountAuthenticatorResponse);
			return result;
		}
	}

	@Override
	public String getAuthTokenLabel(String authTokenType) {
		Log.v(TAG, "getAuthTokenLabel()");
		return null;
	}

	@Override
	public Bundle hasFeatures(
			final AccountAuthenticatorResponse accountAuthenticatorResponse,
			final Account account, final String[] strings) {
		Log.v(TAG, "hasFeatures()");
		final Bundle result = new Bundle();
		// Every feature query gets false under AccountManager's KEY_BOOLEAN_RESULT key.
		result.putBoolean("booleanResult", false);
		return result;
	}

	@Override
	public Bundle updateCredentials(final AccountAuthenticatorResponse accountAuthenticatorResponse,
			final Account account, final String s, final Bundle bundle) {
		Log.v(TAG, "updateCredentials()");
		return null;
	}
}
