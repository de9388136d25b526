/*
 * Runs a browserless authorization-code sign-in with PKCE on OkHttp. userSignIn creates a code
 * verifier and a client with its own in-memory cookie jar and redirects turned off, then queues
 * the first authorize request. A chain of callbacks carries the session cookies and the verifier
 * onward and fills in the shared member object. Meanwhile userSignIn blocks on a latch that is
 * released when the client's dispatcher goes idle. codeChallenge derives the S256 challenge that
 * goes with the first request.
 */
package tw.com.quariren.QUAVIVEL.oauth;

import android.util.Base64;

import gov.quavivel.util.OauthHelper;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Signs a member in with user name and password, without a browser: the authorization-code flow
 * (with PKCE) of the authorization server, walked through by AuthCodeCallback and the callbacks it
 * hands on to, which fill in the member.
 */
public class VghGovAuthenticate {

    private static final String AUTHORIZATION_ENDPOINT = "https://oauth.example:9000/oauth2/authorize";

    /** The signed-in member; when the sign-in failed, a blank one (seqNo 0, empty strings). */
    public OAuthParcelable userSignIn(String user, String pass, String authTokenType) {
        // Callers get this blank member back unless the callbacks fill it in. Because expiresIn is
        // 0, its expiry equals its creation instant.
        OAuthParcelable oAuthParcelable = new OAuthParcelable(0, "", "", "", "", "", "", 0, new Date(), new Date(), new String[]{});
        String codeVerifier = OauthHelper.generateRandomString(64);
        final List<Cookie> cookies = new ArrayList<>();
        // With redirects off, each 3xx answer reaches the callback instead of being followed by
        // the client.
        OkHttpClient client = new OkHttpClient.Builder()
                .followRedirects(false)
                .cookieJar(new CookieJar() {
                    // Synchronized because OkHttp calls the jar from its dispatcher threads. The
                    // shared list is touched only inside these two methods.
                    @Override
                    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> received) {
                        for (Cookie fresh : received) {
                            // A stored cookie with the same name, domain and path as a fresh one
                            // is dropped, so a reissued session cookie is kept only in its newest
                            // form. The loop walks backwards so that removing index i skips no
                            // element.
                            for (int i = cookies.size() - 1; i >= 0; i--) {
                                Cookie old = cookies.get(i);
                                if (old.name().equals(fresh.name()) && old.domain().equals(fresh.domain())
                                        && old.path().equals(fresh.path())) {
                                    cookies.remove(i);
                                }
                            }
                            cookies.add(fresh);
                        }
                    }

                    // Only cookies whose domain, path and secure rules fit the URL, as
                    // Cookie.matches decides, go out with a request.
                    @Override
                    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
                        List<Cookie> matching = new ArrayList<>();
                        for (Cookie cookie : cookies) {
                            if (cookie.matches(url)) {
                                matching.add(cookie);
                            }
                        }
                        return matching;
                    }
                })
                .build();
        // each callback queues the next request before its own ends, so the client is idle only when the chain is through
        CountDownLatch done = new CountDownLatch(1);
        client.dispatcher().setIdleCallback(done::countDown);
        Request.Builder requestBuilder = new Request.Builder();
        // The state value is random on every call. The redirect URI is URL-encoded because it sits
        // inside a query value.
        String url = AUTHORIZATION_ENDPOINT + "?response_type=code&scope=openid"
                + "&client_id=" + OauthHelper.oauth2ClientId()
                + "&redirect_uri=" + URLEncoder.encode(OauthHelper.oauth2RedirectUri())
                + "&state=" + OauthHelper.generateRandomString(16)
                + "&code_challenge=" + codeChallenge(codeVerifier) + "&code_challenge_method=S256";
        client.newCall(requestBuilder.url(url).get().build())
                .enqueue(new AuthCodeCallback(client, requestBuilder, user, pass, oAuthParcelable, codeVerifier));
        try {
            // Waits at most 60 seconds. On a timeout or an interrupt, the member is returned as
            // the callbacks have left it so far, possibly still blank. The interrupt flag is set
            // again so callers further up still see it.
            done.await(60, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Stops the dispatcher's threads once they are done. Calls that are already running are
        // not cancelled.
        client.dispatcher().executorService().shutdown();
        return oAuthParcelable;
    }

    /** Ends the member's session on the member server; the answer goes to the callback. */
    public static void logout(String accessToken, Callback callback) {
        OauthHelper.oauth2Logout(accessToken, callback);
    }

    /**
     * Takes the SHA-256 of the verifier's ASCII bytes and encodes it as Base64url with no padding
     * and no line breaks, per the PKCE S256 method (RFC 7636). The 32-byte digest always gives a
     * 43-character challenge.
     */
    private static String codeChallenge(String codeVerifier) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(codeVerifier.getBytes(StandardCharsets.US_ASCII));
            return Base64.encodeToString(digest, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
