/*
 * Shows a patient's outstanding hospital charges as a list of checkable rows, keeps a running
 * total of the ticked rows, and starts one of several card-payment flows for the rows the user
 * chose. State arrives through the fragment arguments, or through the saved-instance bundle after
 * recreation. onCreate turns it into adapterList rows, onCreateView draws them, and the row
 * checkboxes then edit those rows in place. The pay button routes on the hospital value to a
 * per-hospital method that posts the ticked rows to a server, reads a reply carrying CODE, FISCID
 * and KEY, and then either replaces this fragment with a payment fragment or opens a web page,
 * passing most fields on in a Bundle. Dialogs raised from background callbacks go through a
 * main-looper Handler keyed on msg.what, and a Google Pay button runs a separate request whose
 * result comes back through an activity-result launcher.
 */
package tw.com.quariren.QUAVIVEL.finance;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.activity.result.ActivityResultLauncher;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.daimajia.swipe.implments.SwipeItemRecyclerMangerImpl;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wallet.CardRequirements;
import com.google.android.gms.wallet.IsReadyToPayRequest;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentDataRequest;
import com.google.android.gms.wallet.PaymentMethodTokenizationParameters;
import com.google.android.gms.wallet.PaymentsClient;
import com.google.android.gms.wallet.TransactionInfo;
import com.google.android.gms.wallet.Wallet;
import com.google.android.gms.wallet.contract.ApiTaskResult;
import com.google.android.gms.wallet.contract.TaskResultContracts;

import gov.quavivel.util.KeyHelper;
import gov.quavivel.util.MD5;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.quariren.QUAVIVEL.R;
import tw.com.quariren.QUAVIVEL.WebViewMainActivity;
import tw.com.quariren.QUAVIVEL.oauth.OAuthParcelable;
import tw.com.quariren.QUAVIVEL.om.BilParcelable;
import tw.com.quariren.QUAVIVEL.om.PayParcelable;
import tw.com.quariren.QUAVIVEL.rx.service.WebAsyncExecutor;

import unnamed.MaskUtils;
import unnamed.ErrorLogger;
import unnamed.LabelFormatUtils;

/**
 * Every piece of screen state is a field, so onSaveInstanceState can write it out and onCreate can
 * rebuild it from either the saved bundle or the arguments. The pay methods read these same fields
 * when they build requests, so whatever a checkbox toggle leaves in amount and in the row flags is
 * exactly what gets sent. Most fields are also forwarded unchanged to the next payment fragment.
 */
public class FinanceMainFragment extends Fragment {
    private OAuthParcelable oauthParcelable;
    /**
     * Both onCreate branches overwrite this default, and Bundle.getString returns null for a
     * missing key. Every test is written as "literal".equalsIgnoreCase(hospital), so a null
     * hospital never throws there. It shows no notice text in onCreateView and falls through to
     * payQuavivelByCreditCard when the pay button is tapped.
     */
    private String hospital = "quavivel";
    private String action = "bill";
    private String name;
    private String gender;
    private String idNo;
    private String hisNo;
    private String caseNo;
    private String strDate;
    private String section;
    private String admitDate;
    private String dischargeDate;
    private String arnFincl;
    /**
     * Parallel arrays. In the quavivel path onCreate reads sects[i] and sectNames[i] for the i-th
     * entry of the json array, so both must be at least as long as that array, or an
     * ArrayIndexOutOfBoundsException ends onCreate. They are forwarded to the payment fragments,
     * and the 4PayPage methods use sects to size their date array.
     */
    private String[] sects;
    private String[] sectNames;
    /**
     * Total of the ticked rows in whole currency units, shown as "N 元". It starts as the argument
     * value, is replaced by the sum of total_amount for quavivel json, and is then adjusted by
     * every checkbox toggle. The pay methods send it as amount, and the deprecated form builders
     * send it as purchAmt.
     */
    private int amount;
    private String idnumber;
    /**
     * Selects the branch taken in payQuavivelByCreditCard: 2 first asks the server for a ref_no, 3
     * and 7 go to FinanceFiscPayAPIFragment, and any other value is split further on arnFincl.
     * Converted to a string, it is also the first lookup key into KeyHelper._fiscSourceKeyMap in
     * payQuavivelFiscByCreditCard.
     */
    private int bilType;
    private Locale locale;
    private String json;
    private boolean isCheckedSamePatientId = true;
    /**
     * Quavivel rows carry a fifth element beyond the four named in the trailing note: the bill
     * record number, which payQuavivelByCreditCard sends as orderId. Rows built for the other
     * hospitals hold dept description, amount, flag and clinic description. Element 2 is the
     * "true"/"false" string that the row checkbox flips and every pay method filters on. This same
     * list instance is the adapter's mData, so both names edit one set of arrays.
     */
    private ArrayList<String[]> adapterList; //_section,_total_amount,_true/false,_deptDescription
    /**
     * Kept as a field because the checkbox listener inside the adapter rewrites the total after
     * each toggle. It is null until onCreateView runs.
     */
    private TextView textViewAmount;
    private WebAsyncExecutor webExecutor;
    /**
     * Identifier handed to the payment step. It is read from the arguments and replaced by the
     * FISCID value of each successful hpp reply. The quavivel requests send it as fiscId and the
     * deprecated builders as lidm, and it is saved with the instance state.
     */
    private String fiscid;
    /**
     * Main-looper handler created in onCreate. Code that may run off the UI thread sends it a
     * Message whose what value picks a dialog, so those dialogs are built on the main thread.
     */
    private Handler handler;
    // A client for interacting with the Google Pay API.
    private PaymentsClient mPaymentsClient;
    /**
     * Bill records, index-aligned with adapterList. The row binder and every pay loop call get(i)
     * with an adapterList index, so this list must hold at least as many items as there are rows.
     * It is saved and restored with the instance state.
     */
    private ArrayList<BilParcelable> outAccountInfoParcelables;
    /**
     * Registered in a field initializer because activity-result launchers must be registered
     * before the fragment is created. Launching it with the Task from loadPaymentData shows the
     * Google Pay sheet, and the outcome is delivered to handleGooglePayResult.
     */
    private final ActivityResultLauncher<Task<PaymentData>> googlePayLauncher = registerForActivityResult(new TaskResultContracts.GetPaymentDataResult(),
            result -> handleGooglePayResult(result));

