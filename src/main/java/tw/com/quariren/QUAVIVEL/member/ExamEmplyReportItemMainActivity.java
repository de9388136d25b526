/*
 * Shows one inspection report that arrives in the launching intent or in saved state. If the
 * report has items, they are listed in a RecyclerView through the inner adapter; otherwise the
 * report's HTML context is rendered in a WebView. The floating button writes the report as an HTML
 * file in the app's files directory and shares it through a FileProvider URI. Tapping a row that
 * has a group code and ordclname posts to the server through the authenticated executor and plots
 * the returned history in a line-chart dialog. The executor is created in onCreate with the OAuth
 * token, used by the adapter's click handlers and closed in onDestroy.
 */
package tw.com.quariren.QUAVIVEL.member;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import gov.quavivel.util.OauthHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.quariren.QUAVIVEL.R;
import tw.com.quariren.QUAVIVEL.oauth.OAuthParcelable;
import tw.com.quariren.QUAVIVEL.om.InspectionItem;
import tw.com.quariren.QUAVIVEL.om.InspectionReport;
import tw.com.quariren.QUAVIVEL.rx.service.WebAsyncExecutor;

import androidx.appcompat.app.AppCompatActivity;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

public class ExamEmplyReportItemMainActivity extends AppCompatActivity {

    /**
     * Supplies the token type and access token to the executor; it must be non-null by the time
     * onCreate authenticates.
     */
    private OAuthParcelable oauthParcelable;
    /**
     * The report being shown; its item list decides between list mode and WebView mode, and its
     * data feeds the shared HTML.
     */
    private InspectionReport inspectionReport;
    /**
     * Created and authenticated in onCreate, used by row click handlers for chart requests, and
     * closed in onDestroy.
     */
    private WebAsyncExecutor webExecutor;
    /**
     * Overwritten in onCreate from saved state or extras, and reset to this default when that
     * lookup gives null.
     */
    private String hospital = "quavivel";

