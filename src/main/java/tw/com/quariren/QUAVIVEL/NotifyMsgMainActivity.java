/*
 * Reads every notifyMsg row once into an in-memory list and shows it in a RecyclerView, newest
 * first. The adapter keeps that same list and draws either one message row per entry or a single
 * empty-state row. Each row is colored by whether it has a link or is a gcm bill, and a bill row's
 * print button opens the same dialog as a push with a callback. The dialog's positive button
 * builds the receipt address from hisid and opens it in WebViewMainActivity.
 */
package tw.com.quariren.QUAVIVEL;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import tw.com.quariren.QUAVIVEL.dao.DBHelper;
import javax.net.ssl.SSLSession;

/**
 * The notification inbox: the messages stored in notifyMsg (pushes and drug reminders), newest
 * first. A row with a link opens it, as the push's notification does; a bill row offers its
 * receipt. Opened by a push that names a callback (extras callback, message, hisid), it first
 * shows that message.
 */
public class NotifyMsgMainActivity extends AppCompatActivity {
    private RecyclerView noifyMsgMainRecycleView;
    /**
     * Filled by onCreate before the adapter is built; the adapter holds this same list rather than
     * a copy.
     */
    private ArrayList<String[]> myDataset = new ArrayList<>();
    private NotifyMsgRecycleViewAdapter notifyMsgRecycleAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify_msg_main);

        // Row: 0 _ID, 1 title, 2 msg, 3 type (gcm/alarm), 4 callback, 5 hisid, 6 time, 7 link.
        Cursor cursor = DBHelper.getInstance(this).getReadableDatabase().rawQuery(
                "SELECT _ID, title, msg, type, callback, hisid, currenttime, hyperlink FROM notifyMsg ORDER BY _ID DESC", null);
        // Every column is read as text into an 8-slot array; a NULL column becomes null, so later
        // checks on row[4] or row[7] must allow for null.
        while (cursor.moveToNext()) {
            String[] row = new String[8];
            for (int i = 0; i < row.length; i++) {
                row[i] = cursor.getString(i);
            }
            myDataset.add(row);
        }
        // Closed once the rows are copied; the list outlives the cursor.
        cursor.close();

        noifyMsgMainRecycleView = findViewById(R.id.noifyMsgMainRecycleView);
        noifyMsgMainRecycleView.setLayoutManager(new LinearLayoutManager(this));
        notifyMsgRecycleAdapter = new NotifyMsgRecycleViewAdapter(myDataset);
        noifyMsgMainRecycleView.setAdapter(notifyMsgRecycleAdapter);

        Bundle bundle = getIntent().getExtras();
        // Only a non-empty callback opens the dialog. An empty string shows just the list, and the
        // dialog's title is the activity's title, not the push's.
        if (bundle != null && bundle.getString("callback") != null && bundle.getString("callback").length() > 0) {
            showCallback(getTitle().toString(), bundle.getString("message"), bundle.getString("callback"), bundle.getString("hisid"));
        }
    }

    /** Shows a message with what its callback refers to: a bill's receipt (hisid holds its fiscid). */
    private void showCallback(String title, String message, String callback, final String hisid) {
        View view = getLayoutInflater().inflate(R.layout.notifymsgmain_callback_layout, null);
        ((TextView) view.findViewById(R.id.messageNotifyMsgCallback)).setText(message);
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(title).setView(view).setNegativeButton("關閉", null);
        // Only "bill" in any letter case adds the print button; any other callback shows the
        // message with only the close button.
        if ("bill".equalsIgnoreCase(callback)) {
            builder.setPositiveButton("列印收據", (dialogInterface, i) -> {
                Bundle bundle = new Bundle();
                // The hisid is added to the receipt address as it was passed, as the fiscid query
                // value.
                bundle.putString("urlString", "https://mobile.hospital.example:6443/MobileWeb/finance/hpptcbprint?fiscid=" + hisid);
                // False here means WebViewMainActivity does not set FLAG_SECURE, so the receipt
                // page can be screenshotted.
                bundle.putBoolean("bFlagSecure", false);
                Intent it = new Intent(NotifyMsgMainActivity.this, WebViewMainActivity.class);
                it.putExtras(bundle);
                // Reorders an existing WebViewMainActivity to the front of the task instead of
                // stacking a second one.
                it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(it);
            });
        }
        builder.show();
    }

    /**
     * Shows either the dataset's rows or one empty-state row, chosen by the list's size when
     * asked.
     */
    public class NotifyMsgRecycleViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public static final int VIEW_TYPE_EMPTY = 0;
        public static final int VIEW_TYPE_ITEM = 1;
        private ArrayList<String[]> mList;

        public class ViewHolder extends RecyclerView.ViewHolder {
            private TextView notifyMsg, notifyTitle, notifyDate;
            private Button notifyPrint;
            private LinearLayout layoutScreen;

            public ViewHolder(View itemView) {
                super(itemView);
                layoutScreen = itemView.findViewById(R.id.notifyitem_layoutscreen);
                notifyTitle = itemView.findViewById(R.id.notifyTitle);
                notifyMsg = itemView.findViewById(R.id.notifyMsg);
                notifyDate = itemView.findViewById(R.id.notifyDate);
                notifyPrint = itemView.findViewById(R.id.notifyPrint);
            }
        }

        public class EmptyViewHolder extends RecyclerView.ViewHolder {
            public EmptyViewHolder(View itemView) {
                super(itemView);
            }
        }

        /**
         * Keeps the caller's list itself, so later changes to myDataset show after a notify call.
         */
        public NotifyMsgRecycleViewAdapter(ArrayList<String[]> myDataset) {
            mList = myDataset;
        }

        @Override
        public int getItemCount() {
            // An empty list still reports one row, so the empty-state layout is shown.
            return mList.size() == 0 ? 1 : mList.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The type depends only on whether the list is empty, so all positions share one type
            // at a time.
            return mList.size() == 0 ? VIEW_TYPE_EMPTY : VIEW_TYPE_ITEM;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == VIEW_TYPE_EMPTY) {
                return new EmptyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.query_notify_msg_emptylayout, parent, false));
            }
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.query_notify_msg_itemlayout, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The empty-state holder has nothing to bind, so only message rows are filled.
            if (holder instanceof ViewHolder) {
                final String[] row = mList.get(position);
                ViewHolder viewHolder = (ViewHolder) holder;
                viewHolder.notifyTitle.setText(row[1]);
                viewHolder.notifyMsg.setText(row[2]);
                viewHolder.notifyDate.setText(row[6]);
                // When there is no link the click listener is set to null, which clears any
                // listener a recycled row still carries.
                boolean link = row[7] != null && row[7].length() > 0;
                // A bill needs both type gcm and callback bill. An alarm row whose callback is
                // "bill" gets neither the green color nor the print button.
                boolean bill = "gcm".equalsIgnoreCase(row[3]) && "bill".equalsIgnoreCase(row[4]);
                // The link opens in the browser, as the push's notification opens it.
                viewHolder.layoutScreen.setOnClickListener(link ? v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(row[7]))) : null);
                // Background priority: a link first, then a gcm bill, then the default.
                if (link) {
                    // A gcm bill that also has a link takes this blue color, yet still shows the
                    // print button below, because that button depends only on bill.
                    viewHolder.layoutScreen.setBackgroundColor(Color.parseColor("#D6EAF8"));
                } else if (bill) {
                    viewHolder.layoutScreen.setBackgroundColor(Color.parseColor("#D5F5E3"));
                } else {
                    viewHolder.layoutScreen.setBackgroundColor(Color.parseColor("#FAFAD2"));
                }
                //如果屬於收據單的話，就提供列印按鈕出來
                viewHolder.notifyPrint.setVisibility(bill ? View.VISIBLE : View.GONE);
                // Passes the row's title, message, callback and hisid into the same dialog that a
                // push opens. The listener is set on every row, but the button is only visible on
                // bills.
                viewHolder.notifyPrint.setOnClickListener(v -> showCallback(row[1], row[2], row[4], row[5]));
            }
        }
    }

    // The host check that HostnameVerifierDispatcher hands ids 1 and 2 to: the app's own check of an HTTPS
    // host, the platform's default verifier (RecordMainActivity.HttpTask.verify).
    static boolean verifyHostname(String hostname, SSLSession session) {
        // Returns whatever RecordMainActivity.HttpTask.verify decides for this host and session,
        // unchanged.
        return RecordMainActivity.HttpTask.verify(hostname, session);
    }
}
