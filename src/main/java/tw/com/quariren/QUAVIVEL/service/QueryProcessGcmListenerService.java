/*
 * Turns each Firebase Cloud Messaging push into a system notification plus a saved record, and
 * passes refreshed tokens on for server registration. onMessageReceived reads the title, body and
 * image from the notification part or the data map and downloads the image. It then picks the tap
 * target and notification ID from the link, hospital and sect keys, and hands the rest to a
 * single-thread executor. That background task reads the GCM_Notification setting in
 * queryprocessParam. When the setting is on or absent, it shows the notification through
 * dispatchNotification and sendNotification and inserts a notifyMsg row. onNewToken hands the
 * token to RegistrationWorker or RegistrationJobIntentService, depending on the API level.
 */
package tw.com.quariren.QUAVIVEL.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.work.Configuration;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import tw.com.quariren.QUAVIVEL.MainActivity;
import tw.com.quariren.QUAVIVEL.NotifyMsgMainActivity;
import tw.com.quariren.QUAVIVEL.ProgressDetailActivity;
import tw.com.quariren.QUAVIVEL.R;
import tw.com.quariren.QUAVIVEL.dao.DBHelper;

import unnamed.ContentValuesUtil;
import unnamed.Logger;

public class QueryProcessGcmListenerService extends FirebaseMessagingService {
    /**
     * Each message's task is followed by shutdown(), so the next message finds this shut down and
     * builds a new one; a task submitted before shutdown() still runs to completion.
     */
    private ExecutorService executor;
    /**
     * Besides logging, this string is the WorkManager tag and the unique work name in onNewToken,
     * so changing it starts a separate work chain.
     */
    private static final String TAG = "RegistrationWorker";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Every field below falls back to the message's data map, because a message can arrive with
        // or without a notification part.
        String title="";
        String message="";
        String link = "";
        String image = "";
        String hospital = "";
        String sect = "";
        String name = "";
        String callback = "";
        Bitmap bitmap = null;
        String hisId = "";

        // Title, body and image are taken from the notification part, when FCM sent one, before the
        // data map is consulted.
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        String from = remoteMessage.getFrom();
        // The data map holds the message's own keys, apart from transport metadata, so data keys
        // like "title" or "link" are read from it.
        Map<String, String> dataMap = remoteMessage.getData();

