/*
 * Runs as a WorkManager job that gets a messaging token and reports it to the registration server
 * together with a device identifier. The token comes from the input data key "token"; if that is
 * empty, the worker initialises Firebase and blocks until it fetches one. Only after the server
 * accepts the post are the identifier and token written as "phonenum" and "regid" rows in the
 * local queryprocessParam table. The worker then subscribes to three topics, stores the outcome
 * under "sentTokenToServer" in the default shared preferences, and sends the local
 * "registrationComplete" broadcast.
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

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;

import tw.com.quariren.QUAVIVEL.dao.DBHelper;

public class RegistrationWorker extends Worker {
    private static final String TAG = "RegistrationWorker";
    public static final int JOB_ID = 11000;

    /**
     * Written by doWork from the input data or from Firebase, or by setToken; doWork replaces any
     * earlier value as its first step.
     */
    private String token;

    public RegistrationWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /** Whether the server took the token; only then is it kept locally. */
    private boolean sendRegistrationToServer (String token) {
        // Save the registration key to the server.
        String android_id = "";

        // ANDROID_ID is read first; the telephony device ID is only tried below, before Android Q
        // and only when this value is null or empty.
        android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        //system 10 no permission READ_PHONE_STATE read phone number.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {

            // A SecurityException from the telephony calls is swallowed, so android_id keeps
            // whatever the first Settings read returned.
            try {

                if (android_id == null || android_id.length() <= 0) {
                    TelephonyManager tMgr = (TelephonyManager) this.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
                    if (tMgr != null && (tMgr.getDeviceId()) != null && tMgr.getDeviceId().length() > 0)
                        android_id = tMgr.getDeviceId();
                    else
                        android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                                Settings.Secure.ANDROID_ID);
                }
            }
            catch (SecurityException ex) {
            }
        }

        // phonenum carries the device identifier chosen above, not a number read from the SIM.
        String phonenum = android_id;

        // The form sends four fields: the token as regid, the identifier as phonenum, and two
        // constant strings naming the system and the platform.
        okhttp3.Request request = new okhttp3.Request.Builder()
                .url("https://m.quavivel.gov.tw:6443/MobileWeb/gcm/regid")
                .post(new FormBody.Builder().add("regid", token).add("phonenum", phonenum).add("sys", "QueryProcess").add("phonetype", "Android").build())
                .build();

        OkHttpClient client = new OkHttpClient();

        // A failed or non-2xx post is logged and reported back; the local table below is then not
        // updated.
        try {
            // execute() is synchronous; this is allowed here because doWork runs on the worker's
            // background thread.
            okhttp3.Response response = client.newCall(request).execute();
            if (!response.isSuccessful())
                throw new IOException("Unexpected code " + response);
        } catch (IOException e) {
            Log.d(TAG, "Failed to RegId Server", e);
            return false;
        }


        // Both parameters are upserted in the same way: count the rows for the name, UPDATE when
        // one exists, otherwise INSERT. On a first run both rows are inserted; later runs
        // overwrite them.
        SQLiteDatabase db = DBHelper.getInstance(getApplicationContext()).getWritableDatabase();
        SimpleDateFormat dfmt_date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        dfmt_date.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        Cursor diffQuery = db.rawQuery(
                "select paramName, paramValue " +
                        "FROM queryprocessParam " +
                        "WHERE paramName  = ?  ",
                new String []{"phonenum"});

        // A non-zero count means a "phonenum" row already exists, so its value is replaced instead
        // of a second row being added.
        if (diffQuery.getCount() != 0) {
            String sqlStr = " UPDATE queryprocessParam SET paramValue =  ?   " +
                    "WHERE paramName ='phonenum' ";
            db.execSQL(sqlStr, new Object[]{phonenum});
        }
        else {
            ContentValues values = new ContentValues();
            values.put("paramName", "phonenum");
            values.put("paramValue", phonenum);
            db.insert("queryprocessParam", null, values);
        }

        Cursor diffQuery1 = db.rawQuery(
                "select paramName, paramValue " +
                        "FROM queryprocessParam " +
                        "WHERE paramName  = ?  ",
                new String[]{"regid"});

        // The same upsert as above, this time for the "regid" row holding the token.
        if (diffQuery1.getCount() != 0) {
            String sqlStr = " UPDATE queryprocessParam SET paramValue =  ?   " +
                    "WHERE paramName ='regid' ";
            db.execSQL(sqlStr, new Object[]{token});
        } else {
            ContentValues values = new ContentValues();
            values.put("paramName", "regid");
            values.put("paramValue", token);
            db.insert("queryprocessParam", null, values);
        }

        diffQuery1.close();
        return true;
    }

    /**
     * Always returns success, so WorkManager never retries this work; a failure shows only as a
     * false "sentTokenToServer" preference.
     */
    @Override
    public Result doWork() {
        SharedPreferences sharedPreferences=
                PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());

        token = getInputData().getString("token");
        try {
            if (token == null || token.length() <= 0) {
                // Firebase is initialised before FirebaseMessaging.getInstance(), which needs a
                // default FirebaseApp to exist.
                FirebaseApp.initializeApp(this.getApplicationContext());
                // The worker runs on a background thread, so the token is awaited here before the
                // check below.
                token = Tasks.await(FirebaseMessaging.getInstance().getToken());
            }

            Log.i(TAG, "GCM Registration Token: " + token);
            // Starts as true, so the flag becomes false only when sendRegistrationToServer reports
            // a failed post. A null token skips the post and leaves it true.
            boolean sent = true;
            if (token != null) {
                sent = sendRegistrationToServer(token);
            }
            // Topic subscriptions are started whatever the send result was, and the returned tasks
            // are not awaited.
            String[] topics = {"global","QueryProcess", "Android"};
            for (String topic :  topics) {
                FirebaseMessaging.getInstance().subscribeToTopic(topic);
            }
            // You should store a boolean that indicates whether the generated token has been
            // sent to your server. If the boolean is false, send the token to your server,
            // otherwise your server should have already received the token.
            sharedPreferences.edit().putBoolean("sentTokenToServer", sent).apply();

        } catch (Exception e) {
            // Reached when, for example, Tasks.await throws because the token fetch failed. The
            // flag is then set to false so a later run can try again.
            Log.d(TAG, "Failed to complete token refresh", e);
            sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();
        }
        // Notify that registration has completed.
        Intent registrationComplete = new Intent("registrationComplete");
        // The broadcast goes out on both the success path and the exception path, so a listener
        // cannot tell from it whether registration worked.
        LocalBroadcastManager.getInstance(this.getApplicationContext()).sendBroadcast(registrationComplete);
        return Result.success();
    }

    /**
     * Static setter for the token field. doWork overwrites the field from the input data when it
     * starts, so a value set before the run does not survive.
     */
    public static void setToken(RegistrationWorker rw, String rv) {
        rw.token = rv;
    }
}
