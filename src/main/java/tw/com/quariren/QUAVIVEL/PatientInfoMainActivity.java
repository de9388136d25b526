package tw.com.quariren.QUAVIVEL;

import android.accounts.AccountManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;
import com.google.android.material.navigation.NavigationView;

import gov.quavivel.util.KeyHelper;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;

import tw.com.quariren.QUAVIVEL.dao.DBHelper;
import tw.com.quariren.QUAVIVEL.oauth.OAuthParcelable;
import tw.com.quariren.QUAVIVEL.om.EcpgCardParcelable;
import tw.com.quariren.QUAVIVEL.om.QueryRegParcelable;
import tw.com.quariren.QUAVIVEL.rx.service.VghRegisterService;
import tw.com.quariren.QUAVIVEL.rx.service.WebAsyncExecutor;
import unnamed.AuthState;
import unnamed.AuthorizationService;
import unnamed.BaseActivity;
import unnamed.ActivityResultLauncher;

public class PatientInfoMainActivity extends BaseActivity {
    
    private WebAsyncExecutor webExecutor;
    private Handler handler;
    private ActivityResultLauncher activityResultLauncher08;
    private ActivityResultLauncher activityResultLauncher11;
    private ActivityResultLauncher activityResultLauncher00;
    private ArrayList<EcpgCardParcelable> ecpgCardParcelables;
    private String action;
    private QueryRegParcelable queryRegParcelable;
    private NavigationView navigationView;
    private MainNavigationViewOnNavigationItemSelectedListener navigationViewOnNavigationItemSelectedListener;
    private CheckBox checkboxPatientId;
    private String hospital;
    private String passwd;
    private Button buttonOK;
    private AutoCompleteTextView idEditText;
    private HashMap<String, String> autoCompleteMaps = new HashMap<>();
    private AccountManager accountManager;
    private AuthorizationService authService;
    private AuthState authState;
    private ActivityResultLauncher activityResultLauncherAppAuth;
    private OAuthParcelable oauthParcelable;
    private VghRegisterService mVghRegisterService;
    private TextView txtHeadLogin;
    private ExecutorService executor;
    private boolean isPwd = true;
    private boolean isPwdVisible = false;
    private SQLiteDatabase db;
    private DBHelper dbHelper;
    private static final String[] strMs = {"1月", "2月", "3月", "4月", "5月", "6月", "7月", "8月", "9月", "10月", "11月", "12月"};
    private static final String[] strEMs = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
    private Locale locale = null;
    private Calendar birthCal;
    private String[] strYs;
    private String[] strDs;
    private Spinner chineseViewY;
    private Spinner chineseViewM;
    private Spinner chineseViewD;
    private AsyncTask<String, Integer, String> progressDialogTask;
    
    private void autoFilledBirthDate(String pid) {
        // Stored birth dates use this pattern and are read in GMT+8, so the fields taken from
        // birthCal are the Taiwan calendar day whatever the device time zone is.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        try {
            // Only ids already in the autocomplete map are filled; an unknown id leaves the
            // spinners unchanged.
            if (!autoCompleteMaps.isEmpty() && autoCompleteMaps.get(pid) != null) {
                birthCal.setTime(dateFormat.parse(autoCompleteMaps.get(pid)));
                // The year spinner ends with the current year
                chineseViewY.setSelection(chineseViewY.getCount() - 1 - (Calendar.getInstance(TimeZone.getTimeZone("GMT+8")).get(Calendar.YEAR) - birthCal.get(Calendar.YEAR)));
                // Calendar.MONTH is zero-based, matching the twelve month entries directly.
                chineseViewM.setSelection(birthCal.get(Calendar.MONTH));
                // The day list is only regrown, never shrunk, so a 31-day list stays in place for
                // a 30-day month. The adapter below is rebuilt from strDs either way, so strDs
                // must already hold a day list before this method runs.
                if (birthCal.getActualMaximum(Calendar.DAY_OF_MONTH) > chineseViewD.getAdapter().getCount()) {
                    strDs = new String[birthCal.getActualMaximum(Calendar.DAY_OF_MONTH)];
                    // Chinese locales show days with the 日 suffix, others show bare numbers,
                    // matching the labels in strMs and strEMs.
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
                // DAY_OF_MONTH is one-based while spinner positions start at zero.
                chineseViewD.setSelection(birthCal.get(Calendar.DAY_OF_MONTH) - 1);
            }
        } catch (ParseException e) {
            // An unparseable stored date is logged and the spinners keep their earlier selection.
            e.printStackTrace();
        }
    }
    
    /**
     * Fills the birth date spinners from the local reguser table instead of the in-memory
     * autocomplete map.
     */
    private void autoFilledBirthDateA(String pid) {
        // The helper and database are opened lazily and kept in fields for later calls.
        if (dbHelper == null)
            dbHelper = DBHelper.getInstance(this);
        if (db == null)
            db = dbHelper.getReadableDatabase();
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        // userId is stored encrypted, so the upper-cased id is encrypted the same way before
        // matching. When pid is null the id comes from the text field's tag, which must then be
        // set.
        Cursor cursor = db
                .rawQuery(
                        "select   _ID, userId, userBirth, currenttime, note   from   reguser "
                                + "  WHERE userId = ?  ",
                        new String[]{KeyHelper.encryptBase64(this, (pid == null ?
                                idEditText.getTag().toString() :
                                pid).toUpperCase().getBytes())});
        int cursorCounter = cursor.getCount();
        if (cursorCounter != 0) {
            cursor.moveToFirst();
            // Every matching row is applied in turn, so with duplicate rows the last one with a
            // parseable date decides the spinners.
            for (int i = 0; i < cursorCounter; i++) {
                try {
                    // Rows with no stored birth date are skipped, leaving the spinners as they
                    // were.
                    if (cursor.getString(2) != null) {
                        birthCal.setTime(dateFormat.parse(new String(KeyHelper.decryptBase64(this, cursor.getString(2)), StandardCharsets.UTF_8)));
                        // The year spinner's last entry is the current year, so the index counts
                        // back from the end. Born 1990 with current year 2024 and 120 entries
                        // gives 119 - 34 = 85; a birth year older than the spinner's range yields
                        // a negative index.
                        chineseViewY.setSelection(chineseViewY.getCount() - 1 - (Calendar.getInstance(TimeZone.getTimeZone("GMT+8")).get(Calendar.YEAR) - birthCal.get(Calendar.YEAR)));
                        chineseViewM.setSelection(birthCal.get(Calendar.MONTH));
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
                cursor.moveToNext();
            }
        }
        // The cursor is closed on every path that reaches here; an exception other than
        // ParseException leaves it open.
        cursor.close();
    }
    
}
