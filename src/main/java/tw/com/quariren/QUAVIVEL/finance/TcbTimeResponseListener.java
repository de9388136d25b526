/*
 * Runs a card payment once a network time lookup returns. It takes the server time when the lookup
 * succeeded and otherwise keeps the preset Date, builds a JSON request from the owning fragment's
 * card fields with a MAC, posts it, and reads rcode from the reply. Any rcode other than "0000" is
 * reported to the fragment's Handler and ends the call. On success the card row in ecpgCard is
 * inserted, updated or deleted according to the save-card checkbox, and then a success message is
 * sent. All UI and database state lives on the fragment and is reached through its static
 * accessors. The submit button is re-enabled on every path.
 */
package tw.com.quariren.QUAVIVEL.finance;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import gov.quavivel.util.KeyHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.quariren.QUAVIVEL.dao.DBHelper;
import tw.com.quariren.QUAVIVEL.om.EcpgCardParcelable;
import tw.com.quariren.QUAVIVEL.rx.service.SNTPClient;

import unnamed.JsonTextParser;
import com.google.gson.JsonParseException;

/**
 * TcbPayAPI 回呼 Listener
 */
class TcbTimeResponseListener implements SNTPClient.Listener
{
    final FinanceTCBPayAPIFragment listenerOwner;
    /**
     * This Date is shared with the creator and is overwritten in place when a server time arrives,
     * so every holder of the same instance sees the new value.
     */
    final Date now;
    final SimpleDateFormat ezTimeFormat;
    /**
     * Passed unchanged to KeyHelper.getTcbMacCode, together with the terminal number.
     */
    final String keyDate;
    /**
     * The request is posted to this base followed by /apiTxn.
     */
    final String tcbWebAPIHost;

    public TcbTimeResponseListener(FinanceTCBPayAPIFragment listenerOwner, Date now, SimpleDateFormat ezTimeFormat, String keyDate, String tcbWebAPIHost)
    {
        this.listenerOwner = listenerOwner;
        this.now = now;
        this.ezTimeFormat = ezTimeFormat;
        this.keyDate = keyDate;
        this.tcbWebAPIHost = tcbWebAPIHost;
    }

