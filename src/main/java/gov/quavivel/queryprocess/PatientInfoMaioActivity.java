/*
 * Collects a patient ID, name and birth date and returns them to the launching activity in a
 * QueryParcel, together with the hospital value. onCreate restores or reads the parcel and
 * hospital, builds three spinners (year, month, day) that all write into the shared birthCalendar,
 * and wires the ID field to look up a stored birth date in the reguser table. The OK button
 * updates or inserts that reguser row, fills the parcel and finishes with RESULT_OK, or with
 * RESULT_CANCELED when no ID was typed. The navigation drawer closes this screen and starts other
 * screens, each carrying the hospital value. The database is opened on first use and closed in
 * onDestroy.
 */
package gov.quavivel.queryprocess;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import gov.quavivel.queryprocess.db.DatabaseHelper;
import gov.quavivel.queryprocess.model.QueryParcel;
import gov.quavivel.util.IdCodec;
import tw.com.quariren.QUAVIVEL.R;

public class PatientInfoMaioActivity extends AppCompatActivity
    implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Finishes this screen first, then starts the screen chosen in the drawer; every branch passes
     * the current hospital so the next screen keeps the same setting. Returning true marks the
     * tapped item as the selected one.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
            // close this activity
            finish();
            // Handle navigation view item clicks here.
            int id = item.getItemId();

            if (id == R.id.nav_camera) {
                // Opens the query screen with action "query"; CLEAR_TOP and REORDER_TO_FRONT reuse
                // an existing instance in the task where there is one, rather than stacking a new
                // copy.
                Intent intent = new Intent(this, QueryRegMainActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("hospital", hospital);
                bundle.putString("action", "query");
                intent.putExtras(bundle);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            } else if (id == R.id.nav_gallery) {
                // Relaunches this same screen with action "find" but no QueryRegParcelable extra,
                // so the new instance starts from an empty QueryParcel; NO_HISTORY keeps it off
                // the back stack once the user leaves it.
                Intent intent = new Intent(this, PatientInfoMaioActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("hospital", hospital);
                bundle.putString("action", "find");
                intent.putExtras(bundle);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            } else if (id == R.id.nav_slideshow) {
                // Opens the progress screen; only the hospital extra is passed, and no action
                // value.
                Intent intent = new Intent(this, ProgressMainActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("hospital", hospital);
                intent.putExtras(bundle);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            } else if (id == R.id.nav_quit) {
                // close this activity
                finish();
                // The quit item returns to MainActivity; setFlags replaces any earlier flags with
                // CLEAR_TOP alone, so the activities above MainActivity in the task are removed.
                Intent intent = new Intent(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Bundle bundle = new Bundle();
                bundle.putString("hospital", hospital);
                intent.putExtras(bundle);
                startActivity(intent);
            }

            // The drawer is closed after the new screen has been started, so it is not left open
            // if this instance is shown again.
            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
            return true;
    }

    /**
     * Back closes an open drawer first; only a second press finishes the screen, and it does so
     * without calling setResult, so the caller receives RESULT_CANCELED and no extras.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            finish();
        }
    }

    /**
     * Birth date currently picked, shared by all three spinner listeners, the ID lookup, the OK
     * button and the saved state. Only its year, month and day are used.
     */
    private Calendar birthCalendar;
    /**
     * Spinner labels. Year index i stands for today's year - 110 + 1 + i, so the last entry is the
     * current year. dayLabels always has as many entries as the selected month has days.
     */
    private String[] yearLabels, dayLabels;
    /**
     * Twelve month labels whose spinner position equals the 0-based Calendar.MONTH value; the
     * English array follows the same order.
     */
    private static final String[] chineseMonths = {"1月", "2月", "3月", "4月", "5月", "6月", "7月", "8月", "9月", "10月", "11月", "12月"};
    private static final String[] englishMonths = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
    /**
     * Hospital code passed on in every outgoing intent and in the result bundle.
     */
    private String hospital;
    /**
     * Opened lazily: writable when the hospital default must be stored or a row saved, readable
     * when the first use is an ID lookup.
     */
    private SQLiteDatabase database;
    private DatabaseHelper databaseHelper;
    /**
     * Chooses label language: the full "zh_TW" locale switches years to the Minguo era, while any
     * "zh" language switches months and days to Chinese labels.
     */
    private Locale locale = null;
    /**
     * Parcel that carries the patient ID, name and birth time back to the caller.
     */
    private QueryParcel queryReg;
    private NavigationView navigationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_info_maio);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final Calendar today = Calendar.getInstance();
        birthCalendar = Calendar.getInstance();
        if (savedInstanceState != null) {
            // Month is stored 0-based (taken from Calendar.MONTH), so it can be passed straight to
            // Calendar.set.
            birthCalendar.set(savedInstanceState.getInt("birthCalY"), savedInstanceState.getInt("birthCalM"), savedInstanceState.getInt("birthCalD"));
            // The label arrays are read under strYs and strDs; when those keys are absent they
            // stay null and are built again below.
            yearLabels = savedInstanceState.getStringArray("strYs");
            dayLabels = savedInstanceState.getStringArray("strDs");
        }
        if (databaseHelper == null)
            databaseHelper = new DatabaseHelper(this);

        if (savedInstanceState != null) {
            // Parcel source order: saved state first, then the launching intent's extra, and a new
            // empty QueryParcel when neither has one.
            queryReg = savedInstanceState.getParcelable("QueryRegParcelable");
        }
        if (queryReg == null) {
            queryReg = getIntent().getExtras().getParcelable("QueryRegParcelable");
            if (queryReg == null) {
                queryReg = new QueryParcel();
            }
        }

        if (savedInstanceState != null) {
            hospital = savedInstanceState.getString("hospital");
        } else  {
            // Read as Object and turned into text with toString, so a hospital extra stored as a
            // type other than String still works.
            Object hospitalExtra = getIntent().getExtras().get("hospital");
            hospital = hospitalExtra != null ? hospitalExtra.toString() : null;
        }
        // When no hospital is known, the stored queryprocessParam value is used. If none is
        // stored, "quavivel" becomes the default and is saved, so later launches read the same
        // value.
        if (hospital == null) {
            if (database == null)
                database = databaseHelper.getWritableDatabase();
            // Column 1 of the result is paramValue; only the first matching row is used.
            Cursor cursor = database.rawQuery (
                    "select paramName, paramValue FROM queryprocessParam WHERE paramName  = ?  "
                    , new String[] {"hospital"});
            if (cursor.getCount() != 0) {
                cursor.moveToFirst(); // 移到第一筆資料
                hospital = cursor.getString(1);
            } else {
                hospital = "quavivel";
                ContentValues values = new ContentValues();
                values.put("paramName", "hospital");
                values.put("paramValue", hospital);
                database.insert("queryprocessParam", null, values);
            }
            cursor.close();
        }

        // From API 24 the first entry of the configured locale list is used; older versions fall
        // back to the single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = getResources().getConfiguration().locale;
        }

        final Spinner yearSpinner = findViewById(R.id.chineseViewY);
        final Spinner monthSpinner = findViewById(R.id.chineseViewM);
        final Spinner daySpinner = findViewById(R.id.chineseViewD);

        if (yearLabels == null) {
            // 110 labels are built from the last index down. For zh_TW the Minguo number is
            // today's year - 1910 - 110 + i, so index 109 gives today's year - 1911. Numbers of 0
            // or below are shown as "民國前" with abs(n - 1): n = 0 gives "民國前1年" and n = -1 gives
            // "民國前2年". Other locales show the plain Gregorian year.
            yearLabels = new String[110];
            for (int i= yearLabels.length - 1; i >= 0; i--) {
                if ("zh_TW".equalsIgnoreCase(locale.toString())) {
                    if (today.get(Calendar.YEAR) - 1910 - yearLabels.length + i <= 0)
                        yearLabels[i] = "民國前" + Math.abs(today.get(Calendar.YEAR) - 1910 - yearLabels.length + i - 1) + "年";
                    else
                        yearLabels[i] = "民國" + (today.get(Calendar.YEAR) - 1910 - yearLabels.length + i) + "年";

                } else {
                    yearLabels[i] = String.valueOf(today.get(Calendar.YEAR) + 1
                            - yearLabels.length + i);
                }
            }
        }

        // The adapter and listener are attached only while the spinner has no listener.
        if (yearSpinner.getOnItemSelectedListener() == null) {
            final ArrayAdapter<String> yearAdapter;
            yearAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, yearLabels);
            yearSpinner.setAdapter(yearAdapter);
            yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Converts the spinner index back to a year; with 110 labels, index 109 is the
                    // current year and index 0 is 109 years earlier.
                    birthCalendar.set(Calendar.YEAR, today.get(Calendar.YEAR) - yearLabels.length + 1 + i);
                    // Setting the month while keeping a day such as 31 makes the lenient Calendar
                    // roll into the next month, so MONTH then reads higher than the chosen month.
                    // In that case the day is set to 28, the month is set again and the day is
                    // moved to that month's last day, e.g. day 31 with February becomes February
                    // 28 or 29. Otherwise the day comes from the day spinner.
                    birthCalendar.set(Calendar.MONTH, monthSpinner.getSelectedItemPosition());
                    if (birthCalendar.get(Calendar.MONTH) > monthSpinner.getSelectedItemPosition()) {
                        birthCalendar.set(Calendar.DATE, 28);
                        birthCalendar.set(Calendar.MONTH, monthSpinner.getSelectedItemPosition());
                        birthCalendar.set(Calendar.DATE, birthCalendar.getActualMaximum(Calendar.DATE));
                    } else
                        birthCalendar.set(Calendar.DATE, daySpinner.getSelectedItemPosition() + 1);
                    // Day labels are rebuilt for the month now in birthCalendar, e.g. 29 entries
                    // for February in a leap year, and the day spinner gets a new adapter. The
                    // selection is then moved back to birthCalendar's day.
                    dayLabels = new String[birthCalendar.getActualMaximum(Calendar.DATE)];
                    if ("zh".equalsIgnoreCase(locale.getLanguage())) {
                        for (int j = 0; j < dayLabels.length; j++){
                            dayLabels[j] = j + 1 + "日";
                        }
                    } else {
                        for (int j = 0; j < dayLabels.length; j++){
                            dayLabels[j] = String.valueOf(j + 1);
                        }
                    }
                    final ArrayAdapter<String> dayAdapter1 = new ArrayAdapter<>(PatientInfoMaioActivity.this, R.layout.spinner_item, dayLabels);
                    daySpinner.setAdapter(dayAdapter1);
                    daySpinner.setSelection(birthCalendar.get(Calendar.DATE) - 1);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                    // Another interface callback
                }
            });
        }
        // The month adapter is set each time onCreate runs, and the listener only when none is
        // attached. The Chinese and English branches register the same listener and differ only in
        // their labels.
        if ("zh".equalsIgnoreCase(locale.getLanguage())) {
            final ArrayAdapter<String> monthAdapter;
            monthAdapter = new ArrayAdapter<>(PatientInfoMaioActivity.this, R.layout.spinner_item, chineseMonths);
            monthSpinner.setAdapter(monthAdapter);
            if (monthSpinner.getOnItemSelectedListener() == null) {
                monthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // The year is worked out from the spinner's item count, which equals
                        // yearLabels.length, so it matches the year listener's index arithmetic.
                        birthCalendar.set(Calendar.YEAR, today.get(Calendar.YEAR) - yearSpinner.getCount() + 1 + yearSpinner.getSelectedItemPosition());
                        birthCalendar.set(Calendar.MONTH, i);
                        // Same month-overflow handling as in the year listener: a roll-over into
                        // the following month puts the day on the last day of the chosen month.
                        if (birthCalendar.get(Calendar.MONTH) > i) {
                            birthCalendar.set(Calendar.DATE, 28);
                            birthCalendar.set(Calendar.MONTH, i);
                            birthCalendar.set(Calendar.DATE, birthCalendar.getActualMaximum(Calendar.DATE));
                        } else
                            birthCalendar.set(Calendar.DATE, daySpinner.getSelectedItemPosition() + 1);
                        // Day labels follow the chosen month's length; the language test repeats
                        // the one used for the month labels.
                        dayLabels = new String[birthCalendar.getActualMaximum(Calendar.DATE)];
                        if ("zh".equalsIgnoreCase(locale.getLanguage())) {
                            for (int j = 0; j < dayLabels.length; j++){
                                dayLabels[j] = j + 1 + "日";
                            }
                        } else {
                            for (int j = 0; j < dayLabels.length; j++){
                                dayLabels[j] = String.valueOf(j + 1);
                            }
                        }
                        final ArrayAdapter<String> dayAdapter1 = new ArrayAdapter<>(PatientInfoMaioActivity.this, R.layout.spinner_item, dayLabels);
                        daySpinner.setAdapter(dayAdapter1);
                        daySpinner.setSelection(birthCalendar.get(Calendar.DATE) - 1);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                        // Another interface callback
                    }
                });
            }
        } else {
            final ArrayAdapter<String> monthAdapter;
            monthAdapter = new ArrayAdapter<>(PatientInfoMaioActivity.this, R.layout.spinner_item, englishMonths);
            monthSpinner.setAdapter(monthAdapter);
            if (monthSpinner.getOnItemSelectedListener() == null) {
                monthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // Same year, month and day handling as the Chinese branch, so both month
                        // lists keep birthCalendar in step in the same way.
                        birthCalendar.set(Calendar.YEAR, today.get(Calendar.YEAR) - yearSpinner.getCount() + 1 + yearSpinner.getSelectedItemPosition());
                        birthCalendar.set(Calendar.MONTH, i);
                        if (birthCalendar.get(Calendar.MONTH) > i) {
                            birthCalendar.set(Calendar.DATE, 28);
                            birthCalendar.set(Calendar.MONTH, i);
                            birthCalendar.set(Calendar.DATE, birthCalendar.getActualMaximum(Calendar.DATE));
                        } else
                            birthCalendar.set(Calendar.DATE, daySpinner.getSelectedItemPosition() + 1);
                        dayLabels = new String[birthCalendar.getActualMaximum(Calendar.DATE)];
                        if ("zh".equalsIgnoreCase(locale.getLanguage())) {
                            for (int j = 0; j < dayLabels.length; j++){
                                dayLabels[j] = j + 1 + "日";
                            }
                        } else {
                            for (int j = 0; j < dayLabels.length; j++){
                                dayLabels[j] = String.valueOf(j + 1);
                            }
                        }
                        final ArrayAdapter<String> dayAdapter1 = new ArrayAdapter<>(PatientInfoMaioActivity.this, R.layout.spinner_item, dayLabels);
                        daySpinner.setAdapter(dayAdapter1);
                        daySpinner.setSelection(birthCalendar.get(Calendar.DATE) - 1);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                        // Another interface callback
                    }
                });
            }
        }
        // First-time day labels follow the month of birthCalendar, which is today's month unless a
        // saved date was restored.
        if (dayLabels == null) {
            dayLabels = new String[birthCalendar.getActualMaximum(Calendar.DATE)];
            if ("zh".equalsIgnoreCase(locale.getLanguage())) {
                for (int j = 0; j < dayLabels.length; j++){
                    dayLabels[j] = j + 1 + "日";
                }
            } else {
                for (int j = 0; j < dayLabels.length; j++){
                    dayLabels[j] = String.valueOf(j + 1);
                }
            }
        }
        // The day listener only writes the date back into birthCalendar. It rebuilds no labels,
        // because a day change never alters the month length.
        if (daySpinner.getOnItemSelectedListener() == null) {
            final ArrayAdapter<String> dayAdapter;
            dayAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, dayLabels);
            daySpinner.setAdapter(dayAdapter);
            daySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    birthCalendar.set(Calendar.YEAR, today.get(Calendar.YEAR) - yearSpinner.getCount() + 1 + yearSpinner.getSelectedItemPosition());
                    birthCalendar.set(Calendar.MONTH, monthSpinner.getSelectedItemPosition());
                    // Spinner index 0 is day 1.
                    birthCalendar.set(Calendar.DATE, i + 1);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                    // Another interface callback
                }
            });
        }
        // Moves the spinners to birthCalendar's date. The year index is 109 minus the age in
        // years, e.g. a birth year 30 years back gives index 79.
        yearSpinner.setSelection(yearLabels.length - 1 - (today.get(Calendar.YEAR) - birthCalendar.get(Calendar.YEAR)));
        monthSpinner.setSelection(birthCalendar.get(Calendar.MONTH));
        daySpinner.setSelection(birthCalendar.get(Calendar.DATE) - 1);

        final EditText patientIdField = findViewById(R.id.editTextPatientId);
        final EditText patientNameField = findViewById(R.id.editTextPatientName);
        LinearLayout linearLayout0 = findViewById(R.id.content_patient_info_maio);
        LinearLayout linearLayout1 = findViewById(R.id.pi3LinearLayout);
        LinearLayout linearLayout2 = findViewById(R.id.chineseLayout);
        Button button1 = findViewById(R.id.buttonOK);
        // check current rotation to set layout accordingly
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Portrait (0°) stacks the layouts and spinners vertically at full width. 90° and 270° lay
        // them out side by side, with weights .15 for the field block and .85 for the button. 180°
        // keeps the layout file as it is.
        switch (windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_0:
                linearLayout0.setOrientation(LinearLayout.VERTICAL);
                linearLayout1.setLayoutParams(
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT));
                linearLayout2.setOrientation(LinearLayout.VERTICAL);
                yearSpinner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                monthSpinner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                daySpinner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                button1.setLayoutParams(
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT));
                break;
            case Surface.ROTATION_90:
                linearLayout0.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout1.setLayoutParams(
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.MATCH_PARENT, (float) .15));
                linearLayout2.setOrientation(LinearLayout.HORIZONTAL);
                yearSpinner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                monthSpinner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                daySpinner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                button1.setLayoutParams(
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.MATCH_PARENT, (float) .85));
                break;
            case Surface.ROTATION_180:
                break;
            case Surface.ROTATION_270:
                linearLayout0.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout1.setLayoutParams(
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.MATCH_PARENT, (float) .15));
                linearLayout2.setOrientation(LinearLayout.HORIZONTAL);
                yearSpinner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                monthSpinner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                daySpinner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                button1.setLayoutParams(
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.MATCH_PARENT, (float) .85));
                break;
        }
        // Text input with the email-address variation, which changes the soft-keyboard layout and
        // disables auto-correction for the ID.
        patientIdField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // On an editor action the typed ID is upper-cased, encoded with IdCodec and looked up in
        // reguser. Each row with a userBirth moves the spinners to that date, so when several rows
        // match, the last one that parses decides. Returning false leaves the default editor
        // action handling in place.
        patientIdField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (database == null)
                    database = databaseHelper.getReadableDatabase();
                // Same pattern that the OK button uses to write userBirth, so stored values parse
                // back to the same date and time.
                SimpleDateFormat sdfDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Cursor cursor = database.rawQuery (
                        "select   _ID, userId, userBirth, currenttime, note   from   reguser   WHERE userId = ?  "
                        , new String[] {IdCodec.encode(patientIdField.getText().toString().toUpperCase())});
                int rowCount = cursor.getCount();
                // 檢查指標是否在表格內，並將其移到查詢結果中第一筆資料的位置
                if ( rowCount != 0 ) {
                    cursor.moveToFirst(); // 移到第一筆資料
                    for (int i = 0; i < rowCount; i++) {
                        try {
                            if (cursor.getString(2) != null) {
                                birthCalendar.setTime(sdfDateTime.parse(cursor.getString(2)));
                                yearSpinner.setSelection(yearLabels.length - 1 - (today.get(Calendar.YEAR) - birthCalendar.get(Calendar.YEAR)));
                                monthSpinner.setSelection(birthCalendar.get(Calendar.MONTH));
                                daySpinner.setSelection(birthCalendar.get(Calendar.DATE) - 1);
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        cursor.moveToNext();
                     }
                }
                cursor.close();
                return false;
            }
        });
        // The same lookup runs when the ID field loses focus, so moving to another field also
        // fills in a known birth date.
        patientIdField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (database == null)
                        database = databaseHelper.getReadableDatabase();
                    SimpleDateFormat sdfDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Cursor cursor = database.rawQuery (
                            "select   _ID, userId, userBirth, currenttime, note   from   reguser   WHERE userId = ?  "
                            , new String[] {IdCodec.encode(patientIdField.getText().toString().toUpperCase())});
                    int rowCount = cursor.getCount();
                    // 檢查指標是否在表格內，並將其移到查詢結果中第一筆資料的位置
                    if ( rowCount != 0 ) {
                        cursor.moveToFirst(); // 移到第一筆資料
                        for (int i = 0; i < rowCount; i++) {
                            try {
                                if (cursor.getString(2) != null) {
                                    birthCalendar.setTime(sdfDateTime.parse(cursor.getString(2)));
                                    yearSpinner.setSelection(yearLabels.length - 1 - (today.get(Calendar.YEAR) - birthCalendar.get(Calendar.YEAR)));
                                    monthSpinner.setSelection(birthCalendar.get(Calendar.MONTH));
                                    daySpinner.setSelection(birthCalendar.get(Calendar.DATE) - 1);
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            cursor.moveToNext();
                         }
                    }
                    cursor.close();
                }
            }
        });

        // Builds the result on the launching intent itself, so extras the caller passed in travel
        // back with the added parcel and hospital.
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent resultIntent = PatientInfoMaioActivity.this.getIntent();
                Bundle bundle;
                // toString never returns null here, so the length test alone tells an empty field
                // from a typed ID.
                if (patientIdField.getText().toString() != null && patientIdField.getText().toString().length() > 0) {
                    // save captured text
                    if (database == null)
                        database = databaseHelper.getWritableDatabase();
                    SimpleDateFormat sdfDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    // A separate Calendar holds the picked date, so the stored text and the
                    // parcel's birth time come from the same value.
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(birthCalendar.getTime());
                    // query first, then update or insert
                    Cursor cursor = database.rawQuery("select _ID,userId,userBirth,currenttime,note " +
                            "from reguser WHERE userId = ?" +
                            "  ORDER BY _ID DESC",
                            new String[] {IdCodec.encode(patientIdField.getText().toString().toUpperCase())});
                    int rowCount = cursor.getCount();
                    if (rowCount != 0) {
                        database.execSQL(" UPDATE reguser SET "
                                + "userBirth = ?, currenttime = datetime('now', 'localtime')"
                                + " WHERE userId = ? ",
                                new Object[] {sdfDateTime.format(calendar.getTime()),
                                        IdCodec.encode(patientIdField.getText().toString().toUpperCase())});
                    } else {
                        ContentValues values = new ContentValues();
                        values.put("userId", IdCodec.encode(patientIdField.getText().toString().toUpperCase()));
                        values.put("userBirth", sdfDateTime.format(calendar.getTime()));
                        database.insert("reguser", null, values);
                    }
                    cursor.close();

                    // The parcel gets the plain upper-cased ID, while the database holds only the
                    // IdCodec-encoded form. The birth time is in epoch milliseconds.
                    queryReg.setPatientId(patientIdField.getText().toString().toUpperCase());
                    queryReg.setPatientName(patientNameField.getText().toString().toUpperCase());
                    queryReg.setBirthTime(calendar.getTime().getTime());

                    // Returns the parcel and hospital under the same keys onCreate reads them
                    // from.
                    bundle = resultIntent.getExtras();
                    bundle.putParcelable("QueryRegParcelable", queryReg);
                    bundle.putString("hospital", hospital);
                    resultIntent.putExtras(bundle);
                    setResult(Activity.RESULT_OK, resultIntent);
                } else {
                    // empty fields
                    queryReg.setPatientId(null);
                    queryReg.setPatientName(null);
                    queryReg.setBirthTime(0);

                    bundle = resultIntent.getExtras();
                    bundle.putParcelable("QueryRegParcelable", queryReg);
                    bundle.putString("hospital", hospital);
                    resultIntent.putExtras(bundle);
                    setResult(Activity.RESULT_CANCELED, resultIntent);
                }
                // Finishing right after setResult delivers the result to the caller.
                finish();
            }
        });
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's drawer icon to the drawer; syncState shows the icon in
        // its current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // The drawer opens with its first item and nav_camera shown as checked.
        MenuItem menuItem = navigationView.getMenu().getItem(0);
        menuItem.setChecked(true);
        navigationView.setCheckedItem(R.id.nav_camera);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.patient_info_main, menu);
        return true;
    }

    /**
     * Closes the database and helper and clears both fields, so the lazy-open checks do not find
     * an already closed database.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (database != null)
            database.close();
        if (databaseHelper != null)
            databaseHelper.close();
        database = null;
        databaseHelper = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The item id is not used; every option is handled by the superclass.
        item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs after onCreate with the same bundle and sets the parcel, hospital and birth date again
     * from the same keys. The spinner selections are not changed here.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState); // 恢复已保存的消息状态

        queryReg = savedInstanceState.getParcelable("QueryRegParcelable");
        hospital = savedInstanceState.getString("hospital");
        birthCalendar.set(savedInstanceState.getInt("birthCalY"), savedInstanceState.getInt("birthCalM"), savedInstanceState.getInt("birthCalD"));
    }

    /**
     * Saves the parcel, the hospital and the birth date as separate year, 0-based month and day
     * values, which onCreate and onRestoreInstanceState read back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable("QueryRegParcelable", queryReg);
        outState.putString("hospital", hospital);
        outState.putInt("birthCalY", birthCalendar.get(Calendar.YEAR));
        outState.putInt("birthCalM", birthCalendar.get(Calendar.MONTH));
        outState.putInt("birthCalD", birthCalendar.get(Calendar.DATE));
    }
}
