/*
 * Schedules medicine reminder alarms from the drugalarm table and works out when each dose is next
 * due. Rows are read through a join with drugimage into DrugAlarmParcelable objects.
 * nextDrugTimeByFreq turns each row's frequency code and note into the next dose time, using the
 * meal and bedtime clock times from defaultTiming, and the set methods hand that time to
 * AlarmManager as a broadcast to AlarmReceiver. setQDAlarm arms one shared alarm for whichever
 * drugs are due earliest. setQDAlarmAll, setQDAlarmOne, setQDAlarmByDrug and setQDAlarmByDrugs
 * keep one alarm per drug, whose request code is the row _ID plus 129000. All clock arithmetic is
 * done in GMT+8, and a frequency code counts only when DrugMainActivity.drugFreqMap holds it.
 */
package gov.quavivel.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tw.com.quariren.QUAVIVEL.DrugMainActivity;
import tw.com.quariren.QUAVIVEL.om.DrugAlarmParcelable;
import tw.com.quariren.QUAVIVEL.service.AlarmReceiver;

/**
 * Every QDAlarm method is static and builds its own formatters and calendars on each call, so
 * calls share only BIWregP and DrugMainActivity.drugFreqMap.
 */
public class QDAlarm {

    /**
     * Fallback meal and bedtime times that defaultTiming uses when queryprocessParam has no row
     * for the paramName. The declaration order Breakfast, Lunch, Dinner, Sleep matches the timing
     * array indexes 0 to 3 that the B, L, D and S frequency tokens read.
     */
    public enum DefaultTimingParam {
        Breakfast("06:30", "defaultBreakfast", "早餐"),
        Lunch("12:30", "defaultLunch", "午餐"),
        Dinner("18:00", "defaultDinner", "晚餐"),
        Sleep("22:30", "defaultSleep", "睡前");

        /**
         * Clock time as HH:mm, which getHour and getMinute split on the colon.
         */
        private String hourMinute;
        /**
         * Key matched against the paramName column of queryprocessParam.
         */
        private String paramName;
        /**
         * Label returned by getDisplayName; the scheduling code looks times up by paramName
         * instead.
         */
        private String displayName;

        DefaultTimingParam(String hourMinute, String paramName, String displayName) {
            this.hourMinute = hourMinute;
            this.paramName = paramName;
            this.displayName = displayName;
        }

        public String getDisplayName() {
            return displayName;
        }

        /**
         * Parses the part before the colon, so Breakfast's 06:30 gives 6.
         */
        public int getHour() {
            return Integer.parseInt(hourMinute.split(":")[0]);
        }

        /**
         * Parses the part after the colon, so Dinner's 18:00 gives 0.
         */
        public int getMinute() {
            return Integer.parseInt(hourMinute.split(":")[1]);
        }

        public String getParamName() {
            return paramName;
        }
    }

    /**
     * Tells the schedulers whether to arm or clear an alarm. An action value of 0 or above
     * schedules, so WAKEUP and BYDATABASE behave alike in this file, and a negative value (CANCEL)
     * cancels the matching PendingIntent.
     */
    public enum Act {
        WAKEUP(1), BYDATABASE(0), CANCEL(-1);

        private int action;

        Act(int action) {
            this.action = action;
        }

        public int getAction() {
            return action;
        }
    }

    /**
     * Matches a weekday token, an at sign, then digits:digits. For an entry such as 三@20:00 the
     * groups are 三, 20 and 00, which the BIW branches turn into a weekday, an hour and a minute.
     */
    public static Pattern BIWregP = Pattern.compile("(\\S+)@(\\d+):(\\d+)");

