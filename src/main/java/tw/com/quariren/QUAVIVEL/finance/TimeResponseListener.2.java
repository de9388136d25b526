/*
 * Sends a card payment once an SNTP time lookup has answered, using the form fields of the
 * fragment reached through the parent click listener. A good time reply first overwrites the
 * shared Date given to the constructor. The method then builds a JSON request, posts it to the
 * configured host and reads "rcode" from the reply. Results go back to the fragment's Handler as
 * Messages: what 41 carries a code and a msg, and what 44 carries a title and a msg for errors. On
 * "0000" the card's row in the ecpgCard table is inserted, updated or deleted according to the
 * save-card checkbox, and the submit button is re-enabled on every exit.
 */
package tw.com.quariren.QUAVIVEL.finance;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import gov.quavivel.util.KeyHelper;
import gov.quavivel.util.MD5;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.quariren.QUAVIVEL.dao.DBHelper;
import tw.com.quariren.QUAVIVEL.om.EcpgCardParcelable;
import tw.com.quariren.QUAVIVEL.rx.service.SNTPClient;

import unnamed.JsonTextParser;
import unnamed.JsonParseException;

/**
 * Holds no state of its own beyond the three constructor values, so one instance serves one
 * payment attempt.
 */
class TimeResponseListener implements SNTPClient.Listener {
    private final PayClickListener parent;
    /**
     * The object is changed in place by onTimeResponse and never replaced, so any other holder of
     * the same Date reference sees the server time.
     */
    private final Date now;
    private final String tcbWebAPIHost;

    public TimeResponseListener(PayClickListener parent, Date now, String tcbWebAPIHost) {
        this.parent = parent;
        this.now = now;
        this.tcbWebAPIHost = tcbWebAPIHost;
    }

