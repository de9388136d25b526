/*
 * Walks a member through the app under Robolectric against the in-process hospital server: sign-in
 * from the start screen, visits and prescriptions, rebooking, exam and health-check reports, a
 * password change and account deletion. The static helpers chain into signedIn. It launches
 * MainActivity, taps the drawer's member line, answers the privacy notice and submits credentials.
 * It then passes LoginActivity's result back by hand and returns the intent MainActivity starts
 * next. Most tests start a member screen with that intent and use waitFor until loading finishes.
 * They then read RecyclerView rows and check started intents, dialogs, the server Store and the
 * device AccountManager.
 */
package tw.com.quariren.QUAVIVEL.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.navigation.NavigationView;

import hospital.server.HospitalServer;
import hospital.server.HospitalTestRunner;
import hospital.server.Store;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import tw.com.quariren.QUAVIVEL.LoginActivity;
import tw.com.quariren.QUAVIVEL.MainActivity;
import tw.com.quariren.QUAVIVEL.QueryRegMainActivity;
import tw.com.quariren.QUAVIVEL.R;
import tw.com.quariren.QUAVIVEL.oauth.OAuthParcelable;
import tw.com.quariren.QUAVIVEL.oauth.VghGovAuthenticate;
import tw.com.quariren.QUAVIVEL.om.InspectionReport;
import tw.com.quariren.QUAVIVEL.om.QueryRegParcelable;

/** Visits and e-prescriptions, exam reports, health checks, account changes: the member area, signed in as A123456789. */
@RunWith(HospitalTestRunner.class)
public class MemberAreaTest {
    /**
     * Account type queried through AccountManager to see whether a member account is stored on the
     * device; a count of zero means signed out.
     */
    private static final String TYPE = "tw.com.quariren.QUAVIVEL";
    /**
     * The AccountManager of the test application, so accounts the app adds or removes can be seen
     * from here.
     */
    private final AccountManager accountManager = AccountManager.get(RuntimeEnvironment.getApplication());

