/*
 * Runs a credit-card payment screen: it shows the bill amount and a card form, keeps a list of
 * saved cards from a local ecpgCard table, and submits the card data for payment, showing the
 * reply pages in an embedded WebView. onCreate reads bill and patient data from the arguments or
 * the saved state and builds a main-looper Handler, and every later step runs through that
 * Handler's numbered messages. onCreateView wires the form and queues message 0 to load the stored
 * cards. A submit click checks the fields, may ask whether to save the card, and then message 4
 * posts the request built by readPaymentF to the WebView. The nested SNTP listener offers a second
 * path: it asks for the card holder's ID, sends a JSON request, and inserts, updates or deletes
 * the stored card row to match the save box. Reply codes become dialog titles through the static
 * rcodeMap, and the nested classes reach the fragment's fields through the static accessors.
 */
package tw.com.quariren.QUAVIVEL.finance;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.autofill.AutofillManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.JsonParseException;

import gov.quavivel.util.Check;
import gov.quavivel.util.KeyHelper;
import gov.quavivel.util.MD5;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.quariren.QUAVIVEL.R;
import tw.com.quariren.QUAVIVEL.dao.DBHelper;
import tw.com.quariren.QUAVIVEL.oauth.OAuthParcelable;
import tw.com.quariren.QUAVIVEL.om.EcpgCardParcelable;
import tw.com.quariren.QUAVIVEL.rx.service.SNTPClient;
import tw.com.quariren.QUAVIVEL.rx.service.WebAsyncExecutor;

import unnamed.JsonTextParser;
import unnamed.LabelFormatUtils;

/**
 * The screen's state lives in instance fields that the lifecycle methods, the handler and the
 * nested dialog classes all share. The nested dialog code reads and writes them through the static
 * accessors further down.
 */
public class FinanceHppPayAPIFragment extends Fragment {

