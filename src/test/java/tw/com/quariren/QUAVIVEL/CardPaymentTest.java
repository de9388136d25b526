/*
 * End-to-end payment tests against the HospitalServer test server. A bill goes into its Store, the
 * patient is looked up, and the finance screen's card form is filled in and submitted. The WebView
 * shadow posts the form over OkHttp and loads the page that comes back. Assertions read that page
 * and the Bill's paid flag. The stored-card test saves a card through FiscTcbPaymentTest helpers,
 * then picks it and deletes it from the bill lookup's menu sheet.
 */
package tw.com.quariren.QUAVIVEL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.biometrics.BiometricManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import hospital.server.HospitalServer;
import hospital.server.HospitalTestRunner;
import hospital.server.Store;

import java.io.IOException;
import java.time.LocalDate;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowWebView;

import tw.com.quariren.QUAVIVEL.dao.DBHelper;
import tw.com.quariren.QUAVIVEL.finance.FinanceMainActivity;

/** A bill paid with the in-app card form; stored cards listed, picked behind the biometric prompt, removed. */
@RunWith(HospitalTestRunner.class)
@Config(shadows = CardPaymentTest.BrowsingWebView.class)
public class CardPaymentTest {

    /** Robolectric's WebView loads nothing; this one posts a form as a browser does and shows the page that comes back. */
    @Implements(WebView.class)
    public static class BrowsingWebView extends ShadowWebView {
        /**
         * Robolectric injects the WebView being shadowed, so the fetched page goes into the real
         * view and is read back from the shadow's record.
         */
        @RealObject
        WebView real;

        @Implementation
        protected void postUrl(String url, byte[] postData) throws IOException {
            // Sends postData as an x-www-form-urlencoded POST, as a browser submits a form; the
            // call runs synchronously on the calling thread.
            Request request = new Request.Builder().url(url).post(RequestBody.create(postData, MediaType.get("application/x-www-form-urlencoded"))).build();
            try (Response page = new OkHttpClient().newCall(request).execute()) {
                // The posted URL becomes the base URL, so relative links in the returned page
                // resolve against it; try-with-resources closes the Response.
                real.loadDataWithBaseURL(url, page.body().string(), "text/html", "utf-8", null);
            }
        }
    }

    /**
     * Runs the main looper's queued tasks, so work posted by clicks, dialogs and callbacks
     * finishes before the next step checks it.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A gandau bill of today (570), looked up as the drawer's "bill" does; the bills screen's card button opens the card form. */
    private static FinanceMainActivity cardForm(Store.Bill bill) {
        // 150 + 420 = 570, the total the card form must show.
        bill.items.put("掛號費", 150);
        bill.items.put("部分負擔", 420);
        HospitalServer.store().bills.add(bill);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718"); // as a device has
        // Enters the ID number and the birth year, month and day on the lookup screen; the
        // returned Intent carries what the lookup passes on to FinanceMainActivity.
        Intent shown = PatientInfoMainActivityTest.enter(Robolectric.buildActivity(PatientInfoMainActivity.class,
                new Intent().putExtra("hospital", "gandau").putExtra("action", "bill")).setup().get(), "A123456789", 1980, 1, 1);
        FinanceMainActivity screen = Robolectric.buildActivity(FinanceMainActivity.class, shown).setup().get();
        // The card button opens the form, and idling lets the bill amount load before it is
        // checked.
        screen.findViewById(R.id.buttonhpp).performClick();
        idle();
        assertEquals("570元", ((TextView) screen.findViewById(R.id.textViewPayAmount)).getText().toString());
        return screen;
    }

    /** Fills the card form, pays without storing the card and returns the page the WebView shows. */
    private static String pay(FinanceMainActivity screen) {
        ((EditText) screen.findViewById(R.id.editTextCardId)).setText("4311950000000001");
        ((EditText) screen.findViewById(R.id.editTextExpiredMM)).setText("12");
        ((EditText) screen.findViewById(R.id.editTextExpiredYY)).setText("30");
        ((EditText) screen.findViewById(R.id.editTextCvv)).setText("123");
        // Submitting asks whether to keep the card; the negative button answers no, so no card is
        // stored.
        screen.findViewById(R.id.buttonEcpgSubmit).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        return shadowOf((WebView) screen.findViewById(R.id.webview3d)).getLastLoadDataWithBaseURL().data;
    }

