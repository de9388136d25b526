/*
 * Shows a dashboard of five vital-sign previews (temperature, blood pressure, pulse, height and
 * weight) and opens a detail screen for whichever card is tapped. onCreate takes the hospital
 * code, OAuth token and account list from saved state or from the arguments, builds a
 * WebAsyncExecutor whose settings depend on the hospital code, and fetches the records into
 * dataMap through refullDataMap when the map is empty. It then turns each series into
 * MPAndroidChart data sets, with a parallel list of formatted timestamps whose index i matches the
 * entry at x = i. onCreateView binds those data sets to five charts and writes the last positive
 * reading and its time into each card's two text views, so it depends on onCreate having built
 * them first. onSaveInstanceState stores dataMap so a recreated fragment can skip the network
 * fetch.
 */
package tw.com.quariren.QUAVIVEL.member;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;

import gov.quavivel.util.OauthHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.quariren.QUAVIVEL.R;
import tw.com.quariren.QUAVIVEL.oauth.OAuthParcelable;
import tw.com.quariren.QUAVIVEL.om.BilParcelable;
import tw.com.quariren.QUAVIVEL.om.VitoParcelable;
import tw.com.quariren.QUAVIVEL.rx.service.WebAsyncExecutor;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.data.ScatterDataSet;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

public class VitoMainFragment extends Fragment {
    /**
     * Token restored in onCreate; it authenticates webExecutor and is forwarded unchanged to each
     * detail fragment.
     */
    private OAuthParcelable oauthParcelable;
    /**
     * Overwritten in onCreate from saved state or arguments, then reset to this value again if the
     * result is null or empty.
     */
    private String hospital = "quavivel";
    /**
     * Created in onCreate for every hospital code and closed in onDestroy; refullDataMap is its
     * only user here.
     */
    private WebAsyncExecutor webExecutor;
    /**
     * Only read from arguments or saved state and written back in onSaveInstanceState; nothing
     * else in this class reads it.
     */
    private ArrayList<BilParcelable> outAccountInfoParcelables;
    /**
     * Keyed by "BPP", "BPM", "HWS", "HS", "WS" and "TMP"; each list is in the order refullDataMap
     * builds it, which is the reverse of the server's array order.
     */
    private HashMap<String, ArrayList<VitoParcelable>> dataMap = new HashMap<>();

    /**
     * Formatted timestamps for the temperature series; labelTmps.get(i) belongs to the entry at x
     * = i in dataSetTmps, and it serves both as the x-axis labels and as the time shown under the
     * latest reading.
     */
    private ArrayList<String> labelTmps;
    private LineChart lineChart21;
    private TextView labelViewHeightFitMainTitle21a;
    private TextView labelViewHeightFitMainTitle21b;
    private LineDataSet dataSetTmps;

    /**
     * One label list serves both blood-pressure series, because both are filled from the same
     * "BPP" record at each index.
     */
    private ArrayList<String> labelBpps;
    private LineChart lineChart22;
    private TextView labelViewHeightFitMainTitle22a;
    private TextView labelViewHeightFitMainTitle22b;
    /**
     * Entries take value[0] of each "BPP" record, which refullDataMap fills from SYSTOLIC;
     * dataSetBpp2s takes value[1], filled from DIASTOLIC.
     */
    private LineDataSet dataSetBpp1s;
    private LineDataSet dataSetBpp2s;

    private ArrayList<String> labelBpms;
    private LineChart lineChart31;
    private TextView labelViewHeightFitMainTitle31a;
    private TextView labelViewHeightFitMainTitle31b;
    private LineDataSet dataSetBpms;

    /**
     * labelHs and labelWs are filled in the same loop from the same "HWS" dates, so they always
     * hold identical strings.
     */
    private ArrayList<String> labelHs;
    private BarChart barChart11;
    private TextView labelViewHeightFitMainTitle11a;
    private TextView labelViewHeightFitMainTitle11b;
    /**
     * Built as a scatter set and only turned into a bar set by toBarDataSet when the bar chart is
     * bound in onCreateView.
     */
    private ScatterDataSet dataSetHs;

    private ArrayList<String> labelWs;
    private BarChart barChart12;
    private TextView labelViewHeightFitMainTitle12a;
    private TextView labelViewHeightFitMainTitle12b;
    private ScatterDataSet dataSetWs;

