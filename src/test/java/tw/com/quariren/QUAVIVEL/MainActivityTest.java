/*
 * Tests the main screen in three areas: how the drawer and the options menu follow the chosen
 * hospital and pass on the signed-in member, how Remote Config values force an update dialog, and
 * how the records button lists bookings saved on this phone. Each test builds MainActivity through
 * start, which idles the main looper so that work posted during setup has run. param reads back
 * the settings the screen writes to the app database's queryprocessParam table, and
 * clearRemoteConfig resets the Remote Config defaults after every test.
 */
package tw.com.quariren.QUAVIVEL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import gov.quavivel.util.KeyHelper;

import hospital.server.HospitalServer;
import hospital.server.HospitalTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import tw.com.quariren.QUAVIVEL.dao.DBHelper;
import tw.com.quariren.QUAVIVEL.oauth.OAuthParcelable;
import tw.com.quariren.QUAVIVEL.om.QueryRegParcelable;

@RunWith(HospitalTestRunner.class)
public class MainActivityTest {

    private static MainActivity start(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Runs whatever setup posted to the main looper before the caller inspects dialogs, menus
        // or stored params.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Returns the first paramValue for the name, or null when no row exists; try-with-resources
     * closes the cursor.
     */
    private static String param(String name) {
        try (Cursor cursor = DBHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("select paramValue from queryprocessParam where paramName = ?", new String[]{name})) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @After
    public void clearRemoteConfig() {
        // Empties the defaults a test set on the shared instance, so they do not apply to later
        // starts.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.emptyMap());
    }

    @Test
    public void drawerItemStartsItsScreenWithTheChosenHospitalAndTheMember() {
        // A member whose access token is token-1; the drawer's web items are expected to hand this
        // token on.
        OAuthParcelable member = new OAuthParcelable(1, "A123456789", null, "token-1", "Bearer", "refresh-1",
                "A123456789", 3600, new Date(), new Date(), new String[]{"user_info"});
        MainActivity activity = start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("oauthParcelable", member));
        NavigationView navigationView = activity.findViewById(R.id.nav_view);
        // At first start the drawer shows nav_expertise and hides nav_webrtc and nav_nfc.
        assertTrue(navigationView.getMenu().findItem(R.id.nav_expertise).isVisible());
        assertFalse(navigationView.getMenu().findItem(R.id.nav_webrtc).isVisible());
        assertFalse(navigationView.getMenu().findItem(R.id.nav_nfc).isVisible());

        // the options menu chooses the ninth hospital: title, stored choice and drawer follow it
        shadowOf(activity).clickMenuItem(R.id.hospitalgandau);
        assertEquals("第九院區行動就醫服務", activity.getTitle().toString());
        // The choice is persisted in queryprocessParam under hospital, not only held by the
        // activity.
        assertEquals("gandau", param("hospital"));
        assertFalse(navigationView.getMenu().findItem(R.id.nav_expertise).isVisible());
        assertTrue(navigationView.getMenu().findItem(R.id.financeInfo).isVisible());

        // performIdentifierAction runs the item as a tap would. The started intent carries the
        // chosen hospital, the member parcel, and the parcel's access token again as
        // webAccessToken.
        navigationView.getMenu().performIdentifierAction(R.id.nav_ltchealthcare, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewMainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("gandau", started.getStringExtra("hospital"));
        assertEquals("token-1", ((OAuthParcelable) started.getParcelableExtra("oauthParcelable")).getAccessToken());
        assertEquals("token-1", started.getStringExtra("webAccessToken"));
        assertEquals("https://ltchealthcare.hospital.example/client/app_auth", started.getStringExtra("urlString"));
    }

    @Test
    public void newerRemoteVersionBlocksTheStartUntilTheUserUpdates() {
        // required, but not newer than the installed version: the app starts
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Map.of("android_force_update_required", true));
        start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("true", param("firebaseForceUpdate"));

        // This time the values are given as strings. Version 99 is newer than the installed one,
        // so the blocking dialog shows, and the version and package name are stored.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Map.of("android_force_update_required", "true",
                "android_force_update_current_version", "99"));
        MainActivity activity = start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("系統重大更新", shadowOf(dialog).getTitle().toString());
        assertEquals("99", param("firebaseCurrentVersion"));
        assertEquals("tw.com.quariren.QUAVIVEL", param("firebasePackageName"));

