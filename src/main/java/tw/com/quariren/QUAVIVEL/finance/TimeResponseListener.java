/*
 * Runs a card payment once a network time lookup answers. It builds a JSON transaction with a MAC,
 * posts it to the payment API, and reports the outcome to the fragment's handler as a message. On
 * success it also syncs the stored card table with the save-card check box, inserting, updating or
 * deleting the ecpgCard row keyed by the encrypted card number. All shared state lives on the
 * fragment and is reached through its static accessors. Whatever happens, the submit button is
 * re-enabled at the end.
 */
package tw.com.quariren.QUAVIVEL.finance;

import static tw.com.quariren.QUAVIVEL.finance.FinanceHppPayAPIFragment.getAmount;
import static tw.com.quariren.QUAVIVEL.finance.FinanceHppPayAPIFragment.getButtonEcpgSubmit;
import static tw.com.quariren.QUAVIVEL.finance.FinanceHppPayAPIFragment.getButtonShowStoredCard;
import static tw.com.quariren.QUAVIVEL.finance.FinanceHppPayAPIFragment.getCheckBoxSaveCard;
import static tw.com.quariren.QUAVIVEL.finance.FinanceHppPayAPIFragment.getDb;
import static tw.com.quariren.QUAVIVEL.finance.FinanceHppPayAPIFragment.getDbHelper;
import static tw.com.quariren.QUAVIVEL.finance.FinanceHppPayAPIFragment.getEcpgCardParcelables;
import static tw.com.quariren.QUAVIVEL.finance.FinanceHppPayAPIFragment.getEditTextCardId;
import static tw.com.quariren.QUAVIVEL.finance.FinanceHppPayAPIFragment.getEditTextCardName;
import static tw.com.quariren.QUAVIVEL.finance.FinanceHppPayAPIFragment.getEditTextCvv;
import static tw.com.quariren.QUAVIVEL.finance.FinanceHppPayAPIFragment.getEditTextExpiredMM;
import static tw.com.quariren.QUAVIVEL.finance.FinanceHppPayAPIFragment.getEditTextExpiredYY;
import static tw.com.quariren.QUAVIVEL.finance.FinanceHppPayAPIFragment.getFiscid;
import static tw.com.quariren.QUAVIVEL.finance.FinanceHppPayAPIFragment.getHandler;
import static tw.com.quariren.QUAVIVEL.finance.FinanceHppPayAPIFragment.getRcodeMap;
import static tw.com.quariren.QUAVIVEL.finance.FinanceHppPayAPIFragment.getWebExecutor;
import static tw.com.quariren.QUAVIVEL.finance.FinanceHppPayAPIFragment.setDb;
import static tw.com.quariren.QUAVIVEL.finance.FinanceHppPayAPIFragment.setDbHelper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.google.gson.JsonParseException;

import gov.quavivel.util.KeyHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.quariren.QUAVIVEL.dao.DBHelper;
import tw.com.quariren.QUAVIVEL.om.EcpgCardParcelable;
import tw.com.quariren.QUAVIVEL.rx.service.SNTPClient;

import unnamed.JsonTextParser;

class TimeResponseListener implements SNTPClient.Listener {
    final FinanceHppPayAPIFragment.AnonymousClass1 outer;
    /**
     * The Date is shared with whoever built this listener; the format renders txnTime, keyDate
     * feeds the MAC helper, and the host prefixes the API path.
     */
    final Date now;
    final SimpleDateFormat ezTimeFormat;
    final String keyDate;
    final String tcbWebAPIHost;

    public TimeResponseListener(FinanceHppPayAPIFragment.AnonymousClass1 outer, Date now, SimpleDateFormat ezTimeFormat
            , String keyDate, String tcbWebAPIHost) {
        this.outer = outer;
        this.now = now;
        this.ezTimeFormat = ezTimeFormat;
        this.keyDate = keyDate;
        this.tcbWebAPIHost = tcbWebAPIHost;
    }

