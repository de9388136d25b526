/*
 * A payment screen takes credit card details for a bill amount, fills them from cards kept in the
 * local ecpgCard table, and hands the payment to TcbPayCallback. Patient and bill data arrive once
 * through the fragment arguments and are restored from the saved state after re-creation. Button
 * taps and card picks do not act directly: they post Messages to a LocalHandler bound to the main
 * looper, and its switch on msg.what loads stored cards (0), applies a picked card (1), runs the
 * payment (2 or 7000), warns about the discharge date (3) or shows the final result (41 or 44).
 * The static rcodeMap table and the package-level accessors expose this state to the helper
 * classes in this package.
 */
package tw.com.quariren.QUAVIVEL.finance;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.autofill.AutofillManager;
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

import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import gov.quavivel.util.KeyHelper;

import java.text.DateFormat;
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
import tw.com.quariren.QUAVIVEL.rx.service.WebAsyncExecutor;

import unnamed.LabelFormatUtils;

public class FinanceTCBPayAPIFragment extends Fragment {
    /**
     * Maps each response code (a four-character key such as "0000" or "RC51") to the message text
     * for it. It is filled once in the static block and shared by every instance. getRcodeMap
     * hands out this same map, so any change made through it is seen everywhere. A code that is
     * not listed gives null from get.
     */
    private static final HashMap<String, String> rcodeMap = new HashMap<>();

