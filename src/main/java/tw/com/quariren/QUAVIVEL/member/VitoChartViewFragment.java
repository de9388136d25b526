/*
 * Draws a chart for one kind of vital-sign record, chosen by the type code of the first record in
 * the main list, which comes from the arguments or from saved state. onCreate restores the
 * hospital code, token and record lists, builds a web executor authorised with the token, and sets
 * up a main-thread handler that shows an error dialog for message 4. onCreateView configures the
 * CombinedChart and groups records through remindData into a TreeMap whose sorted keys give both
 * each point's x index and its x label. From that map it fills line and scatter sets for blood
 * pressure with pulse (BPP), pulse (BPM), height and weight (HWS) or temperature (TMP).
 * onSaveInstanceState writes back the same bundle keys that onCreate reads, so a recreated
 * fragment rebuilds the same chart.
 */
package tw.com.quariren.QUAVIVEL.member;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.mikephil.charting.charts.CombinedChart;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;
import java.util.TreeMap;

import tw.com.quariren.QUAVIVEL.R;
import tw.com.quariren.QUAVIVEL.oauth.OAuthParcelable;
import tw.com.quariren.QUAVIVEL.om.BilParcelable;
import tw.com.quariren.QUAVIVEL.om.VitoParcelable;
import tw.com.quariren.QUAVIVEL.rx.service.WebAsyncExecutor;

import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.Entry;
import unnamed.LabelFormatUtils;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.data.ScatterDataSet;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.data.CombinedData;