    /**
     * Maps each reply code to the text a dialog shows for it. The keys are four-digit numeric
     * codes, RC-prefixed codes, and E, R, RS and F codes. Only messages 41 and 44 read this map.
     * HashMap.get matches keys exactly, so a lower-case rc51 finds nothing and the dialog gets an
     * empty title.
     */
    static private final HashMap<String,String> rcodeMap = new HashMap<>();
    static {
        // The map is filled once when the class loads, and every instance shares it.
        rcodeMap.put("0000","成功");
        rcodeMap.put("0012","系統忙線中。");
        rcodeMap.put("0013","交易逾時。");
        rcodeMap.put("0018","驗證碼錯誤。");
        rcodeMap.put("0019","特店代號不存在。");
        rcodeMap.put("0020","端末代號不存在。");
        rcodeMap.put("0021","系統暫停服務。");
        rcodeMap.put("0022","使用者未依指定時間內送出交易。");
        rcodeMap.put("0023","退款(貨)金額超出原購物金額。");
        rcodeMap.put("0024","發卡行拒絕交易。");
        rcodeMap.put("0025","驗證參數未進行初始化設定，或尚未執行更換驗證參數交易。");
        rcodeMap.put("0026","驗證參數效期超出設定，請執行更換驗證參數交易。");
        rcodeMap.put("0027","原交易授權失敗。");
        rcodeMap.put("0028","該筆退款(貨)交易超出退款(貨)期限。");
        rcodeMap.put("0029","(原)交易處理中。");
        rcodeMap.put("0030","總手續費大於清算金額。");
        rcodeMap.put("0031","清算金額*清算匯率不等於交易金額。");
        rcodeMap.put("0041","未設定機關臨櫃繳款資訊。");
        rcodeMap.put("0042","機關臨櫃繳款資訊比對異常。");
        rcodeMap.put("0071","收單行系統傳送的回應訊息驗證碼錯誤。");
        rcodeMap.put("0081","無相對應的原始交易資料。");
        rcodeMap.put("0082","此(購物/退貨)訂單交易無法重覆授權。");
        rcodeMap.put("0083","此訂單交易已取消。");
        rcodeMap.put("0087","不支援此交易類型。");
        rcodeMap.put("0088","解密失敗。");
        rcodeMap.put("0089","驗證失敗。");
        rcodeMap.put("0096","此類費用的交易REQ必帶FIELD_48.tag25欄位。");
        rcodeMap.put("0097","網路商店訂單之付款交易檢核錯誤。");
        rcodeMap.put("0098","交易狀態未明。");
        rcodeMap.put("0099","不明原因異常。");
        rcodeMap.put("0101","訊息格式或內容編輯錯誤。");
        rcodeMap.put("0102","訊息回應代碼錯誤。");
        rcodeMap.put("0104","訊息發生一般檢核類錯誤。");
        rcodeMap.put("0108","清算日期錯誤。");
        rcodeMap.put("0201","發信單位未參加本項跨行業務或系統暫時無法運作。");
        rcodeMap.put("0202","發信單位本項跨行業務停止或暫停營業。");
        rcodeMap.put("0203","發信單位未在跨行作業運作狀態。");
        rcodeMap.put("0204","收信單位未參加本項跨行業務或系統暫時無法運作。");
        rcodeMap.put("0205","收信單位本項跨行業務停止或暫停營業。");
        rcodeMap.put("0206","收信單位未在跨行作業運作狀態。");
        rcodeMap.put("0207","收信單位今日不營業。");
        rcodeMap.put("0301","押碼基碼不同步。");
        rcodeMap.put("0302","訊息押碼錯誤。");
        rcodeMap.put("0304","亂碼化設備故障。");
        rcodeMap.put("0401","訊息之 MAPPING 欄位資料與原交易相關訊息之欄位資料不相符。");
        // Two different codes can carry the same text, so a dialog title alone does not identify
        // the code behind it.
        rcodeMap.put("0601","逾時交易取消。");
        rcodeMap.put("0602","逾時交易取消。");
        rcodeMap.put("0701","財金本項跨行業務暫停或停止營業。");
        rcodeMap.put("0702","財金主機未在跨行作業運作狀態。");
        rcodeMap.put("0703","財金跨行業務系統錯誤。");
        rcodeMap.put("0801","檔案故障。");
        rcodeMap.put("1001","無效之訊息類別代碼或交易類別代碼。");
        rcodeMap.put("1002","跨行交易序號重覆或繳費單位交易序號重覆。");
        rcodeMap.put("1003","特店不支援此數位券。");
        rcodeMap.put("1004","訊息內之跨行交易序號或繳費單位交易序號錯誤。");
        rcodeMap.put("1023","特店不支援該卡別交易。");
        rcodeMap.put("2999","其他類檢核錯誤。");
        rcodeMap.put("4201","轉帳金額超過限額。");
        rcodeMap.put("4202","轉帳累計金額超過限額。");
        rcodeMap.put("4203","交易金額錯誤。");
        rcodeMap.put("4204","金額超過繳納限額。");
        rcodeMap.put("4205","感應式交易金額超過累計限額。");
        rcodeMap.put("4401","帳號失效。");
        rcodeMap.put("4405","帳號尚未生效。");
        rcodeMap.put("4406","帳號已掛失。");
        rcodeMap.put("4414","卡號有誤（IC交易用）。");
        rcodeMap.put("4501","申請帳戶為問題帳戶。");
        rcodeMap.put("4505","餘額不足。");
        rcodeMap.put("4507","轉入帳戶或特店錯誤。");
        rcodeMap.put("4508","非約定轉入帳號。");
        rcodeMap.put("4512","存款單位應向聯徵中心查驗帳戶使用者之P33資訊。");
        rcodeMap.put("4513","依存款單位向聯徵中心查驗帳戶使用者P33之結果，存款單位拒絕該筆交易。");
        rcodeMap.put("4514","因聯徵中心系統維護中，存款單位暫無法取得查驗結果。");
        rcodeMap.put("4515","帳戶/卡片為第一次進行電子支付交易，應進行身分確認。");
        rcodeMap.put("4516","身分確認未成功，拒絕交易。");
        rcodeMap.put("4518","不支援此類型交易(購物交易為發卡電支機構不支援客戶使用信用卡，核驗交易為存款單位尚未參加該核驗用途)。");
        rcodeMap.put("4601","轉帳累計次數操超過限制。");
        rcodeMap.put("4602","感應式交易次數超過累計限制次數。");
        rcodeMap.put("4701","無此交易。");
        rcodeMap.put("4703","利用檢查碼檢核輸入資料有誤。");
        rcodeMap.put("4801","繳款（稅）類別有誤；未經註冊之繳費交易。");
        rcodeMap.put("4802","銷帳編號檢查碼有誤。");
        rcodeMap.put("4803","繳款（稅）金額有誤。");
        rcodeMap.put("4804","繳款（稅）期限有誤；逾期／未到。");
        rcodeMap.put("4805","事業機構代號有誤。");
        rcodeMap.put("4806","身份證營利事業統一編號/營利事業營利事業統一編號與存款帳號之身份證營利事業統一編號/營利事業營利事業統一編號不相同。");
        rcodeMap.put("4807","入帳單位有誤。");
        rcodeMap.put("4808","無此帳戶（依據委託單位、繳費類別及費用代號）。");
        rcodeMap.put("4809","帳單重複繳納。");
        rcodeMap.put("5004","中文欄位或變動長度欄位長度錯誤（IC交易用）。");
        rcodeMap.put("6101","跨行可用餘額小於零，不得交易。");
        rcodeMap.put("7718","特店不支援該電支機構連線交易。");
        rcodeMap.put("7742","交易超過商店日限次。");
        rcodeMap.put("7743","交易超過商店日限額。");
        rcodeMap.put("7745","交易超過商店月限額。");
        rcodeMap.put("8037","購貨日期錯誤。");
        rcodeMap.put("8101","交易IC金融卡交易驗證碼檢核錯誤（IC交易用）。");
        rcodeMap.put("8104","IC金融卡交易序號重覆（IC交易用）。");
        rcodeMap.put("8108","IC卡片序號錯誤，回發卡單位處理（IC交易用）。");
        rcodeMap.put("8115","IC卡備註欄位檢核有誤（IC交易用）。");
        rcodeMap.put("8116","原交易已沖正(Original transaction has been cancelled)。");
        rcodeMap.put("8117","交易狀態錯誤(Invalid Transaction Status)。");
        rcodeMap.put("8118","超出沖正允許期間(The transaction is not canceled within the time limit)。");
        rcodeMap.put("8119","原交易為失敗交易(Original transaction authorization failed)。");
        rcodeMap.put("9001","該銀行未加入轉帳交易。");
        rcodeMap.put("9002","該銀行未加入餘額查詢交易。");
        rcodeMap.put("9003","稅籍資料檢查錯誤。");
        rcodeMap.put("9004","關貿連結之申報或自繳資料不存在。");
        rcodeMap.put("9005","營業稅稅籍編號有誤 ,請關閉瀏覽器後重新輸入。");
        rcodeMap.put("9006","繳費單位本項跨行業務停止或暫停營業。");
        rcodeMap.put("9007","繳費單位本項跨行業務未停止或未暫停營業。");
        rcodeMap.put("9008","訊息傳輸長度小於實際傳輸資料長度。");
        rcodeMap.put("9009","縣市機關鄉鎮代號與營業稅稅籍編號檢核不符。");
        rcodeMap.put("9101","繳費（稅）資料錯誤。");
        rcodeMap.put("9102","無帳單資料。");
        rcodeMap.put("9103","信用卡授權失敗。");
        rcodeMap.put("9900","交易進行中。");
        rcodeMap.put("9901","轉出行與原交易不符。");
        rcodeMap.put("9902","Session逾時。");
        rcodeMap.put("9997","系統服務到達上限。請稍後再試。");
        rcodeMap.put("9998","無法正確判斷電子錢包版本,請確認是否已經安裝新版電子錢包。");
        rcodeMap.put("9999","系統發生不明錯誤,若已啟動轉帳或繳稅交易,請洽財金公司詢問該筆交易狀況,以避免重覆扣帳。");

        // The card-network RC codes sit in the same map as the numeric codes, because message 41
        // looks up a code without knowing which family it belongs to.
        rcodeMap.put("RC01","請與發卡銀行聯絡");
        rcodeMap.put("RC05","發卡行驗證失敗");
        rcodeMap.put("RC06","發卡行拒絕");
        rcodeMap.put("RC12","交易資料有誤");
        rcodeMap.put("RC14","卡片資料有誤");
        rcodeMap.put("RC15","非電子化繳費平台參加發卡行名單，請使用其他信用卡。");
        rcodeMap.put("RC51","額度不足");
        rcodeMap.put("RC54","發卡行拒絕交易");
        rcodeMap.put("RC57","發卡行拒絕交易【資料有誤】");
        rcodeMap.put("RC91","請與發卡銀行聯絡");
        rcodeMap.put("RCN7","驗證碼有誤【VISA only】");

        // Some E-prefixed values are plain constant names rather than sentences. They are shown
        // unchanged as dialog titles.
        rcodeMap.put("E001","使用者不存在");
        rcodeMap.put("E002","使用者不存在或密碼驗證錯誤");
        rcodeMap.put("E003","請變更初始密碼");
        rcodeMap.put("E004","密碼已經超過使用期限，請變更密碼或沿用舊密碼。");
        rcodeMap.put("E005","此帳號已鎖定");
        rcodeMap.put("E006","群組無法刪除(尚有成員)");
        rcodeMap.put("E007","群組未建立");
        rcodeMap.put("E008","密碼強度不足");
        rcodeMap.put("E009","無法讀取輸入資料，請確認輸入內容");
        rcodeMap.put("E010","查無特店資料。請洽詢相關人員");
        rcodeMap.put("E011","特店狀態異常。請洽詢相關人員");
        rcodeMap.put("E012","該帳號已停用。請洽詢相關人員");
        rcodeMap.put("E013","密碼連續輸入累計錯誤次數達5次，已停用該帳號。");
        rcodeMap.put("E014","該群組尚未設定權限");
        rcodeMap.put("E015","該帳號已在線上，不得重複登入");
        rcodeMap.put("E016","資料重複");
        rcodeMap.put("E019","密碼不得與前三次密碼相同");
        rcodeMap.put("E020","新密碼不得與現在使用的舊密碼相同");
        rcodeMap.put("E021","首次登入不得延用舊密碼");
        rcodeMap.put("E022","找不到檔案下載資料夾");
        rcodeMap.put("E023","使用者代碼強度不足");
        rcodeMap.put("E024","資料已存在");
        rcodeMap.put("E025","新密碼不得與使用者代號相同");
        rcodeMap.put("E026","密碼不可為相同英數字、連續數字或連續字母");
        rcodeMap.put("E027","特店使用者已達上限");
        rcodeMap.put("E101","AP_DBANAME_NOT_CONFIG");
        rcodeMap.put("E102","AP_CITY_NOT_CONFIG");
        rcodeMap.put("E103","AP_UNSUPPORTED_CARD");
        rcodeMap.put("E104","AP_CREATE_MSG_FAIL");
        rcodeMap.put("E105","AP_PARSE_MSG_FAIL");
        rcodeMap.put("E106","AP_CVV2_ERROR");
        rcodeMap.put("E107","AP_DATA_NOT_FOUND");
        rcodeMap.put("E108","AP_DATA_EXISTS");
        rcodeMap.put("E201","通訊無法連接");
        rcodeMap.put("E202","通訊編碼錯誤");
        rcodeMap.put("E203","通訊逾時");
        rcodeMap.put("E299","通訊其它錯誤");
        rcodeMap.put("E997","上傳失敗");
        rcodeMap.put("E998","系統參數尚未設定");
        rcodeMap.put("E999","其他錯誤");
        // R-prefixed codes share the map and the lookup path with all the other families.
        rcodeMap.put("R101","資料有誤");
        rcodeMap.put("R105","MAC錯誤");
        rcodeMap.put("R111","非有效特店代號");
        rcodeMap.put("R112","非有效端末機代號");
        rcodeMap.put("R113","非有效交易類別");
        rcodeMap.put("R114","非有效交易金額");
        rcodeMap.put("R115","非有效付款期限");
        rcodeMap.put("R116","非有效請款時間");
        rcodeMap.put("R117","非有效卡片號碼");
        rcodeMap.put("R118","非有效卡片期限");
        rcodeMap.put("R119","非有效卡片檢核碼");
        rcodeMap.put("R204","找不到交易");
        rcodeMap.put("R205","找不到MSG");
        rcodeMap.put("R206","電文PARSE錯誤");
        rcodeMap.put("R207","未開放此類交易介面");
        rcodeMap.put("R210","已存在成功交易");
        rcodeMap.put("R211","不已存在符合交易");
        rcodeMap.put("R212","多重交易符合");
        rcodeMap.put("R214","結果頁網址過長");
        rcodeMap.put("R304","特店未啟用");
        rcodeMap.put("R305","特店基碼錯誤");
        rcodeMap.put("R321","交易逾時");
        rcodeMap.put("R322","交易錯誤");
        rcodeMap.put("R323","付款逾期");
        rcodeMap.put("R324","MESSAGE前後不符");
        rcodeMap.put("R325","卡片資料創建錯誤");
        rcodeMap.put("R326","電文回覆失敗");
        rcodeMap.put("R327","取消授權");
        rcodeMap.put("R328","結帳前10分鐘內不得取消");
        rcodeMap.put("R330","金額錯誤");
        rcodeMap.put("R331","退款金額超過授權金額");
        rcodeMap.put("R332","累積退款金額超過授權金額");
        rcodeMap.put("R333","卡號與原交易不符");
        rcodeMap.put("R334","已完成結帳不得取消");
        rcodeMap.put("R335","已完成請款不得重覆請款");
        rcodeMap.put("R401","批次IO錯誤");
        rcodeMap.put("R402","檔案格式錯誤");
        rcodeMap.put("R403","無效特店代號");
        rcodeMap.put("R404","無效金額");
        rcodeMap.put("R405","無效交易類別");
        rcodeMap.put("R406","無有效原始交易");
        rcodeMap.put("R407","無效狀態");
        rcodeMap.put("R408","交易已完成");
        rcodeMap.put("R409","檔案名稱重複");
        rcodeMap.put("R410","批次錯誤");
        rcodeMap.put("R466","系統錯誤");
        // The RS codes describe payment data that has expired or is still waiting. Message 41
        // still shows them in an error dialog, because every code other than 00 is routed there.
        rcodeMap.put("RS00","付款資料已逾時");
        rcodeMap.put("RS01","收到付款資料,待使用者輸入卡號並確認");
        rcodeMap.put("RS02","付款中,待發卡行回覆授權結果");

        // The F codes report a request field whose format was rejected.
        rcodeMap.put("F101","特店代號格式錯誤");
        rcodeMap.put("F102","端末代號格式錯誤");
        rcodeMap.put("F103","交易類別格式錯誤");
        rcodeMap.put("F104","訂單編號格式錯誤");
        rcodeMap.put("F105","訂單日期格式錯誤");
        rcodeMap.put("F106","訂單時間格式錯誤");
        rcodeMap.put("F107","退貨交易時間格式錯誤");
        rcodeMap.put("F108","交易金額格式錯誤");
        rcodeMap.put("F109","付款期限格式錯誤");
        rcodeMap.put("F110","信用卡號格式錯誤");
        rcodeMap.put("F111","授權碼格式錯誤");
        rcodeMap.put("F112","卡片有效期格式錯誤");
        rcodeMap.put("F113","卡片驗證碼格式錯誤");
        rcodeMap.put("F114","MAC格式錯誤");
    }

