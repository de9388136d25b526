/*
 * Receives push messages and, unless GCM notifications are switched off, shows a notification
 * whose tap opens a screen chosen from the message's hospital and section. onMessageReceived reads
 * the payload, gives an empty hospital the default "quavivel", and checks the "GCM_Notification"
 * row of queryprocessParam. A missing row counts as enabled and is stored as 1. showNotification
 * builds a back stack with MainActivity under the target screen, so Back returns to the main
 * screen. Section messages get their own notification per section, while all others share id 0 and
 * replace each other.
 */
package gov.quavivel.queryprocess.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;

import gov.quavivel.queryprocess.MainActivity;
import gov.quavivel.queryprocess.ProgressDetailActivity;
import gov.quavivel.queryprocess.ProgressMainActivity;
import gov.quavivel.queryprocess.db.DatabaseHelper;

import tw.com.quariren.QUAVIVEL.R;

public class QueryProcessGcmListenerService extends GcmListenerService
{

    /**
     * Opened lazily on the first message and reused for later messages while the service lives.
     */
    private SQLiteDatabase database;
    private DatabaseHelper dbHelper;
    public QueryProcessGcmListenerService() {

    }

    /**
     * Chooses the tap target. A numeric section code of three or more digits opens
     * ProgressDetailActivity. Otherwise a non-empty hospital opens ProgressMainActivity, and an
     * empty hospital opens MainActivity.
     */
    private void showNotification(String hospital, String message, String sectcode, String sectname) {
        TaskStackBuilder stackBuilder = TaskStackBuilder
                .create(this);
        stackBuilder.addNextIntent(new Intent(this, MainActivity.class));

        Intent toreceivedIntent = null;
        // Also serves as the PendingIntent request code. Each section therefore gets its own
        // PendingIntent, whose extras FLAG_UPDATE_CURRENT refreshes. Non-section messages all
        // share code 0.
        int NOTIFICATION_ID = 0;
        if (hospital != null && hospital.length() > 0) {
            //每個醫院有獨立進度的通知動作
            Bundle bundle = new Bundle();
            // Shorter or non-numeric codes fall through to the hospital progress list. For
            // example, "12" or "A01" leave the id at 0.
            if (sectcode != null && sectcode.length() > 2 && sectcode.matches("\\d+")) {
                toreceivedIntent = new Intent(this, ProgressDetailActivity.class);
                // Example: sect "101" gives notification id 11101, so a later message for section
                // 101 replaces it.
                NOTIFICATION_ID = Integer.parseInt("11" + sectcode);

                bundle.putString("sect", sectcode);
                bundle.putString("name", sectname);
            } else {
                toreceivedIntent = new Intent(this, ProgressMainActivity.class);
            }

            // Every progress screen receives the hospital; only the detail screen also receives
            // "sect" and "name".
            bundle.putString("hospital", hospital);
            toreceivedIntent.putExtras(bundle);
        } else {
            toreceivedIntent = new Intent(this, MainActivity.class);
        }

        toreceivedIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        toreceivedIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        // Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(toreceivedIntent);

        // Gets a PendingIntent containing the entire back stack
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(NOTIFICATION_ID, PendingIntent.FLAG_UPDATE_CURRENT);


        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // The title is the hospital's display name from MainActivity.hospitalNames, or empty when
        // the key is unknown, followed by the app_namepart string. Sound and vibration are always
        // on here, because the on/off check runs before this method is called.
        NotificationCompat.Builder noti = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.smallicon)    //設定狀態列小圖示
                .setContentTitle((MainActivity.hospitalNames.containsKey(hospital)?MainActivity.hospitalNames.get(hospital): "")
                        + getString(R.string.app_namepart))           //設定通知欄標題
                        //設定通知欄訊息內容

                .setContentText(message)
                        //設定通知欄訊息內容圖示
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.icon))
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(message))
                        //設定通知時間
                .setWhen(System.currentTimeMillis())
                        //設定重要性
                .setPriority(1)
                .setAutoCancel(true)
                        //設定通知鈴聲
                .setSound(soundUri)
                        //設定震動，delay, vibrate, sleep, vibrate, sleep...
                .setVibrate(new long[]{1000, 1000, 1000, 1000})
                        //通知燈號
                .setLights(-16711936, 300, 1000)
                .setContentIntent(pendingIntent);


        //將上面的的設定秀出來
        NotificationManager manager_noti =
                (NotificationManager) getSystemService(
                        NOTIFICATION_SERVICE);
        // Posting under an id already shown replaces that notification.
        manager_noti.notify(NOTIFICATION_ID, noti.build());
    }


    @Override
    public void onMessageReceived(String from, Bundle data) {
        // Any of these keys may be absent, so each value can be null.
        String message = data.getString("message");
        String hospital = data.getString("hospital");
        String sectcode = data.getString("sect");
        String sectname = data.getString("sectname");

        // Because of this default, showNotification always receives a non-empty hospital and opens
        // a progress screen.
        if(hospital ==  null || hospital.length() <= 0 )
        {
            hospital = "quavivel";
        }
        Log.d("QPGcmListenerService", "From: " + from);
        Log.d("QPGcmListenerService", "Message: " + message);

        if (from.startsWith("/topics/")) {
            // message received from some topic.
        } else {
            // normal downstream message.
        }

        // The helper must exist before the database can be opened from it.
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(this);
        }
        if (database == null) {
            database = dbHelper.getWritableDatabase();
        }
        String SELECT = "select paramName, paramValue FROM queryprocessParam WHERE paramName  = ?  ";

        Cursor rs = database.rawQuery(SELECT, new String[]{"GCM_Notification"});

        // Column 1 is paramValue. Zero or a negative value suppresses the notification, but the
        // message is still logged above.
        if (rs.getCount() != 0) {
            rs.moveToFirst();
            if (rs.getInt(1) > 0) {
                showNotification(hospital, message, sectcode, sectname);
            }
        } else {
            // No stored preference yet counts as enabled. The row is written with 1 so later
            // messages take the branch above.
            showNotification(hospital, message, sectcode, sectname);
            ContentValues cv = new ContentValues();
            cv.put("paramName", "GCM_Notification");
            cv.put("paramValue", 1);
            database.insert("queryprocessParam", null, cv);
        }

        // Only the cursor is closed; the database stays open in the field.
        rs.close();
    }
}
