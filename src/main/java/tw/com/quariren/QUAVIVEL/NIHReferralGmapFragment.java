/*
 * Loads referral clinics from the MobileWeb refhinfo service around the map centre, or by a typed
 * area, and shows them both as a list and as map markers. The list, the markers and the row clicks
 * all share the anchors list: showNihreferral refills it from latlngJSON, refreshes the adapter
 * and redraws the markers once the map exists. The map's idle listener reloads only when the
 * camera has moved or zoomed far enough from the last loaded centre and zoom, carrying any search
 * text along. The first load runs in onCreateView before the map is ready, and onMapReady draws
 * those results.
 */
package tw.com.quariren.QUAVIVEL;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.quariren.QUAVIVEL.om.NIHRefLocatParcelable;
import tw.com.quariren.QUAVIVEL.rx.service.WebAsyncExecutor;

/**
 * The referral clinics and pharmacies tab of NIHReferralTabActivity: those near the map's centre
 * (or near the place or in the area that the search names), as a list and as markers on the map.
 * A row opens NIHReferralGmapActivity on that clinic.
 */
public class NIHReferralGmapFragment extends Fragment implements OnMapReadyCallback {
    /**
     * Read from the host activity's intent, falling back to "quavivel", and passed on to
     * NIHReferralGmapActivity with a chosen row.
     */
    private String hospital;
    private LatLng gMapLatLng = new LatLng(25.119451, 121.519221);// default center when no location is known
    /**
     * Together with gMapLatLng, the centre and zoom the current anchors were loaded for;
     * onMapReady starts the camera there and the idle listener measures movement from them.
     */
    private float gMapZoom = (float) 17.5;
    private GoogleMap mMap;
    private ActivityResultLauncher<String[]> requestPermissionLauncher;
    /**
     * Shared by the list adapter, the markers and the row click; it is cleared and refilled in
     * place, never replaced.
     */
    private final ArrayList<NIHRefLocatParcelable> anchors = new ArrayList<>();
    private RecyclerView.Adapter<DetailViewHolder> detailAdapter;
    private SearchView nihreferralSearchView;
    /**
     * Created in onCreate and closed in onDestroy; latlngJSON uses it for every load.
     */
    private WebAsyncExecutor webExecutor;

