/*
 * Calls VghGovAuthenticate directly, with no activity. userSignIn returns an OAuthParcelable whose
 * fields are checked. Its access token is then checked at the server's check_token endpoint with
 * Basic credentials, revoked through logout, and checked again. A wrong password gives a member
 * with zero and empty fields instead of an exception.
 */
package tw.com.quariren.QUAVIVEL.oauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import gov.quavivel.util.OauthHelper;

import hospital.server.HospitalTestRunner;

import java.io.IOException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The browser-less sign-in of the account authenticator, and the member screen's sign-out. */
@RunWith(HospitalTestRunner.class)
public class VghGovAuthenticateTest {

    @Test
    public void signsInASeedMemberAndSignsOut() throws Exception {
        OAuthParcelable member = new VghGovAuthenticate().userSignIn("A123456789", "Passw0rd!", "user_info");
        assertEquals(1, member.getSeqNo());
        assertEquals("A123456789", member.getUserIdNo());
        assertEquals("A123456789", member.getUsername());
        assertTrue(member.getExpireDate().getTime() > System.currentTimeMillis());
        String checkToken = OauthHelper.oauth2host() + "/oauth/check_token/?token=" + member.getAccessToken();
        // The Basic credential is the base64 of "id:password"; NO_WRAP keeps line breaks out of
        // the header value.
        String basic = Base64.encodeToString("A123456789:Passw0rd!".getBytes(), Base64.NO_WRAP);
        assertTrue(OauthHelper.oauth2Html(checkToken, "Basic", basic).contains("\"user_name\":\"A123456789\""));

        // logout reports through an okhttp Callback on another thread. The future carries the
        // outcome back so the test can wait with a 10-second timeout, and a failure makes get
        // throw.
        CompletableFuture<Integer> loggedOut = new CompletableFuture<>();
        VghGovAuthenticate.logout(member.getAccessToken(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                loggedOut.completeExceptionally(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                loggedOut.complete(response.code());
            }
        });
        assertEquals(200, (int) loggedOut.get(10, TimeUnit.SECONDS));
        // The same check after logout reports invalid_token, so the server revoked the token.
        assertTrue(OauthHelper.oauth2Html(checkToken, "Basic", basic).contains("invalid_token"));
    }

    @Test
    public void aWrongPasswordGivesABlankMember() {
        OAuthParcelable member = new VghGovAuthenticate().userSignIn("A123456789", "wrong", "user_info");
        // A refused sign-in returns a blank member rather than null: sequence 0 and empty strings.
        assertEquals(0, member.getSeqNo());
        assertEquals("", member.getAccessToken());
        assertEquals("", member.getUsername());
    }
}
