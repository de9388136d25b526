/*
 * Shows a live list of shuttle buses by polling a location server and asking the Google Directions
 * API for each bus's remaining route. A Handler started in onResume runs one refresh right away
 * and then again 60 seconds after each refresh finishes; onPause and onDestroy cancel the pending
 * run. Each refresh calls busJSON, then setDirectionParcelableByBusLocationParcelable (which calls
 * calculateDirection) for every bus, then refills recordDataset and notifies the adapter. Both
 * network helpers start an HttpTask and block on get() until it returns. All tasks share the
 * fragment's okhttp3Builder.
 */
package tw.com.quariren.QUAVIVEL;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.CertificateException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.ConnectionSpec;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.TlsVersion;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.quariren.QUAVIVEL.om.BusLocationParcelable;
import tw.com.quariren.QUAVIVEL.om.DirectionParcelable;

import unnamed.Helpers;
import unnamed.StringBuilders;

/**
 * The fragment owns the polling state (handler, runnableCode), the list the adapter shows, and the
 * HTTP client builder that every HttpTask instance reuses.
 */
public class NIHReferralListFragment extends Fragment {
    /**
     * Callers never use onPostExecute; they call get() on the started task and read the String
     * that doInBackground returns. params[0] is the URL, and any further params are form
     * name/value pairs.
     */
    public class HttpTask extends AsyncTask<String, Integer, String> {


        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }


        // 背景執行
        @Override
        public String doInBackground(String... params) {
            // The builder is created once and then kept in the fragment field. Every later task
            // reconfigures the same builder before building its own client.
            if (okhttp3Builder == null) {
                okhttp3Builder = new OkHttpClient.Builder();

            }

            // 读超时设置
            okhttp3Builder.readTimeout(3, TimeUnit.SECONDS);
            // 连接超时设置
            okhttp3Builder.connectTimeout(3, TimeUnit.SECONDS);

            // The first spec is modern TLS limited to versions 1.2 and 1.1, followed by
            // COMPATIBLE_TLS and CLEARTEXT. The CLEARTEXT entry lets the client also reach plain
            // http URLs.
            ArrayList<ConnectionSpec> connectionSpecs = Helpers.specList(new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                    .tlsVersions(TlsVersion.TLS_1_2, TlsVersion.TLS_1_1)
                    .build());
            connectionSpecs.add(ConnectionSpec.COMPATIBLE_TLS);
            connectionSpecs.add(ConnectionSpec.CLEARTEXT);

            okhttp3Builder.connectionSpecs(connectionSpecs);
            try {
                // Initialising with a null KeyStore loads the platform's default trust store. The
                // wrapper below sends every check to that default manager, so certificate checks
                // match the platform's own. Index 0 must be an X509TrustManager or the cast
                // throws.
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init((KeyStore) null);
                final X509TrustManager defaultTm = (X509TrustManager) tmf.getTrustManagers()[0];
                X509TrustManager x509m = new X509TrustManager() {
                    @Override
                    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                        defaultTm.checkClientTrusted(chain, authType);
                    }

                    @Override
                    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                        defaultTm.checkServerTrusted(chain, authType);
                    }

                    @Override
                    public X509Certificate[] getAcceptedIssuers() {
                        return defaultTm.getAcceptedIssuers();
                    }
                };

