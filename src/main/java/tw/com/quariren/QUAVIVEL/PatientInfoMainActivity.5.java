package tw.com.quariren.QUAVIVEL;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.AutoCompleteTextView;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import tw.com.quariren.QUAVIVEL.finance.FinanceMainActivity;
import tw.com.quariren.QUAVIVEL.oauth.OAuthParcelable;
import tw.com.quariren.QUAVIVEL.om.BilParcelable;
import tw.com.quariren.QUAVIVEL.om.PayParcelable;
import tw.com.quariren.QUAVIVEL.om.VhctKioskOutAccountInfoParcelable;
import tw.com.quariren.QUAVIVEL.om.VhctPatientInfoParcelable;
import tw.com.quariren.QUAVIVEL.rx.service.SoapServiceExecutor;
import tw.com.quariren.QUAVIVEL.rx.service.WebAsyncExecutor;
import unnamed.MessageFormat;
import unnamed.LabelFormatUtils;
import unnamed.BaseActivity;

public class PatientInfoMainActivity extends BaseActivity {

    private AutoCompleteTextView idEditText;
    private String hospital;
    private OAuthParcelable oauthParcelable;
    private WebAsyncExecutor webExecutor;
    private ExecutorService executor;

    private void findSurgeryJson(String id, int selectedYear, int selectedMon, int selectedDay) {
        // This formatter is set to GMT+8 but is never used below.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        df.setTimeZone(TimeZone.getTimeZone("GMT+8"));

        AlertDialog.Builder builder = null;
        Dialog dialog = null;
        try {
            // The birth date is sent as yyyyMMdd with zero padding, so 2001, 3 and 7 become
            // 20010307. The month is used as given, with no shift from zero-based.
            String result = webExecutor.post("https://m.hospital-a.example:6443/MobileWeb/findsurgery",
                    new String[] { "idno=" + id,
                    "birthdate=".concat(String.format("%04d%02d%02d", selectedYear, selectedMon, selectedDay)),
                    "hospital=" + hospital
            });

            List<BilParcelable> bilParcelableList = new ArrayList<BilParcelable>();
            // An empty or null reply does nothing. A dialog appears only when SRESULT is true and
            // SMESSAGE is present and non-empty.
            if (result != null && result.length() > 0) {
                JSONObject jsonObject = new JSONObject(result);
                // getString throws JSONException when SRESULT is missing, and the catch below only
                // logs it.
                if ("true".equalsIgnoreCase(jsonObject.getString("SRESULT"))) {
                    if (!jsonObject.isNull("SMESSAGE") && jsonObject.getString("SMESSAGE").length() > 0) {
                        builder = new AlertDialog.Builder(this)
                                .setTitle(String.valueOf("病人手術進度"))
                                .setMessage(jsonObject.getString("SMESSAGE"))
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        finish();
                                    }
                                });

                        dialog = builder.create();
                        // Touching outside does not close the dialog. Only the OK button dismisses
                        // it and finishes the activity.
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void findgandauBillData(String paramName, String paramValue, int selectedYear, int selectedMon, int selectedDay) {
        final String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // This only runs below API 29, and only when ANDROID_ID is missing. A denied permission is
        // swallowed, so the flow goes on.
        if(Build.VERSION.SDK_INT < 29){
            if(androidId == null || androidId.length() <=0){
                try{
                    TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
                    if (tm != null && tm.getDeviceId() != null && tm.getDeviceId().length() > 0){
                        String deviceId = tm.getDeviceId();
                    }else {
                        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                    }
                }catch (SecurityException se){

                }
            }
        }

        DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        // The begin date and end date are both today in GMT+8, so the query covers a single day.
        // The selected year, month and day are not used here.
        final String endDate = dateFormat.format(calendar.getTime());
        final String beginDate = dateFormat.format(calendar.getTime());
        String result = webExecutor.json("https://www.hospital-b.example:443/eBill/GetPayInfo",
                null, null, "application/json",
                LabelFormatUtils.appendAll(MessageFormat.builderOf("{\"KioskNo\":\"A\",\"", paramName, "\":\"", paramValue, "\",\"BeginDate\":\""), beginDate, "\",\"EndDate\":\"", endDate, "\"}"));

        String caseNo = "";
        String hisNo = "";
        String idNo = "";
        String sex = "";
        String strDate = "";
        String gender = "";

        String[] sectArray = null;
        String[] sectNameArray = null;
        ArrayList<BilParcelable> bilParcelableList = new ArrayList<BilParcelable>();
        List<String> strRecPay = new ArrayList<String>();
        // The bill type sent on is always 1.
        final int hospType = 1;     //設定醫院別

        int amount = 0;
        if (result != null && result.length() > 0) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // Only Code 0 is read as success. Any other code clears the identifiers, leaves
                // the amount at 0, and ends in the no-bill dialog.
                if (jsonObject.getInt("Code") == 0) {
                    JSONArray specialInfoJSONArray = jsonObject.getJSONArray("SpecialInfo");
                    // These arrays are sized to the SpecialInfo count and filled at the same
                    // index, so "sects" and "sectNames" stay parallel.
                    sectArray = new String[specialInfoJSONArray.length()];
                    sectNameArray = new String[specialInfoJSONArray.length()];
                    for (int i = 0; i < specialInfoJSONArray.length(); i++) {
                        BilParcelable bilParcelable = new BilParcelable();
                        String chartNo = specialInfoJSONArray.getJSONObject(i).getJSONObject("PatientInfo").getString("ChartNo");
                        String personId = specialInfoJSONArray.getJSONObject(i).getJSONObject("PatientInfo").getString("PersonID");
                        bilParcelable.setPatientInfo(new VhctPatientInfoParcelable(chartNo, personId));
                        bilParcelable.setComeClinicDateString(specialInfoJSONArray.getJSONObject(i).getString("ComeClinicDateString"));
                        bilParcelable.setBillRecNo(specialInfoJSONArray.getJSONObject(i).getString("BillRecNo"));
                        // The fiscid is filled from BillRecNo, the same value as the bill record
                        // number.
                        bilParcelable.setFiscid(specialInfoJSONArray.getJSONObject(i).getString("BillRecNo"));
                        bilParcelable.setCategory("");
                        // The amount is kept as a decimal string. getInt fails the whole parse
                        // when it is missing or not numeric.
                        bilParcelable.setNeedToPayAmount(String.valueOf(specialInfoJSONArray.getJSONObject(i).getInt("NeedToPayAmount")));
                        bilParcelable.setClinicDescription(specialInfoJSONArray.getJSONObject(i).getString("ClinicDescription"));
                        bilParcelable.setClinicNo(specialInfoJSONArray.getJSONObject(i).getString("ClinicNo"));
                        bilParcelable.setDeptDescription(specialInfoJSONArray.getJSONObject(i).getString("DeptDescription"));
                        JSONArray prPaymentDetailJSONArray = specialInfoJSONArray.getJSONObject(i).getJSONArray("ReceiptPaymentDetailList");
                        for (int j = 0; j < prPaymentDetailJSONArray.length(); j++) {
                            // Each payment line is tagged with its parent's BillRecNo, and the
                            // category name is trimmed.
                            bilParcelable.getPayParcelables().add(new PayParcelable(prPaymentDetailJSONArray.getJSONObject(j).getString("AccountingCategoryChin").trim(),
                                    prPaymentDetailJSONArray.getJSONObject(j).getInt("PatientOwnAmount"), specialInfoJSONArray.getJSONObject(i).getString("BillRecNo")));
                        }
                        bilParcelableList.add(bilParcelable);

                        sectNameArray[i] = specialInfoJSONArray.getJSONObject(i).getString("DeptDescription");
                        sectArray[i] = specialInfoJSONArray.getJSONObject(i).getString("ClinicNo");
                        // The amount totals NeedToPayAmount over all entries. The identifiers keep
                        // whatever the last entry held.
                        amount += specialInfoJSONArray.getJSONObject(i).getInt("NeedToPayAmount");
                        hisNo = specialInfoJSONArray.getJSONObject(i).getJSONObject("PatientInfo").getString("ChartNo");
                        idNo = specialInfoJSONArray.getJSONObject(i).getJSONObject("PatientInfo").getString("ChartNo");
                        // An empty chart number falls back to the ID field's tag, with full-width
                        // spaces removed, trimmed and upper-cased. The tag must be set, or this
                        // throws.
                        if (hisNo == null || hisNo.length() <= 0) {
                            hisNo = this.idEditText.getTag().toString().replaceAll("　", "").trim().toUpperCase();
                        }
                        if (idNo == null || idNo.length() <= 0) {
                            idNo = this.idEditText.getTag().toString().replaceAll("　", "").trim().toUpperCase();
                        }
                        sex = specialInfoJSONArray.getJSONObject(i).getJSONObject("PatientInfo").getString("Sex");
                        caseNo = specialInfoJSONArray.getJSONObject(i).getString("ClinicNo");
                    }
                } else {
                    caseNo = "";
                    hisNo = "";
                    idNo = "";
                    strDate = "";
                }
            } catch (JSONException e) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setTitle(getResources().getString(R.string.dialog_paint_info_main_bill_title2))
                        .setMessage(getResources().getString(R.string.dialog_paint_info_main_bill_message2))
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(getResources().getString(R.string.dialog_paint_info_main_bill_buttonOK),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        finish();
                                    }
                                });

