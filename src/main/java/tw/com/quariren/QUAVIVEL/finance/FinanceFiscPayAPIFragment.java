/*
 * Collects card details for one bill payment and sends them to a remote payment gateway, then
 * shows the gateway's HTML reply in an embedded WebView. A main-looper Handler carries every step:
 * message 0 loads stored cards, 1 fills the form from a chosen card, 3 warns about early payment,
 * and 4, 6, 41 and 44 go to a helper object. Message 4 asks a time server. The listener on that
 * reply fetches a key version, and the callback on that reply builds, encrypts and signs the order
 * and posts it. Card rows live encrypted in the local ecpgCard table and are mirrored in an
 * in-memory list.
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
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import gov.quavivel.util.KeyHelper;
import gov.quavivel.util.MD5;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.quariren.QUAVIVEL.R;
import tw.com.quariren.QUAVIVEL.dao.DBHelper;
import tw.com.quariren.QUAVIVEL.oauth.OAuthParcelable;
import tw.com.quariren.QUAVIVEL.om.EcpgCardParcelable;
import tw.com.quariren.QUAVIVEL.rx.service.SNTPClient;
import tw.com.quariren.QUAVIVEL.rx.service.WebAsyncExecutor;

import unnamed.ErrorLogger;

/**
 * Credit card payment screen for FISC bills; stored cards are kept in the local ecpgCard table.
 */
public class FinanceFiscPayAPIFragment extends Fragment {