    /**
     * Arms a single shared alarm for the group of drugs whose next dose comes first. It uses
     * request code 129999 and lists all their names in one message. A call sets only that earliest
     * group; drugs due later get no alarm from it.
     */
    public static void setQDAlarm(Context context, SQLiteDatabase db, Act act) {
        SimpleDateFormat sdfYMD = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat sdfMinLevel = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // Stored drugStart, drugEnd and currenttime strings are read as GMT+8 wall-clock times.
        sdfYMD.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        sdfMinLevel.setTimeZone(TimeZone.getTimeZone("GMT+8"));

        // Drugs whose next dose falls on the same second as earlyDrugAlarm; the list is rebuilt
        // whenever an earlier time turns up.
        ArrayList<DrugAlarmParcelable> compareToEarly = new ArrayList<DrugAlarmParcelable>();
        // Earliest next dose seen so far. It stays null when no row has an enabled alarm with a
        // computable time, and that sends control to the cancel branch at the end.
        Calendar earlyDrugAlarm = null;

        // Today's meal and bedtime times, read once and reused for every row.
        Calendar[] timing = defaultTiming(context, db, null);
        // Column indexes: 0 _ID, 1 userId, 2 drgno, 3 drugTitle, 4 drugName, 5 to 7 drugimage
        // code, arname and hospital, 8 drugFrequence, 9 drugStart, 10 drugEnd, 11 alarm, 12
        // currenttime, 13 image1, 14 note, 15 drugDose, 16 drugAmount, and the rest in select-list
        // order. The LEFT OUTER JOIN keeps drugs without a drugimage row, and their image columns
        // then read as null.
        Cursor cursor = db.rawQuery(
                "select drugalarm._ID, userId, drugalarm.drgno, " +
                        "drugTitle, drugName, drugimage.code, drugimage.arname, drugimage.hospital, " +
                        "drugFrequence, drugStart, drugEnd, alarm, drugalarm.currenttime, " +
                        "image1, note,  drugDose, drugAmount, drugRouee, " +
                        "drugimage.arunicc, drugRoucc, drugimage.arunicc, " +
                        "drugimage.udshape, drugimage.udpurp, drugimage.utube " +
                        " FROM drugalarm LEFT OUTER JOIN drugimage ON drugalarm.drgno = drugimage.drgno ", new String[]{});
        int rcnt = cursor.getCount();
        // With an empty table the loop is skipped, earlyDrugAlarm stays null, and the shared alarm
        // is cancelled below.
        if (rcnt != 0) {
            cursor.moveToFirst();
            Date sDate, eDate, modifiedTime;
            // The loop runs by row count, not by moveToNext's result, so every path through the
            // body must advance the cursor exactly once, including the continue further down.
            for (int i = 0; i < rcnt; i++) {
                int a_ID = cursor.getInt(0);
                String userId = cursor.getString(1);
                sDate = eDate = modifiedTime = null;
                try {
                    // The userId column is passed through KeyHelper.decryptBase64 and the bytes
                    // are read as UTF-8; a null or empty column becomes an empty string.
                    if (cursor.getString(1) != null && cursor.getString(1).length() > 0) {
                        userId = new String(KeyHelper.decryptBase64(context, cursor.getString(1)), "UTF-8");
                    } else {
                        userId = "";
                    }
                    // 19 is the length of the yyyy-MM-dd HH:mm:ss pattern (4+1+2+1+2+1+2+1+2+1+2).
                    // Shorter or null values fall back to the current time without parsing.
                    if (cursor.getString(9) != null && cursor.getString(9).length() >= 19) {
                        sDate = sdfYMD.parse(cursor.getString(9));
                    } else {
                        sDate = new Date();
                    }
                    if (cursor.getString(10) != null && cursor.getString(10).length() >= 19) {
                        eDate = sdfYMD.parse(cursor.getString(10));
                    } else {
                        eDate = new Date();
                    }
                    if (cursor.getString(12) != null && cursor.getString(12).length() >= 19) {
                        modifiedTime = sdfYMD.parse(cursor.getString(12));
                    } else {
                        modifiedTime = new Date();
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // image1 is read as raw bytes; the other constructor arguments follow the query's
                // column indexes.
                byte[] imgbyte = cursor.getBlob(13);
                DrugAlarmParcelable dAlarm = new DrugAlarmParcelable(
                        a_ID, userId, cursor.getString(2),
                        cursor.getString(3), cursor.getString(4), cursor.getString(5),
                        cursor.getString(6), cursor.getString(7), cursor.getString(8),
                        sDate, eDate, cursor.getInt(11),
                        modifiedTime, cursor.getString(14), cursor.getFloat(15),
                        cursor.getFloat(16), cursor.getString(17), cursor.getString(18),
                        cursor.getString(19), cursor.getString(20), cursor.getString(21),
                        cursor.getString(22), cursor.getString(23), null, imgbyte
                );

                // Rows with alarm 0 or below are skipped. The note column (14) goes in as-is, and
                // its meaning depends on the frequency code. A null result comes back when
                // drugFreqMap lacks the code, and that row is skipped as well.
                if (dAlarm.getAlarm() > 0) {
                    Calendar tempCal = nextDrugTimeByFreq(dAlarm.getDrugFrequence(), timing, cursor.getString(14));
                    if (tempCal == null) {
                        cursor.moveToNext();
                        continue;
                    }
                    dAlarm.setNextDrugTime(tempCal.getTime());

                    // The first due row seeds earlyDrugAlarm, a strictly earlier row replaces the
                    // group, and a row matching year through second joins it; later rows are
                    // ignored. For example, times 08:00, 07:30 and 07:30 leave a group of the last
                    // two drugs at 07:30.
                    if(earlyDrugAlarm == null){
                        earlyDrugAlarm = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
                        earlyDrugAlarm.set(Calendar.SECOND, 0);
                        earlyDrugAlarm.set(Calendar.MILLISECOND, 0);
                        earlyDrugAlarm.setTime(tempCal.getTime());
                        compareToEarly.add(dAlarm);
                    }else if(tempCal.before(earlyDrugAlarm)){
                        earlyDrugAlarm.setTime(tempCal.getTime());
                        compareToEarly.clear();
                        compareToEarly.add(dAlarm);
                    }else if(
                            tempCal.get(Calendar.YEAR) == earlyDrugAlarm.get(Calendar.YEAR) &&
                            tempCal.get(Calendar.MONTH) == earlyDrugAlarm.get(Calendar.MONTH) &&
                            tempCal.get(Calendar.DAY_OF_MONTH) == earlyDrugAlarm.get(Calendar.DAY_OF_MONTH) &&
                            tempCal.get(Calendar.HOUR_OF_DAY) == earlyDrugAlarm.get(Calendar.HOUR_OF_DAY) &&
                            tempCal.get(Calendar.MINUTE) == earlyDrugAlarm.get(Calendar.MINUTE) &&
                            tempCal.get(Calendar.SECOND) == earlyDrugAlarm.get(Calendar.SECOND)
                    ){
                        compareToEarly.add(dAlarm);
                    }
                }
                cursor.moveToNext();
            }
        }
        cursor.close();

        // Names in the group are joined with 、 and a space, so drugs A and B give A、 B. The
        // hospital shown is the first group member's.
        String brandnames = "";
        String hospital = null;
        for(DrugAlarmParcelable d : compareToEarly) {
            if(hospital == null){
                hospital = d.getHospital();
            }
            brandnames = new StringBuilder(brandnames).append((brandnames.length() <= 0 ? "" : "、 ") + d.getDrugName()).toString();
        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Explicit broadcast to AlarmReceiver; the bundle below carries the text it shows.
        Intent intent2 = new Intent(context, AlarmReceiver.class);

        Bundle bundle = new Bundle();
        bundle.putString("hospital", hospital);
        // drugid is 0 here because the reminder covers a group; the per-drug methods put the row
        // id in this slot instead.
        bundle.putInt("drugid", 0);
        bundle.putString("brandname", brandnames);
        bundle.putString("title", "範例醫院提醒您按時用藥");
        bundle.putString("msg", " 提醒您按時服藥：" + brandnames );
        // 129999 lies above 129000 + _ID for any _ID up to 998, so inside that range the shared
        // PendingIntent stays distinct from the per-drug ones.
        bundle.putInt("notificationId", 129999);
        intent2.putExtras(bundle);
        // With the same request code and target, getBroadcast returns the existing PendingIntent,
        // and FLAG_UPDATE_CURRENT replaces its extras with the new group. FLAG_ONE_SHOT lets it be
        // sent once. Apps targeting Android 12 and later must pass a mutability flag, which
        // FLAG_IMMUTABLE supplies.
        PendingIntent nextIntent =
                PendingIntent.getBroadcast(context, bundle.getInt("notificationId"), intent2, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        // The alarm is armed only when a due drug exists and act is not CANCEL; otherwise the
        // shared PendingIntent is cancelled and its alarm removed.
        if(earlyDrugAlarm != null && act.getAction() >= 0){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // From Android 12 onward, exact alarms need the user's permission. Without it, an
                // inexact alarm is set and the settings screen is opened, in a task of its own,
                // since the caller may be the alarm worker rather than an activity.
                if (alarmManager.canScheduleExactAlarms()) {
                    // Type 0 is RTC_WAKEUP: the trigger is wall-clock milliseconds, and the alarm
                    // wakes the device, also while idle.
                    alarmManager.setExactAndAllowWhileIdle(0, earlyDrugAlarm.getTimeInMillis(), nextIntent);
                } else {
                    // Without exact alarm access, schedule an inexact alarm and ask the user to grant access
                    alarmManager.setAndAllowWhileIdle(0, earlyDrugAlarm.getTimeInMillis(), nextIntent);
                    context.startActivity(new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            } else {
                /**
                 *packages not holding android.permission.SCHEDULE_EXACT_ALARM can access exact alarm
                 **/
                alarmManager.setExactAndAllowWhileIdle(0, earlyDrugAlarm.getTimeInMillis(), nextIntent);
            }
        }else{
            // Cancelling the PendingIntent stops it from being sent, and alarmManager.cancel
            // removes any alarm registered with a matching one.
            nextIntent.cancel();
            alarmManager.cancel(nextIntent);
        }
    }

    /**
     * Rebuilds the per-drug alarms for the whole table. Enabled rows with a known frequency are
     * re-armed, and every other row has its alarm cancelled.
     */
    public static void setQDAlarmAll(Context context, SQLiteDatabase db) {
        SimpleDateFormat sdfYMD = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat sdfMinLevel = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        sdfYMD.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        sdfMinLevel.setTimeZone(TimeZone.getTimeZone("GMT+8"));

        ArrayList<DrugAlarmParcelable> realAlarm = new ArrayList<DrugAlarmParcelable>();
        ArrayList<DrugAlarmParcelable> noAlarm = new ArrayList<DrugAlarmParcelable>();
        // Same select and column order as setQDAlarm, so the constructor indexes below must change
        // together with all three queries.
        Cursor cursor = db.rawQuery(
                "select drugalarm._ID, userId, drugalarm.drgno, " +
                        "drugTitle, drugName, drugimage.code, drugimage.arname, drugimage.hospital, " +
                        "drugFrequence, drugStart, drugEnd, alarm, drugalarm.currenttime, " +
                        "image1, note,  drugDose, drugAmount, drugRouee, " +
                        "drugimage.arunicc, drugRoucc, drugimage.arunicc, " +
                        "drugimage.udshape, drugimage.udpurp, drugimage.utube " +
                        " FROM drugalarm LEFT OUTER JOIN drugimage ON drugalarm.drgno = drugimage.drgno ", new String[]{});
        int rcnt = cursor.getCount();
        if (rcnt != 0) {
            cursor.moveToFirst();
            Date sDate, eDate, modifiedTime;
            for (int i = 0; i < rcnt; i++) {
                int a_ID = cursor.getInt(0);
                String userId = cursor.getString(1);
                sDate = eDate = modifiedTime = null;
                try {
                    if (cursor.getString(1) != null && cursor.getString(1).length() > 0) {
                        userId = new String(KeyHelper.decryptBase64(context, cursor.getString(1)), "UTF-8");
                    } else {
                        userId = "";
                    }
                    if (cursor.getString(9) != null && cursor.getString(9).length() >= 19) {
                        sDate = sdfYMD.parse(cursor.getString(9));
                    } else {
                        sDate = new Date();
                    }
                    if (cursor.getString(10) != null && cursor.getString(10).length() >= 19) {
                        eDate = sdfYMD.parse(cursor.getString(10));
                    } else {
                        eDate = new Date();
                    }
                    if (cursor.getString(12) != null && cursor.getString(12).length() >= 19) {
                        modifiedTime = sdfYMD.parse(cursor.getString(12));
                    } else {
                        modifiedTime = new Date();
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                byte[] imgbyte = cursor.getBlob(13);
                DrugAlarmParcelable dAlarm = new DrugAlarmParcelable(
                        a_ID, userId, cursor.getString(2),
                        cursor.getString(3), cursor.getString(4), cursor.getString(5),
                        cursor.getString(6), cursor.getString(7), cursor.getString(8),
                        sDate, eDate, cursor.getInt(11),
                        modifiedTime, cursor.getString(14), cursor.getFloat(15),
                        cursor.getFloat(16), cursor.getString(17), cursor.getString(18),
                        cursor.getString(19), cursor.getString(20), cursor.getString(21),
                        cursor.getString(22), cursor.getString(23), null, imgbyte
                );

                // Only rows with alarm above 0 and a frequency code in drugFreqMap are armed.
                // Every other row is passed with Act.CANCEL, so switching a drug's alarm off, or
                // giving it an unknown code, clears an alarm armed earlier.
                if (dAlarm.getAlarm() > 0 && DrugMainActivity.drugFreqMap.containsKey(dAlarm.getDrugFrequence())) {
                    realAlarm.add(dAlarm);
                }else{
                    noAlarm.add(dAlarm);
                }
                cursor.moveToNext();
            }
            // The timing array is read only when the table has rows, and one array is shared by
            // both batches.
            Calendar[] timing = defaultTiming(context, db, null);
            if(noAlarm.size() > 0) {
                setQDAlarmByDrugs(context, timing, Act.CANCEL, noAlarm);
            }
            if(realAlarm.size() > 0) {
                setQDAlarmByDrugs(context, timing, Act.WAKEUP, realAlarm);
            }
        }
        cursor.close();
    }

    /**
     * Re-evaluates one drug, named by its per-drug notification id. The row _ID is notificationId
     * minus 129000, so 129017 selects _ID 17. If no row matches, nothing is scheduled or
     * cancelled.
     */
    public static void setQDAlarmOne(Context context, SQLiteDatabase db, int notificationId) {
        SimpleDateFormat sdfYMD = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat sdfMinLevel = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        sdfYMD.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        sdfMinLevel.setTimeZone(TimeZone.getTimeZone("GMT+8"));

        ArrayList<DrugAlarmParcelable> realAlarm = new ArrayList<DrugAlarmParcelable>();
        ArrayList<DrugAlarmParcelable> noAlarm = new ArrayList<DrugAlarmParcelable>();
        // Same query narrowed to one _ID; the bound argument reverses the 129000 offset that
        // setQDAlarmByDrug and setQDAlarmByDrugs add.
        Cursor cursor = db.rawQuery(
                "select drugalarm._ID, userId, drugalarm.drgno, " +
                        "drugTitle, drugName, drugimage.code, drugimage.arname, drugimage.hospital, " +
                        "drugFrequence, drugStart, drugEnd, alarm, drugalarm.currenttime, " +
                        "image1, note,  drugDose, drugAmount, drugRouee, " +
                        "drugimage.arunicc, drugRoucc, drugimage.arunicc, " +
                        "drugimage.udshape, drugimage.udpurp, drugimage.utube " +
                        " FROM drugalarm LEFT OUTER JOIN drugimage ON drugalarm.drgno = drugimage.drgno " +
                        "WHERE drugalarm._ID = ? ", new String[]{String.valueOf(notificationId - 129000)});
        int rcnt = cursor.getCount();
        if (rcnt != 0) {
            cursor.moveToFirst();
            Date sDate, eDate, modifiedTime;
            for (int i = 0; i < rcnt; i++) {
                int a_ID = cursor.getInt(0);
                String userId = cursor.getString(1);
                sDate = eDate = modifiedTime = null;
                try {
                    if (cursor.getString(1) != null && cursor.getString(1).length() > 0) {
                        userId = new String(KeyHelper.decryptBase64(context, cursor.getString(1)), "UTF-8");
                    } else {
                        userId = "";
                    }
                    if (cursor.getString(9) != null && cursor.getString(9).length() >= 19) {
                        sDate = sdfYMD.parse(cursor.getString(9));
                    } else {
                        sDate = new Date();
                    }
                    if (cursor.getString(10) != null && cursor.getString(10).length() >= 19) {
                        eDate = sdfYMD.parse(cursor.getString(10));
                    } else {
                        eDate = new Date();
                    }
                    if (cursor.getString(12) != null && cursor.getString(12).length() >= 19) {
                        modifiedTime = sdfYMD.parse(cursor.getString(12));
                    } else {
                        modifiedTime = new Date();
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                byte[] imgbyte = cursor.getBlob(13);
                DrugAlarmParcelable dAlarm = new DrugAlarmParcelable(
                        a_ID, userId, cursor.getString(2),
                        cursor.getString(3), cursor.getString(4), cursor.getString(5),
                        cursor.getString(6), cursor.getString(7), cursor.getString(8),
                        sDate, eDate, cursor.getInt(11),
                        modifiedTime, cursor.getString(14), cursor.getFloat(15),
                        cursor.getFloat(16), cursor.getString(17), cursor.getString(18),
                        cursor.getString(19), cursor.getString(20), cursor.getString(21),
                        cursor.getString(22), cursor.getString(23), null, imgbyte
                );

                // Same split as setQDAlarmAll: the row either re-arms its own alarm or has it
                // cancelled.
                if (dAlarm.getAlarm() > 0 && DrugMainActivity.drugFreqMap.containsKey(dAlarm.getDrugFrequence())) {
                    realAlarm.add(dAlarm);
                }else{
                    noAlarm.add(dAlarm);
                }
                cursor.moveToNext();
            }
            Calendar[] timing = defaultTiming(context, db, null);
            if(noAlarm.size() > 0) {
                setQDAlarmByDrugs(context, timing, Act.CANCEL, noAlarm);
            }
            if(realAlarm.size() > 0) {
                setQDAlarmByDrugs(context, timing, Act.WAKEUP, realAlarm);
            }
        }
        cursor.close();
    }

    /**
     * Single-drug form of setQDAlarmByDrugs. The caller supplies the timing array, normally from
     * defaultTiming, plus an already loaded row.
     */
    public static void setQDAlarmByDrug(Context context, Calendar[] timing, Act act, DrugAlarmParcelable dAlarm) {
        Calendar tempCal = nextDrugTimeByFreq(dAlarm.getDrugFrequence(), timing, dAlarm.getNote());
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);

        Bundle bundle = new Bundle();
        bundle.putString("hospital", dAlarm.getHospital());
        bundle.putInt("drugid", dAlarm.getAlarmId());
        bundle.putString("brandname", dAlarm.getDrugName());
        bundle.putString("title", "範例醫院提醒您按時用藥");
        // Request code and notificationId are the row id plus 129000, so _ID 17 gives 129017;
        // setQDAlarmOne subtracts the same offset.
        int notificationId = dAlarm.getAlarmId() + 129000;
        bundle.putString("msg", " 提醒您按時服藥：" + dAlarm.getDrugName() );
        bundle.putInt("notificationId", notificationId);
        intent.putExtras(bundle);

        // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with this request code before a new
        // one is built with the current extras.
        PendingIntent nextIntent =
                PendingIntent.getBroadcast(context, notificationId, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);

        // The alarm is armed only for a non-negative act, an enabled alarm and a computable next
        // time. Any other case cancels it, which is how Act.CANCEL clears one drug.
        if(act.getAction() >= 0 && dAlarm.getAlarm() > 0 && tempCal != null){
            // The next dose time is written back into the passed object, so the caller can read
            // when the alarm will fire.
            dAlarm.setNextDrugTime(tempCal.getTime());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (alarmManager.canScheduleExactAlarms()) {
                    alarmManager.setExactAndAllowWhileIdle(0, tempCal.getTimeInMillis(), nextIntent);
                } else {
                    // Without exact alarm access, schedule an inexact alarm and ask the user to grant access
                    alarmManager.setAndAllowWhileIdle(0, tempCal.getTimeInMillis(), nextIntent);
                    context.startActivity(new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            } else {
                alarmManager.setExactAndAllowWhileIdle(0, tempCal.getTimeInMillis(), nextIntent);
            }
        }else {
            nextIntent.cancel();
            alarmManager.cancel(nextIntent);
        }
    }

    /**
     * Arms or cancels one alarm per drug in the list, each with request code _ID + 129000. A null
     * or empty list does nothing.
     */
    public static void setQDAlarmByDrugs(Context context, Calendar[] timing, Act act,  ArrayList<DrugAlarmParcelable> realAlarm) {
        SimpleDateFormat sdfYMD = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdfYMD.setTimeZone(TimeZone.getTimeZone("GMT+8"));

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if(realAlarm != null && realAlarm.size() > 0){
            for (DrugAlarmParcelable dAlarm : realAlarm){
                // Each drug's time comes from its own frequency and note, with the one timing
                // array shared by all.
                Calendar tempCal = nextDrugTimeByFreq(dAlarm.getDrugFrequence(), timing, dAlarm.getNote());
                Intent intent = new Intent(context, AlarmReceiver.class);

                Bundle bundle = new Bundle();
                bundle.putString("hospital", dAlarm.getHospital());
                bundle.putInt("drugid", dAlarm.getAlarmId());
                bundle.putString("brandname", dAlarm.getDrugName());
                bundle.putString("title", "範例醫院提醒您按時用藥");
                int notificationId = dAlarm.getAlarmId() + 129000;
                bundle.putString("msg", " 提醒您按時服藥：" + dAlarm.getDrugName() );
                bundle.putInt("notificationId", notificationId);
                intent.putExtras(bundle);

                // Each drug's request code is distinct, so FLAG_CANCEL_CURRENT here replaces only
                // that drug's earlier PendingIntent.
                PendingIntent nextIntent =
                        PendingIntent.getBroadcast(context, bundle.getInt("notificationId"), intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);

                // Scheduling and cancelling follow the same rule as setQDAlarmByDrug, with the
                // computed time also written back via setNextDrugTime.
                if(act.getAction() >= 0 && dAlarm.getAlarm() > 0 && tempCal != null){
                    dAlarm.setNextDrugTime(tempCal.getTime());
                    System.out.println("設定吃藥時間在：" + sdfYMD.format(tempCal.getTime()));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        if (alarmManager.canScheduleExactAlarms()) {
                            alarmManager.setExactAndAllowWhileIdle(0, tempCal.getTimeInMillis(), nextIntent);
                        } else {
                            // Without exact alarm access, schedule an inexact alarm and ask the user to grant access
                            alarmManager.setAndAllowWhileIdle(0, tempCal.getTimeInMillis(), nextIntent);
                            context.startActivity(new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        }
                    } else {
                        /**
                         *packages not holding android.permission.SCHEDULE_EXACT_ALARM can access exact alarm
                         **/
                        alarmManager.setExactAndAllowWhileIdle(0, tempCal.getTimeInMillis(), nextIntent);
                    }
                    // The scheduled time is logged in GMT+8 both to stdout and to logcat.
                    Log.e("QDAlarm", "設定"+ dAlarm.getAlarmId() + "吃藥時間在：" + sdfYMD.format(tempCal.getTime()));
                }else {
                    nextIntent.cancel();
                    alarmManager.cancel(nextIntent);
                }
            }
        }
    }

    /**
     * Lists dose times instead of picking one. Each branch follows nextDrugTimeByFreq's rules but
     * collects every qualifying time. An unknown frequency code yields an empty list.
     */
    public static ArrayList<Calendar> allDrugTimeByFreq(String drugFreq, Calendar[] timing, Calendar midnight, String strNote) {
        SimpleDateFormat sdfYMD = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdfYMD.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        // A null reference becomes the current minute at second 30, while candidates in min carry
        // second 0, so a dose at the current minute counts as passed. At 08:00:12, for example,
        // the reference is 08:00:30 and an 08:00 dose is not after it.
        if(midnight == null) {
            midnight = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
            midnight.set(Calendar.SECOND, 30);
            midnight.set(Calendar.MILLISECOND, 0);
        }

        ArrayList<Calendar> allCal = new ArrayList<Calendar>();
        // min is the working calendar: the current minute at second 0, moved by each step and
        // copied into new Calendars when a time is kept.
        Calendar min = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        min.set(Calendar.SECOND, 0);
        min.set(Calendar.MILLISECOND, 0);
        if(DrugMainActivity.drugFreqMap.containsKey(drugFreq)) {
            // For BIW with a note, entries split on the full-width comma ， each name a weekday and
            // a time. Every placement after the reference is collected. A second week is tried
            // only while the last placement is still before the reference. For example,
            // 一@08:00，四@20:00 on a Wednesday noon gives only tomorrow, Thursday, at 20:00.
            if ("BIW".equalsIgnoreCase(drugFreq) && strNote != null && strNote.length() > 0) {
                for(int week = 0; week <= 1 && min.before(midnight); week++) {
                    String[] Notes = strNote.split("，");
                    for (String note : Notes) {
                        Matcher m = BIWregP.matcher(note);
                        if (m.find()) {
                            if ("日".equalsIgnoreCase(m.group(1))) {
                                min.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                            } else if ("一".equalsIgnoreCase(m.group(1))) {
                                min.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                            } else if ("二".equalsIgnoreCase(m.group(1))) {
                                min.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);
                            } else if ("三".equalsIgnoreCase(m.group(1))) {
                                min.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
                            } else if ("四".equalsIgnoreCase(m.group(1))) {
                                min.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
                            } else if ("五".equalsIgnoreCase(m.group(1))) {
                                min.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
                            } else if ("六".equalsIgnoreCase(m.group(1))) {
                                min.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
                            }
                            // Week 0 adds nothing and week 1 adds seven days after the weekday is
                            // set.
                            min.add(Calendar.DAY_OF_YEAR, 7 * week);
                            min.set(Calendar.HOUR_OF_DAY, Integer.parseInt(m.group(2)));
                            min.set(Calendar.MINUTE, Integer.parseInt(m.group(3)));
                        }
                        if (min.after(midnight)) {
                            Calendar tempCal = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
                            tempCal.setTime(min.getTime());
                            allCal.add(tempCal);
                        }
                    }
                }
                System.out.println(sdfYMD.format(min.getTime()));
                return allCal;
            }else if("QOD".equalsIgnoreCase(drugFreq) && strNote != null && strNote.length() > 0){
                try{
                    min.setTime(sdfYMD.parse(strNote));
                }catch (ParseException e){
                }
                min.set(Calendar.SECOND, 0);
                min.set(Calendar.MILLISECOND, 0);
                while(min.before(midnight)){
                    min.add(Calendar.DAY_OF_YEAR, 2);
                }
                Calendar tempCal = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
                tempCal.setTime(min.getTime());
                allCal.add(tempCal);
                return allCal;
            }else if(strNote != null && strNote.length() > 0){
                Pattern p = Pattern.compile("(\\d+)\\:(\\d+)");
                do {
                    String[] Notes = strNote.split("，");
                    for (String note : Notes) {
                        Matcher m = p.matcher(note);
                        if (m.find()) {
                            min.set(Calendar.HOUR_OF_DAY, Integer.parseInt(m.group(1)));
                            min.set(Calendar.MINUTE, Integer.parseInt(m.group(2)));
                        }
                        if (min.after(midnight)) {
                            Calendar tempCal = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
                            tempCal.setTime(min.getTime());
                            allCal.add(tempCal);
                        }
                    }
                    // A day is added only when the last entry is still past; the next pass
                    // re-reads every entry on the new date.
                    if (!min.after(midnight)) {
                        min.add(Calendar.DAY_OF_YEAR, 1);
                    }
                } while (allCal.size() <= 0);
                System.out.println(sdfYMD.format(min.getTime()));
                return allCal;
            }else {
                // Codes without a note read the first string in the drugFreqMap value, a
                // comma-separated token list, and add one entry per token in token order,
                // unsorted.
                String[] tempa = DrugMainActivity.drugFreqMap.get(drugFreq)[0].split(",");
                for (String time : tempa) {
                    time = time.trim();
                    // Digit tokens are HH plus optional mm: with four or more digits, characters 2
                    // to 3 are minutes, so 0830 is 08:30, while 08 and 083 both give 08:00.
                    if (time.matches("\\d+")) {
                        if (time.length() > 3) {
                            min.set(Calendar.MINUTE, Integer.parseInt(time.substring(2, 4)));
                        } else {
                            min.set(Calendar.MINUTE, 0);
                        }
                        min.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time.substring(0, 2)));
                    } else if (time.startsWith("B") && time.substring(1).matches("\\d+")) {
                        min.setTime(timing[0].getTime());
                        min.add(Calendar.MINUTE, Integer.parseInt(time.substring(1)));
                    } else if (time.endsWith("B") && time.substring(0, time.length() - 1).matches("\\d+")) {
                        min.setTime(timing[0].getTime());
                        min.add(Calendar.MINUTE, 0 - Integer.parseInt(time.substring(0, time.length() - 1)));
                    } else if (time.startsWith("L") && time.substring(1).matches("\\d+")) {
                        min.setTime(timing[1].getTime());
                        min.add(Calendar.MINUTE, Integer.parseInt(time.substring(1)));
                    } else if (time.endsWith("L") && time.substring(0, time.length() - 1).matches("\\d+")) {
                        min.setTime(timing[1].getTime());
                        min.add(Calendar.MINUTE, 0 - Integer.parseInt(time.substring(0, time.length() - 1)));
                    } else if (time.startsWith("D") && time.substring(1).matches("\\d+")) {
                        min.setTime(timing[2].getTime());
                        min.add(Calendar.MINUTE, Integer.parseInt(time.substring(1)));
                    } else if (time.endsWith("D") && time.substring(0, time.length() - 1).matches("\\d+")) {
                        min.setTime(timing[2].getTime());
                        min.add(Calendar.MINUTE, 0 - Integer.parseInt(time.substring(0, time.length() - 1)));
                    } else if (time.startsWith("S") && time.substring(1).matches("\\d+")) {
                        min.setTime(timing[3].getTime());
                        min.add(Calendar.MINUTE, Integer.parseInt(time.substring(1)));
                    } else if (time.endsWith("S") && time.substring(0, time.length() - 1).matches("\\d+")) {
                        min.setTime(timing[3].getTime());
                        min.add(Calendar.MINUTE, 0 - Integer.parseInt(time.substring(0, time.length() - 1)));
                    }

                    Calendar tempCal = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
                    tempCal.setTime(min.getTime());
                    if (!min.after(midnight)) {
                        if ("BIW".equalsIgnoreCase(drugFreq) || time.startsWith("W") || time.endsWith("W")) {
                            tempCal.add(Calendar.DAY_OF_YEAR, 7);
                        } else if ("QOD".equalsIgnoreCase(drugFreq) || time.startsWith("I") || time.endsWith("I")) {
                            tempCal.add(Calendar.DAY_OF_YEAR, 2);
                        } else {
                            tempCal.add(Calendar.DAY_OF_YEAR, 1);
                        }
                    }
                    allCal.add(tempCal);
                }
            }
        }
        return allCal;
    }

    /**
     * Builds one Calendar per parameter name: today's date in GMT+8 with the chosen HH:mm and zero
     * seconds. A null or empty array means the four DefaultTimingParam names in Breakfast, Lunch,
     * Dinner, Sleep order, which is the order the B, L, D and S tokens index as 0 to 3.
     */
    public static Calendar[] defaultTiming(Context context, SQLiteDatabase db, String[] paramName) {
        if(paramName == null || paramName.length <= 0){
            paramName = new String[]{DefaultTimingParam.Breakfast.getParamName(),
                    DefaultTimingParam.Lunch.getParamName(),
                    DefaultTimingParam.Dinner.getParamName(),
                    DefaultTimingParam.Sleep.getParamName()};
        }
        Calendar[] timing = new Calendar[paramName.length];
        SimpleDateFormat sdfYMD = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdfYMD.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        for (int cont = 0; cont < paramName.length; cont++) {
            Cursor cursor =
                    db.rawQuery("select paramName, paramValue FROM queryprocessParam WHERE paramName  = ?  ",
                            new String[]{paramName[cont]});
            // A stored row wins: paramValue is split on the colon, so 07:15 gives hour 7 and
            // minute 15. Without a row, the enum default for a matching name is used, and a name
            // that matches none of the four leaves its slot null.
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                String[] strParam = cursor.getString(1).split(":");
                timing[cont] = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
                timing[cont].set(Calendar.HOUR_OF_DAY, Integer.parseInt(strParam[0]));
                timing[cont].set(Calendar.MINUTE, Integer.parseInt(strParam[1]));
                timing[cont].set(Calendar.SECOND, 0);
                timing[cont].set(Calendar.MILLISECOND, 0);
            } else {
                if(DefaultTimingParam.Breakfast.getParamName().equalsIgnoreCase(paramName[cont])){
                    timing[cont] = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
                    timing[cont].set(Calendar.HOUR_OF_DAY, DefaultTimingParam.Breakfast.getHour());
                    timing[cont].set(Calendar.MINUTE, DefaultTimingParam.Breakfast.getMinute());
                    timing[cont].set(Calendar.SECOND, 0);
                    timing[cont].set(Calendar.MILLISECOND, 0);
                }else if(DefaultTimingParam.Lunch.getParamName().equalsIgnoreCase(paramName[cont])){
                    timing[cont] = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
                    timing[cont].set(Calendar.HOUR_OF_DAY, DefaultTimingParam.Lunch.getHour());
                    timing[cont].set(Calendar.MINUTE, DefaultTimingParam.Lunch.getMinute());
                    timing[cont].set(Calendar.SECOND, 0);
                    timing[cont].set(Calendar.MILLISECOND, 0);
                }else if(DefaultTimingParam.Dinner.getParamName().equalsIgnoreCase(paramName[cont])){
                    timing[cont] = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
                    timing[cont].set(Calendar.HOUR_OF_DAY, DefaultTimingParam.Dinner.getHour());
                    timing[cont].set(Calendar.MINUTE, DefaultTimingParam.Dinner.getMinute());
                    timing[cont].set(Calendar.SECOND, 0);
                    timing[cont].set(Calendar.MILLISECOND, 0);
                }else if(DefaultTimingParam.Sleep.getParamName().equalsIgnoreCase(paramName[cont])){
                    timing[cont] = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
                    timing[cont].set(Calendar.HOUR_OF_DAY, DefaultTimingParam.Sleep.getHour());
                    timing[cont].set(Calendar.MINUTE, DefaultTimingParam.Sleep.getMinute());
                    timing[cont].set(Calendar.SECOND, 0);
                    timing[cont].set(Calendar.MILLISECOND, 0);
                }
            }
            // Each name's cursor is closed within its own pass of the loop.
            cursor.close();
        }
        return timing;
    }

    /**
     * Overload with the reference left null, so it becomes the current minute at second 30.
     */
    public static Calendar nextDrugTimeByFreq(String drugFreq, Calendar[] timing, String strNote){
        return nextDrugTimeByFreq(drugFreq, timing, null, strNote);
    }

    /**
     * Returns the one next dose time after the reference, or null when drugFreqMap lacks drugFreq.
     * The branches match allDrugTimeByFreq but stop at the first qualifying time.
     */
    public static Calendar nextDrugTimeByFreq(String drugFreq, Calendar[] timing, Calendar midnight, String strNote) {
        SimpleDateFormat sdfYMD = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdfYMD.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        if(midnight == null) {
            midnight = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
            midnight.set(Calendar.SECOND, 30);
            midnight.set(Calendar.MILLISECOND, 0);
        }

        Calendar tempCal = null;
        Calendar min = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        min.set(Calendar.SECOND, 0);
        min.set(Calendar.MILLISECOND, 0);
        if(DrugMainActivity.drugFreqMap.containsKey(drugFreq)) {
            // For BIW, placements are tried in entry order for this week and then, if needed, the
            // next. The loop's final min is returned as is. For example, 一@08:00，四@20:00 on a
            // Wednesday noon returns Thursday 20:00.
            if ("BIW".equalsIgnoreCase(drugFreq) && strNote != null && strNote.length() > 0) {
                for(int week = 0; week <= 1 && min.before(midnight); week++) {
                    String[] Notes = strNote.split("，");
                    for (String note : Notes) {
                        Matcher m = BIWregP.matcher(note);
                        if (m.find()) {
                            if ("日".equalsIgnoreCase(m.group(1))) {
                                min.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                            } else if ("一".equalsIgnoreCase(m.group(1))) {
                                min.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                            } else if ("二".equalsIgnoreCase(m.group(1))) {
                                min.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);
                            } else if ("三".equalsIgnoreCase(m.group(1))) {
                                min.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
                            } else if ("四".equalsIgnoreCase(m.group(1))) {
                                min.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
                            } else if ("五".equalsIgnoreCase(m.group(1))) {
                                min.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
                            } else if ("六".equalsIgnoreCase(m.group(1))) {
                                min.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
                            }
                            // Week 0 adds nothing and week 1 adds seven days after the weekday is
                            // set.
                            min.add(Calendar.DAY_OF_YEAR, 7 * week);
                            min.set(Calendar.HOUR_OF_DAY, Integer.parseInt(m.group(2)));
                            min.set(Calendar.MINUTE, Integer.parseInt(m.group(3)));
                        }
                        if (min.after(midnight)) {
                            break;
                        }
                    }

                    // This second break leaves the week loop as soon as a placement passes the
                    // reference, so week 1's extra seven days are not applied on top of it.
                    if (min.after(midnight)) {
                        break;
                    }
                }
                System.out.println(sdfYMD.format(min.getTime()));
                return min;
            }else if("QOD".equalsIgnoreCase(drugFreq) && strNote != null && strNote.length() > 0){
                try{
                    min.setTime(sdfYMD.parse(strNote));
                }catch (ParseException e){
                }
                min.set(Calendar.SECOND, 0);
                min.set(Calendar.MILLISECOND, 0);
                while(min.before(midnight)){
                    min.add(Calendar.DAY_OF_YEAR, 2);
                }
                tempCal = min;
                return tempCal;
            }else if(strNote != null && strNote.length() > 0){
                Pattern p = Pattern.compile("(\\d+)\\:(\\d+)");
                outloop:while (true) {
                    String[] Notes = strNote.split("，");
                    for (String note : Notes) {
                        Matcher m = p.matcher(note);
                        if (m.find()) {
                            min.set(Calendar.HOUR_OF_DAY, Integer.parseInt(m.group(1)));
                            min.set(Calendar.MINUTE, Integer.parseInt(m.group(2)));
                        }
                        if (min.after(midnight)) {
                            tempCal = min;
                            break outloop;
                        }
                    }
                    if (min.after(midnight)) {
                        tempCal = min;
                        break;
                    }
                    // min keeps the last entry's time as it moves a day; the next pass resets hour
                    // and minute from each entry.
                    min.add(Calendar.DAY_OF_YEAR, 1);
                }
                System.out.println(sdfYMD.format(min.getTime()));
                return tempCal;
            }else {
                String[] tempa = DrugMainActivity.drugFreqMap.get(drugFreq)[0].split(",");
                for (String time : tempa) {
                    time = time.trim();
                    if (time.matches("\\d+")) {
                        if (time.length() > 3) {
                            min.set(Calendar.MINUTE, Integer.parseInt(time.substring(2, 4)));
                        } else {
                            min.set(Calendar.MINUTE, 0);
                        }
                        min.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time.substring(0, 2)));
                    } else if (time.startsWith("B") && time.substring(1).matches("\\d+")) {
                        min.setTime(timing[0].getTime());
                        min.add(Calendar.MINUTE, Integer.parseInt(time.substring(1)));
                    } else if (time.endsWith("B") && time.substring(0, time.length() - 1).matches("\\d+")) {
                        min.setTime(timing[0].getTime());
                        min.add(Calendar.MINUTE, 0 - Integer.parseInt(time.substring(0, time.length() - 1)));
                    } else if (time.startsWith("L") && time.substring(1).matches("\\d+")) {
                        min.setTime(timing[1].getTime());
                        min.add(Calendar.MINUTE, Integer.parseInt(time.substring(1)));
                    } else if (time.endsWith("L") && time.substring(0, time.length() - 1).matches("\\d+")) {
                        min.setTime(timing[1].getTime());
                        min.add(Calendar.MINUTE, 0 - Integer.parseInt(time.substring(0, time.length() - 1)));
                    } else if (time.startsWith("D") && time.substring(1).matches("\\d+")) {
                        min.setTime(timing[2].getTime());
                        min.add(Calendar.MINUTE, Integer.parseInt(time.substring(1)));
                    } else if (time.endsWith("D") && time.substring(0, time.length() - 1).matches("\\d+")) {
                        min.setTime(timing[2].getTime());
                        min.add(Calendar.MINUTE, 0 - Integer.parseInt(time.substring(0, time.length() - 1)));
                    } else if (time.startsWith("S") && time.substring(1).matches("\\d+")) {
                        min.setTime(timing[3].getTime());
                        min.add(Calendar.MINUTE, Integer.parseInt(time.substring(1)));
                    } else if (time.endsWith("S") && time.substring(0, time.length() - 1).matches("\\d+")) {
                        min.setTime(timing[3].getTime());
                        min.add(Calendar.MINUTE, 0 - Integer.parseInt(time.substring(0, time.length() - 1)));
                    }

                    // The first token seeds tempCal, shifted 7, 2 or 1 days if already past. For
                    // example, with breakfast 06:30, dinner 18:00 and tokens B30,D30 at 10:00,
                    // 07:00 has passed and gives tomorrow 07:00; then today's 18:30 is earlier and
                    // replaces it.
                    if (tempCal == null) {
                        tempCal = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
                        tempCal.set(Calendar.SECOND, 0);
                        tempCal.set(Calendar.MILLISECOND, 0);
                        tempCal.setTime(min.getTime());
                        if (!min.after(midnight)) {
                            if ("BIW".equalsIgnoreCase(drugFreq) || time.startsWith("W") || time.endsWith("W")) {
                                tempCal.add(Calendar.DAY_OF_YEAR, 7);
                            } else if ("QOD".equalsIgnoreCase(drugFreq) || time.startsWith("I") || time.endsWith("I")) {
                                tempCal.add(Calendar.DAY_OF_YEAR, 2);
                            } else {
                                tempCal.add(Calendar.DAY_OF_YEAR, 1);
                            }
                        }
                    } else {
                        // Later tokens count only while still ahead of the reference, and past
                        // ones are not shifted. With tokens D30,B30 at 20:00, for example, the
                        // answer is tomorrow 18:30 from the first token, not tomorrow 07:00.
                        if (min.after(midnight)) {
                            if (tempCal.after(min)) {
                                tempCal.setTime(min.getTime());
                            }
                        }
                    }
                }
            }
        }
        return tempCal;
    }

}
