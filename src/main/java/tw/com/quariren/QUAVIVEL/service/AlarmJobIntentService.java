/*
 * Handles a drug-alarm job enqueued through JobIntentService: it shows a notification whose sound
 * repeats, then rearms or cancels the alarm for the drug named by the notification id.
 * onHandleWork takes the title, message and id from the intent extras, and acts only if the
 * drugalarm table joined with drugimage holds a row. The Drug_Alarm value in queryprocessParam
 * switches vibration and logging to notifyMsg, and a missing value is stored as 1. Once posted,
 * the id minus 129000, if positive, picks a drugalarm._ID row, which QDAlarm either wakes up again
 * or cancels, depending on its alarm flag and frequency.
 */
package tw.com.quariren.QUAVIVEL.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.BaseBundle;

import gov.quavivel.util.KeyHelper;
import gov.quavivel.util.QDAlarm;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import tw.com.quariren.QUAVIVEL.DrugMainActivity;
import tw.com.quariren.QUAVIVEL.R;
import tw.com.quariren.QUAVIVEL.dao.DBHelper;
import tw.com.quariren.QUAVIVEL.om.DrugAlarmParcelable;

import androidx.core.app.JobIntentService;

/**
 * Work enqueued here is run by JobIntentService on a background thread, one item at a time.
 */
public class AlarmJobIntentService extends JobIntentService {

    private static final String TAG = "AlarmJobIntentService";

    /**
     * Unique job ID for this service.
     */
    public static final int JOB_ID = 13000;

    /**
     * Convenience method for enqueuing work in to this service.
     */
    public static void enqueueWork(Context context, Intent work) {
        // Every enqueue for this class goes through the same JOB_ID, since JobIntentService
        // expects one job id per service class; 13000 must not be reused by another job in the
        // app.
        enqueueWork(context, AlarmJobIntentService.class, JOB_ID, work);
    }

