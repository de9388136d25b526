/*
 * Drives the consent-form list and the screens it opens under Robolectric, in its native graphics
 * mode. Every test starts from signedIn, which keeps the member parcel so tests can use its access
 * token. formList waits until both seed forms are bound in the list. open taps a row and returns
 * the intent it started without launching it, and the test then starts the target screen itself.
 * The server's store is read or changed directly to check what signing sends and to expire tokens.
 * wifi stubs the connectivity and wifi services for the nursing admission checks.
 */
package tw.com.quariren.QUAVIVEL.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.barteksc.pdfviewer.PDFView;
import com.google.android.material.navigation.NavigationView;
import com.itextpdf.text.exceptions.BadPasswordException;
import com.itextpdf.text.pdf.PdfReader;

import hospital.server.HospitalServer;
import hospital.server.HospitalTestRunner;
import hospital.server.Store;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import tw.com.quariren.QUAVIVEL.R;
import tw.com.quariren.QUAVIVEL.WebViewMainActivity;
import tw.com.quariren.QUAVIVEL.member.MemberAreaTest;
import tw.com.quariren.QUAVIVEL.oauth.OAuthParcelable;

/** Consent forms (list, web signing page, PDF screen, signing), and from the member drawer self-assessment and nursing admission; signed in as A123456789. */
@RunWith(HospitalTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PdfListMainActivityTest {
    /**
     * Account type whose accounts are counted to see the member signed out.
     */
    private static final String TYPE = "tw.com.quariren.QUAVIVEL";
    private final AccountManager accountManager = AccountManager.get(RuntimeEnvironment.getApplication());
    /**
     * Set by signedIn and null until then; the nursing test reads its access token.
     */
    private OAuthParcelable member;

    /** Signed in from the program's start; the extras the member drawer passes. */
    private Intent signedIn() throws InterruptedException {
        Intent intent = MemberAreaTest.signedIn("A123456789", "Passw0rd!");
        // Keeps the parcel the member drawer passes under "oauthParcelable".
        member = intent.getParcelableExtra("oauthParcelable");
        return intent;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            // Unlike a plain idle, this advances the looper clock 20 ms each round, so delayed
            // posts become due as well as pending ones.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(condition.getAsBoolean());
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    private static View row(RecyclerView list, int position) {
        // Advances 100 ms of looper time so the list lays out before the lookup. A position that
        // isn't laid out gives a null holder and a NullPointerException.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int colour(View row) {
        // Throws ClassCastException if the row's background isn't a plain colour drawable.
        return ((ColorDrawable) row.getBackground()).getColor();
    }

    private PdfListMainActivity formList(Intent intent) throws InterruptedException {
        PdfListMainActivity activity = start(PdfListMainActivity.class, intent);
        RecyclerView list = activity.findViewById(R.id.examReportMainListView);
        // The count alone does not mean the rows are laid out and bound, so the wait also needs
        // the first row's title view to exist.
        waitFor(() -> list.getAdapter().getItemCount() == 2 && list.findViewHolderForAdapterPosition(0) != null
                && list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.textPdfContractRowItem1) != null);
        return activity;
    }

    /** Taps the form's row and returns the screen it starts, with the extras it passes. */
    private static Intent open(PdfListMainActivity list, int position) {
        // The click goes to reportLayout inside the row, not to the row view itself.
        row(list.findViewById(R.id.examReportMainListView), position).findViewById(R.id.reportLayout).performClick();
        // getNextStartedActivity removes the intent it returns, so each started screen is seen
        // once.
        return shadowOf(list).getNextStartedActivity();
    }

    private static PDFView shownPdf(PdfItemMainActivity screen) throws InterruptedException {
        PDFView pdf = screen.findViewById(R.id.pdfView);
        // Waits until the PDF view reports its single page, which means the document has loaded.
        // The shared copy checked later also has one page.
        waitFor(() -> pdf.getPageCount() == 1);
        return pdf;
    }

    @Test
    public void bothFormsAreListedAndEachOpensOnItsScreen() throws Exception {
        PdfListMainActivity activity = formList(signedIn());
        RecyclerView list = activity.findViewById(R.id.examReportMainListView);
        assertEquals("手術同意書", ((TextView) row(list, 0).findViewById(R.id.textPdfContractRowItem1)).getText().toString());
        assertEquals("一般外科", ((TextView) row(list, 0).findViewById(R.id.textPdfContractRowItemSectName)).getText().toString());
        // the consenting party's turn: yellow, the web signing page; another signer's turn: blue, the PDF screen
        assertEquals(Color.parseColor("#FAFAD2"), colour(row(list, 0)));
        assertEquals(Color.parseColor("#D2E9FF"), colour(row(list, 1)));

        Intent web = open(activity, 0);
        assertEquals(PdfItemWebMainActivity.class.getName(), web.getComponent().getClassName());
        // The password passed along is the member's ID number, the same value that opens the
        // shared copy in the next test.
        assertEquals("A123456789", web.getStringExtra("pdfPassword"));
        PdfItemWebMainActivity signing = start(PdfItemWebMainActivity.class, web);
        WebView page = signing.findViewById(R.id.webViewhppAdvancedWebView);
        // The signing page loads the form's contractsign path, with the form's id as its last
        // segment.
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/MobileResource/users/contractsign/J0001"));
        assertEquals("手術同意書", signing.getSupportActionBar().getTitle());

        Intent pdf = open(activity, 1);
        assertEquals(PdfItemMainActivity.class.getName(), pdf.getComponent().getClassName());
        PdfItemMainActivity screen = start(PdfItemMainActivity.class, pdf);
        shownPdf(screen);
        assertEquals("麻醉同意書", screen.getSupportActionBar().getTitle());
    }

    @Test
    public void theSharedCopyOfAWebFormOpensOnlyWithTheMembersIdNumber() throws Exception {
        // Opens the first form, the web-signed one, and presses the share item in its menu.
        PdfItemWebMainActivity signing = start(PdfItemWebMainActivity.class, open(formList(signedIn()), 0));
        shadowOf(signing).clickMenuItem(R.id.webpdf_control);
        Intent[] chooser = new Intent[1];
        waitFor(() -> {
            // Drains every started intent each round, because other screens may start before the
            // chooser does; only a chooser intent is kept.
            for (Intent started; (started = shadowOf(signing).getNextStartedActivity()) != null; )
                if (Intent.ACTION_CHOOSER.equals(started.getAction())) chooser[0] = started;
            return chooser[0] != null;
        });
        // The chooser wraps the actual SEND intent in EXTRA_INTENT.
        Intent share = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("手術同意書.pdf", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
        // Reads the file the shared Uri names from the activity's files directory, using the same
        // file name.
        byte[] shared = Files.readAllBytes(new File(signing.getFilesDir(), "手術同意書.pdf").toPath());
        try {
            // Opening without a password has to throw BadPasswordException; reaching the next line
            // fails the test.
            new PdfReader(shared);
            throw new AssertionError("opened without a password");
        } catch (BadPasswordException expected) {
        }
        // With the ID number as the password, the same bytes open with one page.
        assertEquals(1, new PdfReader(shared, "A123456789".getBytes()).getNumberOfPages());
    }

    @Test
    public void aWebFormLeftAndReturnedToIsStillShared() throws Exception {
        Intent intent = open(formList(signedIn()), 0);
        ActivityController<PdfItemWebMainActivity> controller = Robolectric.buildActivity(PdfItemWebMainActivity.class,
                intent.setClass(RuntimeEnvironment.getApplication(), PdfItemWebMainActivity.class)).setup();
        // Leaves the screen and returns before sharing, to check that sharing still works after a
        // restart.
        controller.pause().stop().restart().start().resume();
        PdfItemWebMainActivity signing = controller.get();
        shadowOf(signing).clickMenuItem(R.id.webpdf_control);
        boolean[] chooser = new boolean[1];
        waitFor(() -> {
            for (Intent started; (started = shadowOf(signing).getNextStartedActivity()) != null; )
                chooser[0] |= Intent.ACTION_CHOOSER.equals(started.getAction());
            return chooser[0];
        });
    }

    @Test
    public void signingSendsTheSignedPdfAndTheListThenShowsTheFormSigned() throws Exception {
        Intent intent = signedIn();
        PdfItemMainActivity screen = start(PdfItemMainActivity.class, open(formList(intent), 1));
        shownPdf(screen);
        // Store entry 1 is the form at list position 1. Keeping the reference and its unsigned
        // bytes lets the lines after signing compare against them.
        Store.Contract form = HospitalServer.store().contracts.get(1);
        byte[] unsigned = form.pdf;

        // The paint item shows the signing panel, which the next line checks is visible.
        shadowOf(screen).clickMenuItem(R.id.pdf_paint);
        ViewGroup signing = screen.findViewById(R.id.signImageParent);
        assertEquals(View.VISIBLE, signing.getVisibility());
        // Lets the panel lay out before touches reach the pad, its first child.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View pad = signing.getChildAt(0);
        long now = SystemClock.uptimeMillis();
        // One stroke from (20, 20) to (200, 80), sent as down, move and up with the same
        // timestamps.
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 200, 80, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 200, 80, 0));
        screen.findViewById(R.id.buttonOK).performClick();
        // Pressing OK sends the signature; the screen finishes once it is done.
        waitFor(screen::isFinishing);

        assertEquals("COMPLETE", form.status());
        // The stored PDF was replaced by a document of a different length, the signed one.
        assertNotEquals(unsigned.length, form.pdf.length);
        PdfListMainActivity again = formList(intent);
        // A freshly loaded list shows the signed form in a third colour.
        assertEquals(Color.parseColor("#FFE8E8"), colour(row(again.findViewById(R.id.examReportMainListView), 1)));
        // a signed form opens to be read: no signing in its menu
        PdfItemMainActivity signed = start(PdfItemMainActivity.class, open(again, 1));
        shownPdf(signed);
        assertNull(shadowOf(signed).getOptionsMenu().findItem(R.id.pdf_paint));
    }

    @Test
    public void anExpiredTokenSignsTheMemberOutOfTheFormList() throws Exception {
        Intent intent = signedIn();
        // Clearing every server token makes the member's access token unknown, so loading the list
        // gets invalid_token back.
        HospitalServer.store().tokens.clear();
        PdfListMainActivity activity = start(PdfListMainActivity.class, intent);
        waitFor(() -> "會員認證流程未驗證：invalid_token".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // After the refusal dialog the list closes itself, and the account is then removed from
        // the account manager.
        assertTrue(activity.isFinishing());
        waitFor(() -> accountManager.getAccountsByType(TYPE).length == 0);
    }

    @Test
    public void theSelfAssessmentPageOpensForThePatientsChartNumber() throws Exception {
        PdfListMainActivity activity = formList(signedIn());
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_selfassessment, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://m.hospital.example:6443/QUES/q/pro/list?pId=1234567", intent.getStringExtra("urlString"));
        // The address is passed in urlString, and WebViewMainActivity loads it unchanged.
        WebViewMainActivity page = start(WebViewMainActivity.class, intent);
        assertEquals("https://m.hospital.example:6443/QUES/q/pro/list?pId=1234567", shadowOf((WebView) page.findViewById(R.id.webViewhpp)).getLastLoadedUrl());
    }

    /**
     * Marks the active network as a connected Wi-Fi network and puts the given SSID on the current
     * WifiInfo. SSIDs are passed with surrounding quotes, the form WifiInfo returns for UTF-8
     * names.
     */
    private void wifi(String ssid) {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiManager manager = RuntimeEnvironment.getApplication().getSystemService(WifiManager.class);
        WifiInfo info = manager.getConnectionInfo();
        shadowOf(info).setSSID(ssid);
        shadowOf(manager).setConnectionInfo(info);
    }

    @Test
    public void nursingAdmissionOpensWithTheTokenOnlyOnTheHospitalsWifi() throws Exception {
        PdfListMainActivity activity = formList(signedIn());
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.nuradmission, 0);
        // Without Wi-Fi the item only shows a dialog asking for a Wi-Fi connection.
        assertEquals("請改以WiFi連線", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));

        wifi("\"home\"");
        drawer.getMenu().performIdentifierAction(R.id.nuradmission, 0);
        // On an SSID the screen doesn't accept, nothing is started.
        assertNull(shadowOf(activity).getNextStartedActivity());

        wifi("\"visitor\"");
        drawer.getMenu().performIdentifierAction(R.id.nuradmission, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // On an accepted SSID the page address carries the member's access token as its token
        // parameter.
        assertEquals("https://nsiisp.hospital.example/NSIISP/login.html?token=" + member.getAccessToken(), intent.getStringExtra("urlString"));
        // The started page is asked to set bFlagSecure.
        assertTrue(intent.getBooleanExtra("bFlagSecure", false));
        WebViewMainActivity page = start(WebViewMainActivity.class, intent);
        assertEquals(intent.getStringExtra("urlString"), shadowOf((WebView) page.findViewById(R.id.webViewhpp)).getLastLoadedUrl());
        // The page stays open after loading rather than closing itself.
        assertFalse(page.isFinishing());
    }
}
