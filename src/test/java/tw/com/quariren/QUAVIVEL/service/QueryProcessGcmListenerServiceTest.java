/*
 * Runs QueryProcessGcmListenerService under HospitalTestRunner, with the app's SQLite helper and
 * Robolectric's notification manager. deliver builds an FCM data message from key-value pairs,
 * hands it to onMessageReceived and waits for the service's executor to finish. The tests then
 * read the shown notifications, the notifyMsg and queryprocessParam tables, and the intent each
 * notification's tap starts, following it into NotifyMsgMainActivity where needed. The last test
 * sends a new token and polls until it is stored locally as regid and held by the hospital test
 * server under the device's ANDROID_ID.
 */
package tw.com.quariren.QUAVIVEL.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;

import hospital.server.HospitalServer;
import hospital.server.HospitalTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import tw.com.quariren.QUAVIVEL.NotifyMsgMainActivity;
import tw.com.quariren.QUAVIVEL.ProgressDetailActivity;
import tw.com.quariren.QUAVIVEL.R;
import tw.com.quariren.QUAVIVEL.dao.DBHelper;

/** Push messages become notifications and inbox rows; a new token reaches the server. */
@RunWith(HospitalTestRunner.class)
public class QueryProcessGcmListenerServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * setupService creates the service and runs its onCreate, once per test instance.
     */
    private final QueryProcessGcmListenerService service = Robolectric.setupService(QueryProcessGcmListenerService.class);
    private final SQLiteDatabase db = DBHelper.getInstance(app).getWritableDatabase();

    /** Hands a data message to the service, as FCM does, and waits for its background work. */
    private void deliver(String... keyValues) throws Exception {
        // The builder needs a recipient address; the tests only use the data pairs.
        RemoteMessage.Builder message = new RemoteMessage.Builder("123456789@fcm.googleapis.com");
        // keyValues alternate key and value; an odd count would read past the end of the array and
        // throw.
        for (int i = 0; i < keyValues.length; i += 2) {
            message.addData(keyValues[i], keyValues[i + 1]);
        }
        service.onMessageReceived(message.build());
        // The executor is private, so it is read by reflection. awaitTermination returns true only
        // after the executor has been shut down and its tasks have finished. The assertion
        // therefore also requires the service to shut it down after handling a message; otherwise
        // it waits the full 10 s and fails.
        Field executor = QueryProcessGcmListenerService.class.getDeclaredField("executor");
        executor.setAccessible(true);
        assertTrue(((ExecutorService) executor.get(service)).awaitTermination(10, TimeUnit.SECONDS));
    }

    private List<android.app.Notification> shown() {
        return shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    /** What tapping the notification starts. */
    private static Intent tap(android.app.Notification notification) {
        // The first intent that the notification's content PendingIntent was saved with.
        return shadowOf(notification.contentIntent).getSavedIntents()[0];
    }

    @Test
    public void twoMessagesShowTwoNotificationsAndTwoInboxRows() throws Exception {
        deliver("title", "看診提醒", "body", "明天上午心臟內科門診", "hospital", "quavivel");
        // This message carries a link and no hospital key.
        deliver("title", "健康講座", "body", "週六上午大廳", "link", "https://www.hospital.example/news/1");

        List<android.app.Notification> shown = shown();
        assertEquals(2, shown.size());
        assertEquals(2, DatabaseUtils.queryNumEntries(db, "notifyMsg"));
        // with no switch row yet the messages count as on, and the switch is stored on
        assertEquals("1", DatabaseUtils.stringForQuery(db, "SELECT paramValue FROM queryprocessParam WHERE paramName = ?", new String[]{"GCM_Notification"}));

        // the plain message opens the inbox, which lists both, newest first; the link row opens its link
        Intent inboxTap = shown.stream().map(QueryProcessGcmListenerServiceTest::tap)
                .filter(i -> i.getComponent() != null).findFirst().get();
        // Built with the tapped intent, so the activity starts as it would from the notification.
        NotifyMsgMainActivity inbox = Robolectric.buildActivity(NotifyMsgMainActivity.class, inboxTap).setup().get();
        RecyclerView list = inbox.findViewById(R.id.noifyMsgMainRecycleView);
        // Without a measure and layout pass RecyclerView creates no child views, so the row checks
        // below would find none; a 1080×1920 area holds both rows.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals(2, list.getChildCount());
        assertEquals("健康講座", ((TextView) list.getChildAt(0).findViewById(R.id.notifyTitle)).getText().toString());
        assertEquals("明天上午心臟內科門診", ((TextView) list.getChildAt(1).findViewById(R.id.notifyMsg)).getText().toString());
        // Tapping the link row starts an ACTION_VIEW for its link instead of a screen of the app.
        list.getChildAt(0).performClick();
        Intent opened = shadowOf(inbox).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://www.hospital.example/news/1", opened.getDataString());
    }

    @Test
    public void aMessageNamingAClinicSectionOpensItsProgress() throws Exception {
        deliver("title", "叫號通知", "body", "305診目前12號", "hospital", "quavivel", "sect", "305", "sectname", "心臟內科");

        // The notification id follows the sect: 305 gives 11305, and in the next test 306 gives
        // 11306.
        Intent opens = tap(shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getNotification(11305));
        assertEquals(ProgressDetailActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("305", opens.getStringExtra("sect"));
        assertEquals("心臟內科", opens.getStringExtra("name"));
        // hosparea comes out as 1 even though the message carried none.
        assertEquals("1", opens.getStringExtra("hosparea"));
        assertEquals("quavivel", opens.getStringExtra("hospital"));
    }

    @Test
    public void twoClinicsNotificationsEachOpenTheirOwnProgress() throws Exception {
        deliver("title", "叫號通知", "body", "305診目前12號", "hospital", "quavivel", "sect", "305", "sectname", "心臟內科");
        deliver("title", "叫號通知", "body", "306診目前3號", "hospital", "quavivel", "sect", "306", "sectname", "胸腔內科");

        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // Distinct ids keep both notifications, and each one's intent still holds its own sect, so
        // the second message did not overwrite the first's extras.
        assertEquals("305", tap(shadowOf(manager).getNotification(11305)).getStringExtra("sect"));
        assertEquals("306", tap(shadowOf(manager).getNotification(11306)).getStringExtra("sect"));
    }

    @Test
    public void withTheSwitchOffNoMessageIsShownOrKept() throws Exception {
        ContentValues off = new ContentValues(); // as the drawer's switch stores it
        off.put("paramName", "GCM_Notification");
        // Stored as the integer 0, which the service has to read as off.
        off.put("paramValue", 0);
        db.insert("queryprocessParam", null, off);

        deliver("title", "看診提醒", "body", "明天上午門診", "hospital", "quavivel");
        assertEquals(0, shown().size());
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "notifyMsg"));
    }

    @Test
    public void aBillMessageOpensTheInboxOfferingItsReceipt() throws Exception {
        // callback bill together with hisid asks the inbox to offer the receipt for that payment.
        deliver("title", "繳費完成", "body", "門診費用570元已繳清", "hospital", "quavivel", "callback", "bill", "hisid", "F00000001");

        // Opening the inbox from this notification shows the bill message's dialog straight away.
        NotifyMsgMainActivity inbox = Robolectric.buildActivity(NotifyMsgMainActivity.class, tap(shown().get(0))).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("門診費用570元已繳清", ((TextView) dialog.findViewById(R.id.messageNotifyMsgCallback)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the click posted before the started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // The hisid value ends up as the fiscid query parameter of the receipt page passed in
        // urlString.
        assertEquals("https://mobile.hospital.example:6443/MobileWeb/finance/hpptcbprint?fiscid=F00000001",
                shadowOf(inbox).getNextStartedActivity().getStringExtra("urlString"));
    }

    @Test
    public void aNewTokenReachesTheServer() throws Exception {
        // The test server keys push tokens by this ANDROID_ID, as the final assertion reads.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // as on a device: Robolectric leaves it unset when the manifest has meta-data, and WorkManager
        // runs work at once only in the app's own process
        app.getApplicationInfo().processName = app.getPackageName();
        service.onNewToken("fcm-token-1");

        // WorkManager runs RegistrationWorker on its own threads and starts it from the main thread
        String query = "SELECT count(*) FROM queryprocessParam WHERE paramName = 'regid' AND paramValue = 'fcm-token-1'";
        // Up to 400 rounds of 50 ms, about 20 s, idling the main looper each time so WorkManager
        // can start the worker.
        for (int i = 0; i < 400 && DatabaseUtils.longForQuery(db, query, null) == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The worker has sent the token to the test server, which stored it under the device's
        // ANDROID_ID, and has saved it locally as regid.
        assertEquals("fcm-token-1", HospitalServer.store().pushTokens.get("a1b2c3d4e5f60718"));
        assertEquals(1, DatabaseUtils.longForQuery(db, query, null));
    }
}
