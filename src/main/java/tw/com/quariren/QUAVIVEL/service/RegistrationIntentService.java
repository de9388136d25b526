/*
 * Registers the device's FCM token with the hospital server as an IntentService, which handles
 * intents one at a time on a worker thread. onHandleIntent takes the token from the "token" extra
 * or fetches one from Firebase. It posts the token through sendRegistrationToServer, subscribes to
 * three topics, stores the outcome under sentTokenToServer and then broadcasts
 * "registrationComplete" locally. Only after the server accepts the post are the device ID and
 * token written to queryprocessParam under phonenum and regid.
 */
package tw.com.quariren.QUAVIVEL.service;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;
import java.text.SimpleDateFormat;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import tw.com.quariren.QUAVIVEL.dao.DBHelper;

import unnamed.ContentValuesUtil;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";

    /**
     * Written by onHandleIntent and, through setToken, by the Firebase completion listener.
     */
    private String token;
    public RegistrationIntentService() {
        super(TAG);
    }

    /**
     * Lets the anonymous listener in onHandleIntent store the fetched token on this instance.
     */
    public static void setToken(RegistrationIntentService r, String token) {
        r.token = token;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(this);
        token = intent.getStringExtra("token");

        try {
            // The token lookup is asynchronous, so it is awaited on this worker thread before the
            // server upload.
            if(token == null || token.length() <= 0) {
                FirebaseApp.initializeApp(this);
                Task<String> tokenTask = FirebaseMessaging.getInstance().getToken();
                // The listener and the awaited result carry the same value, so whichever
                // assignment lands last, token ends up the same.
                tokenTask.addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if(task.isSuccessful()) {
                            setToken(RegistrationIntentService.this, task.getResult());
                        }
                    }
                });
                token = Tasks.await(tokenTask);
            }
            // A failed lookup throws above, so the token is normally set here.
            Log.i(TAG, "GCM Registration Token: " + token);
            // sent starts true, so a null token skips the upload but is still recorded as sent.
            boolean sent = true;
            if(token != null)
                sent = sendRegistrationToServer(token);

            String[] topics = {"global", "QueryProcess", "Android"};
            for (String topic : topics) {
                // Subscriptions are started but not awaited, so a failed subscription does not
                // change sentTokenToServer.
                FirebaseMessaging.getInstance().subscribeToTopic(topic);
            }

            // False when the server call failed.
            sharedPreferences.edit().putBoolean("sentTokenToServer", sent).apply();

        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);
            // Any failure, including a failed token fetch that Tasks.await rethrows, marks the
            // token as not sent.
            sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();
        }

        // Notify that registration has completed.
        Intent registrationComplete = new Intent("registrationComplete");
        // Sent after success and failure alike; receivers read sentTokenToServer to learn the
        // outcome.
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    /**
     * Sends the registration token to the server and stores it locally with the device id.
     *
     * @param token The new token.
     * @return whether the server took the token; only then is it stored locally.
     */
    private boolean sendRegistrationToServer(String token) {
        // On Android 10 (Q) and later, ANDROID_ID is used as read, even when empty.
        String androidId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // do nothing
        } else {
            try {
                // Below Q, an empty ANDROID_ID is replaced by the telephony device ID; without
                // phone-state permission getDeviceId throws SecurityException, and androidId keeps
                // its value.
                if(androidId == null || androidId.length() <= 0) {
                    // get Device ID
                    final TelephonyManager tm = (TelephonyManager) this.getSystemService(this.TELEPHONY_SERVICE);
                    if (tm != null && tm.getDeviceId() != null && tm.getDeviceId().length() > 0) {
                        String deviceId = tm.getDeviceId();
                        androidId = deviceId;
                    } else {
                        androidId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
                    }
                }
            } catch (SecurityException ex) {
                // do nothing
            }
        }
        OkHttpClient client = new OkHttpClient();
        RequestBody formBody = new FormBody.Builder()
                .add("regid", token)
                .add("phonenum", androidId)
                .add("sys", "QueryProcess")
                .add("phonetype", "Android")
                .build();
        Request request = new Request.Builder().url("https://m.hospital.example:6443/MobileWeb/gcm/regid").post(formBody).build();
        // A failed upload is logged and reported back; the local rows below are then not written.
        try {
            // execute() is a blocking call, which runs here on the service's worker thread; a
            // non-2xx status is turned into an IOException so both failures share one path.
            Response response = client.newCall(request).execute();
            if (!response.isSuccessful())
                throw new IOException("Unexpected code " + response);
        } catch (IOException e) {
            Log.d(TAG, "Failed to RegId Server", e);
            return false;
        }
        SQLiteDatabase db = DBHelper.getInstance(this).getWritableDatabase();
        SimpleDateFormat    nowDate=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Cursor cursor = db.rawQuery("select paramName, paramValue FROM queryprocessParam WHERE paramName  = ?  ", new String[]{"phonenum"});
        // Count-then-write upsert: an existing phonenum row is updated, otherwise one is inserted,
        // so repeated registrations keep a single row per name.
        if(cursor.getCount()!=0)
            db.execSQL(" UPDATE queryprocessParam SET paramValue =  ?   WHERE paramName ='phonenum' ", new Object[]{androidId});
        else {
            ContentValues contentValues = ContentValuesUtil.of("paramName", "phonenum",
                    "paramValue", androidId);
            db.insert("queryprocessParam", null, contentValues);
        }
        // The same upsert for the token under regid.
        cursor = db.rawQuery("select paramName, paramValue FROM queryprocessParam WHERE paramName  = ?  ", new String[]{"regid"});
        if(cursor.getCount()!=0)
            db.execSQL(" UPDATE queryprocessParam SET paramValue =  ?   WHERE paramName ='regid' ", new Object[]{token});
        else {
            ContentValues contentValues = ContentValuesUtil.of("paramName", "regid",
                    "paramValue", token);
            db.insert("queryprocessParam", null, contentValues);
        }
        cursor.close();
        return true;
    }

}
