/*
 * Handles the first reply in a login chain that signs in with a username and password and ends
 * with an OAuth authorization-code token exchange. This root object holds the HTTP client, one
 * request builder that every later step reuses, the credentials, the PKCE verifier and the
 * parcelable that receives the result. The later callbacks reach these through their outer fields.
 * A 302 is followed to the login form through AuthFormCallback, and any other outcome clears the
 * parcelable.
 */
package tw.com.quariren.QUAVIVEL.oauth;

import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

class AuthCodeCallback implements Callback {
    final OkHttpClient client;
    /**
     * Every step sets a new URL and method on this same builder, so a header added to it stays on
     * every request built from it afterwards.
     */
    final Request.Builder requestBuilder;
    final String user;
    final String pass;
    final OAuthParcelable oAuthParcelable;
    final String codeVerifier;
    public AuthCodeCallback(OkHttpClient client, Request.Builder requestBuilder, String user, String pass, OAuthParcelable oAuthParcelable, String codeVerifier){
        this.client = client;
        this.requestBuilder =requestBuilder;
        this.user = user;
        this.pass = pass;
        this.oAuthParcelable = oAuthParcelable;
        this.codeVerifier = codeVerifier;
    }
    @Override
    public void onFailure(Call call, IOException e) {
        // A transport failure resets every field to an empty string, an empty array or zero, which
        // is how the whole chain reports that no login happened.
        oAuthParcelable.setSeqNo(0);
        oAuthParcelable.setUsername("");
        oAuthParcelable.setPassword("");
        oAuthParcelable.setAccessToken("");
        oAuthParcelable.setTokenType("");
        oAuthParcelable.setRefreshToken("");
        oAuthParcelable.setUserIdNo("");
        oAuthParcelable.setExpireInt(0);
        oAuthParcelable.setScopes(new String[]{});
    }
    @Override
    public void onResponse(Call call, Response response) {
        if(response.code()==302){
            String location = response.header("Location");
            // A relative Location such as /login is resolved against this request's scheme and
            // host, while an absolute one is kept unchanged.
            HttpUrl target = location == null ? null : response.request().url().resolve(location);
            if (target != null) location = target.toString();
            System.out.println(location);
            Log.w("QueryProcess",   response.code() + "：獲得連線2：" + location);
            client.newCall(this.requestBuilder
                            .url(location)
                            .get()
                            .build())
                    .enqueue(new AuthFormCallback(this, location));
        }else{
            oAuthParcelable.setSeqNo(0);
            oAuthParcelable.setUsername("");
            oAuthParcelable.setPassword("");
            oAuthParcelable.setAccessToken("");
            oAuthParcelable.setTokenType("");
            oAuthParcelable.setRefreshToken("");
            oAuthParcelable.setUserIdNo("");
            oAuthParcelable.setExpireInt(0);
            oAuthParcelable.setScopes(new String[]{});
        }
    }

}