public class VitoChartViewFragment extends Fragment {
    /**
     * Fallback hospital code; onCreate restores it whenever the bundle gives null or an empty
     * string.
     */
    private String hospital = "quavivel";
    private Handler handler;
    private SwipeRefreshLayout refreshLayout;
    private WebAsyncExecutor webExecutor;
    private OAuthParcelable oauthParcelable;
    /**
     * Carried through the bundle under "outAccountInfoParcelables" with the rest of the state.
     */
    private ArrayList<BilParcelable> outAccountInfoParcelables;
    /**
     * Main chart records; the pbType of element 0 picks the chart layout for the whole list.
     */
    private ArrayList<VitoParcelable> vitoParcelables;
    /**
     * Pulse records merged into the third slot of blood-pressure points; read only when the main
     * list is of type BPP.
     */
    private ArrayList<VitoParcelable> bpmParcelables;
    private CombinedChart chart;
    /**
     * Groups records into a map from time label to values, sorted by label string. Each timestamp
     * is formatted in GMT+8: a record from today gets a "yyyy-MM-dd HH:mm" label, and a record
     * from any other day gets only "yyyy-MM-dd". The fixed-width format makes string order follow
     * time order, and today's labels sort after older dates. A later record with the same label
     * replaces an earlier one, and null or empty data1 gives an empty map.
     */
    private static TreeMap<String, float[]> remindData(ArrayList<VitoParcelable> data1, ArrayList<VitoParcelable> data2) {
        DateFormat OUTPUT_DATE_DATETIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        OUTPUT_DATE_DATETIME_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        DateFormat OUTPUT_DATE_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
        OUTPUT_DATE_DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        String todayString = OUTPUT_DATE_DATE_FORMAT.format(new Date());

        TreeMap<String, float[]> returnDataSet = new TreeMap<>();

        if(data1!=null && data1.size()>0){
            for(int i=0; i<data1.size(); i++) {
                String time = OUTPUT_DATE_DATETIME_FORMAT.format(data1.get(i).getVitoDateTime());
                // E.g. a reading today at 08:30:15 gives "<today> 08:30", while readings from an
                // earlier day all share that day's date label, so only the last of them in list
                // order is kept.
                String timeLabel = (time != null && time.startsWith(todayString) ? time.substring(0, 16) : time.split(" ", 2)[0]);
                // The type is checked on the first record only, so every record is treated as that
                // type. For BPP the systolic and diastolic values go into a new three-slot array
                // whose pulse slot is 0 until data2 fills it; other types store the record's own
                // value array.
                if("BPP".equalsIgnoreCase(data1.get(0).getPbType())) {
                    returnDataSet.put(timeLabel, new float[]{data1.get(i).getValue()[0], data1.get(i).getValue()[1], 0});
                } else {
                    returnDataSet.put(timeLabel, data1.get(i).getValue());
                }
            }
            // Pulse is merged only when the main list is BPP, with labels built by the same
            // today-or-date rule.
            if("BPP".equalsIgnoreCase(data1.get(0).getPbType()) && data2!=null && data2.size()>0){
                for(int i=0; i<data2.size(); i++) {
                    String time = OUTPUT_DATE_DATETIME_FORMAT.format(data2.get(i).getVitoDateTime());
                    //如果是今天顯示time, 否則顯示date only
                    String timeLabel = (time != null && time.startsWith(todayString) ? time.substring(0, 16) : time.split(" ", 2)[0]);
                    // A label that already has pressure values gets this pulse in slot 2,
                    // replacing an earlier pulse with that label. Otherwise the pulse is added
                    // alone, with both pressures 0, only when its label holds a colon, which means
                    // it is from today; a pulse from an earlier day with no pressure on that date
                    // is dropped.
                    if(returnDataSet.containsKey(timeLabel)) {
                        float[] values = returnDataSet.get(timeLabel);
                        values[2] = data2.get(i).getValue()[0];
                    } else if(timeLabel.indexOf(":")>0) {
                        returnDataSet.put(timeLabel, new float[]{0, 0, data2.get(i).getValue()[0]});
                    }
                }
            }
        }
        return returnDataSet;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over the arguments. Without it, getArguments() must be non-null, and in
        // both paths oauthParcelable must be present because authenticator is called on it below.
        if (savedInstanceState != null) {
            this.hospital = savedInstanceState.getString("hospital");
            this.oauthParcelable = savedInstanceState.getParcelable("oauthParcelable");
            this.outAccountInfoParcelables = savedInstanceState.getParcelableArrayList("outAccountInfoParcelables");
            this.vitoParcelables = savedInstanceState.getParcelableArrayList("chartRawData");
            this.bpmParcelables = savedInstanceState.getParcelableArrayList("chartRawData2");
        } else {
            Bundle bundle = getArguments();
            this.hospital = bundle.getString("hospital");
            this.oauthParcelable = bundle.getParcelable("oauthParcelable");
            this.outAccountInfoParcelables = bundle.getParcelableArrayList("outAccountInfoParcelables");
            this.vitoParcelables = bundle.getParcelableArrayList("chartRawData");
            this.bpmParcelables = bundle.getParcelableArrayList("chartRawData2");
        }
        if(this.hospital==null || this.hospital.length()<=0) {
            this.hospital = "quavivel";
        }

        // Executor settings follow the hospital code: 15000/15000 for vhyl, vhtt, flvh and tyvh,
        // 5000/5000 for gandau, and the no-argument constructor for any other code, including the
        // quavivel default.
        if ("vhyl".equalsIgnoreCase(this.hospital) || "vhtt".equalsIgnoreCase(this.hospital) || "flvh".equalsIgnoreCase(this.hospital)) {
            this.webExecutor = new WebAsyncExecutor(15000, 15000, true);
        } else if ("tyvh".equalsIgnoreCase(this.hospital)) {
            this.webExecutor = new WebAsyncExecutor(15000, 15000, true);
        } else if ("gandau".equalsIgnoreCase(this.hospital)) {
            this.webExecutor = new WebAsyncExecutor(5000, 5000, true);
        } else {
            this.webExecutor = new WebAsyncExecutor();
        }
        this.webExecutor.authenticator(this.oauthParcelable.getTokenType(), this.oauthParcelable.getAccessToken());
        // Bound to the main looper, so the dialog is built on the UI thread whichever thread sends
        // the message; messages other than what == 4 do nothing.
        this.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();

                if(msg.what==4) {
                    // The title appends the "code" string from the message data and the body shows
                    // "msg", each empty when absent; the single button only dismisses.
                    AlertDialog dlg = new AlertDialog.Builder(VitoChartViewFragment.this.getContext()).setTitle("繳費異常"+bundle.getString("code", "")).setMessage(bundle.getString("msg", "")).setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton("確定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create();
                    // Touching outside does not close the dialog, so the user must press the
                    // button.
                    dlg.setCanceledOnTouchOutside(false);dlg.show();
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        View view = inflater.inflate(R.layout.fragment_vito_chartview, container, false);
        final DateFormat OUTPUT_DATE_DATETIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        OUTPUT_DATE_DATETIME_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        this.refreshLayout = view.findViewById(R.id.refreshLayout);
        // A pull to refresh only stops the spinner at once; the chart is neither rebuilt nor
        // refetched.
        this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(false);
            }
        });

        chart = (CombinedChart) view.findViewById(R.id.chart);
        chart.setVisibility(View.VISIBLE);
        chart.setMinimumHeight(300);
        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        // Half an x unit of padding on each side keeps the first and last points, at x 0 and x
        // n-1, off the chart edges.
        chart.getXAxis().setSpaceMin(0.5f);
        chart.getXAxis().setSpaceMax(0.5f);
        chart.getXAxis().setDrawLabels(false);

