/*
 * Drives the reminder edit screen through its frequency dialogs and reads the saved note column.
 * For QOD, the picked calendar day and time become the first-dose timestamp. For TID, an edited
 * time is sorted in among the other dose times. Helpers pick a frequency by its position in
 * drugFreqMap, confirm the dialog and save, and search the dialog's view tree depth-first.
 */
package tw.com.quariren.QUAVIVEL;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import tw.com.quariren.QUAVIVEL.dao.DBHelper;

/** The frequency dialogs of the reminder edit screen: the first day of an every-other-day drug, and custom dose times. */
@RunWith(RobolectricTestRunner.class)
public class DrugEditMainActivityTest {
    private SQLiteDatabase db;
    private DrugEditMainActivity edit;

    @Before
    public void setUp() {
        db = DBHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // Each test gets a fresh edit screen, with a drug name filled in before any dialog is
        // used.
        edit = Robolectric.buildActivity(DrugEditMainActivity.class).setup().get();
        ((EditText) edit.findViewById(R.id.editDrugName)).setText("抗凝血劑");
    }

    @Test
    public void everyOtherDayStartsOnThePickedDayAtThePickedTime() {
        AlertDialog dialog = chooseFrequency("QOD");
        // The day two days ahead in +08:00; its calendar cell is found by its CalendarDay tag
        // rather than by its position.
        ZonedDateTime day = ZonedDateTime.now(ZoneId.of("GMT+08:00")).plusDays(2);
        findDay(find(dialog.getWindow().getDecorView(), MaterialCalendarView.class), CalendarDay.from(day.getYear(), day.getMonthValue(), day.getDayOfMonth())).performClick();
        TimePicker time = find(dialog.getWindow().getDecorView(), TimePicker.class);
        time.setHour(21);
        time.setMinute(5);
        save(dialog);

        // %tF writes the date as yyyy-MM-dd, so the note holds the first dose as yyyy-MM-dd
        // HH:mm:ss, the pattern QDAlarmTest passes to nextDrugTimeByFreq.
        assertEquals(String.format("%tF 21:05:00", day), DatabaseUtils.stringForQuery(db, "select note from drugalarm", null));
    }

    @Test
    public void customTimesAreKeptInTimeOrder() {
        AlertDialog dialog = chooseFrequency("TID");
        // The first Button's parent is taken as the row of time buttons; index 2 is the third
        // dose, which shows 18:30 before editing.
        ViewGroup buttons = (ViewGroup) find(dialog.getWindow().getDecorView(), Button.class).getParent();
        assertEquals("18:30", ((Button) buttons.getChildAt(2)).getText().toString());
        buttons.getChildAt(2).performClick();
        TimePicker time = find(dialog.getWindow().getDecorView(), TimePicker.class);
        time.setHour(6);
        time.setMinute(0);
        save(dialog);

        // The times 07:00, 13:00 and 18:30, with 18:30 changed to 06:00, sort to 06:00, 07:00,
        // 13:00, joined with full-width commas.
        assertEquals("06:00，07:00，13:00", DatabaseUtils.stringForQuery(db, "select note from drugalarm where drugFrequence = 'TID'", null));
    }

    private AlertDialog chooseFrequency(String code) {
        edit.findViewById(R.id.textDrugFreq).performClick();
        ListView frequencies = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The list rows follow drugFreqMap's key order, so the code's position among the keys is
        // its row; this holds only while that map iterates in a fixed order.
        int index = new ArrayList<>(DrugMainActivity.drugFreqMap.keySet()).indexOf(code);
        frequencies.performItemClick(null, index, index);
        // The item click opens the frequency's own dialog, which is then the latest one.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void save(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the dialog's result reach the edit screen before it saves.
        shadowOf(Looper.getMainLooper()).idle();
        edit.findViewById(R.id.btnDrugSave).performClick();
    }

    private static View findDay(View view, CalendarDay day) {
        // Depth-first search for the view whose tag equals the day; returns null when no view
        // matches.
        if (day.equals(view.getTag())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findDay(((ViewGroup) view).getChildAt(i), day);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Pre-order depth-first search that returns the first view of the type, the root itself
        // included, or null.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
