/*
 * Drives the vital-signs and voucher member screens under Robolectric, each started from the
 * signed-in intent that MemberAreaTest.signedIn builds and then run until the main looper has
 * nothing pending. The tests read back label text and the y values of chart data sets, so they
 * check what the screens render from the server's seed readings. They also cover the screen after
 * a card opens the detail chart, after a refresh, after a stop and restart, and for a member with
 * no readings. The voucher test waits for two rows, taps the second and follows the started intent
 * into WebViewMainActivity.
 */
package tw.com.quariren.QUAVIVEL.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.Entry;

import hospital.server.HospitalTestRunner;
import hospital.server.Store;

import java.time.LocalDate;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import tw.com.quariren.QUAVIVEL.R;
import tw.com.quariren.QUAVIVEL.WebViewMainActivity;

/** Vital signs and their charts, vouchers: member screens from the drawer, signed in at the server. */
@RunWith(HospitalTestRunner.class)
public class VitoVoucherTest {

    /**
     * Points the intent at the given class and takes the activity through setup to resumed. It
     * then idles the main looper so anything posted to the main thread during creation has run
     * before the assertions read views.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * The cast fails with ClassCastException if the id names a view that isn't a TextView, and a
     * missing id gives a NullPointerException.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The y values of one data set of the chart with this id. */
    private static List<Float> values(Activity activity, int chart, int dataSet) {
        // Maps each entry of one data set to its y value, in entry order. An empty data set gives
        // an empty list, which the no-readings test relies on. For example, chart2 set 0 gives
        // [128, 122, 118] for the seed member.
        return ((Chart<?>) activity.findViewById(chart)).getData().getDataSets().get(dataSet).getEntries().stream().map(Entry::getY).toList();
    }

    @Test
    public void bloodPressureAndTemperatureShowTheLatestReadingAndChartEveryOne() throws Exception {
        VitoMainActivity activity = start(VitoMainActivity.class, MemberAreaTest.signedIn("A123456789", "Passw0rd!"));
        // The cards show the last entry of each series with one decimal: systolic 118 is the last
        // of 128, 122, 118; diastolic 76 is the last of 82, 78, 76; and pulse 70 is the last of
        // 76, 72, 70.
        assertEquals("118.0/76.0 mmHg", text(activity, R.id.labelViewHeightFitMainTitle2a));
        assertEquals("70.0 bpm", text(activity, R.id.labelViewHeightFitMainTitleBpma));
        // The expected date is today's date in Store.ZONE, computed when the test runs, so the
        // test passes on any day. Three spaces separate the date from the time.
        assertEquals(LocalDate.now(Store.ZONE) + "   08:00", text(activity, R.id.labelViewHeightFitMainTitle2b));
        // chart2 carries three data sets in the same reading order: index 0 systolic, 1 diastolic,
        // 2 pulse.
        assertEquals(List.of(128f, 122f, 118f), values(activity, R.id.chart2, 0));
        assertEquals(List.of(82f, 78f, 76f), values(activity, R.id.chart2, 1));
        assertEquals(List.of(76f, 72f, 70f), values(activity, R.id.chart2, 2));
        assertEquals("37.2 ℃", text(activity, R.id.labelViewHeightFitMainTitle3a));
        // The temperature chart holds both readings, while the card shows only the later one,
        // 37.2.
        assertEquals(List.of(36.8f, 37.2f), values(activity, R.id.chart3, 0));

        // the card opens the chart of all blood-pressure readings
        activity.findViewById(R.id.cardView2).performClick();
        // The click's result must be idled through before R.id.chart exists to be found.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(128f, 122f, 118f), values(activity, R.id.chart, 0));
        assertEquals(List.of(76f, 72f, 70f), values(activity, R.id.chart, 2));
        // The x-axis formatter turns index 2, the third and latest reading, into its time, the
        // same 08:00 the card shows.
        assertEquals("08:00", ((Chart<?>) activity.findViewById(R.id.chart)).getXAxis().getValueFormatter().getFormattedValue(2));
    }

