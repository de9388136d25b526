package tw.com.quariren.QUAVIVEL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import hospital.server.HospitalTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The setting reaches the hospital server replacement, and its sign-in stand-in signs in the seed accounts. */
@RunWith(HospitalTestRunner.class)
public class HospitalServerTest {
    private final OkHttpClient client = new OkHttpClient.Builder().followRedirects(false).build();

    private Response call(Request.Builder request) throws Exception {
        return client.newCall(request.build()).execute();
    }

    @Test
    public void hostNamesOfTheCodeReachTheServerOverTls() throws Exception {
        try (Response login = call(new Request.Builder().url("https://oauth.example:9000/login"))) {
            assertEquals(200, login.code());
            assertTrue(login.body().string().contains("_csrf"));
        }
        try (Response info = call(new Request.Builder().url("https://m.hospital.example:6443/MobileResource/user/info"))) {
            assertEquals(401, info.code());
        }
    }

    /** The browser-less authorization-code flow of the oauth callbacks, refused and then accepted. */
    @Test
    public void signInRefusesAWrongPasswordAndIssuesTokensForASeedAccount() throws Exception {
        String authorize = "https://oauth.example:9000/oauth2/authorize?response_type=code&client_id=YOUR_CLIENT_ID&state=s1"
                + "&redirect_uri=org.example.appauth://a.hospital.example:8443/MobileResource/login/oauth2/code/articles-client-oidc";
        String loginUrl = call(new Request.Builder().url(authorize)).header("Location");
        String form = call(new Request.Builder().url(loginUrl)).body().string();
        String csrf = form.split("_csrf\"\\s+\\S*\\s*value=\"")[1].split("\"")[0];

        String refused = post(loginUrl, csrf, "wrong").header("Location");
        assertTrue(refused, refused.endsWith("/login?error"));

        String again = post(loginUrl, csrf, "Passw0rd!").header("Location");
        String back = call(new Request.Builder().url(again)).header("Location");
        assertTrue(back, back.contains("/login/oauth2/code/articles-client-oidc?code=") && back.endsWith("&state=s1"));
        String code = back.split("code=")[1].split("&")[0];

        JsonObject tokens = JsonParser.parseString(call(new Request.Builder().url("https://oauth.example:9000/oauth2/token")
                .post(new FormBody.Builder().add("grant_type", "authorization_code").add("code", code).build()))
                .body().string()).getAsJsonObject();
        String accessToken = tokens.get("access_token").getAsString();
        JsonObject claims = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(accessToken.split("\\.")[1]),
                StandardCharsets.UTF_8)).getAsJsonObject();
        assertEquals("1", claims.get("claim-seqno").getAsString());
        assertEquals("A123456789", claims.get("claim-idno").getAsString());
        assertEquals("2024-01-15", claims.get("claim-updatedt").getAsString());

        JsonObject member = JsonParser.parseString(call(new Request.Builder()
                .url("https://m.hospital.example:6443/MobileResource/users/memberUser")
                .header("Authorization", "bearer " + accessToken).post(new FormBody.Builder().build()))
                .body().string()).getAsJsonObject();
        assertEquals(1, member.get("SEQNO").getAsInt());
    }

    private Response post(String loginUrl, String csrf, String password) throws Exception {
        return call(new Request.Builder().url(loginUrl).post(new FormBody.Builder()
                .add("_csrf", csrf).add("username", "A123456789").add("password", password).build()));
    }
}
