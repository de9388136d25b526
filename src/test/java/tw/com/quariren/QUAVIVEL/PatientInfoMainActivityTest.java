/*
 * Tests the appointment lookup against the test store. book adds bookings to the store, and find
 * opens the lookup with action find. enter types the ID, picks the birthday in three spinners and
 * presses OK, returning the started intent or null. show, rows, row and pressAndConfirm build and
 * drive the result list, and other tests in the package reuse them. Every screen step is followed
 * by idling the main looper, so answers and dialog callbacks have run before anything is asserted.
 */
package tw.com.quariren.QUAVIVEL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import gov.quavivel.util.KeyHelper;

import hospital.server.HospitalServer;
import hospital.server.HospitalTestRunner;
import hospital.server.Store;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Base64;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import tw.com.quariren.QUAVIVEL.dao.DBHelper;

/** The drawer's "find" looks up a patient's appointments; the list cancels one or switches its arrival pushes. */
@RunWith(HospitalTestRunner.class)
public class PatientInfoMainActivityTest {
    /** A booking as the booking endpoints store it: the first session of a department's doctor. */
    static Store.Booking book(String hospital, String idNo, int department, int doctor) {
        // Takes the chosen doctor's first session and always books number 3. The booking returned
        // is the same object kept in the store, so tests can flip its fields or look for it later.
        Store.Department d = HospitalServer.store().hospital(hospital).departments.get(department);
        Store.Doctor doc = d.doctors.get(doctor);
        Store.Session session = doc.sessions.get(0);
        Store.Booking booking = new Store.Booking(hospital, idNo, session.date, session.timeFlag, d.code, doc.room, doc.id, 3);
        HospitalServer.store().bookings.add(booking);
        return booking;
    }

