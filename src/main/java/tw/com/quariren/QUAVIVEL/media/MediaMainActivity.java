/*
 * Hosts the media screen. It restores or reads the hospital value and OAuth parcel, hands them to
 * MediaMainFragment as arguments and to the navigation drawer's item listener, and shows a login
 * label in the drawer header. onResume then sets which drawer items are visible for the current
 * hospital and gives the listener the latest OAuth parcel. Both values are saved under "hospital"
 * and "oauthParcelable" and read back under the same keys in onCreate and onRestoreInstanceState,
 * so those keys must stay in step.
 */
package tw.com.quariren.QUAVIVEL.media;

import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;

import okhttp3.OkHttpClient;

import tw.com.quariren.QUAVIVEL.MainNavigationViewOnNavigationItemSelectedListener;
import tw.com.quariren.QUAVIVEL.R;
import tw.com.quariren.QUAVIVEL.dao.DBHelper;
import tw.com.quariren.QUAVIVEL.oauth.OAuthParcelable;
import tw.com.quariren.QUAVIVEL.rx.service.WebAsyncExecutor;

import unnamed.LabelFormatUtils;

public class MediaMainActivity extends AppCompatActivity {
    private ExecutorService executor;

    /**
     * Defaults to "quavivel", but onCreate overwrites it from saved state or the intent extras. It
     * can therefore become null when the key is absent, and onResume then falls to its last
     * branch.
     */
    private String hospital = "quavivel";
    private OAuthParcelable oauthParcelable;
    private DBHelper dbHelper;
    private SQLiteDatabase db;
    private WebAsyncExecutor webExecutor;
    private NavigationView navigationView;
    private OkHttpClient.Builder okhttp3Builder;

    private AsyncTask<String, Integer, String> progressDialogTask;
    private MainNavigationViewOnNavigationItemSelectedListener navigationViewOnNavigationItemSelectedListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //init SqlDB
        if(dbHelper == null)
            dbHelper = DBHelper.getInstance(this);
        this.db = dbHelper.getWritableDatabase();

        SimpleDateFormat sdfDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdfDateTime.setTimeZone(TimeZone.getTimeZone("GMT+8"));

        // Restore state
        if (savedInstanceState != null) {
            hospital = savedInstanceState.getString("hospital");
            this.oauthParcelable = savedInstanceState.getParcelable("oauthParcelable");
        } else {
            Bundle bundle	= this.getIntent().getExtras();
            hospital = bundle.getString("hospital");
            this.oauthParcelable = bundle.getParcelable("oauthParcelable");
        }
        webExecutor = new WebAsyncExecutor();

        // A new bundle is built rather than forwarding the intent extras, so the fragment sees
        // only these two keys.
        Bundle bundle = new Bundle();
        bundle.putParcelable("oauthParcelable", oauthParcelable);
        bundle.putString("hospital", hospital);

