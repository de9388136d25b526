/*
 * Drives QDAlarm against the app's real database under Robolectric. A meal time stored in
 * queryprocessParam shifts the meal-relative dose, and an every-other-day drug keeps counting from
 * its first dose. Without exact-alarm permission, setQDAlarmAll falls back to an inexact alarm and
 * opens the system setting. Alarms and started activities are read from Robolectric's shadows.
 */
package gov.quavivel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import tw.com.quariren.QUAVIVEL.dao.DBHelper;

/** The dose-time rules that the drug alarms are set by. */
@RunWith(RobolectricTestRunner.class)
public class QDAlarmTest {
    /**
     * Expected wall-clock times are built in this fixed +08:00 offset; comparing epoch
     * milliseconds holds when QDAlarm reads the first-dose text in the same offset.
     */
    private static final ZoneId TAIPEI = ZoneId.of("GMT+08:00");
    private Context context;
    private SQLiteDatabase db;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        db = DBHelper.getInstance(context).getWritableDatabase();
        alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void mealRelativeDosesFollowTheStoredMealTime() {
        ContentValues values = new ContentValues();
        values.put("paramName", "defaultBreakfast");
        values.put("paramValue", "05:10");
        db.insert("queryprocessParam", null, values);

        // With breakfast at 05:10, a QD dose lands 30 minutes later at 05:40: today if that is
        // still ahead, tomorrow otherwise, as the last assertion requires.
        Calendar next = QDAlarm.nextDrugTimeByFreq("QD", QDAlarm.defaultTiming(context, db, null), "");

        assertEquals(5, next.get(Calendar.HOUR_OF_DAY));
        assertEquals(40, next.get(Calendar.MINUTE));
        assertTrue(next.getTimeInMillis() > System.currentTimeMillis());
    }

    @Test
    public void everyOtherDayKeepsTheFirstDaysRhythm() {
        // The first dose was three days ago at 08:00, so doses fall on day -3, -1 and +1, and the
        // next is the first plus four days, tomorrow at 08:00.
        ZonedDateTime first = ZonedDateTime.now(TAIPEI).minusDays(3).withHour(8).withMinute(0).withSecond(0).withNano(0);

        Calendar next = QDAlarm.nextDrugTimeByFreq("QOD", null, first.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));

        assertEquals(first.plusDays(4).toInstant().toEpochMilli(), next.getTimeInMillis());
    }

    @Test
    public void withoutExactAlarmAccessTheAlarmIsInexactAndTheSettingIsOpened() {
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        ContentValues values = new ContentValues();
        values.put("drugName", "胃藥");
        values.put("drugFrequence", "HS");
        values.put("alarm", 1);
        db.insert("drugalarm", null, values);
        // The same values are reused with only the frequency changed, which gives a second enabled
        // row with the same name.
        values.put("drugFrequence", "PRN");
        db.insert("drugalarm", null, values);

        QDAlarm.setQDAlarmAll(context, db);

        assertEquals(1, alarms.getScheduledAlarms().size());
        assertTrue(alarms.peekNextScheduledAlarm().getWindowLengthMs() != ShadowAlarmManager.WINDOW_EXACT);
        // Besides the inexact alarm, the app must have asked for exact-alarm access by starting
        // that system screen.
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }
}
