/*
 * Runs a bank-transfer payment screen: the user picks a bank from a fixed code list and types an
 * account number, and a button press first obtains a reference number from the server when none
 * was passed in, then posts the transfer with the case number, date and amount. onCreate takes the
 * payment details from the launching Intent or from saved state. When the remember switch stored
 * in the local queryprocessParam table is on, onCreate also preselects the saved bank and fills in
 * the account, decrypted with KeyHelper. After a successful transfer the switch, bank label and
 * encrypted account are written back to that table so the next visit can prefill them. Each server
 * result or error ends in a dialog whose button finishes the activity, and onSaveInstanceState and
 * onRestoreInstanceState carry the fields across recreation.
 */
package tw.com.quariren.QUAVIVEL.finance;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import gov.quavivel.util.KeyHelper;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.quariren.QUAVIVEL.R;
import tw.com.quariren.QUAVIVEL.dao.DBHelper;
import tw.com.quariren.QUAVIVEL.oauth.OAuthParcelable;
import tw.com.quariren.QUAVIVEL.rx.service.WebAsyncExecutor;

import unnamed.ContentValuesUtil;

/**
 * The payment state lives in instance fields that are shared by onCreate, the listeners set up
 * there and the save/restore callbacks.
 */
@SuppressWarnings({"unused","deprecation","rawtypes","unchecked"})
public class FinanceTCBActivity extends AppCompatActivity {
    // Compared in onCreate to choose how webExecutor is constructed.
    private String hospital;
    private String idNo;
    // Index into both strBanks and arrayBanks; the default 2 selects the third entry, code "006",
    // unless saved state or a remembered bank replaces it.
    private int bankIdx = 2;
    // Stays null until saved state, the stored encrypted account or the field's focus listener
    // sets it; onCreate reads the stored account only while this is null or empty.
    private String acct = null;
    private String caseNo;
    // Sent unchanged as the date parameter of the transfer post, next to caseNo and amount.
    private String strDate;
    private int amount;
    // Request id for the transfer; when empty it is fetched from findRefNo on the first click and
    // then kept, so a later click reuses it instead of asking again.
    private String refNo;

    // Created as the last step of onCreate, so it is set before any button click can use it.
    private WebAsyncExecutor webExecutor;
    // Request body posted to findRefNo; it comes from the launching Intent and is kept in saved
    // state.
    private String json;
    private Locale locale = null;

    // Not used for requests here; it is only passed through the Intent and saved state.
    private OAuthParcelable oauthParcelable;

    private Switch  tcbSwitchRemember;
    // Opened lazily through DBHelper in onCreate and in the click handler, and both references are
    // cleared in onDestroy.
    private SQLiteDatabase db;
    private DBHelper       dbHelper;