    @Override
    public void onTimeResponse(String host, Date date, Exception ex) {

        try {
            // A failed lookup, meaning an exception or a null date, leaves now untouched, so the
            // request uses the time that was set before the lookup started.
            if(ex == null && date != null) {
                this.now.setTime(date.getTime());
            }

            JSONObject jsObj = new JSONObject();
            // Stays null unless a JSON reply carrying rcode arrives, and null then counts as a
            // failure at the rcode check below.
            String rcode = null;


            try{
                String txnTime = this.ezTimeFormat.format(this.now);
                jsObj.put("merchantId", "YOUR_TCB_MERCHANT_ID");
                jsObj.put("terminalNo", "YOUR_TCB_TERMINAL_NO");
                jsObj.put("txnType", "000000");
                jsObj.put("orderNo", FinanceTCBPayAPIFragment.getFiscid(listenerOwner));
                jsObj.put("txnTime", txnTime);
                jsObj.put("amount", FinanceTCBPayAPIFragment.getAmount(listenerOwner));
                jsObj.put("payDueDate", "00000000");
                jsObj.put("cardNo", FinanceTCBPayAPIFragment.getEditTextCardId(listenerOwner).getText());
                new StringBuffer().append((FinanceTCBPayAPIFragment.getEditTextExpiredYY(listenerOwner).getText() != null && (FinanceTCBPayAPIFragment.getEditTextExpiredYY(listenerOwner).getText().length() > 2)) ? FinanceTCBPayAPIFragment.getEditTextExpiredYY(listenerOwner).getText().subSequence(FinanceTCBPayAPIFragment.getEditTextExpiredYY(listenerOwner).getText().length() - 2, FinanceTCBPayAPIFragment.getEditTextExpiredYY(listenerOwner).getText().length()) : FinanceTCBPayAPIFragment.getEditTextExpiredYY(listenerOwner).getText())
                        .append(FinanceTCBPayAPIFragment.getEditTextExpiredMM(listenerOwner).getText() != null && FinanceTCBPayAPIFragment.getEditTextExpiredMM(listenerOwner).getText().length() == 1 ? ("0" + FinanceTCBPayAPIFragment.getEditTextExpiredMM(listenerOwner).getText()) : FinanceTCBPayAPIFragment.getEditTextExpiredMM(listenerOwner).getText());
                // month first, then the last two digits of the year
                StringBuffer sbExpiredDate = new StringBuffer();
                // A month text of length 1 gets a leading zero, so "3" becomes "03"; any other
                // length is appended as typed.
                sbExpiredDate.append(FinanceTCBPayAPIFragment.getEditTextExpiredMM(listenerOwner).getText() != null && FinanceTCBPayAPIFragment.getEditTextExpiredMM(listenerOwner).getText().length() == 1 ? ("0" + FinanceTCBPayAPIFragment.getEditTextExpiredMM(listenerOwner).getText()) : FinanceTCBPayAPIFragment.getEditTextExpiredMM(listenerOwner).getText());
                // A year longer than two characters keeps only its last two, so "2027" gives "27",
                // and MM "3" with YY "2027" yields "0327"; a shorter year such as "7" is appended
                // unchanged.
                sbExpiredDate.append((FinanceTCBPayAPIFragment.getEditTextExpiredYY(listenerOwner).getText() != null && (FinanceTCBPayAPIFragment.getEditTextExpiredYY(listenerOwner).getText().length() > 2)) ? FinanceTCBPayAPIFragment.getEditTextExpiredYY(listenerOwner).getText().subSequence(FinanceTCBPayAPIFragment.getEditTextExpiredYY(listenerOwner).getText().length() - 2, FinanceTCBPayAPIFragment.getEditTextExpiredYY(listenerOwner).getText().length()) : FinanceTCBPayAPIFragment.getEditTextExpiredYY(listenerOwner).getText());
                // The StringBuffer is stored as an object and is written out as its text when
                // jsObj is serialized.
                jsObj.put("expiredYM", sbExpiredDate);
                jsObj.put("cvv", FinanceTCBPayAPIFragment.getEditTextCvv(listenerOwner).getText().toString());
                StringBuffer sb = new StringBuffer();
                // The MAC input joins the merchant id, order number, amount and card number with
                // no separators; for order "A1", amount 100 and card "4111", the text "A11004111"
                // follows the merchant id.
                sb.append("YOUR_TCB_MERCHANT_ID").append(FinanceTCBPayAPIFragment.getFiscid(listenerOwner)).append(FinanceTCBPayAPIFragment.getAmount(listenerOwner)).append(FinanceTCBPayAPIFragment.getEditTextCardId(listenerOwner).getText());
                String encrypted = KeyHelper.getTcbMacCode(sb.toString(), "YOUR_TCB_TERMINAL_NO", keyDate);
                jsObj.put("mac", encrypted);

                // Blocks until the reply text is returned. Only text that starts with "{" is
                // parsed, so a null or non-object reply leaves rcode null.
                String responseTxt = FinanceTCBPayAPIFragment.getWebExecutor(listenerOwner).json(tcbWebAPIHost + "/apiTxn", jsObj.toString());
                if(responseTxt != null && responseTxt.startsWith("{"))
                {
                    try
                    {
                        // The reply is parsed once for the null check and a second time to read
                        // the value.
                        if (JsonTextParser.parse(responseTxt).getAsJsonObject().get("rcode") != null)
                            rcode = JsonTextParser.parse(responseTxt).getAsJsonObject().get("rcode").getAsString();
                    } catch (JsonParseException jpex) {
                        // A parse failure posts message 44 here and, because rcode stays null, it
                        // also posts message 41 at the check below.
                        Message msg = new Message();
                        msg.what = 44;
                        msg.arg1 = 44;
                        Bundle data = new Bundle();
                        data.putString("title", "行動繳費錯誤：格式錯誤");
                        data.putString("msg", "繳費錯誤：" + jpex.getMessage());
                        msg.setData(data);
                        FinanceTCBPayAPIFragment.getHandler(listenerOwner).sendMessage(msg);
                    }
                }
                // Calling equalsIgnoreCase on the literal tolerates a null rcode. Any other code
                // posts its text from getRcodeMap and returns before any database work, and the
                // finally block still re-enables submit.
                if(!"0000".equalsIgnoreCase(rcode)) {
                    Message msg = new Message();
                    msg.what = 41;
                    msg.arg1 = 41;
                    Bundle data = new Bundle();
                    data.putString("code", rcode);
                    data.putString("msg", "繳費失敗：" + FinanceTCBPayAPIFragment.getRcodeMap().get(rcode));
                    msg.setData(data);
                    FinanceTCBPayAPIFragment.getHandler(listenerOwner).sendMessage(msg);
                    return;
                }
                // The helper and the writable database are created lazily and stored on the
                // fragment, so later payments reuse the same handle.
                if(FinanceTCBPayAPIFragment.getDbHelper(listenerOwner) == null)
                    FinanceTCBPayAPIFragment.setDbHelper(listenerOwner, DBHelper.getInstance(listenerOwner.getContext()));
                if(FinanceTCBPayAPIFragment.getDb(listenerOwner) == null)
                    FinanceTCBPayAPIFragment.setDb(listenerOwner, FinanceTCBPayAPIFragment.getDbHelper(listenerOwner).getWritableDatabase());
                // Rows hold the encoded number, so the lookup uses the encoded form; a row matches
                // only if encoding the same digits yields the same string as it did at save time.
                String encryptedCardNo = KeyHelper.encryptBase64(listenerOwner.getContext(), FinanceTCBPayAPIFragment.getEditTextCardId(listenerOwner).getText().toString().getBytes());
                String sql = "select _ID,cardName,cardNo,expiredMY,cvv,memberId,idnumber,currenttime,note from ecpgCard WHERE 1=1 AND cardNo = '" + encryptedCardNo  + "'" + " ORDER BY _ID DESC";
                Cursor cursor = FinanceTCBPayAPIFragment.getDb(listenerOwner).rawQuery(sql, null);
                // The cursor is used only to count matches, and its columns are never read.
                int count = cursor.getCount();
                if(count == 0) {
                    // With no existing row, a checked box inserts a new one, and an unchecked box
                    // stores nothing.
                    if(FinanceTCBPayAPIFragment.getCheckBoxSaveCard(listenerOwner).isChecked()) {
                        ContentValues cv = new ContentValues();
                        cv.put("cardName", FinanceTCBPayAPIFragment.getEditTextCardName(listenerOwner).getText().toString());
                        cv.put("cardNo", encryptedCardNo);
                        cv.put("expiredMY", KeyHelper.encryptBase64(listenerOwner.getContext(), sbExpiredDate.toString().getBytes()));
                        // The entered CVV is not written here; the cvv, memberId and idnumber
                        // columns receive the encoding of empty bytes.
                        cv.put("cvv", KeyHelper.encryptBase64(listenerOwner.getContext(), "".getBytes()));
                        cv.put("memberId", KeyHelper.encryptBase64(listenerOwner.getContext(), "".getBytes()));
                        cv.put("idnumber", KeyHelper.encryptBase64(listenerOwner.getContext(), "".getBytes()));
                        cv.put("currenttime", new Date().getTime());
                        cv.put("note", "");
                        // insert returns the new row id, or -1 on failure, and that value is cast
                        // to int for the in-memory entry.
                        long r = FinanceTCBPayAPIFragment.getDb(listenerOwner).insert("ecpgCard", null, cv);

                        // Unlike the encoded row, the in-memory entry keeps the plain card number,
                        // the expiry and the entered CVV.
                        EcpgCardParcelable ecpgCardParcelable = new EcpgCardParcelable();
                        ecpgCardParcelable.setEcpgId((int) r);
                        ecpgCardParcelable.setCardName(FinanceTCBPayAPIFragment.getEditTextCardName(listenerOwner).getText().toString());
                        ecpgCardParcelable.setCardNo(FinanceTCBPayAPIFragment.getEditTextCardId(listenerOwner).getText().toString());
                        ecpgCardParcelable.setExpiredMY(sbExpiredDate.toString());
                        ecpgCardParcelable.setCvv(FinanceTCBPayAPIFragment.getEditTextCvv(listenerOwner).getText().toString());
                        ecpgCardParcelable.setMemberId("");
                        ecpgCardParcelable.setIdnumber("");
                        ecpgCardParcelable.setCurrenttime(new Date());
                        FinanceTCBPayAPIFragment.getEcpgCardParcelables(listenerOwner).add(ecpgCardParcelable);

                        // After the add the list holds at least one entry, so the stored-card
                        // button becomes visible.
                        if(FinanceTCBPayAPIFragment.getEcpgCardParcelables(listenerOwner) != null && FinanceTCBPayAPIFragment.getEcpgCardParcelables(listenerOwner).size() > 0)
                            FinanceTCBPayAPIFragment.getButtonShowStoredCard(listenerOwner).setVisibility(View.VISIBLE);
                        else
                            FinanceTCBPayAPIFragment.getButtonShowStoredCard(listenerOwner).setVisibility(View.GONE);
                    }
                } else {
                    // An existing card is refreshed when the box is checked; unchecking the box
                    // removes every row with that encoded number.
                    if(FinanceTCBPayAPIFragment.getCheckBoxSaveCard(listenerOwner).isChecked())
                    {
                        // cardNo is the only condition, so every row that shares the encoded
                        // number is updated.
                        FinanceTCBPayAPIFragment.getDb(listenerOwner).execSQL(" UPDATE ecpgCard SET cardName = ?"
                                + ", expiredMY = ?"
                                + ", cvv = ?"
                                + ", currenttime = ?"
                                + " WHERE cardNo = ? ",
                                new Object[] {
                                        FinanceTCBPayAPIFragment.getEditTextCardName(listenerOwner).getText().toString(),
                                        KeyHelper.encryptBase64(listenerOwner.getContext(), sbExpiredDate.toString().getBytes()),
                                        KeyHelper.encryptBase64(listenerOwner.getContext(), "".getBytes()),
                                        new Date().getTime(),
                                        encryptedCardNo });
                    }
                    else
                    {
                        FinanceTCBPayAPIFragment.getDb(listenerOwner).execSQL(" DELETE FROM ecpgCard WHERE cardNo ='" + encryptedCardNo + "' ");
                    }
                }
                cursor.close();
                // The success message 41 is sent only after the card table work, and it carries
                // the "0000" code and a fixed text.
                if("0000".equalsIgnoreCase(rcode)) {
                    Message msg = new Message();
                    msg.what = 41;
                    msg.arg1 = 41;
                    Bundle data = new Bundle();
                    data.putString("code", rcode);
                    data.putString("msg", "繳費成功！");
                    msg.setData(data);
                    FinanceTCBPayAPIFragment.getHandler(listenerOwner).sendMessage(msg);
                }else {
                    Message msg = new Message();
                    msg.what = 41;
                    msg.arg1 = 41;
                    Bundle data = new Bundle();
                    data.putString("code", jsObj.getString("CODE"));
                    data.putString("msg", jsObj.getString("MSG"));
                    msg.setData(data);
                    FinanceTCBPayAPIFragment.getHandler(listenerOwner).sendMessage(msg);
                }

            }catch(JSONException je){
                // A JSONException from building the request or reading keys posts message 44 with
                // the exception text, and no message 41 follows it.
                je.printStackTrace();
                Message msg = new Message();
                msg.what = 44;
                msg.arg1 = 44;
                Bundle data = new Bundle();
                data.putString("title", "行動繳費錯誤：Exception");
                data.putString("msg", "繳費錯誤：" + je.getMessage());
                msg.setData(data);
                FinanceTCBPayAPIFragment.getHandler(listenerOwner).sendMessage(msg);
            }

        } finally {
            // Runs on every path, including the early return and the catch, so the submit button
            // is clickable and enabled again once this callback ends.
            FinanceTCBPayAPIFragment.getButtonEcpgSubmit(listenerOwner).setClickable(true);
            FinanceTCBPayAPIFragment.getButtonEcpgSubmit(listenerOwner).setEnabled(true);
        }
    }
}