    /** The location permission's answer: the my-location layer when granted, else where to turn it on. */
    public static void handlePermissionMap(NIHReferralGmapFragment fragment, Map<String, Boolean> result) {
        // Each permission is handled on its own: a granted one turns on the my-location layer if
        // the map is ready, and otherwise onMapReady checks the permission again. A denied one
        // shows the settings hint only when the system says a rationale should be shown.
        result.entrySet().forEach(entry -> {
            if (entry.getValue()) {
                if (fragment.mMap != null) fragment.mMap.setMyLocationEnabled(true);
            } else if (fragment.shouldShowRequestPermissionRationale(entry.getKey())) {
                Toast.makeText(fragment.getContext(), "可至「設定」中，開啟「" + MainActivity.permissionMap.get(entry.getKey()) + "」權限。", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webExecutor = new WebAsyncExecutor();
        // registerForActivityResult has to be called before the fragment is started, so the
        // launcher is made here rather than when it is first used.
        requestPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
                result -> handlePermissionMap(this, result));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_nihreferral_tab, container, false);
        hospital = requireActivity().getIntent().getStringExtra("hospital");
        if (hospital == null) hospital = "quavivel";

        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        detailAdapter = new DetailRecycleAdapter();
        recyclerView.setAdapter(detailAdapter);

        nihreferralSearchView = view.findViewById(R.id.nihreferralSearchView);
        nihreferralSearchView.setSubmitButtonEnabled(true);
        nihreferralSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // Returning false leaves typing to the default handling; loads happen only on submit.
            public boolean onQueryTextChange(String newText) {
                return false;
            }

            public boolean onQueryTextSubmit(String query) {
                if (query == null) return false;
                String strSearch = "";
                // Only letters, digits and whitespace are kept, e.g. "a-b, c!" becomes "ab c"; the
                // cleaned text replaces what was typed and is what gets sent.
                for (int i = 0; i < query.length(); i++) {
                    if (Character.isLetterOrDigit(query.charAt(i)) || Character.isWhitespace(query.charAt(i))) {
                        strSearch += query.charAt(i);
                    }
                }
                nihreferralSearchView.setQuery(strSearch, false);
                nihreferralSearchView.clearFocus();
                // 1000, 1000 and -1000 lie outside the ranges latlngJSON accepts, so the request
                // carries only the area and is not tied to the map centre.
                showNihreferral(strSearch, 1000, 1000, (float) -1000);
                // The camera then jumps to the first result at the current zoom; because
                // gMapLatLng is left unchanged, a jump of more than 100 m makes the idle listener
                // load again around that point with the same search text.
                if (mMap != null && anchors.size() > 0) {
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(anchors.get(0).getLat(), anchors.get(0).getLng()), gMapZoom));
                }
                return true;
            }
        });

        // Permission is asked for up front; the answer arrives in handlePermissionMap.
        if (!locationGranted()) {
            requestPermissionLauncher.launch(new String[]{
                    android.Manifest.permission.ACCESS_COARSE_LOCATION,
                    android.Manifest.permission.ACCESS_FINE_LOCATION});
        }
        ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.nhireferral_map)).getMapAsync(this);
        // The first load uses the default centre and zoom and fills the list at once; its markers
        // are drawn in onMapReady.
        showNihreferral(null, gMapLatLng.latitude, gMapLatLng.longitude, gMapZoom);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        webExecutor.close();
    }

    private boolean locationGranted() {
        return ContextCompat.checkSelfPermission(requireContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(requireContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        if (locationGranted()) mMap.setMyLocationEnabled(true);
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(gMapLatLng, gMapZoom));
        mMap.setOnCameraIdleListener(() -> {
            // 使用者停止畫面移動時，且興趣點移動，才下載附近資訊。
            LatLng target = mMap.getCameraPosition().target;
            float[] moved = new float[1];
            android.location.Location.distanceBetween(gMapLatLng.latitude, gMapLatLng.longitude, target.latitude, target.longitude, moved);
            // Example: zooming from 17.5 to 17.8 (0.3) while panning 50 m loads nothing; zooming
            // to 16.9 (0.6) or panning 150 m reloads. The first idle after onMapReady's own camera
            // move measures no movement, so the first results are not fetched twice.
            if (Math.abs(gMapZoom - mMap.getCameraPosition().zoom) > 0.5 || moved[0] > 100) {
                // The new centre and zoom become the reference for the next comparison before the
                // load starts.
                gMapLatLng = target;
                gMapZoom = mMap.getCameraPosition().zoom;
                CharSequence query = nihreferralSearchView.getQuery();
                showNihreferral(query != null && query.length() > 0 ? query.toString() : null, gMapLatLng.latitude, gMapLatLng.longitude, gMapZoom);
            }
        });
        showNihreferralOnGoogleMap();
    }

    private void showNihreferral(String strSearch, double latitude, double longitude, float zoomLevel) {
        anchors.clear();
        anchors.addAll(latlngJSON(strSearch, latitude, longitude, zoomLevel));
        detailAdapter.notifyDataSetChanged();
        showNihreferralOnGoogleMap();
    }

    private void showNihreferralOnGoogleMap() {
        // Until the map is ready there is nothing to draw on; clear removes every earlier marker
        // so only the current anchors remain.
        if (mMap == null) return;
        mMap.clear();
        for (NIHRefLocatParcelable item : anchors) {
            Marker marker = mMap.addMarker(new MarkerOptions().position(new LatLng(item.getLat(), item.getLng())).title(item.getName()));
            // Level "5" places get hospitallanemarker40 when the note equals that fixed text and
            // hospitallanemarker4 otherwise; every other level gets hospitallanemarker2.
            if ("5".equalsIgnoreCase(item.getHosLevel())) {
                marker.setIcon(BitmapDescriptorFactory.fromResource("成人：0，兒童：0".equalsIgnoreCase(item.getNote()) ? R.drawable.hospitallanemarker40 : R.drawable.hospitallanemarker4));
            } else {
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.hospitallanemarker2));
            }
            // Same snippet layout as NIHReferralGmapActivity builds, phone first and note on a
            // second line.
            marker.setSnippet("電話：" + item.getPhone() + ((item.getNote() != null && item.getNote().length() > 0) ? "\n" + item.getNote() : ""));
        }
    }

    private ArrayList<NIHRefLocatParcelable> latlngJSON(String strSearch, double latitude, double longitude, float zoomLevel) {
        // A new list is built and returned; the caller copies it into the field of the same name.
        ArrayList<NIHRefLocatParcelable> anchors = new ArrayList<NIHRefLocatParcelable>();
        // area is always sent, empty when there is no search text; lat, lng and zoom are added
        // only when strictly inside -90..90, -180..180 and 0..100. Example: the first load sends
        // an empty area with lat, lng and zoom 17.5, while a search sends the area alone.
        String result = webExecutor.get("https://m.hospital.example:6443/MobileWeb/refhinfo?area=" +
                (strSearch != null && !strSearch.isEmpty() ? strSearch : "") +
                (latitude > -90 && latitude < 90 ? "&lat=" + latitude : "") +
                (longitude > -180 && longitude < 180 ? "&lng=" + longitude : "") +
                (zoomLevel > 0 && zoomLevel < 100 ? "&zoom=" + zoomLevel : ""));
        // A null or empty reply gives an empty list, which clears both the list and the markers.
        if (result != null && result.length() > 0)
            try {
                JSONArray dataJSONArray = new JSONObject(result).getJSONArray("RECORDS");
                for (int index = 0; index < dataJSONArray.length(); index++) {
                    JSONObject data = dataJSONArray.getJSONObject(index);
                    // A missing key or a non-numeric LAT or LNG throws JSONException and ends the
                    // loop, keeping the rows read before it; only NOTE may be null, and it becomes
                    // empty.
                    anchors.add(new NIHRefLocatParcelable(data.get("hosNo").toString(), data.get("hosName").toString(),
                            data.get("hosAddr").toString(), data.getDouble("LAT"), data.getDouble("LNG"),
                            data.get("hosPhone").toString(), data.get("hosSec").toString(), data.get("hoslevel").toString(),
                            data.isNull("NOTE") ? "" : data.get("NOTE").toString()));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        return anchors;
    }

    static class DetailViewHolder extends RecyclerView.ViewHolder {
        final TextView nihrefferral_itemname, nihrefferral_itemphone, nihrefferral_itemaddress;

        DetailViewHolder(View itemView) {
            super(itemView);
            nihrefferral_itemname = itemView.findViewById(R.id.nihrefferral_itemname);
            nihrefferral_itemphone = itemView.findViewById(R.id.nihrefferral_itemphone);
            nihrefferral_itemaddress = itemView.findViewById(R.id.nihrefferral_itemaddress);
        }
    }

    class DetailRecycleAdapter extends RecyclerView.Adapter<DetailViewHolder> {
        @Override
        public int getItemCount() {
            return anchors.size();
        }

        @Override
        public DetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DetailViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.query_nihreferral_itemlayout, parent, false));
        }

        @Override
        public void onBindViewHolder(DetailViewHolder holder, int position) {
            NIHRefLocatParcelable data = anchors.get(position);
            holder.nihrefferral_itemname.setText(data.getName());
            holder.nihrefferral_itemphone.setText("電話：" + data.getPhone());
            holder.nihrefferral_itemaddress.setText("地址：" + data.getAddress());
            // The position is read when the row is clicked, not captured at bind time, since the
            // holder may have moved since binding.
            holder.itemView.setOnClickListener(v -> {
                Intent intent = new Intent(getActivity(), NIHReferralGmapActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("hospital", hospital);
                // Only the chosen clinic is sent, so the map screen titles itself after it and
                // centres on it.
                ArrayList<NIHRefLocatParcelable> one = new ArrayList<>();
                one.add(anchors.get(holder.getAdapterPosition()));
                bundle.putParcelableArrayList("anchors", one);
                intent.putExtras(bundle);
                // If a NIHReferralGmapActivity already exists in the task, this flag brings it to
                // the front instead of starting another.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            });
        }
    }
}
