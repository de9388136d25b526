/*
 * Collects a patient's ID, name, birth date, address, phone numbers and several yes/no answers on
 * a screen that blocks screenshots, and returns them to the calling screen in a
 * QueryRegParcelable. onCreate wires everything together: three spinners edit one shared GMT+8
 * calendar, birthCal, and the ID field looks up a stored birth date in the reguser table when
 * editing ends. The OK button checks the phone numbers, saves, updates or deletes the encrypted
 * ID/birth-date row according to a checkbox, fills the parcel, sets the result and finishes. The
 * hospital value comes from saved state, the intent or a stored parameter. It decides which drawer
 * items onResume shows and is passed on by every drawer navigation.
 */
package tw.com.quariren.QUAVIVEL;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import gov.quavivel.util.KeyHelper;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import tw.com.quariren.QUAVIVEL.banner.RegNoteMsg;
import tw.com.quariren.QUAVIVEL.dao.DBHelper;
import tw.com.quariren.QUAVIVEL.om.QueryRegParcelable;

import unnamed.ContentValuesUtil;
import unnamed.LabelFormatUtils;
import unnamed.SqlClauseUtil;
import unnamed.StringBuilderUtil;

/**
 * Registers itself as the drawer's listener, so every drawer item tap arrives in
 * onNavigationItemSelected.
 */
