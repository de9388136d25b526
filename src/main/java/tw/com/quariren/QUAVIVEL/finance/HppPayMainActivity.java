/*
 * Shows a list of completed mobile payments and lets the user open a receipt print page for any of
 * them. The list and a hospital code come from the saved state when the activity is recreated,
 * otherwise from the launching intent's extras. The same list object is given to the adapter and
 * read by the swipe handler, so both resolve a row position against the same records. A receipt is
 * reached either by swiping a row to reveal a button or by tapping the row's print button; both
 * paths confirm in a dialog and then start the WebView activity with a print URL built from the
 * record's fiscId. The navigation drawer's visible items depend on the hospital code, its header
 * shows the signed-in account, and the back button returns to MainActivity carrying the hospital
 * code and OAuth data.
 */
package tw.com.quariren.QUAVIVEL.finance;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import gov.quavivel.util.SwipeHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import okhttp3.OkHttpClient;

import tw.com.quariren.QUAVIVEL.MainActivity;
import tw.com.quariren.QUAVIVEL.MainNavigationViewOnNavigationItemSelectedListener;
import tw.com.quariren.QUAVIVEL.R;
import tw.com.quariren.QUAVIVEL.WebViewMainActivity;
import tw.com.quariren.QUAVIVEL.oauth.OAuthParcelable;
import tw.com.quariren.QUAVIVEL.om.FinancePayListReport;

import unnamed.LabelFormatUtils;

public class HppPayMainActivity extends AppCompatActivity {


    /**
     * OAuth data read from the launching intent in onCreate; it stays null when the intent carries
     * none, and it is not written to the saved state.
     */
    private OAuthParcelable oauthParcelable;

    private NavigationView navigationView;

    private MainNavigationViewOnNavigationItemSelectedListener navigationViewOnNavigationItemSelectedListener;

    /**
     * Hospital code; it selects the drawer items in onResume, goes into the swipe path's print URL
     * and is handed back to MainActivity on back press.
     */
    private String hospital;

    private LinearLayoutManager layoutManager;

    private HppPayRecycleViewAdapter hppPayRecycleAdapter;

    private RecyclerView hppPayMainRecycleView;

    /**
     * Starts empty but is replaced in onCreate by the list from the saved state or the intent
     * extras; the adapter holds this same list reference.
     */
    private ArrayList<FinancePayListReport> myDataset = new ArrayList();