    // Code/name pairs in the same order as strBanks; the posted bank parameter is column 0 of the
    // row at bankIdx, so both arrays must stay aligned row by row.
    static final private String[][] arrayBanks = {
            { "004", "臺灣銀行" },
            { "005", "臺灣土地銀行" },
            { "006", "合作金庫" },
            { "007", "第一商業銀行" },
            { "008", "華南商業銀行" },
            { "009", "彰化商業銀行" },
            { "011", "上海商業儲蓄銀行" },
            { "012", "台北富邦商業銀行" },
            { "013", "國泰世華商業銀行" },
            { "016", "高雄銀行" },
            { "017", "兆豐國際商業銀行" },
            { "021", "花旗(台灣)商業銀行" },
            { "022", "美國銀行" },
            { "039", "澳盛﹙台灣）商業銀行" },
            { "048", "王道商業銀行" },
            { "050", "臺灣中小企業銀行" },
            { "052", "渣打國際商業銀行" },
            { "053", "臺中商業銀行" },
            { "054", "京城商業銀行" },
            { "081", "匯豐(台灣)商業銀行" },
            { "101", "瑞興商業銀行" },
            { "102", "華泰銀行" },
            { "103", "臺灣新光商業銀行" },
            { "104", "台北市第五信用合作社" },
            { "108", "陽信商業銀行" },
            { "114", "基隆市第一信用合作社" },
            { "115", "基隆第二信用合作社" },
            { "118", "板信商業銀行" },
            { "119", "淡水第一信用合作社" },
            { "120", "新北市淡水信用合作社" },
            { "124", "宜蘭縣宜蘭市信用合作社" },
            { "127", "桃園信用合作社" },
            { "130", "新竹第一信用合作社" },
            { "132", "新竹第三信用合作社" },
            { "146", "台中市第二信用合作社" },
            { "147", "三信商業銀行" },
            { "158", "彰化市第一信用合作社" },
            { "161", "彰化市第五信用合作社" },
            { "162", "彰化第六信用合作社" },
            { "163", "彰化第十信用合作社" },
            { "165", "鹿港信用合作社" },
            { "178", "嘉義市第三信用合作社" },
            { "188", "台南市第三信用合作社" },
            { "204", "高雄市第三信用合作社" },
            { "215", "花蓮第一信用合作社" },
            { "216", "花蓮第二信用合作社" },
            { "222", "澎湖縣第一信用合作社" },
            { "223", "澎湖縣第二信用合作社" },
            { "224", "金門縣信用合作社" },
            { "600", "陣團法人全國農漁業及金融資訊中心" },
            { "605", "高雄市高雄地區農會" },
            { "700", "中華郵政(股)公司" },
            { "803", "聯邦商業銀行" },
            { "805", "遠東國際商業銀行" },
            { "806", "元大商業銀行" },
            { "807", "永豐商業銀行" },
            { "808", "玉山商業銀行" },
            { "809", "凱基商業銀行" },
            { "810", "星展(台灣)商業銀行" },
            { "812", "台新國際商業銀行" },
            { "814", "大眾商業銀行" },
            { "815", "日盛商業銀行" },
            { "816", "安泰商業銀行" },
            { "822", "中國信託商業銀行" },
            { "910", "陣團法人農漁會聯合資訊中心" },
            { "922", "臺南市臺南地區農會" },
            { "928", "板橋區農會共用中心" },
            { "951", "北區農會電腦共用中心" },
            { "952", "陣團法人農漁會南區資訊中心" },
    };

    // Spinner labels whose first three characters are the bank code; onCreate matches a stored
    // label against these prefixes to restore the selection.
    static final private String[] strBanks = {
            "004    臺灣銀行",
            "005    臺灣土地銀行",
            "006    合作金庫",
            "007    第一商業銀行",
            "008    華南商業銀行",
            "009    彰化商業銀行",
            "011    上海商業儲蓄銀行",
            "012    台北富邦商業銀行",
            "013    國泰世華商業銀行",
            "016    高雄銀行",
            "017    兆豐國際商業銀行",
            "021    花旗(台灣)商業銀行",
            "022    美國銀行",
            "039    澳盛﹙台灣）商業銀行",
            "048    王道商業銀行",
            "050    臺灣中小企業銀行",
            "052    渣打國際商業銀行",
            "053    臺中商業銀行",
            "054    京城商業銀行",
            "081    匯豐(台灣)商業銀行",
            "101    瑞興商業銀行",
            "102    華泰銀行",
            "103    臺灣新光商業銀行",
            "104    台北市第五信用合作社",
            "108    陽信商業銀行",
            "114    基隆市第一信用合作社",
            "115    基隆第二信用合作社",
            "118    板信商業銀行",
            "119    淡水第一信用合作社",
            "120    新北市淡水信用合作社",
            "124    宜蘭縣宜蘭市信用合作社",
            "127    桃園信用合作社",
            "130    新竹第一信用合作社",
            "132    新竹第三信用合作社",
            "146    台中市第二信用合作社",
            "147    三信商業銀行",
            "158    彰化市第一信用合作社",
            "161    彰化市第五信用合作社",
            "162    彰化第六信用合作社",
            "163    彰化第十信用合作社",
            "165    鹿港信用合作社",
            "178    嘉義市第三信用合作社",
            "188    台南市第三信用合作社",
            "204    高雄市第三信用合作社",
            "215    花蓮第一信用合作社",
            "216    花蓮第二信用合作社",
            "222    澎湖縣第一信用合作社",
            "223    澎湖縣第二信用合作社",
            "224    金門縣信用合作社",
            "600    陣團法人全國農漁業及金融資訊中心",
            "605    高雄市高雄地區農會",
            "700    中華郵政(股)公司",
            "803    聯邦商業銀行",
            "805    遠東國際商業銀行",
            "806    元大商業銀行",
            "807    永豐商業銀行",
            "808    玉山商業銀行",
            "809    凱基商業銀行",
            "810    星展(台灣)商業銀行",
            "812    台新國際商業銀行",
            "814    大眾商業銀行",
            "815    日盛商業銀行",
            "816    安泰商業銀行",
            "822    中國信託商業銀行",
            "910    陣團法人農漁會聯合資訊中心",
            "922    臺南市臺南地區農會",
            "928    板橋區農會共用中心",
            "951    北區農會電腦共用中心",
            "952    陣團法人農漁會南區資訊中心",
    };