        // Order of preference: a non-empty notification title, then the data "title" key, then a
        // fixed default; a data title that is present but empty leaves title empty, which the
        // check before the notification ID handles.
        if (notification != null && notification.getTitle()!=null&&notification.getTitle().length()>0) {
            title = notification.getTitle();
        }
        else {
            if(dataMap!=null&&dataMap.containsKey("title")) {
                title = dataMap.get("title");
            }
            else {
                title = "範例醫院行動就醫服務";
            }
        }
        if(notification != null && notification.getBody()!=null&&notification.getBody().length()>0) {
            message = notification.getBody();
        }
        else {
            if(dataMap!=null&&dataMap.containsKey("body"))
                message = dataMap.get("body");
        }
        if(notification != null && notification.getImageUrl() != null && notification.getImageUrl().toString().length()>0) {
            image = notification.getImageUrl().toString();
        }
        else {
            if(dataMap!=null&&dataMap.containsKey("image"))
                image = dataMap.get("image");
        }
        if(image!=null) {
            try{
                // The download blocks the calling thread; when the stream cannot be decoded,
                // decodeStream returns null and bitmap stays null, as it does after an
                // IOException.
                URLConnection conn = new URL(image).openConnection();
                InputStream is = conn.getInputStream();
                bitmap = BitmapFactory.decodeStream(is);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Holds the image encoded as PNG, so it can be decoded back into a bitmap. A buffer from
        // wrap() is array-backed, so the hasArray() checks later pass for it.
        ByteBuffer buffer = null;
        if(bitmap!=null) {
            final ByteArrayOutputStream iconStream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument 100 has no effect; the bytes are kept only
            // for the notifyMsg image column.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, iconStream);
            buffer = ByteBuffer.wrap(iconStream.toByteArray());
        }

        Intent intent = null;

        // Because hospital defaults to a non-empty value, a message without a link normally takes
        // the hospital branch below; only an empty "hospital" value in the data reaches the
        // MainActivity fallback.
        if(dataMap!=null&&dataMap.containsKey("hospital")) {
            hospital = dataMap.get("hospital");
        }
        else {
            hospital = "quavivel";
        }

        if(dataMap!=null&&dataMap.containsKey("sect")) {
            sect = dataMap.get("sect");
        }
        else {
            sect = null;
        }

        if(dataMap!=null&&dataMap.containsKey("sectname")) {
            name = dataMap.get("sectname");
        }
        else {
            name = null;
        }

        if(dataMap!=null&&dataMap.containsKey("link")) {
            link = dataMap.get("link");
        }
        else {
            link = null;
        }

        if(dataMap!=null&&dataMap.containsKey("callback")) {
            callback = dataMap.get("callback");
        }
        else {
            callback = null;
        }

        if(dataMap!=null&&dataMap.containsKey("hisid")) {
            hisId = dataMap.get("hisid");
        }
        else {
            hisId = null;
        }

        final ByteBuffer finalBuffer = buffer;
        Log.d(TAG, "From: " + from);
        Log.d(TAG, "Message: " + message);
        // Only reached when title is null or empty, for example a data "title" of "": with
        // hospital "quavivel" and no notification part, the result is the map's entry for that key
        // (or "") followed by the app_namepart string.
        if(!(title!=null&&title.length()>0))
            title = (MainActivity.hospitalHashMap.containsKey(hospital)?MainActivity.hospitalHashMap.get(hospital):"")+(notification != null ? notification.getTitle() : getString(R.string.app_namepart));

        // The default ID is shared by NotifyMsgMainActivity and MainActivity notifications, so
        // each new one of those replaces the one still shown.
        int notificationId = 11000;
        // Set up the intent opened by tapping the notification:
        if (link != null && link.length()>0) {
            // Seconds since the epoch, e.g. 1,700,000,000, still fit in an int; two link messages
            // in the same second get the same ID, and the second replaces the first.
            notificationId = (int) ((new Date().getTime()/1000L));
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(link));

        } else if(hospital != null && hospital.length()>0) {
            Bundle bundle = new Bundle();
            // sect must be all digits and at least three characters: "305" gives "11305", so ID
            // 11305, one per sect. Nine or more digits push the number past int range, and
            // parseInt throws NumberFormatException.
            if(sect != null && sect.length()>2 && sect.matches("\\d+")) {
                notificationId = Integer.parseInt("11"+sect);
                intent = new Intent(this.getApplicationContext(), ProgressDetailActivity.class);
                bundle.putString("sect", sect);
                bundle.putString("name", name);
                bundle.putString("hosparea", "1");
            }
            else {
                intent = new Intent(this.getApplicationContext(), NotifyMsgMainActivity.class);
                bundle.putString("callback", callback);
                bundle.putString("message", message);
                bundle.putString("hisid", hisId);
            }
            bundle.putString("hospital", hospital);
            intent.putExtras(bundle);
        } else {
            intent = new Intent(this.getApplicationContext(), MainActivity.class);
        }
        // sendNotification later adds NEW_TASK, CLEAR_TASK and TASK_ON_HOME to a copy of this
        // intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        // Only one thread enables Result handle
        if(executor == null || executor.isShutdown())
            executor = Executors.newSingleThreadExecutor();
        // Effectively final copies, so the anonymous Callable can capture the values.
        final Intent finalIntent = intent;
        final int finalNotificationId = notificationId;
        final String finalTitle = title;
        final String finalMessage = message;
        final String finalCallback = callback;
        final String finalLink = link;
        final String finalHisId = hisId;
        final Bitmap finalBitmap = bitmap;
        executor.submit(new Callable<String>() {
            @Override
            public String call() {
                SQLiteDatabase db = DBHelper.getInstance(QueryProcessGcmListenerService.this.getApplicationContext()).getWritableDatabase();
                Cursor cursor = db.rawQuery("select paramName, paramValue FROM queryprocessParam WHERE paramName  = ?  ", new String[]{"GCM_Notification"});
                // No GCM_Notification row means the setting was never stored; that case shows the
                // notification and stores the value 1, so later messages take the first branch.
                if(cursor.getCount()!=0) {
                    cursor.moveToFirst();
                    // Column 1 is paramValue; 0 or below turns notifications off, and then nothing
                    // is shown and no notifyMsg row is written.
                    if(cursor.getInt(1) > 0) {
                        QueryProcessGcmListenerService.dispatchNotification(QueryProcessGcmListenerService.this, finalIntent, finalNotificationId, finalTitle, finalMessage, finalBitmap);
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("title", finalTitle);
                        contentValues.put("msg", finalMessage);
                        contentValues.put("type", "gcm");
                        contentValues.put("callback", finalCallback);
                        contentValues.put("hyperlink", finalLink);
                        contentValues.put("hisid", finalHisId);

                        byte[] imgInByte = null;
                        if(finalBuffer != null && finalBuffer.hasArray()) {
                            // array() returns the whole backing array, which wrap() filled with
                            // exactly the PNG bytes, so no offset handling is needed.
                            imgInByte = finalBuffer.array();
                        }
                        contentValues.put("image", imgInByte);
                        db.insert("notifyMsg", null, contentValues);
                    }
                }
                else {
                    QueryProcessGcmListenerService.dispatchNotification(QueryProcessGcmListenerService.this, finalIntent, finalNotificationId, finalTitle, finalMessage, finalBitmap);
                    ContentValues contentValues = ContentValuesUtil.pair("paramName", "GCM_Notification");
                    contentValues.put("paramValue", 1);
                    db.insert("queryprocessParam", null, contentValues);
                    contentValues = new ContentValues();
                    contentValues.put("title", finalTitle);
                    contentValues.put("msg", finalMessage);
                    contentValues.put("type", "gcm");
                    contentValues.put("callback", finalCallback);
                    contentValues.put("hyperlink", finalLink);
                    contentValues.put("hisid", finalHisId);

                    byte[] imgInByte = null;
                    if(finalBuffer != null && finalBuffer.hasArray()) {
                        imgInByte = finalBuffer.array();
                    }
                    contentValues.put("image", imgInByte);
                    db.insert("notifyMsg", null, contentValues);
                }

                cursor.close();
                return null;
            }

        });
        // shutdown() refuses new tasks but lets the submitted one finish; the null/isShutdown
        // check above creates a fresh executor for the next message.
        executor.shutdown();
    }

