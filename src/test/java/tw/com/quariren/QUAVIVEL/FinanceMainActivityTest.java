/*
 * Checks the unpaid-bill lookup and the bills screen against the in-process server. `bill` adds an
 * unpaid bill for A123456789 to the shared store, and `ask` runs the lookup as the drawer's "bill"
 * item does. `assertListed` opens the screen from the lookup's intent and compares each row's
 * label and amount and the total. The tests cover the main hospital, a barcode scan, a patient
 * with nothing to pay, and two branches that answer over SOAP and JSON with different date
 * windows.
 */
package tw.com.quariren.QUAVIVEL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import hospital.server.HospitalServer;
import hospital.server.HospitalTestRunner;
import hospital.server.Store;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import tw.com.quariren.QUAVIVEL.finance.FinanceMainActivity;

/** The drawer's "bill" looks up a patient's unpaid bills; the bills screen lists them with their amounts. */
@RunWith(HospitalTestRunner.class)
public class FinanceMainActivityTest {
    /**
     * The bill's amount is the sum of its two items, e.g. 150 + 200 listed as 350.
     */
    private static Store.Bill bill(String hospital, String fiscid, String section, LocalDate date, int fee, int copay) {
        // Dates are stored in the `Store.DAY` format the server compares against.
        Store.Bill bill = new Store.Bill(hospital, "A123456789", fiscid, 1, section, date.format(Store.DAY));
        bill.items.put("掛號費", fee);
        bill.items.put("部分負擔", copay);
        // Added to the shared store, which is where the server reads bills from.
        HospitalServer.store().bills.add(bill);
        return bill;
    }

    /** Asks as the drawer item does (action bill) with A123456789's ID and birthday; returns the screen it starts. */
    private static Intent ask(String hospital) {
        // The lookup returns the intent it starts, or null when it shows a message instead.
        return PatientInfoMainActivityTest.enter(Robolectric.buildActivity(PatientInfoMainActivity.class,
                new Intent().putExtra("hospital", hospital).putExtra("action", "bill")).setup().get(), "A123456789", 1980, 1, 1);
    }

    /**
     * Off-screen rows have no view holder, so the list scrolls to the position and idles to lay it
     * out first.
     */
    private static View row(RecyclerView rows, int position) {
        rows.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Shows the bills screen and checks it lists the bills (name and amount) and their total. */
    private static RecyclerView assertListed(Intent shown, String total, String... bills) {
        assertEquals(FinanceMainActivity.class.getName(), shown.getComponent().getClassName());
        // Built from the lookup's own intent, so the screen gets the bill data the server sent.
        FinanceMainActivity screen = Robolectric.buildActivity(FinanceMainActivity.class, shown).setup().get();
        // Idles so the screen's posted work has run before the rows are counted.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = screen.findViewById(R.id.financeRecycleView);
        assertEquals(bills.length, rows.getAdapter().getItemCount());
        for (int i = 0; i < bills.length; i++) {
            // Each row is checked as "checkbox label amount", e.g. "心臟內科(CV) 350".
            assertEquals(bills[i], ((CheckBox) row(rows, i).findViewById(R.id.checkBoxfinancemain)).getText() + " " + text(row(rows, i), R.id.financemainamount));
        }
        assertEquals(total, ((TextView) screen.findViewById(R.id.textViewAmount)).getText().toString());
        return rows;
    }

    @Test
    public void aPatientsTwoUnpaidBillsAreListedWithTheirAmounts() {
        bill("quavivel", "F00000003", "CV", LocalDate.now(Store.ZONE).minusDays(5), 150, 200);
        // The seeded MED bill of 570 plus the CV bill of 150 + 200 = 350 gives the 920 total.
        RecyclerView rows = assertListed(ask("quavivel"), "920 元", "一般內科(MED) 570", "心臟內科(CV) 350");

        ((ViewGroup) row(rows, 1).findViewById(R.id.financeBilSwipebottomLinearLayout)).getChildAt(0).performClick();
        AlertDialog details = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("心臟內科(CV)費用明細", shadowOf(details).getTitle().toString());
        // The CV bill has two items, so the details list has two rows.
        assertEquals(2, ((RecyclerView) details.findViewById(R.id.financeDetailRecyclerview)).getAdapter().getItemCount());
    }

    @Test
    public void theKioskSlipsBarcodeFindsItsBill() {
        bill("quavivel", "F00000003", "CV", LocalDate.now(Store.ZONE).minusDays(5), 150, 200);
        PatientInfoMainActivity activity = Robolectric.buildActivity(PatientInfoMainActivity.class,
                new Intent().putExtra("hospital", "quavivel").putExtra("action", "bill")).setup().get();
        // The floating button starts the barcode scanner, marked with `requestSYSTEM` "bill".
        activity.findViewById(R.id.fab).performClick();
        Intent scan = shadowOf(activity).getNextStartedActivity();
        assertEquals("bill", scan.getStringExtra("requestSYSTEM"));
        // the scanner (ScanBarCodeMainActivity) answers the slip's code: the section, then the chart number
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putStringArrayListExtra("barcodes", new ArrayList<>(List.of("MED1234567"))));
        // Idles so the result is handled and the bills screen is started.
        shadowOf(Looper.getMainLooper()).idle();
        // Only the MED bill matches the slip, so the CV bill added above is not listed.
        assertListed(shadowOf(activity).getNextStartedActivity(), "570 元", "一般內科(MED) 570");
    }

    @Test
    public void aPatientWithNoUnpaidBillIsToldSo() {
        // Marks the seeded bill paid, leaving the patient with nothing unpaid.
        HospitalServer.store().bills.get(0).paid = true;
        // No screen is started; the lookup shows a message instead.
        assertNull(ask("quavivel"));
        assertEquals("查無您的應繳費用。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void theKioskServiceAnswersABranchsBillsOverSoap() {
        bill("vhct", "V0001", "MED", LocalDate.now(Store.ZONE).minusDays(3), 150, 420);
        bill("vhct", "V0002", "OPH", LocalDate.now(Store.ZONE).minusDays(10), 100, 250);
        // This bill falls outside the 30-day window, so only the first two (570 and 350, total
        // 920) are listed.
        bill("vhct", "V0003", "SUR", LocalDate.now(Store.ZONE).minusDays(40), 100, 900); // older than the 30 days asked for
        assertListed(ask("vhct"), "920 元", "一般內科(一般內科) 570", "眼科(眼科) 350");
    }

    @Test
    public void gandauAnswersTodaysBillsInJson() {
        // The app asks for the device's day, so these dates use the default zone, not
        // `Store.ZONE`.
        LocalDate today = LocalDate.now(); // the app asks for the device's day
        bill("gandau", "G0001", "MED", today, 150, 420);
        bill("gandau", "G0002", "OPH", today, 100, 250);
        // Yesterday's bill is left out because gandau returns today's bills only.
        bill("gandau", "G0003", "SUR", today.minusDays(1), 100, 900); // gandau asks for today's bills only
        assertListed(ask("gandau"), "920 元", "一般內科(一般內科) 570", "眼科(眼科) 350");
    }

    @Test
    public void gandauHandsOnThePatientsIdNumberAndGender() {
        bill("gandau", "G0001", "MED", LocalDate.now(), 150, 420);
        Intent shown = ask("gandau");
        // gandau's lookup passes the ID and gender on to the bills screen.
        assertEquals("A123456789", shown.getStringExtra("idNo"));
        assertEquals("男", shown.getStringExtra("gender"));
    }
}