    private OkHttpClient.Builder okhttp3Builder;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hpp_pay_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Declared final so the anonymous swipe listener can use it; the fixed GMT+8 zone makes
        // the shown times independent of the device's time zone.
        final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        // On recreation the hospital code and the payment list are restored from the saved state.
        if (savedInstanceState != null) {
            hospital = savedInstanceState.getString("hospital");
            myDataset = savedInstanceState.getParcelableArrayList("ResultParcelableArrayList");
        } else {
            final Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // On first creation both the hospital code and the payment list are read from the
                // extras of the intent that started this activity.
                hospital = extras.get("hospital").toString();
                myDataset = extras.getParcelableArrayList("ResultParcelableArrayList");

            } else {
                //Bundle 資料遺失
                hospital = "quavivel";
            }
        }

        // The saved state may hold no "hospital" entry, so the code falls back to "quavivel" here as
        // well as in the no-extras branch.
        if (hospital == null)
            hospital = "quavivel";

        hppPayMainRecycleView = findViewById(R.id.hppPayMainRecycleView);
        // use a linear layout manager
        layoutManager = new LinearLayoutManager(this);
        // Vertical orientation is the LinearLayoutManager default; it is set here explicitly.
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        hppPayMainRecycleView.setLayoutManager(layoutManager);

        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("GMT+8"));

        // specify an adapter
        hppPayRecycleAdapter = new HppPayRecycleViewAdapter(myDataset);

        hppPayMainRecycleView.setAdapter(hppPayRecycleAdapter);


        // The SwipeHelper is created only for what its constructor does with this activity and the
        // RecyclerView; no reference to it is kept.
        new SwipeHelper(this, hppPayMainRecycleView) {
            @Override
            public void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons) {
                // The empty placeholder row has type VIEW_TYPE_EMPTY and is an EmptyViewHolder, so
                // it fails both tests and gets no receipt button; each real row passes both.
                if (viewHolder.getItemViewType() == HppPayRecycleViewAdapter.VIEW_TYPE_ITEM || viewHolder instanceof HppPayRecycleViewAdapter.ViewHolder) {
                    underlayButtons.add(new UnderlayButton(
                            "收據",
                            0,
                            Color.parseColor("#FF8B0F"),
                            new SwipeHelper.UnderlayButtonClickListener() {
                                @Override
                                public void onClick(int pos) {
                                    // The position given by the swipe button indexes myDataset
                                    // directly, and the record is also printed to standard output
                                    // before the dialog is shown.
                                    System.out.println(myDataset.get(pos));
                                    AlertDialog dialog = new AlertDialog.Builder(HppPayMainActivity.this)
                                            .setTitle(myDataset.get(pos).getFiscId())
                                            .setMessage(timeFormat.format(myDataset.get(pos).getTransDatetime()) + "已繳" + myDataset.get(pos).getSectName() + "費用：" + myDataset.get(pos).getAmount() + "元。\n您要列印收據嗎？")
                                            .setPositiveButton("列印收據", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {

                                                    final Bundle bundle = new Bundle();
                                                    // The print URL carries the hospital code and the
                                                    // record's fiscId as query parameters; the WebView
                                                    // activity reads it under the key "urlString".
                                                    bundle.putString("urlString", "https://mobile.hospital.example:6443/MobileWeb/finance/hpptcbprint?hospital=" + hospital + "&fiscid=" + myDataset.get(pos).getFiscId());
                                                    bundle.putBoolean("bFlagSecure", false);
                                                    Intent intent = new Intent(HppPayMainActivity.this, WebViewMainActivity.class);
                                                    intent.putExtras(bundle);
                                                    // REORDER_TO_FRONT brings an existing WebView
                                                    // activity in the task to the front instead of
                                                    // stacking a new one.
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                                    HppPayMainActivity.this.startActivity(intent);
                                                }
                                            })
                                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {

                                                }
                                            })
                                            .show();

                                }
                            }
                    ));
                }
            }
        };

        final DrawerLayout menuDrawer = findViewById(R.id.drawer_layout);
        // *** 點下捲動選單開始 ***
        final ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(
                this,
                menuDrawer,
                toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close
        );
        menuDrawer.addDrawerListener(drawerToggle);
        // syncState makes the toolbar's drawer icon match whether the drawer is currently open or
        // closed.
        drawerToggle.syncState();
        // *** 點下捲動選單結束 ***

        navigationView = findViewById(R.id.nav_view);

        // The oauthParcelable field is still null here because it is only read from the intent
        // further down; onResume passes the actual value to this listener later.
        navigationViewOnNavigationItemSelectedListener = new MainNavigationViewOnNavigationItemSelectedListener(
                HppPayMainActivity.this,
                hospital,
                oauthParcelable
        );
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(navigationViewOnNavigationItemSelectedListener);

        final Intent currentIntent = getIntent();
        final Bundle bundle = currentIntent.getExtras();
        if (null != bundle) {
            // OAuth data is taken from the intent on every creation, including recreation, since
            // getIntent still returns the launching intent and the saved state holds no OAuth
            // entry.
            final OAuthParcelable tmpOAuthParcelable = currentIntent.getParcelableExtra("oauthParcelable");
            if (null != tmpOAuthParcelable) {
                this.oauthParcelable = tmpOAuthParcelable;
            }
        }//--if

        final View headerLayout = navigationView.getHeaderView(0);
        final TextView textLoginView = headerLayout.findViewById(R.id.textLoginView);

        // With no OAuth data or an empty username the header shows a member login prompt instead
        // of an account name.
        if ((oauthParcelable == null)
            || (oauthParcelable.getUsername() == null)
            || (oauthParcelable.getUsername().length() <= 0)
        ) {
            textLoginView.setText("網路會員登入");
        }//--if
        else {
            final StringBuilder stringBuilder = new StringBuilder();
            final String loginAccountLabel;
            // A username with "@" after its first character, or shorter than 7 characters, is
            // shown unchanged; anything else, for example a 10-character name without "@", is
            // rebuilt through LabelFormatUtils with "●●●●" and the offsets 0, 3 and 7.
            if ((oauthParcelable.getUsername().indexOf("@") > 0)
                    || (oauthParcelable.getUsername().length() < 7)
            ) {
                loginAccountLabel = oauthParcelable.getUsername();
            }
            else {
                // mask the middle part of the account name
                final StringBuilder maskedBuilder = new StringBuilder();
                LabelFormatUtils.maskInto(
                        oauthParcelable,
                        0,3, maskedBuilder,
                        "●●●●"
                );
                loginAccountLabel = LabelFormatUtils.appendFrom(
                        oauthParcelable,7,
                        maskedBuilder
                );
            }
            // A positive sequence number adds a logout line with the number zero-padded to five
            // digits, so 42 becomes "00042"; with zero or less the middle part is an empty string.
            LabelFormatUtils.setLabel(
                    stringBuilder.append(loginAccountLabel),
                    oauthParcelable.getSeqNo() > 0     ?
                            "\n會員登出(編號".concat(String.format("%05d", oauthParcelable.getSeqNo()))
                            : "",
                    ")",
                    textLoginView
            );
        }//--else


        // 攔截返回鈕
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // The activity finishes itself and then starts MainActivity with the hospital code
                // and OAuth data, using REORDER_TO_FRONT to reuse an instance already in the task.
                finish();
                final Intent intent = new Intent(HppPayMainActivity.this, MainActivity.class);
                final Bundle bundle = new Bundle();
                bundle.putString("hospital", hospital);
                bundle.putParcelable("oauthParcelable", oauthParcelable);
                intent.putExtras(bundle);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                HppPayMainActivity.this.startActivity(intent);
            }//--handleOnBackPressed
        });
    }//--onCreate


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.hpp_pay_main, menu);

        // Only a MenuBuilder supports setOptionalIconsVisible, which makes icons show for items in
        // the overflow menu; other Menu types are left as they are.
        if (menu instanceof MenuBuilder) {
            MenuBuilder oMenuBuilder = (MenuBuilder) menu;
            oMenuBuilder.setOptionalIconsVisible(true);
        }
        return true;
    }//--onCreateOptionsMenu

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The hospital code and the payment list are saved so onCreate can rebuild the screen
        // after recreation without the intent extras.
        super.onSaveInstanceState(outState);
        outState.putString("hospital", hospital);
        outState.putParcelableArrayList("ResultParcelableArrayList", myDataset);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.activity_notify_msg_clean) {
            // The clean item is consumed with no action; returning true stops the selection from
            // reaching the superclass.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (navigationView == null) {
            navigationView = findViewById(R.id.nav_view);
            navigationView.setNavigationItemSelectedListener(navigationViewOnNavigationItemSelectedListener);

        }
        // Drawer items depend on the hospital code, compared without regard to case. "quavivel"
        // shows expertise, share and surgery; "vhct" and "gandau" show only the finance entries.
        // Any other code hides all of these. The drug alarm switch is hidden in every case.
        if ("quavivel".equalsIgnoreCase(hospital)) {
            navigationView.getMenu().findItem(R.id.nav_expertise).setVisible(true);
            navigationView.getMenu().findItem(R.id.nav_share).setVisible(true);
            navigationView.getMenu().findItem(R.id.financeInfo).setVisible(true);
            navigationView.getMenu().findItem(R.id.financePayList).setVisible(true);
            navigationView.getMenu().findItem(R.id.nav_surgery).setVisible(true);
            navigationView.getMenu().findItem(R.id.switch_menu_drugalarm).setVisible(false);
        } else if ("vhct".equalsIgnoreCase(hospital)) {
            navigationView.getMenu().findItem(R.id.nav_expertise).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_share).setVisible(false);
            navigationView.getMenu().findItem(R.id.financeInfo).setVisible(true);
            navigationView.getMenu().findItem(R.id.financePayList).setVisible(true);
            navigationView.getMenu().findItem(R.id.nav_surgery).setVisible(false);
            navigationView.getMenu().findItem(R.id.switch_menu_drugalarm).setVisible(false);
        } else if ("gandau".equalsIgnoreCase(hospital)) {
            navigationView.getMenu().findItem(R.id.nav_expertise).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_share).setVisible(false);
            navigationView.getMenu().findItem(R.id.financeInfo).setVisible(true);
            navigationView.getMenu().findItem(R.id.financePayList).setVisible(true);
            navigationView.getMenu().findItem(R.id.nav_surgery).setVisible(false);
            navigationView.getMenu().findItem(R.id.switch_menu_drugalarm).setVisible(false);
        } else {
            navigationView.getMenu().findItem(R.id.nav_expertise).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_share).setVisible(false);
            navigationView.getMenu().findItem(R.id.financeInfo).setVisible(false);
            navigationView.getMenu().findItem(R.id.financePayList).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_surgery).setVisible(false);
            navigationView.getMenu().findItem(R.id.switch_menu_drugalarm).setVisible(false);
        }
        // Runs on every resume so the drawer listener, built in onCreate while the OAuth field was
        // still unset, receives the OAuth data read from the intent.
        navigationViewOnNavigationItemSelectedListener.setOauthParcelable(oauthParcelable);
    }

    /**
     * Adapter over the payment list that shows a single placeholder row when the list is empty and
     * one confirmation row per payment otherwise.
     */
    public class HppPayRecycleViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public static final int VIEW_TYPE_EMPTY = 0;
        public static final int VIEW_TYPE_ITEM = 1;

        private ArrayList<FinancePayListReport> mList;
        private AdapterView.OnItemSelectedListener mListener;

        public HppPayRecycleViewAdapter(ArrayList<FinancePayListReport> list) {
            this.mList = list;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == VIEW_TYPE_EMPTY) {
                return new EmptyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.query_notify_msg_emptylayout, parent, false));
            } else {
                return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.query_notify_msg_itemlayout, parent, false));
            }
        }

        /**
         * An empty list still reports one item so the placeholder row is shown; for example 0
         * records give 1, and 3 records give 3.
         */
        @Override
        public int getItemCount() {
            int itemCount = 0;
            if (mList.size() == 0) {
                itemCount = 1;
            } else {
                itemCount = mList.size();
            }
            return itemCount;
        }

        @Override
        public int getItemViewType(int position) {
            // The type depends only on whether the list is empty, never on the position, so either
            // all rows are items or the single row is the placeholder.
            if (mList.size() == 0) {
                return VIEW_TYPE_EMPTY;
            } else {
                return VIEW_TYPE_ITEM;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // A new GMT+8 formatter is built for each bind; it is captured by the print button's
            // listener and used again when the dialog is shown.
            SimpleDateFormat f1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            f1.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            // Only item rows are filled in; the placeholder layout is shown as inflated.
            if (holder instanceof ViewHolder) {
                ((ViewHolder) holder).notifyTitle.setTag(mList.get(position));
                ((ViewHolder) holder).notifyTitle.setText("行動繳費成功");
                ((ViewHolder) holder).notifyMsg.setText("訂單：" + mList.get(position).getFiscId() + "，金額："+ mList.get(position).getAmount() +"元，已由行動繳費完成。");
                ((ViewHolder) holder).notifyDate.setText(f1.format(mList.get(position).getTransDatetime()));
                ((ViewHolder) holder).layoutScreen.setBackgroundColor(Color.parseColor("#D5F5E3"));

                ((ViewHolder) holder).notifyPrint.setVisibility(View.VISIBLE);
                ((ViewHolder) holder).notifyPrint.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener looks up the row's current adapter position when it is
                        // clicked rather than using the bound position, so a row that moved after
                        // binding still resolves to its present record.
                        AlertDialog dialog = new AlertDialog.Builder(HppPayMainActivity.this)
                                .setTitle(mList.get(holder.getAdapterPosition()).getFiscId())
                                .setMessage(f1.format(mList.get(holder.getAdapterPosition()).getTransDatetime()) + "已繳" + mList.get(holder.getAdapterPosition()).getSectName() + "費用：" + mList.get(holder.getAdapterPosition()).getAmount() + "元。\n您要列印收據嗎？")
                                .setPositiveButton("列印收據", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                        final Bundle bundle = new Bundle();
                                        // This print URL carries only the record's fiscId as a
                                        // query parameter.
                                        bundle.putString("urlString", "https://mobile.hospital.example:6443/MobileWeb/finance/hpptcbprint?fiscid=" + mList.get(holder.getAdapterPosition()).getFiscId());
                                        bundle.putBoolean("bFlagSecure", false);
                                        Intent intent = new Intent(HppPayMainActivity.this, WebViewMainActivity.class);
                                        intent.putExtras(bundle);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                        HppPayMainActivity.this.startActivity(intent);
                                    }
                                })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                    }
                                })
                                .show();
                    }
                });
            }
        }

        public void setOnItemSelectListener(final AdapterView.OnItemSelectedListener mListener) {
            this.mListener = mListener;
        }

        /**
         * Holder for the placeholder row shown when there are no payments.
         */
        public class EmptyViewHolder extends RecyclerView.ViewHolder {

            private TextView emptyView;

            public EmptyViewHolder(View v) {
                super(v);
                emptyView = v.findViewById(R.id.emptyView);
            }

        }

        /**
         * Caches the views of one payment row so each bind avoids repeated findViewById calls.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            private LinearLayout layoutScreen;
            private TextView notifyTitle;
            private TextView notifyMsg;
            private TextView notifyDate;
            private Button notifyPrint;

            public ViewHolder(View v) {
                super(v);
                layoutScreen = (LinearLayout) v.findViewById(R.id.notifyitem_layoutscreen);
                notifyTitle = (TextView) v.findViewById(R.id.notifyTitle);
                notifyMsg = (TextView) v.findViewById(R.id.notifyMsg);
                notifyDate = (TextView) v.findViewById(R.id.notifyDate);
                notifyPrint = (Button) v.findViewById(R.id.notifyPrint);
            }

        }

    }//--inner Class HppPayRecycleViewAdapter




}//--class