    @Test
    public void aRefreshAfterTheDetailChartStillShowsTheReadings() throws Exception {
        VitoMainActivity activity = start(VitoMainActivity.class, MemberAreaTest.signedIn("A123456789", "Passw0rd!"));
        activity.findViewById(R.id.cardView2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Returns from the detail chart to the cards at once, so the refresh below acts on the
        // main screen.
        activity.getSupportFragmentManager().popBackStackImmediate();
        SwipeRefreshLayout refresh = activity.findViewById(R.id.refreshLayout);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
        shadowOf(Looper.getMainLooper()).idle();
        // After the refresh the card chart still holds all three systolic readings, not an empty
        // or doubled series.
        assertEquals(List.of(128f, 122f, 118f), values(activity, R.id.chart2, 0));
    }

    @Test
    public void comingBackToTheScreenShowsTheReadingsOnce() throws Exception {
        // Builds the controller by hand so the test can keep it and drive the lifecycle itself.
        ActivityController<VitoMainActivity> controller = Robolectric.buildActivity(VitoMainActivity.class,
                MemberAreaTest.signedIn("A123456789", "Passw0rd!").setClass(RuntimeEnvironment.getApplication(), VitoMainActivity.class)).setup();
        // Leaves the screen and comes back, the way switching away and returning does.
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one VitoMain2Fragment shows that returning did not add a second copy on top of
        // the first.
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().stream().filter(VitoMain2Fragment.class::isInstance).count());
    }

    @Test
    public void withoutReadingsTheCardsStayBlankAndTheChartsEmpty() throws Exception {
        // This second seed member has no readings.
        VitoMainActivity activity = start(VitoMainActivity.class, MemberAreaTest.signedIn("B223456789", "Secret#22"));
        assertEquals("", text(activity, R.id.labelViewHeightFitMainTitle2a));
        assertEquals("", text(activity, R.id.labelViewHeightFitMainTitle11a));
        // values would throw if the chart had no data object, so these charts hold data sets that
        // are present but empty.
        assertEquals(List.of(), values(activity, R.id.chart1, 0));
        assertEquals(List.of(), values(activity, R.id.chart3, 0));
    }

    @Test
    public void vouchersAreListedAndOneOpensItsPage() throws Exception {
        VoucherMainActivity activity = start(VoucherMainActivity.class, MemberAreaTest.signedIn("A123456789", "Passw0rd!"));
        RecyclerView list = activity.findViewById(R.id.voucherMainListView);
        // Polls up to 200 times at 50 ms, about ten seconds, idling the looper each time so rows
        // that arrive later get laid out. It stops once two children exist. If it runs out, the
        // holder lookup below returns null and throws.
        for (int i = 0; i < 200 && list.getChildCount() < 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View first = list.findViewHolderForAdapterPosition(0).itemView, second = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("流感疫苗接種券", ((TextView) first.findViewById(R.id.labelViewHeightFitMainTitle1b)).getText().toString());
        assertEquals("限本院區使用", ((TextView) first.findViewById(R.id.labelViewHeightFitMainTitle3b)).getText().toString());
        // no title: the voucher's name stands instead
        assertEquals("PARK", ((TextView) second.findViewById(R.id.labelViewHeightFitMainTitle1b)).getText().toString());

        // The click only records the intent; getNextStartedActivity hands it back without
        // launching anything, and the test starts the page itself.
        second.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        WebView page = start(WebViewMainActivity.class, intent).findViewById(R.id.webViewhpp);
        String url = shadowOf(page).getLastLoadedUrl();
        // Only the start of the address and the itemname of the tapped voucher are checked,
        // because the test does not fix the value in between. The url is passed as the message so
        // a failure shows it.
        assertTrue(url, url.startsWith("https://m.hospital.example:6443/Voucher/use?encaccount=") && url.endsWith("&itemname=PARK"));
    }
}
