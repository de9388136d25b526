/*
 * Final step of the second chain: reads the token endpoint's JSON reply and fills the shared
 * parcelable with the login result. The access token is decoded as a JWT, and its claim-seqno and
 * claim-idno claims supply the sequence number and user id. The stored username and password are
 * copied in alongside the token fields. A non-200 reply or a transport failure resets the
 * parcelable instead.
 */
package tw.com.quariren.QUAVIVEL.oauth;

import android.util.Log;

import com.auth0.android.jwt.JWT;
import com.google.gson.JsonElement;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import unnamed.JsonFields;
import unnamed.JsonTextParser;

class PostRedirectTokenCallback implements Callback{
    /**
     * Four outer hops reach RedirectCallback, the root that owns the parcelable and the
     * credentials.
     */
    final PostRedirectTargetCallback outer;
    public PostRedirectTokenCallback(PostRedirectTargetCallback outer){
        this.outer = outer;
    }
    @Override
    public void onFailure(Call call, IOException e) {
        outer.outer.outer.outer.oAuthParcelable.setSeqNo(0);
        outer.outer.outer.outer.oAuthParcelable.setUsername("");
        outer.outer.outer.outer.oAuthParcelable.setPassword("");
        outer.outer.outer.outer.oAuthParcelable.setAccessToken("");
        outer.outer.outer.outer.oAuthParcelable.setTokenType("");
        outer.outer.outer.outer.oAuthParcelable.setRefreshToken("");
        outer.outer.outer.outer.oAuthParcelable.setUserIdNo("");
        outer.outer.outer.outer.oAuthParcelable.setExpireInt(0);
        outer.outer.outer.outer.oAuthParcelable.setScopes(new String[]{});
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if(response.code()==200){
            String json = response.body().string();
            Log.w("QueryProcess",   response.code() + "：獲得7_JSON");
            JsonElement jsonElement = JsonTextParser.parse(json);

            // access_token is read without a has check. The optional members fall back to an empty
            // string, or to 0 for expires_in, when the reply omits them.
            String accessToken = JsonFields.getString("access_token", jsonElement);
            String refreshToken = jsonElement.getAsJsonObject().has("refresh_token") ?
                    JsonFields.getString("refresh_token", jsonElement) : "";
            String scope = jsonElement.getAsJsonObject().has("scope") ?
                    JsonFields.getString("scope", jsonElement) : "";
            String tokenType = jsonElement.getAsJsonObject().has("token_type") ?
                    JsonFields.getString("token_type", jsonElement) : "";
            // expires_in is read as a JSON number, so 3600 is stored as 3600.
            int expireIn = jsonElement.getAsJsonObject().has("expires_in") ?
                    jsonElement.getAsJsonObject().get("expires_in").getAsInt() : 0;

            // Only a non-empty access token updates the parcelable; an empty one leaves it as the
            // earlier steps left it.
            if(accessToken!=null && accessToken.length()>0){
                // Decoding happens before any setter runs, so a token that cannot be decoded as a
                // JWT throws before the parcelable changes.
                JWT token = new JWT(accessToken);

                outer.outer.outer.outer.oAuthParcelable.setUsername(outer.outer.outer.outer.user);
                outer.outer.outer.outer.oAuthParcelable.setPassword(outer.outer.outer.outer.pass);
                outer.outer.outer.outer.oAuthParcelable.setAccessToken(accessToken);
                outer.outer.outer.outer.oAuthParcelable.setTokenType(tokenType);
                outer.outer.outer.outer.oAuthParcelable.setRefreshToken(refreshToken);
                outer.outer.outer.outer.oAuthParcelable.setExpireInt(expireIn);
                // Scopes are split on runs of whitespace, so "read write" gives two entries and an
                // empty scope gives one empty entry.
                outer.outer.outer.outer.oAuthParcelable.setScopes(scope.split("\\s+"));
                // The claim is read as a string and parsed, so "42" is stored as the int 42.
                outer.outer.outer.outer.oAuthParcelable.setSeqNo(Integer.parseInt(token.getClaim("claim-seqno").asString()));
                outer.outer.outer.outer.oAuthParcelable.setUserIdNo(token.getClaim("claim-idno").asString());
            }

        }else{
            // A non-200 status from the token endpoint clears every field, just as a transport
            // failure does.
            outer.outer.outer.outer.oAuthParcelable.setSeqNo(0);
            outer.outer.outer.outer.oAuthParcelable.setUsername("");
            outer.outer.outer.outer.oAuthParcelable.setPassword("");
            outer.outer.outer.outer.oAuthParcelable.setAccessToken("");
            outer.outer.outer.outer.oAuthParcelable.setTokenType("");
            outer.outer.outer.outer.oAuthParcelable.setRefreshToken("");
            outer.outer.outer.outer.oAuthParcelable.setUserIdNo("");
            outer.outer.outer.outer.oAuthParcelable.setExpireInt(0);
            outer.outer.outer.outer.oAuthParcelable.setScopes(new String[]{});
        }
    }
}
