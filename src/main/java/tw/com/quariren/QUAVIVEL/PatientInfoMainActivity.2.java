package tw.com.quariren.QUAVIVEL;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import tw.com.quariren.QUAVIVEL.finance.FinanceMainActivity;
import tw.com.quariren.QUAVIVEL.oauth.OAuthParcelable;
import tw.com.quariren.QUAVIVEL.om.BilParcelable;
import tw.com.quariren.QUAVIVEL.om.PayParcelable;
import tw.com.quariren.QUAVIVEL.om.VhctPatientInfoParcelable;
import tw.com.quariren.QUAVIVEL.rx.service.WebAsyncExecutor;
import unnamed.BaseActivity;

public class PatientInfoMainActivity extends BaseActivity {
    private String hospital;

    private WebAsyncExecutor webExecutor;

    private OAuthParcelable oauthParcelable;
    /**
     * This method asks the server for the patient's unpaid bills, using the id number and birth
     * date. It then either opens FinanceMainActivity with the parsed bills or shows a dialog that
     * closes this screen. It runs the network call synchronously through webExecutor.
     */
    private void findBillData(String idNo, int yy, int mm, int dd) {
        // 第一步， 先找出病患是否有帳單的資料。
        try {
            String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            // Below Android Q, an empty ANDROID_ID falls back to the telephony device id. A
            // SecurityException, which is thrown when the phone permission is missing, is ignored,
            // and the request then goes out without phonenum.
            if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ) {
                // 換成另一種取得值的方式。
                if ( deviceId == null || deviceId.length() <= 0 ) {
                    try {
                        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                        if ( manager == null || manager.getDeviceId() == null || manager.getDeviceId().length() <= 0 ) {
                            deviceId = Settings.Secure.getString( getContentResolver(), Settings.Secure.ANDROID_ID );
                        } else {
                            deviceId = manager.getDeviceId();
                        }
                    } catch ( SecurityException e ) {
                    }
                }
            }

            // The phonenum field is URL-encoded and sent only when a device id was found.
            // Otherwise an empty string takes its place in the parameter array. The birth date is
            // sent as yy-mm-dd with no zero padding, so 1980, 3, 7 becomes "1980-3-7".
            String result = webExecutor.post("https://m.hospital.example:6443/MobileWeb/finance/findBilList3", new String[] { "phonetype=Android", "id=" + idNo, "birthdate=" + yy + "-" + mm + "-" + dd, (deviceId == null || deviceId.length() <= 0 ? "" : "phonenum=" + URLEncoder.encode(deviceId,"UTF-8") ) });

            // An empty reply, or one starting with "Error", is treated as a transport failure. It
            // shows the title3/message3 dialog, and pressing OK closes this screen.
            if (result == null || result.length() <= 0 || result.startsWith("Error")) {
                new AlertDialog.Builder(this)
                        .setTitle(getResources().getString(R.string.dialog_paint_info_main_bill_title3))
                        .setMessage(getResources().getString(R.string.dialog_paint_info_main_bill_message3))
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(getResources().getString(R.string.dialog_paint_info_main_bill_buttonOK), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                PatientInfoMainActivity.this.finish();
                            }
                        })
                        .create()
                        .show();
            } else {

                // A literal "null" body means there is no bill data. It shows the title2/message2
                // dialog and then finishes.
                if ( "null".equalsIgnoreCase( result.trim() ) ) {
                    new AlertDialog.Builder(this)
                            .setTitle(getResources().getString(R.string.dialog_paint_info_main_bill_title2))
                            .setMessage(getResources().getString(R.string.dialog_paint_info_main_bill_message2))
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton(getResources().getString(R.string.dialog_paint_info_main_bill_buttonOK), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    PatientInfoMainActivity.this.finish();
                                }
                            })
                            .create()
                            .show();
                } else {
                    JSONObject jb = new JSONObject(result);
                    // Any status other than 0 shows the server's message instead of a bill. A
                    // missing "status" or "message" key throws JSONException, which is only
                    // logged, so no dialog is shown.
                    if (jb.getInt("status") == 0) {
                        ////////////////////////////////////////////////////////////////////////////////////////////////////
                        String fiscid = "";
                        String json = "";
                        int amount = 0;
                        String[] sects = null;
                        String[] sectNames = null;
                        String gender = "";
                        // The number in bilType matches the branch taken below. Code 6 is never
                        // set here.
                        int bilType = 0;            // 0:none 1:opddata 2:data 3:phybdata 4:owedata 5:prebill 7:uagedata

                        ArrayList<BilParcelable> parcelables = new ArrayList<BilParcelable>();

                        // Only the first non-null key in this chain is read, in the order data,
                        // opddata, phybdata, owedata, prebill, uagedata. If the response holds
                        // none of them, bilType stays 0, amount stays 0, sects stays null, and
                        // FinanceMainActivity is still started with an empty list.
                        if ( !jb.isNull("data") ) {
                            JSONObject job = jb.getJSONObject("data");
                            fiscid = job.getString("fiscid");
                            amount = job.getInt("total_amount");
                            gender = job.isNull("gender") ? "" : job.getString("gender");
                            json = job.toString();
                            // A single "data" bill is wrapped in one-element arrays, so the
                            // finance screen gets the same sects and sectNames shape as the list
                            // branches.
                            sects = new String[] {job.getString("case_no")};
                            sectNames = new String[] {job.getString("nursing_station")};

                            BilParcelable bilParcelable = new BilParcelable();
                            bilParcelable.setPatientInfo( new VhctPatientInfoParcelable(job.getString("his_no"), job.getString("idNo")) );
                            bilParcelable.setComeClinicDateString( job.getString("discharge_date"));
                            bilParcelable.setBillRecNo( job.getString("fiscid") );
                            bilParcelable.setFiscid( job.getString("fiscid") );
                            bilParcelable.setCategory("");
                            bilParcelable.setNeedToPayAmount(String.valueOf(amount));
                            bilParcelable.setClinicDescription( job.getString("nursing_station") );
                            bilParcelable.setClinicNo( job.getString("case_no") );

                            JSONArray jArray = job.getJSONArray("recpt_detail");
                            for ( int j = 0; j < jArray.length(); j++ ) {
                                jArray.getJSONObject(j).getInt("amount");

                                bilParcelable.getPayParcelables().add(new PayParcelable(jArray.getJSONObject(j).getString("cname"), jArray.getJSONObject(j).getInt("amount"), fiscid));
                            }

                            parcelables.add(bilParcelable);
                            bilType = 2;
                        } else if ( !jb.isNull("opddata") ) {
                            List<String> sectMap = new ArrayList<String>();
                            JSONArray jsonArray = jb.getJSONArray("opddata");
                            sects = new String[jsonArray.length()];
                            sectNames = new String[jsonArray.length()];

                            for (int i = 0; i < jsonArray.length(); i++) {
                                // fiscid and gender are overwritten on every row. The values sent
                                // on are the ones from the last row, while each PayParcelable
                                // carries the fiscid of its own row.
                                fiscid = jsonArray.getJSONObject(i).getString("fiscid");
                                gender = jsonArray.getJSONObject(i).isNull("gender") ? "" : jsonArray.getJSONObject(i).getString("gender");

                                BilParcelable bilParcelable = new BilParcelable();
                                bilParcelable.setPatientInfo( new VhctPatientInfoParcelable(jsonArray.getJSONObject(i).getString("his_no"), jsonArray.getJSONObject(i).getString("idNo")) );
                                bilParcelable.setComeClinicDateString( jsonArray.getJSONObject(i).getString("discharge_date"));
                                // The bill record number is built from discharge_date, section and
                                // his_no joined by "@". Other branches use other fields and
                                // separators, so the format of the key depends on bilType.
                                bilParcelable.setBillRecNo( jsonArray.getJSONObject(i).getString("discharge_date") + "@" + jsonArray.getJSONObject(i).getString("section") + "@" + jsonArray.getJSONObject(i).getString("his_no"));
                                bilParcelable.setFiscid( jsonArray.getJSONObject(i).getString("fiscid") );
                                bilParcelable.setCategory( jsonArray.getJSONObject(i).getString("category") );
                                bilParcelable.setNeedToPayAmount( String.valueOf( jsonArray.getJSONObject(i).getInt("total_amount") ) );
                                bilParcelable.setClinicDescription( jsonArray.getJSONObject(i).getString("arsbName") );
                                bilParcelable.setClinicNo( jsonArray.getJSONObject(i).getString("section") );

                                // Only rows that pass this check fill their slot in sects and
                                // sectNames and add to amount. Slots for skipped rows stay null,
                                // so the arrays keep the full length of the JSON array. Every row
                                // still becomes a BilParcelable, whether it is counted or not.
                                if ( !sectMap.contains( jsonArray.getJSONObject(i).getString("discharge_date") + "_" + jsonArray.getJSONObject(i).getString("section") + "_" + jsonArray.getJSONObject(i).getString("his_no") ) ) {
                                    sectMap.add(jsonArray.getJSONObject(i).getString("his_no")+"_" + jsonArray.getJSONObject(i).getString("section"));
                                    sects[i] = jsonArray.getJSONObject(i).getString("section");
                                    sectNames[i] = jsonArray.getJSONObject(i).getString("arsbName");
                                    // amount is the sum of total_amount over the counted rows
                                    // only. For example, two counted rows of 300 and 450 give 750,
                                    // and that sum is sent as "amount". Each row's own figure is
                                    // kept separately in setNeedToPayAmount.
                                    amount += jsonArray.getJSONObject(i).getInt("total_amount");
                                }

                                JSONArray jArray = jsonArray.getJSONObject(i).getJSONArray("recpt_detail");
                                for ( int j = 0; j < jArray.length(); j++ ) {
                                    bilParcelable.getPayParcelables().add(new PayParcelable(jArray.getJSONObject(j).getString("cname"), jArray.getJSONObject(j).getInt("amount"), fiscid));
                                }

                                parcelables.add(bilParcelable);
                            }
                            json = jsonArray.toString();
                            bilType = 1;
                        } else if ( !jb.isNull("phybdata") ) {
                            List<String> sectMap = new ArrayList<String>();
                            JSONArray jsonArray = jb.getJSONArray("phybdata");
                            sects = new String[jsonArray.length()];
                            sectNames = new String[jsonArray.length()];

                            for (int i = 0; i < jsonArray.length(); i++) {
                                fiscid = jsonArray.getJSONObject(i).getString("fiscid");
                                gender = jsonArray.getJSONObject(i).isNull("gender") ? "" : jsonArray.getJSONObject(i).getString("gender");

                                BilParcelable bilParcelable = new BilParcelable();
                                bilParcelable.setPatientInfo( new VhctPatientInfoParcelable(jsonArray.getJSONObject(i).getString("his_no"), jsonArray.getJSONObject(i).getString("idNo")) );
                                bilParcelable.setComeClinicDateString( jsonArray.getJSONObject(i).getString("discharge_date"));
                                // Health-check bills are keyed as pbilsn_case_no_his_no.
                                bilParcelable.setBillRecNo( jsonArray.getJSONObject(i).getString("pbilsn") + "_" + jsonArray.getJSONObject(i).getString("case_no") + "_" + jsonArray.getJSONObject(i).getString("his_no"));
                                bilParcelable.setFiscid( jsonArray.getJSONObject(i).getString("fiscid") );
                                bilParcelable.setCategory( "" );
                                bilParcelable.setNeedToPayAmount( String.valueOf( jsonArray.getJSONObject(i).getInt("total_amount") ) );
                                bilParcelable.setClinicDescription( jsonArray.getJSONObject(i).getString("nursing_station") +"_" + jsonArray.getJSONObject(i).getString("bed") + "健檢" );
                                bilParcelable.setClinicNo( jsonArray.getJSONObject(i).getString("case_no") );

                                if ( !sectMap.contains( jsonArray.getJSONObject(i).getString("discharge_date") + "_" + jsonArray.getJSONObject(i).getString("section") + "_" + jsonArray.getJSONObject(i).getString("his_no") ) ) {
                                    sectMap.add(jsonArray.getJSONObject(i).getString("his_no")+"_" + jsonArray.getJSONObject(i).getString("case_no"));
                                    sects[i] = jsonArray.getJSONObject(i).getString("case_no");
                                    sectNames[i] = jsonArray.getJSONObject(i).getString("nursing_station");
                                    amount += jsonArray.getJSONObject(i).getInt("total_amount");
                                }

                                JSONArray jArray = jsonArray.getJSONObject(i).getJSONArray("recpt_detail");
                                for ( int j = 0; j < jArray.length(); j++ ) {
                                    bilParcelable.getPayParcelables().add(new PayParcelable(jArray.getJSONObject(j).getString("cname"), jArray.getJSONObject(j).getInt("amount"), fiscid));
                                }

                                parcelables.add(bilParcelable);
                            }
                            json = jsonArray.toString();
                            bilType = 3;
                        } else if ( !jb.isNull("owedata") ) {
                            List<String> sectMap = new ArrayList<String>();
                            JSONArray jsonArray = jb.getJSONArray("owedata");
                            sects = new String[jsonArray.length()];
                            sectNames = new String[jsonArray.length()];

                            for (int i = 0; i < jsonArray.length(); i++) {
                                fiscid = jsonArray.getJSONObject(i).getString("fiscid");
                                gender = jsonArray.getJSONObject(i).isNull("gender") ? "" : jsonArray.getJSONObject(i).getString("gender");

                                BilParcelable bilParcelable = new BilParcelable();
                                bilParcelable.setPatientInfo( new VhctPatientInfoParcelable(jsonArray.getJSONObject(i).getString("his_no"), jsonArray.getJSONObject(i).getString("idNo")) );
                                bilParcelable.setComeClinicDateString( jsonArray.getJSONObject(i).getString("discharge_date"));
                                // Owed bills are keyed as his_no_section.
                                bilParcelable.setBillRecNo( jsonArray.getJSONObject(i).getString("his_no") + "_" + jsonArray.getJSONObject(i).getString("section") );
                                bilParcelable.setFiscid( jsonArray.getJSONObject(i).getString("fiscid") );
                                bilParcelable.setCategory( "" );
                                bilParcelable.setNeedToPayAmount( String.valueOf( jsonArray.getJSONObject(i).getInt("total_amount") ) );
                                bilParcelable.setClinicDescription( jsonArray.getJSONObject(i).getString("arsbName") );
                                bilParcelable.setClinicNo( jsonArray.getJSONObject(i).getString("section") );

                                if ( !sectMap.contains( jsonArray.getJSONObject(i).getString("discharge_date") + "_" + jsonArray.getJSONObject(i).getString("section") + "_" + jsonArray.getJSONObject(i).getString("his_no") ) ) {
                                    sectMap.add(jsonArray.getJSONObject(i).getString("his_no")+"_" + jsonArray.getJSONObject(i).getString("section"));
                                    sects[i] = jsonArray.getJSONObject(i).getString("section");
                                    // In this branch sectNames takes the section code itself, the
                                    // same value as sects.
                                    sectNames[i] = jsonArray.getJSONObject(i).getString("section");
                                    amount += jsonArray.getJSONObject(i).getInt("total_amount");
                                }

                                JSONArray jArray = jsonArray.getJSONObject(i).getJSONArray("recpt_detail");
                                for ( int j = 0; j < jArray.length(); j++ ) {
                                    bilParcelable.getPayParcelables().add(new PayParcelable(jArray.getJSONObject(j).getString("cname"), jArray.getJSONObject(j).getInt("amount"), fiscid));
                                }

                                parcelables.add(bilParcelable);
                            }
                            json = jsonArray.toString();
                            bilType = 4;
                        } else if ( !jb.isNull("prebill") ) {
                            List<String> sectMap = new ArrayList<String>();
                            JSONArray jsonArray = jb.getJSONArray("prebill");
                            sects = new String[jsonArray.length()];
                            sectNames = new String[jsonArray.length()];

                            for (int i = 0; i < jsonArray.length(); i++) {
                                fiscid = jsonArray.getJSONObject(i).getString("fiscid");
                                gender = jsonArray.getJSONObject(i).isNull("gender") ? "" : jsonArray.getJSONObject(i).getString("gender");

                                BilParcelable bilParcelable = new BilParcelable();
                                bilParcelable.setPatientInfo( new VhctPatientInfoParcelable(jsonArray.getJSONObject(i).getString("his_no"), jsonArray.getJSONObject(i).getString("idNo")) );
                                bilParcelable.setComeClinicDateString( jsonArray.getJSONObject(i).getString("discharge_date"));
                                bilParcelable.setBillRecNo( jsonArray.getJSONObject(i).getString("orderid") );
                                bilParcelable.setFiscid( jsonArray.getJSONObject(i).getString("fiscid") );
                                bilParcelable.setCategory( "" );
                                bilParcelable.setNeedToPayAmount( String.valueOf( jsonArray.getJSONObject(i).getInt("total_amount") ) );
                                bilParcelable.setClinicDescription( jsonArray.getJSONObject(i).getString("nursing_station") + "_" + jsonArray.getJSONObject(i).getString("bed") + "預繳" );
                                bilParcelable.setClinicNo( jsonArray.getJSONObject(i).getString("case_no") );

                                // Pre-bills are counted once per orderid. A second row with the
                                // same orderid is still listed, but it does not add to amount
                                // again.
                                if ( !sectMap.contains( jsonArray.getJSONObject(i).getString("orderid") ) ) {
                                    sectMap.add(jsonArray.getJSONObject(i).getString("orderid"));
                                    sects[i] = jsonArray.getJSONObject(i).getString("case_no");
                                    sectNames[i] = jsonArray.getJSONObject(i).getString("nursing_station");
                                    amount += jsonArray.getJSONObject(i).getInt("total_amount");
                                }

                                JSONArray jArray = jsonArray.getJSONObject(i).getJSONArray("recpt_detail");
                                for ( int j = 0; j < jArray.length(); j++ ) {
                                    bilParcelable.getPayParcelables().add(new PayParcelable(jArray.getJSONObject(j).getString("cname"), jArray.getJSONObject(j).getInt("amount"), fiscid));
                                }

                                parcelables.add(bilParcelable);
                            }
                            json = jsonArray.toString();
                            bilType = 5;
                        }  else if ( !jb.isNull("uagedata") ) {
                            List<String> sectMap = new ArrayList<String>();
                            JSONArray jsonArray = jb.getJSONArray("uagedata");
                            sects = new String[jsonArray.length()];
                            sectNames = new String[jsonArray.length()];

                            for (int i = 0; i < jsonArray.length(); i++) {
                                fiscid = jsonArray.getJSONObject(i).getString("fiscid");
                                gender = jsonArray.getJSONObject(i).isNull("gender") ? "" : jsonArray.getJSONObject(i).getString("gender");

                                BilParcelable bilParcelable = new BilParcelable();
                                bilParcelable.setPatientInfo( new VhctPatientInfoParcelable(jsonArray.getJSONObject(i).getString("his_no"), jsonArray.getJSONObject(i).getString("idNo")) );
                                bilParcelable.setComeClinicDateString( jsonArray.getJSONObject(i).getString("discharge_date"));
                                bilParcelable.setBillRecNo( jsonArray.getJSONObject(i).getString("orderid") );
                                bilParcelable.setFiscid( jsonArray.getJSONObject(i).getString("fiscid") );
                                bilParcelable.setCategory( "" );
                                bilParcelable.setNeedToPayAmount( String.valueOf( jsonArray.getJSONObject(i).getInt("total_amount") ) );
                                bilParcelable.setClinicDescription( jsonArray.getJSONObject(i).getString("his_no") + "_" + jsonArray.getJSONObject(i).getString("discharge_date") + "康寧苑" );
                                bilParcelable.setClinicNo( jsonArray.getJSONObject(i).getString("case_no") );

                                // Rows here are counted once per orderid as well. This branch
                                // sends chgYM as the section value, not case_no or section.
                                if ( !sectMap.contains( jsonArray.getJSONObject(i).getString("orderid") ) ) {
                                    sectMap.add(jsonArray.getJSONObject(i).getString("orderid"));
                                    sects[i] = jsonArray.getJSONObject(i).getString("chgYM");
                                    sectNames[i] = jsonArray.getJSONObject(i).getString("section");
                                    amount += jsonArray.getJSONObject(i).getInt("total_amount");
                                }

                                JSONArray jArray = jsonArray.getJSONObject(i).getJSONArray("recpt_detail");
                                for ( int j = 0; j < jArray.length(); j++ ) {
                                    bilParcelable.getPayParcelables().add(new PayParcelable(jArray.getJSONObject(j).getString("cname"), jArray.getJSONObject(j).getInt("amount"), fiscid));
                                }

                                parcelables.add(bilParcelable);
                            }
                            json = jsonArray.toString();
                            bilType = 7;
                        }

                        Intent financeMainIntent = new Intent(PatientInfoMainActivity.this, FinanceMainActivity.class);
                        Bundle financeMainBundle = new Bundle();
                        financeMainBundle.putString("idNo", idNo);
                        // When the server sends no gender, it is derived from the second character
                        // of idNo: '1' gives "F", '2' gives "M", and anything else gives "". The
                        // idNo must then be at least two characters long, or charAt(1) throws. For
                        // example, with idNo "A123456789" the second character is '1', so the
                        // gender is "F".
                        financeMainBundle.putString("gender", gender == null || gender.length() <= 0 ? (idNo == null || idNo.length() <= 0 ? "" : ( '1' == idNo.charAt(1) ? "F" : ( '2' == idNo.charAt(1) ? "M" : "" ) ) ) : gender);
                        financeMainBundle.putString("action", "bill");
                        financeMainBundle.putString("fiscid", fiscid);
                        financeMainBundle.putInt("amount", amount);
                        financeMainBundle.putInt("bilType", bilType);
                        financeMainBundle.putString("hospital", hospital);
                        financeMainBundle.putParcelable("oauthParcelable", oauthParcelable);
                        financeMainBundle.putString("json", json);
                        // The section and name keys are added only when a branch set sects.
                        // TextUtils.join writes null slots as the text "null".
                        if ( sects != null ) {
                            financeMainBundle.putString("section", TextUtils.join("、", sects));
                            financeMainBundle.putStringArray("sects", sects);
                            financeMainBundle.putStringArray("sectNames", sectNames);
                        }
                        financeMainBundle.putParcelableArrayList("outAccountInfoParcelables", parcelables);

                        financeMainIntent.putExtras(financeMainBundle);
                        // REORDER_TO_FRONT reuses an existing FinanceMainActivity instance if one
                        // is already in the task. This screen then finishes, so Back does not
                        // return to it.
                        financeMainIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(financeMainIntent);
                        PatientInfoMainActivity.this.finish();

                    } else {
                        String errorMsg = jb.getString("message");
                        // Only this one known Chinese server message is replaced with English, and
                        // only when the language of the locale field is not "zh". All other
                        // messages are shown as received.
                        if ( !"zh".equalsIgnoreCase(locale.getLanguage()) && "無門診或住院繳費金額。".equalsIgnoreCase(errorMsg) ) {
                            errorMsg = "There is no any payment.";
                        }

                        new AlertDialog.Builder(this)
                                .setTitle(getResources().getString(R.string.dialog_paint_info_main_bill_title1))
                                .setMessage( errorMsg )
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setPositiveButton(getResources().getString(R.string.dialog_paint_info_main_bill_buttonOK), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        PatientInfoMainActivity.this.finish();
                                    }
                                })
                                .create()
                                .show();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private Locale locale = null;
}
