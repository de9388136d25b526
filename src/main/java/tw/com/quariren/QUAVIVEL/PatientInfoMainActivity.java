/*
 * Collects a patient's ID number and birth date, then runs one lookup. The launch action and the
 * selected hospital decide which: registration records, exam schedules, bills to pay, past mobile
 * payments or surgery progress. With no known action, it hands the entered values back to the
 * caller as an activity result. onCreate picks the hospital, builds year, month and day spinners
 * over the shared birthCal, reloads remembered IDs from the encrypted reguser table, and installs
 * the OK handler for the action. The ID box may show a masked ID while its tag holds the full one,
 * and every lookup reads the tag. Each lookup waits for its server reply, then mostly starts a
 * result screen and finishes, or shows a dialog.
 */
package tw.com.quariren.QUAVIVEL;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.auth0.android.jwt.JWT;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;

import gov.quavivel.util.KeyHelper;
import gov.quavivel.util.RetrofitManager;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService.TokenResponseCallback;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.TokenResponse;
import okhttp3.ConnectionSpec;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.TlsVersion;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.quariren.QUAVIVEL.dao.DBHelper;
import tw.com.quariren.QUAVIVEL.finance.FinanceMainActivity;
import tw.com.quariren.QUAVIVEL.finance.HppPayMainActivity;
import tw.com.quariren.QUAVIVEL.finance.ModalBottomCardItemListDialogFragment;
import tw.com.quariren.QUAVIVEL.oauth.OAuthParcelable;
import tw.com.quariren.QUAVIVEL.om.BilParcelable;
import tw.com.quariren.QUAVIVEL.om.EcpgCardParcelable;
import tw.com.quariren.QUAVIVEL.om.FinancePayListReport;
import tw.com.quariren.QUAVIVEL.om.PayParcelable;
import tw.com.quariren.QUAVIVEL.om.QueryRegParcelable;
import tw.com.quariren.QUAVIVEL.om.RegPharmaParcelable;
import tw.com.quariren.QUAVIVEL.om.VhctKioskOutAccountInfoParcelable;
import tw.com.quariren.QUAVIVEL.om.VhctPatientInfoParcelable;
import tw.com.quariren.QUAVIVEL.rx.service.JsonOrStringConverterFactory;
import tw.com.quariren.QUAVIVEL.rx.service.SoapServiceExecutor;
import tw.com.quariren.QUAVIVEL.rx.service.VghRegisterService;
import tw.com.quariren.QUAVIVEL.rx.service.WebAsyncExecutor;

import unnamed.CollectionUtils;
import unnamed.ContentValuesUtil;
import unnamed.DialogUtils;
import unnamed.ErrorLogger;
import unnamed.LabelFormatUtils;
import unnamed.MaskHelper;
import unnamed.MessageFormat;
import unnamed.StringUtils;
import unnamed.TrustAllHostnameVerifier;

/**
 * State lives in instance fields. The anonymous listeners and callbacks created in onCreate reach
 * it through the static bridge methods further down, each taking this activity as its first
 * argument.
 */
public class PatientInfoMainActivity extends AppCompatActivity {
    
    /**
     * HTTP helper created in onCreate with constructor arguments chosen per hospital. Every lookup
     * posts through it, the password check uses it, and onDestroy closes it.
     */
    private WebAsyncExecutor webExecutor;
    /**
     * Main-looper handler. A message with what 0 carries an optional token and the header login
     * text, both sent from the getAuthToken callback.
     */
    private Handler handler;
    /**
     * Launcher for the barcode scan screen started by the floating button in bill mode. Its
     * callback routes the first scanned code to the bill lookup for the current hospital.
     */
    private ActivityResultLauncher activityResultLauncher08;
    /**
     * Registered at the end of onCreate with a Launcher11Callback built on this activity.
     */
    private ActivityResultLauncher activityResultLauncher11;
    /**
     * Launcher for the sign-in intent that AccountManager returns when a token cannot be issued.
     * Its result invalidates the old token and requests a new one for the returned account name.
     */
    private ActivityResultLauncher activityResultLauncher00;
    /**
     * Stored payment cards, loaded from the ecpgCard table each time the card menu item is chosen.
     * The list is cleared first, so repeated taps do not duplicate entries.
     */
    private ArrayList<EcpgCardParcelable> ecpgCardParcelables;
    /**
     * Lookup mode: find, examfind, bill, paylist, findsurgery, or anything else for the
     * collect-and-return mode. Taken from saved state, a /finance deep link or the intent extras.
     * It decides the title, the checked drawer item, the OK handler and whether the options menu
     * shows.
     */
    private String action;
    /**
     * Carries the ID and birth date in from the caller and back out in the collect-and-return
     * mode. A non-zero birth date in it presets the spinners.
     */
    private QueryRegParcelable queryRegParcelable;
    private NavigationView navigationView;
    /**
     * Drawer item listener built with the hospital and login. onResume hands it the current login
     * again, because a token exchange can replace the login object after creation.
     */
    private MainNavigationViewOnNavigationItemSelectedListener navigationViewOnNavigationItemSelectedListener;
    /**
     * When checked, which is the default, OK stores or refreshes the encrypted ID and birth date
     * in reguser. When unchecked, OK deletes any stored row for that ID.
     */
    private CheckBox checkboxPatientId;
    /**
     * Hospital code that picks endpoints, timeouts, visible drawer items and which lookup each
     * mode runs. Falls back to the stored queryprocessParam value, then to quavivel.
     */
    private String hospital;
    /**
     * Password confirmed by the checkpwd call. The OK handlers go on only when isPwd is false or
     * this is non-empty.
     */
    private String passwd;
    /**
     * Enabled in onCreate. The password dialog disables it after a wrong password and enables it
     * again after a right one or when no password is needed.
     */
    private Button buttonOK;
    /**
     * Shows the ID, possibly masked with ● marks. Its tag holds the full upper-case ID, which all
     * lookups and database keys use, so the tag must be set before OK, focus loss or a panel touch
     * reads it.
     */
    private AutoCompleteTextView idEditText;
    /**
     * Maps a plain upper-case ID to a birth date string. It is filled from reguser at start and
     * from saved state, and each OK updates it. Its keys feed the masked drop-down and the
     * item-click match.
     */
    private HashMap<String, String> autoCompleteMaps = new HashMap<>();
    /**
     * AccountManager used for this app's account type, for token requests, token invalidation and
     * user data such as USERIDNO.
     */
    private AccountManager accountManager;
    /**
     * AppAuth service that runs the code-for-token exchange after the sign-in result.
     */
    private AuthorizationService authService;
    /**
     * Created in onCreate only when the built-in or stored AppAuth configuration parses. Each
     * authorization and token response is folded into it.
     */
    private AuthState authState;
    private ActivityResultLauncher activityResultLauncherAppAuth;
    /**
     * Login tokens and user data. onCreate takes it from the intent, and a token exchange replaces
     * it. It is passed to every screen this one starts.
     */
    private OAuthParcelable oauthParcelable;
    /**
     * Retrofit service for the registration API, built in onCreate on a fixed base URL with a
     * converter that accepts JSON or plain text.
     */
    private VghRegisterService mVghRegisterService;
    /**
     * Drawer header text that shows the masked login name and member number, or the sign-in
     * prompt.
     */
    private TextView txtHeadLogin;
    /**
     * Single-thread executor for blocking work. onCreate shuts it down after loading the
     * remembered IDs, so the bill lookups make a new one when isShutdown is true.
     */
    private ExecutorService executor;
    /**
     * Starts true, so the first OK, focus loss or panel touch always asks the server whether this
     * ID has a password. showPwdDialog sets it from the answer.
     */
    private boolean isPwd = true;
    /**
     * Whether the ID box shows plain text. The eye icon flips it and swaps the transformation
     * method.
     */
    private boolean isPwdVisible = false;
    /**
     * Database opened in onCreate and reopened lazily by handlers after onDestroy sets it to null.
     */
    private SQLiteDatabase db;
    private DBHelper dbHelper;
    /**
     * Month labels for a Chinese locale, indexed by Calendar.MONTH, so position 0 is the first
     * month. strEMs is the English set with the same indexing.
     */
    private static final String[] strMs = {"1月", "2月", "3月", "4月", "5月", "6月", "7月", "8月", "9月", "10月", "11月", "12月"};
    private static final String[] strEMs = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
    /**
     * First configured locale. Its language decides Chinese or plain labels for months and days,
     * and its tag decides the era-style year labels.
     */
    private Locale locale = null;
    /**
     * Selected birth date in GMT+8, shared by all three spinner listeners and read by every OK
     * handler. It is the one source of the date sent to the servers.
     */
    private Calendar birthCal;
    /**
     * Year labels, oldest first and ending with the current year. Position p maps to the year
     * currentYear - count + 1 + p, so the last position is the current year.
     */
    private String[] strYs;
    /**
     * Day labels for the selected month, one per day. Rebuilt whenever the month or year changes
     * its length, and saved with the instance state.
     */
    private String[] strDs;
    /**
     * Year spinner. Its selection index counts back from the last entry, which is the current
     * year.
     */
    private Spinner chineseViewY;
    private Spinner chineseViewM;
    private Spinner chineseViewD;
    /**
     * AsyncTask slot typed for a string result with integer progress.
     */
    private AsyncTask<String, Integer, String> progressDialogTask;
    
