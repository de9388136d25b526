/*
 * Drives the payment history end to end against the test store. A bill is marked paid, and the
 * patient lookup started with action paylist yields the history screen's intent, which is then
 * built and checked. The first test follows a row's print button through its confirm dialog to the
 * receipt web view and also fetches the receipt page. The second rebuilds the screen to check that
 * the row survives recreation.
 */
package tw.com.quariren.QUAVIVEL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import hospital.server.HospitalServer;
import hospital.server.HospitalTestRunner;
import hospital.server.Store;

import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import tw.com.quariren.QUAVIVEL.finance.HppPayMainActivity;
import tw.com.quariren.QUAVIVEL.rx.service.WebAsyncExecutor;

/** The drawer's "paylist" lists the payments made in the app; a payment's receipt opens in the web view. */
@RunWith(HospitalTestRunner.class)
public class HppPayMainActivityTest {
    /** The first bill, paid yesterday at 10:15. */
    private static Store.Bill paidYesterday() {
        // Mutates the shared store's first bill in place. Its paidAt is the ISO date from
        // LocalDate.toString followed by a fixed 10:15:00, and the row must echo that string
        // exactly.
        Store.Bill paid = HospitalServer.store().bills.get(0);
        paid.paid = true;
        paid.paidAt = LocalDate.now(Store.ZONE).minusDays(1) + " 10:15:00";
        return paid;
    }

    /** What the drawer's "paylist" opens for the patient. */
    private static Intent paidHistoryFor(String idNo) {
        // Goes through the lookup screen with action paylist, filling in ID and birthday and
        // pressing OK. It returns the intent that screen started, or null if it started nothing.
        return PatientInfoMainActivityTest.enter(Robolectric.buildActivity(PatientInfoMainActivity.class,
                new Intent().putExtra("hospital", "quavivel").putExtra("action", "paylist")).setup().get(), idNo, 1980, 1, 1);
    }

    @Test
    public void thePaidHistoryListsAPaymentAndOpensItsReceipt() {
        Store.Bill paid = paidYesterday();
        Intent shown = paidHistoryFor("A123456789");
        assertEquals(HppPayMainActivity.class.getName(), shown.getComponent().getClassName());

        HppPayMainActivity history = Robolectric.buildActivity(HppPayMainActivity.class, shown).setup().get();
        // Idles the main looper so that work posted during setup runs before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = history.findViewById(R.id.hppPayMainRecycleView);
        assertEquals(1, rows.getAdapter().getItemCount());
        View row = rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("訂單：F00000001，金額：570.0元，已由行動繳費完成。", ((TextView) row.findViewById(R.id.notifyMsg)).getText().toString());
        assertEquals(paid.paidAt, ((TextView) row.findViewById(R.id.notifyDate)).getText().toString());

        row.findViewById(R.id.notifyPrint).performClick();
        // Printing asks for confirmation first, and only the positive button leads on to the
        // receipt.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent receipt = shadowOf(history).getNextStartedActivity();
        String url = "https://mobile.hospital.example:6443/MobileWeb/finance/hpptcbprint?fiscid=F00000001";
        assertEquals(url, receipt.getStringExtra("urlString"));
        WebViewMainActivity page = Robolectric.buildActivity(WebViewMainActivity.class, receipt).setup().get();
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webViewhpp)).getLastLoadedUrl());
        // Fetches the receipt page directly to check that its total matches the paid amount of
        // 570.
        assertTrue(new WebAsyncExecutor().get(url).contains("合計 570 元"));
    }

    @Test
    public void thePaidHistoryStaysListedWhenTheScreenIsRecreated() {
        paidYesterday();
        Intent shown = paidHistoryFor("A123456789");
        // recreate() destroys and rebuilds the activity the way a configuration change does, so
        // the row must come back after the rebuild.
        HppPayMainActivity history = Robolectric.buildActivity(HppPayMainActivity.class, shown).setup().recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        View row = ((RecyclerView) history.findViewById(R.id.hppPayMainRecycleView)).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("訂單：F00000001，金額：570.0元，已由行動繳費完成。", ((TextView) row.findViewById(R.id.notifyMsg)).getText().toString());
    }
}
