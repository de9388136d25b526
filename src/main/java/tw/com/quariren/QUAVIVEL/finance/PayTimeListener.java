/*
 * Runs the card payment once an SNTP time reply arrives. It takes the network time when one is
 * available, builds a JSON transaction request from the fragment's input fields and a MAC, sends
 * it to the "/apiTxn" endpoint and checks the returned rcode. On success it inserts, updates or
 * deletes the saved card row in the ecpgCard table according to the save-card checkbox, and keeps
 * the in-memory card list and stored-card button in step. Every outcome is reported by posting a
 * Message to the fragment's handler. The submit button is re-enabled however the method ends.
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

import com.google.gson.JsonParseException;
import unnamed.JsonTextParser;

/**
 * Listener for SNTP Time Query.
 */
class PayTimeListener implements SNTPClient.Listener {

    final PayRequestTask o;
    public PayTimeListener(PayRequestTask o, Date now, SimpleDateFormat ezTimeFormat, String keyDate, String tcbWebAPIHost){
        this.o = o;
        this.now = now;
        this.ezTimeFormat = ezTimeFormat;
        this.keyDate = keyDate;
        this.tcbWebAPIHost = tcbWebAPIHost;
    }

    /**
     * The same Date object is overwritten in place when the time reply succeeds. Otherwise it
     * keeps the time it was created with.
     */
    Date now;
    SimpleDateFormat ezTimeFormat;
    /**
     * Passed as the last argument to KeyHelper.getTcbMacCode when the request MAC is computed.
     */
    String keyDate;
    /**
     * Base URL. The request is sent to it with "/apiTxn" appended.
     */
    String tcbWebAPIHost;

