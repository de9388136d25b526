/*
 * Tests the clinic progress detail against the test store. Before each test, quavivel's first
 * doctor gets a session A today, with bookings numbered 3 and 5, the second belonging to
 * A123456789. Tests set the session's current number and then open the screen with hospital, sect,
 * name and hosparea extras, reading the first row of its list. The remaining tests build their own
 * sessions at vhct and tyvh, or set the ticket counters used for gandau.
 */
package tw.com.quariren.QUAVIVEL;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import hospital.server.HospitalServer;
import hospital.server.HospitalTestRunner;
import hospital.server.Store;

import java.time.LocalDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** A clinic's detail shows the number called now and the booked numbers that wait. */
@RunWith(HospitalTestRunner.class)
public class ProgressDetailActivityTest {
    /**
     * Today's date in the store's zone and day format, so that sessions and bookings match what
     * the store treats as today.
     */
    private final String today = LocalDate.now(Store.ZONE).format(Store.DAY);
    private Store.Session morning;

    @Before
    public void todaysMorningClinicWithTwoBookings() {
        Store.Doctor doctor = HospitalServer.store().hospital("quavivel").departments.get(0).doctors.get(0);
        // A new session added to the doctor's sessions; morning keeps the reference so each test
        // can set its called number.
        morning = new Store.Session(today, "A", 30);
        doctor.sessions.add(morning);
        HospitalServer.store().bookings.add(new Store.Booking("quavivel", "B223456789", today, "A", "MED", "01", "D001", 3));
        HospitalServer.store().bookings.add(new Store.Booking("quavivel", "A123456789", today, "A", "MED", "01", "D001", 5));
    }

    /** Opened as the list (or a push message) opens it. */
    private static ProgressDetailActivity open(String hospital, String sect, String name) {
        Intent intent = new Intent().putExtra("hospital", hospital).putExtra("sect", sect).putExtra("name", name).putExtra("hosparea", "1");
        // visible() lays out the list so that its first holder exists.
        ProgressDetailActivity activity = Robolectric.buildActivity(ProgressDetailActivity.class, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static View row(ProgressDetailActivity activity) {
        RecyclerView list = activity.findViewById(R.id.detailRecyclerView);
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    @Test
    public void detailShowsTheCalledNumberAndTheBookedPatientNext() {
        // Called number 3 is the first booking, and the next booked number above it is 5, which
        // the row shows as next.
        morning.current = 3;
        View room = row(open("quavivel", "0MED", "一般內科"));
        assertEquals("第01診間", text(room, R.id.detailRoom));
        assertEquals("林志明", text(room, R.id.detailDoctor));
        assertEquals("003", text(room, R.id.detailNowNum));
        assertEquals("看診號碼", text(room, R.id.detailNowNoTitle));
        assertEquals("005", text(room, R.id.detailNextNum)); // A123456789's number is the next one
        assertEquals("順號", text(room, R.id.detailNextNoType));
    }

    @Test
    public void clinicPastItsLastBookingShowsItHasEnded() {
        // Number 6 is past the last booking, 5, so the row shows dashes and the ended title
        // instead of a number.
        morning.current = 6;
        View room = row(open("quavivel", "0MED", "一般內科"));
        assertEquals("———", text(room, R.id.detailNowNum));
        assertEquals("結束看診", text(room, R.id.detailNowNoTitle));
    }

    @Test
    public void clinicWithNoSessionTodayShowsTheEmptyRow() {
        // This department has no session today, so the list's single row is the empty view.
        View empty = row(open("quavivel", "0OPH", "眼科"));
        assertEquals("查無資料", text(empty, R.id.emptyView));
    }

    /** The RegServices hospitals' queue lists the whole department: only the session of the sect's digit is shown. */
    @Test
    public void queueOfARegServicesHospitalKeepsOnlyTheSectsSession() {
        Store.Department medicine = HospitalServer.store().hospital("vhct").departments.get(0);
        // Sessions A and P go to two doctors of the same department. Opening sect 1MED must leave
        // one row, the P session's doctor, called at 7.
        medicine.doctors.get(0).sessions.add(new Store.Session(today, "A", 30));
        Store.Session afternoon = new Store.Session(today, "P", 30);
        afternoon.current = 7;
        medicine.doctors.get(1).sessions.add(afternoon);
        HospitalServer.store().bookings.add(new Store.Booking("vhct", "A123456789", today, "P", "MED", "02", "D002", 8));
        ProgressDetailActivity activity = open("vhct", "1MED", "一般內科");
        RecyclerView list = activity.findViewById(R.id.detailRecyclerView);
        assertEquals(1, list.getAdapter().getItemCount());
        View room = row(activity);
        assertEquals("張淑芬", text(room, R.id.detailDoctor));
        assertEquals("007", text(room, R.id.detailNowNum));
    }

    /** tyvh's call board comes as an escaped JSON array inside an XML string element. */
    @Test
    public void tyvhCallBoardIsUnwrappedAndMatchedByDepartment() {
        // The session goes to tyvh's second department, and sect 0CV must be matched to it so that
        // its room, doctor and called number 12 appear.
        Store.Session session = new Store.Session(today, "A", 30);
        session.current = 12;
        HospitalServer.store().hospital("tyvh").departments.get(1).doctors.get(0).sessions.add(session);
        HospitalServer.store().bookings.add(new Store.Booking("tyvh", "A123456789", today, "A", "CV", "03", "D003", 14));
        View room = row(open("tyvh", "0CV", "心臟內科"));
        assertEquals("第03診間", text(room, R.id.detailRoom));
        assertEquals("王建國", text(room, R.id.detailDoctor));
        assertEquals("012", text(room, R.id.detailNowNum));
    }

    /** gandau's blood-draw queue (OR1) comes from its ticket machine, not from the clinics. */
    @Test
    public void gandauBloodDrawShowsTheTicketMachine() {
        // With 12 tickets given and 9 called, 12 - 9 = 3 people are waiting, the count the row
        // shows; the called number is 9.
        HospitalServer.store().ticketsGiven = 12;
        HospitalServer.store().ticketCalled = 9;
        View counter = row(open("gandau", "OR1", "抽血叫號"));
        assertEquals("009", text(counter, R.id.detailNowNum));
        assertEquals("叫號號碼", text(counter, R.id.detailNowNoTitle));
        assertEquals("等候人數：3位", text(counter, R.id.detailDoctor));
        assertEquals("現場等候：9分鐘", text(counter, R.id.sectAddress));
    }
}