    static {
        // Keys are plain four-digit codes or letter-prefixed groups (RC, E, R, RS and F). Several
        // codes share one message, for example 0601 and 0602, so a message cannot be mapped back
        // to a single code.
        rcodeMap.put("0000", "成功");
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
     * The LocalHandler created in onCreate. Every UI step posts to it, so its work always runs on
     * the main thread in the order the messages were posted.
     */
    Handler handler;
    /**
     * These defaults hold only until onCreate, which overwrites them from the arguments or the
     * saved state. If that bundle has no entry for the key, the field becomes null.
     */
    private String hospital = "quavivel";
    private String action = "bill";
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
    /**
     * The amount in whole units shown as "<amount>元". It comes from the "amount" argument unless
     * the json argument holds totals that replace it.
     */
    private int amount;
    private String strDate;
    private String json;
    private String admitDate;
    private String dischargeDate;
    private String idnumber;
    private int bilType;
    private String fiscid;
    private String mPhoneNumber;
    private String cardUserId;
    private OAuthParcelable oauthParcelable;
    private String mMAC;
    /**
     * Both visibility flags start false, so the card number and CVV are first masked. Each
     * eye-icon tap flips its flag.
     */
    private boolean isCVVVisible;
    private boolean isCardIdVisible;
    /**
     * True while the card holder ID is meant to equal the patient's idNo. It persists across
     * submit taps within this instance but is not saved in the instance state.
     */
    private boolean isCheckedSamePatientId = true;
    private EditText editTextCardId;
    private EditText editTextCvv;
    CheckBox checkBoxSaveCard;
    EditText editTextCardName;
    private AutoCompleteTextView editTextExpiredMM;
    private AutoCompleteTextView editTextExpiredYY;
    FloatingActionButton buttonShowStoredCard;
    Button buttonEcpgSubmit;
    WebAsyncExecutor webExecutor;
    SQLiteDatabase db;
    DBHelper dbHelper;
    /**
     * The cards read from ecpgCard, in the order shown in the picker. onCreate sets it to an empty
     * list. Message 0 replaces it only when rows exist, and message 1 and removeEcpgCard edit it
     * in place.
     */
    ArrayList<EcpgCardParcelable> ecpgCardParcelables;
    /**
     * The progress dialog opened by the submit tap just before a payment message is posted. It is
     * kept in a field so other classes can reach it through getProgressBarDialog.
     */
    AlertDialog progressBarDialog;

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them. All
     * inputs therefore come through setArguments, not through constructor parameters.
     */
    public FinanceTCBPayAPIFragment() {
    }

    /**
     * Loads every input field from the saved state when the fragment is being re-created, and from
     * the arguments otherwise. After that it derives gender from idNo and sets up the executor,
     * the card list, the database helper and the main-looper handler.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On re-creation, amount is read back as it was saved and is not recomputed from json.
        // strDate and idnumber are not in the saved state, so they stay null here.
        if (savedInstanceState != null) {
            this.hospital = savedInstanceState.getString("hospital");
            this.action = savedInstanceState.getString("action");
            this.name = savedInstanceState.getString("name");
            this.gender = savedInstanceState.getString("gender");
            this.idNo = savedInstanceState.getString("idNo");
            this.hisNo = savedInstanceState.getString("hisNo");
            this.caseNo = savedInstanceState.getString("caseNo");
            this.section = savedInstanceState.getString("section");
            this.arnFincl = savedInstanceState.getString("arnFincl");
            this.sects = savedInstanceState.getStringArray("sects");
            this.sectNames = savedInstanceState.getStringArray("sectNames");
            this.recptdetails = savedInstanceState.getStringArray("recptdetail");
            this.admitDate = savedInstanceState.getString("admitDate");
            this.dischargeDate = savedInstanceState.getString("dischargeDate");
            this.amount = savedInstanceState.getInt("amount");
            this.bilType = savedInstanceState.getInt("bilType");
            this.json = savedInstanceState.getString("json");
            this.fiscid = savedInstanceState.getString("fiscid");
            this.mPhoneNumber = savedInstanceState.getString("mPhoneNumber");
            this.cardUserId = savedInstanceState.getString("cardUserId");
            this.oauthParcelable = savedInstanceState.getParcelable("oauthParcelable");
            this.mMAC = savedInstanceState.getString("mMAC");
        } else {
            // A first creation needs setArguments to have been called, because arguments is
            // dereferenced without a check.
            Bundle arguments = this.getArguments();
            this.hospital = arguments.getString("hospital");
            this.action = arguments.getString("action");
            this.name = arguments.getString("name");
            this.gender = arguments.getString("gender");
            this.idNo = arguments.getString("idNo");
            this.hisNo = arguments.getString("hisNo");
            this.caseNo = arguments.getString("caseNo");
            this.section = arguments.getString("section");
            this.arnFincl = arguments.getString("arnFincl");
            this.sects = arguments.getStringArray("sects");
            this.sectNames = arguments.getStringArray("sectNames");
            this.recptdetails = arguments.getStringArray("recptdetail");
            this.amount = arguments.getInt("amount");
            this.strDate = arguments.getString("strDate");
            this.json = arguments.getString("json");
            this.admitDate = arguments.getString("admitDate");
            this.dischargeDate = arguments.getString("dischargeDate");
            this.idnumber = arguments.getString("idnumber");
            this.bilType = arguments.getInt("bilType");
            this.fiscid = arguments.getString("fiscid");
            this.mPhoneNumber = arguments.getString("mPhoneNumber");
            this.cardUserId = arguments.getString("cardUserId");
            this.oauthParcelable = arguments.getParcelable("oauthParcelable");
            this.mMAC = arguments.getString("mMAC");

            try {
                // A JSON array replaces the passed amount with the sum of total_amount over its
                // elements, skipping null entries and null fields. For example,
                // [{"total_amount":100},{"total_amount":250}] gives 350. On a parse error the
                // argument amount is kept. A null json keeps the argument amount.
                if (this.json != null && this.json.startsWith("[")) {
                    int sum = 0;
                    JSONArray array = new JSONArray(this.json);

                    for(int i = 0; i < array.length(); ++i) {
                        JSONObject object = array.optJSONObject(i);
                        sum += object != null && !object.isNull("total_amount") ? object.getInt("total_amount") : 0;
                    }
                    this.amount = sum;
                } else if (this.json != null) {
                    // A single JSON object sets amount to its own total_amount, or to 0 when that
                    // field is missing or null. For example, {"total_amount":480} gives 480.
                    JSONObject object = new JSONObject(this.json);
                    this.amount = !object.isNull("total_amount") ? object.getInt("total_amount") : 0;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // idNo must be non-null and at least two characters long, because its second character is
        // read without a check. '1' sets gender to "男" and '2' sets it to "女". Any other character
        // keeps the gender passed in.
        if ('1' == this.idNo.charAt(1)) {
            this.gender = "男";
        } else if ('2' == this.idNo.charAt(1)) {
            this.gender = "女";
        }

        // The card list starts empty so that onCreateView can size its default card name and the
        // FAB check never sees null before message 0 fills the list.
        this.webExecutor = new WebAsyncExecutor();
        this.ecpgCardParcelables = new ArrayList<>();
        // dbHelper may already be set through setDbHelper. The singleton is fetched only when it
        // is still null.
        if (this.dbHelper == null) {
            this.dbHelper = DBHelper.getInstance(this.getContext());
        }

        // The handler is bound to the main looper, so messages posted from dialog callbacks or
        // from other threads are handled on the UI thread, where the views may be touched.
        this.handler = new FinanceTCBPayAPIFragment.LocalHandler(Looper.getMainLooper());
    }

    /**
     * Builds the payment form: the hospital-specific hints, the amount and fiscid labels,
     * digit-only input filters, the expiry pickers, the eye toggles, and the stored-card and
     * submit buttons. It queues message 0 to fill the form from stored cards.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_finance_tcbpayapi, container, false);
        TextView hintTextView;
        // quavivel shows its own receipt instructions. Every other hospital value gets the same
        // generic hints, and line 4 is blanked.
        if ("quavivel".equalsIgnoreCase(this.hospital)) {
            hintTextView = (TextView)mView.findViewById(R.id.financeMainTextView1);
            hintTextView.setText("※請注意：使用App繳費，本院不主動提供收據，如有需要：");
            hintTextView = (TextView)mView.findViewById(R.id.financeMainTextView2);
            hintTextView.setText("(1)門診病人：可持繳費完成之QR Code於第三門診一樓自助繳費機換發。");
            hintTextView = (TextView)mView.findViewById(R.id.financeMainTextView3);
            hintTextView.setText("(2)住院病人：於中正一樓住（出）院轉診服務中心抽號碼牌臨櫃排隊換發。");
            hintTextView = (TextView)mView.findViewById(R.id.financeMainTextView4);
            hintTextView.setText("(3)信用卡資料僅保存於手機端。");
        } else if ("vhct".equalsIgnoreCase(this.hospital)) {
            hintTextView = (TextView)mView.findViewById(R.id.financeMainTextView1);
            hintTextView.setText("※請注意：使用App繳費，本院不主動提供收據，如有需要請洽櫃台。");
            hintTextView = (TextView)mView.findViewById(R.id.financeMainTextView2);
            hintTextView.setText("※ 信用卡資料僅保存於手機端。");
            hintTextView = (TextView)mView.findViewById(R.id.financeMainTextView3);
            hintTextView.setText("※ 本院不會主動致電，請小心防範詐騙。");
            hintTextView = (TextView)mView.findViewById(R.id.financeMainTextView4);
            hintTextView.setText("");
        } else {
            hintTextView = (TextView)mView.findViewById(R.id.financeMainTextView1);
            hintTextView.setText("※請注意：使用App繳費，本院不主動提供收據，如有需要請洽櫃台。");
            hintTextView = (TextView)mView.findViewById(R.id.financeMainTextView2);
            hintTextView.setText("※ 信用卡資料僅保存於手機端。");
            hintTextView = (TextView)mView.findViewById(R.id.financeMainTextView3);
            hintTextView.setText("※ 本院不會主動致電，請小心防範詐騙。");
            hintTextView = (TextView)mView.findViewById(R.id.financeMainTextView4);
            hintTextView.setText("");
        }

        final TextView amountTextView = (TextView)mView.findViewById(R.id.textViewPayAmount);
        // Shows the amount as a whole number followed by 元. For example, 350 shows "350元".
        amountTextView.setText(this.amount + "元");
        TextView idNoTextView = (TextView)mView.findViewById(R.id.textViewFiscid);
        idNoTextView.setText(this.fiscid);
        this.editTextCardId = (EditText)mView.findViewById(R.id.editTextCardId);
        // Keeps an insertion whole when its first character is a digit and the replaced range ends
        // before the field's getMaxEms() value; otherwise the insertion is dropped. For example,
        // with 16 ems and 15 digits already typed, a digit typed at the end is kept, while a 17th
        // is rejected because dend is 16. Deletions (start == end) return null, so the change goes
        // through unchanged.
        InputFilter[] filters = new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (start < end) {
                    char c = source.charAt(start);
                    if (Character.isDigit(c) && dend < FinanceTCBPayAPIFragment.this.editTextCardId.getMaxEms()) {
                        return source;
                    } else {
                        return "";
                    }
                } else {
                    return null;
                }
            }
        }};
        this.editTextCardId.setFilters(filters);
        final ImageView eyeimage = (ImageView)mView.findViewById(R.id.eyeimage);
        // Flips the card-number mask. It shows the plain number with the show_pwd_image icon, or
        // dots with hide_pwd_image.
        eyeimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FinanceTCBPayAPIFragment.this.isCardIdVisible = !FinanceTCBPayAPIFragment.this.isCardIdVisible;
                if (FinanceTCBPayAPIFragment.this.isCardIdVisible) {
                    FinanceTCBPayAPIFragment.this.editTextCardId.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    eyeimage.setImageResource(R.drawable.show_pwd_image);
                } else {
                    FinanceTCBPayAPIFragment.this.editTextCardId.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    eyeimage.setImageResource(R.drawable.hide_pwd_image);
                }

                // Moves the cursor back to the end of the card number after the transformation
                // changes.
                FinanceTCBPayAPIFragment.this.editTextCardId.setSelection(FinanceTCBPayAPIFragment.this.editTextCardId.getText().toString().length());
            }
        });

        final ImageView eyecvvimage = (ImageView)mView.findViewById(R.id.eyecvvimage);
        // Does for the CVV field what the card-number eye icon does: it flips isCVVVisible, swaps
        // the transformation and icon, and then moves the cursor to the end.
        eyecvvimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FinanceTCBPayAPIFragment.this.isCVVVisible = !FinanceTCBPayAPIFragment.this.isCVVVisible;
                if (FinanceTCBPayAPIFragment.this.isCVVVisible) {
                    FinanceTCBPayAPIFragment.this.editTextCvv.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    eyecvvimage.setImageResource(R.drawable.show_pwd_image);
                } else {
                    FinanceTCBPayAPIFragment.this.editTextCvv.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    eyecvvimage.setImageResource(R.drawable.hide_pwd_image);
                }

                FinanceTCBPayAPIFragment.this.editTextCvv.setSelection(FinanceTCBPayAPIFragment.this.editTextCvv.getText().toString().length());
            }
        });

        // Reads the screen width in pixels so that each expiry drop-down can be half the screen
        // wide.
        Display display = this.getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        this.editTextExpiredMM = (AutoCompleteTextView)mView.findViewById(R.id.editTextExpiredMM);
        this.editTextExpiredMM.setDropDownWidth(size.x / 2);
        // Offers the twelve two-digit months. Typed input is still free, so a single digit such as
        // "7" is possible; the submit tap pads it to "07".
        ArrayAdapter<String> adapter = new ArrayAdapter(this.getContext(), R.layout.spinner_item, new String[]{"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"});
        this.editTextExpiredMM.setAdapter(adapter);
        // Uses the same first-character digit rule and getMaxEms() cap as the card-number filter,
        // here applied to the month field.
        this.editTextExpiredMM.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (start < end) {
                    char c = source.charAt(start);
                    if (Character.isDigit(c) && dend < FinanceTCBPayAPIFragment.this.editTextExpiredMM.getMaxEms()) {
                        return source;
                    } else {
                        return "";
                    }
                } else {
                    return null;
                }
            }
        }});
        this.editTextExpiredYY = (AutoCompleteTextView)mView.findViewById(R.id.editTextExpiredYY);
        this.editTextExpiredYY.setDropDownWidth(size.x / 2);
        // Ten expiry years are offered, starting at the current year in the GMT+8 zone.
        String[] yearArray = new String[10];
        int currentYear = Calendar.getInstance(TimeZone.getTimeZone("GMT+8")).get(Calendar.YEAR);

        for(int i = 0; i < yearArray.length; ++i) {
            // substring(2) keeps the last two digits of a four-digit year, so each entry is a
            // two-digit year and the list runs through the nine years after the current one.
            yearArray[i] = String.valueOf(currentYear + i).substring(2);
        }

        adapter = new ArrayAdapter(this.getContext(), R.layout.spinner_item, yearArray);
        this.editTextExpiredYY.setAdapter(adapter);
        // Uses the same digit rule and getMaxEms() cap as the other filters, applied to the
        // two-digit year field.
        this.editTextExpiredYY.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (start < end) {
                    char c = source.charAt(start);
                    if (Character.isDigit(c) && dend < FinanceTCBPayAPIFragment.this.editTextExpiredYY.getMaxEms()) {
                        return source;
                    } else {
                        return "";
                    }
                } else {
                    return null;
                }
            }
        }});
        this.editTextCvv = (EditText)mView.findViewById(R.id.editTextCvv);
        // Uses the same digit rule, capped by the CVV field's getMaxEms() value.
        this.editTextCvv.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (start < end) {
                    char c = source.charAt(start);
                    if (Character.isDigit(c) && dend < FinanceTCBPayAPIFragment.this.editTextCvv.getMaxEms()) {
                        return source;
                    } else {
                        return "";
                    }
                } else {
                    return null;
                }
            }
        }});
        // Message 0 with no isAutoFill key goes straight to loading the stored cards into the
        // form.
        Message msg = new Message();
        // sendMessage only queues this message on the main looper, and onCreateView is itself
        // running there. Message 0 is therefore handled after this method returns, once
        // editTextCardName and checkBoxSaveCard have been assigned at the end.
        msg.what = 0;
        LabelFormatUtils.putString("context", "", msg);
        this.handler.sendMessage(msg);
        // Opens the bottom-sheet card picker with the current list. The picker is handed the same
        // ArrayList instance, not a copy made here.
        this.buttonShowStoredCard = (FloatingActionButton)mView.findViewById(R.id.buttonShowStoredCard);
        this.buttonShowStoredCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ModalBottomCardItemListDialogFragment modalBottomCardItemListDialogFragment = new ModalBottomCardItemListDialogFragment();
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("ecpgCardParcelables", FinanceTCBPayAPIFragment.this.ecpgCardParcelables);
                modalBottomCardItemListDialogFragment.setArguments(bundle);
                modalBottomCardItemListDialogFragment.show(FinanceTCBPayAPIFragment.this.getActivity().getSupportFragmentManager(), "dialogPayAPI");
            }
        });
        // At creation the list is still the empty one from onCreate, so the FAB starts hidden.
        // Message 0 shows it once stored cards load.
        if (this.ecpgCardParcelables != null && this.ecpgCardParcelables.size() > 0) {
            this.buttonShowStoredCard.setVisibility(View.VISIBLE);
        } else {
            this.buttonShowStoredCard.setVisibility(View.GONE);
        }

        // Starts a payment when the form holds enough data. The checks need a card number of at
        // least 16 characters, a year of at least 2, a month of at least 1 and a CVV of at least
        // 3. If any check fails, the tap ends with the button enabled again and nothing else
        // happens.
        this.buttonEcpgSubmit = (Button)mView.findViewById(R.id.buttonEcpgSubmit);
        this.buttonEcpgSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View buttonEcpgSubmit) {
                // The button is disabled for the rest of this click handler and enabled again at
                // its end.
                buttonEcpgSubmit.setClickable(false);
                buttonEcpgSubmit.setEnabled(false);
                View view = FinanceTCBPayAPIFragment.this.getLayoutInflater().inflate(R.layout.dialog_finance_card, (ViewGroup)null);
                final EditText cardUserIdEditText = (EditText)view.findViewById(R.id.cardUserIdEditText);
                CheckBox checkBoxECPG = (CheckBox)view.findViewById(R.id.checkBoxECPG);
                checkBoxECPG.setChecked(false);
                checkBoxECPG.setEnabled(false);
                final CheckBox checkBox = (CheckBox)view.findViewById(R.id.checkBox);
                checkBox.setChecked(true);
                cardUserIdEditText.setEnabled(!FinanceTCBPayAPIFragment.this.isCheckedSamePatientId);
                cardUserIdEditText.setText(FinanceTCBPayAPIFragment.this.idNo);
                InputFilter[] filter = new InputFilter[]{new InputFilter.LengthFilter(16), new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        int temp;
                        char c;
                        for(temp = start; temp < end; ++temp) {
                            c = source.charAt(temp);
                            if (!Character.isLetterOrDigit(c)) {
                                return "";
                            }
                        }

                        return null;
                    }
                }};
                cardUserIdEditText.setFilters(filter);
                cardUserIdEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            FinanceTCBPayAPIFragment.this.isCheckedSamePatientId = !cardUserIdEditText.isEnabled();
                            checkBox.setChecked(FinanceTCBPayAPIFragment.this.isCheckedSamePatientId);
                        }

                    }
                });
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        FinanceTCBPayAPIFragment.this.isCheckedSamePatientId = isChecked;
                        cardUserIdEditText.setEnabled(!isChecked);
                        if (isChecked) {
                            cardUserIdEditText.setText(FinanceTCBPayAPIFragment.this.idNo);
                        } else {
                            cardUserIdEditText.setText("");
                        }

                    }
                });
                //判斷填寫資料正確性
                if (FinanceTCBPayAPIFragment.this.editTextCardId.getText() != null && FinanceTCBPayAPIFragment.this.editTextCardId.getText().length() >= 16 && FinanceTCBPayAPIFragment.this.editTextExpiredYY.getText() != null && FinanceTCBPayAPIFragment.this.editTextExpiredYY.getText().length() >= 2 && FinanceTCBPayAPIFragment.this.editTextExpiredMM.getText() != null && FinanceTCBPayAPIFragment.this.editTextExpiredMM.getText().length() >= 1 && FinanceTCBPayAPIFragment.this.editTextCvv.getText() != null && FinanceTCBPayAPIFragment.this.editTextCvv.getText().length() >= 3) {
                    // The lengths are checked before padding, so a month of "7" passes here and is
                    // padded below.
                    buttonEcpgSubmit.setClickable(false);
                    buttonEcpgSubmit.setEnabled(false);
                    // A one-digit month is padded with a leading zero. For example, "7" becomes
                    // "07".
                    if (FinanceTCBPayAPIFragment.this.editTextExpiredMM.getText() != null && FinanceTCBPayAPIFragment.this.editTextExpiredMM.getText().length() == 1) {
                        FinanceTCBPayAPIFragment.this.editTextExpiredMM.setText("0" + FinanceTCBPayAPIFragment.this.editTextExpiredMM.getText());
                    }

                    // A year longer than two characters is cut to its last two. For example, four
                    // digits "2d3d" keep "3d", the final pair.
                    if (FinanceTCBPayAPIFragment.this.editTextExpiredYY.getText() != null && FinanceTCBPayAPIFragment.this.editTextExpiredYY.getText().length() > 2) {
                        FinanceTCBPayAPIFragment.this.editTextExpiredYY.setText(FinanceTCBPayAPIFragment.this.editTextExpiredYY.getText().subSequence(FinanceTCBPayAPIFragment.this.editTextExpiredYY.getText().length() - 2, FinanceTCBPayAPIFragment.this.editTextExpiredYY.getText().length()));
                    }
                    // dischargeDate is read as yyyy-MM-dd at midnight in the GMT+8 zone.
                    DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));//設置時區為GMT+8
                    Date parseDate;

                    try {
                        // A null or malformed dischargeDate falls back to the current time instead
                        // of aborting the payment.
                        parseDate = sdf.parse(FinanceTCBPayAPIFragment.this.dischargeDate);
                    } catch (ParseException | NullPointerException e) {
                        parseDate = new Date();
                    }

                    // The limit is tomorrow at 23:59:59 in GMT+8 (milliseconds are not cleared).
                    // For example, a discharge date two days ahead parses to midnight of that day,
                    // which is later than the limit, so message 3 is sent for quavivel.
                    Calendar tomorrowDate = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));//設置時區為GMT+8
                    tomorrowDate.set(Calendar.HOUR_OF_DAY, 23);
                    tomorrowDate.set(Calendar.MINUTE, 59);
                    tomorrowDate.set(Calendar.SECOND, 59);
                    tomorrowDate.add(Calendar.DAY_OF_YEAR, 1);
                    // The date check applies only to quavivel. An unparseable discharge date becomes
                    // the current time, which is never after the end of tomorrow, so the payment
                    // path runs.
                    if ("quavivel".equalsIgnoreCase(FinanceTCBPayAPIFragment.this.hospital) && parseDate.after(tomorrowDate.getTime())) {
                        // Message 3 carries an empty Bundle; its handler reads dischargeDate
                        // straight from the field.
                        Message okMsg = new Message();
                        okMsg.what = 3;
                        Bundle data = new Bundle();
                        okMsg.setData
                                (data);
                        FinanceTCBPayAPIFragment.this.handler.sendMessage(okMsg);
                    } else {
                        // The progress dialog is shown before the save-card question, so it stays
                        // behind that question until the payment finishes.
                        // setCanceledOnTouchOutside(false) stops a stray tap from closing it.
                        ProgressBar progressBar = new ProgressBar(FinanceTCBPayAPIFragment.this.getContext());
                        progressBar.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
                        AlertDialog.Builder builder = new AlertDialog.Builder(FinanceTCBPayAPIFragment.this.getContext());
                        FinanceTCBPayAPIFragment.this.progressBarDialog = builder.setTitle("行動繳費處理中，請稍待...").setView(progressBar).show();
                        FinanceTCBPayAPIFragment.this.progressBarDialog.setCanceledOnTouchOutside(false);
                        AlertDialog alertDialog;
                        Message okMsg;
                        // When the card is not yet marked for saving, the user is asked first.
                        // Either answer sets the checkbox to match and then posts the same payment
                        // message; only the "saved" flag differs.
                        if (!FinanceTCBPayAPIFragment.this.checkBoxSaveCard.isChecked()) {
                            alertDialog = (new AlertDialog.Builder(FinanceTCBPayAPIFragment.this.getContext())).setTitle("提醒您").setIcon(android.R.drawable.ic_dialog_alert).setMessage(R.string.title_paint_info_main_savecardhint).setPositiveButton("儲存", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    FinanceTCBPayAPIFragment.this.checkBoxSaveCard.setChecked(true);
                                    dialog.dismiss();
                                    Message okMsg1 = new Message();
                                    // arnFincl equal to "7000", compared ignoring case, selects
                                    // message 7000, and any other value, null included, selects 2.
                                    // The handler treats both the same way.
                                    if ("7000".equalsIgnoreCase(FinanceTCBPayAPIFragment.this.arnFincl)) {
                                        okMsg1.what = 7000;
                                    } else {
                                        okMsg1.what = 2;
                                    }

                                    Bundle data1 = new Bundle();
                                    // The "saved" extra records the user's choice for the payment
                                    // step. The payment itself reads nothing here but the message
                                    // code.
                                    data1.putBoolean("saved", true);
                                    okMsg1.setData(data1);
                                    FinanceTCBPayAPIFragment.this.handler.sendMessage(okMsg1);
                                }
                            }).setNegativeButton("不儲存", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    FinanceTCBPayAPIFragment.this.checkBoxSaveCard.setChecked(false);
                                    dialog.dismiss();
                                    Message okMsg1 = new Message();
                                    if ("7000".equalsIgnoreCase(FinanceTCBPayAPIFragment.this.arnFincl)) {
                                        okMsg1.what = 7000;
                                    } else {
                                        okMsg1.what = 2;
                                    }

                                    Bundle data1 = new Bundle();
                                    data1.putBoolean("saved", false);
                                    okMsg1.setData(data1);
                                    FinanceTCBPayAPIFragment.this.handler.sendMessage(okMsg1);
                                }
                            }).create();
                            alertDialog.setCanceledOnTouchOutside(false);
                            alertDialog.show();
                        } else {
                            // With the save box already checked, the payment message is sent at
                            // once and "saved" carries the checkbox state, which is true on this
                            // path.
                            okMsg = new Message();
                            if ("7000".equalsIgnoreCase(FinanceTCBPayAPIFragment.this.arnFincl)) {
                                okMsg.what = 7000;
                            } else {
                                okMsg.what = 2;
                            }

                            Bundle data2 = new Bundle();
                            data2.putBoolean("saved", FinanceTCBPayAPIFragment.this.checkBoxSaveCard.isChecked());
                            okMsg.setData(data2);
                            FinanceTCBPayAPIFragment.this.handler.sendMessage(okMsg);
                        }
                    }
                }

                // This runs for every tap, whether or not a payment message was posted above.
                buttonEcpgSubmit.setClickable(true);
                buttonEcpgSubmit.setEnabled(true);
            }
        });
        mView.getContext().getSystemService(AutofillManager.class).registerCallback(new AutofillManager.AutofillCallback() {
            @Override
            public void onAutofillEvent(View view, int event) {
                super.onAutofillEvent(view, event);
            }
        });

        // The default card name is "信用卡" followed by the list size plus one. With the empty
        // starting list it is "信用卡1".
        this.editTextCardName = (EditText)mView.findViewById(R.id.editTextCardName);
        this.editTextCardName.setText("信用卡" + (this.ecpgCardParcelables.size() + 1));
        // checkBoxSaveCard is assigned last, yet the submit listener and message 0 read it; both
        // run only after onCreateView returns.
        this.checkBoxSaveCard = (CheckBox)mView.findViewById(R.id.checkBoxSaveCard);
        return mView;
    }

    /**
     * Drops the database and helper references. Every user of them re-fetches them lazily when
     * they are null, so a later call still works.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        this.db = null;
        this.dbHelper = null;
    }

    /**
     * Writes the same keys that onCreate restores, including the already summed amount. This way a
     * re-created fragment does not need to parse json again.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putString("hospital", this.hospital);
            outState.putString("action", this.action);
            outState.putString("name", this.name);
            outState.putString("gender", this.gender);
            outState.putString("idNo", this.idNo);
            outState.putString("hisNo", this.hisNo);
            outState.putString("caseNo", this.caseNo);
            outState.putString("section", this.section);
            outState.putString("arnFincl", this.arnFincl);
            outState.putStringArray("sects", this.sects);
            outState.putStringArray("sectNames", this.sectNames);
            outState.putStringArray("recptdetail", this.recptdetails);
            outState.putString("admitDate", this.admitDate);
            outState.putString("dischargeDate", this.dischargeDate);
            outState.putInt("amount", this.amount);
            outState.putInt("bilType", this.bilType);
            outState.putString("json", this.json);
            outState.putString("fiscid", this.fiscid);
            outState.putString("mPhoneNumber", this.mPhoneNumber);
            outState.putString("cardUserId", this.cardUserId);
            outState.putParcelable("oauthParcelable", this.oauthParcelable);
            outState.putString("mMAC", this.mMAC);
        }
    }

    /**
     * Deletes a stored card from the ecpgCard table and from the in-memory list. It then hides the
     * FAB when the list becomes empty, and clears the form if it was showing that card. A null
     * card or an empty list makes this do nothing.
     */
    public void removeEcpgCard(EcpgCardParcelable selectedEcpgCardParcelable) {
        if (selectedEcpgCardParcelable != null && this.ecpgCardParcelables.size() > 0) {
            if (this.dbHelper == null) {
                this.dbHelper = DBHelper.getInstance(this.getContext());
            }

            if (this.db == null) {
                this.db = this.dbHelper.getWritableDatabase();
            }

            // The card number is stored in the encryptBase64 form. The lookup and delete match
            // only when this call returns the same text that was written for that number.
            String cardNoBase64String = KeyHelper.encryptBase64(this.getContext(), selectedEcpgCardParcelable.getCardNo().getBytes());
            Cursor cursor1 = this.db.rawQuery("select _ID,cardName,cardNo,expiredMY,cvv,memberId,idnumber,currenttime,note from ecpgCard WHERE 1=1 AND cardNo = ? ORDER BY _ID DESC", new String[]{String.valueOf(cardNoBase64String)});
            // The select serves only to count matching rows. The delete runs when at least one row
            // matches and removes all rows with that cardNo.
            if (cursor1.getCount() != 0) {
                this.db.execSQL(" DELETE FROM ecpgCard WHERE cardNo = ? ", new Object[]{String.valueOf(cardNoBase64String)});
            }

            cursor1.close();

            // Removes only the first list entry whose number matches, ignoring case.
            for(int i = 0; i < this.ecpgCardParcelables.size(); ++i) {
                if (selectedEcpgCardParcelable.getCardNo().equalsIgnoreCase(this.ecpgCardParcelables.get(i).getCardNo())) {
                    this.ecpgCardParcelables.remove(i);
                    break;
                }
            }

            // The FAB stays visible while at least one card is left.
            if (this.ecpgCardParcelables != null && this.ecpgCardParcelables.size() <= 0) {
                this.buttonShowStoredCard.setVisibility(View.GONE);
            } else {
                this.buttonShowStoredCard.setVisibility(View.VISIBLE);
            }

            // The form is cleared only when it shows the removed card's number. Any other card
            // already on the form is left as it is.
            if (this.editTextCardId.getText().toString().equalsIgnoreCase(selectedEcpgCardParcelable.getCardNo())) {
                this.editTextCardName.setText("");
                this.editTextCardId.setText("");
                this.editTextExpiredMM.setText("");
                this.editTextExpiredYY.setText("");
                this.editTextCvv.setText("");
                this.checkBoxSaveCard.setChecked(false);
            }

        }
    }

    /**
     * Posts the picked card as message 1 so the list and form update on the main looper. A null
     * card posts nothing, although the handler can also build a card from the form.
     */
    public void setEcpgCard(EcpgCardParcelable selectedEcpgCardParcelable) {
        if (selectedEcpgCardParcelable != null) {
            Message msg = new Message();
            msg.what = 1;
            Bundle bundle = new Bundle();
            bundle.putParcelable("ecpgCard", selectedEcpgCardParcelable);
            msg.setData(bundle);
            this.handler.sendMessage(msg);
        }

    }

    /**
     * Package-level accessors giving other classes static access to this fragment's state. Each
     * returns or sets the live field itself.
     */
    static HashMap<String, String> getRcodeMap() { return rcodeMap; }
    static String getFiscid(FinanceTCBPayAPIFragment f) { return f.fiscid; }
    static int getAmount(FinanceTCBPayAPIFragment f) { return f.amount; }
    static EditText getEditTextCardId(FinanceTCBPayAPIFragment f) { return f.editTextCardId; }
    static AutoCompleteTextView getEditTextExpiredMM(FinanceTCBPayAPIFragment f) { return f.editTextExpiredMM; }
    static AutoCompleteTextView getEditTextExpiredYY(FinanceTCBPayAPIFragment f) { return f.editTextExpiredYY; }
    static EditText getEditTextCvv(FinanceTCBPayAPIFragment f) { return f.editTextCvv; }
    static EditText getEditTextCardName(FinanceTCBPayAPIFragment f) { return f.editTextCardName; }
    static CheckBox getCheckBoxSaveCard(FinanceTCBPayAPIFragment f) { return f.checkBoxSaveCard; }
    static FloatingActionButton getButtonShowStoredCard(FinanceTCBPayAPIFragment f) { return f.buttonShowStoredCard; }
    static Button getButtonEcpgSubmit(FinanceTCBPayAPIFragment f) { return f.buttonEcpgSubmit; }
    static ArrayList<EcpgCardParcelable> getEcpgCardParcelables(FinanceTCBPayAPIFragment f) { return f.ecpgCardParcelables; }
    static WebAsyncExecutor getWebExecutor(FinanceTCBPayAPIFragment f) { return f.webExecutor; }
    static Handler getHandler(FinanceTCBPayAPIFragment f) { return f.handler; }
    static AlertDialog getProgressBarDialog(FinanceTCBPayAPIFragment f) { return f.progressBarDialog; }
    static DBHelper getDbHelper(FinanceTCBPayAPIFragment f) { return f.dbHelper; }
    static void setDbHelper(FinanceTCBPayAPIFragment f, DBHelper dbHelper) { f.dbHelper = dbHelper; }
    static SQLiteDatabase getDb(FinanceTCBPayAPIFragment f) { return f.db; }
    static void setDb(FinanceTCBPayAPIFragment f, SQLiteDatabase db) { f.db = db; }

    /**
     * Instance forms of the same accessors, along with read access to the bill and user fields
     * that TcbPayCallback and the listeners need.
     */
    String getHospital() { return hospital; }
    String getIdNo() { return idNo; }
    String getCardUserId() { return cardUserId; }
    String getMPhoneNumber() { return mPhoneNumber; }
    String getMMAC() { return mMAC; }
    String getFiscid() { return fiscid; }
    int getAmount() { return amount; }
    int getBilType() { return bilType; }
    String getArnFincl() { return arnFincl; }
    EditText getEditTextCardId() { return editTextCardId; }
    AutoCompleteTextView getEditTextExpiredMM() { return editTextExpiredMM; }
    AutoCompleteTextView getEditTextExpiredYY() { return editTextExpiredYY; }
    EditText getEditTextCvv() { return editTextCvv; }
    EditText getEditTextCardName() { return editTextCardName; }
    CheckBox getCheckBoxSaveCard() { return checkBoxSaveCard; }
    FloatingActionButton getButtonShowStoredCard() { return buttonShowStoredCard; }
    Button getButtonEcpgSubmit() { return buttonEcpgSubmit; }
    ArrayList<EcpgCardParcelable> getEcpgCardParcelables() { return ecpgCardParcelables; }
    WebAsyncExecutor getWebExecutor() { return webExecutor; }
    Handler getHandler() { return handler; }
    DBHelper getDbHelper() { return dbHelper; }
    void setDbHelper(DBHelper dbHelper) { this.dbHelper = dbHelper; }
    SQLiteDatabase getDb() { return db; }
    void setDb(SQLiteDatabase db) { this.db = db; }

    /**
     * Handles the messages that drive this screen on the main looper, keyed by msg.what.
     */
    class LocalHandler extends Handler {
        LocalHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case 0:
                    // The "use remembered card?" prompt appears only on API 26 or higher, and only
                    // when the message carries isAutoFill set to false. A missing key reads as
                    // true, so the load goes ahead without asking.
                    if (Build.VERSION.SDK_INT >= 26) {
                        Bundle autoFillBundle = msg.getData();
                        if (autoFillBundle != null && !autoFillBundle.getBoolean("isAutoFill", true)) {
                            Dialog fillCardDataDialog = (new AlertDialog.Builder(FinanceTCBPayAPIFragment.this.getContext())).setMessage("是否使用記住的卡片資料").setPositiveButton("是", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Answering "是" re-posts message 0 with isAutoFill true, which
                                    // skips this prompt and loads the cards.
                                    Message fillCardDataMessage0 = new Message();
                                    fillCardDataMessage0.what = 0;
                                    Bundle fillCardDataBundle0 = new Bundle();
                                    fillCardDataBundle0.putBoolean("isAutoFill", true);
                                    fillCardDataMessage0.setData(fillCardDataBundle0);
                                    FinanceTCBPayAPIFragment.this.handler.sendMessage(fillCardDataMessage0);
                                    dialog.dismiss();
                                }
                            }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create();
                            fillCardDataDialog.setCanceledOnTouchOutside(false);
                            fillCardDataDialog.show();
                            return;
                        }
                    }

                    // The helper and the writable database are fetched lazily because onDestroy
                    // clears both fields.
                    if (FinanceTCBPayAPIFragment.this.dbHelper == null) {
                        FinanceTCBPayAPIFragment.this.dbHelper = DBHelper.getInstance(FinanceTCBPayAPIFragment.this.getContext());
                    }

                    if (FinanceTCBPayAPIFragment.this.db == null) {
                        FinanceTCBPayAPIFragment.this.db = FinanceTCBPayAPIFragment.this.dbHelper.getWritableDatabase();
                    }

                    // Cards are looked up by memberId equal to the encrypted empty string, as the
                    // card payments keep it.
                    String where = "select _ID,cardName,cardNo,expiredMY,cvv,memberId,idnumber,currenttime,note from ecpgCard WHERE 1=1 AND memberId = ? ORDER BY _ID DESC";
                    Cursor cursor = FinanceTCBPayAPIFragment.this.db.rawQuery(where, new String[]{KeyHelper.encryptBase64(FinanceTCBPayAPIFragment.this.getContext(), "".getBytes())});

                    try {
                        String expiredMY;
                        // The list is replaced only when the query returns rows, newest _ID first.
                        // With no rows the earlier list, possibly still holding cards, is kept.
                        if (cursor.moveToFirst()) {
                            FinanceTCBPayAPIFragment.this.ecpgCardParcelables = new ArrayList();

                            do {
                                EcpgCardParcelable storedEcpgCardParcelable = new EcpgCardParcelable();
                                storedEcpgCardParcelable.setCardName(cursor.getString(cursor.getColumnIndexOrThrow("cardName")));
                                expiredMY = cursor.getString(cursor.getColumnIndexOrThrow("cardNo"));
                                // Every stored column except currenttime and note goes through
                                // decryptBase64 before it reaches the card object.
                                storedEcpgCardParcelable.setCardNo(new String(KeyHelper.decryptBase64(FinanceTCBPayAPIFragment.this.getContext(), expiredMY)));
                                expiredMY = cursor.getString(cursor.getColumnIndexOrThrow("expiredMY"));
                                storedEcpgCardParcelable.setExpiredMY(new String(KeyHelper.decryptBase64(FinanceTCBPayAPIFragment.this.getContext(), expiredMY)));
                                expiredMY = cursor.getString(cursor.getColumnIndexOrThrow("cvv"));
                                storedEcpgCardParcelable.setCvv(new String(KeyHelper.decryptBase64(FinanceTCBPayAPIFragment.this.getContext(), expiredMY)));
                                expiredMY = cursor.getString(cursor.getColumnIndexOrThrow("memberId"));
                                storedEcpgCardParcelable.setMemberId(new String(KeyHelper.decryptBase64(FinanceTCBPayAPIFragment.this.getContext(), expiredMY)));
                                expiredMY = cursor.getString(cursor.getColumnIndexOrThrow("idnumber"));
                                storedEcpgCardParcelable.setIdnumber(new String(KeyHelper.decryptBase64(FinanceTCBPayAPIFragment.this.getContext(), expiredMY)));
                                expiredMY = cursor.getString(cursor.getColumnIndexOrThrow("currenttime"));
                                // currenttime is stored as text holding epoch milliseconds. A
                                // non-numeric value would throw NumberFormatException here.
                                storedEcpgCardParcelable.setCurrenttime(new Date(Long.parseLong(expiredMY)));
                                expiredMY = cursor.getString(cursor.getColumnIndexOrThrow("note"));
                                storedEcpgCardParcelable.setNote(expiredMY);
                                FinanceTCBPayAPIFragment.this.ecpgCardParcelables.add(storedEcpgCardParcelable);
                            } while(cursor.moveToNext());
                        }

                        // When cards exist, the form is filled from the first one in the list,
                        // which is the newest row, and the save box is checked.
                        if (FinanceTCBPayAPIFragment.this.ecpgCardParcelables != null && FinanceTCBPayAPIFragment.this.ecpgCardParcelables.size() > 0) {
                            FinanceTCBPayAPIFragment.this.buttonShowStoredCard.setVisibility(View.VISIBLE);
                            EcpgCardParcelable storedEcpgCardParcelable = FinanceTCBPayAPIFragment.this.ecpgCardParcelables.get(0);
                            FinanceTCBPayAPIFragment.this.editTextCardName.setText(storedEcpgCardParcelable.getCardName());
                            FinanceTCBPayAPIFragment.this.editTextCardId.setText(storedEcpgCardParcelable.getCardNo());
                            // expiredMY is expected as "MM/YY". If split does not give exactly two
                            // parts, both expiry fields keep their current text.
                            String[] expiredMYArray = storedEcpgCardParcelable.getExpiredMY().split("/");
                            if (expiredMYArray.length == 2) {
                                FinanceTCBPayAPIFragment.this.editTextExpiredMM.setText(expiredMYArray[0]);
                                FinanceTCBPayAPIFragment.this.editTextExpiredYY.setText(expiredMYArray[1]);
                            }

                            FinanceTCBPayAPIFragment.this.editTextCvv.setText(storedEcpgCardParcelable.getCvv());
                            FinanceTCBPayAPIFragment.this.checkBoxSaveCard.setChecked(true);
                            // This break leaves the switch from inside the try, so the finally
                            // block still closes the cursor.
                            break;
                        }

                        // Reached when the list is empty: the FAB is hidden, the name resets to
                        // "信用卡" plus the list size plus one, and the other fields are cleared.
                        FinanceTCBPayAPIFragment.this.buttonShowStoredCard.setVisibility(View.GONE);
                        FinanceTCBPayAPIFragment.this.editTextCardName.setText("信用卡" + (FinanceTCBPayAPIFragment.this.ecpgCardParcelables.size() + 1));
                        // Passing null to setText shows an empty field, the same as an empty
                        // string.
                        expiredMY = null;
                        FinanceTCBPayAPIFragment.this.editTextCardId.setText(expiredMY);
                        FinanceTCBPayAPIFragment.this.editTextExpiredMM.setText(expiredMY);
                        FinanceTCBPayAPIFragment.this.editTextExpiredYY.setText(expiredMY);
                        FinanceTCBPayAPIFragment.this.editTextCvv.setText(expiredMY);
                        FinanceTCBPayAPIFragment.this.checkBoxSaveCard.setChecked(false);
                    } finally {
                        cursor.close();
                    }
                    break;
                // Applies a picked card to the list. A message without a card builds one from the
                // current form, with memberId set to cardUserId and idnumber set to idNo.
                case 1:
                    Bundle cardBundle = msg.getData();
                    EcpgCardParcelable selectedEcpgCardParcelable = null;
                    if (cardBundle != null) {
                        selectedEcpgCardParcelable = (EcpgCardParcelable)cardBundle.getParcelable("ecpgCard");
                    }

                    // The name field is reset to the next default name before it is read. The
                    // built card is therefore named "信用卡" plus the list size plus one, whatever
                    // the user typed.
                    if (selectedEcpgCardParcelable == null) {
                        FinanceTCBPayAPIFragment.this.editTextCardName.setText("信用卡" + (FinanceTCBPayAPIFragment.this.ecpgCardParcelables.size() + 1));
                        selectedEcpgCardParcelable = new EcpgCardParcelable();
                        selectedEcpgCardParcelable.setCardName(FinanceTCBPayAPIFragment.this.editTextCardName.getText().toString().trim());
                        selectedEcpgCardParcelable.setCardNo(FinanceTCBPayAPIFragment.this.editTextCardId.getText().toString().trim());
                        String expiredMY = FinanceTCBPayAPIFragment.this.editTextExpiredMM.getText().toString().trim() + "/" + FinanceTCBPayAPIFragment.this.editTextExpiredYY.getText().toString().trim();
                        selectedEcpgCardParcelable.setExpiredMY(expiredMY);
                        selectedEcpgCardParcelable.setCvv(FinanceTCBPayAPIFragment.this.editTextCvv.getText().toString().trim());
                        selectedEcpgCardParcelable.setMemberId(FinanceTCBPayAPIFragment.this.cardUserId);
                        selectedEcpgCardParcelable.setIdnumber(FinanceTCBPayAPIFragment.this.idNo);
                    }

                    // A null or empty list is swapped for a fresh one, so the steps below can
                    // assume a non-null list.
                    if (FinanceTCBPayAPIFragment.this.ecpgCardParcelables == null || FinanceTCBPayAPIFragment.this.ecpgCardParcelables.size() <= 0) {
                        FinanceTCBPayAPIFragment.this.ecpgCardParcelables = new ArrayList();
                    }

                    // Only when no cards were listed does the picked card also fill the form. With
                    // cards listed, the form keeps its current contents.
                    if (FinanceTCBPayAPIFragment.this.ecpgCardParcelables.size() <= 0) {
                        FinanceTCBPayAPIFragment.this.editTextCardName.setText(selectedEcpgCardParcelable.getCardName());
                        FinanceTCBPayAPIFragment.this.editTextCardId.setText(selectedEcpgCardParcelable.getCardNo());
                        // This split needs a "/" in expiredMY. A card built from the form always
                        // has one because it joins month and year with "/".
                        FinanceTCBPayAPIFragment.this.editTextExpiredMM.setText(selectedEcpgCardParcelable.getExpiredMY().split("/")[0]);
                        FinanceTCBPayAPIFragment.this.editTextExpiredYY.setText(selectedEcpgCardParcelable.getExpiredMY().split("/")[1]);
                        FinanceTCBPayAPIFragment.this.editTextCvv.setText(selectedEcpgCardParcelable.getCvv());
                    }

                    // Removes the first entry with the same card number, ignoring case, so that
                    // adding the card below does not list that number twice.
                    for(int i = 0; i < FinanceTCBPayAPIFragment.this.ecpgCardParcelables.size(); ++i) {
                        if (selectedEcpgCardParcelable.getCardNo().equalsIgnoreCase(FinanceTCBPayAPIFragment.this.ecpgCardParcelables.get(i).getCardNo())) {
                            FinanceTCBPayAPIFragment.this.ecpgCardParcelables.remove(i);
                            break;
                        }
                    }

                    // The picked card is appended last, even if it replaced an earlier entry.
                    FinanceTCBPayAPIFragment.this.ecpgCardParcelables.add(selectedEcpgCardParcelable);
                    break;
                case 2:
                case 7000:
                // Message 2 and 7000, the two payment messages sent by the submit handler, both
                // start the card payment.
                    new TcbPayCallback(FinanceTCBPayAPIFragment.this).run();
                    break;
                case 41:
                case 44:
                    // The payment's answer (41: its code and message) or an error (44: a title and
                    // message); either ends the payment.
                    Bundle result = msg.getData();
                    // For code 41 the title is "行動繳費結果：" followed by the code from the bundle; for
                    // 44 it is the bundle's title. Both show the bundle's msg and a single "結束繳費"
                    // button. Each code has its own finish listener.
                    Dialog resultDialog = (new AlertDialog.Builder(FinanceTCBPayAPIFragment.this.getContext())).setTitle(msg.what == 41 ? "行動繳費結果：" + result.getString("code") : result.getString("title"))
                            .setMessage(result.getString("msg")).setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton("結束繳費", msg.what == 41 ? new FinishActivityClickListener(FinanceTCBPayAPIFragment.this) : new FinishActivityClickListener2(FinanceTCBPayAPIFragment.this)).create();
                    resultDialog.setCanceledOnTouchOutside(false);
                    resultDialog.show();
                    break;
                // Any other what code is ignored.
                default:
                    break;
                // The date is shown exactly as the field holds it, including null when none was
                // passed.
                case 3:
                    // Shown when a quavivel discharge date lies past the end of tomorrow in GMT+8.
                    // It only informs the user, and the payment step is not run for that tap.
                    AlertDialog alertDialog = (new AlertDialog.Builder(FinanceTCBPayAPIFragment.this.getContext())).setMessage("dischargeDate=" + FinanceTCBPayAPIFragment.this.dischargeDate + "不得為三天後，請重新選取出院日DateTime").setPositiveButton("是", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create();
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.show();
                    return;
            }

        }
    }
}