    @Override
    public void onNewToken(String s) {
        ContentValuesUtil.logDebug("NEW TOKEN：", s, TAG);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            LinkedHashMap values = new LinkedHashMap<>();
            values.put("token", s);
            Data inputData = new Data.Builder().putAll(values).build();
            // From Android 12 (S) on, registration goes through a tagged one-time work request
            // carrying the token. Older versions enqueue it on the job intent service.
            OneTimeWorkRequest.Builder requestBuilder = new OneTimeWorkRequest.Builder(RegistrationWorker.class);
            requestBuilder.addTag(TAG);   // this adds tag
            requestBuilder.setInputData(inputData);   // set data to be used.
            OneTimeWorkRequest otwr = requestBuilder.build();      // this builds the request
            try {
                // WorkManager is set up here on first use, with a minimum log level of 6, which is
                // Log.ERROR.
                if (!WorkManager.isInitialized()) {
                    // Configuring WorkManager on demand
                    WorkManager.initialize(this, new Configuration.Builder().setMinimumLoggingLevel(6).build());
                }
                // With APPEND_OR_REPLACE, a new token's request runs after any pending work under
                // this name; if that earlier work failed or was cancelled, the new request
                // replaces it.
                WorkManager.getInstance(this).enqueueUniqueWork(TAG, ExistingWorkPolicy.APPEND_OR_REPLACE, otwr);
            }catch (Exception e){
                // try to initialize again
                WorkManager.initialize(this, new Configuration.Builder().setMinimumLoggingLevel(6).build());
                WorkManager.getInstance(this).enqueueUniqueWork(TAG, ExistingWorkPolicy.APPEND_OR_REPLACE, otwr);
            }
        } else {
            Intent intent = new Intent(getApplicationContext(), RegistrationJobIntentService.class);
            intent.putExtra("token", s);
            // Goes through the service's fixed JOB_ID, so token refreshes queue as work for that
            // one job.
            RegistrationJobIntentService.enqueueWork(getApplicationContext(), intent);
        }
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param intent Intent launched when the notification is tapped.
     */
    public static void dispatchNotification(QueryProcessGcmListenerService instance, Intent intent, int notificationId, String title, String message, Bitmap bitmap) {
        instance.sendNotification(intent, notificationId, title, message, bitmap);
    }

