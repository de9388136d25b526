/*
 * Checks paying a bill by card through FISC or the hospital's TCB card API, and by bank-account
 * debit. `bills` runs the lookup and opens the bills screen, and `payByCard` fills the card form
 * and answers the save-card question. The answer comes back on other threads, so `await` idles the
 * main looper until a page, a new dialog or a store change appears. The shared store's
 * `approvePayments` flag decides approval; left unset, payments are declined. `careBill` adds a
 * kind-7 bill and marks the outpatient bill paid, which sends payment down the FISC path. Cards
 * kept by a payment land in the app database's `ecpgCard` table and refill later forms.
 */
package tw.com.quariren.QUAVIVEL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.navigation.NavigationView;

import hospital.server.HospitalServer;
import hospital.server.HospitalTestRunner;
import hospital.server.Store;

import java.time.LocalDate;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;

import tw.com.quariren.QUAVIVEL.dao.DBHelper;
import tw.com.quariren.QUAVIVEL.finance.FinanceMainActivity;
import tw.com.quariren.QUAVIVEL.finance.FinanceTCBActivity;

/** A bill paid by card through FISC (3-D Secure page) or the hospital's TCB card API, or by bank-account debit. */
@RunWith(HospitalTestRunner.class)
public class FiscTcbPaymentTest {

    /** Idles the main looper until the payment's answer, which comes back on other threads, is there. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Polls at most 200 × 50 ms (10 s), then fails with "no answer" if the condition never
        // held.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("no answer", done.getAsBoolean());
    }

    /** The patient's bills screen, as the drawer's "bill" looks them up. */
    static FinanceMainActivity bills(String idNo, int year, int month, int day) {
        // The lookup's started intent carries the bill data the bills screen needs.
        Intent shown = PatientInfoMainActivityTest.enter(Robolectric.buildActivity(PatientInfoMainActivity.class,
                new Intent().putExtra("hospital", "quavivel").putExtra("action", "bill")).setup().get(), idNo, year, month, day);
        return Robolectric.buildActivity(FinanceMainActivity.class, shown).setup().get();
    }

