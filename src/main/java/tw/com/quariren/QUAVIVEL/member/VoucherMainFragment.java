/*
 * Shows the signed-in member's vouchers in a pull-to-refresh list and opens a web page for
 * whichever voucher is tapped. onCreate restores the hospital name and OAuth data, gives the
 * access token to the web executor and builds a main-looper Handler. onCreateView posts a request
 * to the member-voucher endpoint, and the refresh gesture posts the same request again. Each
 * response is parsed off the main thread into five parallel string arrays and sent to the Handler,
 * which rebuilds the shared list and notifies the inner adapter. A card tap builds a URL from the
 * voucher's callback address, an encoded account value and the voucher name, then starts
 * WebViewMainActivity with it.
 */
package tw.com.quariren.QUAVIVEL.member;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import gov.quavivel.util.MD5;
import gov.quavivel.util.OauthHelper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.quariren.QUAVIVEL.R;
import tw.com.quariren.QUAVIVEL.WebViewMainActivity;
import tw.com.quariren.QUAVIVEL.oauth.OAuthParcelable;
import tw.com.quariren.QUAVIVEL.rx.service.WebAsyncExecutor;

/**
 * All list state is touched only on the main thread: network callbacks never change adapterList or
 * the adapter directly; they send a Message to the handler instead.
 */
public class VoucherMainFragment extends Fragment {

    /**
     * Starts at the default but is always overwritten in onCreate, which falls back to the same
     * value when the stored one is null or empty.
     */
    private String hospital = "quavivel";


    /**
     * Backing list shared by reference with the adapter; each entry is a five-element array in the
     * order voucherName, title, context, comment, callbackURL, and the adapter reads it by those
     * indexes.
     */
    private ArrayList<String[]> adapterList;
    /**
     * Supplies the token type and access token used to authenticate requests, and the username
     * encoded into each voucher URL; it is saved and restored with the fragment.
     */
    private OAuthParcelable oauthParcelable;
    /**
     * Created and authenticated in onCreate, used by both the initial load and the refresh, and
     * closed in onDestroy.
     */
    private WebAsyncExecutor webExecutor;
    /**
     * Bound to the main looper so that parsed voucher data from network callbacks reaches the list
     * and adapter on the UI thread.
     */
    private Handler handler;

    /**
     * Assigned in onCreateView right after the first request is posted; the handler dereferences
     * it, and because the handler runs on the main thread it can only do so after onCreateView has
     * returned.
     */
    private VoucherMainRecycleAdapter voucherMainRecycleAdapter;


