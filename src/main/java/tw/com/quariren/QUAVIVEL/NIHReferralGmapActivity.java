/*
 * Shows the clinics passed in the "anchors" extra as markers on a Google map, titled after the
 * first one and centred on it at zoom 17. Each marker's snippet starts with the phone label and
 * number; a tap on the info window reads the number back out of that snippet, dialling it when
 * present and otherwise starting driving navigation to the marker.
 */
package tw.com.quariren.QUAVIVEL;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

import tw.com.quariren.QUAVIVEL.om.NIHRefLocatParcelable;

/**
 * The map of the referral clinics handed in as "anchors" (a row of NIHReferralGmapFragment's list):
 * a marker each; its info window dials the clinic, or starts the navigation to it when it has no
 * phone.
 */
public class NIHReferralGmapActivity extends AppCompatActivity implements OnMapReadyCallback {
    private ArrayList<NIHRefLocatParcelable> anchors;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nhireferral_gmap);
        // A missing extra becomes an empty list, so the screen opens with the generic title, no
        // subtitle, no markers and the map's default camera.
        anchors = getIntent().getParcelableArrayListExtra("anchors");
        if (anchors == null) anchors = new ArrayList<>();

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(anchors.size() > 0 ? anchors.get(0).getName() : getString(R.string.title_activity_nhireferral_gmap));
        if (anchors.size() > 0) toolbar.setSubtitle(anchors.get(0).getAddress());
        setSupportActionBar(toolbar);

        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.nhireferral_map)).getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The my-location layer needs either location permission, and enabling it without one
        // would throw, so it stays off when neither is granted.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            googleMap.setMyLocationEnabled(true);
        }
        for (NIHRefLocatParcelable item : anchors) {
            // Each snippet is the phone label and phone, then the note on a second line when
            // present; the click handler below depends on this layout.
            googleMap.addMarker(new MarkerOptions().position(new LatLng(item.getLat(), item.getLng())).title(item.getName())
                    .snippet("電話：" + item.getPhone() + ((item.getNote() != null && item.getNote().length() > 0) ? "\n" + item.getNote() : "")))
                    .showInfoWindow();
        }
        // The map shows one info window at a time, so of the windows opened above only the last
        // marker's stays open.
        if (anchors.size() > 0) {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(anchors.get(0).getLat(), anchors.get(0).getLng()), (float) 17.0));
        }
        googleMap.setOnInfoWindowClickListener(point -> {
            // The first snippet line minus the label is the phone. Example: an empty phone leaves
            // the bare label, which becomes "", so navigation is chosen instead of dialling.
            String phone = point.getSnippet().split("\n")[0].replaceAll("電話：", "");
            if (phone.length() > 0) {
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
            } else {
                // mode=d requests driving directions, and setPackage sends the intent only to the
                // Google Maps app.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + point.getPosition().latitude + "," + point.getPosition().longitude + "&mode=d"));
                intent.setPackage("com.google.android.apps.maps");
                startActivity(intent);
            }
        });
    }
}