    /**
     * Message 0, removeEcpgCard and the payment dialog open this lazily from dbHelper. onDestroy
     * only drops the reference, so each of these paths opens it again when it finds null.
     */
    private SQLiteDatabase db;
    private DBHelper dbHelper;

    /**
     * These defaults hold only until onCreate runs. Bundle.getString returns null for a missing
     * key, so an argument bundle without hospital or action leaves these fields null, not at the
     * values shown here.
     */
    private String hospital = "quavivel";
    private String action = "bill";
    /**
     * idnumber is read only from the arguments. It is neither saved nor restored, so after the
     * fragment is recreated it stays null.
     */
    private String name, gender, idNo, hisNo, caseNo, section, arnFincl, admitDate, dischargeDate, idnumber, fiscid;
    /**
     * Like idnumber, strDate comes only from the arguments.
     */
    private String strDate;
    private String json;
    private String[] sects, sectNames, recptdetails;
    /**
     * amount starts as the argument value, but a fresh start recomputes it from json. bilType is
     * only carried through the state.
     */
    private int amount, bilType;
    private OAuthParcelable oauthParcelable;

    /**
     * All three are passed to readPaymentF in message 4 and used in the payment JSON. The card
     * holder dialog overwrites cardUserId before each request.
     */
    private String mPhoneNumber;
    private String cardUserId;
    private String mMAC;

    private WebAsyncExecutor webExecutor;
    /**
     * onCreate creates this handler on the main looper. Every message is therefore handled on the
     * UI thread, where the views may be changed, even when the dialog and listener code sends it.
     */
    private Handler handler;

    private FloatingActionButton buttonShowStoredCard;
    private Button buttonEcpgSubmit;
    private EditText editTextCardId, editTextCvv, editTextCardName;
    private CheckBox checkBoxSaveCard;

    /**
     * Both flags start false, so the first tap on an eye icon switches its field to plain text.
     */
    private boolean isCardIdVisible, isCVVVisible;
    private AutoCompleteTextView editTextExpiredMM, editTextExpiredYY;
    /**
     * The submit click shows this dialog. Messages 4 and 5 and the payment dialog's finally block
     * dismiss it, and each submit replaces it with a new one.
     */
    private AlertDialog progressBarDialog;

    /**
     * While this is true, the card holder is taken to be the patient and the card holder dialog
     * locks its ID field. Message 2 resets it to true.
     */
    private boolean isCheckedSamePatientId = true;

    /**
     * Created empty in onCreate. Messages 0 and 1 skip a card number already present, compared
     * ignoring case. The bottom sheet receives this same list object, not a copy.
     */
    private ArrayList<EcpgCardParcelable> ecpgCardParcelables;

    /**
     * Message 4 posts the payment request into this view, and the card holder dialog loads its
     * HTML reply into it.
     */
    private WebView webView;

