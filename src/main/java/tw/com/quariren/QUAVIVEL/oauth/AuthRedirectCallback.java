/*
 * Handles the reply to the login form post. A redirect back to the login page means the
 * credentials were refused, so the parcelable is cleared. Any other redirect is fetched with a
 * GET, and TokenRequestCallback examines that reply.
 */
package tw.com.quariren.QUAVIVEL.oauth;

import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Response;

class AuthRedirectCallback implements Callback{
    final AuthFormCallback outer;
    public AuthRedirectCallback(AuthFormCallback outer){
        this.outer = outer;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        outer.outer.oAuthParcelable.setSeqNo(0);
        outer.outer.oAuthParcelable.setUsername("");
        outer.outer.oAuthParcelable.setPassword("");
        outer.outer.oAuthParcelable.setAccessToken("");
        outer.outer.oAuthParcelable.setTokenType("");
        outer.outer.oAuthParcelable.setRefreshToken("");
        outer.outer.oAuthParcelable.setUserIdNo("");
        outer.outer.oAuthParcelable.setExpireInt(0);
        outer.outer.oAuthParcelable.setScopes(new String[]{});
    }

    @Override
    public void onResponse(Call call, Response response) {
        if(response.code()==302){
            String location = response.header("Location");
            // Resolved the same way as in AuthCodeCallback, so the segment test below sees the
            // scheme and host ahead of the path.
            HttpUrl target = location == null ? null : response.request().url().resolve(location);
            if (target != null) location = target.toString();
            Log.w("QueryProcess",   response.code() + "：獲得4連線");

            // redirected back to the login page: login failed
            String[] fields = location.split("/");
            // Splitting an absolute URL on slashes gives the scheme, an empty string and the host
            // first, so index 3 is the first path segment. For a URL whose path is /login?error it
            // is login?error, which starts with login.
            if(fields!=null && fields.length>=4 && fields[3].startsWith("login")){
                outer.outer.oAuthParcelable.setSeqNo(0);
                outer.outer.oAuthParcelable.setUsername("");
                outer.outer.oAuthParcelable.setPassword("");
                outer.outer.oAuthParcelable.setAccessToken("");
                outer.outer.oAuthParcelable.setTokenType("");
                outer.outer.oAuthParcelable.setRefreshToken("");
                outer.outer.oAuthParcelable.setUserIdNo("");
                outer.outer.oAuthParcelable.setExpireInt(0);
                outer.outer.oAuthParcelable.setScopes(new String[]{});
                return;
            }

            // Only a redirect that does not lead back to the login page gets here, and
            // TokenRequestCallback checks its target for the code redirect.
            outer.outer.client.newCall(outer.outer.requestBuilder
                            .url(location)
                            .get()
                            .build())
                    .enqueue(new TokenRequestCallback(this));
        }
    }
}