    /**
     * Response code to Chinese user message, filled once in the static block below. Keys are
     * four-character codes, numeric or with letter prefixes such as RC, E, R, RS and F.
     * HashMap.get returns null for a code not listed here, so callers must handle a missing
     * message.
     */
    static final HashMap<String, String> rcodeMap;
    /**
     * Runs once when the class is first loaded, before any instance exists.
     */
    static
    {
        rcodeMap =  new HashMap<>();
        rcodeMap.put("0000", "成功。");
        rcodeMap.put("0012", "系統忙線中。");
        rcodeMap.put("0013", "交易逾時。");
        rcodeMap.put("0018", "驗證碼錯誤。");
        rcodeMap.put("0019", "特店代號不存在。");
        rcodeMap.put("0020", "端末代號不存在。");
        rcodeMap.put("0021", "系統暫停服務。");
        rcodeMap.put("0022", "使用者未依指定時間內送出交易。");
        rcodeMap.put("0023", "退款(貨)金額超出原購物金額。");
        rcodeMap.put("0024", "發卡行拒絕交易。");
        rcodeMap.put("0025", "驗證參數未進行初始化設定，或尚未執行更換驗證參數交易。");
        rcodeMap.put("0026", "驗證參數效期超出設定，請執行更換驗證參數交易。");
        rcodeMap.put("0027", "原交易授權失敗。");
        rcodeMap.put("0028", "該筆退款(貨)交易超出退款(貨)期限。");
        rcodeMap.put("0029", "(原)交易處理中。");
        rcodeMap.put("0030", "總手續費大於清算金額。");
        rcodeMap.put("0031", "清算金額*清算匯率不等於交易金額。");
        rcodeMap.put("0041", "未設定機關臨櫃繳款資訊。");
        rcodeMap.put("0042", "機關臨櫃繳款資訊比對異常。");
        rcodeMap.put("0071", "收單行系統傳送的回應訊息驗證碼錯誤。");
        rcodeMap.put("0081", "無相對應的原始交易資料。");
        rcodeMap.put("0082", "此(購物/退貨)訂單交易無法重覆授權。");
        rcodeMap.put("0083", "此訂單交易已取消。");
        rcodeMap.put("0087", "不支援此交易類型。");
        rcodeMap.put("0088", "解密失敗。");
        rcodeMap.put("0089", "驗證失敗。");
        rcodeMap.put("0096", "此類費用的交易REQ必帶FIELD_48.tag25欄位。");
        rcodeMap.put("0097", "網路商店訂單之付款交易檢核錯誤。");
        rcodeMap.put("0098", "交易狀態未明。");
        rcodeMap.put("0099", "不明原因異常。");
        rcodeMap.put("0101", "訊息格式或內容編輯錯誤。");
        rcodeMap.put("0102", "訊息回應代碼錯誤。");
        rcodeMap.put("0104", "訊息發生一般檢核類錯誤。");
        rcodeMap.put("0108", "清算日期錯誤。");
        rcodeMap.put("0201", "發信單位未參加本項跨行業務或系統暫時無法運作。");
        rcodeMap.put("0202", "發信單位本項跨行業務停止或暫停營業。");
        rcodeMap.put("0203", "發信單位未在跨行作業運作狀態。");
        rcodeMap.put("0204", "收信單位未參加本項跨行業務或系統暫時無法運作。");
        rcodeMap.put("0205", "收信單位本項跨行業務停止或暫停營業。");
        rcodeMap.put("0206", "收信單位未在跨行作業運作狀態。");
        rcodeMap.put("0207", "收信單位今日不營業。");
        rcodeMap.put("0301", "押碼基碼不同步。");
        rcodeMap.put("0302", "訊息押碼錯誤。");
        rcodeMap.put("0304", "亂碼化設備故障。");
        rcodeMap.put("0401", "訊息之 MAPPING 欄位資料與原交易相關訊息之欄位資料不相符。");
        rcodeMap.put("0601", "逾時交易取消。");
        rcodeMap.put("0602", "逾時交易取消。");
        rcodeMap.put("0701", "財金本項跨行業務暫停或停止營業。");
        rcodeMap.put("0702", "財金主機未在跨行作業運作狀態。");
        rcodeMap.put("0703", "財金跨行業務系統錯誤。");
        rcodeMap.put("0801", "檔案故障。");
        rcodeMap.put("1001", "無效之訊息類別代碼或交易類別代碼。");
        rcodeMap.put("1002", "跨行交易序號重覆或繳費單位交易序號重覆。");
        rcodeMap.put("1003", "特店不支援此數位券。");
        rcodeMap.put("1004", "訊息內之跨行交易序號或繳費單位交易序號錯誤。");
        rcodeMap.put("1023", "特店不支援該卡別交易。");
        rcodeMap.put("2999", "其他類檢核錯誤。");
        rcodeMap.put("4201", "轉帳金額超過限額。");
        rcodeMap.put("4202", "轉帳累計金額超過限額。");
        rcodeMap.put("4203", "交易金額錯誤。");
        rcodeMap.put("4204", "金額超過繳納限額。");
        rcodeMap.put("4205", "感應式交易金額超過累計限額。");
        rcodeMap.put("4401", "帳號失效。");
        rcodeMap.put("4405", "帳號尚未生效。");
        rcodeMap.put("4406", "帳號已掛失。");
        rcodeMap.put("4414", "卡號有誤（IC交易用）。");
        rcodeMap.put("4501", "申請帳戶為問題帳戶。");
        rcodeMap.put("4505", "餘額不足。");
        rcodeMap.put("4507", "轉入帳戶或特店錯誤。");
        rcodeMap.put("4508", "非約定轉入帳號。");
        rcodeMap.put("4512", "存款單位應向聯徵中心查驗帳戶使用者之P33資訊。");
        rcodeMap.put("4513", "依存款單位向聯徵中心查驗帳戶使用者P33之結果，存款單位拒絕該筆交易。");
        rcodeMap.put("4514", "因聯徵中心系統維護中，存款單位暫無法取得查驗結果。");
        rcodeMap.put("4515", "帳戶/卡片為第一次進行電子支付交易，應進行身分確認。");
        rcodeMap.put("4516", "身分確認未成功，拒絕交易。");
        rcodeMap.put("4518", "不支援此類型交易(購物交易為發卡電支機構不支援客戶使用信用卡，核驗交易為存款單位尚未參加該核驗用途)。");
        rcodeMap.put("4601", "轉帳累計次數操超過限制。");
        rcodeMap.put("4602", "感應式交易次數超過累計限制次數。");
        rcodeMap.put("4701", "無此交易。");
        rcodeMap.put("4703", "利用檢查碼檢核輸入資料有誤。");
        rcodeMap.put("4801", "繳款（稅）類別有誤；未經註冊之繳費交易。");
        rcodeMap.put("4802", "銷帳編號檢查碼有誤。");
        rcodeMap.put("4803", "繳款（稅）金額有誤。");
        rcodeMap.put("4804", "繳款（稅）期限有誤；逾期／未到。");
        rcodeMap.put("4805", "事業機構代號有誤。");
        rcodeMap.put("4806", "身份證營利事業統一編號/營利事業營利事業統一編號與存款帳號之身份證營利事業統一編號/營利事業營利事業統一編號不相同。");
        rcodeMap.put("4807", "入帳單位有誤。");
        rcodeMap.put("4808", "無此帳戶（依據委託單位、繳費類別及費用代號）。");
        rcodeMap.put("4809", "帳單重複繳納。");
        rcodeMap.put("5004", "中文欄位或變動長度欄位長度錯誤（IC交易用）。");
        rcodeMap.put("6101", "跨行可用餘額小於零，不得交易。");
        rcodeMap.put("7718", "特店不支援該電支機構連線交易。");
        rcodeMap.put("7742", "交易超過商店日限次。");
        rcodeMap.put("7743", "交易超過商店日限額。");
        rcodeMap.put("7745", "交易超過商店月限額。");
        rcodeMap.put("8037", "購貨日期錯誤。");
        rcodeMap.put("8101", "交易IC金融卡交易驗證碼檢核錯誤（IC交易用）。");
        rcodeMap.put("8104", "IC金融卡交易序號重覆（IC交易用）。");
        rcodeMap.put("8108", "IC卡片序號錯誤，回發卡單位處理（IC交易用）。");
        rcodeMap.put("8115", "IC卡備註欄位檢核有誤（IC交易用）。");
        rcodeMap.put("8116", "原交易已沖正(Original transaction has been cancelled)。");
        rcodeMap.put("8117", "交易狀態錯誤(Invalid Transaction Status)。");
        rcodeMap.put("8118", "超出沖正允許期間(The transaction is not canceled within the time limit)。");
        rcodeMap.put("8119", "原交易為失敗交易(Original transaction authorization failed)。");
        rcodeMap.put("9001", "該銀行未加入轉帳交易。");
        rcodeMap.put("9002", "該銀行未加入餘額查詢交易。");
        rcodeMap.put("9003", "稅籍資料檢查錯誤。");
        rcodeMap.put("9004", "關貿連結之申報或自繳資料不存在。");
        rcodeMap.put("9005", "營業稅稅籍編號有誤 ,請關閉瀏覽器後重新輸入。");
        rcodeMap.put("9006", "繳費單位本項跨行業務停止或暫停營業。");
        rcodeMap.put("9007", "繳費單位本項跨行業務未停止或未暫停營業。");
        rcodeMap.put("9008", "訊息傳輸長度小於實際傳輸資料長度。");
        rcodeMap.put("9009", "縣市機關鄉鎮代號與營業稅稅籍編號檢核不符。");
        rcodeMap.put("9101", "繳費（稅）資料錯誤。");
        rcodeMap.put("9102", "無帳單資料。");
        rcodeMap.put("9103", "信用卡授權失敗。");
        rcodeMap.put("9900", "交易進行中。");
        rcodeMap.put("9901", "轉出行與原交易不符。");
        rcodeMap.put("9902", "Session逾時。");
        rcodeMap.put("9997", "系統服務到達上限。請稍後再試。");
        rcodeMap.put("9998", "無法正確判斷電子錢包版本,請確認是否已經安裝新版電子錢包。");
        rcodeMap.put("9999", "系統發生不明錯誤,若已啟動轉帳或繳稅交易,請洽財金公司詢問該筆交易狀況,以避免重覆扣帳。");
        rcodeMap.put("RC01", "請與發卡銀行聯絡");
        rcodeMap.put("RC05", "發卡行驗證失敗");
        rcodeMap.put("RC06", "發卡行拒絕");
        rcodeMap.put("RC12", "交易資料有誤");
        rcodeMap.put("RC14", "卡片資料有誤");
        rcodeMap.put("RC15", "非電子化繳費平台參加發卡行名單，請使用其他信用卡。");
        rcodeMap.put("RC51", "額度不足");
        rcodeMap.put("RC54", "發卡行拒絕交易");
        rcodeMap.put("RC57", "發卡行拒絕交易【資料有誤】");
        rcodeMap.put("RC91", "請與發卡銀行聯絡");
        rcodeMap.put("RCN7", "驗證碼有誤【VISA only】");
        rcodeMap.put("E001", "使用者不存在");
        rcodeMap.put("E002", "使用者不存在或密碼驗證錯誤");
        rcodeMap.put("E003", "請變更初始密碼");
        rcodeMap.put("E004", "密碼已經超過使用期限，請變更密碼或沿用舊密碼。");
        rcodeMap.put("E005", "此帳號已鎖定");
        rcodeMap.put("E006", "群組無法刪除(尚有成員)");
        rcodeMap.put("E007", "群組未建立");
        rcodeMap.put("E008", "密碼強度不足");
        rcodeMap.put("E009", "無法讀取輸入資料，請確認輸入內容");
        rcodeMap.put("E010", "查無特店資料。請洽詢相關人員");
        rcodeMap.put("E011", "特店狀態異常。請洽詢相關人員");
        rcodeMap.put("E012", "該帳號已停用。請洽詢相關人員");
        rcodeMap.put("E013", "密碼連續輸入累計錯誤次數達5次，已停用該帳號。");
        rcodeMap.put("E014", "該群組尚未設定權限");
        rcodeMap.put("E015", "該帳號已在線上，不得重複登入");
        rcodeMap.put("E016", "資料重複");
        rcodeMap.put("E019", "密碼不得與前三次密碼相同");
        rcodeMap.put("E020", "新密碼不得與現在使用的舊密碼相同");
        rcodeMap.put("E021", "首次登入不得延用舊密碼");
        rcodeMap.put("E022", "找不到檔案下載資料夾");
        rcodeMap.put("E023", "使用者代碼強度不足");
        rcodeMap.put("E024", "資料已存在");
        rcodeMap.put("E025", "新密碼不得與使用者代號相同");
        rcodeMap.put("E026", "密碼不可為相同英數字、連續數字或連續字母");
        rcodeMap.put("E027", "特店使用者已達上限");
        rcodeMap.put("E101", "AP_DBANAME_NOT_CONFIG");
        rcodeMap.put("E102", "AP_CITY_NOT_CONFIG");
        rcodeMap.put("E103", "AP_UNSUPPORTED_CARD");
        rcodeMap.put("E104", "AP_CREATE_MSG_FAIL");
        rcodeMap.put("E105", "AP_PARSE_MSG_FAIL");
        rcodeMap.put("E106", "AP_CVV2_ERROR");
        rcodeMap.put("E107", "AP_DATA_NOT_FOUND");
        rcodeMap.put("E108", "AP_DATA_EXISTS");
        rcodeMap.put("E201", "通訊無法連接");
        rcodeMap.put("E202", "通訊編碼錯誤");
        rcodeMap.put("E203", "通訊逾時");
        rcodeMap.put("E299", "通訊其它錯誤");
        rcodeMap.put("E997", "上傳失敗");
        rcodeMap.put("E998", "系統參數尚未設定");
        rcodeMap.put("E999", "其他錯誤");
        rcodeMap.put("R101", "資料有誤");
        rcodeMap.put("R105", "MAC錯誤");
        rcodeMap.put("R111", "非有效特店代號");
        rcodeMap.put("R112", "非有效端末機代號");
        rcodeMap.put("R113", "非有效交易類別");
        rcodeMap.put("R114", "非有效交易金額");
        rcodeMap.put("R115", "非有效付款期限");
        rcodeMap.put("R116", "非有效請款時間");
        rcodeMap.put("R117", "非有效卡片號碼");
        rcodeMap.put("R118", "非有效卡片期限");
        rcodeMap.put("R119", "非有效卡片檢核碼");
        rcodeMap.put("R204", "找不到交易");
        rcodeMap.put("R205", "找不到MSG");
        rcodeMap.put("R206", "電文PARSE錯誤");
        rcodeMap.put("R207", "未開放此類交易介面");
        rcodeMap.put("R210", "已存在成功交易");
        rcodeMap.put("R211", "不已存在符合交易");
        rcodeMap.put("R212", "多重交易符合");
        rcodeMap.put("R214", "結果頁網址過長");
        rcodeMap.put("R304", "特店未啟用");
        rcodeMap.put("R305", "特店基碼錯誤");
        rcodeMap.put("R321", "交易逾時");
        rcodeMap.put("R322", "交易錯誤");
        rcodeMap.put("R323", "付款逾期");
        rcodeMap.put("R324", "MESSAGE前後不符");
        rcodeMap.put("R325", "卡片資料創建錯誤");
        rcodeMap.put("R326", "電文回覆失敗");
        rcodeMap.put("R327", "取消授權");
        rcodeMap.put("R328", "結帳前10分鐘內不得取消");
        rcodeMap.put("R330", "金額錯誤");
        rcodeMap.put("R331", "退款金額超過授權金額");
        rcodeMap.put("R332", "累積退款金額超過授權金額");
        rcodeMap.put("R333", "卡號與原交易不符");
        rcodeMap.put("R334", "已完成結帳不得取消");
        rcodeMap.put("R335", "已完成請款不得重覆請款");
        rcodeMap.put("R401", "批次IO錯誤");
        rcodeMap.put("R402", "檔案格式錯誤");
        rcodeMap.put("R403", "無效特店代號");
        rcodeMap.put("R404", "無效金額");
        rcodeMap.put("R405", "無效交易類別");
        rcodeMap.put("R406", "無有效原始交易");
        rcodeMap.put("R407", "無效狀態");
        rcodeMap.put("R408", "交易已完成");
        rcodeMap.put("R409", "檔案名稱重複");
        rcodeMap.put("R410", "批次錯誤");
        rcodeMap.put("R466", "系統錯誤");
        rcodeMap.put("RS00", "付款資料已逾時");
        rcodeMap.put("RS01", "收到付款資料,待使用者輸入卡號並確認");
        rcodeMap.put("RS02", "付款中,待發卡行回覆授權結果");
        rcodeMap.put("F101", "特店代號格式錯誤");
        rcodeMap.put("F102", "端末代號格式錯誤");
        rcodeMap.put("F103", "交易類別格式錯誤");
        rcodeMap.put("F104", "訂單編號格式錯誤");
        rcodeMap.put("F105", "訂單日期格式錯誤");
        rcodeMap.put("F106", "訂單時間格式錯誤");
        rcodeMap.put("F107", "退貨交易時間格式錯誤");
        rcodeMap.put("F108", "交易金額格式錯誤");
        rcodeMap.put("F109", "付款期限格式錯誤");
        rcodeMap.put("F110", "信用卡號格式錯誤");
        rcodeMap.put("F111", "授權碼格式錯誤");
        rcodeMap.put("F112", "卡片有效期格式錯誤");
        rcodeMap.put("F113", "卡片驗證碼格式錯誤");
        rcodeMap.put("F114", "MAC格式錯誤");
    }

