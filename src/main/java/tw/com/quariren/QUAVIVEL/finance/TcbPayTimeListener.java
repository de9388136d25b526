/*
 * Submits a card payment once a network time lookup finishes, then keeps the locally stored copy
 * of the card in step with the user's save choice. The time callback first copies any server time
 * into a Date it shares with its creator, then builds a request from the fragment's form fields
 * and posts it synchronously through the fragment's web executor. The reply's rcode decides
 * everything after that: anything but 0000 sends a failure message and stops, while 0000 inserts,
 * updates or deletes the card row before a success message goes to the fragment's handler.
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
import com.google.gson.JsonParseException;

/**
 * Holds only the constructor's arguments; all form input, database access and UI feedback go
 * through outer.fragment.
 */
class TcbPayTimeListener implements SNTPClient.Listener {

    final TcbPayCallback outer;

    /**
     * This Date object is not replaced but changed in place, so whoever passed it in sees the
     * server time after the callback.
     */
    final Date now;

    final String tcbWebAPIHost;

    /**
     * All three values are stored as given; nothing is checked for null here.
     */
    public TcbPayTimeListener(TcbPayCallback outer, Date now, String tcbWebAPIHost) {
        this.outer = outer;
        this.now = now;
        this.tcbWebAPIHost = tcbWebAPIHost;
    }


