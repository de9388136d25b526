/*
 * Handles the OkHttp reply to a payment query and turns it into one Message for the fragment's
 * handler, so all follow-up work runs on that handler's looper. A reply with errCode "0000" has
 * its HTML URL-decoded and its card placeholders filled in, and is posted as what 6. Any other
 * errCode becomes what 41, and transport or parse failures become what 44.
 */
package tw.com.quariren.QUAVIVEL.finance;

import android.os.Bundle;
import android.os.Message;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.Calendar;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import unnamed.ContentValuesUtil;
import com.google.gson.JsonParseException;
import unnamed.JsonTextParser;

/**
 * Callback for responding data from payment query.
 */
class PayResponseCallback implements Callback{
    final private FinanceFiscPayAPIFragment.FinanceFiscPayAPIFragment$1$3$1 o;

    /**
     * Only its length is checked. When it is empty and the status is below 400, neither branch
     * posts any message.
     */
    final private String respText ;

    public PayResponseCallback(FinanceFiscPayAPIFragment.FinanceFiscPayAPIFragment$1$3$1 o, String respText){
        this.o = o;
        this.respText = respText;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Message message = new Message();
        message.what = 44;
        message.arg1 = 44;
        Bundle bundle = new Bundle();
        bundle.putString("title", "網路連線異常");
        bundle.putString("msg", "財金伺服器連線異常。");
        message.setData(bundle);
        FinanceFiscPayAPIFragment.getHandler(o.listener.owner.fragment).sendMessage(message);
    }

    @Override
    public void onResponse(Call call, Response resp) throws IOException {
        // Status below 400 with non-empty respText parses the body. Status 400 or above posts a
        // connection error. Any other case posts nothing.
        if (resp.code() < 400 && respText.length() > 0){

            try{
                // peekBody reads up to the given byte limit without consuming the response, and
                // Long.MAX_VALUE lets it take the whole body.
                ResponseBody apiResp = resp.peekBody(Long.MAX_VALUE);
                String respText2 = apiResp.string();
                String errCode = null;
                String errDesc = "";

                JsonObject respJson = JsonTextParser.parse(respText2).getAsJsonObject();

                // errDesc is read only when errCode is present. Otherwise errCode stays null and
                // errDesc stays empty.
                if (respJson.get("errCode") != null) {
                    errCode = respJson.get("errCode").getAsString();
                    errDesc = respJson.get("errDesc").getAsString();
                }
                // equalsIgnoreCase returns false for a null argument, so a reply without errCode
                // takes the error branch with a null code.
                if ("0000".equalsIgnoreCase(errCode)){
                    // Builds a four-digit year from the first two digits of the current year in
                    // GMT+8 and the YY part of the YYMM buffer. For example, in 2031 with buffer
                    // "2907" the year is "20" + "29" = "2029", and the month below is "07".
                    String expiredyY2M = String.valueOf(Calendar.getInstance(TimeZone.getTimeZone("GMT+8")).get(Calendar.YEAR)).substring(0, 2).concat(o.expiredYMStringBuffer.toString().substring(0, 2));
                    String expiredyM2 = o.expiredYMStringBuffer.toString().substring(2);

                    // The html field arrives URL-encoded and is decoded as UTF-8 before the
                    // placeholders are replaced.
                    String html = URLDecoder.decode(respJson.get("html").getAsString(), "UTF-8");

                    // Substitutes the entered card number and the derived expiry year and month
                    // into the #CardNumber#, #ExpYear# and #ExpMonth# placeholders.
                    html = html.replace("#CardNumber#", FinanceFiscPayAPIFragment.getEditTextCardId(o.listener.owner.fragment).getText()).
                            replace("#ExpYear#", expiredyY2M).
                            replace("#ExpMonth#", expiredyM2);

                    // The progress dialog is dismissed here only on the success path.
                    if (FinanceFiscPayAPIFragment.getProgressBarDialog(o.listener.owner.fragment) != null) {
                        FinanceFiscPayAPIFragment.getProgressBarDialog(o.listener.owner.fragment).dismiss();
                    }

                    Message message = new Message();
                    message.what = 6;
                    message.arg1 = 6;

                    Bundle bundle = new Bundle();
                    bundle.putBoolean("saved", o.listener.saved);
                    bundle.putString("html", html);
                    // Besides the HTML, the message carries the saved flag and the expiry in MMYY
                    // order for the receiver.
                    bundle.putString("expiredMYString", o.expiredMYStringBuffer.toString());

                    message.setData(bundle);

                    FinanceFiscPayAPIFragment.getHandler(o.listener.owner.fragment).sendMessage(message);
                }else{
                    Message message = new Message();

                    message.what = 41;
                    message.arg1 = 41;

                    Bundle bundle = new Bundle();
                    bundle.putString("code", errCode);
                    bundle.putString("msg", errDesc);

                    message.setData(bundle);

                    FinanceFiscPayAPIFragment.getHandler(o.listener.owner.fragment).sendMessage(message);
                }

            }catch(JsonParseException ex){
                // Malformed JSON becomes a what 44 message whose text includes the parser's
                // message.
                Message message = new Message();
                message.what = 44;
                message.arg1 = 44;
                Bundle bundle = ContentValuesUtil.bundleOf("title", "行動繳費錯誤：格式錯誤");
                bundle.putString("msg", "繳費錯誤：" + ex.getMessage());
                message.setData(bundle);
                FinanceFiscPayAPIFragment.getHandler(o.listener.owner.fragment).sendMessage(message);
            }
        } else if (resp.code() >= 400) {
            // Uses the same title and text as onFailure, so HTTP errors and connection failures
            // look alike to the handler.
            Message message = new Message();
            message.what = 44;
            message.arg1 = 44;
            Bundle bundle = new Bundle();
            bundle.putString("title", "網路連線異常");
            bundle.putString("msg", "財金伺服器連線異常。");
            message.setData(bundle);
            FinanceFiscPayAPIFragment.getHandler(o.listener.owner.fragment).sendMessage(message);
        }
    }
}
