/*
 * Hosts the referral screen's three tabs under a toolbar and the shared navigation drawer. A
 * ViewPager2 holds the pages: the tab position picks the fragment, and TAB_TITLES sets both the
 * page count and each tab's label. The intent's title, hospital and oauthParcelable extras go to
 * the toolbar and to the drawer's item listener. The parking tab is a bare WebView, and
 * verifyHostname passes an HTTPS host check on to RecordMainActivity.HttpTask.verify.
 */
package tw.com.quariren.QUAVIVEL;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import tw.com.quariren.QUAVIVEL.oauth.OAuthParcelable;
import javax.net.ssl.SSLSession;

/**
 * 診所、藥局與停車場資訊: the drawer's referral screen. Its tabs are the referral clinics and
 * pharmacies near a place (NIHReferralGmapFragment), the shuttle buses (NIHReferralListFragment)
 * and the parking page.
 */
public class NIHReferralTabActivity extends AppCompatActivity {
    /**
     * The order here must match createFragment's position mapping, because position 0 gets the
     * map, 1 the list and 2 parking, and the array's length is the page count.
     */
    private static final int[] TAB_TITLES = {R.string.tab_text_1, R.string.tab_text_2, R.string.tab_text_3};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nihreferral_tab);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // A missing title extra gives null, and the toolbar then falls back to the activity's own
        // title string.
        String title = getIntent().getStringExtra("title");
        toolbar.setTitle(title != null ? title : getString(R.string.title_activity_nihreferral_tab));
        setSupportActionBar(toolbar);

        ViewPager2 viewPager = findViewById(R.id.viewpager);
        // the map's own gestures take the swipes; tabs change the page
        viewPager.setUserInputEnabled(false);
        viewPager.setAdapter(new FragmentStateAdapter(this) {
            @Override
            public Fragment createFragment(int position) {
                // Positions other than 0 and 1 all get a ParkingFragment, so a fourth title would
                // add a second parking page.
                return position == 0 ? new NIHReferralGmapFragment() : position == 1 ? new NIHReferralListFragment() : new ParkingFragment();
            }

            @Override
            public int getItemCount() {
                return TAB_TITLES.length;
            }
        });
        TabLayout tabLayout = findViewById(R.id.tabs);
        // attach() must come after setAdapter, because the mediator needs the pager's adapter to
        // build one tab per page and throws if there is none.
        new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> tab.setText(TAB_TITLES[position])).attach();

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // syncState after adding the listener makes the toolbar's drawer icon match the drawer's
        // current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        // The hospital defaults to "quavivel" when the extra is absent; oauthParcelable is passed
        // on even when it is null.
        String hospital = getIntent().getStringExtra("hospital");
        OAuthParcelable oauthParcelable = getIntent().getParcelableExtra("oauthParcelable");
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(new MainNavigationViewOnNavigationItemSelectedListener(this,
                hospital != null ? hospital : "quavivel", oauthParcelable));
        // Marks this screen's own entry in the drawer so the menu shows where the user is.
        navigationView.setCheckedItem(R.id.nav_nhireferral);
    }

    /** The parking tab: the parking page that the drawer's nav_parking opens from other screens. */
    public static class ParkingFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // A new WebView is built each time the page's view is created, so a recreated tab
            // loads the page again and keeps no history.
            WebView webView = new WebView(inflater.getContext());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient());
            webView.loadUrl("https://parking.example:1443/hospital/");
            return webView;
        }
    }

    // The host check that HostnameVerifierDispatcher hands id 0 to: the app's own check of an HTTPS
    // host, the platform's default verifier (RecordMainActivity.HttpTask.verify).
    static boolean verifyHostname(String hostname, SSLSession session) {
        // Returns whatever RecordMainActivity.HttpTask.verify decides for this host and session,
        // unchanged.
        return RecordMainActivity.HttpTask.verify(hostname, session);
    }
}