    /**
     * The returned fragment carries no arguments, so the caller must set a Bundle with "hospital"
     * and "oauthParcelable"; with no saved state onCreate reads getArguments() without a null
     * check.
     */
    public static VoucherMainFragment newInstance() {
        return new VoucherMainFragment();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state takes precedence over the original arguments, so after recreation the values
        // come from onSaveInstanceState rather than from the caller.
        if (savedInstanceState != null) {
            this.hospital = savedInstanceState.getString("hospital");
            this.oauthParcelable =savedInstanceState.getParcelable("oauthParcelable");
        } else {
            Bundle extras = this.getArguments();
            this.hospital = extras.getString("hospital");
            this.oauthParcelable = extras.getParcelable("oauthParcelable");
        }

        // A missing or empty hospital from either source is replaced with the default, so later
        // code always sees a non-empty name.
        if (this.hospital == null || this.hospital.length() <= 0) {
            this.hospital = "quavivel";
        }


        SimpleDateFormat databaseFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        databaseFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        SimpleDateFormat startAndEndFormat = new SimpleDateFormat("yyyy-MM-dd");
        startAndEndFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));


        //------------------------------ 網路連線 ------------------------------////
        this.webExecutor = new WebAsyncExecutor();
        // The token must be set before any post is issued, which is why this happens in onCreate
        // ahead of the request in onCreateView; oauthParcelable must not be null here.
        this.webExecutor.authenticator(this.oauthParcelable.getTokenType(), this.oauthParcelable.getAccessToken());



        //------------------------------ recyclerview傳資料初始化 ------------------------------////
        this.adapterList = new ArrayList<String[]>();

        //------------------------------ 執行緒管理 ------------------------------////
        this.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message inputMessage) {
                Bundle dataBundle = inputMessage.getData();

                // Code 1 carries a parsed voucher list from either response callback; code 4 shows
                // an error dialog built from "code" and "msg" values in the Bundle.
                switch (inputMessage.what) {
                    case 1:
                        if(inputMessage.getData() != null) {
                            String[] voucherNames = inputMessage.getData().getStringArray("voucherNames");
                            String[] titles = inputMessage.getData().getStringArray("titles");
                            String[] contexts = inputMessage.getData().getStringArray("contexts");
                            String[] comments = inputMessage.getData().getStringArray("comments");
                            String[] callbackURLs = inputMessage.getData().getStringArray("callbackURLs");


                            // All five arrays must be present, and each must be at least as long
                            // as voucherNames because entries are read by the same index; if any
                            // array is missing the old list stays but the adapter is still
                            // notified below.
                            if(voucherNames != null && titles != null && contexts != null && comments != null && callbackURLs != null) {
                                // The list is cleared and rebuilt rather than merged, so a refresh
                                // that returns two vouchers after an earlier five leaves exactly
                                // two rows.
                                VoucherMainFragment.this.adapterList.clear();
                                for (int i=0;i<voucherNames.length;i++) {
                                    VoucherMainFragment.this.adapterList.add(new String[]{voucherNames[i], titles[i], contexts[i], comments[i], callbackURLs[i]});

                                    VoucherMainFragment.this.voucherMainRecycleAdapter.notifyItemChanged(i);
                                }
                            }

                            // A full notify is needed because the row count can change, for
                            // example from the single empty-placeholder row to three voucher rows,
                            // which per-item change notices do not cover.
                            VoucherMainFragment.this.voucherMainRecycleAdapter.notifyDataSetChanged();
                        }
                        break;
                    case 4:
                        // Missing "code" or "msg" entries fall back to empty strings, so the title
                        // then shows only the fixed prefix.
                        AlertDialog nhiDialog = new AlertDialog.Builder(VoucherMainFragment.this.getContext())
                                .setTitle("繳費異常"+ dataBundle.getString("code", ""))
                                .setMessage(dataBundle.getString("msg", ""))
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setPositiveButton("確定",
                                        new DialogInterface.OnClickListener()
                                        {  // 確定
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        }
                                )
                                .create();
                        // The dialog can then be closed only with its button or the back key, not
                        // by a tap outside it.
                        nhiDialog.setCanceledOnTouchOutside(false);
                        nhiDialog.show();
                        break;
                }
            }
        };
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_voucher_main, container, false);

        SimpleDateFormat hourAndMinutesFormat = new SimpleDateFormat("yyyy-MM-dd");
        hourAndMinutesFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));


        //recyclerview
        final RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.voucherMainListView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.getContext(), RecyclerView.VERTICAL, false);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        // 讓Refresh的動畫結束
        final SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refreshLayout);

        // A pull re-posts the same request as the initial load and parses the reply the same way,
        // so the list is replaced by whatever the server returns now.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 這裡去執行 Request 的動作

                VoucherMainFragment.this.webExecutor.post(OauthHelper.oauth2host() + "/users/membervoucher", null, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                    }

                    @Override
                    public void onResponse(Call call, Response httpResponse) throws IOException {
                        try {
                            // peekBody reads a copy of up to the given number of bytes without
                            // consuming the response body; with Long.MAX_VALUE the whole body is
                            // read.
                            String webResponse = httpResponse.peekBody(Long.MAX_VALUE).string();

                            // Only a status below 400 with a non-empty body is parsed; any other
                            // reply is dropped and the list keeps its current rows.
                            if (httpResponse.code() < 400 && webResponse.length() > 0) {

                                JSONObject jsonObject = new JSONObject(webResponse);

                                // isNull is true both when the key is absent and when it holds
                                // JSON null; in either case no message is sent.
                                if (!jsonObject.isNull("VOUCHERS")) {

                                    System.out.println(jsonObject.getJSONArray("VOUCHERS"));
                                    // Every array is sized to the JSON array's length, so a reply
                                    // with three vouchers gives five arrays of length three that
                                    // the loop fills by index.
                                    String[] voucherNames = new String[jsonObject.getJSONArray("VOUCHERS").length()];
                                    String[] titles = new String[jsonObject.getJSONArray("VOUCHERS").length()];
                                    String[] contexts = new String[jsonObject.getJSONArray("VOUCHERS").length()];
                                    String[] comments = new String[jsonObject.getJSONArray("VOUCHERS").length()];
                                    String[] callbackURLs = new String[jsonObject.getJSONArray("VOUCHERS").length()];

                                    for (int i=0;i<jsonObject.getJSONArray("VOUCHERS").length();i++) {
                                        JSONObject voucherInfo = jsonObject.getJSONArray("VOUCHERS").getJSONObject(i);
                                        //使用jsonArray的for loop解析json陣列
                                        voucherNames[i] = voucherInfo.getString("voucherName");

                                        // A voucher without a title uses its name as the title;
                                        // e.g. {"voucherName":"A"} gives title "A", while
                                        // {"voucherName":"A","title":"B"} gives "B".
                                        titles[i] = voucherInfo.isNull("title") ? voucherInfo.getString("voucherName") : voucherInfo.getString("title");
                                        // Missing context, comment or callbackURL become empty
                                        // strings so that the adapter never sets null text.
                                        contexts[i] = voucherInfo.isNull("context") ? "" : voucherInfo.getString("context");
                                        comments[i] = voucherInfo.isNull("comment") ? "" : voucherInfo.getString("comment");
                                        callbackURLs[i] = voucherInfo.isNull("callbackURL") ? "" : voucherInfo.getString("callbackURL");
                                    }

                                    // The handler reads only what and the Bundle; arg1 is set but
                                    // never read there.
                                    Message msg = new Message();
                                    msg.what = 1;
                                    msg.arg1 = 1;
                                    Bundle bundle = new Bundle();
                                    bundle.putStringArray("voucherNames", voucherNames);
                                    bundle.putStringArray("titles", titles);
                                    bundle.putStringArray("contexts", contexts);
                                    bundle.putStringArray("comments", comments);
                                    bundle.putStringArray("callbackURLs", callbackURLs);
                                    msg.setData(bundle);
                                    // Handing off to the main-looper handler keeps the list
                                    // rebuild and adapter notify on the UI thread.
                                    handler.sendMessage(msg);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

                // The spinner is stopped as soon as the request is issued, not when the reply
                // arrives; the rows update later when the handler processes the message.
                refreshLayout.setRefreshing(false);
            }
        });


        // Callback for the first load; it parses exactly as the refresh callback does and sends
        // the same code-1 message.
        final Callback callback = new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response httpResponse) throws IOException {
                try {
                    String webResponse = httpResponse.peekBody(Long.MAX_VALUE).string();

                    if (httpResponse.code() < 400 && webResponse.length() > 0) {

                        JSONObject jsonObject = new JSONObject(webResponse);

                        if (!jsonObject.isNull("VOUCHERS")) {
                            System.out.println(jsonObject.getJSONArray("VOUCHERS"));


                            String[] voucherNames = new String[jsonObject.getJSONArray("VOUCHERS").length()];
                            String[] titles = new String[jsonObject.getJSONArray("VOUCHERS").length()];
                            String[] contexts = new String[jsonObject.getJSONArray("VOUCHERS").length()];
                            String[] comments = new String[jsonObject.getJSONArray("VOUCHERS").length()];
                            String[] callbackURLs = new String[jsonObject.getJSONArray("VOUCHERS").length()];
                            // getString("voucherName") throws JSONException when a voucher has no
                            // name; the catch below then drops the whole reply, not just that
                            // entry.
                            for (int i=0;i<jsonObject.getJSONArray("VOUCHERS").length();i++) {
                                JSONObject voucherInfo = jsonObject.getJSONArray("VOUCHERS").getJSONObject(i);
                                //使用jsonArray的for loop解析json陣列
                                voucherNames[i] = voucherInfo.getString("voucherName");

                                titles[i] = voucherInfo.isNull("title") ? voucherInfo.getString("voucherName") : voucherInfo.getString("title");
                                contexts[i] = voucherInfo.isNull("context") ? "" : voucherInfo.getString("context");
                                comments[i] = voucherInfo.isNull("comment") ? "" : voucherInfo.getString("comment");
                                callbackURLs[i] = voucherInfo.isNull("callbackURL") ? "" : voucherInfo.getString("callbackURL");
                            }

                            Message msg = new Message();
                            msg.what = 1;
                            msg.arg1 = 1;
                            Bundle bundle = new Bundle();
                            bundle.putStringArray("voucherNames", voucherNames);
                            bundle.putStringArray("titles", titles);
                            bundle.putStringArray("contexts", contexts);
                            bundle.putStringArray("comments", comments);
                            bundle.putStringArray("callbackURLs", callbackURLs);
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        // Posted before the adapter exists; the adapter is created right after on the same
        // main-thread call, so it is in place before the handler can deliver the reply.
        this.webExecutor.post(OauthHelper.oauth2host() + "/users/membervoucher", null, callback);
        // The adapter keeps a reference to adapterList rather than a copy, so the handler's
        // clear-and-add becomes visible once it notifies the adapter.
        this.voucherMainRecycleAdapter= new VoucherMainFragment.VoucherMainRecycleAdapter(adapterList);
        recyclerView.setAdapter(this.voucherMainRecycleAdapter);

        return view;
    }


    @Override
    public void onSaveInstanceState(Bundle saveState) {
        super.onSaveInstanceState(saveState);
        // The same two keys are read back in onCreate when the fragment is recreated.
        if (saveState != null) {
            saveState.putString("hospital", this.hospital);
            saveState.putParcelable("oauthParcelable", this.oauthParcelable);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The executor is created in onCreate, so this pairs with that creation.
        this.webExecutor.close();
    }


    /**
     * Shows one row per voucher, or a single placeholder row when the list is empty.
     */
    public class VoucherMainRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private ArrayList<String[]> mList;

        /**
         * The type depends only on whether the list is empty, never on the position.
         */
        public static final int VIEW_TYPE_EMPTY = 0;
        public static final int VIEW_TYPE_ITEM = 1;

        public class ViewHolder extends RecyclerView.ViewHolder {
            private TextView labelView;
            private TextView centralLabelView;
            private TextView commentLabelView;
            private ImageView imageView1;
            private CardView voucherCardView;
            public ViewHolder(View view) {
                super(view);
                this.labelView = view.findViewById(R.id.labelViewHeightFitMainTitle1b);
                this.centralLabelView = view.findViewById(R.id.labelViewHeightFitMainTitle2b);
                this.commentLabelView = view.findViewById(R.id.labelViewHeightFitMainTitle3b);
                this.voucherCardView = view.findViewById(R.id.voucherCardView1);
            }
        }

        public class EmptyViewHolder extends RecyclerView.ViewHolder {
            private TextView emptyView;

            /**
             * Holds the empty-state text view from the placeholder layout; onBindViewHolder binds
             * nothing to it.
             */
            public EmptyViewHolder(View itemView) {//itemView為整個listview包含底層元件的集合view
                super(itemView);
                this.emptyView = itemView.findViewById(R.id.emptyView);
            }
        }

        public VoucherMainRecycleAdapter(ArrayList<String[]> list) {
            this.mList = list;
        }

        /**
         * Reports one row for an empty list so that the placeholder is shown; e.g. size 0 gives 1
         * and size 3 gives 3.
         */
        @Override
        public int getItemCount() {
            if (this.mList.size() == 0) {
                return 1;
            } else {
                return this.mList.size();
            }
        }

        /**
         * With an empty list the single row is the placeholder; otherwise every row is a voucher
         * item.
         */
        @Override
        public int getItemViewType(int position) {
            if (this.mList.size() == 0) {
                return VIEW_TYPE_EMPTY;
            } else {
                return VIEW_TYPE_ITEM;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // The view type picks both the layout and the holder class, and onBindViewHolder
            // relies on this pairing through its instanceof check.
            if (viewType == VIEW_TYPE_EMPTY) {
                return new EmptyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.voucher_emptylayout, parent, false));
            } else {
                return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.voucher_itemlayout, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            SimpleDateFormat hourAndMinutesFormat = new SimpleDateFormat("HH:mm");
            hourAndMinutesFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));

            // Only voucher rows are bound; the title, context and comment go into the three
            // labels, the voucher name is stored as the label's tag and the callback URL as the
            // card's tag.
            if (holder instanceof ViewHolder) {
                ((ViewHolder) holder).labelView.setText(this.mList.get(position)[1]);
                ((ViewHolder) holder).labelView.setTag(this.mList.get(position)[0]);
                ((ViewHolder) holder).centralLabelView.setText(this.mList.get(position)[2]);
                ((ViewHolder) holder).commentLabelView.setText(this.mList.get(position)[3]);
                ((ViewHolder) holder).voucherCardView.setTag(this.mList.get(position)[4]);


                ((ViewHolder) holder).voucherCardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The new activity gets the hospital and OAuth data this fragment holds,
                        // plus the URL built below.
                        Intent intent = new Intent(getActivity(), WebViewMainActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("hospital", hospital);


                        bundle.putParcelable("oauthParcelable", oauthParcelable);
                        // Read from the list at the bound position when the card is tapped, so it
                        // reflects the row's data at click time.
                        String itemname = mList.get(position)[0];

                        // Stays empty if UTF-8 encoding throws, and the URL is then built with an
                        // empty encaccount value.
                        String encaccount = "";
                        try {
                            //加密
                            encaccount = URLEncoder.encode(MD5.encrypt("m0.medcenter.example", "ENCRYPTION_KEY_PLACEHOLDER", oauthParcelable.getUsername()), "UTF-8");

                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }


                        // The base address is the callbackURL kept in the card's tag; e.g. tag
                        // "/pay", encaccount "abc" and name "A" give
                        // "/pay?encaccount=abc&itemname=A".
                        bundle.putString("urlString", v.getTag().toString() + "?encaccount=" + encaccount + "&itemname=" + itemname);

                        bundle.putBoolean("bFlagSecure", false);
                        bundle.putBoolean("bFixOrientation", false);
                        intent.putExtras(bundle);
                        // With this flag an existing WebViewMainActivity in the task is brought to
                        // the front instead of a second one being stacked.
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        getActivity().startActivity(intent);
                    }
                });
            }
        }
    }
}
