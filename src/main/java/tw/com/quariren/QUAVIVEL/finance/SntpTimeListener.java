/*
 * Builds and submits a card payment once a network time answer arrives, then records the outcome.
 * The listener holds a shared Date, a formatter, a key date and the API host. onTimeResponse
 * replaces the Date with the server time when one came back, stamps a JSON request with it, signs
 * it with a MAC, and posts it through the fragment's web executor. The reply's rcode decides the
 * path: anything but "0000" sends a failure message to the fragment's handler, while success first
 * stores, updates or deletes the saved card row and then sends a success message. Every path ends
 * by re-enabling the submit button.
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

import lombok.SneakyThrows;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.quariren.QUAVIVEL.dao.DBHelper;
import tw.com.quariren.QUAVIVEL.om.EcpgCardParcelable;
import tw.com.quariren.QUAVIVEL.rx.service.SNTPClient;

import unnamed.JsonTextParser;
import com.google.gson.JsonParseException;

class SntpTimeListener implements SNTPClient.Listener {
    final FinanceTCBPayAPIFragment fragment;
    /**
     * The same Date object the caller passed in; onTimeResponse overwrites it in place, so the
     * caller sees the synced time too.
     */
    final Date now;
    final SimpleDateFormat ezTimeFormat;
    /**
     * Passed unchanged as the third argument of KeyHelper.getTcbMacCode when signing the request.
     */
    final String keyDate;
    final String tcbWebAPIHost;

    public SntpTimeListener(final FinanceTCBPayAPIFragment fragment, final Date now, final SimpleDateFormat ezTimeFormat, final String keyDate, final String tcbWebAPIHost) {
        this.fragment = fragment;
        this.now = now;
        this.ezTimeFormat = ezTimeFormat;
        this.keyDate = keyDate;
        this.tcbWebAPIHost = tcbWebAPIHost;
    }

    @Override
    @SneakyThrows
    public void onTimeResponse(final String s, final Date time, final Exception ex) {
        // On an error or a null time the Date keeps its prior value, so the request is stamped
        // with whatever time it already held.
        if (ex == null && time != null) {
            this.now.setTime(time.getTime());
        }
        final JSONObject jsonObject = new JSONObject();
        try {
            final String format = this.ezTimeFormat.format(this.now);
            jsonObject.put("merchantId", "YOUR_MERCHANT_ID");
            jsonObject.put("terminalNo", "YOUR_TERMINAL_NO");
            jsonObject.put("txnType", "000000");
            jsonObject.put("orderNo", FinanceTCBPayAPIFragment.getFiscid(fragment));
            jsonObject.put("txnTime", format);
            jsonObject.put("amount", FinanceTCBPayAPIFragment.getAmount(fragment));
            jsonObject.put("payDueDate", "00000000");
            jsonObject.put("cardNo", FinanceTCBPayAPIFragment.getEditTextCardId(fragment).getText());
            final StringBuffer sb = new StringBuffer();
            CharSequence string;
            if (FinanceTCBPayAPIFragment.getEditTextExpiredYY(fragment).getText() != null && FinanceTCBPayAPIFragment.getEditTextExpiredYY(fragment).getText().length() > 2) {
                string = FinanceTCBPayAPIFragment.getEditTextExpiredYY(fragment).getText().subSequence(FinanceTCBPayAPIFragment.getEditTextExpiredYY(fragment).getText().length() - 2, FinanceTCBPayAPIFragment.getEditTextExpiredYY(fragment).getText().length());
            } else {
                string = FinanceTCBPayAPIFragment.getEditTextExpiredYY(fragment).getText();
            }
            sb.append(string).append((FinanceTCBPayAPIFragment.getEditTextExpiredMM(fragment).getText() != null && FinanceTCBPayAPIFragment.getEditTextExpiredMM(fragment).getText().length() == 1) ? ("0" + FinanceTCBPayAPIFragment.getEditTextExpiredMM(fragment).getText()) : FinanceTCBPayAPIFragment.getEditTextExpiredMM(fragment).getText());
            // expiry as sent and stored: two-digit month followed by two-digit year
            final StringBuffer sb2 = new StringBuffer();
            // A one-character month is zero-padded and a year longer than two characters keeps its
            // last two, so month "3" and year "2027" give "0327"; a two-character year such as
            // "27" is used as typed.
            sb2.append((FinanceTCBPayAPIFragment.getEditTextExpiredMM(fragment).getText() != null && FinanceTCBPayAPIFragment.getEditTextExpiredMM(fragment).getText().length() == 1) ? ("0" + FinanceTCBPayAPIFragment.getEditTextExpiredMM(fragment).getText()) : FinanceTCBPayAPIFragment.getEditTextExpiredMM(fragment).getText());
            CharSequence charSequence;
            if (FinanceTCBPayAPIFragment.getEditTextExpiredYY(fragment).getText() != null && FinanceTCBPayAPIFragment.getEditTextExpiredYY(fragment).getText().length() > 2) {
                charSequence = FinanceTCBPayAPIFragment.getEditTextExpiredYY(fragment).getText().subSequence(FinanceTCBPayAPIFragment.getEditTextExpiredYY(fragment).getText().length() - 2, FinanceTCBPayAPIFragment.getEditTextExpiredYY(fragment).getText().length());
            } else {
                charSequence = FinanceTCBPayAPIFragment.getEditTextExpiredYY(fragment).getText();
            }
            sb2.append(charSequence);
            jsonObject.put("expiredYM", sb2);
            jsonObject.put("cvv", FinanceTCBPayAPIFragment.getEditTextCvv(fragment).getText().toString());
            // The MAC input is the merchant id, order number, amount and card number joined with
            // no separator, in that order; the terminal number and keyDate go in as separate
            // arguments.
            jsonObject.put("mac", KeyHelper.getTcbMacCode("YOUR_MERCHANT_ID" + FinanceTCBPayAPIFragment.getFiscid(fragment) + FinanceTCBPayAPIFragment.getAmount(fragment) + FinanceTCBPayAPIFragment.getEditTextCardId(fragment).getText(), "YOUR_TERMINAL_NO", this.keyDate));
            // Posts the serialized request to the /apiTxn path under tcbWebAPIHost and returns the
            // reply as text, which the next check allows to be null.
            final String json = FinanceTCBPayAPIFragment.getWebExecutor(fragment).json(this.tcbWebAPIHost + "/apiTxn", jsonObject.toString());
            String string2 = null;
            // Only a reply that starts with "{" is parsed; a null or non-object reply leaves the
            // code null, which the check below treats as a failure.
            if (json != null && json.startsWith("{")) {
                try {
                    // The reply is parsed twice, once to test for an rcode field and once to read
                    // it; a reply without rcode also leaves the code null.
                    if (JsonTextParser.parse(json).getAsJsonObject().get("rcode") != null) {
                        string2 = JsonTextParser.parse(json).getAsJsonObject().get("rcode").getAsString();
                    }
                } catch (JsonParseException parseException) {
                    // A malformed reply sends a what=44 message with a title and the parser's
                    // message; execution then continues, so a what=41 failure message with a null
                    // code follows it.
                    final Message message = new Message();
                    message.what = 44;
                    message.arg1 = 44;
                    final Bundle data = new Bundle();
                    data.putString("title", "\u884c\u52d5\u7e73\u8cbb\u932f\u8aa4\uff1a\u683c\u5f0f\u932f\u8aa4");
                    data.putString("msg", "\u7e73\u8cbb\u932f\u8aa4\uff1a" + parseException.getMessage());
                    message.setData(data);
                    FinanceTCBPayAPIFragment.getHandler(fragment).sendMessage(message);
                }
            }
            // The comparison ignores case and puts the literal first, so a null code counts as a
            // failure without throwing; the failure text appends the rcode map entry for that
            // code.
            if (!"0000".equalsIgnoreCase(string2)) {
                final Message message2 = new Message();
                message2.what = 41;
                message2.arg1 = 41;
                final Bundle data2 = new Bundle();
                data2.putString("code", string2);
                data2.putString("msg", "\u7e73\u8cbb\u5931\u6557\uff1a" + FinanceTCBPayAPIFragment.getRcodeMap().get(string2));
                message2.setData(data2);
                FinanceTCBPayAPIFragment.getHandler(fragment).sendMessage(message2);
                return;
            }
            // The helper and writable database are created on first use and kept on the fragment,
            // so later payments reuse the same connection.
            if (FinanceTCBPayAPIFragment.getDbHelper(fragment) == null) {
                FinanceTCBPayAPIFragment.setDbHelper(fragment, DBHelper.getInstance(fragment.getContext()));
            }
            if (FinanceTCBPayAPIFragment.getDb(fragment) == null) {
                FinanceTCBPayAPIFragment.setDb(fragment, FinanceTCBPayAPIFragment.getDbHelper(fragment).getWritableDatabase());
            }
            // The encrypted card number is both the lookup key and the stored column value, so a
            // row matches only when this fresh encryption equals the stored text.
            final String encryptBase64 = KeyHelper.encryptBase64(fragment.getContext(), FinanceTCBPayAPIFragment.getEditTextCardId(fragment).getText().toString().getBytes());
            final Cursor rawQuery = FinanceTCBPayAPIFragment.getDb(fragment).rawQuery("select _ID,cardName,cardNo,expiredMY,cvv,memberId,idnumber,currenttime,note from ecpgCard" + " WHERE 1=1" + " AND cardNo = ?" + " ORDER BY _ID DESC", new String[]{encryptBase64});
            final int count = rawQuery.getCount();
            // store, update or remove the saved card depending on the save checkbox
            if (count == 0) {
                if (FinanceTCBPayAPIFragment.getCheckBoxSaveCard(fragment).isChecked()) {
                    final ContentValues contentValues = new ContentValues();
                    contentValues.put("cardName", FinanceTCBPayAPIFragment.getEditTextCardName(fragment).getText().toString());
                    contentValues.put("cardNo", encryptBase64);
                    contentValues.put("expiredMY", KeyHelper.encryptBase64(fragment.getContext(), sb2.toString().getBytes()));
                    // The saved row always gets an encrypted empty cvv, member id and id number;
                    // the entered cvv is never written to the table.
                    contentValues.put("cvv", KeyHelper.encryptBase64(fragment.getContext(), "".getBytes()));
                    contentValues.put("memberId", KeyHelper.encryptBase64(fragment.getContext(), "".getBytes()));
                    contentValues.put("idnumber", KeyHelper.encryptBase64(fragment.getContext(), "".getBytes()));
                    contentValues.put("currenttime", (Long)new Date().getTime());
                    contentValues.put("note", "");
                    // SQLiteDatabase.insert returns the new row id, or -1 on failure, and that
                    // value is narrowed to int as the card's ecpg id.
                    final long insert = FinanceTCBPayAPIFragment.getDb(fragment).insert("ecpgCard", (String)null, contentValues);
                    final EcpgCardParcelable ecpgCardParcelable = new EcpgCardParcelable();
                    ecpgCardParcelable.setEcpgId((int)insert);
                    ecpgCardParcelable.setCardName(FinanceTCBPayAPIFragment.getEditTextCardName(fragment).getText().toString());
                    // The in-memory copy keeps the plain card number and the typed cvv, unlike the
                    // database row.
                    ecpgCardParcelable.setCardNo(FinanceTCBPayAPIFragment.getEditTextCardId(fragment).getText().toString());
                    ecpgCardParcelable.setExpiredMY(sb2.toString());
                    ecpgCardParcelable.setCvv(FinanceTCBPayAPIFragment.getEditTextCvv(fragment).getText().toString());
                    ecpgCardParcelable.setMemberId("");
                    ecpgCardParcelable.setIdnumber("");
                    ecpgCardParcelable.setCurrenttime(new Date());
                    FinanceTCBPayAPIFragment.getEcpgCardParcelables(fragment).add(ecpgCardParcelable);
                    // The stored-card button is shown whenever the list is non-empty after the
                    // add.
                    if (FinanceTCBPayAPIFragment.getEcpgCardParcelables(fragment) != null && FinanceTCBPayAPIFragment.getEcpgCardParcelables(fragment).size() > 0) {
                        FinanceTCBPayAPIFragment.getButtonShowStoredCard(fragment).setVisibility(View.VISIBLE);
                    }
                    else {
                        FinanceTCBPayAPIFragment.getButtonShowStoredCard(fragment).setVisibility(View.GONE);
                    }
                }
            }
            else if (FinanceTCBPayAPIFragment.getCheckBoxSaveCard(fragment).isChecked()) {
                // Updates every row sharing the encrypted number, refreshing name, expiry and
                // timestamp and again writing an empty encrypted cvv.
                FinanceTCBPayAPIFragment.getDb(fragment).execSQL(" UPDATE ecpgCard" + " SET cardName = ?, " + "expiredMY" + " = ?, " + "cvv" + " = ?, " + "currenttime" + " = ?" + " WHERE cardNo = ? ", new Object[]{FinanceTCBPayAPIFragment.getEditTextCardName(fragment).getText().toString(), KeyHelper.encryptBase64(fragment.getContext(), sb2.toString().getBytes()), KeyHelper.encryptBase64(fragment.getContext(), "".getBytes()), new Date().getTime(), encryptBase64});
            }
            else {
                // Unchecking the box on a payment with an already saved number deletes every row
                // with that encrypted number.
                FinanceTCBPayAPIFragment.getDb(fragment).execSQL(" DELETE FROM ecpgCard WHERE cardNo = ? ", new Object[]{encryptBase64});
            }
            // The cursor is only needed for its count, so it is closed once the write is done.
            rawQuery.close();
            // Reaching here means the code was "0000", since other codes returned above; the
            // success message also uses what=41 and carries the code.
            if ("0000".equalsIgnoreCase(string2)) {
                final Message message3 = new Message();
                message3.what = 41;
                message3.arg1 = 41;
                final Bundle data3 = new Bundle();
                data3.putString("code", string2);
                data3.putString("msg", "\u7e73\u8cbb\u6210\u529f\uff01");
                message3.setData(data3);
                FinanceTCBPayAPIFragment.getHandler(fragment).sendMessage(message3);
                return;
            }
            final Message message5 = new Message();
            message5.what = 41;
            message5.arg1 = 41;
            final Bundle data5 = new Bundle();
            data5.putString("code", jsonObject.getString("CODE"));
            data5.putString("msg", jsonObject.getString("MSG"));
            message5.setData(data5);
            FinanceTCBPayAPIFragment.getHandler(fragment).sendMessage(message5);
        }
        catch (JSONException jsonException) {
            jsonException.printStackTrace();
            final Message message4 = new Message();
            message4.what = 44;
            message4.arg1 = 44;
            final Bundle data4 = new Bundle();
            data4.putString("title", "\u884c\u52d5\u7e73\u8cbb\u932f\u8aa4\uff1aException");
            data4.putString("msg", "\u7e73\u8cbb\u932f\u8aa4\uff1a" + jsonException.getMessage());
            message4.setData(data4);
            FinanceTCBPayAPIFragment.getHandler(fragment).sendMessage(message4);
        }
        finally {
            // Runs after every return and exception, so the submit button is re-enabled once the
            // attempt ends.
            FinanceTCBPayAPIFragment.getButtonEcpgSubmit(fragment).setClickable(true);
            FinanceTCBPayAPIFragment.getButtonEcpgSubmit(fragment).setEnabled(true);
        }
    }
}
