/*
 * Drives the exam-schedule lookup end to end against the in-process hospital server. `find`
 * follows the start screen's button into the patient lookup and returns the intent the lookup
 * starts. The tests then open that list, move an exam through its dialogs and check the shared
 * `HospitalServer.store()`. The list reloads on another thread, so the test polls the main looper
 * until the new date shows. The third test goes straight to the gandau hospital to check its
 * ROC-dated row and the wrong-birthday message.
 */
package tw.com.quariren.QUAVIVEL;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static tw.com.quariren.QUAVIVEL.PatientInfoMainActivityTest.enter;
import static tw.com.quariren.QUAVIVEL.PatientInfoMainActivityTest.pressAndConfirm;
import static tw.com.quariren.QUAVIVEL.PatientInfoMainActivityTest.row;
import static tw.com.quariren.QUAVIVEL.PatientInfoMainActivityTest.rows;
import static tw.com.quariren.QUAVIVEL.PatientInfoMainActivityTest.show;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import hospital.server.HospitalServer;
import hospital.server.HospitalTestRunner;
import hospital.server.Store;

import java.time.LocalDate;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The start screen's exam schedule button finds a patient's coming exams by ID and birthday; an exam moves to another slot. */
@RunWith(HospitalTestRunner.class)
public class ExamScheduleTest {
    /** Presses the start screen's exam schedule button, enters ID and birthday; returns the list it starts. */
    private static Intent find(String idNo, int year, int month, int day) {
        // `setup()` runs the activity through create, start and resume, so its views exist before
        // the button is clicked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.imageButton7).performClick();
        // The button only starts the next activity; Robolectric records that intent instead of
        // launching it, so the test builds the lookup itself from it.
        Intent examfind = shadowOf(main).getNextStartedActivity();
        assertEquals("examfind", examfind.getStringExtra("action"));
        return enter(Robolectric.buildActivity(PatientInfoMainActivity.class, examfind).setup().get(), idNo, year, month, day);
    }

    /**
     * Rows are read through `row`, so the position must already be laid out or `findViewById` is
     * called on nothing.
     */
    private static String text(QueryRegResultScrollActivity list, int position, int view) {
        return ((TextView) row(list, position).findViewById(view)).getText().toString();
    }

    @Test
    public void listsThePatientsTwoExamsAndMovesOne() throws InterruptedException {
        // `show` opens the list screen from the intent the lookup started.
        QueryRegResultScrollActivity list = show(find("A123456789", 1980, 1, 1));
        // The store seeds this patient with two exams for this list; `exams.get(0)` is the X-ray
        // in row 0 and is used below.
        assertEquals(2, rows(list).getAdapter().getItemCount());
        assertEquals("放射線部", text(list, 0, R.id.resultSectName));
        assertEquals("胸部X光", text(list, 0, R.id.resultRoom));
        assertEquals("心臟內科", text(list, 1, R.id.resultSectName));
        assertEquals("心臟超音波", text(list, 1, R.id.resultRoom));

        // reschedule the X-ray: the first free slot offered is the next weekday's morning
        pressAndConfirm(list, 0, R.id.btnCancel);
        // Item 0 is the first free slot the dialog offers.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Runs the work the pick posted, so the store holds the move and the result dialog is up
        // before the checks.
        ShadowLooper.idleMainLooper();
        Store.Exam xray = HospitalServer.store().exams.get(0);
        // The expected day is computed with the same `Store.weekday` helper and the server's zone,
        // so the checks follow the day the tests run on.
        String next = Store.weekday(LocalDate.now(Store.ZONE), 1).toString();
        assertEquals("已更改排程為 " + next + " 上午。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The store keeps date and time as digit strings, so dashes are dropped and the morning
        // slot "0830" appended: for example "2030-01-07" becomes "203001070830".
        assertEquals(next.replace("-", "") + "0830", xray.date + xray.time);
        // One reschedule counts one change.
        assertEquals(1, xray.changes);

        // the list reloads from the server with the moved date
        String day = String.valueOf(LocalDate.parse(next).getDayOfMonth());
        // The date cell shows only the day of the month. The reload answers on another thread, so
        // the loop sleeps and idles up to 200 × 25 ms (5 s) before the final check.
        for (int i = 0; i < 200 && !day.equals(text(list, 0, R.id.resultDate)); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(day, text(list, 0, R.id.resultDate));
        assertEquals("胸部X光", text(list, 0, R.id.resultRoom));
    }

    @Test
    public void theOkButtonMovesTheExamToTheSlotOfferedFirst() {
        // Same path as above, but ending on the dialog's positive button instead of a list item.
        QueryRegResultScrollActivity list = show(find("A123456789", 1980, 1, 1));
        pressAndConfirm(list, 0, R.id.btnCancel);
        // OK without picking an item takes the first offered slot, the same result as
        // `clickOnItem(0)`.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Store.Exam xray = HospitalServer.store().exams.get(0);
        assertEquals(Store.weekday(LocalDate.now(Store.ZONE), 1).toString().replace("-", "") + "0830", xray.date + xray.time);
    }

    @Test
    public void ninthHospitalListsItsExamWithTheRocDateAndTellsAWrongBirthday() {
        // With no start screen, the intent carries the hospital itself; "gandau" selects that
        // server branch.
        Intent examfind = new Intent().putExtra("hospital", "gandau").putExtra("action", "examfind");
        Intent shown = enter(Robolectric.buildActivity(PatientInfoMainActivity.class, examfind).setup().get(), "A123456789", 1980, 1, 1);
        // `exams.get(2)` is the gandau exam; its stored date is parsed with `Store.DAY` so the
        // expected row derives from it.
        LocalDate day = LocalDate.parse(HospitalServer.store().exams.get(2).date, Store.DAY);
        // The row joins its fields with commas, and the date is written as the ROC year (Gregorian
        // year minus 1911) followed by the "-MM-DD" part that `substring(4)` keeps.
        assertEquals(List.of("第九院區," + (day.getYear() - 1911) + day.toString().substring(4) + ",10:30,第二醫療大樓一樓CT室,王建國,電腦斷層,0200000002,A123456789"),
                shown.getStringArrayListExtra("ResultStringArrayList"));

        // Same ID with the birthday a day off, so the lookup finds no matching patient and shows a
        // message.
        enter(Robolectric.buildActivity(PatientInfoMainActivity.class, examfind).setup().get(), "A123456789", 1980, 1, 2);
        assertEquals("身分證號或出生日期不正確。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