    /**
     * Builds, sends and settles one payment per call, with every outcome reported to the
     * fragment's handler as message 41 (keys code and msg) or 44 (keys title and msg). The finally
     * block re-enables the submit button on every path, including the early returns and the
     * JSONException branch.
     */
    @Override
    public void onTimeResponse(String server, Date time, Exception e) {
        // When the time lookup failed or gave no time, the shared Date keeps the value it already
        // had.
        if (e == null && time != null) {
            now.setTime(time.getTime());
        }
        // Stays null unless a JSON reply with an rcode field arrives, and a null rcode is treated
        // as a failure at the 0000 check below.
        String RCODE = null;

        JSONObject JSONObject = new JSONObject();
        try {
            JSONObject.put("idNo", outer.fragment.getIdNo());
            JSONObject.put("fiscid", outer.fragment.getFiscid());
            JSONObject.put("amount", outer.fragment.getAmount());
            JSONObject.put("cardNo", outer.fragment.getEditTextCardId().getText());

            // year + month, sent to the payment service
            StringBuffer expiredYM = new StringBuffer();
            // The year keeps only its last two characters when longer than two, so "2027" becomes
            // "27", and the next line pads a one-digit month, so "3" becomes "03", giving "2703".
            expiredYM.append(outer.fragment.getEditTextExpiredYY().getText() != null && outer.fragment.getEditTextExpiredYY().getText().length() > 2 ? outer.fragment.getEditTextExpiredYY().getText().subSequence(outer.fragment.getEditTextExpiredYY().getText().length()-2,outer.fragment.getEditTextExpiredYY().getText().length()) : outer.fragment.getEditTextExpiredYY().getText());
            expiredYM.append(outer.fragment.getEditTextExpiredMM().getText() != null && outer.fragment.getEditTextExpiredMM().getText().length() == 1 ? "0"+outer.fragment.getEditTextExpiredMM().getText() : outer.fragment.getEditTextExpiredMM().getText());

            // month + year, kept in the local card store
            StringBuffer expiredMY = new StringBuffer();
            // Same two parts in the other order, so the example above stores "0327".
            expiredMY.append(outer.fragment.getEditTextExpiredMM().getText() != null && outer.fragment.getEditTextExpiredMM().getText().length() == 1 ? "0"+outer.fragment.getEditTextExpiredMM().getText() : outer.fragment.getEditTextExpiredMM().getText());
            expiredMY.append(outer.fragment.getEditTextExpiredYY().getText() != null && outer.fragment.getEditTextExpiredYY().getText().length() > 2 ? outer.fragment.getEditTextExpiredYY().getText().subSequence(outer.fragment.getEditTextExpiredYY().getText().length()-2,outer.fragment.getEditTextExpiredYY().getText().length()) : outer.fragment.getEditTextExpiredYY().getText());

            JSONObject.put("expiredYM", expiredYM);
            JSONObject.put("cvv", outer.fragment.getEditTextCvv().getText().toString());
            JSONObject.put("hospital", outer.fragment.getHospital());
            JSONObject.put("phonetype", "Android");
            // An empty or null phone number is sent as an empty string; otherwise it is
            // URL-encoded as UTF-8.
            JSONObject.put("phonenum", outer.fragment.getMPhoneNumber() != null && outer.fragment.getMPhoneNumber().length() > 0 ? URLEncoder.encode(outer.fragment.getMPhoneNumber(), "UTF-8") : "");
            // The epgw value is MD5.encrypt over the MAC and a hand-built JSON string holding
            // idNo, card user id, card number, the YYMM expiry and cvv.
            JSONObject.put("epgw", MD5.encrypt("m0.hospital.example", outer.fragment.getMMAC(), "{\"idNo\":\"" + outer.fragment.getIdNo() +"\",\"carduseridNo\":\"" + outer.fragment.getCardUserId() +"\",\"cardNo\":\"" + outer.fragment.getEditTextCardId().getText() +"\",\"expiredYM\":\"" + expiredYM +"\",\"cvv\":\"" + outer.fragment.getEditTextCvv().getText().toString() +"\"}"));

            // Blocking call; the rest of the method runs only after the reply text arrives.
            String rsltJson = outer.fragment.getWebExecutor().json(tcbWebAPIHost, JSONObject.toString());

            // A null reply or one not starting with "{" is never parsed, so RCODE stays null.
            if(rsltJson != null && rsltJson.startsWith("{")) {
                try {
                    if(JsonTextParser.parse(rsltJson).getAsJsonObject().get("rcode") != null)
                        RCODE = JsonTextParser.parse(rsltJson).getAsJsonObject().get("rcode").getAsString();
                } catch (JsonParseException pe) {
                    // A parse failure posts this 44 message, and because RCODE is still null the
                    // method then also posts the 41 failure below.
                    Message msgErr = new Message();
                    msgErr.what = 44;
                    msgErr.arg1 = 44;
                    Bundle b = new Bundle();
                    b.putString("title", "行動繳費錯誤：格式錯誤");
                    b.putString("msg", "繳費錯誤：" + pe.getMessage());
                    msgErr.setData(b);
                    outer.fragment.getHandler().sendMessage(msgErr);
                }
            }

            // Compares ignoring case, and a null RCODE fails the test. The message text is looked
            // up in the rcode map with the same code, which may also be null.
            if (!"0000".equalsIgnoreCase(RCODE)) {
                Message msg = new Message();
                msg.what = 41;
                msg.arg1 = 41;
                Bundle data = new Bundle();
                data.putString("code", RCODE);
                data.putString("msg", "繳費失敗：" + FinanceTCBPayAPIFragment.getRcodeMap().get(RCODE));
                msg.setData(data);
                outer.fragment.getHandler().sendMessage(msg);
                return;
            }


            // The helper and database are created lazily and kept on the fragment, so later
            // payments reuse the same writable database.
            if (outer.fragment.getDbHelper() == null)
                outer.fragment.setDbHelper(DBHelper.getInstance(outer.fragment.getContext()));

            if (outer.fragment.getDb() == null)
                outer.fragment.setDb(outer.fragment.getDbHelper().getWritableDatabase());

            // Stored card numbers are kept encrypted, so lookup, update and delete all compare
            // against this freshly encrypted value. A stored row matches only when encryptBase64
            // gives the same text for the same number.
            String oldCardNoEncrypt = KeyHelper.encryptBase64(outer.fragment.getContext(), outer.fragment.getEditTextCardId().getText().toString().getBytes());

            Cursor cursor = outer.fragment.getDb().rawQuery("select _ID,cardName,cardNo,expiredMY,cvv,memberId,idnumber,currenttime,note from ecpgCard WHERE 1=1 AND cardNo = '"+oldCardNoEncrypt+"' ORDER BY _ID DESC", null);

            // With no stored row, a card is saved only when the save box is ticked; otherwise
            // nothing is written.
            if (cursor.getCount() == 0) {
                if (outer.fragment.getCheckBoxSaveCard().isChecked()) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("cardName", outer.fragment.getEditTextCardName().getText().toString());
                    contentValues.put("cardNo", oldCardNoEncrypt);
                    contentValues.put("expiredMY", KeyHelper.encryptBase64(outer.fragment.getContext(), expiredMY.toString().getBytes()));
                    // The stored cvv, member id and id number are the encryption of an empty
                    // string, not the values typed.
                    contentValues.put("cvv", KeyHelper.encryptBase64(outer.fragment.getContext(), "".getBytes()));
                    contentValues.put("memberId", KeyHelper.encryptBase64(outer.fragment.getContext(), "".getBytes()));
                    contentValues.put("idnumber", KeyHelper.encryptBase64(outer.fragment.getContext(), "".getBytes()));
                    contentValues.put("currenttime", new Date().getTime());
                    contentValues.put("note", "");
                    long rawId = outer.fragment.getDb().insert("ecpgCard", null, contentValues);

                    // The in-memory copy keeps the plain card number, expiry and typed cvv, with
                    // the new row id cast to int.
                    EcpgCardParcelable ecpgCard = new EcpgCardParcelable();
                    ecpgCard.setEcpgId((int) rawId);
                    ecpgCard.setCardName(outer.fragment.getEditTextCardName().getText().toString());
                    ecpgCard.setCardNo(outer.fragment.getEditTextCardId().getText().toString());
                    ecpgCard.setExpiredMY(expiredMY.toString());
                    ecpgCard.setCvv(outer.fragment.getEditTextCvv().getText().toString());
                    ecpgCard.setMemberId("");
                    ecpgCard.setIdnumber("");
                    ecpgCard.setCurrenttime(new Date());

                    outer.fragment.getEcpgCardParcelables().add(ecpgCard);

                    // Runs right after an add, so the list is non-empty and the stored-card button
                    // is shown.
                    if (outer.fragment.getEcpgCardParcelables() != null && outer.fragment.getEcpgCardParcelables().size() > 0)
                        outer.fragment.getButtonShowStoredCard().setVisibility(View.VISIBLE);
                    else
                        outer.fragment.getButtonShowStoredCard().setVisibility(View.GONE);

                }
            } else {
                // For an existing card, a ticked box refreshes its name, expiry, cvv and time,
                // while an unticked box removes every row with that number.
                if (outer.fragment.getCheckBoxSaveCard().isChecked()) {
                    outer.fragment.getDb().execSQL(" UPDATE ecpgCard SET " +
                            "cardName = ?, " +
                            "expiredMY = ?, " +
                            "cvv = ?, " +
                            "currenttime = ?" +
                            " WHERE cardNo = ? ",
                            new Object[] {
                                    outer.fragment.getEditTextCardName().getText().toString(),
                                    KeyHelper.encryptBase64(outer.fragment.getContext(), expiredMY.toString().getBytes()),
                                    KeyHelper.encryptBase64(outer.fragment.getContext(), "".getBytes()),
                                    new Date().getTime(),
                                    oldCardNoEncrypt });
                } else {
                    outer.fragment.getDb().execSQL(" DELETE FROM ecpgCard WHERE cardNo ='" + oldCardNoEncrypt + "' ");
                }
            }
            // The cursor was only used for its row count, so it is closed once the store is
            // updated.
            cursor.close();

            // Only rcode 0000 gets this far, so the success text is sent with that code.
            if ("0000".equalsIgnoreCase(RCODE)) {
                Message msg = new Message();
                msg.what = 41;
                msg.arg1 = 41;
                Bundle data = new Bundle();
                data.putString("code", RCODE);
                data.putString("msg", "繳費成功！");
                msg.setData(data);
                outer.fragment.getHandler().sendMessage(msg);
                return;
            } else {
                Message msg = new Message();
                msg.what = 41;
                msg.arg1 = 41;
                Bundle data = new Bundle();
                data.putString("code", JSONObject.getString("CODE"));
                data.putString("msg", JSONObject.getString("MSG"));
                msg.setData(data);
                outer.fragment.getHandler().sendMessage(msg);
                return;
            }
        } catch (JSONException ex) {
            // A JSON error from building the request or in the success branch becomes a 44 message
            // with the exception text.
            ex.printStackTrace();
            Message msgErr = new Message();
            msgErr.what = 44;
            msgErr.arg1 = 44;
            Bundle b = new Bundle();
            b.putString("title", "行動繳費錯誤：Exception");
            b.putString("msg", "繳費錯誤：" + ex.getMessage());
            msgErr.setData(b);
            outer.fragment.getHandler().sendMessage(msgErr);
        } catch (UnsupportedEncodingException ex) {
            // UTF-8 is a charset every Java platform must support, so this branch only wraps the
            // checked exception.
            throw new RuntimeException(ex);
        } finally {
            // Both calls are needed so the button is clickable and visibly enabled again after
            // every attempt.
            outer.fragment.getButtonEcpgSubmit().setClickable(true);
            outer.fragment.getButtonEcpgSubmit().setEnabled(true);
        }
    }
}