    @Override
    public void onTimeResponse(String ntpHost, Date time, Exception e) {
        // The outer try exists so that the finally block re-enables the submit button on every
        // exit, including the early returns and rethrown errors.
        try{
            // A failed time query (e set or time null) does not stop the payment; the request goes
            // ahead with the time already held in now.
            if (e == null && time != null){
                now.setTime(time.getTime());
            }

            JSONObject json = new JSONObject();
            try{

                String ezTime = ezTimeFormat.format(now);
                // Picks the merchant and terminal pair. Bill type 6 or arnFincl "7000" is checked
                // first, so bill type 7 with arnFincl "7000" still gets pair 1. Types 7 and 3 get
                // pairs 2 and 3, and every other type gets pair 4.
                if (o.fragment.getBilType() == 6 || "7000".equalsIgnoreCase(o.fragment.getArnFincl())) {
                    json.put("merchantId", "MERCHANT_ID_1");
                    json.put("terminalNo", "TERMINAL_NO_1");
                }
                else if (o.fragment.getBilType() == 7) {
                    json.put("merchantId", "MERCHANT_ID_2");
                    json.put("terminalNo", "TERMINAL_NO_2");
                }
                else if (o.fragment.getBilType() == 3) {
                    json.put("merchantId", "MERCHANT_ID_3");
                    json.put("terminalNo", "TERMINAL_NO_3");
                }
                else {
                    json.put("merchantId", "MERCHANT_ID_4");
                    json.put("terminalNo", "TERMINAL_NO_4");
                }

                // txnType and payDueDate are constant. Only the order number, time, amount and
                // card fields change between requests.
                json.put("txnType", "000000");
                json.put("orderNo", o.fragment.getFiscid());
                json.put("txnTime", ezTime);
                json.put("amount", o.fragment.getAmount());
                json.put("payDueDate", "00000000");
                json.put("cardNo", o.fragment.getEditTextCardId().getText());
                // Expiry in YYMM order. The year is cut to its last two digits and a one-digit
                // month is zero-padded, so year "2029" and month "7" give "2907".
                StringBuffer expiredYM = new StringBuffer();
                expiredYM.append(o.fragment.getEditTextExpiredYY().getText() != null && o.fragment.getEditTextExpiredYY().getText().length() > 2 ? o.fragment.getEditTextExpiredYY().getText().subSequence(o.fragment.getEditTextExpiredYY().getText().length() - 2, o.fragment.getEditTextExpiredYY().getText().length()) : o.fragment.getEditTextExpiredYY().getText());
                expiredYM.append(o.fragment.getEditTextExpiredMM().getText() != null && o.fragment.getEditTextExpiredMM().getText().length() == 1 ? "0" + o.fragment.getEditTextExpiredMM().getText() : o.fragment.getEditTextExpiredMM().getText());
                StringBuffer expiredMY = new StringBuffer();
                expiredMY.append(o.fragment.getEditTextExpiredMM().getText() != null && o.fragment.getEditTextExpiredMM().getText().length() == 1 ? "0" + o.fragment.getEditTextExpiredMM().getText() : o.fragment.getEditTextExpiredMM().getText())
                        .append(o.fragment.getEditTextExpiredYY().getText() != null && o.fragment.getEditTextExpiredYY().getText().length() > 2 ? o.fragment.getEditTextExpiredYY().getText().subSequence(o.fragment.getEditTextExpiredYY().getText().length() - 2, o.fragment.getEditTextExpiredYY().getText().length()) : o.fragment.getEditTextExpiredYY().getText());
                json.put("expiredYM", expiredYM);
                json.put("cvv", o.fragment.getEditTextCvv().getText().toString());
                // The MAC input is the merchant id constant, order number, amount and card number
                // joined with no separators, together with the terminal constant and keyDate.
                json.put("mac", KeyHelper.getTcbMacCode("MERCHANT_ID_4" + o.fragment.getFiscid() + o.fragment.getAmount() + o.fragment.getEditTextCardId().getText(), "TERMINAL_NO_4", keyDate));

                // The reply text from webExecutor.json is parsed below only when it starts with
                // "{".
                String respText = o.fragment.webExecutor.json(tcbWebAPIHost + "/apiTxn", json.toString());
                String rcode = null;
                // A null reply, a reply that is not a JSON object, or one without an rcode field
                // leaves rcode null.
                if (respText != null && true == respText.startsWith("{")){
                    try {
                        if (JsonTextParser.parse(respText).getAsJsonObject().get("rcode") != null) {
                            rcode = JsonTextParser.parse(respText).getAsJsonObject().get("rcode").getAsString();
                        }
                    } catch (JsonParseException ex) {
                        // A parse failure posts what 44 but does not return. rcode stays null, so
                        // the check below also posts a what 41 failure message.
                        Message message = new Message();
                        message.what = 44;
                        message.arg1 = 44;
                        Bundle bundle = new Bundle();
                        bundle.putString("title", "行動繳費錯誤：格式錯誤");
                        bundle.putString("msg", "繳費錯誤：" + ex.getMessage());
                        message.setData(bundle);
                        o.fragment.handler.sendMessage(message);
                    }
                }

                // Any rcode other than "0000", null included, posts what 41 with text looked up in
                // rcodeMap and returns before the database is touched.
                if (!"0000".equalsIgnoreCase(rcode)) {
                    Message message = new Message();

                    message.what = 41;
                    message.arg1 = 41;

                    Bundle bundle = new Bundle();
                    bundle.putString("code", rcode);
                    bundle.putString("msg", "繳費失敗：" + FinanceFiscPayAPIFragment.rcodeMap.get(rcode));

                    message.setData(bundle);

                    o.fragment.handler.sendMessage(message);
                    return;
                }

                // Opens the helper and the writable database only on first use and keeps them on
                // the fragment for later payments.
                if (o.fragment.dbHelper == null){
                    o.fragment.dbHelper = DBHelper.getInstance(o.fragment.getContext());
                }
                if (o.fragment.db == null){
                    o.fragment.db = o.fragment.dbHelper.getWritableDatabase();
                }
                // Saved rows are matched on the encrypted card number, the same form that the
                // insert stores in cardNo.
                String encodedBase64CardNo = KeyHelper.encryptBase64(o.fragment.getContext(), o.fragment.getEditTextCardId().getText().toString().getBytes());
                Cursor cur = o.fragment.db.rawQuery("" +
                        "select _ID,cardName,cardNo,expiredMY,cvv,memberId,idnumber,currenttime,note from ecpgCard " +
                        "WHERE 1=1 " +
                            "AND cardNo = '" + encodedBase64CardNo + "' " +
                        "ORDER BY _ID DESC", null);

                // Four outcomes. No row and box checked inserts. A row and box checked updates. A
                // row and box unchecked deletes. No row and box unchecked leaves the table
                // unchanged.
                if (cur.getCount() == 0){
                    if (o.fragment.checkBoxSaveCard.isChecked()){
                /* INSERT */
                        ContentValues cv = new ContentValues();
                        cv.put("cardName", o.fragment.editTextCardName.getText().toString());
                        cv.put("cardNo", encodedBase64CardNo);
                        // The expiry is stored encrypted in YYMM order. cvv, memberId and idnumber
                        // are stored as encrypted empty strings, so the row never holds the
                        // entered CVV.
                        cv.put("expiredMY", KeyHelper.encryptBase64(o.fragment.getContext(), expiredYM.toString().getBytes()));
                        cv.put("cvv", KeyHelper.encryptBase64(o.fragment.getContext(), "".getBytes()));
                        cv.put("memberId", KeyHelper.encryptBase64(o.fragment.getContext(), "".getBytes()));
                        cv.put("idnumber", KeyHelper.encryptBase64(o.fragment.getContext(), "".getBytes()));
                        cv.put("currenttime", new Date().getTime());
                        cv.put("note", "");

                        // 儲存到資料庫
                        long ecpgCardId = o.fragment.db.insert("ecpgCard", null, cv);
                        // 組合 POJO 給外界
                        EcpgCardParcelable ecpgCardParcelable = new EcpgCardParcelable();


                        // The row id, or -1 on failure, is narrowed to int for the parcelable.
                        ecpgCardParcelable.setEcpgId((int)ecpgCardId);
                        ecpgCardParcelable.setCardName(o.fragment.editTextCardName.getText().toString());
                        // Unlike the table row, the in-memory card keeps the plain card number and
                        // the entered CVV.
                        ecpgCardParcelable.setCardNo(o.fragment.getEditTextCardId().getText().toString());
                        ecpgCardParcelable.setExpiredMY(expiredYM.toString());
                        ecpgCardParcelable.setCvv(o.fragment.getEditTextCvv().getText().toString());
                        ecpgCardParcelable.setMemberId("");
                        ecpgCardParcelable.setIdnumber("");
                        ecpgCardParcelable.setCurrenttime(new Date());

                        // Adding the new card to the shared list is what makes the size check
                        // below show the stored-card button.
                        o.fragment.ecpgCardParcelables.add(ecpgCardParcelable);

                        if (o.fragment.ecpgCardParcelables != null && o.fragment.ecpgCardParcelables.size() > 0){
                            o.fragment.buttonShowStoredCard.setVisibility(View.VISIBLE);
                        }else{
                            o.fragment.buttonShowStoredCard.setVisibility(View.GONE);
                        }

                    }
                }else{
                    if (o.fragment.checkBoxSaveCard.isChecked()){
                /* UPDATE */
                        o.fragment.db.execSQL("" +
                                " UPDATE ecpgCard" +
                                " SET " +
                                "cardName" + " = ?, " +
                                "expiredMY" + " = ?, " +
                                "cvv" + " = ?, " +
                                "currenttime" + " = " + new Date().getTime() + " " +
                                "WHERE cardNo = ? ",
                                new Object[]{
                                        o.fragment.editTextCardName.getText().toString(),
                                        KeyHelper.encryptBase64(o.fragment.getContext(), expiredYM.toString().getBytes()),
                                        KeyHelper.encryptBase64(o.fragment.getContext(), "".getBytes()),
                                        encodedBase64CardNo});
                    }else{
                /* DELETE */
                        o.fragment.db.execSQL("" +
                                " DELETE FROM ecpgCard" +
                                " WHERE cardNo ='" + encodedBase64CardNo + "' ");
                    }
                }
                // Closed only after the insert, update or delete has run.
                cur.close();
                // Posts what 41 with code "0000" and a success text, then returns.
                if ("0000".equalsIgnoreCase(rcode)){
                    Message message = new Message();

                    message.what = 41;
                    message.arg1 = 41;

                    Bundle bundle = new Bundle();
                    bundle.putString("code", rcode);
                    bundle.putString("msg", "繳費成功！");

                    message.setData(bundle);

                    o.fragment.handler.sendMessage(message);
                    return ;
                }else{
                    Message message = new Message();

                    message.what = 41;
                    message.arg1 = 41;

                    Bundle bundle = new Bundle();
                    bundle.putString("code", json.getString("CODE"));
                    bundle.putString("msg", json.getString("MSG"));
                    message.setData(bundle);

                    o.fragment.handler.sendMessage(message);
                    return ;
                }
            }catch(JSONException ex){
                // A JSONException from building the request or reading the reply posts a what 44
                // message carrying the exception text.
                ex.printStackTrace();

                Message message = new Message();
                message.what = 44;
                message.arg1 = 44;
                Bundle bundle = new Bundle();
                bundle.putString("title", "行動繳費錯誤：Exception");
                bundle.putString("msg", "繳費錯誤：" + ex.getMessage());
                message.setData(bundle);
                o.fragment.handler.sendMessage(message);
            }

        }catch(Throwable thrown){
            // Lets any error leave this listener unwrapped, so checked exceptions pass through a
            // method that declares none.
            throw rethrowUnchecked(thrown);
        }finally{
            // Runs after every path, so the submit button can be pressed again whether the payment
            // succeeded, failed or threw.
            o.fragment.buttonEcpgSubmit.setClickable(true);
            o.fragment.buttonEcpgSubmit.setEnabled(true);
        }
    }

    /** Rethrows any throwable, checked or not, without wrapping it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable is thrown as it is. The
        // RuntimeException return type only lets callers write throw so the compiler sees that the
        // branch ends.
        throw (T) thrown;
    }
}