        chart.setExtraOffsets(5f, 10f, 5f, 30f);//距离左边、上方、右边、下方的距离
        chart.getDescription().setEnabled(false);
        chart.setDoubleTapToZoomEnabled(false);
        // A touch highlights a point only within 10 dp of it, and the marker view then shows that
        // point's details.
        chart.setMaxHighlightDistance(10f);
        CustomMPLineChartMarkerView mv = new CustomMPLineChartMarkerView(getContext());
        mv.setChartView(chart);
        chart.setMarker(mv);

        CombinedData combinedData = new CombinedData();
        ArrayList<String> xLineStringLabels = new ArrayList<>();
        // The first record's type picks the branch. A null or empty list, or a type other than
        // BPP, BPM, HWS and TMP, leaves combinedData empty, and the chart is still given that
        // empty data and an empty label list.
        String pbType = (this.vitoParcelables!=null&&this.vitoParcelables.size()>0 ? this.vitoParcelables.get(0).getPbType():null);
        if(this.vitoParcelables!=null&&this.vitoParcelables.size()>0) {
            if("BPP".equalsIgnoreCase(pbType)) {
                LineDataSet lds1 = new LineDataSet(new ArrayList<Entry>(), "收縮壓");
                LineDataSet lds2 = new LineDataSet(new ArrayList<Entry>(), "舒張壓");
                ScatterDataSet lds3 = new ScatterDataSet(new ArrayList<Entry>(), "脈搏");
                lds1.setColor(Color.RED);
                lds1.setMode(LineDataSet.Mode.LINEAR);
                lds1.setLineWidth(3f);
                lds1.setCircleColor(Color.RED);
                lds1.setCircleRadius(6f);
                lds1.setDrawCircles(false);
                lds1.setDrawValues(false);
                lds2.setColor(Color.argb(255, 25, 111, 61));
                lds2.setMode(LineDataSet.Mode.LINEAR);
                lds2.setLineWidth(3f);
                lds2.setCircleColor(Color.argb(255, 25, 111, 61));
                lds2.setCircleRadius(6f);
                lds2.setDrawCircles(false);
                lds2.setDrawValues(false);
                lds3.setColor(Color.argb(255, 133, 193, 233));
                // sets counts the points and also serves as each x value, so the point at x i
                // matches label i in xLineStringLabels.
                int sets = 0;
                TreeMap<String, float[]> remaindData = this.remindData(this.vitoParcelables, bpmParcelables);
                for (String mapKey : remaindData.keySet()) {
                    float[] tempx = remaindData.get(mapKey);
                    // Keys longer than ten characters are today's "yyyy-MM-dd HH:mm" labels, cut
                    // to "HH:mm" from index 11; date-only keys stay whole.
                    xLineStringLabels.add(mapKey.length() > 10 ? mapKey.substring(11) : mapKey);
                    lds1.addEntry(new Entry(sets, tempx[0]));
                    lds2.addEntry(new Entry(sets, tempx[1]));
                    // Slot 2 stays 0 where no pulse matched, and both pressures are 0 for a
                    // pulse-only point, so those values plot at 0.
                    lds3.addEntry(new Entry(sets, tempx[2]));
                    sets++;
                }
                // With three points or fewer, circles are turned on so each point shows as a dot
                // rather than only as part of a short line.
                if (sets <= 3) {
                    lds1.setDrawCircles(true);
                    lds1.setCircleColor(Color.RED);
                    lds1.setCircleRadius(6f);
                    lds2.setDrawCircles(true);
                    lds2.setCircleColor(Color.argb(255, 25, 111, 61));
                    lds2.setCircleRadius(6f);
                }
                // CombinedData holds one data object per kind, so the two pressure lines and the
                // pulse scatter set are set separately and drawn together.
                LineData lineData = new LineData(lds1, lds2);
                combinedData.setData(lineData);
                ScatterData linesc = new ScatterData(lds3);
                combinedData.setData(linesc);

                // Each axis formatter here rounds to one decimal before the unit is attached, e.g.
                // 120.46 becomes Math.round(1204.6) = 1205, then 120.5, labelled with mmHg.
                chart.getAxisRight().setValueFormatter(new ValueFormatter() {
                    public String getFormattedValue(float value) {
                        float dval = Math.round(value * 10.0F) / 10.0F;
                        return String.valueOf(dval);
                    }

                    public String getAxisLabel(float value, AxisBase axis) {
                        StringBuilder builder = new StringBuilder();
                        return LabelFormatUtils.formatWithUnit(this.getFormattedValue(value), "mmHg", builder);
                    }
                });
                chart.getAxisRight().setDrawLabels(false);
                // The right axis is fixed at 30 to 40 and the left axis starts at 20 with its top
                // set by the data; labels on both are hidden.
                chart.getAxisRight().setAxisMinimum(30);
                chart.getAxisRight().setAxisMaximum(40);
                chart.getAxisLeft().setValueFormatter(new ValueFormatter() {
                    public String getFormattedValue(float value) {
                        float dval = Math.round(value * 10.0F) / 10.0F;
                        return String.valueOf(dval);
                    }

                    public String getAxisLabel(float value, AxisBase axis) {
                        StringBuilder builder = new StringBuilder();
                        return LabelFormatUtils.formatWithUnit(this.getFormattedValue(value), "bpm", builder);
                    }
                });
                chart.getAxisLeft().setDrawLabels(false);
                chart.getAxisLeft().setAxisMinimum(20);
                chart.getAxisLeft().resetAxisMaximum();
            } else if ("BPM".equalsIgnoreCase(pbType)) {
                LineDataSet lds_bpm = new LineDataSet(new ArrayList<Entry>(), "脈搏");
                lds_bpm.setColor(Color.GREEN);
                lds_bpm.setMode(LineDataSet.Mode.LINEAR);
                lds_bpm.setLineWidth(1.5f);
                lds_bpm.setCircleColor(Color.GREEN);
                lds_bpm.setCircleRadius(6f);
                lds_bpm.setDrawCircles(false);
                lds_bpm.setDrawValues(false);
                int sets = 0;
                // Pulse uses only slot 0 of each value array, and no second list is merged.
                TreeMap<String, float[]> remaindData = this.remindData(this.vitoParcelables, null);
                for (String mapKey : remaindData.keySet()) {
                    float[] tempx = remaindData.get(mapKey);
                    xLineStringLabels.add(mapKey.length() > 10 ? mapKey.substring(11) : mapKey);
                    lds_bpm.addEntry(new Entry(sets, tempx[0]));
                    sets++;
                }
                if (sets <= 3) {
                    lds_bpm.setDrawCircles(true);
                    lds_bpm.setCircleColor(Color.GREEN);
                    lds_bpm.setCircleRadius(6f);
                }
                LineData sslds = new LineData(lds_bpm);
                combinedData.setData(sslds);
                chart.getAxisLeft().setValueFormatter(new ValueFormatter() {
                    public String getFormattedValue(float value) {
                        float dval = Math.round(value * 10.0F) / 10.0F;
                        return String.valueOf(dval);
                    }

                    public String getAxisLabel(float value, AxisBase axis) {
                        StringBuilder builder = new StringBuilder();
                        return LabelFormatUtils.formatWithUnit(this.getFormattedValue(value), "bpm", builder);
                    }
                });
                chart.getAxisLeft().setDrawLabels(false);
                chart.getAxisLeft().setAxisMinimum(20);
                chart.getAxisLeft().resetAxisMaximum();
            } else if ("HWS".equalsIgnoreCase(pbType)) {
                LineDataSet lds_hgt = new LineDataSet(new ArrayList<Entry>(), "身高");
                lds_hgt.setColor(Color.argb(255, 160, 64, 0));
                lds_hgt.setMode(LineDataSet.Mode.LINEAR);
                lds_hgt.setLineWidth(1.5f);
                lds_hgt.setCircleColor(Color.argb(255, 160, 64, 0));
                lds_hgt.setCircleRadius(6f);
                lds_hgt.setDrawCircles(false);
                lds_hgt.setDrawValues(false);
                // Height is drawn as a line from slot 0 and weight as scatter points from slot 1
                // of each value array.
                ScatterDataSet lds_wgt = new ScatterDataSet(new ArrayList<Entry>(), "體重");
                lds_wgt.setColor(Color.argb(255, 163, 228, 215));
                int sets = 0;
                TreeMap<String, float[]> remaindData = this.remindData(this.vitoParcelables, null);
                for (String mapKey : remaindData.keySet()) {
                    float[] tempx = remaindData.get(mapKey);
                    xLineStringLabels.add(mapKey.length() > 10 ? mapKey.substring(11) : mapKey);
                    lds_hgt.addEntry(new Entry(sets, tempx[0]));
                    lds_wgt.addEntry(new Entry(sets, tempx[1]));
                    sets++;
                }
                if (sets <= 3) {
                    lds_hgt.setDrawCircles(true);
                    lds_hgt.setCircleColor(Color.argb(255, 160, 64, 0));
                    lds_hgt.setCircleRadius(6f);
                }
                LineData sslds = new LineData(lds_hgt);
                combinedData.setData(sslds);
                ScatterData linesc = new ScatterData(lds_wgt);
                combinedData.setData(linesc);//設定點
                chart.getAxisRight().setValueFormatter(new ValueFormatter() {
                    public String getFormattedValue(float value) {
                        float dval = Math.round(value * 10.0F) / 10.0F;
                        return String.valueOf(dval);
                    }

                    public String getAxisLabel(float value, AxisBase axis) {
                        StringBuilder builder = new StringBuilder();
                        return LabelFormatUtils.formatWithUnit(this.getFormattedValue(value), "cm", builder);
                    }
                });
                chart.getAxisRight().setDrawLabels(false);
                // The right axis is fixed at 20 to 100 and the left axis starts at 20 with its top
                // set by the data; labels on both are hidden.
                chart.getAxisRight().setAxisMinimum(20);
                chart.getAxisRight().setAxisMaximum(100);
                chart.getAxisLeft().setValueFormatter(new ValueFormatter() {
                    public String getFormattedValue(float value) {
                        float dval = Math.round(value * 10.0F) / 10.0F;
                        return String.valueOf(dval);
                    }

                    public String getAxisLabel(float value, AxisBase axis) {
                        StringBuilder builder = new StringBuilder();
                        return LabelFormatUtils.formatWithUnit(this.getFormattedValue(value), "Kg", builder);
                    }
                });
                chart.getAxisLeft().setDrawLabels(false);
                chart.getAxisLeft().setAxisMinimum(20);
                chart.getAxisLeft().resetAxisMaximum();
            } else if ("TMP".equalsIgnoreCase(pbType)) {
                LineDataSet lds_tmp = new LineDataSet(new ArrayList<Entry>(), "體溫");
                lds_tmp.setColor(Color.argb(255, 255, 0, 255));
                lds_tmp.setMode(LineDataSet.Mode.LINEAR);
                lds_tmp.setLineWidth(3f);
                lds_tmp.setCircleColor(Color.argb(255, 255, 0, 255));
                lds_tmp.setCircleRadius(6f);
                lds_tmp.setDrawCircles(false);
                lds_tmp.setDrawValues(false);
                int sets = 0;
                TreeMap<String, float[]> remaindData = this.remindData(this.vitoParcelables, null);
                for (String mapKey : remaindData.keySet()) {
                    float[] tempx = remaindData.get(mapKey);
                    xLineStringLabels.add(mapKey.length() > 10 ? mapKey.substring(11) : mapKey);
                    lds_tmp.addEntry(new Entry(sets, tempx[0]));
                    sets++;
                }
                if (sets <= 3) {
                    lds_tmp.setDrawCircles(true);
                    lds_tmp.setCircleColor(Color.argb(255, 255, 0, 255));
                    lds_tmp.setCircleRadius(6f);
                }
                LineData sslds = new LineData(lds_tmp);
                combinedData.setData(sslds);
                chart.getAxisRight().setEnabled(false);//右侧Y轴不显示
                // Temperature uses only the left axis, whose formatter adds ℃; no minimum or
                // maximum is set for it in this branch.
                chart.getAxisLeft().setValueFormatter(new ValueFormatter() {
                    public String getFormattedValue(float value) {
                        float dval = Math.round(value * 10.0F) / 10.0F;
                        return String.valueOf(dval);
                    }

                    public String getAxisLabel(float value, AxisBase axis) {
                        StringBuilder builder = new StringBuilder();
                        return LabelFormatUtils.formatWithUnit(this.getFormattedValue(value), "℃", builder);
                    }
                });
            }
        }
        // Data and labels are applied after all branches, so every path, including the empty one,
        // ends with a redraw.
        chart.setData(combinedData);
        // The formatter maps each x index to the label at that position, so label order and entry
        // order must stay in step.
        chart.getXAxis().setValueFormatter(new IndexAxisValueFormatter(xLineStringLabels));
        chart.invalidate();
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes the same five keys that onCreate reads first, so a recreated fragment does not
        // depend on its arguments.
        super.onSaveInstanceState(outState);
        if(outState!=null) {
            outState.putString("hospital", this.hospital);
            outState.putParcelable("oauthParcelable", this.oauthParcelable);
            outState.putParcelableArrayList("outAccountInfoParcelables", this.outAccountInfoParcelables);
            outState.putParcelableArrayList("chartRawData", this.vitoParcelables);
            outState.putParcelableArrayList("chartRawData2", this.bpmParcelables);
        }
    }
}
