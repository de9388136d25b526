/*
 * Does for the first chain what PostRedirectTargetCallback does for the second. When the redirect
 * after login points at the code callback path, it reads the authorization code from the query and
 * posts a token request, and TokenResponseCallback handles the reply. The body either proves a
 * PKCE verifier with the client id or relies on Basic client authentication, depending on whether
 * the root callback holds a verifier.
 */
package tw.com.quariren.QUAVIVEL.oauth;

import android.util.Log;

import gov.quavivel.util.OauthHelper;

import java.io.IOException;
import java.util.Base64;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

class TokenRequestCallback implements Callback{
    /**
     * outer.outer.outer leads back through AuthRedirectCallback and AuthFormCallback to
     * AuthCodeCallback, which owns the client, the builder and the verifier.
     */
    final AuthRedirectCallback outer;
    public TokenRequestCallback(AuthRedirectCallback requestCallback){
        this.outer = requestCallback;
    }
    @Override
    public void onFailure(Call call, IOException e) {
        outer.outer.outer.oAuthParcelable.setSeqNo(0);
        outer.outer.outer.oAuthParcelable.setUsername("");
        outer.outer.outer.oAuthParcelable.setPassword("");
        outer.outer.outer.oAuthParcelable.setAccessToken("");
        outer.outer.outer.oAuthParcelable.setTokenType("");
        outer.outer.outer.oAuthParcelable.setRefreshToken("");
        outer.outer.outer.oAuthParcelable.setUserIdNo("");
        outer.outer.outer.oAuthParcelable.setExpireInt(0);
        outer.outer.outer.oAuthParcelable.setScopes(new String[]{});
    }

    @Override
    public void onResponse(Call call, Response response) {
        if(response.code()==302){
            String location = response.header("Location");
            Log.w("QueryProcess",   response.code() + "：獲得5連線");

            if(location.indexOf("/login/oauth2/code")>=0){
                HashMap<String, String> params = new HashMap<>();
                // Parses the query after the first ?. For a Location ending in ?code=abc&state=xyz
                // the map holds code=abc and state=xyz, and a bare key maps to an empty string.
                String[] arr = location.split("\\?")[1].split("&");
                for(String pair : arr) {
                    String[] fields =pair.split("=");
                    params.put(fields[0], fields.length>1?fields[1]:"");
                }

                // The token host follows the redirect: a loopback Location uses the local
                // endpoint, and anything else uses the remote one.
                String oauth2TokenEndpoint = location.startsWith("http://127.0.0.1") || location.startsWith("http://localhost") ?
                        "http://127.0.0.1:9000/oauth2/token" : "https://oauth.example:9000/oauth2/token";
                System.out.println(oauth2TokenEndpoint);
                Log.w("QueryProcess",   "：獲得6.1連線：" + oauth2TokenEndpoint);

                FormBody.Builder formBody = new FormBody.Builder();
                // Both forms require a code parameter; whether a verifier is present is the only
                // thing that decides which form is sent.
                if(outer.outer.outer.codeVerifier!=null && outer.outer.outer.codeVerifier.length()>0
                        && params.containsKey("code")){
                    formBody.add("grant_type", "authorization_code");
                    formBody.add("redirect_uri", OauthHelper.oauth2RedirectUri());
                    formBody.add("code", params.get("code"));
                    formBody.add("client_id", OauthHelper.oauth2ClientId());
                    formBody.add("code_verifier", outer.outer.outer.codeVerifier);
                }else if(params.containsKey("code")){
                    // The Basic credentials are the Base64 of clientId:secret. Adding them to the
                    // shared builder puts them on the token POST built below.
                    outer.outer.outer.requestBuilder.addHeader("Authorization",
                            "Basic " + Base64.getEncoder()
                                    .encodeToString((OauthHelper.oauth2ClientId()+":"+OauthHelper.oauth2ClientSecret()).getBytes()));
                    formBody.add("grant_type", "authorization_code");
                    formBody.add("redirect_uri", OauthHelper.oauth2RedirectUri());
                    formBody.add("code", params.get("code"));
                }

                outer.outer.outer.client.newCall(outer.outer.outer.requestBuilder
                                .url(oauth2TokenEndpoint)
                                .post(formBody.build())
                                .build())
                        .enqueue(new TokenResponseCallback(this));
            }
        }
    }
}