    private RecyclerView  recyclerView;
    private WebView examReportItemMainWebView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_examemply_report_item_main);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // OR-ing with the current flags keeps any flags already set while asking for dark status
        // bar icons; the next line does the same for the navigation bar.
        getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() |  View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() |  View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        Bundle extras = null;
        // Saved state takes priority over intent extras, so a recreated activity uses the copies
        // written by onSaveInstanceState.
        if (savedInstanceState != null) {
            hospital = savedInstanceState.getString("hospital");
            oauthParcelable = savedInstanceState.getParcelable("oauthParcelable");
            inspectionReport = savedInstanceState.getParcelable("inspectionReport");
        } else {
            extras = this.getIntent().getExtras();
            // The launching intent must carry a "hospital" extra, because toString is called on
            // the value that get returns.
            hospital = extras.get("hospital").toString();
            oauthParcelable = extras.getParcelable("oauthParcelable");
            inspectionReport = extras.getParcelable("inspectionReport");

        }
        if (hospital==null){
            hospital="quavivel";
        }
        final FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button does nothing when no report is loaded.
                if (inspectionReport !=null){
                    StringBuffer htmlBuffer = new StringBuffer();
                    // A report that already has HTML context is shared as is; otherwise a page is
                    // built with the report date and one table row per item.
                    if (inspectionReport !=null && inspectionReport.getContext() !=null ){
                        htmlBuffer.append(inspectionReport.getContext());
                    }else{
                        htmlBuffer.append("<html><head><meta http-equiv='Content-Type' content='text/html; charset=UTF-8'><title></title></head><body>");
                        htmlBuffer.append("\n<H3>報告日期："+inspectionReport.getReportDate()+"</H3>" +"<br/>\n");
                        htmlBuffer.append("<table border='1' cellpadding='2' cellspacing='0'>\n");
                        // Each row holds "Cname (Ename)", value, unit and reference; an item with
                        // Cname Glucose, Ename GLU, value 95 and unit mg/dL gives cells "Glucose
                        // (GLU)", "95", "mg/dL" and the reference cell.
                        for (InspectionItem iitem:inspectionReport.getItems()){
                            htmlBuffer.append("<tr>" +
                                    "<td>"+iitem.getCname())
                                    .append(" (" + iitem.getEname()+")" +"</td>" +
                                            "<td>"+iitem.getValue()+"</td>" +
                                            "<td>" + iitem.getUnit()+"</td>" +
                                            "<td>  參考值："+iitem.getReference() +"</td>" +
                                            "</tr>\n");
                        }
                        htmlBuffer.append("</table>\n" + "<body><html>\n");
                    }
                     FileOutputStream fos = null;
                    try {
                        File filesDir = getFilesDir();
                        // The order date and exam name are joined with no separator, and an empty
                        // exam name falls back to "Share". The same report therefore writes to the
                        // same file name, replacing the file from an earlier share.
                        String reportName = (inspectionReport !=null && inspectionReport.getExamName().length()>0)? inspectionReport.getOrderDate()+inspectionReport.getExamName() :"Share";
                        File newFile = new File(filesDir, reportName+".html");
                        fos = new FileOutputStream(newFile);
                        // getBytes uses the platform default charset, which on Android is UTF-8,
                        // matching the charset declared in the generated page.
                        fos.write(htmlBuffer.toString().getBytes());
                        fos.flush();
                        fos.close();
                        // getUriForFile throws IllegalArgumentException unless the authority
                        // matches a declared provider and the files directory is covered by that
                        // provider's paths.
                        Uri contentUri = FileProvider.getUriForFile(ExamEmplyReportItemMainActivity.this, getPackageName() + ".fileprovider", newFile);
                        Intent intentShare = new Intent();
                        intentShare.setAction(Intent.ACTION_SEND);
                        intentShare.putExtra(Intent.EXTRA_STREAM, contentUri);
                        // The read grant lets the chosen app open the content URI without holding
                        // file permissions of its own.
                        intentShare.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intentShare.setType("text/html");
                        startActivity(Intent.createChooser(intentShare, "Share"));
                    }catch (IOException e ){
                        ;
                    }
                }

            }

        });

        webExecutor = new WebAsyncExecutor();
        // Authentication must come before any request, because row clicks reuse this executor for
        // their posts.
        webExecutor.authenticator(oauthParcelable.getTokenType(), oauthParcelable.getAccessToken());



        // Both views start hidden, and the branch below makes exactly one of them visible.
        recyclerView =(RecyclerView)findViewById(R.id.examReportItemMainListView);
        recyclerView.setVisibility(View.GONE);
        examReportItemMainWebView=(WebView)findViewById(R.id.examReportItemMainWebView);
        examReportItemMainWebView.setVisibility(View.GONE);

        examReportItemMainWebView.clearCache(true);

        // The list is used only for a non-empty item list; a null or empty list falls through to
        // rendering the report's HTML context.
        if (inspectionReport.getItems()!=null && inspectionReport.getItems().size()>0){
            LinearLayoutManager linearLayoutManager= new LinearLayoutManager(this);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(linearLayoutManager);
            RecordRecycleViewAdapter recycleViewAdapter= new RecordRecycleViewAdapter( inspectionReport.getItems());
            recyclerView.setAdapter(recycleViewAdapter );
            recyclerView.setVisibility(View.VISIBLE);
        }else{
            examReportItemMainWebView.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
            WebSettings webSettings = examReportItemMainWebView.getSettings();
            // The page is fetched and rendered with a desktop browser user-agent string, while
            // JavaScript and DOM storage are enabled for it.
            webSettings.setUserAgentString("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/134.0.0.0 Safari/537.36");
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setDisplayZoomControls(false);
            webSettings.setDefaultTextEncodingName("utf-8");

            // A null base URL makes the WebView use about:blank as the base, so relative links in
            // the HTML have no server to resolve against.
            examReportItemMainWebView.loadDataWithBaseURL(null, inspectionReport.getContext(),"text/html; charset=utf-8","UTF-8", null);
            examReportItemMainWebView.setVisibility(View.VISIBLE);

        }

    }

    /**
     * Binds one row per InspectionItem, or a single empty-message row when the list is empty.
     */
    public class RecordRecycleViewAdapter extends RecyclerView.Adapter {
        public static final int VIEW_TYPE_EMPTY=0;
        public static final int VIEW_TYPE_ITEM=1;
        private ArrayList<InspectionItem> mList;
        private AdapterView.OnItemSelectedListener mListener;
        public  RecordRecycleViewAdapter(ArrayList<InspectionItem> mList){
            this.mList=mList;
        }

        @Override
        public int getItemCount() {
            // An empty list reports one item so the empty-message row has a position to occupy.
            if(mList.size()==0){
                return 1;
            }else{
                return mList.size();
            }
        }
        @Override
        public int getItemViewType(int position) {
            // The type depends only on whether the list is empty, so a list can never mix empty
            // and item rows.
            if(mList.size()==0){
                return VIEW_TYPE_EMPTY;
            }else{
                return VIEW_TYPE_ITEM;
            }
        }
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
            if(holder instanceof ViewHolder){
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Margins are in pixels: 15 left and right, 5 top and bottom.
                layoutParams.setMargins(15 , 5, 15, 5);
                holder.itemView.setLayoutParams(layoutParams);
                holder.itemView.setTag(mList.get(position));
                // The chart icon and click handler are added only when both group code and
                // ordclname are non-empty; otherwise the icon is hidden.
                if (mList.get(position).getGroupCode()!=null && mList.get(position).getGroupCode().length()>0 && (mList.get(position).getOrdclname() !=null && mList.get(position).getOrdclname().length()>0)){
                    ViewHolder.getGroupCodeImage((ViewHolder)holder).setVisibility(View.VISIBLE);
                    ViewHolder.getGroupCodeImage((ViewHolder)holder).setTag(mList.get(position).getOrdclname());
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                            formatter.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                            // Sends groupcode and ordclnm as form parameters to /users/exam5 on
                            // the OAuth host, and the returned string is parsed right away below.
                            String json = webExecutor.post(OauthHelper.oauth2host()+"/users/exam5",
                                                          new String[]{ "groupcode="+mList.get(position).getGroupCode(), "ordclnm="+mList.get(position).getOrdclname()});

                            AlertDialog.Builder builder = new AlertDialog.Builder(ExamEmplyReportItemMainActivity.this);
                            builder.setTitle("累積報告圖表");
                            builder.setMessage("以下是"+mList.get(position).getCname()+"累積報告");
                            ScrollView scrollView= new ScrollView(ExamEmplyReportItemMainActivity.this);
                            scrollView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            LineChart tagChart = new LineChart(ExamEmplyReportItemMainActivity.this);
                            // Height is the window's decor height minus 1000 pixels, floored at
                            // 550; a 2200-pixel window gives 1200, and a 1400-pixel window gives
                            // 400, which is raised to 550.
                            tagChart.setMinimumHeight( getWindow().getDecorView().getHeight()-1000>=550? getWindow().getDecorView().getHeight()-1000: 550);

                            ArrayList<String> xData = new ArrayList<>();
                            ArrayList<Entry> Data = new ArrayList<Entry>();
                            // The dataset starts empty and is filled through addEntry after the
                            // JSON has been parsed.
                            LineDataSet lineChartDataSet = new LineDataSet(Data, mList.get(position).getCname());
                            lineChartDataSet.setMode(LineDataSet.Mode.LINEAR);
                            lineChartDataSet.setColor(Color.argb(255,0,38,255));
                            lineChartDataSet.setLineWidth(2);
                            lineChartDataSet.setCircleColor(Color.BLUE);
                            lineChartDataSet.setCircleRadius(6);
                            lineChartDataSet.setDrawValues(false);
                            // Circles start off and are turned back on below when the series has
                            // three points or fewer.
                            lineChartDataSet.setDrawCircles(false);
                            tagChart.setExtraTopOffset(5f);
                            tagChart.setExtraBottomOffset(5f);
                            tagChart.setExtraLeftOffset(5f);
                            tagChart.setExtraRightOffset(10f);
                            tagChart.getDescription().setEnabled(false);
                            // The expected JSON is an object with a REPORTS array; each report has
                            // an ITEMS array whose items carry ITEMID and VALUE strings. Null or
                            // empty responses give an empty chart.
                            if (json!=null && json.length()>0){
                              try{
                                 int i=0;
                                 // Today's date is formatted as yyyy-MM-dd in GMT+8, so it can be
                                 // compared with the start of each ITEMID.
                                 String today = formatter.format(new  Date());
                                 TreeMap<String, float[]> inventoryDataMap = new TreeMap<>();
                                 JSONObject earningData = new JSONObject(json);
                                 JSONArray reports = earningData.getJSONArray("REPORTS");
                                 for (i = 0; i < reports.length(); i++) {
                                     JSONObject report = reports.getJSONObject(i);
                                     JSONArray items = report.getJSONArray("ITEMS");
                                     for (int j=0;j< items.length();j++){
                                         JSONObject item = items.getJSONObject(j);
                                         String itemDate = item.getString("ITEMID");
                                         // Items from today keep their first 16 characters, which
                                         // must exist for substring to succeed; all other items
                                         // keep only the text before the first space. Today's
                                         // readings stay apart by time, while older ones merge per
                                         // day.
                                         if (itemDate !=null && itemDate.startsWith(today)){
                                             itemDate = itemDate.substring(0,16);
                                         }else{
                                             itemDate=itemDate.split(" ")[0];
                                         }
                                         float[] quantities = new float[1];
                                         // VALUE must parse as a float; only its first element is
                                         // used as the y value.
                                         quantities[0] = Float.parseFloat(items.getJSONObject(j).getString("VALUE"));
                                         // The TreeMap orders the keys as text, ascending, and a
                                         // repeated key keeps the last value put. Two older
                                         // readings on the same day therefore become one point
                                         // holding the later one.
                                         inventoryDataMap.put(itemDate, quantities);
                                     }
                                 }


                                // Entries get x indexes 0, 1, 2 and so on, in key order, and xData
                                // is filled in parallel so the axis formatter can map each index
                                // back to its label.
                                int index = 0 ;
                                Iterator<String> it = inventoryDataMap.keySet().iterator();
                                while (it.hasNext()) {
                                    String key =  it.next();
                                    // Keys longer than 10 characters are labeled from index 11 on,
                                    // so a key of the form yyyy-MM-dd HH:mm shows only HH:mm,
                                    // while a date-only key shows in full.
                                    xData.add((key.length()>10)?key.substring(11):key);
                                    float[] values = inventoryDataMap.get(key);
                                    Entry barEntry = new Entry(index, values[0]);
                                    lineChartDataSet.addEntry(barEntry);
                                    index++;
                                }
                                // With three points or fewer, a line alone is hard to read, so
                                // circles of radius 6 mark each point.
                                if (index<=3){
                                    lineChartDataSet.setDrawCircles(true);
                                    lineChartDataSet.setCircleColor(Color.BLUE);
                                    lineChartDataSet.setCircleRadius(6);
                                }

                              }catch (JSONException e1){
                                  ;
                              }
                            }
                            // The marker shows point details when the user taps a point on the
                            // chart.
                            MarkerView markerView = new CustomMPLineChartMarkerView(ExamEmplyReportItemMainActivity.this);
                            markerView.setChartView(tagChart);
                            tagChart.setMarker(markerView);
                            IndexAxisValueFormatter axisFormatter = new IndexAxisValueFormatter(xData);
                            tagChart.getXAxis().setValueFormatter(axisFormatter);
                            LineDataSet[] dataSets = {lineChartDataSet};
                            LineData data = new LineData(dataSets);
                            tagChart.setData(data);
                            //刷新
                            tagChart.invalidate();
                            // The chart fills the scroll view, so the minimum height set above
                            // decides how tall it gets.
                            tagChart.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                            scrollView.addView(tagChart);
                            builder.setView(scrollView);
                            builder.setIcon(R.drawable.chart);
                            builder.setPositiveButton("確認", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                   dialogInterface.dismiss();
                                }
                            });
                            Dialog dialog = builder.create();
                            // Touching outside does not close the dialog; only the confirm button
                            // or back closes it.
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.show();
                        }
                    });

                }else{
                    ViewHolder.getGroupCodeImage((ViewHolder)holder).setVisibility(View.GONE);
                }
                // Name views are tagged with the item itself so handlers can get the item back
                // from the view.
                ViewHolder.getCnameView((ViewHolder)holder).setText(mList.get(position).getCname());
                ViewHolder.getCnameView((ViewHolder)holder).setTag(mList.get(position));

                ViewHolder.getEnameView((ViewHolder)holder).setText(mList.get(position).getEname());
                ViewHolder.getEnameView((ViewHolder)holder).setTag(mList.get(position));

                ViewHolder.getValueView((ViewHolder)holder).setText(mList.get(position).getValue());
                // A valuecolor of "red", in any case, gives red text; any other value, null
                // included, gives dark blue #00137F.
                if ("red".equalsIgnoreCase(mList.get(position).getValuecolor())){
                    ViewHolder.getValueView((ViewHolder)holder).setTextColor(Color.RED);
                }else{
                    ViewHolder.getValueView((ViewHolder)holder).setTextColor(Color.parseColor("#00137F"));
                }

                ViewHolder.getUnitView((ViewHolder)holder).setText(mList.get(position).getUnit());

                ViewHolder.getReferenceView((ViewHolder)holder).setText(mList.get(position).getReference());


            }
        }

        public  void setOnItemSelectListener(AdapterView.OnItemSelectedListener l){
            this.mListener=l;
        }
        /**
         * Returns the adapter's own list reference, so changes to it affect what the adapter
         * shows.
         */
        public  static  ArrayList getList(RecordRecycleViewAdapter adapter){
            return  adapter.mList;
        }
        @Override
        public RecyclerView.ViewHolder  onCreateViewHolder(ViewGroup parent, int viewType) {
            // The view type from getItemViewType picks between the empty-message layout and the
            // item row layout.
            if(viewType==VIEW_TYPE_EMPTY) {
                View elemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.query_notify_msg_emptylayout, parent, false);
                return new EmptyViewHolder(elemView);
            }else{
                View elemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.query_examreportitem_rowitemlayout, parent, false);
                return new ViewHolder(elemView );
            }
        }
        /**
         * Holds the single placeholder row and sets its message once, when the holder is created.
         */
        public  class  EmptyViewHolder extends RecyclerView.ViewHolder {
             private TextView emptyView;
            public  EmptyViewHolder(View v){
                super(v);
                emptyView =(TextView) v.findViewById(R.id.emptyView);
                emptyView.setText("很抱歉，目前無任何報告資訊！");
            }
        }

        /**
         * Looks up each row view once per holder so that binding does not repeat findViewById
         * calls.
         */
        public class ViewHolder extends RecyclerView.ViewHolder{

            private TextView   textExamReportItemCname ;
            private TextView   textExamReportItemEname ;
            private TextView   textExamReportItemValue ;
            private TextView   textExamReportItemUnit ;
            private TextView   textExamReportItemReference ;
            private ImageView  imageExamReportRowItemGroupCode ;
            public  ViewHolder(View v){
                super(v);
                textExamReportItemCname =(TextView) v.findViewById(R.id.textExamReportItemCname);
                textExamReportItemEname =(TextView) v.findViewById(R.id.textExamReportItemEname);
                textExamReportItemValue =(TextView) v.findViewById(R.id.textExamReportItemValue);
                textExamReportItemUnit =(TextView) v.findViewById(R.id.textExamReportItemUnit);
                textExamReportItemReference =(TextView) v.findViewById(R.id.textExamReportItemReference);
                imageExamReportRowItemGroupCode =(ImageView) v.findViewById(R.id.imageExamReportRowItemGroupCode);
            }

            /**
             * Static accessors let the outer adapter reach the holder's private views; each
             * returns the view cached in the constructor.
             */
            public  static TextView  getCnameView(ViewHolder holder){
                return  holder.textExamReportItemCname;
            }
            public  static TextView  getEnameView(ViewHolder holder){
                return  holder.textExamReportItemEname;
            }
            public  static TextView  getValueView(ViewHolder holder){
                return  holder.textExamReportItemValue;
            }
            public  static  TextView getUnitView(ViewHolder holder){
                return  holder.textExamReportItemUnit;
            }
            public  static TextView  getReferenceView(ViewHolder holder){
                return   holder.textExamReportItemReference;
            }
            public  static  ImageView  getGroupCodeImage(ViewHolder holder){
                return  holder.imageExamReportRowItemGroupCode ;
            }
        }
    }



    /**
     * Gives access to the instance's executor, which is null until onCreate has run.
     */
    public static WebAsyncExecutor  getWebExecutor(ExamEmplyReportItemMainActivity instance){
        return  instance.webExecutor;
    }

    /**
     * Gives access to the instance's report, which is null until onCreate or a state restore sets
     * it.
     */
    public static InspectionReport  getInspectionReport(ExamEmplyReportItemMainActivity instance){
        return  instance.inspectionReport;
    }
    @Override
    public void onDestroy() {
        // The executor is closed before the superclass teardown; it is created unconditionally in
        // onCreate, so it is non-null here.
        webExecutor.close();
        super.onDestroy();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if(savedInstanceState!= null) {
            hospital = savedInstanceState.getString("hospital");
            oauthParcelable = savedInstanceState.getParcelable("oauthParcelable");
            inspectionReport = savedInstanceState.getParcelable("inspectionReport");
        }
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(outState != null) {
            outState.putString("hospital", hospital);
            outState.putParcelable("oauthParcelable", oauthParcelable);
            outState.putParcelable("inspectionReport", inspectionReport);
        }
    }

}
