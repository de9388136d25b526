/*
 * Checks the doctor-specialty search and the booking that follows from a doctor's page. `search`
 * opens the keyword screen from the drawer, submits a keyword and polls until the search's
 * progress dialog yields to a result list or a message. `guide` opens a doctor's page and waits
 * until its name arrives. The main test then books through the reg wizard and reads the stored
 * booking back from `HospitalServer.store()`. The last test empties a doctor's sessions so his
 * page refuses to start booking.
 */
package tw.com.quariren.QUAVIVEL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import hospital.server.HospitalServer;
import hospital.server.HospitalTestRunner;
import hospital.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import tw.com.quariren.QUAVIVEL.om.QueryRegParcelable;

/** A specialty keyword lists the doctors that have it, and a doctor's page opens booking with that doctor. */
@RunWith(HospitalTestRunner.class)
public class ExpertKeywordMainActivityTest {
    /** From the start screen's drawer item 醫師專長查詢, searches a keyword. */
    private static ExpertKeywordMainActivity search(String keyword) throws InterruptedException {
        // A fresh start screen each time, so the drawer's menu item starts exactly one activity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_expertise, 0);
        // The drawer item only records its intent; the keyword screen is built from it so it gets
        // the same extras.
        Intent intent = shadowOf(main).getNextStartedActivity();
        // `visible()` attaches the views to a window, so the list lays out its rows and
        // `findViewHolderForAdapterPosition` can return them.
        ExpertKeywordMainActivity activity = Robolectric.buildActivity(ExpertKeywordMainActivity.class, intent).setup().visible().get();
        RecyclerView list = activity.findViewById(R.id.keywordListRecycleView);
        // Before any search, the list holds the topics adapter, one row per department.
        assertEquals(4, list.getAdapter().getItemCount()); // the keyword topics, one per department
        ((SearchView) activity.findViewById(R.id.queryMainSearchView)).setQuery(keyword, true);
        // until the search's progress dialog gives way to the list or to a message
        for (int i = 0; i < 200 && !(list.getAdapter() instanceof ExpertKeywordMainActivity.SearchRecycleAdapter)
                && ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog; i++) {
            // Loops at most 200 × 50 ms (10 s), stopping when the adapter becomes
            // `SearchRecycleAdapter` or the latest dialog is no longer a `ProgressDialog`. It
            // asserts nothing, so each caller checks which of the two it got.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    /**
     * Opens a doctor's page from the intent the list would send.
     */
    private static ExpertKeywordResultActivity guide(Intent intent) throws InterruptedException {
        ExpertKeywordResultActivity result = Robolectric.buildActivity(ExpertKeywordResultActivity.class, intent).setup().get();
        TextView name = result.findViewById(R.id.docName);
        // An empty name means the page's answer has not come back yet; the loop idles the main
        // looper until it fills in or 10 s pass.
        for (int i = 0; i < 200 && name.getText().length() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result;
    }

    /**
     * Only rows already laid out have a view holder; the two-row search results fit on screen, so
     * rows 0 and 1 are found.
     */
    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void aKeywordListsItsDoctorsAndOneIsBookedFromHisPage() throws InterruptedException {
        ExpertKeywordMainActivity activity = search("高血壓");
        RecyclerView list = activity.findViewById(R.id.keywordListRecycleView);
        // Two doctors list this keyword; row 1 is 王建國 of 心臟內科, the doctor booked below.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("林志明 醫師", text(list, 0, R.id.resultDoc));
        assertEquals("心臟內科", text(list, 1, R.id.docDept));
        assertEquals("王建國 醫師", text(list, 1, R.id.resultDoc));

        // Clicking the row starts the doctor's page; its intent is read back and then built by
        // `guide`.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent guide = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExpertKeywordResultActivity.class.getName(), guide.getComponent().getClassName());
        ExpertKeywordResultActivity result = guide(guide);
        assertEquals("高血壓、心律不整", ((TextView) result.findViewById(R.id.docExpert)).getText().toString());

        // The page's booking button starts the reg screen with the doctor packed in a
        // `QueryRegParcelable`.
        result.findViewById(R.id.BtnRegInDoc).performClick();
        Intent booking = shadowOf(result).getNextStartedActivity();
        assertEquals(QueryRegMainActivity.class.getName(), booking.getComponent().getClassName());
        QueryRegParcelable doctor = booking.getParcelableExtra("QueryRegParcelable");
        assertEquals("D003", doctor.getDocId());
        assertEquals("王建國", doctor.getDoctor());
        assertEquals("一般門診複診", doctor.getRegClassName());

        // 確認送出 with a return patient: the booking is stored and shown
        QueryRegMainActivity wizard = Robolectric.buildActivity(QueryRegMainActivity.class, booking).setup().get();
        // `step` presses `button3`, expects the patient lookup to be started and answers it with
        // B223456789's ID and birthday, which makes this a return patient.
        QueryRegMainActivityTest.step(wizard, R.id.button3, PatientInfoMainActivity.class,
                patient -> PatientInfoMainActivityTest.enter(patient, "B223456789", 1990, 2, 15));
        ((Button) wizard.findViewById(R.id.button4)).performClick();
        // Lets the submission's callbacks run so the booking is in the store and the result screen
        // has been started.
        shadowOf(Looper.getMainLooper()).idle();
        Store.Booking stored = HospitalServer.store().bookings.get(0);
        // The booking is joined field by field; its date must equal the session date the parcel
        // carried.
        assertEquals("B223456789 D003 CV " + doctor.getRegStrDate(), stored.idNo + " " + stored.doctorId + " " + stored.section + " " + stored.date);
        // This is the store's first booking, so its number is 1.
        assertEquals("心臟內科 第03診間 醫師：王建國 預約號碼：1", QueryRegMainActivityTest.shownBooking(shadowOf(wizard).getNextStartedActivity()));
    }

    @Test
    public void aKeywordWithNoDoctorShowsTheNoMatchMessage() throws InterruptedException {
        // No doctor has this keyword, so the loop ends on the message dialog instead of a result
        // list.
        search("牙周病");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("牙周病很抱歉！查無此關鍵字關聯醫師！", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void aDoctorWithNoPlacesLeftCannotBeBookedFromHisPage() throws InterruptedException {
        // Every session of this doctor gets capacity 0, so none has a place left.
        for (Store.Session session : HospitalServer.store().hospital("quavivel").departments.get(1).doctors.get(0).sessions) {
            session.capacity = 0;
        }
        // The intent is built by hand with the extras the result list sends, so the page opens
        // without a search.
        Intent intent = new Intent().putExtra("hospital", "quavivel").putExtra("docDept", "心臟內科")
                .putExtra("guideUrl", "expertguide?doc=D003").putExtra("docName", "王建國"); // as the list sends it
        ExpertKeywordResultActivity result = guide(intent);
        assertEquals("王建國 醫師", ((TextView) result.findViewById(R.id.docName)).getText().toString());
        result.findViewById(R.id.BtnRegInDoc).performClick();
        // No activity was started, so booking is refused for a doctor with no places.
        assertNull(shadowOf(result).getNextStartedActivity());
    }
}