    @Override
    public void onHandleWork(Intent intent) {
        // The application context, not the service, backs the database, preferences, notification
        // and alarm calls, so none of them holds on to the service instance.
        Context _this = getApplicationContext();

        // Every extra falls back to a default when the intent carries none: id 0, hospital
        // "quavivel", empty title and message.
        BaseBundle extras = intent.getExtras();
        int drugid = 0;
        if (extras != null) drugid = extras.getInt("drugid", 0);
        int id = 0;
        // notificationId serves twice: it is the id the notification is posted under, and later,
        // less 129000, the drugalarm row to reschedule.
        if (extras != null) id = extras.getInt("notificationId", 0);
        String hospital = "quavivel";
        if (extras != null) hospital = extras.getString("hospital", "quavivel");
        String drugname = "";
        if (extras != null) drugname = extras.getString("brandname", "");
        String titlestr = "";
        if (extras != null) titlestr = extras.getString("title", "");
        String msgstr = "";
        if (extras != null) msgstr = extras.getString("msg", "");

        // Get the database.  If it doesn't exist, this is where it will
        // also be created.
        DBHelper dbh = DBHelper.getInstance(_this);
        SQLiteDatabase db = dbh.getWritableDatabase();

        // The preferences file named "AndroidKeyStore" holds the chosen ringtone; when no
        // Drug_RingtoneURI is saved, the URI of the system notification-sound setting is the
        // default.
        SharedPreferences sharedPreferences = _this.getSharedPreferences("AndroidKeyStore", Context.MODE_PRIVATE);
        String Drug_RingtoneURI = sharedPreferences.getString("Drug_RingtoneURI", "content://settings/system/notification_sound");

        Cursor cc;
        // Only whether this join has any row matters: an empty drugalarm table means no
        // notification, no log entry and no rescheduling.
        cc = db.rawQuery("select * FROM drugalarm " +
                "LEFT OUTER JOIN drugimage ON drugalarm.drgno = drugimage.drgno ", new String[]{});

        if (cc.getCount() > 0) {
            android.app.Notification.Builder builder = new android.app.Notification.Builder(_this)
                    .setSmallIcon(R.drawable.smallicon)
                    .setContentTitle(titlestr)
                    .setContentText(msgstr)
                    .setLargeIcon(BitmapFactory.decodeResource(_this.getResources(), R.mipmap.icon))
                    .setStyle(new android.app.Notification.BigTextStyle().bigText(msgstr))
                    .setWhen(System.currentTimeMillis())
                    .setVisibility(android.app.Notification.VISIBILITY_PUBLIC)
                    .setAutoCancel(true)
                    .setSound((Drug_RingtoneURI != null && Drug_RingtoneURI.startsWith("content://")) ? Uri.parse(Drug_RingtoneURI) :
                            RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setLights(0xff00ff00, 300, 1000)
                    .setContentIntent(PendingIntent.getActivity(_this, 0,
                            new Intent(_this, DrugMainActivity.class),
                            PendingIntent.FLAG_IMMUTABLE));

            // The Drug_Alarm row in queryprocessParam acts as a switch for vibration and logging
            // the message into notifyMsg.
            Cursor zcc;
            zcc = db.rawQuery("select paramName, paramValue FROM queryprocessParam WHERE paramName "
                    + " = ?  ", new String[]{"Drug_Alarm"});
            if (zcc.getCount() != 0) {
                zcc.moveToFirst();
                // Either way the chosen sound is kept; a stored value of 0 or less adds no
                // vibration and writes nothing to notifyMsg.
                if (zcc.getInt(1) > 0) {
                    builder.setSound((Drug_RingtoneURI != null && Drug_RingtoneURI.startsWith("content://")) ? Uri.parse(Drug_RingtoneURI) :
                            RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                    // Entries alternate pause and vibration at 1000 ms each: one second of
                    // silence, then five one-second pulses with one-second gaps, ten seconds in
                    // total.
                    builder.setVibrate(new long[]{1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000});
                    ContentValues values = new ContentValues();
                    values.put("title", titlestr);
                    values.put("msg", msgstr);
                    values.put("type", "alarm");
                    values.put("callback", "");
                    values.put("hyperlink", "");
                    values.put("hisid", "");
                    // Every alarm fired with the switch on appends a notifyMsg row typed "alarm",
                    // with callback, hyperlink and hisid left empty.
                    db.insert("notifyMsg", null, values);
                }
            } else {
                // No Drug_Alarm row means the switch is treated as on: vibration is added, the
                // message is logged, and a row with value 1 is stored so that the next alarm takes
                // the branch above.
                builder.setSound((Drug_RingtoneURI != null && Drug_RingtoneURI.startsWith("content://")) ? Uri.parse(Drug_RingtoneURI) :
                        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                builder.setVibrate(new long[]{1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000});
                ContentValues values = new ContentValues();
                values.put("paramName", "Drug_Alarm");
                values.put("paramValue", 1);
                db.insert("queryprocessParam", null, values);
                values = new ContentValues();
                values.put("title", titlestr);
                values.put("msg", msgstr);
                values.put("type", "alarm");
                values.put("callback", "");
                values.put("hyperlink", "");
                values.put("hisid", "");
                db.insert("notifyMsg", null, values);
            }
            zcc.close();

            // OpdInfo provides both the channel id set on the builder and the name shown for the
            // channel.
            Notification n = Notification.OpdInfo;
            // The channel goes on the builder before build(), or the notification carries none.
            builder.setChannelId(n.getChannelId());

            android.app.Notification notification = builder.build();
            // With FLAG_INSISTENT, the sound keeps repeating until the notification is cancelled
            // or the notification shade is opened.
            notification.flags |= android.app.Notification.FLAG_INSISTENT;
            NotificationManager notificationManager = (NotificationManager) _this.getSystemService(_this.NOTIFICATION_SERVICE);

            // NotificationChannel needs API 26 or later; a channel's importance is settled on
            // first creation, so creating this id again keeps whatever importance the user set.
            NotificationChannel channel = new NotificationChannel(
                    n.getChannelId(),
                    n.getName(),
                    NotificationManager.IMPORTANCE_HIGH
            );

            notificationManager.createNotificationChannel(channel);

            // A still-shown notification with the same id is replaced, not duplicated.
            notificationManager.notify(id, notification);

            // An id above 129000 encodes a drugalarm._ID: 129007, for instance, leaves 7 and loads
            // row 7. The default 0 gives -129000, and any id up to 129000 gives zero or less, so
            // only the notification is posted.
            id -= 129000;

            if (id > 0) {
                // Start, end and current times must be stored as "yyyy-MM-dd HH:mm:ss" and are
                // read in GMT+8; a value without seconds raises ParseException.
                DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                DateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                sdf2.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                ArrayList<DrugAlarmParcelable> lDrugAlarm = new ArrayList<DrugAlarmParcelable>();
                ArrayList<DrugAlarmParcelable> pDrugAlarm = new ArrayList<DrugAlarmParcelable>();
                Cursor c;
                // The getters below read columns by position (0 _ID, 1 userId, 8 drugFrequence, 9
                // drugStart, 10 drugEnd, 11 alarm, 12 currenttime, 13 image1, 14 note), so editing
                // this list means renumbering them. The left join still returns the alarm row when
                // drugimage has no match, with those columns null.
                c = db.rawQuery("select drugalarm._ID, userId, drugalarm.drgno, drugTitle, drugName, " +
                                "drugimage.code, drugimage.arname, drugimage.hospital, drugFrequence, " +
                                "drugStart, drugEnd, alarm, drugalarm.currenttime, image1, note, " +
                                " drugDose, drugAmount, drugRouee, drugimage.arunicc, drugRoucc, drugimage.arunicc, drugimage.udshape,"
                                + " drugimage.udpurp, drugimage.utube " +
                                " FROM drugalarm " +
                                "LEFT OUTER JOIN drugimage ON drugalarm.drgno = drugimage.drgno WHERE drugalarm._ID = ? ",
                        new String[]{String.valueOf(id)});

                int rCount = c.getCount();
                if (rCount != 0) {
                    c.moveToFirst();
                    for (int i = 0; i < rCount; i++) {
                        Date startD = null;
                        Date stopD = null;
                        Date curD = null;
                        String userId = c.getString(1);
                        // userId holds encrypted Base64 and becomes UTF-8 text after decryption; a
                        // null or empty column yields "". A date that fails to parse leaves itself
                        // and every later date null, and the row is built anyway.
                        try {
                            if (c.getString(1) != null && c.getString(1).length() > 0) {
                                userId = new String(KeyHelper.decryptBase64(_this, c.getString(1)), "UTF-8");
                            } else {
                                userId = "";
                            }
                            startD = sdf.parse(c.getString(9));
                            stopD = sdf.parse(c.getString(10));
                            curD = sdf.parse(c.getString(12));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (ParseException pe) {
                            pe.printStackTrace();
                        }

                        // image1 (column 13) is passed last as a blob, and note (column 14) comes
                        // straight after the current time, so the arguments do not follow the
                        // select order.
                        DrugAlarmParcelable da = new DrugAlarmParcelable(c.getInt(0),
                                userId,
                                c.getString(2),
                                c.getString(3),
                                c.getString(4),
                                c.getString(5),
                                c.getString(6),
                                c.getString(7),
                                c.getString(8),
                                startD,
                                stopD,
                                c.getInt(11),
                                curD,
                                c.getString(14),
                                c.getFloat(15),
                                c.getFloat(16),
                                c.getString(17),
                                c.getString(18),
                                c.getString(19),
                                c.getString(20),
                                c.getString(21),
                                c.getString(22),
                                c.getString(23),
                                null,
                                c.getBlob(13));

                        // Only a positive alarm flag together with a frequency code found in
                        // DrugMainActivity.drugFreqMap sends the row to the wake-up list;
                        // otherwise it is cancelled.
                        if (da.getAlarm() > 0 && DrugMainActivity.drugFreqMap.containsKey(da.getDrugFrequence())) {
                            lDrugAlarm.add(da);
                        } else {
                            pDrugAlarm.add(da);
                        }
                        c.moveToNext();
                    }
                    // Both QDAlarm calls share one default timing array read from the database,
                    // and cancellations are applied before wake-ups.
                    Calendar[] calendars = QDAlarm.defaultTiming(_this, db, null);
                    if (pDrugAlarm.size() > 0)
                        QDAlarm.setQDAlarmByDrugs(_this, calendars, QDAlarm.Act.CANCEL, pDrugAlarm);
                    if (lDrugAlarm.size() > 0)
                        QDAlarm.setQDAlarmByDrugs(_this, calendars, QDAlarm.Act.WAKEUP, lDrugAlarm);
                }

                // c is opened only for a positive id, so it is closed in this branch; cc, opened
                // for every work item, is closed last.
                c.close();
            }
        }
        cc.close();
    }

}