    /**
     * Created when a submit passes validation and the date check. Both result-dialog buttons
     * dismiss it, and they null-check it because it stays null until the first such submit.
     */
    private AlertDialog progressBarDialog;
    /**
     * Bound to the main looper, so messages sent from network callbacks run their UI work on the
     * main thread.
     */
    private Handler handler;
    private String name;
    private String gender;
    private String idNo;
    private String hisNo;
    private String caseNo;
    private String section;
    private String arnFincl;
    private String[] sects;
    private String[] sectNames;
    private String[] recptdetails;
    private String admitDate;
    private String dischargeDate;
    private String idnumber;
    /**
     * Chooses the merchant and terminal fields in the order JSON and the key used to sign it.
     */
    private int bilType;

    /**
     * Holds only until onCreate, which overwrites it from arguments or saved state. A missing key
     * makes it null, and then every equalsIgnoreCase check in this class fails.
     */
    private String hospital = "quavivel";
    private String action = "bill";
    /**
     * Starts from the arguments but is replaced by the total_amount sum when json is given. Sent
     * as purchAmt and shown as the amount text.
     */
    private int amount;
    /**
     * Shown on screen, sent as the order's lidm field and appended to the result URL as fiscid.
     */
    private String fiscid;
    private String strDate;
    private String json;

    private String mPhoneNumber;
    private String cardUserId;
    /**
     * Base64 text that decodes to the DESede key bytes used to encrypt the order.
     */
    private String mMAC;

    private EditText editTextCardName;
    private EditText editTextCardId;
    private AutoCompleteTextView editTextExpiredMM;
    private AutoCompleteTextView editTextExpiredYY;
    private EditText editTextCvv;
    private CheckBox checkBoxSaveCard;
    /**
     * Both flags start false, and each tap on its eye icon flips one. The first tap therefore
     * switches its field to plain text.
     */
    private boolean isCardIdVisible;
    private boolean isCVVVisible;

    private boolean isCheckedSamePatientId = true;
    private Button buttonEcpgSubmit;

    private FloatingActionButton buttonShowStoredCard;

    /**
     * Cards loaded by message 0, newest first. The bottom sheet reads it, and removeEcpgCard trims
     * it.
     */
    private ArrayList<EcpgCardParcelable> ecpgCardParcelables;

    /**
     * These keys serve both the arguments bundle and the saved-state bundle, so a change here
     * changes both sides. The numeric suffixes do not follow the field order.
     */
    private static final String ARG_PARAM1 = "hospital";
    private static final String ARG_PARAM2 = "action";
    private static final String ARG_PARAM3 = "name";
    private static final String ARG_PARAM4 = "gender";
    private static final String ARG_PARAM5 = "idNo";
    private static final String ARG_PARAM6 = "hisNo";
    private static final String ARG_PARAM7 = "caseNo";
    private static final String ARG_PARAM8 = "section";
    private static final String ARG_PARAM9 = "arnFincl";
    private static final String ARG_PARAM10 = "sects";
    private static final String ARG_PARAM11 = "sectNames";
    private static final String ARG_PARAM12 = "recptdetail";
    private static final String ARG_PARAM13 = "bilType";
    private static final String ARG_PARAM14 = "amount";
    private static final String ARG_PARAM15 = "strDate";
    private static final String ARG_PARAM16 = "json";
    private static final String ARG_PARAM17 = "admitDate";
    private static final String ARG_PARAM18 = "dischargeDate";
    private static final String ARG_PARAM19 = "idnumber";
    private static final String ARG_PARAM20 = "fiscid";
    private static final String ARG_PARAM21 = "oauthParcelable";
    private static final String ARG_PARAM22 = "mPhoneNumber";
    private static final String ARG_PARAM23 = "cardUserId";
    private static final String ARG_PARAM24 = "mMAC";

    /**
     * Opened lazily from the DBHelper singleton and nulled in onDestroy.
     */
    private SQLiteDatabase db;
    private DBHelper dbHelper;

    /**
     * Posts form-encoded name=value parameters and reports back through OkHttp Callback objects.
     */
    private WebAsyncExecutor webExecutor;
    private WebView webView;

    private OAuthParcelable oauthParcelable;