    /**
     * Fills the fields from the saved state when the fragment is recreated, and otherwise from the
     * arguments. It then creates the executor, the card list and the handler, so all three exist
     * before onCreateView queues message 0.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the saved amount is used as it stands, and json is not parsed again.
        if(savedInstanceState != null) {
            hospital = savedInstanceState.getString("hospital");
            action = savedInstanceState.getString("action");
            name = savedInstanceState.getString("name");
            gender = savedInstanceState.getString("gender");
            idNo = savedInstanceState.getString("idNo");
            hisNo = savedInstanceState.getString("hisNo");
            caseNo = savedInstanceState.getString("caseNo");
            section = savedInstanceState.getString("section");
            arnFincl = savedInstanceState.getString("arnFincl");
            sects = savedInstanceState.getStringArray("sects");
            sectNames = savedInstanceState.getStringArray("sectNames");
            recptdetails = savedInstanceState.getStringArray("recptdetail");
            admitDate = savedInstanceState.getString("admitDate");
            dischargeDate = savedInstanceState.getString("dischargeDate");
            amount = savedInstanceState.getInt("amount");
            bilType = savedInstanceState.getInt("bilType");
            json = savedInstanceState.getString("json");
            fiscid = savedInstanceState.getString("fiscid");
            oauthParcelable = savedInstanceState.getParcelable("oauthParcelable");
            mPhoneNumber = savedInstanceState.getString("mPhoneNumber");
            cardUserId = savedInstanceState.getString("cardUserId");
            mMAC = savedInstanceState.getString("mMAC");
        } else {
            // getArguments must return a bundle on a fresh start, or the first getString call
            // fails.
            Bundle bundle = getArguments();
            hospital = bundle.getString("hospital");
            action = bundle.getString("action");
            name = bundle.getString("name");
            gender = bundle.getString("gender");
            idNo = bundle.getString("idNo");
            hisNo = bundle.getString("hisNo");
            caseNo = bundle.getString("caseNo");
            section = bundle.getString("section");
            arnFincl = bundle.getString("arnFincl");
            sects = bundle.getStringArray("sects");
            sectNames = bundle.getStringArray("sectNames");
            recptdetails = bundle.getStringArray("recptdetail");
            amount = bundle.getInt("amount");
            strDate = bundle.getString("strDate");
            json = bundle.getString("json");
            admitDate = bundle.getString("admitDate");
            dischargeDate = bundle.getString("dischargeDate");
            idnumber = bundle.getString("idnumber");
            bilType = bundle.getInt("bilType");
            fiscid = bundle.getString("fiscid");
            oauthParcelable = bundle.getParcelable("oauthParcelable");
            mPhoneNumber = bundle.getString("mPhoneNumber");
            cardUserId = bundle.getString("cardUserId");
            mMAC = bundle.getString("mMAC");

            // When json is present it overrides the amount argument. A null json keeps the
            // argument value.
            try {
                // An array is summed. For example [{"total_amount":100},{"total_amount":250},{}]
                // gives 350, because an element whose key is missing or null adds 0. amount is
                // reset to 0 first, so a JSONException partway through leaves the sum of the
                // elements read so far.
                if(json != null && json.startsWith("[")){
                    amount = 0;
                    JSONArray jsonArray = new JSONArray(json);
                    for(int i=0;i<jsonArray.length();i++){
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        amount += (jsonObject != null && !jsonObject.isNull("total_amount")?jsonObject.getInt("total_amount"):0);
                    }
                } else if(json != null){
                    // A single object gives its own total_amount, or 0 when that key is missing or
                    // null.
                    JSONObject jsonObject = new JSONObject(json);
                    amount = (!jsonObject.isNull("total_amount")?jsonObject.getInt("total_amount"):0);
                }
            } catch (JSONException jse) {
                // A parse error is only printed, and the fragment continues with whatever amount
                // it had reached.
                jse.printStackTrace();
            }

        }

        // When the second character of idNo is '1' or '2', it sets gender; any other character
        // keeps the gender that was passed in. idNo must be non-null and at least two characters
        // long, or this line throws.
        if(idNo.charAt(1) == '1'){
            gender = "男";
        } else if(idNo.charAt(1) == '2'){
            gender = "女";
        }

        // Each fragment instance gets one executor and one card list.
        webExecutor = new WebAsyncExecutor();
        ecpgCardParcelables = new ArrayList<>();
        // On a new instance dbHelper is always null here, so the helper always comes from
        // DBHelper.getInstance.
        if (dbHelper == null) {
            dbHelper = DBHelper.getInstance(getContext());
        }
        // The message codes are: 0 loads saved cards from the database, 1 adds one card to the
        // list, 2 clears the form, 3 shows the pay-limit dialog, 4 submits the payment into the
        // WebView, 5 shows an error dialog, and 41 or 44 show a reply-code dialog. sendMessage
        // only queues the message, so each case runs after the sending code has returned.
        handler = new AnonymousClass1(Looper.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {

                switch (msg.what) {
                    // This case runs after onCreateView has returned, so buttonShowStoredCard is
                    // already assigned when it is used. Rows arrive newest first and a card number
                    // already in the list is skipped. As a result the newest row wins for each
                    // number, and running message 0 again adds nothing.
                    case 0:
                        try {
                            if(dbHelper != null){
                                db = dbHelper.getWritableDatabase();
                                if(db != null && db.isOpen()){
                                    // Both filter values come from KeyHelper.encryptBase64, so the
                                    // query returns only rows whose memberId and idnumber columns
                                    // hold exactly that ciphertext.
                                    Cursor cursor = db.rawQuery("select _ID,cardName,cardNo,expiredMY,cvv,memberId,idnumber,currenttime,note from ecpgCard WHERE memberId = ? AND idnumber = ? ORDER BY _ID DESC",
                                            new String[]{KeyHelper.encryptBase64(getContext(),"".getBytes()), KeyHelper.encryptBase64(getContext(),"".getBytes())});
                                    if(cursor != null && cursor.getCount()>0){
                                        // Rewinds to before the first row, so the moveToNext loop
                                        // starts at row 0.
                                        cursor.moveToPosition(-1);
                                        while(cursor.moveToNext()) {
                                            try {
                                                // The card number is decrypted here only for the
                                                // duplicate check. It is decrypted again when the
                                                // new entry is filled.
                                                String cardNo = new String(KeyHelper.decryptBase64(getContext(),cursor.getString(2)));
                                                boolean isfound = false;
                                                for(EcpgCardParcelable ecpgCardParcelable1:ecpgCardParcelables){
                                                    if(cardNo.equalsIgnoreCase(ecpgCardParcelable1.getCardNo())) {
                                                        isfound = true;
                                                        break;
                                                    }
                                                }
                                                if(isfound) continue;

                                                EcpgCardParcelable ecpgCardParcelable = new EcpgCardParcelable();
                                                ecpgCardParcelable.setCardName(cursor.getString(1));
                                                ecpgCardParcelable.setCardNo(new String(KeyHelper.decryptBase64(getContext(),cursor.getString(2))));
                                                ecpgCardParcelable.setExpiredMY(new String(KeyHelper.decryptBase64(getContext(),cursor.getString(3))));
                                                ecpgCardParcelable.setCvv(new String(KeyHelper.decryptBase64(getContext(),cursor.getString(4))));
                                                // memberId and cardName are used as stored, while
                                                // the number, expiry, CVV and idnumber are
                                                // decrypted. currenttime holds a timestamp in
                                                // milliseconds.
                                                ecpgCardParcelable.setMemberId(cursor.getString(5));
                                                ecpgCardParcelable.setIdnumber(new String(KeyHelper.decryptBase64(getContext(),cursor.getString(6))));
                                                ecpgCardParcelable.setCurrenttime(new Date(cursor.getLong(7)));
                                                ecpgCardParcelable.setNote(cursor.getString(8));
                                                ecpgCardParcelables.add(ecpgCardParcelable);
                                            } catch (Exception e) {
                                                Log.e("FinanceHppPayAPIFragment", e.toString());
                                            }
                                        }
                                    }
                                }
                            }
                            // The stored-card button shows only when at least one card has loaded.
                            // Any other failure in this case is swallowed and leaves the button as
                            // it was.
                            buttonShowStoredCard.setVisibility(ecpgCardParcelables.size() > 0 ? View.VISIBLE : View.GONE);
                        } catch (Exception e) {
                        }
                        break;
                    // Adds the card sent by setEcpgCard unless its number matches an existing
                    // entry, ignoring case. This case does not change the stored-card button's
                    // visibility.
                    case 1:
                        try {
                            Bundle bundle = msg.getData();
                            EcpgCardParcelable ecpgCardParcelable = bundle.getParcelable("ecpgCard");
                            String cardNo = ecpgCardParcelable.getCardNo();
                            boolean isfound = false;
                            for(EcpgCardParcelable ecpgCardParcelable1:ecpgCardParcelables){
                                if(cardNo.equalsIgnoreCase(ecpgCardParcelable1.getCardNo())) {
                                    isfound = true;
                                    break;
                                }
                            }
                            if(!isfound) ecpgCardParcelables.add(ecpgCardParcelable);
                        } catch (Exception e) {

                        }
                        break;
                    // Resets the form for a new entry: it clears the fields, sets the holder flag
                    // back to true, recomputes the default name and unchecks the save box. When
                    // isSaved is true, the same bundle is passed to the parent fragment manager as
                    // the savedPatientData result.
                    case 2:
                        try {
                            Bundle bundle = msg.getData();
                            boolean isSaved = bundle.getBoolean("isSaved");
                            editTextCardId.getText().clear();;
                            editTextExpiredMM.getText().clear();
                            editTextExpiredYY.getText().clear();
                            editTextCardName.getText().clear();
                            editTextCvv.getText().clear();
                            isCheckedSamePatientId = true;
                            // The default name is a fixed prefix plus the list size plus one, so
                            // with two stored cards it ends in 3.
                            editTextCardName.setText("信用卡"+(ecpgCardParcelables.size()+1));
                            checkBoxSaveCard.setChecked(false);
                            if(isSaved) getParentFragmentManager().setFragmentResult("savedPatientData", bundle);
                        } catch (Exception e) {

                        }
                        break;
                    // The submit click sends this when the discharge date falls after the end of
                    // tomorrow. It re-enables the submit button before sending.
                    case 3:
                        try {
                            Bundle bundle = new Bundle();
                            bundle.putInt("type",RemoteApi.DIALOG_TYPE_PAY_LIMIT);
                            bundle.putString("title","");
                            bundle.putCharSequence("message","本院不接受繳交次日(含)以後的醫療費用，請撥打服務專線800-000-000，或於週一至週五上班時間內撥打便民服務專線(02)0000-0000進行繳款。");
                            RemoteApi.getInstance().showResultConfirmDialog(FinanceHppPayAPIFragment.this,bundle);
                        } catch (Exception e) {

                        }
                        break;
                    // This message arrives after the save question is answered, or straight from
                    // the submit click when the save box is already checked. The progress dialog
                    // is dismissed first, and then readPaymentF builds the request body from the
                    // form.
                    case 4:
                        try {
                            progressBarDialog.dismiss();
                            Bundle bundle = msg.getData();
                            boolean saved = bundle.getBoolean("saved");

                            // The expiry is passed as the month followed by the year, so 07 and 29
                            // give 0729; the submit click has already padded and trimmed both
                            // fields. The save question set checkBoxSaveCard before sending this
                            // message, so the box holds its answer.
                            String MAC = webExecutor.readPaymentF(getActivity(), cardUserId, idNo, mPhoneNumber, editTextExpiredMM.getText().toString()+editTextExpiredYY.getText().toString(), editTextCardId.getText().toString(), editTextCvv.getText().toString(), editTextCardName.getText().toString(),checkBoxSaveCard.isChecked(), fiscid, "3D_App", mMAC,"", "");

                            // A null result ends the attempt quietly: the button is enabled again
                            // and no dialog is shown.
                            if(MAC != null){
                                // The body is posted to this path on the formal host, or on
                                // PayAPIModule_URL in develop mode.
                                String url = LocalHostUtil.Formal_URL+"oauth/finance/apppayhpp/action";
                                if(LocalHostUtil.isDevelopMode){
                                    url = LocalHostUtil.PayAPIModule_URL+"oauth/finance/apppayhpp/action";
                                }
                                // WebView.postUrl sends the bytes as a form POST. getBytes uses
                                // the platform's default charset.
                                webView.postUrl(url,MAC.getBytes());
                            } else {
                                buttonEcpgSubmit.setClickable(true);
                                buttonEcpgSubmit.setEnabled(true);
                            }
                        } catch (Exception e) {
                            // Any failure logs the error, re-enables submit and reports the
                            // exception text through message 5.
                            Log.e("FinanceHppPayAPIFragment", e.toString());
                            buttonEcpgSubmit.setClickable(true);
                            buttonEcpgSubmit.setEnabled(true);
                            // The error is queued as a new message rather than shown inline, so
                            // its dialog appears after this case returns.
                            Message message1 = new Message();
                            message1.what = 5;
                            Bundle errorData = new Bundle();
                            errorData.putString("title", "行動繳費失敗");
                            errorData.putString("message", e.toString());
                            message1.setData(errorData);
                            handler.sendMessage(message1);
                        }
                        break;

                    // Shows a general error dialog built from the bundle's title and message, and
                    // also dismisses the progress dialog.
                    case 5:
                        try {
                            progressBarDialog.dismiss();
                            Bundle bundle = msg.getData();
                            String title = bundle.getString("title");
                            String message = bundle.getString("message");
                            Bundle bundle1 = new Bundle();
                            bundle1.putInt("type",RemoteApi.DIALOG_TYPE_OTHER);
                            bundle1.putString("title",title);
                            bundle1.putCharSequence("message",message);
                            RemoteApi.getInstance().showResultConfirmDialog(FinanceHppPayAPIFragment.this,bundle1);
                        } catch (Exception e) {

                        }
                        break;
                    // A title in the bundle takes priority. Otherwise the code is looked up in
                    // rcodeMap: code RC51 takes that entry's text, while an unknown or null code
                    // gives an empty title. The dialog body is always the msg string.
                    case 41:
                    case 44:
                        try {
                            Bundle bundle = msg.getData();
                            String title = bundle.containsKey("title") ? bundle.getString("title") : rcodeMap.get(bundle.getString("code"));
                            Bundle bundle1 = new Bundle();
                            bundle1.putInt("type",RemoteApi.DIALOG_TYPE_OTHER);
                            bundle1.putString("title",title != null ? title : "");
                            bundle1.putCharSequence("message",bundle.getString("msg"));
                            RemoteApi.getInstance().showResultConfirmDialog(FinanceHppPayAPIFragment.this,bundle1);
                        } catch (Exception e) {

                        }
                        break;
                }


            }
        };
    }

    /**
     * Builds the form, sets the hospital-specific notices, installs the digit filters and the eye
     * toggles, and queues message 0. It then wires the submit button and the WebView.
     * editTextCardName and checkBoxSaveCard are assigned near the end, and the handler reads them
     * only in later messages.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View View = inflater.inflate(R.layout.fragment_finance_hpppayapi, container, false);
        // hospital is compared ignoring case. A null hospital matches no branch and falls through
        // to the last one. The second and third branches set the same texts as the last branch.
        if("quavivel".equalsIgnoreCase(hospital)){
            ((TextView) View.findViewById(R.id.financeMainTextView1)).setText("※請注意：使用App繳費，本院不主動提供收據，如有需要：");
            ((TextView) View.findViewById(R.id.financeMainTextView2)).setText("(1)門診病人：可持繳費完成之QR Code於第三門診一樓自助繳費機換發。");
            ((TextView) View.findViewById(R.id.financeMainTextView3)).setText("(2)住院病人：於中正一樓住（出）院轉診服務中心抽號碼牌臨櫃排隊換發。");
            ((TextView) View.findViewById(R.id.financeMainTextView4)).setText("(3)信用卡資料僅保存於手機端。");
        } else if("tyvh".equalsIgnoreCase(hospital)){
            ((TextView) View.findViewById(R.id.financeMainTextView1)).setText("※請注意：使用App繳費，本院不主動提供收據，如有需要請洽櫃台。");
            ((TextView) View.findViewById(R.id.financeMainTextView2)).setText("※ 信用卡資料僅保存於手機端。");
            ((TextView) View.findViewById(R.id.financeMainTextView3)).setText("※ 本院不會主動致電，請小心防範詐騙。");
            ((TextView) View.findViewById(R.id.financeMainTextView4)).setText("");
        } else if("vhct".equalsIgnoreCase(hospital)){
            ((TextView) View.findViewById(R.id.financeMainTextView1)).setText("※請注意：使用App繳費，本院不主動提供收據，如有需要請洽櫃台。");
            ((TextView) View.findViewById(R.id.financeMainTextView2)).setText("※ 信用卡資料僅保存於手機端。");
            ((TextView) View.findViewById(R.id.financeMainTextView3)).setText("※ 本院不會主動致電，請小心防範詐騙。");
            ((TextView) View.findViewById(R.id.financeMainTextView4)).setText("");
        } else {
            ((TextView) View.findViewById(R.id.financeMainTextView1)).setText("※請注意：使用App繳費，本院不主動提供收據，如有需要請洽櫃台。");
            ((TextView) View.findViewById(R.id.financeMainTextView2)).setText("※ 信用卡資料僅保存於手機端。");
            ((TextView) View.findViewById(R.id.financeMainTextView3)).setText("※ 本院不會主動致電，請小心防範詐騙。");
            ((TextView) View.findViewById(R.id.financeMainTextView4)).setText("");
        }

        ((TextView) View.findViewById(R.id.textViewPayAmount)).setText(amount+"元");

        ((TextView) View.findViewById(R.id.textViewFiscid)).setText(fiscid);

        // Each field filter in this method works the same way. Only the first inserted character
        // is checked, and a non-digit drops the whole insertion. A digit is kept only while dend
        // is below the field's maxEms, which serves as a length cap: with maxEms 3, an insertion
        // ending at index 2 is kept and one ending at index 3 is dropped.
        editTextCardId = (EditText) View.findViewById(R.id.editTextCardId);
        editTextCardId.setFilters(new InputFilter[] {
                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        // start is below end only when text is being inserted. A deletion falls
                        // through to return null and passes unchanged.
                        if (start < end) {
                            char c = source.charAt(start);
                            if (!Character.isDigit(c)) {
                                // Reject if the character is not a numerical digit
                                return "";
                            } else {
                                // Accept a digit only while under the length limit
                                if(dend < editTextCardId.getMaxEms()){
                                    return source;
                                }
                                return "";
                            }
                        }
                        return null;
                    }
                }
        });
        // Flips isCardIdVisible. True shows the digits as plain text, false masks them, and the
        // icon image follows the flag.
        ImageView eyeimage = View.findViewById(R.id.eyeimage);
        eyeimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isCardIdVisible = !isCardIdVisible;

                if(isCardIdVisible){
                    editTextCardId.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    eyeimage.setImageResource(R.drawable.show_pwd_image);
                } else {
                    editTextCardId.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    eyeimage.setImageResource(R.drawable.hide_pwd_image);
                }
                // Puts the cursor back at the end of the text after the display mode changes.
                editTextCardId.setSelection(editTextCardId.getText().toString().length());
            }
        });
        // The same toggle for the CVV field, using its own flag.
        ImageView eyecvvimage = View.findViewById(R.id.eyecvvimage);
        eyecvvimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isCVVVisible = !isCVVVisible;

                if (isCVVVisible) {
                    editTextCvv.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    eyecvvimage.setImageResource(R.drawable.show_pwd_image);
                } else {
                    editTextCvv.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    eyecvvimage.setImageResource(R.drawable.hide_pwd_image);
                }
                editTextCvv.setSelection(editTextCvv.getText().toString().length());
            }
        });
        // The display width in pixels; each expiry dropdown is half of it.
        Point point = new Point();
        getActivity().getWindowManager().getDefaultDisplay().getSize(point);

        editTextExpiredMM = (AutoCompleteTextView) View.findViewById(R.id.editTextExpiredMM);
        editTextExpiredMM.setDropDownWidth(point.x / 2);
        // The months are offered as the two-digit strings 01 to 12. A typed month may still be a
        // single digit, and the submit click pads it.
        ArrayAdapter<String> adapterMM = new ArrayAdapter<String>(getContext(), R.layout.spinner_item, new String[]{"01","02","03","04","05","06","07","08","09","10","11","12"});
        editTextExpiredMM.setAdapter(adapterMM);
        editTextExpiredMM.setFilters(new InputFilter[] {
                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        if (start < end) {
                            char c = source.charAt(start);
                            if (!Character.isDigit(c)) {
                                // Reject if the character is not a numerical digit
                                return "";
                            } else {
                                // Accept a digit only while under the length limit
                                if(dend < editTextExpiredMM.getMaxEms()){
                                    return source;
                                }
                                return "";
                            }
                        }
                        return null;
                    }
                }
        });
        editTextExpiredYY = (AutoCompleteTextView) View.findViewById(R.id.editTextExpiredYY);
        editTextExpiredYY.setDropDownWidth(point.x / 2);
        // Ten year suggestions, starting at the current year in GMT+8. substring(2) keeps the last
        // two digits of each four-digit year.
        String[] yys = new String[10];
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        int yy = calendar.get(Calendar.YEAR);
        for(int i=0;i<yys.length;i++){
            yys[i] = String.valueOf(yy+i).substring(2);
        }
        ArrayAdapter<String> adapterYY = new ArrayAdapter<String>(getContext(), R.layout.spinner_item, yys);
        editTextExpiredYY.setAdapter(adapterYY);
        editTextExpiredYY.setFilters(new InputFilter[] {
                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        if (start < end) {
                            char c = source.charAt(start);
                            if (!Character.isDigit(c)) {
                                // Reject if the character is not a numerical digit
                                return "";
                            } else {
                                // Accept a digit only while under the length limit
                                if(dend < editTextExpiredYY.getMaxEms()){
                                    return source;
                                }
                                return "";
                            }
                        }
                        return null;
                    }
                }
        });
        // The CVV field gets the same digit and maxEms filter as the card number field.
        editTextCvv = (EditText) View.findViewById(R.id.editTextCvv);
        editTextCvv.setFilters(new InputFilter[] {
                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        if (start < end) {
                            char c = source.charAt(start);
                            if (!Character.isDigit(c)) {
                                // Reject if the character is not a numerical digit
                                return "";
                            } else {
                                // Accept a digit only while under the length limit
                                if(dend < editTextCvv.getMaxEms()){
                                    return source;
                                }
                                return "";
                            }
                        }
                        return null;
                    }
                }
        });

        // Queues the stored-card load. It runs once this method has returned, by which time the
        // button assigned below exists.
        Message msg = new Message();
        msg.what=0;
        LabelFormatUtils.putStringData("context", "", msg);
        handler.sendMessage(msg);

        // The bottom sheet receives the live list object in its arguments.
        buttonShowStoredCard = (FloatingActionButton) View.findViewById(R.id.buttonShowStoredCard);
        buttonShowStoredCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ModalBottomCardItemListDialogFragment modalBottomSheet = new ModalBottomCardItemListDialogFragment();
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("ecpgCardParcelables",ecpgCardParcelables);
                modalBottomSheet.setArguments(bundle);
                modalBottomSheet.show(getActivity().getSupportFragmentManager(), "dialogPayAPI");
            }
        });

        // On first creation message 0 has not run yet, so the list is still empty here. The button
        // therefore starts hidden, and message 0 reveals it.
        if(ecpgCardParcelables != null && ecpgCardParcelables.size() > 0) {
            buttonShowStoredCard.setVisibility(View.VISIBLE);
        } else {
            buttonShowStoredCard.setVisibility(View.GONE);
        }
        buttonEcpgSubmit = (Button) View.findViewById(R.id.buttonEcpgSubmit);
        buttonEcpgSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is silently ignored unless the card number has at least 16 characters,
                // the year at least 2, the month at least 1 and the CVV at least 3. The field
                // filters set the upper bounds.
                if ((editTextCardId.getText() == null || editTextCardId.getText().length() < 16) ||
                    (editTextExpiredYY.getText() == null || editTextExpiredYY.getText().length() < 2) ||
                    (editTextExpiredMM.getText() == null || editTextExpiredMM.getText().length() < 1) ||
                    (editTextCvv.getText() == null || editTextCvv.getText().length() < 3)
                ) {
                    return;
                }
                // The button stays disabled during the attempt. The pay-limit branch, a null or
                // failed readPaymentF in message 4, and the card holder dialog's finally block
                // re-enable it.
                v.setClickable(false);
                v.setEnabled(false);

                // A one-digit month such as 7 becomes 07.
                if (editTextExpiredMM.getText() != null && editTextExpiredMM.getText().length() == 1) {
                    editTextExpiredMM.setText("0" + editTextExpiredMM.getText());
                }
                // A year longer than two digits keeps only its last two, so four digits shrink to
                // the final pair.
                if (editTextExpiredYY.getText() != null && editTextExpiredYY.getText().length() > 2) {
                    editTextExpiredYY.setText(editTextExpiredYY.getText().subSequence(editTextExpiredYY.getText().length() - 2, editTextExpiredYY.getText().length()));
                }

                // dischargeDate is read as yyyy-MM-dd in GMT+8, which gives midnight at the start
                // of that day.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                Date  dischargeDate1;
                try {
                    dischargeDate1 = sdf.parse(dischargeDate);
                } catch (ParseException | NullPointerException e) { // outpatient bills have no discharge date
                    dischargeDate1 = new Date();
                }
                // Gives 23:59:59 tomorrow in GMT+8: the current time is set to 23:59:59, and then
                // one day is added.
                Calendar calendar1 = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
                calendar1.set(Calendar.HOUR_OF_DAY,23);
                calendar1.set(Calendar.MINUTE,59);
                calendar1.set(Calendar.SECOND,59);
                calendar1.add(Calendar.DAY_OF_YEAR, 1);

                // This applies only to hospital quavivel, and it refuses a discharge midnight that
                // falls after that moment. A discharge date of tomorrow gives midnight tomorrow,
                // which is not after 23:59:59 tomorrow, so payment goes ahead; the day after
                // tomorrow is refused. A missing or unparsable date uses the current time and
                // always passes.
                if(("quavivel".equalsIgnoreCase(hospital) && dischargeDate1.after(calendar1.getTime()))){
                    v.setClickable(true);
                    v.setEnabled(true);
                    Message msg = new Message();
                    msg.what=3;
                    Bundle bundle = new Bundle();
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                } else {
                    // The progress dialog is shown before the save question, so it stays visible
                    // while the user answers. Message 4 dismisses it.
                    ProgressBar progressBar = new ProgressBar(getContext());
                    progressBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
                    progressBarDialog = new AlertDialog.Builder(getContext()).setTitle("行動繳費處理中，請稍待...").setView(progressBar).show();
                    progressBarDialog.setCanceledOnTouchOutside(false);

                    // An unchecked save box brings up a question, and its answer sets the box
                    // before message 4 is sent. A checked box sends message 4 at once.
                    if(!checkBoxSaveCard.isChecked()){
                        AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                                .setTitle("提醒您")
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setMessage(R.string.title_paint_info_main_savecardhint)
                                .setPositiveButton("儲存", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        checkBoxSaveCard.setChecked(true);
                                        dialog.dismiss();
                                        Message msg = new Message();
                                        msg.what=4;
                                        Bundle bundle = new Bundle();
                                        bundle.putBoolean("saved",true);
                                        msg.setData(bundle);
                                        handler.sendMessage(msg);
                                    }
                                })
                                .setNegativeButton("不儲存", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        checkBoxSaveCard.setChecked(false);
                                        dialog.dismiss();
                                        Message msg = new Message();
                                        msg.what=4;
                                        Bundle bundle = new Bundle();
                                        bundle.putBoolean("saved",false);
                                        msg.setData(bundle);
                                        handler.sendMessage(msg);
                                    }
                                })
                                .create();
                        // Touches outside the question do not close it.
                        alertDialog.setCanceledOnTouchOutside(false);
                        alertDialog.show();
                    } else {
                        Message msg = new Message();
                        msg.what=4;
                        Bundle bundle = new Bundle();
                        // On this branch the box is checked, so saved is true.
                        bundle.putBoolean("saved",checkBoxSaveCard.isChecked());
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    }
                }
            }
        });

        AutofillManager autofillManager = View.getContext().getSystemService(AutofillManager.class);
        AutofillManager.AutofillCallback autofillcallback = new AutofillManager.AutofillCallback() {
            @Override
            public void onAutofillEvent(@NonNull View view, int event) {
                super.onAutofillEvent(view, event);
            }
        };
        autofillManager.registerCallback(autofillcallback);
        editTextCardName = (EditText) View.findViewById(R.id.editTextCardName);
        // The list may still be empty here, so the first default name normally ends in 1. Message
        // 2 recomputes the name later.
        editTextCardName.setText("信用卡"+(ecpgCardParcelables.size()+1));
        checkBoxSaveCard = (CheckBox) View.findViewById(R.id.checkBoxSaveCard);


        webView = (WebView) View.findViewById(R.id.webview3d);
        // The WebView is excluded from autofill, and its cache is cleared each time the view is
        // created.
        webView.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
        webView.clearCache(true);
        // Returning true stops the WebView from following any link or redirect that the page
        // starts. A URL that contains close anywhere finishes the host activity instead. Loads
        // started by postUrl or loadDataWithBaseURL do not pass through this method.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if(request.getUrl().toString().contains("close")){
                    getActivity().finish();
                }
                return true;
            }
        });
        WebSettings webSettings = webView.getSettings();
        // The pages receive a desktop browser user agent. JavaScript and DOM storage are turned on
        // so the loaded pages can run scripts and keep data in storage.
        webSettings.setUserAgentString("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/134.0.0.0 Safari/537.36");
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setDefaultTextEncodingName("utf-8");

        return View;
    }

    /**
     * Drops the database references without closing them. removeEcpgCard and the card holder
     * dialog fetch them again when they find null.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        db = null;
        dbHelper = null;
    }
    /**
     * Writes the same keys that onCreate restores, including recptdetail for recptdetails. strDate
     * and idnumber are not saved.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if(savedInstanceState != null) {
            savedInstanceState.putString("hospital",hospital);
            savedInstanceState.putString("action", action);
            savedInstanceState.putString("name",name);
            savedInstanceState.putString("gender",gender);
            savedInstanceState.putString("idNo",idNo);
            savedInstanceState.putString("hisNo",hisNo);
            savedInstanceState.putString("caseNo",caseNo);
            savedInstanceState.putString("section",section);
            savedInstanceState.putString("arnFincl",arnFincl);
            savedInstanceState.putStringArray("sects",sects);
            savedInstanceState.putStringArray("sectNames",sectNames);
            savedInstanceState.putStringArray("recptdetail",recptdetails);
            savedInstanceState.putString("admitDate",admitDate);
            savedInstanceState.putString("dischargeDate",dischargeDate);
            savedInstanceState.putInt("amount",amount);
            savedInstanceState.putInt("bilType",bilType);
            savedInstanceState.putString("json",json);
            savedInstanceState.putString("fiscid",fiscid);
            savedInstanceState.putParcelable("oauthParcelable",oauthParcelable);
            savedInstanceState.putString("mPhoneNumber",mPhoneNumber);
            savedInstanceState.putString("cardUserId",cardUserId);
            savedInstanceState.putString("mMAC", mMAC);
        }
    }
    /**
     * Deletes the stored row whose encrypted card number equals the encryption of the given card's
     * number, so the match depends on encryptBase64 giving the same text for the same input. It
     * then removes the matching list entry, updates the stored-card button and clears the form if
     * the form shows that card. A null card or an empty list does nothing.
     */
    public void removeEcpgCard(EcpgCardParcelable ecpgCardParcelable) {
        if(ecpgCardParcelable != null && ecpgCardParcelables.size()>0){
            if(dbHelper == null){
                dbHelper = DBHelper.getInstance(getContext());
            }
            if(db == null){
                db = dbHelper.getWritableDatabase();
            }
            String cardNo = KeyHelper.encryptBase64(getContext(),ecpgCardParcelable.getCardNo().getBytes());
            Cursor chk = db.rawQuery("select _ID,cardName,cardNo,expiredMY,cvv,memberId,idnumber,currenttime,note from ecpgCard WHERE 1=1 AND cardNo = ? ORDER BY _ID DESC",new String[]{cardNo});
            // The delete runs only when the query found a row.
            if(chk.getCount() != 0){
                db.execSQL(" DELETE FROM ecpgCard WHERE cardNo = ? ",new Object[]{cardNo});
            }
            chk.close();

            // Only the first entry whose number matches, ignoring case, is removed, and the loop
            // then stops.
            for(int i=0;i<ecpgCardParcelables.size();i++){
                if(ecpgCardParcelable.getCardNo().equalsIgnoreCase(ecpgCardParcelables.get(i).getCardNo())){
                    ecpgCardParcelables.remove(i);
                    break;
                }
            }

            // The list cannot be null here, because it was already used above. The button hides
            // only once the last card has been removed.
            if(ecpgCardParcelables != null && ecpgCardParcelables.size()<=0) {
                buttonShowStoredCard.setVisibility(View.GONE);
            } else {
                buttonShowStoredCard.setVisibility(View.VISIBLE);
            }
            // The form, including the name and the save box, is cleared only when its card number
            // equals the removed one, ignoring case.
            if(editTextCardId.getText().toString().equalsIgnoreCase(ecpgCardParcelable.getCardNo())){
                editTextCardName.setText("");
                editTextCardId.setText("");
                editTextExpiredMM.setText("");
                editTextExpiredYY.setText("");
                editTextCvv.setText("");

                checkBoxSaveCard.setChecked(false);
            }
        }
    }
    /**
     * Queues message 1 so the list changes on the main looper. A null card is ignored.
     */
    public void setEcpgCard(EcpgCardParcelable ecpgCardParcelable){
        if(ecpgCardParcelable != null){
            Message msg = new Message();
            msg.what=1;
            Bundle bundle = new Bundle();
            bundle.putParcelable("ecpgCard",ecpgCardParcelable);
            msg.setData(bundle);
            handler.sendMessage(msg);
        }

    }

