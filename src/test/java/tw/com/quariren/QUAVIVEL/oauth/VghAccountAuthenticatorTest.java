/*
 * Exercises the account authenticator through the binder interface its service returns for the
 * authenticator intent. Response stands in for the calling side and collects result bundles in a
 * queue. Adding an account returns an intent for LoginActivity, and signIn drives that screen. The
 * tests then read the account, token and user data back from AccountManager and compare tokens
 * with HospitalServer's store. The getAuthToken tests seed the store and the account manager
 * directly. They cover a token the server still knows and one that can only be renewed with the
 * refresh token.
 */
package tw.com.quariren.QUAVIVEL.oauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import hospital.server.HospitalServer;
import hospital.server.HospitalTestRunner;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import tw.com.quariren.QUAVIVEL.LoginActivity;
import tw.com.quariren.QUAVIVEL.R;
import tw.com.quariren.QUAVIVEL.service.VghAuthenticatiorService;

/**
 * The account authenticator, bound through its service and called as the system's
 * AccountManager calls it; adding an account opens LoginActivity, which signs the member in.
 */
@RunWith(HospitalTestRunner.class)
public class VghAccountAuthenticatorTest {

    /**
     * Account type under which accounts are added and counted; account uses it too, so lookups by
     * type find it.
     */
    private static final String TYPE = "tw.com.quariren.QUAVIVEL";
    private final Account account = new Account("A123456789", TYPE);
    private AccountManager accountManager;
    private IAccountAuthenticator authenticator;

