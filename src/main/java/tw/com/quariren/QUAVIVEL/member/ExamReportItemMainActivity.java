/*
 * Shows one inspection report, either as a list of result rows or, when it has no items, as its
 * own HTML in a web view. The report, the OAuth token holder and a hospital code arrive as intent
 * extras and are saved and restored through the instance-state bundle under the same three keys.
 * The floating button writes the report as an HTML file and offers it to other apps. A row that
 * has both a group code and an order name opens a dialog with a line chart of past results for
 * that item, fetched with the authorised executor. createWebPrintJob prints either the web view or
 * a document downloaded from a URL.
 */
package tw.com.quariren.QUAVIVEL.member;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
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
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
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

public class ExamReportItemMainActivity extends AppCompatActivity {
    /**
     * Hospital code read from the extras or saved state; it falls back to this value whenever the
     * lookup yields null, and only selects the executor's constructor arguments.
     */
    private String hospital = "quavivel";
    /**
     * Source of the token type and access token given to the executor in onCreate; it must be
     * non-null by then.
     */
    private OAuthParcelable oauthParcelable;
    /**
     * Report shown by this screen; its item list chooses between the web view and the row list.
     */
    private InspectionReport inspectionReport;
    private RecyclerView recyclerView;
    private WebView examReportItemMainWebView;
    /**
     * Built in onCreate and closed in onDestroy; row clicks use it for the cumulative report
     * request.
     */
    private WebAsyncExecutor webExecutor;