    // Accessors for the handler's dialogs and listeners (AnonymousClass1 and the classes beside it).
    static HashMap<String,String> getRcodeMap() {
        // Returns the shared static map itself, so any change a caller makes is seen by every
        // instance.
        return rcodeMap;
    }
    static int getAmount(FinanceHppPayAPIFragment fragment) {
        // Each accessor reads or writes the live field at call time, so the nested classes always
        // see the fragment's current state.
        return fragment.amount;
    }
    static String getArnFincl(FinanceHppPayAPIFragment fragment) {
        return fragment.arnFincl;
    }
    static Button getButtonEcpgSubmit(FinanceHppPayAPIFragment fragment) {
        return fragment.buttonEcpgSubmit;
    }
    static FloatingActionButton getButtonShowStoredCard(FinanceHppPayAPIFragment fragment) {
        return fragment.buttonShowStoredCard;
    }
    static String getCardUserId(FinanceHppPayAPIFragment fragment) {
        return fragment.cardUserId;
    }
    static CheckBox getCheckBoxSaveCard(FinanceHppPayAPIFragment fragment) {
        return fragment.checkBoxSaveCard;
    }
    static SQLiteDatabase getDb(FinanceHppPayAPIFragment fragment) {
        return fragment.db;
    }
    static DBHelper getDbHelper(FinanceHppPayAPIFragment fragment) {
        return fragment.dbHelper;
    }
    static ArrayList<EcpgCardParcelable> getEcpgCardParcelables(FinanceHppPayAPIFragment fragment) {
        return fragment.ecpgCardParcelables;
    }
    static EditText getEditTextCardId(FinanceHppPayAPIFragment fragment) {
        return fragment.editTextCardId;
    }
    static EditText getEditTextCardName(FinanceHppPayAPIFragment fragment) {
        return fragment.editTextCardName;
    }
    static EditText getEditTextCvv(FinanceHppPayAPIFragment fragment) {
        return fragment.editTextCvv;
    }
    static AutoCompleteTextView getEditTextExpiredMM(FinanceHppPayAPIFragment fragment) {
        return fragment.editTextExpiredMM;
    }
    static AutoCompleteTextView getEditTextExpiredYY(FinanceHppPayAPIFragment fragment) {
        return fragment.editTextExpiredYY;
    }
    static String getFiscid(FinanceHppPayAPIFragment fragment) {
        return fragment.fiscid;
    }
    static Handler getHandler(FinanceHppPayAPIFragment fragment) {
        return fragment.handler;
    }
    static String getHospital(FinanceHppPayAPIFragment fragment) {
        return fragment.hospital;
    }
    static String getIdNo(FinanceHppPayAPIFragment fragment) {
        return fragment.idNo;
    }
    static String getMAC(FinanceHppPayAPIFragment fragment) {
        return fragment.mMAC;
    }
    static String getPhoneNumber(FinanceHppPayAPIFragment fragment) {
        return fragment.mPhoneNumber;
    }
    static AlertDialog getProgressBarDialog(FinanceHppPayAPIFragment fragment) {
        return fragment.progressBarDialog;
    }
    static WebAsyncExecutor getWebExecutor(FinanceHppPayAPIFragment fragment) {
        return fragment.webExecutor;
    }
    static WebView getWebView(FinanceHppPayAPIFragment fragment) {
        return fragment.webView;
    }
    static boolean isCheckedSamePatientId(FinanceHppPayAPIFragment fragment) {
        return fragment.isCheckedSamePatientId;
    }
    /**
     * Changing cardUserId also changes what the saved state and message 4's readPaymentF call
     * receive.
     */
    static void setCardUserId(FinanceHppPayAPIFragment fragment, String value) {
        fragment.cardUserId = value;
    }
    static void setCheckedSamePatientId(FinanceHppPayAPIFragment fragment, boolean value) {
        fragment.isCheckedSamePatientId = value;
    }
    static void setDb(FinanceHppPayAPIFragment fragment, SQLiteDatabase value) {
        fragment.db = value;
    }
    static void setDbHelper(FinanceHppPayAPIFragment fragment, DBHelper value) {
        fragment.dbHelper = value;
    }
    /** The card holder's ID is refused unless it is a valid ID or resident certificate number. */
    boolean notValidID(String id) {
        // The dialog passes the text upper-cased, so lower-case letters are checked as capitals.
        return !Check.isValidIDorRCNumber(id);
    }

