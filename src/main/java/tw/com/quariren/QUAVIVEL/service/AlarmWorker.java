/*
 * Runs as a WorkManager job that posts the medication reminder carried in its input and then
 * re-arms or cancels the matching drug alarm. startWork hands the job to a single-thread executor
 * through StartWorkTask, which calls runStartWork and so the private doWork; the returned future
 * yields doWork's Result. doWork reads the input into the instance fields and opens the app
 * database through DBHelper. It then posts a high-importance insistent notification and, depending
 * on the Drug_Alarm setting, records it in notifyMsg. When the notification id encodes a drugalarm
 * row, that row is loaded and passed to QDAlarm to schedule its next wake-up or cancel it.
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
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.firebase.FirebaseApp;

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
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import tw.com.quariren.QUAVIVEL.DrugMainActivity;
import tw.com.quariren.QUAVIVEL.R;
import tw.com.quariren.QUAVIVEL.dao.DBHelper;
import tw.com.quariren.QUAVIVEL.om.DrugAlarmParcelable;

public class AlarmWorker extends ListenableWorker {
    private static final String TAG = "AlarmWorker";

    public static final int JOB_ID = 13000;

    /**
     * Static bridge that lets StartWorkTask reach the private doWork of the given worker; doWork
     * runs on the calling thread.
     */
    public static Result runStartWork(AlarmWorker nowInstance){
        return nowInstance.doWork();
    }

    private String token;
    /**
     * Per-run copies of the input that doWork overwrites on every run; notificationId serves both
     * as the posted notification's id and as the encoded drugalarm key.
     */
    private int drugId;
    private int notificationId;
    private String hospital;
    private String brandname;
    private String title;
    private String msg;

    public AlarmWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    private Result doWork() {
        FirebaseApp.initializeApp(getApplicationContext());

        token = getInputData().getString("token");

        Context context = getApplicationContext();
        Data inputData = getInputData();

        // Integer ids are taken from the raw key-value map, where a missing key or a value of any
        // other type gives 0. The string getters return null for a missing key, so title and msg
        // may be null when the notification is built.
        this.drugId = inputData != null ? (inputData.getKeyValueMap().get("drugid") instanceof Integer ? (Integer) inputData.getKeyValueMap().get("drugid") : 0) : 0;
        this.notificationId = inputData != null ? (inputData.getKeyValueMap().get("notificationId") instanceof Integer ? (Integer) inputData.getKeyValueMap().get("notificationId") : 0) : 0;
        this.hospital = inputData != null ? inputData.getString("hospital") : "quavivel";
        this.brandname = inputData != null ? inputData.getString("brandname") : "";
        this.title = inputData != null ? inputData.getString("title") : "";
        this.msg = inputData != null ? inputData.getString("msg") : "";

        DBHelper dbHelper = DBHelper.getInstance(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        final SharedPreferences sharedPreferences = context.getSharedPreferences("AndroidKeyStore", Context.MODE_PRIVATE);

        String soundUri = sharedPreferences.getString("Drug_RingtoneURI", "content://settings/system/notification_sound");

        Cursor c2;
        String sql = "select * FROM drugalarm LEFT OUTER JOIN drugimage ON drugalarm.drgno = drugimage.drgno ";
        c2 = db.rawQuery(sql, new String[]{});
        // The left join keeps every drugalarm row, so the notification is posted only when at
        // least one alarm row exists; with an empty table nothing is shown or rescheduled, yet
        // success is still returned.
        if(c2.getCount() > 0) {
            // Tapping the notification opens DrugMainActivity through an immutable PendingIntent
            // with request code 0, and auto-cancel removes the notification after the tap.
            android.app.Notification.Builder notificationBuilder = new android.app.Notification.Builder(context)
                    .setSmallIcon(R.drawable.smallicon)
                    .setContentTitle(title)
                    .setContentText(msg)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon))
                    .setStyle(new android.app.Notification.BigTextStyle().bigText(msg))
                    .setWhen(System.currentTimeMillis())
                    .setVisibility(android.app.Notification.VISIBILITY_PUBLIC)
                    .setAutoCancel(true)
                    .setSound(soundUri != null && soundUri.startsWith("content://") ? Uri.parse(soundUri) : RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setLights(Color.GREEN, 300, 1000)
                    .setContentIntent(
                            PendingIntent.getActivity(
                                    context,
                                    0, //Request code
                                    new Intent(context, DrugMainActivity.class),
                                    PendingIntent.FLAG_IMMUTABLE
                            )
                    );

            String queryProcessSql = "select paramName, paramValue FROM queryprocessParam WHERE paramName  = ?  ";
            Cursor queryProcessParam = db.rawQuery(queryProcessSql, new String[]{"Drug_Alarm"});
            // Drug_Alarm paramValue above 0 turns on vibration and the notifyMsg record; 0 or less
            // gives no vibration and no record. The stored ringtone is kept either way.
            if(queryProcessParam.getCount() != 0) {
                queryProcessParam.moveToFirst();
                if(queryProcessParam.getInt(1) > 0) {
                    // 大於零且設為震動
                    notificationBuilder.setSound(soundUri != null && soundUri.startsWith("content://") ? Uri.parse(soundUri) : RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                    // The pattern alternates wait and vibrate times in milliseconds: a 1 s delay,
                    // then five 1 s pulses separated by 1 s pauses, ten values in all.
                    notificationBuilder.setVibrate(new long[]{1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000});

                    // While the setting is on, each alarm delivery adds one notifyMsg row of type
                    // "alarm" with empty callback, hyperlink and hisid.
                    ContentValues values = new ContentValues();
                    values.put("title", title);
                    values.put("msg", msg);
                    values.put("type", "alarm");
                    values.put("callback", "");
                    values.put("hyperlink", "");
                    values.put("hisid", "");

                    // Inserting Row
                    db.insert("notifyMsg", null, values);
                }
            } else {
                // 尚無設定時預設為震動並新增設定
                notificationBuilder.setSound(soundUri != null && soundUri.startsWith("content://") ? Uri.parse(soundUri) : RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                notificationBuilder.setVibrate(new long[]{1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000});

                // Storing paramValue 1 makes the next delivery find the row and take the branch
                // above, so the setting is created only once.
                ContentValues values = new ContentValues();
                values.put("paramName", "Drug_Alarm");
                values.put("paramValue", 1);

                // Inserting Row
                db.insert("queryprocessParam", null, values);

                ContentValues values2 = new ContentValues();
                values2.put("title", title);
                values2.put("msg", msg);
                values2.put("type", "alarm");
                values2.put("callback", "");
                values2.put("hyperlink", "");
                values2.put("hisid", "");

                // Inserting Row
                db.insert("notifyMsg", null, values2);
            }
            queryProcessParam.close();
            // This Notification is the same-package type, not android.app.Notification; OpdInfo
            // supplies both the channel id and the channel name.
            Notification notfication = Notification.OpdInfo;
            // The channel goes on the builder before build(), or the notification carries none.
            notificationBuilder.setChannelId(notfication.getChannelId());
            android.app.Notification notif = notificationBuilder.build();
            // FLAG_INSISTENT makes the sound repeat until the notification is cancelled or the
            // user opens the notification shade.
            notif.flags |= android.app.Notification.FLAG_INSISTENT;
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel is created with high importance on every run; for an id that already
            // exists, Android keeps the importance already stored for it.
            notificationManager.createNotificationChannel(new NotificationChannel(notfication.getChannelId(), notfication.getName(), NotificationManager.IMPORTANCE_HIGH));
            // A later delivery with the same notificationId replaces this notification instead of
            // adding a second one.
            notificationManager.notify(this.notificationId, notif);

            // Ids above 129000 carry a drugalarm _ID as the offset: 129005 gives row 5, while
            // 129000 or any smaller id gives 0 or less and skips rescheduling.
            int cScheduleId = (this.notificationId - 129000);
            if(cScheduleId > 0) {
                // Stored start, end and current times are parsed as "yyyy-MM-dd HH:mm:ss" in
                // GMT+8, whatever the device time zone is.
                DateFormat longDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                DateFormat shortDF = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                longDF.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                shortDF.setTimeZone(TimeZone.getTimeZone("GMT+8"));

                ArrayList<DrugAlarmParcelable> devideGroupList = new ArrayList<>();
                ArrayList<DrugAlarmParcelable> devideNoFrequenceList = new ArrayList<>();

                // The DrugAlarmParcelable constructor below reads these columns by position, 0 to
                // 23, so the order of the select list must stay in step with it; the image1 blob
                // at index 13 goes in as the last argument.
                sql = "select drugalarm._ID, userId, drugalarm.drgno, drugTitle, drugName, drugimage.code, drugimage.arname, drugimage.hospital, drugFrequence, drugStart, drugEnd, alarm, drugalarm.currenttime, image1, note, " +
                        " drugDose, drugAmount, drugRouee, drugimage.arunicc, drugRoucc, drugimage.arunicc, drugimage.udshape, drugimage.udpurp, drugimage.utube " +
                        " FROM drugalarm LEFT OUTER JOIN drugimage ON drugalarm.drgno = drugimage.drgno WHERE drugalarm._ID = ? ";
                Cursor c3 = db.rawQuery(sql, new String[]{String.valueOf(cScheduleId)});
                int rowNum = c3.getCount();
                if(rowNum != 0) {
                    c3.moveToFirst();
                    // Every row the id matches is turned into a parcel and sorted into one of the
                    // two lists.
                    for(int i = 0;i < rowNum;i++) {
                        String droguserrl = null;

                        Date timingdateStart = null;
                        Date timingdateEnd = null;
                        Date alarmCurrentdate = null;

                        // A failed decrypt or date parse is only printed and the parcel is still
                        // built. On an encoding error userId stays the raw column value, and any
                        // date after the failing one stays null; for example, a bad drugEnd keeps
                        // drugStart but leaves the end and current times null.
                        try {
                            droguserrl = c3.getString(1);
                            if(c3.getString(1) != null && c3.getString(1).length() > 0) {
                                droguserrl = new String(KeyHelper.decryptBase64(context, c3.getString(1)), "UTF-8") ;
                            } else {
                                droguserrl = "";
                            }
                            timingdateStart = longDF.parse(c3.getString(9));
                            timingdateEnd = longDF.parse(c3.getString(10));
                            alarmCurrentdate = longDF.parse(c3.getString(12));

                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        DrugAlarmParcelable drugAlarmParcelable = new DrugAlarmParcelable(
                                c3.getInt(0),
                                droguserrl,
                                c3.getString(2),
                                c3.getString(3),
                                c3.getString(4),
                                c3.getString(5),
                                c3.getString(6),
                                c3.getString(7),
                                c3.getString(8),
                                timingdateStart,
                                timingdateEnd,
                                c3.getInt(11),
                                alarmCurrentdate,
                                c3.getString(14),
                                c3.getFloat(15),
                                c3.getFloat(16),
                                c3.getString(17),
                                c3.getString(18),
                                c3.getString(19),
                                c3.getString(20),
                                c3.getString(21),
                                c3.getString(22),
                                c3.getString(23),
                                null,
                                c3.getBlob(13)
                        );
                        // Only an enabled alarm (alarm above 0) whose frequency code is a key of
                        // DrugMainActivity.drugFreqMap is scheduled again; a disabled alarm or an
                        // unknown frequency goes to the cancel list.
                        if(drugAlarmParcelable.getAlarm() > 0 && DrugMainActivity.drugFreqMap.containsKey(drugAlarmParcelable.getDrugFrequence())) {
                            devideGroupList.add(drugAlarmParcelable);
                        } else {
                            devideNoFrequenceList.add(drugAlarmParcelable);
                        }
                        c3.moveToNext();
                    }
                    // Both QDAlarm calls share the same default timing calendars, and the cancel
                    // list is handled before the wake-up list.
                    Calendar[] calendars = QDAlarm.defaultTiming(context, db, null);
                    // 設定未啟用藥品刪除鬧鐘
                    if(devideNoFrequenceList.size() > 0) {
                        QDAlarm.setQDAlarmByDrugs(context, calendars, QDAlarm.Act.CANCEL, devideNoFrequenceList);
                    }
                    // 設定已啟用藥品的鬧鐘
                    if(devideGroupList.size() > 0) {
                        QDAlarm.setQDAlarmByDrugs(context, calendars, QDAlarm.Act.WAKEUP, devideGroupList);
                    }
                }
                // c3 is closed inside this branch because it is opened only here; c2 is closed
                // below whether or not a notification was posted.
                c3.close();
            }
        }
        c2.close();
        // Every path that reaches this return reports success, whether or not anything was posted
        // or rescheduled.
        return Result.success();
    }

    @NonNull
    @Override
    public ListenableFuture startWork() {
        // Each startWork call creates its own single-thread executor, so doWork runs off the
        // caller's thread, and the listening decorator turns its Result into the returned future.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        ListeningExecutorService service = MoreExecutors.listeningDecorator(executor);
        // 另開續行程式，並將其委託給 ListenableFuture 物件來處理。
        return service.submit(new AlarmWorker.StartWorkTask(this));
    }

    /**
     * Holds the worker passed in and, when the executor calls it, returns whatever runStartWork
     * produces for that worker.
     */
    private static class StartWorkTask implements Callable<Result> {
        private final AlarmWorker downloadWorker;

        StartWorkTask(@NonNull AlarmWorker downloadWorker) {
            this.downloadWorker = downloadWorker;
        }

        @Override
        public Result call() {
            return AlarmWorker.runStartWork(downloadWorker);
        }
    }
}