    // Restores or reads the payment fields, loads remembered settings, wires up the account field,
    // bank spinner and pay button, and finally creates the web executor.
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_finance_tcb);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  // 螢幕直立

        // On recreation the values come from saved state, including json, which
        // onRestoreInstanceState does not restore.
        if (savedInstanceState != null) {
            hospital = savedInstanceState.getString("hospital");
            idNo = savedInstanceState.getString("idNo");
            json = savedInstanceState.getString("json");
            caseNo = savedInstanceState.getString("caseNo");
            strDate = savedInstanceState.getString("strDate");
            amount = savedInstanceState.getInt("amount");
            bankIdx = savedInstanceState.getInt("bankIdx");
            acct = savedInstanceState.getString("acct");
            refNo = savedInstanceState.getString("refNo");
            oauthParcelable = (OAuthParcelable)savedInstanceState.getParcelable("oauthParcelable");
        }
        else {
            // On first launch the extras must hold hospital, idNo and json, because toString is
            // called on each; strDate, caseNo and refNo may be absent and stay null, and a missing
            // amount reads as 0.
            Intent intent = this.getIntent();
            Bundle bBundle = intent.getExtras();
            hospital = bBundle.get("hospital").toString();
            idNo = bBundle.get("idNo").toString();
            strDate = bBundle.getString("strDate");
            caseNo = bBundle.getString("caseNo");
            amount = bBundle.getInt("amount");
            json = bBundle.get("json").toString();
            refNo = bBundle.getString("refNo");
            oauthParcelable = (OAuthParcelable)bBundle.getParcelable("oauthParcelable");
        }

        locale = getResources().getConfiguration().getLocales().get(0);

        tcbSwitchRemember = (Switch) findViewById(R.id.tcbSwitchRemember);
        if (dbHelper == null)
            dbHelper = DBHelper.getInstance(this);
        if (db == null)
            db = dbHelper.getWritableDatabase();
        // The switch state is stored as a row named tcbSwitchRemember whose value is the text true
        // or false.
        Cursor cursor = db.rawQuery("select paramName, paramValue "+
                                    "FROM queryprocessParam "+
                                    "WHERE paramName  = ?  ", new String[] { "tcbSwitchRemember" });
        if (cursor.getCount()!=0)
        {
            cursor.moveToFirst();
            // Boolean.parseBoolean yields true only for the text "true", ignoring case, so any
            // other stored value leaves the switch off.
            tcbSwitchRemember.setChecked(Boolean.parseBoolean(cursor.getString(1)));
        }
        else
        {
            // The first visit inserts a "false" row, so the later update calls in the click
            // handler find a row to change.
            ContentValues con = ContentValuesUtil.of("paramName", "tcbSwitchRemember", "paramValue", "false");
            db.insert("queryprocessParam", null, con);
        }
        cursor.close();
        // Saved bank and account are applied only while the remember switch is on.
        if (tcbSwitchRemember.isChecked()) {
            cursor = db.rawQuery("select paramName, paramValue "+
                                 "FROM queryprocessParam "+
                                 "WHERE paramName  = ?  ", new String[] { "spinnerBank" });
            if (cursor.getCount()!=0)
            {
                cursor.moveToFirst();
                // The stored value is a full spinner label; its first three characters are matched
                // against each label's prefix, so a stored label starting with "812" sets bankIdx
                // to 59. With no match bankIdx keeps its earlier value.
                if ( cursor.getString(1).length() > 3 )
                {
                    for (int j = 0; j < strBanks.length; j++)
                    {
                        if ( strBanks[j].substring(0, 3).equalsIgnoreCase(cursor.getString(1).substring(0, 3)) )
                        {
                            bankIdx = j;
                            break;
                        }
                    }
                }
            }
            cursor.close();
            // An account already restored from saved state is kept rather than overwritten by the
            // stored one.
            if (acct == null || acct.length() <= 0) {
                cursor = db.rawQuery("select paramName, paramValue "+
                                     "FROM queryprocessParam "+
                                     "WHERE paramName  = ?  ", new String[] { "editTextAcct" });
                if (cursor.getCount()!=0)
                {
                    cursor.moveToFirst();
                    try {
                        // The stored text is the Base64 output of KeyHelper.encryptBase64 written
                        // after a successful transfer; the decrypted bytes are read as UTF-8.
                        acct = new String(KeyHelper.decryptBase64(this, cursor.getString(1)), "UTF-8");
                    }
                    catch (UnsupportedEncodingException e) {
                        // On an encoding failure acct stays as it was, and the field is left empty
                        // when it was null.
                        e.printStackTrace();
                    }
                }
                cursor.close();

            }
        }

        final EditText editTextAcct = (EditText) findViewById(R.id.editTextAcct);
        if (acct != null )
            editTextAcct.setText(acct);
        // Copies the typed account into acct each time the field loses focus, so
        // onSaveInstanceState and the click handler see the current text.
        editTextAcct.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    acct = editTextAcct.getText().toString();
                }
            }
        });
        // The first filter caps the account at 16 characters. The second rejects a whole inserted
        // chunk if any character in it is not a letter or digit: returning "" drops the insertion,
        // so pasting "12-34" adds nothing, while null accepts it unchanged.
        editTextAcct.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16), new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                for (int j = start; j < end; j++) {
                    if (!Character.isLetterOrDigit(source.charAt(j))) {
                        return "";
                    }
                }
                return null;
            }
        }});

        final Spinner spinnerBank = (Spinner) findViewById(R.id.spinnerBank);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, strBanks);
        spinnerBank.setAdapter(arrayAdapter);
        // Shows the default, restored or remembered bank before the user touches the spinner.
        spinnerBank.setSelection(bankIdx);
        spinnerBank.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                bankIdx = i;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                Toast.makeText(FinanceTCBActivity.this, "請務必選擇轉帳銀行！", Toast.LENGTH_SHORT).show();
            }
        });

        // A click validates the account, fetches a reference number if needed, posts the transfer
        // and, on success, stores the remembered settings.
        final Button bankButton = (Button) findViewById(R.id.buttonbank);
        bankButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty account stops the click with a toast and sends nothing.
                if (editTextAcct.getText().toString() == null || editTextAcct.getText().toString().length() <= 0) {
                    Toast.makeText(FinanceTCBActivity.this, "請務必輸入銀行帳號！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Reads the spinner position again so the bank that is sent matches what is shown
                // at the moment of the click.
                bankIdx = spinnerBank.getSelectedItemPosition();
                try {
                    // The findRefNo reply must be JSON with an integer status, where 0 means
                    // success and data.ref_no holds the new reference number.
                    if (refNo == null || refNo.length() <= 0) {
                        //產生refNo
                        String resultString = webExecutor.json("https://m.hospital.example:6443/MobileWeb/finance/findRefNo", json);
                        if(resultString!=null && resultString.length()>0) {
                            JSONObject jsonObject = new JSONObject(resultString);
                            if (jsonObject.getInt("status") == 0) {
                                refNo = jsonObject.getJSONObject("data").getString("ref_no");
                            } else {
                                // A non-zero status shows the server message and finishes the
                                // activity when the dialog is confirmed.
                                new AlertDialog.Builder(FinanceTCBActivity.this)
                                        .setTitle("系統異常")
                                        .setMessage("系統異常，" + jsonObject.getString("message"))
                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                        .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface arg0, int arg1) {
                                                finish();
                                            }
                                        }).create()
                                 .show();

                                return;
                            }
                        }
                        else {
                            // A null or empty reply is treated as a connection failure.
                            new AlertDialog.Builder(FinanceTCBActivity.this)
                                    .setTitle("網路連線異常")
                                    .setMessage("網路連線異常，請確認網路連線後重新啟動")
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setPositiveButton("確定" , new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            finish();
                                        }
                                    }).create()
                                    .show();
                            return;
                        }

                    }

                    // Stops quietly if the server returned an empty ref_no.
                    if (refNo==null || refNo.length()<=0)
                        return;

                    // The bank is sent as its code from arrayBanks at bankIdx, and the account is
                    // sent exactly as typed, without the upper-casing used in saved state.
                    String resultString = webExecutor.post("https://m.hospital.example:6443/MobileWeb/finance/tcb",
                                                     new String[] {"rquId=" + refNo,
                                                                   "id=" + idNo,
                                                                   "bank=" + arrayBanks[bankIdx][0],
                                                                   "acct=" + editTextAcct.getText().toString(),
                                                                   "caseNo=" + caseNo,
                                                                   "date=" + strDate,
                                                                   "amount=" + String.valueOf(amount),});

                    // A null or empty transfer reply is treated as a connection failure as well.
                    if (resultString==null || resultString.length()<=0) {
                        new AlertDialog.Builder(FinanceTCBActivity.this)
                                .setTitle("網路連線異常")
                                .setMessage("網路連線異常，請確認網路連線後重新啟動")
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setPositiveButton("確定" , new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        finish();
                                    }
                                }).create()
                                .show();
                        return;
                    }

                    JSONObject jsonObject = new JSONObject(resultString);
                    // This reply's status is read as text and trimmed before it is compared to
                    // "0", unlike the integer read of the findRefNo status.
                    if(jsonObject.getString("status").trim().equalsIgnoreCase("0")) {
                        // Showing the dialog does not block, so the storage writes below run right
                        // away, before the user confirms.
                        new AlertDialog.Builder(FinanceTCBActivity.this)
                                .setTitle("繳費完成")
                                .setMessage("轉帳繳費已完成，" + jsonObject.getString("msg"))
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setPositiveButton("確定" , new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        finish();
                                    }
                                }).create()
                                .show();

                        // Remember the switch state, selected bank and encrypted account
                        if (tcbSwitchRemember.isChecked()) {
                            // The database may have been cleared by onDestroy, so it is reopened
                            // lazily before writing.
                            if (dbHelper == null)
                                dbHelper = DBHelper.getInstance(FinanceTCBActivity.this);
                            if (db == null)
                                db = dbHelper.getWritableDatabase();

                            // Each setting is stored as an upsert: the row count for the name
                            // decides between update and insert, so every name keeps at most one
                            // row from this code.
                            Cursor cursor = db.rawQuery("select paramName, paramValue "+
                                                        "FROM queryprocessParam "+
                                                        "WHERE paramName = ? ", new String[] { "tcbSwitchRemember" });
                            int updateFlag = cursor.getCount();
                            ContentValues con = new ContentValues();
                            con.put("paramName", "tcbSwitchRemember");
                            con.put("paramValue", "true");
                            if (updateFlag != 0)
                                db.update("queryprocessParam", con, " paramName = 'tcbSwitchRemember' ", null);
                            else
                                db.insert("queryprocessParam", null, con);
                            cursor.close();

                            cursor = db.rawQuery("select paramName, paramValue "+
                                                 "FROM queryprocessParam "+
                                                 "WHERE paramName = ? ", new String[] { "spinnerBank" });
                            updateFlag = cursor.getCount();
                            con = new ContentValues();
                            con.put("paramName", "spinnerBank");
                            // Stores the full label, which onCreate later matches by its
                            // three-digit prefix.
                            con.put("paramValue", spinnerBank.getSelectedItem().toString());
                            if (updateFlag != 0)
                                db.update("queryprocessParam", con, " paramName = 'spinnerBank' ", null);
                            else
                                db.insert("queryprocessParam", null, con);
                            cursor.close();

                            cursor = db.rawQuery("select paramName, paramValue "+
                                                 "FROM queryprocessParam "+
                                                 "WHERE paramName = ? ", new String[] { "editTextAcct" });
                            updateFlag = cursor.getCount();
                            con = new ContentValues();
                            con.put("paramName", "editTextAcct");
                            // The account is encrypted and Base64 encoded before it is stored;
                            // onCreate reverses this with decryptBase64.
                            con.put("paramValue", KeyHelper.encryptBase64(FinanceTCBActivity.this, editTextAcct.getText().toString().getBytes()));
                            if (updateFlag != 0)
                                db.update("queryprocessParam", con, " paramName = 'editTextAcct' ", null);
                            else
                                db.insert("queryprocessParam", null, con);
                            cursor.close();

                        } else {
                            // With the switch off only the flag is set to false; saved bank and
                            // account rows stay, but onCreate ignores them while the flag is
                            // false.
                            if (dbHelper == null)
                                dbHelper = DBHelper.getInstance(FinanceTCBActivity.this);
                            if (db == null)
                                db = dbHelper.getWritableDatabase();
                            ContentValues con = ContentValuesUtil.of("paramName", "tcbSwitchRemember", "paramValue", "false");
                            db.update("queryprocessParam", con, " paramName = 'tcbSwitchRemember' ", null);
                        }
                    } else {
                        // A non-zero transfer status shows the server message and finishes the
                        // activity on confirmation.
                        new AlertDialog.Builder(FinanceTCBActivity.this)
                                .setTitle("繳費失敗")
                                .setMessage("系統異常，" + jsonObject.getString("msg"))
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setPositiveButton("確定" , new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        finish();
                                    }
                                }).create()
                                .show();
                        return;
                    }

                } catch (JSONException e) {
                    // A malformed reply or a missing key in either response ends here, and its
                    // message is shown before the activity finishes.
                    e.printStackTrace();
                    new AlertDialog.Builder(FinanceTCBActivity.this)
                            .setTitle("系統異常")
                            .setMessage("系統異常，" + e.getMessage())
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton("確定" , new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    finish();
                                }
                            }).create()
                            .show();
                }
            }
        });

        // The codes listed get an executor built with 15000, 15000 and true, and every other
        // hospital gets the no-argument constructor.
        if ("vhyl".equalsIgnoreCase(hospital) || "vhtt".equalsIgnoreCase(hospital) || "flvh".equalsIgnoreCase(hospital))
            webExecutor = new WebAsyncExecutor(15000, 15000, true);
        else if ("tyvh".equalsIgnoreCase(hospital))
            webExecutor = new WebAsyncExecutor(15000, 15000, true);
        else
            webExecutor = new WebAsyncExecutor();
    }

    // Drops the database references so the next use reopens them through DBHelper.
    @Override
    public void onDestroy() {
        super.onDestroy();
        db          = null;
        dbHelper    = null;
    }

    // Runs after onCreate and sets the fields again from saved state, except json. The account is
    // trimmed, upper-cased and written back into the field, replacing what onCreate put there; the
    // "acct" key must be present, which onSaveInstanceState guarantees.
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            hospital = savedInstanceState.getString("hospital");
            idNo = savedInstanceState.getString("idNo");
            bankIdx = savedInstanceState.getInt("bankIdx");
            caseNo = savedInstanceState.getString("caseNo");
            strDate = savedInstanceState.getString("strDate");
            refNo = savedInstanceState.getString("refNo");
            amount = savedInstanceState.getInt("amount");
            EditText editTextAcct = (EditText) findViewById(R.id.editTextAcct);
            editTextAcct.setText(savedInstanceState.getString("acct").trim().toUpperCase());
            acct = savedInstanceState.getString("acct").trim().toUpperCase();
            oauthParcelable = (OAuthParcelable)savedInstanceState.getParcelable("oauthParcelable");
        }
    }

    // Saves every payment field plus the account text upper-cased, for example "ab12" becomes
    // "AB12", and updates acct to that same value.
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (outState != null) {
            outState.putString("hospital", hospital);
            outState.putString("idNo", idNo);
            outState.putString("json", json);
            outState.putInt("bankIdx", bankIdx);
            outState.putString("caseNo", caseNo);
            outState.putString("strDate", strDate);
            outState.putString("refNo", refNo);
            outState.putInt("amount", amount);
            EditText editTextAcct = (EditText) findViewById(R.id.editTextAcct);
            outState.putString("acct", editTextAcct.getText().toString().toUpperCase());
            acct = editTextAcct.getText().toString().toUpperCase();
            outState.putParcelable("oauthParcelable", oauthParcelable);
        }
    }
}