    private static Store.Bill bill() {
        // Dated today in Store.DAY's format, so the lookup treats it as today's bill.
        return new Store.Bill("gandau", "A123456789", "G0001", 1, "MED", LocalDate.now().format(Store.DAY));
    }

    @Test
    public void aPaymentTheGatewayDeclinesShowsItsCodeAndLeavesTheBillUnpaid() {
        Store.Bill bill = bill();
        String page = pay(cardForm(bill));
        // approvePayments is not set here, and the test expects a decline; if the text is missing,
        // the page itself is shown as the failure message.
        assertTrue(page, page.contains("RC06 發卡行拒絕"));
        assertFalse(bill.paid);
    }

    @Test
    public void anApprovedPaymentMarksTheBillPaidAndTheResultPageClosesTheScreen() {
        HospitalServer.store().approvePayments = true;
        Store.Bill bill = bill();
        FinanceMainActivity screen = cardForm(bill);
        String page = pay(screen);
        assertTrue(page, page.contains("繳費成功"));
        assertTrue(bill.paid);

        WebView web = screen.findViewById(R.id.webview3d);
        // (?s) lets .* cross line breaks, and the greedy first .* makes $1 the last href in the
        // page; with no href, replaceFirst returns the page unchanged.
        String close = page.replaceFirst("(?s).*href=\"([^\"]+)\".*", "$1");
        // Calls the client's link handler directly, as the WebView would when the link is tapped:
        // a main-frame GET with a user gesture.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(close); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        });
        assertTrue(screen.isFinishing());
    }

    /** The stored-card sheet the bill lookup's menu opens, with its first row. */
    static DialogFragment storedCards(PatientInfoMainActivity lookup) {
        // Opens the stored-card sheet from the options menu; after idling, the fragment is found
        // by its tag dialogPayAPI.
        shadowOf(lookup).clickMenuItem(R.id.paycardmenu);
        idle();
        return (DialogFragment) lookup.getSupportFragmentManager().findFragmentByTag("dialogPayAPI");
    }

    static View firstRow(DialogFragment sheet) {
        // findViewHolderForAdapterPosition returns null when row 0 has no bound view, so an empty
        // sheet fails here with a NullPointerException.
        return ((RecyclerView) sheet.getDialog().findViewById(R.id.fragment_share_recyclerView)).findViewHolderForAdapterPosition(0).itemView;
    }

    @Test
    public void aStoredCardIsListedPickedBehindTheBiometricPromptAndRemoved() throws Exception {
        // kept by a card payment (a quavivel bill paid in the TCB card form, 儲存 answered)
        HospitalServer.store().approvePayments = true;
        // Pays through the TCB form and answers the store-card question with the positive button,
        // so the card is kept.
        AlertDialog question = FiscTcbPaymentTest.payByCard(FiscTcbPaymentTest.bills("A123456789", 1980, 1, 1), DialogInterface.BUTTON_POSITIVE);
        // Waits until a dialog newer than that question appears.
        FiscTcbPaymentTest.await(() -> ShadowAlertDialog.getLatestAlertDialog() != question);
        SQLiteDatabase db = DBHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase();
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "ecpgCard"));
        ((ShadowBiometricManager) Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class))).setCanAuthenticate(true);
        PatientInfoMainActivity lookup = Robolectric.buildActivity(PatientInfoMainActivity.class,
                new Intent().putExtra("hospital", "quavivel").putExtra("action", "bill")).setup().get();

        DialogFragment sheet = storedCards(lookup);
        View row = firstRow(sheet);
        // Only four leading characters of the card are shown and the rest are dots; the message is
        // the card's label.
        assertEquals("4311..........", ((TextView) row.findViewById(R.id.financeCardInfoTitle)).getText().toString());
        assertEquals("信用卡1", ((TextView) row.findViewById(R.id.financeCardInfoMsg)).getText().toString());
        row.performClick();
        idle();
        // Completes the pending biometric session; after idling, the pick must have dismissed the
        // sheet.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        idle();
        assertFalse(sheet.isAdded());

        // Reopens the sheet, taps the row's btnNotify, then confirms the dialog it raises with the
        // positive button.
        firstRow(storedCards(lookup)).findViewById(R.id.btnNotify).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "ecpgCard"));
        assertNull(lookup.getSupportFragmentManager().findFragmentByTag("dialogPayAPI"));
    }
}