    // Prints the web view, or the document at the given URL
    public void createWebPrintJob(String tmpUrl) {
        // The adapter comes from the web view when no URL is given, otherwise from an inline
        // adapter that streams the URL's bytes straight into the print destination.
        PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
        String jobName = getString(R.string.app_name) + " Document";

        PrintDocumentAdapter printAdapter;
        // A null URL prints whatever the web view currently holds, which is only filled when the
        // report has no items.
        if (tmpUrl == null) {
            printAdapter = examReportItemMainWebView.createPrintDocumentAdapter(jobName);
        } else {
            // Layout does not measure the content: it only describes it as a document and leaves
            // the page count unset, so the print framework works out the pages from the written
            // bytes.
            printAdapter = new PrintDocumentAdapter() {
                @Override
                public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
                                     android.os.CancellationSignal cancellationSignal,
                                     LayoutResultCallback callback,
                                     Bundle extras) {
                    // A cancelled layout must be reported through the callback; returning without
                    // it would leave the print job waiting.
                    if (cancellationSignal.isCanceled()) {
                        callback.onLayoutCancelled();
                        return;
                    }

                    PrintDocumentInfo pdi = new PrintDocumentInfo.Builder("NAME OF DOCUMENT")
                            .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                            .build();
                    // Passing true marks the layout as changed, so the framework goes on to call
                    // onWrite.
                    callback.onLayoutFinished(pdi, true);
                }


                @Override
                public void onWrite(PageRange[] pages, ParcelFileDescriptor destination,
                                    android.os.CancellationSignal cancellationSignal,
                                    WriteResultCallback callback) {
                    // onWrite is called on the main thread, which may not use the network, so
                    // the document is copied on a thread of its own.
                    new Thread(() -> {
                        InputStream input = null;
                        OutputStream output = null;
                        try {
                            // The bytes are copied unchanged, so the URL must serve a printer-ready
                            // document.
                            input = new URL(tmpUrl).openStream();
                            output = new FileOutputStream(destination.getFileDescriptor());

                            byte[] buf = new byte[1024];
                            int bytesRead;

                            // read returns -1 at end of stream, which ends the loop; it only
                            // returns 0 for an empty buffer, which this fixed 1024-byte buffer
                            // never is.
                            while ((bytesRead = input.read(buf)) > 0) {
                                output.write(buf, 0, bytesRead);
                            }

                            // The whole stream was copied, so every page is reported as written
                            // rather than the requested ranges.
                            callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});

                        } catch (FileNotFoundException ee) {
                            // Any failure, from opening the URL to writing the descriptor, ends
                            // the job through onWriteFailed with the exception text.
                            callback.onWriteFailed(ee.toString());
                        } catch (Exception e) {
                            callback.onWriteFailed(e.toString());
                        } finally {
                            // Both streams are closed here whether the copy succeeded or not; a
                            // close failure is only logged, because the result has already been
                            // sent to the callback.
                            try {
                                if (input != null) {
                                    input.close();
                                }
                                if (output != null) {
                                    output.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            };
        }


        // Default attributes are passed, so the user picks paper size and other options in the
        // system print dialog.
        printManager.print(jobName, printAdapter,
                new PrintAttributes.Builder().build());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_report_item_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The flag is ORed into the current visibility so earlier flags are kept; this one darkens
        // the status bar icons.
        getWindow().getDecorView().setSystemUiVisibility(
                getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        // dark navigation bar buttons
        getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);


        // A saved bundle wins over the intent, so the screen keeps the same report after
        // recreation.
        if (savedInstanceState != null) {
            hospital = savedInstanceState.getString("hospital");
            oauthParcelable = savedInstanceState.getParcelable("oauthParcelable");
            inspectionReport = savedInstanceState.getParcelable("inspectionReport");
        } else {
            Bundle extras = getIntent().getExtras();
            // The intent must carry a hospital extra; toString on a missing extra would throw
            // before the null default below can apply.
            hospital = extras.get("hospital").toString();
            oauthParcelable = extras.getParcelable("oauthParcelable");
            inspectionReport = extras.getParcelable("inspectionReport");
        }

        // getString on a saved bundle can return null, which this default covers.
        if (hospital == null) {
            hospital = "quavivel"; //default
        }

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing does nothing when there is no report.
                if (inspectionReport != null) {
                    StringBuffer sb = new StringBuffer();
                    // Report HTML supplied by the server is shared as it is; otherwise a minimal
                    // UTF-8 page with the report date and a bordered table is built.
                    if (inspectionReport != null && inspectionReport.getContext() != null) {
                        sb.append(inspectionReport.getContext());
                    } else {
                        sb.append("<html><head><meta http-equiv='Content-Type' content='text/html; charset=UTF-8'><title></title></head><body>");
                        sb.append("\n<H3>報告日期：" + inspectionReport.getReportDate() + "</H3><br/>\n");
                        sb.append("<table border='1' cellpadding='2' cellspacing='0'>\n");

                        ArrayList<InspectionItem> items = inspectionReport.getItems();
                        // One table row per item: Chinese and English names, value, unit and
                        // reference text, in that column order.
                        for (InspectionItem item : items) {
                            sb.append("<tr><td>" + item.getCname() + " (" + item.getEname() + ")</td><td>" + item.getValue() + "</td><td>" + item.getUnit() + "</td><td>  參考值：" + item.getReference() + "</td></tr>\n");
                        }
                        sb.append("</table>\n<body><html>\n");
                    }

                    FileOutputStream writer = null;
                    try {

                        File directory = getFilesDir();
                        // The file sits in the app's private files directory and is named from
                        // order date plus exam name, or "Share.html" when the exam name is empty;
                        // the same report overwrites its earlier file.
                        File file = new File(directory, (inspectionReport != null && inspectionReport.getExamName().length() > 0 ? (inspectionReport.getOrderDate() + inspectionReport.getExamName()) : "Share") + ".html");

                        writer = new FileOutputStream(file);
                        writer.write(sb.toString().getBytes());
                        writer.flush();
                        writer.close();
                        // Other apps cannot read the private directory, so the file is exposed
                        // through the FileProvider with authority package name plus
                        // ".fileprovider", which must match the manifest entry.
                        Uri uri = FileProvider.getUriForFile(ExamReportItemMainActivity.this, getPackageName() + ".fileprovider", file);
                        Intent share = new Intent();
                        share.setAction(Intent.ACTION_SEND);
                        share.putExtra(Intent.EXTRA_STREAM, uri);
                        // The read grant lets the chosen app open the content URI; without it the
                        // receiver cannot read the file.
                        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        share.setType("text/html");
                        // A chooser is shown on every tap instead of going to a default app; any
                        // IOException while writing skips sharing silently.
                        ExamReportItemMainActivity.this.startActivity(Intent.createChooser(share, "Share"));
                    } catch (IOException e) {
                    }
                }
            }
        });

        // The three named branches all pass 5000 for both timeout values and true as the last
        // argument; other codes use the executor's no-argument constructor.
        if ("vhyl".equalsIgnoreCase(hospital) || "vhtt".equalsIgnoreCase(hospital) || "flvh".equalsIgnoreCase(hospital)) {
            webExecutor = new WebAsyncExecutor(5 * 1000, 5 * 1000, true);
        } else if ("tyvh".equalsIgnoreCase(hospital)) {
            webExecutor = new WebAsyncExecutor(5 * 1000, 5 * 1000, true);
        } else if ("gandau".equalsIgnoreCase(hospital)) {
            webExecutor = new WebAsyncExecutor(5 * 1000, 5 * 1000, true);
        } else {
            webExecutor = new WebAsyncExecutor();
        }
        // The token must be set before any request is posted; row clicks rely on it.
        webExecutor.authenticator(oauthParcelable.getTokenType(), oauthParcelable.getAccessToken());

        recyclerView = (RecyclerView) findViewById(R.id.examReportItemMainListView);
        recyclerView.setVisibility(View.GONE);
        examReportItemMainWebView = (WebView) findViewById(R.id.examReportItemMainWebView);
        examReportItemMainWebView.setVisibility(View.GONE);
        // The cache is cleared so content from an earlier report does not linger in this web view.
        examReportItemMainWebView.clearCache(true);

        // A null or empty item list means the report exists only as HTML in getContext, so the web
        // view is used; otherwise the items are listed as rows.
        if (inspectionReport.getItems() == null || inspectionReport.getItems().size() <= 0) {
            examReportItemMainWebView.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);

            WebSettings webSettings = examReportItemMainWebView.getSettings();
            // A desktop browser user agent is set, with JavaScript and DOM storage on, for the
            // report HTML.
            webSettings.setUserAgentString("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/134.0.0.0 Safari/537.36");

            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setDisplayZoomControls(false);
            webSettings.setDefaultTextEncodingName("utf-8");
            // The report HTML is given with an explicit charset so the Chinese text in the report
            // decodes as UTF-8.
            examReportItemMainWebView.loadDataWithBaseURL(null, inspectionReport.getContext(), "text/html; charset=utf-8", "UTF-8", null);

            // Both views start hidden, and only the chosen one is made visible, so exactly one
            // shows.
            examReportItemMainWebView.setVisibility(View.VISIBLE);
        } else {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            // 1 is LinearLayoutManager.VERTICAL, so rows stack top to bottom.
            linearLayoutManager.setOrientation(1);
            recyclerView.setLayoutManager(linearLayoutManager);

            // The adapter keeps the report's list itself, so rows reflect that list at bind time.
            RecordRecycleViewAdapter adapter = new RecordRecycleViewAdapter(inspectionReport.getItems());
            recyclerView.setAdapter(adapter);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        // Closing the executor here pairs with its creation in onCreate; a destroyed activity
        // keeps no open executor.
        webExecutor.close();
        super.onDestroy();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Reads the same keys onSaveInstanceState writes, replacing what onCreate already restored
        // from the same bundle.
        if (savedInstanceState != null) {
            hospital = savedInstanceState.getString("hospital");
            oauthParcelable = savedInstanceState.getParcelable("oauthParcelable");
            inspectionReport = savedInstanceState.getParcelable("inspectionReport");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The three fields are stored after the framework state so they survive recreation and
        // come back in onCreate.
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putString("hospital", hospital);
            outState.putParcelable("oauthParcelable", oauthParcelable);
            outState.putParcelable("inspectionReport", inspectionReport);
        }
    }

