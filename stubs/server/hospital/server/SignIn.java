/*
 * Serves the sign-in routes from the shared store: the login form and the password endpoint put a
 * one-time ticket or code into the grants map, and authorize and token remove it on use. The token
 * endpoint then maps a new HS256 JWT access token and a random refresh token to the account.
 * Check-token, user-info, member and logout calls look up or drop those tokens, and the signing
 * key is regenerated each time the class loads.
 */
package hospital.server;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Part of the hospital server replacement: a plain stand-in for the sign-in services. It signs in
 * the seed accounts of the {@link Store}, refuses a wrong password, and issues access tokens
 * (JWTs with the claims the app reads: sub, claim-seqno, claim-idno, claim-updatedt) and
 * refresh tokens.
 * - the authorization server on port 9000 (auth./sso.hospital.example, auth./sso.clinic.example,
 *   auth.example, oauth.example): /oauth2/authorize, the /login form, /oauth2/token;
 * - the member resource server's sign-in at https://m.hospital.example:6443/MobileResource:
 *   /oauth/authorize (Basic user:password), /oauth/token, /oauth/check_token, /user/info,
 *   /logout and /users/memberUser.
 */
final class SignIn {
    private static final int EXPIRES_IN = 3600;
    private static final byte[] KEY = UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8);

    private SignIn() {
    }

    static void routes() {
        HospitalServer.route("/oauth2/authorize", SignIn::authorize);
        HospitalServer.route("/login", SignIn::login);
        HospitalServer.route("/oauth2/token|/MobileResource/oauth/token", SignIn::token);
        HospitalServer.route("/MobileResource/oauth/authorize", SignIn::passwordAuthorize);
        HospitalServer.route("/MobileResource/oauth/check_token/?", SignIn::checkToken);
        HospitalServer.route("/MobileResource/user/info", SignIn::userInfo);
        HospitalServer.route("/MobileResource/logout", SignIn::logout);
        HospitalServer.route("/MobileResource/users/memberUser", SignIn::memberUser);
    }

    private static Store store() {
        return HospitalServer.store();
    }

    /** The account with this user name and password, or null. */
    private static Store.Account signIn(String username, String password) {
        Store.Account account = store().account(username);
        return account != null && account.password.equals(password) ? account : null;
    }

    private static String grant(Store.Account account) {
        String grant = UUID.randomUUID().toString();
        store().grants.put(grant, account);
        return grant;
    }

    /** Without a login ticket, on to the login form; with one, back to the app with a code. */
    private static void authorize(Exchange e) throws Exception {
        String redirectUri = e.param("redirect_uri");
        if (redirectUri == null) {
            e.error(400, "invalid_request");
            return;
        }
        String ticket = e.param("login");
        Store.Account account = ticket == null ? null : store().grants.remove(ticket);
        if (account == null) {
            String query = Stream.of(e.query.split("&")).filter(p -> !p.startsWith("login=")).collect(Collectors.joining("&"));
            e.redirect(e.base() + "/login?" + query);
            return;
        }
        String state = e.param("state");
        e.redirect(redirectUri + (redirectUri.contains("?") ? "&" : "?") + "code=" + grant(account)
                + (state == null ? "" : "&state=" + URLEncoder.encode(state, StandardCharsets.UTF_8)));
    }

    /** The login form (GET) and its post: the query carries the authorization request along. */
    private static void login(Exchange e) throws Exception {
        if (e.method.equals("GET")) {
            e.send(200, "text/html", "<html><body><form method=\"post\">"
                    + "<input name=\"username\"/><input name=\"password\" type=\"password\"/>"
                    + "<input name=\"_csrf\" type=\"hidden\" value=\"" + store().csrf + "\"/>"
                    + "<button type=\"submit\">登入</button></form></body></html>");
            return;
        }
        Store.Account account = signIn(e.param("username"), e.param("password"));
        if (account == null || !store().csrf.equals(e.param("_csrf"))) {
            e.redirect(e.base() + "/login?error");
        } else {
            e.redirect(e.base() + "/oauth2/authorize?" + e.query + "&login=" + grant(account));
        }
    }

    /** The legacy password flow: Basic user:password gives a code as JSON, a wrong password 401. */
    private static void passwordAuthorize(Exchange e) throws Exception {
        String[] user = e.basic();
        Store.Account account = user == null ? null : signIn(user[0], user[1]);
        if (account == null) {
            e.error(401, "unauthorized");
            return;
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", grant(account));
        answer.put("state", e.param("state"));
        e.json(answer);
    }

    /** Trades a code or a refresh token for tokens. */
    private static void token(Exchange e) throws Exception {
        String grantType = String.valueOf(e.param("grant_type"));
        Store.Account account = null;
        if (grantType.equals("authorization_code") && e.param("code") != null) {
            account = store().grants.remove(e.param("code"));
        } else if (grantType.equals("refresh_token") && e.param("refresh_token") != null) {
            account = store().refreshTokens.get(e.param("refresh_token"));
        }
        if (account == null) {
            e.error(400, "invalid_grant");
            return;
        }
        String accessToken = jwt(e, account), refreshToken = UUID.randomUUID().toString();
        store().tokens.put(accessToken, account);
        store().refreshTokens.put(refreshToken, account);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("access_token", accessToken);
        answer.put("token_type", "Bearer");
        answer.put("refresh_token", refreshToken);
        answer.put("expires_in", EXPIRES_IN);
        answer.put("scope", "openid");
        e.json(answer);
    }

    private static void checkToken(Exchange e) throws Exception {
        Store.Account account = store().tokens.get(String.valueOf(e.param("token")));
        if (account == null) {
            e.error(400, "invalid_token");
        } else {
            e.json(Map.of("active", true, "user_name", account.username));
        }
    }

    private static void userInfo(Exchange e) throws Exception {
        Store.Account account = store().tokens.get(String.valueOf(e.bearer()));
        if (account == null) {
            e.error(401, "invalid_token");
        } else {
            e.json(Map.of("user_name", account.username));
        }
    }

    private static void logout(Exchange e) throws Exception {
        store().tokens.remove(String.valueOf(e.param("token")));
        e.json(Map.of());
    }

    private static void memberUser(Exchange e) throws Exception {
        Store.Account account = store().tokens.get(String.valueOf(e.bearer()));
        if (account == null) {
            e.error(401, "invalid_token");
        } else {
            e.json(Map.of("SEQNO", account.seqNo, "IDNO", account.username, "MAXSEQNO", store().accounts.stream().mapToInt(a -> a.seqNo).max().orElse(0),
                    "COUNT", store().accounts.size(), "LASTUPDATEPASSWORD", account.updated + " 00:00:00"));
        }
    }

    /** An HS256 JWT for the account; jti keeps two tokens of the same second apart. */
    private static String jwt(Exchange e, Store.Account account) throws GeneralSecurityException {
        long now = System.currentTimeMillis() / 1000;
        Map<String, Object> claims = new LinkedHashMap<>();
        claims.put("iss", e.base());
        claims.put("sub", account.username);
        claims.put("iat", now);
        claims.put("exp", now + EXPIRES_IN);
        claims.put("jti", UUID.randomUUID().toString());
        claims.put("claim-seqno", String.valueOf(account.seqNo));
        claims.put("claim-idno", account.username);
        claims.put("claim-updatedt", account.updated);
        Base64.Encoder base64 = Base64.getUrlEncoder().withoutPadding();
        String unsigned = base64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8))
                + "." + base64.encodeToString(Exchange.GSON.toJson(claims).getBytes(StandardCharsets.UTF_8));
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(KEY, "HmacSHA256"));
        return unsigned + "." + base64.encodeToString(mac.doFinal(unsigned.getBytes(StandardCharsets.UTF_8)));
    }
}