                AlertDialog dialog = builder.create();
                dialog.show();
            }
        } else {
            amount = 0;
        }

        // Only a positive total opens the finance screen. Zero, an empty response or a failed
        // parse shows the no-bill dialog, and both branches end this activity.
        if (amount > 0) {
            Intent intent = new Intent(this, FinanceMainActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("hospital", this.hospital);
            bundle.putString("idNo", idNo);
            if(idNo != null && idNo.length() > 0){
                // The second character of the ID decides the gender: '1' gives 男, '2' gives 女, and
                // anything else gives an empty string. A one-character ID throws here, because
                // only a non-empty check comes first.
                if('1' == idNo.charAt(1)){
                    gender = "男";
                }else if('2' == idNo.charAt(1)){
                    gender = "女";
                }else {
                    gender = "";
                }
            }else {
                // 若身分證字號帶入雲端系統為性別M
                if (sex != null && sex.length() > 0) {
                    if ("M".equalsIgnoreCase(sex))
                        gender = "男";
                    else if ("F".equalsIgnoreCase(sex))
                        gender = "女";
                    else
                        gender = "";
                }else {
                    gender = "";
                }
            }
            bundle.putString("gender", gender);
            bundle.putString("hisNo", hisNo);
            bundle.putString("caseNo", caseNo);
            bundle.putString("strDate", strDate);
            bundle.putString("action", "bill");
            // The fiscid is always empty in this path. The other path sends the last BillRecNo.
            bundle.putString("fiscid", "");
            bundle.putInt("amount", amount);
            bundle.putInt("bilType", hospType);
            bundle.putString("arnFincl", this.hospital);
            bundle.putParcelable("oauthParcelable", this.oauthParcelable);
            // An absent array is sent as empty rather than null, so the receiver always gets a
            // string array.
            String[] sects = sectArray != null ? sectArray : new String[0];
            bundle.putStringArray("sects", sects);
            String[] sectNames = sectNameArray != null ? sectNameArray : new String[0];
            bundle.putStringArray("sectNames", sectNames);
            bundle.putParcelableArrayList("outAccountInfoParcelables", bilParcelableList);
            bundle.putStringArray("recptdetail", strRecPay.toArray(new String[]{}));
            intent.putExtras(bundle);
            // The flag is added to whatever flags the intent already has. The activity then
            // finishes, so back does not return here.
            intent.addFlags(1 << 17);
            startActivity(intent);
            finish();
        } else {

            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.dialog_paint_info_main_bill_title2))
                    .setMessage(getResources().getString(R.string.dialog_paint_info_main_bill_message2))
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(getResources().getString(R.string.dialog_paint_info_main_bill_buttonOK),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    finish();
                                }
                            });

            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    private void findgandauBillDataByClinicNo(String clinicNo, int selectedYear, int selectedMon, int selectedDay) {
        // ClinicNo is used as the JSON key of the request.
        findgandauBillData("ClinicNo", clinicNo, selectedYear, selectedMon, selectedDay);
    }

    private void findgandauBillDataById(String id, int selectedYear, int selectedMon, int selectedDay) {
        // AccountID is used as the JSON key of the request.
        findgandauBillData("AccountID", id, selectedYear, selectedMon, selectedDay);
    }

    private void findtyvhBillData(final String id, int selectedYear, int selectedMon, int selectedDay) {

            String caseNo = "";
            String hisNo = "";
            String strDate1 = "";
            String fiscid = "";

            final String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            // This is the same device-ID probe as the other bill path. Its results stay local and
            // a SecurityException is ignored.
            if(Build.VERSION.SDK_INT < 29){
                if(androidId == null || androidId.length() <=0){
                    try{
                        TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
                        if (tm != null && tm.getDeviceId() != null && tm.getDeviceId().length() > 0){
                            String deviceId = tm.getDeviceId();
                        }else {
                            String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                        }
                    }catch (SecurityException se){

                    }
                }
            }

            final String fId = id;
            // A single-thread executor is created lazily and again after shutdown, so calls in a
            // row run one at a time.
            if (executor == null || executor.isShutdown()) {
                executor = Executors.newSingleThreadExecutor();
            }

            Future<ArrayList<VhctKioskOutAccountInfoParcelable>> future = executor.submit(new Callable<ArrayList<VhctKioskOutAccountInfoParcelable>>() {
                @Override
                public ArrayList<VhctKioskOutAccountInfoParcelable> call() {
                    DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
                    Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
                    String endDate = dateFormat.format(calendar.getTime());
                    final int deltaDate = -30;
                    // The query window runs from 30 days back to today in GMT+8. For example, a
                    // 20240310 end date gives a 20240209 start date.
                    calendar.add(Calendar.DAY_OF_YEAR, deltaDate);
                    String startDate = dateFormat.format(calendar.getTime());
                    SoapServiceExecutor soapServiceExecutor = SoapServiceExecutor.getInstance("https://webreg.hospital-c.example/kioskwebservice/KIOSKWebService.asmx");
                    return soapServiceExecutor.getPayInfo(fId, startDate, endDate);
                }
            });

            ArrayList<BilParcelable> bilParcelableList = new ArrayList<BilParcelable>();
            ArrayList<VhctKioskOutAccountInfoParcelable> outAccountInfoParcelables = new ArrayList<>();
            // This blocks the calling thread until the SOAP call finishes. Submitting to a
            // separate executor does not remove the wait. A failed or interrupted call is only
            // logged, and the method goes on with an empty list.
            try {
                if (future != null) {
                    // The future is read twice. The second get() returns the same completed result
                    // without waiting. A null result leaves the list empty, which leads to the
                    // no-bill dialog.
                    if (future.get() != null) {
                        outAccountInfoParcelables = future.get();
                        for(VhctKioskOutAccountInfoParcelable parcelable : outAccountInfoParcelables){
                            // Both arguments are passed as empty strings to the conversion.
                            bilParcelableList.add(parcelable.toBilParcelable("", ""));
                        }
                    }
                }
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            int amount = 0;
            String[] sectArray = null;
            String[] sectNameArray = null;
            List<String> strRecPay = new ArrayList<String>();
            // The bill type sent on is always 1.
            final int hospType = 1;     //設定醫院別

            if(bilParcelableList.size() > 0){
                sectArray = new String[bilParcelableList.size()];
                sectNameArray = new String[bilParcelableList.size()];
                for (int i = 0; i < bilParcelableList.size(); i++) {
                    // Here "sects" holds department descriptions and "sectNames" holds clinic
                    // descriptions. This order differs from the other bill path, which puts clinic
                    // numbers in "sects" and department descriptions in "sectNames".
                    sectArray[i] = bilParcelableList.get(i).getDeptDescription();
                    sectNameArray[i] = bilParcelableList.get(i).getClinicDescription();
                    hisNo = bilParcelableList.get(i).getPatientInfo().getChartNo();
                    // Each amount must parse as an integer string, or NumberFormatException
                    // escapes this method. The total is a plain int sum, so amounts of 120 and 80
                    // give 200.
                    amount += Integer.parseInt(bilParcelableList.get(i).getNeedToPayAmount());
                    fiscid = bilParcelableList.get(i).getBillRecNo();
                    caseNo = bilParcelableList.get(i).getClinicNo();
                    List<PayParcelable> prPaymentDetailJSONArray = bilParcelableList.get(i).getPayParcelables();
                    for (PayParcelable payParcelable : prPaymentDetailJSONArray) {
                        // Each receipt line reads clinic_type,amount, for example a type and a 150
                        // amount joined with "_" and ",".
                        strRecPay.add(bilParcelableList.get(i).getClinicDescription() + "_" + payParcelable.getPaymentType() + "," + payParcelable.getPaymentAmount());
                    }
                }
            }

            if (amount > 0) {
                Intent intent = new Intent(this, FinanceMainActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("hospital", this.hospital);
                bundle.putString("idNo", id);
                // The second character of the caller's ID picks the gender, as in the other bill
                // path. This call needs an ID of at least two characters.
                bundle.putString("gender", '1' == id.charAt(1) ? "男" : '2' == id.charAt(1) ? "女" : "");
                bundle.putString("hisNo", hisNo);
                bundle.putString("caseNo", caseNo);
                // The date is always sent as an empty string in this path.
                bundle.putString("strDate", strDate1);
                bundle.putString("action", "bill");
                bundle.putString("fiscid", fiscid);
                bundle.putInt("amount", amount);
                bundle.putInt("bilType", hospType);
                bundle.putString("arnFincl", this.hospital);
                bundle.putParcelable("oauthParcelable", this.oauthParcelable);
                String[] sects = sectArray != null ? sectArray : new String[0];
                bundle.putStringArray("sects", sects);
                String[] sectNames = sectNameArray != null ? sectNameArray : new String[0];
                bundle.putStringArray("sectNames", sectNames);
                bundle.putParcelableArrayList("outAccountInfoParcelables", bilParcelableList);
                bundle.putStringArray("recptdetail", strRecPay.toArray(new String[]{}));
                intent.putExtras(bundle);
                intent.addFlags(1 << 17);
                startActivity(intent);
                finish();
            } else {

                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setTitle(getResources().getString(R.string.dialog_paint_info_main_bill_title2))
                        .setMessage(getResources().getString(R.string.dialog_paint_info_main_bill_message2))
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(getResources().getString(R.string.dialog_paint_info_main_bill_buttonOK),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        finish();
                                    }
                                });

                AlertDialog dialog = builder.create();
                dialog.show();
            }
    }

}