    @Before
    public void bindAuthenticator() {
        Application application = RuntimeEnvironment.getApplication();
        // Granted so the account manager calls that check this permission go through in the test
        // process.
        shadowOf(application).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);
        accountManager = AccountManager.get(application);
        // setupService creates the service and runs its onCreate. onBind with the authenticator
        // action returns its binder, and asInterface wraps it so the test calls the same interface
        // the system does.
        authenticator = IAccountAuthenticator.Stub.asInterface(Robolectric.setupService(VghAuthenticatiorService.class)
                .onBind(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT)));
    }

    @Test
    public void addingAnAccountSignsTheMemberIn() throws Exception {
        Response response = new Response();
        LoginActivity login = signIn(response, "Passw0rd!");

        // Waits up to 20 seconds for the second bundle, since signIn already took the first one,
        // which held the intent. A timeout returns null, and the next line then throws.
        Bundle result = response.results.poll(20, TimeUnit.SECONDS);
        assertEquals("A123456789", result.getString(AccountManager.KEY_ACCOUNT_NAME));
        // A single account of this type means sign-in added exactly one, with no duplicate.
        assertEquals(1, accountManager.getAccountsByType(TYPE).length);
        // The access token is stored under the user_info token type, and the server's token map
        // resolves it back to the seed member.
        String token = accountManager.peekAuthToken(account, "user_info");
        assertEquals("A123456789", HospitalServer.store().tokens.get(token).username);
        assertEquals("0001", accountManager.getUserData(account, LoginActivity.PARAM_SEQNO));
        assertEquals("A123456789", accountManager.getUserData(account, LoginActivity.PARAM_USERIDNO));
        // The refresh token saved in user data must be one the server issued and still holds.
        assertNotNull(HospitalServer.store().refreshTokens.get(accountManager.getUserData(account, LoginActivity.PARAM_REFERSH_TOKEN)));
        // The expiry depends on when sign-in ran, so only its yyyy-MM-dd HH:mm:ss shape is
        // checked.
        assertTrue(accountManager.getUserData(account, LoginActivity.PARAM_EXPIRE_DATE).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("Passw0rd!", accountManager.getPassword(account));
        // The activity finishes after handing the account back; waitFor gives it up to about ten
        // seconds.
        waitFor(login::isFinishing);
        assertEquals(LoginActivity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    public void aWrongPasswordIsRefusedAndAddsNoAccount() throws Exception {
        Response response = new Response();
        signIn(response, "wrong");
        // signIn has already agreed to the first dialog. Its identity is kept so the wait below
        // ends only when a newer dialog, the refusal, appears.
        AlertDialog privacy = ShadowAlertDialog.getLatestAlertDialog();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != privacy);

        ShadowAlertDialog refused = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("帳號或密碼錯誤", refused.getTitle().toString());
        assertEquals("帳號或密碼錯誤，請重新確認！", refused.getMessage().toString());
        assertEquals(0, accountManager.getAccountsByType(TYPE).length);
        // signIn took the only bundle, the one holding the intent, so an empty queue means no
        // account result was sent.
        assertTrue(response.results.isEmpty());
    }

    @Test
    public void aStoredTokenThatIsStillValidIsHandedBack() throws Exception {
        // Seeds the server so "stored-token" belongs to the seed member, then stores it in the
        // account manager. The authenticator should return it unchanged.
        HospitalServer.store().tokens.put("stored-token", HospitalServer.store().account("A123456789"));
        accountManager.addAccountExplicitly(account, "Passw0rd!", null);
        accountManager.setAuthToken(account, "user_info", "stored-token");

        Response response = new Response();
        authenticator.getAuthToken(response, account, "user_info", new Bundle());
        assertEquals("stored-token", response.results.poll(20, TimeUnit.SECONDS).getString(AccountManager.KEY_AUTHTOKEN));
    }

    @Test
    public void anExpiredTokenIsRefreshedWithTheRefreshToken() throws Exception {
        // Only the refresh token is known to the server. "expired-token" never was, so the
        // authenticator has to get a new token, and the server must map that new token to the same
        // member.
        HospitalServer.store().refreshTokens.put("refresh-token", HospitalServer.store().account("A123456789"));
        accountManager.addAccountExplicitly(account, "Passw0rd!", null);
        accountManager.setAuthToken(account, "user_info", "expired-token");
        accountManager.setUserData(account, LoginActivity.PARAM_REFERSH_TOKEN, "refresh-token");

        Response response = new Response();
        authenticator.getAuthToken(response, account, "user_info", new Bundle());
        String token = response.results.poll(20, TimeUnit.SECONDS).getString(AccountManager.KEY_AUTHTOKEN);
        assertNotEquals("expired-token", token);
        assertEquals("A123456789", HospitalServer.store().tokens.get(token).username);
    }

    /** Starts LoginActivity from the intent that addAccount hands back, agrees, and signs in. */
    private LoginActivity signIn(Response response, String password) throws Exception {
        // Requests an account with no required features and empty options. take blocks with no
        // timeout until the bundle carrying KEY_INTENT arrives.
        authenticator.addAccount(response, TYPE, "user_info", null, new Bundle());
        Intent intent = response.results.take().getParcelable(AccountManager.KEY_INTENT);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        // LoginActivity opens with a dialog whose positive button has to be pressed before the
        // form is used.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((EditText) login.findViewById(R.id.username)).setText("A123456789");
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.buttonOK).performClick();
        // Runs the click's main-thread work. The server's answer may come later, which is why
        // callers wait afterwards.
        shadowOf(Looper.getMainLooper()).idle();
        return login;
    }

    /**
     * Polls up to 200 times at 50 ms, about ten seconds, idling the main looper between checks so
     * callbacks posted from background work run. The final assert fails if the condition never
     * held.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The system's side of an authenticator call. */
    private static class Response extends IAccountAuthenticatorResponse.Stub {
        /**
         * A blocking queue lets the test thread wait on take or poll while results are added from
         * whichever thread the authenticator answers on.
         */
        final BlockingQueue<Bundle> results = new LinkedBlockingQueue<>();

        @Override
        public void onResult(Bundle bundle) {
            results.add(bundle);
        }

        @Override
        public void onRequestContinued() {
        }

        @Override
        public void onError(int code, String message) {
            // Any error the authenticator reports becomes an AssertionError carrying its code and
            // message.
            throw new AssertionError(code + " " + message);
        }
    }
}
