package tw.com.quariren.QUAVIVEL.finance;

import android.os.Bundle;
import android.os.Message;

import gov.quavivel.util.KeyHelper;
import gov.quavivel.util.MD5;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ErrorLogger;

class FinanceFiscPayAPIFragment$1$3$1
implements Callback
{
  final FinanceFiscPayAPIFragment$1$3 listener;
  final StringBuffer expiredYMStringBuffer;
  final StringBuffer expiredMYStringBuffer;
  
  public FinanceFiscPayAPIFragment$1$3$1(FinanceFiscPayAPIFragment$1$3 paramListener, StringBuffer paramStringBuffer1, StringBuffer paramStringBuffer2)
  {
    this.listener = paramListener;
    this.expiredYMStringBuffer = paramStringBuffer1;
    this.expiredMYStringBuffer = paramStringBuffer2;
  }
  
  @Override
  public void onFailure(Call paramCall, IOException paramIOException)
  {
    Message localMessage = new Message();
    localMessage.what = 44;
    localMessage.arg1 = 44;
    Bundle localBundle = new Bundle();
    localBundle.putString("title", "財金憑證異常");
    localBundle.putString("msg", "取回財金憑證異常。");
    localMessage.setData(localBundle);
    FinanceFiscPayAPIFragment.getHandler(this.listener.owner.this$0).sendMessage(localMessage);
  }
  
  @Override
  public void onResponse(Call paramCall, Response paramResponse) throws IOException
  {
    try
    {
      String responseBody = paramResponse.peekBody(Long.MAX_VALUE).string();
      if ((paramResponse.code() >= 400) || (responseBody.length() <= 0)) {
        return;
      }
      JSONObject localJSONObject = new JSONObject(responseBody);
      byte[] pubKey = MD5.decodeHex(localJSONObject.getString("pubKey"));
      String keyVersion = localJSONObject.getString("keyVersion");
      ArrayList localArrayList = new ArrayList();
      localArrayList.add("serviceId=API1004");
      localArrayList.add("KeyVersion=" + keyVersion);
      // card scheme from the first digit of the card number
      String cardPlan;
      if ((FinanceFiscPayAPIFragment.getEditTextCardId(this.listener.owner.this$0).getText() != null) && (FinanceFiscPayAPIFragment.getEditTextCardId(this.listener.owner.this$0).getText().length() > 0) && (FinanceFiscPayAPIFragment.getEditTextCardId(this.listener.owner.this$0).getText().toString().startsWith("6")))
      {
        cardPlan = "C";
      }
      else if ((FinanceFiscPayAPIFragment.getEditTextCardId(this.listener.owner.this$0).getText() != null) && (FinanceFiscPayAPIFragment.getEditTextCardId(this.listener.owner.this$0).getText().length() > 0) && (FinanceFiscPayAPIFragment.getEditTextCardId(this.listener.owner.this$0).getText().toString().startsWith("3")))
      {
        cardPlan = "J";
      }
      else if ((FinanceFiscPayAPIFragment.getEditTextCardId(this.listener.owner.this$0).getText() != null) && (FinanceFiscPayAPIFragment.getEditTextCardId(this.listener.owner.this$0).getText().length() > 0) && (FinanceFiscPayAPIFragment.getEditTextCardId(this.listener.owner.this$0).getText().toString().startsWith("5")))
      {
        cardPlan = "M";
      }
      else
      {
        cardPlan = "V";
      }
      String str = "{\"merID\":\"YOUR_MER_ID\", \"acqBank\":\"006\",\"merchantID\":\"YOUR_MERCHANT_ID_A\",\"terminalID\":\"YOUR_TERMINAL_ID_A\", \"merchantName\":\"範例商店\",\"lidm\":\"" + FinanceFiscPayAPIFragment.getFiscid(this.listener.owner.this$0) + "\",\"purchAmt\":" + FinanceFiscPayAPIFragment.getAmount(this.listener.owner.this$0) + ",\"currencyNote\":\"\",\"autoCap\":\"1\",\"cardNo\":\"" + FinanceFiscPayAPIFragment.getEditTextCardId(this.listener.owner.this$0).getText() + "\",\"expiry\":\"" + this.expiredYMStringBuffer.toString() + "\",\"cvv\":\"" + FinanceFiscPayAPIFragment.getEditTextCvv(this.listener.owner.this$0).getText().toString() + "\",\"authResURL\":\"https://m.payment.example:6443/MobileWeb/finance/hppfiscapiquery?fiscid=" + FinanceFiscPayAPIFragment.getFiscid(this.listener.owner.this$0) + "\",\"payType\":\"0\",\"threeDSAuthInd\":\"0101\",\"cardPlan\":\"" + cardPlan + "\",\"enableEncHtmlData\":\"Y\",\"extend\":\"000\"}";
      // merchant and terminal depend on the bill type
      if ((FinanceFiscPayAPIFragment.getBilType(this.listener.owner.this$0) != 6) && (!"7000".equalsIgnoreCase(FinanceFiscPayAPIFragment.getArnFincl(this.listener.owner.this$0))))
      {
        if (FinanceFiscPayAPIFragment.getBilType(this.listener.owner.this$0) == 7)
        {
          str = "{\"merID\":\"YOUR_MER_ID\", \"acqBank\":\"006\",\"merchantID\":\"YOUR_MERCHANT_ID_B\",\"terminalID\":\"YOUR_TERMINAL_ID_B\", \"merchantName\":\"範例商店\",\"lidm\":\"" + FinanceFiscPayAPIFragment.getFiscid(this.listener.owner.this$0) + "\",\"purchAmt\":" + FinanceFiscPayAPIFragment.getAmount(this.listener.owner.this$0) + ",\"currencyNote\":\"\",\"autoCap\":\"1\",\"cardNo\":\"" + FinanceFiscPayAPIFragment.getEditTextCardId(this.listener.owner.this$0).getText() + "\",\"expiry\":\"" + this.expiredYMStringBuffer.toString() + "\",\"cvv\":\"" + FinanceFiscPayAPIFragment.getEditTextCvv(this.listener.owner.this$0).getText().toString() + "\",\"authResURL\":\"https://m.payment.example:6443/MobileWeb/finance/hppfiscapiquery?fiscid=" + FinanceFiscPayAPIFragment.getFiscid(this.listener.owner.this$0) + "\",\"payType\":\"0\",\"threeDSAuthInd\":\"0101\",\"cardPlan\":\"" + cardPlan + "\",\"enableEncHtmlData\":\"Y\",\"extend\":\"000\"}";
        }
        else if (FinanceFiscPayAPIFragment.getBilType(this.listener.owner.this$0) == 3)
        {
          str = "{\"merID\":\"YOUR_MER_ID\", \"acqBank\":\"006\",\"merchantID\":\"YOUR_MERCHANT_ID_C\",\"terminalID\":\"YOUR_TERMINAL_ID_C\", \"merchantName\":\"範例商店\",\"lidm\":\"" + FinanceFiscPayAPIFragment.getFiscid(this.listener.owner.this$0) + "\",\"purchAmt\":" + FinanceFiscPayAPIFragment.getAmount(this.listener.owner.this$0) + ",\"currencyNote\":\"\",\"autoCap\":\"1\",\"cardNo\":\"" + FinanceFiscPayAPIFragment.getEditTextCardId(this.listener.owner.this$0).getText() + "\",\"expiry\":\"" + this.expiredYMStringBuffer.toString() + "\",\"cvv\":\"" + FinanceFiscPayAPIFragment.getEditTextCvv(this.listener.owner.this$0).getText().toString() + "\",\"authResURL\":\"https://m.payment.example:6443/MobileWeb/finance/hppfiscapiquery?fiscid=" + FinanceFiscPayAPIFragment.getFiscid(this.listener.owner.this$0) + "\",\"payType\":\"0\",\"threeDSAuthInd\":\"0101\",\"cardPlan\":\"" + cardPlan + "\",\"enableEncHtmlData\":\"Y\",\"extend\":\"000\"}";
        }
      }
      byte[] macKey = android.util.Base64.decode(FinanceFiscPayAPIFragment.getMMAC(this.listener.owner.this$0), 2);
      localArrayList.add("CIPHER=" + String.valueOf(MD5.encodeHex(MD5.encrypt(macKey, "DESede", "DESede/ECB/PKCS5Padding", null, str.getBytes()))).toUpperCase());
      localArrayList.add("KEY=" + String.valueOf(MD5.encodeHex(KeyHelper.fiscEncrypt(pubKey, macKey))).toUpperCase());
      MessageDigest localMessageDigest = MessageDigest.getInstance("SHA-256");
      localMessageDigest.update(str.getBytes());
      byte[] digest = localMessageDigest.digest();
      // the stored private keys are DES encrypted
      SecretKeySpec localSecretKeySpec = new SecretKeySpec("changeit".getBytes(), "DES");
      Cipher localCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
      localCipher.init(2, localSecretKeySpec);
      Base64.Decoder localDecoder = Base64.getDecoder();
      HashMap keyMap = KeyHelper._fiscSourceKeyMap;
      boolean containsBilType = keyMap.containsKey(String.valueOf(FinanceFiscPayAPIFragment.getBilType(this.listener.owner.this$0)));
      // look up by bill type, else by ARN financial code
      String privateKey = containsBilType ? (String)((HashMap)keyMap.get(String.valueOf(FinanceFiscPayAPIFragment.getBilType(this.listener.owner.this$0)))).get("privateKey") : (String)((HashMap)keyMap.get(FinanceFiscPayAPIFragment.getArnFincl(this.listener.owner.this$0))).get("privateKey");
      localArrayList.add("MAC=" + String.valueOf(MD5.encodeHex(KeyHelper.fiscMacEncrypt(localCipher.doFinal(localDecoder.decode(privateKey)), digest))).toUpperCase());
      FinanceFiscPayAPIFragment.getWebExecutor(this.listener.owner.this$0).post("https://www.focas-api.fisc.com.tw/FOCAS_API/request/send.do", (String[])localArrayList.toArray(new String[localArrayList.size()]), new FinanceFiscPayAPIFragment$1$3$1$1(this, responseBody));
      return;
    }
    catch (JSONException localJSONException)
    {
      localJSONException.printStackTrace();
      return;
    }
    catch (NoSuchAlgorithmException localNoSuchAlgorithmException)
    {
      localNoSuchAlgorithmException.printStackTrace();
      return;
    }
    catch (NoSuchPaddingException localNoSuchPaddingException)
    {
      ErrorLogger.log(localNoSuchPaddingException);
      return;
    }
    catch (IllegalBlockSizeException localIllegalBlockSizeException)
    {
      ErrorLogger.log(localIllegalBlockSizeException);
      return;
    }
    catch (BadPaddingException localBadPaddingException)
    {
      ErrorLogger.log(localBadPaddingException);
      return;
    }
    catch (InvalidKeyException localInvalidKeyException)
    {
      ErrorLogger.log(localInvalidKeyException);
      return;
    }
  }
}