public class PatientInfoMaioActivity extends AppCompatActivity implements
        NavigationView.OnNavigationItemSelectedListener {
  private NavigationView navigationView = null;

  /**
   * The result being built. It comes from saved state, else from the launching intent, else it is
   * created empty. The OK button fills or clears it and puts it in the result intent.
   */
  private QueryRegParcelable queryRegParcelable = null;
  private DBHelper dbHelper = null;
  /**
   * Opened writable in onCreate. The listeners reopen it only if it has been set to null, as
   * onDestroy does.
   */
  private SQLiteDatabase db = null;
  /**
   * Assigned near the end of onCreate, after the OK listener is registered. The listener only
   * reads it on a click, and a click can only come after onCreate has set it.
   */
  private CheckBox checkboxPatientId = null;
  /**
   * The hospital key. It is passed in every navigation bundle and compared case-insensitively in
   * onResume and onNavigationItemSelected.
   */
  private String hospital = null;
  /**
   * Holds 110 year labels, oldest first. Index i stands for the year (current year - 109 + i), so
   * the last index is the current year, and the spinner listeners turn a position back into a year
   * with the same formula.
   */
  private String[] strYs = null;
  /**
   * Chinese month labels, indexed like Calendar.MONTH, so position 0 is January and the spinner
   * position can be passed straight to Calendar.MONTH.
   */
  private static final String[] strMs = {"1月", "2月", "3月", "4月", "5月",
                                         "6月", "7月", "8月", "9月", "10月", "11月", "12月"};
  /**
   * English month labels with the same 0-based indexing as strMs. Only one of the two arrays is
   * shown, chosen by the locale's language.
   */
  private static final String[] strEMs = {"Jan", "Feb", "Mar", "Apr", "May",
                                          "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
  /**
   * Holds one label per day of the selected month. It is rebuilt whenever the year or the month
   * changes, so its length always equals that month's actual maximum, for example 29 for February
   * 2024.
   */
  private String[] strDs = null;

  /**
   * The one birth date shared by the three spinners, the ID lookups, the OK handler and state
   * saving. It uses GMT+8 so that dates formatted and parsed with GMT+8 keep the same calendar
   * day.
   */
  private Calendar birthCal = null;
  private Locale locale = null;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // FLAG_SECURE keeps the window out of screenshots and recent-app previews while patient data
    // is on screen. onDestroy clears it.
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                         WindowManager.LayoutParams.FLAG_SECURE);
    setContentView(R.layout.activity_patient_info_maio);
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

    // 現在時間的calendar
    Calendar nowCal = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
    // 出生日期的calendar
    birthCal = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));

    // Only year, month (0-based, as saved) and day are restored, so the time of day stays that of
    // the current moment.
    if (savedInstanceState != null) {
      birthCal.set(savedInstanceState.getInt("birthCalY"),
                   savedInstanceState.getInt("birthCalM"),
                   savedInstanceState.getInt("birthCalD"));
      strYs = savedInstanceState.getStringArray("strYs");
      strDs = savedInstanceState.getStringArray("strDs");
    }

    if (dbHelper == null) {
      dbHelper = DBHelper.getInstance(this);
    }
    // The writable handle is used both for the parameter insert below and for reguser writes in
    // the OK handler.
    db = dbHelper.getWritableDatabase();

    if (savedInstanceState != null) {
      queryRegParcelable = savedInstanceState.getParcelable("QueryRegParcelable");
    }
    // The intent's parcel is read only when there is no saved one. Its birth date overrides
    // birthCal only when it is nonzero, so 0 means "no date" and the current date is kept.
    if (queryRegParcelable == null) {
      queryRegParcelable = getIntent().getParcelableExtra("QueryRegParcelable");
      if (queryRegParcelable == null) {
        queryRegParcelable = new QueryRegParcelable();
      }
      if (queryRegParcelable.getBirthDate() != 0) {
        birthCal.setTime(new Date(queryRegParcelable.getBirthDate()));
      }
    }

    // A restored hospital value wins over the intent. Otherwise the launching intent's extras must
    // contain "hospital", because its toString is called directly.
    if (savedInstanceState != null) {
      hospital = savedInstanceState.getString("hospital");
    } else {
      hospital = getIntent().getExtras().get("hospital").toString();
    }

    // 取得配置的參數
    if (hospital == null) {
      // Reads the stored "hospital" parameter. Only the first matching row is used, because the
      // loop breaks after one pass.
      Cursor cursor = db.rawQuery("select paramName, paramValue FROM queryprocessParam WHERE paramName  = ?  ",
          new String[] {"hospital"});
      int num = cursor.getCount();
      if (num != 0) {
        cursor.moveToFirst();
        for (int i=0; i<num; i++) {
          hospital = cursor.getString(1);
          break;
        }
      } else {
        // With no stored parameter, "quavivel" is used and also written to queryprocessParam, so
        // later launches find it through the query above.
        hospital = "quavivel";
        ContentValues contentValues = ContentValuesUtil.singleValue("paramName", "hospital");
        contentValues.put("paramValue", hospital);
        db.insert("queryprocessParam", null, contentValues);
      }
      cursor.close();
    }

    // The first locale of the current configuration decides the Chinese or English labels for
    // years, months and days.
    locale = getResources().getConfiguration().getLocales().get(0);
    final Spinner chineseViewY = (Spinner) findViewById(R.id.chineseViewY);
    final Spinner chineseViewM = (Spinner) findViewById(R.id.chineseViewM);
    final Spinner chineseViewD = (Spinner) findViewById(R.id.chineseViewD);
    // The year labels are built only when saved state did not restore them, so a recreated screen
    // keeps the labels it was saved with.
    if (strYs == null) {
      strYs = new String[110];
      for (int i=strYs.length -1; i>=0; i--) {
        // For Traditional Chinese Taiwan locale tags the labels are Republic of China (民國) era
        // years; for any other locale they are plain Gregorian years.
        if ("zh-Hant-TW".equalsIgnoreCase(locale.toLanguageTag()) ||
            "zh_TW_#Hant".equalsIgnoreCase(locale.toString()) ||
            "zh-TW".equalsIgnoreCase(locale.toLanguageTag()) ||
            "zh_TW".equalsIgnoreCase(locale.toLanguageTag()) ||
            "zh-TW".equalsIgnoreCase(locale.toLanguageTag()) ||
            "zh_TW".equalsIgnoreCase(locale.toLanguageTag())) {
          // The ROC year at index i is current year - 1910 - 110 + i. For example, with 2024 as
          // the current year, index 109 gives 113, which is 2024 - 1911.
          int tmpYear = nowCal.get(Calendar.YEAR) - 1910;
          if (tmpYear - strYs.length + i <= 0) {
            // Years at or before ROC year 0 are labelled as years before ROC year 1 using
            // abs(value - 1). For example, 1911 gives 0, so its label is "民國前1年", and 1910 gives
            // "民國前2年".
            strYs[i] = "民國前" + Math.abs(nowCal.get(Calendar.YEAR) - 1910 - strYs.length + i - 1) + "年";
          } else {
            strYs[i] = "民國" + (nowCal.get(Calendar.YEAR) - 1910 - strYs.length + i) + "年";
          }
        } else {
          // Gregorian label for index i. For example, with 2024 as the current year, index 109 is
          // "2024" and index 0 is "1915".
          strYs[i] = String.valueOf(nowCal.get(Calendar.YEAR) + 1 - strYs.length + i);
        }
      }
    }

    // The year spinner gets its adapter and listener together. Its listener rebuilds the day list,
    // because a year change can move February between 28 and 29 days.
    if (chineseViewY.getOnItemSelectedListener() == null) {
      chineseViewY.setAdapter(new ArrayAdapter<String>(PatientInfoMaioActivity.this,
          R.layout.spinner_item, strYs));
      chineseViewY.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
          // Turns the position back into a year: current year - 110 + 1 + position, the inverse of
          // how strYs was built.
          birthCal.set(Calendar.YEAR, nowCal.get(Calendar.YEAR) - strYs.length + 1
              + position);

          birthCal.set(Calendar.MONTH, chineseViewM.getSelectedItemPosition());

          // The calendar is lenient, so a day past the month's end rolls into the next month and
          // get(MONTH) comes out larger than the selected month. Example: Feb 29 2024 moved to
          // year 2023 computes as Mar 1. The month is then re-set with day 28 so it cannot roll
          // again, and the day is clamped to the month's last day, Feb 28.
          if (birthCal.get(Calendar.MONTH) > chineseViewM.getSelectedItemPosition()) {
            birthCal.set(Calendar.DATE, 28);
            birthCal.set(Calendar.MONTH, chineseViewM.getSelectedItemPosition());
            birthCal.set(Calendar.DATE, birthCal.getActualMaximum(Calendar.DATE));
          } else {
            // With no overflow, the day comes from the day spinner, whose position is the day
            // number minus 1.
            birthCal.set(Calendar.DATE, chineseViewD.getSelectedItemPosition() + 1);
          }

          // Rebuilds the day labels to match the month now in birthCal. Chinese locales get a "日"
          // suffix, others plain numbers.
          strDs = new String[birthCal.getActualMaximum(Calendar.DATE)];
          if ("zh".equalsIgnoreCase(locale.getLanguage())) {
            for (int i = 0; i < strDs.length; i++) {
              strDs[i] = (i+1) + "日";
            }
          } else {
            for (int i = 0; i < strDs.length; i++) {
              strDs[i] = String.valueOf(i+1);
            }
          }
          // Replacing the adapter resets the day spinner, so the next line selects birthCal's day
          // again to keep the spinner and the calendar in step.
          chineseViewD.setAdapter(new ArrayAdapter<String>(PatientInfoMaioActivity.this,
              R.layout.spinner_item, strDs));
          chineseViewD.setSelection(birthCal.get(Calendar.DATE) -1);
        }
        @Override public void onNothingSelected(AdapterView<?> parent) {
        }
      });
    }

    // Unlike the year and day spinners, the month adapter is set on every onCreate, whether or not
    // a listener exists.
    chineseViewM.setAdapter(new ArrayAdapter<String>(PatientInfoMaioActivity.this,
        R.layout.spinner_item, "zh".equalsIgnoreCase(locale.getLanguage())?strMs:strEMs));
    if (chineseViewM.getOnItemSelectedListener() == null) {
      chineseViewM.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
          // getCount() of the year spinner equals strYs.length, because its adapter holds strYs.
          // The formula is therefore the same position-to-year mapping as in the year listener.
          birthCal.set(Calendar.YEAR, nowCal.get(Calendar.YEAR) - chineseViewY.getCount() + 1
              + chineseViewY.getSelectedItemPosition());
          birthCal.set(Calendar.MONTH, position);

          // Same overflow clamp as in the year listener. Example: day 31 with April chosen
          // computes as May 1, so the day is clamped to April 30.
          if (birthCal.get(Calendar.MONTH) > position) {
            birthCal.set(Calendar.DATE, 28);
            birthCal.set(Calendar.MONTH, position);
            birthCal.set(Calendar.DATE, birthCal.getActualMaximum(Calendar.DATE));
          } else {
            birthCal.set(Calendar.DATE, chineseViewD.getSelectedItemPosition() + 1);
          }

          strDs = new String[birthCal.getActualMaximum(Calendar.DATE)];
          if ("zh".equalsIgnoreCase(locale.getLanguage())) {
            for (int i=0; i<strDs.length; i++) {
              strDs[i] = (i+1) + "日";
            }
          } else {
            for (int i=0; i<strDs.length; i++) {
              strDs[i] = String.valueOf(i+1);
            }
          }
          chineseViewD.setAdapter(new ArrayAdapter<String>(PatientInfoMaioActivity.this,
              R.layout.spinner_item, strDs));
          chineseViewD.setSelection(birthCal.get(Calendar.DATE) -1);
        }
        @Override public void onNothingSelected(AdapterView<?> adapterView) {
        }
      });
    }

    // When strDs was not restored, it is sized from birthCal's current month, which at this point
    // is the saved, intent or current date.
    if (strDs == null) {
      strDs = new String[birthCal.getActualMaximum(Calendar.DATE)];
      if ("zh".equalsIgnoreCase(locale.getLanguage())) {
        for (int i=0; i< strDs.length; i++) {
          strDs[i] = (i+1) + "日";
        }
      } else {
        for (int i=0; i< strDs.length; i++) {
          strDs[i] = String.valueOf(i+1);
        }
      }
    }
    if (chineseViewD.getOnItemSelectedListener() == null) {
      chineseViewD.setAdapter(new ArrayAdapter<String>(PatientInfoMaioActivity.this,
          R.layout.spinner_item, strDs));
      chineseViewD.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        @Override public void onItemSelected(AdapterView<?> parent, View view,
                                             int position, long id) {
          // The day spinner's list always matches the month's length, so setting all three fields
          // here cannot roll over and needs no clamp.
          birthCal.set(Calendar.YEAR, nowCal.get(Calendar.YEAR) - chineseViewY.getCount() + 1
              + chineseViewY.getSelectedItemPosition());
          birthCal.set(Calendar.MONTH, chineseViewM.getSelectedItemPosition());
          birthCal.set(Calendar.DATE, position + 1);
        }

        @Override public void onNothingSelected(AdapterView<?> adapterView) {
        }
      });
    }
    // Maps birthCal's year to a spinner position as 109 - (current year - birth year). Example:
    // current 2024 and birth 1980 gives 109 - 44 = 65, and position 65 maps back to 2024 - 109 +
    // 65 = 1980.
    chineseViewY.setSelection(strYs.length - 1 - (nowCal.get(Calendar.YEAR) - birthCal.get(Calendar.YEAR)));
    chineseViewM.setSelection(birthCal.get(Calendar.MONTH));
    chineseViewD.setSelection(birthCal.get(Calendar.DATE) - 1);

    final EditText idEditText = (EditText) findViewById(R.id.editTextPatientId);
    if (savedInstanceState != null) {
      // Restored text is restored only when it is non-empty, and it is trimmed and uppercased
      // before being shown.
      if (savedInstanceState.getString("userId") != null && savedInstanceState.getString("userId").length() > 0) {
        idEditText.setText(savedInstanceState.getString("userId").trim().toUpperCase());
      }
    }
    // ID input is capped at 10 characters and forced to upper case. The last filter rejects
    // non-alphanumeric input.
    idEditText.setFilters(new InputFilter[] {
        new InputFilter.LengthFilter(10),
        new InputFilter.AllCaps(),
        new InputFilter() {
          @Override public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for (int i = start; i < end; i++) {
              // Returning "" drops the whole inserted chunk when any one character is not a letter
              // or digit. For example, pasting "A12-3" inserts nothing. Returning null keeps the
              // input as typed.
              if (!Character.isLetterOrDigit(source.charAt(i))) {
                return "";
              }
            }
            return null;
          }
        }
    });

    final EditText nameEditText = (EditText) findViewById(R.id.editTextPatientName);
    if (savedInstanceState != null) {
      if (savedInstanceState.getString("userName") != null && savedInstanceState.getString("userName").length() > 0) {
        nameEditText.setText(savedInstanceState.getString("userName").trim().toUpperCase());
      }
    }
    // Name input is capped at 10 characters and is not forced to upper case.
    // Character.isLetterOrDigit also accepts CJK characters, so Chinese names pass the filter.
    nameEditText.setFilters(new InputFilter[] {
        new InputFilter.LengthFilter(10),
        new InputFilter() {
          @Override public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for (int i = start; i < end; i++) {
              if (!Character.isLetterOrDigit(source.charAt(i))) {
                return "";
              }
            }
            return null;
          }
        }
    });

    // 限制Address有效文字
    final InputFilter FILTER_Address = new InputFilter() {
      // Same all-or-nothing rule as the ID filter, so spaces and punctuation cannot be entered. No
      // length limit is applied to the address.
      @Override public CharSequence filter(CharSequence source, int start, int end,
                                           Spanned dest, int dstart, int dend) {
        for (int i = start; i < end; i++) {
          if (!Character.isLetterOrDigit(source.charAt(i))) {
            return "";
          }
        }
        return null;
      }
    };

    final EditText addressEditText = (EditText) findViewById(R.id.editTextAddress);
    if (savedInstanceState != null) {
      if (savedInstanceState.getString("address") != null && savedInstanceState.getString("address").length() > 0) {
        addressEditText.setText(savedInstanceState.getString("address").trim().toUpperCase());
      }
    }
    addressEditText.setFilters(new InputFilter[] {
        FILTER_Address
    });

    Button okButton = (Button) findViewById(R.id.buttonOK);

    idEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    idEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Reopens a readable database only if db was set to null. Otherwise the writable handle
        // from onCreate is reused.
        if (db == null) db = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+8"));

        // IDs are stored encrypted, so the typed ID is uppercased and passed through
        // KeyHelper.encryptBase64 before it is compared with userId.
        cursor = db.rawQuery(
            "select " +
                "  _ID, userId, userBirth, currenttime, note " +
                "  from " +
                "  reguser " +
                "  WHERE userId = ?  ",
            new String[] {KeyHelper.encryptBase64(PatientInfoMaioActivity.this, idEditText.getText().toString()
                .toUpperCase().getBytes())});

        int num = cursor.getCount();
        if (num != 0) {
          cursor.moveToFirst();
          // Every matching row is applied in turn, so with several rows the last one with a birth
          // date decides the spinners.
          for (int i = 0; i < num; i++) {
            try {
              if (cursor.getString(2) != null) {
                // userBirth holds an encrypted "yyyy-MM-dd HH:mm:ss" string. It is decrypted, read
                // as UTF-8 and parsed in GMT+8, then the three spinners are moved to the new date.
                birthCal.setTime(formatter.parse(new String(KeyHelper.decryptBase64(PatientInfoMaioActivity.this,
                    cursor.getString(2)), "UTF-8")));

                chineseViewY.setSelection(strYs.length - 1 - (nowCal.get(Calendar.YEAR) - birthCal.get(Calendar.YEAR)));
                chineseViewM.setSelection(birthCal.get(Calendar.MONTH));
                chineseViewD.setSelection(birthCal.get(Calendar.DATE) - 1);
              }
            } catch (ParseException e) {
              e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
              e.printStackTrace();
            }
            cursor.moveToNext();
          }
        }
        cursor.close();
        // Returning false lets the editor action go on to its default handling, such as moving
        // focus.
        return false;
      }
    });
    idEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override public void onFocusChange(View v, boolean hasFocus) {
        // The same lookup as the editor action, run when the ID field loses focus, so leaving the
        // field by touch also fills in the birth date.
        if (!hasFocus) {
          if (db == null) db = dbHelper.getReadableDatabase();
          Cursor cursor = null;
          SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
          formatter.setTimeZone(TimeZone.getTimeZone("GMT+8"));

          cursor = db.rawQuery(
              "select " +
                  "  _ID, userId, userBirth, currenttime, note " +
                  "  from " +
                  "  reguser " +
                  "  WHERE userId = ?  ",
              new String[] {KeyHelper.encryptBase64(PatientInfoMaioActivity.this, idEditText.getText().toString()
                  .toUpperCase().getBytes())});

          int num = cursor.getCount();
          if (num != 0) {
            cursor.moveToFirst();
            for (int i = 0; i < num; i++) {
              try {
                if (cursor.getString(2) != null) {
                  birthCal.setTime(formatter.parse(new String(KeyHelper.decryptBase64(PatientInfoMaioActivity.this,
                      cursor.getString(2)), "UTF-8")));

                  chineseViewY.setSelection(strYs.length - 1 - (nowCal.get(Calendar.YEAR) - birthCal.get(Calendar.YEAR)));
                  chineseViewM.setSelection(birthCal.get(Calendar.MONTH));
                  chineseViewD.setSelection(birthCal.get(Calendar.DATE) - 1);
                }
              } catch (ParseException e) {
                e.printStackTrace();
              } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
              }
              cursor.moveToNext();
            }
          }
          cursor.close();
        }
      }
    });
    // Validates the input, records the ID/birth-date pairing in reguser, then sets RESULT_OK or
    // RESULT_CANCELED and always finishes unless validation fails.
    okButton.setOnClickListener(new Button.OnClickListener() {
      @Override public void onClick(View view) {
        EditText editText = null;
        editText = (EditText) PatientInfoMaioActivity.this.findViewById(R.id.editTextMobilePhone);
        String mobilePhone = editText.getText().toString();
        editText = (EditText) PatientInfoMaioActivity.this.findViewById(R.id.editTextTelPhone);
        String telPhone = editText.getText().toString();
        // Only lengths are checked. A mobile number of 10 or more characters, such as
        // "0912345678", or a landline of 6 or more is enough. Otherwise an alert is shown and the
        // screen stays open.
        if ((mobilePhone != null && mobilePhone.length() >= 10) ||
            (telPhone != null && telPhone.length() >= 6)) {
        } else {
          Dialog dialog = LabelFormatUtils.buildAlert(
              new AlertDialog.Builder(PatientInfoMaioActivity.this),
              "請務必填寫正確的「手機」或「室內電話」", "", android.R.drawable.ic_dialog_alert)
              .setPositiveButton("繼續填寫", new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                  dialog.dismiss();
                }
              })
              .create();
          dialog.show();
          return;
        }
        Intent intent = getIntent();
        // An empty ID clears every patient field of the parcel, including a zero birth date, and
        // returns RESULT_CANCELED. No database change is made.
        if (idEditText.getText().toString() == null || idEditText.getText().toString().length() <= 0) {
          queryRegParcelable.setId(null);
          queryRegParcelable.setPatientName(null);
          queryRegParcelable.setBirthDate(0);
          queryRegParcelable.setAddress(null);
          queryRegParcelable.setMailNo(null);
          queryRegParcelable.setMobilePhone(null);
          queryRegParcelable.setTelPhone(null);
          // Reuses the launching intent's extras, so the result carries the original extras plus
          // the updated parcel and hospital.
          Bundle extras = intent.getExtras();
          extras.putParcelable("QueryRegParcelable", queryRegParcelable);
          extras.putString("hospital", hospital);
          intent.putExtras(extras);
          setResult(RESULT_CANCELED, intent);
        } else {
          if (db == null) db = dbHelper.getWritableDatabase();
          ContentValues contentValues = null;

          // The encrypted uppercase ID is the key used to find, update, delete or insert reguser
          // rows.
          String patientId = KeyHelper.encryptBase64(PatientInfoMaioActivity.this, idEditText.getText().toString()
              .toUpperCase().getBytes());

          SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
          formatter.setTimeZone(TimeZone.getTimeZone("GMT+8"));
          // A separate GMT+8 copy of the chosen birth date. The same instant is stored formatted
          // in the table and as epoch milliseconds in the parcel.
          Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
          cal.setTime(birthCal.getTime());

          int num = 0;
          Cursor cursor = db.rawQuery(
              "select _ID,userId,userBirth,currenttime,note " +
                  "from reguser WHERE userId = '"
                  + patientId + "' "
                  + " ORDER BY _ID DESC", null);
          num = cursor.getCount();
          if (num != 0) {
            // With the checkbox ticked, existing rows for this ID get the new encrypted birth date
            // and the local current time.
            if (checkboxPatientId.isChecked()) {
              db.execSQL(" UPDATE reguser SET userBirth =  '" +
                  KeyHelper.encryptBase64(PatientInfoMaioActivity.this, formatter.format(cal.getTime()).getBytes()) +
                  "', currenttime = datetime('now', 'localtime') " +
                  "WHERE userId='" + patientId + "' ");
            } else {
              // With the checkbox cleared, every stored row for this ID is deleted, so the next
              // lookup finds nothing.
              db.delete("reguser", SqlClauseUtil.buildClause("userId = '", patientId, "' "), null);
            }
          } else {
            // A new row is inserted only when the checkbox is ticked and no row exists yet.
            if (checkboxPatientId.isChecked()) {
              contentValues = ContentValuesUtil.singleValue("userId", patientId);
              contentValues.put("userBirth", KeyHelper.encryptBase64(PatientInfoMaioActivity.this, formatter.format(cal.getTime()).getBytes()));
              //insert row
              db.insert("reguser", null, contentValues);
            }
          }
          cursor.close();

          // The parcel gets the uppercased ID and name. Address, postal number and phones are
          // taken as typed, and the six flags come from the checkboxes.
          queryRegParcelable.setId(idEditText.getText().toString().toUpperCase());
          queryRegParcelable.setPatientName(nameEditText.getText().toString().toUpperCase());
          // Birth date goes in as epoch milliseconds. onCreate treats 0 as "no date", so the
          // cleared case above stores 0.
          queryRegParcelable.setBirthDate(cal.getTime().getTime());
          queryRegParcelable.setAddress(
              ((EditText) PatientInfoMaioActivity.this.findViewById(R.id.editTextAddress)).getText().toString());
          queryRegParcelable.setMailNo(
              ((EditText) PatientInfoMaioActivity.this.findViewById(R.id.editTextMailNo)).getText().toString());
          queryRegParcelable.setMobilePhone(
              ((EditText) PatientInfoMaioActivity.this.findViewById(R.id.editTextMobilePhone)).getText().toString());
          queryRegParcelable.setTelPhone(
              ((EditText) PatientInfoMaioActivity.this.findViewById(R.id.editTextTelPhone)).getText().toString());
          queryRegParcelable.setbSmoke(
              ((CheckBox) PatientInfoMaioActivity.this.findViewById(R.id.checkBoxSmoke)).isChecked());
          queryRegParcelable.setbAreca(
              ((CheckBox) PatientInfoMaioActivity.this.findViewById(R.id.checkBoxAreca)).isChecked());
          queryRegParcelable.setbDrink(
              ((CheckBox) PatientInfoMaioActivity.this.findViewById(R.id.checkBoxDrink)).isChecked());
          queryRegParcelable.setbSmoke2(
              ((CheckBox) PatientInfoMaioActivity.this.findViewById(R.id.checkBoxSmoke2)).isChecked());
          queryRegParcelable.setbUseOtherHospital(
              ((CheckBox) PatientInfoMaioActivity.this.findViewById(R.id.checkBoxUseOtherHospital)).isChecked());
          queryRegParcelable.setbSendMessage(
              ((CheckBox) PatientInfoMaioActivity.this.findViewById(R.id.checkBoxSendMessage)).isChecked());
          Bundle extras = intent.getExtras();
          extras.putParcelable("QueryRegParcelable", queryRegParcelable);
          extras.putString("hospital", hospital);
          intent.putExtras(extras);
          setResult(RESULT_OK, intent);
        }
        // The screen finishes with either result.
        finish();
      }
    });

    checkboxPatientId = (CheckBox) findViewById(R.id.checkboxPatientId);
    // The checkbox starts ticked, so by default the OK button stores or updates the ID/birth-date
    // row.
    checkboxPatientId.setChecked(true);

    DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
    ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
        this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
    drawer.addDrawerListener(toggle);
    // syncState makes the toolbar icon match the drawer's current open or closed state.
    toggle.syncState();

    navigationView = (NavigationView) findViewById(R.id.nav_view);
    navigationView.setNavigationItemSelectedListener(this);

    // Marks the first drawer item and nav_camera as checked when the screen opens.
    navigationView.getMenu().getItem(0).setChecked(true);

    navigationView.setCheckedItem(R.id.nav_camera);

    // Back simply finishes, without setting a result.
    getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
      @Override
      public void handleOnBackPressed() {
        finish();
      }
    });
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.patient_info_main, menu);
    // MenuBuilder is the concrete AppCompat menu class, and only it offers
    // setOptionalIconsVisible, hence the type check.
    if(menu instanceof MenuBuilder) {
      //use is icon in overflow
      ((MenuBuilder)menu).setOptionalIconsVisible(true);
    }
    return true;
  }

  /**
   * 當Activity結束的時候釋放相關的資源
   */
  @Override
  public void onDestroy() {
    // Drops the database references and clears FLAG_SECURE, which was set in onCreate.
    super.onDestroy();
    db = null;
    dbHelper = null;
    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
  }

  @Override
  public boolean onNavigationItemSelected(MenuItem item) {
    // Handle navigation view item clicks here.
    int id = item.getItemId();
    // Every branch that starts a screen passes this bundle, so the hospital value travels on.
    Bundle bundle = new Bundle();
    bundle.putString("hospital", hospital);

    if (id == R.id.nav_camera) {
      // For "quavivel", a stored registration notice is shown before going on to registration, if
      // one exists with at least one chunk. Otherwise it goes straight to the query screen.
      if ("quavivel".equalsIgnoreCase(hospital)) {
        SharedPreferences sharedPreferences = getSharedPreferences("tw.com.quariren.QUAVIVEL",
            Context.MODE_PRIVATE);

        RegNoteMsg regNoteMsg = null;
        // A notice is built only when both the title and the chunks preferences exist. The default
        // title "請注意" applies only if the stored title is null.
        if (sharedPreferences.contains("RegNoteMsg_title") && sharedPreferences.contains("RegNoteMsg_chunks")) {
          regNoteMsg = new RegNoteMsg();
          regNoteMsg.setTitle(sharedPreferences.getString("RegNoteMsg_title", "請注意"));
          // Chunks are stored as one newline-separated string, and each line becomes one chunk.
          String[] lines = sharedPreferences.getString("RegNoteMsg_chunks", "").split("\n");
          for (String line : lines) {
            regNoteMsg.addChunk(line);
          }
        }

        if (regNoteMsg != null) {
          if (regNoteMsg.getChunks().size() > 0) {
            String sMsg = "";
            for (RegNoteMsg.Chunk chunk : regNoteMsg.getChunks()) {
              // Joins the chunk texts with a blank line between them and none before the first.
              // Example: "A" and "B" give "A\n\nB".
              sMsg = StringBuilderUtil.toBuilder(sMsg).append((sMsg.length() > 0) ? "\n\n" : "").append(chunk.getContext()).toString();
            }

            TextView textView = new TextView(PatientInfoMaioActivity.this);
            textView.setText(regNoteMsg.getTitle());
            textView.setPadding(20, 20, 20, 20);
            textView.setTextSize(26);
            textView.setTextColor(Color.RED);

            new AlertDialog.Builder(PatientInfoMaioActivity.this)
                .setCustomTitle(textView)
                .setMessage(sMsg)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("繼續掛號", new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int whichButton) {

                    // Only the "繼續掛號" button goes on to the query screen and finishes. "取消掛號" just
                    // closes the dialog and leaves this screen open.
                    Intent intent = new Intent(PatientInfoMaioActivity.this, QueryRegMainActivity.class);
                    bundle.putString("action", "query");
                    intent.putExtras(bundle);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                    dialog.dismiss();
                    finish();
                  }
                })
                .setNegativeButton("取消掛號", new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                  }
                })
                .create()
                .show();
          } else {
            Intent intent = new Intent(PatientInfoMaioActivity.this, QueryRegMainActivity.class);
            bundle.putString("action", "query");
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            finish();
          }
        } else {
          Intent intent = new Intent(PatientInfoMaioActivity.this, QueryRegMainActivity.class);
          bundle.putString("action", "query");
          intent.putExtras(bundle);
          intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
          startActivity(intent);
          finish();
        }
      } else {
        Intent intent = new Intent(PatientInfoMaioActivity.this, QueryRegMainActivity.class);
        bundle.putString("action", "query");
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
      }
    } else if (id == R.id.nav_gallery) {
      // Relaunches this same activity with action "find". The NO_HISTORY and REORDER_TO_FRONT
      // flags are passed to LabelFormatUtils.prepareIntent.
      Intent intent = new Intent(PatientInfoMaioActivity.this, PatientInfoMaioActivity.class);
      bundle.putString("action", "find");
      LabelFormatUtils.prepareIntent(intent, bundle, Intent.FLAG_ACTIVITY_NO_HISTORY,
          Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
      startActivity(intent);
      finish();

    } else if (id == R.id.nav_slideshow) {
      Intent intent = new Intent(PatientInfoMaioActivity.this, ProgressMainActivity.class);
      intent.putExtras(bundle);
      intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
      startActivity(intent);
      finish();

    } else if (id == R.id.nav_nhireferral) {
      // The referral and parking items open the same tab screen with the same title and do not
      // finish this screen, so Back returns here.
      Intent intent = new Intent(PatientInfoMaioActivity.this, NIHReferralTabActivity.class);
      bundle.putString("title", "診所、藥局與停車場資訊");
      intent.putExtras(bundle);
      intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
      startActivity(intent);
    } else if (id == R.id.nav_parking) {
      Intent intent = new Intent(PatientInfoMaioActivity.this, NIHReferralTabActivity.class);
      bundle.putString("title", "診所、藥局與停車場資訊");
      intent.putExtras(bundle);
      intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
      startActivity(intent);
    } else if (id == R.id.nav_expertise) {
      Intent intent = new Intent(PatientInfoMaioActivity.this, ExpertKeywordMainActivity.class);
      intent.putExtras(bundle);
      intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
      startActivity(intent);
      finish();

    } else if (id == R.id.financeInfo) {
      Intent intent = new Intent(PatientInfoMaioActivity.this, PatientInfoMainActivity.class);
      bundle.putString("action", "bill");
      LabelFormatUtils.prepareIntent(intent, bundle, Intent.FLAG_ACTIVITY_NO_HISTORY,
          Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
      startActivity(intent);
      finish();

    } else if (id == R.id.financePayList) {
      Intent intent = new Intent(PatientInfoMaioActivity.this, PatientInfoMainActivity.class);
      bundle.putString("action", "paylist");
      intent.putExtras(bundle);
      intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
      startActivity(intent);
      finish();

    } else if (id == R.id.nav_surgery) {
      // Opens the barcode scanner for surgery notification binding with request code 11, then
      // finishes this screen.
      Intent intent = new Intent(PatientInfoMaioActivity.this, ScanBarCodeMainActivity.class);
      bundle.putIntArray("mlTypeMode", new int[] {1});
      bundle.putString("requestSYSTEM", "Surgery");
      bundle.putString("hospital", hospital);
      bundle.putString("toastMessage", "掃描住院病患手圈後，此手機可綁定病人手術推播通知。限單次有效！");
      bundle.putString("subTitle", "請掃描病患手圈條碼");
      intent.putExtras(bundle);
      intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
      startActivityForResult(intent, 11);
      finish();

    } else if (id == R.id.nav_quit) {
      // Finishes first, then starts MainActivity with CLEAR_TOP, which clears the activities above
      // an existing MainActivity.
      finish();
      Intent intent = new Intent(PatientInfoMaioActivity.this, MainActivity.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      intent.putExtras(bundle);
      startActivity(intent);
    }
    // The drawer is closed after every item, even for items that finished the screen.
    DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
    drawer.closeDrawers();
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem menuItem) {
    // The item ID is not used. Every option is left to the default handling.
    menuItem.getItemId();
    return super.onOptionsItemSelected(menuItem);
  }

  @Override
  public void onRestoreInstanceState(Bundle savedInstanceState) {
    // Runs after onStart on recreation and re-applies the hospital, parcel, date and text fields
    // over what onCreate already set. Unlike onCreate, it sets the texts without an empty check.
    super.onRestoreInstanceState(savedInstanceState);
    if (savedInstanceState != null) {
      queryRegParcelable = savedInstanceState.getParcelable("QueryRegParcelable");
      hospital = savedInstanceState.getString("hospital");
      birthCal.set(savedInstanceState.getInt("birthCalY"),
          savedInstanceState.getInt("birthCalM"),
          savedInstanceState.getInt("birthCalD"));
      EditText idEditText = (EditText) findViewById(R.id.editTextPatientId);
      idEditText.setText(savedInstanceState.getString("userId").trim().toUpperCase());
      EditText nameEditText = (EditText) findViewById(R.id.editTextPatientName);
      nameEditText.setText(savedInstanceState.getString("userName").trim().toUpperCase());
      EditText addressEditText = (EditText) findViewById(R.id.editTextAddress);
      addressEditText.setText(savedInstanceState.getString("address").trim().toUpperCase());
    }
  }

  @Override
  public void onResume() {
    super.onResume();

    // A fallback lookup for when onCreate did not assign navigationView before resuming.
    if (navigationView == null) {
      navigationView = (NavigationView) findViewById(R.id.nav_view);
      navigationView.setNavigationItemSelectedListener(this);
    }
    // Drawer items depend on hospital. "quavivel" shows expertise, share, finance and surgery;
    // "vhct" and "gandau" show only the finance items; any other value hides all of them. The
    // drug-alarm switch is hidden in every case.
    if ("quavivel".equalsIgnoreCase(hospital)) {
      navigationView.getMenu().findItem(R.id.nav_expertise).setVisible(true);
      navigationView.getMenu().findItem(R.id.nav_share).setVisible(true);
      navigationView.getMenu().findItem(R.id.financeInfo).setVisible(true);
      navigationView.getMenu().findItem(R.id.financePayList).setVisible(true);
      navigationView.getMenu().findItem(R.id.nav_surgery).setVisible(true);
      navigationView.getMenu().findItem(R.id.switch_menu_drugalarm).setVisible(false);

    } else if ("vhct".equalsIgnoreCase(hospital)) {
      navigationView.getMenu().findItem(R.id.nav_expertise).setVisible(false);
      navigationView.getMenu().findItem(R.id.nav_share).setVisible(false);
      navigationView.getMenu().findItem(R.id.financeInfo).setVisible(true);
      navigationView.getMenu().findItem(R.id.financePayList).setVisible(true);
      navigationView.getMenu().findItem(R.id.nav_surgery).setVisible(false);
      navigationView.getMenu().findItem(R.id.switch_menu_drugalarm).setVisible(false);

    } else if ("gandau".equalsIgnoreCase(hospital)) {
      navigationView.getMenu().findItem(R.id.nav_expertise).setVisible(false);
      navigationView.getMenu().findItem(R.id.nav_share).setVisible(false);
      navigationView.getMenu().findItem(R.id.financeInfo).setVisible(true);
      navigationView.getMenu().findItem(R.id.financePayList).setVisible(true);
      navigationView.getMenu().findItem(R.id.nav_surgery).setVisible(false);
      navigationView.getMenu().findItem(R.id.switch_menu_drugalarm).setVisible(false);

    } else {
      navigationView.getMenu().findItem(R.id.nav_expertise).setVisible(false);
      navigationView.getMenu().findItem(R.id.nav_share).setVisible(false);
      navigationView.getMenu().findItem(R.id.financeInfo).setVisible(false);
      navigationView.getMenu().findItem(R.id.financePayList).setVisible(false);
      navigationView.getMenu().findItem(R.id.nav_surgery).setVisible(false);
      navigationView.getMenu().findItem(R.id.switch_menu_drugalarm).setVisible(false);
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    // Saves what onCreate and onRestoreInstanceState read back: the parcel, hospital, the date
    // split into year, 0-based month and day, and the uppercased ID, name and address text.
    if (outState != null) {
      outState.putParcelable("QueryRegParcelable", queryRegParcelable);
      outState.putString("hospital", hospital);
      outState.putInt("birthCalY", birthCal.get(Calendar.YEAR));
      outState.putInt("birthCalM", birthCal.get(Calendar.MONTH));
      outState.putInt("birthCalD", birthCal.get(Calendar.DATE));
      EditText editText = (EditText) findViewById(R.id.editTextPatientId);
      outState.putString("userId", editText.getText().toString().toUpperCase());
      editText = (EditText) findViewById(R.id.editTextPatientName);
      outState.putString("userName", editText.getText().toString().toUpperCase());
      editText = (EditText) findViewById(R.id.editTextAddress);
      outState.putString("address", editText.getText().toString().toUpperCase());
    }
  }
}
