package tw.com.quariren.QUAVIVEL;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;

import gov.quavivel.util.QDAlarm;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import tw.com.quariren.QUAVIVEL.dao.DBHelper;
import tw.com.quariren.QUAVIVEL.om.DrugAlarmParcelable;

/**
 * Adds or edits one drug reminder (a drugalarm row): name, dose, total amount, frequency with its
 * weekdays, first day or times, whether it alarms, and a picture. Saving stores the row and
 * schedules its next alarm. Extra "drugAlarm": the DrugAlarmParcelable to edit; without it a new
 * reminder is added. The frequency field's tag holds the code and the note, joined by a
 * full-width comma, as the frequency dialogs ($7, $7$1 and their listeners $7$1$N) leave it.
 */
public class DrugEditMainActivity extends AppCompatActivity {
	private static final String[] freqs = DrugMainActivity.drugFreqMap.keySet().toArray(new String[0]);
	private static final String[] freqNames = new String[freqs.length];

	static {
		for (int i = 0; i < freqs.length; i++)
			freqNames[i] = DrugMainActivity.drugFreqMap.get(freqs[i])[1];
	}

	private int freqIndex = -1;
	private DrugAlarmParcelable editingDrug;
	private String[] customTimes;
	private boolean[] selectedWeekdays = new boolean[7];
	private final String[] weekdayTimes = new String[7];
	private byte[] image;
	private EditText editDrugName;
	private EditText editDrugDose;
	private EditText editDrugAmount;
	private TextView textDrugFreq;
	private CheckBox checkBox;
	private ImageView imageViewDrug;
	private final ActivityResultLauncher<String> pickImage = registerForActivityResult(new ActivityResultContracts.GetContent(), this::setImage);

	static void setFreqIndex(DrugEditMainActivity activity, int index) {
		activity.freqIndex = index;
	}

	static String[] getFreqNames() {
		return freqNames;
	}

	static String[] getFreqs() {
		return freqs;
	}

	static DrugAlarmParcelable getEditingDrug(DrugEditMainActivity activity) {
		return activity.editingDrug;
	}

	static String[] getCustomTimes(DrugEditMainActivity activity) {
		return activity.customTimes;
	}

	static boolean[] getSelectedWeekdays(DrugEditMainActivity activity) {
		return activity.selectedWeekdays;
	}