    /**
     * Sets the spinners from the birth date remembered in autoCompleteMaps for pid. An unknown
     * pid, or an empty map, leaves the spinners alone.
     */
    private void autoFilledBirthDate(String pid) {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        try {
            if (!autoCompleteMaps.isEmpty() && autoCompleteMaps.get(pid) != null) {
                // The remembered value must match the yyyy-MM-dd HH:mm:ss pattern, or a
                // ParseException is printed and nothing changes. The year index then counts back
                // from the last entry: with 110 entries and a birth year 30 years ago, the index
                // is 110 - 1 - 30 = 79.
                birthCal.setTime(dateFormat.parse(autoCompleteMaps.get(pid)));
                // The year spinner ends with the current year
                chineseViewY.setSelection(chineseViewY.getCount() - 1 - (Calendar.getInstance(TimeZone.getTimeZone("GMT+8")).get(Calendar.YEAR) - birthCal.get(Calendar.YEAR)));
                // Calendar months are zero-based and so are the month spinner positions, so the
                // month value is used directly.
                chineseViewM.setSelection(birthCal.get(Calendar.MONTH));
                // The day list only grows here. It is rebuilt at the birth month's length when
                // that is longer than the current adapter, for example 31 labels replacing 28. A
                // shorter birth month keeps the longer list.
                if (birthCal.getActualMaximum(Calendar.DAY_OF_MONTH) > chineseViewD.getAdapter().getCount()) {
                    strDs = new String[birthCal.getActualMaximum(Calendar.DAY_OF_MONTH)];
                    // Chinese labels carry the 日 suffix, for example 1日; other languages show bare
                    // numbers.
                    if ("zh".equalsIgnoreCase(locale.getLanguage())) {
                        for (int Di = 0; Di < strDs.length; Di++) {
                            strDs[Di] = new String((Di + 1) + "日");
                        }
                    } else {
                        for (int Di = 0; Di < strDs.length; Di++) {
                            strDs[Di] = new String((Di + 1) + "");
                        }
                    }
                }
                // A fresh adapter is set even when strDs was not rebuilt, so the day spinner is
                // repopulated before its selection is restored.
                chineseViewD.setAdapter(new ArrayAdapter(this, R.layout.spinner_item, strDs));
                // Day of month 1 sits at position 0, so day 15 selects position 14.
                chineseViewD.setSelection(birthCal.get(Calendar.DAY_OF_MONTH) - 1);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Sets the spinners from the reguser table instead of the in-memory map. The key is pid, or
     * the ID field's tag when pid is null, upper-cased and encrypted with KeyHelper, so it matches
     * only rows written the same way. Each matching row is applied in turn and the last one
     * decides.
     */
    private void autoFilledBirthDateA(String pid) {
        // dbHelper and db may be null after onDestroy, so both are opened lazily.
        if (dbHelper == null)
            dbHelper = DBHelper.getInstance(this);
        if (db == null)
            db = dbHelper.getReadableDatabase();
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        // The encrypted ID is bound as a query argument, so its Base64 characters never become
        // part of the SQL text.
        Cursor cursor = db
                .rawQuery(
                        "select   _ID, userId, userBirth, currenttime, note   from   reguser "
                                + "  WHERE userId = ?  ",
                        new String[]{KeyHelper.encryptBase64(this, (pid == null ?
                                idEditText.getTag().toString() :
                                pid).toUpperCase().getBytes())});
        // With no matching row the spinners keep their current values.
        int cursorCounter = cursor.getCount();
        if (cursorCounter != 0) {
            cursor.moveToFirst();
            for (int i = 0; i < cursorCounter; i++) {
                try {
                    // A row whose userBirth column is null is skipped.
                    if (cursor.getString(2) != null) {
                        // The stored birth is Base64-decrypted, read as UTF-8 and parsed with the
                        // date-time pattern. A row that fails to parse is printed and skipped, and
                        // the loop continues.
                        birthCal.setTime(dateFormat.parse(new String(KeyHelper.decryptBase64(this, cursor.getString(2)), StandardCharsets.UTF_8)));
                        chineseViewY.setSelection(chineseViewY.getCount() - 1 - (Calendar.getInstance(TimeZone.getTimeZone("GMT+8")).get(Calendar.YEAR) - birthCal.get(Calendar.YEAR)));
                        chineseViewM.setSelection(birthCal.get(Calendar.MONTH));
                        // The same grow-only rule for the day list as in autoFilledBirthDate.
                        if (birthCal.getActualMaximum(Calendar.DAY_OF_MONTH) > chineseViewD.getAdapter().getCount()) {
                            strDs = new String[birthCal.getActualMaximum(Calendar.DAY_OF_MONTH)];
                            if ("zh".equalsIgnoreCase(locale.getLanguage())) {
                                for (int Di = 0; Di < strDs.length; Di++) {
                                    strDs[Di] = new String((Di + 1) + "日");
                                }
                            } else {
                                for (int Di = 0; Di < strDs.length; Di++) {
                                    strDs[Di] = new String((Di + 1) + "");
                                }
                            }
                        }
                        chineseViewD.setAdapter(new ArrayAdapter(this, R.layout.spinner_item, strDs));
                        chineseViewD.setSelection(birthCal.get(Calendar.DAY_OF_MONTH) - 1);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // The cursor advances after every row, parsed or not.
                cursor.moveToNext();
            }
        }
        // The cursor is closed on every path that reaches here. A runtime exception before this
        // point would skip the close.
        cursor.close();
    }

    /**
     * Looks up unpaid bills by ID and birth date and opens FinanceMainActivity with them. The
     * reply is tested in order: empty text or text starting with Error, then the literal null,
     * then JSON whose status 0 means bills. Under status 0, the first present key among data,
     * opddata, phybdata, owedata, prebill and uagedata picks the bill type and parser. Every
     * dialog's OK finishes the activity.
     */
    private void findBillData(String idNo, int yy, int mm, int dd) {
        // 第一步， 先找出病患是否有帳單的資料。
        try {
            // Device identifier sent as phonenum. The Android ID is read first.
            String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            // Before Android 10, an empty Android ID is replaced by the telephony device ID. A
            // SecurityException from that call is swallowed and the empty value kept.
            if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ) {
                // 換成另一種取得值的方式。
                if ( deviceId == null || deviceId.length() <= 0 ) {
                    try {
                        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                        if ( manager == null || manager.getDeviceId() == null || manager.getDeviceId().length() <= 0 ) {
                            deviceId = Settings.Secure.getString( getContentResolver(), Settings.Secure.ANDROID_ID );
                        } else {
                            deviceId = manager.getDeviceId();
                        }
                    } catch ( SecurityException e ) {
                    }
                }
            }

            // The birth date is sent unpadded, so month 3 and day 7 appear as -3-7. With no device
            // ID an empty string still fills the last parameter slot. The device ID is
            // URL-encoded, and the encoding's UnsupportedEncodingException is caught at the end.
            String result = webExecutor.post("https://m.hospital.example:6443/MobileWeb/finance/findBilList3", new String[] { "phonetype=Android", "id=" + idNo, "birthdate=" + yy + "-" + mm + "-" + dd, (deviceId == null || deviceId.length() <= 0 ? "" : "phonenum=" + URLEncoder.encode(deviceId,"UTF-8") ) });

            // No reply, an empty reply, or one starting with Error means the service could not
            // answer. That gives the title3 dialog.
            if (result == null || result.length() <= 0 || result.startsWith("Error")) {
                new AlertDialog.Builder(this)
                        .setTitle(getResources().getString(R.string.dialog_paint_info_main_bill_title3))
                        .setMessage(getResources().getString(R.string.dialog_paint_info_main_bill_message3))
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(getResources().getString(R.string.dialog_paint_info_main_bill_buttonOK), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                PatientInfoMainActivity.this.finish();
                            }
                        })
                        .create()
                        .show();
            } else {

                // A body that is just null, ignoring case and surrounding whitespace, means no
                // bill. That gives the title2 dialog.
                if ( "null".equalsIgnoreCase( result.trim() ) ) {
                    new AlertDialog.Builder(this)
                            .setTitle(getResources().getString(R.string.dialog_paint_info_main_bill_title2))
                            .setMessage(getResources().getString(R.string.dialog_paint_info_main_bill_message2))
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton(getResources().getString(R.string.dialog_paint_info_main_bill_buttonOK), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    PatientInfoMainActivity.this.finish();
                                }
                            })
                            .create()
                            .show();
                } else {
                    // Anything else must be a JSON object. A parse failure or a missing status key
                    // is caught below and only printed, so no dialog appears and the form stays
                    // open.
                    JSONObject jb = new JSONObject(result);
                    if (jb.getInt("status") == 0) {
                        ////////////////////////////////////////////////////////////////////////////////////////////////////
                        String fiscid = "";
                        String json = "";
                        int amount = 0;
                        String[] sects = null;
                        String[] sectNames = null;
                        String gender = "";
                        int bilType = 0;            // 0:none 1:opddata 2:data 3:phybdata 4:owedata 5:prebill 7:uagedata

                        // One BilParcelable per bill, passed as outAccountInfoParcelables.
                        ArrayList<BilParcelable> parcelables = new ArrayList<BilParcelable>();

                        // Inpatient case: a single object. amount is its total_amount, and sects
                        // and sectNames hold its case number and nursing station.
                        if ( !jb.isNull("data") ) {
                            JSONObject job = jb.getJSONObject("data");
                            fiscid = job.getString("fiscid");
                            amount = job.getInt("total_amount");
                            gender = job.isNull("gender") ? "" : job.getString("gender");
                            json = job.toString();
                            sects = new String[] {job.getString("case_no")};
                            sectNames = new String[] {job.getString("nursing_station")};

                            BilParcelable bilParcelable = new BilParcelable();
                            // The patient info pairs the chart number his_no with the person ID
                            // idNo from the reply.
                            bilParcelable.setPatientInfo( new VhctPatientInfoParcelable(job.getString("his_no"), job.getString("idNo")) );
                            bilParcelable.setComeClinicDateString( job.getString("discharge_date"));
                            // For this type, fiscid serves as both the bill record number and the
                            // fiscid.
                            bilParcelable.setBillRecNo( job.getString("fiscid") );
                            bilParcelable.setFiscid( job.getString("fiscid") );
                            bilParcelable.setCategory("");
                            bilParcelable.setNeedToPayAmount(String.valueOf(amount));
                            bilParcelable.setClinicDescription( job.getString("nursing_station") );
                            bilParcelable.setClinicNo( job.getString("case_no") );

                            // Each receipt line becomes a PayParcelable holding cname, amount and
                            // the bill's fiscid.
                            JSONArray jArray = job.getJSONArray("recpt_detail");
                            for ( int j = 0; j < jArray.length(); j++ ) {
                                jArray.getJSONObject(j).getInt("amount");

                                bilParcelable.getPayParcelables().add(new PayParcelable(jArray.getJSONObject(j).getString("cname"), jArray.getJSONObject(j).getInt("amount"), fiscid));
                            }

                            parcelables.add(bilParcelable);
                            bilType = 2;
                        } else if ( !jb.isNull("opddata") ) {
                            List<String> sectMap = new ArrayList<String>();
                            JSONArray jsonArray = jb.getJSONArray("opddata");
                            sects = new String[jsonArray.length()];
                            sectNames = new String[jsonArray.length()];

                            for (int i = 0; i < jsonArray.length(); i++) {
                                // fiscid and gender are overwritten per entry, so the finance
                                // screen gets the last entry's values.
                                fiscid = jsonArray.getJSONObject(i).getString("fiscid");
                                // A JSON null gender becomes an empty string, which later makes
                                // the gender come from the ID.
                                gender = jsonArray.getJSONObject(i).isNull("gender") ? "" : jsonArray.getJSONObject(i).getString("gender");

                                BilParcelable bilParcelable = new BilParcelable();
                                bilParcelable.setPatientInfo( new VhctPatientInfoParcelable(jsonArray.getJSONObject(i).getString("his_no"), jsonArray.getJSONObject(i).getString("idNo")) );
                                bilParcelable.setComeClinicDateString( jsonArray.getJSONObject(i).getString("discharge_date"));
                                // The outpatient bill number joins discharge date, section and
                                // chart number with @, for example D@S@H.
                                bilParcelable.setBillRecNo( jsonArray.getJSONObject(i).getString("discharge_date") + "@" + jsonArray.getJSONObject(i).getString("section") + "@" + jsonArray.getJSONObject(i).getString("his_no"));
                                bilParcelable.setFiscid( jsonArray.getJSONObject(i).getString("fiscid") );
                                bilParcelable.setCategory( jsonArray.getJSONObject(i).getString("category") );
                                bilParcelable.setNeedToPayAmount( String.valueOf( jsonArray.getJSONObject(i).getInt("total_amount") ) );
                                bilParcelable.setClinicDescription( jsonArray.getJSONObject(i).getString("arsbName") );
                                bilParcelable.setClinicNo( jsonArray.getJSONObject(i).getString("section") );

                                // amount, sects[i] and sectNames[i] are filled only for entries
                                // that pass this sectMap check. Slots of skipped entries stay null
                                // in the arrays.
                                if ( !sectMap.contains( jsonArray.getJSONObject(i).getString("discharge_date") + "_" + jsonArray.getJSONObject(i).getString("section") + "_" + jsonArray.getJSONObject(i).getString("his_no") ) ) {
                                    sectMap.add(jsonArray.getJSONObject(i).getString("his_no")+"_" + jsonArray.getJSONObject(i).getString("section"));
                                    sects[i] = jsonArray.getJSONObject(i).getString("section");
                                    sectNames[i] = jsonArray.getJSONObject(i).getString("arsbName");
                                    amount += jsonArray.getJSONObject(i).getInt("total_amount");
                                }

                                JSONArray jArray = jsonArray.getJSONObject(i).getJSONArray("recpt_detail");
                                for ( int j = 0; j < jArray.length(); j++ ) {
                                    bilParcelable.getPayParcelables().add(new PayParcelable(jArray.getJSONObject(j).getString("cname"), jArray.getJSONObject(j).getInt("amount"), fiscid));
                                }

                                parcelables.add(bilParcelable);
                            }
                            // The whole outpatient array is forwarded as the json extra for the
                            // finance screen.
                            json = jsonArray.toString();
                            bilType = 1;
                        } else if ( !jb.isNull("phybdata") ) {
                            List<String> sectMap = new ArrayList<String>();
                            JSONArray jsonArray = jb.getJSONArray("phybdata");
                            sects = new String[jsonArray.length()];
                            sectNames = new String[jsonArray.length()];

                            for (int i = 0; i < jsonArray.length(); i++) {
                                fiscid = jsonArray.getJSONObject(i).getString("fiscid");
                                gender = jsonArray.getJSONObject(i).isNull("gender") ? "" : jsonArray.getJSONObject(i).getString("gender");

                                BilParcelable bilParcelable = new BilParcelable();
                                bilParcelable.setPatientInfo( new VhctPatientInfoParcelable(jsonArray.getJSONObject(i).getString("his_no"), jsonArray.getJSONObject(i).getString("idNo")) );
                                bilParcelable.setComeClinicDateString( jsonArray.getJSONObject(i).getString("discharge_date"));
                                // The bill number joins pbilsn, case_no and his_no with
                                // underscores. The description joins nursing station and bed and
                                // then adds the 健檢 label.
                                bilParcelable.setBillRecNo( jsonArray.getJSONObject(i).getString("pbilsn") + "_" + jsonArray.getJSONObject(i).getString("case_no") + "_" + jsonArray.getJSONObject(i).getString("his_no"));
                                bilParcelable.setFiscid( jsonArray.getJSONObject(i).getString("fiscid") );
                                bilParcelable.setCategory( "" );
                                bilParcelable.setNeedToPayAmount( String.valueOf( jsonArray.getJSONObject(i).getInt("total_amount") ) );
                                bilParcelable.setClinicDescription( jsonArray.getJSONObject(i).getString("nursing_station") +"_" + jsonArray.getJSONObject(i).getString("bed") + "健檢" );
                                bilParcelable.setClinicNo( jsonArray.getJSONObject(i).getString("case_no") );

                                if ( !sectMap.contains( jsonArray.getJSONObject(i).getString("discharge_date") + "_" + jsonArray.getJSONObject(i).getString("section") + "_" + jsonArray.getJSONObject(i).getString("his_no") ) ) {
                                    sectMap.add(jsonArray.getJSONObject(i).getString("his_no")+"_" + jsonArray.getJSONObject(i).getString("case_no"));
                                    sects[i] = jsonArray.getJSONObject(i).getString("case_no");
                                    sectNames[i] = jsonArray.getJSONObject(i).getString("nursing_station");
                                    amount += jsonArray.getJSONObject(i).getInt("total_amount");
                                }

                                JSONArray jArray = jsonArray.getJSONObject(i).getJSONArray("recpt_detail");
                                for ( int j = 0; j < jArray.length(); j++ ) {
                                    bilParcelable.getPayParcelables().add(new PayParcelable(jArray.getJSONObject(j).getString("cname"), jArray.getJSONObject(j).getInt("amount"), fiscid));
                                }

                                parcelables.add(bilParcelable);
                            }
                            json = jsonArray.toString();
                            bilType = 3;
                        } else if ( !jb.isNull("owedata") ) {
                            List<String> sectMap = new ArrayList<String>();
                            JSONArray jsonArray = jb.getJSONArray("owedata");
                            sects = new String[jsonArray.length()];
                            sectNames = new String[jsonArray.length()];

                            for (int i = 0; i < jsonArray.length(); i++) {
                                fiscid = jsonArray.getJSONObject(i).getString("fiscid");
                                gender = jsonArray.getJSONObject(i).isNull("gender") ? "" : jsonArray.getJSONObject(i).getString("gender");

                                BilParcelable bilParcelable = new BilParcelable();
                                bilParcelable.setPatientInfo( new VhctPatientInfoParcelable(jsonArray.getJSONObject(i).getString("his_no"), jsonArray.getJSONObject(i).getString("idNo")) );
                                bilParcelable.setComeClinicDateString( jsonArray.getJSONObject(i).getString("discharge_date"));
                                bilParcelable.setBillRecNo( jsonArray.getJSONObject(i).getString("his_no") + "_" + jsonArray.getJSONObject(i).getString("section") );
                                bilParcelable.setFiscid( jsonArray.getJSONObject(i).getString("fiscid") );
                                bilParcelable.setCategory( "" );
                                bilParcelable.setNeedToPayAmount( String.valueOf( jsonArray.getJSONObject(i).getInt("total_amount") ) );
                                bilParcelable.setClinicDescription( jsonArray.getJSONObject(i).getString("arsbName") );
                                bilParcelable.setClinicNo( jsonArray.getJSONObject(i).getString("section") );

                                if ( !sectMap.contains( jsonArray.getJSONObject(i).getString("discharge_date") + "_" + jsonArray.getJSONObject(i).getString("section") + "_" + jsonArray.getJSONObject(i).getString("his_no") ) ) {
                                    sectMap.add(jsonArray.getJSONObject(i).getString("his_no")+"_" + jsonArray.getJSONObject(i).getString("section"));
                                    sects[i] = jsonArray.getJSONObject(i).getString("section");
                                    // For arrears both sects and sectNames take the section code.
                                    sectNames[i] = jsonArray.getJSONObject(i).getString("section");
                                    amount += jsonArray.getJSONObject(i).getInt("total_amount");
                                }

                                JSONArray jArray = jsonArray.getJSONObject(i).getJSONArray("recpt_detail");
                                for ( int j = 0; j < jArray.length(); j++ ) {
                                    bilParcelable.getPayParcelables().add(new PayParcelable(jArray.getJSONObject(j).getString("cname"), jArray.getJSONObject(j).getInt("amount"), fiscid));
                                }

                                parcelables.add(bilParcelable);
                            }
                            json = jsonArray.toString();
                            bilType = 4;
                        } else if ( !jb.isNull("prebill") ) {
                            List<String> sectMap = new ArrayList<String>();
                            JSONArray jsonArray = jb.getJSONArray("prebill");
                            sects = new String[jsonArray.length()];
                            sectNames = new String[jsonArray.length()];

                            for (int i = 0; i < jsonArray.length(); i++) {
                                fiscid = jsonArray.getJSONObject(i).getString("fiscid");
                                gender = jsonArray.getJSONObject(i).isNull("gender") ? "" : jsonArray.getJSONObject(i).getString("gender");

                                BilParcelable bilParcelable = new BilParcelable();
                                bilParcelable.setPatientInfo( new VhctPatientInfoParcelable(jsonArray.getJSONObject(i).getString("his_no"), jsonArray.getJSONObject(i).getString("idNo")) );
                                bilParcelable.setComeClinicDateString( jsonArray.getJSONObject(i).getString("discharge_date"));
                                bilParcelable.setBillRecNo( jsonArray.getJSONObject(i).getString("orderid") );
                                bilParcelable.setFiscid( jsonArray.getJSONObject(i).getString("fiscid") );
                                bilParcelable.setCategory( "" );
                                bilParcelable.setNeedToPayAmount( String.valueOf( jsonArray.getJSONObject(i).getInt("total_amount") ) );
                                bilParcelable.setClinicDescription( jsonArray.getJSONObject(i).getString("nursing_station") + "_" + jsonArray.getJSONObject(i).getString("bed") + "預繳" );
                                bilParcelable.setClinicNo( jsonArray.getJSONObject(i).getString("case_no") );

                                // The check key and the stored key are both orderid, so repeats
                                // are counted once. Two entries sharing orderid X with totals 100
                                // and 100 give amount 100, and sects at the second index stays
                                // null. Both entries still become BilParcelables.
                                if ( !sectMap.contains( jsonArray.getJSONObject(i).getString("orderid") ) ) {
                                    sectMap.add(jsonArray.getJSONObject(i).getString("orderid"));
                                    sects[i] = jsonArray.getJSONObject(i).getString("case_no");
                                    sectNames[i] = jsonArray.getJSONObject(i).getString("nursing_station");
                                    amount += jsonArray.getJSONObject(i).getInt("total_amount");
                                }

                                JSONArray jArray = jsonArray.getJSONObject(i).getJSONArray("recpt_detail");
                                for ( int j = 0; j < jArray.length(); j++ ) {
                                    bilParcelable.getPayParcelables().add(new PayParcelable(jArray.getJSONObject(j).getString("cname"), jArray.getJSONObject(j).getInt("amount"), fiscid));
                                }

                                parcelables.add(bilParcelable);
                            }
                            json = jsonArray.toString();
                            bilType = 5;
                        }  else if ( !jb.isNull("uagedata") ) {
                            List<String> sectMap = new ArrayList<String>();
                            JSONArray jsonArray = jb.getJSONArray("uagedata");
                            sects = new String[jsonArray.length()];
                            sectNames = new String[jsonArray.length()];

                            for (int i = 0; i < jsonArray.length(); i++) {
                                fiscid = jsonArray.getJSONObject(i).getString("fiscid");
                                gender = jsonArray.getJSONObject(i).isNull("gender") ? "" : jsonArray.getJSONObject(i).getString("gender");

                                BilParcelable bilParcelable = new BilParcelable();
                                bilParcelable.setPatientInfo( new VhctPatientInfoParcelable(jsonArray.getJSONObject(i).getString("his_no"), jsonArray.getJSONObject(i).getString("idNo")) );
                                bilParcelable.setComeClinicDateString( jsonArray.getJSONObject(i).getString("discharge_date"));
                                bilParcelable.setBillRecNo( jsonArray.getJSONObject(i).getString("orderid") );
                                bilParcelable.setFiscid( jsonArray.getJSONObject(i).getString("fiscid") );
                                bilParcelable.setCategory( "" );
                                bilParcelable.setNeedToPayAmount( String.valueOf( jsonArray.getJSONObject(i).getInt("total_amount") ) );
                                bilParcelable.setClinicDescription( jsonArray.getJSONObject(i).getString("his_no") + "_" + jsonArray.getJSONObject(i).getString("discharge_date") + "康寧苑" );
                                bilParcelable.setClinicNo( jsonArray.getJSONObject(i).getString("case_no") );

                                if ( !sectMap.contains( jsonArray.getJSONObject(i).getString("orderid") ) ) {
                                    sectMap.add(jsonArray.getJSONObject(i).getString("orderid"));
                                    // For this type sects takes chgYM and sectNames takes section.
                                    sects[i] = jsonArray.getJSONObject(i).getString("chgYM");
                                    sectNames[i] = jsonArray.getJSONObject(i).getString("section");
                                    amount += jsonArray.getJSONObject(i).getInt("total_amount");
                                }

                                JSONArray jArray = jsonArray.getJSONObject(i).getJSONArray("recpt_detail");
                                for ( int j = 0; j < jArray.length(); j++ ) {
                                    bilParcelable.getPayParcelables().add(new PayParcelable(jArray.getJSONObject(j).getString("cname"), jArray.getJSONObject(j).getInt("amount"), fiscid));
                                }

                                parcelables.add(bilParcelable);
                            }
                            json = jsonArray.toString();
                            bilType = 7;
                        }

                        // The finance screen gets the patient, totals and per-bill parcelables.
                        // REORDER_TO_FRONT brings an existing instance forward instead of stacking
                        // a new one, and this form then finishes.
                        Intent financeMainIntent = new Intent(PatientInfoMainActivity.this, FinanceMainActivity.class);
                        Bundle financeMainBundle = new Bundle();
                        financeMainBundle.putString("idNo", idNo);
                        // When the server sends no gender, it is derived from the second character
                        // of idNo: '1' gives "M", '2' gives "F", and anything else gives "". The
                        // idNo must then be at least two characters long, or charAt(1) throws. For
                        // example, with idNo "A123456789" the second character is '1', so the
                        // gender is "M".
                        financeMainBundle.putString("gender", gender == null || gender.length() <= 0 ? (idNo == null || idNo.length() <= 0 ? "" : ( '1' == idNo.charAt(1) ? "M" : ( '2' == idNo.charAt(1) ? "F" : "" ) ) ) : gender);
                        // action bill tells the finance screen which flow it is in.
                        financeMainBundle.putString("action", "bill");
                        financeMainBundle.putString("fiscid", fiscid);
                        financeMainBundle.putInt("amount", amount);
                        financeMainBundle.putInt("bilType", bilType);
                        financeMainBundle.putString("hospital", hospital);
                        financeMainBundle.putParcelable("oauthParcelable", oauthParcelable);
                        financeMainBundle.putString("json", json);
                        // sects stays null only when none of the six keys was present, and then no
                        // section extras are sent.
                        if ( sects != null ) {
                            // section joins the codes with the ideographic comma 、. Null slots
                            // from skipped entries appear as the text null.
                            financeMainBundle.putString("section", TextUtils.join("、", sects));
                            financeMainBundle.putStringArray("sects", sects);
                            financeMainBundle.putStringArray("sectNames", sectNames);
                        }
                        financeMainBundle.putParcelableArrayList("outAccountInfoParcelables", parcelables);

                        financeMainIntent.putExtras(financeMainBundle);
                        financeMainIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(financeMainIntent);
                        PatientInfoMainActivity.this.finish();

                    } else {
                        // Any nonzero status shows the server's message. One known Chinese
                        // no-payment message is replaced with English text when the locale
                        // language is not Chinese.
                        String errorMsg = jb.getString("message");
                        if ( !"zh".equalsIgnoreCase(locale.getLanguage()) && "無門診或住院繳費金額。".equalsIgnoreCase(errorMsg) ) {
                            errorMsg = "There is no any payment.";
                        }

                        new AlertDialog.Builder(this)
                                .setTitle(getResources().getString(R.string.dialog_paint_info_main_bill_title1))
                                .setMessage( errorMsg )
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setPositiveButton(getResources().getString(R.string.dialog_paint_info_main_bill_buttonOK), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        PatientInfoMainActivity.this.finish();
                                    }
                                })
                                .create()
                                .show();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

	/**
	 * Finds scheduled exams from a comma-separated text reply, one record per line. Only the birth
	 * month and day are sent, not the year. The surviving records go to
	 * QueryRegResultScrollActivity in examfind mode, and no records gives a dialog that finishes
	 * the form.
	 */
	private void findExamData(String idNo, int birthYear, int birthMonth, int birthDay) {
		String resultString = webExecutor.post("https://m.hospital.example:6443/MobileWeb/register/sdfind",
				new String[] {"id=" + idNo, 
				ContentValuesUtil.concat(birthMonth, "selMonth="), 
				ContentValuesUtil.concat(birthDay, "selDay=")});
		ArrayList<String> examArrayList = new ArrayList<>();
		// A missing, empty or literal null reply leaves the list empty and leads to the no-exam
		// dialog.
		if(null != resultString && resultString.length() >0 && !"null".equalsIgnoreCase(resultString.trim())) {
			String[] resultStringArray = resultString.split("\n");
			for(String examString : resultStringArray) {
				// A line needs a comma after its first character to count as a record.
				if(examString.lastIndexOf(",") > 0) {
					// Carriage returns are removed so lines ending in CR LF keep clean last
					// fields.
					examString = examString.replace("\r", "");
					// Fields are split on a comma plus any following whitespace, so a, b and a,b
					// split the same way.
					String[] examStringArray = examString.split(",\\s*");
					// At least five fields with a non-empty first field are required. The kept
					// line, not the split fields, is forwarded.
					if(examStringArray.length >= 5 && examStringArray[0].trim().length() >0) {
						// A fixed code field and the ID are appended so each record has the same
						// trailing fields as those from findExamJSONData.
						examArrayList.add(examString + ",0200000001," + idNo);
					}
				}
			}
		}
		
		if(examArrayList.size() > 0) {
			Intent showExamResultIntent = new Intent(this, QueryRegResultScrollActivity.class);
			Bundle showExamResultBundle = new Bundle();
			showExamResultBundle.putString("action", "examfind");
			showExamResultBundle.putStringArrayList("ResultStringArrayList", examArrayList);	
			showExamResultBundle.putString("hospital", hospital);
			showExamResultBundle.putParcelable("oauthParcelable", oauthParcelable);
			showExamResultBundle.putString("idNo", idNo);
			// The birth date travels as epoch milliseconds from birthCal.
			showExamResultBundle.putLong("birthLong", birthCal.getTime().getTime());
			showExamResultIntent.putExtras(showExamResultBundle);
    		// NO_HISTORY keeps the result screen off the back stack once the user leaves it.
    		showExamResultIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
    		showExamResultIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    		startActivity(showExamResultIntent);
    		// Finishing here keeps back from returning to this form after a successful lookup.
    		finish();
		} else {
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setTitle("無任何門診排檢")
			.setMessage("查無任何門診排檢。")
			.setIcon(android.R.drawable.ic_dialog_alert);
			b.setPositiveButton("確定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					finish();
				}
			});
			AlertDialog exitAlertDialog = b.create();
			exitAlertDialog.show();
		}
	}
	
	/**
	 * Queries the exam schedule as JSON, sending IDNO and a BIRTHDT built from year, month and
	 * day. Month and day are padded to two digits, so month 3 and day 7 end the value in 0307, and
	 * a four-digit year stays four digits. Each record becomes one comma-joined line for the same
	 * result screen that findExamData uses.
	 */
	private void findExamJSONData(String idNo, int birthYear, int birthMonth, int birthDay) {
		try {
			String resultString = webExecutor.post("https://www.branch-hospital.example:443/IdxGp3/webreg/appws/QryExamSchedule.ashx", 
					new String[] {"IDNO=" + idNo,
					"BIRTHDT=" + String.format("%02d", birthYear) + String.format("%02d", birthMonth) + String.format("%02d", birthDay)});
			
			ArrayList<String> examArrayList = new ArrayList<>();
			if(null != resultString && resultString.length() >0) {
				// The reply must be a JSON object with SRESULT. A parse failure is caught at the
				// end and only printed.
				JSONObject responseJSONObject = new JSONObject(resultString);
				if("true".equalsIgnoreCase(responseJSONObject.getString("SRESULT"))) {
					JSONArray resultJSONArray = responseJSONObject.getJSONArray("RECORDS");
					for(int i = 0; i < resultJSONArray.length(); i++) {
						// Each line starts with the hospital's name from hospitalHashMap. A code
						// missing from the map makes the line start with the text null, from
						// string concatenation.
						String examString = MainActivity.hospitalHashMap.get(hospital);
						// SchDate is split at positions 3 and 5, so a seven-character value
						// ABCDEFG becomes ABC-DE-FG. A value shorter than five characters throws
						// StringIndexOutOfBoundsException, which is not caught here.
						examString = examString + 
								"," + resultJSONArray.getJSONObject(i).getString("SchDate").substring(0,3) +
								"-" + resultJSONArray.getJSONObject(i).getString("SchDate").substring(3,5) +
								"-" + resultJSONArray.getJSONObject(i).getString("SchDate").substring(5);
						// SchTime is split after two characters, so abcd becomes ab:cd.
						examString = examString +
								"," + resultJSONArray.getJSONObject(i).getString("SchTime").substring(0,2) +
								":" + resultJSONArray.getJSONObject(i).getString("SchTime").substring(2);
						examString = examString + 
								"," + resultJSONArray.getJSONObject(i).getString("ExamLoc");
						examString = examString + 
								"," + resultJSONArray.getJSONObject(i).getString("AppDRName");
						examString = examString + 
								"," + resultJSONArray.getJSONObject(i).getString("ExamOrderName");
						// The fixed code and the ID end the line, the same trailing fields that
						// findExamData appends.
						examString = examString + ",0200000002," + idNo;
						examArrayList.add(examString);
					}
				} else {
					// A failure carrying a message shows it and finishes on OK. A failure without
					// a message falls through to the empty-list dialog.
					if(!responseJSONObject.isNull("SMESSAGE") && responseJSONObject.getString("SMESSAGE").length() > 0) {
						AlertDialog.Builder b = new AlertDialog.Builder(this);
						b.setTitle("門診排檢查詢訊息")
						.setMessage(responseJSONObject.getString("SMESSAGE"))
						.setIcon(android.R.drawable.ic_dialog_alert);
						b.setPositiveButton("確定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								finish();
							}
						});
						AlertDialog exitAlertDialog = b.create();
						exitAlertDialog.show();
						return;
					}
				}
			}
			
			if(examArrayList.size() > 0) {
				Intent showExamResultIntent = new Intent(this, QueryRegResultScrollActivity.class);
				Bundle showExamResultBundle = new Bundle();
				showExamResultBundle.putString("action", "examfind");
				showExamResultBundle.putStringArrayList("ResultStringArrayList", examArrayList);
				showExamResultBundle.putString("hospital", hospital);
				showExamResultBundle.putParcelable("oauthParcelable", oauthParcelable);
				showExamResultBundle.putString("idNo", idNo);
				showExamResultBundle.putLong("birthLong", birthCal.getTime().getTime());
				showExamResultIntent.putExtras(showExamResultBundle);
	    		showExamResultIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
	    		showExamResultIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	    		startActivity(showExamResultIntent);
	    		finish();
			} else {
				AlertDialog.Builder b = new AlertDialog.Builder(this);
				b.setTitle("無任何門診排檢")
				.setMessage("查無任何門診排檢。")
				.setIcon(android.R.drawable.ic_dialog_alert);
				b.setPositiveButton("確定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						finish();
					}
				});
				AlertDialog exitAlertDialog = b.create();
				exitAlertDialog.show();
			}
		} catch(JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Lists mobile payments for the ID and birth date. A reply with isSuccess Y becomes
	 * FinancePayListReport items for HppPayMainActivity. A failure with a message shows it and
	 * keeps the form open, while an empty result shows a dialog that finishes. A ParseException or
	 * JSONException is only printed, with no dialog.
	 */
	private void findPayListData(String idNo, int birthYear, int birthMonth, int birthDay) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		try {

			// birthdate is eight zero-padded digits: a four-digit year, then month and day, each
			// two digits, so month 3 and day 7 end in 0307. The hospital code is sent as well.
			String resultString = webExecutor.post("https://m.hospital.example:6443/MobileWeb/finance/hpppaylist", 
					new String[] {"idno=" + idNo,
					"birthdate=" + String.format("%04d%02d%02d", birthYear, birthMonth, birthDay),
					"hospital=" + hospital});

			ArrayList<FinancePayListReport> paylistArrayList = new ArrayList<>();
			if(null != resultString && resultString.length() >0) {
				JSONObject responseJSONObject = new JSONObject(resultString);
				if("Y".equalsIgnoreCase(responseJSONObject.getString("isSuccess"))) {
					JSONArray resultJSONArray = responseJSONObject.getJSONArray("resultList");
					for(int i = 0; i < resultJSONArray.length(); i++) {
						// FiscId and SectName may be JSON null and become empty strings. OrderId,
						// Amount, TransDatetime and SectCode are required and trimmed. Amount is
						// parsed as a float, and a non-numeric value throws NumberFormatException,
						// which is not caught here. TransDatetime must match yyyy-MM-dd HH:mm:ss.
						paylistArrayList.add(new FinancePayListReport(
								(resultJSONArray.getJSONObject(i).isNull("FiscId") ? "" : resultJSONArray.getJSONObject(i).getString("FiscId").trim()), 
								resultJSONArray.getJSONObject(i).getString("OrderId").trim(), 
								Float.parseFloat(resultJSONArray.getJSONObject(i).getString("Amount").trim()), 
								sdf.parse(resultJSONArray.getJSONObject(i).getString("TransDatetime").trim()),
								resultJSONArray.getJSONObject(i).getString("SectCode").trim(),
								(resultJSONArray.getJSONObject(i).isNull("SectName") ? "" : resultJSONArray.getJSONObject(i).getString("SectName").trim())));
					}
				} else if(!responseJSONObject.isNull("message") && responseJSONObject.getString("message").length() > 0) {
					AlertDialog.Builder b = new AlertDialog.Builder(this);
					b.setTitle("查無6個月內使用「行動繳費」紀錄。")
					.setMessage(responseJSONObject.getString("message"))
					.setIcon(android.R.drawable.ic_dialog_alert);
					b.setPositiveButton("確定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// This dialog only closes itself, so the user can correct the input
							// and try again.
							dialog.dismiss();
						}
					});
					AlertDialog exitAlertDialog = b.create();
					exitAlertDialog.show();
					return;
				}
			}
			
			if(paylistArrayList.size() > 0) {
				Intent showPayListResultIntent = new Intent(this, HppPayMainActivity.class);
				Bundle showPayListResultBundle = new Bundle();
				showPayListResultBundle.putString("action", "paylist");
				// The reports travel as a parcelable list under ResultParcelableArrayList, in
				// paylist mode.
				showPayListResultBundle.putParcelableArrayList("ResultParcelableArrayList", paylistArrayList);
				showPayListResultBundle.putString("hospital", hospital);
				showPayListResultBundle.putParcelable("oauthParcelable", oauthParcelable);
				showPayListResultIntent.putExtras(showPayListResultBundle);
				showPayListResultIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				showPayListResultIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(showPayListResultIntent);
				finish();
			} else {
				AlertDialog.Builder b = new AlertDialog.Builder(this);
				b.setTitle("無任何手機繳費紀錄。")
				.setMessage("無任何手機繳費紀錄。")
				.setIcon(android.R.drawable.ic_dialog_alert);
				b.setPositiveButton("確定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						finish();
					}
				});
				AlertDialog exitAlertDialog = b.create();
				exitAlertDialog.show();
			}
		} catch(ParseException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * gandau version of the payment list. It sends a JSON body over a six-month window and reads
	 * the receipt list. The result screen and dialogs work as in findPayListData.
	 */
	private void findGandauPayListData(String idNo, int birthYear, int birthMonth, int birthDay) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		Calendar todayCal = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
		
		// Query range: the last six months up to today
		String queryEndDateString= sdf.format(todayCal.getTime());
		// Calendar.add moves back six calendar months. When the earlier month is shorter, the day
		// is clamped, so the 31st becomes the last day of that month.
		todayCal.add(Calendar.MONTH, -6);
		String queryBeginDateString = sdf.format(todayCal.getTime());

		try {
			// The JSON body carries KioskNo APP, the ID as AccountID, and the yyyyMMdd begin and
			// end dates.
			String resultString = webExecutor.json("https://www.branch-hospital.example:443/eBill/GetReceiptList", null, null, "application/json", 
					"{\"KioskNo\":\"APP\",\"AccountID\":\"" + idNo + "\",\"BeginDate\":\"" + queryBeginDateString + "\",\"EndDate\":\"" + queryEndDateString + "\"}");

			ArrayList<FinancePayListReport> paylistArrayList = new ArrayList<>();
			if(null != resultString && resultString.length() >0) {
				JSONObject responseJSONObject = new JSONObject(resultString);
				// IsCorrect is read as a JSON boolean. The strings true and false are accepted
				// too, and anything else throws JSONException, which is only printed.
				if(responseJSONObject.getBoolean("IsCorrect")) {
					JSONArray resultJSONArray = responseJSONObject.getJSONArray("SpecialInfo");
					for(int i = 0; i < resultJSONArray.length(); i++) {
						// ClinicNo fills the position where findPayListData passes OrderId, and
						// the integer NeedToPayAmount fills the Amount position.
						// ComeClinicDateString is parsed as yyyyMMdd. ClinicDescription fills both
						// the section code and section name positions.
						paylistArrayList.add(new FinancePayListReport(
								(resultJSONArray.getJSONObject(i).isNull("BillRecNo") ? "" : resultJSONArray.getJSONObject(i).getString("BillRecNo").trim()), 
								resultJSONArray.getJSONObject(i).getString("ClinicNo").trim(), 
								resultJSONArray.getJSONObject(i).getInt("NeedToPayAmount"), 
								sdf.parse(resultJSONArray.getJSONObject(i).getString("ComeClinicDateString").trim()),
								resultJSONArray.getJSONObject(i).getString("ClinicDescription").trim(),
								(resultJSONArray.getJSONObject(i).isNull("ClinicDescription") ? "" : resultJSONArray.getJSONObject(i).getString("ClinicDescription").trim())));
					}
				} else if(!responseJSONObject.isNull("message") && responseJSONObject.getString("message").length() > 0) {
					AlertDialog.Builder b = new AlertDialog.Builder(this);
					b.setTitle("查無已繳費用")
					.setMessage(responseJSONObject.getString("message"))
					.setIcon(android.R.drawable.ic_dialog_alert);
					b.setPositiveButton("確定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					});
					AlertDialog exitAlertDialog = b.create();
					exitAlertDialog.show();
					return;
				}
			}
			
			if(paylistArrayList.size() > 0) {
				Intent showPayListResultIntent = new Intent(this, HppPayMainActivity.class);
				Bundle showPayListResultBundle = new Bundle();
				showPayListResultBundle.putString("action", "paylist");
				showPayListResultBundle.putParcelableArrayList("ResultParcelableArrayList", paylistArrayList);
				showPayListResultBundle.putString("hospital", hospital);
				showPayListResultBundle.putParcelable("oauthParcelable", oauthParcelable);
				showPayListResultIntent.putExtras(showPayListResultBundle);
				showPayListResultIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				showPayListResultIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(showPayListResultIntent);
				finish();
			} else {
				AlertDialog.Builder b = new AlertDialog.Builder(this);
				b.setTitle("無任何手機繳費紀錄。")
				.setMessage("無任何手機繳費紀錄。")
				.setIcon(android.R.drawable.ic_dialog_alert);
				b.setPositiveButton("確定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						finish();
					}
				});
				AlertDialog exitAlertDialog = b.create();
				exitAlertDialog.show();
			}
		} catch(ParseException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Fetches chronic prescriptions that can be booked, sending the ID with zero-padded birth
	 * month and day. Each resultList entry becomes a RegPharmaParcelable built from nine trimmed
	 * fields in the order shown, and the list goes to RegPharmaMainActivity. Both the message
	 * dialog and the empty dialog only dismiss themselves, so the form stays open.
	 */
	private void findPharmaJSONData(String idNo, int birthYear, int birthMonth, int birthDay) {
		try {
			String resultString = webExecutor.post("https://m.hospital.example:6443/MobileWeb/register/arsbs", 
					new String[] { 
					"id=" + idNo, 
					"selMonth=" + String.format("%02d", birthMonth),
					"selDay=" + String.format("%02d", birthDay) });

			ArrayList<RegPharmaParcelable> regPharmaArrayList = new ArrayList<>();
			if(null != resultString && resultString.length() >0) {
				JSONObject responseJSONObject = new JSONObject(resultString);
				// isSuccess Y, in any case, marks a usable resultList. Each of the nine fields is
				// required, and a missing one throws JSONException, which is only printed.
				if("Y".equalsIgnoreCase(responseJSONObject.getString("isSuccess"))) {
					JSONArray resultJSONArray = responseJSONObject.getJSONArray("resultList");
					for(int i = 0; i < resultJSONArray.length(); i++) {
						String queryHoseStringName = MainActivity.hospitalHashMap.get(hospital);
						regPharmaArrayList.add(new RegPharmaParcelable(
								resultJSONArray.getJSONObject(i).getString("Arspdate").trim(),
								resultJSONArray.getJSONObject(i).getString("Arwseq").trim(),
								resultJSONArray.getJSONObject(i).getString("Arnhist").trim(),
								resultJSONArray.getJSONObject(i).getString("Arsbdate").trim(),
								resultJSONArray.getJSONObject(i).getString("Arnsect").trim(),
								resultJSONArray.getJSONObject(i).getString("Arspsect").trim(),
								resultJSONArray.getJSONObject(i).getString("Arnhdsta").trim(),
								resultJSONArray.getJSONObject(i).getString("Arspstatus").trim(),
								resultJSONArray.getJSONObject(i).getString("Sectnm").trim()));
					}
				} else if(!responseJSONObject.isNull("message") && responseJSONObject.getString("message").length() > 0) {
					AlertDialog.Builder b = new AlertDialog.Builder(this);
					b.setTitle("無慢性處方箋")
					.setMessage(responseJSONObject.getString("message"))
					.setIcon(android.R.drawable.ic_dialog_alert);
					b.setPositiveButton("確定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					});
					AlertDialog exitAlertDialog = b.create();
					exitAlertDialog.show();
					return;
				}
			}
			
			if(regPharmaArrayList.size() > 0) {
				Intent showRegPharmaIntent = new Intent(this, RegPharmaMainActivity.class);
				Bundle showRegPharmaBundle = new Bundle();
				showRegPharmaBundle.putString("action", "regpharma");
				// The list travels under regPharmas in regpharma mode.
				showRegPharmaBundle.putParcelableArrayList("regPharmas", regPharmaArrayList);
				showRegPharmaBundle.putString("hospital", hospital);
				showRegPharmaBundle.putParcelable("oauthParcelable", oauthParcelable);
				showRegPharmaIntent.putExtras(showRegPharmaBundle);
				showRegPharmaIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				showRegPharmaIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(showRegPharmaIntent);
				finish();
			} else {
				AlertDialog.Builder b = new AlertDialog.Builder(this);
				b.setTitle("無慢性處方箋")
				.setMessage("無任何慢性處方箋可供預約。")
				.setIcon(android.R.drawable.ic_dialog_alert);
				b.setPositiveButton("確定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});
				AlertDialog exitAlertDialog = b.create();
				exitAlertDialog.show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

    /**
     * Finds registrations at the quavivel server, saves each in the regresult table and shows them
     * in QueryRegResultScrollActivity. A literal null reply means no regular record, so the
     * firstfind call is tried for a first-visit booking, and its lines are reformatted into the
     * same eleven-field shape. Only month and day of the birth date are sent. A ParseException
     * from a visit date ends the method with only a printed trace.
     */
    private void findRegData(final String id, final Date pid_birth) {
        try {
            // The birth date is read through a GMT+8 calendar so month and day match what the
            // spinners showed.
            Calendar selectedDateCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
            selectedDateCalendar.setTime(pid_birth);
            // The Android ID is also sent as phoneNum and later compared with each record's stored
            // phone serial.
            String phoneNum = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            // Fall back to the device ID on older versions when the Android ID is missing
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                if (phoneNum == null || phoneNum.length() <= 0) {
                    try {
                        TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
                        if (telephonyManager != null && telephonyManager.getDeviceId() != null && telephonyManager.getDeviceId().length() > 0) {
                            phoneNum = telephonyManager.getDeviceId();
                        } else {
                            phoneNum = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                        }
                    } catch (SecurityException e) {
                        /** skip */
                    }
                }
            }
            // selMonth is one-based: Calendar.MONTH 0 is sent as 1. The day is sent unpadded.
            String inputText = webExecutor.post("https://m.quavivel.gov.tw:6443/MobileWeb/register/find",
                    new String[]{"id=" + id,
                            "selMonth=" + (selectedDateCalendar.get(Calendar.MONTH) + 1),
                            "selDay=" + selectedDateCalendar.get(Calendar.DAY_OF_MONTH),
                            "phoneNum=" + phoneNum
                    });
            ArrayList<String> regInfoArray = new ArrayList<String>();
            if (inputText != null && inputText.length() > 0) {

                if ("null".equalsIgnoreCase(inputText.trim())) {
                    // firstfind is asked only when find replied with the literal null. It is sent
                    // the same ID, month and day but no phoneNum.
                    inputText = webExecutor.post("https://m.quavivel.gov.tw:6443/MobileWeb/register/firstfind",
                            new String[]{"id=" + id,
                                    "selMonth=" + (selectedDateCalendar.get(Calendar.MONTH) + 1),
                                    "selDay=" + selectedDateCalendar.get(Calendar.DAY_OF_MONTH),
                            });
                    if (inputText != null && inputText.length() > 0 && !"null".equalsIgnoreCase(inputText.trim()))
                        for (String line : inputText.split("\n")) {
                            // A first-visit line needs a comma after its first character, at least
                            // eight fields and a non-empty status field.
                            if (line.lastIndexOf(",") > 0) {
                                String tmpStr[] = line.split(",\\s*");
                                if (tmpStr.length >= 8 && tmpStr[0].trim().length() > 0) {
                                    // Short lines are padded to eleven fields so indexes 9 and 10
                                    // exist. Padded slots other than 10 stay null and print as the
                                    // text null.
                                    if (tmpStr.length < 11) {
                                        tmpStr = Arrays.copyOf(tmpStr, 11);
                                        tmpStr[10] = "";
                                    }

                                    // Field 3 keeps its last two characters, so 0123 becomes 23.
                                    // Field 5 is zero-padded to three digits when it has two
                                    // characters or fewer, so 7 becomes 007. A short non-numeric
                                    // field 5 throws NumberFormatException, which is not caught.
                                    // Field 8 is replaced by the fixed first-visit label, and the
                                    // ID is appended last.
                                    regInfoArray.add(tmpStr[0].trim() + "," //  0 狀態,
                                            + tmpStr[1].trim() + "," //  1 科別代號,
                                            + tmpStr[2].trim() + "," //  2 科別,
                                            + (tmpStr[3].trim().length() > 2 ? tmpStr[3].trim().substring(tmpStr[3].trim().length() - 2) : tmpStr[3].trim()) + "," //  3 診別代號,
                                            + tmpStr[4].trim() + "," //  4 醫師姓名,
                                            + (tmpStr[5].trim().length() > 2 ? tmpStr[5].trim() : String.format("%03d", Integer.parseInt(tmpStr[5].trim()))) + "," //  5 號碼,
                                            + tmpStr[6].trim() + "," //  6 姓名,
                                            + tmpStr[7].trim() + "," //  7 日期,
                                            + "初診先報到,"//  8
                                            + tmpStr[9] + "," //  9 The NO. of your current number,
                                            + (tmpStr.length > 10 && tmpStr[10] != null && tmpStr[10].length() > 0 ? tmpStr[10] : "") + "," // 10.
                                            + id);
                                }
                            }
                        }
                } else {
                    // Regular lines are kept exactly as sent, with the ID appended, when they have
                    // at least nine fields and a non-empty status.
                    for (String line : inputText.split("\n")) {
                        if (line.lastIndexOf(",") > 0) {
                            String tmpStr[] = line.split(",\\s*");
                            if (tmpStr.length >= 9 && tmpStr[0].trim().length() > 0) {
                                regInfoArray.add(line
                                        + ","
                                        + id);
                            }
                        }
                    }
                }
            }
            if (regInfoArray.size() > 0) {
                // Three GMT+8 formats: full date-time for stored values, yyyy-MM-dd for SQL date
                // comparison, and yyyyMMdd for the visit dates in the reply.
                SimpleDateFormat myDataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                SimpleDateFormat myDataFormat_Output = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat myDataFormat_Input = new SimpleDateFormat("yyyyMMdd");
                myDataFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                myDataFormat_Output.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                myDataFormat_Input.setTimeZone(TimeZone.getTimeZone("GMT+8"));

                // Uses the dbHelper opened in onCreate to reopen the database after it was
                // dropped.
                if (db == null) {
                    db = dbHelper.getWritableDatabase();
                }
                // userID is the encrypted ID. Stored rows match it only if equal IDs encrypt to
                // equal text.
                String userID = KeyHelper.encryptBase64(this, id.getBytes());
                ArrayList<String> regRecords = new ArrayList<String>();
                for (String tmpStr1 : regInfoArray) {
                    String tmpStr[] = tmpStr1.split(",\\s*");
                    // Records are padded again because regular lines may have fewer than eleven
                    // fields.
                    if (tmpStr.length < 11) {
                        tmpStr = Arrays.copyOf(tmpStr, 11);
                        tmpStr[10] = "";
                    }
                    // Keep the stored phone serial only when it matches this device
                    if (tmpStr[10] != null && tmpStr[10].length() > 0 && phoneNum != null && phoneNum.length() > 0) {
                        // A stored serial ABCD1234 and device ID ABCD match by prefix and both
                        // become ABCD. A stored serial XYZ would become empty.
                        if (tmpStr[10].startsWith(phoneNum) || phoneNum.startsWith(tmpStr[10]))
                            tmpStr[10] = phoneNum;
                        else
                            tmpStr[10] = "";
                    }
                    // The normalized record, fields joined with a comma and a space, is what the
                    // result screen receives.
                    regRecords.add(TextUtils.join(", ", tmpStr));
                    // Field 7 is a yyyyMMdd visit date, reformatted to yyyy-MM-dd so it compares
                    // with date(regDate). A row matches on encrypted ID, section code, room,
                    // hospital and that day.
                    Cursor cursor = db.rawQuery("SELECT _ID, regClassNo , regClassName , userId , userBirth , sectCode , sectName , sectRoom , docId , docName , regNo , regDate , hospital, phoneNum, posttime , currenttime , note "
                                    + " FROM regresult "
                                    + " WHERE userId = ? "
                                    + " AND sectCode = ? AND sectRoom = ? "
                                    + " AND hospital = ? "
                                    + "  AND date(regDate) = '" + myDataFormat_Output.format(myDataFormat_Input.parse(tmpStr[7])) + "' "
                                    + " ORDER BY _ID DESC",
                            new String[]{userID,
                                    tmpStr[1], tmpStr[3],
                                    hospital});
                    // No matching row inserts a new one, and a match updates it, so a repeated
                    // lookup keeps one row per booking.
                    if (cursor.getCount() <= 0) {
                        ContentValues newValues = new ContentValues();
                        newValues.put("regClassNo", "1");
                        // regClassNo 1 pairs with entry 1 of the queryMainGroup_quavivel string
                        // array.
                        newValues.put("regClassName", getResources().getStringArray(R.array.queryMainGroup_quavivel)[1]);
                        newValues.put("userId", userID);
                        // hisId stores field 6 encrypted, and userBirth stores the birth date
                        // encrypted in the date-time pattern.
                        newValues.put("hisId", KeyHelper.encryptBase64(this, tmpStr[6].getBytes()));
                        newValues.put("userBirth", KeyHelper.encryptBase64(this, myDataFormat.format(selectedDateCalendar.getTime()).getBytes()));
                        newValues.put("sectCode", tmpStr[1]);
                        newValues.put("sectName", tmpStr[2]);
                        newValues.put("sectRoom", tmpStr[3]);
                        newValues.put("docId", tmpStr[4]);
                        newValues.put("docName", tmpStr[4]);
                        newValues.put("regNo", tmpStr[5]);
                        // regDate is stored in the date-time pattern at midnight GMT+8, from the
                        // yyyyMMdd visit date.
                        newValues.put("regDate", myDataFormat.format(myDataFormat_Input.parse(tmpStr[7])));
                        newValues.put("hospital", hospital);
                        // phoneNum is the serial after the device-match rule above, which is empty
                        // when no match was found.
                        newValues.put("phoneNum", tmpStr[10]);
                        newValues.put("posttime", myDataFormat.format(new Date()));
                        db.insert("regresult", null, newValues);
                    } else {
                        // An existing row only gets the new number and phone serial. Its other
                        // columns keep their first values.
                        db.execSQL(" UPDATE regresult SET regNo = ?, phoneNum = ? "
                                        + " WHERE userId = ? "
                                        + " AND sectCode = ? AND sectRoom = ? "
                                        + " AND hospital = ?"
                                        + " AND date(regDate) = '" + myDataFormat_Output.format(myDataFormat_Input.parse(tmpStr[7])) + "' ",
                                new Object[]{tmpStr[5], tmpStr[10], userID, tmpStr[1], tmpStr[3], hospital});
                    }
                    cursor.close();

                    // 更新登入鍵盤
                    autoCompleteMaps.put(id.toUpperCase(), myDataFormat_Output.format(pid_birth));
                }

                // The result screen gets action find, the normalized records, hospital and login.
                // No intent flags are added here.
                Intent callIntent = new Intent(this, QueryRegResultScrollActivity.class);
                Bundle params = new Bundle();
                params.putString("action", "find");
                params.putStringArrayList("ResultStringArrayList", regRecords);
                params.putString("hospital", hospital);
                params.putParcelable("oauthParcelable", oauthParcelable);
                callIntent.putExtras(params);
                startActivity(callIntent);

                finish();

            } else {
                // No usable line from either call gives a no-registration dialog whose OK finishes
                // the form.
                new AlertDialog.Builder(this)
                        .setTitle("無任何掛號紀錄")
                        .setMessage("查無任何掛號紀錄。")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .create().show();

            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    /**
     * Registration lookup for hospitals other than quavivel. It posts the ID and a yyyyMMdd birth
     * date to GetReservation.ashx under the hospital's server URL. Each JSON record becomes a
     * comma-separated record in the findRegData shape, is stored in regresult the same way and is
     * shown on the same screen. A JSONException is only printed.
     */
    private void findRegDataJSON(String prefs_serverURL, final String id, final Date pid_birth) {

        try {
            SimpleDateFormat myDataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat myDataFormat_Output = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat myDataFormat_Input = new SimpleDateFormat("yyyyMMdd");
            myDataFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            myDataFormat_Output.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            myDataFormat_Input.setTimeZone(TimeZone.getTimeZone("GMT+8"));

            // prefs_serverURL comes from the hospitalURL_<hospital> string resource looked up by
            // the OK handler.
            String URI_ReservationInquiryJSON = prefs_serverURL + "/GetReservation.ashx";
            String myResult = webExecutor.post(URI_ReservationInquiryJSON,
                    new String[]{"IDNO=" + id,
                            "BIRTHDT=" + myDataFormat_Input.format(pid_birth)
                    });
            ArrayList<String> regInfoArray = new ArrayList<String>();
            if (myResult != null && myResult.length() > 0) {
                JSONObject jObj = new JSONObject(myResult);
                // Only SRESULT true, in any case, is read. Any other value gives the
                // no-registration dialog.
                if ("true".equalsIgnoreCase(jObj.getString("SRESULT"))) {
                    JSONArray recordsArray = jObj.getJSONArray("RECORDS");
                    for (int i = 0; i < recordsArray.length(); i++) {
                        String sectCode = "";
                        // The section code is prefixed by the time-slot flag: A gives 0, P gives 1
                        // and N gives 2, so flag A with section 12 becomes 012. Any other flag
                        // leaves the code empty.
                        if ("A".equalsIgnoreCase(recordsArray.getJSONObject(i).getString("OPDTIMEFLAG")))
                            sectCode = "0" + recordsArray.getJSONObject(i).getString("OPDSECTION");
                        else if ("P".equalsIgnoreCase(recordsArray.getJSONObject(i).getString("OPDTIMEFLAG")))
                            sectCode = "1" + recordsArray.getJSONObject(i).getString("OPDSECTION");
                        else if ("N".equalsIgnoreCase(recordsArray.getJSONObject(i).getString("OPDTIMEFLAG")))
                            sectCode = "2" + recordsArray.getJSONObject(i).getString("OPDSECTION");
                        // Fields in order: status OK00, section code, section name, room, doctor,
                        // number, birth date, visit date, place, 0 and an empty serial, then the
                        // ID. An OPDROOMPLACE read as the text null becomes 各診間.
                        String regInfoStr = "OK00,"       //  狀態,
                                + sectCode + ","            //  科別代號,
                                + recordsArray.getJSONObject(i).getString("SECTIONNMC") + ","           //  科別,
                                + recordsArray.getJSONObject(i).getString("OPDROOM") + ","             //  診別代號,
                                + recordsArray.getJSONObject(i).getString("OPDDRNMC") + ","           //  醫師姓名,
                                + recordsArray.getJSONObject(i).getString("OPDSEQ") + ","               //  號碼,
                                + myDataFormat_Input.format(pid_birth) + ","           //  生日,
                                + recordsArray.getJSONObject(i).getString("OPDDATE") + ","             //  日期,
                                + ((recordsArray.getJSONObject(i).getString("OPDROOMPLACE") == null || "null".equals(recordsArray.getJSONObject(i).getString("OPDROOMPLACE"))) ? "各診間" : recordsArray.getJSONObject(i).getString("OPDROOMPLACE")) + ","
                                + "0,"       //  當天-更新中第幾號,
                                + ","; // 11.無Phone SN

                        regInfoArray.add(regInfoStr
                                + id);
                    }
                }
            }
            if (regInfoArray.size() > 0) {

                // All records share the encrypted ID as their userId key.
                String userID = KeyHelper.encryptBase64(this, id.getBytes());
                if (db == null) {
                    db = dbHelper.getWritableDatabase();
                }
                for (String tmpStr1 : regInfoArray) {
                    String tmpStr[] = tmpStr1.split(",\\s*");
                    // Records already have twelve fields, so this padding only matters if a value
                    // such as the section name held no text between commas.
                    if (tmpStr.length < 11) {
                        tmpStr = Arrays.copyOf(tmpStr, 11);
                        tmpStr[10] = "";
                    }
                    // Each record is stored in its own try, so a bad visit date skips only that
                    // record's database work.
                    try {
                        Cursor cursor = db.rawQuery("SELECT _ID, regClassNo , regClassName , userId , userBirth , sectCode , sectName , sectRoom , docId , docName , regNo , regDate , hospital, phoneNum, posttime , currenttime , note "
                                        + " FROM regresult "
                                        + " WHERE userId = ? "
                                        + " AND sectCode = ? AND sectRoom = ? "
                                        + " AND hospital = ? "
                                        + "  AND date(regDate) = '" + myDataFormat_Output.format(myDataFormat_Input.parse(tmpStr[7])) + "'  "
                                        + " ORDER BY _ID DESC",
                                new String[]{userID,
                                        tmpStr[1], tmpStr[3],
                                        hospital});
                        if (cursor.getCount() <= 0) {
                            Resources resources = getResources();
                            ContentValues newValues = new ContentValues();
                            // regClassNo 0 pairs with entry 0 of the hospital's queryMainGroup
                            // array.
                            newValues.put("regClassNo", 0);
                            // The array is found by name, queryMainGroup_ plus the hospital code.
                            // With no such array, getIdentifier returns 0 and getStringArray
                            // throws Resources.NotFoundException, which is not caught.
                            newValues.put("regClassName", resources.getStringArray(resources.getIdentifier("queryMainGroup_" + hospital, "array", "tw.com.quariren.QUAVIVEL"))[0]);
                            newValues.put("userId", userID);
                            // hisId repeats the encrypted ID.
                            newValues.put("hisId", userID);
                            newValues.put("userBirth", KeyHelper.encryptBase64(this, myDataFormat.format(pid_birth).getBytes()));
                            newValues.put("sectCode", tmpStr[1]);
                            newValues.put("sectName", tmpStr[2]);
                            newValues.put("sectRoom", tmpStr[3]);
                            newValues.put("docId", tmpStr[4]);
                            newValues.put("docName", tmpStr[4]);
                            newValues.put("regNo", tmpStr[5]);
                            newValues.put("regDate", myDataFormat.format(myDataFormat_Input.parse(tmpStr[7])));
                            newValues.put("hospital", hospital);
                            newValues.put("phoneNum", tmpStr[10]);
                            newValues.put("posttime", myDataFormat.format(new Date()));
                            db.insert("regresult", null, newValues);
                        } else {
                            // A matching row only gets the new number and the empty serial.
                            db.execSQL(" UPDATE regresult SET regNo = ?, phoneNum = ? "
                                            + " WHERE userId = ? "
                                            + " AND sectCode = ? AND sectRoom = ? "
                                            + " AND hospital = ?"
                                            + " AND date(regDate) = '" + myDataFormat_Output.format(myDataFormat_Input.parse(tmpStr[7])) + "' ",
                                    new Object[]{tmpStr[5], tmpStr[10], userID, tmpStr[1], tmpStr[3], hospital});
                        }
                        cursor.close();

                        // 更新登入鍵盤
                        autoCompleteMaps.put(id.toUpperCase(), myDataFormat_Output.format(pid_birth));

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                }
                Intent callIntent = new Intent(PatientInfoMainActivity.this, QueryRegResultScrollActivity.class);
                Bundle params = new Bundle();
                params.putString("action", "find");
                // The result screen gets the built strings as they are, not the split fields.
                params.putStringArrayList("ResultStringArrayList", regInfoArray);
                params.putString("hospital", hospital);
                params.putParcelable("oauthParcelable", oauthParcelable);
                callIntent.putExtras(params);
                startActivity(callIntent);
                finish();
            } else {
                new AlertDialog.Builder(PatientInfoMainActivity.this)
                        .setTitle("無任何掛號紀錄")
                        .setMessage("查無任何掛號紀錄。")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .create().show();

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Asks for surgery progress with the ID, an eight-digit zero-padded birth date and the
     * hospital. Only a reply with SRESULT true and a non-empty SMESSAGE shows anything: a dialog
     * with that message whose OK finishes the activity.
     */
    private void findSurgeryJson(String id, int selectedYear, int selectedMon, int selectedDay) {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        df.setTimeZone(TimeZone.getTimeZone("GMT+8"));

        AlertDialog.Builder builder = null;
        Dialog dialog = null;
        try {
            String result = webExecutor.post("https://m.hospital-a.example:6443/MobileWeb/findsurgery",
                    new String[] { "idno=" + id,
                    "birthdate=".concat(String.format("%04d%02d%02d", selectedYear, selectedMon, selectedDay)),
                    "hospital=" + hospital
            });

            List<BilParcelable> bilParcelableList = new ArrayList<BilParcelable>();
            // Any other reply, including SRESULT false or an empty body, and any JSONException,
            // leaves the form unchanged with no message.
            if (result != null && result.length() > 0) {
                JSONObject jsonObject = new JSONObject(result);
                if ("true".equalsIgnoreCase(jsonObject.getString("SRESULT"))) {
                    if (!jsonObject.isNull("SMESSAGE") && jsonObject.getString("SMESSAGE").length() > 0) {
                        builder = new AlertDialog.Builder(this)
                                .setTitle(String.valueOf("病人手術進度"))
                                .setMessage(jsonObject.getString("SMESSAGE"))
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        finish();
                                    }
                                });

                        dialog = builder.create();
                        // Outside touches do not dismiss this dialog, so OK is the way out and it
                        // finishes the form.
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up gandau bills by a named key and value for today, and opens FinanceMainActivity when
     * the summed NeedToPayAmount is positive. Each SpecialInfo entry becomes a BilParcelable with
     * its receipt lines. A nonzero Code, an empty reply or a zero total ends in a no-bill dialog
     * that finishes on OK.
     */
    private void findgandauBillData(String paramName, String paramValue, int selectedYear, int selectedMon, int selectedDay) {
        final String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        if(Build.VERSION.SDK_INT < 29){
            if(androidId == null || androidId.length() <=0){
                try{
                    TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
                    if (tm != null && tm.getDeviceId() != null && tm.getDeviceId().length() > 0){
                        String deviceId = tm.getDeviceId();
                    }else {
                        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                    }
                }catch (SecurityException se){

                }
            }
        }

        DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        // BeginDate and EndDate are both today's yyyyMMdd, so the query covers one day in GMT+8.
        final String endDate = dateFormat.format(calendar.getTime());
        final String beginDate = dateFormat.format(calendar.getTime());
        // The body is a JSON object assembled from these pieces: KioskNo, the key named by
        // paramName with paramValue, and the two dates.
        String result = webExecutor.json("https://www.hospital-b.example:443/eBill/GetPayInfo",
                null, null, "application/json",
                LabelFormatUtils.appendAll(MessageFormat.builderOf("{\"KioskNo\":\"A\",\"", paramName, "\":\"", paramValue, "\",\"BeginDate\":\""), beginDate, "\",\"EndDate\":\"", endDate, "\"}"));

        String caseNo = "";
        String hisNo = "";
        String idNo = "";
        String sex = "";
        String strDate = "";
        String gender = "";

        String[] sectArray = null;
        String[] sectNameArray = null;
        ArrayList<BilParcelable> bilParcelableList = new ArrayList<BilParcelable>();
        List<String> strRecPay = new ArrayList<String>();
        final int hospType = 1;     //設定醫院別

        int amount = 0;
        if (result != null && result.length() > 0) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // Code must be numeric, and 0 means the entries are usable. A missing Code throws
                // JSONException.
                if (jsonObject.getInt("Code") == 0) {
                    JSONArray specialInfoJSONArray = jsonObject.getJSONArray("SpecialInfo");
                    // The arrays are sized to the entry count and every slot is filled, unlike the
                    // skipped slots in findBillData.
                    sectArray = new String[specialInfoJSONArray.length()];
                    sectNameArray = new String[specialInfoJSONArray.length()];
                    for (int i = 0; i < specialInfoJSONArray.length(); i++) {
                        BilParcelable bilParcelable = new BilParcelable();
                        // Chart number and person ID come from each entry's PatientInfo object.
                        String chartNo = specialInfoJSONArray.getJSONObject(i).getJSONObject("PatientInfo").getString("ChartNo");
                        String personId = specialInfoJSONArray.getJSONObject(i).getJSONObject("PatientInfo").getString("PersonID");
                        bilParcelable.setPatientInfo(new VhctPatientInfoParcelable(chartNo, personId));
                        bilParcelable.setComeClinicDateString(specialInfoJSONArray.getJSONObject(i).getString("ComeClinicDateString"));
                        bilParcelable.setBillRecNo(specialInfoJSONArray.getJSONObject(i).getString("BillRecNo"));
                        // BillRecNo serves as the record number, the fiscid and the fiscid of each
                        // PayParcelable.
                        bilParcelable.setFiscid(specialInfoJSONArray.getJSONObject(i).getString("BillRecNo"));
                        bilParcelable.setCategory("");
                        bilParcelable.setNeedToPayAmount(String.valueOf(specialInfoJSONArray.getJSONObject(i).getInt("NeedToPayAmount")));
                        bilParcelable.setClinicDescription(specialInfoJSONArray.getJSONObject(i).getString("ClinicDescription"));
                        bilParcelable.setClinicNo(specialInfoJSONArray.getJSONObject(i).getString("ClinicNo"));
                        // DeptDescription is stored on the bill and also fills sectNames, while
                        // ClinicNo fills sects.
                        bilParcelable.setDeptDescription(specialInfoJSONArray.getJSONObject(i).getString("DeptDescription"));
                        JSONArray prPaymentDetailJSONArray = specialInfoJSONArray.getJSONObject(i).getJSONArray("ReceiptPaymentDetailList");
                        for (int j = 0; j < prPaymentDetailJSONArray.length(); j++) {
                            // Receipt lines take the trimmed AccountingCategoryChin and the
                            // integer PatientOwnAmount.
                            bilParcelable.getPayParcelables().add(new PayParcelable(prPaymentDetailJSONArray.getJSONObject(j).getString("AccountingCategoryChin").trim(),
                                    prPaymentDetailJSONArray.getJSONObject(j).getInt("PatientOwnAmount"), specialInfoJSONArray.getJSONObject(i).getString("BillRecNo")));
                        }
                        bilParcelableList.add(bilParcelable);

                        sectNameArray[i] = specialInfoJSONArray.getJSONObject(i).getString("DeptDescription");
                        sectArray[i] = specialInfoJSONArray.getJSONObject(i).getString("ClinicNo");
                        // amount sums every entry, with no duplicate check, so two entries of 100
                        // and 50 give 150.
                        amount += specialInfoJSONArray.getJSONObject(i).getInt("NeedToPayAmount");
                        // The last entry's chart number, ID, sex and clinic number are the ones
                        // sent on.
                        hisNo = specialInfoJSONArray.getJSONObject(i).getJSONObject("PatientInfo").getString("ChartNo");
                        idNo = specialInfoJSONArray.getJSONObject(i).getJSONObject("PatientInfo").getString("PersonID");
                        // An empty chart number or person ID falls back to the ID field's tag, with full-width
                        // spaces removed, trimmed and upper-cased. The tag must be set, or this
                        // throws.
                        if (hisNo == null || hisNo.length() <= 0) {
                            hisNo = this.idEditText.getTag().toString().replaceAll("　", "").trim().toUpperCase();
                        }
                        if (idNo == null || idNo.length() <= 0) {
                            idNo = this.idEditText.getTag().toString().replaceAll("　", "").trim().toUpperCase();
                        }
                        // Sex is read per entry. A missing key throws JSONException and goes to
                        // the catch.
                        sex = specialInfoJSONArray.getJSONObject(i).getJSONObject("PatientInfo").getString("Sex");
                        caseNo = specialInfoJSONArray.getJSONObject(i).getString("ClinicNo");
                    }
                } else {
                    // A nonzero Code clears the patient fields. amount stays 0, which leads to the
                    // no-bill dialog.
                    caseNo = "";
                    hisNo = "";
                    idNo = "";
                    strDate = "";
                }
            } catch (JSONException e) {
                // A parse error shows a no-bill dialog. The amount check below still runs with
                // whatever was summed before the error.
                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setTitle(getResources().getString(R.string.dialog_paint_info_main_bill_title2))
                        .setMessage(getResources().getString(R.string.dialog_paint_info_main_bill_message2))
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(getResources().getString(R.string.dialog_paint_info_main_bill_buttonOK),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        finish();
                                    }
                                });

                AlertDialog dialog = builder.create();
                dialog.show();
            }
        } else {
            // No reply means no bills.
            amount = 0;
        }

        if (amount > 0) {
            Intent intent = new Intent(this, FinanceMainActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("hospital", this.hospital);
            bundle.putString("idNo", idNo);
            // A non-empty ID decides gender by its second character: 1 gives 男, 2 gives 女,
            // anything else empty. A one-character ID throws at charAt(1).
            if(idNo != null && idNo.length() > 0){
                if('1' == idNo.charAt(1)){
                    gender = "男";
                }else if('2' == idNo.charAt(1)){
                    gender = "女";
                }else {
                    gender = "";
                }
            }else {
                // 若身分證字號帶入雲端系統為性別M
                if (sex != null && sex.length() > 0) {
                    if ("M".equalsIgnoreCase(sex))
                        gender = "男";
                    else if ("F".equalsIgnoreCase(sex))
                        gender = "女";
                    else
                        gender = "";
                }else {
                    gender = "";
                }
            }
            bundle.putString("gender", gender);
            bundle.putString("hisNo", hisNo);
            bundle.putString("caseNo", caseNo);
            bundle.putString("strDate", strDate);
            bundle.putString("action", "bill");
            // fiscid is sent empty here. The per-bill parcelables carry the record numbers.
            bundle.putString("fiscid", "");
            bundle.putInt("amount", amount);
            // bilType is the constant 1 for this hospital rather than a parsed type.
            bundle.putInt("bilType", hospType);
            bundle.putString("arnFincl", this.hospital);
            bundle.putParcelable("oauthParcelable", this.oauthParcelable);
            // Empty arrays rather than null are passed when no entries were read, so the finance
            // screen can read these extras as arrays.
            String[] sects = sectArray != null ? sectArray : new String[0];
            bundle.putStringArray("sects", sects);
            String[] sectNames = sectNameArray != null ? sectNameArray : new String[0];
            bundle.putStringArray("sectNames", sectNames);
            bundle.putParcelableArrayList("outAccountInfoParcelables", bilParcelableList);
            bundle.putStringArray("recptdetail", strRecPay.toArray(new String[]{}));
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            finish();
        } else {

            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.dialog_paint_info_main_bill_title2))
                    .setMessage(getResources().getString(R.string.dialog_paint_info_main_bill_message2))
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(getResources().getString(R.string.dialog_paint_info_main_bill_buttonOK),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    finish();
                                }
                            });

            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Used by the scan flow: the whole scanned code is sent under the ClinicNo key.
     */
    private void findgandauBillDataByClinicNo(String clinicNo, int selectedYear, int selectedMon, int selectedDay) {
        findgandauBillData("ClinicNo", clinicNo, selectedYear, selectedMon, selectedDay);
    }

    /**
     * Used by the OK button: the patient's ID is sent under the AccountID key.
     */
    private void findgandauBillDataById(String id, int selectedYear, int selectedMon, int selectedDay) {
        findgandauBillData("AccountID", id, selectedYear, selectedMon, selectedDay);
    }

    /**
     * Looks up tyvh bills for the last 30 days through a SOAP kiosk service and opens
     * FinanceMainActivity when the total is positive. The SOAP call runs on the single-thread
     * executor, but future.get() makes this thread wait for it. Department descriptions fill sects
     * and clinic descriptions fill sectNames, and every receipt line also becomes a recptdetail
     * entry.
     */
    private void findtyvhBillData(final String id, int selectedYear, int selectedMon, int selectedDay) {

            String caseNo = "";
            String hisNo = "";
            String strDate1 = "";
            String fiscid = "";

            final String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            if(Build.VERSION.SDK_INT < 29){
                if(androidId == null || androidId.length() <=0){
                    try{
                        TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
                        if (tm != null && tm.getDeviceId() != null && tm.getDeviceId().length() > 0){
                            String deviceId = tm.getDeviceId();
                        }else {
                            String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                        }
                    }catch (SecurityException se){

                    }
                }
            }

            final String fId = id;
            // onCreate shuts the executor down after loading the remembered IDs, so a new one is
            // made here when needed.
            if (executor == null || executor.isShutdown()) {
                executor = Executors.newSingleThreadExecutor();
            }

            Future<ArrayList<VhctKioskOutAccountInfoParcelable>> future = executor.submit(new Callable<ArrayList<VhctKioskOutAccountInfoParcelable>>() {
                @Override
                public ArrayList<VhctKioskOutAccountInfoParcelable> call() {
                    DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
                    Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
                    String endDate = dateFormat.format(calendar.getTime());
                    final int deltaDate = -30;
                    // startDate is 30 days before today, so the window runs from day D-30 to day
                    // D, both as yyyyMMdd in GMT+8.
                    calendar.add(Calendar.DAY_OF_YEAR, deltaDate);
                    String startDate = dateFormat.format(calendar.getTime());
                    SoapServiceExecutor soapServiceExecutor = SoapServiceExecutor.getInstance("https://webreg.hospital-c.example/kioskwebservice/KIOSKWebService.asmx");
                    // The service is reached through SoapServiceExecutor.getInstance with the
                    // kiosk service address and returns account-info parcelables.
                    return soapServiceExecutor.getPayInfo(fId, startDate, endDate);
                }
            });

            ArrayList<BilParcelable> bilParcelableList = new ArrayList<BilParcelable>();
            ArrayList<VhctKioskOutAccountInfoParcelable> outAccountInfoParcelables = new ArrayList<>();
            try {
                if (future != null) {
                    // A null list, an ExecutionException or an interruption leaves no bills, which
                    // ends in the no-bill dialog.
                    if (future.get() != null) {
                        outAccountInfoParcelables = future.get();
                        for(VhctKioskOutAccountInfoParcelable parcelable : outAccountInfoParcelables){
                            // Each kiosk record is converted with two empty strings as the extra
                            // arguments.
                            bilParcelableList.add(parcelable.toBilParcelable("", ""));
                        }
                    }
                }
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            int amount = 0;
            String[] sectArray = null;
            String[] sectNameArray = null;
            List<String> strRecPay = new ArrayList<String>();
            final int hospType = 1;     //設定醫院別

            if(bilParcelableList.size() > 0){
                sectArray = new String[bilParcelableList.size()];
                sectNameArray = new String[bilParcelableList.size()];
                for (int i = 0; i < bilParcelableList.size(); i++) {
                    sectArray[i] = bilParcelableList.get(i).getDeptDescription();
                    sectNameArray[i] = bilParcelableList.get(i).getClinicDescription();
                    hisNo = bilParcelableList.get(i).getPatientInfo().getChartNo();
                    // NeedToPayAmount must be an integer string. A non-numeric value throws
                    // NumberFormatException here, which is not caught.
                    amount += Integer.parseInt(bilParcelableList.get(i).getNeedToPayAmount());
                    // fiscid, chart number and clinic number end up holding the last bill's
                    // values.
                    fiscid = bilParcelableList.get(i).getBillRecNo();
                    caseNo = bilParcelableList.get(i).getClinicNo();
                    List<PayParcelable> prPaymentDetailJSONArray = bilParcelableList.get(i).getPayParcelables();
                    for (PayParcelable payParcelable : prPaymentDetailJSONArray) {
                        // Each detail reads clinicDescription_paymentType,amount, for example
                        // X_Y,150.
                        strRecPay.add(bilParcelableList.get(i).getClinicDescription() + "_" + payParcelable.getPaymentType() + "," + payParcelable.getPaymentAmount());
                    }
                }
            }

            if (amount > 0) {
                Intent intent = new Intent(this, FinanceMainActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("hospital", this.hospital);
                bundle.putString("idNo", id);
                // The ID must have at least two characters. Its second character gives 男 for 1, 女
                // for 2 and empty otherwise.
                bundle.putString("gender", '1' == id.charAt(1) ? "男" : '2' == id.charAt(1) ? "女" : "");
                bundle.putString("hisNo", hisNo);
                bundle.putString("caseNo", caseNo);
                // strDate stays empty.
                bundle.putString("strDate", strDate1);
                bundle.putString("action", "bill");
                bundle.putString("fiscid", fiscid);
                bundle.putInt("amount", amount);
                bundle.putInt("bilType", hospType);
                bundle.putString("arnFincl", this.hospital);
                bundle.putParcelable("oauthParcelable", this.oauthParcelable);
                String[] sects = sectArray != null ? sectArray : new String[0];
                bundle.putStringArray("sects", sects);
                String[] sectNames = sectNameArray != null ? sectNameArray : new String[0];
                bundle.putStringArray("sectNames", sectNames);
                bundle.putParcelableArrayList("outAccountInfoParcelables", bilParcelableList);
                bundle.putStringArray("recptdetail", strRecPay.toArray(new String[]{}));
                intent.putExtras(bundle);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                finish();
            } else {

                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setTitle(getResources().getString(R.string.dialog_paint_info_main_bill_title2))
                        .setMessage(getResources().getString(R.string.dialog_paint_info_main_bill_message2))
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(getResources().getString(R.string.dialog_paint_info_main_bill_buttonOK),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        finish();
                                    }
                                });

                AlertDialog dialog = builder.create();
                dialog.show();
            }
    }



    /**
     * vhct version of findtyvhBillData: a SOAP pay-info query over the last 30 days, waited on
     * through the executor, then the finance screen or a no-bill dialog.
     */
    private void findvhctBillData(String ID, int iYear, int iMonth, int iDay) {
        //手機或pad編號
        String strDeviceId = (Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        //android 29開始無法取得IMEI號碼
        if (Build.VERSION.SDK_INT < 29 && (strDeviceId == null || strDeviceId.length() <= 0)) {
            try {
                TelephonyManager tManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                if (tManager != null && tManager.getDeviceId() != null && tManager.getDeviceId().length() > 0) {
                    strDeviceId = tManager.getDeviceId();
                } else {
                    strDeviceId = (Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
                }
            } catch (SecurityException ex) {
            }
        }

        //取得預設時間-共30天內紀錄
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
        Future<ArrayList<VhctKioskOutAccountInfoParcelable>> future = executor.submit(new Callable<ArrayList<VhctKioskOutAccountInfoParcelable>>() {
            @Override
            public ArrayList<VhctKioskOutAccountInfoParcelable> call() {
                SimpleDateFormat dataFormat = new SimpleDateFormat("yyyyMMdd");
                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
                String strToDate = dataFormat.format(calendar.getTime());
                calendar.add(Calendar.DAY_OF_YEAR, (-30));
                String strFromDate = dataFormat.format(calendar.getTime());
                return SoapServiceExecutor.getInstance("https://webreg.vhct.gov.tw/kioskwebservice/KIOSKWebService.asmx")
                        .getPayInfo(ID, strFromDate, strToDate);
            }
        });

        //將資料轉成BilParcelable
        ArrayList<BilParcelable> accountInfos = new ArrayList<>();
        try {
            // get() blocks until the query finishes. A null list means no bills.
            if (future != null && future.get() != null) {
                for (VhctKioskOutAccountInfoParcelable vhctKioskOutAccountInfoParcelable : future.get()) {
                    accountInfos.add(vhctKioskOutAccountInfoParcelable.toBilParcelable("", ""));
                }
            }
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        //分類出科別/部別/案號等資料
        String HISchartNo = "";
        String caseNo = "";
        String strBillRecNo = "";
        int amount = 0;
        String[] sects = null;
        String[] sectNames = null;
        ArrayList<String> strRecptdetails = new ArrayList<>();
        if (accountInfos.size() > 0) {
            sects = new String[accountInfos.size()];
            sectNames = new String[accountInfos.size()];
            for (int index = 0; index < accountInfos.size(); index++) {
                // sects takes department descriptions and sectNames clinic descriptions, one per
                // bill with no duplicate check.
                sects[index] = accountInfos.get(index).getDeptDescription();
                sectNames[index] = accountInfos.get(index).getClinicDescription();
                HISchartNo = accountInfos.get(index).getPatientInfo().getChartNo();
                // The total is the integer sum of each bill's NeedToPayAmount. A non-numeric value
                // throws NumberFormatException.
                amount += Integer.parseInt(accountInfos.get(index).getNeedToPayAmount());
                strBillRecNo = accountInfos.get(index).getBillRecNo();
                caseNo = accountInfos.get(index).getClinicNo();
                for (PayParcelable payParcelable : accountInfos.get(index).getPayParcelables()) {
                    strRecptdetails.add(accountInfos.get(index).getClinicDescription() + "_" + payParcelable.getPaymentType() + "," + payParcelable.getPaymentAmount());
                }
            }
        }
        if (amount > 0) {
            Intent intent = new Intent(PatientInfoMainActivity.this, FinanceMainActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("hospital", hospital);
            bundle.putString("idNo", ID);
            // Gender comes from the second character of the ID, which must therefore have at least
            // two characters.
            bundle.putString("gender", ('1' == ID.charAt(1))?"男":('2' == ID.charAt(1))?"女":"");
            bundle.putString("hisNo", HISchartNo);
            bundle.putString("caseNo", caseNo);
            bundle.putString("strDate", "");
            bundle.putString("action", "bill");
            bundle.putString("fiscid", strBillRecNo);
            bundle.putInt("amount", amount);
            bundle.putInt("bilType", 1);
            bundle.putString("arnFincl", hospital);
            bundle.putParcelable("oauthParcelable", oauthParcelable);
            // Null arrays become empty ones so the finance screen receives arrays.
            bundle.putStringArray("sects", (sects == null) ? new String[0] : sects);
            bundle.putStringArray("sectNames", (sectNames == null) ? new String[0] : sectNames);
            bundle.putParcelableArrayList("outAccountInfoParcelables", accountInfos);
            bundle.putStringArray("recptdetail", strRecptdetails.toArray(new String[0]));
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            finish();
        } else {
            AlertDialog dialog = new AlertDialog.Builder(PatientInfoMainActivity.this)
                    .setTitle(getResources().getString(R.string.dialog_paint_info_main_bill_title2))
                    .setMessage(getResources().getString(R.string.dialog_paint_info_main_bill_message2))
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(getResources().getString(R.string.dialog_paint_info_main_bill_buttonOK),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    PatientInfoMainActivity.this.finish();
                                }
                            }).create();
            dialog.show();
        }
    }

    /**
     * Reports whether the active network is connected or connecting. With no active network it
     * returns false, and the handlers then show the connection dialog.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Asks AccountManager for a user_info token for the account, passing its stored password and
     * any cached token. The callback either launches the returned sign-in intent through
     * activityResultLauncher00, or stores the token, updates the drawer header and posts the same
     * header text to handler. The three getResult exceptions are only printed.
     */
    private void getAuthToken(Account account) {
        Bundle options = new Bundle();
        options.putString(AccountManager.KEY_PASSWORD,
                accountManager.getPassword(account));
        options.putString(AccountManager.KEY_AUTHTOKEN,
                accountManager.peekAuthToken(account, "user_info"));
        // IS_ADDING_ACCOUNT false tells the authenticator this is an existing account.
        options.putBoolean("IS_ADDING_ACCOUNT", false);

        accountManager.getAuthToken(account, "user_info", options, PatientInfoMainActivity.this, new AccountManagerCallback<Bundle>() {
            @Override
            public void run(AccountManagerFuture<Bundle> future) {
                // warning:
                //   getResult() throws:
                //    AuthenticatorException, OperationCanceledException, IOException
                try {
                    // getResult is called inside the callback, after the request completed, on the
                    // thread of the handler passed as the last argument.
                    Bundle bundle = future.getResult(); //Authenticator的getResult()
                    String strToken = bundle.getString(AccountManager.KEY_AUTHTOKEN);
                    // A KEY_INTENT in the result means the authenticator needs the user to sign in
                    // again.
                    Intent intent = (Intent) bundle.get(AccountManager.KEY_INTENT);
                    if (intent != null) {
                        //log out, we need to login again
                        activityResultLauncher00.launch(intent);
                    } else {
                        Message message = new Message();
                        message.arg1 = 0;
                        message.what = 0;
                        Bundle body = new Bundle();
                        if (strToken != null && strToken.length() > 0) {
                            oauthParcelable.setAccessToken(strToken);
                            // A name with @ after its first character, or shorter than seven, is
                            // shown whole. Otherwise the first three characters, four ● marks and
                            // the rest from index 7 are shown, so A123456789 becomes A12●●●●789. A
                            // positive seqNo adds a line with it padded to five digits, so 42
                            // shows as 00042.
                            getTxtHeadLogin(PatientInfoMainActivity.this).setText(((
                                    (bundle.getString(AccountManager.KEY_ACCOUNT_NAME).indexOf("@") > 0 ||
                                            bundle.getString(AccountManager.KEY_ACCOUNT_NAME).length() < 7)?
                                            bundle.getString(AccountManager.KEY_ACCOUNT_NAME):
                                            bundle.getString(AccountManager.KEY_ACCOUNT_NAME).substring(0, 3)+"●●●●"+
                                                    bundle.getString(AccountManager.KEY_ACCOUNT_NAME).substring(7)) +
                                            (oauthParcelable.getSeqNo() > 0?"\n會員登出(編號"+ String.format("%05d", oauthParcelable.getSeqNo())+")":"")+")"));
                            body.putString("token", strToken);
                            body.putString("headerLogin", ((
                                        (bundle.getString(AccountManager.KEY_ACCOUNT_NAME).indexOf("@") > 0 ||
                                            bundle.getString(AccountManager.KEY_ACCOUNT_NAME).length() < 7)?
                                            bundle.getString(AccountManager.KEY_ACCOUNT_NAME):
                                             bundle.getString(AccountManager.KEY_ACCOUNT_NAME).substring(0, 3)+"●●●●"+
                                             bundle.getString(AccountManager.KEY_ACCOUNT_NAME).substring(7)) +
                                    (oauthParcelable.getSeqNo() > 0?"\n會員登出(編號"+ String.format("%05d", oauthParcelable.getSeqNo())+")":"")+")"));
                        } else {
                            // No token means no login, so the header shows the sign-in prompt.
                            getTxtHeadLogin(PatientInfoMainActivity.this).setText("網路會員登入");
                            body.putString("headerLogin", "網路會員登入");
                        }
                        message.setData(body);
                        // The handler repeats the header update and saves the token on the main
                        // looper.
                        handler.sendMessage(message);
                    }
                } catch (AuthenticatorException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (OperationCanceledException e) {
                    e.printStackTrace();
                }
            }
        }, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                System.out.println(msg.toString());
                return false;
            }
        }));
    }

    /**
     * Static bridge for the listeners set up in onCreate. It forwards to autoFilledBirthDateA, the
     * version that reads reguser rather than the in-memory map.
     */
    public static void fillBirthDate(PatientInfoMainActivity activity, String pid) {
        activity.autoFilledBirthDateA(pid);
    }

    public static void findBillGandau(PatientInfoMainActivity activity, String id, int year, int month, int day) {
        activity.findgandauBillDataById(id, year, month, day);
    }

    public static void findBillQuavivel(PatientInfoMainActivity activity, String id, int year, int month, int day) {
        activity.findBillData(id, year, month, day);
    }

    public static void findBillTyvh(PatientInfoMainActivity activity, String id, int year, int month, int day) {
        activity.findtyvhBillData(id, year, month, day);
    }

    public static void findBillVhct(PatientInfoMainActivity activity, String id, int year, int month, int day) {
        activity.findvhctBillData(id, year, month, day);
    }

    public static void findExamGandau(PatientInfoMainActivity activity, String id, int year, int month, int day) {
        activity.findExamJSONData(id, year, month, day);
    }

    public static void findExamQuavivel(PatientInfoMainActivity activity, String id, int year, int month, int day) {
        activity.findExamData(id, year, month, day);
    }

    /**
     * gandau uses the receipt-list query. Every other hospital, including tyvh and vhct, uses the
     * hpppaylist query.
     */
    public static void findPayList(PatientInfoMainActivity activity, String id, int year, int month, int day) {
        if ("gandau".equalsIgnoreCase(activity.hospital)) {
            activity.findGandauPayListData(id, year, month, day);
        } else {
            activity.findPayListData(id, year, month, day);
        }
    }

    /**
     * Forwards to the JSON reservation lookup used for hospitals other than quavivel.
     */
    public static void findRegistration(PatientInfoMainActivity activity, String serverURL, String id, Date birthDate) {
        activity.findRegDataJSON(serverURL, id, birthDate);
    }

    public static void findRegistrationQuavivel(PatientInfoMainActivity activity, String id, Date birthDate) {
        activity.findRegData(id, birthDate);
    }

    public static void findSurgeryQuavivel(PatientInfoMainActivity activity, String id, int year, int month, int day) {
        activity.findSurgeryJson(id, year, month, day);
    }

    public static AccountManager getAccountManager(PatientInfoMainActivity activity) {
        return activity.accountManager;
    }

    public static ActivityResultLauncher getActivityResultLauncher00(PatientInfoMainActivity activity) {
        return activity.activityResultLauncher00;
    }

    public static ActivityResultLauncher getActivityResultLauncher08(PatientInfoMainActivity activity) {
        return activity.activityResultLauncher08;
    }

    public static AuthorizationService getAuthService(PatientInfoMainActivity activity) {
        return activity.authService;
    }

    public static AuthState getAuthState(PatientInfoMainActivity activity) {
        return activity.authState;
    }

    /**
     * Returns the map as a raw HashMap, so the item-click listener casts its key set to
     * Set<String>.
     */
    public static HashMap getAutoCompleteMaps(PatientInfoMainActivity activity) {
        return activity.autoCompleteMaps;
    }

    public static Calendar getBirthCal(PatientInfoMainActivity activity) {
        return activity.birthCal;
    }

    public static Button getButtonOK(PatientInfoMainActivity activity) {
        return activity.buttonOK;
    }

    public static CheckBox getCheckboxPatientId(PatientInfoMainActivity activity) {
        return activity.checkboxPatientId;
    }

    public static Spinner getChineseViewD(PatientInfoMainActivity activity) {
        return activity.chineseViewD;
    }

    public static Spinner getChineseViewM(PatientInfoMainActivity activity) {
        return activity.chineseViewM;
    }

    public static Spinner getChineseViewY(PatientInfoMainActivity activity) {
        return activity.chineseViewY;
    }

    public static SQLiteDatabase getDb(PatientInfoMainActivity activity) {
        return activity.db;
    }

    public static DBHelper getDbHelper(PatientInfoMainActivity activity) {
        return activity.dbHelper;
    }

    public static Handler getHandler(PatientInfoMainActivity activity) {
        return activity.handler;
    }

    public static String getHospital(PatientInfoMainActivity activity) {
        return activity.hospital;
    }

    public static AutoCompleteTextView getIdEditText(PatientInfoMainActivity activity) {
        return activity.idEditText;
    }

    public static Locale getLocale(PatientInfoMainActivity activity) {
        return activity.locale;
    }

    public static OAuthParcelable getOauthParcelable(PatientInfoMainActivity activity) {
        return activity.oauthParcelable;
    }

    public static String getPasswd(PatientInfoMainActivity activity) {
        return activity.passwd;
    }

    public static QueryRegParcelable getQueryRegParcelable(PatientInfoMainActivity activity) {
        return activity.queryRegParcelable;
    }

    /**
     * Returns the same launcher as getActivityResultLauncher08. The bill-mode scan button launches
     * it.
     */
    public static ActivityResultLauncher getScanLauncher(PatientInfoMainActivity activity) {
        return activity.activityResultLauncher08;
    }

    public static String[] getStrDs(PatientInfoMainActivity activity) {
        return activity.strDs;
    }

    public static TextView getTxtHeadLogin(PatientInfoMainActivity activity) {
        return activity.txtHeadLogin;
    }

    public static WebAsyncExecutor getWebExecutor(PatientInfoMainActivity activity) {
        return activity.webExecutor;
    }

    public static boolean isPwd(PatientInfoMainActivity activity) {
        return activity.isPwd;
    }

    public static boolean isPwdVisible(PatientInfoMainActivity activity) {
        return activity.isPwdVisible;
    }

    /**
     * Lets the re-login callback request a token for the account it found.
     */
    public static void requestAuthToken(PatientInfoMainActivity activity, Account account) {
        activity.getAuthToken(account);
    }

    public static void scanBillGandau(PatientInfoMainActivity activity, String clinicNo, int year, int month, int day) {
        activity.findgandauBillDataByClinicNo(clinicNo, year, month, day);
    }

    /**
     * Forwards to the two-argument findBillData, which searches by section and chart number from a
     * scanned slip.
     */
    public static void scanBillQuavivel(PatientInfoMainActivity activity, String sectId, String hisNo) {
        activity.findBillData(sectId, hisNo);
    }

    public static void setDb(PatientInfoMainActivity activity, SQLiteDatabase db) {
        activity.db = db;
    }

    public static void setOauthParcelable(PatientInfoMainActivity activity, OAuthParcelable oauthParcelable) {
        activity.oauthParcelable = oauthParcelable;
    }

    public static void setPasswd(PatientInfoMainActivity activity, String passwd) {
        activity.passwd = passwd;
    }

    public static void setPwdVisible(PatientInfoMainActivity activity, boolean isPwdVisible) {
        activity.isPwdVisible = isPwdVisible;
    }

    public static void setStrDs(PatientInfoMainActivity activity, String[] strDs) {
        activity.strDs = strDs;
    }

    /**
     * Builds the form and its listeners in a fixed order. Hospital and database come first because
     * the HTTP helper and the drawer need them. The remembered IDs load before the ID box is
     * filled. The spinners are built before birthCal is pushed into them. The OK handler for the
     * action is installed last with the launchers.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// FLAG_SECURE keeps this screen out of screenshots and shows it blank in the recent apps
		// list while IDs are visible. onDestroy clears it.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_patient_info_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        // birthCal starts as today at 00:00:00 GMT+8. Saved state, a deep link or the caller's
        // QueryRegParcelable may then replace the date.
        birthCal = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        birthCal.set(Calendar.HOUR_OF_DAY, 0);
	  	birthCal.set(Calendar.MINUTE, 0);
	  	birthCal.set(Calendar.SECOND, 0);
        if (savedInstanceState != null) {
        	// The saved month is the zero-based value that onSaveInstanceState stored, so it goes
        	// back in unchanged.
        	birthCal.set(savedInstanceState.getInt("birthCalY")
			       	  		,savedInstanceState.getInt("birthCalM")
			       	  		,savedInstanceState.getInt("birthCalD"));
        	strYs = savedInstanceState.getStringArray("strYs");
        	strDs = savedInstanceState.getStringArray("strDs");
        } else {
	        Uri WEB_PAY_URI = getIntent().getData();
			// A /finance deep link forces bill mode and may carry a birthday.
			if (WEB_PAY_URI!=null && "/finance".equalsIgnoreCase(WEB_PAY_URI.getPath())) {
				this.action = "bill";
				if (WEB_PAY_URI.getQueryParameter("birthday")!=null && WEB_PAY_URI.getQueryParameter("birthday").length()>0) {
					// Eight characters are read as YYYYMMDD. Ten are read with the month at
					// positions 5 to 7 and the day at 8 to 10, whatever the separators. Other
					// lengths are ignored. The month has 1 taken off because Calendar months start
					// at 0. Non-digit parts throw NumberFormatException.
					if (WEB_PAY_URI.getQueryParameter("birthday").length()==8) {
						birthCal.set(Integer.parseInt(WEB_PAY_URI.getQueryParameter("birthday").substring(0,4))
						       	  		, Integer.parseInt(WEB_PAY_URI.getQueryParameter("birthday").substring(4,6)) - 1
						       	  		, Integer.parseInt(WEB_PAY_URI.getQueryParameter("birthday").substring(6,8)));
					} else if (WEB_PAY_URI.getQueryParameter("birthday").length()==10){
						birthCal.set(Integer.parseInt(WEB_PAY_URI.getQueryParameter("birthday").substring(0,4))
					       	  		, Integer.parseInt(WEB_PAY_URI.getQueryParameter("birthday").substring(5,7)) - 1
					       	  		, Integer.parseInt(WEB_PAY_URI.getQueryParameter("birthday").substring(8,10)));
					}
				}
			}
        }
		
		//訪問資料庫=====================================================================
		if (dbHelper==null) 
			dbHelper = DBHelper.getInstance(this);
        // The writable database is used for reguser, regresult, queryprocessParam and card reads.
        db = dbHelper.getWritableDatabase();
        
		if (savedInstanceState != null) {
			queryRegParcelable = savedInstanceState.getParcelable("QueryRegParcelable");
			action = savedInstanceState.getString("action");
		}
		// When nothing was saved, the intent's QueryRegParcelable is used, or an empty one. A
		// non-zero birth date in it, in epoch milliseconds, overrides birthCal.
		if (queryRegParcelable == null) {
			queryRegParcelable = getIntent().getParcelableExtra("QueryRegParcelable");
			if (queryRegParcelable == null) {
				queryRegParcelable = new QueryRegParcelable();
			}
			if (queryRegParcelable.getBirthDate() != 0 ) {
				birthCal.setTime(new Date(queryRegParcelable.getBirthDate()));
			}
		}
	    if (savedInstanceState != null) {
			hospital = savedInstanceState.getString("hospital");
	    } else {
			Bundle extras = getIntent().getExtras();
			if ((extras!=null)&&(extras.get("hospital")!=null)) {
				hospital = extras.get("hospital").toString();
			}
	    }
	    // With no hospital from saved state or extras, the stored queryprocessParam value is used.
	    // When none is stored, quavivel is used and written for next time.
	    if (hospital == null) {
	    	Cursor cursor = db.rawQuery("select paramName, paramValue FROM queryprocessParam WHERE paramName  = ?  "
					, new String[]{"hospital"});
			if (cursor.getCount()!=0) {
				cursor.moveToFirst();
				hospital = cursor.getString(1);
			} else {
				hospital = "quavivel";
				ContentValues updateValues = ContentValuesUtil.newValues("paramName", "hospital");
				updateValues.put("paramValue", hospital);
				db.insert("queryprocessParam", null, updateValues);
			}
			cursor.close();
	    } 
        
		// vhyl, flvh, vhtt and tyvh pass 15 * 1000 as the first two constructor arguments, gandau
		// passes 5 * 1000, and every other hospital uses the no-argument constructor.
		if ("vhyl".equalsIgnoreCase(hospital)
			|| "flvh".equalsIgnoreCase(hospital)
			|| "vhtt".equalsIgnoreCase(hospital) 
			) {
			webExecutor = new WebAsyncExecutor(15 * 1000, 15 * 1000, true);
		} else if ("tyvh".equalsIgnoreCase(hospital)) {
			webExecutor = new WebAsyncExecutor(15 * 1000, 15 * 1000, true);
		} else if ("gandau".equalsIgnoreCase(hospital)) {
			webExecutor = new WebAsyncExecutor(5 * 1000, 5 * 1000, true);
		} else webExecutor = new WebAsyncExecutor();
		
		accountManager = AccountManager.get(this);
		
		Looper looper = Looper.getMainLooper();
		// Bound to the main looper so getAuthToken's callback can hand the token and header text
		// to the UI thread.
		handler = new Handler(looper){
			@Override
			public void handleMessage(Message msg){
				SimpleDateFormat sdfDatetime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				sdfDatetime.setTimeZone(TimeZone.getTimeZone("GMT+8"));
				if (msg.what == 0) {
					String token = msg.getData().getString("token");
					if (token != null && token.length() > 0) {
						PatientInfoMainActivity.getOauthParcelable(PatientInfoMainActivity.this).setAccessToken(token);
					}
					PatientInfoMainActivity.getTxtHeadLogin(PatientInfoMainActivity.this)
							.setText(msg.getData().getString("headerLogin"));
				}
			}
		};	
		
        // autoCompleteMaps starts as an empty map, so this block runs on every creation.
        if (autoCompleteMaps == null || autoCompleteMaps.size()<=0) {
	        if (savedInstanceState != null) {
	        	if (autoCompleteMaps == null) autoCompleteMaps = new HashMap<String, String>();
	        	ArrayList<String> mActiveEditTexts_  = savedInstanceState.getStringArrayList("autoCompleteList");  
	        	// Saved entries read id，birth with the full-width comma that onSaveInstanceState
	        	// writes. Entries without it are skipped.
	        	for (String selTxt   : mActiveEditTexts_) {
	        		String[] selTxts = selTxt.split("，") ;
	        		if (selTxts.length>=2)
	        			autoCompleteMaps.put(selTxts[0], selTxts[1]);
	        	}                		            		
	        } 
	        else {
	        	// The table read runs on the executor, but split.get() below waits for it, so
	        	// onCreate still blocks until every row has been tried.
	        	if (executor==null || executor.isShutdown()) executor = Executors.newSingleThreadExecutor();
    	    	Future<HashMap<String, String>> split = executor.submit(new Callable<HashMap<String, String>>() {
    	            @Override
    	            public HashMap<String, String> call() {
    	        		HashMap<String, String> autoCompleteMaps_ = new HashMap<String, String>();
		        		Cursor cursor;
		                final Key secretKey = KeyHelper.getSecretKey(PatientInfoMainActivity.this);
		                final Cipher cipher;
		    			try {
		    				// Rows are decrypted with AES/ECB/PKCS7Padding and KeyHelper's key,
		    				// after stripping CR and LF from the Base64 text. Rows come newest
		    				// first, so for a repeated ID the oldest row is put last and its birth
		    				// date is kept.
		    				cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
		    				cipher.init(Cipher.DECRYPT_MODE, secretKey);
		    	        	cursor = PatientInfoMainActivity.getDb(PatientInfoMainActivity.this).rawQuery("select _ID,userId,userBirth,currenttime,note from reguser WHERE userId <> ''  ORDER BY _ID DESC", null);
		    	            int cursorRows = cursor.getCount(); 
		    	            if (cursorRows>0) {
		    	            	String plainUserId,plainBirthDate;
		    	            	cursor.moveToFirst();
		    	            	for(int i=0;i<cursorRows;i++){
		    		                try {
		    		                	// The decrypted userId becomes the map key and the
		    		                	// decrypted userBirth the value, both as UTF-8 text.
		    		                	plainUserId = new String(cipher.doFinal(Base64.decode(cursor.getString(1).replaceAll("\r", "").replaceAll("\n", ""), Base64.NO_WRAP)), "UTF-8");
		    		                	plainBirthDate = new String(cipher.doFinal(Base64.decode(cursor.getString(2).replaceAll("\r", "").replaceAll("\n", ""), Base64.NO_WRAP)), "UTF-8");
		    		                	autoCompleteMaps_.put(plainUserId, plainBirthDate);
		    		                } catch (BadPaddingException | IllegalBlockSizeException | UnsupportedEncodingException e) {
		    		                	// rows that cannot be decrypted are skipped
		    		                }
		    	                	cursor.moveToNext();
		    		            }                		            		
		    		        }
		    	        	cursor.close();
		    			} catch (InvalidKeyException | NoSuchAlgorithmException
		    					| NoSuchPaddingException e) {
		    				e.printStackTrace();
		    			}
						return autoCompleteMaps_;				                    
    	            }
    	    	});
    	    	// An ExecutionException or interruption is logged through ErrorLogger and returns
    	    	// from onCreate, so none of the views below get adapters or listeners.
    	    	try {
					autoCompleteMaps = split.get();
				} catch (ExecutionException e) {
		    		ErrorLogger.logError(e);
		    		return;
				} catch (InterruptedException e) {
		    		ErrorLogger.logError(e);
		    		return;
				} 
    	    	// The executor is shut down once the IDs are loaded. Later users create a new one.
    	    	executor.shutdown();
	        }
        }
        
        // On a fresh start, the intent's action extra overrides the deep-link action.
        if (savedInstanceState == null && getIntent().getExtras() != null) action = getIntent().getExtras().getString("action", action);
		// The login comes from the intent on every creation, including restores.
		oauthParcelable = getIntent().getParcelableExtra("oauthParcelable");
		
		navigationViewOnNavigationItemSelectedListener = new MainNavigationViewOnNavigationItemSelectedListener(this , hospital , oauthParcelable);
		
		navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(navigationViewOnNavigationItemSelectedListener);
        
        View headerLayout = navigationView.getHeaderView(0);
        txtHeadLogin = headerLayout.findViewById(R.id.textLoginView);
        // The header shows the login name when one is present, and the sign-in prompt otherwise.
        if (oauthParcelable !=null
        		&& oauthParcelable.getUsername()!=null
        		&& oauthParcelable.getUsername().length()>0) {
        	StringBuilder label = new StringBuilder();
        	String shownName;
        	// The name is masked only when it has no @ after its first character and is at least
        	// seven characters long. The helpers receive positions 0, 3 and 7 and the ●●●● mark
        	// string.
        	if (oauthParcelable.getUsername().indexOf("@")<=0
        			&& oauthParcelable.getUsername().length() >= 7) {
        		StringBuilder maskedName = new StringBuilder();
        		LabelFormatUtils.appendMaskedPrefix(oauthParcelable, 0, 3, maskedName, "●●●●");
        		shownName = LabelFormatUtils.appendTail(oauthParcelable, 7, maskedName);
        	} else {
        		shownName = oauthParcelable.getUsername();
        	}
			// A positive seqNo adds a line with the number padded to five digits, then a closing
			// parenthesis.
			LabelFormatUtils.setLabel(
					label.append(shownName)
                    	, oauthParcelable.getSeqNo()>0
                    ? "\n會員登出(編號".concat(String.format("%05d", oauthParcelable.getSeqNo())) : ""
                    , ")"
					, txtHeadLogin);
    	} else{
        	txtHeadLogin.setText("網路會員登入");
    	}
        
        locale = getResources().getConfiguration().getLocales().get(0);
		chineseViewY= findViewById(R.id.chineseViewY);
		chineseViewM= findViewById(R.id.chineseViewM);
		chineseViewD= findViewById(R.id.chineseViewD);
		
        if (strYs == null) {
	        // 110 year labels, with the last one the current year.
	        strYs = new String[110];
	        for (int i=strYs.length-1;i>=0;i--) {
	        	// Taiwan Chinese locales get era-style labels. The value (currentYear - 1910) -
	        	// 110 + i equals currentYear - 1911 at i = 109, and that entry reads 民國 followed
	        	// by the number and 年.
	        	if ("zh-Hant-TW".equalsIgnoreCase(locale.toLanguageTag())
	        			|| "zh_TW_#Hant".equalsIgnoreCase(locale.toString())
	        			|| "zh-TW".equalsIgnoreCase(locale.toLanguageTag())) {
		        	// Values of 0 or below use the 民國前 form, with one more subtracted before the
		        	// absolute value: value 0 reads 民國前1年 and value -3 reads 民國前4年.
		        	if ((calendar.get(Calendar.YEAR)-1910)-strYs.length+i<=0) {
		        		strYs[i]="民國前"+Math.abs((calendar.get(Calendar.YEAR)-1910)-strYs.length+i-1)+"年";
		        	} else {
		        		strYs[i]="民國"+((calendar.get(Calendar.YEAR)-1910)-strYs.length+i)+"年";
		        	}
		       	} else {
		       		// Other locales get plain years from currentYear - 109 up to currentYear.
		       		strYs[i]= String.valueOf(calendar.get(Calendar.YEAR)+1-strYs.length+i);
		       	}
	        }
        }
        // A listener already attached means this spinner was set up before, so the adapter and
        // listener are added only once.
        if (chineseViewY.getOnItemSelectedListener()==null) {
	        chineseViewY.setAdapter(new ArrayAdapter<CharSequence>(this, R.layout.spinner_item, strYs));
	        chineseViewY.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	            @Override
	            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
	            	PatientInfoMainActivity activity = PatientInfoMainActivity.this;
	            	// The year comes from the position: currentYear - count + 1 + pos, so the last
	            	// position is the current year.
	            	PatientInfoMainActivity.getBirthCal(activity).set(Calendar.YEAR,
	            			calendar.get(Calendar.YEAR) - PatientInfoMainActivity.getChineseViewY(activity).getCount() + 1 + pos);
	            	PatientInfoMainActivity.getBirthCal(activity).set(Calendar.MONTH,
	            			PatientInfoMainActivity.getChineseViewM(activity).getSelectedItemPosition());
	    	  		// Setting a month shorter than the current day rolls the lenient calendar
	    	  		// forward. Take day 31 with the month spinner on February: MONTH reads 2,
	    	  		// which is greater than 1, so the day drops to 28, the month is set back and
	    	  		// the day is set to February's last day. A leap-day date moved to a non-leap
	    	  		// year ends on the 28th the same way.
	    	  		if (PatientInfoMainActivity.getBirthCal(activity).get(Calendar.MONTH)
	    	  				> PatientInfoMainActivity.getChineseViewM(activity).getSelectedItemPosition()) {
	              		//如果這個月份沒有該日, 則將日改為該月份最後一天
	    	  			PatientInfoMainActivity.getBirthCal(activity).set(Calendar.DAY_OF_MONTH,28);
	    	  			PatientInfoMainActivity.getBirthCal(activity).set(Calendar.MONTH,
	    	  					PatientInfoMainActivity.getChineseViewM(activity).getSelectedItemPosition());
	    	  			PatientInfoMainActivity.getBirthCal(activity).set(Calendar.DAY_OF_MONTH,
	    	  					PatientInfoMainActivity.getBirthCal(activity).getActualMaximum(Calendar.DAY_OF_MONTH));
	       	  		} else {
	       	  			// Without rollover, the day comes from the day spinner, where position 0
	       	  			// is day 1.
	       	  			PatientInfoMainActivity.getBirthCal(activity).set(Calendar.DAY_OF_MONTH,
	       	  					PatientInfoMainActivity.getChineseViewD(activity).getSelectedItemPosition()+1);
	       	  		}
	    	  		// The day list is rebuilt at the selected month's length so only real days can
	    	  		// be picked.
	    	  		PatientInfoMainActivity.setStrDs(activity,
	    	  				new String[PatientInfoMainActivity.getBirthCal(activity).getActualMaximum(Calendar.DAY_OF_MONTH)]);
	              	if ("zh".equalsIgnoreCase(PatientInfoMainActivity.getLocale(activity).getLanguage())) {
	    		        for (int i=0;i<PatientInfoMainActivity.getStrDs(activity).length;i++) {
	    		        	PatientInfoMainActivity.getStrDs(activity)[i]=(i+1)+"日";
	    		        }
	              	} else {
	    		        for (int i=0;i<PatientInfoMainActivity.getStrDs(activity).length;i++) {
	    		        	PatientInfoMainActivity.getStrDs(activity)[i]=String.valueOf(i+1);
	    		        }
	              	}
	        	    //處理日清單==================================================================
	              	PatientInfoMainActivity.getChineseViewD(activity).setAdapter(new ArrayAdapter<String>(PatientInfoMainActivity.this,
	              			R.layout.spinner_item, PatientInfoMainActivity.getStrDs(activity)));	
	              	// The day selection is restored after the new adapter resets it.
	              	PatientInfoMainActivity.getChineseViewD(activity).setSelection(
	              			PatientInfoMainActivity.getBirthCal(activity).get(Calendar.DAY_OF_MONTH)-1);
	            }
	            @Override
	            public void onNothingSelected(AdapterView<?> parent) {
	            }
	        });
        }
        // Month labels are Chinese for a Chinese language locale and English abbreviations
        // otherwise. The adapter is set on every creation.
        chineseViewM.setAdapter(new ArrayAdapter<CharSequence>(this, R.layout.spinner_item,"zh".equalsIgnoreCase(locale.getLanguage()) ? strMs : strEMs));
        if (chineseViewM.getOnItemSelectedListener()==null) 
	        chineseViewM.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	            @Override
	            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
	            	PatientInfoMainActivity activity = PatientInfoMainActivity.this;
	            	// firstYear is the year of position 0, used to turn the year spinner position
	            	// back into a year.
	            	int firstYear = calendar.get(Calendar.YEAR) - PatientInfoMainActivity.getChineseViewY(activity).getCount() + 1;
	            	PatientInfoMainActivity.getBirthCal(activity).set(Calendar.YEAR,
	            			PatientInfoMainActivity.getChineseViewY(activity).getSelectedItemPosition() + firstYear);
	            	PatientInfoMainActivity.getBirthCal(activity).set(Calendar.MONTH, pos);
	    	  		// The same rollover rule as the year listener, using the newly picked month.
	    	  		if (PatientInfoMainActivity.getBirthCal(activity).get(Calendar.MONTH)>pos) {
	              		//如果這個月份沒有該日, 則將日改為該月份最後一天
	    	  			PatientInfoMainActivity.getBirthCal(activity).set(Calendar.DAY_OF_MONTH,28);
	    	  			PatientInfoMainActivity.getBirthCal(activity).set(Calendar.MONTH, pos);
	    	  			PatientInfoMainActivity.getBirthCal(activity).set(Calendar.DAY_OF_MONTH,
	    	  					PatientInfoMainActivity.getBirthCal(activity).getActualMaximum(Calendar.DAY_OF_MONTH));
	       	  		} else {
	       	  			PatientInfoMainActivity.getBirthCal(activity).set(Calendar.DAY_OF_MONTH,
	       	  					PatientInfoMainActivity.getChineseViewD(activity).getSelectedItemPosition()+1);
	       	  		}
	    	  		PatientInfoMainActivity.setStrDs(activity,
	    	  				new String[PatientInfoMainActivity.getBirthCal(activity).getActualMaximum(Calendar.DAY_OF_MONTH)]);
	              	if ("zh".equalsIgnoreCase(PatientInfoMainActivity.getLocale(activity).getLanguage())) {
	    		        for (int i=0;i<PatientInfoMainActivity.getStrDs(activity).length;i++) {
	    		        	PatientInfoMainActivity.getStrDs(activity)[i]=(i+1)+"日";
	    		        }
	              	} else {
	    		        for (int i=0;i<PatientInfoMainActivity.getStrDs(activity).length;i++) {
	    		        	PatientInfoMainActivity.getStrDs(activity)[i]=String.valueOf(i+1);
	    		        }
	              	}
	        	    //處理日清單==================================================================
	              	PatientInfoMainActivity.getChineseViewD(activity).setAdapter(new ArrayAdapter<String>(PatientInfoMainActivity.this,
	              			R.layout.spinner_item, PatientInfoMainActivity.getStrDs(activity)));	
	              	PatientInfoMainActivity.getChineseViewD(activity).setSelection(
	              			PatientInfoMainActivity.getBirthCal(activity).get(Calendar.DAY_OF_MONTH)-1);
	            }
	            @Override
	            public void onNothingSelected(AdapterView<?> parent) {
	            }
	        });
      
	    // The first day list matches birthCal's month, so 30 or 31 labels, or 28 or 29 for
	    // February.
	    if (strDs == null) {
	        strDs = new String[birthCal.getActualMaximum(Calendar.DAY_OF_MONTH)];
	     	if ("zh".equalsIgnoreCase(locale.getLanguage())) {
		        for (int i=0;i<strDs.length;i++) {
		        	strDs[i]=(i+1)+"日";
		        }
	     	} else {
		        for (int i=0;i<strDs.length;i++) {
		        	strDs[i]=String.valueOf(i+1);
		        }
	     	}
	    }

	    // The day listener is added once and writes year, month and day straight into birthCal.
	    if (chineseViewD.getOnItemSelectedListener()==null) {
	     	chineseViewD.setAdapter(new ArrayAdapter<String>(this, R.layout.spinner_item, strDs));	
	     	chineseViewD.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	             @Override
	             public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
	            	 PatientInfoMainActivity activity = PatientInfoMainActivity.this;
	            	 int firstYear = calendar.get(Calendar.YEAR) - PatientInfoMainActivity.getChineseViewY(activity).getCount() + 1;
	            	 PatientInfoMainActivity.getBirthCal(activity).set(Calendar.YEAR,
	            			 PatientInfoMainActivity.getChineseViewY(activity).getSelectedItemPosition() + firstYear);
	            	 PatientInfoMainActivity.getBirthCal(activity).set(Calendar.MONTH,
	            			 PatientInfoMainActivity.getChineseViewM(activity).getSelectedItemPosition());
	            	 // No clamping is needed here because the day list was already rebuilt to the
	            	 // month's length.
	            	 PatientInfoMainActivity.getBirthCal(activity).set(Calendar.DAY_OF_MONTH, pos+1);
	             }
	             @Override
	             public void onNothingSelected(AdapterView<?> parent) {
	             }
	         });
	    }
        
		// The selections mirror birthCal. Each setSelection may later fire the listeners, which
		// rewrite birthCal from the spinner positions.
		chineseViewY.setSelection(strYs.length - 1 - (calendar.get(Calendar.YEAR) - birthCal.get(Calendar.YEAR)));
        chineseViewM.setSelection(birthCal.get(Calendar.MONTH));
        chineseViewD.setSelection(birthCal.get(Calendar.DAY_OF_MONTH)-1);
	  	
        idEditText = findViewById(R.id.editTextPatientId);
        // 下拉選單只顯示遮蔽後的身分證號
        ArrayList<String> maskedIds = new ArrayList<>();
        // Each remembered ID shows its first three characters, a StringUtils.repeat run with count
        // length - 7, and its last four. IDs shorter than seven characters are left out of the
        // list.
        for (String userIdNo : autoCompleteMaps.keySet()) {
        	if (userIdNo.length() >= 7) {
        		maskedIds.add(userIdNo.substring(0, 3) + StringUtils.repeat(userIdNo.length() - 7, "●")
        				+ userIdNo.substring(userIdNo.length() - 4));
        	}
        }
        // The drop-down shows only masked text. The item-click listener maps a picked entry back
        // to the full ID.
        idEditText.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_expandable_list_item_1, maskedIds));
        if (oauthParcelable != null && oauthParcelable.getUsername() != null
        		&& oauthParcelable.getUsername().length() > 0) {
        	// A logged-in user's ID is shown masked, the full ID goes into the tag, and its
        	// remembered birth date fills the spinners.
        	if (oauthParcelable.getUserIdNo() != null && oauthParcelable.getUserIdNo().length() >= 7) {
        		idEditText.setText(oauthParcelable.getUserIdNo().substring(0, 3)
        				+ StringUtils.repeat(oauthParcelable.getUserIdNo().length() - 7, "●")
        				+ oauthParcelable.getUserIdNo().substring(oauthParcelable.getUserIdNo().length() - 4));
        	} else {
        		idEditText.setText(oauthParcelable.getUserIdNo());
        	}
        	idEditText.setTag(oauthParcelable.getUserIdNo());
        	autoFilledBirthDate(oauthParcelable.getUserIdNo());
        	// An account of this app's type refreshes the token and overrides the ID with its
        	// stored USERIDNO, masked the same way.
        	Account[] accounts = accountManager.getAccountsByType("tw.com.quariren.QUAVIVEL");
        	if (accounts != null && accounts.length > 0) {
        		getAuthToken(accounts[0]);
        		if (accountManager.getUserData(accounts[0], "USERIDNO") != null
        				&& accountManager.getUserData(accounts[0], "USERIDNO").length() >= 7) {
        			idEditText.setText(accountManager.getUserData(accounts[0], "USERIDNO").substring(0, 3)
        					+ StringUtils.repeat(accountManager.getUserData(accounts[0], "USERIDNO").length() - 7, "●")
        					+ accountManager.getUserData(accounts[0], "USERIDNO")
        					.substring(accountManager.getUserData(accounts[0], "USERIDNO").length() - 4));
        		} else {
        			idEditText.setText(accountManager.getUserData(accounts[0], "USERIDNO"));
        		}
        		idEditText.setTag(accountManager.getUserData(accounts[0], "USERIDNO"));
        		autoFilledBirthDate(accountManager.getUserData(accounts[0], "USERIDNO"));
        	}
        }
        
        // The AppAuth service is created before the sign-in launcher that uses it.
        authService = new AuthorizationService(this);
        SharedPreferences sharedPreferences = getSharedPreferences("tw.com.quariren.QUAVIVEL", MODE_PRIVATE);
        try {
        	// The configuration comes from the AppAuthConfigurationJson preference, or the
        	// built-in JSON when none is stored.
        	AuthorizationServiceConfiguration.fromJson(sharedPreferences.getString("AppAuthConfigurationJson",
        			"{\"authorizationEndpoint\":\"https://sso.clinic.example:9000/oauth2/authorize\",\"tokenEndpoint\":\"https://sso.clinic.example:9000/oauth2/token\",\"registrationEndpoint\":\"https://sso.clinic.example:9000/connect/register\",\"endSessionEndpoint\":\"https://sso.clinic.example:9000/connect/logout\",\"discoveryDoc\":{\"issuer\":\"https://sso.clinic.example:9000\",\"authorization_endpoint\":\"https://sso.clinic.example:9000/oauth2/authorize\",\"device_authorization_endpoint\":\"https://sso.clinic.example:9000/oauth2/device_authorization\",\"token_endpoint\":\"https://sso.clinic.example:9000/oauth2/token\",\"token_endpoint_auth_methods_supported\":[\"client_secret_basic\",\"client_secret_post\",\"client_secret_jwt\",\"private_key_jwt\",\"tls_client_auth\",\"self_signed_tls_client_auth\"],\"jwks_uri\":\"https://sso.clinic.example:9000/oauth2/jwks\",\"userinfo_endpoint\":\"https://sso.clinic.example:9000/userinfo\",\"end_session_endpoint\":\"https://sso.clinic.example:9000/connect/logout\",\"response_types_supported\":[\"code\"],\"grant_types_supported\":[\"authorization_code\",\"client_credentials\",\"refresh_token\",\"urn:ietf:params:oauth:grant-type:device_code\",\"urn:ietf:params:oauth:grant-type:token-exchange\"],\"revocation_endpoint\":\"https://sso.clinic.example:9000/oauth2/revoke\",\"revocation_endpoint_auth_methods_supported\":[\"client_secret_basic\",\"client_secret_post\",\"client_secret_jwt\",\"private_key_jwt\",\"tls_client_auth\",\"self_signed_tls_client_auth\"],\"introspection_endpoint\":\"https://sso.clinic.example:9000/oauth2/introspect\",\"introspection_endpoint_auth_methods_supported\":[\"client_secret_basic\",\"client_secret_post\",\"client_secret_jwt\",\"private_key_jwt\",\"tls_client_auth\",\"self_signed_tls_client_auth\"],\"code_challenge_methods_supported\":[\"S256\"],\"tls_client_certificate_bound_access_tokens\":true,\"subject_types_supported\":[\"public\"],\"id_token_signing_alg_values_supported\":[\"RS256\"],\"scopes_supported\":[\"openid\"],\"registration_endpoint\":\"https://sso.clinic.example:9000/connect/register\"}}"));
        	// authState is created only when the configuration parses. A JSONException is printed
        	// and leaves authState null.
        	authState = new AuthState();
        } catch (JSONException e) {
        	e.printStackTrace();
        }
        
		// Handles the sign-in browser result, which must carry data. RESULT_OK (-1) with an
		// authorization response exchanges the code for tokens. On success, the JWT claims build a
		// new login object, the account is added or updated in AccountManager and the header label
		// is set. Failures show the error code, and RESULT_CANCELED (0) shows a red Snackbar.
		activityResultLauncherAppAuth = registerForActivityResult(
			    new ActivityResultContracts.StartActivityForResult(),
			    new ActivityResultCallback() {
					public void onActivityResult(ActivityResult result) {
				        Intent data = result.getData();				
		                data.getStringExtra("AUTH_TYPE");
		                // IS_ADDING_ACCOUNT defaults to true, so a result without it adds a new
		                // account.
		                boolean isAddingAccount = 
		                		data.getBooleanExtra("IS_ADDING_ACCOUNT", true);
						AuthorizationResponse response =
		                AuthorizationResponse.fromIntent(data);
						AuthorizationException error = AuthorizationException.fromIntent(data);
						// The authorization response or error is folded into authState before the
						// result code is checked.
						PatientInfoMainActivity.getAuthState(PatientInfoMainActivity.this).update(response, error);
						int resultCode = result.getResultCode();
			            if (resultCode == -1) {
							if (response != null) {
								// The token exchange runs asynchronously. This callback returns at
								// once, and the completion handler does the rest.
								PatientInfoMainActivity.getAuthService(PatientInfoMainActivity.this).performTokenRequest(
					            	response.createTokenExchangeRequest(), 
						            new TokenResponseCallback() {
						                @Override
						                public void onTokenRequestCompleted( TokenResponse response2, AuthorizationException error2 ) {
											DateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
											sdfDate.setTimeZone(TimeZone.getTimeZone("GMT+8"));
											if (response2 != null) {
									            String Access_Token = response2.accessToken;
									            PatientInfoMainActivity.getAuthState(PatientInfoMainActivity.this).update(response2, error2);
									            Log.w("OauthHelper", "獲得JSON_WEB_TOKEN：\\n" + response2.toString());
									            int ExpireDate = 0;
									            try {
									            	// expires_in is read from the serialized token
									            	// response and defaults to 0 when absent or
									            	// unreadable.
									            	ExpireDate = response2.jsonSerialize().has("expires_in") ? response2.jsonSerialize().getInt("expires_in") : 0;
												} catch (JSONException e) {
												}
									            String authAccount;
									            if (Access_Token!=null && Access_Token.length()>0) {
									            	JWT parser = new JWT(Access_Token);
									            	System.out.println(parser.getClaims());
									            	// The JWT subject becomes the account name.
									            	// claim-seqno must be a numeric string, and
									            	// claim-idno becomes the user's ID number.
									            	authAccount = parser.getSubject();
									            	Date lastupdate;
									            	try {
									            		// claim-updatedt is parsed as yyyy-MM-dd in GMT+8.
									            		// An unparsable value falls back to now.
									            		lastupdate = sdfDate.parse(parser.getClaim("claim-updatedt").asString());
									            	} catch (ParseException e) {
									            		lastupdate=new Date();
									            	}
									            	// The new login object holds seqNo, account name,
									            	// tokens, ID number, expiry, last update, the
									            	// current time and the scopes split on whitespace.
									            	PatientInfoMainActivity.setOauthParcelable(PatientInfoMainActivity.this,
									            			new OAuthParcelable(Integer.parseInt(parser.getClaim("claim-seqno").asString()),
									            			authAccount, "", response2.accessToken, response2.refreshToken, 
									            			response2.idToken, parser.getClaim("claim-idno").asString(), ExpireDate, lastupdate,
									            			new Date(), response2.scope.split("\\s+")));
									            } else {
									            	// An empty access token leaves the previous login
									            	// object in place, and the account name is empty.
									            	authAccount = "";
									            }
												Log.d("QueryProcess", "> finishLogin");
												SimpleDateFormat simpleFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
												PatientInfoMainActivity.getAccountManager(PatientInfoMainActivity.this)
														.getAccountsByType("tw.com.quariren.QUAVIVEL");
												Account account = new Account(authAccount, "tw.com.quariren.QUAVIVEL");
												// A new account is added with an empty password and
												// the access token. An existing one only has its
												// password reset to empty.
												if (isAddingAccount) {
													Log.d("QueryProcess", "tw.com.quariren.QUAVIVEL> finishLogin > addAccountExplicitly");
													PatientInfoMainActivity.getAccountManager(PatientInfoMainActivity.this)
															.addAccountExplicitly(account, "", null);
													PatientInfoMainActivity.getAccountManager(PatientInfoMainActivity.this)
															.setAuthToken(account, "user_info",
															PatientInfoMainActivity.getOauthParcelable(PatientInfoMainActivity.this).getAccessToken());
												} else {
													Log.d("QueryProcess", "tw.com.quariren.QUAVIVEL> finishLogin > setPassword");
													PatientInfoMainActivity.getAccountManager(PatientInfoMainActivity.this)
															.setPassword(account, "");
												}
												// SEQNO is stored padded to four digits, so 42
												// becomes 0042, while the header shows five digits.
												PatientInfoMainActivity.getAccountManager(PatientInfoMainActivity.this)
														.setUserData(account, "SEQNO", String.format("%04d",
														PatientInfoMainActivity.getOauthParcelable(PatientInfoMainActivity.this).getSeqNo()));
												PatientInfoMainActivity.getAccountManager(PatientInfoMainActivity.this)
														.setUserData(account, "USERIDNO",
														PatientInfoMainActivity.getOauthParcelable(PatientInfoMainActivity.this).getUserIdNo());
												PatientInfoMainActivity.getAccountManager(PatientInfoMainActivity.this)
														.setUserData(account, "REFERSH_TOKEN",
														PatientInfoMainActivity.getOauthParcelable(PatientInfoMainActivity.this).getRefreshToken());
												// EXPIRE_DATE is stored as yyyy-MM-dd HH:mm:ss text
												// from the login object's expiry.
												PatientInfoMainActivity.getAccountManager(PatientInfoMainActivity.this)
														.setUserData(account, "EXPIRE_DATE", simpleFormatter.format(new Date(
														PatientInfoMainActivity.getOauthParcelable(PatientInfoMainActivity.this).getExpireDate().getTime())));
												if (Access_Token!=null && Access_Token.length()>0) {
													OAuthParcelable oauth = PatientInfoMainActivity.getOauthParcelable(PatientInfoMainActivity.this);
													oauth.setAccessToken(Access_Token);
										    		TextView txtHeadLogin = PatientInfoMainActivity.getTxtHeadLogin(PatientInfoMainActivity.this);
													// The header uses the same masking rule as at
													// creation: the first three characters, ●●●● and the
													// rest from index 7, unless the name holds @ after
													// its first character or is shorter than seven.
													LabelFormatUtils.setLabel(
													new StringBuilder().append((PatientInfoMainActivity.getOauthParcelable(PatientInfoMainActivity.this).getUsername().indexOf("@")<=0
										                    	&& PatientInfoMainActivity.getOauthParcelable(PatientInfoMainActivity.this).getUsername().length() >= 7)
										                    		? (PatientInfoMainActivity.getOauthParcelable(PatientInfoMainActivity.this).getUsername().substring(0, 3) + "●●●●"
										                    				+ PatientInfoMainActivity.getOauthParcelable(PatientInfoMainActivity.this).getUsername().substring(7)) 
										                                	: PatientInfoMainActivity.getOauthParcelable(PatientInfoMainActivity.this).getUsername())
										                	, PatientInfoMainActivity.getOauthParcelable(PatientInfoMainActivity.this).getSeqNo()>0
										                    ? "\n會員登出(編號".concat(String.format("%05d",
										                    		PatientInfoMainActivity.getOauthParcelable(PatientInfoMainActivity.this).getSeqNo())) : ""
										                    , ")"
										                    , txtHeadLogin);
										    	} else {
										    		PatientInfoMainActivity.getTxtHeadLogin(PatientInfoMainActivity.this).setText("網路會員登入");
										    	}
												return;
											}
											// A null token response reaches here and shows the
											// exchange error's code in a dialog that outside
											// touches cannot close.
											AlertDialog.Builder	builder = new AlertDialog.Builder(PatientInfoMainActivity.this);
											Dialog dialog = DialogUtils.setErrorDialog(error2
													, DialogUtils.setErrorMessage(new StringBuilder("錯誤代碼："), error2.code, builder)
													, android.R.drawable.ic_dialog_alert)
										            .setPositiveButton("確定", new DialogInterface.OnClickListener() {
														@Override
														public void onClick(DialogInterface dialog, int whichButton) {
															dialog.dismiss();
														}
													})
													.create();
											dialog.setCanceledOnTouchOutside(false);
											dialog.show();
										}
								    });									
								return;
							}
							// RESULT_OK without an authorization response shows the authorization
							// error, if any.
							if (error != null) {
								AlertDialog.Builder	builder = new AlertDialog.Builder(PatientInfoMainActivity.this);
								Dialog dialog = DialogUtils.setErrorDialog(error
										, DialogUtils.setErrorMessage(new StringBuilder("錯誤代碼："), error.code, builder)
										, android.R.drawable.ic_dialog_alert)
								.setPositiveButton("確定", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int whichButton) {
												dialog.dismiss();
										}
								})
								.create();
								dialog.setCanceledOnTouchOutside(false);
								dialog.show();
							}
							return;
			            }
			            // RESULT_CANCELED means the user backed out of sign-in.
			            if (resultCode == 0) {
			    			Snackbar mb = Snackbar.make( (LinearLayout) PatientInfoMainActivity.this.findViewById(R.id.mainLinearLayout)
			    					, "請注意：動作取消，尚未登入。"
			    					, 0);
			    			mb.setTextColor(Color.RED);
			    			mb.show();
			    			return;
			    		}
		                System.out.println(resultCode);
					}

					@Override
					public void onActivityResult(Object value) {
						// The raw callback interface delivers Object, so this overload casts and
						// forwards to the typed method.
						onActivityResult((ActivityResult) value);
					}
			    }
		);
        
        // An ID passed in by the caller is shown trimmed, upper-cased and masked the same way as
        // the drop-down entries, and its full form goes into the tag.
        if (queryRegParcelable != null 
        	&& (queryRegParcelable.getId()!=null && queryRegParcelable.getId().length()>0)) {
      		if (queryRegParcelable.getId()!=null && queryRegParcelable.getId().trim().length() >= 7)
      			idEditText.setText(queryRegParcelable.getId().trim().toUpperCase().substring(0,3) 
          			+ StringUtils.repeat(queryRegParcelable.getId().trim().toUpperCase().length()-7, "●") 
          			+ queryRegParcelable.getId().trim().toUpperCase().substring(queryRegParcelable.getId().trim().toUpperCase().length()-4));
      		else
      			idEditText.setText(queryRegParcelable.getId().trim().toUpperCase());				  
      		idEditText.setTag(queryRegParcelable.getId().trim().toUpperCase());
    	}
        
    	// At most ten characters, letters upper-cased, and only letters, digits, ● and * accepted.
    	idEditText.setFilters(new InputFilter[] {
    			new InputFilter.LengthFilter(10),    // 設置最大長度
    			new InputFilter.AllCaps(),           // 設置英文字全為大寫
    			new InputFilter() {                  // 只接收文字、數字及遮蔽符號
					@Override
					public CharSequence filter(CharSequence source, 
							int start, 
							int end,
							Spanned dest, 
							int dstart, 
							int dend) {
		                // Returning an empty string drops the whole inserted chunk when any
		                // character fails, so pasting A12-3 inserts nothing. Returning null keeps
		                // the input as typed.
		                for (int i = start; i < end; i++)
		                    if (!Character.isLetterOrDigit(source.charAt(i))
		                    		&& !Character.toString(source.charAt(i)).equals("●")
		                            && !Character.toString(source.charAt(i)).equals("*"))
		                        return "";
		                return null;
					}            	 
                }
		});
        
      	final ImageView eyeimage = findViewById(R.id.eyeimage);
		// Toggles between plain and dotted display of the ID and swaps the eye icon to match.
		eyeimage.setOnClickListener(new View.OnClickListener() {
      		@Override
      		public void onClick(View v) {
      			PatientInfoMainActivity activity = PatientInfoMainActivity.this;
      			PatientInfoMainActivity.setPwdVisible(activity, !PatientInfoMainActivity.isPwdVisible(activity));
    		  	if (PatientInfoMainActivity.isPwdVisible(activity)) {
    		  		PatientInfoMainActivity.getIdEditText(activity).setTransformationMethod(HideReturnsTransformationMethod.getInstance());
    		  	    eyeimage.setImageResource(R.drawable.show_pwd_image);
    		  	} else {
    		  		PatientInfoMainActivity.getIdEditText(activity).setTransformationMethod(PasswordTransformationMethod.getInstance());
    		  	    eyeimage.setImageResource(R.drawable.hide_pwd_image);
              	}
    		  	// The cursor is moved to the end because changing the transformation method resets
    		  	// it.
    		  	PatientInfoMainActivity.getIdEditText(activity).setSelection(
    		  			PatientInfoMainActivity.getIdEditText(activity).getText().toString().length());
      		}
    	});
		
        LinearLayout contentView = findViewById(R.id.content_patient_info_main);
        final View linearLayout = (LinearLayout) findViewById(R.id.pi3LinearLayout);

		// Touching the form panel with text in the ID box runs the password check and refills the
		// birth date from reguser.
		linearLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				PatientInfoMainActivity activity = PatientInfoMainActivity.this;
				if ((PatientInfoMainActivity.getIdEditText(activity).getText().toString()!=null)
						&&(PatientInfoMainActivity.getIdEditText(activity).getText().toString().length()>0)) {
		        	if (PatientInfoMainActivity.isPwd(activity)
		        			&&((PatientInfoMainActivity.getPasswd(activity)==null)||(PatientInfoMainActivity.getPasswd(activity).length()<=0))) {
		        		// Needs a non-null tag. Text can be present with no tag, for example after
		        		// typing a * or ● character.
		        		activity.showPwdDialog(PatientInfoMainActivity.getIdEditText(activity).getTag().toString());
		        	} 
					if ((PatientInfoMainActivity.getIdEditText(activity).getTag()!=null)
							&&(PatientInfoMainActivity.getIdEditText(activity).getTag().toString().length()>0)) {
						PatientInfoMainActivity.fillBirthDate(activity, PatientInfoMainActivity.getIdEditText(activity).getTag().toString());
					} 
				}
				// Returning false leaves the touch to the views inside the panel.
				return false;
			}
		});
        
        LinearLayout chineseLayout = findViewById(R.id.chineseLayout);
        buttonOK = findViewById(R.id.buttonOK);
		buttonOK.setEnabled(true);
        
        WindowManager winMgr = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        int screenRotation = winMgr.getDefaultDisplay().getRotation();
        // Portrait stacks the panel and the spinners vertically. Landscape puts them side by side,
        // with the panel at weight 0.15 and the button at 0.85.
        switch (screenRotation) {
        case Surface.ROTATION_0:
            //直向排列
            contentView.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            chineseLayout.setOrientation(LinearLayout.VERTICAL);
			chineseViewY.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			chineseViewM.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			chineseViewD.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            buttonOK.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            break;
        case Surface.ROTATION_90:
        case Surface.ROTATION_270:
            //橫向排列
            contentView.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0.15f));
            chineseLayout.setOrientation(LinearLayout.HORIZONTAL);
			chineseViewY.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			chineseViewM.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			chineseViewD.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            buttonOK.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0.85f));
            break;
        default:
            break;
        }
		
  		// A saved ID is shown masked when seven or more characters long, with the full form in the
  		// tag.
  		if (savedInstanceState != null && savedInstanceState.getString("userId")!=null && savedInstanceState.getString("userId").length()>0) {
  			if (savedInstanceState.getString("userId")!=null && savedInstanceState.getString("userId").trim().length() >= 7)
  				idEditText.setText(savedInstanceState.getString("userId").trim().toUpperCase().substring(0,3) 
          			+ StringUtils.repeat(savedInstanceState.getString("userId").trim().toUpperCase().length()-7, "●") 
          			+ savedInstanceState.getString("userId").trim().toUpperCase().substring(savedInstanceState.getString("userId").trim().toUpperCase().length()-4));
  			else
  				idEditText.setText(savedInstanceState.getString("userId").trim().toUpperCase());				  
  			idEditText.setTag(savedInstanceState.getString("userId").trim().toUpperCase());				  
      	} else {
      		Uri WEB_PAY_URI = getIntent().getData();
      		// A /finance deep link shows its idno unmasked and stores it in the tag.
      		if (WEB_PAY_URI != null && "/finance".equalsIgnoreCase(WEB_PAY_URI.getPath())) {
      			action = "bill";
      			idEditText.setText(WEB_PAY_URI.getQueryParameter("idno"));
      			idEditText.setTag(WEB_PAY_URI.getQueryParameter("idno"));
      		}
      	}
  		
  		// Finishing input on the keyboard refills the birth date for the tagged ID.
  		idEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (v.getTag() != null && v.getTag().toString().length() > 0) {
					PatientInfoMainActivity.fillBirthDate(PatientInfoMainActivity.this, v.getTag().toString());
				}
				return false;
			}
		});
  		
  		idEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable editable) {
				PatientInfoMainActivity activity = PatientInfoMainActivity.this;
				// 未遮蔽的輸入即為完整身分證號
				if (editable.toString().indexOf("*") < 0 && editable.toString().indexOf("●") < 0) {
					PatientInfoMainActivity.getIdEditText(activity).setTag(editable.toString());
					PatientInfoMainActivity.fillBirthDate(activity, editable.toString());
					return;
				}
				// Masked text keeps the earlier tag and refills from it.
				if (PatientInfoMainActivity.getIdEditText(activity).getTag() != null) {
					PatientInfoMainActivity.fillBirthDate(activity, PatientInfoMainActivity.getIdEditText(activity).getTag().toString());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
    	
    	idEditText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
            	// Picks the remembered ID whose first three and last four characters match the
            	// clicked text. A12●●●6789 matches A123456789. When two IDs share both ends, the
            	// first one in the map's iteration order wins.
            	String autoCompleteRawString = ((AppCompatTextView)view).getText().toString();
            	for (String userIdNo : (Set<String>) PatientInfoMainActivity.getAutoCompleteMaps(PatientInfoMainActivity.this).keySet()) {
            		if ((autoCompleteRawString != null && autoCompleteRawString.length()>=4) 
    						&& (userIdNo != null  && userIdNo.length()>=4) 
					    	&& autoCompleteRawString.substring(0, 3).equalsIgnoreCase(userIdNo.substring(0, 3))
							&& autoCompleteRawString.substring(autoCompleteRawString.length()-4).equalsIgnoreCase(userIdNo.substring(userIdNo.length()-4))) {
            			PatientInfoMainActivity.getIdEditText(PatientInfoMainActivity.this).setTag(userIdNo);
            			PatientInfoMainActivity.getIdEditText(PatientInfoMainActivity.this).setText(autoCompleteRawString);
                		break;
            		}
    			} 
            }
    	});
    	
    	idEditText.setOnTouchListener(new View.OnTouchListener() {//監聽小圖示點擊
               @Override
               public boolean onTouch(View v, MotionEvent event) {
            	   PatientInfoMainActivity activity = PatientInfoMainActivity.this;
					// A touch released within the right compound drawable's width of the field's
					// right edge counts as a tap on the clear icon. The field must have a right
					// drawable, or the bounds lookup throws.
					if (event.getAction() == MotionEvent.ACTION_UP
							&& event.getRawX() >= (PatientInfoMainActivity.getIdEditText(activity).getRight()
							- PatientInfoMainActivity.getIdEditText(activity).getCompoundDrawables()[2].getBounds().width())) {
						// Clearing the tag as well makes a new entry start fresh instead of
						// reusing the old full ID.
						PatientInfoMainActivity.getIdEditText(activity).getText().clear();//點了小圖示則清除文字
						PatientInfoMainActivity.getIdEditText(activity).setTag(null);
						PatientInfoMainActivity.getIdEditText(activity).showDropDown();//顯示下拉選單
						return true;
					}
					return false;
               }
        });
  
    	idEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				PatientInfoMainActivity activity = PatientInfoMainActivity.this;
				if (hasFocus) {
					// Focusing an empty box opens the remembered-ID list.
					if (PatientInfoMainActivity.getIdEditText(activity).getText().length()<=0) {
						PatientInfoMainActivity.getIdEditText(activity).showDropDown();//顯示下拉選單
						return;
					}
				} else {
					// Leaving the box runs the password check and refills the birth date, as
					// touching the panel does.
					if (PatientInfoMainActivity.isPwd(activity)
							&&((PatientInfoMainActivity.getPasswd(activity)==null)||(PatientInfoMainActivity.getPasswd(activity).length()<=0))) {
						activity.showPwdDialog(PatientInfoMainActivity.getIdEditText(activity).getTag().toString());
					}
					if ((v.getTag()!=null)&&(v.getTag().toString().length()>0)) {
						PatientInfoMainActivity.fillBirthDate(activity, v.getTag().toString());	
					}
				}
			}
		});
        
        checkboxPatientId = findViewById(R.id.checkboxPatientId);
        // Checked by default, so OK remembers the ID unless the user unchecks it.
        checkboxPatientId.setChecked(true);
        
        // Registration mode: the password gate, then the remembered-ID update, then the lookup for
        // the hospital.
        if ("find".equalsIgnoreCase(action)) {
        	setTitle("預約掛號查詢");
        	navigationView.getMenu().getItem(1).setChecked(true);
        	navigationView.setCheckedItem(R.id.nav_gallery);
        	buttonOK.setOnClickListener(new View.OnClickListener() {
        		@Override
        		public void onClick(View v) {
        			PatientInfoMainActivity activity = PatientInfoMainActivity.this;
        			if (PatientInfoMainActivity.getIdEditText(activity).getText().toString() != null
        					&& PatientInfoMainActivity.getIdEditText(activity).getText().toString().length() > 0) {
        				// showPwdDialog waits for the ispwd reply. When no password is needed it
        				// sets isPwd false before the next check, so the lookup runs in the same
        				// tap. When one is needed the dialog opens, and the user taps OK again
        				// after the password is accepted.
        				if (PatientInfoMainActivity.isPwd(activity)
        						&& (PatientInfoMainActivity.getPasswd(activity) == null
        						|| PatientInfoMainActivity.getPasswd(activity).length() <= 0)) {
        					activity.showPwdDialog(PatientInfoMainActivity.getIdEditText(activity).getTag().toString());
        				}
        				if (!PatientInfoMainActivity.isPwd(activity)
        						|| PatientInfoMainActivity.getPasswd(activity) != null
        						&& PatientInfoMainActivity.getPasswd(activity).length() > 0) {
        					DateFormat sdfDatetime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        					DateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
        					sdfDatetime.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        					sdfDate.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        					Calendar birthDay = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        					birthDay.setTime(PatientInfoMainActivity.getBirthCal(activity).getTime());
        					// db may be null after onDestroy, so it is reopened from dbHelper.
        					if (PatientInfoMainActivity.getDb(activity) == null) {
        						PatientInfoMainActivity.setDb(activity, PatientInfoMainActivity.getDbHelper(activity).getWritableDatabase());
        					}
        					// Looks for a stored reguser row for this ID. The tag must be set
        					// here.
        					Cursor cursor = PatientInfoMainActivity.getDb(activity).rawQuery("select _ID,userId,userBirth,currenttime,note from reguser WHERE userId = '"
        							+ KeyHelper.encryptBase64(activity,
        							PatientInfoMainActivity.getIdEditText(activity).getTag().toString().toUpperCase().getBytes())
        							+ "'  ORDER BY _ID DESC", null);
        					// With the box checked, an existing row gets the new birth date and
        					// timestamp, and a new ID is inserted. With it unchecked, the row is
        					// deleted, and a new ID stores nothing.
        					if (cursor.getCount() != 0) {
        						if (PatientInfoMainActivity.getCheckboxPatientId(activity).isChecked()) {
        							SQLiteDatabase database = PatientInfoMainActivity.getDb(activity);
        							String encryptedBirth = KeyHelper.encryptBase64(activity,
        									sdfDatetime.format(birthDay.getTime()).getBytes());
        							database.execSQL(" UPDATE reguser SET userBirth =  '" + encryptedBirth
        									+ "', currenttime = datetime('now', 'localtime') WHERE userId='"
        									+ KeyHelper.encryptBase64(activity,
        									PatientInfoMainActivity.getIdEditText(activity).getTag().toString().toUpperCase().getBytes())
        									+ "' ");
        						} else {
        							SQLiteDatabase database = PatientInfoMainActivity.getDb(activity);
        							database.delete("reguser", "userId = '" + KeyHelper.encryptBase64(activity,
        									PatientInfoMainActivity.getIdEditText(activity).getTag().toString().toUpperCase().getBytes())
        									+ "' ", null);
        						}
        					} else if (PatientInfoMainActivity.getCheckboxPatientId(activity).isChecked()) {
        						ContentValues values = new ContentValues();
        						values.put("userId", KeyHelper.encryptBase64(activity,
        								PatientInfoMainActivity.getIdEditText(activity).getTag().toString().toUpperCase().getBytes()));
        						values.put("userBirth", KeyHelper.encryptBase64(activity,
        								sdfDatetime.format(birthDay.getTime()).getBytes()));
        						PatientInfoMainActivity.getDb(activity).insert("reguser", null, values);
        					}
        					cursor.close();
        					// The map gets the date-only yyyy-MM-dd form.
        					PatientInfoMainActivity.getAutoCompleteMaps(activity).put(
        							PatientInfoMainActivity.getIdEditText(activity).getTag().toString().toUpperCase(),
        							sdfDate.format(birthDay.getTime()));
        					if (activity.isOnline()) {
        						// quavivel uses its own text protocol. Other hospitals use the
        						// JSON reservation service at the hospitalURL_<hospital> string
        						// resource, and a missing resource throws
        						// Resources.NotFoundException.
        						if ("quavivel".equalsIgnoreCase(PatientInfoMainActivity.getHospital(activity))) {
        							PatientInfoMainActivity.findRegistrationQuavivel(activity,
        									PatientInfoMainActivity.getIdEditText(activity).getTag().toString()
        									.replaceAll("\u3000", "").trim().toUpperCase(), birthDay.getTime());
        							return;
        						}
        						Resources resources = activity.getResources();
        						PatientInfoMainActivity.findRegistration(activity,
        								resources.getString(resources.getIdentifier("hospitalURL_"
        								+ PatientInfoMainActivity.getHospital(activity), "string", "tw.com.quariren.QUAVIVEL")),
        								PatientInfoMainActivity.getIdEditText(activity).getTag().toString()
        								.replaceAll("\u3000", "").trim().toUpperCase(), birthDay.getTime());
        						return;
        					}
        					// Offline, a dialog asks the user to reconnect and finishes the form
        					// on OK.
        					LabelFormatUtils.buildAlert(new AlertDialog.Builder(activity),
        							"網路連線異常",
        							"網路連線異常，請確認網路連線後重新啟動",
        							android.R.drawable.ic_dialog_alert)
        							.setPositiveButton("確定", new DialogInterface.OnClickListener() {
        								@Override
        								public void onClick(DialogInterface dialog, int whichButton) {
        									PatientInfoMainActivity.this.finish();
        								}
        							}).create().show();
        				}
        			}
        		}
        	});
        } else if ("examfind".equalsIgnoreCase(action)) {
			// Exam mode: the same gate and reguser handling as registration mode. Only quavivel
			// and gandau have exam lookups. Other hospitals get a not-available notice that leaves
			// the form open.
			setTitle("門診排檢查詢");
			//移除選取功能表項目
			for (int currNavItemNndex=0;currNavItemNndex<navigationView.getMenu().size();currNavItemNndex++) {
				navigationView.getMenu().getItem(currNavItemNndex).setChecked(false);
			}
			buttonOK.setOnClickListener(new View.OnClickListener() {
        		@Override
        		public void onClick(View v) {
        			PatientInfoMainActivity activity = PatientInfoMainActivity.this;
        			if (PatientInfoMainActivity.getIdEditText(activity).getText().toString() != null
        					&& PatientInfoMainActivity.getIdEditText(activity).getText().toString().length() > 0) {
        				if (PatientInfoMainActivity.isPwd(activity)
        						&& (PatientInfoMainActivity.getPasswd(activity) == null
        						|| PatientInfoMainActivity.getPasswd(activity).length() <= 0)) {
        					activity.showPwdDialog(PatientInfoMainActivity.getIdEditText(activity).getTag().toString());
        				}
        				if (!PatientInfoMainActivity.isPwd(activity)
        						|| PatientInfoMainActivity.getPasswd(activity) != null
        						&& PatientInfoMainActivity.getPasswd(activity).length() > 0) {
        					if (PatientInfoMainActivity.getDb(activity) == null) {
        						PatientInfoMainActivity.setDb(activity, PatientInfoMainActivity.getDbHelper(activity).getWritableDatabase());
        					}
        					DateFormat sdfDatetime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        					DateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
        					sdfDatetime.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        					sdfDate.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        					Calendar birthDay = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        					birthDay.setTime(PatientInfoMainActivity.getBirthCal(activity).getTime());
        					Cursor cursor = PatientInfoMainActivity.getDb(activity).rawQuery("select _ID,userId,userBirth,currenttime,note from reguser WHERE userId = '"
        							+ KeyHelper.encryptBase64(activity,
        							PatientInfoMainActivity.getIdEditText(activity).getTag().toString().toUpperCase().getBytes())
        							+ "'  ORDER BY _ID DESC", null);
        					if (cursor.getCount() != 0) {
        						if (PatientInfoMainActivity.getCheckboxPatientId(activity).isChecked()) {
        							SQLiteDatabase database = PatientInfoMainActivity.getDb(activity);
        							String encryptedBirth = KeyHelper.encryptBase64(activity,
        									sdfDatetime.format(birthDay.getTime()).getBytes());
        							database.execSQL(" UPDATE reguser SET userBirth =  '" + encryptedBirth
        									+ "', currenttime = datetime('now', 'localtime') WHERE userId='"
        									+ KeyHelper.encryptBase64(activity,
        									PatientInfoMainActivity.getIdEditText(activity).getTag().toString().toUpperCase().getBytes())
        									+ "' ");
        						} else {
        							SQLiteDatabase database = PatientInfoMainActivity.getDb(activity);
        							database.delete("reguser", "userId = '" + KeyHelper.encryptBase64(activity,
        									PatientInfoMainActivity.getIdEditText(activity).getTag().toString().toUpperCase().getBytes())
        									+ "' ", null);
        						}
        					} else if (PatientInfoMainActivity.getCheckboxPatientId(activity).isChecked()) {
        						ContentValues values = new ContentValues();
        						values.put("userId", KeyHelper.encryptBase64(activity,
        								PatientInfoMainActivity.getIdEditText(activity).getTag().toString().toUpperCase().getBytes()));
        						values.put("userBirth", KeyHelper.encryptBase64(activity,
        								sdfDatetime.format(birthDay.getTime()).getBytes()));
        						PatientInfoMainActivity.getDb(activity).insert("reguser", null, values);
        					}
        					cursor.close();
        					PatientInfoMainActivity.getAutoCompleteMaps(activity).put(
        							PatientInfoMainActivity.getIdEditText(activity).getTag().toString().toUpperCase(),
        							sdfDate.format(birthDay.getTime()));
        					if (activity.isOnline()) {
        						if ("quavivel".equalsIgnoreCase(PatientInfoMainActivity.getHospital(activity))) {
        							// Month is passed one-based: Calendar.MONTH plus 1.
        							PatientInfoMainActivity.findExamQuavivel(activity,
        									PatientInfoMainActivity.getIdEditText(activity).getTag().toString()
        									.replaceAll("\u3000", "").trim().toUpperCase(), birthDay.get(Calendar.YEAR),
        									birthDay.get(Calendar.MONTH) + 1, birthDay.get(Calendar.DAY_OF_MONTH));
        							return;
        						}
        						if ("gandau".equalsIgnoreCase(PatientInfoMainActivity.getHospital(activity))) {
        							PatientInfoMainActivity.findExamGandau(activity,
        									PatientInfoMainActivity.getIdEditText(activity).getTag().toString()
        									.replaceAll("\u3000", "").trim().toUpperCase(), birthDay.get(Calendar.YEAR),
        									birthDay.get(Calendar.MONTH) + 1, birthDay.get(Calendar.DAY_OF_MONTH));
        							return;
        						}
        						LabelFormatUtils.buildAlert(new AlertDialog.Builder(activity), "",
        								"目前暫時不提供此功能。",
        								android.R.drawable.ic_dialog_alert)
        								.setPositiveButton("確定", new DialogInterface.OnClickListener() {
        									@Override
        									public void onClick(DialogInterface dialog, int whichButton) {
        									}
        								}).create().show();
        						return;
        					}
        					LabelFormatUtils.buildAlert(new AlertDialog.Builder(activity),
        							"網路連線異常",
        							"網路連線異常，請確認網路連線後重新啟動",
        							android.R.drawable.ic_dialog_alert)
        							.setPositiveButton("確定", new DialogInterface.OnClickListener() {
        								@Override
        								public void onClick(DialogInterface dialog, int whichButton) {
        									PatientInfoMainActivity.this.finish();
        								}
        							}).create().show();
        				}
        			}
        		}
        	});
		} else if ("bill".equalsIgnoreCase(action)) {
			// Bill mode adds a scan button for payment slips next to the ID and birth date form.
			setTitle("行動繳費查詢應繳費用");
			FloatingActionButton fab = findViewById(R.id.fab);
			fab.show();
	        fab.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View view) {
	                Intent intent = new Intent(PatientInfoMainActivity.this, ScanBarCodeMainActivity.class);
	            	Bundle bundle = new Bundle();
	            	// mlTypeMode and requestSYSTEM configure the scan screen, which returns
	            	// barcodes to activityResultLauncher08's callback.
	            	bundle.putIntArray("mlTypeMode", new int[]{1});
	                bundle.putString("requestSYSTEM", "bill");
	                bundle.putString("hospital", PatientInfoMainActivity.getHospital(PatientInfoMainActivity.this));
	                bundle.putParcelable("oauthParcelable", PatientInfoMainActivity.getOauthParcelable(PatientInfoMainActivity.this));
	                bundle.putString("toastMessage", "請掃描「自助繳費機專用條碼」紙本後，可直接進入App繳費功能。免去您排隊的不便。");
	                bundle.putString("subTitle","請掃描「自助繳費機專用條碼」");
	    			bundle.putBoolean("viewFabScanbarcode", false);
	                intent.putExtras(bundle);
	                PatientInfoMainActivity.getScanLauncher(PatientInfoMainActivity.this).launch(intent);
	            }
	        });
	        // The scan button shows only for quavivel, gandau, vhct and tyvh.
	        if ("quavivel".equalsIgnoreCase(hospital)) {
	        	fab.setVisibility(View.VISIBLE);
			} else if ("gandau".equalsIgnoreCase(hospital)) {
	        	fab.setVisibility(View.VISIBLE);
			} else if ("vhct".equalsIgnoreCase(hospital)) {
	        	fab.setVisibility(View.VISIBLE);
			} else if ("tyvh".equalsIgnoreCase(hospital)) {
	        	fab.setVisibility(View.VISIBLE);
			} else {
	        	fab.setVisibility(View.GONE);
			}
	        navigationView.getMenu().getItem(3).setChecked(true);
	        navigationView.setCheckedItem(R.id.financeInfo);
	        // The bill OK handler sends each of the four supported hospitals to its own bill
	        // lookup, with the birth month one-based.
	        buttonOK.setOnClickListener(new View.OnClickListener() {
        		@Override
        		public void onClick(View v) {
        			PatientInfoMainActivity activity = PatientInfoMainActivity.this;
        			if (PatientInfoMainActivity.getIdEditText(activity).getText().toString() != null
        					&& PatientInfoMainActivity.getIdEditText(activity).getText().toString().length() > 0) {
        				if (PatientInfoMainActivity.isPwd(activity)
        						&& (PatientInfoMainActivity.getPasswd(activity) == null
        						|| PatientInfoMainActivity.getPasswd(activity).length() <= 0)) {
        					activity.showPwdDialog(PatientInfoMainActivity.getIdEditText(activity).getTag().toString());
        				}
        				if (!PatientInfoMainActivity.isPwd(activity)
        						|| PatientInfoMainActivity.getPasswd(activity) != null
        						&& PatientInfoMainActivity.getPasswd(activity).length() > 0) {
        					if (PatientInfoMainActivity.getDb(activity) == null) {
        						PatientInfoMainActivity.setDb(activity, PatientInfoMainActivity.getDbHelper(activity).getWritableDatabase());
        					}
        					DateFormat sdfDatetime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        					DateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
        					sdfDatetime.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        					sdfDate.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        					Calendar birthDay = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        					birthDay.setTime(PatientInfoMainActivity.getBirthCal(activity).getTime());
        					Cursor cursor = PatientInfoMainActivity.getDb(activity).rawQuery("select _ID,userId,userBirth,currenttime,note from reguser WHERE userId = '"
        							+ KeyHelper.encryptBase64(activity,
        							PatientInfoMainActivity.getIdEditText(activity).getTag().toString().toUpperCase().getBytes())
        							+ "'  ORDER BY _ID DESC", null);
        					if (cursor.getCount() != 0) {
        						if (PatientInfoMainActivity.getCheckboxPatientId(activity).isChecked()) {
        							SQLiteDatabase database = PatientInfoMainActivity.getDb(activity);
        							String encryptedBirth = KeyHelper.encryptBase64(activity,
        									sdfDatetime.format(birthDay.getTime()).getBytes());
        							database.execSQL(" UPDATE reguser SET userBirth =  '" + encryptedBirth
        									+ "', currenttime = datetime('now', 'localtime') WHERE userId='"
        									+ KeyHelper.encryptBase64(activity,
        									PatientInfoMainActivity.getIdEditText(activity).getTag().toString().toUpperCase().getBytes())
        									+ "' ");
        						} else {
        							SQLiteDatabase database = PatientInfoMainActivity.getDb(activity);
        							database.delete("reguser", "userId = '" + KeyHelper.encryptBase64(activity,
        									PatientInfoMainActivity.getIdEditText(activity).getTag().toString().toUpperCase().getBytes())
        									+ "' ", null);
        						}
        					} else if (PatientInfoMainActivity.getCheckboxPatientId(activity).isChecked()) {
        						ContentValues values = new ContentValues();
        						values.put("userId", KeyHelper.encryptBase64(activity,
        								PatientInfoMainActivity.getIdEditText(activity).getTag().toString().toUpperCase().getBytes()));
        						values.put("userBirth", KeyHelper.encryptBase64(activity,
        								sdfDatetime.format(birthDay.getTime()).getBytes()));
        						PatientInfoMainActivity.getDb(activity).insert("reguser", null, values);
        					}
        					cursor.close();
        					PatientInfoMainActivity.getAutoCompleteMaps(activity).put(
        							PatientInfoMainActivity.getIdEditText(activity).getTag().toString().toUpperCase(),
        							sdfDate.format(birthDay.getTime()));
        					if (activity.isOnline()) {
        						if ("quavivel".equalsIgnoreCase(PatientInfoMainActivity.getHospital(activity))) {
        							PatientInfoMainActivity.findBillQuavivel(activity,
        									PatientInfoMainActivity.getIdEditText(activity).getTag().toString()
        									.replaceAll("\u3000", "").trim().toUpperCase(), birthDay.get(Calendar.YEAR),
        									birthDay.get(Calendar.MONTH) + 1, birthDay.get(Calendar.DAY_OF_MONTH));
        							return;
        						}
        						if ("tyvh".equalsIgnoreCase(PatientInfoMainActivity.getHospital(activity))) {
        							PatientInfoMainActivity.findBillTyvh(activity,
        									PatientInfoMainActivity.getIdEditText(activity).getTag().toString()
        									.replaceAll("\u3000", "").trim().toUpperCase(), birthDay.get(Calendar.YEAR),
        									birthDay.get(Calendar.MONTH) + 1, birthDay.get(Calendar.DAY_OF_MONTH));
        							return;
        						}
        						if ("vhct".equalsIgnoreCase(PatientInfoMainActivity.getHospital(activity))) {
        							PatientInfoMainActivity.findBillVhct(activity,
        									PatientInfoMainActivity.getIdEditText(activity).getTag().toString()
        									.replaceAll("\u3000", "").trim().toUpperCase(), birthDay.get(Calendar.YEAR),
        									birthDay.get(Calendar.MONTH) + 1, birthDay.get(Calendar.DAY_OF_MONTH));
        							return;
        						}
        						if ("gandau".equalsIgnoreCase(PatientInfoMainActivity.getHospital(activity))) {
        							PatientInfoMainActivity.findBillGandau(activity,
        									PatientInfoMainActivity.getIdEditText(activity).getTag().toString()
        									.replaceAll("\u3000", "").trim().toUpperCase(), birthDay.get(Calendar.YEAR),
        									birthDay.get(Calendar.MONTH) + 1, birthDay.get(Calendar.DAY_OF_MONTH));
        							return;
        						}
        						// Other hospitals get a not-available notice that leaves the form
        						// open.
        						LabelFormatUtils.buildAlert(new AlertDialog.Builder(activity), "",
        								"目前暫時不提供此功能。",
        								android.R.drawable.ic_dialog_alert)
        								.setPositiveButton("確定", new DialogInterface.OnClickListener() {
        									@Override
        									public void onClick(DialogInterface dialog, int whichButton) {
        									}
        								}).create().show();
        						return;
        					}
        					LabelFormatUtils.buildAlert(new AlertDialog.Builder(activity),
        							"網路連線異常",
        							"網路連線異常，請確認網路連線後重新啟動",
        							android.R.drawable.ic_dialog_alert)
        							.setPositiveButton("確定", new DialogInterface.OnClickListener() {
        								@Override
        								public void onClick(DialogInterface dialog, int whichButton) {
        									PatientInfoMainActivity.this.finish();
        								}
        							}).create().show();
        				}
        			}
        		}
        	});
		} else if ("paylist".equalsIgnoreCase(action)) {
			// Payment-list mode does not touch reguser. It only records the birth date in the map.
			setTitle("已繳費用查詢");
			//移除選取功能表項目
			for (int currNavItemNndex=0;currNavItemNndex<navigationView.getMenu().size();currNavItemNndex++) {
				navigationView.getMenu().getItem(currNavItemNndex).setChecked(false);
			}
			buttonOK.setOnClickListener(new View.OnClickListener() {
        		@Override
        		public void onClick(View v) {
        			PatientInfoMainActivity activity = PatientInfoMainActivity.this;
        			if (PatientInfoMainActivity.getIdEditText(activity).getText().toString() != null
        					&& PatientInfoMainActivity.getIdEditText(activity).getText().toString().length() > 0) {
        				if (PatientInfoMainActivity.isPwd(activity)
        						&& (PatientInfoMainActivity.getPasswd(activity) == null
        						|| PatientInfoMainActivity.getPasswd(activity).length() <= 0)) {
        					activity.showPwdDialog(PatientInfoMainActivity.getIdEditText(activity).getTag().toString());
        				}
        				if (!PatientInfoMainActivity.isPwd(activity)
        						|| PatientInfoMainActivity.getPasswd(activity) != null
        						&& PatientInfoMainActivity.getPasswd(activity).length() > 0) {
        					DateFormat sdfDatetime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        					DateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
        					sdfDatetime.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        					sdfDate.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        					Calendar birthDay = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        					birthDay.setTime(PatientInfoMainActivity.getBirthCal(activity).getTime());
        					PatientInfoMainActivity.getAutoCompleteMaps(activity).put(
        							PatientInfoMainActivity.getIdEditText(activity).getTag().toString().toUpperCase(),
        							sdfDate.format(birthDay.getTime()));
        					if (activity.isOnline()) {
        						if ("quavivel".equalsIgnoreCase(PatientInfoMainActivity.getHospital(activity))) {
        							// All four supported hospitals go through findPayList, which
        							// picks the query by hospital.
        							PatientInfoMainActivity.findPayList(activity,
        									PatientInfoMainActivity.getIdEditText(activity).getTag().toString()
        									.replaceAll("\u3000", "").trim().toUpperCase(), birthDay.get(Calendar.YEAR),
        									birthDay.get(Calendar.MONTH) + 1, birthDay.get(Calendar.DAY_OF_MONTH));
        							return;
        						}
        						if ("tyvh".equalsIgnoreCase(PatientInfoMainActivity.getHospital(activity))) {
        							PatientInfoMainActivity.findPayList(activity,
        									PatientInfoMainActivity.getIdEditText(activity).getTag().toString()
        									.replaceAll("\u3000", "").trim().toUpperCase(), birthDay.get(Calendar.YEAR),
        									birthDay.get(Calendar.MONTH) + 1, birthDay.get(Calendar.DAY_OF_MONTH));
        							return;
        						}
        						if ("vhct".equalsIgnoreCase(PatientInfoMainActivity.getHospital(activity))) {
        							PatientInfoMainActivity.findPayList(activity,
        									PatientInfoMainActivity.getIdEditText(activity).getTag().toString()
        									.replaceAll("\u3000", "").trim().toUpperCase(), birthDay.get(Calendar.YEAR),
        									birthDay.get(Calendar.MONTH) + 1, birthDay.get(Calendar.DAY_OF_MONTH));
        							return;
        						}
        						if ("gandau".equalsIgnoreCase(PatientInfoMainActivity.getHospital(activity))) {
        							PatientInfoMainActivity.findPayList(activity,
        									PatientInfoMainActivity.getIdEditText(activity).getTag().toString()
        									.replaceAll("\u3000", "").trim().toUpperCase(), birthDay.get(Calendar.YEAR),
        									birthDay.get(Calendar.MONTH) + 1, birthDay.get(Calendar.DAY_OF_MONTH));
        							return;
        						}
        						LabelFormatUtils.buildAlert(new AlertDialog.Builder(activity), "",
        								"目前暫時不提供此功能。",
        								android.R.drawable.ic_dialog_alert)
        								.setPositiveButton("確定", new DialogInterface.OnClickListener() {
        									@Override
        									public void onClick(DialogInterface dialog, int whichButton) {
        									}
        								}).create().show();
        						return;
        					}
        					LabelFormatUtils.buildAlert(new AlertDialog.Builder(activity),
        							"網路連線異常",
        							"網路連線異常，請確認網路連線後重新啟動",
        							android.R.drawable.ic_dialog_alert)
        							.setPositiveButton("確定", new DialogInterface.OnClickListener() {
        								@Override
        								public void onClick(DialogInterface dialog, int whichButton) {
        									PatientInfoMainActivity.this.finish();
        								}
        							}).create().show();
        				}
        			}
        		}
        	});
		} else if ("findsurgery".equalsIgnoreCase(action)) {
			// Surgery mode: the same gate and reguser handling, with quavivel the only hospital
			// that has a lookup.
			setTitle("手術全期進度查詢");
			//移除選取功能表項目
			for (int currNavItemNndex=0;currNavItemNndex<navigationView.getMenu().size();currNavItemNndex++) {
				navigationView.getMenu().getItem(currNavItemNndex).setChecked(false);
			}
			buttonOK.setOnClickListener(new View.OnClickListener() {
        		@Override
        		public void onClick(View v) {
        			PatientInfoMainActivity activity = PatientInfoMainActivity.this;
        			if (PatientInfoMainActivity.getIdEditText(activity).getText().toString() != null
        					&& PatientInfoMainActivity.getIdEditText(activity).getText().toString().length() > 0) {
        				if (PatientInfoMainActivity.isPwd(activity)
        						&& (PatientInfoMainActivity.getPasswd(activity) == null
        						|| PatientInfoMainActivity.getPasswd(activity).length() <= 0)) {
        					activity.showPwdDialog(PatientInfoMainActivity.getIdEditText(activity).getTag().toString());
        				}
        				if (!PatientInfoMainActivity.isPwd(activity)
        						|| PatientInfoMainActivity.getPasswd(activity) != null
        						&& PatientInfoMainActivity.getPasswd(activity).length() > 0) {
        					DateFormat sdfDatetime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        					DateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
        					sdfDatetime.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        					sdfDate.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        					Calendar birthDay = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        					birthDay.setTime(PatientInfoMainActivity.getBirthCal(activity).getTime());
        					if (PatientInfoMainActivity.getDb(activity) == null) {
        						PatientInfoMainActivity.setDb(activity, PatientInfoMainActivity.getDbHelper(activity).getWritableDatabase());
        					}
        					Cursor cursor = PatientInfoMainActivity.getDb(activity).rawQuery("select _ID,userId,userBirth,currenttime,note from reguser WHERE userId = '"
        							+ KeyHelper.encryptBase64(activity,
        							PatientInfoMainActivity.getIdEditText(activity).getTag().toString().toUpperCase().getBytes())
        							+ "'  ORDER BY _ID DESC", null);
        					if (cursor.getCount() != 0) {
        						if (PatientInfoMainActivity.getCheckboxPatientId(activity).isChecked()) {
        							SQLiteDatabase database = PatientInfoMainActivity.getDb(activity);
        							String encryptedBirth = KeyHelper.encryptBase64(activity,
        									sdfDatetime.format(birthDay.getTime()).getBytes());
        							database.execSQL(" UPDATE reguser SET userBirth =  '" + encryptedBirth
        									+ "', currenttime = datetime('now', 'localtime') WHERE userId='"
        									+ KeyHelper.encryptBase64(activity,
        									PatientInfoMainActivity.getIdEditText(activity).getTag().toString().toUpperCase().getBytes())
        									+ "' ");
        						} else {
        							SQLiteDatabase database = PatientInfoMainActivity.getDb(activity);
        							database.delete("reguser", "userId = '" + KeyHelper.encryptBase64(activity,
        									PatientInfoMainActivity.getIdEditText(activity).getTag().toString().toUpperCase().getBytes())
        									+ "' ", null);
        						}
        					} else if (PatientInfoMainActivity.getCheckboxPatientId(activity).isChecked()) {
        						ContentValues values = new ContentValues();
        						values.put("userId", KeyHelper.encryptBase64(activity,
        								PatientInfoMainActivity.getIdEditText(activity).getTag().toString().toUpperCase().getBytes()));
        						values.put("userBirth", KeyHelper.encryptBase64(activity,
        								sdfDatetime.format(birthDay.getTime()).getBytes()));
        						PatientInfoMainActivity.getDb(activity).insert("reguser", null, values);
        					}
        					cursor.close();
        					PatientInfoMainActivity.getAutoCompleteMaps(activity).put(
        							PatientInfoMainActivity.getIdEditText(activity).getTag().toString().toUpperCase(),
        							sdfDate.format(birthDay.getTime()));
        					if (activity.isOnline()) {
        						if ("quavivel".equalsIgnoreCase(PatientInfoMainActivity.getHospital(activity))) {
        							PatientInfoMainActivity.findSurgeryQuavivel(activity,
        									PatientInfoMainActivity.getIdEditText(activity).getTag().toString()
        									.replaceAll("\u3000", "").trim().toUpperCase(), birthDay.get(Calendar.YEAR),
        									birthDay.get(Calendar.MONTH) + 1, birthDay.get(Calendar.DAY_OF_MONTH));
        							return;
        						}
        						LabelFormatUtils.buildAlert(new AlertDialog.Builder(activity), "",
        								"目前暫時不提供此功能。",
        								android.R.drawable.ic_dialog_alert)
        								.setPositiveButton("確定", new DialogInterface.OnClickListener() {
        									@Override
        									public void onClick(DialogInterface dialog, int whichButton) {
        									}
        								}).create().show();
        						return;
        					}
        					LabelFormatUtils.buildAlert(new AlertDialog.Builder(activity),
        							"網路連線異常",
        							"網路連線異常，請確認網路連線後重新啟動",
        							android.R.drawable.ic_dialog_alert)
        							.setPositiveButton("確定", new DialogInterface.OnClickListener() {
        								@Override
        								public void onClick(DialogInterface dialog, int whichButton) {
        									PatientInfoMainActivity.this.finish();
        								}
        							}).create().show();
        				}
        			}
        		}
        	});
		} else {
        	// Collect-and-return mode, used when no lookup action is given. OK hands the ID and
        	// birth date back to the caller instead of querying.
        	setTitle("請輸入預約掛號病患資訊");
        	navigationView.getMenu().getItem(0).setChecked(true);
        	navigationView.setCheckedItem(R.id.nav_camera);
        	buttonOK.setOnClickListener(new View.OnClickListener() {
        		@Override
        		public void onClick(View v) {
        			PatientInfoMainActivity activity = PatientInfoMainActivity.this;
        			// The result is returned in the same intent that started this activity, so the
        			// caller gets back its own extras plus the updated values.
        			Intent intent = activity.getIntent();
        			if (PatientInfoMainActivity.getIdEditText(activity).getText().toString() != null
        					&& PatientInfoMainActivity.getIdEditText(activity).getText().toString().length() > 0) {
        				if (PatientInfoMainActivity.isPwd(activity)
        						&& (PatientInfoMainActivity.getPasswd(activity) == null
        						|| PatientInfoMainActivity.getPasswd(activity).length() <= 0)) {
        					activity.showPwdDialog(PatientInfoMainActivity.getIdEditText(activity).getTag().toString());
        				}
        				// Unlike the lookup modes, this stops right after the prompt whenever a
        				// password is still needed.
        				if (PatientInfoMainActivity.isPwd(activity)
        						&& (PatientInfoMainActivity.getPasswd(activity) == null
        						|| PatientInfoMainActivity.getPasswd(activity).length() <= 0)) {
        					return;
        				}
        				if (PatientInfoMainActivity.getDb(activity) == null) {
        					PatientInfoMainActivity.setDb(activity, PatientInfoMainActivity.getDbHelper(activity).getWritableDatabase());
        				}
        				DateFormat sdfDatetime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        				DateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
        				sdfDatetime.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        				sdfDate.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        				Calendar birthDay = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        				birthDay.setTime(PatientInfoMainActivity.getBirthCal(activity).getTime());
        				Cursor cursor = PatientInfoMainActivity.getDb(activity).rawQuery("select _ID,userId,userBirth,currenttime,note from reguser WHERE userId = '"
        						+ KeyHelper.encryptBase64(activity,
        						PatientInfoMainActivity.getIdEditText(activity).getTag().toString().toUpperCase().getBytes())
        						+ "'  ORDER BY _ID DESC", null);
        				if (cursor.getCount() != 0) {
        					if (PatientInfoMainActivity.getCheckboxPatientId(activity).isChecked()) {
        						SQLiteDatabase database = PatientInfoMainActivity.getDb(activity);
        						String encryptedBirth = KeyHelper.encryptBase64(activity,
        								sdfDatetime.format(birthDay.getTime()).getBytes());
        						database.execSQL(" UPDATE reguser SET userBirth =  '" + encryptedBirth
        								+ "', currenttime = datetime('now', 'localtime') WHERE userId='"
        								+ KeyHelper.encryptBase64(activity,
        								PatientInfoMainActivity.getIdEditText(activity).getTag().toString().toUpperCase().getBytes())
        								+ "' ");
        					} else {
        						SQLiteDatabase database = PatientInfoMainActivity.getDb(activity);
        						database.delete("reguser", "userId = '" + KeyHelper.encryptBase64(activity,
        								PatientInfoMainActivity.getIdEditText(activity).getTag().toString().toUpperCase().getBytes())
        								+ "' ", null);
        					}
        				} else if (PatientInfoMainActivity.getCheckboxPatientId(activity).isChecked()) {
        					ContentValues values = new ContentValues();
        					values.put("userId", KeyHelper.encryptBase64(activity,
        							PatientInfoMainActivity.getIdEditText(activity).getTag().toString().toUpperCase().getBytes()));
        					values.put("userBirth", KeyHelper.encryptBase64(activity,
        							sdfDatetime.format(birthDay.getTime()).getBytes()));
        					PatientInfoMainActivity.getDb(activity).insert("reguser", null, values);
        				}
        				cursor.close();
        				PatientInfoMainActivity.getAutoCompleteMaps(activity).put(
        						PatientInfoMainActivity.getIdEditText(activity).getTag().toString().toUpperCase(),
        						sdfDate.format(birthDay.getTime()));
        				// The caller's QueryRegParcelable gets the full upper-case ID and the
        				// birth date in epoch milliseconds.
        				PatientInfoMainActivity.getQueryRegParcelable(activity)
        						.setId(PatientInfoMainActivity.getIdEditText(activity).getTag().toString().toUpperCase());
        				PatientInfoMainActivity.getQueryRegParcelable(activity).setBirthDate(birthDay.getTime().getTime());
        				// The starting intent must carry extras. Without them getExtras returns
        				// null and this throws.
        				Bundle extras = intent.getExtras();
        				extras.putParcelable("QueryRegParcelable", PatientInfoMainActivity.getQueryRegParcelable(activity));
        				extras.putString("hospital", PatientInfoMainActivity.getHospital(activity));
        				intent.putExtras(extras);
        				// RESULT_OK (-1) returns the values to the caller, and finishing closes
        				// the form.
        				activity.setResult(-1, intent);
        				activity.finish();
        				return;
        			}
        			// Empty text clears the ID and birth date and returns RESULT_CANCELED (0).
        			PatientInfoMainActivity.getQueryRegParcelable(activity).setId(null);
        			PatientInfoMainActivity.getQueryRegParcelable(activity).setBirthDate(0L);
        			Bundle extras = intent.getExtras();
        			extras.putParcelable("QueryRegParcelable", PatientInfoMainActivity.getQueryRegParcelable(activity));
        			extras.putString("hospital", PatientInfoMainActivity.getHospital(activity));
        			intent.putExtras(extras);
        			activity.setResult(0, intent);
        			activity.finish();
        		}
        	});
        }
		
		//設定Drawer
		//	==============================================================================
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle opens and closes the drawer from the toolbar, and syncState shows the icon
        // for the drawer's current state.
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        
        // 建立掛號服務的 API 介面
        HttpUrl baseUrl = HttpUrl.get("https://m.clinic.example:8443");
        // The registration API client is built on a fixed base URL with a converter that accepts
        // JSON or plain text.
        mVghRegisterService = RetrofitManager.getInstance().baseUrl(baseUrl)
        		.addConverterFactory(JsonOrStringConverterFactory.create())
        		.build().create(VghRegisterService.class);
        			// The card list starts empty and the card menu item fills it.
        			ecpgCardParcelables = new ArrayList<>();
        			// Handles the sign-in intent from getAuthToken. A RESULT_OK with data records
        			// the account name, drops the old token from AccountManager and the login
        			// object, then requests a new token for the account with that name.
        			activityResultLauncher00 = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback() {
        				public void onActivityResult(ActivityResult result) {
        					if (result.getResultCode() == -1) {
        						Intent data = result.getData();
        						if (data != null) {
        							String authAccount = data.getStringExtra("authAccount");
        							PatientInfoMainActivity.getOauthParcelable(PatientInfoMainActivity.this).setUsername(authAccount);
        							PatientInfoMainActivity.getAccountManager(PatientInfoMainActivity.this)
        									.invalidateAuthToken("tw.com.quariren.QUAVIVEL",
        									PatientInfoMainActivity.getOauthParcelable(PatientInfoMainActivity.this).getAccessToken());
        							PatientInfoMainActivity.getOauthParcelable(PatientInfoMainActivity.this).setAccessToken(null);
        							for (Account account : PatientInfoMainActivity.getAccountManager(PatientInfoMainActivity.this)
        									.getAccountsByType("tw.com.quariren.QUAVIVEL")) {
        								// Only an account whose name equals the returned name gets
        								// a new token request. No match ends quietly.
        								if (account.name.equals(PatientInfoMainActivity.getOauthParcelable(PatientInfoMainActivity.this)
        										.getUsername())) {
        									PatientInfoMainActivity.requestAuthToken(PatientInfoMainActivity.this, account);
        									return;
        								}
        							}
        						}
        					}
        				}

        				@Override
        				public void onActivityResult(Object value) {
        					onActivityResult((ActivityResult) value);
        				}
        			});
        			// Handles the scan screen's result. RESULT_OK with at least one barcode runs a
        			// bill lookup for the current hospital, with today's date in GMT+8 standing in
        			// for the birth date where one is needed.
        			activityResultLauncher08 = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback() {
        				public void onActivityResult(ActivityResult result) {
        					if (result.getResultCode() == -1) {
        						Intent data = result.getData();
        						new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").setTimeZone(TimeZone.getTimeZone("GMT+8"));
        						Calendar today = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        						// The extra is checked as a parcelable list and then read as a
        						// string list. Only the first barcode is used.
        						if (data != null && data.getParcelableArrayListExtra("barcodes") != null
        								&& data.getParcelableArrayListExtra("barcodes").size() > 0) {
        							String barcode;
        							if (data.getStringArrayListExtra("barcodes") != null
        									&& data.getStringArrayListExtra("barcodes").size() > 0) {
        								barcode = data.getStringArrayListExtra("barcodes").get(0);
        							} else {
        								barcode = null;
        							}
        							PatientInfoMainActivity activity = PatientInfoMainActivity.this;
        							// Offline, a dialog asks the user to reconnect and finishes
        							// the form.
        							if (!activity.isOnline()) {
        								LabelFormatUtils.buildAlert(new AlertDialog.Builder(activity),
        										"網路連線異常",
        										"網路連線異常，請確認網路連線後重新啟動",
        										android.R.drawable.ic_dialog_alert)
        										.setPositiveButton("確定", new DialogInterface.OnClickListener() {
        											@Override
        											public void onClick(DialogInterface dialog, int whichButton) {
        												PatientInfoMainActivity.this.finish();
        											}
        										}).create().show();
        								return;
        							}
        							if ("quavivel".equalsIgnoreCase(PatientInfoMainActivity.getHospital(activity))) {
        								// quavivel slips hold a three-character section code
        								// followed by the chart number, so ABC12345 gives ABC and
        								// 12345. A barcode that is null or shorter than three
        								// characters throws.
        								PatientInfoMainActivity.scanBillQuavivel(activity, barcode.substring(0, 3), barcode.substring(3));
        								return;
        							}
        							if ("gandau".equalsIgnoreCase(PatientInfoMainActivity.getHospital(activity))) {
        								// gandau sends the whole barcode as the clinic number.
        								PatientInfoMainActivity.scanBillGandau(activity, barcode, today.get(Calendar.YEAR),
        										today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH));
        								return;
        							}
        							if ("vhct".equalsIgnoreCase(PatientInfoMainActivity.getHospital(activity))) {
        								// vhct barcodes must have exactly three dash-separated
        								// parts with a non-empty middle, which is the ID:
        								// X-A123456789-Y gives A123456789. Other shapes do
        								// nothing.
        								String[] parts = barcode.split("-");
        								if (parts.length == 3 && parts[1].length() > 0) {
        									PatientInfoMainActivity.findBillVhct(activity,
        											parts[1].replaceAll("\u3000", "").trim().toUpperCase(),
        											today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH));
        									return;
        								}
        							} else {
        								// Hospitals other than quavivel, gandau, vhct and tyvh get
        								// a not-available notice.
        								if (!"tyvh".equalsIgnoreCase(PatientInfoMainActivity.getHospital(activity))) {
        									LabelFormatUtils.buildAlert(new AlertDialog.Builder(activity), "",
        											"目前暫時不提供此功能。",
        											android.R.drawable.ic_dialog_alert)
        											.setPositiveButton("確定", new DialogInterface.OnClickListener() {
        												@Override
        												public void onClick(DialogInterface dialog, int whichButton) {
        												}
        											}).create().show();
        									return;
        								}
        								// tyvh barcodes use the same three-part shape as vhct.
        								String[] parts = barcode.split("-");
        								if (parts.length == 3 && parts[1].length() > 0) {
        									PatientInfoMainActivity.findBillTyvh(activity,
        											parts[1].replaceAll("\u3000", "").trim().toUpperCase(),
        											today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH));
        									return;
        								}
        							}
        						} else {
        							// RESULT_OK without barcodes shows a long toast saying the
        							// code could not be read.
        							Toast.makeText(PatientInfoMainActivity.this, "無法讀取條碼！", Toast.LENGTH_LONG).show();
        						}
        					}
        				}

        				@Override
        				public void onActivityResult(Object value) {
        					onActivityResult((ActivityResult) value);
        				}
        			});
        			activityResultLauncher11 = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
        					new Launcher11Callback(this));
        			// Back closes this form directly, skipping any result for the caller.
        			getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
        				@Override
        				public void handleOnBackPressed() {
        					PatientInfoMainActivity.this.finish();
        				}
        			});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.patient_info_main, menu);

		//這行是用來啟用Optional Icons
		if (menu instanceof MenuBuilder) {
			((MenuBuilder)menu).setOptionalIconsVisible(true);
		}
		// The menu shows only in paylist and bill modes. Returning false keeps it hidden
		// elsewhere.
		return "paylist".equalsIgnoreCase(action) || "bill".equalsIgnoreCase(action);
	}

	/**
	 * Closes the HTTP helper, drops the database references and clears the secure flag set in
	 * onCreate.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		webExecutor.close();
		db = null;
		dbHelper = null;
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The card item lists stored payment cards in a bottom sheet, or says none are stored.
		if (item.getItemId() == R.id.paycardmenu) {
			//顯示線上付費用卡。
			ecpgCardParcelables.clear();
			if (db == null)
				db = dbHelper.getWritableDatabase();
			// Newest cards come first. Card number, expiry, CVV, member ID and ID number are
			// stored encrypted and decrypted here, and currenttime is read as epoch milliseconds.
			Cursor cursor = db.rawQuery("select _ID,cardName,cardNo,expiredMY,cvv,memberId,idnumber,currenttime,note from ecpgCard WHERE 1=1 ORDER BY _ID DESC", null);
			int count = cursor.getCount();
			if (count > 0) {
				cursor.moveToFirst();
				for (int i = 0; i < count; i ++) {
					EcpgCardParcelable b1 = new EcpgCardParcelable();
					b1.setEcpgId(cursor.getInt(0));
					b1.setCardName(cursor.getString(1));
					b1.setCardNo(new String(KeyHelper.decryptBase64(this, cursor.getString(2))));
					b1.setExpiredMY(new String(KeyHelper.decryptBase64(this,cursor.getString(3))));
					b1.setCvv(new String(KeyHelper.decryptBase64(this,cursor.getString(4))));
					b1.setMemberId(new String(KeyHelper.decryptBase64(this,cursor.getString(5))));
					b1.setIdnumber(new String(KeyHelper.decryptBase64(this,cursor.getString(6))));
					b1.setCurrenttime(new Date(cursor.getLong(7)));
					ecpgCardParcelables.add(b1);
					cursor.moveToNext();
				}
			}
			cursor.close();
			if(ecpgCardParcelables.size() > 0) {
				final ModalBottomCardItemListDialogFragment modalBottomCardItemListDialogFragment = new ModalBottomCardItemListDialogFragment();
				Bundle bundle = new Bundle();
				bundle.putParcelableArrayList("ecpgCardParcelables", ecpgCardParcelables);
				modalBottomCardItemListDialogFragment.setArguments(bundle);
				// The bottom sheet receives the cards under ecpgCardParcelables and is shown with
				// the dialogPayAPI tag.
				modalBottomCardItemListDialogFragment.show(getSupportFragmentManager(), "dialogPayAPI");
			}else {
				//顯示AletDialog
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setIcon(R.drawable.creditcard);
				builder.setTitle(R.string.button_paint_info_main_buttonShowStoredCard);
				builder.setMessage("無任何已儲存信用卡。");
				builder.setPositiveButton("確定", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int arg1) {
						dialog.dismiss();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Runs after onCreate, which already read the same bundle. It repeats that restore and merges
	 * the saved IDs into the map. onSaveInstanceState stores userId as an empty string when there
	 * is no tag, so the trim calls below do not meet null for bundles it wrote.
	 */
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			queryRegParcelable = savedInstanceState.getParcelable("QueryRegParcelable");
			hospital = savedInstanceState.getString("hospital");
			action = savedInstanceState.getString("action");
			birthCal.set(savedInstanceState.getInt("birthCalY")
					, savedInstanceState.getInt("birthCalM")
					, savedInstanceState.getInt("birthCalD"));
			strYs = savedInstanceState.getStringArray("strYs");
			strDs = savedInstanceState.getStringArray("strDs");
			// IDs of seven or more characters are shown masked through MaskHelper, and shorter
			// ones plain.
			if(savedInstanceState.getString("userId") != null && savedInstanceState.getString("userId").trim().length() >= 7)
				idEditText.setText(savedInstanceState.getString("userId").trim().toUpperCase().substring(0, 3) +
						MaskHelper.mask(
								savedInstanceState.getString("userId").trim().toUpperCase().length() - 7, "●")
						+ savedInstanceState.getString("userId").trim().toUpperCase().substring(
								savedInstanceState.getString("userId").trim().toUpperCase().length() - 4)
				);
			else idEditText.setText(savedInstanceState.getString("userId").trim().toUpperCase());

			idEditText.setTag(savedInstanceState.getString("userId").trim().toUpperCase());
			if (autoCompleteMaps == null)
				autoCompleteMaps = new HashMap<String,String>();
			ArrayList<String> autoCompleteList = savedInstanceState.getStringArrayList("autoCompleteList");
				// Entries are split on the full-width comma. An entry without a birth part is
				// skipped.
				for(String values : autoCompleteList) {
					String[] tmps = values.split("，");
					if(tmps.length >= 2)
						autoCompleteMaps.put(tmps[0], tmps[1]);
				}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// A null drawer is looked up again and given the listener built in onCreate.
		if (navigationView==null) {
			navigationView = findViewById(R.id.nav_view);
			navigationView
			.setNavigationItemSelectedListener(navigationViewOnNavigationItemSelectedListener);
		}
		// Each hospital gets its own set of visible drawer items. Finance items show for quavivel,
		// tyvh, vhct and gandau, and expertise, share and surgery only for quavivel.
		if("quavivel".equalsIgnoreCase(hospital)) {
			navigationView.getMenu().findItem(R.id.nav_expertise).setVisible(true);
			navigationView.getMenu().findItem(R.id.nav_share).setVisible(true);
			navigationView.getMenu().findItem(R.id.financeInfo).setVisible(true);
			navigationView.getMenu().findItem(R.id.financePayList).setVisible(true);
			navigationView.getMenu().findItem(R.id.nav_surgery).setVisible(true);
			navigationView.getMenu().findItem(R.id.nav_nfc).setVisible(false);

			navigationView.getMenu().findItem(R.id.nav_media).setVisible(false);
			navigationView.getMenu().findItem(R.id.nav_webrtc).setVisible(false);
			navigationView.getMenu().findItem(R.id.switch_menu_drugalarm).setVisible(false);
		}else if("tyvh".equalsIgnoreCase(hospital)) {
			navigationView.getMenu().findItem(R.id.nav_expertise).setVisible(false);
			navigationView.getMenu().findItem(R.id.nav_share).setVisible(false);
			navigationView.getMenu().findItem(R.id.financeInfo).setVisible(true);
			navigationView.getMenu().findItem(R.id.financePayList).setVisible(true);
			navigationView.getMenu().findItem(R.id.nav_surgery).setVisible(false);

			navigationView.getMenu().findItem(R.id.nav_media).setVisible(false);
			navigationView.getMenu().findItem(R.id.nav_webrtc).setVisible(false);
			navigationView.getMenu().findItem(R.id.switch_menu_drugalarm).setVisible(false);
		}else if("vhct".equalsIgnoreCase(hospital)) {
			navigationView.getMenu().findItem(R.id.nav_expertise).setVisible(false);
			navigationView.getMenu().findItem(R.id.nav_share).setVisible(false);
			navigationView.getMenu().findItem(R.id.financeInfo).setVisible(true);
			navigationView.getMenu().findItem(R.id.financePayList).setVisible(true);
			navigationView.getMenu().findItem(R.id.nav_surgery).setVisible(false);
			navigationView.getMenu().findItem(R.id.nav_media).setVisible(false);
			navigationView.getMenu().findItem(R.id.nav_webrtc).setVisible(false);
			navigationView.getMenu().findItem(R.id.switch_menu_drugalarm).setVisible(false);
		}else if("gandau".equalsIgnoreCase(hospital)){
			navigationView.getMenu().findItem(R.id.nav_expertise).setVisible(false);
			navigationView.getMenu().findItem(R.id.nav_share).setVisible(false);
			navigationView.getMenu().findItem(R.id.financeInfo).setVisible(true);
			navigationView.getMenu().findItem(R.id.financePayList).setVisible(true);
			navigationView.getMenu().findItem(R.id.nav_surgery).setVisible(false);
			navigationView.getMenu().findItem(R.id.nav_media).setVisible(false);
			navigationView.getMenu().findItem(R.id.nav_webrtc).setVisible(false);
			navigationView.getMenu().findItem(R.id.switch_menu_drugalarm).setVisible(false);
		}else {
			navigationView.getMenu().findItem(R.id.nav_expertise).setVisible(false);
			navigationView.getMenu().findItem(R.id.nav_share).setVisible(false);
			navigationView.getMenu().findItem(R.id.financeInfo).setVisible(false);
			navigationView.getMenu().findItem(R.id.financePayList).setVisible(false);
			navigationView.getMenu().findItem(R.id.nav_surgery).setVisible(false);
			navigationView.getMenu().findItem(R.id.nav_media).setVisible(false);
			navigationView.getMenu().findItem(R.id.nav_webrtc).setVisible(false);
			navigationView.getMenu().findItem(R.id.switch_menu_drugalarm).setVisible(false);
		}
		// The drawer listener gets the current login, which a token exchange may have replaced
		// since onCreate.
		navigationViewOnNavigationItemSelectedListener
				.setOauthParcelable(oauthParcelable);
	}

	/**
	 * Saves mode, hospital, the birth date as year, zero-based month and day, the label arrays,
	 * the full ID from the tag, and the remembered IDs.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			savedInstanceState.putParcelable("QueryRegParcelable", queryRegParcelable);
			savedInstanceState.putString("hospital", hospital);
			savedInstanceState.putString("action", action);
			savedInstanceState.putInt("birthCalY", birthCal.get(Calendar.YEAR));
			savedInstanceState.putInt("birthCalM", birthCal.get(Calendar.MONTH));
			savedInstanceState.putInt("birthCalD", birthCal.get(Calendar.DAY_OF_MONTH));
			savedInstanceState.putStringArray("strYs", strYs);
			savedInstanceState.putStringArray("strDs", strDs);
			// The full upper-case ID is saved, or an empty string when there is no tag.
			savedInstanceState.putString("userId", idEditText!=null&&idEditText.getTag()!=null?idEditText.getTag().toString().toUpperCase():"");
			ArrayList<String> values = new ArrayList<String>();
			for (String key:autoCompleteMaps.keySet()) {
				// Each entry joins ID and birth date with the full-width comma ，, which the
				// restore code splits on.
				values.add(MessageFormat.join(key, "，").append(autoCompleteMaps.get(key)).toString());
			}
			savedInstanceState.putStringArrayList("autoCompleteList", values);
		}
	}
	

	/**
	 * Deletes a stored card by matching its encrypted card number. This works only if
	 * encryptBase64 gives the same text for the same number each time it is called.
	 */
	public void removeEcpgCard(EcpgCardParcelable selectviewdata) {
		if(db == null)
			db = dbHelper.getWritableDatabase();
		if(selectviewdata != null) {
			db.delete("ecpgCard", " cardNo = ?", new String[]{KeyHelper.encryptBase64(this, selectviewdata.getCardNo().getBytes())});
		}
	}
	public void setEcpgCard(EcpgCardParcelable selectviewdata) {
	}

	/**
	 * 顯示密碼訊息
	 */
	public void showPwdDialog(String pid) {
        // Asks the ispwd service whether pid has a password and waits on this thread for the
        // answer. A true answer opens a password dialog, and a false one clears isPwd and enables
        // OK. An empty or unreadable reply changes nothing, so isPwd stays as it was.
        System.out.println("StartA1："+new Date());
		try {
			// HttpTask runs on the shared thread pool, but get() waits for it. With only a URL
			// argument it sends a GET, and pid goes into the query string as given.
			String content = new HttpTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://m.hospital.example:6443/MobileWeb/ispwd?pid="+pid).get();
			if(content!=null&&content.length()>0) {
				JSONObject response = new JSONObject(content);
				if("true".equalsIgnoreCase(response.getString("RESULT"))) {
					isPwd = true;
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle("請輸入密碼");
					builder.setMessage("請輸入您設定的密碼：");
					// The password field fills the dialog, and its text is read when Confirm is
					// tapped.
					final EditText input = new EditText(this);

					input.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT));
					builder.setView(input);
					builder.setIcon(R.drawable.key);

					builder.setPositiveButton("確認",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									String content = null;
									try {
										// checkpwd receives pid and the typed password as form
										// fields through webExecutor.
										content = PatientInfoMainActivity.getWebExecutor(PatientInfoMainActivity.this).post("https://m.hospital.example:6443/MobileWeb/checkpwd", new String[] {"pid="+pid, "pwd="+input.getText().toString()});
									
										if(content!=null&&content.length()>0) {
											JSONObject response = new JSONObject(content);
											if("true".equalsIgnoreCase(response.getString("RESULT"))) {
												// A right password is kept in passwd, so later taps
												// skip the dialog, and OK is enabled.
												PatientInfoMainActivity.setPasswd(PatientInfoMainActivity.this, input.getText().toString());
												PatientInfoMainActivity.getButtonOK(PatientInfoMainActivity.this).setEnabled(true);
												Toast.makeText(PatientInfoMainActivity.this, "密碼正確！", Toast.LENGTH_SHORT).show();
											}else {
												// A wrong password clears passwd, disables OK and
												// opens a new dialog for the same pid.
												PatientInfoMainActivity.setPasswd(PatientInfoMainActivity.this, null);
												PatientInfoMainActivity.getButtonOK(PatientInfoMainActivity.this).setEnabled(false);
												showPwdDialog(pid);
											}
										}
										
									} catch (JSONException e) {
										e.printStackTrace();
									}
									
								}
							});
					// Forgot-password only shows an information dialog.
					builder.setNeutralButton("忘記密碼",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();

									LabelFormatUtils.applyTitleMessageIcon(
											new AlertDialog.Builder(
													PatientInfoMainActivity.this),
											"忘記密碼",
											"更改密碼請親洽本院櫃台辦理。感謝您！",
											android.R.drawable.ic_dialog_alert
											)
											.setPositiveButton(
													"確定",
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															dialog.cancel();
														}
													}).create().show();
								}
							});
					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							});
					builder.show();
				}else {
					// No password needed: later taps skip the prompt, and OK stays enabled.
					isPwd = false;
					buttonOK.setEnabled(true);
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}


        System.out.println("EndA1："+new Date());
	}

	/**
	 * Bill lookup from a scanned slip. It posts the chart number as hisid and the section code as
	 * sectid, and fills the finance screen's bundle as the ID-based findBillData does. The data,
	 * opddata, phybdata and owedata branches read gender without a null check, so a missing gender
	 * key throws JSONException, which is only printed.
	 */
	private void findBillData(String sectId, String hisNo) {
		try {
			String phoneNum = Settings.Secure.getString(getContentResolver(),
					Settings.Secure.ANDROID_ID);
			// Before Android 10 an empty Android ID falls back to the telephony device ID.
			if (Build.VERSION.SDK_INT < 29 && (phoneNum == null || phoneNum.length() <= 0)) {
				try {

					TelephonyManager phoneMgr = (TelephonyManager) this
							.getSystemService(Context.TELEPHONY_SERVICE);
					if (phoneMgr != null && phoneMgr.getDeviceId() != null
							&& phoneMgr.getDeviceId().length() > 0) {
						phoneNum = phoneMgr.getDeviceId();
					} else {
						phoneNum = Settings.Secure.getString(
								getContentResolver(), Settings.Secure.ANDROID_ID);
					}
				} catch (SecurityException ex) {
					// keep the Android ID read above
				}
			}
			String resultString = webExecutor
					.post("https://m.hospital.example:6443/MobileWeb/finance/findBilList3",
							new String[] {
									"phonetype=" + "Android",
									"hisid=" + hisNo,
									"sectid=" + sectId,
									(phoneNum != null && phoneNum.length() > 0 ? "phonenum="
											+ URLEncoder.encode(phoneNum,
													"UTF-8")
											: "") });

			// Empty, Error-prefixed and literal null replies get the same two dialogs as the
			// ID-based lookup, and both finish on OK.
			if (resultString == null || resultString.length() <= 0
					|| resultString.startsWith("Error")) {
				new AlertDialog.Builder(this)
						.setTitle(
								getResources()
										.getString(
												R.string.dialog_paint_info_main_bill_title3))
						.setMessage(
								getResources()
										.getString(
												R.string.dialog_paint_info_main_bill_message3))
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setPositiveButton(
								getResources()
										.getString(
												R.string.dialog_paint_info_main_bill_buttonOK),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										finish();
									}
								}).create().show();
			} else if ("null".equalsIgnoreCase(resultString.trim())) {
				new AlertDialog.Builder(this)
						.setTitle(
								getResources()
										.getString(
												R.string.dialog_paint_info_main_bill_title2))
						.setMessage(
								getResources()
										.getString(
												R.string.dialog_paint_info_main_bill_message2))
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setPositiveButton(
								getResources()
										.getString(
												R.string.dialog_paint_info_main_bill_buttonOK),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										finish();
									}
								}).create().show();
			} else {
				JSONObject resultObj = new JSONObject(resultString);
				// status 0 means bills. Any other value shows the server message.
				switch (resultObj.getInt("status")) {
				case 0:
					int bilType = 0;
					int amount = 0;
					String fiscid="";
					String gender="";
					String jsonString="";
					String[] sects = null;
					String[] sectNames = null;
					ArrayList<BilParcelable> outAccountInfoParcelables=new ArrayList<BilParcelable>();
					// Inpatient bill: one entry, with sects and sectNames sized one.
					if(!resultObj.isNull("data")){
						sects=new String[1];
						sectNames=new String[1];
						bilType = 2;//一般住院
						JSONObject bilObj = resultObj.getJSONObject("data");
						fiscid=bilObj.getString("fiscid");
						gender=bilObj.getString("gender");
						amount =bilObj.getInt("total_amount");
						jsonString=bilObj.toString();
						 sects[0]=bilObj.getString("case_no");
						 sectNames[0] = bilObj.getString("nursing_station");
                    BilParcelable addItem=new BilParcelable();
                    addItem.setPatientInfo(new VhctPatientInfoParcelable(bilObj.getString("his_no"), bilObj.getString("idNo")));
                    addItem.setComeClinicDateString(bilObj.getString("discharge_date"));
                    addItem.setBillRecNo(bilObj.getString("fiscid"));
                    addItem.setFiscid(bilObj.getString("fiscid"));
                    addItem.setCategory("");
                    addItem.setNeedToPayAmount(String.valueOf(amount));
					addItem.setClinicDescription(bilObj.getString("nursing_station"));
                    addItem.setClinicNo(bilObj.getString("case_no"));
			 JSONArray recptDetailArray = bilObj.getJSONArray("recpt_detail");
				for (int j = 0; j < recptDetailArray.length(); j++) {
					int dueAmount = (recptDetailArray
							.getJSONObject(j).getInt("amount"));
					addItem.getPayParcelables()
                        .add(new PayParcelable(recptDetailArray
                                .getJSONObject(j).getString("cname"),
                                recptDetailArray.getJSONObject(j)
                                        .getInt("amount"), fiscid));
				}
						outAccountInfoParcelables.add(addItem);
				

					}else if(!resultObj.isNull("opddata")){
						
						List<String> chkS=new ArrayList<String>();
						JSONArray jsonArray=resultObj.getJSONArray("opddata");
						 sects=new String[jsonArray.length()];
						String itemFiscid=""; 
						 sectNames=new String[jsonArray.length()];
							for(int p=0;p<jsonArray.length();p++){
								 itemFiscid=jsonArray.getJSONObject(p).getString("fiscid");
								 gender=jsonArray.getJSONObject(p).getString("gender");
								 BilParcelable addItemOPD=new BilParcelable();
					                addItemOPD.setPatientInfo(new VhctPatientInfoParcelable(jsonArray.getJSONObject(p).getString("his_no"), jsonArray.getJSONObject(p).getString("idNo")));
					                addItemOPD.setComeClinicDateString(jsonArray.getJSONObject(p).getString("discharge_date"));
					                // The outpatient bill number joins discharge date, section and
					                // chart number with @.
					                addItemOPD.setBillRecNo(jsonArray.getJSONObject(p).getString("discharge_date")+"@"+jsonArray.getJSONObject(p).getString("section")+"@"+jsonArray.getJSONObject(p).getString("his_no"));
					                addItemOPD.setFiscid(jsonArray.getJSONObject(p).getString("fiscid"));
					                addItemOPD.setCategory(jsonArray.getJSONObject(p).getString("category"));
					                addItemOPD.setNeedToPayAmount(String.valueOf(jsonArray.getJSONObject(p).getInt("total_amount")));
									addItemOPD.setClinicDescription(jsonArray.getJSONObject(p).getString("arsbName"));
					                addItemOPD.setClinicNo(jsonArray.getJSONObject(p).getString("section"));
					                // Only entries passing the chkS check add to the total and
					                // fill their sects slots. Skipped slots stay null.
					                if(!chkS.contains(jsonArray.getJSONObject(p).getString("discharge_date")+"_"+
					                		jsonArray.getJSONObject(p).getString("section")+"_"+jsonArray.getJSONObject(p).getString("his_no"))){
					                	chkS.add(jsonArray.getJSONObject(p).getString("his_no")+"_"+jsonArray.getJSONObject(p).getString("section"));
					                	sects[p]=jsonArray.getJSONObject(p).getString("section");
					                	 sectNames[p]=jsonArray.getJSONObject(p).getString("arsbName");
					                	amount+=jsonArray.getJSONObject(p).getInt("total_amount");
					                }
								 JSONArray recptDetailArray = jsonArray.getJSONObject(p).getJSONArray("recpt_detail");
									for (int j = 0; j < recptDetailArray.length(); j++) {
										int dueAmount = (recptDetailArray
												.getJSONObject(j).getInt("amount"));
										addItemOPD.getPayParcelables()
							            .add(new PayParcelable(recptDetailArray
							                    .getJSONObject(j).getString("cname"),
							                    recptDetailArray.getJSONObject(j)
							                            .getInt("amount"),itemFiscid));
									}
					                
					                outAccountInfoParcelables.add(addItemOPD);
							}
						bilType = 1;//門診
						// The fiscid sent on is the last entry's.
						fiscid=itemFiscid;
						jsonString=jsonArray.toString();
					}else if(!resultObj.isNull("phybdata")){
						List<String> chkS=new ArrayList<String>();
						JSONArray jsonArray=resultObj.getJSONArray("phybdata");
						 sects=new String[jsonArray.length()];
						String itemFiscid=""; 
						 sectNames=new String[jsonArray.length()];
							for(int p=0;p<jsonArray.length();p++){
								 itemFiscid=jsonArray.getJSONObject(p).getString("fiscid");
								 gender=jsonArray.getJSONObject(p).getString("gender");
								 BilParcelable addItemOPD=new BilParcelable();
					                addItemOPD.setPatientInfo(new VhctPatientInfoParcelable(jsonArray.getJSONObject(p).getString("his_no"), jsonArray.getJSONObject(p).getString("idNo")));
					                addItemOPD.setComeClinicDateString(jsonArray.getJSONObject(p).getString("discharge_date"));
					                // The health-check bill number joins pbilsn, case_no and
					                // his_no with underscores.
					                addItemOPD.setBillRecNo(jsonArray.getJSONObject(p).getString("pbilsn")+"_"+jsonArray.getJSONObject(p).getString("case_no")+"_"+jsonArray.getJSONObject(p).getString("his_no"));
					                addItemOPD.setFiscid(jsonArray.getJSONObject(p).getString("fiscid"));
					                addItemOPD.setCategory("");
					                addItemOPD.setNeedToPayAmount(String.valueOf(jsonArray.getJSONObject(p).getInt("total_amount")));
									addItemOPD.setClinicDescription(jsonArray.getJSONObject(p).getString("nursing_station")+"_"+jsonArray.getJSONObject(p).getString("bed")+"健檢");
					                addItemOPD.setClinicNo(jsonArray.getJSONObject(p).getString("case_no"));
					                if(!chkS.contains(jsonArray.getJSONObject(p).getString("discharge_date")+"_"+
					                		jsonArray.getJSONObject(p).getString("section")+"_"+jsonArray.getJSONObject(p).getString("his_no"))){
					                	chkS.add(jsonArray.getJSONObject(p).getString("his_no")+"_"+jsonArray.getJSONObject(p).getString("case_no"));
					                	sects[p]=jsonArray.getJSONObject(p).getString("case_no");
					                	 sectNames[p]=jsonArray.getJSONObject(p).getString("nursing_station");
					                	amount+=jsonArray.getJSONObject(p).getInt("total_amount");
					                }
								 JSONArray recptDetailArray = jsonArray.getJSONObject(p).getJSONArray("recpt_detail");
									for (int j = 0; j < recptDetailArray.length(); j++) {
										int dueAmount = (recptDetailArray
												.getJSONObject(j).getInt("amount"));
										addItemOPD.getPayParcelables()
							            .add(new PayParcelable(recptDetailArray
							                    .getJSONObject(j).getString("cname"),
							                    recptDetailArray.getJSONObject(j)
							                            .getInt("amount"),itemFiscid));
									}
					                
					                outAccountInfoParcelables.add(addItemOPD);
							}
						bilType = 3;//健檢
						fiscid=itemFiscid;
						jsonString=jsonArray.toString();
					}else if(!resultObj.isNull("owedata")){
						List<String> chkS=new ArrayList<String>();
						JSONArray jsonArray=resultObj.getJSONArray("owedata");
						 sects=new String[jsonArray.length()];
						String itemFiscid=""; 
						 sectNames=new String[jsonArray.length()];
							for(int p=0;p<jsonArray.length();p++){
								 itemFiscid=jsonArray.getJSONObject(p).getString("fiscid");
								 gender=jsonArray.getJSONObject(p).getString("gender");
								 BilParcelable addItemOPD=new BilParcelable();
					                addItemOPD.setPatientInfo(new VhctPatientInfoParcelable(jsonArray.getJSONObject(p).getString("his_no"), jsonArray.getJSONObject(p).getString("idNo")));
					                addItemOPD.setComeClinicDateString(jsonArray.getJSONObject(p).getString("discharge_date"));
					                // The arrears bill number is chart number and section joined
					                // by an underscore.
					                addItemOPD.setBillRecNo(jsonArray.getJSONObject(p).getString("his_no")+"_"+jsonArray.getJSONObject(p).getString("section"));
					                addItemOPD.setFiscid(jsonArray.getJSONObject(p).getString("fiscid"));
					                addItemOPD.setCategory("");
					                addItemOPD.setNeedToPayAmount(String.valueOf(jsonArray.getJSONObject(p).getInt("total_amount")));
									addItemOPD.setClinicDescription(jsonArray.getJSONObject(p).getString("arsbName"));
					                addItemOPD.setClinicNo(jsonArray.getJSONObject(p).getString("section"));
					                if(!chkS.contains(jsonArray.getJSONObject(p).getString("discharge_date")+"_"+
					                		jsonArray.getJSONObject(p).getString("section")+"_"+jsonArray.getJSONObject(p).getString("his_no"))){
					                	chkS.add(jsonArray.getJSONObject(p).getString("his_no")+"_"+jsonArray.getJSONObject(p).getString("section"));
					                	sects[p]=jsonArray.getJSONObject(p).getString("section");
					                	 sectNames[p]=jsonArray.getJSONObject(p).getString("section");//科別
					                	amount+=jsonArray.getJSONObject(p).getInt("total_amount");
					                }
								 JSONArray recptDetailArray = jsonArray.getJSONObject(p).getJSONArray("recpt_detail");
									for (int j = 0; j < recptDetailArray.length(); j++) {
										int dueAmount = (recptDetailArray
												.getJSONObject(j).getInt("amount"));
										addItemOPD.getPayParcelables()
							            .add(new PayParcelable(recptDetailArray
							                    .getJSONObject(j).getString("cname"),
							                    recptDetailArray.getJSONObject(j)
							                            .getInt("amount"),itemFiscid));
									}
					                
					                outAccountInfoParcelables.add(addItemOPD);
							}
						bilType = 4;
						fiscid=itemFiscid;
						jsonString=jsonArray.toString();
					}else if(!resultObj.isNull("prebill")){
						List<String> chkS=new ArrayList<String>();
						JSONArray jsonArray=resultObj.getJSONArray("prebill");
						 sects=new String[jsonArray.length()];
						String itemFiscid=""; 
						 sectNames=new String[jsonArray.length()];
							for(int p=0;p<jsonArray.length();p++){
								 itemFiscid=jsonArray.getJSONObject(p).getString("fiscid");
								 gender=jsonArray.getJSONObject(p).isNull("gender")?"":jsonArray.getJSONObject(p).getString("gender");
								 BilParcelable addItemOPD=new BilParcelable();
					                addItemOPD.setPatientInfo(new VhctPatientInfoParcelable(jsonArray.getJSONObject(p).getString("his_no"), jsonArray.getJSONObject(p).getString("idNo")));
					                addItemOPD.setComeClinicDateString(jsonArray.getJSONObject(p).getString("discharge_date"));
					                addItemOPD.setBillRecNo(jsonArray.getJSONObject(p).getString("orderid"));//帳單號
					                addItemOPD.setFiscid(jsonArray.getJSONObject(p).getString("fiscid"));
					                addItemOPD.setCategory("");
					                addItemOPD.setNeedToPayAmount(String.valueOf(jsonArray.getJSONObject(p).getInt("total_amount")));
									addItemOPD.setClinicDescription(jsonArray.getJSONObject(p).getString("nursing_station")+"_"+jsonArray.getJSONObject(p).getString("bed")+"預繳");
					                addItemOPD.setClinicNo(jsonArray.getJSONObject(p).getString("case_no"));
					                // Prepaid entries count once per orderid, as in the ID-based
					                // lookup: repeats add neither to the total nor to sects.
					                if(!chkS.contains(jsonArray.getJSONObject(p).getString("orderid"))){
					                	chkS.add(jsonArray.getJSONObject(p).getString("orderid"));
					                	sects[p]=jsonArray.getJSONObject(p).getString("case_no");
					                	 sectNames[p]=jsonArray.getJSONObject(p).getString("nursing_station");
					                	amount+=jsonArray.getJSONObject(p).getInt("total_amount");
					                }
								 JSONArray recptDetailArray = jsonArray.getJSONObject(p).getJSONArray("recpt_detail");
									for (int j = 0; j < recptDetailArray.length(); j++) {
										int dueAmount = (recptDetailArray
												.getJSONObject(j).getInt("amount"));
										addItemOPD.getPayParcelables()
							            .add(new PayParcelable(recptDetailArray
							                    .getJSONObject(j).getString("cname"),
							                    recptDetailArray.getJSONObject(j)
							                            .getInt("amount"),itemFiscid));
									}
					                
					                outAccountInfoParcelables.add(addItemOPD);
							}
						bilType = 5;//預繳
						fiscid=itemFiscid;
						jsonString=jsonArray.toString();
					}else if(!resultObj.isNull("uagedata")){
						List<String> chkS=new ArrayList<String>();
						JSONArray jsonArray=resultObj.getJSONArray("uagedata");
						 sects=new String[jsonArray.length()];
						String itemFiscid=""; 
						 sectNames=new String[jsonArray.length()];
							for(int p=0;p<jsonArray.length();p++){
								 itemFiscid=jsonArray.getJSONObject(p).getString("fiscid");
								 gender=jsonArray.getJSONObject(p).isNull("gender")?"":jsonArray.getJSONObject(p).getString("gender");
								 BilParcelable addItemOPD=new BilParcelable();
					                addItemOPD.setPatientInfo(new VhctPatientInfoParcelable(jsonArray.getJSONObject(p).getString("his_no"), jsonArray.getJSONObject(p).getString("idNo")));
					                addItemOPD.setComeClinicDateString(jsonArray.getJSONObject(p).getString("discharge_date"));
					                addItemOPD.setBillRecNo(jsonArray.getJSONObject(p).getString("orderid"));//帳單號
					                addItemOPD.setFiscid(jsonArray.getJSONObject(p).getString("fiscid"));
					                addItemOPD.setCategory("");
					                addItemOPD.setNeedToPayAmount(String.valueOf(jsonArray.getJSONObject(p).getInt("total_amount")));
									addItemOPD.setClinicDescription(jsonArray.getJSONObject(p).getString("his_no")+"_"+jsonArray.getJSONObject(p).getString("discharge_date")+"遊藝居日間照顧中心");
					                addItemOPD.setClinicNo(jsonArray.getJSONObject(p).getString("case_no"));
					                if(!chkS.contains(jsonArray.getJSONObject(p).getString("orderid"))){
					                	chkS.add(jsonArray.getJSONObject(p).getString("orderid"));
					                	// For this type sects takes chgYM and sectNames takes
					                	// section.
					                	sects[p]=jsonArray.getJSONObject(p).getString("chgYM");
					                	 sectNames[p]=jsonArray.getJSONObject(p).getString("section");//科別
					                	amount+=jsonArray.getJSONObject(p).getInt("total_amount");
					                }
								 JSONArray recptDetailArray = jsonArray.getJSONObject(p).getJSONArray("recpt_detail");
									for (int j = 0; j < recptDetailArray.length(); j++) {
										int dueAmount = (recptDetailArray
												.getJSONObject(j).getInt("amount"));
										addItemOPD.getPayParcelables()
							            .add(new PayParcelable(recptDetailArray
							                    .getJSONObject(j).getString("cname"),
							                    recptDetailArray.getJSONObject(j)
							                            .getInt("amount"),itemFiscid));
									}
					                
					                outAccountInfoParcelables.add(addItemOPD);
							}
						bilType = 7;//遊藝居
						fiscid=itemFiscid;
						jsonString=jsonArray.toString();
					}
					Intent intent = new Intent(this,
							FinanceMainActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("hospital", hospital);
					// hisNo is the chart number read from the scanned slip.
					bundle.putString("hisNo", hisNo);
					// the slip names no ID: the bills carry their patient's, which the bills screen shows and pays with
					bundle.putString("idNo", outAccountInfoParcelables.isEmpty() ? null : outAccountInfoParcelables.get(0).getPatientInfo().getPersonID());
					bundle.putString("action", "bill");
	                bundle.putString("fiscid", fiscid);
	                bundle.putString("gender", gender);
					bundle.putInt("amount", amount);
					bundle.putInt("bilType", bilType);
					bundle.putString("hospital", hospital);
					bundle.putParcelable("oauthParcelable",
							oauthParcelable);
					bundle.putString("json", jsonString);
					// Section extras are sent only when one of the six keys supplied bills.
					if(sects!=null){
					bundle.putString("section",TextUtils.join("、",sects));
					bundle.putStringArray("sects", sects);//項目代碼
					bundle.putStringArray("sectNames", sectNames);//項目名稱
					}
					bundle.putParcelableArrayList("outAccountInfoParcelables", outAccountInfoParcelables);
					
					intent.putExtras(bundle);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
					finish();
					break;
				default:
					String message = resultObj.getString("message");
					// A known Chinese no-payment message is replaced with English text for other
					// languages.
					if(!"zh".equalsIgnoreCase(locale.getLanguage()) && "無門診或住院繳費金額。".equalsIgnoreCase(message)){
						message="There is no any payment.";
					}
					new AlertDialog.Builder(this)
							.setTitle(
									getResources()
											.getString(
													R.string.dialog_paint_info_main_bill_title1))
							.setMessage(message)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setPositiveButton(
									getResources()
											.getString(
													R.string.dialog_paint_info_main_bill_buttonOK),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											finish();
										}
									}).create().show();
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * AsyncTask that makes one HTTP call with OkHttp and returns the body text. The first argument
	 * is the URL. Further arguments are name and value pairs sent as a form POST, so their count
	 * must be even.
	 */
	public class HttpTask extends AsyncTask<String, Integer, String>
	{
		/**
		 * Created on first use and reused for later calls on the same task object.
		 */
		private OkHttpClient.Builder okhttp3Builder = null;

		public static boolean verifyAnyHostname(String hostname, SSLSession unused) {
			return checkHostname(hostname, unused);
		}

		private static boolean checkHostname(String hostname, SSLSession unused) {
			return true;
		}

		@Override
		public void onPreExecute() 
		{
			super.onPreExecute();

		}

		@Override
		public String doInBackground(String... objects) 
		{
			//혹시 최초에 설정 안했다면 설정해준다
			if (okhttp3Builder == null)
				okhttp3Builder = new OkHttpClient.Builder();

			// Both the read and connect timeouts are 3 seconds.
			okhttp3Builder.readTimeout(3, TimeUnit.SECONDS);
			okhttp3Builder.connectTimeout(3, TimeUnit.SECONDS);

	        // Built but not applied to the client builder
	        ArrayList<ConnectionSpec> specs = CollectionUtils.toArrayList(
                    new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                            .tlsVersions(TlsVersion.TLS_1_2, TlsVersion.TLS_1_1).build());
            // The spec list holds a TLS 1.2 and 1.1 spec, the compatible spec and cleartext.
            specs.add(ConnectionSpec.COMPATIBLE_TLS);
            specs.add(ConnectionSpec.CLEARTEXT);

            try {
                // TLS uses a trust manager that forwards every check to the platform's default
                // X509 trust manager.
                SSLContext sslContext = SSLContext.getInstance("TLS");
    			// Create a trust manager that validates certificate chains against the platform trust store
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init((KeyStore) null);
                final X509TrustManager platformTrust = (X509TrustManager) tmf.getTrustManagers()[0];
	            final X509TrustManager fmTrust = new X509TrustManager() {
                    @Override
                    public void checkClientTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
                        platformTrust.checkClientTrusted(chain, authType);
                    }

                    @Override
                    public void checkServerTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
                        platformTrust.checkServerTrusted(chain, authType);
                    }

                    @Override
                    public X509Certificate[] getAcceptedIssuers() {
                        return platformTrust.getAcceptedIssuers();
                    }
                };
    			final TrustManager[] certs = new TrustManager[]{fmTrust};
                sslContext.init(null, certs, null);
                SSLSocketFactory socketFactory = sslContext.getSocketFactory();
			    okhttp3Builder.sslSocketFactory(socketFactory, fmTrust);

			    // Hostnames are checked with the default HttpsURLConnection verifier.
			    okhttp3Builder.hostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
            } catch (NoSuchAlgorithmException unused) {
            } catch (KeyManagementException unused) {
            } catch (KeyStoreException unused) {
            }

			// A new client is built on each call from the shared builder.
			OkHttpClient theClient = okhttp3Builder.build();

			String url = objects[0];

			Request.Builder reqBuilder = new Request.Builder().url(url);

			// Pairs follow the URL: arguments url, a, 1, b, 2 post a=1 and b=2. An odd number of
			// pair arguments throws ArrayIndexOutOfBoundsException.
			if (objects.length > 1) { // POST if more parameters are passed in
				FormBody.Builder formBuilder = new FormBody.Builder();
				for (int i = 1; i < objects.length; i+=2) {
					formBuilder.add(objects[i], objects[i+1]);
				}

				RequestBody requestBody = formBuilder.build();
				reqBuilder.post(requestBody);
			}

			okhttp3.Request request = reqBuilder.build();
			okhttp3.Response response;

			String retMsg = null;

			try {
				response = theClient.newCall(request).execute();

				// Codes below 400 return the body text. Any other code or an IOException returns
				// null.
				if (response.code() < 400) {
					retMsg = response.body().string();
				}
			}
			catch (IOException e) {
			}

			return retMsg;
		}

		@Override
		public void onProgressUpdate(Integer ... progress) {
			super.onProgressUpdate(progress);
	    }

		/**
		 * The result is only read through get() by the caller, so nothing is done here.
		 */
		@Override
		public void onPostExecute(String result) {
		}
	}
}