    /**
     * Rebuilds all fields and the adapterList rows, then creates the web executor and the dialog
     * handler. The view is not touched here, so onCreateView can rely on adapterList and amount
     * already being set for the first draw.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // First entry of the configuration's locale list. onCreateView compares its tag against
        // three spellings of Taiwanese Traditional Chinese to choose Chinese or English gender
        // labels.
        locale = getResources().getConfiguration().getLocales().get(0);
        adapterList = new ArrayList<>();

        // After recreation the saved bundle wins over the arguments. Rows are not rebuilt from
        // json here but restored from the flattened savedAdapterList, so the checkbox choices and
        // the adjusted amount survive a configuration change.
        if ( savedInstanceState != null ) {
            hospital = savedInstanceState.getString("hospital");
            action = savedInstanceState.getString("action");
            name = savedInstanceState.getString("name");
            gender = savedInstanceState.getString("gender");
            idNo = savedInstanceState.getString("idNo");
            hisNo = savedInstanceState.getString("hisNo");
            caseNo = savedInstanceState.getString("caseNo");
            section =  savedInstanceState.getString("section");
            arnFincl =  savedInstanceState.getString("arnFincl");
            sects = savedInstanceState.getStringArray("sects");
            sectNames = savedInstanceState.getStringArray("sectNames");
            admitDate = savedInstanceState.getString("admitDate");
            dischargeDate = savedInstanceState.getString("dischargeDate");
            amount = savedInstanceState.getInt("amount");
            bilType = savedInstanceState.getInt("bilType");
            json = savedInstanceState.getString("json");
            fiscid = savedInstanceState.getString("fiscid");

            // Each saved row is one string, joined with the full-width 。 by onSaveInstanceState,
            // and split turns it back into an array; for example "DEPT。300。true。CLINIC。B1" gives
            // five elements. A field containing 。 would split into extra elements. split also
            // drops trailing empty strings, so a row whose last fields were empty comes back
            // shorter.
            ArrayList<String> savedAdapterList = savedInstanceState.getStringArrayList("savedAdapterList");
            if ( savedAdapterList != null && savedAdapterList.size() > 0 ) {
                for ( String str : savedAdapterList ) {
                    String[] arrayStr = str.split("。");
                    adapterList.add(arrayStr);
                }
            }

            // The parcelables are restored under the same keys that onSaveInstanceState writes.
            oauthParcelable = savedInstanceState.getParcelable("oauthParcelable");
            outAccountInfoParcelables = savedInstanceState.getParcelableArrayList("outAccountInfoParcelables");
        } else {
            // Without saved state the arguments are required: if getArguments() returns null, the
            // first getString call throws. Every value, including amount, comes from whoever built
            // this fragment.
            Bundle bundle = getArguments();
            hospital = bundle.getString("hospital");
            action = bundle.getString("action");
            name = bundle.getString("name");
            gender = bundle.getString("gender");
            idNo = bundle.getString("idNo");
            hisNo = bundle.getString("hisNo");
            caseNo = bundle.getString("caseNo");
            section =  bundle.getString("section");
            arnFincl =  bundle.getString("arnFincl");
            sects = bundle.getStringArray("sects");
            sectNames = bundle.getStringArray("sectNames");
            amount = bundle.getInt("amount");
            strDate = bundle.getString("strDate");
            json = bundle.getString("json");
            admitDate = bundle.getString("admitDate");
            dischargeDate = bundle.getString("dischargeDate");
            idnumber = bundle.getString("idnumber");
            bilType = bundle.getInt("bilType");
            fiscid = bundle.getString("fiscid");
            oauthParcelable = bundle.getParcelable("oauthParcelable");

            // Only quavivel rows are derived from json. amount is recomputed from that json so the
            // total matches the rows that start ticked.
            if ( "quavivel".equalsIgnoreCase(hospital) ) {
                try {
                    outAccountInfoParcelables = bundle.getParcelableArrayList("outAccountInfoParcelables");
                    // A json array means one entry per section. Each entry's total_amount is added
                    // to amount and becomes a ticked row, paired by index with sects, sectNames
                    // and the bill record. For example,
                    // [{"total_amount":300},{"total_amount":500}] yields two rows and amount 800.
                    if ( json != null && json.startsWith("[") ) {
                        amount = 0;
                        JSONArray jsonArray = new JSONArray(json);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // A missing or null total_amount counts as 0, so that row still
                            // appears but adds nothing to the total.
                            int _total_amount = jsonObject != null && !jsonObject.isNull("total_amount") ? jsonObject.getInt("total_amount") : 0;
                            amount += _total_amount;
                            adapterList.add(new String[]{
                                    sects[i],
                                    String.valueOf(_total_amount),
                                    "true",
                                    sectNames[i]
                                    ,outAccountInfoParcelables.get(i).getBillRecNo()
                            });
                        }
                    } else {
                        // A single json object produces one row from index 0 of sects, sectNames
                        // and the bill list, and amount is replaced by its total_amount. A null
                        // json leaves amount at the argument value and adapterList empty.
                        if ( json != null ) {
                            JSONObject jsonObject = new JSONObject(json);
                            int _total_amount = !jsonObject.isNull("total_amount") ? jsonObject.getInt("total_amount") : 0;
                            amount = _total_amount;
                            adapterList.add(new String[] {
                                    sects[0],
                                    String.valueOf(_total_amount),
                                    "true",
                                    sectNames[0]
                                    ,outAccountInfoParcelables.get(0).getBillRecNo()
                            });
                        }
                    }
                } catch (JSONException e) {
                    // A parse failure keeps whatever rows were added before it, and amount holds
                    // the partial sum reached so far.
                    e.printStackTrace();
                }
            } else {
                // For the other hospitals, rows come straight from the bill parcelables, all
                // ticked, and amount is left as passed in. The toggle arithmetic treats amount as
                // the total of the ticked rows, so the caller is expected to pass that sum.
                if ( "tyvh".equalsIgnoreCase(hospital) ) {
                    outAccountInfoParcelables = bundle.getParcelableArrayList("outAccountInfoParcelables");
                    for ( BilParcelable bilParcelable : outAccountInfoParcelables ) {
                        adapterList.add(new String[] {
                                bilParcelable.getDeptDescription(),
                                String.valueOf(bilParcelable.getNeedToPayAmount()),
                                "true",
                                bilParcelable.getClinicDescription()
                        });
                    }
                } else if ( "vhct".equalsIgnoreCase(hospital) ) {
                    outAccountInfoParcelables = bundle.getParcelableArrayList("outAccountInfoParcelables");
                    for ( BilParcelable bilParcelable : outAccountInfoParcelables ) {
                        adapterList.add(new String[] {
                                bilParcelable.getDeptDescription(),
                                String.valueOf(bilParcelable.getNeedToPayAmount()),
                                "true",
                                bilParcelable.getClinicDescription()
                        });
                    }
                } else if ( "gandau".equalsIgnoreCase(hospital) ) {
                    outAccountInfoParcelables = bundle.getParcelableArrayList("outAccountInfoParcelables");
                    for ( BilParcelable bilParcelable : outAccountInfoParcelables ) {
                        adapterList.add(new String[] {
                                bilParcelable.getDeptDescription(),
                                String.valueOf(bilParcelable.getNeedToPayAmount()),
                                "true",
                                bilParcelable.getClinicDescription()
                        });
                    }
                }
            }
        }

        // A fresh executor per fragment instance; every network call in the pay methods goes
        // through it.
        webExecutor = new WebAsyncExecutor();
        // Message codes handled. Codes 4 and 1 show a dialog that only dismisses: 4 prefixes its
        // title and takes code and msg from the data bundle, 1 takes title and msg. Codes 41 and
        // 44 show a dialog whose button also finishes the host activity. Any other what value is
        // ignored.
        handler = new Handler( Looper.getMainLooper() ) {
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                if ( msg.what == 4 ) {
                    Dialog dialog = new AlertDialog.Builder(getContext()).setTitle( "繳費異常" + bundle.getString("code", "") )
                            .setMessage( bundle.getString("msg", "") )
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton("確定", new DialogInterface.OnClickListener(){
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create();
                    // Touching outside does not close these dialogs, so they stay up until the
                    // button is pressed or the dialog is cancelled another way.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                } else if ( msg.what == 1 ) {
                    Dialog dialog = new AlertDialog.Builder(getContext()).setTitle(bundle.getString("title", ""))
                            .setMessage(bundle.getString("msg", ""))
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton("確定", new DialogInterface.OnClickListener(){
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create();
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                } else if ( msg.what == 41 ) {
                    Dialog dialog = new AlertDialog.Builder(getContext()).setTitle("行動繳費結果：" + msg.getData().getString("code"))
                            .setMessage(msg.getData().getString("msg"))
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton("結束繳費", new DialogInterface.OnClickListener(){
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Finishing the activity ends the whole payment screen after a
                                    // reported result, not just this fragment.
                                    getActivity().finish();
                                }
                            }).create();
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                } else if ( msg.what == 44 ) {
                    Dialog dialog = new AlertDialog.Builder(getContext()).setTitle(msg.getData().getString("title"))
                            .setMessage(msg.getData().getString("msg"))
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton("結束繳費", new DialogInterface.OnClickListener(){
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    getActivity().finish();
                                }
                            }).create();
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
            }
        };
    }

    /**
     * Inflates the screen, fills the hospital notice lines, derives a display gender, masks the ID
     * and wires three buttons. Everything shown comes from fields set in onCreate. The gender
     * field itself is rewritten here, and that display label is what later goes into the payment
     * bundles and the saved state.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_finance_main, container, false);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        TextView tv = null;

        // The four notice TextViews are filled per hospital. tyvh, vhct and gandau share the same
        // three lines and blank the fourth; an unknown hospital leaves the layout's own text.
        if ( "quavivel".equalsIgnoreCase(hospital)) {
            tv = view.findViewById(R.id.financeMainTextView1);
            tv.setText("※請注意：使用App繳費，本院不主動提供收據，如有需要：");

            tv = view.findViewById(R.id.financeMainTextView2);
            tv.setText("(1)門診病人：可持繳費完成之QR Code於第三門診一樓自助繳費機換發。");

            tv = view.findViewById(R.id.financeMainTextView3);
            tv.setText("(2)住院病人：於中正一樓住（出）院轉診服務中心抽號碼牌臨櫃排隊換發。");

            tv = view.findViewById(R.id.financeMainTextView4);
            tv.setText("※ 本院不會主動致電，請小心防範詐騙。");

        } else if ( "tyvh".equalsIgnoreCase(hospital)) {
            tv = view.findViewById(R.id.financeMainTextView1);
            tv.setText("※請注意：使用App繳費，本院不主動提供收據，如有需要請洽櫃台。");

            tv = view.findViewById(R.id.financeMainTextView2);
            tv.setText("※ 信用卡資料僅保存於手機端。");

            tv = view.findViewById(R.id.financeMainTextView3);
            tv.setText("※ 本院不會主動致電，請小心防範詐騙。");

            tv = view.findViewById(R.id.financeMainTextView4);
            tv.setText("");
        } else if ( "vhct".equalsIgnoreCase(hospital)) {
            tv = view.findViewById(R.id.financeMainTextView1);
            tv.setText("※請注意：使用App繳費，本院不主動提供收據，如有需要請洽櫃台。");

            tv = view.findViewById(R.id.financeMainTextView2);
            tv.setText("※ 信用卡資料僅保存於手機端。");

            tv = view.findViewById(R.id.financeMainTextView3);
            tv.setText("※ 本院不會主動致電，請小心防範詐騙。");

            tv = view.findViewById(R.id.financeMainTextView4);
            tv.setText("");
        } else if ( "gandau".equalsIgnoreCase(hospital)) {
            tv = view.findViewById(R.id.financeMainTextView1);
            tv.setText("※請注意：使用App繳費，本院不主動提供收據，如有需要請洽櫃台。");

            tv = view.findViewById(R.id.financeMainTextView2);
            tv.setText("※ 信用卡資料僅保存於手機端。");

            tv = view.findViewById(R.id.financeMainTextView3);
            tv.setText("※ 本院不會主動致電，請小心防範詐騙。");

            tv = view.findViewById(R.id.financeMainTextView4);
            tv.setText("");
        }

        // A gender code of M or F is replaced by a label in the UI language, and any other
        // non-empty value is shown unchanged. Because the field is overwritten, a later
        // onCreateView sees an already converted label and keeps it as it is.
        if (gender != null && gender.length() > 0) {
            // Three spellings are checked because toLanguageTag and toString format the same
            // Taiwanese Traditional Chinese locale differently.
            if ("zh-Hant-TW".equalsIgnoreCase(locale.toLanguageTag()) || "zh_TW_#Hant".equalsIgnoreCase(locale.toString()) || "zh-TW".equalsIgnoreCase(locale.toLanguageTag())) {
                if ("M".equalsIgnoreCase(gender)) {
                    gender = "男";
                } else if ("F".equalsIgnoreCase(gender)) {
                    gender = "女";
                }
            } else {
                if ("M".equalsIgnoreCase(gender)) {
                    gender = "Male";
                } else if ("F".equalsIgnoreCase(gender)) {
                    gender = "Female";
                }
            }
        } else {
            // With no gender given, the second character of idNo decides: '1' maps to male, '2' to
            // female, and anything else leaves gender as it was. An idNo shorter than two
            // characters would throw here; a null idNo skips both tests.
            if ( idNo != null &&  '1' == idNo.charAt(1) ) {
                if ("zh-Hant-TW".equalsIgnoreCase(locale.toLanguageTag()) || "zh_TW_#Hant".equalsIgnoreCase(locale.toString()) || "zh-TW".equalsIgnoreCase(locale.toLanguageTag())) {
                    gender = "男";
                } else {
                    gender = "Male";
                }
            } else if ( idNo != null && '2' == idNo.charAt(1) ) {
                if ("zh-Hant-TW".equalsIgnoreCase(locale.toLanguageTag()) || "zh_TW_#Hant".equalsIgnoreCase(locale.toString()) || "zh-TW".equalsIgnoreCase(locale.toLanguageTag())) {
                    gender = "女";
                } else {
                    gender = "Female";
                }
            }
        }

        // The displayed ID is whatever MaskUtils.appendRange writes for the leading part, followed
        // by idNo from index 7 to the end. For a ten-character idNo that leaves the last three
        // characters visible. idNo needs at least seven characters, or substring throws.
        TextView tv_PatientId = view.findViewById(R.id.textViewPatientId);
        StringBuilder sb = new StringBuilder();
        MaskUtils.appendRange(0, 2, idNo, "●●●●●", sb);
        tv_PatientId.setText(sb.append(idNo.substring(7)).toString());

        TextView tv_Gender = view.findViewById(R.id.textViewGender);
        tv_Gender.setText(gender);

        TextView tv_AdmitDate = view.findViewById(R.id.textViewAdmitDate);
        tv_AdmitDate.setText(admitDate);

        TextView tv_DischargeDate = view.findViewById(R.id.textViewDischargeDate);
        tv_DischargeDate.setText(dischargeDate);

        // The admit-date row is hidden. The discharge-date row is relabelled as the payment date
        // and shows today's date as yyyy-MM-dd in GMT+8, overwriting the dischargeDate text set
        // just above.
        TextView tv_TitleAdmitDate = view.findViewById(R.id.textViewTitleAdmitDate);
        tv_TitleAdmitDate.setVisibility(View.INVISIBLE);
        tv_AdmitDate.setVisibility(View.INVISIBLE);

        TextView tv_TitleDischargeDate = view.findViewById(R.id.textViewTitleDischargeDate);
        tv_TitleDischargeDate.setText("繳費日期");
        tv_DischargeDate.setText(simpleDateFormat.format(new Date()));

        // Initial total; from here on only the checkbox listener changes this text.
        textViewAmount = view.findViewById(R.id.textViewAmount);
        textViewAmount.setText(amount + " 元");

        RecyclerView recyclerView = view.findViewById(R.id.financeRecycleView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter receives adapterList itself, not a copy, which is how a toggled flag becomes
        // visible to the pay methods.
        recyclerView.setAdapter(new FinanceMainRecycleAdapter(adapterList));

        Button buttonhpp = view.findViewById(R.id.buttonhpp);
        // Routes on hospital to the matching card method and passes idNo as the card user ID.
        // Anything other than tyvh, vhct or gandau, including null, takes the quavivel path.
        buttonhpp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("tyvh".equalsIgnoreCase(hospital)) {
                    payTyvhByCreditCard(idNo);
                } else if( "vhct".equalsIgnoreCase(hospital) ) {
                    payVhctByCreditCard(idNo);
                } else if( "gandau".equalsIgnoreCase(hospital) ) {
                    payGandauByCreditCard(idNo);
                } else {
                    payQuavivelByCreditCard(idNo);
                }
            }
        });

        // Hidden from the start. If shown, its listener guards the amount, normalises json to a
        // single object and opens FinanceTCBActivity.
        Button buttonremit = view.findViewById(R.id.buttonremit);
        buttonremit.setVisibility(View.GONE);
        buttonremit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays disabled while the handler runs and is re-enabled at its end.
                v.setClickable(false);
                v.setEnabled(false);
                // Amounts above 100000 only show a warning that this payment mode is limited to
                // the account holder and to sums under 100,000; nothing is sent.
                if ( amount > 100000 ) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder( getContext() );
                    LabelFormatUtils.withTitleMessageIcon( alertDialog, "請注意！", "金融卡繳費限本人繳費，且金額在10萬元以下！", android.R.drawable.ic_dialog_alert )
                            .setPositiveButton("我已了解", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create().show();
                } else {
                    if (section != null && section.length() > 0) {
                        String hisNoDigits = hisNo.replaceAll("-", "");
                    }

                    long calTimeInSeconds = (Calendar.getInstance( TimeZone.getTimeZone("GMT+8") ).getTime().getTime());
                    String gnInvcNo = String.format("%016d", calTimeInSeconds);

                    try {
                        JSONObject jsonObject = null;

                        // json may be one object or an array. An array with exactly one element is
                        // treated as that object; more than one shows a dialog sending the user to
                        // the counter. When the object has status 0 and a data member, json is
                        // replaced by the data object's text, so {"status":0,"data":{"a":1}}
                        // leaves json as {"a":1}.
                        if ( json != null && json.length() > 0 ) {
                            try {
                                jsonObject = new JSONObject(json);
                            } catch ( JSONException jex ) {
                                JSONArray jsonArray = new JSONArray(json);
                                if ( jsonArray.length() == 1 ) {
                                    jsonObject = jsonArray.getJSONObject(0);
                                } else {
                                    new AlertDialog.Builder( getContext() )
                                            .setTitle("請至櫃檯繳費").setMessage("很抱歉！您有多筆款項，請至櫃檯繳費！")
                                            .setIcon(android.R.drawable.ic_dialog_alert)
                                            .setPositiveButton("確定", new DialogInterface.OnClickListener(){
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    getActivity().finish();
                                                }
                                            }).create().show();
                                }
                            }

                            if ( !jsonObject.isNull("status") && !jsonObject.isNull("data") ) {
                                if ( jsonObject.getInt("status") == 0 ) {
                                    JSONObject dataObject = jsonObject.getJSONObject("data");
                                    json = dataObject.toString();
                                }
                            }
                        }

                        getActivity().finish();

                        Bundle bundle = new Bundle();
                        bundle.putString("hospital", hospital);
                        bundle.putString("idNo", idNo);
                        bundle.putString("strDate", strDate);
                        bundle.putString("caseNo", caseNo);
                        bundle.putInt("amount", amount);
                        // The bundle carries the parsed object whenever one exists, so the
                        // unwrapped json is used only when parsing produced no object.
                        bundle.putString("json", jsonObject != null ? jsonObject.toString() : json);
                        bundle.putParcelable("oauthParcelable", oauthParcelable);

                        // FinanceTCBActivity is started with NO_HISTORY, so it is dropped from the
                        // stack once the user leaves it. REORDER_TO_FRONT brings an existing
                        // instance forward instead of stacking a new one.
                        Intent intent = new Intent(getContext(), FinanceTCBActivity.class);
                        intent.putExtras(bundle);
                        intent.addFlags( Intent.FLAG_ACTIVITY_NO_HISTORY );
                        intent.addFlags( Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );
                        startActivity(intent);
                        getActivity().finish();
                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                    }
                }
                v.setClickable(true);
                v.setEnabled(true);
            }
        });

        // One PaymentsClient per created view, set before the Google Pay button can be tapped.
        // isReadyToPay uses the same client.
        mPaymentsClient = Wallet.getPaymentsClient(getContext(), new Wallet.WalletOptions.Builder().build());

        Button buttongooglepay = view.findViewById(R.id.buttongooglepay);
        buttongooglepay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // createPaymentDataRequest returns null after a JSON error, and in that case the
                // tap does nothing.
                PaymentDataRequest request = createPaymentDataRequest();
                if ( request != null ) {
                    googlePayLauncher.launch(mPaymentsClient.loadPaymentData(request));
                }
            }
        });

        return view;
    }

    /**
     * Writes the same keys that onCreate restores. Each row is flattened to one string so the rows
     * fit putStringArrayList, and the flags and total written here are the user's current
     * selection.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putString("hospital", hospital);
            outState.putString("action", action);
            outState.putString("name", name);
            outState.putString("gender", gender);
            outState.putString("idNo", idNo);
            outState.putString("hisNo", hisNo);
            outState.putString("caseNo", caseNo);
            outState.putString("section", section);
            outState.putString("arnFincl", arnFincl);
            outState.putStringArray("sects", sects);
            outState.putStringArray("sectNames", sectNames);

            ArrayList<String> savedAdapterList = new ArrayList<>();
            for ( String[] array : adapterList ) {
                // Joins the row with 。; for example {"DEPT","300","false","CLINIC"} becomes
                // "DEPT。300。false。CLINIC", which onCreate splits back into an array.
                String sv_section = String.join("。", array);
                savedAdapterList.add(sv_section);
            }
            outState.putStringArrayList("savedAdapterList", savedAdapterList);

            outState.putString("admitDate", admitDate);
            outState.putString("dischargeDate", dischargeDate);
            outState.putInt("amount", amount);
            outState.putInt("bilType", bilType);
            outState.putString("json", json);
            outState.putString("fiscid", fiscid);
            outState.putParcelable("oauthParcelable", oauthParcelable);
            outState.putParcelableArrayList("outAccountInfoParcelables", outAccountInfoParcelables);
        }
    }

    /**
     * RecyclerView adapter for the bill rows, built on the swipe library. Each row has a checkbox
     * with the section label, an amount, a visit date and a swipe-out button that opens a fee
     * detail dialog. Checkbox changes write the row flag and update the fragment's amount and
     * total text.
     */
    public class FinanceMainRecycleAdapter extends RecyclerSwipeAdapter {
        private List<String[]> mData;
        /**
         * Tracks swipe layouts by position so one row can be closed when another opens. bindView,
         * called in onBindViewHolder, keeps it in step with recycled views.
         */
        protected SwipeItemRecyclerMangerImpl mItemManger = new SwipeItemRecyclerMangerImpl(this);