    @Override
    public void onTimeResponse(String response, Date date, Exception ex) {

        // 取得伺服器時間成功時以伺服器時間為準
        if (ex == null && date != null) {
            // The Date is changed in place rather than replaced, so the caller's object also sees
            // the server time. On a lookup error or a null date, the device time already held in
            // now is used.
            now.setTime(date.getTime());
        }

        JSONObject data = new JSONObject();
        try {

            String TXN_TIME = ezTimeFormat.format(now);

            // Only an ARN value equal to "7000", ignoring case, selects the test merchant and
            // terminal identifiers. Any other value, including null, selects the production ones.
            final boolean isDevEnv = "7000".equalsIgnoreCase(FinanceHppPayAPIFragment.getArnFincl(outer.fragment));

            if (isDevEnv) {// 測試環境使用測試用 MerchantId 與 TerminalNo
                data.put("merchantId", "YOUR_TEST_MERCHANT_ID");
                data.put("terminalNo", "YOUR_TEST_TERMINAL_NO");
            } else {
                data.put("merchantId", "YOUR_MERCHANT_ID");
                data.put("terminalNo", "YOUR_TERMINAL_NO");
            }

            data.put("txnType", "000000");
            data.put("orderNo", getFiscid(outer.fragment));
            data.put("txnTime", TXN_TIME);
            data.put("amount", getAmount(outer.fragment));
            data.put("payDueDate", "00000000");// 繳費期限
            data.put("cardNo", getEditTextCardId(outer.fragment).getText());

            //EXPIRED YYMM
            StringBuffer expiredYYMM = new StringBuffer();
            // The year keeps only its last two characters when it is longer than two, and a
            // one-character month gets a leading zero. For example, year "2027" with month "5"
            // gives "2705", and year "27" with month "11" gives "2711".
            expiredYYMM.append((getEditTextExpiredYY(outer.fragment).getText() != null && getEditTextExpiredYY(outer.fragment).getText().length() > 2) ? getEditTextExpiredYY(outer.fragment).getText().subSequence(getEditTextExpiredYY(outer.fragment).getText().length() - 2, getEditTextExpiredYY(outer.fragment).getText().length()) : getEditTextExpiredYY(outer.fragment).getText())
                    .append((getEditTextExpiredMM(outer.fragment).getText() != null && getEditTextExpiredMM(outer.fragment).getText().length() == 1) ? "0" + getEditTextExpiredMM(outer.fragment).getText() : getEditTextExpiredMM(outer.fragment).getText());
            // The same buffer is reused below as the plain text that is encrypted into the stored
            // expiry column.
            data.put("expiredYM", expiredYYMM);

            // The CVV goes only into the request; stored card rows always get an encrypted empty
            // string for it instead.
            data.put("cvv", getEditTextCvv(outer.fragment).getText().toString());
            // MAC 一律以正式環境的 MerchantId 與 TerminalNo 計算
            String digest = KeyHelper.getTcbMacCode("YOUR_MERCHANT_ID" + getFiscid(outer.fragment) + getAmount(outer.fragment) + getEditTextCardId(outer.fragment).getText(), "YOUR_TERMINAL_NO", keyDate);

            // The MAC input is the production merchant ID, order number, amount and card number
            // joined in that order, with the production terminal ID and keyDate. This holds even
            // when the test identifiers were sent above.
            data.put("mac",
                    digest);


            // A null reply, or one not starting with "{", leaves rcode null, which sends it to the
            // failure branch below.
            String r = getWebExecutor(outer.fragment).json(tcbWebAPIHost + "/apiTxn", data.toString());

            String rcode = null;

            if (r != null && r.startsWith("{")) {
                try {
                    // The body is parsed twice, once to check for an rcode member and once to read
                    // it. A missing member also leaves rcode null.
                    rcode = (JsonTextParser.parse(r).getAsJsonObject().get("rcode") != null) ? JsonTextParser.parse(r).getAsJsonObject().get("rcode").getAsString() : null;
                } catch (JsonParseException jsonex) {
                    // A malformed body shows an alert that outside taps do not dismiss, with one
                    // button that finishes the activity. Because rcode stays null, the failure
                    // message below is still sent as well.
                    Dialog dAlert = new AlertDialog.Builder(outer.fragment.getContext())
                            .setTitle("行動繳費錯誤：格式錯誤")
                            .setMessage("繳費錯誤：" + jsonex.getMessage())
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton("結束繳費", new DismissFinishListener(this)).create();
                    // 點擊AlertDialog以外的區域不取消
                    dAlert.setCanceledOnTouchOutside(false);
                    dAlert.show();
                }
            }
            // Any code other than "0000", including null, ends the attempt here with message 41,
            // whose text comes from the shared rcode map. The return still runs the finally block,
            // so the submit button is re-enabled.
            if (!"0000".equalsIgnoreCase(rcode)) {
                Message msg = new Message();
                msg.what = 41;
                msg.arg1 = 41;
                Bundle bundle = new Bundle();
                bundle.putString("code", rcode);
                bundle.putString("msg", "繳費失敗：" + getRcodeMap().get(rcode));
                msg.setData(bundle);
                getHandler(outer.fragment).sendMessage(msg);
                return;
            }
            //===查询卡片是否已存在====

            if (getDbHelper(outer.fragment) == null)
                setDbHelper(outer.fragment, DBHelper.getInstance(outer.fragment.getContext()));
            // The helper and the writable database are created lazily and cached on the fragment,
            // so later payments reuse them.
            if (getDb(outer.fragment) == null)
                setDb(outer.fragment, getDbHelper(outer.fragment).getWritableDatabase());

            // Rows are keyed by the encrypted card number, so the typed number is encrypted and
            // compared with stored values. This matches only if encryptBase64 gives the same
            // output for the same input.
            String sEcpgCardNo = getEditTextCardId(outer.fragment).getText().toString();
            String sEcpgCardNoEncode = KeyHelper.encryptBase64(outer.fragment.getContext(), sEcpgCardNo.getBytes());
            Cursor cursor = getDb(outer.fragment).rawQuery("select _ID,cardName,cardNo,expiredMY,cvv" +
                    ",memberId,idnumber,currenttime,note from ecpgCard " +
                    "WHERE 1=1" +
                    " AND cardNo = '" + sEcpgCardNoEncode + "'" +
                    " ORDER BY _ID DESC", null);
            // When no row exists yet, one is stored only if the save-card box is checked;
            // otherwise nothing is saved.
            if (cursor.getCount() == 0) {//新增
                if (getCheckBoxSaveCard(outer.fragment).isChecked()) {//新增
                    // 加密 cardNo, expiredMY, cvv, memberId, idnumber
                    ContentValues values = new ContentValues();
                    // cardName is stored as typed, while the expiry, cvv, memberId and idnumber
                    // are encrypted. The last three are always encrypted empty strings.
                    values.put("cardName", getEditTextCardName(outer.fragment).getText().toString());
                    values.put("cardNo", sEcpgCardNoEncode);
                    values.put("expiredMY", KeyHelper.encryptBase64(outer.fragment.getContext(), expiredYYMM.toString().getBytes()));
                    values.put("cvv", KeyHelper.encryptBase64(outer.fragment.getContext(), "".getBytes()));
                    values.put("memberId", KeyHelper.encryptBase64(outer.fragment.getContext(), "".getBytes()));
                    values.put("idnumber", KeyHelper.encryptBase64(outer.fragment.getContext(), "".getBytes()));
                    values.put("currenttime", new Date().getTime());
                    values.put("note", "");
                    long newId = getDb(outer.fragment).insert("ecpgCard", null, values);
                    EcpgCardParcelable ecpgCardParcelable = new EcpgCardParcelable();
                    // The row ID returned by insert, narrowed to int, links the in-memory card to
                    // its table row.
                    ecpgCardParcelable.setEcpgId((int) newId);//設定Row ID (_ID)
                    ecpgCardParcelable.setCardName(getEditTextCardName(outer.fragment).getText().toString());

                    // The in-memory copy keeps the card number, expiry and CVV unencrypted, unlike
                    // the table row.
                    ecpgCardParcelable.setCardNo(getEditTextCardId(outer.fragment).getText().toString());
                    ecpgCardParcelable.setExpiredMY(expiredYYMM.toString());
                    ecpgCardParcelable.setCvv(getEditTextCvv(outer.fragment).getText().toString());
                    ecpgCardParcelable.setMemberId("");
                    ecpgCardParcelable.setIdnumber("");
                    ecpgCardParcelable.setCurrenttime(new Date());
                    // The card is appended to the fragment's list so the stored-card button can
                    // reflect it without reloading from the database.
                    getEcpgCardParcelables(outer.fragment).add(ecpgCardParcelable);

                    // The list was just appended to, so on this path the button is always made
                    // visible.
                    if (getEcpgCardParcelables(outer.fragment) != null && getEcpgCardParcelables(outer.fragment).size() > 0)
                        getButtonShowStoredCard(outer.fragment).setVisibility(View.VISIBLE);
                    else getButtonShowStoredCard(outer.fragment).setVisibility(View.GONE);
                }
            } else {//已存在
                //更新
                if (getCheckBoxSaveCard(outer.fragment).isChecked()) {
                    // An existing row gets the new name, the encrypted expiry and an encrypted
                    // empty cvv, matched on the encrypted card number. The current time in
                    // milliseconds is written into the SQL as a literal.
                    getDb(outer.fragment).execSQL(" UPDATE ecpgCard SET cardName = ?" +
                            ", expiredMY = ?" +
                            ", cvv = ?" +
                            ", currenttime = " + new Date().getTime() +
                            " WHERE cardNo = ? ",
                            new Object[]{getEditTextCardName(outer.fragment).getText().toString(),
                                    KeyHelper.encryptBase64(outer.fragment.getContext(), expiredYYMM.toString().getBytes()),
                                    KeyHelper.encryptBase64(outer.fragment.getContext(), "".getBytes()),
                                    sEcpgCardNoEncode});
                } else {//刪除
                    // Unchecking save-card for a card already on file removes every row with that
                    // encrypted number.
                    getDb(outer.fragment).execSQL(" DELETE FROM ecpgCard WHERE cardNo ='" + sEcpgCardNoEncode + "' ");
                }
            }
            // The cursor is used only for its row count.
            cursor.close();
            //===查询卡片是否已存在====

            if ("0000".equalsIgnoreCase(rcode)) {//繳費成功
                // Only "0000" reaches this point, since other codes returned earlier. Message 41
                // carries that code and a success text to the handler.
                Message msg = new Message();
                msg.what = 41;
                msg.arg1 = 41;
                Bundle bundle = new Bundle();
                bundle.putString("code", rcode);
                bundle.putString("msg", "繳費成功！");
                msg.setData(bundle);
                getHandler(outer.fragment).sendMessage(msg);
            } else {//繳費失敗

                Message msg = new Message();
                msg.what = 41;
                msg.arg1 = 41;
                Bundle bundle = new Bundle();
                bundle.putString("code", data.getString("CODE"));
                bundle.putString("msg", data.getString("MSG"));
                msg.setData(bundle);
                getHandler(outer.fragment).sendMessage(msg);
            }

        } catch (JSONException e) {
            // Only JSONException is caught here. It is reported as message 44, which carries a
            // title and text rather than a code and message.
            e.printStackTrace();

            Message msg = new Message();
            msg.what = 44;//exception message
            msg.arg1 = 44;//exception message
            Bundle bundle = new Bundle();
            bundle.putString("title", "行動繳費錯誤：Exception");
            bundle.putString("msg", "繳費錯誤：" + e.getMessage());
            msg.setData(bundle);
            getHandler(outer.fragment).sendMessage(msg);

        } finally {
            // This runs on every path, including the early return and exceptions, so the submit
            // button always becomes usable again once the attempt ends.
            getButtonEcpgSubmit(outer.fragment).setClickable(true);
            getButtonEcpgSubmit(outer.fragment).setEnabled(true);
        }
    }
}