    /**
     * Binds InspectionItem rows, one placeholder row for an empty list, and the cumulative chart
     * dialog for rows that have group data.
     */
    public class RecordRecycleViewAdapter extends RecyclerView.Adapter {
        // 建構子宣告資料集變數
        private ArrayList<InspectionItem> mList;
        /**
         * View types returned by getItemViewType; onCreateViewHolder inflates the empty-message
         * layout for 0 and the item row for anything else.
         */
        public static final int VIEW_TYPE_EMPTY = 0;
        public static final int VIEW_TYPE_ITEM = 1;
        /**
         * create a implement of 'OnItemSelectedListener' and keep its reference
         */
        private AdapterView.OnItemSelectedListener mListener;

        /**
         * The list must be non-null, because getItemCount and getItemViewType call size on it.
         */
        public RecordRecycleViewAdapter(ArrayList<InspectionItem> list) {
            this.mList = list;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == VIEW_TYPE_EMPTY) {
                LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
                return new EmptyViewHolder(layoutInflater.inflate(R.layout.query_notify_msg_emptylayout, parent, false));
            } else {
                LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
                return new ViewHolder(layoutInflater.inflate(R.layout.query_examreportitem_rowitemlayout, parent, false));
            }
        }

        @Override
        public int getItemCount() {
            // An empty list still reports one row, so the empty message gets a slot; with three
            // items the count is 3.
            if (this.mList.size() == 0) {
                return 1;
            }
            return this.mList.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The type depends only on whether the list is empty, so every position in a non-empty
            // list is an item row.
            if (this.mList.size() == 0) {
                return VIEW_TYPE_EMPTY;
            } else {
                return VIEW_TYPE_ITEM;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder baseholder, final int position) {
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd");
            SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
            if (baseholder instanceof ViewHolder) {
                // The margins are given in pixels, so their on-screen size varies with screen
                // density.
                LinearLayout.MarginLayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(15, 5, 15, 5);
                baseholder.itemView.setLayoutParams(params);
                // The row's tag holds its InspectionItem, like the name views' tags below.
                baseholder.itemView.setTag(mList.get(position));

                // Only rows with both a non-empty group code and a non-empty order name get the
                // chart icon and click handler, because both are sent in the cumulative request.
                if (mList.get(position).getGroupCode() != null && mList.get(position).getGroupCode().length() > 0 && mList.get(position).getOrdclname() != null && mList.get(position).getOrdclname().length() > 0) {
                    ViewHolder.getGroupCodeImage((ViewHolder) baseholder).setVisibility(View.VISIBLE);
                    ViewHolder.getGroupCodeImage((ViewHolder) baseholder).setTag(mList.get(position).getOrdclname());

                    baseholder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                            sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));

                            // The request posts groupcode and ordclnm as form pairs to the OAuth
                            // host's /users/exam5 path, and the call returns its response text
                            // before the dialog is built.
                            String examReportItemJSONString = webExecutor.post(OauthHelper.oauth2host() + "/users/exam5", new String[]{"groupcode=" + mList.get(position).getGroupCode(), "ordclnm=" + mList.get(position).getOrdclname()});

                            AlertDialog.Builder builder = new AlertDialog.Builder(ExamReportItemMainActivity.this);
                            builder.setTitle("累積報告圖表");
                            builder.setMessage("以下是" + mList.get(position).getCname() + "累積報告");

                            ScrollView scrollView = new ScrollView(ExamReportItemMainActivity.this);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            scrollView.setLayoutParams(params);

                            LineChart chart = new LineChart(ExamReportItemMainActivity.this);
                            // The chart height is the window height minus 1000, but at least 550:
                            // 2000 gives 1000, while 1400 gives 400, so 550 is used.
                            chart.setMinimumHeight((ExamReportItemMainActivity.this.getWindow().getDecorView().getHeight() - 1000 < 550 ? 550 : ExamReportItemMainActivity.this.getWindow().getDecorView().getHeight() - 1000));
                            ArrayList<String> xVals = new ArrayList<String>();
                            ArrayList<Entry> values = new ArrayList<Entry>();

                            // The item's Chinese name labels the data set in the chart legend.
                            String lineChartLabel = mList.get(position).getCname();
                            LineDataSet set1 = new LineDataSet(values, lineChartLabel);

                            set1.setMode(LineDataSet.Mode.LINEAR);
                            set1.setColor(Color.argb(255, 0, 38, 255));
                            set1.setLineWidth(2f);
                            set1.setCircleColor(Color.BLUE);
                            set1.setCircleRadius(6f);
                            // Circles start off; they are turned on below only for short series.
                            set1.setDrawCircles(false);
                            set1.setDrawValues(false);

                            chart.setExtraTopOffset(5f);
                            chart.setExtraBottomOffset(5f);
                            chart.setExtraLeftOffset(5f);
                            chart.setExtraRightOffset(10f);

                            chart.getDescription().setEnabled(false);

                            // fill the dataset from the cumulative report JSON
                            if (examReportItemJSONString != null && examReportItemJSONString.length() > 0) {
                                int ind = 0;
                                try {
                                    // Today is formatted in GMT+8, so readings whose ITEMID starts
                                    // with that date are recognised as today's whatever the device
                                    // time zone.
                                    String today = sdf.format(new Date()); //今天
                                    TreeMap<String, float[]> examReportItemTreeMap = new TreeMap<>();
                                    JSONObject jsonObj = new JSONObject(examReportItemJSONString);
                                    JSONArray jsonArray = jsonObj.getJSONArray("REPORTS");
                                    // Expected response shape: an object with a REPORTS array,
                                    // each entry holding an ITEMS array of objects with ITEMID and
                                    // VALUE strings.
                                    for (int r = 0; r < jsonArray.length(); r++) {
                                        JSONArray jsonArrayItems = jsonArray.getJSONObject(r).getJSONArray("ITEMS");
                                        for (int j = 0; j < jsonArrayItems.length(); j++) {
                                            String reportItemDatetimeStr = jsonArrayItems.getJSONObject(j).getString("ITEMID");
                                            // Today's readings keep their first 16 characters, the
                                            // date and time to the minute, so several readings
                                            // today stay separate points.
                                            if (reportItemDatetimeStr != null && reportItemDatetimeStr.startsWith(today)) {
                                                reportItemDatetimeStr = reportItemDatetimeStr.substring(0, 16);
                                            } else {
                                                // Earlier readings keep only the text before the
                                                // first space, the date, so readings from one past
                                                // day share one key.
                                                reportItemDatetimeStr = reportItemDatetimeStr.split(" ")[0];
                                            }

                                            String value = jsonArrayItems.getJSONObject(j).getString("VALUE");

                                            // A non-numeric VALUE, such as "<5", has no point on
                                            // the chart and is left out.
                                            try {
                                                // A later item with the same key replaces the
                                                // earlier value, so each past day keeps only its
                                                // last parsed reading.
                                                examReportItemTreeMap.put(reportItemDatetimeStr, new float[]{Float.parseFloat(value)});
                                            } catch (NumberFormatException notANumber) {
                                            }
                                        }
                                    }
                                    // TreeMap iterates keys in string order, so points run oldest
                                    // to newest as long as the dates are zero-padded.
                                    Iterator<String> iter = examReportItemTreeMap.keySet().iterator();
                                    ind = 0;
                                    while (iter.hasNext()) {
                                        String key = iter.next();

                                        // A key longer than 10 characters is a today key, labelled
                                        // by its part from index 11, its last five characters; a
                                        // date-only key is its own label.
                                        if (key.length() > 10) {
                                            xVals.add(key.substring(11)); //add the x-values only once
                                        } else {
                                            xVals.add(key); //add the x-values only once
                                        }

                                        float[] val = examReportItemTreeMap.get(key);
                                        // The x value is the entry's index, not a time;
                                        // IndexAxisValueFormatter maps each index back to the label at
                                        // the same position in xVals, so both lists must be filled
                                        // in the same order.
                                        set1.addEntry(new Entry(ind, val[0]));
                                        ind++;
                                    }

                                    // Three or fewer points may be hard to see as a line, so
                                    // circles mark each one; with two readings both get blue
                                    // circles of radius 6.
                                    if (ind <= 3) {
                                        set1.setDrawCircles(true);
                                        set1.setCircleColor(Color.BLUE);
                                        set1.setCircleRadius(6f);
                                    }
                                } catch (JSONException e) {
                                }
                            }

                            // The marker is tied to the chart so it stays inside the chart's
                            // bounds when shown on a touched point.
                            MarkerView customMPLineChartMarkerView = new CustomMPLineChartMarkerView(ExamReportItemMainActivity.this);
                            customMPLineChartMarkerView.setChartView(chart); // For bounds control
                            chart.setMarker(customMPLineChartMarkerView); // Set the marker to the chart

                            // Labels are looked up by entry index, so label i is the key of the
                            // i-th point.
                            chart.getXAxis().setValueFormatter(new IndexAxisValueFormatter(xVals)); //For String formatter setting

                            // create a data object with the datasets
                            LineData data = new LineData(new LineDataSet[]{set1});

                            // set data
                            chart.setData(data);

                            chart.invalidate();
                            // The chart fills the scroll view's width; its height comes from the
                            // minimum set above.
                            LinearLayout.LayoutParams paramsBar = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            chart.setLayoutParams(paramsBar);
                            scrollView.addView(chart);

                            builder.setView(scrollView);
                            builder.setIcon(R.drawable.chart);
                            builder.setPositiveButton("確認", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            Dialog dialog = builder.create();
                            // The dialog only closes through its button or the back key, not by
                            // touching outside it.
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.show();
                        }
                    });
                } else {
                    // Rows are recycled, so the icon is hidden and the click listener from an
                    // earlier binding removed explicitly here.
                    ViewHolder.getGroupCodeImage((ViewHolder) baseholder).setVisibility(View.GONE);
                    baseholder.itemView.setOnClickListener(null);
                }

                // Name views carry the item as their tag, and every text is set on each bind, so a
                // recycled row never shows old values.
                ViewHolder.getCnameView((ViewHolder) baseholder).setText(mList.get(position).getCname());
                ViewHolder.getCnameView((ViewHolder) baseholder).setTag(mList.get(position));
                ViewHolder.getEnameView((ViewHolder) baseholder).setText(mList.get(position).getEname());
                ViewHolder.getEnameView((ViewHolder) baseholder).setTag(mList.get(position));
                ViewHolder.getValueView((ViewHolder) baseholder).setText(mList.get(position).getValue());
                // A value colour of "red", in any case, paints the value red; any other colour, or
                // none, gives a fixed dark blue.
                if ("red".equalsIgnoreCase(mList.get(position).getValuecolor())) {
                    ViewHolder.getValueView((ViewHolder) baseholder).setTextColor(Color.RED);
                } else {
                    ViewHolder.getValueView((ViewHolder) baseholder).setTextColor(Color.parseColor("#00137F"));
                }
                ViewHolder.getUnitView((ViewHolder) baseholder).setText(mList.get(position).getUnit());
                ViewHolder.getReferenceView((ViewHolder) baseholder).setText(mList.get(position).getReference());
            }
        }

        /**
         * Returns the adapter's own list, not a copy, so changes to it change what the rows show
         * after the next bind.
         */
        public static ArrayList getList(RecordRecycleViewAdapter adapter) {
            return adapter.mList;
        }

        /**
         * 自定義ViewHolder
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            /**
             * Views are looked up once per row view and reused on every bind.
             */
            private TextView textExamReportItemCname, textExamReportItemEname, textExamReportItemValue, textExamReportItemUnit, textExamReportItemReference;
            private ImageView imageExamReportRowItemGroupCode;

            public ViewHolder(View itemView) {
                super(itemView);
                textExamReportItemCname = (TextView) itemView.findViewById(R.id.textExamReportItemCname);
                textExamReportItemEname = (TextView) itemView.findViewById(R.id.textExamReportItemEname);
                textExamReportItemValue = (TextView) itemView.findViewById(R.id.textExamReportItemValue);
                textExamReportItemUnit = (TextView) itemView.findViewById(R.id.textExamReportItemUnit);
                textExamReportItemReference = (TextView) itemView.findViewById(R.id.textExamReportItemReference);
                imageExamReportRowItemGroupCode = (ImageView) itemView.findViewById(R.id.imageExamReportRowItemGroupCode);
            }

            /**
             * These static accessors return the holder's cached views for onBindViewHolder.
             */
            public static ImageView getGroupCodeImage(ViewHolder viewHolder) {
                return viewHolder.imageExamReportRowItemGroupCode;
            }

            public static TextView getCnameView(ViewHolder viewHolder) {
                return viewHolder.textExamReportItemCname;
            }

            public static TextView getEnameView(ViewHolder viewHolder) {
                return viewHolder.textExamReportItemEname;
            }

            public static TextView getReferenceView(ViewHolder viewHolder) {
                return viewHolder.textExamReportItemReference;
            }

            public static TextView getUnitView(ViewHolder viewHolder) {
                return viewHolder.textExamReportItemUnit;
            }

            public static TextView getValueView(ViewHolder viewHolder) {
                return viewHolder.textExamReportItemValue;
            }
        }

        /*
        * 自定義EmptyViewHolder
        * */
        public class EmptyViewHolder extends RecyclerView.ViewHolder {

            private TextView emptyView;

            /**
             * The placeholder text is fixed when the holder is built, so binding changes nothing
             * on empty rows.
             */
            public EmptyViewHolder(View itemView) {
                super(itemView);
                emptyView = (TextView) itemView.findViewById(R.id.emptyView);
                emptyView.setText("很抱歉，目前無任何報告資訊！");
            }
        }

        /**
         * Sets the listener for item selection.
         */
        public void setOnItemSelectListener(AdapterView.OnItemSelectedListener listener) {
            // Only stores the listener; setting it again replaces the earlier one.
            this.mListener = listener;
        }
    }

}
