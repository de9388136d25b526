/*
 * Obtains a GCM registration token and posts it with the device ID to the registration server. It
 * then subscribes the token to the topics in TOPICS and records the outcome under
 * "sentTokenToServer" in shared preferences. onHandleIntent runs on the IntentService worker
 * thread and must create dbHelper before sendRegistrationToServer opens the database. The device
 * ID and token are saved in queryprocessParam as the "phonenum" and "regid" rows, updated when
 * present and inserted otherwise. Whether or not a step fails, a local "registrationComplete"
 * broadcast tells listeners the attempt has ended.
 */
package gov.quavivel.queryprocess.service;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.iid.InstanceID;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import gov.quavivel.queryprocess.db.DatabaseHelper;

import java.io.IOException;
import java.text.SimpleDateFormat;

import tw.com.quariren.QUAVIVEL.R;

public class RegistrationIntentService extends IntentService {

    /**
     * subscribeTopics prefixes each entry with "/topics/", so "global" becomes "/topics/global".
     */
    private static final String[] TOPICS = {"global", "QueryProcess"};
    /**
     * One client per service instance, reused for every registration it handles.
     */
    private final OkHttpClient httpClient = new OkHttpClient();
    private DatabaseHelper dbHelper;
    private SQLiteDatabase database;



    public RegistrationIntentService() {
        super("RegIntentService");
    }

    /**
     * The HTTP call blocks, which is allowed because it runs on the worker thread. Network
     * failures and non-2xx responses are only logged, so the token is still saved locally and the
     * caller goes on to subscribe topics.
     */
    private void sendRegistrationToServer(String gcmToken) {
        TelephonyManager telephonyManager =
                (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);


        // Stays empty when there is no telephony service, when the ID is null or empty, or when
        // permission is denied. The empty string is then both posted and stored.
        String telDeviceId = "";
        try{

            if(telephonyManager != null && telephonyManager.getDeviceId() != null && telephonyManager.getDeviceId().length() > 0)
            {
                telDeviceId = telephonyManager.getDeviceId();
            }else{
                //手機無法取得, 或測試座
            }
        }catch(SecurityException e){
            //無讀取權限時維持空字串
        }
        final String url = "http://regserver.example:8080/MobileWeb/gcm/regid.do";//服務器的網頁
        Request.Builder builder = new Request.Builder();
        Request req = builder
                .url(url)
                .post(new FormEncodingBuilder()
                                .add("regid", gcmToken)
                                .add("phonenum", telDeviceId)
                                .add("sys", "QueryProcess")
                                .add("phonetype", "Android")
                                .build()
                )
                .build();
        try {
            Response res = httpClient.newCall(req).execute();
            // Throwing here sends non-success statuses down the same logging path as network
            // errors.
            if (!res.isSuccessful()) throw new IOException("Unexpected code " + res);
            System.out.println(res.body().string());
        } catch(IOException e) {

            Log.d("RegIntentService", "Failed to RegId Server", e);
        }

        // Relies on onHandleIntent having created dbHelper first.
        if (database == null) {
            database = dbHelper.getWritableDatabase();
        }

        SimpleDateFormat dateFormat= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        //儲存 telDeviceId 暨 Regid

        //儲存 手機號碼
        Cursor rs = database.rawQuery("select paramName, paramValue FROM queryprocessParam WHERE paramName  = ?  ", new String[]{"phonenum"});

        // Updating when the row exists and inserting when it does not keeps one "phonenum" row.
        if( rs.getCount() != 0)
        {
            database.execSQL(" UPDATE queryprocessParam SET paramValue =  ?   WHERE paramName ='phonenum' ", new Object[]{telDeviceId});
        }
        else
        {
            ContentValues cv = new ContentValues();
            cv.put("paramName", "phonenum");
            cv.put("paramValue", telDeviceId);
            database.insert("queryprocessParam", null, cv);
        }
        rs.close();

        //儲存 手機 GCM regid
        rs = database.rawQuery("select paramName, paramValue FROM queryprocessParam WHERE paramName  = ?  ", new String[]{"regid"});

        // The same update-or-insert keeps one "regid" row, holding the newest token.
        if( rs.getCount() != 0)
        {
            database.execSQL(" UPDATE queryprocessParam SET paramValue =  ?   WHERE paramName ='regid' ", new Object[]{gcmToken});
        }
        else
        {
            ContentValues cv = new ContentValues();
            cv.put("paramName", "regid");
            cv.put("paramValue", gcmToken);
            database.insert("queryprocessParam", null, cv);
        }
        rs.close();
    }

    /**
     * Subscribe to any GCM topics of interest, as defined by the TOPICS constant.
     *
     * @param token GCM token
     * @throws java.io.IOException if unable to reach the GCM PubSub service
     */
    private void subscribeTopics(String token) throws IOException {
        // An IOException from any subscription escapes to onHandleIntent, which then records
        // "sentTokenToServer" as false.
        GcmPubSub pubSub = GcmPubSub.getInstance(this);
        for (String topic : TOPICS) {
            pubSub.subscribe(token, "/topics/" + topic, null);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Must come before sendRegistrationToServer, which opens the database through this helper.
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(this);
        }

        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(this);

        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            // Uses the sender ID from resources with scope "GCM". A failure here skips the server
            // post and the subscriptions.
            String token = instanceID.getToken(getString(R.string.gcm_defaultSenderId),
                    "GCM", null);

            Log.i("RegIntentService", "GCM Registration Token received");

            sendRegistrationToServer(token);

            // Subscribe to topic channels
            subscribeTopics(token);

            // The server post handles its own errors, so true reflects token retrieval, local
            // saving and topic subscription, not the server reply.
            sharedPreferences.edit().putBoolean("sentTokenToServer", true).apply();
        } catch (Exception e) {
            Log.d("RegIntentService", "Failed to complete token refresh", e);
            sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();
        }
        // Notify UI that registration has completed
        Intent registrationComplete = new Intent("registrationComplete");
        // Sent on both success and failure, after the flag has been written.
        android.support.v4.content.LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }
}
