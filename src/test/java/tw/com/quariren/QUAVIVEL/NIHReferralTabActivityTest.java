/*
 * Tests the referral screen opened from the main screen's drawer. Its first tab lists clinics and
 * pharmacies near a searched place, the second lists shuttle buses, and the third shows the
 * parking page. fromDrawer captures the intent a drawer item starts, and openFromDrawer builds
 * that screen visible. tab moves the ViewPager2 to a page and returns its holder, and texts reads
 * every row of a list by binding each position itself.
 */
package tw.com.quariren.QUAVIVEL;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.webkit.WebView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.navigation.NavigationView;

import hospital.server.HospitalServer;
import hospital.server.HospitalTestRunner;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The referral clinics and pharmacies near a place, the shuttle buses and the parking page. */
@RunWith(HospitalTestRunner.class)
public class NIHReferralTabActivityTest {

    /** What the main screen's drawer item starts. */
    private static Intent fromDrawer(int item) {
        // Builds a fresh main screen on each call; the drawer action's started intent is taken
        // from its shadow.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        return shadowOf(main).getNextStartedActivity();
    }

    private static NIHReferralTabActivity openFromDrawer() {
        Intent intent = fromDrawer(R.id.nav_nhireferral);
        assertEquals(NIHReferralTabActivity.class.getName(), intent.getComponent().getClassName());
        // visible() attaches the window so the pager and its lists get laid out and their holders
        // exist.
        return Robolectric.buildActivity(NIHReferralTabActivity.class, intent).setup().visible().get();
    }

    private static RecyclerView.ViewHolder tab(NIHReferralTabActivity activity, int tab) {
        ViewPager2 pager = activity.findViewById(R.id.viewpager);
        // Moves without smooth scrolling, so after one idle the page is bound without waiting for
        // an animation.
        pager.setCurrentItem(tab, false);
        shadowOf(Looper.getMainLooper()).idle();
        // ViewPager2's only child is its internal RecyclerView, and the holder at the page index
        // is that page.
        return ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(tab);
    }

    private static RecyclerView list(NIHReferralTabActivity activity, int tab) {
        return tab(activity, tab).itemView.findViewById(R.id.recyclerView);
    }

    /** Each row's text in view id, bound as the list binds it (the list shows only the first few). */
    private static List<String> texts(RecyclerView list, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Binding fresh holders reaches rows the on-screen list never laid out. Texts follow
            // adapter order, so index 0 is the first row listed.
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            texts.add(((TextView) row.itemView.findViewById(id)).getText().toString());
        }
        return texts;
    }

    @Test
    public void searchNearAPlaceListsItsClinicsNearestFirstAndARowShowsItsClinic() {
        NIHReferralTabActivity activity = openFromDrawer();
        assertEquals("診所、藥局與停車場資訊", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        RecyclerView clinics = list(activity, 0);
        // before any search: those near the map's default centre, by the hospital
        assertEquals("榮光內科診所", texts(clinics, R.id.nihrefferral_itemname).get(0));

        ((SearchView) activity.findViewById(R.id.nihreferralSearchView)).setQuery("石牌捷運站", true);
        assertEquals(List.of("石牌家庭醫學科診所", "石牌健保藥局", "榮光內科診所", "明德耳鼻喉科診所"), texts(clinics, R.id.nihrefferral_itemname));
        assertEquals("電話：02-28200004", texts(clinics, R.id.nihrefferral_itemphone).get(1));

        // Lays the list out in a 1000 by 1000 box so that the holder at position 1 exists to be
        // clicked.
        clinics.measure(0, 0);
        clinics.layout(0, 0, 1000, 1000);
        clinics.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(NIHReferralGmapActivity.class.getName(), intent.getComponent().getClassName());
        // the anchors travel in a parcel, as between activities on a device
        Parcel parcel = Parcel.obtain();
        // Writing the extras out and reading them back marshals every Parcelable instead of
        // passing the same objects along.
        intent.getExtras().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle extras = Bundle.CREATOR.createFromParcel(parcel);
        // Sets the class loader so that unparcelling can find the app's own Parcelable classes.
        extras.setClassLoader(getClass().getClassLoader());
        Toolbar toolbar = Robolectric.buildActivity(NIHReferralGmapActivity.class, new Intent().putExtras(extras))
                .setup().get().findViewById(R.id.toolbar);
        // The map's toolbar names the clicked row, position 1, and gives its address.
        assertEquals("石牌健保藥局", toolbar.getTitle());
        assertEquals("臺北市北投區石牌路一段80號", toolbar.getSubtitle());
    }

    @Test
    public void theShuttleBusesShowWhereTheyHeadAndWhenTheyArrive() {
        RecyclerView buses = list(openFromDrawer(), 1);
        List<String> ids = texts(buses, R.id.busid);
        List<String> directions = texts(buses, R.id.busdirector);
        List<String> arrivals = texts(buses, R.id.busnote);
        // AAA-001 heads for the MRT station by its last stop (about 590 m: 2 minutes at the bus's speed)
        int first = ids.indexOf("AAA-001");
        assertEquals("往石牌捷運站", directions.get(first));
        assertEquals("約 2  分鐘抵達", arrivals.get(first));
        // AAA-002 stands at the hospital's stop
        assertEquals("已抵達榮總", directions.get(ids.indexOf("AAA-002")));
    }

    @Test
    public void searchesThatFindNothingShowNoClinicsAndTheBusTabSaysSo() {
        // Emptying the store's buses before opening the screen makes the bus tab show its empty
        // view as its only row.
        HospitalServer.store().buses.clear();
        NIHReferralTabActivity activity = openFromDrawer();
        RecyclerView clinics = list(activity, 0);
        ((SearchView) activity.findViewById(R.id.nihreferralSearchView)).setQuery("淡水", true);
        // A place with nothing nearby leaves the clinic list with no rows at all.
        assertEquals(List.of(), texts(clinics, R.id.nihrefferral_itemname));
        assertEquals(List.of("很抱歉，目前無任何接駁車資訊！"), texts(list(activity, 1), R.id.emptyView));
    }

    @Test
    public void theParkingPageOpensFromTheDrawerAndInItsTab() {
        Intent intent = fromDrawer(R.id.nav_parking);
        WebViewMainActivity web = Robolectric.buildActivity(WebViewMainActivity.class, intent).setup().get();
        assertEquals("https://parking.example:1443/hospital/", shadowOf((WebView) web.findViewById(R.id.webViewhpp)).getLastLoadedUrl());

        // The parking page's holder view is a ViewGroup whose first child is the WebView. The
        // drawer route and the tab route load the same address.
        WebView tab = (WebView) ((android.view.ViewGroup) tab(openFromDrawer(), 2).itemView).getChildAt(0);
        assertEquals("https://parking.example:1443/hospital/", shadowOf(tab).getLastLoadedUrl());
    }
}