        public FinanceMainRecycleAdapter(List<String[]> data) {
            this.mData = data;
        }

        /**
         * Holds the row views and attaches a swipe listener once per holder, since holders are
         * reused across positions.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public CheckBox checkBoxfinancemain;
            public TextView financemainamount;
            public TextView financemaindate;
            private SwipeLayout financeBilSwipelayout;
            private LinearLayout financeBilSwipebottomLinearLayout;

            public ViewHolder(View itemView) {
                super(itemView);
                checkBoxfinancemain = itemView.findViewById(R.id.checkBoxfinancemain);
                financemainamount = itemView.findViewById(R.id.financemainamount);
                financemaindate = itemView.findViewById(R.id.financemaindate);

                financeBilSwipebottomLinearLayout = itemView.findViewById(R.id.financeBilSwipebottomLinearLayout);
                financeBilSwipelayout = itemView.findViewById(R.id.financeBilSwipelayout);
                // LayDown keeps the bottom button layer still while the top layer slides off it.
                financeBilSwipelayout.setShowMode(SwipeLayout.ShowMode.LayDown);
                SwipeLayout.SwipeListener swipeListener = new SwipeLayout.SwipeListener() {
                    @Override
                    public void onClose(SwipeLayout layout) {
                    }

                    @Override
                    public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {
                    }

                    @Override
                    public void onOpen(SwipeLayout layout) {
                    }

                    @Override
                    public void onStartClose(SwipeLayout layout) {
                    }

                    @Override
                    public void onStartOpen(SwipeLayout layout) {
                        // Opening one row closes every other open row, so only one detail button
                        // is exposed at a time.
                        mItemManger.closeAllExcept(layout);
                    }

                    @Override
                    public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
                    }
                };
                financeBilSwipelayout.addSwipeListener(swipeListener);
            }
        }

        /**
         * Binds a row at the given position: label, checkbox state and listener, amount, swipe-out
         * detail button and visit date. It reads outAccountInfoParcelables at the same position,
         * so that list must cover every row.
         */
        public void onBindViewHolder(FinanceMainRecycleAdapter.ViewHolder holder, int position) {
            String[] sect = mData.get(position);
            // The label is the name at index 3 followed by index 0 in brackets when the row has a
            // non-blank fourth element, and index 0 alone otherwise; for example
            // {"D1","300","true","Clinic A"} shows "Clinic A(D1)".
            holder.checkBoxfinancemain.setText( sect.length >= 4 && sect[3].trim().length() > 0 ? sect[3].trim() + "(" + sect[0].trim() + ")" : sect[0].trim());
            // The position is kept in the tag so the listener can find its row when it fires.
            holder.checkBoxfinancemain.setTag(position);
            // The old listener is removed before setChecked because a recycled holder still
            // carries the listener of its previous row. Left in place, that listener would fire
            // and change the previous row's flag and the total.
            holder.checkBoxfinancemain.setOnCheckedChangeListener(null);
            holder.checkBoxfinancemain.setChecked("true".equalsIgnoreCase(sect[2].trim()));
            holder.checkBoxfinancemain.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    int tag = (int) buttonView.getTag();
                    int sum = 0;
                    int boxCount = 0;
                    // On unticking, the listener first counts the rows still flagged true and sums
                    // their amounts from index 1 into sum.
                    if ( !isChecked ) { //至少要有一個科別
                        for ( String[] detail : mData ) {
                            if ( "true".equalsIgnoreCase(detail[2]) ) {
                                boxCount ++;
                                sum += Integer.parseInt(detail[1]);
                            }
                        }
                        // If this is the last flagged row, the box is ticked again. That
                        // setChecked fires this listener again with isChecked true, which briefly
                        // adds the row to amount; this outer call then overwrites amount with the
                        // recomputed sum. Example: only a 300 row is ticked and the user unticks
                        // it, so the inner call sets 600 and amount then returns to 300.
                        if ( boxCount <= 1 && "true".equalsIgnoreCase(mData.get(tag)[2]) ) {
                            buttonView.setChecked(true);
                        } else {
                            // Otherwise the flag is cleared in the shared array and the row's
                            // amount is taken off the recomputed sum. With rows of 300 and 500
                            // both ticked, unticking 500 gives 800 - 500 = 300.
                            mData.get(tag)[2] = isChecked ? "true" : "false";
                            adapterList.get(tag)[2] = isChecked ? "true" : "false";
                            if (isChecked) {
                                sum += Integer.parseInt(mData.get(tag)[1]);
                            } else {
                                sum -= Integer.parseInt(mData.get(tag)[1]);
                            }
                        }
                    } else {
                        // Ticking adds the row to the current total instead of recounting, so
                        // amount 300 plus a 500 row gives 800.
                        sum = amount;
                        mData.get(tag)[2] = isChecked ? "true" : "false";
                        adapterList.get(tag)[2] = isChecked ? "true" : "false";
                        if (isChecked) {
                            sum += Integer.parseInt(mData.get(tag)[1]);
                        } else {
                            sum -= Integer.parseInt(mData.get(tag)[1]);
                        }
                    }
                    // amount and the on-screen text change together, so the pay methods send the
                    // total the user sees.
                    amount = sum;
                    textViewAmount.setText(amount + " 元");
                }
            });
            // Index 1 is the row amount as text, the same value the toggle arithmetic parses with
            // Integer.parseInt.
            holder.financemainamount.setText(sect[1].trim());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(getContext(), "Item  is clicked.", Toast.LENGTH_SHORT).show();
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });

            // Shared layout params give the detail button a 5-pixel left margin and the full
            // height of the swipe-out strip.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            lp.setMargins(5, 0, 0, 0);

            // The detail button carries the row's PayParcelable list in its tag, so the click
            // handler needs no position lookup.
            Button btnDetail = new Button(holder.financeBilSwipebottomLinearLayout.getContext());
            btnDetail.setBackgroundColor(Color.parseColor("#234F1E"));
            btnDetail.setTextColor(getResources().getColor(R.color.white));
            btnDetail.setText("細目");
            btnDetail.setLayoutParams(lp);
            btnDetail.setTag(outAccountInfoParcelables.get(position).getPayParcelables());
            holder.financeBilSwipebottomLinearLayout.addView(btnDetail);
            btnDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The swipe layer is closed first, so the row is back in place when the dialog
                    // goes away.
                    holder.financeBilSwipelayout.close(true, true);
                    View detailView = getLayoutInflater().inflate(R.layout.dialog_finance_detail, null);
                    TextView detailTextView = detailView.findViewById(R.id.financeDetailTextView);
                    RecyclerView recyclerView = detailView.findViewById(R.id.financeDetailRecyclerview);
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
                    linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                    recyclerView.setLayoutManager(linearLayoutManager);

                    List<String> listDetail = new ArrayList<>();
                    // The tag is cast back to a list of PayParcelable. Each entry becomes
                    // "type,amount", the format DetailRecycleAdapter splits on the comma.
                    ArrayList<PayParcelable> payParcelables = (ArrayList) v.getTag();
                    for(PayParcelable payParcelable : payParcelables) {
                        listDetail.add(payParcelable.getPaymentType() + "," + payParcelable.getPaymentAmount());
                    }
                    recyclerView.setAdapter(new DetailRecycleAdapter(listDetail));
                    // The dialog title uses the same label rule as the checkbox, followed by the
                    // fee-detail suffix.
                    new AlertDialog.Builder(getContext())
                            .setTitle((sect.length >= 4 && sect[3].trim().length() > 0 ? sect[3].trim() + "(" + sect[0].trim() + ")" : sect[0].trim()) + "費用明細")
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setView(detailView)
                            .setNegativeButton("關閉", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create().show();
                }
            });

            // The visit date comes from the bill record at the same position as the row.
            holder.financemaindate.setText(outAccountInfoParcelables.get(position).getComeClinicDateString());
            // bindView must run on every bind so the item manager's open or closed state follows
            // the position rather than the recycled view.
            mItemManger.bindView(holder.itemView, position);
        }

        /**
         * The library's untyped ViewHolder signature forwards to the typed overload. The cast
         * holds because onCreateViewHolder only creates FinanceMainRecycleAdapter.ViewHolder.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            onBindViewHolder((FinanceMainRecycleAdapter.ViewHolder) holder, position);
        }

        /**
         * The swipe library uses this id to find the SwipeLayout inside each row.
         */
        @Override
        public int getSwipeLayoutResourceId(int position) {
            return R.id.financeBilSwipelayout;
        }

        /**
         * Inflates a row without attaching it, because RecyclerView attaches it itself.
         */
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.query_financemain_itemmenunamelayout, parent, false);
            return new FinanceMainRecycleAdapter.ViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }
    }

    /**
     * Read-only list for the fee detail dialog. Each string is "type,amount", shown in two
     * TextViews of a reused menu item layout; clicks only show a toast and long clicks are
     * consumed.
     */
    public class DetailRecycleAdapter extends RecyclerView.Adapter {
        private List<String> mData;

        public DetailRecycleAdapter(List<String> data) {
            this.mData = data;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView imageTextView;
            public TextView menuName;
            public TextView textSect;
            public TextView textRaw;

            public ViewHolder(View itemView) {
                super(itemView);
                imageTextView = itemView.findViewById(R.id.imageTextView);
                menuName = itemView.findViewById(R.id.menuName);
                textSect = itemView.findViewById(R.id.textSect);
                textRaw = itemView.findViewById(R.id.textRaw);
            }
        }

        /**
         * split(",") takes the first two fields, so "REG,150" shows REG and 150. An entry without
         * a comma throws ArrayIndexOutOfBoundsException, and a comma inside the type pushes the
         * amount out of view.
         */
        public void onBindViewHolder(DetailRecycleAdapter.ViewHolder holder, int position) {
            String str = mData.get(position);
            holder.imageTextView.setText(str.split(",")[0].trim());
            holder.menuName.setText(str.split(",")[1].trim());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(getContext(), "Item  is clicked.", Toast.LENGTH_SHORT).show();
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
        }

        /**
         * Same forwarding as in the row adapter; onCreateViewHolder only creates
         * DetailRecycleAdapter.ViewHolder.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            onBindViewHolder((DetailRecycleAdapter.ViewHolder) holder, position);
        }

        /**
         * Inflates the shared menu item layout; its imageTextView and menuName views receive the
         * type and the amount.
         */
        @Override
        public DetailRecycleAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.query_regdivdoc_itemmenunamelayout, parent, false);
            return new DetailRecycleAdapter.ViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }
    }

    /**
     * Card payment for tyvh. Collects a device identifier and a random mac, posts the ticked bill
     * rows to the hppapikey endpoint and, on CODE 00, stores FISCID and swaps in
     * FinanceHppPayAPIFragment with the full field set. Any other reply shows a connection-error
     * dialog whose button finishes the activity.
     */
    private void payTyvhByCreditCard(String id) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat simpleDateFormatNCCC = new SimpleDateFormat("yyyyMMddHHmmss");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        simpleDateFormatNCCC.setTimeZone(TimeZone.getTimeZone("GMT+8"));

        //獲取設備ID
        String mPhoneNumber = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID is tried first. Only below Android Q, and only when it is empty, is the
        // telephony device ID tried, because that call needs a phone-state permission and throws
        // SecurityException without it. The exception is swallowed, so mPhoneNumber keeps its
        // earlier value.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && (mPhoneNumber == null || mPhoneNumber.length() <= 0)) {
            try {
                TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null && tm.getDeviceId() != null && tm.getDeviceId().length() > 0) {
                    mPhoneNumber = tm.getDeviceId();
                } else {
                    mPhoneNumber = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
                }
            } catch(SecurityException se) {
            }
        }

        // Two zero-padded eight-digit draws make a 16-digit mac; for example 42 and 1234567 give
        // "0000004201234567". The same value goes into the request and into the next fragment's
        // mMAC.
        SecureRandom macRandom = new SecureRandom();
        String strMac = String.format("%08d", macRandom.nextInt(100000000));
        strMac += String.format("%08d", macRandom.nextInt(100000000));

        // Request parameters are "name=value" strings handed to webExecutor.post; of the values,
        // only phonenum is URL-encoded here.
        List<String> listStr = new ArrayList<>();
        listStr.add("phonetype=Android");
        listStr.add("hospital=" + hospital);
        listStr.add("carduserid=" + id);
        listStr.add("id=" + idNo);
        listStr.add("mac=" + strMac);
        try {
            listStr.add("phonenum=" + (mPhoneNumber != null && mPhoneNumber.length() > 0 ? URLEncoder.encode(mPhoneNumber, "UTF-8") : ""));
        } catch (UnsupportedEncodingException ex) {
            listStr.add("phonenum=");
        }

        // Adds one group of orderId, amount, orderdate and sect per ticked row, so keys repeat in
        // row order. This requires adapterList and outAccountInfoParcelables to line up by index.
        for ( int i=0; i < outAccountInfoParcelables.size(); i++ ) {
            if ( "true".equalsIgnoreCase(adapterList.get(i)[2]) ) {
                // orderId joins clinic number, bill record number and amount with @; for example
                // clinic C1, record B7 and amount 300 give "C1@B7@300".
                listStr.add("orderId=" + outAccountInfoParcelables.get(i).getClinicNo() + "@" + outAccountInfoParcelables.get(i).getBillRecNo() + "@" + outAccountInfoParcelables.get(i).getNeedToPayAmount());
                listStr.add("amount=" + outAccountInfoParcelables.get(i).getNeedToPayAmount());
                listStr.add("orderdate=" + outAccountInfoParcelables.get(i).getComeClinicDateString());
                listStr.add("sect=" + outAccountInfoParcelables.get(i).getDeptDescription());
            }
        }
        // The reply text is parsed only when it is non-empty; a null or empty return goes to the
        // connection-error dialog.
        String keyStr = webExecutor.post("https://mobile.example:6443/MobileWeb/finance/hppapikey", listStr.toArray(new String[listStr.size()]));
        // A JSONException from a malformed reply, or from a missing CODE or FISCID key, ends the
        // method without any dialog.
        try {
            if ( keyStr != null && keyStr.length() > 0) {
                JSONObject jsonObject = new JSONObject(keyStr);
                if ("00".equalsIgnoreCase(jsonObject.getString("CODE"))) {
                    // FISCID is kept in the field, so it is also saved with the instance state and
                    // used by later quavivel requests.
                    fiscid = jsonObject.getString("FISCID");
                    // The next fragment gets the same field set that onSaveInstanceState writes,
                    // plus the device number, card user ID and mac under their own keys.
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("oauthParcelable", oauthParcelable);
                    bundle.putString("hospital", hospital);
                    bundle.putString("action", action);
                    bundle.putString("name", name);
                    bundle.putString("gender", gender);
                    bundle.putString("idNo", idNo);
                    bundle.putString("hisNo", hisNo);
                    bundle.putString("caseNo", caseNo);
                    bundle.putString("section", section);
                    bundle.putString("arnFincl",arnFincl);
                    bundle.putStringArray("sects", sects);
                    bundle.putStringArray("sectNames", sectNames);
                    bundle.putInt("amount", amount);
                    bundle.putString("strDate", strDate);
                    bundle.putString("json", json);
                    bundle.putString("admitDate", admitDate);
                    bundle.putString("dischargeDate", dischargeDate);
                    bundle.putString("idnumber", idnumber);
                    bundle.putInt("bilType", bilType );
                    bundle.putString("fiscid", fiscid );

                    bundle.putString("mPhoneNumber", mPhoneNumber);
                    bundle.putString("cardUserId", id);
                    bundle.putString("mMAC", strMac);

                    // replace() swaps out this fragment in the finance container under the tag
                    // "tcbPayAPI". Every payment fragment here uses that tag, so a lookup by it
                    // finds whichever one is showing.
                    FinanceHppPayAPIFragment financeHppPayAPIFragment = new FinanceHppPayAPIFragment();
                    financeHppPayAPIFragment.setArguments(bundle);
                    FragmentManager fragmentManager = this.getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.fragment_finance_linearLayout, financeHppPayAPIFragment, "tcbPayAPI");
                    fragmentTransaction.commit();
                } else {
                    new AlertDialog.Builder(getContext()).setTitle("網頁連線異常")
                            .setMessage("網頁連線異常。")
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton("確定", new DialogInterface.OnClickListener(){
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    getActivity().finish();
                                }
                            }).create().show();
                }
            } else {
                new AlertDialog.Builder(getContext()).setTitle("網頁連線異常")
                        .setMessage("網頁連線異常。")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton("確定", new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getActivity().finish();
                            }
                        }).create().show();
            }
        } catch (JSONException jsonException) {
        }
    }

    /**
     * Page-based variant for tyvh. Posts the ticked rows without a mac to the hppkey endpoint and,
     * on CODE 00, opens the returned KEY as a payment page in WebViewMainActivity and finishes
     * this activity. A non-00 reply is reported through the handler as message 4.
     */
    private void payTyvhByCreditCard4PayPage(String id) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat simpleDateFormatNCCC = new SimpleDateFormat("yyyyMMddHHmmss");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        simpleDateFormatNCCC.setTimeZone(TimeZone.getTimeZone("GMT+8"));

        //獲取設備ID
        String mPhoneNumber = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && (mPhoneNumber == null || mPhoneNumber.length() <= 0)) {
            try {
                TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null && tm.getDeviceId() != null && tm.getDeviceId().length() > 0) {
                    mPhoneNumber = tm.getDeviceId();
                } else {
                    mPhoneNumber = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
                }
            } catch(SecurityException se) {
            }
        }

        List<String> listStr = new ArrayList<>();
        listStr.add("phonetype=Android");
        listStr.add("hospital=" + hospital);
        listStr.add("carduserid=" + id);
        listStr.add("id=" + idNo);
        try {
            listStr.add("phonenum=" + (mPhoneNumber != null && mPhoneNumber.length() > 0 ? URLEncoder.encode(mPhoneNumber, "UTF-8") : ""));
        } catch (UnsupportedEncodingException ex) {
            listStr.add("phonenum=");
        }

        for ( int i=0; i < outAccountInfoParcelables.size(); i++ ) {
            if ( "true".equalsIgnoreCase(adapterList.get(i)[2]) ) {
                listStr.add("orderId=" + outAccountInfoParcelables.get(i).getClinicNo() + "@" + outAccountInfoParcelables.get(i).getBillRecNo() + "@" + outAccountInfoParcelables.get(i).getNeedToPayAmount());
                listStr.add("amount=" + outAccountInfoParcelables.get(i).getNeedToPayAmount());
                listStr.add("orderdate=" + outAccountInfoParcelables.get(i).getComeClinicDateString());
                listStr.add("sect=" + outAccountInfoParcelables.get(i).getDeptDescription());
            }
        }
        try {
            // The post sits inside the try, so JSON parsing failures and URLEncoder failures are
            // both caught and only printed.
            String keyStr = webExecutor.post("https://mobile.example:6443/MobileWeb/finance/hppkey", listStr.toArray(new String[listStr.size()]));
            if ( keyStr != null && keyStr.length() > 0) {
                JSONObject jsonObject = new JSONObject(keyStr);
                if ("00".equalsIgnoreCase(jsonObject.getString("CODE"))) {
                    // KEY is used twice: URL-encoded into the page URL, and passed raw under
                    // "KEY".
                    String url = jsonObject.getString("KEY");
                    fiscid = jsonObject.getString("FISCID");
                    String urlString = "https://nccnet-ec.nccc.com.tw/merchant/HPPRequest?KEY=" + URLEncoder.encode(url, "UTF-8");

                    Bundle bundle = new Bundle();
                    bundle.putString("urlString", urlString);
                    bundle.putString("json", "");
                    bundle.putString("id", id);
                    bundle.putString("KEY", url);
                    bundle.putString("fiscid", fiscid);

                    // One timestamp per section, each the current time in GMT+8 as yyyy-MM-dd
                    // HH:mm:ss, paired by index with sects. With no sects, neither array is added.
                    if ( sects != null && sects.length > 0 ) {
                        String[] dates = new String[sects.length];
                        for ( int i = 0; i < sects.length; i++) {
                            dates[i] = simpleDateFormat.format(new Date());
                        }
                        bundle.putStringArray("date", dates);
                        bundle.putStringArray("sect", sects);
                    }
                    // The page URL and the secure flag travel under urlString and bFlagSecure,
                    // with json left empty.
                    bundle.putBoolean("bFlagSecure", true);
                    Intent intent = new Intent(getContext(), WebViewMainActivity.class);
                    intent.putExtras(bundle);
                    intent.addFlags( Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );
                    startActivity(intent);
                    getActivity().finish();
                } else {
                    // A rejected reply goes through the handler as what 4, so its dialog is built
                    // on the main looper. If the reply lacks MSG or KEY, getString throws first
                    // and only the stack trace is printed.
                    Message message = new Message();
                    message.what = 4; //繳費異常
                    message.arg1 = 4;
                    Bundle bundle = new Bundle();
                    bundle.putString("code", jsonObject.getString("CODE"));
                    bundle.putString("msg", jsonObject.getString("MSG"));
                    bundle.putString("key", jsonObject.getString("KEY"));
                    message.setData(bundle);
                    handler.sendMessage(message);
                }
            }
        } catch (UnsupportedEncodingException | JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Card payment for vhct. The request, reply handling and next fragment match
     * payTyvhByCreditCard; only the hospital value sent differs.
     */
    private void payVhctByCreditCard(String id) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat simpleDateFormatNCCC = new SimpleDateFormat("yyyyMMddHHmmss");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        simpleDateFormatNCCC.setTimeZone(TimeZone.getTimeZone("GMT+8"));

        //獲取設備ID
        String mPhoneNumber = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && (mPhoneNumber == null || mPhoneNumber.length() <= 0)) {
            try {
                TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null && tm.getDeviceId() != null && tm.getDeviceId().length() > 0) {
                    mPhoneNumber = tm.getDeviceId();
                } else {
                    mPhoneNumber = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
                }
            } catch(SecurityException se) {
            }
        }

        SecureRandom macRandom = new SecureRandom();
        String strMac = String.format("%08d", macRandom.nextInt(100000000));
        strMac += String.format("%08d", macRandom.nextInt(100000000));

        List<String> listStr = new ArrayList<>();
        listStr.add("phonetype=Android");
        listStr.add("hospital=" + hospital);
        listStr.add("carduserid=" + id);
        listStr.add("id=" + idNo);
        listStr.add("mac=" + strMac);
        try {
            listStr.add("phonenum=" + (mPhoneNumber != null && mPhoneNumber.length() > 0 ? URLEncoder.encode(mPhoneNumber, "UTF-8") : ""));
        } catch (UnsupportedEncodingException ex) {
            listStr.add("phonenum=");
        }

        for ( int i=0; i < outAccountInfoParcelables.size(); i++ ) {
            if ( "true".equalsIgnoreCase(adapterList.get(i)[2]) ) {
                // Same orderId layout as tyvh: clinic number, bill record number and amount joined
                // with @.
                listStr.add("orderId=" + outAccountInfoParcelables.get(i).getClinicNo() + "@" + outAccountInfoParcelables.get(i).getBillRecNo() + "@" + outAccountInfoParcelables.get(i).getNeedToPayAmount());
                listStr.add("amount=" + outAccountInfoParcelables.get(i).getNeedToPayAmount());
                listStr.add("orderdate=" + outAccountInfoParcelables.get(i).getComeClinicDateString());
                listStr.add("sect=" + outAccountInfoParcelables.get(i).getDeptDescription());
            }
        }
        String keyStr = webExecutor.post("https://mobile.example:6443/MobileWeb/finance/hppapikey", listStr.toArray(new String[listStr.size()]));
        try {
            if ( keyStr != null && keyStr.length() > 0) {
                JSONObject jsonObject = new JSONObject(keyStr);
                if ("00".equalsIgnoreCase(jsonObject.getString("CODE"))) {
                    fiscid = jsonObject.getString("FISCID");
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("oauthParcelable", oauthParcelable);
                    bundle.putString("hospital", hospital);
                    bundle.putString("action", action);
                    bundle.putString("name", name);
                    bundle.putString("gender", gender);
                    bundle.putString("idNo", idNo);
                    bundle.putString("hisNo", hisNo);
                    bundle.putString("caseNo", caseNo);
                    bundle.putString("section", section);
                    bundle.putString("arnFincl",arnFincl);
                    bundle.putStringArray("sects", sects);
                    bundle.putStringArray("sectNames", sectNames);
                    bundle.putInt("amount", amount);
                    bundle.putString("strDate", strDate);
                    bundle.putString("json", json);
                    bundle.putString("admitDate", admitDate);
                    bundle.putString("dischargeDate", dischargeDate);
                    bundle.putString("idnumber", idnumber);
                    bundle.putInt("bilType", bilType );
                    bundle.putString("fiscid", fiscid );

                    bundle.putString("mPhoneNumber", mPhoneNumber);
                    bundle.putString("cardUserId", id);
                    bundle.putString("mMAC", strMac);

                    FinanceHppPayAPIFragment financeHppPayAPIFragment = new FinanceHppPayAPIFragment();
                    financeHppPayAPIFragment.setArguments(bundle);
                    FragmentManager fragmentManager = this.getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.fragment_finance_linearLayout, financeHppPayAPIFragment, "tcbPayAPI");
                    fragmentTransaction.commit();
                } else {
                    new AlertDialog.Builder(getContext()).setTitle("網頁連線異常")
                            .setMessage("網頁連線異常。")
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton("確定", new DialogInterface.OnClickListener(){
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    getActivity().finish();
                                }
                            }).create().show();
                }
            } else {
                new AlertDialog.Builder(getContext()).setTitle("網頁連線異常")
                        .setMessage("網頁連線異常。")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton("確定", new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getActivity().finish();
                            }
                        }).create().show();
            }
        } catch (JSONException jsonException) {
        }
    }

    /**
     * Page-based variant for vhct, identical in flow to payTyvhByCreditCard4PayPage apart from the
     * hospital value sent.
     */
    private void payVhctByCreditCard4PayPage(String id) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat simpleDateFormatNCCC = new SimpleDateFormat("yyyyMMddHHmmss");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        simpleDateFormatNCCC.setTimeZone(TimeZone.getTimeZone("GMT+8"));

        //獲取設備ID
        String mPhoneNumber = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && (mPhoneNumber == null || mPhoneNumber.length() <= 0)) {
            try {
                TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null && tm.getDeviceId() != null && tm.getDeviceId().length() > 0) {
                    mPhoneNumber = tm.getDeviceId();
                } else {
                    mPhoneNumber = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
                }
            } catch(SecurityException se) {
            }
        }

        List<String> listStr = new ArrayList<>();
        listStr.add("phonetype=Android");
        listStr.add("hospital=" + hospital);
        listStr.add("carduserid=" + id);
        listStr.add("id=" + idNo);
        try {
            listStr.add("phonenum=" + (mPhoneNumber != null && mPhoneNumber.length() > 0 ? URLEncoder.encode(mPhoneNumber, "UTF-8") : ""));
        } catch (UnsupportedEncodingException ex) {
            listStr.add("phonenum=");
        }

        for ( int i=0; i < outAccountInfoParcelables.size(); i++ ) {
            if ( "true".equalsIgnoreCase(adapterList.get(i)[2]) ) {
                listStr.add("orderId=" + outAccountInfoParcelables.get(i).getClinicNo() + "@" + outAccountInfoParcelables.get(i).getBillRecNo() + "@" + outAccountInfoParcelables.get(i).getNeedToPayAmount());
                listStr.add("amount=" + outAccountInfoParcelables.get(i).getNeedToPayAmount());
                listStr.add("orderdate=" + outAccountInfoParcelables.get(i).getComeClinicDateString());
                listStr.add("sect=" + outAccountInfoParcelables.get(i).getDeptDescription());
            }
        }
        try {
            // The page variants post to hppkey rather than hppapikey and expect a KEY beside CODE
            // and FISCID.
            String keyStr = webExecutor.post("https://mobile.example:6443/MobileWeb/finance/hppkey", listStr.toArray(new String[listStr.size()]));
            if ( keyStr != null && keyStr.length() > 0) {
                JSONObject jsonObject = new JSONObject(keyStr);
                if ("00".equalsIgnoreCase(jsonObject.getString("CODE"))) {
                    String url = jsonObject.getString("KEY");
                    fiscid = jsonObject.getString("FISCID");
                    String urlString = "https://nccnet-ec.nccc.com.tw/merchant/HPPRequest?KEY=" + URLEncoder.encode(url, "UTF-8");

                    Bundle bundle = new Bundle();
                    bundle.putString("urlString", urlString);
                    bundle.putString("json", "");
                    bundle.putString("id", id);
                    bundle.putString("KEY", url);
                    bundle.putString("fiscid", fiscid);

                    if ( sects != null && sects.length > 0 ) {
                        String[] dates = new String[sects.length];
                        for ( int i = 0; i < sects.length; i++) {
                            dates[i] = simpleDateFormat.format(new Date());
                        }
                        bundle.putStringArray("date", dates);
                        bundle.putStringArray("sect", sects);
                    }
                    bundle.putBoolean("bFlagSecure", true);
                    Intent intent = new Intent(getContext(), WebViewMainActivity.class);
                    intent.putExtras(bundle);
                    intent.addFlags( Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );
                    startActivity(intent);
                    getActivity().finish();
                } else {
                    Message message = new Message();
                    message.what = 4; //繳費異常
                    message.arg1 = 4;
                    Bundle bundle = new Bundle();
                    bundle.putString("code", jsonObject.getString("CODE"));
                    bundle.putString("msg", jsonObject.getString("MSG"));
                    bundle.putString("key", jsonObject.getString("KEY"));
                    message.setData(bundle);
                    handler.sendMessage(message);
                }
            }
        } catch (UnsupportedEncodingException | JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Card payment for gandau, following the tyvh flow. The one difference is how each orderId is
     * composed.
     */
    private void payGandauByCreditCard(String id) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat simpleDateFormatNCCC = new SimpleDateFormat("yyyyMMddHHmmss");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        simpleDateFormatNCCC.setTimeZone(TimeZone.getTimeZone("GMT+8"));

        //獲取設備ID
        String mPhoneNumber = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && (mPhoneNumber == null || mPhoneNumber.length() <= 0)) {
            try {
                TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null && tm.getDeviceId() != null && tm.getDeviceId().length() > 0) {
                    mPhoneNumber = tm.getDeviceId();
                } else {
                    mPhoneNumber = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
                }
            } catch(SecurityException se) {
            }
        }

        SecureRandom macRandom = new SecureRandom();
        String strMac = String.format("%08d", macRandom.nextInt(100000000));
        strMac += String.format("%08d", macRandom.nextInt(100000000));

        List<String> listStr = new ArrayList<>();
        listStr.add("phonetype=Android");
        listStr.add("hospital=" + hospital);
        listStr.add("carduserid=" + id);
        listStr.add("id=" + idNo);
        listStr.add("mac=" + strMac);
        try {
            listStr.add("phonenum=" + (mPhoneNumber != null && mPhoneNumber.length() > 0 ? URLEncoder.encode(mPhoneNumber, "UTF-8") : ""));
        } catch (UnsupportedEncodingException ex) {
            listStr.add("phonenum=");
        }

        for ( int i=0; i < outAccountInfoParcelables.size(); i++ ) {
            if ( "true".equalsIgnoreCase(adapterList.get(i)[2]) ) {
                // Gandau orders join clinic number, clinic description and bill record number with
                // @, so C1, Room 3 and B7 give "C1@Room 3@B7"; the amount goes only in its own
                // parameter.
                listStr.add("orderId=" + outAccountInfoParcelables.get(i).getClinicNo() + "@" + outAccountInfoParcelables.get(i).getClinicDescription() + "@" + outAccountInfoParcelables.get(i).getBillRecNo());
                listStr.add("amount=" + outAccountInfoParcelables.get(i).getNeedToPayAmount());
                listStr.add("orderdate=" + outAccountInfoParcelables.get(i).getComeClinicDateString());
                listStr.add("sect=" + outAccountInfoParcelables.get(i).getDeptDescription());
            }
        }
        String keyStr = webExecutor.post("https://mobile.example:6443/MobileWeb/finance/hppapikey", listStr.toArray(new String[listStr.size()]));
        try {
            if ( keyStr != null && keyStr.length() > 0) {
                JSONObject jsonObject = new JSONObject(keyStr);
                if ("00".equalsIgnoreCase(jsonObject.getString("CODE"))) {
                    fiscid = jsonObject.getString("FISCID");
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("oauthParcelable", oauthParcelable);
                    bundle.putString("hospital", hospital);
                    bundle.putString("action", action);
                    bundle.putString("name", name);
                    bundle.putString("gender", gender);
                    bundle.putString("idNo", idNo);
                    bundle.putString("hisNo", hisNo);
                    bundle.putString("caseNo", caseNo);
                    bundle.putString("section", section);
                    bundle.putString("arnFincl",arnFincl);
                    bundle.putStringArray("sects", sects);
                    bundle.putStringArray("sectNames", sectNames);
                    bundle.putInt("amount", amount);
                    bundle.putString("strDate", strDate);
                    bundle.putString("json", json);
                    bundle.putString("admitDate", admitDate);
                    bundle.putString("dischargeDate", dischargeDate);
                    bundle.putString("idnumber", idnumber);
                    bundle.putInt("bilType", bilType );
                    bundle.putString("fiscid", fiscid );

                    bundle.putString("mPhoneNumber", mPhoneNumber);
                    bundle.putString("cardUserId", id);
                    bundle.putString("mMAC", strMac);

                    FinanceHppPayAPIFragment financeHppPayAPIFragment = new FinanceHppPayAPIFragment();
                    financeHppPayAPIFragment.setArguments(bundle);
                    FragmentManager fragmentManager = this.getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.fragment_finance_linearLayout, financeHppPayAPIFragment, "tcbPayAPI");
                    fragmentTransaction.commit();
                } else {
                    new AlertDialog.Builder(getContext()).setTitle("網頁連線異常")
                            .setMessage("網頁連線異常。")
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton("確定", new DialogInterface.OnClickListener(){
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    getActivity().finish();
                                }
                            }).create().show();
                }
            } else {
                new AlertDialog.Builder(getContext()).setTitle("網頁連線異常")
                        .setMessage("網頁連線異常。")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton("確定", new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getActivity().finish();
                            }
                        }).create().show();
            }
        } catch (JSONException jsonException) {
        }
    }

    /**
     * Page-based variant for gandau, with the gandau orderId layout and the same page hand-off as
     * the other 4PayPage methods.
     */
    private void payGandauByCreditCard4PayPage(String id) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat simpleDateFormatNCCC = new SimpleDateFormat("yyyyMMddHHmmss");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        simpleDateFormatNCCC.setTimeZone(TimeZone.getTimeZone("GMT+8"));

        //獲取設備ID
        String mPhoneNumber = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && (mPhoneNumber == null || mPhoneNumber.length() <= 0)) {
            try {
                TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null && tm.getDeviceId() != null && tm.getDeviceId().length() > 0) {
                    mPhoneNumber = tm.getDeviceId();
                } else {
                    mPhoneNumber = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
                }
            } catch(SecurityException se) {
            }
        }

        List<String> listStr = new ArrayList<>();
        listStr.add("phonetype=Android");
        listStr.add("hospital=" + hospital);
        listStr.add("carduserid=" + id);
        listStr.add("id=" + idNo);
        try {
            listStr.add("phonenum=" + (mPhoneNumber != null && mPhoneNumber.length() > 0 ? URLEncoder.encode(mPhoneNumber, "UTF-8") : ""));
        } catch (UnsupportedEncodingException ex) {
            listStr.add("phonenum=");
        }

        for ( int i=0; i < outAccountInfoParcelables.size(); i++ ) {
            if ( "true".equalsIgnoreCase(adapterList.get(i)[2]) ) {
                listStr.add("orderId=" + outAccountInfoParcelables.get(i).getClinicNo() + "@" + outAccountInfoParcelables.get(i).getClinicDescription() + "@" + outAccountInfoParcelables.get(i).getBillRecNo());
                listStr.add("amount=" + outAccountInfoParcelables.get(i).getNeedToPayAmount());
                listStr.add("orderdate=" + outAccountInfoParcelables.get(i).getComeClinicDateString());
                listStr.add("sect=" + outAccountInfoParcelables.get(i).getDeptDescription());
            }
        }
        try {
            String keyStr = webExecutor.post("https://mobile.example:6443/MobileWeb/finance/hppkey", listStr.toArray(new String[listStr.size()]));
            if ( keyStr != null && keyStr.length() > 0) {
                JSONObject jsonObject = new JSONObject(keyStr);
                if ("00".equalsIgnoreCase(jsonObject.getString("CODE"))) {
                    String url = jsonObject.getString("KEY");
                    fiscid = jsonObject.getString("FISCID");
                    // The payment page URL carries the URL-encoded KEY as its only query value.
                    String urlString = "https://nccnet-ec.nccc.com.tw/merchant/HPPRequest?KEY=" + URLEncoder.encode(url, "UTF-8");

                    Bundle bundle = new Bundle();
                    bundle.putString("urlString", urlString);
                    bundle.putString("json", "");
                    bundle.putString("id", id);
                    bundle.putString("KEY", url);
                    bundle.putString("fiscid", fiscid);

                    if ( sects != null && sects.length > 0 ) {
                        String[] dates = new String[sects.length];
                        for ( int i = 0; i < sects.length; i++) {
                            dates[i] = simpleDateFormat.format(new Date());
                        }
                        bundle.putStringArray("date", dates);
                        bundle.putStringArray("sect", sects);
                    }
                    bundle.putBoolean("bFlagSecure", true);
                    Intent intent = new Intent(getContext(), WebViewMainActivity.class);
                    intent.putExtras(bundle);
                    intent.addFlags( Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );
                    startActivity(intent);
                    getActivity().finish();
                } else {
                    Message message = new Message();
                    message.what = 4; //繳費異常
                    message.arg1 = 4;
                    Bundle bundle = new Bundle();
                    bundle.putString("code", jsonObject.getString("CODE"));
                    bundle.putString("msg", jsonObject.getString("MSG"));
                    bundle.putString("key", jsonObject.getString("KEY"));
                    message.setData(bundle);
                    handler.sendMessage(message);
                }
            }
        } catch (UnsupportedEncodingException | JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Card payment for quavivel and any unmatched hospital. bilType 2 first fetches a ref_no. Then
     * bilType 3 and 7 post to hpptcbapikey and open FinanceFiscPayAPIFragment with a 32-character
     * Base64 mac, and arnFincl 7000 does the same. Everything else posts with a 16-digit numeric
     * mac and opens FinanceTCBPayAPIFragment. These requests carry fiscId and the current total
     * instead of per-row amounts.
     */
    private void payQuavivelByCreditCard(String id) {
        try {
            String ref_no = null;
            // 取得ref_no
            if ( bilType ==  2 ) {
                // bilType 2 posts the whole json to findRefNo and reads data.ref_no from a reply
                // whose status is 0.
                String refNoString = webExecutor.json("https://mobile.example:6443/MobileWeb/finance/findRefNo", this.json);
                if (refNoString != null && refNoString.length() > 0) {
                    JSONObject jsonObject = new JSONObject(refNoString);
                    if (jsonObject.getInt("status") == 0) {
                        jsonObject = jsonObject.getJSONObject("data");
                        ref_no = jsonObject.getString("ref_no");
                    } else {
                        // On a non-zero status the server message is shown and ref_no stays null,
                        // so nothing further is sent; the same applies to the empty-reply case
                        // below.
                        new AlertDialog.Builder(getContext()).setTitle("系統異常")
                                .setMessage("系統異常，" + jsonObject.getString("message"))
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setPositiveButton("確定", new DialogInterface.OnClickListener(){
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        getActivity().finish();
                                    }
                                }).create().show();
                    }
                } else {
                    new AlertDialog.Builder(getContext()).setTitle("資料回傳確認異常")
                            .setMessage("網路連線異常或資料內容回傳確認不符，請確認網路連線後重新啟動")
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton("確定", new DialogInterface.OnClickListener(){
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    getActivity().finish();
                                }
                            }).create().show();
                }
            } else {
                // Other bill types need no ref_no, so a non-null marker lets them past the null
                // check below.
                ref_no = "NO_USE_AT_1、3、4、5、6、7"; //作用在判斷式
            }

            if (ref_no != null) {
                // bilType 3 and 7 run identical bodies and both hand off to
                // FinanceFiscPayAPIFragment.
                if (bilType == 3) {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    SimpleDateFormat simpleDateFormatNCCC = new SimpleDateFormat("yyyyMMddHHmmss");
                    simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                    simpleDateFormatNCCC.setTimeZone(TimeZone.getTimeZone("GMT+8"));

                    //獲取設備ID
                    String mPhoneNumber = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && (mPhoneNumber == null || mPhoneNumber.length() <= 0)) {
                        try {
                            TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
                            if (tm != null && tm.getDeviceId() != null && tm.getDeviceId().length() > 0) {
                                mPhoneNumber = tm.getDeviceId();
                            } else {
                                mPhoneNumber = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
                            }
                        } catch(SecurityException se) {
                        }
                    }

                    List<String> listStr = new ArrayList<>();
                    // Unlike the hpp requests, these send id, fiscId and the total amount instead
                    // of per-row amount, date and section.
                    listStr.add("id=" + idNo);
                    listStr.add("fiscId=" + fiscid);
                    listStr.add("amount=" + amount);
                    listStr.add("phonenum=" + (mPhoneNumber != null && mPhoneNumber.length() > 0 ? URLEncoder.encode(mPhoneNumber, "UTF-8") : ""));

                    // 24 random bytes from the strong SecureRandom encode to exactly 32 Base64
                    // characters with no padding, and NO_WRAP keeps line breaks out of the
                    // parameter. getInstanceStrong can throw NoSuchAlgorithmException, which is
                    // caught at the end of the method.
                    byte[] randomV = new byte[24];
                    SecureRandom random = SecureRandom.getInstanceStrong();
                    random.nextBytes(randomV);
                    String strMAC = Base64.encodeToString(randomV, Base64.NO_WRAP);

                    listStr.add("mac=" + strMAC);

                    StringBuffer tcbStr = new StringBuffer();

                    if ( bilType == 2 ) {
                        listStr.add("orderId=" + ref_no + ("quavivel".equalsIgnoreCase(hospital) && this.bilType == 2 && caseNo != null && caseNo.length() > 0 ? "-" + this.caseNo : ""));
                    } else {
                        // For bilType 1 with a json array, each ticked row adds its record number
                        // as orderId. When the row's section matches entry i, that entry's JSON is
                        // kept, and json is then rebuilt from the kept entries; with three entries
                        // and rows 0 and 2 ticked, json becomes [entry0,entry2].
                        if ( bilType == 1 && json != null && json.trim().length() > 0 && json.trim().startsWith("[") ) {
                            JSONArray jsonArray = new JSONArray(json);
                            for ( int i=0; i < adapterList.size(); i++ ) {
                                if ("true".equalsIgnoreCase(adapterList.get(i)[2])) {
                                    listStr.add("orderId=" + adapterList.get(i)[4]);
                                    if ( adapterList.get(i)[0].equalsIgnoreCase( jsonArray.getJSONObject(i).getString("section") ) ) {
                                        tcbStr.append((tcbStr.length() > 0 ? "," : "") + jsonArray.getJSONObject(i).toString());
                                    }
                                }
                            }
                            // The rebuilt json replaces the field, so it is what the next fragment
                            // receives.
                            json = "[" + tcbStr.toString() + "]";
                        } else {
                            // Other cases send one orderId per ticked row, taken from element 4,
                            // which only quavivel rows carry.
                            for ( int i=0; i < adapterList.size(); i++ ) {
                                if ("true".equalsIgnoreCase(adapterList.get(i)[2])) {
                                    listStr.add("orderId=" + adapterList.get(i)[4]);
                                }
                            }
                        }
                    }

                    // A CODE 00 reply opens the next fragment. Any other code shows its MSG and
                    // finishes the activity, and an empty reply shows a network-error dialog.
                    String keyStr = webExecutor.post("https://mobile.example:6443/MobileWeb/finance/hpptcbapikey", listStr.toArray(new String[listStr.size()]));
                    if ( keyStr != null && keyStr.length() > 0) {
                        JSONObject jsonObject = new JSONObject(keyStr);
                        // CODE 00 is the only success code. The hand-off bundle carries the fields
                        // plus the device number, card user ID and mac that were sent.
                        if ("00".equalsIgnoreCase(jsonObject.getString("CODE"))) {
                            String ref_key = jsonObject.getString("KEY");

                            Bundle bundle = new Bundle();
                            bundle.putParcelable("oauthParcelable", oauthParcelable);
                            bundle.putString("hospital", hospital);
                            bundle.putString("action", action);
                            bundle.putString("name", name);
                            bundle.putString("gender", gender);
                            bundle.putString("idNo", idNo);
                            bundle.putString("hisNo", hisNo);
                            bundle.putString("caseNo", caseNo);
                            bundle.putString("section", section);
                            bundle.putString("arnFincl",arnFincl);
                            bundle.putStringArray("sects", sects);
                            bundle.putStringArray("sectNames", sectNames);
                            bundle.putInt("amount", amount);
                            bundle.putString("strDate", strDate);
                            bundle.putString("json", json);
                            bundle.putString("admitDate", admitDate);
                            bundle.putString("dischargeDate", dischargeDate);
                            bundle.putString("idnumber", idnumber);
                            bundle.putInt("bilType", bilType );
                            bundle.putString("fiscid", fiscid );

                            bundle.putString("mPhoneNumber", mPhoneNumber);
                            bundle.putString("cardUserId", id);
                            bundle.putString("mMAC", strMAC);

                            // Shares the "tcbPayAPI" tag with the other payment fragments.
                            FinanceFiscPayAPIFragment financeFiscPayAPIFragment = new FinanceFiscPayAPIFragment();
                            financeFiscPayAPIFragment.setArguments(bundle);
                            FragmentManager fragmentManager = this.getActivity().getSupportFragmentManager();
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.replace( R.id.fragment_finance_linearLayout, financeFiscPayAPIFragment, "tcbPayAPI" );
                            fragmentTransaction.commit();
                        } else {
                            new AlertDialog.Builder(getContext()).setTitle("網頁連線異常")
                                    .setMessage("網頁連線異常，" + jsonObject.getString("MSG"))
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setPositiveButton("確定", new DialogInterface.OnClickListener(){
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            getActivity().finish();
                                        }
                                    }).create().show();
                        }
                    } else {
                        new AlertDialog.Builder(getContext()).setTitle("網路連線異常")
                                .setMessage("網路連線異常。")
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setPositiveButton("確定", new DialogInterface.OnClickListener(){
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        getActivity().finish();
                                    }
                                }).create().show();
                    }
                } else if (bilType == 7) {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    SimpleDateFormat simpleDateFormatNCCC = new SimpleDateFormat("yyyyMMddHHmmss");
                    simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                    simpleDateFormatNCCC.setTimeZone(TimeZone.getTimeZone("GMT+8"));

                    //獲取設備ID
                    String mPhoneNumber = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && (mPhoneNumber == null || mPhoneNumber.length() <= 0)) {
                        try {
                            TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
                            if (tm != null && tm.getDeviceId() != null && tm.getDeviceId().length() > 0) {
                                mPhoneNumber = tm.getDeviceId();
                            } else {
                                mPhoneNumber = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
                            }
                        } catch(SecurityException se) {
                        }
                    }

                    List<String> listStr = new ArrayList<>();
                    listStr.add("id=" + idNo);
                    listStr.add("fiscId=" + fiscid);
                    listStr.add("amount=" + amount);
                    listStr.add("phonenum=" + (mPhoneNumber != null && mPhoneNumber.length() > 0 ? URLEncoder.encode(mPhoneNumber, "UTF-8") : ""));

                    byte[] randomV = new byte[24];
                    SecureRandom random = SecureRandom.getInstanceStrong();
                    random.nextBytes(randomV);
                    String strMAC = Base64.encodeToString(randomV, Base64.NO_WRAP);

                    listStr.add("mac=" + strMAC);

                    StringBuffer tcbStr = new StringBuffer();

                    if ( bilType == 2 ) {
                        listStr.add("orderId=" + ref_no + ("quavivel".equalsIgnoreCase(hospital) && this.bilType == 2 && caseNo != null && caseNo.length() > 0 ? "-" + this.caseNo : ""));
                    } else {
                        if ( bilType == 1 && json != null && json.trim().length() > 0 && json.trim().startsWith("[") ) {
                            JSONArray jsonArray = new JSONArray(json);
                            for ( int i=0; i < adapterList.size(); i++ ) {
                                if ("true".equalsIgnoreCase(adapterList.get(i)[2])) {
                                    listStr.add("orderId=" + adapterList.get(i)[4]);
                                    if ( adapterList.get(i)[0].equalsIgnoreCase( jsonArray.getJSONObject(i).getString("section") ) ) {
                                        tcbStr.append((tcbStr.length() > 0 ? "," : "") + jsonArray.getJSONObject(i).toString());
                                    }
                                }
                            }
                            json = "[" + tcbStr.toString() + "]";
                        } else {
                            for ( int i=0; i < adapterList.size(); i++ ) {
                                if ("true".equalsIgnoreCase(adapterList.get(i)[2])) {
                                    listStr.add("orderId=" + adapterList.get(i)[4]);
                                }
                            }
                        }
                    }

                    String keyStr = webExecutor.post("https://mobile.example:6443/MobileWeb/finance/hpptcbapikey", listStr.toArray(new String[listStr.size()]));
                    if ( keyStr != null && keyStr.length() > 0) {
                        JSONObject jsonObject = new JSONObject(keyStr);
                        if ("00".equalsIgnoreCase(jsonObject.getString("CODE"))) {
                            String ref_key = jsonObject.getString("KEY");

                            Bundle bundle = new Bundle();
                            bundle.putParcelable("oauthParcelable", oauthParcelable);
                            bundle.putString("hospital", hospital);
                            bundle.putString("action", action);
                            bundle.putString("name", name);
                            bundle.putString("gender", gender);
                            bundle.putString("idNo", idNo);
                            bundle.putString("hisNo", hisNo);
                            bundle.putString("caseNo", caseNo);
                            bundle.putString("section", section);
                            bundle.putString("arnFincl",arnFincl);
                            bundle.putStringArray("sects", sects);
                            bundle.putStringArray("sectNames", sectNames);
                            bundle.putInt("amount", amount);
                            bundle.putString("strDate", strDate);
                            bundle.putString("json", json);
                            bundle.putString("admitDate", admitDate);
                            bundle.putString("dischargeDate", dischargeDate);
                            bundle.putString("idnumber", idnumber);
                            bundle.putInt("bilType", bilType );
                            bundle.putString("fiscid", fiscid );

                            bundle.putString("mPhoneNumber", mPhoneNumber);
                            bundle.putString("cardUserId", id);
                            bundle.putString("mMAC", strMAC);

                            FinanceFiscPayAPIFragment financeFiscPayAPIFragment = new FinanceFiscPayAPIFragment();
                            financeFiscPayAPIFragment.setArguments(bundle);
                            FragmentManager fragmentManager = this.getActivity().getSupportFragmentManager();
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.replace( R.id.fragment_finance_linearLayout, financeFiscPayAPIFragment, "tcbPayAPI" );
                            fragmentTransaction.commit();
                        } else {
                            new AlertDialog.Builder(getContext()).setTitle("網頁連線異常")
                                    .setMessage("網頁連線異常，" + jsonObject.getString("MSG"))
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setPositiveButton("確定", new DialogInterface.OnClickListener(){
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            getActivity().finish();
                                        }
                                    }).create().show();
                        }
                    } else {
                        new AlertDialog.Builder(getContext()).setTitle("網路連線異常")
                                .setMessage("網路連線異常。")
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setPositiveButton("確定", new DialogInterface.OnClickListener(){
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        getActivity().finish();
                                    }
                                }).create().show();
                    }
                } else {
                    // arnFincl 7000 takes the FiscPay hand-off with the Base64 mac even when
                    // bilType is neither 3 nor 7.
                    if ("7000".equalsIgnoreCase(arnFincl)) {
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        SimpleDateFormat simpleDateFormatNCCC = new SimpleDateFormat("yyyyMMddHHmmss");
                        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                        simpleDateFormatNCCC.setTimeZone(TimeZone.getTimeZone("GMT+8"));

                        //獲取設備ID
                        String mPhoneNumber = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && (mPhoneNumber == null || mPhoneNumber.length() <= 0)) {
                            try {
                                TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
                                if (tm != null && tm.getDeviceId() != null && tm.getDeviceId().length() > 0) {
                                    mPhoneNumber = tm.getDeviceId();
                                } else {
                                    mPhoneNumber = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
                                }
                            } catch(SecurityException se) {
                            }
                        }

                        List<String> listStr = new ArrayList<>();
                        listStr.add("id=" + idNo);
                        listStr.add("fiscId=" + fiscid);
                        listStr.add("amount=" + amount);
                        listStr.add("phonenum=" + (mPhoneNumber != null && mPhoneNumber.length() > 0 ? URLEncoder.encode(mPhoneNumber, "UTF-8") : ""));

                        byte[] randomV = new byte[24];
                        SecureRandom random = SecureRandom.getInstanceStrong();
                        random.nextBytes(randomV);
                        String strMAC = Base64.encodeToString(randomV, Base64.NO_WRAP);

                        listStr.add("mac=" + strMAC);

                        StringBuffer tcbStr = new StringBuffer();

                        if ( bilType == 2 ) {
                            listStr.add("orderId=" + ref_no + ("quavivel".equalsIgnoreCase(hospital) && this.bilType == 2 && caseNo != null && caseNo.length() > 0 ? "-" + this.caseNo : ""));
                        } else {
                            if ( bilType == 1 && json != null && json.trim().length() > 0 && json.trim().startsWith("[") ) {
                                JSONArray jsonArray = new JSONArray(json);
                                for ( int i=0; i < adapterList.size(); i++ ) {
                                    if ("true".equalsIgnoreCase(adapterList.get(i)[2])) {
                                        listStr.add("orderId=" + adapterList.get(i)[4]);
                                        if ( adapterList.get(i)[0].equalsIgnoreCase( jsonArray.getJSONObject(i).getString("section") ) ) {
                                            tcbStr.append((tcbStr.length() > 0 ? "," : "") + jsonArray.getJSONObject(i).toString());
                                        }
                                    }
                                }
                                json = "[" + tcbStr.toString() + "]";
                            } else {
                                for ( int i=0; i < adapterList.size(); i++ ) {
                                    if ("true".equalsIgnoreCase(adapterList.get(i)[2])) {
                                        listStr.add("orderId=" + adapterList.get(i)[4]);
                                    }
                                }
                            }
                        }

                        String keyStr = webExecutor.post("https://mobile.example:6443/MobileWeb/finance/hpptcbapikey", listStr.toArray(new String[listStr.size()]));
                        if ( keyStr != null && keyStr.length() > 0) {
                            JSONObject jsonObject = new JSONObject(keyStr);
                            if ("00".equalsIgnoreCase(jsonObject.getString("CODE"))) {
                                String ref_key = jsonObject.getString("KEY");

                                Bundle bundle = new Bundle();
                                bundle.putParcelable("oauthParcelable", oauthParcelable);
                                bundle.putString("hospital", hospital);
                                bundle.putString("action", action);
                                bundle.putString("name", name);
                                bundle.putString("gender", gender);
                                bundle.putString("idNo", idNo);
                                bundle.putString("hisNo", hisNo);
                                bundle.putString("caseNo", caseNo);
                                bundle.putString("section", section);
                                bundle.putString("arnFincl",arnFincl);
                                bundle.putStringArray("sects", sects);
                                bundle.putStringArray("sectNames", sectNames);
                                bundle.putInt("amount", amount);
                                bundle.putString("strDate", strDate);
                                bundle.putString("json", json);
                                bundle.putString("admitDate", admitDate);
                                bundle.putString("dischargeDate", dischargeDate);
                                bundle.putString("idnumber", idnumber);
                                bundle.putInt("bilType", bilType );
                                bundle.putString("fiscid", fiscid );

                                bundle.putString("mPhoneNumber", mPhoneNumber);
                                bundle.putString("cardUserId", id);
                                bundle.putString("mMAC", strMAC);

                                FinanceFiscPayAPIFragment financeFiscPayAPIFragment = new FinanceFiscPayAPIFragment();
                                financeFiscPayAPIFragment.setArguments(bundle);
                                FragmentManager fragmentManager = this.getActivity().getSupportFragmentManager();
                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                fragmentTransaction.replace( R.id.fragment_finance_linearLayout, financeFiscPayAPIFragment, "tcbPayAPI" );
                                fragmentTransaction.commit();
                            } else {
                                new AlertDialog.Builder(getContext()).setTitle("網頁連線異常")
                                        .setMessage("網頁連線異常，" + jsonObject.getString("MSG"))
                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                        .setPositiveButton("確定", new DialogInterface.OnClickListener(){
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                getActivity().finish();
                                            }
                                        }).create().show();
                            }
                        } else {
                            new AlertDialog.Builder(getContext()).setTitle("網路連線異常")
                                    .setMessage("網路連線異常。")
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setPositiveButton("確定", new DialogInterface.OnClickListener(){
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            getActivity().finish();
                                        }
                                    }).create().show();
                        }
                    } else {
                        // All remaining cases go to FinanceTCBPayAPIFragment and use the 16-digit
                        // numeric mac instead of the Base64 one.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        SimpleDateFormat simpleDateFormatNCCC = new SimpleDateFormat("yyyyMMddHHmmss");
                        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                        simpleDateFormatNCCC.setTimeZone(TimeZone.getTimeZone("GMT+8"));

                        //獲取設備ID
                        String mPhoneNumber = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && (mPhoneNumber == null || mPhoneNumber.length() <= 0)) {
                            try {
                                TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
                                if (tm != null && tm.getDeviceId() != null && tm.getDeviceId().length() > 0) {
                                    mPhoneNumber = tm.getDeviceId();
                                } else {
                                    mPhoneNumber = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
                                }
                            } catch(SecurityException se) {
                            }
                        }

                        List<String> listStr = new ArrayList<>();
                        listStr.add("id=" + idNo);
                        listStr.add("fiscId=" + fiscid);
                        listStr.add("amount=" + amount);
                        listStr.add("phonenum=" + (mPhoneNumber != null && mPhoneNumber.length() > 0 ? URLEncoder.encode(mPhoneNumber, "UTF-8") : ""));

                        SecureRandom macRandom = new SecureRandom();
                        String strMac = String.format("%08d", macRandom.nextInt(100000000));
                        strMac += String.format("%08d", macRandom.nextInt(100000000));
                        listStr.add("mac=" + strMac);

                        StringBuffer tcbStr = new StringBuffer();

                        // bilType 2 reaches this branch. Its orderId is the fetched ref_no, with
                        // "-" and caseNo appended for quavivel when caseNo is non-empty; ref_no R1
                        // and caseNo C9 give "orderId=R1-C9".
                        if ( bilType == 2 ) {
                            listStr.add("orderId=" + ref_no + ("quavivel".equalsIgnoreCase(hospital) && this.bilType == 2 && caseNo != null && caseNo.length() > 0 ? "-" + this.caseNo : ""));
                        } else {
                            if ( bilType == 1 && json != null && json.trim().length() > 0 && json.trim().startsWith("[") ) {
                                JSONArray jsonArray = new JSONArray(json);
                                for ( int i=0; i < adapterList.size(); i++ ) {
                                    if ("true".equalsIgnoreCase(adapterList.get(i)[2])) {
                                        listStr.add("orderId=" + adapterList.get(i)[4]);
                                        if ( adapterList.get(i)[0].equalsIgnoreCase( jsonArray.getJSONObject(i).getString("section") ) ) {
                                            tcbStr.append((tcbStr.length() > 0 ? "," : "") + jsonArray.getJSONObject(i).toString());
                                        }
                                    }
                                }
                                json = "[" + tcbStr.toString() + "]";
                            } else {
                                for ( int i=0; i < adapterList.size(); i++ ) {
                                    if ("true".equalsIgnoreCase(adapterList.get(i)[2])) {
                                        listStr.add("orderId=" + adapterList.get(i)[4]);
                                    }
                                }
                            }
                        }

                        String keyStr = webExecutor.post("https://mobile.example:6443/MobileWeb/finance/hpptcbapikey", listStr.toArray(new String[listStr.size()]));
                        if ( keyStr != null && keyStr.length() > 0) {
                            JSONObject jsonObject = new JSONObject(keyStr);
                            if ("00".equalsIgnoreCase(jsonObject.getString("CODE"))) {
                                String ref_key = jsonObject.getString("KEY");

                                Bundle bundle = new Bundle();
                                bundle.putParcelable("oauthParcelable", oauthParcelable);
                                bundle.putString("hospital", hospital);
                                bundle.putString("action", action);
                                bundle.putString("name", name);
                                bundle.putString("gender", gender);
                                bundle.putString("idNo", idNo);
                                bundle.putString("hisNo", hisNo);
                                bundle.putString("caseNo", caseNo);
                                bundle.putString("section", section);
                                bundle.putString("arnFincl",arnFincl);
                                bundle.putStringArray("sects", sects);
                                bundle.putStringArray("sectNames", sectNames);
                                bundle.putInt("amount", amount);
                                bundle.putString("strDate", strDate);
                                bundle.putString("json", json);
                                bundle.putString("admitDate", admitDate);
                                bundle.putString("dischargeDate", dischargeDate);
                                bundle.putString("idnumber", idnumber);
                                bundle.putInt("bilType", bilType );
                                bundle.putString("fiscid", fiscid );

                                bundle.putString("mPhoneNumber", mPhoneNumber);
                                bundle.putString("cardUserId", id);
                                bundle.putString("mMAC", strMac);

                                // Same container and tag as the other payment fragments.
                                FinanceTCBPayAPIFragment financeTCBPayAPIFragment = new FinanceTCBPayAPIFragment();
                                financeTCBPayAPIFragment.setArguments(bundle);
                                FragmentManager fragmentManager = this.getActivity().getSupportFragmentManager();
                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                fragmentTransaction.replace( R.id.fragment_finance_linearLayout, financeTCBPayAPIFragment, "tcbPayAPI" );
                                fragmentTransaction.commit();
                            } else {
                                new AlertDialog.Builder(getContext()).setTitle("網頁連線異常")
                                        .setMessage("網頁連線異常，" + jsonObject.getString("MSG"))
                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                        .setPositiveButton("確定", new DialogInterface.OnClickListener(){
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                getActivity().finish();
                                            }
                                        }).create().show();
                            }
                        } else {
                            new AlertDialog.Builder(getContext()).setTitle("網路連線異常")
                                    .setMessage("網路連線異常。")
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setPositiveButton("確定", new DialogInterface.OnClickListener(){
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            getActivity().finish();
                                        }
                                    }).create().show();
                        }
                    }
                }
            }
        } catch (JSONException jsonException) {
            // JSON, encoding and algorithm failures are only logged; no dialog is shown and the
            // screen stays as it was.
            jsonException.printStackTrace();
        } catch ( UnsupportedEncodingException unsupportedEncodingException ) {
            unsupportedEncodingException.printStackTrace();
        } catch ( NoSuchAlgorithmException noSuchAlgorithmException ) {
            ErrorLogger.log(noSuchAlgorithmException);
        }
    }

    /**
     * Marked deprecated. An asynchronous first request returns a public key and a key version. The
     * code then encrypts the order payload with a fresh session key, passes that key through
     * KeyHelper.fiscEncrypt and computes a MAC. Finally it posts the ticked orders to hpptcbapikey
     * and opens FinanceFiscPayAPIFragment with extra strAKey and cipherData keys.
     */
    @Deprecated
    private void payQuavivelFiscByCreditCard(String id, String ref_no) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat simpleDateFormatNCCC = new SimpleDateFormat("yyyyMMddHHmmss");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        simpleDateFormatNCCC.setTimeZone(TimeZone.getTimeZone("GMT+8"));

        //獲取設備ID
        String mPhoneNumber = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && (mPhoneNumber == null || mPhoneNumber.length() <= 0)) {
            try {
                TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null && tm.getDeviceId() != null && tm.getDeviceId().length() > 0) {
                    mPhoneNumber = tm.getDeviceId();
                } else {
                    mPhoneNumber = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
                }
            } catch(SecurityException se) {
            }
        }

        List<String> listStr = new ArrayList<>();
        listStr.add("serviceId=API5001");
        listStr.add("jsonParams={\"fiscKeyVersion\":\"\"}");
        // The phone number is copied to an effectively final local because the anonymous Callback
        // captures it.
        String finalMPhoneNumber = mPhoneNumber;
        // The reply arrives through an OkHttp Callback. onFailure routes its dialog through
        // handler as what 1, so the dialog is built on the main looper.
        webExecutor.post("https://www.focas-api.fisc.com.tw/FOCAS_API/request/change.do", listStr.toArray(new String[listStr.size()]), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message message = new Message();
                message.what = 1;
                message.arg1 = 1;
                Bundle bundle = new Bundle();
                bundle.putString("title", "財金憑證異常");
                bundle.putString("msg", "財金憑證異常。");
                message.setData(bundle);

                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // peekBody reads the whole body without consuming it. The reply is used only
                    // when the HTTP code is below 400 and the body is non-empty; otherwise nothing
                    // happens.
                    String str = response.peekBody(Long.MAX_VALUE).string();
                    if (response.code() < 400 && str.length() > 0) {
                        JSONObject jsonObject = new JSONObject(str);
                        // 產製公鑰
                        byte[] pubKey = MD5.decodeHex(jsonObject.getString("pubKey"));
                        // 獲取KeyVersion
                        String strKeyVersion = jsonObject.getString("keyVersion");
                        // The second service's parameters carry the key version from the first
                        // reply together with the CIPHER, KEY and MAC values computed below.
                        List<String> listStr = new ArrayList<>();
                        listStr.add("serviceId=API1001");
                        listStr.add("KeyVersion=" + strKeyVersion);

                        String cipherJson = "{\"merID\":\"YOUR_MER_ID\","
                                + " \"acqBank\"=\"006\","
                                + "\"merchantID\":\"YOUR_MERCHANT_ID\","
                                + "\"terminalID\":\"YOUR_TERMINAL_ID\","
                                + " \"merchantName\"=\"示範商家\","
                                + "\"lidm\":\"" + fiscid + "\","
                                + "\"purchAmt\":" + amount + ","
                                + "\"currencyNote\"=\"\","
                                + "\"autoCap\"=\"1\","
                                + "\"cardNo\"=\"卡號\","
                                + "\"expiry\"=\"YYMM\","
                                + "\"cvv\"=\"\","
                                + "\"extend\":\"000\"}";

                        // A fresh 24-byte random key and the payload bytes go to MD5.encrypt with
                        // the DESede/ECB/PKCS5Padding transformation. The result is hex-encoded in
                        // upper case for the CIPHER parameter.
                        byte[] strKey = new byte[24];
                        SecureRandom random = SecureRandom.getInstanceStrong();
                        random.nextBytes(strKey);
                        byte[] base64Cipher = MD5.encrypt(strKey, "DESede", "DESede/ECB/PKCS5Padding", null, cipherJson.getBytes());
                        String strCipher = String.valueOf(MD5.encodeHex(base64Cipher)).toUpperCase();
                        listStr.add("CIPHER=" + strCipher);

                        // The same session key is passed with the public key bytes to
                        // KeyHelper.fiscEncrypt, and the result is hex-encoded in upper case as
                        // KEY.
                        byte[] base64EKey = KeyHelper.fiscEncrypt(pubKey, strKey);
                        String strAKey = String.valueOf(MD5.encodeHex(base64EKey)).toUpperCase();
                        listStr.add("KEY=" + strAKey);

                        // The MAC input is the SHA-256 digest of the plaintext payload, not of the
                        // ciphertext.
                        MessageDigest cipherMessageDigest = MessageDigest.getInstance("SHA-256");
                        cipherMessageDigest.update(cipherJson.getBytes());
                        byte[] cipherMsgDigest = cipherMessageDigest.digest();

                        SecretKeySpec secretKey = new SecretKeySpec("changeit".getBytes(), "DES");
                        Cipher cipherPrivate = Cipher.getInstance("DES/ECB/PKCS5Padding");
                        cipherPrivate.init(Cipher.DECRYPT_MODE, secretKey);

                        //私鑰解密及加密
                        byte[] cipherpApiRes = cipherPrivate.doFinal(java.util.Base64.getDecoder().decode(KeyHelper._fiscSourceKeyMap.containsKey(String.valueOf(FinanceMainFragment.this.bilType)) ? KeyHelper._fiscSourceKeyMap.get(String.valueOf(FinanceMainFragment.this.bilType)).get("privateKey") : KeyHelper._fiscSourceKeyMap.get(FinanceMainFragment.this.arnFincl).get("privateKey")));
                        // The MAC uses a privateKey entry from KeyHelper._fiscSourceKeyMap,
                        // Base64-decoded and DES-decrypted before KeyHelper.fiscMacEncrypt
                        // combines it with the digest. The entry is looked up by bilType as a
                        // string such as "3", and otherwise by arnFincl; if neither is present,
                        // get returns null and the chained call throws. The hex result is sent as
                        // MAC.
                        String strMACEnhd = String.valueOf(MD5.encodeHex(KeyHelper.fiscMacEncrypt(cipherpApiRes, cipherMsgDigest))).toUpperCase();
                        listStr.add("MAC=" + strMACEnhd);

                        // The order request mirrors payQuavivelByCreditCard, except that its mac
                        // is the computed MAC.
                        List<String> listStrb = new ArrayList<>();
                        listStrb.add("id=" + idNo);
                        listStrb.add("fiscId=" + fiscid);
                        listStrb.add("amount=" + amount);
                        listStrb.add("phonenum=" + (finalMPhoneNumber != null && finalMPhoneNumber.length() > 0 ? URLEncoder.encode(finalMPhoneNumber, "UTF-8") : ""));
                        listStrb.add("mac=" + strMACEnhd);

                        StringBuffer tcbStr = new StringBuffer();

                        if ( bilType == 2 ) {
                            listStrb.add("orderId=" + ref_no + ("quavivel".equalsIgnoreCase(hospital) && FinanceMainFragment.this.bilType == 2 && caseNo != null && caseNo.length() > 0 ? "-" + caseNo : ""));
                        } else {
                            if ( bilType == 1 && cipherJson.trim().length() > 0 && cipherJson.trim().startsWith("[") ) {
                                JSONArray jsonArray = new JSONArray(cipherJson);
                                for ( int i=0; i < adapterList.size(); i++ ) {
                                    if ("true".equalsIgnoreCase(adapterList.get(i)[2])) {
                                        listStrb.add("orderId=" + adapterList.get(i)[4]);
                                        if ( adapterList.get(i)[0].equalsIgnoreCase( jsonArray.getJSONObject(i).getString("section") ) ) {
                                            tcbStr.append((tcbStr.length() > 0 ? "," : "") + jsonArray.getJSONObject(i).toString());
                                        }
                                    }
                                }
                                cipherJson = "[" + tcbStr.toString() + "]";
                            } else {
                                for ( int i=0; i < adapterList.size(); i++ ) {
                                    if ("true".equalsIgnoreCase(adapterList.get(i)[2])) {
                                        listStrb.add("orderId=" + adapterList.get(i)[4]);
                                    }
                                }
                            }
                        }

                        // On CODE 00 the bundle also carries the KEY and CIPHER values, under
                        // strAKey and cipherData, for the next fragment.
                        String keyStr = webExecutor.post("https://mobile.example:6443/MobileWeb/finance/hpptcbapikey", listStrb.toArray(new String[listStrb.size()]));
                        if ( keyStr != null && keyStr.length() > 0) {
                            JSONObject jsonObjectb = new JSONObject(keyStr);
                            if ("00".equalsIgnoreCase(jsonObjectb.getString("CODE"))) {
                                String ref_key = jsonObjectb.getString("KEY");

                                Bundle bundle = new Bundle();
                                bundle.putParcelable("oauthParcelable", oauthParcelable);
                                bundle.putString("hospital", hospital);
                                bundle.putString("action", action);
                                bundle.putString("name", name);
                                bundle.putString("gender", gender);
                                bundle.putString("idNo", idNo);
                                bundle.putString("hisNo", hisNo);
                                bundle.putString("caseNo", caseNo);
                                bundle.putString("section", section);
                                bundle.putString("arnFincl",arnFincl);
                                bundle.putStringArray("sects", sects);
                                bundle.putStringArray("sectNames", sectNames);
                                bundle.putInt("amount", amount);
                                bundle.putString("strDate", strDate);
                                bundle.putString("json", cipherJson);
                                bundle.putString("admitDate", admitDate);
                                bundle.putString("dischargeDate", dischargeDate);
                                bundle.putString("idnumber", idnumber);
                                bundle.putInt("bilType", bilType );
                                bundle.putString("fiscid", fiscid );

                                bundle.putString("mPhoneNumber", finalMPhoneNumber);
                                bundle.putString("cardUserId", id);
                                bundle.putString("mMAC", strMACEnhd);

                                bundle.putString("strAKey", strAKey);
                                bundle.putString("cipherData", strCipher);

                                FinanceFiscPayAPIFragment financeFiscPayAPIFragment = new FinanceFiscPayAPIFragment();
                                financeFiscPayAPIFragment.setArguments(bundle);
                                FragmentManager fragmentManager = FinanceMainFragment.this.getActivity().getSupportFragmentManager();
                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                fragmentTransaction.replace( R.id.fragment_finance_linearLayout, financeFiscPayAPIFragment, "tcbPayAPI" );
                                fragmentTransaction.commit();
                            } else {
                                new AlertDialog.Builder(getContext()).setTitle("網頁連線異常")
                                        .setMessage("網頁連線異常，" + jsonObjectb.getString("MSG"))
                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                        .setPositiveButton("確定", new DialogInterface.OnClickListener(){
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                getActivity().finish();
                                            }
                                        }).create().show();
                            }
                        } else {
                            new AlertDialog.Builder(getContext()).setTitle("網路連線異常")
                                    .setMessage("網路連線異常。")
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setPositiveButton("確定", new DialogInterface.OnClickListener(){
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            getActivity().finish();
                                        }
                                    }).create().show();
                        }
                    }
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                } catch ( NoSuchAlgorithmException noSuchAlgorithmException ) {
                    noSuchAlgorithmException.printStackTrace();
                } catch (NoSuchPaddingException noSuchPaddingException ) {
                    ErrorLogger.log(noSuchPaddingException);
                } catch ( IllegalBlockSizeException illegalBlockSizeException ) {
                    ErrorLogger.log(illegalBlockSizeException);
                } catch ( BadPaddingException badPaddingException ) {
                    ErrorLogger.log(badPaddingException);
                } catch ( InvalidKeyException invalidKeyException ) {
                    ErrorLogger.log(invalidKeyException);
                }
            }
        });
    }

    /**
     * Marked deprecated. Builds a form-encoded merchant request stamped with the current GMT+8
     * date and time and a five-minute timeout, then opens it in WebViewMainActivity as postData,
     * with the target page under urlString.
     */
    @Deprecated
    private void payQuavivelFiscByCreditCard4PayPage(String id) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat simpleDateFormat8 = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat simpleDateFormat6 = new SimpleDateFormat("HHmmss");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        simpleDateFormat8.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        simpleDateFormat6.setTimeZone(TimeZone.getTimeZone("GMT+8"));

        //獲取設備ID
        String mPhoneNumber = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && (mPhoneNumber == null || mPhoneNumber.length() <= 0)) {
            try {
                TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null && tm.getDeviceId() != null && tm.getDeviceId().length() > 0) {
                    mPhoneNumber = tm.getDeviceId();
                } else {
                    mPhoneNumber = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
                }
            } catch(SecurityException se) {
            }
        }

        try {
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
            Bundle bundle = new Bundle();
            bundle.putString("urlString", "https://www.focas.fisc.com.tw/FOCAS_WEBPOS/online/");
            // Only MerchantName and AuthResURL are URL-encoded; fiscid and amount go in as they
            // are.
            String postString = "merID=YOUR_MER_ID&MerchantID=YOUR_MERCHANT_ID"
                    + "&TerminalID=YOUR_TERMINAL_ID"
                    + "&MerchantName=" + URLEncoder.encode("示範商家", "UTF-8")
                    + "&customize=0"
                    + "&lidm=" + fiscid
                    + "&purchAmt=" + amount
                    + "&CurrencyNote="
                    + "&AutoCap=1"
                    + "&AuthResURL=" + URLEncoder.encode("https://mobile.example:6443/MobileWeb/finance/hppfisckey", "UTF-8")
                    + "&frontFailUrl="
                    + "&PayType=0"
                    + "&PeriodNum="
                    + "&BonusActionCode="
                    + "&LocalDate=" + simpleDateFormat8.format(calendar.getTime());
            postString = postString
                    + "&LocalTime=" + simpleDateFormat6.format(calendar.getTime())
                    + "&reqToken="
                    + "&subMerchID="
                    + "&enCodeType=UTF-8";
            // timeout five minutes after the request time
            calendar.add(Calendar.SECOND, 300);
            // The timeout date and time are read after adding 300 seconds, so they can roll into
            // the next day. A request at 235800 gives timeoutTime 000300 with the following date,
            // matching timeoutSecs=300.
            postString = postString + "&timeoutDate=" + simpleDateFormat8.format(calendar.getTime());
            bundle.putString("postData", postString
                    + "&timeoutTime=" + simpleDateFormat6.format(calendar.getTime())
                    + "&timeoutSecs=300"
                    + "&mobileNbr=0212345678"
                    + "&walletVerifyCode="
                    + "&isSynchronism=1"
                    + "&lagSelect=0");
            // The form opens in a WebView with the secure flag set, and this activity is finished
            // right after.
            bundle.putBoolean("bFlagSecure", true);
            Intent intent = new Intent(getContext(), WebViewMainActivity.class);
            intent.putExtras(bundle);
            intent.addFlags( Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );
            startActivity(intent);
            getActivity().finish();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the Google Pay request from JSON. It allows card payments on three networks with PAN
     * and 3-D Secure cryptogram authentication, tokenised through the named gateway, and adds
     * transaction and merchant info. Returns null if the JSON cannot be built.
     */
    private PaymentDataRequest createPaymentDataRequest() {
        try {
            JSONObject jsonObject = new JSONObject().put("apiVersion", 2).put("apiVersionMinor", 0)
                    .put("allowedPaymentMethods", new JSONArray().put(new JSONObject().put("type", "CARD")
                            .put("parameters", new JSONObject()
                                    .put("allowedCardNetworks", new JSONArray().put("JCB").put("MASTERCARD").put("VISA"))
                                    .put("allowedAuthMethods", new JSONArray().put("PAN_ONLY").put("CRYPTOGRAM_3DS"))
                            ).put("tokenizationSpecification", new JSONObject().put("type", "PAYMENT_GATEWAY").put("parameters", new JSONObject()
                                    .put("gateway", "example")
                                    .put("gatewayMerchantId", "exampleMerchantId")
                            )
                            )
                    ));
            // The price status is FINAL, so the sheet treats the given total as the amount to be
            // charged, in TWD.
            jsonObject.put("transactionInfo", new JSONObject().put("totalPrice", "1.00").put("totalPriceStatus", "FINAL").put("currencyCode", "TWD"));
            jsonObject.put("merchantInfo", new JSONObject().put("merchantName", "示範商家"));
            String strPaymentDataRequestJson = jsonObject.toString();
            // fromJson parses the string form into the request object that loadPaymentData takes.
            return PaymentDataRequest.fromJson(strPaymentDataRequestJson);
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
            return null;
        }
    }

    /**
     * Builder-based form of a similar request, using numeric WalletConstants values; it also asks
     * for a billing address.
     */
    private PaymentDataRequest createPaymentDataRequest1() {
        final List<Integer> list = Arrays.asList(new Integer[] { 1, 2, 5, 4 });
        return PaymentDataRequest.newBuilder()
                .setTransactionInfo(TransactionInfo.newBuilder().setTotalPriceStatus(3).setTotalPrice("1.00").setCurrencyCode("TWD").build())
                .addAllowedPaymentMethod(1)
                .addAllowedPaymentMethod(2)
                .setCardRequirements(CardRequirements.newBuilder().setBillingAddressRequired(true).addAllowedCardNetworks(list).build())
                .setPaymentMethodTokenizationParameters(PaymentMethodTokenizationParameters.newBuilder()
                        .setPaymentMethodTokenizationType(1)
                        .addParameter("gateway", "example")
                        .addParameter("gatewayMerchantId", "exampleGatewayMerchantId")
                        .build())
                .build();
    }

    /**
     * Maps the sheet's result status. 16 is ignored and 1 is logged with its message. 0 with
     * non-null PaymentData raises handler message 41, whose dialog reports success and finishes
     * the activity from its button. Any other code is logged as unexpected.
     */
    private void handleGooglePayResult(final ApiTaskResult<PaymentData> result) {
        Status status = result.getStatus();
        switch ( status.getStatusCode() ) {
            case 16:
                break;
            case 1:
                Log.e( "GooglePay", "Error: " + status.getStatusMessage() );
                break;
            case 0:
                // A success status without PaymentData shows nothing.
                PaymentData walletParams = result.getResult();

                if ( walletParams != null ) {
                    Message message = new Message();
                    message.what = 41;
                    message.arg1 = 41;
                    Bundle bundle = new Bundle();
                    bundle.putString("code", "00");
                    bundle.putString("msg", "繳費成功！");
                    message.setData(bundle);
                    handler.sendMessage(message);
                }
                break;
            default:
                Log.e( "GooglePay", "Unexpected status" );
        }
    }

    /**
     * Builds a readiness request with the same card networks and auth methods as
     * createPaymentDataRequest and asks mPaymentsClient whether Google Pay can be used.
     * mPaymentsClient must already have been set by onCreateView.
     */
    private void isReadyToPay() {
        try {
            String googlePayCompactString = new JSONObject().put("apiVersion", 2).put("apiVersionMinor", 0)
                    .put("allowedPaymentMethods", new JSONArray().put(new JSONObject().put("type", "CARD")
                            .put("parameters", new JSONObject()
                                    .put("allowedCardNetworks", new JSONArray().put("JCB").put("MASTERCARD").put("VISA"))
                                    .put("allowedAuthMethods", new JSONArray().put("PAN_ONLY").put("CRYPTOGRAM_3DS"))
                            )
                    )).toString();
            final IsReadyToPayRequest request = IsReadyToPayRequest.fromJson(googlePayCompactString);
            // isReadyToPay returns a Task, and the listener runs once that Task completes.
            Task task = mPaymentsClient.isReadyToPay(request);
            task.addOnCompleteListener(new OnCompleteListener<Boolean>() {
                @Override
                public void onComplete(Task<Boolean> completedTask) {
                    try {
                        // getResult(ApiException.class) rethrows a failure as ApiException instead
                        // of a runtime exception; on success the Boolean is read into ready.
                        boolean ready = completedTask.getResult(ApiException.class);
                    } catch (ApiException apiException) {
                    }
                }
            });
        } catch (JSONException jsonException ) {
            jsonException.printStackTrace();
        }
    }
}
