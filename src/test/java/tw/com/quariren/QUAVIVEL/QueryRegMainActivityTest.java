/*
 * Drives the booking wizard one button at a time, under Robolectric. Each step clicks a wizard
 * button, builds the screen that the click asks for, acts on that screen, and feeds its result
 * back to the wizard. Submitting then writes bookings to the shared HospitalServer store and rows
 * to the local regresult table. Tests compare the regresult count with a count taken before they
 * start, so rows left by earlier activity do not matter. The session row indexes assume the first
 * day's list order given in the first test: morning header, morning doctor, afternoon header,
 * afternoon doctor.
 */
package tw.com.quariren.QUAVIVEL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import hospital.server.HospitalServer;
import hospital.server.HospitalTestRunner;
import hospital.server.Store;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import tw.com.quariren.QUAVIVEL.dao.DBHelper;
import tw.com.quariren.QUAVIVEL.om.QueryRegParcelable;

/** The booking wizard, from the screen MainNav opens, against the hospital server replacement. */
@RunWith(HospitalTestRunner.class)
public class QueryRegMainActivityTest {

    private static QueryRegMainActivity openWizard() {
        return openWizard("quavivel");
    }

    /**
     * Sends the "query" action with the hospital key. The wizard's later steps are all opened from
     * this activity.
     */
    private static QueryRegMainActivity openWizard(String hospital) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QueryRegMainActivity.class)
                .putExtra("action", "query").putExtra("hospital", hospital);
        return Robolectric.buildActivity(QueryRegMainActivity.class, intent).setup().get();
    }

    /** Clicks a wizard button, runs the screen it opens with {@code step}, and hands that screen's result back. */
    static <T extends Activity> void step(QueryRegMainActivity wizard, int button, Class<T> screen, java.util.function.Consumer<T> step) {
        ((Button) wizard.findViewById(button)).performClick();
        // Checks that the click started the expected screen for a result, then builds that screen
        // from the same intent the wizard sent.
        ShadowActivity.IntentForResult started = shadowOf(wizard).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, started.intent).setup().get();
        step.accept(activity);
        // Delivers the screen's result code and data to the wizard, as a real return from that
        // screen would. The idle that follows lets the wizard update its buttons.
        shadowOf(wizard).receiveResult(started.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Polls up to 200 times at 25 ms each, about five seconds in all. Each pass idles the main
        // looper so that results posted back from background work get handled. The final assertion
        // turns a timeout into a test failure instead of letting the test carry on.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Department group 0 (first visit) or 1 (return visit), 內科系, 一般內科; then the session row of the first day. */
    private static QueryRegMainActivity chooseSession(int group, int sessionRow) {
        return chooseSession(openWizard(), group, sessionRow);
    }

    private static QueryRegMainActivity chooseSession(QueryRegMainActivity wizard, int group, int sessionRow) {
        step(wizard, R.id.button, QueryMainActivity.class, departments -> {
            ExpandableListView list = departments.findViewById(R.id.queryMainListView);
            try {
                idleUntil(() -> list.getExpandableListAdapter() != null);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            list.expandGroup(group);
            // Clicks the first child of the chosen group by its flat list position, passing no
            // view. The department dialog that follows is answered with its first item.
            list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, 0)), 0);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        });
        step(wizard, R.id.button2, QueryDivDocActivity.class, sessions -> {
            RecyclerView rows = sessions.findViewById(R.id.queryMainListView);
            rows.measure(0, 0);
            // A measure and a fixed layout make the RecyclerView bind view holders. Without them,
            // findViewHolderForAdapterPosition returns null. The 4000 px height keeps row 3 on
            // screen.
            rows.layout(0, 0, 1080, 4000);
            rows.findViewHolderForAdapterPosition(sessionRow).itemView.performClick();
        });
        return wizard;
    }

    private static QueryRegMainActivity bookFirstVisit(String idNo, int sessionRow) {
        return bookFirstVisit(openWizard(), idNo, sessionRow);
    }

    private static QueryRegMainActivity bookFirstVisit(QueryRegMainActivity start, String idNo, int sessionRow) {
        // Group 0 is the first-visit department, so step 3 opens the first-visit form instead of
        // the returning patient screen.
        QueryRegMainActivity wizard = chooseSession(start, 0, sessionRow);
        step(wizard, R.id.button3, PatientInfoMaioActivity.class, form -> {
            ((EditText) form.findViewById(R.id.editTextPatientId)).setText(idNo);
            ((EditText) form.findViewById(R.id.editTextPatientName)).setText("林一");
            ((EditText) form.findViewById(R.id.editTextMobilePhone)).setText("0911222333");
            form.findViewById(R.id.buttonOK).performClick();
        });
        ((Button) wizard.findViewById(R.id.button4)).performClick();
        // Lets the submission's response be handled, so the result screen's intent has been
        // started when the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return wizard;
    }

    /** Rows in regresult. */
    private static int storedRegistrations() {
        // Try-with-resources closes the cursor. Only the row count is used.
        try (Cursor cursor = DBHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("SELECT sectCode, regNo FROM regresult", null)) {
            return cursor.getCount();
        }
    }

    /** The booking a result screen shows in its only row: section, room, doctor, number. */
    static String shownBooking(Intent result) {
        assertEquals(QueryRegResultScrollActivity.class.getName(), result.getComponent().getClassName());
        // Renders the result intent with PatientInfoMainActivityTest's helper and reads its row 0.
        View row = PatientInfoMainActivityTest.row(PatientInfoMainActivityTest.show(result), 0);
        StringBuilder shown = new StringBuilder();
        for (int id : new int[]{R.id.resultSectName, R.id.resultRoom, R.id.resultDoc, R.id.resultRegNo}) {
            shown.append(((TextView) row.findViewById(id)).getText()).append(' ');
        }
        // Trims the space appended after the last field.
        return shown.toString().trim();
    }

    @Test
    public void twoBookingsForDifferentSessionsAreStoredAndShown() {
        int stored = storedRegistrations();
        // rows of the first day: [上午診, morning doctor, 下午診, afternoon doctor]
        QueryRegMainActivity first = bookFirstVisit("C123456789", 1);
        assertEquals("一般內科 第01診間 醫師：林志明 預約號碼：1", shownBooking(shadowOf(first).getNextStartedActivity()));

        // a return visit: step 3 is the patient screen, which hands back the ID and birthday entered there
        QueryRegMainActivity second = chooseSession(1, 3);
        // A return visit, so the patient screen stands where the first-visit form would be.
        step(second, R.id.button3, PatientInfoMainActivity.class, patient -> PatientInfoMainActivityTest.enter(patient, "A123456789", 1980, 1, 1));
        ((Button) second.findViewById(R.id.button4)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("一般內科 第02診間 醫師：張淑芬 預約號碼：1", shownBooking(shadowOf(second).getNextStartedActivity()));

        // Bookings are listed in the order they were submitted, so index 0 is the morning booking
        // and index 1 the afternoon one.
        assertEquals(2, HospitalServer.store().bookings.size());
        Store.Booking morning = HospitalServer.store().bookings.get(0), afternoon = HospitalServer.store().bookings.get(1);
        assertEquals("C123456789", morning.idNo);
        assertEquals("A123456789", afternoon.idNo);
        assertEquals("A", morning.timeFlag);
        assertEquals("P", afternoon.timeFlag);
        // Only the booking made through the first-visit department is flagged as a first visit.
        assertTrue(morning.first && !afternoon.first);
        assertEquals(stored + 2, storedRegistrations());
    }

    @Test
    public void aBookingAfterTheWizardWasLeftAndReopenedIsSent() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QueryRegMainActivity.class)
                .putExtra("action", "query").putExtra("hospital", "quavivel");
        ActivityController<QueryRegMainActivity> wizard = Robolectric.buildActivity(QueryRegMainActivity.class, intent).setup();
        // Runs the wizard through a full leave-and-return cycle before booking. The submission
        // must still go out on the same activity instance afterwards.
        wizard.pause().stop().restart().start().resume();
        assertEquals("一般內科 第01診間 醫師：林志明 預約號碼：1", shownBooking(shadowOf(bookFirstVisit(wizard.get(), "C123456789", 1)).getNextStartedActivity()));
    }

    @Test
    public void anotherHospitalBooksThroughItsReservationService() {
        QueryRegMainActivity wizard = chooseSession(openWizard("vhct"), 0, 1);
        // The department button shows the registration class and the department chosen in step 1.
        assertEquals("門診掛號, 一般內科", ((Button) wizard.findViewById(R.id.button)).getText().toString());
        step(wizard, R.id.button3, PatientInfoMainActivity.class, patient -> PatientInfoMainActivityTest.enter(patient, "A123456789", 1980, 1, 1));
        ((Button) wizard.findViewById(R.id.button4)).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ArrayList<String> lines = shadowOf(wizard).getNextStartedActivity().getStringArrayListExtra("ResultStringArrayList");
        // Only the prefix is checked. The line is passed as the assertion message, so a failure
        // shows what was actually returned.
        assertTrue(lines.get(0), lines.get(0).startsWith("OK00,0MED,一般內科,01,林志明,1,19800101,"));
        Store.Booking booking = HospitalServer.store().bookings.get(0);
        assertEquals("vhct", booking.hospital);
        assertEquals("A123456789", booking.idNo);
    }

    @Test
    public void aDoctorFoundByNameLeadsToThatDoctorsSessions() {
        QueryRegMainActivity wizard = openWizard();
        step(wizard, R.id.button1, QueryMainSearchActivity.class, search -> {
            ((android.widget.SearchView) search.findViewById(R.id.queryMainSearchView)).setQuery("張淑芬", true);
            RecyclerView rows = search.findViewById(R.id.queryMainSearchListView);
            rows.measure(0, 0);
            rows.layout(0, 0, 1080, 2000);
            rows.findViewHolderForAdapterPosition(0).itemView.performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        });
        assertEquals("搜尋醫師：張淑芬", ((Button) wizard.findViewById(R.id.button1)).getText().toString());
        assertEquals("一般門診複診, 一般內科", ((Button) wizard.findViewById(R.id.button)).getText().toString());
        step(wizard, R.id.button2, QueryDivDocActivity.class, sessions -> {
            RecyclerView rows = sessions.findViewById(R.id.queryMainListView);
            rows.measure(0, 0);
            rows.layout(0, 0, 1080, 4000);
            // Row 3 is the afternoon doctor in the first day's list, and the check below expects
            // that doctor's name on the session button.
            rows.findViewHolderForAdapterPosition(3).itemView.performClick();
        });
        assertTrue(((Button) wizard.findViewById(R.id.button2)).getText().toString().contains("張淑芬"));
    }

    @Test
    public void theSessionsScreenOfADepartmentWithoutSessionsSurvivesARotation() {
        // Empties every doctor's sessions in the first department. The sessions screen is then
        // opened directly with the parcel the wizard would pass.
        HospitalServer.store().hospital("quavivel").departments.get(0).doctors.forEach(d -> d.sessions.clear());
        QueryRegParcelable reg = new QueryRegParcelable();
        reg.setSectCode("[0MED]");
        reg.setSectName("一般內科");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QueryDivDocActivity.class)
                .putExtra("QueryRegParcelable", reg).putExtra("hospital", "quavivel").putExtra("hosparea", "1");
        // recreate() destroys and rebuilds the activity, as a rotation does. The no-sessions
        // dialog must still be the latest one afterwards.
        Robolectric.buildActivity(QueryDivDocActivity.class, intent).setup().recreate();
        assertEquals("連續28天內無可看診醫師！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aSessionThatFillsUpBeforeSubmitShowsTheFullMessageAndStoresNothing() {
        int stored = storedRegistrations();
        QueryRegMainActivity wizard = chooseSession(0, 1);
        // Capacity drops to zero after the session was chosen but before submission, so only the
        // submit step sees the session as full.
        for (Store.Department d : HospitalServer.store().hospital("quavivel").departments) {
            for (Store.Doctor doctor : d.doctors) {
                doctor.sessions.forEach(s -> s.capacity = 0);
            }
        }
        step(wizard, R.id.button3, PatientInfoMaioActivity.class, form -> {
            ((EditText) form.findViewById(R.id.editTextPatientId)).setText("C123456789");
            ((EditText) form.findViewById(R.id.editTextMobilePhone)).setText("0911222333");
            form.findViewById(R.id.buttonOK).performClick();
        });
        ((Button) wizard.findViewById(R.id.button4)).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals("很抱歉！因掛號資料或系統出現額滿", shadowOf(dialog).getMessage().toString());
        assertTrue(HospitalServer.store().bookings.isEmpty());
        // A refused booking must add no local regresult row either.
        assertEquals(stored, storedRegistrations());
    }

    /** The year spinner's position of {@code year}: the patient screens list the years up to the current one. */
    private static int yearPosition(Spinner years, int year) {
        // The last spinner entry is the current year, and each earlier entry is one year back. For
        // example, with 100 entries and 1990 lying 30 years before the current year, 1990 sits at
        // 100 - 1 - 30 = 69. The year is taken in GMT+8.
        return years.getCount() - 1 - (Calendar.getInstance(TimeZone.getTimeZone("GMT+8")).get(Calendar.YEAR) - year);
    }

    @Test
    public void aFirstVisitorBornBefore1970KeepsTheBirthdayWhenTheStepReopens() {
        QueryRegMainActivity wizard = chooseSession(0, 1);
        step(wizard, R.id.button3, PatientInfoMaioActivity.class, form -> {
            ((EditText) form.findViewById(R.id.editTextPatientId)).setText("C123456789");
            ((EditText) form.findViewById(R.id.editTextMobilePhone)).setText("0911222333");
            Spinner years = form.findViewById(R.id.chineseViewY);
            years.setSelection(yearPosition(years, 1960));
            // Lets the spinner's selection listener run before OK reads the birthday.
            shadowOf(Looper.getMainLooper()).idle();
            form.findViewById(R.id.buttonOK).performClick();
        });
        ((Button) wizard.findViewById(R.id.button3)).performClick();
        Spinner years = Robolectric.buildActivity(PatientInfoMaioActivity.class, shadowOf(wizard).getNextStartedActivityForResult().intent)
                .setup().get().findViewById(R.id.chineseViewY);
        assertEquals(yearPosition(years, 1960), years.getSelectedItemPosition());
    }

    @Test
    public void aPatientBornBefore1970KeepsTheBirthdayWhenTheStepReopens() {
        QueryRegMainActivity wizard = chooseSession(1, 3);
        step(wizard, R.id.button3, PatientInfoMainActivity.class, patient -> PatientInfoMainActivityTest.enter(patient, "A123456789", 1960, 5, 10));
        ((Button) wizard.findViewById(R.id.button3)).performClick();
        Spinner years = Robolectric.buildActivity(PatientInfoMainActivity.class, shadowOf(wizard).getNextStartedActivityForResult().intent)
                .setup().get().findViewById(R.id.chineseViewY);
        assertEquals(yearPosition(years, 1960), years.getSelectedItemPosition());
    }
}