                // OkHttp's sslSocketFactory needs the factory and the trust manager it was built
                // from, which is why x509m is passed twice. If any call in this block throws, the
                // exception is swallowed and the builder keeps whatever socket factory it already
                // had.
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, new TrustManager[]{x509m}, null);

                okhttp3Builder.sslSocketFactory(sslContext.getSocketFactory(), x509m);
                okhttp3Builder.hostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
            } catch (NoSuchAlgorithmException ignored) {
            } catch (KeyStoreException ignored) {
            } catch (KeyManagementException ignored) {
            }


            OkHttpClient okHttpClient = okhttp3Builder.build();
            // params[0] becomes the URL. With only one param the request stays a GET.
            Request.Builder requestBuilder = new Request.Builder().url(params[0]);
            // Extra arguments are name/value pairs sent as a POST form
            if (params.length > 1) {
                FormBody.Builder formBodyBuilder = new FormBody.Builder();
                // Reads pairs from index 1, so the total number of params must be odd. For
                // example, (url, "a", "1") posts a=1. An even total makes params[i + 1] throw
                // ArrayIndexOutOfBoundsException.
                for (int i = 1; i < params.length; i += 2) {
                    formBodyBuilder.add(params[i], params[i + 1]);
                }
                requestBuilder.post(formBodyBuilder.build());
            }
            Request request = requestBuilder.build();
            Response response = null;
            try {
                // execute() is synchronous, which is fine here because doInBackground already runs
                // off the calling thread.
                response = okHttpClient.newCall(request).execute();
                // A status of 400 or higher, or an IOException, returns null. Callers treat null
                // as "no data".
                if (response.code() < 400) return response.body().string();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        // 更新畫面
        @Override
        public void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);

        }

        /**
         * Left empty because the result is taken through get().
         */
        @Override
        public void onPostExecute(String result) {


        }

    }


    /**
     * Wraps the same ArrayList instance as the fragment's recordDataset. The fragment changes that
     * list in place and calls notifyDataSetChanged, and this adapter reads from it.
     */
    public class RecordRecycleViewAdapter extends RecyclerView.Adapter {
        public static final int VIEW_TYPE_EMPTY = 0;
        public static final int VIEW_TYPE_ITEM = 1;
        private ArrayList<BusLocationParcelable> mList;
        private AdapterView.OnItemSelectedListener mListener;

        /**
         * Shown as the single row when there are no buses; it sets a fixed message in its text
         * view.
         */
        public class EmptyViewHolder extends RecyclerView.ViewHolder {
            private TextView emptyView;

            public EmptyViewHolder(View itemView) {
                super(itemView);
                emptyView = itemView.findViewById(R.id.emptyView);
                emptyView.setText("很抱歉，目前無任何接駁車資訊！");
            }
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private TextView busid, busdirector, busnote;
            private ImageButton imgL, imgR;

            public ViewHolder(View itemView) {
                super(itemView);
                busid = itemView.findViewById(R.id.busid);
                busdirector = itemView.findViewById(R.id.busdirector);
                busnote = itemView.findViewById(R.id.busnote);
                imgL = itemView.findViewById(R.id.imgL);
                imgR = itemView.findViewById(R.id.imgR);
            }
        }

        public RecordRecycleViewAdapter(ArrayList<BusLocationParcelable> list) {
            mList = list;
        }

        @Override
        public int getItemCount() {
            // An empty list still reports one item so the placeholder row appears. Zero buses
            // gives a count of 1; three buses gives 3.
            return mList.size() == 0 ? 1 : mList.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The type depends only on whether the list is empty, so either every row is a bus row
            // or the one row is the placeholder.
            return mList.size() == 0 ? VIEW_TYPE_EMPTY : VIEW_TYPE_ITEM;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            SimpleDateFormat dataformat = new SimpleDateFormat("yyyyMMdd");
            SimpleDateFormat timeformat = new SimpleDateFormat("HH:mm");
            dataformat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            timeformat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            // Only bus rows are bound; the placeholder already set its text in its constructor.
            if (holder instanceof ViewHolder) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // setMargins takes pixel values, so the 15/5 spacing is not scaled by screen
                // density.
                layoutParams.setMargins(15, 5, 15, 5);
                holder.itemView.setLayoutParams(layoutParams);
                // The whole row is tagged with its parcelable and the id view with the id string,
                // so the bus can be found again from either view.
                holder.itemView.setTag(mList.get(position));
                ((ViewHolder) holder).busid.setText(mList.get(position).getId());
                ((ViewHolder) holder).busid.setTag(mList.get(position).getId());
                ((ViewHolder) holder).busdirector.setText(mList.get(position).getStrDirector());
                // A positive willTo shows the station icon on the right and a negative one the
                // hospital icon. Both show the route duration (in seconds) rounded up to whole
                // minutes: 125 s gives 125/60 = 2, and 125 % 60 = 5 > 0 adds 1, for "約 3 分鐘抵達".
                if (mList.get(position).getWillTo() >= 1) {
                    ((ViewHolder) holder).imgL.setBackgroundResource(R.drawable.bus1);
                    ((ViewHolder) holder).imgR.setBackgroundResource(R.drawable.busstation);
                    ((ViewHolder) holder).busnote.setText("約 " +
                            (String.valueOf((mList.get(position).getDirectionParcelable().getDuration() / 60) + ((mList.get(position).getDirectionParcelable().getDuration() % 60) > 0 ? 1 : 0))) +
                            "  分鐘抵達");
                } else if (mList.get(position).getWillTo() <= -1) {
                    ((ViewHolder) holder).imgL.setBackgroundResource(R.drawable.bus1);
                    ((ViewHolder) holder).imgR.setBackgroundResource(R.drawable.bushospital);
                    ((ViewHolder) holder).busnote.setText("約 " +
                            (String.valueOf((mList.get(position).getDirectionParcelable().getDuration() / 60) + ((mList.get(position).getDirectionParcelable().getDuration() % 60) > 0 ? 1 : 0))) +
                            "  分鐘抵達");

                } else {
                    ((ViewHolder) holder).busnote.setText("");
                    // A willTo of 0 means no route was planned, so no arrival time is shown. The
                    // left icon is chosen by whether the director text contains this fixed
                    // substring.
                    if (mList.get(position).getStrDirector().contains("石牌捷運")) {
                        ((ViewHolder) holder).imgL.setBackgroundResource(R.drawable.businstation);
                        ((ViewHolder) holder).imgR.setBackgroundResource(R.drawable.busempty);
                    } else {
                        ((ViewHolder) holder).imgL.setBackgroundResource(R.drawable.businhospital);
                        ((ViewHolder) holder).imgR.setBackgroundResource(R.drawable.busempty);
                    }

                }


            }

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The empty view type inflates the placeholder layout; every other type inflates the
            // bus row layout.
            if (viewType == VIEW_TYPE_EMPTY) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.query_notify_msg_emptylayout, parent, false);


                return new EmptyViewHolder(view);

            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.query_nihreferral_busitemlayout, parent, false);
                return new ViewHolder(view);
            }

        }


        public void setOnItemSelectListener(AdapterView.OnItemSelectedListener listener) {
            mListener = listener;
        }

    }

    /**
     * Fetches every bus (or one bus, when busId is given), parses resultList into parcelables
     * keyed by busid, and returns the values. Any failure leads to an empty list or a partial one.
     */
    private ArrayList<BusLocationParcelable> busJSON(String busId) {
        String result = null;
        Map<String, BusLocationParcelable> map = new HashMap<>();
        try {
            // A null or empty busId leaves the URL ending in '?' with no query. get() blocks the
            // calling thread until the task's doInBackground returns.
            result = new HttpTask().execute(new StringBuilder("https://mobile.hospital.example:6443/MobileWeb/map/location?").append((busId != null && busId.length() > 0) ? "busid=" + busId : "").toString()).get();
        } catch (InterruptedException ignored) {
            ignored.printStackTrace();
        } catch (ExecutionException ignored) {
            ignored.printStackTrace();
        }
        // HttpTask returns null for HTTP errors and for I/O failures, so both cases skip parsing
        // and return an empty list.
        if (result != null && result.length() > 0) {
            try {
                SimpleDateFormat dataformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                dataformat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                // Dates are parsed as GMT+8. A JSON or date error stops the loop, but buses
                // already put in the map are still returned.
                JSONArray jsonarr = ((new JSONObject(result)).getJSONArray("resultList"));
                for (int i = 0; i < jsonarr.length(); i++) {
                    // Only the first record for each busid is kept; later duplicates in the same
                    // response are ignored.
                    if (!map.containsKey(jsonarr.getJSONObject(i).get("busid").toString()))
                        map.put(jsonarr.getJSONObject(i).get("busid").toString(), new BusLocationParcelable(jsonarr.getJSONObject(i).get("busid").toString(),
                                Double.parseDouble(jsonarr.getJSONObject(i).get("lat").toString()),
                                Double.parseDouble(jsonarr.getJSONObject(i).get("lng").toString()),
                                Integer.parseInt(jsonarr.getJSONObject(i).get("willTo").toString()),
                                dataformat.parse(jsonarr.getJSONObject(i).get("date").toString())));
                }
            } catch (JSONException | ParseException ignored) {
                ignored.printStackTrace();
            }

        }
        // The order comes from the HashMap, so rows can appear in a different order on each
        // refresh.
        return new ArrayList<>(map.values());
    }

    /**
     * Returns the total distance and duration summed over every leg of every route returned, plus
     * a point list built from each step's start location and each leg's end. On any failure it
     * returns whatever had been added up so far, which is zero if nothing was.
     */
    private DirectionParcelable calculateDirection(String source, String[] waypoints, String destination) {
        String result = null;
        DirectionParcelable directionParcelable = new DirectionParcelable(0, 0);
        String wapointstr = "";
        // Spaces are removed because some coordinate strings contain them. For example,
        // "25.115866, 121.517029" becomes "25.115866,121.517029" in the query. Null or empty
        // arguments add no parameter.
        wapointstr = (null != source && source.length() > 0) ? wapointstr + "&origin=" + source.replaceAll(" ", "") : wapointstr;
        wapointstr = (null != destination && destination.length() > 0) ? StringBuilders.of(wapointstr, "&destination=").append(destination.replaceAll(" ", "")).toString() : wapointstr;
        if (waypoints != null && waypoints.length > 0) {
            wapointstr = StringBuilders.of(wapointstr, "&waypoints=").append(waypoints[0].replaceAll(" ", "")).toString();
            // Waypoints after the first are separated by "|", which is the Directions API's
            // separator.
            for (int i = 1; i < waypoints.length; i++) {
                wapointstr = StringBuilders.of(wapointstr, "|").append(waypoints[i].replaceAll(" ", "")).toString();
            }
        }
        try {
            // The API key comes from this package's manifest meta-data under
            // com.google.android.geo.API_KEY.
            ApplicationInfo app = getActivity().getPackageManager().getApplicationInfo("tw.com.quariren.QUAVIVEL", PackageManager.GET_META_DATA);
            Bundle bundle = app.metaData;
            result = new HttpTask().execute(new StringBuilder("https://maps.googleapis.com/maps/api/directions/json?mode=driving&key=").append(bundle.getString("com.google.android.geo.API_KEY")).append(wapointstr).toString()).get();
            if (result != null) {
                JSONObject jo = new JSONObject(result);
                // Any status other than OK leaves the totals at zero.
                if ("OK".equalsIgnoreCase(jo.getString("status"))) {
                    JSONArray routes = jo.getJSONArray("routes");
                    for (int i = 0; i < routes.length(); i++) {
                        JSONObject route = routes.getJSONObject(i);
                        if (!route.isNull("legs")) {
                            JSONArray legs = route.getJSONArray("legs");
                            for (int j = 0; j < legs.length(); j++) {
                                JSONObject leg = legs.getJSONObject(j);
                                // Directions API values are in meters and seconds. The adapter
                                // turns the total seconds into rounded-up minutes.
                                directionParcelable.setDistance(directionParcelable.getDistance() + leg.getJSONObject("distance").getInt("value"));
                                directionParcelable.setDuration(directionParcelable.getDuration() + leg.getJSONObject("duration").getInt("value"));
                                JSONArray steps = leg.getJSONArray("steps");
                                for (int k = 0; k < steps.length(); k++) {
                                    JSONObject step = steps.getJSONObject(k);
                                    // Step start points are added first, then the leg's end point,
                                    // so the list runs from the route's start to its end without
                                    // missing the last point.
                                    directionParcelable.getLatlngs().add(new LatLng(step.getJSONObject("start_location").getDouble("lat"),
                                            step.getJSONObject("start_location").getDouble("lng")));
                                }
                                directionParcelable.getLatlngs().add(new LatLng(leg.getJSONObject("end_location").getDouble("lat"),
                                        leg.getJSONObject("end_location").getDouble("lng")));
                            }
                        }
                    }
                }
            }

        } catch (InterruptedException ignored) {
            ignored.printStackTrace();
        } catch (JSONException ignored) {
            ignored.printStackTrace();
        } catch (ExecutionException ignored) {
            ignored.printStackTrace();
        } catch (PackageManager.NameNotFoundException ignored) {
            ignored.printStackTrace();
        }
        return directionParcelable;
    }

    // Plans the rest of the route from the segment the bus is on: the stops still ahead of it
    // depend on its direction (willTo < 0 or willTo > 0); a bus with willTo == 0 gets no route.
    private void setDirectionParcelableByBusLocationParcelable(BusLocationParcelable parcelable) {
        // For each direction, inclusive latitude/longitude boxes are tested in order, and the
        // first box that holds the bus decides which waypoints are still ahead. A bus outside
        // every box gets the full waypoint list. For example, willTo -1 at (25.1155, 121.5190)
        // fails the first box (lat < 25.115866) and the second (lng > 121.517671), then matches
        // the third, so only two waypoints remain. Each branch makes one blocking Directions
        // request.
        parcelable.setDirectionParcelable(parcelable.getWillTo() < 0 ?
                ((25.116141 >= parcelable.getLat() && parcelable.getLat() >= 25.115866 && 121.517065 >= parcelable.getLng() && parcelable.getLng() >= 121.51592)
                        ? calculateDirection(Helpers.latLngText(parcelable, new StringBuilder(), ",")
                        , new String[]{"25.115866, 121.517029", "25.115272, 121.517671", "25.115503, 121.520093", "25.117635,121.522273"}, "25.119776,121.519864")
                        : ((25.115866 >= parcelable.getLat() && parcelable.getLat() >= 25.115272 && 121.517671 >= parcelable.getLng() && parcelable.getLng() >= 121.516853)
                        ? calculateDirection(Helpers.latLngText(parcelable, new StringBuilder(), ",")
                        , new String[]{"25.115272, 121.517671", "25.115503, 121.520093", "25.117635,121.522273"}, "25.119776,121.519864")
                        : ((25.115503 >= parcelable.getLat() && parcelable.getLat() >= 25.115272 && 121.520093 >= parcelable.getLng() && parcelable.getLng() >= 121.517671)
                        ? calculateDirection(Helpers.latLngText(parcelable, new StringBuilder(), ",")
                        , new String[]{"25.115503, 121.520093", "25.117635,121.522273"}, "25.119776,121.519864")
                        : ((25.117635 >= parcelable.getLat() && parcelable.getLat() >= 25.115503 && 121.522273 >= parcelable.getLng() && parcelable.getLng() >= 121.520093)
                        ? calculateDirection(Helpers.latLngText(parcelable, new StringBuilder(), ",")
                        , new String[]{"25.117635,121.522273"}, "25.119776,121.519864")
                        : ((25.119876 >= parcelable.getLat() && parcelable.getLat() >= 25.117635 && 121.522273 >= parcelable.getLng() && parcelable.getLng() >= 121.519691)
                        ? calculateDirection(Helpers.latLngText(parcelable, new StringBuilder(), ",")
                        , null, "25.119776,121.519864")
                        : calculateDirection(Helpers.latLngText(parcelable, new StringBuilder(), ",")
                        , new String[]{"25.116019,121.515920", "25.115866, 121.517029", "25.115272, 121.517671", "25.115503, 121.520093", "25.117635,121.522273"}, "25.119776,121.519864")))))) :
                (parcelable.getWillTo() > 0 ?
                        (25.119876 >= parcelable.getLat() && parcelable.getLat() >= 25.117635 && 121.522273 >= parcelable.getLng() && parcelable.getLng() >= 121.519691)
                                ? calculateDirection(Helpers.latLngText(parcelable, new StringBuilder(), ",")
                                , new String[]{"25.117635,121.522273", "25.115083,121.516780"}, "25.116019,121.515920")
                                : ((25.117635 >= parcelable.getLat() && parcelable.getLat() >= 25.115083 && 121.522273 >= parcelable.getLng() && parcelable.getLng() >= 121.516780)
                                ? calculateDirection(Helpers.latLngText(parcelable, new StringBuilder(), ",")
                                , new String[]{"25.115083,121.516780"}, "25.116019,121.515920")
                                : (25.116019 >= parcelable.getLat() && parcelable.getLat() >= 25.115083 && 121.516780 >= parcelable.getLng() && parcelable.getLng() >= 121.515920)
                                ? calculateDirection(Helpers.latLngText(parcelable, new StringBuilder(), ",")
                                , null, "25.116019,121.515920")
                                : calculateDirection(Helpers.latLngText(parcelable, new StringBuilder(), ",")
                                , new String[]{"25.119776,121.519864", "25.117635,121.522273", "25.115083,121.516780"}, "25.116019,121.515920"))
                        : parcelable.getWillTo() == 0 ?
                        new DirectionParcelable(0, 0)
                        : calculateDirection(Helpers.latLngText(parcelable, new StringBuilder(), ",")
                        , new String[]{"25.119776,121.519864", "25.117635,121.522273", "25.115083,121.516780"}, "25.116019,121.515920")));
    }

    /**
     * A new Runnable is created in each onResume; onPause and onDestroy remove it from the
     * handler.
     */
    private Runnable runnableCode;
    /**
     * Created with no Looper argument in onCreateView, so it runs refreshes on the thread that
     * created the view. That thread then blocks during each network call.
     */
    private Handler handler;
    /**
     * The adapter holds this same instance, so it must be changed in place (clear/addAll) and
     * never reassigned.
     */
    private ArrayList<BusLocationParcelable> recordDataset = new ArrayList<>();
    private RecordRecycleViewAdapter recordAdapter;
    /**
     * Shared by every HttpTask and created the first time one runs.
     */
    private OkHttpClient.Builder okhttp3Builder;

    public NIHReferralListFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_nihreferral_tab2, container, false);

        // Set the adapter
        RecyclerView recordRecyclerView = view.findViewById(R.id.recyclerView);

        // Set the Recorder RecyclerView layout manager
        view.getContext();
        LinearLayoutManager mRecycleLayoutManager = new LinearLayoutManager(view.getContext());
        mRecycleLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recordRecyclerView.setLayoutManager(mRecycleLayoutManager);

        // Set the Recorder RecycleView Adapter
        recordAdapter = new RecordRecycleViewAdapter(recordDataset);
        recordRecyclerView.setAdapter(recordAdapter);

        // onResume uses this handler, and it relies on onCreateView having already run.
        handler = new Handler();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Cancels any pending refresh so none is posted after the fragment is destroyed.
            handler.removeCallbacks(runnableCode);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (handler != null) {
            // Stops polling while the fragment is not visible; onResume starts a new cycle.
            handler.removeCallbacks(runnableCode);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each run fetches the buses, plans a route for each one, replaces the list shown, and
        // then schedules itself again.
        runnableCode = new Runnable() {
            @Override
            public void run() {
                // A null busId asks for all buses.
                ArrayList<BusLocationParcelable> busLocationParcelables = busJSON(null);
                for (BusLocationParcelable parcelable : busLocationParcelables) {
                    setDirectionParcelableByBusLocationParcelable(parcelable);
                }
                // The list is cleared and refilled in place so the adapter's reference stays
                // valid. An empty fetch results in the placeholder row.
                recordDataset.clear();
                recordDataset.addAll(busLocationParcelables);
                recordAdapter.notifyDataSetChanged();
                // The next run is scheduled only after this one finishes, so the real interval is
                // 60 s plus the time spent fetching.
                handler.postDelayed(runnableCode, 60000);
            }
        };
        // The first refresh is posted immediately instead of waiting 60 s.
        handler.post(runnableCode);

    }
}
