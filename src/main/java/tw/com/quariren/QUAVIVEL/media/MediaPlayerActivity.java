/*
 * Hosts full-screen playback. It gathers one or more media URIs plus the hospital and OAuth parcel
 * from saved state or the launching intent and passes them to MediaPlayerFragment as arguments.
 * The same three values are saved and restored under "hospital", "oauthParcelable" and "uris". The
 * Cast session listener built by setupCastListener stores a started or resumed session in
 * mCastSession and refreshes the options menu when a session ends or fails.
 */
package tw.com.quariren.QUAVIVEL.media;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import tw.com.quariren.QUAVIVEL.R;
import tw.com.quariren.QUAVIVEL.dao.DBHelper;
import tw.com.quariren.QUAVIVEL.oauth.OAuthParcelable;
import tw.com.quariren.QUAVIVEL.rx.service.WebAsyncExecutor;

public class MediaPlayerActivity extends AppCompatActivity {
    public enum PlaybackState {
        PLAYING,
        PAUSED,
        BUFFERING,
        IDLE
    }

    public enum PlaybackLocation {
        LOCAL,
        REMOTE
    }

    /**
     * Holds every URI to play; a single URI from the intent data, "uri" or EXTRA_TEXT is wrapped
     * in a one-element array.
     */
    private String[] uris;
    private String hospital = "quavivel";
    private OAuthParcelable oauthParcelable;
    private DBHelper dbHelper;
    private SQLiteDatabase db;
    private WebAsyncExecutor webExecutor;
    private CastSession mCastSession;
    private PlaybackLocation mLocation;
    private SessionManagerListener mSessionManagerListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_player);
        getWindow().setNavigationBarColor(getResources().getColor(R.color.black));
        // Hides the status bar; with immersive sticky, swiping brings the system bars back only
        // briefly.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        //init SqlDB
        if(dbHelper == null)
            dbHelper = DBHelper.getInstance(this);
        this.db = dbHelper.getWritableDatabase();

        SimpleDateFormat sdfDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdfDateTime.setTimeZone(TimeZone.getTimeZone("GMT+8"));

        // Restore state
        if (savedInstanceState != null) {
            this.hospital = savedInstanceState.getString("hospital");
            this.oauthParcelable = savedInstanceState.getParcelable("oauthParcelable");
            // uris is overwritten only when the saved array exists, so a null saved array keeps
            // whatever value the field already holds.
            if(savedInstanceState.getStringArray("uris")!=null) {
                this.uris = savedInstanceState.getStringArray("uris");
            }
        } else {
            if(getIntent().getData()!=null){
                uris = new String[]{getIntent().getData().toString()};
            }
            Bundle bundle	= this.getIntent().getExtras();
            // Without extras the hospital defaults to "quavivel"; with extras lacking the key it
            // becomes null.
            this.hospital = (bundle!=null)?bundle.getString("hospital"):"quavivel";
            if(bundle!=null)
                this.oauthParcelable = bundle.getParcelable("oauthParcelable");
            // Among the extras the order is the "uris" array, then "uri", then EXTRA_TEXT, so
            // shared text is used only when neither key is present.
            if(uris==null&&bundle!=null&&(bundle.getString("uri")!=null||bundle.getStringArray("uris")!=null||bundle.getString(Intent.EXTRA_TEXT)!=null)) {
                if(bundle.getStringArray("uris")!=null){
                    this.uris = bundle.getStringArray("uris");
                }
                else if(bundle.getString("uri")!=null){
                    this.uris = new String[]{bundle.getString("uri")};
                }
                else if(bundle.get(Intent.EXTRA_TEXT)!=null){
                    this.uris = new String[]{bundle.getString(Intent.EXTRA_TEXT)};
                }
            }
        }

        webExecutor = new WebAsyncExecutor();

        Bundle bundle = new Bundle();
        // Null values are left out of the fragment's arguments, so the fragment sees a missing key
        // rather than a null entry.
        if (this.oauthParcelable!=null) {
            bundle.putParcelable("oauthParcelable", this.oauthParcelable);
        }
        if (this.hospital!=null) {
            bundle.putString("hospital", this.hospital);
        }
        if(this.uris!=null)
            bundle.putStringArray("uris",this.uris);

        // Locate existing fragment by id
        Fragment mediaPlayerFragment = getSupportFragmentManager().findFragmentById(
                R.id.mediaplayer_container
        );
        // After re-creation the restored fragment is reused, so no second copy is added to the
        // container.
        if (mediaPlayerFragment ==  null){
            mediaPlayerFragment = new MediaPlayerFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.mediaplayer_container, mediaPlayerFragment)
                    .commit();
        }
        // Pass bundle arguments to the fragment
        mediaPlayerFragment.setArguments(bundle);
    }

    /**
     * Only stores the listener, which takes effect once it is registered with a session manager.
     * Each callback that reports an end or a failure refreshes the menu.
     */
    private void setupCastListener() {
        mSessionManagerListener = new SessionManagerListener() {

            @Override
            public void onSessionEnded(Session session, int error) {
                onApplicationDisconnected();
            }

            @Override
            public void onSessionResumed(Session session, boolean wasSuspended) {
                onApplicationConnected((CastSession) session);
            }

            @Override
            public void onSessionResumeFailed(Session session, int error) {
                onApplicationDisconnected();
            }

            @Override
            public void onSessionStarted(Session session, String sessionId) {
                onApplicationConnected((CastSession) session);
            }

            @Override
            public void onSessionStartFailed(Session session, int error) {
                onApplicationDisconnected();
            }

            @Override
            public void onSessionStarting(Session session) {
            }

            @Override
            public void onSessionEnding(Session session) {
            }

            @Override
            public void onSessionResuming(Session session, String sessionId) {
            }

            @Override
            public void onSessionSuspended(Session session, int reason) {
            }

            private void onApplicationConnected(CastSession castSession) {
                setCastSession(MediaPlayerActivity.this, castSession);
            }

            private void onApplicationDisconnected() {
                // Ending, failing to start and failing to resume all lead here; the menu is
                // rebuilt, but mCastSession keeps its last value.
                invalidateOptionsMenu();
            }
        };
    }

    /**
     * Static, but it writes the field of the given activity, which lets the anonymous listener set
     * the session on its outer instance.
     */
    public static void setCastSession(MediaPlayerActivity mediaPlayerActivity, CastSession castSession) {
        mediaPlayerActivity.mCastSession = castSession;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the executor made in onCreate; the database references are only cleared, not
        // closed.
        webExecutor.close();
        this.db = null;
        this.dbHelper = null;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restore state
        if (savedInstanceState != null) {
            this.hospital = savedInstanceState.getString("hospital");
            this.oauthParcelable = savedInstanceState.getParcelable("oauthParcelable");
            if(savedInstanceState.getStringArray("uris")!=null) {
                this.uris = savedInstanceState.getStringArray("uris");
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Save state
        if (outState != null) {
            // Saving all three keys lets a re-created activity skip the intent entirely, because
            // onCreate checks saved state first.
            outState.putString("hospital", this.hospital);
            outState.putParcelable("oauthParcelable", this.oauthParcelable);
            outState.putStringArray("uris",this.uris);
        }
    }

}