    private void sendNotification(Intent intent, int notificationId, String title, String message, Bitmap bitmap) {
        // ID 0 falls back to 11000, the same default onMessageReceived uses.
        if (notificationId == 0)
            notificationId = 11000;
        List<Intent> intentList = new ArrayList<Intent>();
        intentList.add(intent);

        Context context = this.getApplicationContext();
        if (!intentList.isEmpty()) {
            PendingIntent pendingIntent;
            Intent[] intentArray = intentList.toArray(new Intent[0]);
            // Copying the intent keeps the caller's object unchanged; the added flags start the
            // target activity in a fresh task above the home screen.
            intentArray[0] = new Intent(intentArray[0]).addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
            // The notification ID is the request code, so notifications with different IDs keep
            // their own PendingIntent and extras. FLAG_UPDATE_CURRENT refreshes the extras when a
            // notification replaces one with the same ID.
            // FLAG_IMMUTABLE prevents the receiver from changing the intent.
            pendingIntent = PendingIntent.getActivities(context, notificationId,
                    intentArray, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE, null);

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // On Android 8 and later, sound, vibration and lights set on the builder are ignored
            // in favour of the channel's settings; the channel created below uses its defaults
            // apart from high importance.
            Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            android.app.Notification.Builder notificationBuilder =
                    new android.app.Notification.Builder(getApplicationContext())
                            .setSmallIcon(R.drawable.smallicon)
                            .setContentTitle(title == null?"":title)
                            .setContentText(message)
                            .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.icon))
                            .setStyle(new android.app.Notification.BigTextStyle().bigText(message))
                            .setWhen(System.currentTimeMillis())
                            .setVisibility(android.app.Notification.VISIBILITY_PUBLIC)
                            .setAutoCancel(true)
                            .setSound(defaultSoundUri)
                            .setVibrate(new long[]{1000, 1000, 1000, 1000})
                            .setLights(0xff00ff00, 300, 1000)
                            .setContentIntent(pendingIntent);
            // Setting a style again replaces the BigTextStyle, so a message with an image shows
            // the picture instead of expanded text.
            if(bitmap != null)
                notificationBuilder.setStyle(new android.app.Notification.BigPictureStyle().bigPicture(bitmap));
            // The OpdInfo entry supplies the channel ID and name; creating a channel that already
            // exists does not change its importance, so the first creation fixes it.
            Notification notification = Notification.OpdInfo;
            notificationBuilder.setChannelId(notification.getChannelId());
            NotificationChannel channel =  new NotificationChannel(notification.getChannelId(),notification.getName(), NotificationManager.IMPORTANCE_HIGH);

            notificationManager.createNotificationChannel(channel);
            // Posting with an ID already on screen replaces that notification instead of adding
            // one.
            notificationManager.notify(notificationId /* ID of notification */, notificationBuilder.build());
        } else {
            Logger.error("No intents added to TaskStackBuilder; cannot getPendingIntent");
        }
    }
}
