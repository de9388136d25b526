package tw.com.quariren.QUAVIVEL;

import android.widget.TimePicker;

import java.util.Calendar;

/**
 * Writes a picked time onto the shared calendar and updates the shared datetime string. The date
 * part is not changed.
 */
class DrugEditMainActivity$7$1$6 implements TimePicker.OnTimeChangedListener {
	final DrugEditMainActivity$7$1 this$2;
	final Calendar val$calendar;
	final String val$selectedQodDatetime[];

	public DrugEditMainActivity$7$1$6(DrugEditMainActivity$7$1 drugeditmainactivity$7$1, Calendar calendar, String as[]) {
		this$2 = drugeditmainactivity$7$1;
		val$calendar = calendar;
		val$selectedQodDatetime = as;
	}

	@Override
	public void onTimeChanged(TimePicker timepicker, int i, int j) {
		// Field 11 is the hour of day on a 24-hour clock, and field 12 is the minute.
		val$calendar.set(11, i);
		val$calendar.set(12, j);
		val$selectedQodDatetime[0] = this$2.this$1.val$timeFormat.format(val$calendar.getTime());
	}
}
