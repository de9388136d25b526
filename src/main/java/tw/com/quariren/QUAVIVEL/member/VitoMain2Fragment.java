/*
 * Shows a member's vital-sign readings as three small charts, each with a text summary: height and
 * weight, blood pressure with pulse, and temperature. Readings come from the server's /users/vito
 * response through refullDataMap into dataMap, a map from the series codes BPP, BPM, HWS and TMP
 * to record lists. onCreate turns dataMap into MPAndroidChart data sets and x-axis label lists
 * held in fields. onCreateView binds those fields to the charts and summary TextViews, and its
 * swipe-to-refresh listener reruns both steps. dataMap survives recreation through
 * onSaveInstanceState, and each card opens VitoChartViewFragment with the matching raw lists.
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

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.mikephil.charting.charts.CombinedChart;

import gov.quavivel.util.OauthHelper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.quariren.QUAVIVEL.R;
import tw.com.quariren.QUAVIVEL.oauth.OAuthParcelable;
import tw.com.quariren.QUAVIVEL.om.BilParcelable;
import tw.com.quariren.QUAVIVEL.om.VitoParcelable;
import tw.com.quariren.QUAVIVEL.rx.service.WebAsyncExecutor;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.CombinedData;
import unnamed.LabelFormatUtils;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.data.ScatterDataSet;

public class VitoMain2Fragment extends Fragment {
    /**
     * Read from the arguments or the saved state. Its token type and access token authorize
     * webExecutor, and it is passed on to every detail fragment a card opens.
     */
    private OAuthParcelable oauthParcelable;
    /**
     * onCreate falls back to this value whenever the bundle gives null or an empty string, so
     * detail fragments always receive a non-empty hospital.
     */
    private String hospital = "quavivel";
    /**
     * Created and authorized in onCreate, used by refullDataMap for the server call, and closed in
     * onDestroy. It lives as long as the fragment, not its view.
     */
    private WebAsyncExecutor webExecutor;
    /**
     * Carried through the arguments and the saved state under the key outAccountInfoParcelables.
     */
    private ArrayList<BilParcelable> outAccountInfoParcelables;
    /**
     * Main-looper handler built at the end of onCreate. Only message code 4 is handled; it shows
     * an alert.
     */
    private Handler handler;
    /**
     * Series built from dataMap. dataSetHs and dataSetWs feed chart1, the two pressure lines plus
     * dataSetBpms feed chart2, and dataSetTmps feeds chart3. They stay null until onCreate builds
     * them, and every chart binding checks for null first.
     */
    private LineDataSet dataSetHs;
    private ScatterDataSet dataSetWs;
    private LineDataSet dataSetBpp1s;
    private LineDataSet dataSetBpp2s;
    private ScatterDataSet dataSetBpms;
    private LineDataSet dataSetTmps;
    /**
     * Each label list shares its index with the entries of its data sets, so label i names x
     * position i. A label is an HH:mm time for a reading taken today, or a full day for an older
     * one.
     */
    private ArrayList<String> labelHWs;
    private ArrayList<String> labelBpps;
    private ArrayList<String> labelBpms;
    private ArrayList<String> labelTmps;
    /**
     * Assigned in onCreateView. The refresh listener writes through these fields, which is
     * possible because it can only fire after onCreateView has returned.
     */
    private CombinedChart chart1;
    private CombinedChart chart2;
    private CombinedChart chart3;
    private TextView labelViewHeightFitMainTitle11a;
    private TextView labelViewHeightFitMainTitle12a;
    private TextView labelViewHeightFitMainTitle1b;
    private TextView labelViewHeightFitMainTitle2a;
    private TextView labelViewHeightFitMainTitleBpma;
    private TextView labelViewHeightFitMainTitle2b;
    private TextView labelViewHeightFitMainTitle3a;
    private TextView labelViewHeightFitMainTitle3b;
    private SwipeRefreshLayout refreshLayout;
    /**
     * By the JSON fields read into them: BPP holds systolic/diastolic records, BPM heart rate, HWS
     * height and weight, and TMP temperature. The map starts empty, so a fresh onCreate triggers a
     * load. After a restore it holds all four keys, even if a restored list is null.
     */
    private HashMap<String,ArrayList<VitoParcelable>> dataMap = new HashMap<>();

    // Reloads all vital sign records from the server into dataMap
    private void refullDataMap() {
        // Uses the same pattern and fixed GMT+8 zone as the key formatter in onCreate. A parsed
        // VITOTIME therefore formats back to the same text whatever zone the device uses.
        final DateFormat dateFormatYMdHm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dateFormatYMdHm.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        // All four keys are reset to fresh empty lists before the request. A null or empty
        // response, or a JSONException, then leaves empty or partly filled lists rather than stale
        // ones, and dataMap.size() is 4 after every call.
        this.dataMap.put("BPP", new ArrayList());
        this.dataMap.put("BPM", new ArrayList());
        this.dataMap.put("HWS", new ArrayList());
        this.dataMap.put("TMP", new ArrayList());

        JSONObject jsonObject;
        // Posts with a null body to the OAuth host's /users/vito path, using the credentials
        // already set on the executor. The returned text is parsed right away, so the method
        // depends on post returning the full response body.
        String wsres = this.webExecutor.post(OauthHelper.oauth2host() + "/users/vito", null);
        if(wsres != null && wsres.length() > 0)
        {
            try {
                // All four series come from the VITOS object. A missing key or field throws
                // JSONException, which ends parsing for every later record and series.
                jsonObject = (new JSONObject(wsres)).getJSONObject("VITOS");
                // Walks the array from the last element to the first, so each list holds records
                // in the reverse of the server's order. The chart builders mostly re-sort by key;
                // TMP is charted in this list order.
                for(int i = jsonObject.getJSONArray("BPP").length()-1 ; i >= 0 ; i --)
                {
                    Date dateFormated;
                    try {
                        // VITOTIME must match yyyy-MM-dd HH:mm:ss. A value that fails to parse is
                        // replaced by the current time, so that reading lands under a minute key
                        // for today in the charts.
                        dateFormated = dateFormatYMdHm.parse(jsonObject.getJSONArray("BPP").getJSONObject(i).getString("VITOTIME"));
                    } catch (ParseException pe) {
                        dateFormated = new Date();
                    }
                    // The value array keeps systolic at index 0 and diastolic at index 1; the only
                    // unit stored is DIASTOLICUNIT.
                    this.dataMap.get("BPP").add(new VitoParcelable(
                            jsonObject.getJSONArray("BPP").getJSONObject(i).getString("HISID"),
                            jsonObject.getJSONArray("BPP").getJSONObject(i).getString("IDNO"),
                            jsonObject.getJSONArray("BPP").getJSONObject(i).getString("CASENO"),
                            jsonObject.getJSONArray("BPP").getJSONObject(i).getString("PBVSEQNO"),
                            jsonObject.getJSONArray("BPP").getJSONObject(i).getString("PBTYPE"),
                            new float[]{(float)jsonObject.getJSONArray("BPP").getJSONObject(i).getDouble("SYSTOLIC"),
                                    (float)jsonObject.getJSONArray("BPP").getJSONObject(i).getDouble("DIASTOLIC")},
                            new String[]{jsonObject.getJSONArray("BPP").getJSONObject(i).getString("DIASTOLICUNIT")},
                            dateFormated));
                }
                // Pulse records carry a single value, HEARTRATE, with its UNIT.
                for(int i = jsonObject.getJSONArray("BPM").length()-1 ; i >= 0 ; i --)
                {
                    Date dateFormated;
                    try {
                        dateFormated = dateFormatYMdHm.parse(jsonObject.getJSONArray("BPM").getJSONObject(i).getString("VITOTIME"));
                    } catch (ParseException pe) {
                        dateFormated = new Date();
                    }
                    this.dataMap.get("BPM").add(new VitoParcelable(
                            jsonObject.getJSONArray("BPM").getJSONObject(i).getString("HISID"),
                            jsonObject.getJSONArray("BPM").getJSONObject(i).getString("IDNO"),
                            jsonObject.getJSONArray("BPM").getJSONObject(i).getString("CASENO"),
                            jsonObject.getJSONArray("BPM").getJSONObject(i).getString("PBVSEQNO"),
                            jsonObject.getJSONArray("BPM").getJSONObject(i).getString("PBTYPE"),
                            new float[]{(float)jsonObject.getJSONArray("BPM").getJSONObject(i).getDouble("HEARTRATE")},
                            new String[]{jsonObject.getJSONArray("BPM").getJSONObject(i).getString("UNIT")},
                            dateFormated));
                }
                // Height/weight records keep values and units in matching order: index 0 is
                // height, index 1 is weight. The summary and chart code read them by those
                // positions.
                for(int i = jsonObject.getJSONArray("HWS").length()-1 ; i >= 0 ; i --)
                {
                    Date dateFormated;
                    try {
                        dateFormated = dateFormatYMdHm.parse(jsonObject.getJSONArray("HWS").getJSONObject(i).getString("VITOTIME"));
                    } catch (ParseException pe) {
                        dateFormated = new Date();
                    }
                    this.dataMap.get("HWS").add(new VitoParcelable(
                            jsonObject.getJSONArray("HWS").getJSONObject(i).getString("HISID"),
                            jsonObject.getJSONArray("HWS").getJSONObject(i).getString("IDNO"),
                            jsonObject.getJSONArray("HWS").getJSONObject(i).getString("CASENO"),
                            jsonObject.getJSONArray("HWS").getJSONObject(i).getString("PBVSEQNO"),
                            jsonObject.getJSONArray("HWS").getJSONObject(i).getString("PBTYPE"),
                            new float[]{(float)jsonObject.getJSONArray("HWS").getJSONObject(i).getDouble("HEIGHT"),
                                    (float)jsonObject.getJSONArray("HWS").getJSONObject(i).getDouble("WEIGHT")},
                            new String[]{jsonObject.getJSONArray("HWS").getJSONObject(i).getString("HEIGHTUNIT"),
                                    jsonObject.getJSONArray("HWS").getJSONObject(i).getString("WEIGHTUNIT")},
                            dateFormated));
                }
                // Temperature records carry one value, TEMPERATURE, with its UNIT.
                for(int i = jsonObject.getJSONArray("TMP").length()-1 ; i >= 0 ; i --)
                {
                    Date dateFormated;
                    try {
                        dateFormated = dateFormatYMdHm.parse(jsonObject.getJSONArray("TMP").getJSONObject(i).getString("VITOTIME"));
                    } catch (ParseException pe) {
                        dateFormated = new Date();
                    }
                    this.dataMap.get("TMP").add(new VitoParcelable(
                            jsonObject.getJSONArray("TMP").getJSONObject(i).getString("HISID"),
                            jsonObject.getJSONArray("TMP").getJSONObject(i).getString("IDNO"),
                            jsonObject.getJSONArray("TMP").getJSONObject(i).getString("CASENO"),
                            jsonObject.getJSONArray("TMP").getJSONObject(i).getString("PBVSEQNO"),
                            jsonObject.getJSONArray("TMP").getJSONObject(i).getString("PBTYPE"),
                            new float[]{(float)jsonObject.getJSONArray("TMP").getJSONObject(i).getDouble("TEMPERATURE")},
                            new String[]{jsonObject.getJSONArray("TMP").getJSONObject(i).getString("UNIT")},
                            dateFormated));
                }
            } catch (JSONException e) {
                // The error is only logged. Lists filled before the failing record keep their
                // contents, and the rest stay empty.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation, the state written by onSaveInstanceState is read back under the same
        // keys, including the four raw lists, so no network call is made. A fresh instance reads
        // its inputs from getArguments(), which must be set before the fragment is created or this
        // branch throws.
        if(savedInstanceState != null) {
            this.hospital = savedInstanceState.getString("hospital");
            this.oauthParcelable = savedInstanceState.getParcelable("oauthParcelable");
            this.outAccountInfoParcelables = savedInstanceState.getParcelableArrayList("outAccountInfoParcelables");
            if(this.dataMap == null)    this.dataMap = new HashMap<>();
            // Putting all four keys makes size() equal 4 even when a list comes back null, so the
            // reload below is skipped. The per-series null checks further down then leave that
            // chart empty.
            this.dataMap.put("BPP", savedInstanceState.getParcelableArrayList("chartRawDataBPP"));
            this.dataMap.put("BPM", savedInstanceState.getParcelableArrayList("chartRawDataBPM"));
            this.dataMap.put("HWS", savedInstanceState.getParcelableArrayList("chartRawDataHWS"));
            this.dataMap.put("TMP", savedInstanceState.getParcelableArrayList("chartRawDataTMP"));
        } else {
            Bundle bundleArgs = getArguments();
            this.hospital = bundleArgs.getString("hospital");
            this.oauthParcelable = bundleArgs.getParcelable("oauthParcelable");
            this.outAccountInfoParcelables = bundleArgs.getParcelableArrayList("outAccountInfoParcelables");
        }
        if(this.hospital == null || this.hospital.length() <= 0) {
            this.hospital = "quavivel";
        }
        // Two formatters, both in GMT+8. The full one turns reading times back into the server's
        // text form, and the day one yields dateToday. A key becomes a minute key only when its
        // text starts with that day.
        DateFormat dateFormatYMdHm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dateFormatYMdHm.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        DateFormat dateFormatYMd = new SimpleDateFormat("yyyy-MM-dd");
        dateFormatYMd.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        webExecutor = new WebAsyncExecutor();
        // The executor must carry the token type and access token before refullDataMap posts.
        // oauthParcelable must therefore be non-null by this point.
        webExecutor.authenticator(oauthParcelable.getTokenType(),oauthParcelable.getAccessToken());
        // Only a fresh instance, whose dataMap is still the empty field initializer, loads from
        // the server here.
        if(this.dataMap == null || this.dataMap.size() <= 0) {
            refullDataMap();
        }
        if(this.dataMap != null && this.dataMap.size() > 0) {
            // Records from today are keyed by minute, older records by day
            String dateToday = dateFormatYMd.format(new Date());
            // The TreeMap keeps keys in string order. Because the keys are zero-padded date or
            // date-time text, that order is chronological, and older days' day keys sort before
            // today's minute keys.
            TreeMap<String,float[]> chartMap = new TreeMap<>();
            chartMap.clear();
            labelBpps = new ArrayList<>();
            labelBpms = new ArrayList<>();
            // Two line series on shared x positions, systolic and diastolic. Circles and value
            // labels start hidden; circles are turned on below only for short series.
            dataSetBpp1s = new LineDataSet(new ArrayList<Entry>(), "收縮壓");
            dataSetBpp2s = new LineDataSet(new ArrayList<Entry>(), "舒張壓");
            dataSetBpp1s.setMode(LineDataSet.Mode.LINEAR);
            dataSetBpp1s.setColor(getResources().getColor(R.color.red));
            dataSetBpp1s.setLineWidth(3f);
            dataSetBpp1s.setCircleColor(Color.RED);
            dataSetBpp1s.setCircleRadius(6f);
            dataSetBpp1s.setDrawCircles(false);
            dataSetBpp1s.setDrawValues(false);
            dataSetBpp2s.setMode(LineDataSet.Mode.LINEAR);
            dataSetBpp2s.setColor(Color.argb(255, 25, 111, 61));
            dataSetBpp2s.setLineWidth(3f);                                                                 //线宽
            dataSetBpp2s.setCircleColor(Color.argb(255, 25, 111, 61));
            dataSetBpp2s.setCircleRadius(6f);                                                               //显示的圆形大小
            dataSetBpp2s.setDrawCircles(false);
            dataSetBpp2s.setDrawValues(false);
            // Pulse is a scatter series with value labels, placed on the same x positions as the
            // pressure lines.
            dataSetBpms = new ScatterDataSet(new ArrayList<Entry>(), "脈搏");
            dataSetBpms.setColor(Color.argb(255, 133, 193, 233));
            dataSetBpms.setDrawValues(true);
            // Blood-pressure points are built only when both the pressure list and the pulse list
            // are non-empty. Otherwise chartMap stays empty and chart2 gets three empty series.
            if (this.dataMap.get("BPP") != null && this.dataMap.get("BPP").size() > 0 && this.dataMap.get("BPM") != null && this.dataMap.get("BPM").size() > 0) {
                for (int i = 0; i < this.dataMap.get("BPP").size(); i++) {
                    if(this.dataMap.get("BPP").get(i) != null) {
                        // Example: a reading taken today at 09:30:45 formats to the day text plus
                        // " 09:30:45". It starts with dateToday, so it is cut to 16 characters,
                        // ending in " 09:30". A reading from an earlier day is cut at the space,
                        // leaving its 10-character day. Readings that share a key overwrite each
                        // other, so the last one in list order wins; after the reversal in
                        // refullDataMap, that is the one earliest in the server array.
                        String keyDate = dateFormatYMdHm.format(this.dataMap.get("BPP").get(i).getVitoDateTime());
                        keyDate = (keyDate != null && keyDate.startsWith(dateToday) ? keyDate.substring(0,16) : keyDate.split(" ")[0]);
                        // Slot 2 holds the pulse. It stays 0 until a BPM record with the same key
                        // fills it.
                        chartMap.put(keyDate, new float[]{this.dataMap.get("BPP").get(i).getValue()[0], this.dataMap.get("BPP").get(i).getValue()[1], 0f});
                    }
                }
                for(int i = 0; i < this.dataMap.get("BPM").size() ; i ++) {
                    if(this.dataMap.get("BPM").get(i) != null) {
                        String keyDate = dateFormatYMdHm.format(this.dataMap.get("BPM").get(i).getVitoDateTime());
                        keyDate = (keyDate != null && keyDate.startsWith(dateToday) ? keyDate.substring(0,16) : keyDate.split(" ")[0]);
                        // A pulse reading joins the pressure point that has the same key. An
                        // unmatched one gets its own point only if its key holds a colon, meaning
                        // it was taken today, and both its pressures are 0. Unmatched pulse
                        // readings from earlier days are dropped.
                        if (chartMap.containsKey(keyDate)) {
                            chartMap.get(keyDate)[2] = this.dataMap.get("BPM").get(i).getValue()[0];
                        } else {
                            if (keyDate.indexOf(":") > 0) {
                                chartMap.put(keyDate, new float[]{0f, 0f, this.dataMap.get("BPM").get(i).getValue()[0]});
                            }
                        }
                    }
                }
            }
            // Turns the sorted keys into consecutive x positions 0, 1, 2, so entry i of every
            // series and label i name the same key. Example: two older days plus one reading from
            // today give x values 0, 1, 2 with labels day, day, HH:mm.
            int index = 0;
            for (String keyDate : chartMap.keySet()) {
                // Keys longer than 10 characters are today's minute keys. substring(11) drops the
                // day and the space, leaving HH:mm.
                labelBpps.add((keyDate.length() > 10 ? keyDate.substring(11) : keyDate));
                dataSetBpp1s.addEntry(new Entry(index, chartMap.get(keyDate)[0]));
                dataSetBpp2s.addEntry(new Entry(index, chartMap.get(keyDate)[1]));
                dataSetBpms.addEntry(new Entry(index, chartMap.get(keyDate)[2]));
                index++;
            }
            // With three or fewer points the lines are hard to read, so circles mark each point. A
            // single point has no segment and would otherwise draw nothing visible.
            if(index <= 3) {
                dataSetBpp1s.setDrawCircles(true);
                dataSetBpp1s.setCircleColor(Color.RED);
                dataSetBpp1s.setCircleRadius(6f);                                                               //显示的圆形大小
                dataSetBpp2s.setDrawCircles(true);
                dataSetBpp2s.setCircleColor(Color.argb(255, 25, 111, 61));
                dataSetBpp2s.setCircleRadius(6f);                                                               //显示的圆形大小
            }
            // The map is reused for height and weight, so it is cleared first. Leftover pressure
            // keys would otherwise add points to chart1.
            chartMap.clear();
            labelHWs = new ArrayList<>();
            dataSetHs = new LineDataSet(new ArrayList<Entry>(), "身高");
            dataSetHs.setMode(LineDataSet.Mode.LINEAR);
            dataSetHs.setColor(Color.argb(255, 160, 64, 0));
            dataSetHs.setLineWidth(3f);                                                                 //线宽
            dataSetHs.setCircleColor(Color.argb(255, 160, 64, 0));
            dataSetHs.setCircleRadius(6f);                                                               //显示的圆形大小
            dataSetHs.setDrawCircles(false);
            dataSetHs.setDrawValues(false);
            // Weight is a scatter series with value labels, sharing the height line's x positions.
            dataSetWs = new ScatterDataSet(new ArrayList<Entry>(), "體重");
            dataSetWs.setColor(Color.argb(255, 163, 228, 215));
            dataSetWs.setDrawValues(true);
            // Unlike blood pressure, these points need only the HWS list. Each key stores {height,
            // weight}, and a later record with the same key replaces an earlier one.
            if(this.dataMap.get("HWS") != null && this.dataMap.get("HWS").size() > 0) {
                for(int i = 0; i < this.dataMap.get("HWS").size() ; i ++) {
                    if(this.dataMap.get("HWS").get(i) != null) {
                        String keyDate = dateFormatYMdHm.format(this.dataMap.get("HWS").get(i).getVitoDateTime());
                        chartMap.put((keyDate != null && keyDate.startsWith(dateToday) ? keyDate.substring(0,16) : keyDate.split(" ")[0]), new float[]{this.dataMap.get("HWS").get(i).getValue()[0], this.dataMap.get("HWS").get(i).getValue()[1]});
                    }
                }
            }
            // Numbered like the pressure points: one entry per sorted key in both series, so their
            // indexes match labelHWs.
            index = 0;
            for(String keyDate : chartMap.keySet()) {
                labelHWs.add((keyDate.length() > 10 ? keyDate.substring(11) : keyDate));
                dataSetHs.addEntry(new Entry(index, chartMap.get(keyDate)[0]));
                dataSetWs.addEntry(new Entry(index, chartMap.get(keyDate)[1]));
                index ++;
            }
            if(index <= 3) {
                dataSetHs.setDrawCircles(true);
                dataSetHs.setCircleColor(Color.argb(255, 160, 64, 0));
                dataSetHs.setCircleRadius(6f);                                                               //显示的圆形大小
            }
            chartMap.clear();
            labelTmps = new ArrayList<>();
            dataSetTmps = new LineDataSet(new ArrayList<Entry>(), "體溫");
            dataSetTmps.setMode(LineDataSet.Mode.LINEAR);
            dataSetTmps.setColor(Color.argb(255, 255, 0, 255));
            dataSetTmps.setLineWidth(3f);                                                                 //线宽
            dataSetTmps.setCircleColor(Color.argb(255, 255, 0, 255));
            dataSetTmps.setCircleRadius(6f);                                                               //显示的圆形大小
            dataSetTmps.setDrawCircles(false);
            dataSetTmps.setDrawValues(false);
            if(this.dataMap.get("TMP") != null && this.dataMap.get("TMP").size() > 0) {
                // Temperature entries take their x from the position i in the TMP list rather than
                // from the sorted key order. Labels are appended in the same loop, so chart3 runs
                // in list order, the reverse of the server's order.
                for(int i = 0 ; i < this.dataMap.get("TMP").size() ; i ++) {
                    if(this.dataMap.get("TMP").get(i) != null) {
                        String keyDate = dateFormatYMdHm.format(this.dataMap.get("TMP").get(i).getVitoDateTime());
                        keyDate = (keyDate != null && keyDate.startsWith(dateToday) ? keyDate.substring(0,16) : keyDate.split(" ")[0]);
                        chartMap.put(keyDate, new float[]{this.dataMap.get("TMP").get(i).getValue()[0]});
                        labelTmps.add((keyDate.length() > 10 ? keyDate.substring(11) : keyDate));
                        dataSetTmps.addEntry(new Entry(i, this.dataMap.get("TMP").get(i).getValue()[0]));
                    }
                }
                // Here the circle rule counts the TMP list size rather than the number of sorted
                // keys.
                if(this.dataMap.get("TMP").size() <= 3) {
                    dataSetTmps.setDrawCircles(true);
                    dataSetTmps.setCircleColor(Color.argb(255,255,0,255));
                    dataSetTmps.setCircleRadius(6f);                                                               //显示的圆形大小
                }
            }
        }

        // Message code 4 builds an alert from the bundle's "code" and "msg" strings, each
        // defaulting to empty. The handler runs on the main looper, so the dialog is created on
        // the UI thread whichever thread sends the message.
        this.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Dialog dialog;
                Bundle b = msg.getData();
                switch(msg.what) {
                    case 4:
                        dialog =    (new AlertDialog.Builder(getContext())).
                                setTitle("繳費異常" + b.getString("code","")).
                                setMessage(b.getString("msg","")).
                                setIcon(android.R.drawable.ic_dialog_alert).
                                setPositiveButton("確定",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        }).create();
                        // A touch outside the dialog does not close it. It closes through its
                        // button, or through Back, since the builder leaves it cancelable.
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                        break;
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout holding three charts, three cards and the summary TextViews. The
        // charts are then bound to the data sets onCreate already built; when returning from the
        // back stack onCreate does not run again, so the data sets kept in the fields are reused.
        View view = inflater.inflate(R.layout.fragment_vito_main2, container, false);

        /*START OF REFRESH LAYOUT **/
        this.refreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.refreshLayout);
        // Pull-to-refresh reloads dataMap from the server and rebuilds every data set and label
        // list with the same rules as onCreate. It then rebinds all three charts and summaries.
        // Chart and TextView fields it writes are assigned further down this method, which works
        // because the listener only runs after onCreateView returns.
        this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                final DateFormat dateFormatYMdHm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                dateFormatYMdHm.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                DateFormat dateFormatYMd = new SimpleDateFormat("yyyy-MM-dd");
                dateFormatYMd.setTimeZone(TimeZone.getTimeZone("GMT+8"));

                // Today's day is computed again on every refresh. Once the GMT+8 day changes,
                // yesterday's readings move from minute keys to a day key.
                String dateToday = dateFormatYMd.format(new Date());
                // After this call dataMap always holds four lists, so the block below always runs;
                // empty lists just give empty series.
                refullDataMap();
                if(dataMap != null && dataMap.size() > 0) {
                    TreeMap<String,float[]> chartMap = new TreeMap<>();
                    chartMap.clear();
                    labelBpps = new ArrayList<>();
                    labelBpms = new ArrayList<>();
                    dataSetBpp1s = new LineDataSet(new ArrayList<Entry>(), "收縮壓");
                    dataSetBpp2s = new LineDataSet(new ArrayList<Entry>(), "舒張壓");
                    dataSetBpp1s.setMode(LineDataSet.Mode.LINEAR);
                    dataSetBpp1s.setColor(getResources().getColor(R.color.red));
                    dataSetBpp1s.setLineWidth(3f);
                    dataSetBpp1s.setCircleColor(Color.RED);
                    dataSetBpp1s.setCircleRadius(6f);
                    dataSetBpp1s.setDrawCircles(false);
                    dataSetBpp1s.setDrawValues(false);
                    dataSetBpp2s.setMode(LineDataSet.Mode.LINEAR);
                    dataSetBpp2s.setColor(Color.argb(255, 25, 111, 61));
                    dataSetBpp2s.setLineWidth(3f);                                                                 //线宽
                    dataSetBpp2s.setCircleColor(Color.argb(255, 25, 111, 61));
                    dataSetBpp2s.setCircleRadius(6f);                                                               //显示的圆形大小
                    dataSetBpp2s.setDrawCircles(false);
                    dataSetBpp2s.setDrawValues(false);
                    dataSetBpms = new ScatterDataSet(new ArrayList<Entry>(), "脈搏");
                    dataSetBpms.setColor(Color.argb(255, 133, 193, 233));
                    dataSetBpms.setDrawValues(true);
                    if (dataMap.get("BPP") != null && dataMap.get("BPP").size() > 0 && dataMap.get("BPM") != null && dataMap.get("BPM").size() > 0) {
                        for (int i = 0; i < dataMap.get("BPP").size(); i++) {
                            if(dataMap.get("BPP").get(i) != null) {
                                String keyDate = dateFormatYMdHm.format(dataMap.get("BPP").get(i).getVitoDateTime());
                                // Keyed as in onCreate: today's readings by minute, older ones by
                                // day, and the last one in list order wins for each key.
                                chartMap.put((keyDate != null && keyDate.startsWith(dateToday) ? keyDate.substring(0,16) : keyDate.split(" ")[0]), new float[]{dataMap.get("BPP").get(i).getValue()[0], dataMap.get("BPP").get(i).getValue()[1], 0f});
                            }
                        }
                        for(int i = 0; i < dataMap.get("BPM").size() ; i ++) {
                            if(dataMap.get("BPM").get(i) != null) {
                                String keyDate = dateFormatYMdHm.format(dataMap.get("BPM").get(i).getVitoDateTime());
                                // Same choice as the conditional expression in onCreate, written
                                // as an if/else.
                                if (keyDate != null && keyDate.startsWith(dateToday)) {
                                    keyDate = keyDate.substring(0,16);
                                } else {
                                    keyDate = keyDate.split(" ")[0];
                                }
                                if (chartMap.containsKey(keyDate)) {
                                    chartMap.get(keyDate)[2] = dataMap.get("BPM").get(i).getValue()[0];
                                } else {
                                    // Earlier-day pulse readings without a matching pressure key
                                    // are dropped. A reading from today gets a point with both
                                    // pressures at 0.
                                    if (keyDate.indexOf(":") > 0) {
                                        chartMap.put(keyDate, new float[]{0f, 0f, dataMap.get("BPM").get(i).getValue()[0]});
                                    }
                                }
                            }
                        }
                    }
                    // x positions follow the sorted key order, one per key, shared by all three
                    // blood-pressure series and labelBpps.
                    int index = 0;
                    for (String keyDate : chartMap.keySet()) {
                        labelBpps.add((keyDate.length() > 10 ? keyDate.substring(11) : keyDate));
                        dataSetBpp1s.addEntry(new Entry(index, chartMap.get(keyDate)[0]));
                        dataSetBpp2s.addEntry(new Entry(index, chartMap.get(keyDate)[1]));
                        dataSetBpms.addEntry(new Entry(index, chartMap.get(keyDate)[2]));
                        index ++;
                    }
                    if (index <= 3) {
                        dataSetBpp1s.setDrawCircles(true);
                        dataSetBpp1s.setCircleColor(Color.RED);
                        dataSetBpp1s.setCircleRadius(6f);                                                               //显示的圆形大小
                        dataSetBpp2s.setDrawCircles(true);
                        dataSetBpp2s.setCircleColor(Color.argb(255, 25, 111, 61));
                        dataSetBpp2s.setCircleRadius(6f);                                                               //显示的圆形大小
                    }
                    chartMap.clear();
                    labelHWs = new ArrayList<>();
                    dataSetHs = new LineDataSet(new ArrayList<Entry>(), "身高");
                    dataSetHs.setMode(LineDataSet.Mode.LINEAR);
                    dataSetHs.setColor(Color.argb(255, 160, 64, 0));
                    dataSetHs.setLineWidth(3f);                                                                 //线宽
                    dataSetHs.setCircleColor(Color.argb(255, 160, 64, 0));
                    dataSetHs.setCircleRadius(6f);                                                               //显示的圆形大小
                    dataSetHs.setDrawCircles(false);
                    dataSetHs.setDrawValues(false);
                    dataSetWs = new ScatterDataSet(new ArrayList<Entry>(), "體重");
                    dataSetWs.setColor(Color.argb(255, 163, 228, 215));
                    dataSetWs.setDrawValues(true);
                    if (dataMap.get("HWS") != null && dataMap.get("HWS").size() > 0) {
                        for (int i = 0; i < dataMap.get("HWS").size(); i++) {
                            if(dataMap.get("HWS").get(i) != null) {
                                String keyDate = dateFormatYMdHm.format(dataMap.get("HWS").get(i).getVitoDateTime());
                                chartMap.put((keyDate != null && keyDate.startsWith(dateToday) ? keyDate.substring(0,16) : keyDate.split(" ")[0]), new float[]{dataMap.get("HWS").get(i).getValue()[0], dataMap.get("HWS").get(i).getValue()[1]});
                            }
                        }
                    }
                    index = 0;
                    for (String keyDate : chartMap.keySet()) {
                        labelHWs.add((keyDate.length() > 10 ? keyDate.substring(11) : keyDate));
                        dataSetHs.addEntry(new Entry(index, chartMap.get(keyDate)[0]));
                        dataSetWs.addEntry(new Entry(index, chartMap.get(keyDate)[1]));
                        index ++;
                    }
                    if(index <= 3) {
                        dataSetHs.setDrawCircles(true);
                        dataSetHs.setCircleColor(Color.argb(255, 160, 64, 0));
                        dataSetHs.setCircleRadius(6f);                                                               //显示的圆形大小
                    }
                    chartMap.clear();
                    labelTmps = new ArrayList<>();
                    dataSetTmps = new LineDataSet(new ArrayList<Entry>(), "體溫");
                    dataSetTmps.setMode(LineDataSet.Mode.LINEAR);
                    dataSetTmps.setColor(Color.argb(255, 255, 0, 255));
                    dataSetTmps.setLineWidth(3f);                                                                 //线宽
                    dataSetTmps.setCircleColor(Color.argb(255, 255, 0, 255));
                    dataSetTmps.setCircleRadius(6f);                                                               //显示的圆形大小
                    dataSetTmps.setDrawCircles(false);
                    dataSetTmps.setDrawValues(false);
                    if (dataMap.get("TMP") != null && dataMap.get("TMP").size() > 0) {
                        for (int i = 0; i < dataMap.get("TMP").size(); i++) {
                            if(dataMap.get("TMP").get(i) != null) {
                                String keyDate = dateFormatYMdHm.format(dataMap.get("TMP").get(i).getVitoDateTime());
                                if (keyDate != null && keyDate.startsWith(dateToday)) {
                                    keyDate = keyDate.substring(0, 16);
                                } else {
                                    keyDate = keyDate.split(" ")[0];
                                }
                                chartMap.put(keyDate, new float[]{dataMap.get("TMP").get(i).getValue()[0]});
                                labelTmps.add((keyDate.length() > 10 ? keyDate.substring(11) : keyDate));
                                // Temperature x follows the list index, as in onCreate.
                                dataSetTmps.addEntry(new Entry(i, dataMap.get("TMP").get(i).getValue()[0]));
                            }
                        }
                        if (dataMap.get("TMP").size() <= 3) {
                            dataSetTmps.setDrawCircles(true);
                            dataSetTmps.setCircleColor(Color.argb(255, 255, 0, 255));
                            dataSetTmps.setCircleRadius(6f);                                                               //显示的圆形大小
                        }
                    }
                }

                // A fresh CombinedData per chart replaces the old series instead of adding to
                // them. Its line part and scatter part are set separately and drawn together.
                CombinedData chartData1 = new CombinedData();
                if(dataSetHs != null) {
                    chartData1.setData(new LineData(new LineDataSet[]{dataSetHs}));
                }
                if(dataSetWs != null) {
                    chartData1.setData(new ScatterData(dataSetWs));
                }
                // The index formatter maps each integer x back to its label, and invalidate makes
                // the chart redraw with the new data.
                chart1.setData(chartData1);
                if(labelHWs != null) {
                    chart1.getXAxis().setValueFormatter(new IndexAxisValueFormatter(labelHWs));
                }
                chart1.invalidate();
                // The summary shows the newest point with a positive height: the loop walks x
                // positions from the end backwards and stops at the first height above 0. Entry i
                // of both series and label i belong to the same key, so the weight and time shown
                // come from that same point.
                if(dataSetHs != null && dataSetWs != null && labelHWs != null) {
                    for(int i = labelHWs.size() -1; i >= 0; i --) {
                        if(dataSetHs.getEntryForIndex(i).getY() > 0f) {
                            labelViewHeightFitMainTitle11a.setText(dataSetHs.getEntryForIndex(i).getY() + " cm");
                            labelViewHeightFitMainTitle12a.setText(dataSetWs.getEntryForIndex(i).getY() + " Kg");
                            // A label with a colon is a time from today, so dateToday is placed
                            // before it; older labels are already full days and get an empty
                            // prefix.
                            labelViewHeightFitMainTitle1b.setText((labelHWs.get(i).indexOf(":") > 0 ? dateToday : "") + "   " + labelHWs.get(i));
                            break;
                        }
                    }
                }

                CombinedData chartData2 = new CombinedData();
                if(dataSetBpp1s != null && dataSetBpp2s != null) {
                    chartData2.setData(new LineData(new LineDataSet[]{dataSetBpp1s, dataSetBpp2s}));
                }
                if(dataSetBpms != null) {
                    chartData2.setData(new ScatterData(dataSetBpms));
                }
                chart2.setData(chartData2);
                if(labelBpps != null) {
                    chart2.getXAxis().setValueFormatter(new IndexAxisValueFormatter(labelBpps));
                }
                chart2.invalidate();
                // Picks the newest point with systolic above 0, which skips pulse-only points from
                // today because those carry 0 for both pressures.
                if(dataSetBpp1s != null && dataSetBpp2s != null && dataSetBpms != null && labelBpps != null) {
                    for(int i = labelBpps.size() -1; i >= 0; i --) {
                        if(dataSetBpp1s.getEntryForIndex(i).getY() > 0f) {
                            labelViewHeightFitMainTitle2a.setText(dataSetBpp1s.getEntryForIndex(i).getY() + "/" + dataSetBpp2s.getEntryForIndex(i).getY() + " mmHg");
                            labelViewHeightFitMainTitleBpma.setText(dataSetBpms.getEntryForIndex(i).getY() + " bpm");
                            // Example: the label "09:30" becomes dateToday, three spaces, then
                            // "09:30"; an older day label is shown after the three spaces alone.
                            labelViewHeightFitMainTitle2b.setText((labelBpps.get(i).indexOf(":") > 0 ? dateToday : "") + "   " + labelBpps.get(i));
                            break;
                        }
                    }
                }

                CombinedData chartData3 = new CombinedData();
                if(dataSetTmps != null) {
                    chartData3.setData(new LineData(new LineDataSet[]{dataSetTmps}));
                }
                chart3.setData(chartData3);
                if(labelTmps != null) {
                    chart3.getXAxis().setValueFormatter(new IndexAxisValueFormatter(labelTmps));
                }
                chart3.invalidate();
                // The temperature summary uses the last list position whose value is above 0.
                if(dataSetTmps != null && labelTmps != null) {
                    for(int i = labelTmps.size() -1; i >= 0; i --) {
                        if(dataSetTmps.getEntryForIndex(i).getY() > 0f) {
                            labelViewHeightFitMainTitle3a.setText(dataSetTmps.getEntryForIndex(i).getY() + " ℃");
                            labelViewHeightFitMainTitle3b.setText((labelTmps.get(i).indexOf(":") > 0 ? dateToday : "") + "   " + labelTmps.get(i));
                            break;
                        }
                    }
                }
                // Stops the refresh spinner once all three charts and summaries are rebound.
                refreshLayout.setRefreshing(false);
            }
        });
        /*END OF REFRESH LAYOUT **/
        view.findViewById(R.id.cardView1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the height/weight detail chart. It passes the raw HWS list rather than the
                // built data sets, together with the token and hospital.
                Bundle bundle = new Bundle();
                bundle.putParcelable("oauthParcelable", oauthParcelable);
                bundle.putString("hospital", hospital);
                bundle.putParcelableArrayList("chartRawData", dataMap.get("HWS"));
                Fragment fragment = new VitoChartViewFragment();
                FragmentManager manager = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                // Adding to the back stack under "Vito" lets Back return here. Replacing the
                // container removes this fragment's view, so onCreateView binds the charts again
                // on return.
                transaction.addToBackStack("Vito");
                transaction.replace(R.id.vito_main_linearLayout, fragment, null);
                transaction.commit();
                // commit only schedules the transaction on the main thread, so arguments set right
                // after it are in place before the new fragment's onCreate reads them.
                fragment.setArguments(bundle);
            }
        });
        view.findViewById(R.id.cardView2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("oauthParcelable", oauthParcelable);
                bundle.putString("hospital", hospital);
                // Blood pressure needs two lists: pressures under chartRawData and pulse readings
                // under chartRawData2.
                bundle.putParcelableArrayList("chartRawData", dataMap.get("BPP"));
                bundle.putParcelableArrayList("chartRawData2", dataMap.get("BPM"));
                Fragment fragment = new VitoChartViewFragment();
                FragmentManager manager = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.addToBackStack("Vito");
                transaction.replace(R.id.vito_main_linearLayout, fragment, null);
                transaction.commit();
                fragment.setArguments(bundle);
            }
        });
        view.findViewById(R.id.cardView3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("oauthParcelable", oauthParcelable);
                bundle.putString("hospital", hospital);
                // Temperature passes a single list, like height/weight.
                bundle.putParcelableArrayList("chartRawData", dataMap.get("TMP"));
                Fragment fragment = new VitoChartViewFragment();
                FragmentManager manager = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.addToBackStack("Vito");
                transaction.replace(R.id.vito_main_linearLayout, fragment, null);
                transaction.commit();
                fragment.setArguments(bundle);
            }
        });

        // The summaries below put this day, computed in GMT+8 like the chart keys, before today's
        // time labels.
        DateFormat dateFormatYMd = new SimpleDateFormat("yyyy-MM-dd");
        dateFormatYMd.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        String dateToday = dateFormatYMd.format(new Date());

        this.chart1 = view.findViewById(R.id.chart1);
        // The minimum height is in pixels and applies to all three charts.
        this.chart1.setMinimumHeight(600);
        this.chart1.getLegend().setEnabled(true);
        this.chart1.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);                    //X轴位置
        this.chart1.getXAxis().setDrawGridLines(false);                                                        //不绘制网格线
        // Axis labels round to one decimal and then add the unit through
        // LabelFormatUtils.formatWithUnit. Example: 172.46 becomes 1724.6, rounds to 1725 and
        // shows as 172.5.
        this.chart1.getAxisRight().setValueFormatter(new ValueFormatter() {
            @Override
            public String getAxisLabel(float v, AxisBase chartAxisBase) {
                return LabelFormatUtils.formatWithUnit(getFormattedValue(v),"cm", new StringBuilder());
            }

            @Override
            public String getFormattedValue(float value) {
                return String.valueOf(Math.round(value * 10 ) / 10f);
            }
        });
        this.chart1.getAxisRight().setDrawGridLines(false);
        // The right axis is fixed to 20–100. The left axis is reset below so its range follows the
        // data on each setData.
        this.chart1.getAxisRight().setAxisMinimum(20f);
        this.chart1.getAxisRight().setAxisMaximum(100f);
        this.chart1.getAxisLeft().setValueFormatter(new ValueFormatter() {
            @Override
            public String getAxisLabel(float v, AxisBase chartAxisBase) {
                return LabelFormatUtils.formatWithUnit(getFormattedValue(v),"Kg", new StringBuilder());
            }

            @Override
            public String getFormattedValue(float value) {
                return String.valueOf(Math.round(value * 10 ) / 10f);
            }
        });
        this.chart1.getAxisLeft().setDrawGridLines(false);
        this.chart1.getAxisLeft().resetAxisMinimum();
        this.chart1.getAxisLeft().resetAxisMaximum();
        this.chart1.getDescription().setEnabled(false);                                                  //不显示描述信息
        this.chart1.setDoubleTapToZoomEnabled(false);
        this.chart1.setClickable(false);
        // With touch turned off, the chart neither zooms nor scrolls and stays a static preview.
        this.chart1.setTouchEnabled(false);

        // The null checks cover data sets that were never built; the chart then gets a
        // CombinedData without that part and draws nothing for it.
        CombinedData chartData1 = new CombinedData();
        if(dataSetHs != null) {
            chartData1.setData(new LineData(new LineDataSet[]{dataSetHs}));
        }
        if(dataSetWs != null) {
            chartData1.setData(new ScatterData(dataSetWs));
        }
        this.chart1.setData(chartData1);
        if(labelHWs != null) {
            this.chart1.getXAxis().setValueFormatter(new IndexAxisValueFormatter(labelHWs));
        }
        this.chart1.invalidate();
        // These TextViews are also the ones the refresh listener writes to.
        this.labelViewHeightFitMainTitle11a = (TextView) view.findViewById(R.id.labelViewHeightFitMainTitle11a);
        this.labelViewHeightFitMainTitle12a = (TextView) view.findViewById(R.id.labelViewHeightFitMainTitle12a);
        this.labelViewHeightFitMainTitle1b = (TextView) view.findViewById(R.id.labelViewHeightFitMainTitle1b);
        if(dataSetHs != null && dataSetWs != null && labelHWs != null) {
            // Same newest-positive-height scan as in the refresh listener.
            for(int i = labelHWs.size() -1; i >= 0; i --) {
                if(dataSetHs.getEntryForIndex(i).getY() > 0f) {
                    labelViewHeightFitMainTitle11a.setText(dataSetHs.getEntryForIndex(i).getY() + " cm");
                    labelViewHeightFitMainTitle12a.setText(dataSetWs.getEntryForIndex(i).getY() + " Kg");
                    labelViewHeightFitMainTitle1b.setText((labelHWs.get(i).indexOf(":") > 0 ? dateToday : "") + "   " + labelHWs.get(i));
                    break;
                }
            }
        }

        this.chart2 = view.findViewById(R.id.chart2);
        this.chart2.setMinimumHeight(600);
        this.chart2.getLegend().setEnabled(true);
        this.chart2.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);                    //X轴位置
        this.chart2.getXAxis().setDrawGridLines(false);                                                        //不绘制网格线
        // chart2 labels its right axis in mmHg with a fixed 30–40 range. Its left axis is labelled
        // in bpm and scaled from the data.
        this.chart2.getAxisRight().setValueFormatter(new ValueFormatter() {
            @Override
            public String getAxisLabel(float v, AxisBase chartAxisBase) {
                return LabelFormatUtils.formatWithUnit(getFormattedValue(v),"mmHg", new StringBuilder());
            }

            @Override
            public String getFormattedValue(float value) {
                return String.valueOf(Math.round(value * 10 ) / 10f);
            }
        });
        this.chart2.getAxisRight().setDrawGridLines(false);
        this.chart2.getAxisRight().setAxisMinimum(30f);
        this.chart2.getAxisRight().setAxisMaximum(40f);
        this.chart2.getAxisLeft().setValueFormatter(new ValueFormatter() {
            @Override
            public String getAxisLabel(float v, AxisBase chartAxisBase) {
                return LabelFormatUtils.formatWithUnit(getFormattedValue(v),"bpm", new StringBuilder());
            }

            @Override
            public String getFormattedValue(float value) {
                return String.valueOf(Math.round(value * 10 ) / 10f);
            }
        });
        this.chart2.getAxisLeft().setDrawGridLines(false);
        this.chart2.getAxisLeft().resetAxisMinimum();
        this.chart2.getAxisLeft().resetAxisMaximum();
        this.chart2.getDescription().setEnabled(false);                                                  //不显示描述信息
        this.chart2.setDoubleTapToZoomEnabled(false);
        this.chart2.setClickable(false);
        this.chart2.setTouchEnabled(false);

        CombinedData chartData2 = new CombinedData();
        if(dataSetBpp1s != null && dataSetBpp2s != null) {
            chartData2.setData(new LineData(new LineDataSet[]{dataSetBpp1s, dataSetBpp2s}));
        }
        if(dataSetBpms != null) {
            chartData2.setData(new ScatterData(dataSetBpms));
        }
        this.chart2.setData(chartData2);
        if(labelBpps != null) {
            this.chart2.getXAxis().setValueFormatter(new IndexAxisValueFormatter(labelBpps));
        }
        this.chart2.invalidate();
        this.labelViewHeightFitMainTitle2a = (TextView) view.findViewById(R.id.labelViewHeightFitMainTitle2a);
        this.labelViewHeightFitMainTitleBpma = (TextView) view.findViewById(R.id.labelViewHeightFitMainTitleBpma);
        this.labelViewHeightFitMainTitle2b = (TextView) view.findViewById(R.id.labelViewHeightFitMainTitle2b);
        // Same scan: the newest point with systolic above 0 supplies the pressure pair, the pulse
        // and the time.
        if(dataSetBpp1s != null && dataSetBpp2s != null && dataSetBpms != null && labelBpps != null) {
            for(int i = labelBpps.size() -1; i >= 0; i --) {
                if(dataSetBpp1s.getEntryForIndex(i).getY() > 0f) {
                    labelViewHeightFitMainTitle2a.setText(dataSetBpp1s.getEntryForIndex(i).getY() + "/" + dataSetBpp2s.getEntryForIndex(i).getY() + " mmHg");
                    labelViewHeightFitMainTitleBpma.setText(dataSetBpms.getEntryForIndex(i).getY() + " bpm");
                    labelViewHeightFitMainTitle2b.setText((labelBpps.get(i).indexOf(":") > 0 ? dateToday : "") + "   " + labelBpps.get(i));
                    break;
                }
            }
        }

        this.chart3 = view.findViewById(R.id.chart3);
        this.chart3.setMinimumHeight(600);
        this.chart3.getLegend().setEnabled(true);
        this.chart3.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);                    //X轴位置
        this.chart3.getXAxis().setDrawGridLines(false);                                                        //不绘制网格线
        // Temperature has a single axis, so the right one is hidden and the left one carries the ℃
        // labels.
        this.chart3.getAxisRight().setEnabled(false);
        this.chart3.getAxisLeft().setValueFormatter(new ValueFormatter() {
            @Override
            public String getAxisLabel(float v, AxisBase chartAxisBase) {
                return LabelFormatUtils.formatWithUnit(getFormattedValue(v),"℃", new StringBuilder());
            }

            @Override
            public String getFormattedValue(float value) {
                // Example: 36.57 times 10 is 365.7, which rounds to 366 and shows as 36.6.
                return String.valueOf(Math.round(value * 10 ) / 10f);
            }
        });
        this.chart3.getDescription().setEnabled(false);                                                  //不显示描述信息
        this.chart3.setDoubleTapToZoomEnabled(false);
        this.chart3.setClickable(false);
        this.chart3.setTouchEnabled(false);

        // Temperature only has a line series, so the CombinedData gets no scatter part.
        CombinedData chartData3 = new CombinedData();
        if(dataSetTmps != null) {
            chartData3.setData(new LineData(new LineDataSet[]{dataSetTmps}));
        }
        this.chart3.setData(chartData3);
        if(labelTmps != null) {
            this.chart3.getXAxis().setValueFormatter(new IndexAxisValueFormatter(labelTmps));
        }
        this.chart3.invalidate();
        this.labelViewHeightFitMainTitle3a = (TextView) view.findViewById(R.id.labelViewHeightFitMainTitle3a);
        this.labelViewHeightFitMainTitle3b = (TextView) view.findViewById(R.id.labelViewHeightFitMainTitle3b);
        // The summary shows the newest temperature above 0 and its time, with today's times
        // prefixed by dateToday.
        if(dataSetTmps != null && labelTmps != null) {
            for(int i = labelTmps.size() -1; i >= 0; i --) {
                if(dataSetTmps.getEntryForIndex(i).getY() > 0f) {
                    labelViewHeightFitMainTitle3a.setText(dataSetTmps.getEntryForIndex(i).getY() + " ℃");
                    labelViewHeightFitMainTitle3b.setText((labelTmps.get(i).indexOf(":") > 0 ? dateToday : "") + "   " + labelTmps.get(i));
                    break;
                }
            }
        }

        return view;
    }

    /**
     * Writes the same keys onCreate reads back, so a recreated fragment restores its four raw
     * lists and skips the server call.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(outState != null) {
            outState.putString("hospital", this.hospital);
            outState.putParcelable("oauthParcelable", this.oauthParcelable);
            outState.putParcelableArrayList("outAccountInfoParcelables", this.outAccountInfoParcelables);
            // The lists are stored exactly as held in dataMap. A null list is stored as null and
            // restored under its key, which still counts toward dataMap.size().
            outState.putParcelableArrayList("chartRawDataBPP", this.dataMap.get("BPP"));
            outState.putParcelableArrayList("chartRawDataBPM", this.dataMap.get("BPM"));
            outState.putParcelableArrayList("chartRawDataHWS", this.dataMap.get("HWS"));
            outState.putParcelableArrayList("chartRawDataTMP", this.dataMap.get("TMP"));
        }
    }

    /**
     * The executor belongs to the fragment rather than its view, so it is closed here and not when
     * the view is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The executor is created in onCreate and closed here, so a swipe refresh after the
        // fragment restarts can still post.
        this.webExecutor.close();
    }
}