    /**
     * The handler of this screen; the dialogs and listeners its messages start reach the fragment
     * through it.
     */
    class AnonymousClass1 extends Handler {
        /**
         * Holds the fragment, so the nested listener classes reach its fields through
         * outer.fragment.
         */
        final FinanceHppPayAPIFragment fragment = FinanceHppPayAPIFragment.this;

        AnonymousClass1(Looper looper) {
            // Binds the handler to the looper it is given; onCreate passes the main looper.
            super(looper);
        }

        /**
         * Receives the SNTP time, then builds and shows the card holder ID dialog. That dialog's
         * confirm button sends the payment JSON to tcbWebAPIHost and brings the stored-card table
         * in line with the save box.
         */
        class AnonymousClass3 implements SNTPClient.Listener {
            final String tcbWebAPIHost;
            final SimpleDateFormat ezTimeFormat;
            /**
             * now is the Date passed in. onTimeResponse overwrites it in place when the time
             * lookup succeeds.
             */
            final Date now;
            final AnonymousClass1 outer;

            /**
             * Only stores references; nothing runs until onTimeResponse is called.
             */
            public AnonymousClass3(final AnonymousClass1 fragment$1, final Date now, final SimpleDateFormat ezTimeFormat, final String tcbWebAPIHost) {
                this.outer = fragment$1;
                this.now = now;
                this.ezTimeFormat = ezTimeFormat;
                this.tcbWebAPIHost = tcbWebAPIHost;
            }