    @Override
    public void onTimeResponse(String ntpServer, Date date, Exception e) {
        // The local clock value is kept when the lookup failed or returned no date; the payment
        // goes ahead either way.
        if (e == null && date != null) {
            this.now.setTime(date.getTime());
        }
        JSONObject jobj = new JSONObject();
        String rCode = null;
        try {
            jobj.put("idNo", FinanceTCBPayAPIFragment.getIdNo(this.parent.fragment));
            jobj.put("fiscid", FinanceTCBPayAPIFragment.getFiscid(this.parent.fragment));
            jobj.put("amount", FinanceTCBPayAPIFragment.getAmount(this.parent.fragment));
            jobj.put("cardNo", FinanceTCBPayAPIFragment.getEditTextCardId(this.parent.fragment).getText());
            // exmy is year then month (YYMM) for the request and signature, while storingBuf below
            // is month then year (MMYY) for local storage; for year "2027" and month "5" they
            // become "2705" and "0527".
            StringBuffer exmy = new StringBuffer();
            // A year longer than two characters keeps only its last two, so "2027" gives "27"; a
            // one- or two-character year is used as typed.
            exmy.append((FinanceTCBPayAPIFragment.getEditTextExpiredYY(this.parent.fragment).getText() == null || FinanceTCBPayAPIFragment.getEditTextExpiredYY(this.parent.fragment).getText().length() <= 2) ? FinanceTCBPayAPIFragment.getEditTextExpiredYY(this.parent.fragment).getText() : FinanceTCBPayAPIFragment.getEditTextExpiredYY(this.parent.fragment).getText().subSequence(FinanceTCBPayAPIFragment.getEditTextExpiredYY(this.parent.fragment).getText().length() - 2, FinanceTCBPayAPIFragment.getEditTextExpiredYY(this.parent.fragment).getText().length()));
            // Only a one-character month gets a leading zero, so "5" becomes "05" and "11" stays
            // "11".
            exmy.append((FinanceTCBPayAPIFragment.getEditTextExpiredMM(this.parent.fragment).getText() == null || FinanceTCBPayAPIFragment.getEditTextExpiredMM(this.parent.fragment).getText().length() != 1) ? FinanceTCBPayAPIFragment.getEditTextExpiredMM(this.parent.fragment).getText() : "0" + FinanceTCBPayAPIFragment.getEditTextExpiredMM(this.parent.fragment).getText());
            StringBuffer storingBuf = new StringBuffer();
            storingBuf.append((FinanceTCBPayAPIFragment.getEditTextExpiredMM(this.parent.fragment).getText() == null || FinanceTCBPayAPIFragment.getEditTextExpiredMM(this.parent.fragment).getText().length() != 1) ? FinanceTCBPayAPIFragment.getEditTextExpiredMM(this.parent.fragment).getText() : "0" + FinanceTCBPayAPIFragment.getEditTextExpiredMM(this.parent.fragment).getText());
            storingBuf.append((FinanceTCBPayAPIFragment.getEditTextExpiredYY(this.parent.fragment).getText() == null || FinanceTCBPayAPIFragment.getEditTextExpiredYY(this.parent.fragment).getText().length() <= 2) ? FinanceTCBPayAPIFragment.getEditTextExpiredYY(this.parent.fragment).getText() : FinanceTCBPayAPIFragment.getEditTextExpiredYY(this.parent.fragment).getText().subSequence(FinanceTCBPayAPIFragment.getEditTextExpiredYY(this.parent.fragment).getText().length() - 2, FinanceTCBPayAPIFragment.getEditTextExpiredYY(this.parent.fragment).getText().length()));
            jobj.put("expiredYM", exmy);
            jobj.put("cvv", FinanceTCBPayAPIFragment.getEditTextCvv(this.parent.fragment).getText().toString());
            jobj.put("hospital", FinanceTCBPayAPIFragment.getHospital(this.parent.fragment));
            jobj.put("phonetype", "Android");

            String mPhoneNumber = "";
            if (FinanceTCBPayAPIFragment.getMPhoneNumber(this.parent.fragment) != null && FinanceTCBPayAPIFragment.getMPhoneNumber(this.parent.fragment).length() > 0) {
                // The phone number is URL-encoded before it goes into the JSON, and an absent or
                // empty number is sent as an empty string; UTF-8 is always supported by Java, so
                // the encoding exception is not expected here.
                mPhoneNumber = URLEncoder.encode(FinanceTCBPayAPIFragment.getMPhoneNumber(this.parent.fragment), "UTF-8");
            }

            jobj.put("phonenum", mPhoneNumber);
            // The epgw value is computed over JSON text built by hand, with carduseridNo in it
            // although that field is not sent in jobj; values are joined unescaped and in a fixed
            // order, so changing the order, the field names or the expiry format changes the input
            // to MD5.encrypt.
            jobj.put("epgw", MD5.encrypt("m0.clinic.example", FinanceTCBPayAPIFragment.getMMAC(this.parent.fragment), "{\"idNo\":\"" + FinanceTCBPayAPIFragment.getIdNo(this.parent.fragment) + "\",\"carduseridNo\":\"" + FinanceTCBPayAPIFragment.getCardUserId(this.parent.fragment) + "\",\"cardNo\":\"" + FinanceTCBPayAPIFragment.getEditTextCardId(this.parent.fragment).getText() + "\",\"expiredYM\":\"" + exmy + "\",\"cvv\":\"" + FinanceTCBPayAPIFragment.getEditTextCvv(this.parent.fragment).getText().toString() + "\"}"));
            // Network call made directly inside the listener; its reply is taken as JSON only when
            // it starts with "{".
            String response = FinanceTCBPayAPIFragment.getWebExecutor(this.parent.fragment).json(this.tcbWebAPIHost, jobj.toString());
            if (response != null && response.startsWith("{")) {
                try {
                    // rCode stays null when the reply is null, is not an object, or has no rcode
                    // field, and null is then treated as failure below.
                    if (JsonTextParser.parse(response).getAsJsonObject().get("rcode") != null) {
                        rCode = JsonTextParser.parse(response).getAsJsonObject().get("rcode").getAsString();
                    }
                } catch (JsonParseException e1) {
                    // A malformed reply sends this what 44 error, and because rCode is still null
                    // the failure message of the next block is sent as well.
                    Message message = new Message();
                    message.what = 44;
                    message.arg1 = 44;
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "行動繳費錯誤：格式錯誤");
                    bundle.putString("msg", "繳費錯誤：" + e1.getMessage());
                    message.setData(bundle);
                    FinanceTCBPayAPIFragment.getHandler(this.parent.fragment).sendMessage(message);
                }

            }

            // Every code other than "0000", null included, ends here with a what 41 message; the
            // text comes from the fragment's rcode message map, and a code missing from the map
            // gives the text "null".
            if (!"0000".equalsIgnoreCase(rCode)) {
                Message failMessage = new Message();
                failMessage.what = 41;
                failMessage.arg1 = 41;
                Bundle failBundle = new Bundle();
                failBundle.putString("code", rCode);
                failBundle.putString("msg", "繳費失敗：" + (String) FinanceTCBPayAPIFragment.getRcodeMessages().get(rCode));
                failMessage.setData(failBundle);
                FinanceTCBPayAPIFragment.getHandler(this.parent.fragment).sendMessage(failMessage);
                return;
            }

            if ("0000".equalsIgnoreCase(rCode)) {
                // The DB helper and writable database are created lazily and stored back on the
                // fragment so later payments reuse them.
                if (FinanceTCBPayAPIFragment.getDbHelper(this.parent.fragment) == null) {
                    FinanceTCBPayAPIFragment.setDbHelper(this.parent.fragment, DBHelper.getInstance(this.parent.fragment.getContext()));
                }
                if (FinanceTCBPayAPIFragment.getDb(this.parent.fragment) == null) {
                    FinanceTCBPayAPIFragment.setDb(this.parent.fragment, FinanceTCBPayAPIFragment.getDbHelper(this.parent.fragment).getWritableDatabase());
                }
                // 將刷卡資訊存入DB
                String cardNoByte64 = KeyHelper.encryptBase64(this.parent.fragment.getContext(), FinanceTCBPayAPIFragment.getEditTextCardId(this.parent.fragment).getText().toString().getBytes());

                // 讀取已儲存的刷卡資訊
                Cursor cu = FinanceTCBPayAPIFragment.getDb(this.parent.fragment).rawQuery("select _ID,cardName,cardNo,expiredMY,cvv,memberId,idnumber,currenttime,note from ecpgCard WHERE 1=1 AND cardNo = '" + cardNoByte64 + "' ORDER BY _ID DESC", null);
                // A count of zero means this card is not yet stored; with the checkbox unchecked
                // in that case nothing is written.
                if (cu.getCount() == 0) {
                    if (FinanceTCBPayAPIFragment.getCheckBoxSaveCard(this.parent.fragment).isChecked()) {
                        // 刷卡成功，允許儲存刷卡資訊
                        ContentValues data = new ContentValues();
                        data.put("cardName", FinanceTCBPayAPIFragment.getEditTextCardName(this.parent.fragment).getText().toString());
                        data.put("cardNo", cardNoByte64);
                        data.put("expiredMY", KeyHelper.encryptBase64(this.parent.fragment.getContext(), storingBuf.toString().getBytes()));
                        // CVV, member id and id number are never stored: each column gets the
                        // encryption of an empty byte array.
                        data.put("cvv", KeyHelper.encryptBase64(this.parent.fragment.getContext(), "".getBytes()));
                        data.put("memberId", KeyHelper.encryptBase64(this.parent.fragment.getContext(), "".getBytes()));
                        data.put("idnumber", KeyHelper.encryptBase64(this.parent.fragment.getContext(), "".getBytes()));
                        data.put("currenttime", (new Date()).getTime());
                        data.put("note", "");
                        // SQLiteDatabase.insert returns the new row id, or -1 on error, and the
                        // bean takes that value cast to int.
                        long result = FinanceTCBPayAPIFragment.getDb(this.parent.fragment).insert("ecpgCard", null, data);
                        EcpgCardParcelable bean = new EcpgCardParcelable();
                        bean.setEcpgId((int) result);
                        bean.setCardName(FinanceTCBPayAPIFragment.getEditTextCardName(this.parent.fragment).getText().toString());
                        // The in-memory bean keeps the plain card number and MMYY expiry, unlike
                        // the encrypted row.
                        bean.setCardNo(FinanceTCBPayAPIFragment.getEditTextCardId(this.parent.fragment).getText().toString());
                        bean.setExpiredMY(storingBuf.toString());
                        bean.setCvv("");
                        bean.setMemberId("");
                        bean.setIdnumber("");
                        bean.setCurrenttime(new Date());
                        FinanceTCBPayAPIFragment.getEcpgCardParcelables(this.parent.fragment).add(bean);
                        // The stored-card button becomes visible once the list holds at least one
                        // card.
                        if (FinanceTCBPayAPIFragment.getEcpgCardParcelables(this.parent.fragment) != null && FinanceTCBPayAPIFragment.getEcpgCardParcelables(this.parent.fragment).size() > 0) {
                            FinanceTCBPayAPIFragment.getButtonShowStoredCard(this.parent.fragment).setVisibility(View.VISIBLE);
                        } else {
                            FinanceTCBPayAPIFragment.getButtonShowStoredCard(this.parent.fragment).setVisibility(View.GONE);
                        }
                    }
                } else {
                    // An already stored card is refreshed with the new name, expiry and timestamp
                    // when the box is checked, and its stored row is removed when the box is
                    // unchecked.
                    if (FinanceTCBPayAPIFragment.getCheckBoxSaveCard(this.parent.fragment).isChecked()) {
                        // 刷卡成功，更新已儲存的刷卡資訊
                        FinanceTCBPayAPIFragment.getDb(this.parent.fragment).execSQL(" UPDATE ecpgCard SET cardName = ?, expiredMY = ?, cvv = ?, currenttime = ? WHERE cardNo = ? ", new Object[]{FinanceTCBPayAPIFragment.getEditTextCardName(this.parent.fragment).getText().toString(), KeyHelper.encryptBase64(this.parent.fragment.getContext(), storingBuf.toString().getBytes()), KeyHelper.encryptBase64(this.parent.fragment.getContext(), "".getBytes()), (new Date()).getTime(), cardNoByte64});
                    } else {
                        FinanceTCBPayAPIFragment.getDb(this.parent.fragment).execSQL(" DELETE FROM ecpgCard WHERE cardNo ='" + cardNoByte64 + "' ");
                    }
                }
                cu.close();

                // 若為成功，顯示訊息後續不作其他動作
                if ("0000".equalsIgnoreCase(rCode)) {
                    Message message2 = new Message();
                    message2.what = 41;
                    message2.arg1 = 41;
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("code", rCode);
                    bundle2.putString("msg", "繳費成功！");
                    message2.setData(bundle2);
                    FinanceTCBPayAPIFragment.getHandler(this.parent.fragment).sendMessage(message2);
                    return;
                }

            }
            Message message = new Message();
            message.what = 41;
            message.arg1 = 41;
            Bundle bundle = new Bundle();
            bundle.putString("code", jobj.getString("CODE"));
            bundle.putString("msg", jobj.getString("MSG"));
            message.setData(bundle);
            FinanceTCBPayAPIFragment.getHandler(this.parent.fragment).sendMessage(message);
        } catch (JSONException e1) {
            e1.printStackTrace();
            Message message2 = new Message();
            message2.what = 44;
            message2.arg1 = 44;
            Bundle bundle2 = new Bundle();
            bundle2.putString("title", "行動繳費錯誤：Exception");
            bundle2.putString("msg", "繳費錯誤：" + e1.getMessage());
            message2.setData(bundle2);
            FinanceTCBPayAPIFragment.getHandler(this.parent.fragment).sendMessage(message2);
        } catch (UnsupportedEncodingException e2) {
            throw new RuntimeException(e2);
        } finally {
            // Runs on every path, including the early returns and the rethrown encoding error, so
            // the submit button is never left disabled after a response.
            FinanceTCBPayAPIFragment.getButtonEcpgSubmit(this.parent.fragment).setClickable(true);
            FinanceTCBPayAPIFragment.getButtonEcpgSubmit(this.parent.fragment).setEnabled(true);
        }
    }
}