    private static void select(PatientInfoMainActivity activity, int spinner, int position) {
        ((Spinner) activity.findViewById(spinner)).setSelection(position);
        // Idles after each selection so that any listener it triggers has run before the next
        // spinner is set.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the lookup as the drawer does, enters ID and birthday, presses OK; returns the screen it starts. */
    private static Intent find(String hospital, String idNo, int year, int month, int day) {
        return enter(Robolectric.buildActivity(PatientInfoMainActivity.class,
                new Intent().putExtra("hospital", hospital).putExtra("action", "find")).setup().get(), idNo, year, month, day);
    }

    static Intent enter(PatientInfoMainActivity activity, String idNo, int year, int month, int day) {
        ((AutoCompleteTextView) activity.findViewById(R.id.editTextPatientId)).setText(idNo);
        Spinner years = activity.findViewById(R.id.chineseViewY);
        // Year entries count back from the current year in GMT+8, ending at the list's end. With
        // 120 entries and a birth year 45 years back, the index is 120 - 1 - 45 = 74.
        select(activity, R.id.chineseViewY, years.getCount() - 1 - (Calendar.getInstance(TimeZone.getTimeZone("GMT+8")).get(Calendar.YEAR) - year));
        // The month and day spinners are zero-based, so month 1 is index 0.
        select(activity, R.id.chineseViewM, month - 1);
        select(activity, R.id.chineseViewD, day - 1);
        activity.findViewById(R.id.buttonOK).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when OK starts nothing, as when a dialog is shown instead.
        return shadowOf(activity).getNextStartedActivity();
    }

    static QueryRegResultScrollActivity show(Intent intent) {
        QueryRegResultScrollActivity list = Robolectric.buildActivity(QueryRegResultScrollActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    static RecyclerView rows(QueryRegResultScrollActivity list) {
        return list.findViewById(R.id.regReultscrollRecycleView);
    }

    static View row(QueryRegResultScrollActivity list, int position) {
        // Scrolls first so that a row beyond the visible ones is laid out and has a holder.
        rows(list).scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return rows(list).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Presses a row's button and confirms the dialog it asks. */
    static void pressAndConfirm(QueryRegResultScrollActivity list, int position, int button) {
        row(list, position).findViewById(button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void findsThePatientsBookingsAndSwitchesOnArrivalPushes() {
        Store.Booking first = book("quavivel", "A123456789", 0, 0);
        Store.Booking second = book("quavivel", "A123456789", 1, 1);
        // This is another patient's booking and must not be listed, so two lines come back for
        // A123456789.
        book("quavivel", "B223456789", 2, 0);

        Intent shown = find("quavivel", "A123456789", 1980, 1, 1);
        assertEquals("find", shown.getStringExtra("action"));
        List<String> lines = shown.getStringArrayListExtra("ResultStringArrayList");
        assertEquals(2, lines.size());
        QueryRegResultScrollActivity list = show(shown);
        assertEquals(2, rows(list).getAdapter().getItemCount());
        Store.Hospital h = HospitalServer.store().hospital("quavivel");
        assertEquals(h.departments.get(0).name, ((TextView) row(list, 0).findViewById(R.id.resultSectName)).getText().toString());
        assertEquals(h.departments.get(1).name, ((TextView) row(list, 1).findViewById(R.id.resultSectName)).getText().toString());
        assertEquals("預約號碼：3", ((TextView) row(list, 0).findViewById(R.id.resultRegNo)).getText().toString());

        // Switching pushes on for row 1 sets only the second booking's push flag in the store.
        pressAndConfirm(list, 1, R.id.btnGcm);
        assertTrue(second.push);
        assertFalse(first.push);

        pressAndConfirm(list, 0, R.id.btnCalendar);
        Intent event = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, event.getAction());
        // Compares in whole minutes: the event must start at 8:30 in Store.ZONE on the first
        // booking's date, whatever its seconds and milliseconds.
        assertEquals(LocalDate.parse(first.date, Store.DAY).atTime(8, 30).atZone(Store.ZONE).toInstant().toEpochMilli() / 60000,
                event.getLongExtra("beginTime", 0) / 60000);
    }

    @Test
    public void cancellingOneLeavesTheOther() {
        Store.Booking first = book("quavivel", "A123456789", 0, 0);
        Store.Booking second = book("quavivel", "A123456789", 1, 1);
        QueryRegResultScrollActivity list = show(find("quavivel", "A123456789", 1980, 1, 1));

        // Cancelling row 0 removes the first booking from the store, leaving exactly the second,
        // and the list drops to one row.
        pressAndConfirm(list, 0, R.id.btnCancel);
        assertEquals(List.of(second), HospitalServer.store().bookings);
        assertEquals(1, rows(list).getAdapter().getItemCount());
        assertFalse(HospitalServer.store().bookings.contains(first));
    }

    @Test
    public void aWrongBirthdayIsToldThereAreNoRecords() {
        book("quavivel", "A123456789", 0, 0);
        // A birthday that is off by one day finds nothing: no screen is started, and a dialog
        // shows instead.
        assertNull(find("quavivel", "A123456789", 1980, 1, 2));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("查無任何掛號紀錄。", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void aFirstVisitIsFoundAndCancelled() {
        Store.Booking booking = book("quavivel", "C123456789", 0, 1);
        // As a first visit, its line must carry the first-visit text the assertion below looks
        // for.
        booking.first = true;
        Intent shown = find("quavivel", "C123456789", 1995, 5, 5);
        assertTrue(shown.getStringArrayListExtra("ResultStringArrayList").get(0).contains("初診先報到"));
        QueryRegResultScrollActivity list = show(shown);

        pressAndConfirm(list, 0, R.id.btnCancel);
        assertTrue(HospitalServer.store().bookings.isEmpty());
        // Once its only row is cancelled, the list closes itself.
        assertTrue(list.isFinishing());
    }

    @Test
    public void otherHospitalsAnswerReservationsAndCancelThem() {
        // Two vhct bookings and one quavivel booking are made. The vhct lookup lists only its two,
        // and cancelling row 0 leaves two of the three in the store, with kept among them.
        book("vhct", "A123456789", 0, 0);
        Store.Booking kept = book("vhct", "A123456789", 3, 1);
        book("quavivel", "A123456789", 1, 0);
        QueryRegResultScrollActivity list = show(find("vhct", "A123456789", 1980, 1, 1));
        assertEquals(2, rows(list).getAdapter().getItemCount());

        pressAndConfirm(list, 0, R.id.btnCancel);
        assertEquals(2, HospitalServer.store().bookings.size());
        assertTrue(HospitalServer.store().bookings.contains(kept));
        assertEquals(1, rows(list).getAdapter().getItemCount());
    }

    @Test
    public void anEncryptedLinkListsItsAppointmentsAndKeepsThem() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Encrypts one result line with AES/CBC/PKCS5Padding, using a key and IV from the app's
        // string resources, as the link's seclines parameter carries it.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(context.getString(R.string.OpdAESkey).getBytes(), "AES"),
                new IvParameterSpec(context.getString(R.string.OpdAESSalt).getBytes()));
        // Three days ahead, so the appointment lies in the future.
        String date = LocalDate.now(Store.ZONE).plusDays(3).format(Store.DAY);
        String line = "OK00,0MED,一般內科,01,林志明,7,1234567," + date + ",第01診間,0,,A123456789";
        // Base64 output can contain +, / and =, so it is URI-encoded to survive as a query
        // parameter.
        Uri link = Uri.parse("https://m.quavivel.gov.tw/MobileWeb/register/find?hospital=quavivel&action=find&seclines="
                + Uri.encode(Base64.getEncoder().encodeToString(cipher.doFinal(line.getBytes(StandardCharsets.UTF_8)))));
        Intent view = new Intent(Intent.ACTION_VIEW, link);
        // Resolving the view intent shows that the manifest's link filter sends it to the result
        // list.
        ResolveInfo target = context.getPackageManager().resolveActivity(view, 0);
        assertEquals(QueryRegResultScrollActivity.class.getName(), target.activityInfo.name);

        QueryRegResultScrollActivity list = show(view.setClassName(context, target.activityInfo.name));
        assertEquals("預約號碼：7", ((TextView) row(list, 0).findViewById(R.id.resultRegNo)).getText().toString());
        // Opening the link also saves the appointment on the phone. The row is found by the ID
        // encrypted as KeyHelper encrypts it, holding number 7 and a regDate that starts with the
        // ISO date.
        Cursor saved = DBHelper.getInstance(context).getReadableDatabase().rawQuery("SELECT regNo, regDate FROM regresult WHERE userId = ?",
                new String[]{KeyHelper.encryptBase64(context, "A123456789".getBytes())});
        assertTrue(saved.moveToFirst());
        assertEquals("7", saved.getString(0));
        assertTrue(saved.getString(1).startsWith(LocalDate.parse(date, Store.DAY).toString()));
        saved.close();
    }

    @Test
    public void aPatientsQueryPasswordIsAskedFirst() {
        // Gives the store's patient a query password, which the lookup must then ask for before
        // listing anything.
        HospitalServer.store().patient("A123456789").password = "1357";
        book("quavivel", "A123456789", 0, 0);
        PatientInfoMainActivity activity = Robolectric.buildActivity(PatientInfoMainActivity.class,
                new Intent().putExtra("hospital", "quavivel").putExtra("action", "find")).setup().get();
        // The first OK starts nothing and shows the password dialog instead.
        assertNull(enter(activity, "A123456789", 1980, 1, 1));

        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("請輸入您設定的密碼：", shadowOf(asked).getMessage().toString());
        ((EditText) shadowOf(asked).getView()).setText("1357");
        asked.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the right password is entered, OK is pressed again and now starts the list with
        // the one booking.
        activity.findViewById(R.id.buttonOK).performClick();
        assertEquals(1, shadowOf(activity).getNextStartedActivity().getStringArrayListExtra("ResultStringArrayList").size());
    }
}