        // Positive opens the store listing through a market URI for the app's package. Negative
        // finishes the activity, so the app cannot be used without updating.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("market://details?id=tw.com.quariren.QUAVIVEL", shadowOf(activity).getNextStartedActivity().getDataString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void myRecordsListsThisPhonesBookingsDeletesOneAndRebooksFromAnother() throws Exception {
        MainActivity activity = start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // While the regresult table is still empty, the records button only shows a dialog and
        // starts nothing.
        activity.findViewById(R.id.imageButton5).performClick();
        assertEquals("目前手機無任何該院掛號資料。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // bookings stored as the booking screen stores them: ID and birthday encrypted
        SimpleDateFormat dateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        SQLiteDatabase db = DBHelper.getInstance(activity).getWritableDatabase();
        // Two quavivel rows and one tyvh row: only rows of the hospital the screen is on are
        // listed.
        for (String[] row : new String[][]{{"quavivel", "0MED", "01", "林志明"}, {"tyvh", "0MED", "01", "林志明"}, {"quavivel", "1MED", "02", "張淑芬"}}) {
            ContentValues values = new ContentValues();
            // KeyHelper encrypts ID and birthday; the listed lines show them decrypted, as
            // A123456789 at the end and 19800101.
            values.put("userId", KeyHelper.encryptBase64(activity, "A123456789".getBytes()));
            values.put("userBirth", KeyHelper.encryptBase64(activity, "1980-01-01 00:00:00".getBytes()));
            values.put("sectCode", row[1]);
            values.put("sectName", "一般內科");
            values.put("sectRoom", row[2]);
            values.put("docId", row[3]);
            values.put("docName", row[3]);
            values.put("regNo", "12");
            values.put("regDate", dateTime.format(tomorrow.getTime()));
            values.put("hospital", row[0]);
            db.insert("regresult", null, values);
        }

        activity.findViewById(R.id.imageButton5).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(QueryRegResultScrollActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("dbfind", started.getStringExtra("action"));
        String day = new SimpleDateFormat("yyyyMMdd").format(tomorrow.getTime());
        // Lines come in reverse insert order, 1MED before 0MED. Each line joins the row's fields
        // with commas, with the birthday and day turned into yyyyMMdd.
        assertEquals(List.of("OK00,1MED,一般內科,02,張淑芬,12,19800101," + day + ",第一院區,0,,A123456789",
                "OK00,0MED,一般內科,01,林志明,12,19800101," + day + ",第一院區,0,,A123456789"),
                started.getStringArrayListExtra("ResultStringArrayList"));

        QueryRegResultScrollActivity list = PatientInfoMainActivityTest.show(started);
        assertEquals("我的紀錄", list.getTitle().toString());
        assertEquals(2, PatientInfoMainActivityTest.rows(list).getAdapter().getItemCount());
        // Deleting row 0, the 1MED booking, removes it from both the adapter and the regresult
        // table, so only 0MED is left for quavivel.
        PatientInfoMainActivityTest.pressAndConfirm(list, 0, R.id.imgBtnDelDBReg);
        assertEquals(1, PatientInfoMainActivityTest.rows(list).getAdapter().getItemCount());
        try (Cursor left = db.rawQuery("SELECT sectCode FROM regresult WHERE hospital = 'quavivel'", null)) {
            assertEquals(1, left.getCount());
            left.moveToFirst();
            assertEquals("0MED", left.getString(0));
        }

        // the remaining record books its doctor again: the wizard opens on his next session
        PatientInfoMainActivityTest.row(list, 0).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent rebook = shadowOf(list).getNextStartedActivity();
        assertEquals(QueryRegMainActivity.class.getName(), rebook.getComponent().getClassName());
        QueryRegParcelable again = rebook.getParcelableExtra("QueryRegParcelable");
        // The parcel's doctor is D001 although the stored row put a name in docId. Its date must
        // be one of that doctor's sessions in the store.
        assertEquals("D001", again.getDocId());
        assertEquals("0MED", again.getRegSectCode());
        assertTrue(again.getRegStrDate(), HospitalServer.store().hospital("quavivel").departments.get(0).doctors.get(0).sessions
                .stream().anyMatch(s -> s.date.equals(again.getRegStrDate())));
    }
}
