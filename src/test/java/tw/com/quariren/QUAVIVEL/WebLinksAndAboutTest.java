/*
 * Drives MainActivity's navigation drawer under Robolectric and checks what each menu item starts.
 * startMain builds MainActivity and idles the main looper. select performs a drawer item by id and
 * takes the next started intent from the activity's shadow, so each call consumes one intent, and
 * a selection that starts nothing yields null. Web-view items must carry urlString and hospital
 * extras, browser items an ACTION_VIEW intent with the URL as data, and the about screen is
 * checked for each chosen hospital. The long-term-care test seeds AccountManager before
 * MainActivity starts, and the quit test drives ZAboutActivity's drawer instead.
 */
package tw.com.quariren.QUAVIVEL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The drawer's web links, about and quit. */
@RunWith(RobolectricTestRunner.class)
public class WebLinksAndAboutTest {

    private static MainActivity startMain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        // Runs the work posted to the main looper during create, start and resume, so later drawer
        // actions see the finished screen.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Takes any Activity so the same helper drives both MainActivity's and ZAboutActivity's
     * drawers; flag 0 performs the item as a plain tap. getNextStartedActivity removes the intent
     * it returns from the shadow's queue, so an intent left over from an earlier step would be
     * returned first.
     */
    private static Intent select(android.app.Activity activity, int item) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static ZAboutActivity startAbout(Intent intent) {
        return Robolectric.buildActivity(ZAboutActivity.class, intent).setup().get();
    }

    @Test
    public void eachWebLinkOpensItsPageAndAboutFollowsTheChosenHospital() {
        MainActivity activity = startMain();
        // Ids are kept as strings so that one String[][] can pair each menu id with its expected
        // URL; the loop turns them back into ints with Integer.parseInt.
        String[][] webViews = {
                {"" + R.id.nav_share, "https://fdnpat.hospital.example/Fdn/HISLogin/PatIndex"},
                {"" + R.id.nav_parking, "https://parking.example:1443/hospital/"}};
        for (String[] link : webViews) {
            Intent started = select(activity, Integer.parseInt(link[0]));
            assertEquals(WebViewMainActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(link[1], started.getStringExtra("urlString"));
            // No hospital has been chosen yet in this test, so every web-view item carries
            // quavivel as its hospital extra.
            assertEquals("quavivel", started.getStringExtra("hospital"));
        }
        String[][] browser = {
                {"" + R.id.nav_arsbs, "https://wd.hospital.example/pharm/Fpage.action?muid=19431&fid=17350"},
                {"" + R.id.nav_healtheducation, "https://ihealth.hospital.example/"},
                {"" + R.id.nav_traffic, "https://www.hospital.example/Fpage.action?muid=1499&fid=1341"},
                {"" + R.id.nav_questionnaire, "https://m.hospital.example:6443/QUES/q/587/app?u=0"},
                {"" + R.id.nav_about, "https://www.hospital.example/Fpage.action?muid=1476&fid=1296"}};
        // These items open the external browser instead: the intent is ACTION_VIEW and the URL is
        // its data, not an extra.
        for (String[] link : browser) {
            Intent started = select(activity, Integer.parseInt(link[0]));
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            assertEquals(link[1], started.getDataString());
        }

        // the first hospital's about (home button) also shows its second clinic
        activity.findViewById(R.id.imageButtonB).performClick();
        // The home button's click starts ZAboutActivity; that intent is replayed into a fresh
        // ZAboutActivity so its title and views can be read.
        ZAboutActivity quavivelAbout = startAbout(shadowOf(activity).getNextStartedActivity());
        assertEquals("關於第一院區", quavivelAbout.getTitle().toString());
        assertEquals(View.VISIBLE, quavivelAbout.findViewById(R.id.textViewBigMeTitle).getVisibility());

        // another hospital's about is the app's own page: its name, address and phones, no second clinic
        shadowOf(activity).clickMenuItem(R.id.hospitaltyvh);
        Intent about = select(activity, R.id.nav_about);
        assertEquals(ZAboutActivity.class.getName(), about.getComponent().getClassName());
        ZAboutActivity aboutActivity = startAbout(about);
        assertEquals("關於第二院區", aboutActivity.getTitle().toString());
        assertEquals("第二院區", ((TextView) aboutActivity.findViewById(R.id.textViewQuavivelTitle)).getText().toString());
        // The expected address and phone come from MainActivity's static maps keyed by tyvh, so
        // the test follows any change to those tables.
        assertEquals(MainActivity.hospitalAddresses.get("tyvh"), ((TextView) aboutActivity.findViewById(R.id.textViewQuavivelAddress)).getText().toString());
        assertEquals(MainActivity.hospitalPhones.get("tyvh"), ((TextView) aboutActivity.findViewById(R.id.textViewQuavivelPhone)).getText().toString());
        // The map is GONE here, while textViewBigMeTitle was VISIBLE for the first hospital; that
        // difference is what separates a hospital with a second clinic from one without.
        assertEquals(View.GONE, aboutActivity.findViewById(R.id.mapViewBigMe).getVisibility());
    }

    @Test
    public void longTermCareWithoutASignedInMemberSendsTheAccountsStoredToken() {
        // The account is added before startMain so that MainActivity can find it; user_info is the
        // token type whose cached value the long-term-care item must forward.
        AccountManager accountManager = AccountManager.get(RuntimeEnvironment.getApplication());
        Account account = new Account("A123456789", "tw.com.quariren.QUAVIVEL");
        accountManager.addAccountExplicitly(account, "Passw0rd!", null);
        accountManager.setAuthToken(account, "user_info", "stored-token");

        // No member signs in during this test, so the token can only come from AccountManager's
        // stored auth token.
        Intent started = select(startMain(), R.id.nav_ltchealthcare);
        assertEquals("https://ltchealthcare.hospital.example/client/app_auth", started.getStringExtra("urlString"));
        assertEquals("Bearer", started.getStringExtra("webTokenType"));
        assertEquals("stored-token", started.getStringExtra("webAccessToken"));
    }

    @Test
    public void quittingFromAnotherScreenReturnsToMainActivity() {
        // ZAboutActivity is started directly with hospital vhct and without MainActivity, to show
        // that quit works from any screen that has the drawer.
        ZAboutActivity about = startAbout(new Intent(RuntimeEnvironment.getApplication(), ZAboutActivity.class)
                .putExtra("hospital", "vhct"));
        Intent started = select(about, R.id.nav_quit);
        // Quit finishes the current screen and starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP,
        // passing the hospital extra through unchanged.
        assertTrue(about.isFinishing());
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // The flags are masked so that other flags set alongside CLEAR_TOP do not fail the check.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        assertEquals("vhct", started.getStringExtra("hospital"));
    }
}
