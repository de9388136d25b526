package tw.com.quariren.QUAVIVEL;

import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import java.text.ParseException;
import java.util.Calendar;
import java.util.TimeZone;

import unnamed.DateSelectedListener;
import unnamed.DateValue;
import unnamed.DayInfo;

/**
 * Writes a picked calendar date into the shared one-element datetime holder and keeps the time of
 * day already stored there.
 */
class DrugEditMainActivity$7$1$4 implements DateSelectedListener {
	final DrugEditMainActivity$7$1 this$2;
	final String val$selectedQodDatetime[];

	public DrugEditMainActivity$7$1$4(DrugEditMainActivity$7$1 drugeditmainactivity$7$1, String as[]) {
		this$2 = drugeditmainactivity$7$1;
		val$selectedQodDatetime = as;
	}

	@Override
	public void onDateSelected(MaterialCalendarView materialcalendarview, DayInfo cday, boolean flag) {
		 Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
		try {
			// If parsing fails, the calendar stays at the current time, and that time of day is
			// used instead.
			calendar.setTime(this$2.this$1.val$timeFormat.parse(val$selectedQodDatetime[0]));
		} catch (ParseException parseexception) {
		}
		if (flag) {
			DateValue date = cday.date ;
			// The picked date uses months numbered from 1, but Calendar numbers months from 0.
			calendar.set(date.year, date.month - 1, date.day);
			val$selectedQodDatetime[0] = this$2.this$1.val$timeFormat.format(calendar.getTime());
		}
	}
}