    /** Pays by card from the bills screen: fills the card form and answers the save-card question. */
    static AlertDialog payByCard(FinanceMainActivity screen, int saveCard) {
        // The latest dialog is saved first so the save-card question can be told apart from a
        // dialog already shown.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // Opens the card form; idling lets it show before the fields are filled.
        screen.findViewById(R.id.buttonhpp).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) screen.findViewById(R.id.editTextCardId)).setText("4311950000000001");
        ((EditText) screen.findViewById(R.id.editTextExpiredMM)).setText("12");
        ((EditText) screen.findViewById(R.id.editTextExpiredYY)).setText("30");
        ((EditText) screen.findViewById(R.id.editTextCvv)).setText("123");
        // Submitting asks whether to keep the card; `saveCard` is the button that answers it,
        // positive to keep and negative not to.
        screen.findViewById(R.id.buttonEcpgSubmit).performClick();
        AlertDialog saveQuestion = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(saveQuestion != before);
        saveQuestion.getButton(saveCard).performClick();
        // Idles so the payment request is sent once the question is answered.
        shadowOf(Looper.getMainLooper()).idle();
        return saveQuestion;
    }

    /**
     * Joins title and message as "title/message", the form the assertions compare.
     */
    private static String title(AlertDialog dialog) {
        return shadowOf(dialog).getTitle() + "/" + shadowOf(dialog).getMessage();
    }

    /** A long-term care bill (bilType 7), which FISC takes; the patient's outpatient bill is paid already. */
    private static Store.Bill careBill() {
        // The outpatient bill is marked paid so this care bill is the only one listed and is paid
        // through FISC.
        HospitalServer.store().bills.get(0).paid = true;
        Store.Bill bill = new Store.Bill("quavivel", "A123456789", "F00000007", 7, "MED", LocalDate.now(Store.ZONE).minusDays(3).format(Store.DAY));
        bill.items.put("照護費", 2400);
        HospitalServer.store().bills.add(bill);
        return bill;
    }

    @Test
    public void fiscApprovesShowsItsPageKeepsTheCardAndTheBillIsPaid() throws Exception {
        // Without this flag the server declines, as the decline tests below show.
        HospitalServer.store().approvePayments = true;
        Store.Bill bill = careBill();
        FinanceMainActivity screen = bills("A123456789", 1980, 1, 1);
        payByCard(screen, DialogInterface.BUTTON_POSITIVE);
        WebView page = screen.findViewById(R.id.webview3d);
        // FISC answers with a 3-D Secure page loaded into the WebView; its arrival ends the wait.
        await(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        // The page echoes the card and its expiry, with the year "30" shown as 2030 and the month
        // as 12.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("卡號 4311950000000001，有效期限 2030 年 12 月"));
        assertTrue(bill.paid);
        // Answering positive to the save question keeps one card row.
        assertEquals(1, DatabaseUtils.queryNumEntries(DBHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase(), "ecpgCard"));
    }

    /** The card a FISC payment kept fills the next FISC card form, with the stored-card button shown. */
    @Test
    public void theCardAFiscPaymentKeptFillsTheNextFiscForm() throws Exception {
        HospitalServer.store().approvePayments = true;
        careBill();
        FinanceMainActivity first = bills("A123456789", 1980, 1, 1);
        payByCard(first, DialogInterface.BUTTON_POSITIVE);
        WebView page = first.findViewById(R.id.webview3d);
        await(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        // A second kind-7 bill also goes through FISC, so the form is FISC's and is filled from
        // the kept card.
        FinanceMainActivity again = nextCardForm("F00000008", 7, "照護費", 1200);
        assertEquals("4311950000000001", ((EditText) again.findViewById(R.id.editTextCardId)).getText().toString());
        assertEquals(View.VISIBLE, again.findViewById(R.id.buttonShowStoredCard).getVisibility());
    }

    @Test
    public void fiscDeclinesWithItsCodeAndTheBillStaysUnpaid() throws Exception {
        Store.Bill bill = careBill();
        AlertDialog question = payByCard(bills("A123456789", 1980, 1, 1), DialogInterface.BUTTON_NEGATIVE);
        // The decline shows as a new dialog, so the wait is for one other than the save question.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != question);
        // The FISC decline reports its code and the card issuer's refusal; the title carries the
        // code.
        assertEquals("行動繳費結果：RC06/發卡行拒絕", title(ShadowAlertDialog.getLatestAlertDialog()));
        assertFalse(bill.paid);
    }

    @Test
    public void theTcbCardPaymentIsApprovedAndTheBillIsPaid() throws Exception {
        HospitalServer.store().approvePayments = true;
        // With the outpatient bill unpaid, payment goes through the TCB card API instead of FISC.
        AlertDialog question = payByCard(bills("A123456789", 1980, 1, 1), DialogInterface.BUTTON_NEGATIVE);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != question);
        assertEquals("行動繳費結果：0000/繳費成功！", title(ShadowAlertDialog.getLatestAlertDialog()));
        assertTrue(HospitalServer.store().bills.get(0).paid);
    }

    @Test
    public void theTcbCardPaymentIsDeclinedWithItsCodesMessage() throws Exception {
        AlertDialog question = payByCard(bills("A123456789", 1980, 1, 1), DialogInterface.BUTTON_NEGATIVE);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != question);
        // TCB words the same code's message with a "繳費失敗：" prefix.
        assertEquals("行動繳費結果：RC06/繳費失敗：發卡行拒絕", title(ShadowAlertDialog.getLatestAlertDialog()));
        assertFalse(HospitalServer.store().bills.get(0).paid);
    }

    /** A's next unpaid bill, looked up and opened in the card form. */
    private static FinanceMainActivity nextCardForm(String caseNo, int kind, String item, int amount) {
        // Dated yesterday in the server's zone so the lookup lists it.
        Store.Bill next = new Store.Bill("quavivel", "A123456789", caseNo, kind, "MED", LocalDate.now(Store.ZONE).minusDays(1).format(Store.DAY));
        next.items.put(item, amount);
        HospitalServer.store().bills.add(next);
        FinanceMainActivity again = bills("A123456789", 1980, 1, 1);
        // Opens the card form without filling it, so the fields show only what was kept.
        again.findViewById(R.id.buttonhpp).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return again;
    }

    /** The card a TCB card payment kept fills the next TCB card form. */
    @Test
    public void theCardATcbPaymentKeptFillsTheNextTcbForm() throws Exception {
        HospitalServer.store().approvePayments = true;
        AlertDialog question = payByCard(bills("A123456789", 1980, 1, 1), DialogInterface.BUTTON_POSITIVE);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != question);
        // A kind-1 bill, so the form is TCB's and shows the card the TCB payment kept.
        FinanceMainActivity again = nextCardForm("F00000009", 1, "掛號費", 150);
        assertEquals("4311950000000001", ((EditText) again.findViewById(R.id.editTextCardId)).getText().toString());
    }

    /** The bank debit screen for B223456789's inpatient bill, with what the bills screen's (hidden) transfer button gives it. */
    private static Intent bankDebit() {
        // The bills screen's own intent supplies the amount and the JSON that the debit screen is
        // given.
        Intent bill = bills("B223456789", 1990, 2, 15).getIntent();
        return new Intent(RuntimeEnvironment.getApplication(), FinanceTCBActivity.class).putExtra("hospital", "quavivel")
                .putExtra("idNo", "B223456789").putExtra("amount", bill.getIntExtra("amount", 0)).putExtra("json", bill.getStringExtra("json"));
    }

    private static FinanceTCBActivity show(Intent bankDebit) {
        return Robolectric.buildActivity(FinanceTCBActivity.class, bankDebit).setup().get();
    }

    /**
     * Picks the bank at spinner position 7, enters the account and sets whether to remember them,
     * then sends and returns the resulting dialog's "title/message".
     */
    private static String debit(FinanceTCBActivity debit, boolean remember) {
        ((Spinner) debit.findViewById(R.id.spinnerBank)).setSelection(7);
        ((EditText) debit.findViewById(R.id.editTextAcct)).setText("12345678901234");
        ((Switch) debit.findViewById(R.id.tcbSwitchRemember)).setChecked(remember);
        debit.findViewById(R.id.buttonbank).performClick();
        return title(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aBankDebitPaysTheBillAndTheBankAndAccountAreRemembered() {
        HospitalServer.store().approvePayments = true;
        Intent bankDebit = bankDebit();
        // The amount in the message, 15850, is the one passed from the bills screen's intent.
        assertEquals("繳費完成/轉帳繳費已完成，已自 012 帳號 12345678901234 扣款 15850 元。", debit(show(bankDebit), true));
        // `bills.get(1)` is B223456789's inpatient bill.
        assertTrue(HospitalServer.store().bills.get(1).paid);

        // Reopened with the same intent, the screen restores the remembered bank position and
        // account.
        FinanceTCBActivity again = show(bankDebit);
        assertEquals(7, ((Spinner) again.findViewById(R.id.spinnerBank)).getSelectedItemPosition());
        assertEquals("12345678901234", ((EditText) again.findViewById(R.id.editTextAcct)).getText().toString());
    }

    @Test
    public void aBankDebitAfterTheScreenWasLeftAndReopenedIsSent() {
        HospitalServer.store().approvePayments = true;
        ActivityController<FinanceTCBActivity> screen = Robolectric.buildActivity(FinanceTCBActivity.class, bankDebit()).setup();
        // A full pause-stop-restart cycle before sending; the debit must still go out after it.
        screen.pause().stop().restart().start().resume();
        // `remember` is false here, so the screen still sends the debit without keeping the bank
        // and account.
        assertEquals("繳費完成/轉帳繳費已完成，已自 012 帳號 12345678901234 扣款 15850 元。", debit(screen.get(), false));
        assertTrue(HospitalServer.store().bills.get(1).paid);
    }

    @Test
    public void aDeclinedBankDebitLeavesTheBillUnpaid() {
        // Without `approvePayments` the server declines with this message, and the bill stays
        // unpaid.
        assertEquals("繳費失敗/系統異常，餘額不足。", debit(show(bankDebit()), false));
        assertFalse(HospitalServer.store().bills.get(1).paid);
    }

    /**
     * From the program's start: the TCB form's stored cards hold the card its payment kept (picked, it stays in the
     * form; removed, it leaves the form and the table); the bill lookup's stored cards show the card a FISC payment keeps.
     */
    @Test
    public void cardsKeptByPaymentsArePickedAndRemovedInTheTcbFormAndListedOnTheLookup() throws Exception {
        HospitalServer.store().approvePayments = true;
        // Starts from the launcher intent, as the device would open the program.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName())).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.financeInfo, 0);
        // The drawer item's started intent opens the bill lookup, which is reused for both
        // payments below.
        PatientInfoMainActivity lookup = Robolectric.buildActivity(PatientInfoMainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        FinanceMainActivity tcb = Robolectric.buildActivity(FinanceMainActivity.class, PatientInfoMainActivityTest.enter(lookup, "A123456789", 1980, 1, 1)).setup().get();
        AlertDialog question = payByCard(tcb, DialogInterface.BUTTON_POSITIVE);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != question);
        assertEquals("行動繳費結果：0000/繳費成功！", title(ShadowAlertDialog.getLatestAlertDialog()));
        // Cancels every shown dialog so the form is reachable again.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            shown.cancel(); // back, past the answer and the progress dialog
        }
        View storedCards = tcb.findViewById(R.id.buttonShowStoredCard);
        storedCards.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The stored-cards dialog is found by its fragment tag; its first row is the kept card.
        CardPaymentTest.firstRow((DialogFragment) tcb.getSupportFragmentManager().findFragmentByTag("dialogPayAPI")).performClick();
        // Picking a card asks for biometric confirmation; a successful one fills the form.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        shadowOf(Looper.getMainLooper()).idle();
        EditText cardId = tcb.findViewById(R.id.editTextCardId);
        assertEquals("4311950000000001", cardId.getText().toString());

        storedCards.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The row's `btnNotify` asks to remove the card, and the positive button confirms it.
        CardPaymentTest.firstRow((DialogFragment) tcb.getSupportFragmentManager().findFragmentByTag("dialogPayAPI")).findViewById(R.id.btnNotify).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Removing the card clears the form, hides the stored-card button and deletes its table
        // row.
        assertEquals("", cardId.getText().toString());
        assertEquals(View.GONE, storedCards.getVisibility());
        assertEquals(0, DatabaseUtils.queryNumEntries(DBHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase(), "ecpgCard"));

        // The care bill makes the next payment go through FISC.
        careBill();
        FinanceMainActivity fisc = Robolectric.buildActivity(FinanceMainActivity.class, PatientInfoMainActivityTest.enter(lookup, "A123456789", 1980, 1, 1)).setup().get();
        payByCard(fisc, DialogInterface.BUTTON_POSITIVE);
        WebView page = fisc.findViewById(R.id.webview3d);
        await(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        // The lookup's stored-cards list shows the card the FISC payment kept.
        View row = CardPaymentTest.firstRow(CardPaymentTest.storedCards(lookup));
        // The listed title masks the number, keeping only its first four digits.
        assertEquals("4311..........", ((TextView) row.findViewById(R.id.financeCardInfoTitle)).getText().toString());
    }
}
