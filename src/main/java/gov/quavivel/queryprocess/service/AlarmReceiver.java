/*
 * Turns a drug-reminder broadcast into a status-bar notification, then triggers a config sync. The
 * notification id comes from the drug id, and tapping the notification opens DrugMainActivity.
 * Sound and vibration follow the "Drug_Alarm" row of queryprocessParam: a positive value turns
 * them on. A missing row counts as enabled and is then stored as 1. The helper and database handle
 * are kept in fields and opened on the first alarm, then reused.
 */
package gov.quavivel.queryprocess.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import gov.quavivel.common.ConfigSync;
import gov.quavivel.queryprocess.DrugMainActivity;
import gov.quavivel.queryprocess.db.DatabaseHelper;

import tw.com.quariren.QUAVIVEL.R;

public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Opened lazily in onReceive and never closed here, so later alarms on this receiver instance
     * reuse the same handle.
     */
    private SQLiteDatabase database;
    private DatabaseHelper dbHelper;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        String msg = "";
        String title = "";
        // Stays 0 when the broadcast has no extras. The formatting below pads it to three digits
        // behind "12", so 0 gives 12000 and drugid 7 gives 12007. A repeated alarm for the same
        // drug therefore replaces its earlier notification instead of stacking.
        int id = 0;
        if (bundle != null) {
            id = bundle.getInt("drugid");
            String hospital = bundle.getString("hospital");
            String brandname = bundle.getString("brandname");

            title = bundle.getString("title");
            msg = bundle.getString("msg");
        }

        //通知 ID：12 + 三位數 drugid
        id = Integer.parseInt("12" + String.format("%03d", id));

        // The content intent uses request code 0 and no flags, so every drug alarm resolves to the
        // same PendingIntent for DrugMainActivity. Auto-cancel removes the notification once it is
        // tapped.
        NotificationCompat.Builder noti = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.smallicon)    //設定狀態列小圖示
                .setContentTitle(title)              //設定通知欄標題
                        //設定通知欄訊息內容

                .setContentText(msg)
                        //設定通知欄訊息內容圖示
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon))
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(msg))
                        //設定通知時間
                .setWhen(System.currentTimeMillis())
                        //設定重要性
                .setPriority(1)
                .setAutoCancel(true)
                .setLights(-16711936, 300, 1000)
                .setContentIntent(PendingIntent.getActivity(
                        context,
                        0,
                        new Intent(
                                context,
                                DrugMainActivity.class),
                        0));

        // The helper must exist before the database can be opened from it.
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(context);
        }
        if (database == null) {
            database = dbHelper.getWritableDatabase();

        }

        String SELECT = "select paramName, paramValue FROM queryprocessParam WHERE paramName  = ?  ";

        Cursor rs = database.rawQuery(SELECT, new String[]{"Drug_Alarm"});

        // Column 1 is paramValue. Zero or a negative value leaves the alarm silent, but it is
        // still posted.
        if (rs.getCount() != 0) {
            rs.moveToFirst();
            if (rs.getInt(1) > 0) {
                noti.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setVibrate(new long[]{1000, 1000, 1000, 1000});
            }
        } else {
            // No stored preference yet counts as enabled. The row is written with 1 so later
            // alarms take the branch above.
            noti.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setVibrate(new long[]{1000, 1000, 1000, 1000});
            ContentValues cv = new ContentValues();
            cv.put("paramName", "Drug_Alarm");
            cv.put("paramValue", 1);
            database.insert("queryprocessParam", null, cv);
        }
        // Only the cursor is closed; the database stays open in the field.
        rs.close();

        NotificationManager manager_noti =
                (NotificationManager) context.getSystemService(
                        context.NOTIFICATION_SERVICE);
        //將上面的的設定秀出來
        manager_noti.notify(id, noti.build());
        // Runs on every alarm, after the notification has been posted.
        ConfigSync.sync(context, ConfigSync.SyncMode.BYDATABASE);
    }
}
