package tw.com.quariren.QUAVIVEL.finance;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import gov.quavivel.util.KeyHelper;
import gov.quavivel.util.MD5;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.quariren.QUAVIVEL.R;
import tw.com.quariren.QUAVIVEL.dao.DBHelper;
import tw.com.quariren.QUAVIVEL.om.EcpgCardParcelable;
import tw.com.quariren.QUAVIVEL.rx.service.SNTPClient;

import unnamed.JsonParseException;
import unnamed.JsonTextParser;

class FinanceHppPayAPIFragment$1$3 implements SNTPClient.Listener {
    final String tcbWebAPIHost;
    final SimpleDateFormat ezTimeFormat;
    final Date now;
    final FinanceHppPayAPIFragment$1 outer;

    public FinanceHppPayAPIFragment$1$3(final FinanceHppPayAPIFragment$1 fragment$1, final Date now, final SimpleDateFormat ezTimeFormat, final String tcbWebAPIHost) {
        this.outer = fragment$1;
        this.now = now;
        this.ezTimeFormat = ezTimeFormat;
        this.tcbWebAPIHost = tcbWebAPIHost;
    }

    @Override
    public void onTimeResponse(final String s, final Date time, final Exception ex) {
        if (ex == null && time != null) {
            this.now.setTime(time.getTime());
        }
        final View dialogView = this.outer.fragment.getLayoutInflater().inflate(R.layout.dialog_finance_card, (ViewGroup) null);
        final EditText editText = (EditText) dialogView.findViewById(R.id.cardUserIdEditText);
        final CheckBox checkBoxEcpg = (CheckBox) dialogView.findViewById(R.id.checkBoxECPG);
        checkBoxEcpg.setChecked(false);
        checkBoxEcpg.setEnabled(false);
        final CheckBox checkBoxCardUserId = (CheckBox) dialogView.findViewById(R.id.checkBox);
        checkBoxCardUserId.setChecked(true);
        editText.setEnabled(!FinanceHppPayAPIFragment.isCheckedSamePatientId(this.outer.fragment));
        editText.setText((CharSequence) FinanceHppPayAPIFragment.getCardUserId(this.outer.fragment));
        editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(16), new InputFilter() {
                @Override
                public CharSequence filter(final CharSequence source, int start, final int end, final Spanned dest, final int dstart, final int dend) {
                    while (start < end) {
                        if (!Character.isLetterOrDigit(source.charAt(start))) {
                            return "";
                        }
                        ++start;
                    }
                    return null;
                }
            } });
        editText.setOnFocusChangeListener((View.OnFocusChangeListener) new View.OnFocusChangeListener() {
            public void onFocusChange(final View view, final boolean hasFocus) {
                if (!hasFocus) {
                    if (TextUtils.isEmpty(editText.getText())) {
                        editText.setError((CharSequence) outer.fragment.getString(R.string.ecpgCardUserIDEmptyError));
                        checkBoxCardUserId.setChecked(false);
                        return;
                    }
                    if (editText.getText().length() < 10) {
                        editText.setError((CharSequence) outer.fragment.getString(R.string.ecpgCardUserIDLengthError));
                        checkBoxCardUserId.setChecked(false);
                        return;
                    }
                    if (outer.fragment.notValidID(String.valueOf(editText.getText()).toUpperCase())) {
                        editText.setError((CharSequence) outer.fragment.getString(R.string.ecpgCardUserIDError));
                        checkBoxCardUserId.setChecked(false);
                    }
                }
            }
        });
        checkBoxCardUserId.setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener) new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(final CompoundButton compoundButton, final boolean checked) {
                if (checked) {
                    if (TextUtils.isEmpty(editText.getText())) {
                        editText.setError((CharSequence) outer.fragment.getString(R.string.ecpgCardUserIDEmptyError));
                        compoundButton.setChecked(false);
                        return;
                    }
                    if (editText.getText().length() < 10) {
                        editText.setError((CharSequence) outer.fragment.getString(R.string.ecpgCardUserIDLengthError));
                        compoundButton.setChecked(false);
                        return;
                    }
                    if (outer.fragment.notValidID(String.valueOf(editText.getText()).toUpperCase())) {
                        editText.setError((CharSequence) outer.fragment.getString(R.string.ecpgCardUserIDError));
                        compoundButton.setChecked(false);
                        return;
                    }
                }
            }
        });
        final Dialog dialog = new AlertDialog.Builder(this.outer.fragment.getContext()).setTitle((CharSequence)"\u8acb\u6ce8\u610f\uff01").setMessage((CharSequence)"\u4fe1\u7528\u5361\u7e73\u4ed8\u91ab\u7642\u8cbb\u7528\u4e0d\u9650\u672c\u4eba\u8cbb\u7528\uff0c\u4f46\u5fc5\u9700\u63d0\u4f9b\u4fe1\u7528\u5361\u8eab\u5206\u8b49\u865f\uff01").setIcon(android.R.drawable.ic_dialog_alert).setView(dialogView).setPositiveButton((CharSequence)"\u78ba\u5b9a\u7e73\u8cbb", (DialogInterface.OnClickListener)new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogInterface, final int which) {
                dialogInterface.dismiss();
                final JSONObject json = new JSONObject();
                try {
                    try {
                        ezTimeFormat.format(now);
                        json.put("idNo", (Object)FinanceHppPayAPIFragment.getIdNo(outer.fragment));
                        json.put("fiscid", (Object)FinanceHppPayAPIFragment.getFiscid(outer.fragment));
                        json.put("amount", (Object)FinanceHppPayAPIFragment.getAmount(outer.fragment));
                        // expiry as YYMM for the payment request
                        final StringBuffer expiredYM = new StringBuffer();
                        expiredYM.append((FinanceHppPayAPIFragment.getEditTextExpiredYY(outer.fragment).getText() != null && FinanceHppPayAPIFragment.getEditTextExpiredYY(outer.fragment).getText().length() > 2) ? FinanceHppPayAPIFragment.getEditTextExpiredYY(outer.fragment).getText().subSequence(FinanceHppPayAPIFragment.getEditTextExpiredYY(outer.fragment).getText().length() - 2, FinanceHppPayAPIFragment.getEditTextExpiredYY(outer.fragment).getText().length()) : FinanceHppPayAPIFragment.getEditTextExpiredYY(outer.fragment).getText()).append((FinanceHppPayAPIFragment.getEditTextExpiredMM(outer.fragment).getText() != null && FinanceHppPayAPIFragment.getEditTextExpiredMM(outer.fragment).getText().length() == 1) ? ("0" + FinanceHppPayAPIFragment.getEditTextExpiredMM(outer.fragment).getText()) : FinanceHppPayAPIFragment.getEditTextExpiredMM(outer.fragment).getText());
                        // expiry as MMYY for the stored card
                        final StringBuffer expiredMY = new StringBuffer();
                        expiredMY.append((FinanceHppPayAPIFragment.getEditTextExpiredMM(outer.fragment).getText() != null && FinanceHppPayAPIFragment.getEditTextExpiredMM(outer.fragment).getText().length() == 1) ? ("0" + FinanceHppPayAPIFragment.getEditTextExpiredMM(outer.fragment).getText()) : FinanceHppPayAPIFragment.getEditTextExpiredMM(outer.fragment).getText());
                        expiredMY.append((FinanceHppPayAPIFragment.getEditTextExpiredYY(outer.fragment).getText() != null && FinanceHppPayAPIFragment.getEditTextExpiredYY(outer.fragment).getText().length() > 2) ? FinanceHppPayAPIFragment.getEditTextExpiredYY(outer.fragment).getText().subSequence(FinanceHppPayAPIFragment.getEditTextExpiredYY(outer.fragment).getText().length() - 2, FinanceHppPayAPIFragment.getEditTextExpiredYY(outer.fragment).getText().length()) : FinanceHppPayAPIFragment.getEditTextExpiredYY(outer.fragment).getText());
                        json.put("hospital", (Object)FinanceHppPayAPIFragment.getHospital(outer.fragment));
                        json.put("phonetype", (Object)"Android");
                        String phoneNumber;
                        if (FinanceHppPayAPIFragment.getPhoneNumber(outer.fragment) != null && FinanceHppPayAPIFragment.getPhoneNumber(outer.fragment).length() > 0) {
                            phoneNumber = URLEncoder.encode(FinanceHppPayAPIFragment.getPhoneNumber(outer.fragment), "UTF-8");
                        }
                        else {
                            phoneNumber = "";
                        }
                        json.put("phonenum", (Object)phoneNumber);
                        FinanceHppPayAPIFragment.setCardUserId(outer.fragment, editText.getText().toString());
                        json.put("epgw", (Object)MD5.encrypt("m0.hospital.example", FinanceHppPayAPIFragment.getMAC(outer.fragment), "{\"idNo\":\"" + FinanceHppPayAPIFragment.getIdNo(outer.fragment) + "\",\"carduseridNo\":\"" + FinanceHppPayAPIFragment.getCardUserId(outer.fragment) + "\",\"cardNo\":\"" + FinanceHppPayAPIFragment.getEditTextCardId(outer.fragment).getText() + "\",\"expiredYM\":\"" + expiredYM + "\",\"cvv\":\"" + FinanceHppPayAPIFragment.getEditTextCvv(outer.fragment).getText().toString() + "\"}"));
                        final String response = FinanceHppPayAPIFragment.getWebExecutor(outer.fragment).json(tcbWebAPIHost, json.toString());
                        String code = null;
                        String msg = "";
                        // a JSON answer means the payment was refused
                        if (response != null && response.startsWith("{")) {
                            try {
                                if (JsonTextParser.parse(response).getAsJsonObject().get("CODE") != null) {
                                    code = JsonTextParser.parse(response).getAsJsonObject().get("CODE").getAsString();
                                    msg = JsonTextParser.parse(response).getAsJsonObject().get("MSG").getAsString();
                                }
                            }
                            catch (JsonParseException parseException) {
                                final Message message = new Message();
                                message.what = 44;
                                message.arg1 = 44;
                                final Bundle data = new Bundle();
                                data.putString("title", "\u884c\u52d5\u7e73\u8cbb\u932f\u8aa4\uff1a\u683c\u5f0f\u932f\u8aa4");
                                data.putString("msg", "\u7e73\u8cbb\u932f\u8aa4\uff1a" + parseException.getMessage());
                                message.setData(data);
                                FinanceHppPayAPIFragment.getHandler(outer.fragment).sendMessage(message);
                            }
                            if (!"00".equalsIgnoreCase(code)) {
                                final Message message = new Message();
                                message.what = 41;
                                message.arg1 = 41;
                                final Bundle data = new Bundle();
                                data.putString("code", code);
                                data.putString("msg", "\u7e73\u8cbb\u932f\u8aa4\uff1a" + msg);
                                message.setData(data);
                                FinanceHppPayAPIFragment.getHandler(outer.fragment).sendMessage(message);
                            }
                            return;
                        }
                        FinanceHppPayAPIFragment.getWebView(outer.fragment).loadDataWithBaseURL("", response, "text/html", "utf-8", (String)null);
                        FinanceHppPayAPIFragment.getWebView(outer.fragment).setVisibility(View.VISIBLE);
                        if (FinanceHppPayAPIFragment.getDbHelper(outer.fragment) == null) {
                            FinanceHppPayAPIFragment.setDbHelper(outer.fragment, DBHelper.getInstance(outer.fragment.getContext()));
                        }
                        if (FinanceHppPayAPIFragment.getDb(outer.fragment) == null) {
                            FinanceHppPayAPIFragment.setDb(outer.fragment, FinanceHppPayAPIFragment.getDbHelper(outer.fragment).getWritableDatabase());
                        }
                        final String encryptedCardNo = KeyHelper.encryptBase64(outer.fragment.getContext(), FinanceHppPayAPIFragment.getEditTextCardId(outer.fragment).getText().toString().getBytes());
                        final Cursor cursor = FinanceHppPayAPIFragment.getDb(outer.fragment).rawQuery("select _ID,cardName,cardNo,expiredMY,cvv,memberId,idnumber,currenttime,note from ecpgCard WHERE 1=1 AND cardNo = '" + encryptedCardNo + "' ORDER BY _ID DESC", (String[])null);
                        if (cursor.getCount() == 0) {
                            if (FinanceHppPayAPIFragment.getCheckBoxSaveCard(outer.fragment).isChecked()) {
                                final ContentValues contentValues = new ContentValues();
                                contentValues.put("cardName", FinanceHppPayAPIFragment.getEditTextCardName(outer.fragment).getText().toString());
                                contentValues.put("cardNo", encryptedCardNo);
                                contentValues.put("expiredMY", KeyHelper.encryptBase64(outer.fragment.getContext(), expiredMY.toString().getBytes()));
                                contentValues.put("cvv", KeyHelper.encryptBase64(outer.fragment.getContext(), FinanceHppPayAPIFragment.getEditTextCvv(outer.fragment).getText().toString().getBytes()));
                                contentValues.put("memberId", KeyHelper.encryptBase64(outer.fragment.getContext(), "".getBytes()));
                                contentValues.put("idnumber", KeyHelper.encryptBase64(outer.fragment.getContext(), "".getBytes()));
                                contentValues.put("currenttime", (Long)new Date().getTime());
                                contentValues.put("note", "");
                                final long rowId = FinanceHppPayAPIFragment.getDb(outer.fragment).insert("ecpgCard", (String)null, contentValues);
                                final EcpgCardParcelable ecpgCardParcelable = new EcpgCardParcelable();
                                ecpgCardParcelable.setEcpgId((int)rowId);
                                ecpgCardParcelable.setCardName(FinanceHppPayAPIFragment.getEditTextCardName(outer.fragment).getText().toString());
                                ecpgCardParcelable.setCardNo(FinanceHppPayAPIFragment.getEditTextCardId(outer.fragment).getText().toString());
                                ecpgCardParcelable.setExpiredMY(expiredMY.toString());
                                ecpgCardParcelable.setCvv(FinanceHppPayAPIFragment.getEditTextCvv(outer.fragment).getText().toString());
                                ecpgCardParcelable.setMemberId("");
                                ecpgCardParcelable.setIdnumber("");
                                ecpgCardParcelable.setCurrenttime(new Date());
                                FinanceHppPayAPIFragment.getEcpgCardParcelables(outer.fragment).add(ecpgCardParcelable);
                                if (FinanceHppPayAPIFragment.getEcpgCardParcelables(outer.fragment) != null && FinanceHppPayAPIFragment.getEcpgCardParcelables(outer.fragment).size() > 0) {
                                    FinanceHppPayAPIFragment.getButtonShowStoredCard(outer.fragment).setVisibility(View.VISIBLE);
                                }
                                else {
                                    FinanceHppPayAPIFragment.getButtonShowStoredCard(outer.fragment).setVisibility(View.GONE);
                                }
                            }
                        }
                        else if (FinanceHppPayAPIFragment.getCheckBoxSaveCard(outer.fragment).isChecked()) {
                            FinanceHppPayAPIFragment.getDb(outer.fragment).execSQL(" UPDATE ecpgCard SET cardName = ?, expiredMY = ?, cvv = ?, currenttime = ? WHERE cardNo = ? ", new Object[] { FinanceHppPayAPIFragment.getEditTextCardName(outer.fragment).getText().toString(), KeyHelper.encryptBase64(outer.fragment.getContext(), expiredMY.toString().getBytes()), KeyHelper.encryptBase64(outer.fragment.getContext(), FinanceHppPayAPIFragment.getEditTextCvv(outer.fragment).getText().toString().getBytes()), new Date().getTime(), encryptedCardNo });
                        }
                        else {
                            FinanceHppPayAPIFragment.getDb(outer.fragment).execSQL(" DELETE FROM ecpgCard WHERE cardNo ='" + encryptedCardNo + "' ");
                        }
                        cursor.close();
                    }
                    catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                        final Message message = new Message();
                        message.what = 44;
                        message.arg1 = 44;
                        final Bundle data = new Bundle();
                        data.putString("title", "\u884c\u52d5\u7e73\u8cbb\u932f\u8aa4\uff1aException");
                        data.putString("msg", "\u7e73\u8cbb\u932f\u8aa4\uff1a" + jsonException.getMessage());
                        message.setData(data);
                        FinanceHppPayAPIFragment.getHandler(outer.fragment).sendMessage(message);
                    }
                    catch (UnsupportedEncodingException encodingException) {
                        encodingException.printStackTrace();
                    }
                }
                finally {
                    FinanceHppPayAPIFragment.getButtonEcpgSubmit(outer.fragment).setClickable(true);
                    FinanceHppPayAPIFragment.getButtonEcpgSubmit(outer.fragment).setEnabled(true);
                    if (FinanceHppPayAPIFragment.getProgressBarDialog(outer.fragment) != null) {
                        FinanceHppPayAPIFragment.getProgressBarDialog(outer.fragment).dismiss();
                    }
                }
            }
        }).setNegativeButton((CharSequence)"\u653e\u68c4\u7e73\u8cbb", (DialogInterface.OnClickListener)new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogInterface, final int which) {
                dialogInterface.dismiss();
            }
        }).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