            @Override
            public void onTimeResponse(final String s, final Date time, final Exception ex) {
                // A failed lookup, meaning an exception or a null time, keeps the Date given to
                // the constructor.
                if (ex == null && time != null) {
                    this.now.setTime(time.getTime());
                }
                // Inflated without a parent view; the AlertDialog built below hosts it through
                // setView.
                final View dialogView = this.outer.fragment.getLayoutInflater().inflate(R.layout.dialog_finance_card, (ViewGroup) null);
                final EditText editText = (EditText) dialogView.findViewById(R.id.cardUserIdEditText);
                // The ECPG box is forced off and disabled, so this dialog never lets it be chosen.
                final CheckBox checkBoxEcpg = (CheckBox) dialogView.findViewById(R.id.checkBoxECPG);
                checkBoxEcpg.setChecked(false);
                checkBoxEcpg.setEnabled(false);
                // The holder box starts checked before its listener is attached below, so this
                // first check is not validated.
                final CheckBox checkBoxCardUserId = (CheckBox) dialogView.findViewById(R.id.checkBox);
                checkBoxCardUserId.setChecked(true);
                // The ID field can be edited only when the holder is not assumed to be the
                // patient. With the default true, it stays locked to the prefilled cardUserId.
                editText.setEnabled(!FinanceHppPayAPIFragment.isCheckedSamePatientId(this.outer.fragment));
                editText.setText((CharSequence) FinanceHppPayAPIFragment.getCardUserId(this.outer.fragment));
                // The length is capped at 16 first. The second filter then rejects the whole
                // insertion if any character is not a letter or digit, so pasting A123-456 inserts
                // nothing.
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
                // When the field loses focus, the ID is checked for emptiness, then for a length
                // of at least 10, then by notValidID on the upper-cased text. The first failure
                // sets an error on the field and unchecks the holder box; for example a123 fails
                // the length check.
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
                // Checking the box runs the same three checks and undoes the check on failure.
                // That setChecked(false) call re-enters this listener with checked false, which
                // does nothing. Unchecking the box is not validated.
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
                // The title, message and button labels are fixed escaped strings. The positive
                // button runs the payment, and the negative button only closes the dialog.
                final Dialog dialog = new AlertDialog.Builder(this.outer.fragment.getContext()).setTitle((CharSequence)"\u8acb\u6ce8\u610f\uff01").setMessage((CharSequence)"\u4fe1\u7528\u5361\u7e73\u4ed8\u91ab\u7642\u8cbb\u7528\u4e0d\u9650\u672c\u4eba\u8cbb\u7528\uff0c\u4f46\u5fc5\u9700\u63d0\u4f9b\u4fe1\u7528\u5361\u8eab\u5206\u8b49\u865f\uff01").setIcon(android.R.drawable.ic_dialog_alert).setView(dialogView).setPositiveButton((CharSequence)"\u78ba\u5b9a\u7e73\u8cbb", (DialogInterface.OnClickListener)new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialogInterface, final int which) {
                        // The dialog is closed before the request, so it is gone even when the
                        // request fails.
                        dialogInterface.dismiss();
                        final JSONObject json = new JSONObject();
                        try {
                            try {
                                ezTimeFormat.format(now);
                                // idNo, fiscid and amount are taken from the fragment as they are
                                // at this moment.
                                json.put("idNo", (Object)FinanceHppPayAPIFragment.getIdNo(outer.fragment));
                                json.put("fiscid", (Object)FinanceHppPayAPIFragment.getFiscid(outer.fragment));
                                json.put("amount", (Object)FinanceHppPayAPIFragment.getAmount(outer.fragment));
                                // expiry as YYMM for the payment request
                                final StringBuffer expiredYM = new StringBuffer();
                                // The year comes first: the last two characters of a longer year,
                                // then the month padded to two digits, so a month of 7 and a year
                                // of 29 give 2907.
                                expiredYM.append((FinanceHppPayAPIFragment.getEditTextExpiredYY(outer.fragment).getText() != null && FinanceHppPayAPIFragment.getEditTextExpiredYY(outer.fragment).getText().length() > 2) ? FinanceHppPayAPIFragment.getEditTextExpiredYY(outer.fragment).getText().subSequence(FinanceHppPayAPIFragment.getEditTextExpiredYY(outer.fragment).getText().length() - 2, FinanceHppPayAPIFragment.getEditTextExpiredYY(outer.fragment).getText().length()) : FinanceHppPayAPIFragment.getEditTextExpiredYY(outer.fragment).getText()).append((FinanceHppPayAPIFragment.getEditTextExpiredMM(outer.fragment).getText() != null && FinanceHppPayAPIFragment.getEditTextExpiredMM(outer.fragment).getText().length() == 1) ? ("0" + FinanceHppPayAPIFragment.getEditTextExpiredMM(outer.fragment).getText()) : FinanceHppPayAPIFragment.getEditTextExpiredMM(outer.fragment).getText());
                                // expiry as MMYY for the stored card
                                final StringBuffer expiredMY = new StringBuffer();
                                // The month comes first here for the stored row, so the same input
                                // gives 0729.
                                expiredMY.append((FinanceHppPayAPIFragment.getEditTextExpiredMM(outer.fragment).getText() != null && FinanceHppPayAPIFragment.getEditTextExpiredMM(outer.fragment).getText().length() == 1) ? ("0" + FinanceHppPayAPIFragment.getEditTextExpiredMM(outer.fragment).getText()) : FinanceHppPayAPIFragment.getEditTextExpiredMM(outer.fragment).getText());
                                expiredMY.append((FinanceHppPayAPIFragment.getEditTextExpiredYY(outer.fragment).getText() != null && FinanceHppPayAPIFragment.getEditTextExpiredYY(outer.fragment).getText().length() > 2) ? FinanceHppPayAPIFragment.getEditTextExpiredYY(outer.fragment).getText().subSequence(FinanceHppPayAPIFragment.getEditTextExpiredYY(outer.fragment).getText().length() - 2, FinanceHppPayAPIFragment.getEditTextExpiredYY(outer.fragment).getText().length()) : FinanceHppPayAPIFragment.getEditTextExpiredYY(outer.fragment).getText());
                                // This client always sends Android as phonetype.
                                json.put("hospital", (Object)FinanceHppPayAPIFragment.getHospital(outer.fragment));
                                json.put("phonetype", (Object)"Android");
                                String phoneNumber;
                                // A phone number that is present is URL-encoded as UTF-8. A null
                                // or empty number sends an empty string.
                                if (FinanceHppPayAPIFragment.getPhoneNumber(outer.fragment) != null && FinanceHppPayAPIFragment.getPhoneNumber(outer.fragment).length() > 0) {
                                    phoneNumber = URLEncoder.encode(FinanceHppPayAPIFragment.getPhoneNumber(outer.fragment), "UTF-8");
                                }
                                else {
                                    phoneNumber = "";
                                }
                                json.put("phonenum", (Object)phoneNumber);
                                // The holder ID typed in the dialog is stored before the epgw text
                                // is built, because the next line reads it back from the fragment.
                                FinanceHppPayAPIFragment.setCardUserId(outer.fragment, editText.getText().toString());
                                // epgw is the result of MD5.encrypt over a fixed string, mMAC and
                                // a hand-built JSON text holding idNo, the holder ID, the card
                                // number, expiredYM and the CVV. The card data goes into json only
                                // inside this value, not as separate fields.
                                json.put("epgw", (Object)MD5.encrypt("m0.hospital.example", FinanceHppPayAPIFragment.getMAC(outer.fragment), "{\"idNo\":\"" + FinanceHppPayAPIFragment.getIdNo(outer.fragment) + "\",\"carduseridNo\":\"" + FinanceHppPayAPIFragment.getCardUserId(outer.fragment) + "\",\"cardNo\":\"" + FinanceHppPayAPIFragment.getEditTextCardId(outer.fragment).getText() + "\",\"expiredYM\":\"" + expiredYM + "\",\"cvv\":\"" + FinanceHppPayAPIFragment.getEditTextCvv(outer.fragment).getText().toString() + "\"}"));
                                // Sends the JSON text to tcbWebAPIHost through the executor; the
                                // call returns the reply text, which the code below inspects.
                                final String response = FinanceHppPayAPIFragment.getWebExecutor(outer.fragment).json(tcbWebAPIHost, json.toString());
                                // code stays null when the reply has no CODE, and the check below
                                // treats that as a failure.
                                String code = null;
                                String msg = "";
                                // a JSON answer means the payment was refused
                                if (response != null && response.startsWith("{")) {
                                    try {
                                        // CODE and MSG are read only when CODE exists, and the
                                        // reply is parsed again for each field.
                                        if (JsonTextParser.parse(response).getAsJsonObject().get("CODE") != null) {
                                            code = JsonTextParser.parse(response).getAsJsonObject().get("CODE").getAsString();
                                            msg = JsonTextParser.parse(response).getAsJsonObject().get("MSG").getAsString();
                                        }
                                    }
                                    catch (JsonParseException parseException) {
                                        // A reply that starts with { but is not valid JSON reports
                                        // message 44. code is still null afterwards, so message 41
                                        // is queued as well and two dialogs follow.
                                        final Message message = new Message();
                                        message.what = 44;
                                        message.arg1 = 44;
                                        final Bundle data = new Bundle();
                                        data.putString("title", "\u884c\u52d5\u7e73\u8cbb\u932f\u8aa4\uff1a\u683c\u5f0f\u932f\u8aa4");
                                        data.putString("msg", "\u7e73\u8cbb\u932f\u8aa4\uff1a" + parseException.getMessage());
                                        message.setData(data);
                                        FinanceHppPayAPIFragment.getHandler(outer.fragment).sendMessage(message);
                                    }
                                    // Any code other than 00, compared ignoring case and including
                                    // null, sends message 41 with that code, so the dialog title
                                    // comes from rcodeMap.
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
                                    // A JSON reply ends the flow here even when its code is 00.
                                    // The finally block still re-enables submit and dismisses the
                                    // progress dialog.
                                    return;
                                }
                                // A reply that does not start with { is loaded as an HTML page in
                                // UTF-8 and the WebView is made visible.
                                FinanceHppPayAPIFragment.getWebView(outer.fragment).loadDataWithBaseURL("", response, "text/html", "utf-8", (String)null);
                                FinanceHppPayAPIFragment.getWebView(outer.fragment).setVisibility(View.VISIBLE);
                                // Restores the database references if onDestroy cleared them.
                                if (FinanceHppPayAPIFragment.getDbHelper(outer.fragment) == null) {
                                    FinanceHppPayAPIFragment.setDbHelper(outer.fragment, DBHelper.getInstance(outer.fragment.getContext()));
                                }
                                if (FinanceHppPayAPIFragment.getDb(outer.fragment) == null) {
                                    FinanceHppPayAPIFragment.setDb(outer.fragment, FinanceHppPayAPIFragment.getDbHelper(outer.fragment).getWritableDatabase());
                                }
                                // The encrypted card number serves as the row key, so the lookup
                                // finds a row only when encryptBase64 repeats its output for the
                                // same number.
                                final String encryptedCardNo = KeyHelper.encryptBase64(outer.fragment.getContext(), FinanceHppPayAPIFragment.getEditTextCardId(outer.fragment).getText().toString().getBytes());
                                final Cursor cursor = FinanceHppPayAPIFragment.getDb(outer.fragment).rawQuery("select _ID,cardName,cardNo,expiredMY,cvv,memberId,idnumber,currenttime,note from ecpgCard WHERE 1=1 AND cardNo = '" + encryptedCardNo + "' ORDER BY _ID DESC", (String[])null);
                                // With no stored row, a new row is inserted only when the save box
                                // is checked; otherwise nothing is stored.
                                if (cursor.getCount() == 0) {
                                    if (FinanceHppPayAPIFragment.getCheckBoxSaveCard(outer.fragment).isChecked()) {
                                        final ContentValues contentValues = new ContentValues();
                                        // The expiry is stored encrypted in month-then-year order
                                        // and currenttime as epoch milliseconds, which is the form
                                        // message 0 reads back.
                                        contentValues.put("cardName", FinanceHppPayAPIFragment.getEditTextCardName(outer.fragment).getText().toString());
                                        contentValues.put("cardNo", encryptedCardNo);
                                        contentValues.put("expiredMY", KeyHelper.encryptBase64(outer.fragment.getContext(), expiredMY.toString().getBytes()));
                                        contentValues.put("cvv", KeyHelper.encryptBase64(outer.fragment.getContext(), "".getBytes()));
                                        contentValues.put("memberId", KeyHelper.encryptBase64(outer.fragment.getContext(), "".getBytes()));
                                        contentValues.put("idnumber", KeyHelper.encryptBase64(outer.fragment.getContext(), "".getBytes()));
                                        contentValues.put("currenttime", (Long)new Date().getTime());
                                        contentValues.put("note", "");
                                        // SQLiteDatabase.insert returns the new row ID, or -1 on
                                        // failure, and that value becomes the entry's ecpgId.
                                        final long rowId = FinanceHppPayAPIFragment.getDb(outer.fragment).insert("ecpgCard", (String)null, contentValues);
                                        // The entry keeps the plain card number and expiry, so the
                                        // list and its duplicate checks compare readable numbers.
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
                                        // A card was just added to the list, so this branch always
                                        // shows the button.
                                        if (FinanceHppPayAPIFragment.getEcpgCardParcelables(outer.fragment) != null && FinanceHppPayAPIFragment.getEcpgCardParcelables(outer.fragment).size() > 0) {
                                            FinanceHppPayAPIFragment.getButtonShowStoredCard(outer.fragment).setVisibility(View.VISIBLE);
                                        }
                                        else {
                                            FinanceHppPayAPIFragment.getButtonShowStoredCard(outer.fragment).setVisibility(View.GONE);
                                        }
                                    }
                                }
                                else if (FinanceHppPayAPIFragment.getCheckBoxSaveCard(outer.fragment).isChecked()) {
                                    FinanceHppPayAPIFragment.getDb(outer.fragment).execSQL(" UPDATE ecpgCard SET cardName = ?, expiredMY = ?, cvv = ?, currenttime = ? WHERE cardNo = ? ", new Object[] { FinanceHppPayAPIFragment.getEditTextCardName(outer.fragment).getText().toString(), KeyHelper.encryptBase64(outer.fragment.getContext(), expiredMY.toString().getBytes()), KeyHelper.encryptBase64(outer.fragment.getContext(), "".getBytes()), new Date().getTime(), encryptedCardNo });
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
                            // Runs on every path through the confirm button, so submit becomes
                            // usable again and the progress dialog is dismissed.
                            FinanceHppPayAPIFragment.getButtonEcpgSubmit(outer.fragment).setClickable(true);
                            FinanceHppPayAPIFragment.getButtonEcpgSubmit(outer.fragment).setEnabled(true);
                            if (FinanceHppPayAPIFragment.getProgressBarDialog(outer.fragment) != null) {
                                FinanceHppPayAPIFragment.getProgressBarDialog(outer.fragment).dismiss();
                            }
                        }
                    }
                }).setNegativeButton((CharSequence)"\u653e\u68c4\u7e73\u8cbb", (DialogInterface.OnClickListener)new DialogInterface.OnClickListener() {
                    // Declining only closes this dialog; the submit button and the progress dialog
                    // are not touched here.
                    @Override
                    public void onClick(final DialogInterface dialogInterface, final int which) {
                        dialogInterface.dismiss();
                    }
                }).create();
                // Touches outside the dialog do not close it.
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        }
    }
}
