/*
 * Runs the drug reminder from the edit screen to the alarm. It saves a BIW reminder and checks the
 * stored note, the scheduled AlarmManager alarm and the list's next-dose text. Other tests fire an
 * alarm and wait for the AlarmWorker unique work to post the notification and set the next alarm.
 * Each test gets a fresh WorkManager, and exact alarms are allowed so trigger times compare to the
 * millisecond.
 */
package tw.com.quariren.QUAVIVEL;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import gov.quavivel.util.QDAlarm;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import tw.com.quariren.QUAVIVEL.dao.DBHelper;
import tw.com.quariren.QUAVIVEL.service.AlarmReceiver;

/** A drug reminder is saved, its alarm fires a notification, and the next alarm is set. */
@RunWith(RobolectricTestRunner.class)
public class DrugReminderTest {
    private static final ZoneId TAIPEI = ZoneId.of("GMT+08:00");
    private Context context;
    private SQLiteDatabase db;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        db = DBHelper.getInstance(context).getWritableDatabase();
        alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // Exact alarms are allowed here, so alarms carry exact trigger times; QDAlarmTest covers
        // the denied case.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        // WorkManager is one per process: each test gets its own, on this test's application
        // (Robolectric leaves ApplicationInfo.processName empty, which WorkManager would take for another process)
        Configuration configuration = new Configuration.Builder().setDefaultProcessName(context.getPackageName()).build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(context, configuration, new WorkManagerTaskExecutor(configuration.getTaskExecutor()), true));
    }

    @After
    public void tearDown() {
        // Clears the per-test WorkManager, so the next test cannot reach one bound to this test's
        // application.
        WorkManagerImpl.setDelegate(null);
    }

    @Test
    public void reminderSavedForTwoWeekdaysSchedulesTheNextAlarm() {
        DrugMainActivity main = Robolectric.buildActivity(DrugMainActivity.class).setup().get();
        main.findViewById(R.id.fabAdd).performClick();
        // The fab starts the edit screen, and its recorded Intent builds the edit activity as the
        // system would.
        DrugEditMainActivity edit = Robolectric.buildActivity(DrugEditMainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) edit.findViewById(R.id.editDrugName)).setText("降血壓藥");

        edit.findViewById(R.id.textDrugFreq).performClick();
        ListView frequencies = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        int biw = new ArrayList<>(DrugMainActivity.drugFreqMap.keySet()).indexOf("BIW");
        frequencies.performItemClick(null, biw, biw);
        AlertDialog weekdays = (AlertDialog) ShadowDialog.getLatestDialog();
        // the day after tomorrow and two days later (0 = Sunday), at 09:15
        ZonedDateTime expected = ZonedDateTime.now(TAIPEI).plusDays(2).withHour(9).withMinute(15).withSecond(0).withNano(0);
        // getValue runs from Monday 1 to Sunday 7, and % 7 turns Sunday into 0 to match the
        // Sunday-first boxes; for example, Saturday gives 6 and the second day is 8 % 7 = 1,
        // Monday.
        int first = expected.getDayOfWeek().getValue() % 7;
        int second = (first + 2) % 7;
        LinearLayout days = weekdays.findViewById(R.id.weekdayDialog);
        ((CompoundButton) days.getChildAt(first)).setChecked(true);
        ((CompoundButton) days.getChildAt(second)).setChecked(true);
        TimePicker time = weekdays.findViewById(R.id.weekdayTimePicker);
        time.setHour(9);
        time.setMinute(15);
        weekdays.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        edit.findViewById(R.id.btnDrugSave).performClick();

        assertEquals("BIW", DatabaseUtils.stringForQuery(db, "select drugFrequence from drugalarm", null));
        String[] weekdayNames = {"日", "一", "二", "三", "四", "五", "六"};
        // The note lists the days in index order, smaller first, each as name@HH:mm and joined by
        // a full-width comma; for Saturday and Monday it is 一@09:15，六@09:15.
        assertEquals(weekdayNames[Math.min(first, second)] + "@09:15，" + weekdayNames[Math.max(first, second)] + "@09:15",
                DatabaseUtils.stringForQuery(db, "select note from drugalarm", null));
        // The picked days are 2 and 4 days from today, never today or tomorrow, so the next alarm
        // is the first of them at 09:15.
        ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(expected.toInstant().toEpochMilli(), alarm.getTriggerAtMs());
        // The alarm's PendingIntent must target AlarmReceiver.
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertTrue(edit.isFinishing());
        RecyclerView list = Robolectric.buildActivity(DrugMainActivity.class).setup().get().findViewById(R.id.drugMainRecycleView);
        // measure and layout make the RecyclerView create its rows; without them, getChildAt(0) is
        // null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals("下次用藥：" + expected.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")),
                ((TextView) list.getChildAt(0).findViewById(R.id.nextDrugTime)).getText().toString());
    }

    @Test
    public void alarmFiringShowsTheNotificationAndSchedulesTheNextOne() throws Exception {
        // A TID reminder with fixed start and end values; its row id feeds the notification id
        // checked at the end.
        long id = addReminder("胃藥", "TID");
        QDAlarm.setQDAlarmAll(context, db);

        Notification notification = fire(alarms.peekNextScheduledAlarm());

        assertEquals("範例醫院提醒您按時用藥", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(" 提醒您按時服藥：胃藥", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("OpdInfo", notification.getChannelId());
        assertEquals(DrugMainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // Ten one-second vibration segments, the pattern used while the drug alarm switch is on.
        assertArrayEquals(new long[]{1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000}, notification.vibrate);
        // The firing writes one inbox row of type alarm.
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "notifyMsg", "type = ?", new String[]{"alarm"}));
        // TID: 30 minutes after the default meal times 06:30, 12:30 and 18:00
        ZonedDateTime now = ZonedDateTime.now(TAIPEI);
        // The candidates are today's and tomorrow's three dose times; six are enough because
        // tomorrow's 07:00 is always ahead.
        List<ZonedDateTime> doses = new ArrayList<>();
        for (int day = 0; day <= 1; day++) {
            for (int[] hm : new int[][]{{7, 0}, {13, 0}, {18, 30}}) {
                doses.add(now.plusDays(day).withHour(hm[0]).withMinute(hm[1]).withSecond(0).withNano(0));
            }
        }
        // Doses in the current minute count as past: at 13:00:10 the cutoff is 13:00:30, so 13:00
        // is skipped and 18:30 is next; at 12:59:50 the cutoff is 12:59:30, so 13:00 is next.
        ZonedDateTime next = doses.stream().filter(t -> t.isAfter(now.withSecond(30))).findFirst().get();
        ScheduledAlarm rescheduled = alarms.peekNextScheduledAlarm();
        assertEquals(next.toInstant().toEpochMilli(), rescheduled.getTriggerAtMs());
        // The rescheduled alarm's Intent carries notificationId 129000 plus the row id.
        assertEquals(129000 + id, shadowOf(rescheduled.operation).getSavedIntent().getIntExtra("notificationId", 0));
    }

    @Test
    public void withDrugAlarmSwitchedOffTheReminderNeitherVibratesNorGoesToTheInbox() throws Exception {
        DrugMainActivity main = Robolectric.buildActivity(DrugMainActivity.class).setup().get();
        // RoboMenu lets the test create the options menu and select the drug-alarm switch item
        // directly, which switches drug alarms off.
        RoboMenu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        main.onOptionsItemSelected(menu.findItem(R.id.switch_menu_drugalarm));
        addReminder("胃藥", "QD");
        QDAlarm.setQDAlarmAll(context, db);

        Notification notification = fire(alarms.peekNextScheduledAlarm());

        // The notification is still shown, since fire requires exactly one, but it has no
        // vibration and no inbox row is written.
        assertNull(notification.vibrate);
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "notifyMsg"));
    }

    private long addReminder(String name, String frequency) {
        ContentValues values = new ContentValues();
        values.put("drugName", name);
        values.put("drugFrequence", frequency);
        values.put("note", "");
        values.put("alarm", 1);
        values.put("drugStart", "2024-01-01 00:00:00");
        values.put("drugEnd", "2024-01-31 00:00:00");
        // Returns the new row id, or -1 if the insert failed.
        return db.insert("drugalarm", null, values);
    }

    /** Fires the alarm as the system does and waits until its work has shown a notification and set the next alarm. */
    private Notification fire(ScheduledAlarm alarm) throws Exception {
        // fireAlarm sends the alarm's PendingIntent as the system would.
        alarms.fireAlarm(alarm);
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls up to 200 times at 50 ms, about ten seconds, and idles the main looper each round,
        // because the work runs on WorkManager's executor.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            List<WorkInfo> work = WorkManager.getInstance(context).getWorkInfosForUniqueWork("AlarmWorker").get();
            // Stops once a notification exists, an alarm is scheduled again and every AlarmWorker
            // work item has finished; allMatch on an empty list is true, so work not yet enqueued
            // does not block.
            if (!shadowOf(notifications).getAllNotifications().isEmpty() && !alarms.getScheduledAlarms().isEmpty()
                    && work.stream().allMatch(w -> w.getState().isFinished())) {
                break;
            }
            Thread.sleep(50);
        }
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        // After a timeout the loop just ends, so a missing or extra notification fails here.
        assertEquals(1, shown.size());
        return shown.get(0);
    }
}