    /**
     * Fragments are re-created through this no-argument constructor, so all inputs arrive through
     * the arguments bundle.
     */
    public FinanceFiscPayAPIFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            hospital = savedInstanceState.getString(ARG_PARAM1);
            action = savedInstanceState.getString(ARG_PARAM2);
            name = savedInstanceState.getString(ARG_PARAM3);
            gender = savedInstanceState.getString(ARG_PARAM4);
            idNo = savedInstanceState.getString(ARG_PARAM5);
            hisNo = savedInstanceState.getString(ARG_PARAM6);
            caseNo = savedInstanceState.getString(ARG_PARAM7);
            section = savedInstanceState.getString(ARG_PARAM8);
            arnFincl = savedInstanceState.getString(ARG_PARAM9);
            sects = savedInstanceState.getStringArray(ARG_PARAM10);
            sectNames = savedInstanceState.getStringArray(ARG_PARAM11);
            this.recptdetails = savedInstanceState.getStringArray(ARG_PARAM12);
            admitDate = savedInstanceState.getString(ARG_PARAM17);
            dischargeDate = savedInstanceState.getString(ARG_PARAM18);
            amount = savedInstanceState.getInt(ARG_PARAM14);
            bilType = savedInstanceState.getInt(ARG_PARAM13);
            json = savedInstanceState.getString(ARG_PARAM16);
            fiscid = savedInstanceState.getString(ARG_PARAM20);
            oauthParcelable = savedInstanceState.getParcelable(ARG_PARAM21);
            mPhoneNumber = savedInstanceState.getString(ARG_PARAM22);
            cardUserId = savedInstanceState.getString(ARG_PARAM23);
            mMAC = savedInstanceState.getString(ARG_PARAM24);
        } else {
            Bundle args = getArguments();
            hospital = args.getString(ARG_PARAM1);
            action = args.getString(ARG_PARAM2);
            name = args.getString(ARG_PARAM3);
            gender = args.getString(ARG_PARAM4);
            idNo = args.getString(ARG_PARAM5);
            hisNo = args.getString(ARG_PARAM6);
            caseNo = args.getString(ARG_PARAM7);
            section = args.getString(ARG_PARAM8);
            arnFincl = args.getString(ARG_PARAM9);
            sects = args.getStringArray(ARG_PARAM10);
            sectNames = args.getStringArray(ARG_PARAM11);
            recptdetails = args.getStringArray(ARG_PARAM12);
            amount = args.getInt(ARG_PARAM14);
            strDate = args.getString(ARG_PARAM15);

            json = args.getString(ARG_PARAM16);
            admitDate = args.getString(ARG_PARAM17);
            dischargeDate = args.getString(ARG_PARAM18);
            idnumber = args.getString(ARG_PARAM19);
            bilType = args.getInt(ARG_PARAM13);
            fiscid = args.getString(ARG_PARAM20);

            oauthParcelable = args.getParcelable(ARG_PARAM21);
            mPhoneNumber = args.getString(ARG_PARAM22);
            cardUserId = args.getString(ARG_PARAM23);
            mMAC = args.getString(ARG_PARAM24);

            // An array sums total_amount over its objects; for example
            // [{"total_amount":300},{"total_amount":450}] gives 750. A single object gives its own
            // total_amount, and a missing or null value counts as 0. If parsing fails, the array
            // branch keeps the partial sum, while the object branch keeps the argument amount.
            try {
                if (json != null && json.startsWith("[")) {
                    amount = 0;
                    JSONArray jsonArray = new JSONArray(json);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        amount += (jsonObject != null && !jsonObject.isNull("total_amount")) ? jsonObject.getInt("total_amount") : 0;
                    }
                } else if (json != null) {
                    JSONObject jsonObject = new JSONObject(json);
                    amount = (!jsonObject.isNull("total_amount")) ? jsonObject.getInt("total_amount") : 0;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // 依身分證字號第二碼判斷性別
        if ('1' == idNo.charAt(1)) {
            gender = "男";
        } else if ('2' == idNo.charAt(1)) {
            gender = "女";
        }

        webExecutor  = new WebAsyncExecutor();

        ecpgCardParcelables = new ArrayList<>();

        if (dbHelper == null) {
            dbHelper = DBHelper.getInstance(getContext());
        }

        // Every message first goes to a fresh FinanceFiscPayAPIFragment$1, which acts only on 4,
        // 6, 41 and 44. The switch below acts only on 0, 1 and 3, so each code is handled in
        // exactly one place.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(final Message inputMessage) {
                new FinanceFiscPayAPIFragment$1(FinanceFiscPayAPIFragment.this).handleMessage(inputMessage);
                switch (inputMessage.what) {
                    // This case reloads the stored cards for the encrypted empty memberId, newest
                    // first. The card number, expiry and CVV columns are decrypted with KeyHelper.
                    // The newest card fills the form. Its expiredMY must contain "/", or
                    // strarray[1] is out of range.
                    case 0:
                        if (dbHelper == null) {
                            dbHelper = DBHelper.getInstance(getContext());
                        }
                        if (db == null) {
                            db = dbHelper.getWritableDatabase();
                        }
                        // Clearing first means a repeated message 0 rebuilds the list instead of
                        // appending duplicates.
                        ecpgCardParcelables.clear();
                        StringBuilder strBuilder = new StringBuilder();
                        strBuilder.append("select _ID,cardName,cardNo,expiredMY,cvv,memberId,idnumber,currenttime,note from ecpgCard WHERE 1=1 ");
                        // 固定只找memberId = 加密後的空字串
                        String memberId = KeyHelper.encryptBase64(getContext(), "".getBytes());
                        strBuilder.append("AND memberId = '" + memberId + "' ");
                        strBuilder.append("ORDER BY _ID DESC");
                        Cursor cursor = db.rawQuery(strBuilder.toString(), null);
                        while (cursor.moveToNext()) {
                            EcpgCardParcelable ecpgCard = new EcpgCardParcelable();
                            String _ID = cursor.getString(cursor.getColumnIndex("_ID"));
                            String cardName = cursor.getString(cursor.getColumnIndex("cardName"));
                            String cardNo = cursor.getString(cursor.getColumnIndex("cardNo"));
                            String expiredMY = cursor.getString(cursor.getColumnIndex("expiredMY"));
                            String cvv = cursor.getString(cursor.getColumnIndex("cvv"));
                            String memberIdTmp = cursor.getString(cursor.getColumnIndex("memberId"));
                            String idnumberTmp = cursor.getString(cursor.getColumnIndex("idnumber"));
                            String currentTime = cursor.getString(cursor.getColumnIndex("currenttime"));
                            // _ID must hold an integer. currenttime holds epoch milliseconds as
                            // written by the save path, which stores Date.getTime().
                            ecpgCard.setEcpgId(Integer.parseInt(_ID));
                            ecpgCard.setCardName(cardName);
                            ecpgCard.setCardNo(new String(KeyHelper.decryptBase64(getContext(), cardNo)));
                            ecpgCard.setExpiredMY(new String(KeyHelper.decryptBase64(getContext(), expiredMY)));
                            ecpgCard.setCvv(new String(KeyHelper.decryptBase64(getContext(), cvv)));
                            ecpgCard.setMemberId(memberIdTmp);
                            ecpgCard.setIdnumber(idnumberTmp);
                            ecpgCard.setCurrenttime(new Date(Long.parseLong(currentTime)));
                            ecpgCardParcelables.add(ecpgCard);
                        }
                        // The cursor is closed once the rows are copied, because nothing reads it
                        // afterwards.
                        if (cursor != null) {
                            cursor.close();
                        }
                        if (ecpgCardParcelables != null && ecpgCardParcelables.size() > 0) {
                            editTextCardName.setText(ecpgCardParcelables.get(0).getCardName());
                            editTextCardId.setText(ecpgCardParcelables.get(0).getCardNo());
                            String[] strarray = ecpgCardParcelables.get(0).getExpiredMY().split("/");
                            editTextExpiredMM.setText(strarray[0]);
                            editTextExpiredYY.setText(strarray[1]);
                            editTextCvv.setText(ecpgCardParcelables.get(0).getCvv());
                        }
                        // The store button is shown only when at least one card was loaded.
                        buttonShowStoredCard.setVisibility(ecpgCardParcelables.size() > 0 ? View.VISIBLE : View.GONE);
                        break;
                    // Sent by setEcpgCard. A card with a null name gets "信用卡N", where N is the
                    // list size plus one; with two stored cards that is "信用卡3". A null expiry
                    // leaves both date fields blank, and an expiry without "/" makes strarray[1]
                    // out of range. A message without the ecpgCard key clears the whole form.
                    case 1:
                        if (inputMessage.getData() != null && inputMessage.getData().containsKey("ecpgCard")) {
                            EcpgCardParcelable ecpgCard = inputMessage.getData().getParcelable("ecpgCard");
                            if (ecpgCard != null) {
                                editTextCardName.setText(ecpgCard.getCardName() != null ? ecpgCard.getCardName() : "信用卡" + (ecpgCardParcelables.size() + 1));
                                editTextCardId.setText(ecpgCard.getCardNo() != null ? ecpgCard.getCardNo() : "");
                                String[] strarray = ecpgCard.getExpiredMY() != null ? ecpgCard.getExpiredMY().split("/") : new String[]{"",""};
                                editTextExpiredMM.setText(strarray[0]);
                                editTextExpiredYY.setText(strarray[1]);
                                editTextCvv.setText(ecpgCard.getCvv() != null ? ecpgCard.getCvv() : "");
                            }
                        } else {
                            editTextCardName.setText("");
                            editTextCardId.setText("");
                            editTextExpiredMM.setText("");
                            editTextExpiredYY.setText("");
                            editTextCvv.setText("");
                        }

                        break;
                    // Sent by the submit handler when the discharge date is past the deadline. The
                    // progress dialog is not opened on this path, so only this notice appears.
                    case 3:
                        new AlertDialog.Builder(getContext()).setTitle("提醒您")
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setMessage("錯誤訊息:此醫療費用清單中之藥品尚不允許提早繳款。為使您順利取得需要之藥品，請於領藥當日再進入本系統繳款並領取藥品，謝謝!! ")
                                .setPositiveButton("確定",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                dialog.dismiss();
                                            }
                                        }).create().show();
                        break;
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_finance_fiscpayapi, container, false);

        // The notice text depends on hospital. The quavivel text includes the counters where
        // receipts can be exchanged, and every other value gets the generic text.
        if ("quavivel".equalsIgnoreCase(hospital)) {
            ((TextView) view.findViewById(R.id.financeMainTextView1)).setText("※請注意：使用App繳費，本院不主動提供收據，如有需要：");
            ((TextView) view.findViewById(R.id.financeMainTextView2)).setText("(1)門診病人：可持繳費完成之QR Code於第三門診一樓自助繳費機換發。");
            ((TextView) view.findViewById(R.id.financeMainTextView3)).setText("(2)住院病人：於中正一樓住（出）院轉診服務中心抽號碼牌臨櫃排隊換發。");
            ((TextView) view.findViewById(R.id.financeMainTextView4)).setText("(3)信用卡資料僅保存於手機端。");
        } else if ("vhct".equalsIgnoreCase(hospital)) {
            ((TextView) view.findViewById(R.id.financeMainTextView1)).setText("※請注意：使用App繳費，本院不主動提供收據，如有需要請洽櫃台。");
            ((TextView) view.findViewById(R.id.financeMainTextView2)).setText("※ 信用卡資料僅保存於手機端。");
            ((TextView) view.findViewById(R.id.financeMainTextView3)).setText("※ 本院不會主動致電，請小心防範詐騙。");
            ((TextView) view.findViewById(R.id.financeMainTextView4)).setText("");
        } else {
            ((TextView) view.findViewById(R.id.financeMainTextView1)).setText("※請注意：使用App繳費，本院不主動提供收據，如有需要請洽櫃台。");
            ((TextView) view.findViewById(R.id.financeMainTextView2)).setText("※ 信用卡資料僅保存於手機端。");
            ((TextView) view.findViewById(R.id.financeMainTextView3)).setText("※ 本院不會主動致電，請小心防範詐騙。");
            ((TextView) view.findViewById(R.id.financeMainTextView4)).setText("");
        }
        ((TextView) view.findViewById(R.id.textViewPayAmount)).setText(amount + "元");
        ((TextView) view.findViewById(R.id.textViewFiscid)).setText(fiscid);

        // 只允許input到指定長度
        editTextCardId = view.findViewById(R.id.editTextCardId);
        // Only the first character of the inserted text is checked. Any insertion that starts with
        // a digit and ends before the view's maxEms value is accepted whole. With maxEms 16,
        // typing at dend 15 passes and typing at dend 16 is dropped. Deletions have start equal to
        // end and return null, which keeps the edit unchanged.
        editTextCardId.setFilters(new InputFilter[] {new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (start < end) {
                    char c = source.charAt(start);
                    if (Character.isDigit(c) && dend < editTextCardId.getMaxEms()) {  // 不阻止
                        return source;
                    } else {  // 阻止
                        return "";
                    }
                }
                return null;
            }}
        });

        // Switches the card number between masked and plain text, and the icon follows the state.
        ImageView eyeimage = view.findViewById(R.id.eyeimage);
        eyeimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 取反
                isCardIdVisible = !isCardIdVisible;
                if (isCardIdVisible) {
                    // show text
                    editTextCardId.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    eyeimage.setImageResource(R.drawable.show_pwd_image);
                } else {
                    // hide password
                    editTextCardId.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    eyeimage.setImageResource(R.drawable.hide_pwd_image);
                }
                // Sets selection to end of edit text
                editTextCardId.setSelection(editTextCardId.getText().toString().length());
            }
        });

        // Same toggle for the CVV, driven by its own flag.
        ImageView eyecvvimage = view.findViewById(R.id.eyecvvimage);
        eyecvvimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 取反
                isCVVVisible = !isCVVVisible;
                if (isCVVVisible) {
                    // show text
                    editTextCvv.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    eyecvvimage.setImageResource(R.drawable.show_pwd_image);
                } else {
                    // hide password
                    editTextCvv.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    eyecvvimage.setImageResource(R.drawable.hide_pwd_image);
                }
                // Sets selection to end of edit text
                editTextCvv.setSelection(editTextCvv.getText().toString().length());
            }
        });

        // 取得Point物件
        Point point = new Point();
        // 取得螢幕解析度
        getActivity().getWindowManager().getDefaultDisplay().getSize(point);
        // 設置下拉列表的寬度 = 螢幕寬度的一半
        editTextExpiredMM = view.findViewById(R.id.editTextExpiredMM);
        // point.x is the display width in pixels, so the month list opens at half of it.
        editTextExpiredMM.setDropDownWidth(point.x / 2);
        // Two-digit month choices, so a picked month already has the form the submit checks
        // expect.
        String[] contactMonth = new String[]{"01", "02", "03", "04",
                "05", "06", "07", "08", "09", "10", "11", "12"};
        // 建立ArrayAdapter陣列
        ArrayAdapter<String> adapterMonth = new ArrayAdapter<String>(
                getContext(), R.layout.spinner_item, contactMonth);
        // 設置AutoCompleteTextView的Adapter
        editTextExpiredMM.setAdapter(adapterMonth);

        // 只允許input到指定長度
        editTextExpiredMM.setFilters(new InputFilter[] {new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (start < end) {
                    char c = source.charAt(start);
                    // Same digit and maxEms rule as the card number filter, applied to the month.
                    if (Character.isDigit(c) && dend < editTextExpiredMM.getMaxEms()) {  // 不阻止
                        return source;
                    } else {  // 阻止
                        return "";
                    }
                }
                return null;
            }}
        });

        // 設置下拉列表的寬度 = 螢幕寬度的一半
        editTextExpiredYY = view.findViewById(R.id.editTextExpiredYY);
        // The year list also opens at half the display width.
        editTextExpiredYY.setDropDownWidth(point.x / 2);

        // 今年起10年的西元年後兩碼
        String[] Year = new String[10];
        // The year comes from a GMT+8 calendar. substring(2) drops the first two digits of the
        // four-digit year, so the list holds the two-digit years from this year through nine years
        // ahead.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        int thisYear = calendar.get(Calendar.YEAR);
        for (int i = 0; i < Year.length; i++) {
            int newYear = thisYear + i;
            Year[i] = String.valueOf(newYear).substring(2);
        }
        ArrayAdapter<String> aa = new ArrayAdapter<>(getContext(), R.layout.spinner_item, Year);
        // 設置AutoCompleteTextView的Adapter
        editTextExpiredYY.setAdapter(aa);
        // 只允許input到指定長度
        editTextExpiredYY.setFilters(new InputFilter[] {new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (start < end) {
                    char c = source.charAt(start);
                    // Same digit and maxEms rule, applied to the year.
                    if (Character.isDigit(c) && dend < editTextExpiredYY.getMaxEms()) {  // 不阻止
                        return source;
                    } else {  // 阻止
                        return "";
                    }
                }
                return null;
            }}
        });
        editTextCvv = view.findViewById(R.id.editTextCvv);
        // 只允許input到指定長度
        editTextCvv.setFilters(new InputFilter[] {new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (start < end) {
                    char c = source.charAt(start);
                    // Same digit and maxEms rule, applied to the CVV.
                    if (Character.isDigit(c) && dend < editTextCvv.getMaxEms()) {  // 不阻止
                        return source;
                    } else {  // 阻止
                        return "";
                    }
                }
                return null;
            }}
        });
        // Message 0 loads the stored cards after the input views are bound, because the handler
        // writes into them. The load runs later on the main looper, so the visibility check on
        // buttonShowStoredCard below still sees an empty list on first creation; message 0 then
        // sets it. The card name set further down, "信用卡1", can be overwritten when that message
        // runs.
        Message msg = new Message();
        msg.what = 0;
        Bundle bundle = new Bundle();
        bundle.putString("context", "");
        msg.setData(bundle);
        handler.sendMessage(msg);

        // 查詢已儲存的的信用卡資料
        buttonShowStoredCard = view.findViewById(R.id.buttonShowStoredCard);
        // Passes the list as it is at tap time to the bottom sheet, under the key
        // "ecpgCardParcelables".
        buttonShowStoredCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ModalBottomCardItemListDialogFragment dialogFragment = new ModalBottomCardItemListDialogFragment();
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("ecpgCardParcelables", ecpgCardParcelables);
                dialogFragment.setArguments(bundle);
                dialogFragment.show(FinanceFiscPayAPIFragment.this.getActivity().getSupportFragmentManager(), "dialogPayAPI");
            }
        });
        // This reads the list before the message-0 load has run, so on first creation the button
        // starts hidden until that load shows it.
        if (ecpgCardParcelables != null && ecpgCardParcelables.size() > 0) {
            buttonShowStoredCard.setVisibility(View.VISIBLE);
        } else {
            buttonShowStoredCard.setVisibility(View.GONE);
        }

        buttonEcpgSubmit = view.findViewById(R.id.buttonEcpgSubmit);
        // Starts a payment: it validates, normalizes the expiry, checks the discharge date, then
        // asks whether to save and sends message 4.
        buttonEcpgSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Each field must meet a minimum length: card number 16, year 2, month 1, CVV 3.
                // Anything shorter returns silently, with no message and the button still enabled.
                if (editTextCardId.getText() == null || editTextCardId.getText().length() < 16) {
                    return;
                }
                if (editTextExpiredYY.getText() == null || editTextExpiredYY.getText().length() < 2) {
                    return;
                }
                if (editTextExpiredMM.getText() == null || editTextExpiredMM.getText().length() < 1) {
                    return;
                }
                if (editTextCvv.getText() == null || editTextCvv.getText().length() < 3) {
                    return;
                }
                // Disabling the button after validation blocks a second tap from starting a
                // parallel payment. The time listener's finally block enables it again.
                view.setClickable(false);
                view.setEnabled(false);

                // 當月份是 1 碼的時候，前面補0，讓月份變成兩碼數。
                if (editTextExpiredMM.getText() != null && editTextExpiredMM.getText().length() == 1) {
                    // Month "7" becomes "07".
                    editTextExpiredMM.setText("0" + editTextExpiredMM.getText());
                }

                // 年份超過兩碼時只取後兩碼
                if (editTextExpiredYY.getText() != null && editTextExpiredYY.getText().length() > 2) {
                    // A four-digit year entry keeps only its last two digits.
                    editTextExpiredYY.setText(editTextExpiredYY.getText().subSequence(editTextExpiredYY.getText().length() - 2, editTextExpiredYY.getText().length()));
                }

                // With a dischargeDate of tomorrow, the parsed midnight falls before the deadline
                // and payment goes ahead. A date two days ahead falls after it and produces
                // message 3.
                DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                Date date;
                try {
                    // A missing or unparseable dischargeDate falls back to "now", which is always before
                    // the deadline, so payment goes ahead. The parse uses yyyy-MM-dd in GMT+8, so
                    // for example "2030-01-05" means midnight of that day in GMT+8.
                    date = format.parse(dischargeDate);
                } catch (ParseException | NullPointerException e) {
                    date = new Date();
                }
                // 明天 23:59:59 之後的出院日不允許提早繳款
                Calendar deadline = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
                // The deadline is today at 23:59:59 in GMT+8, moved forward one day. Milliseconds
                // keep their current value.
                deadline.set(Calendar.HOUR_OF_DAY, 23);
                deadline.set(Calendar.MINUTE, 59);
                deadline.set(Calendar.SECOND, 59);
                deadline.add(Calendar.DAY_OF_YEAR, 1);
                // Only the quavivel hospital applies the early-payment check; every other value
                // goes straight to payment.
                if ("quavivel".equalsIgnoreCase(hospital) && date.after(deadline.getTime())) {
                    Message message = new Message();
                    message.what = 3;
                    message.setData(new Bundle());
                    handler.sendMessage(message);
                } else {
                    // The progress dialog opens before the save prompt and stays open until a
                    // result dialog button dismisses it.
                    ProgressBar progressBar = new ProgressBar(getContext());
                    progressBar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    progressBarDialog = new AlertDialog.Builder(getContext())
                            .setTitle("行動繳費處理中，請稍待...").setView(progressBar).show();
                    progressBarDialog.setCanceledOnTouchOutside(false);
                    // With the box unchecked, the user chooses in a dialog, and each button sets
                    // the box and sends message 4 with that choice. With the box checked, message
                    // 4 is sent at once with saved true.
                    if (!checkBoxSaveCard.isChecked()) {
                        AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                                .setTitle("提醒您").setIcon(android.R.drawable.ic_dialog_alert)
                                .setMessage(R.string.title_paint_info_main_savecardhint).setPositiveButton("儲存",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialogInterface,
                                                    int which) {
                                                checkBoxSaveCard.setChecked(true);
                                                dialogInterface.dismiss();
                                                Message message = new Message();
                                                message.what = 4;
                                                Bundle bundle = new Bundle();
                                                bundle.putBoolean("saved", true);
                                                message.setData(bundle);
                                                handler.sendMessage(message);
                                            }
                                        })
                                .setNegativeButton("不儲存",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialogInterface,
                                                    int which) {
                                                checkBoxSaveCard.setChecked(false);
                                                dialogInterface.dismiss();
                                                Message message = new Message();
                                                message.what = 4;
                                                Bundle bundle = new Bundle();
                                                bundle.putBoolean("saved", false);
                                                message.setData(bundle);
                                                handler.sendMessage(message);
                                            }
                                        }).create();
                        alertDialog.setCanceledOnTouchOutside(false);
                        alertDialog.show();
                    } else {
                        Message message = new Message();
                        message.what = 4;
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("saved", checkBoxSaveCard.isChecked());
                        message.setData(bundle);
                        handler.sendMessage(message);
                    }
                }
            }
        });

        // The registered callback only calls the base implementation and adds no behavior of its
        // own.
        view.getContext().getSystemService(AutofillManager.class).registerCallback(
                new AutofillManager.AutofillCallback() {
                    @Override
                    public void onAutofillEvent(View view, int event) {
                        super.onAutofillEvent(view, event);
                    }
                });

        editTextCardName = view.findViewById(R.id.editTextCardName);
        // Runs before message 0 is handled, so the list is still empty and this sets "信用卡1".
        editTextCardName.setText("信用卡" + (ecpgCardParcelables.size() + 1));
        checkBoxSaveCard = view.findViewById(R.id.checkBoxSaveCard);

        // Clearing the cache means no earlier page content is reused. Autofill is disabled for the
        // page this view shows.
        this.webView = (WebView) view.findViewById(R.id.webview3d);
        webView.clearCache(true);

        webView.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);

        // Returning true for every URL keeps the WebView on the HTML it was given, because link
        // navigation never loads. Any URL containing "close" finishes the activity.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String tmpURL = request.getUrl().toString();
                if (tmpURL.contains("close")) {
                    getActivity().finish();
                }
                return true;
            }
        });
        // The returned HTML runs with a desktop browser user agent, JavaScript and DOM storage
        // enabled, and zoom gestures on but without on-screen zoom buttons.
        WebSettings webSettings = webView.getSettings();
        webSettings.setUserAgentString("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/134.0.0.0 Safari/537.36");
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setDefaultTextEncodingName("utf-8");

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.db = null;
        this.dbHelper = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putString(ARG_PARAM1, hospital);
            outState.putString(ARG_PARAM2, action);
            outState.putString(ARG_PARAM3, name);
            outState.putString(ARG_PARAM4, gender);
            outState.putString(ARG_PARAM5, idNo);
            outState.putString(ARG_PARAM6, hisNo);
            outState.putString(ARG_PARAM7, caseNo);
            outState.putString(ARG_PARAM8, section);
            outState.putString(ARG_PARAM9, arnFincl);
            outState.putStringArray(ARG_PARAM10, sects);
            outState.putStringArray(ARG_PARAM11, sectNames);
            outState.putStringArray(ARG_PARAM12, recptdetails);
            outState.putString(ARG_PARAM17, admitDate);
            outState.putString(ARG_PARAM18, dischargeDate);
            outState.putInt(ARG_PARAM14, amount);
            outState.putInt(ARG_PARAM13, bilType);
            outState.putString(ARG_PARAM16, json);
            outState.putString(ARG_PARAM20, fiscid);
            outState.putParcelable(ARG_PARAM21, oauthParcelable);
            outState.putString(ARG_PARAM22, mPhoneNumber);
            outState.putString(ARG_PARAM23, cardUserId);
            outState.putString(ARG_PARAM24, mMAC);
        }
    }

    /**
     * Does nothing when the card is null or the list is empty. The card number must be non-null.
     * Rows are found by encrypted card number, so the delete matches a row only when encryptBase64
     * gives the same text it gave when the row was stored.
     */
    public void removeEcpgCard(EcpgCardParcelable ecpgCard) {
        if (ecpgCard != null && ecpgCardParcelables.size() > 0) {
            if (dbHelper == null) {
                dbHelper = DBHelper.getInstance(getContext());
            }
            if (db == null) {
                db = dbHelper.getWritableDatabase();
            }
            boolean contain = false;
            String cardNo = ecpgCard.getCardNo();
            cardNo = KeyHelper.encryptBase64(getContext(), cardNo.getBytes());
            Cursor cursor = db.rawQuery("select _ID,cardName,cardNo,expiredMY,cvv,memberId,idnumber,currenttime,note from ecpgCard WHERE 1=1 AND cardNo = ? ORDER BY _ID DESC", new String[]{cardNo});
            if (cursor.getCount() != 0) {
                contain = true;
            }
            String sql = "";
            // Removes every row with that encrypted number, not only the one shown in the sheet.
            sql += " DELETE FROM ecpgCard WHERE cardNo = ? ";
            if (contain) {
                db.execSQL(sql, new Object[]{cardNo});
            }
            cursor.close();
            // Only the first in-memory entry whose plain number matches, ignoring case, is
            // removed.
            for(int i=0; i < ecpgCardParcelables.size(); i++) {
                if (ecpgCard.getCardNo().equalsIgnoreCase(ecpgCardParcelables.get(i).getCardNo())) {
                    ecpgCardParcelables.remove(i);
                    break;
                }
            }
            if (ecpgCardParcelables != null && ecpgCardParcelables.size() > 0) {
                buttonShowStoredCard.setVisibility(View.VISIBLE);
            } else {
                buttonShowStoredCard.setVisibility(View.GONE);
            }
            // Clears the form and unchecks save only when the field still shows the removed card's
            // number.
            if (editTextCardId.getText().toString().equalsIgnoreCase(ecpgCard.getCardNo())) {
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
     * Forwards the card as message 1, so the form update runs on the main looper. A null card is
     * ignored.
     */
    public void setEcpgCard(EcpgCardParcelable ecpgCardParcelable) {
        if (ecpgCardParcelable != null) {
            Message message = new Message();
            message.what = 1;
            Bundle bundle = new Bundle();
            bundle.putParcelable("ecpgCard", ecpgCardParcelable);
            message.setData(bundle);
            handler.sendMessage(message);
        }
    }

    /**
     * Static accessors that give the nested static classes read access to the fragment's private
     * fields.
     */
    static EditText getEditTextCardId(FinanceFiscPayAPIFragment f) { return f.editTextCardId; }
    static AutoCompleteTextView getEditTextExpiredMM(FinanceFiscPayAPIFragment f) { return f.editTextExpiredMM; }
    static AutoCompleteTextView getEditTextExpiredYY(FinanceFiscPayAPIFragment f) { return f.editTextExpiredYY; }
    static EditText getEditTextCvv(FinanceFiscPayAPIFragment f) { return f.editTextCvv; }
    static Button getButtonEcpgSubmit(FinanceFiscPayAPIFragment f) { return f.buttonEcpgSubmit; }
    static AlertDialog getProgressBarDialog(FinanceFiscPayAPIFragment f) { return f.progressBarDialog; }
    static WebAsyncExecutor getWebExecutor(FinanceFiscPayAPIFragment f) { return f.webExecutor; }
    static Handler getHandler(FinanceFiscPayAPIFragment f) { return f.handler; }
    static String getFiscid(FinanceFiscPayAPIFragment f) { return f.fiscid; }
    static int getAmount(FinanceFiscPayAPIFragment f) { return f.amount; }
    static int getBilType(FinanceFiscPayAPIFragment f) { return f.bilType; }
    static String getArnFincl(FinanceFiscPayAPIFragment f) { return f.arnFincl; }
    static String getMMAC(FinanceFiscPayAPIFragment f) { return f.mMAC; }

    /**
     * The handler's payment steps: 4 asks the time server, then $1$3 sends the card to FISC;
     * 6 shows the page FISC answered and keeps the card when the user chose so; 41 (the answer's
     * code and message) and 44 (an error) end the payment.
     */
    static class FinanceFiscPayAPIFragment$1 {
        /**
         * Every delegate reads and writes the form through this reference.
         */
        final FinanceFiscPayAPIFragment fragment;

        FinanceFiscPayAPIFragment$1(FinanceFiscPayAPIFragment fragment) {
            this.fragment = fragment;
        }

        void handleMessage(Message message) {
            // Message 4 starts the time request. Its Date is device time, which the listener
            // replaces with server time when the call succeeds.
            Bundle data = message.getData();
            if (message.what == 4) {
                SNTPClient.getDate(LocalHostUtil.NTP_Host, new FinanceFiscPayAPIFragment$1$3(this, new Date(), data.getBoolean("saved")));
            } else if (message.what == 6) {
                // The card is written before the page loads. The existing row with the same
                // encrypted number is deleted first, so each number keeps at most one row.
                // expiredMYString must have at least two characters: four characters ABCD are
                // stored as AB/CD. The CVV column gets the encryption of an empty value, so the
                // entered CVV is not kept.
                if (data.getBoolean("saved")) {
                    // kept as the other card payments keep it: memberId and idnumber encrypted empty, expiry MM/YY
                    String expiredMY = data.getString("expiredMYString");
                    String cardNo = KeyHelper.encryptBase64(fragment.getContext(), fragment.editTextCardId.getText().toString().getBytes());
                    SQLiteDatabase db = DBHelper.getInstance(fragment.getContext()).getWritableDatabase();
                    db.delete("ecpgCard", "cardNo = ?", new String[]{cardNo});
                    ContentValues values = new ContentValues();
                    values.put("cardName", fragment.editTextCardName.getText().toString());
                    values.put("cardNo", cardNo);
                    values.put("expiredMY", KeyHelper.encryptBase64(fragment.getContext(), (expiredMY.substring(0, 2) + "/" + expiredMY.substring(2)).getBytes()));
                    values.put("cvv", KeyHelper.encryptBase64(fragment.getContext(), "".getBytes()));
                    values.put("memberId", KeyHelper.encryptBase64(fragment.getContext(), "".getBytes()));
                    values.put("idnumber", KeyHelper.encryptBase64(fragment.getContext(), "".getBytes()));
                    values.put("currenttime", new Date().getTime());
                    db.insert("ecpgCard", null, values);
                }
                // Loads the HTML string with no base URL, so relative links in it have nothing to
                // resolve against.
                fragment.webView.loadDataWithBaseURL(null, data.getString("html"), "text/html", "utf-8", null);
            } else if (message.what == 41 || message.what == 44) {
                // Message 41 puts its code in the title; message 44 uses its own title. Both show
                // msg and end the payment through one button.
                Dialog dialog = new AlertDialog.Builder(fragment.getContext()).setTitle(message.what == 41 ? "行動繳費結果：" + data.getString("code") : data.getString("title"))
                        .setMessage(data.getString("msg"))
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton("結束繳費", message.what == 41 ? new FinanceFiscPayAPIFragment$1$4(this) : new FinanceFiscPayAPIFragment$1$5(this)).create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        }
    }

    /**
     * Continues a payment once the time server has answered. It builds both expiry forms from the
     * current form text and requests the current key version.
     */
    static class FinanceFiscPayAPIFragment$1$3
    implements SNTPClient.Listener
    {
      final FinanceFiscPayAPIFragment$1 owner;
      final Date now;
      final boolean saved;
      
      public FinanceFiscPayAPIFragment$1$3(FinanceFiscPayAPIFragment$1 paramOwner, Date paramDate, boolean paramSaved)
      {
        this.owner = paramOwner;
        this.now = paramDate;
        this.saved = paramSaved;
      }
      
      @Override
      public void onTimeResponse(String paramString, Date paramDate, Exception paramException)
      {
        // Server time is used only when the call returned a date without an error; otherwise the
        // device time taken at message 4 is kept.
        if ((paramException == null) && (paramDate != null)) {
          this.now.setTime(paramDate.getTime());
        }
        try
        {
          // expiry as YYMM
          StringBuffer expiredYMBuffer = new StringBuffer().append(FinanceFiscPayAPIFragment.getEditTextExpiredYY(this.owner.fragment).getText() != null && FinanceFiscPayAPIFragment.getEditTextExpiredYY(this.owner.fragment).getText().length() > 2 ? FinanceFiscPayAPIFragment.getEditTextExpiredYY(this.owner.fragment).getText().subSequence(FinanceFiscPayAPIFragment.getEditTextExpiredYY(this.owner.fragment).getText().length() - 2, FinanceFiscPayAPIFragment.getEditTextExpiredYY(this.owner.fragment).getText().length()) : FinanceFiscPayAPIFragment.getEditTextExpiredYY(this.owner.fragment).getText()).append(FinanceFiscPayAPIFragment.getEditTextExpiredMM(this.owner.fragment).getText() != null && FinanceFiscPayAPIFragment.getEditTextExpiredMM(this.owner.fragment).getText().length() == 1 ? (CharSequence)("0" + FinanceFiscPayAPIFragment.getEditTextExpiredMM(this.owner.fragment).getText()) : (CharSequence)FinanceFiscPayAPIFragment.getEditTextExpiredMM(this.owner.fragment).getText());
          // expiry as MMYY
          StringBuffer expiredMYBuffer = new StringBuffer().append(FinanceFiscPayAPIFragment.getEditTextExpiredMM(this.owner.fragment).getText() != null && FinanceFiscPayAPIFragment.getEditTextExpiredMM(this.owner.fragment).getText().length() == 1 ? (CharSequence)("0" + FinanceFiscPayAPIFragment.getEditTextExpiredMM(this.owner.fragment).getText()) : (CharSequence)FinanceFiscPayAPIFragment.getEditTextExpiredMM(this.owner.fragment).getText()).append(FinanceFiscPayAPIFragment.getEditTextExpiredYY(this.owner.fragment).getText() != null && FinanceFiscPayAPIFragment.getEditTextExpiredYY(this.owner.fragment).getText().length() > 2 ? FinanceFiscPayAPIFragment.getEditTextExpiredYY(this.owner.fragment).getText().subSequence(FinanceFiscPayAPIFragment.getEditTextExpiredYY(this.owner.fragment).getText().length() - 2, FinanceFiscPayAPIFragment.getEditTextExpiredYY(this.owner.fragment).getText().length()) : FinanceFiscPayAPIFragment.getEditTextExpiredYY(this.owner.fragment).getText());
          ArrayList params = new ArrayList();
          // Each parameter is a name=value string, and the values are not URL-encoded here.
          params.add("serviceId=API5001");
          params.add("jsonParams={\"fiscKeyVersion\":\"\"}");
          FinanceFiscPayAPIFragment.getWebExecutor(this.owner.fragment).post("https://www.focas-api.fisc.com.tw/FOCAS_API/request/change.do", (String[])params.toArray(new String[params.size()]), new FinanceFiscPayAPIFragment$1$3$1(this, expiredYMBuffer, expiredMYBuffer));
          return;
        }
        finally
        {
          // finally runs as soon as the post is handed to the executor, before any reply arrives.
          // The button is therefore enabled again while the exchange is still in progress.
          FinanceFiscPayAPIFragment.getButtonEcpgSubmit(this.owner.fragment).setClickable(true);
          FinanceFiscPayAPIFragment.getButtonEcpgSubmit(this.owner.fragment).setEnabled(true);
        }
      }
    }

    /**
     * Handles the key-version reply: it builds the order JSON, encrypts and signs it, and posts it
     * to the send endpoint.
     */
    static class FinanceFiscPayAPIFragment$1$3$1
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
        // Every failure path ends in message 44 with a fixed title and message. onResponse also
        // calls this method, passing a null exception.
        Message localMessage = new Message();
        localMessage.what = 44;
        localMessage.arg1 = 44;
        Bundle localBundle = new Bundle();
        localBundle.putString("title", "財金憑證異常");
        localBundle.putString("msg", "取回財金憑證異常。");
        localMessage.setData(localBundle);
        FinanceFiscPayAPIFragment.getHandler(this.listener.owner.fragment).sendMessage(localMessage);
      }
      
      @Override
      public void onResponse(Call paramCall, Response paramResponse) throws IOException
      {
        try
        {
          // peekBody reads the whole body without consuming the stream. An HTTP status of 400 or
          // above, or an empty body, counts as failure.
          String responseBody = paramResponse.peekBody(Long.MAX_VALUE).string();
          if ((paramResponse.code() >= 400) || (responseBody.length() <= 0)) {
            onFailure(paramCall, null);
            return;
          }
          JSONObject localJSONObject = new JSONObject(responseBody);
          // pubKey is hex text and keyVersion is echoed back. A missing key throws JSONException,
          // which the catch below reports as failure.
          byte[] pubKey = MD5.decodeHex(localJSONObject.getString("pubKey"));
          String keyVersion = localJSONObject.getString("keyVersion");
          ArrayList localArrayList = new ArrayList();
          localArrayList.add("serviceId=API1004");
          localArrayList.add("KeyVersion=" + keyVersion);
          // card scheme from the first digit of the card number
          String cardPlan;
          // The first digit picks the cardPlan letter: 6 gives C, 3 gives J and 5 gives M. Every
          // other digit, including 4, falls through to V.
          if ((FinanceFiscPayAPIFragment.getEditTextCardId(this.listener.owner.fragment).getText() != null) && (FinanceFiscPayAPIFragment.getEditTextCardId(this.listener.owner.fragment).getText().length() > 0) && (FinanceFiscPayAPIFragment.getEditTextCardId(this.listener.owner.fragment).getText().toString().startsWith("6")))
          {
            cardPlan = "C";
          }
          else if ((FinanceFiscPayAPIFragment.getEditTextCardId(this.listener.owner.fragment).getText() != null) && (FinanceFiscPayAPIFragment.getEditTextCardId(this.listener.owner.fragment).getText().length() > 0) && (FinanceFiscPayAPIFragment.getEditTextCardId(this.listener.owner.fragment).getText().toString().startsWith("3")))
          {
            cardPlan = "J";
          }
          else if ((FinanceFiscPayAPIFragment.getEditTextCardId(this.listener.owner.fragment).getText() != null) && (FinanceFiscPayAPIFragment.getEditTextCardId(this.listener.owner.fragment).getText().length() > 0) && (FinanceFiscPayAPIFragment.getEditTextCardId(this.listener.owner.fragment).getText().toString().startsWith("5")))
          {
            cardPlan = "M";
          }
          else
          {
            cardPlan = "V";
          }
          // The JSON is assembled by concatenation, so fields go in as typed. expiry is the YYMM
          // buffer, and purchAmt is the integer amount without quotes.
          String str = "{\"merID\":\"YOUR_MER_ID\", \"acqBank\":\"006\",\"merchantID\":\"YOUR_MERCHANT_ID_A\",\"terminalID\":\"YOUR_TERMINAL_ID_A\", \"merchantName\":\"範例商店\",\"lidm\":\"" + FinanceFiscPayAPIFragment.getFiscid(this.listener.owner.fragment) + "\",\"purchAmt\":" + FinanceFiscPayAPIFragment.getAmount(this.listener.owner.fragment) + ",\"currencyNote\":\"\",\"autoCap\":\"1\",\"cardNo\":\"" + FinanceFiscPayAPIFragment.getEditTextCardId(this.listener.owner.fragment).getText() + "\",\"expiry\":\"" + this.expiredYMStringBuffer.toString() + "\",\"cvv\":\"" + FinanceFiscPayAPIFragment.getEditTextCvv(this.listener.owner.fragment).getText().toString() + "\",\"authResURL\":\"https://m.payment.example:6443/MobileWeb/finance/hppfiscapiquery?fiscid=" + FinanceFiscPayAPIFragment.getFiscid(this.listener.owner.fragment) + "\",\"payType\":\"0\",\"threeDSAuthInd\":\"0101\",\"cardPlan\":\"" + cardPlan + "\",\"enableEncHtmlData\":\"Y\",\"extend\":\"000\"}";
          // merchant and terminal depend on the bill type
          if ((FinanceFiscPayAPIFragment.getBilType(this.listener.owner.fragment) != 6) && (!"7000".equalsIgnoreCase(FinanceFiscPayAPIFragment.getArnFincl(this.listener.owner.fragment))))
          {
            if (FinanceFiscPayAPIFragment.getBilType(this.listener.owner.fragment) == 7)
            {
              str = "{\"merID\":\"YOUR_MER_ID\", \"acqBank\":\"006\",\"merchantID\":\"YOUR_MERCHANT_ID_B\",\"terminalID\":\"YOUR_TERMINAL_ID_B\", \"merchantName\":\"範例商店\",\"lidm\":\"" + FinanceFiscPayAPIFragment.getFiscid(this.listener.owner.fragment) + "\",\"purchAmt\":" + FinanceFiscPayAPIFragment.getAmount(this.listener.owner.fragment) + ",\"currencyNote\":\"\",\"autoCap\":\"1\",\"cardNo\":\"" + FinanceFiscPayAPIFragment.getEditTextCardId(this.listener.owner.fragment).getText() + "\",\"expiry\":\"" + this.expiredYMStringBuffer.toString() + "\",\"cvv\":\"" + FinanceFiscPayAPIFragment.getEditTextCvv(this.listener.owner.fragment).getText().toString() + "\",\"authResURL\":\"https://m.payment.example:6443/MobileWeb/finance/hppfiscapiquery?fiscid=" + FinanceFiscPayAPIFragment.getFiscid(this.listener.owner.fragment) + "\",\"payType\":\"0\",\"threeDSAuthInd\":\"0101\",\"cardPlan\":\"" + cardPlan + "\",\"enableEncHtmlData\":\"Y\",\"extend\":\"000\"}";
            }
            else if (FinanceFiscPayAPIFragment.getBilType(this.listener.owner.fragment) == 3)
            {
              str = "{\"merID\":\"YOUR_MER_ID\", \"acqBank\":\"006\",\"merchantID\":\"YOUR_MERCHANT_ID_C\",\"terminalID\":\"YOUR_TERMINAL_ID_C\", \"merchantName\":\"範例商店\",\"lidm\":\"" + FinanceFiscPayAPIFragment.getFiscid(this.listener.owner.fragment) + "\",\"purchAmt\":" + FinanceFiscPayAPIFragment.getAmount(this.listener.owner.fragment) + ",\"currencyNote\":\"\",\"autoCap\":\"1\",\"cardNo\":\"" + FinanceFiscPayAPIFragment.getEditTextCardId(this.listener.owner.fragment).getText() + "\",\"expiry\":\"" + this.expiredYMStringBuffer.toString() + "\",\"cvv\":\"" + FinanceFiscPayAPIFragment.getEditTextCvv(this.listener.owner.fragment).getText().toString() + "\",\"authResURL\":\"https://m.payment.example:6443/MobileWeb/finance/hppfiscapiquery?fiscid=" + FinanceFiscPayAPIFragment.getFiscid(this.listener.owner.fragment) + "\",\"payType\":\"0\",\"threeDSAuthInd\":\"0101\",\"cardPlan\":\"" + cardPlan + "\",\"enableEncHtmlData\":\"Y\",\"extend\":\"000\"}";
            }
          }
          // The same mMAC key both encrypts the order into CIPHER and is wrapped with the server's
          // public key into KEY. Both values go out as uppercase hex.
          byte[] macKey = android.util.Base64.decode(FinanceFiscPayAPIFragment.getMMAC(this.listener.owner.fragment), android.util.Base64.NO_WRAP);
          localArrayList.add("CIPHER=" + String.valueOf(MD5.encodeHex(MD5.encrypt(macKey, "DESede", "DESede/ECB/PKCS5Padding", null, str.getBytes()))).toUpperCase());
          localArrayList.add("KEY=" + String.valueOf(MD5.encodeHex(KeyHelper.fiscEncrypt(pubKey, macKey))).toUpperCase());
          // The digest covers exactly the bytes that were encrypted. On Android, getBytes uses
          // UTF-8, which also covers the Chinese merchantName.
          MessageDigest localMessageDigest = MessageDigest.getInstance("SHA-256");
          localMessageDigest.update(str.getBytes());
          byte[] digest = localMessageDigest.digest();
          // the stored private keys are DES encrypted
          SecretKeySpec localSecretKeySpec = new SecretKeySpec("changeit".getBytes(), "DES");
          Cipher localCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
          localCipher.init(Cipher.DECRYPT_MODE, localSecretKeySpec);
          Base64.Decoder localDecoder = Base64.getDecoder();
          HashMap keyMap = KeyHelper._fiscSourceKeyMap;
          // The bill type, as a string, is tried first; otherwise arnFincl is the key. If neither
          // is present, get returns null and the cast chain throws a NullPointerException, which
          // none of the catches below handle.
          boolean containsBilType = keyMap.containsKey(String.valueOf(FinanceFiscPayAPIFragment.getBilType(this.listener.owner.fragment)));
          // look up by bill type, else by ARN financial code
          String privateKey = containsBilType ? (String)((HashMap)keyMap.get(String.valueOf(FinanceFiscPayAPIFragment.getBilType(this.listener.owner.fragment)))).get("privateKey") : (String)((HashMap)keyMap.get(FinanceFiscPayAPIFragment.getArnFincl(this.listener.owner.fragment))).get("privateKey");
          // The stored private key is Base64-decoded, then DES-decrypted, and then used by
          // fiscMacEncrypt over the SHA-256 digest to form MAC.
          localArrayList.add("MAC=" + String.valueOf(MD5.encodeHex(KeyHelper.fiscMacEncrypt(localCipher.doFinal(localDecoder.decode(privateKey)), digest))).toUpperCase());
          // The API1004 post carries this listener and the key-version response body on to the
          // next callback.
          FinanceFiscPayAPIFragment.getWebExecutor(this.listener.owner.fragment).post("https://www.focas-api.fisc.com.tw/FOCAS_API/request/send.do", (String[])localArrayList.toArray(new String[localArrayList.size()]), new PayResponseCallback(this, responseBody));
          return;
        }
        catch (JSONException localJSONException)
        {
          localJSONException.printStackTrace();
          onFailure(paramCall, null);
          return;
        }
        catch (NoSuchAlgorithmException localNoSuchAlgorithmException)
        {
          localNoSuchAlgorithmException.printStackTrace();
          onFailure(paramCall, null);
          return;
        }
        catch (NoSuchPaddingException localNoSuchPaddingException)
        {
          ErrorLogger.log(localNoSuchPaddingException);
          onFailure(paramCall, null);
          return;
        }
        catch (IllegalBlockSizeException localIllegalBlockSizeException)
        {
          ErrorLogger.log(localIllegalBlockSizeException);
          onFailure(paramCall, null);
          return;
        }
        catch (BadPaddingException localBadPaddingException)
        {
          ErrorLogger.log(localBadPaddingException);
          onFailure(paramCall, null);
          return;
        }
        catch (InvalidKeyException localInvalidKeyException)
        {
          ErrorLogger.log(localInvalidKeyException);
          onFailure(paramCall, null);
          return;
        }
      }
    }

    /**
     * Dismisses the result dialog and, when it exists, the progress dialog, then finishes the host
     * activity.
     */
    static class FinanceFiscPayAPIFragment$1$4
    implements DialogInterface.OnClickListener
    {
      final FinanceFiscPayAPIFragment$1 owner;
      
      public FinanceFiscPayAPIFragment$1$4(FinanceFiscPayAPIFragment$1 param1)
      {
        this.owner = param1;
      }
      
      @Override
      public void onClick(DialogInterface paramDialogInterface, int paramInt)
      {
        paramDialogInterface.dismiss();
        if (FinanceFiscPayAPIFragment.getProgressBarDialog(this.owner.fragment) != null) {
          FinanceFiscPayAPIFragment.getProgressBarDialog(this.owner.fragment).dismiss();
        }
        this.owner.fragment.getActivity().finish();
      }
    }

    /**
     * Does the same as FinanceFiscPayAPIFragment$1$4 and is attached to the error-result dialog.
     */
    static class FinanceFiscPayAPIFragment$1$5
    implements DialogInterface.OnClickListener
    {
      final FinanceFiscPayAPIFragment$1 owner;
      
      public FinanceFiscPayAPIFragment$1$5(FinanceFiscPayAPIFragment$1 param1)
      {
        this.owner = param1;
      }
      
      @Override
      public void onClick(DialogInterface paramDialogInterface, int paramInt)
      {
        paramDialogInterface.dismiss();
        if (FinanceFiscPayAPIFragment.getProgressBarDialog(this.owner.fragment) != null) {
          FinanceFiscPayAPIFragment.getProgressBarDialog(this.owner.fragment).dismiss();
        }
        this.owner.fragment.getActivity().finish();
      }
    }
}
