/*
 * Reads the login form page, takes its CSRF token out of the HTML, and posts that token with the
 * stored username and password back to the same URL. AuthRedirectCallback handles the reply.
 */
package tw.com.quariren.QUAVIVEL.oauth;

import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

class AuthFormCallback implements Callback {
    final AuthCodeCallback outer; //模擬內部類
    /**
     * The login form URL from the preceding redirect, used for the POST of the filled form.
     */
    final String url;
    public AuthFormCallback(AuthCodeCallback outer, String url){
        this.outer = outer;
        this.url = url;
    }
    @Override
    public void onFailure(Call call, IOException e) {
        outer.oAuthParcelable.setSeqNo(0);
        outer.oAuthParcelable.setUsername("");
        outer.oAuthParcelable.setPassword("");
        outer.oAuthParcelable.setAccessToken("");
        outer.oAuthParcelable.setTokenType("");
        outer.oAuthParcelable.setRefreshToken("");
        outer.oAuthParcelable.setUserIdNo("");
        outer.oAuthParcelable.setExpireInt(0);
        outer.oAuthParcelable.setScopes(new String[]{});
    }
    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if(response.code()==200){
            String html = response.body().string();
            // The pattern matches _csrf", then whitespace, an optional run of non-space text and
            // value=". For name="_csrf" type="hidden" value="abc", piece 1 starts at abc" and the
            // next line keeps abc.
            String[] fields = html.split("_csrf\"\\s+\\S*\\s*value=\"");
            String csrfToken = fields[1].split("\"")[0];
            FormBody.Builder formBody = new FormBody.Builder();
            formBody.add("_csrf", csrfToken);
            formBody.add("username", outer.user);
            formBody.add("password", outer.pass);
            Log.w("QueryProcess",   response.code() + "：獲得3_CSRF");
            outer.client.newCall(outer.requestBuilder
                            .url(url)
                            .post(formBody.build())
                            .build())
                    .enqueue(new AuthRedirectCallback(this));
        }
    }
}
