/*
 * Holds the fixed OAuth2 client settings and account-manager key names, plus helpers built on
 * them. One helper fetches a page with credentials, one posts a logout, one makes random strings,
 * and one turns a token endpoint's JSON reply into an OAuthParcelable. oauth2Html and oauth2Logout
 * each create a WebAsyncExecutor for a single call and close it afterwards. buildOAuthParcelable
 * reads the optional JSON fields with defaults, then decodes the access token as a JWT to fill in
 * the user's claims.
 */
package gov.quavivel.util;

import android.util.Log;

import com.google.gson.JsonElement;

import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;

import okhttp3.Callback;

import tw.com.quariren.QUAVIVEL.oauth.OAuthParcelable;
import tw.com.quariren.QUAVIVEL.rx.service.WebAsyncExecutor;

import unnamed.JsonTextParser;
import unnamed.JsonUtils;
import com.auth0.android.jwt.JWT;
import unnamed.StringConcat;

public class OauthHelper {

    /**
     * String key names exposed for callers; no method in this class reads them.
     */
    public final static String KEY_ERROR_MESSAGE = "ERR_MSG";
    public final static String ARG_ACCOUNT_NAME = "ACCOUNT_NAME";
    public final static String ARG_ACCOUNT_TYPE = "ACCOUNT_TYPE";
    public final static String ARG_AUTH_TYPE = "AUTH_TYPE";
    public final static String ARG_AUTH_INTENT = "AUTH_INTENT";
    public final static String ARG_IS_ADDING_NEW_ACCOUNT = "IS_ADDING_ACCOUNT";
    public final static String PARAM_COUNTSEQNO = "COUNTSEQNO";
    public final static String PARAM_SEQNO = "SEQNO";
    public final static String PARAM_USERIDNO = "USERIDNO";
    public final static String PARAM_SCOPES = "SCOPES";
    public final static String PARAM_EXPIRE_DATE = "EXPIRE_DATE";
    public final static String PARAM_MAXSEQNO = "MAXSEQNO";
    public final static String PARAM_REFERSH_TOKEN = "REFERSH_TOKEN";
    public final static String PARAM_LASTUPDATEPASSWORD = "LASTUPDATEPASSWORD";
    public final static String PARAM_LASTNOTEPASSWORD = "LASTNOTEPASSWORD";
    public final static String PARAM_USER_PASS = "USER_PASS";
    /**
     * The alphabet for generateRandomString: 26 upper-case letters and 10 digits, 36 symbols in
     * all.
     */
    public final static String candidateChars="ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final String oauth2RedirectUri = "org.example.appauth://a.hospital.example:8443/MobileResource/login/oauth2/code/articles-client-oidc";
    private static final String oauth2ClientId = "YOUR_CLIENT_ID";
    private static final String oauth2ClientSecret = "YOUR_CLIENT_SECRET";
    private static final String oauth2host = "https://m.hospital.example:6443/MobileResource";
    private static final String oauth2ClientName = "articles-client-oidc";

    public final static String accountManagerARG_AccountType="tw.com.quariren.QUAVIVEL";
    public final static String accountManagerARG_AuthTokenType="user_info";

    public static String oauth2ClientId() { return oauth2ClientId;}

    public static String oauth2ClientName() {
        return oauth2ClientName;
    }

    public static String oauth2ClientSecret() {
        return oauth2ClientSecret;
    }

    public static String oauth2host() {
        return oauth2host;
    }

    public static String oauth2RedirectUri() {
        return oauth2RedirectUri;
    }

    /**
     * Uses a fresh executor for each call, sets user and pass through authenticator before the
     * get, and closes the executor before returning. The result is whatever get returned for the
     * url.
     */
    public static String oauth2Html(String url, String user, String pass){
        String html;
        WebAsyncExecutor webAsyncExecutor=new WebAsyncExecutor();
        webAsyncExecutor.authenticator(user,pass);
        html=webAsyncExecutor.get(url);
        webAsyncExecutor.close();
        return html;
    }