	static String[] getWeekdayTimes(DrugEditMainActivity activity) {
		return activity.weekdayTimes;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_drug_edit_main);
		editDrugName = findViewById(R.id.editDrugName);
		editDrugDose = findViewById(R.id.editDrugDose);
		editDrugAmount = findViewById(R.id.editDrugAmount);
		textDrugFreq = findViewById(R.id.textDrugFreq);
		checkBox = findViewById(R.id.checkBox);
		imageViewDrug = findViewById(R.id.imageViewDrug);
		SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));

		editingDrug = getIntent().getParcelableExtra("drugAlarm");
		textDrugFreq.setTag("");
		checkBox.setChecked(true);
		if (editingDrug != null) {
			editDrugName.setText(editingDrug.getDrugName());
			editDrugDose.setText(editingDrug.getDrugDose() > 0 ? String.valueOf(editingDrug.getDrugDose()) : "");
			editDrugAmount.setText(editingDrug.getDrugAmount() > 0 ? String.valueOf(editingDrug.getDrugAmount()) : "");
			freqIndex = Arrays.asList(freqs).indexOf(editingDrug.getDrugFrequence());
			if (freqIndex >= 0) {
				String note = editingDrug.getNote() == null ? "" : editingDrug.getNote();
				textDrugFreq.setText(freqNames[freqIndex]);
				textDrugFreq.setTag(editingDrug.getDrugFrequence() + (note.length() > 0 ? "，" + note : ""));
			}
			checkBox.setChecked(editingDrug.getAlarm() > 0);
			image = editingDrug.getImage();
		}
		if (image != null && image.length > 0)
			imageViewDrug.setImageBitmap(BitmapFactory.decodeByteArray(image, 0, image.length));
		textDrugFreq.setOnClickListener(new DrugEditMainActivity$7(this, textDrugFreq, timeFormat));
		imageViewDrug.setOnClickListener(v -> pickImage.launch("image/*"));
		findViewById(R.id.btnDrugSave).setOnClickListener(v -> save(timeFormat));
	}

	/**
	 * Stores the reminder (a new row, or the edited one) and schedules its next alarm, or cancels
	 * it when the reminder does not alarm.
	 */
	private void save(SimpleDateFormat timeFormat) {
		String[] freqNote = textDrugFreq.getTag().toString().split("，", 2);
		if (editDrugName.getText().toString().trim().length() == 0 || freqNote[0].length() == 0) {
			Toast.makeText(this, "請輸入藥品名稱並設定用藥頻率。", Toast.LENGTH_LONG).show();
			return;
		}
		ContentValues values = new ContentValues();
		values.put("drugName", editDrugName.getText().toString().trim());
		values.put("drugFrequence", freqNote[0]);
		values.put("note", freqNote.length > 1 ? freqNote[1] : "");
		values.put("drugDose", number(editDrugDose));
		values.put("drugAmount", number(editDrugAmount));
		values.put("alarm", checkBox.isChecked() ? 1 : 0);
		values.put("image1", image);
		SQLiteDatabase db = DBHelper.getInstance(this).getWritableDatabase();
		long id;
		if (editingDrug != null) {
			id = editingDrug.getAlarmId();
			db.update("drugalarm", values, "_ID = ?", new String[]{String.valueOf(id)});
		} else {
			String now = timeFormat.format(new Date());
			values.put("drugStart", now);
			values.put("drugEnd", now);
			id = db.insert("drugalarm", null, values);
		}
		QDAlarm.setQDAlarmOne(this, db, (int) id + 129000);
		finish();
	}

	private static float number(EditText editText) {
		try {
			return Float.parseFloat(editText.getText().toString());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * The picked picture, made 300 pixels wide, is kept as JPEG for the reminder's row.
	 */
	private void setImage(Uri uri) {
		if (uri == null)
			return;
		try (InputStream in = getContentResolver().openInputStream(uri)) {
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			if (bitmap == null)
				return;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			Bitmap.createScaledBitmap(bitmap, 300, Math.max(1, 300 * bitmap.getHeight() / bitmap.getWidth()), true).compress(Bitmap.CompressFormat.JPEG, 90, out);
			image = out.toByteArray();
			imageViewDrug.setImageBitmap(BitmapFactory.decodeByteArray(image, 0, image.length));
		} catch (IOException e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The frequency field's click: the list of frequencies, with the current one ticked.
	 */
	static class DrugEditMainActivity$7 implements View.OnClickListener {
		final DrugEditMainActivity activity;
		final TextView textDrugFreq;
		final SimpleDateFormat timeFormat;

		DrugEditMainActivity$7(DrugEditMainActivity drugeditmainactivity, TextView textview, SimpleDateFormat simpledateformat) {
			activity = drugeditmainactivity;
			textDrugFreq = textview;
			timeFormat = simpledateformat;
		}

		@Override
		public void onClick(View view) {
			new AlertDialog.Builder(activity)
					.setTitle("用藥頻率")
					.setSingleChoiceItems(DrugEditMainActivity.getFreqNames(), activity.freqIndex, new DrugEditMainActivity$7$1(this))
					.show();
		}
	}

	/**
	 * A frequency picked in the list opens its second dialog: BIW asks for the weekdays and the
	 * time, QOD for the first day and the time, any other shows its dose times, which may be kept
	 * (the plain frequency) or changed (custom times).
	 */
	static class DrugEditMainActivity$7$1 implements DialogInterface.OnClickListener {
		final DrugEditMainActivity$7 freqClick;

		DrugEditMainActivity$7$1(DrugEditMainActivity$7 drugeditmainactivity$7) {
			freqClick = drugeditmainactivity$7;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			DrugEditMainActivity activity = freqClick.activity;
			AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(DrugEditMainActivity.getFreqNames()[which]);
			if ("BIW".equals(DrugEditMainActivity.getFreqs()[which])) {
				View view = activity.getLayoutInflater().inflate(R.layout.weekday_daypicker, null);
				TimePicker timePicker = view.findViewById(R.id.weekdayTimePicker);
				timePicker.setIs24HourView(true);
				timePicker.setHour(8);
				timePicker.setMinute(0);
				activity.selectedWeekdays = new boolean[7];
				Arrays.fill(activity.weekdayTimes, "08:00");
				LinearLayout weekdays = view.findViewById(R.id.weekdayDialog);
				for (int k = 0; k < 7; k++) {
					int day = k;
					// a weekday ticked takes the time the picker shows; later changes reach every ticked day
					((CompoundButton) weekdays.getChildAt(k)).setOnCheckedChangeListener((button, checked) -> {
						activity.selectedWeekdays[day] = checked;
						activity.weekdayTimes[day] = String.format("%02d:%02d", timePicker.getHour(), timePicker.getMinute());
					});
				}
				timePicker.setOnTimeChangedListener(new DrugEditMainActivity$7$1$1(this));
				builder.setView(view)
						.setPositiveButton("確定", new DrugEditMainActivity$7$1$3(this, which, dialog))
						.setNegativeButton("取消", new DrugEditMainActivity$7$1$2(this, dialog));
			} else if ("QOD".equals(DrugEditMainActivity.getFreqs()[which])) {
				Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
				calendar.set(Calendar.SECOND, 0);
				String[] selectedQodDatetime = {freqClick.timeFormat.format(calendar.getTime())};
				MaterialCalendarView calendarView = new MaterialCalendarView(activity);
				calendarView.setOnDateChangedListener(new DrugEditMainActivity$7$1$4(this, selectedQodDatetime));
				calendarView.addDecorators(new DrugEditMainActivity$7$1$5(this));
				// this month and the next
				Calendar nextMonth = (Calendar) calendar.clone();
				nextMonth.add(Calendar.MONTH, 1);
				calendarView.state().edit()
						.setMinimumDate(CalendarDay.from(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, 1))
						.setMaximumDate(CalendarDay.from(nextMonth.get(Calendar.YEAR), nextMonth.get(Calendar.MONTH) + 1, nextMonth.getActualMaximum(Calendar.DAY_OF_MONTH)))
						.commit();
				TimePicker timePicker = new TimePicker(activity);
				timePicker.setIs24HourView(true);
				timePicker.setOnTimeChangedListener(new DrugEditMainActivity$7$1$6(this, calendar, selectedQodDatetime));
				LinearLayout layout = new LinearLayout(activity);
				layout.setOrientation(LinearLayout.VERTICAL);
				layout.addView(calendarView);
				layout.addView(timePicker);
				ScrollView scrollView = new ScrollView(activity);
				scrollView.addView(layout);
				builder.setView(scrollView)
						.setPositiveButton("確定", new DrugEditMainActivity$7$1$8(this, which, selectedQodDatetime, dialog))
						.setNegativeButton("取消", new DrugEditMainActivity$7$1$7(this, dialog));
			} else {
				SimpleDateFormat hourMinute = new SimpleDateFormat("HH:mm");
				hourMinute.setTimeZone(TimeZone.getTimeZone("GMT+8"));
				Calendar[] timing = QDAlarm.defaultTiming(activity, DBHelper.getInstance(activity).getWritableDatabase(), null);
				ArrayList<Calendar> times = QDAlarm.allDrugTimeByFreq(DrugEditMainActivity.getFreqs()[which], timing, null, null);
				activity.customTimes = new String[times.size()];
				LinearLayout buttons = new LinearLayout(activity);
				LinearLayout customTimePickerLayout = new LinearLayout(activity);
				for (int i = 0; i < times.size(); i++) {
					activity.customTimes[i] = hourMinute.format(times.get(i).getTime());
					Button button = new Button(activity);
					button.setText(activity.customTimes[i]);
					button.setTag(i);
					button.setOnClickListener(new DrugEditMainActivity$7$1$9(this, customTimePickerLayout));
					buttons.addView(button);
				}
				LinearLayout layout = new LinearLayout(activity);
				layout.setOrientation(LinearLayout.VERTICAL);
				layout.addView(buttons);
				layout.addView(customTimePickerLayout);
				builder.setView(layout)
						.setPositiveButton("自訂時間", new DrugEditMainActivity$7$1$12(this, which, dialog))
						.setNeutralButton("預設時間", new DrugEditMainActivity$7$1$11(this, which, dialog))
						.setNegativeButton("取消", new DrugEditMainActivity$7$1$10(this, dialog));
			}
			builder.show();
		}
	}

	/**
	 * Keeps the shared weekday time list in step with the picker, so each weekday ticked when the time
	 * changes gets the same time, written as zero-padded "HH:mm", e.g. 7 and 5 give "07:05".
	 */
	static class DrugEditMainActivity$7$1$1 implements TimePicker.OnTimeChangedListener {
		final DrugEditMainActivity$7$1 freqPick;

		public DrugEditMainActivity$7$1$1(DrugEditMainActivity$7$1 drugeditmainactivity$7$1) {
			freqPick = drugeditmainactivity$7$1;
		}

		@Override
		public void onTimeChanged(TimePicker timepicker, int i, int j) {
			String s = (new StringBuilder()).append(String.format("%02d", new Object[]{Integer.valueOf(i)})).append(":").append(String.format("%02d", new Object[]{Integer.valueOf(j)})).toString();
			// apply the chosen time to every selected weekday
			for (int k = 0; k < DrugEditMainActivity.getSelectedWeekdays(freqPick.freqClick.activity).length; k++)
				if (DrugEditMainActivity.getSelectedWeekdays(freqPick.freqClick.activity)[k])
					DrugEditMainActivity.getWeekdayTimes(freqPick.freqClick.activity)[k] = s;

		}
	}

	/**
	 * Cancel handler that closes the inner dialog and the outer dialog together.
	 */
	static class DrugEditMainActivity$7$1$2 implements DialogInterface.OnClickListener {
		final DialogInterface dialog;

		public DrugEditMainActivity$7$1$2(DrugEditMainActivity$7$1 drugeditmainactivity$7$1, DialogInterface dialoginterface) {
			dialog = dialoginterface;
		}

		@Override
		public void onClick(DialogInterface dialoginterface, int i) {
			dialoginterface.cancel();
			dialog.cancel();
		}
	}

	/**
	 * Confirms a weekday-based frequency, building one "day@time" entry for each selected weekday.
	 */
	static class DrugEditMainActivity$7$1$3 implements DialogInterface.OnClickListener {
		final DrugEditMainActivity$7$1 freqPick;
		final DialogInterface dialog;
		final int which;

		public DrugEditMainActivity$7$1$3(DrugEditMainActivity$7$1 drugeditmainactivity$7$1, int i, DialogInterface dialoginterface) {
			freqPick = drugeditmainactivity$7$1;
			which = i;
			dialog = dialoginterface;
		}

		@Override
		public void onClick(DialogInterface dialoginterface, int i1) {
			String s1 = "";
			// Index 0 is the first day of the week and index 6 the last, matching the labels in the
			// cases. Every entry begins with a full-width comma, so for example Monday and Wednesday
			// at 08:00 give ",一@08:00,三@08:00".
			for (int j1 = 0; j1 < DrugEditMainActivity.getSelectedWeekdays(freqPick.freqClick.activity).length; j1++)
				if (DrugEditMainActivity.getSelectedWeekdays(freqPick.freqClick.activity)[j1])
					switch (j1) {
					case 0:
						s1 = s1 + "\uFF0C\u65E5@" + DrugEditMainActivity.getWeekdayTimes(freqPick.freqClick.activity)[j1];
						break;

					case 1:
						s1 = s1 + "\uFF0C\u4E00@" + DrugEditMainActivity.getWeekdayTimes(freqPick.freqClick.activity)[j1];
						break;

					case 2:
						s1 = s1 + "\uFF0C\u4E8C@" + DrugEditMainActivity.getWeekdayTimes(freqPick.freqClick.activity)[j1];
						break;

					case 3:
						s1 = s1 + "\uFF0C\u4E09@" + DrugEditMainActivity.getWeekdayTimes(freqPick.freqClick.activity)[j1];
						break;

					case 4:
						s1 = s1 + "\uFF0C\u56DB@" + DrugEditMainActivity.getWeekdayTimes(freqPick.freqClick.activity)[j1];
						break;

					case 5:
						s1 = s1 + "\uFF0C\u4E94@" + DrugEditMainActivity.getWeekdayTimes(freqPick.freqClick.activity)[j1];
						break;

					case 6:
						s1 = s1 + "\uFF0C\u516D@" + DrugEditMainActivity.getWeekdayTimes(freqPick.freqClick.activity)[j1];
						break;
					}

			// An empty string means no weekday was selected.
			if (s1.length() > 0) {
				DrugEditMainActivity.setFreqIndex(freqPick.freqClick.activity, which);
				freqPick.freqClick.textDrugFreq.setText(DrugEditMainActivity.getFreqNames()[which]);
				// The tag keeps the leading comma, so it reads directly as frequency, comma, days. The
				// note drops that comma.
				freqPick.freqClick.textDrugFreq.setTag((new StringBuilder()).append(DrugEditMainActivity.getFreqs()[which]).append(s1).toString());
				if (DrugEditMainActivity.getEditingDrug(freqPick.freqClick.activity) != null) {
					DrugEditMainActivity.getEditingDrug(freqPick.freqClick.activity).setDrugFrequence(DrugEditMainActivity.getFreqs()[which]);
					// drop the leading separator
					DrugEditMainActivity.getEditingDrug(freqPick.freqClick.activity).setNote(s1.substring(1));
				}
			} else {
				// With no weekday selected, the field is reset to required and the tag is left empty.
				Toast.makeText(freqPick.freqClick.activity, "\u8ACB\u6CE8\u610F\uFF1A\u5C1A\u672A\u8A2D\u5B9A\u7528\u85E5\u65E5\u671F\u3002", Toast.LENGTH_LONG).show();
				freqPick.freqClick.textDrugFreq.setText("\u672C\u6B04\u52D9\u5FC5\u8F38\u5165");
				freqPick.freqClick.textDrugFreq.setTag("");
			}
			dialoginterface.dismiss();
			dialog.dismiss();
		}
	}

	/**
	 * Writes a picked calendar date into the shared one-element datetime holder and keeps the time of
	 * day already stored there.
	 */
	static class DrugEditMainActivity$7$1$4 implements OnDateSelectedListener {
		final DrugEditMainActivity$7$1 freqPick;
		final String selectedQodDatetime[];

		public DrugEditMainActivity$7$1$4(DrugEditMainActivity$7$1 drugeditmainactivity$7$1, String as[]) {
			freqPick = drugeditmainactivity$7$1;
			selectedQodDatetime = as;
		}

		@Override
		public void onDateSelected(MaterialCalendarView materialcalendarview, CalendarDay cday, boolean flag) {
			 Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
			try {
				// If parsing fails, the calendar stays at the current time, and that time of day is
				// used instead.
				calendar.setTime(freqPick.freqClick.timeFormat.parse(selectedQodDatetime[0]));
			} catch (ParseException parseexception) {
			}
			if (flag) {
				CalendarDay date = cday;
				// The picked date uses months numbered from 1, but Calendar numbers months from 0.
				calendar.set(date.getYear(), date.getMonth() - 1, date.getDay());
				selectedQodDatetime[0] = freqPick.freqClick.timeFormat.format(calendar.getTime());
			}
		}
	}

	/**
	 * Disables days that fall before today on the calendar.
	 */
	static class DrugEditMainActivity$7$1$5 implements DayViewDecorator {

		public DrugEditMainActivity$7$1$5(DrugEditMainActivity$7$1 drugeditmainactivity$7$1) {
		}

		@Override
		public void decorate(DayViewFacade dayviewfacade) {
			dayviewfacade.setDaysDisabled(true);
		}

		// applies to days before now
		@Override
		public  boolean shouldDecorate(CalendarDay cday) {
			Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
			Calendar calendar1 = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
			CalendarDay date = cday;
			calendar1.set(date.getYear(), date.getMonth() - 1, date.getDay());
			// Both calendars carry the current time of day, so today itself is not counted as before
			// now. Only earlier dates are disabled.
			return calendar1.before(calendar);
		}
	}

	/**
	 * Writes a picked time onto the shared calendar and updates the shared datetime string. The date
	 * part is the one the shared string holds, which a date picked on the calendar has changed.
	 */
	static class DrugEditMainActivity$7$1$6 implements TimePicker.OnTimeChangedListener {
		final DrugEditMainActivity$7$1 freqPick;
		final Calendar calendar;
		final String selectedQodDatetime[];

		public DrugEditMainActivity$7$1$6(DrugEditMainActivity$7$1 drugeditmainactivity$7$1, Calendar calendar, String as[]) {
			freqPick = drugeditmainactivity$7$1;
			this.calendar = calendar;
			selectedQodDatetime = as;
		}

		@Override
		public void onTimeChanged(TimePicker timepicker, int i, int j) {
			try {
				calendar.setTime(freqPick.freqClick.timeFormat.parse(selectedQodDatetime[0]));
			} catch (ParseException parseexception) {
			}
			calendar.set(Calendar.HOUR_OF_DAY, i);
			calendar.set(Calendar.MINUTE, j);
			selectedQodDatetime[0] = freqPick.freqClick.timeFormat.format(calendar.getTime());
		}
	}

	/**
	 * Cancel handler that closes the inner dialog and the outer dialog together.
	 */
	static class DrugEditMainActivity$7$1$7 implements DialogInterface.OnClickListener {
		final DialogInterface dialog;

		public DrugEditMainActivity$7$1$7(DrugEditMainActivity$7$1 drugeditmainactivity$7$1, DialogInterface dialoginterface) {
			dialog = dialoginterface;
		}

		@Override
		public void onClick(DialogInterface dialoginterface, int i) {
			dialoginterface.cancel();
			dialog.cancel();
		}
	}

	/**
	 * Confirms a frequency that uses a chosen date and time. The datetime picked in the calendar and
	 * time pickers is stored as the note.
	 */
	static class DrugEditMainActivity$7$1$8 implements DialogInterface.OnClickListener {
		final DrugEditMainActivity$7$1 freqPick;
		final DialogInterface dialog;
		final String selectedQodDatetime[];
		final int which;

		public DrugEditMainActivity$7$1$8(DrugEditMainActivity$7$1 drugeditmainactivity$7$1, int i, String as[], DialogInterface dialoginterface) {
			freqPick = drugeditmainactivity$7$1;
			which = i;
			selectedQodDatetime = as;
			dialog = dialoginterface;
		}

		@Override
		public void onClick(DialogInterface dialoginterface, int i) {
			DrugEditMainActivity.setFreqIndex(freqPick.freqClick.activity, which);
			freqPick.freqClick.textDrugFreq.setText(DrugEditMainActivity.getFreqNames()[which]);
			// The tag is the frequency code, a full-width comma, then the formatted datetime.
			freqPick.freqClick.textDrugFreq.setTag((new StringBuilder()).append(DrugEditMainActivity.getFreqs()[which]).append("\uFF0C").append(selectedQodDatetime[0]).toString());
			if (DrugEditMainActivity.getEditingDrug(freqPick.freqClick.activity) != null) {
				DrugEditMainActivity.getEditingDrug(freqPick.freqClick.activity).setDrugFrequence(DrugEditMainActivity.getFreqs()[which]);
				DrugEditMainActivity.getEditingDrug(freqPick.freqClick.activity).setNote(selectedQodDatetime[0]);
			}
			dialoginterface.dismiss();
			dialog.dismiss();
		}
	}

	/**
	 * Replaces the picker area with one 24-hour time picker for the custom-time button that was
	 * tapped.
	 */
	static class DrugEditMainActivity$7$1$9 implements View.OnClickListener {
		final DrugEditMainActivity$7$1 parent ;
		final LinearLayout customTimePickerLayout;

		public DrugEditMainActivity$7$1$9(DrugEditMainActivity$7$1 drugeditmainactivity$7$1, LinearLayout linearlayout) {
			parent = drugeditmainactivity$7$1;
			customTimePickerLayout = linearlayout;
		}

		@Override
		public void onClick(View view) {
			// Only one picker is shown at a time, so tapping another button swaps it out.
			customTimePickerLayout.removeAllViews();
			String s2 = ((Button)view).getText().toString();
			TimePicker timepicker2 = new TimePicker(parent.freqClick.activity);
			timepicker2.setTag(Integer.valueOf(Integer.parseInt(view.getTag().toString())));
			timepicker2.setIs24HourView(Boolean.valueOf(true));
			// The button text must be in "HH:mm" form, because it is split on the colon to set the
			// picker's starting time.
			timepicker2.setCurrentHour(Integer.parseInt(s2.split(":")[0]));
			timepicker2.setCurrentMinute(Integer.parseInt(s2.split(":")[1]));
			timepicker2.setOnTimeChangedListener(new DrugEditMainActivity$7$1$9$1(this, view));
			customTimePickerLayout.addView(timepicker2);
		}
	}

	/**
	 * Stores the edited custom time back into its slot and warns when that time breaks the ascending
	 * order.
	 */
	static class DrugEditMainActivity$7$1$9$1 implements TimePicker.OnTimeChangedListener {
		final DrugEditMainActivity$7$1$9 parent ;
		final View view;

		public DrugEditMainActivity$7$1$9$1(DrugEditMainActivity$7$1$9 drugeditmainactivity$7$1$9, View view) {
			parent = drugeditmainactivity$7$1$9;
			this.view = view;
		}

		@Override
		public void onTimeChanged(TimePicker timepicker, int i, int j) {
			// The picker's tag holds the index of the slot it is editing, which the opening click
			// handler set from the button's tag.
			int k = Integer.parseInt(timepicker.getTag().toString());
			DrugEditMainActivity.getCustomTimes(parent.parent.freqClick.activity)[k] = (new StringBuilder()).append(String.format("%02d", new Object[]{Integer.valueOf(i)})).append(":").append(String.format("%02d", new Object[]{Integer.valueOf(j)})).toString();
			((Button)view).setText((new StringBuilder()).append(String.format("%02d", new Object[]{Integer.valueOf(i)})).append(":").append(String.format("%02d", new Object[]{Integer.valueOf(j)})).toString());
			// warn when the new time breaks the ascending order of the neighbouring times (HHmm compared as numbers)
			if (DrugEditMainActivity.getCustomTimes(parent.parent.freqClick.activity).length >= 2) {
				// Times are compared as HHmm integers, e.g. 13:05 becomes 1305, so numeric order
				// matches time order.
				int l = Integer.parseInt((new StringBuilder()).append(String.format("%02d", new Object[]{Integer.valueOf(i)})).append(String.format("%02d", new Object[]{Integer.valueOf(j)})).toString());
				// A middle slot must fall between its two neighbours. Being equal to a neighbour is
				// allowed.
				if (k > 0 && k < DrugEditMainActivity.getCustomTimes(parent.parent.freqClick.activity).length - 1) {
					int i1 = Integer.parseInt(DrugEditMainActivity.getCustomTimes(parent.parent.freqClick.activity)[k - 1].replaceAll(":", ""));
					int k1 = Integer.parseInt(DrugEditMainActivity.getCustomTimes(parent.parent.freqClick.activity)[k + 1].replaceAll(":", ""));
					if (l < i1 || k1 < l) {
						Snackbar snackbar3 = Snackbar.make(view, "\u8ACB\u6CE8\u610F\uFF1A\u8A2D\u5B9A\u7528\u85E5\u6642\u9593\u9806\u5E8F\uFF1A\u7531\u5C0F\u5230\u5927\u3002\n\u7CFB\u7D71\u5354\u52A9\u91CD\u65B0\u6392\u5E8F\u3002", Snackbar.LENGTH_LONG);
						snackbar3.setTextColor( Color.RED);
						snackbar3.show();
					}
				} else if (k <= 0) {
					int j1 = Integer.parseInt(DrugEditMainActivity.getCustomTimes(parent.parent.freqClick.activity)[1].replaceAll(":", ""));
					int l1 = Integer.parseInt(DrugEditMainActivity.getCustomTimes(parent.parent.freqClick.activity)[DrugEditMainActivity.getCustomTimes(parent.parent.freqClick.activity).length - 1].replaceAll(":", ""));
					if (j1 < l && l < l1) {
						Snackbar snackbar2 = Snackbar.make(view, "\u8ACB\u6CE8\u610F\uFF1A\u8A2D\u5B9A\u7528\u85E5\u6642\u9593\u9806\u5E8F\uFF1A\u7531\u5C0F\u5230\u5927\u3002\n\u7CFB\u7D71\u5354\u52A9\u91CD\u65B0\u6392\u5E8F\u3002", Snackbar.LENGTH_LONG);					
						snackbar2.setTextColor( Color.RED);
						snackbar2.show();
					}
				} else if (k >= DrugEditMainActivity.getCustomTimes(parent.parent.freqClick.activity).length - 1) {
					int k5 = Integer.parseInt(DrugEditMainActivity.getCustomTimes(parent.parent.freqClick.activity)[0].replaceAll(":", ""));
					int k6 = Integer.parseInt(DrugEditMainActivity.getCustomTimes(parent.parent.freqClick.activity)[DrugEditMainActivity.getCustomTimes(parent.parent.freqClick.activity).length - 2].replaceAll(":", ""));
					if (k5 < l && l < k6) {
						Snackbar snackbar = Snackbar.make(view, "\u8ACB\u6CE8\u610F\uFF1A\u8A2D\u5B9A\u7528\u85E5\u6642\u9593\u9806\u5E8F\uFF1A\u7531\u5C0F\u5230\u5927\u3002\n\u7CFB\u7D71\u5354\u52A9\u91CD\u65B0\u6392\u5E8F\u3002", Snackbar.LENGTH_LONG);					
						snackbar.setTextColor( Color.RED);
						snackbar.show();
					}
				}
			}
		}	
	}

	/**
	 * Cancel handler that closes both the button's own dialog and the outer dialog it was opened from.
	 */
	static class DrugEditMainActivity$7$1$10 implements DialogInterface.OnClickListener {
		final DialogInterface dialog;

		public DrugEditMainActivity$7$1$10(DrugEditMainActivity$7$1 drugeditmainactivity$7$1, DialogInterface dialoginterface) {
			dialog = dialoginterface;
		}

		@Override
		public void onClick(DialogInterface dialoginterface, int i) {
			// Cancelling only the inner dialog would leave the outer dialog still on screen.
			dialoginterface.cancel();
			dialog.cancel();
		}
	}

	/**
	 * Applies a plain frequency choice. A plain choice carries no extra schedule data.
	 */
	static class DrugEditMainActivity$7$1$11 implements DialogInterface.OnClickListener {
		final DrugEditMainActivity$7$1 freqPick;
		final DialogInterface dialog;
		final int which;

		public DrugEditMainActivity$7$1$11(DrugEditMainActivity$7$1 drugeditmainactivity$7$1, int i, DialogInterface dialoginterface) {
			freqPick = drugeditmainactivity$7$1;
			which = i;
			dialog = dialoginterface;
		}

		@Override
		public void onClick(DialogInterface dialoginterface, int i) {
			// The index is stored first, so the label and tag below read the same entry from the
			// parallel name and frequency arrays.
			DrugEditMainActivity.setFreqIndex(freqPick.freqClick.activity, which);
			freqPick.freqClick.textDrugFreq.setText(DrugEditMainActivity.getFreqNames()[which]);
			freqPick.freqClick.textDrugFreq.setTag(DrugEditMainActivity.getFreqs()[which]);
			if (DrugEditMainActivity.getEditingDrug(freqPick.freqClick.activity) != null) {
				DrugEditMainActivity.getEditingDrug(freqPick.freqClick.activity).setDrugFrequence(DrugEditMainActivity.getFreqs()[which]);
				// The note is cleared so that no custom time or weekday list left from an earlier
				// choice stays attached to this frequency.
				DrugEditMainActivity.getEditingDrug(freqPick.freqClick.activity).setNote("");
			}
			dialoginterface.dismiss();
			dialog.dismiss();
		}
	}

	/**
	 * Confirms a frequency built from custom times. It commits only when at least one time is set.
	 */
	static class DrugEditMainActivity$7$1$12 implements DialogInterface.OnClickListener {
		final DrugEditMainActivity$7$1 freqPick;
		final DialogInterface dialog;
		final int which;

		public DrugEditMainActivity$7$1$12(DrugEditMainActivity$7$1 drugeditmainactivity$7$1, int i, DialogInterface dialoginterface) {
			freqPick = drugeditmainactivity$7$1;
			which = i;
			dialog = dialoginterface;
		}

		@Override
		public void onClick(DialogInterface dialoginterface, int i1) {
			String s1 = "";
			if (DrugEditMainActivity.getCustomTimes(freqPick.freqClick.activity) != null && DrugEditMainActivity.getCustomTimes(freqPick.freqClick.activity).length > 0) {
				// Sorting "HH:mm" strings as text puts them in time order because every part is
				// zero-padded, e.g. "08:00" comes before "13:30".
				Arrays.sort(DrugEditMainActivity.getCustomTimes(freqPick.freqClick.activity));
				// The times are joined with a full-width comma, the same separator used in the tag.
				s1 = String.join("\uFF0C", DrugEditMainActivity.getCustomTimes(freqPick.freqClick.activity));
			}
			if (s1 != null && s1.length() > 0) {
				if (DrugEditMainActivity.getEditingDrug(freqPick.freqClick.activity) != null) {
					DrugEditMainActivity.getEditingDrug(freqPick.freqClick.activity).setDrugFrequence(DrugEditMainActivity.getFreqs()[which]);
					DrugEditMainActivity.getEditingDrug(freqPick.freqClick.activity).setNote(s1);
				}
				DrugEditMainActivity.setFreqIndex(freqPick.freqClick.activity, which);
				freqPick.freqClick.textDrugFreq.setText(DrugEditMainActivity.getFreqNames()[which]);
				freqPick.freqClick.textDrugFreq.setTag((new StringBuilder()).append(DrugEditMainActivity.getFreqs()[which]).append("\uFF0C").append(s1).toString());
			} else {
				// With no times set, the frequency is left unset and the empty tag marks the field as
				// still required.
				Toast.makeText(freqPick.freqClick.activity, "\u8ACB\u6CE8\u610F\uFF1A\u5C1A\u672A\u8A2D\u5B9A\u7528\u85E5\u6642\u9593\u3002", Toast.LENGTH_LONG).show();
				freqPick.freqClick.textDrugFreq.setText("\u672C\u6B04\u52D9\u5FC5\u8F38\u5165");
				freqPick.freqClick.textDrugFreq.setTag("");
			}
			dialoginterface.dismiss();
			dialog.dismiss();
		}
	}
}