        // Locate existing fragment by id
        Fragment mediaFragment = getSupportFragmentManager().findFragmentById(
                R.id.fragment_media_linearLayout
        );
        // After re-creation the fragment manager has already restored the fragment into the
        // container, so a new one is added only on first creation; this avoids stacking two
        // copies.
        if (mediaFragment ==  null){
            mediaFragment = new MediaMainFragment ();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_media_linearLayout, mediaFragment)
                    .commit();
        }
        // Pass bundle arguments to the fragment
        mediaFragment.setArguments(bundle);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's navigation icon to the drawer, and syncState matches the
        // icon to the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        // The listener is built with the hospital and OAuth parcel known at this point; onResume
        // later pushes a newer OAuth parcel into it.
        this.navigationViewOnNavigationItemSelectedListener = new MainNavigationViewOnNavigationItemSelectedListener(this, hospital, oauthParcelable);
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(navigationViewOnNavigationItemSelectedListener);
        TextView textView = (TextView) navigationView.getHeaderView(0).findViewById(R.id.textLoginView);
        // The header shows the user name only when one is present and non-empty; otherwise it
        // shows the fixed login prompt.
        if(oauthParcelable!=null&&oauthParcelable.getUsername()!=null&&oauthParcelable.getUsername().length() > 0){
            String username = oauthParcelable.getUsername();
            if(oauthParcelable.getUsername().indexOf("@")<=0&&oauthParcelable.getUsername().length()>=7){
                // Mask the middle part of the user name
                StringBuilder usernameStr = new StringBuilder();
                LabelFormatUtils.appendMasked(oauthParcelable, 0, 3, usernameStr,"\u25CF\u25CF\u25CF\u25CF");
                username = LabelFormatUtils.maskedSuffix(oauthParcelable, 7, usernameStr);
            }
            // A positive sequence number adds a second line with the number padded to five digits,
            // e.g. 42 becomes "00042", with ")" passed as the closing text. Zero or negative adds
            // nothing.
            LabelFormatUtils.setLabelText(new StringBuilder().append(username),(oauthParcelable.getSeqNo()>0)?"\n會員登出(編號".concat(String.format("%05d", oauthParcelable.getSeqNo())):"",")",textView);
        }
        else
            textView.setText("網路會員登入");

        // Add pass through callback
        this.getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                MediaMainActivity.this.finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the executor created in onCreate. The database is not closed; only the references
        // are cleared.
        webExecutor.close();
        this.db = null;
        this.dbHelper = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restore state
        if (savedInstanceState != null) {
            hospital = savedInstanceState.getString("hospital");
            this.oauthParcelable = savedInstanceState.getParcelable("oauthParcelable");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // NFC and WebRTC items are hidden for every hospital, and the media item is marked as the
        // checked entry because this screen is showing.
        this.navigationView.getMenu().findItem(R.id.nav_nfc).setVisible(false);
        this.navigationView.getMenu().findItem(R.id.nav_media).setChecked(false);
        this.navigationView.getMenu().findItem(R.id.nav_webrtc).setVisible(false);
        this.navigationView.setCheckedItem(R.id.nav_media);
        if(navigationView==null) {
            navigationView = (NavigationView) findViewById(R.id.nav_view);
            navigationView.setNavigationItemSelectedListener(navigationViewOnNavigationItemSelectedListener);
        }
        // Menu items are shown per hospital; "quavivel" alone gets expertise, share and surgery,
        // "vhct" and "gandau" get only the finance entries, and any other value hides all of them.
        if("quavivel".equalsIgnoreCase(hospital)){
            navigationView.getMenu().findItem(R.id.nav_expertise).setVisible(true);
            navigationView.getMenu().findItem(R.id.nav_share).setVisible(true);
            navigationView.getMenu().findItem(R.id.financeInfo).setVisible(true);
            navigationView.getMenu().findItem(R.id.financePayList).setVisible(true);
            this.navigationView.getMenu().findItem(R.id.nav_surgery).setVisible(true);
            this.navigationView.getMenu().findItem(R.id.nav_nfc).setVisible(false);
            this.navigationView.getMenu().findItem(R.id.nav_media).setVisible(false);
            this.navigationView.getMenu().findItem(R.id.nav_webrtc).setVisible(false);
            this.navigationView.getMenu().findItem(R.id.switch_menu_drugalarm).setVisible(false);
        }
        else if("vhct".equalsIgnoreCase(hospital)){
            navigationView.getMenu().findItem(R.id.nav_expertise).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_share).setVisible(false);
            navigationView.getMenu().findItem(R.id.financeInfo).setVisible(true);
            navigationView.getMenu().findItem(R.id.financePayList).setVisible(true);
            this.navigationView.getMenu().findItem(R.id.nav_surgery).setVisible(false);
            this.navigationView.getMenu().findItem(R.id.nav_media).setVisible(false);
            this.navigationView.getMenu().findItem(R.id.nav_webrtc).setVisible(false);
            this.navigationView.getMenu().findItem(R.id.switch_menu_drugalarm).setVisible(false);
        }
        else if("gandau".equalsIgnoreCase(hospital)){
            navigationView.getMenu().findItem(R.id.nav_expertise).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_share).setVisible(false);
            navigationView.getMenu().findItem(R.id.financeInfo).setVisible(true);
            navigationView.getMenu().findItem(R.id.financePayList).setVisible(true);
            this.navigationView.getMenu().findItem(R.id.nav_surgery).setVisible(false);
            this.navigationView.getMenu().findItem(R.id.nav_media).setVisible(false);
            this.navigationView.getMenu().findItem(R.id.nav_webrtc).setVisible(false);
            this.navigationView.getMenu().findItem(R.id.switch_menu_drugalarm).setVisible(false);
        }
        else{
            navigationView.getMenu().findItem(R.id.nav_expertise).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_share).setVisible(false);
            navigationView.getMenu().findItem(R.id.financeInfo).setVisible(false);
            navigationView.getMenu().findItem(R.id.financePayList).setVisible(false);
            this.navigationView.getMenu().findItem(R.id.nav_surgery).setVisible(false);
            this.navigationView.getMenu().findItem(R.id.nav_media).setVisible(false);
            this.navigationView.getMenu().findItem(R.id.nav_webrtc).setVisible(false);
            this.navigationView.getMenu().findItem(R.id.switch_menu_drugalarm).setVisible(false);
        }
        // onRestoreInstanceState may have replaced the parcel after onCreate built the listener,
        // so the listener is refreshed on each resume.
        navigationViewOnNavigationItemSelectedListener.setOauthParcelable(this.oauthParcelable);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Save state
        if (outState != null) {
            outState.putString("hospital", hospital);
            outState.putParcelable("oauthParcelable", this.oauthParcelable);
        }
    }

}