    private static MainActivity launch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // Clearing here means a later getNextStartedActivity sees only intents that the test
        // itself caused.
        shadowOf(main).clearNextStartedActivities(); // its permission requests
        return main;
    }

    /** The drawer header's member line 網路會員登入. */
    private static TextView memberLine(MainActivity main) {
        return ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.textLoginView);
    }

    /** Taps the member line with no account on the device: it starts the sign-in screen for a result. */
    private static ShadowActivity.IntentForResult tapToSignIn(MainActivity main) {
        memberLine(main).performClick();
        // Robolectric records started activities and for-result starts in separate queues; this
        // pops the first to check the class, and the return pops the second to keep the request
        // intent for replay.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        return shadowOf(main).getNextStartedActivityForResult();
    }

    /** The sign-in screen the member line opened: agrees to the privacy notice, or refuses it. */
    private static LoginActivity signInScreen(ShadowActivity.IntentForResult started, boolean agree) {
        // LoginActivity is built from the exact intent MainActivity sent, so it sees the same
        // extras as a real launch.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started.intent).setup().get();
        // Relies on the privacy notice being the newest alert dialog right after setup: the
        // positive button agrees and the negative one refuses.
        ShadowAlertDialog.getLatestAlertDialog().getButton(agree ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        return login;
    }

    private static void enter(LoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.username)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.buttonOK).performClick();
        // Runs the UI work the button posted; callers still poll with waitFor before they rely on
        // the sign-in outcome.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** LoginActivity's result goes back to the start screen, which then starts the member area. */
    private static Intent returned(MainActivity main, ShadowActivity.IntentForResult started, LoginActivity login) throws InterruptedException {
        // Polls until LoginActivity is finishing, because only then are its result code and data
        // final.
        waitFor(login::isFinishing);
        // Separately built activities do not pass results to each other, so the result is handed
        // to MainActivity by hand, matched to the original request intent.
        shadowOf(main).receiveResult(started.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // Null when MainActivity starts nothing from the result, as after a refused privacy
        // notice.
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Enters the member area as a new user does: the launcher's MainActivity, the drawer header's
     * member line, and the sign-in it leads to. Returns the intent the member area starts with.
     */
    public static Intent signedIn(String user, String password) throws InterruptedException {
        MainActivity main = launch();
        ShadowActivity.IntentForResult started = tapToSignIn(main);
        LoginActivity login = signInScreen(started, true);
        enter(login, user, password);
        return returned(main, started, login);
    }

    private static Intent signedIn() throws InterruptedException {
        return signedIn("A123456789", "Passw0rd!");
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds of 50 ms, about ten seconds, idling the main looper each round so work
        // posted from background threads is delivered; the final assert fails the test on timeout.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static View row(RecyclerView list, int position) {
        // Scrolling first makes the RecyclerView bind a holder for an off-screen position; without
        // it findViewHolderForAdapterPosition would give null, and idling 100 ms lets the layout
        // pass run.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setClass retargets the given intent object itself, so an intent started for one screen,
        // or returned by signedIn, can launch the class asked for here.
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    private static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The button with this text in a visit row's swipe layer. */
    private static Button swipeButton(View row, String label) {
        ViewGroup wrapper = row.findViewById(R.id.swipebottom_wrapper);
        // Only direct children of the swipe layer are searched, and the label must match in full,
        // line breaks included; if no button matches, the test fails with the label.
        for (int i = 0; i < wrapper.getChildCount(); i++)
            if (wrapper.getChildAt(i) instanceof Button button && label.equals(button.getText().toString())) return button;
        throw new AssertionError(label);
    }

    private MemMainActivity visits() throws InterruptedException {
        MemMainActivity activity = start(MemMainActivity.class, signedIn());
        // The list counts as ready once two visits are loaded; polling covers a load that finishes
        // after setup.
        waitFor(() -> MemMainActivity.getRecordDataset(activity).size() == 2);
        return activity;
    }

    @Test
    public void aNewUserSignsInFromTheStartScreensMemberLineAndSeesTheVisits() throws Exception {
        MainActivity main = launch();
        assertEquals("網路會員登入", memberLine(main).getText().toString());
        // refusing the privacy notice leaves the user on the start screen
        ShadowActivity.IntentForResult started = tapToSignIn(main);
        assertNull(returned(main, started, signInScreen(started, false)));

        started = tapToSignIn(main);
        LoginActivity login = signInScreen(started, true);
        // Kept so the wait below can tell a new error dialog apart from the privacy notice that is
        // still the latest one.
        AlertDialog privacy = ShadowAlertDialog.getLatestAlertDialog();
        enter(login, "A123456789", "wrong");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != privacy);
        assertEquals("帳號或密碼錯誤，請重新確認！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A failed sign-in must store no account on the device.
        assertEquals(0, accountManager.getAccountsByType(TYPE).length);

        enter(login, "A123456789", "Passw0rd!");
        Intent memberArea = returned(main, started, login);
        // Once signed in, the member line masks the ID, keeping the first three and last three
        // characters (A12…789), and adds a sign-out label with the member number.
        assertEquals("A12●●●●789\n會員登出(編號00001)", memberLine(main).getText().toString());
        OAuthParcelable member = memberArea.getParcelableExtra("oauthParcelable");
        // The access token handed to the member area must be one that the server Store issued for
        // this user.
        assertEquals("A123456789", HospitalServer.store().tokens.get(member.getAccessToken()).username);
        assertEquals("A123456789", member.getUserIdNo());
        // the token lasts as long as the server's expires_in (an hour)
        long expiresIn = member.getExpireDate().getTime() - System.currentTimeMillis();
        // One hour is 3,600,000 ms; the lower bound of 3,540,000 ms allows up to a minute between
        // the token grant and this check.
        assertTrue(String.valueOf(expiresIn), expiresIn > 3540_000 && expiresIn <= 3600_000);
        MemMainActivity visits = start(MemMainActivity.class, memberArea);
        waitFor(() -> MemMainActivity.getRecordDataset(visits).size() == 2);

        // signed in now: the member line of the next start opens the member area at once
        MainActivity next = launch();
        memberLine(next).performClick();
        Intent again = shadowOf(next).getNextStartedActivity();
        assertEquals(MemMainActivity.class.getName(), again.getComponent().getClassName());
        // The same access token shows that the stored account is reused without signing in again.
        assertEquals(member.getAccessToken(), ((OAuthParcelable) again.getParcelableExtra("oauthParcelable")).getAccessToken());
    }

    @Test
    public void bothVisitsAreListedAndOneOpensItsPrescription() throws Exception {
        MemMainActivity activity = visits();
        RecyclerView list = activity.findViewById(R.id.memMainListView);
        assertEquals("一般內科", text(row(list, 0), R.id.resultSectName));
        assertEquals("醫師：林志明", text(row(list, 0), R.id.resultDoc));
        assertEquals("眼科", text(row(list, 1), R.id.resultSectName));

        // The label's line breaks are part of the button text, so the match must include them
        // exactly.
        swipeButton(row(list, 0), "門診\n \n處方").performClick();
        Intent intent = nextStarted(activity);
        assertEquals(PatEPDataActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("0MED", intent.getStringExtra("sectcode"));

        PatEPDataActivity prescription = start(PatEPDataActivity.class, intent);
        // Lets the prescription screen fill its title and pager before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("請至藥局 3 窗，\n領藥號：012，排隊領藥。", text(prescription.getWindow().getDecorView(), R.id.labelViewPatEPMainTitle));
        ViewPager2 pager = prescription.findViewById(R.id.container);
        // ViewPager2 keeps its pages in an inner RecyclerView, its first child, so page 0 is
        // reached through that holder.
        View page = ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(0).itemView;
        RecyclerView drugs = page.findViewById(R.id.patepdataMainRecycleView);
        assertEquals(2, drugs.getAdapter().getItemCount());
        assertEquals("脈優錠", text(row(drugs, 0), R.id.drugCName));
        assertEquals("總共：28.0 TAB", text(row(drugs, 0), R.id.nextDrugTime));
    }

    @Test
    public void aVisitIsBookedAgainWithItsSectionAndDoctor() throws Exception {
        MemMainActivity activity = visits();
        // Row 1 is the eye-clinic visit; its rebook button asks for confirmation in a dialog,
        // answered here with the positive button.
        swipeButton(row(activity.findViewById(R.id.memMainListView), 1), "重新\n再\n掛號").performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent intent = nextStarted(activity);
        assertEquals(QueryRegMainActivity.class.getName(), intent.getComponent().getClassName());
        QueryRegParcelable booking = intent.getParcelableExtra("QueryRegParcelable");
        assertEquals("1OPH", booking.getSectCode());
        assertEquals("劉怡君", intent.getStringExtra("regagainDOC"));
        // Rebooking hands over to the booking wizard and closes the visit list.
        assertTrue(activity.isFinishing());
        // the wizard opens on the doctor's next session
        String next = HospitalServer.store().hospital("quavivel").departments.get(3).doctors.get(1).sessions.get(0).date;
        QueryRegMainActivity wizard = start(QueryRegMainActivity.class, intent);
        // startsWith allows for further text after the doctor's name on the button.
        assertTrue(((Button) wizard.findViewById(R.id.button2)).getText().toString().startsWith(next + ", 眼科, 劉怡君"));
    }

    @Test
    public void aVisitIsBookedAgainAfterComingBackToTheList() throws Exception {
        ActivityController<MemMainActivity> controller = Robolectric.buildActivity(MemMainActivity.class,
                signedIn().setClass(RuntimeEnvironment.getApplication(), MemMainActivity.class)).setup();
        MemMainActivity activity = controller.get();
        waitFor(() -> MemMainActivity.getRecordDataset(activity).size() == 2);
        // another screen (e.g. the prescription) covered the list, and the user came back
        controller.pause().stop().restart().start().resume();
        swipeButton(row(activity.findViewById(R.id.memMainListView), 1), "重新\n再\n掛號").performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        String next = HospitalServer.store().hospital("quavivel").departments.get(3).doctors.get(1).sessions.get(0).date;
        // After the lifecycle cycle, the booking's date must still be the doctor's next session.
        assertEquals(next, ((QueryRegParcelable) nextStarted(activity).getParcelableExtra("QueryRegParcelable")).getRegStrDate());
    }

    @Test
    public void anExpiredTokenSignsTheMemberOutWithTheServersError() throws Exception {
        Intent intent = signedIn();
        // With every token removed on the server, the intent's token is unknown there even though
        // its expiry date has not passed, so the member area's first request is refused.
        HospitalServer.store().tokens.clear();
        MemMainActivity activity = start(MemMainActivity.class, intent);
        // Waits for the message the invalid_token reply produces; String.valueOf turns a null
        // message into text, so the comparison just fails and polling goes on.
        waitFor(() -> "會員認證流程未驗證：invalid_token".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertTrue(activity.isFinishing());
        // Account removal is also polled, because it may complete after the activity has begun
        // finishing.
        waitFor(() -> accountManager.getAccountsByType(TYPE).length == 0);
    }

    @Test
    public void examReportsAreListedAndAnItemShowsItsTrend() throws Exception {
        ExamReportMainActivity activity = start(ExamReportMainActivity.class, signedIn());
        RecyclerView reports = activity.findViewById(R.id.examReportMainListView);
        // Four reports: report 2 holds the chest X-ray and report 1 the lab panel used below.
        assertEquals(4, reports.getAdapter().getItemCount());
        // Each report row has its own nested RecyclerView, so row() is applied twice: once for the
        // report and once for its first item.
        View chestXray = row(row(reports, 2).findViewById(R.id.examReportRowListView), 0);
        assertEquals("胸部X光", text(chestXray, R.id.textExamReportRowItem3));
        chestXray.findViewById(R.id.reportLayout).performClick();
        // The X-ray opens as a single InspectionReport parcelable that carries its text, not as a
        // list of items.
        InspectionReport xray = nextStarted(activity).getParcelableExtra("inspectionReport");
        assertTrue(xray.getContext().contains("兩側肺野清晰"));

        row(row(reports, 1).findViewById(R.id.examReportRowListView), 0).findViewById(R.id.reportLayout).performClick();
        ExamReportItemMainActivity lab = start(ExamReportItemMainActivity.class, nextStarted(activity));
        RecyclerView items = lab.findViewById(R.id.examReportItemMainListView);
        assertEquals("醣化血色素", text(row(items, 0), R.id.textExamReportItemCname));
        assertEquals("6.1", text(row(items, 0), R.id.textExamReportItemValue));
        row(items, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The chart is found by type anywhere in the dialog's view tree, without relying on where
        // the layout places it.
        com.github.mikephil.charting.charts.LineChart chart = find(ShadowAlertDialog.getLatestDialog().getWindow().getDecorView(), com.github.mikephil.charting.charts.LineChart.class);
        assertEquals(2, chart.getData().getDataSetByIndex(0).getEntries().size());
        // Two trend points, and the first is 5.4; float values are compared within 0.001.
        assertEquals(5.4f, chart.getData().getDataSetByIndex(0).getEntryForIndex(0).getY(), 0.001f);
    }

    /** A less-than result has no point on the trend, and a row reused for an item without a group code opens no chart. */
    @Test
    public void aLessThanResultIsLeftOffTheTrendAndARowWithoutAGroupCodeOpensNoChart() throws Exception {
        // Report 0's item becomes a less-than value, which the trend has to skip, so only report
        // 1's 6.1 should be left.
        HospitalServer.store().reports.get(0).items.set(0, new Store.ReportItem("HBA1C", "HbA1c", "醣化血色素", "<4.0", "%", "4.0-5.6", "BIO", "HbA1c"));
        // The added item lands at index 2 of report 1 and has empty group fields; it is used for
        // the row-reuse check below.
        HospitalServer.store().reports.get(1).items.add(new Store.ReportItem("HBSAG", "HBsAg", "B型肝炎表面抗原", "陰性", "", "陰性", "", ""));
        ExamReportMainActivity activity = start(ExamReportMainActivity.class, signedIn());
        RecyclerView reports = activity.findViewById(R.id.examReportMainListView);
        row(row(reports, 1).findViewById(R.id.examReportRowListView), 0).findViewById(R.id.reportLayout).performClick();
        RecyclerView items = start(ExamReportItemMainActivity.class, nextStarted(activity)).findViewById(R.id.examReportItemMainListView);
        row(items, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        com.github.mikephil.charting.charts.LineChart chart = find(ShadowAlertDialog.getLatestDialog().getWindow().getDecorView(), com.github.mikephil.charting.charts.LineChart.class);
        assertEquals(1, chart.getData().getDataSetByIndex(0).getEntries().size());
        assertEquals(6.1f, chart.getData().getDataSetByIndex(0).getEntryForIndex(0).getY(), 0.001f);

        // Swapping the adapter's list moves the item without a group code to position 0, so the
        // row view that opened the chart is rebound to it.
        java.util.Collections.swap(ExamReportItemMainActivity.RecordRecycleViewAdapter.getList((ExamReportItemMainActivity.RecordRecycleViewAdapter) items.getAdapter()), 0, 2);
        items.getAdapter().notifyDataSetChanged();
        View reused = row(items, 0);
        assertEquals("B型肝炎表面抗原", text(reused, R.id.textExamReportItemCname));
        reused.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog is still the one from the first click, which shows that tapping the
        // rebound row opened no new chart.
        assertEquals(chart, find(ShadowAlertDialog.getLatestDialog().getWindow().getDecorView(), com.github.mikephil.charting.charts.LineChart.class));
    }

    private static <V> V find(View view, Class<V> type) {
        // Depth-first search that returns the first matching view, the root included, or null if
        // none matches.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup group)
            for (int i = 0; i < group.getChildCount(); i++) {
                V found = find(group.getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    @Test
    public void healthChecksAreListedWithTheirReportAndTrendCharts() throws Exception {
        ExamEmplyReportMainActivity activity = start(ExamEmplyReportMainActivity.class, signedIn());
        RecyclerView reports = activity.findViewById(R.id.examReportMainListView);
        // This member has one health check; its first item opens as a text report.
        assertEquals(1, reports.getAdapter().getItemCount());
        row(row(reports, 0).findViewById(R.id.examReportRowListView), 0).findViewById(R.id.reportLayout).performClick();
        InspectionReport check = nextStarted(activity).getParcelableExtra("inspectionReport");
        assertTrue(check.getContext().contains("建議每年追蹤"));

        activity.findViewById(R.id.buttonEmptyChart).performClick();
        ExamEmplyReportChartMainActivity charts = start(ExamEmplyReportChartMainActivity.class, nextStarted(activity));
        ViewGroup chartList = charts.findViewById(R.id.chartMainLinearLayout);
        // One child per charted item; the first view inside each child is its title.
        assertEquals(2, chartList.getChildCount());
        assertEquals("醣化血色素", ((TextView) ((ViewGroup) chartList.getChildAt(0)).getChildAt(0)).getText().toString());
    }

    @Test
    public void aNewPasswordIsStoredAndTheOldOneIsRefused() throws Exception {
        MemMainActivity activity = visits();
        NavigationView navigation = activity.findViewById(R.id.nav_view);
        // Fires the drawer menu action directly, without opening the drawer.
        navigation.getMenu().performIdentifierAction(R.id.memberChangePassword, 0);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.password)).setText("NewPass99");
        ((EditText) dialog.findViewById(R.id.chkpassword)).setText("NewPass99");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the server's reply to the change reach the activity before the checks run.
        shadowOf(Looper.getMainLooper()).idle();

        Store.Account account = HospitalServer.store().account("A123456789");
        assertEquals("NewPass99", account.password);
        // A password change signs the member out: the activity finishes and the device account is
        // removed.
        assertTrue(activity.isFinishing());
        assertEquals(0, accountManager.getAccountsByType(TYPE).length);
        // An empty access token marks the refused sign-in with the old password.
        assertEquals("", new VghGovAuthenticate().userSignIn("A123456789", "Passw0rd!", "user_info").getAccessToken());
        // The new password gets a token that the server Store recognises.
        assertNotNull(HospitalServer.store().tokens.get(new VghGovAuthenticate().userSignIn("A123456789", "NewPass99", "user_info").getAccessToken()));
    }

    @Test
    public void deletingTheAccountRemovesItAtTheServerAndOnTheDevice() throws Exception {
        MemMainActivity activity = visits();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.memberChangeMobile, 0);
        // In the change-mobile dialog, the neutral button is the path to deletion; a confirmation
        // dialog follows, answered with its positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(null, HospitalServer.store().account("A123456789"));
        // Afterwards the server holds no tokens at all.
        assertTrue(HospitalServer.store().tokens.isEmpty());
        assertEquals(0, accountManager.getAccountsByType(TYPE).length);
        assertTrue(activity.isFinishing());
    }
}