    /**
     * Runs on the main looper, so the dialog it shows is created on the UI thread.
     */
    private Handler handler;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A recreated fragment reads its saved state; a new one needs arguments, because
        // getArguments() is dereferenced with no null check.
        if (savedInstanceState != null) {
            hospital = savedInstanceState.getString("hospital");
            oauthParcelable = savedInstanceState.getParcelable("oauthParcelable");
            outAccountInfoParcelables = savedInstanceState.getParcelableArrayList("outAccountInfoParcelables");
            // The whole map comes back as one Serializable under "chartRawData"; when it is
            // non-empty, the fetch below is skipped.
            dataMap = (HashMap<String, ArrayList<VitoParcelable>>) savedInstanceState.getSerializable("chartRawData");
        } else {
            Bundle bundle = getArguments();
            hospital = bundle.getString("hospital");
            oauthParcelable = bundle.getParcelable("oauthParcelable");
            outAccountInfoParcelables = bundle.getParcelableArrayList("outAccountInfoParcelables");
        }
        // A missing or empty hospital code falls back to "quavivel", which also picks the default
        // executor below.
        if (hospital == null || hospital.length() <= 0) {
            hospital = "quavivel";
        }

        // Same pattern and zone as refullDataMap uses to parse VITOTIME, so a stored Date is
        // formatted back to the same wall-clock text the server sent.
        String dateforamt = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateforamt);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));

        // Hospital codes are compared ignoring case; "vhyl", "vhtt", "flvh" and "tyvh" all get
        // (15000L, 15000L, true), "gandau" gets (5000L, 5000L, true), and any other code uses the
        // no-argument constructor.
        if ("vhyl".equalsIgnoreCase(hospital) || "vhtt".equalsIgnoreCase(hospital) || "flvh".equalsIgnoreCase(hospital)) {
            webExecutor = new WebAsyncExecutor(15000L, 15000L, true);
        } else if ("tyvh".equalsIgnoreCase(hospital)) {
            webExecutor = new WebAsyncExecutor(15000L, 15000L, true);
        } else if ("gandau".equalsIgnoreCase(hospital)) {
            webExecutor =  new WebAsyncExecutor(5000L, 5000L, true);
        } else {
            webExecutor = new WebAsyncExecutor();
        }
        // Must come before refullDataMap, because the POST there relies on the executor already
        // carrying this token type and access token.
        webExecutor.authenticator(oauthParcelable.getTokenType(), oauthParcelable.getAccessToken());

        // Only a map that exists and is empty triggers the fetch; a map restored from saved state
        // with content is reused as is.
        if (dataMap != null && dataMap.size() <= 0) {
            refullDataMap();
        }
        // refullDataMap puts all six keys before any network call, so after a failed or empty
        // response the size is 6 and this block still runs, building data sets with no entries.
        if (dataMap != null && dataMap.size() > 0) {
            labelBpps = new ArrayList<>();
            dataSetBpp1s = new LineDataSet(new ArrayList<Entry>(), "收縮壓");
            dataSetBpp2s = new LineDataSet(new ArrayList<Entry>(), "舒張壓");
            dataSetBpp1s.setMode(LineDataSet.Mode.LINEAR);
            dataSetBpp1s.setColor(Color.GREEN);
            dataSetBpp1s.setLineWidth(1.5f);
            dataSetBpp1s.setDrawCircles(false);
            dataSetBpp1s.setDrawValues(false);
            dataSetBpp2s.setMode(LineDataSet.Mode.LINEAR);
            dataSetBpp2s.setColor(getResources().getColor(R.color.red));
            dataSetBpp2s.setLineWidth(1.5f);
            dataSetBpp2s.setDrawCircles(false);
            dataSetBpp2s.setDrawValues(false);
            // Each record becomes x = i with its timestamp at labelBpps index i; for two records,
            // the systolic set gets (0, sys0) and (1, sys1) and the labels list holds two strings.
            for (int i = 0; i < dataMap.get("BPP").size(); i++) {
                labelBpps.add(simpleDateFormat.format(dataMap.get("BPP").get(i).getVitoDateTime()));
                dataSetBpp1s.addEntry(new Entry((float) i, dataMap.get("BPP").get(i).getValue()[0]));
                dataSetBpp2s.addEntry(new Entry((float) i, dataMap.get("BPP").get(i).getValue()[1]));
            }

            labelBpms = new ArrayList<>();
            dataSetBpms = new LineDataSet(new ArrayList<Entry>(), "脈搏");
            dataSetBpms.setMode(LineDataSet.Mode.LINEAR);
            dataSetBpms.setColor(getResources().getColor(R.color.red));
            dataSetBpms.setLineWidth(1.5f);
            dataSetBpms.setDrawCircles(false);
            dataSetBpms.setDrawValues(false);
            for (int i = 0; i < dataMap.get("BPM").size(); i++) {
                labelBpms.add(simpleDateFormat.format(dataMap.get("BPM").get(i).getVitoDateTime()));
                dataSetBpms.addEntry(new Entry((float) i, dataMap.get("BPM").get(i).getValue()[0]));
            }

            // The "HS" and "WS" lists are not read here; both preview series come from "HWS",
            // where value[0] is height and value[1] is weight.
            labelHs = new ArrayList<>();
            dataSetHs = new ScatterDataSet(new ArrayList<Entry>(), "身高");
            dataSetHs.setColor(Color.BLUE);

            labelWs = new ArrayList<>();
            dataSetWs = new ScatterDataSet(new ArrayList<Entry>(), "體重");
            dataSetWs.setColor(Color.BLUE);

            for  (int i = 0; i < dataMap.get("HWS").size(); i++) {
                dataSetHs.addEntry(new Entry((float) i, dataMap.get("HWS").get(i).getValue()[0]));
                labelHs.add(simpleDateFormat.format(dataMap.get("HWS").get(i).getVitoDateTime()));
                dataSetWs.addEntry(new Entry((float) i, dataMap.get("HWS").get(i).getValue()[1]));
                labelWs.add(simpleDateFormat.format(dataMap.get("HWS").get(i).getVitoDateTime()));
            }

            labelTmps = new ArrayList<>();
            dataSetTmps = new LineDataSet(new ArrayList<Entry>(), "體溫");
            dataSetTmps.setMode(LineDataSet.Mode.LINEAR);
            dataSetTmps.setColor(getResources().getColor(R.color.red));
            dataSetTmps.setLineWidth(1.5f);
            dataSetTmps.setDrawCircles(false);
            dataSetTmps.setDrawValues(false);
            // Temperature uses value[0], which refullDataMap fills from TEMPERATURE.
            for (int i = 0; i < dataMap.get("TMP").size(); i++) {
                labelTmps.add(simpleDateFormat.format(dataMap.get("TMP").get(i).getVitoDateTime()));
                dataSetTmps.addEntry(new Entry((float) i, dataMap.get("TMP").get(i).getValue()[0]));
            }
        }

        handler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(@NonNull Message msg) {
                Bundle data = msg.getData();
                // Only message code 4 is handled; any other what value is ignored.
                switch (msg.what) {
                    case 4: {
                        // The title is the fixed prefix followed by the bundle's "code" string,
                        // and the body is "msg"; both fall back to "" when the key is missing.
                        Dialog messageDialog = new AlertDialog.Builder(getContext())
                                .setTitle("繳費異常" + data.getString("code", ""))
                                .setMessage(data.getString("msg", ""))
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        arg0.dismiss();
                                    }
                                }).create();
                        // Touching outside the dialog does not close it; the positive button
                        // dismisses it.
                        messageDialog.setCanceledOnTouchOutside(false);
                        messageDialog.show();
                        break;
                    }
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vito_main, container, false);

        // Each card sends the raw list for one dataMap key under "chartRawData": cardView11 sends
        // "HS", 12 "WS", 21 "TMP", 22 "BPP" and 31 "BPM".
        CardView cardView11 = view.findViewById(R.id.cardView11);
        cardView11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // The static accessors are how these anonymous listeners read the outer fragment's
                // private fields.
                bundle.putParcelable("oauthParcelable", getOauthParcelable(VitoMainFragment.this));
                bundle.putString("hospital", getHospital(VitoMainFragment.this));
                bundle.putParcelableArrayList("chartRawData", getDataMap(VitoMainFragment.this).get("HS"));
                VitoChartViewFragment vitoChartViewFragment = new VitoChartViewFragment();

                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // Putting the transaction on the back stack under "Vito" means Back brings this
                // dashboard back instead of leaving the container empty.
                transaction.addToBackStack("Vito");
                // Replaces whatever sits in vito_main_linearLayout, so that container must exist
                // in the hosting activity's layout.
                transaction.replace(R.id.vito_main_linearLayout, vitoChartViewFragment, null);
                transaction.commit();
                vitoChartViewFragment.setArguments(bundle);
            }
        });

        CardView cardView12 = view.findViewById(R.id.cardView12);
        cardView12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("oauthParcelable", getOauthParcelable(VitoMainFragment.this));
                bundle.putString("hospital", getHospital(VitoMainFragment.this));
                bundle.putParcelableArrayList("chartRawData", getDataMap(VitoMainFragment.this).get("WS"));
                VitoChartViewFragment vitoChartViewFragment = new VitoChartViewFragment();

                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.addToBackStack("Vito");
                transaction.replace(R.id.vito_main_linearLayout, vitoChartViewFragment, null);
                transaction.commit();
                vitoChartViewFragment.setArguments(bundle);
            }
        });

        CardView cardView21 = view.findViewById(R.id.cardView21);
        cardView21.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("oauthParcelable", getOauthParcelable(VitoMainFragment.this));
                bundle.putString("hospital", getHospital(VitoMainFragment.this));
                bundle.putParcelableArrayList("chartRawData", getDataMap(VitoMainFragment.this).get("TMP"));
                VitoChartViewFragment vitoChartViewFragment = new VitoChartViewFragment();

                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.addToBackStack("Vito");
                transaction.replace(R.id.vito_main_linearLayout, vitoChartViewFragment, null);
                transaction.commit();
                vitoChartViewFragment.setArguments(bundle);
            }
        });

        CardView cardView22 = view.findViewById(R.id.cardView22);
        cardView22.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("oauthParcelable", getOauthParcelable(VitoMainFragment.this));
                bundle.putString("hospital", getHospital(VitoMainFragment.this));
                bundle.putParcelableArrayList("chartRawData", getDataMap(VitoMainFragment.this).get("BPP"));
                VitoChartViewFragment vitoChartViewFragment = new VitoChartViewFragment();

                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.addToBackStack("Vito");
                transaction.replace(R.id.vito_main_linearLayout, vitoChartViewFragment, null);
                transaction.commit();
                vitoChartViewFragment.setArguments(bundle);
            }
        });

        CardView cardView31 = view.findViewById(R.id.cardView31);
        cardView31.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("oauthParcelable", getOauthParcelable(VitoMainFragment.this));
                bundle.putString("hospital", getHospital(VitoMainFragment.this));
                bundle.putParcelableArrayList("chartRawData", getDataMap(VitoMainFragment.this).get("BPM"));
                VitoChartViewFragment vitoChartViewFragment = new VitoChartViewFragment();

                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.addToBackStack("Vito");
                transaction.replace(R.id.vito_main_linearLayout, vitoChartViewFragment, null);
                transaction.commit();
                vitoChartViewFragment.setArguments(bundle);
            }
        });


        // Touch, click and double-tap zoom are all turned off, so the chart is a static preview
        // and taps reach the surrounding card.
        lineChart21 = view.findViewById(R.id.lineChart21);
        lineChart21.setMinimumHeight(300);
        lineChart21.getLegend().setEnabled(false);
        lineChart21.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        lineChart21.getXAxis().setDrawGridLines(false);
        lineChart21.getDescription().setEnabled(false);
        lineChart21.setDoubleTapToZoomEnabled(false);
        lineChart21.setClickable(false);
        lineChart21.setTouchEnabled(false);
        // dataSetTmps must already be built by onCreate; an empty set gives an empty chart.
        LineData lineChartData = new LineData(dataSetTmps);
        lineChart21.setData(lineChartData);
        // IndexAxisValueFormatter turns x value i into labelTmps.get(i), which works because
        // entries were added at x = 0, 1, 2 and so on.
        lineChart21.getXAxis().setValueFormatter(new IndexAxisValueFormatter(labelTmps));
        lineChart21.invalidate();
        labelViewHeightFitMainTitle21a = view.findViewById(R.id.labelViewHeightFitMainTitle21a);
        labelViewHeightFitMainTitle21b = view.findViewById(R.id.labelViewHeightFitMainTitle21b);
        // Scans from the highest index down and shows the first entry with y > 0; with values
        // [36.5, 0, 0] it skips indexes 2 and 1 and shows "36.5 ℃" with labelTmps.get(0). If no
        // value is positive, both text views keep their layout text.
        for (int i = labelTmps.size(); --i >= 0; ) {
            if (dataSetTmps.getEntryForIndex(i).getY() > 0) {
                labelViewHeightFitMainTitle21a.setText(dataSetTmps.getEntryForIndex(i).getY()  + " ℃");
                labelViewHeightFitMainTitle21b.setText(labelTmps.get(i));
                break;
            }
        }

        lineChart22 = view.findViewById(R.id.lineChart22);
        lineChart22.setMinimumHeight(300);
        lineChart22.getLegend().setEnabled(false);
        lineChart22.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        lineChart22.getXAxis().setDrawGridLines(false);
        lineChart22.getDescription().setEnabled(false);
        lineChart22.setDoubleTapToZoomEnabled(false);
        lineChart22.setClickable(false);
        lineChart22.setTouchEnabled(false);
        // Both blood-pressure sets go into one LineData, so they share the chart and its x-axis
        // labels.
        lineChartData = new LineData(dataSetBpp1s, dataSetBpp2s);
        lineChart22.setData(lineChartData);
        lineChart22.getXAxis().setValueFormatter(new IndexAxisValueFormatter(labelBpps));
        lineChart22.invalidate();
        labelViewHeightFitMainTitle22a = view.findViewById(R.id.labelViewHeightFitMainTitle22a);
        labelViewHeightFitMainTitle22b = view.findViewById(R.id.labelViewHeightFitMainTitle22b);
        for (int i = labelBpps.size(); --i >= 0; ) {
            // A reading is shown only when both systolic and diastolic are positive at the same
            // index, written as "sys/dia mmHg", for example "120.0/80.0 mmHg".
            if (dataSetBpp1s.getEntryForIndex(i).getY() > 0 && dataSetBpp2s.getEntryForIndex(i).getY() > 0) {
                labelViewHeightFitMainTitle22a.setText(dataSetBpp1s.getEntryForIndex(i).getY() + "/"  + dataSetBpp2s.getEntryForIndex(i).getY() + " mmHg");
                labelViewHeightFitMainTitle22b.setText(labelBpps.get(i));
                break;
            }
        }

        lineChart31 = view.findViewById(R.id.lineChart31);
        lineChart31.setMinimumHeight(300);
        lineChart31.getLegend().setEnabled(false);
        lineChart31.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        lineChart31.getXAxis().setDrawGridLines(false);
        lineChart31.getDescription().setEnabled(false);
        lineChart31.setDoubleTapToZoomEnabled(false);
        lineChart31.setClickable(false);
        lineChart31.setTouchEnabled(false);
        lineChartData = new LineData(dataSetBpms);
        lineChart31.setData(lineChartData);
        lineChart31.getXAxis().setValueFormatter(new IndexAxisValueFormatter(labelBpms));
        lineChart31.invalidate();
        labelViewHeightFitMainTitle31a = view.findViewById(R.id.labelViewHeightFitMainTitle31a);
        labelViewHeightFitMainTitle31b = view.findViewById(R.id.labelViewHeightFitMainTitle31b);
        // Same backward search as for temperature, applied to the pulse values with the " bpm"
        // suffix.
        for (int i = labelBpms.size(); --i >= 0; ) {
            if (dataSetBpms.getEntryForIndex(i).getY() > 0) {
                labelViewHeightFitMainTitle31a.setText(dataSetBpms.getEntryForIndex(i).getY() + " bpm");
                labelViewHeightFitMainTitle31b.setText(labelBpms.get(i));
                break;
            }
        }

        barChart11 = view.findViewById(R.id.barChart11);
        barChart11.setMinimumHeight(300);
        barChart11.getLegend().setEnabled(false);
        barChart11.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        barChart11.getXAxis().setDrawGridLines(false);
        // The height and weight previews hide both axes and the legend, so only the bars show.
        barChart11.getXAxis().setEnabled(false);
        barChart11.getAxisLeft().setEnabled(false);
        barChart11.getAxisRight().setEnabled(false);
        barChart11.getDescription().setEnabled(false);
        barChart11.setDoubleTapToZoomEnabled(false);
        barChart11.setClickable(false);
        barChart11.setTouchEnabled(false);
        // The scatter set is copied into bar entries, because a BarChart only accepts BarData.
        BarData barChartData = new BarData(toBarDataSet(dataSetHs));
        barChart11.setData(barChartData);
        barChart11.getXAxis().setValueFormatter(new IndexAxisValueFormatter(labelHs));
        barChart11.invalidate();
        labelViewHeightFitMainTitle11a = view.findViewById(R.id.labelViewHeightFitMainTitle11a);
        labelViewHeightFitMainTitle11b = view.findViewById(R.id.labelViewHeightFitMainTitle11b);
        // The height text uses the float's default string form, so 170 prints as "170.0 cm".
        for (int i = labelHs.size(); --i >= 0; ) {
            if (dataSetHs.getEntryForIndex(i).getY() > 0) {
                labelViewHeightFitMainTitle11a.setText(dataSetHs.getEntryForIndex(i).getY() + " cm");
                labelViewHeightFitMainTitle11b.setText(labelHs.get(i));
                break;
            }
        }

        barChart12 = view.findViewById(R.id.barChart12);
        barChart12.setMinimumHeight(300);
        barChart12.getLegend().setEnabled(false);
        barChart12.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        barChart12.getXAxis().setDrawGridLines(false);
        barChart12.getXAxis().setEnabled(false);
        barChart12.getAxisLeft().setEnabled(false);
        barChart12.getAxisRight().setEnabled(false);
        barChart12.getDescription().setEnabled(false);
        barChart12.setDoubleTapToZoomEnabled(false);
        barChart12.setClickable(false);
        barChart12.setTouchEnabled(false);
        // Weight follows the same steps as height: hidden axes, bar data converted from the
        // scatter set, and a backward search for the last positive value.
        barChartData = new BarData(toBarDataSet(dataSetWs));
        barChart12.setData(barChartData);
        barChart12.getXAxis().setValueFormatter(new IndexAxisValueFormatter(labelWs));
        barChart12.invalidate();
        labelViewHeightFitMainTitle12a = view.findViewById(R.id.labelViewHeightFitMainTitle12a);
        labelViewHeightFitMainTitle12b = view.findViewById(R.id.labelViewHeightFitMainTitle12b);
        for (int i = labelWs.size(); --i >= 0; ) {
            if (dataSetWs.getEntryForIndex(i).getY() > 0) {
                labelViewHeightFitMainTitle12a.setText(dataSetWs.getEntryForIndex(i).getY() + " Kg");
                labelViewHeightFitMainTitle12b.setText(labelWs.get(i));
                break;
            }
        }

        return view;
    }

    /**
     * Copies each entry's x and y into a BarEntry and keeps only the label and the set's main
     * color; other styling on the scatter set is not carried over.
     */
    private static BarDataSet toBarDataSet(ScatterDataSet set) {
        ArrayList<BarEntry> entries = new ArrayList<>();
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry entry = set.getEntryForIndex(i);
            entries.add(new BarEntry(entry.getX(), entry.getY()));
        }
        BarDataSet barDataSet = new BarDataSet(entries, set.getLabel());
        barDataSet.setColor(set.getColor());
        return barDataSet;
    }

    /**
     * Fills the four lists with fixed sample points, builds two line sets without circles and two
     * circle-marker sets with radius 4, and replaces lineChart21's data with them. lineChart21
     * must already be bound, so this only works after onCreateView.
     */
    private void initDataSet(ArrayList<Entry> yValSeries11, ArrayList<Entry> yValSeries12, ArrayList<Entry> yValSeries13, ArrayList<Entry> yValSeries14) {
        yValSeries11.add(new Entry(1.0f, 30.65f));
        yValSeries11.add(new Entry(1.3f, 30.69f));
        yValSeries11.add(new Entry(5.8f, 30.58f));
        yValSeries11.add(new Entry(6f, 30.58f));
        yValSeries12.add(new Entry(1f, 30.63f));
        yValSeries12.add(new Entry(1.5f, 30.65f));
        yValSeries12.add(new Entry(1.8f, 30.66f));
        yValSeries12.add(new Entry(5.7f, 30.53f));
        yValSeries12.add(new Entry(6.0f, 30.53f));
        yValSeries13.add(new Entry(6.0f, 30.58f));
        yValSeries14.add(new Entry(6.0f, 30.53f));

        LineDataSet lineChartDataHigh = new LineDataSet(yValSeries11, "");
        lineChartDataHigh.setMode(LineDataSet.Mode.LINEAR);
        lineChartDataHigh.setColor(getResources().getColor(R.color.blue));
        lineChartDataHigh.setLineWidth(1.5f);
        lineChartDataHigh.setDrawCircles(false);
        lineChartDataHigh.setDrawValues(false);
        LineDataSet scatterChartDataHighM = new LineDataSet(yValSeries13, "");
        scatterChartDataHighM.setCircleColor(getResources().getColor(R.color.blue));
        scatterChartDataHighM.setColor(getResources().getColor(R.color.blue));
        scatterChartDataHighM.setCircleRadius(4.0f);
        scatterChartDataHighM.setDrawCircleHole(false);
        scatterChartDataHighM.setDrawValues(false);

        LineDataSet lineChartDataLow = new LineDataSet(yValSeries11, "");
        lineChartDataLow.setMode(LineDataSet.Mode.LINEAR);
        lineChartDataLow.setColor(getResources().getColor(R.color.red));
        lineChartDataLow.setLineWidth(1.5f);
        lineChartDataLow.setDrawCircles(false);
        lineChartDataLow.setDrawValues(false);
        LineDataSet scatterChartDataLowM = new LineDataSet(yValSeries13, "");
        scatterChartDataLowM.setCircleColor(getResources().getColor(R.color.red));
        scatterChartDataLowM.setColor(getResources().getColor(R.color.red));
        scatterChartDataLowM.setCircleRadius(4.0f);
        scatterChartDataLowM.setDrawCircleHole(false);
        scatterChartDataLowM.setDrawValues(false);

        LineData lineChartData = new LineData(lineChartDataHigh, lineChartDataLow, scatterChartDataHighM, scatterChartDataLowM);
        lineChart21.setData(lineChartData);
        lineChart21.invalidate();
    }

    /**
     * Puts empty lists for all six keys before the request, so every key exists even when the
     * response is empty or cannot be parsed.
     */
    private void refullDataMap() {
        String dateformat = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateformat);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));

        dataMap.put("BPP", new ArrayList<VitoParcelable>());
        dataMap.put("BPM", new ArrayList<VitoParcelable>());
        dataMap.put("HWS", new ArrayList<VitoParcelable>());
        dataMap.put("HS", new ArrayList<VitoParcelable>());
        dataMap.put("WS", new ArrayList<VitoParcelable>());
        dataMap.put("TMP", new ArrayList<VitoParcelable>());

        // The endpoint is the path "/users/vito" appended to whatever OauthHelper.oauth2host()
        // returns.
        String uri = OauthHelper.oauth2host() + "/users/vito";

        // A POST with a null body; a null or empty response leaves all six lists empty.
        String bodyString = webExecutor.post(uri, null);
        if (bodyString != null && bodyString.length() > 0) {
            try {
                JSONObject jsonObject = new JSONObject(bodyString);
                // All four arrays are read from the "VITOS" object; a missing key throws
                // JSONException and stops the remaining parsing.
                jsonObject = jsonObject.getJSONObject("VITOS");
                // Walks each array from its last element down to 0, so the stored list is
                // reversed: a JSON array [a, b, c] becomes [c, b, a], and chart index 0 holds the
                // server's last element.
                for (int i = jsonObject.getJSONArray("BPP").length(); --i >= 0; ) {
                    Date date;
                    try {
                        date = simpleDateFormat.parse(jsonObject.getJSONArray("BPP").getJSONObject(i).getString("VITOTIME"));
                    } catch (ParseException e) {
                        // A VITOTIME that cannot be parsed is replaced by the current time, so the
                        // record is still added rather than dropped.
                        date = new Date();
                    }
                    // value[0] holds SYSTOLIC and value[1] DIASTOLIC; only DIASTOLICUNIT is stored
                    // as the unit.
                    dataMap.get("BPP").add(new VitoParcelable(jsonObject.getJSONArray("BPP").getJSONObject(i).getString("HISID"), jsonObject.getJSONArray("BPP").getJSONObject(i).getString("IDNO"), jsonObject.getJSONArray("BPP").getJSONObject(i).getString("CASENO"), jsonObject.getJSONArray("BPP").getJSONObject(i).getString("PBVSEQNO"), jsonObject.getJSONArray("BPP").getJSONObject(i).getString("PBTYPE"), new float[]{ (float) jsonObject.getJSONArray("BPP").getJSONObject(i).getDouble("SYSTOLIC"), (float) jsonObject.getJSONArray("BPP").getJSONObject(i).getDouble("DIASTOLIC")}, new String[]{jsonObject.getJSONArray("BPP").getJSONObject(i).getString("DIASTOLICUNIT")}, date));
                }
                for (int i = jsonObject.getJSONArray("BPM").length(); --i >= 0; ) {
                    Date date;
                    try {
                        date = simpleDateFormat.parse(jsonObject.getJSONArray("BPM").getJSONObject(i).getString("VITOTIME"));
                    } catch (ParseException e) {
                        date = new Date();
                    }
                    // Pulse stores one value from HEARTRATE and its UNIT.
                    dataMap.get("BPM").add(new VitoParcelable(jsonObject.getJSONArray("BPM").getJSONObject(i).getString("HISID"), jsonObject.getJSONArray("BPM").getJSONObject(i).getString("IDNO"), jsonObject.getJSONArray("BPM").getJSONObject(i).getString("CASENO"), jsonObject.getJSONArray("BPM").getJSONObject(i).getString("PBVSEQNO"), jsonObject.getJSONArray("BPM").getJSONObject(i).getString("PBTYPE"), new float[]{ (float) jsonObject.getJSONArray("BPM").getJSONObject(i).getDouble("HEARTRATE") }, new String[]{jsonObject.getJSONArray("BPM").getJSONObject(i).getString("UNIT")}, date));
                }
                for (int i = jsonObject.getJSONArray("HWS").length(); --i >= 0; ) {
                    Date date;
                    try {
                        date = simpleDateFormat.parse(jsonObject.getJSONArray("HWS").getJSONObject(i).getString("VITOTIME"));
                    } catch (ParseException e) {
                        date = new Date();
                    }
                    // Each height-weight record feeds three lists: "HWS" with both values and
                    // units, and the single-value "HS" and "WS" lists used by the detail screens.
                    dataMap.get("HWS").add(new VitoParcelable(jsonObject.getJSONArray("HWS").getJSONObject(i).getString("HISID"), jsonObject.getJSONArray("HWS").getJSONObject(i).getString("IDNO"), jsonObject.getJSONArray("HWS").getJSONObject(i).getString("CASENO"), jsonObject.getJSONArray("HWS").getJSONObject(i).getString("PBVSEQNO"), jsonObject.getJSONArray("HWS").getJSONObject(i).getString("PBTYPE"), new float[]{ (float) jsonObject.getJSONArray("HWS").getJSONObject(i).getDouble("HEIGHT"), (float) jsonObject.getJSONArray("HWS").getJSONObject(i).getDouble("WEIGHT")}, new String[]{jsonObject.getJSONArray("HWS").getJSONObject(i).getString("HEIGHTUNIT"), jsonObject.getJSONArray("HWS").getJSONObject(i).getString("WEIGHTUNIT")}, date));
                    // The type field is set to "HS" here, and "WS" on the next line, instead of
                    // the record's PBTYPE.
                    dataMap.get("HS").add(new VitoParcelable(jsonObject.getJSONArray("HWS").getJSONObject(i).getString("HISID"), jsonObject.getJSONArray("HWS").getJSONObject(i).getString("IDNO"), jsonObject.getJSONArray("HWS").getJSONObject(i).getString("CASENO"), jsonObject.getJSONArray("HWS").getJSONObject(i).getString("PBVSEQNO"), "HS", new float[] { (float) jsonObject.getJSONArray("HWS").getJSONObject(i).getDouble("HEIGHT") }, new String[]{jsonObject.getJSONArray("HWS").getJSONObject(i).getString("HEIGHTUNIT")}, date));
                    dataMap.get("WS").add(new VitoParcelable(jsonObject.getJSONArray("HWS").getJSONObject(i).getString("HISID"), jsonObject.getJSONArray("HWS").getJSONObject(i).getString("IDNO"), jsonObject.getJSONArray("HWS").getJSONObject(i).getString("CASENO"), jsonObject.getJSONArray("HWS").getJSONObject(i).getString("PBVSEQNO"), "WS", new float[] { (float) jsonObject.getJSONArray("HWS").getJSONObject(i).getDouble("WEIGHT") }, new String[]{jsonObject.getJSONArray("HWS").getJSONObject(i).getString("WEIGHTUNIT")}, date));
                }
                // Temperature stores one value from TEMPERATURE and its UNIT.
                for (int i = jsonObject.getJSONArray("TMP").length(); --i >= 0; ) {
                    Date date;
                    try {
                        date = simpleDateFormat.parse(jsonObject.getJSONArray("TMP").getJSONObject(i).getString("VITOTIME"));
                    } catch (ParseException e) {
                        date = new Date();
                    }
                    dataMap.get("TMP").add(new VitoParcelable(jsonObject.getJSONArray("TMP").getJSONObject(i).getString("HISID"), jsonObject.getJSONArray("TMP").getJSONObject(i).getString("IDNO"), jsonObject.getJSONArray("TMP").getJSONObject(i).getString("CASENO"), jsonObject.getJSONArray("TMP").getJSONObject(i).getString("PBVSEQNO"), jsonObject.getJSONArray("TMP").getJSONObject(i).getString("PBTYPE"), new float[]{ (float) jsonObject.getJSONArray("TMP").getJSONObject(i).getDouble("TEMPERATURE") }, new String[]{jsonObject.getJSONArray("TMP").getJSONObject(i).getString("UNIT")}, date));
                }
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // Keys match the ones onCreate reads back; dataMap is saved as a Serializable, so
        // recreation skips the network fetch when it has content.
        if (outState != null) {
            outState.putString("hospital", hospital);
            outState.putParcelable("oauthParcelable", oauthParcelable);
            outState.putParcelableArrayList("outAccountInfoParcelables", outAccountInfoParcelables);
            outState.putSerializable("chartRawData", dataMap);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the executor created in onCreate, once the fragment is destroyed.
        webExecutor.close();
    }

    /**
     * Returns the live map, not a copy, so callers share the same lists this fragment charts.
     */
    public static HashMap<String, ArrayList<VitoParcelable>>  getDataMap(VitoMainFragment main) {
        return main.dataMap;
    }

    public static String getHospital(VitoMainFragment fragment) {
        return fragment.hospital;
    }

    public static OAuthParcelable getOauthParcelable(VitoMainFragment fragment) {
        return fragment.oauthParcelable;
    }
}
