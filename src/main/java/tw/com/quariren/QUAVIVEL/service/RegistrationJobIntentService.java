/*
 * Runs the same token registration as RegistrationIntentService as JobIntentService work, which
 * onNewToken enqueues below Android 12. onHandleWork uses the "token" extra or awaits a Firebase
 * token, posts it with a device ID, subscribes to three topics, records sentTokenToServer and
 * always broadcasts "registrationComplete". sendRegistrationToServer writes phonenum and regid to
 * queryprocessParam only after the server returns a success status.
 */
package tw.com.quariren.QUAVIVEL.service;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.app.JobIntentService;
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

public class RegistrationJobIntentService extends JobIntentService {

    private static final String TAG = "RegJobIntentService";

    /**
     * JobIntentService needs one job ID per service class, so every enqueue for this service goes
     * through this value.
     */
    public static final int JOB_ID = 11000;

    /**
     * Set from the intent extra or, when that is empty, from the awaited Firebase token through
     * setToken.
     */
    private String token;

    public static void setToken(RegistrationJobIntentService r, String token) {
        r.token = token;
    }

    /**
     * Convenience method for enqueuing work in to this service.
     */
    public static void enqueueWork(Context context, Intent work) {
        // Queues the intent for onHandleWork, which runs on a background thread.
        enqueueWork(context, RegistrationJobIntentService.class, JOB_ID, work);
    }

    @Override
    public void onHandleWork(Intent intent) {
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(this);
        token = intent.getStringExtra("token");

        try {
            // When no token is passed in, it is fetched here and awaited on this worker thread.
            if(token == null || token.length() <= 0) {
                FirebaseApp.initializeApp(this);
                // Tasks.await blocks until the token task ends and throws when it fails, which the
                // catch below records as not sent.
                setToken(RegistrationJobIntentService.this, Tasks.await(FirebaseMessaging.getInstance().getToken()));
            }
            Log.i(TAG, "GCM Registration Token: " + token);

            // Starts true, so a null token skips the upload yet is still stored as sent.
            boolean sent = true;
            if(token != null) {
                sent = sendRegistrationToServer(token);
            }

            String[] topics = {"global", "QueryProcess", "Android"};
            for (String topic : topics) {
                // Not awaited; a failed subscription does not affect the stored flag.
                FirebaseMessaging.getInstance().subscribeToTopic(topic);
            }

            // Not marked as sent when the server rejected the token or was unreachable.
            sharedPreferences.edit().putBoolean("sentTokenToServer", sent).apply();

        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);
            // Any exception in the steps above, such as a failed token fetch, marks the token as
            // not sent.
            sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();
        }

        // Notify that registration has completed.
        Intent registrationComplete = new Intent("registrationComplete");
        // Broadcast whether or not registration worked; listeners check sentTokenToServer.
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    /**
     * Sends the registration token to the server and stores it locally with the device id.
     *
     * @param token The new token.
     * @return whether the server took the token; only then is it stored locally.
     */
    private boolean sendRegistrationToServer(String token) {
        // From Android 10 (Q) on, ANDROID_ID is sent as read.
        String androidId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // do nothing
        } else {
            try {
                // Below Q, an empty ANDROID_ID falls back to the telephony device ID; a
                // SecurityException leaves androidId as it was.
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
        // Network errors and non-2xx responses are logged and reported back; the token and ID
        // are then not saved locally.
        try {
            // A blocking call on the work thread; a non-success status becomes an IOException so
            // it returns false like a network error.
            Response response = client.newCall(request).execute();
            if(!response.isSuccessful())
                throw new IOException("Unexpected code " + response);
        } catch(IOException e) {
            Log.d(TAG, "Failed to RegId Server", e);
            return false;
        }
        SQLiteDatabase db = DBHelper.getInstance(this).getWritableDatabase();
        SimpleDateFormat    nowDate=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Cursor cursor = db.rawQuery("select paramName, paramValue FROM queryprocessParam WHERE paramName  = ?  ", new String[]{"phonenum"});
        // Updates the existing phonenum row or inserts one, keeping a single row per name.
        if(cursor.getCount()!=0)
            db.execSQL(" UPDATE queryprocessParam SET paramValue =  ?   WHERE paramName ='phonenum' ", new Object[]{androidId});
        else {
            ContentValues contentValues = ContentValuesUtil.of("paramName", "phonenum",
                    "paramValue", androidId);
            db.insert("queryprocessParam", null, contentValues);
        }
        cursor = db.rawQuery("select paramName, paramValue FROM queryprocessParam WHERE paramName  = ?  ", new String[]{"regid"});
        // The same update-or-insert for the token under regid.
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