    /**
     * Sends one "key=value" field, "token=" followed by the given token, to the /logout path under
     * oauth2host, and passes the callback straight through. The return value is whatever post
     * returns.
     */
    public static String oauth2Logout(String token, Callback callback){
        String newToken;
        WebAsyncExecutor webAsyncExecutor=new WebAsyncExecutor();

        newToken=webAsyncExecutor.post(
                oauth2host()+"/logout",
                new String[]{ StringConcat.concat("token=", token )},callback);
        webAsyncExecutor.close();
        return newToken;
    }

    /**
     * Each character is drawn independently and uniformly by SecureRandom from the 36 candidates,
     * so a length of 8 gives 36^8 possible strings. A length of zero or less leaves the loop unrun
     * and returns an empty string.
     */
    public static String generateRandomString(int long_number){
        StringBuilder sb = new StringBuilder();
        Random rnd=new SecureRandom();
        int iMaxNum=candidateChars.length();
        for(int i=0;i<long_number;i++){
            sb.append(candidateChars.charAt(rnd.nextInt(iMaxNum)));
        }

        return sb.toString();
    }

    /**
     * access_token is always read. refresh_token, id_token, scope, token_type and expires_in are
     * optional and fall back to "" or 0. The method returns null when access_token is null or
     * empty.
     */
    public static OAuthParcelable buildOAuthParcelable(String oAuthGetToken,String isUserSeqNo,String userName){
        // The claim-updatedt value is parsed as a yyyy-MM-dd date in GMT+8.
        DateFormat dateFormat =new SimpleDateFormat("yyyy-MM-dd");
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        OAuthParcelable a1=null;
        String isUserId="";

        int expires_in=0;
        Log.w("OauthHelper","獲得JSON_WEB_TOKEN：\\n");

        JsonElement jsonElementTokens=JsonTextParser.parse(oAuthGetToken);
        String newToken=JsonUtils.getString("access_token",jsonElementTokens);

        String refreshToken="";
        if(jsonElementTokens.getAsJsonObject().has("refresh_token")){
            refreshToken=JsonUtils.getString("refresh_token",jsonElementTokens);
        }
        String idToken="";
        if(jsonElementTokens.getAsJsonObject().has("id_token")){
            idToken=jsonElementTokens.getAsJsonObject().get("id_token").getAsString();
        }
        String scopes="";
        if(jsonElementTokens.getAsJsonObject().has("scope")){
            scopes=JsonUtils.getString("scope", jsonElementTokens);
        }
        String token_type="";
        if(jsonElementTokens.getAsJsonObject().has("token_type")){
            token_type=JsonUtils.getString("token_type", jsonElementTokens);
        }
        if(jsonElementTokens.getAsJsonObject().has("expires_in")){
            expires_in=jsonElementTokens.getAsJsonObject().get("expires_in").getAsInt();
        }
        Log.d("OauthHelper","獲得accessToken：\\n"+(newToken!=null && newToken.length()>0));

        if(newToken!=null && newToken.length()>0){
            JWT jwtParser = new JWT(newToken);

            System.out.println(jwtParser.getClaims().keySet());
            Date updateDt;
            try {
                updateDt=dateFormat.parse(jwtParser.getClaim("claim-updatedt").asString());
            } catch (ParseException e) {
                // When claim-updatedt does not parse as a date, the current time is used as the
                // update date instead.
                updateDt=new Date();
            }
            String userSeqNo=jwtParser.getClaim("claim-seqno").asString();
            // claim-seqno must be a decimal integer string. Otherwise Integer.parseInt throws
            // NumberFormatException, which propagates to the caller.
            int iUserSeqNo=Integer.parseInt(userSeqNo);
            isUserId=jwtParser.getClaim("claim-idno").asString();
            // The scope string is split on runs of whitespace, so "openid profile" becomes
            // ["openid", "profile"]. A missing scope leaves "", which splits into a one-element
            // array holding "".
            a1=new OAuthParcelable(iUserSeqNo,isUserSeqNo,userName,newToken,token_type,refreshToken,isUserId,expires_in,updateDt, new Date(),scopes.split("\\s+"));
        }
        return a1;
    }

}
