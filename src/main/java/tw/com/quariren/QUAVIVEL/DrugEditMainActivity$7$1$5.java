package tw.com.quariren.QUAVIVEL;

import java.util.Calendar;
import java.util.TimeZone;

import unnamed.DateValue;
import unnamed.DayDecorator;
import unnamed.DayInfo;
import unnamed.DecorationSettings;

/**
 * Disables days that fall before today on the calendar.
 */
class DrugEditMainActivity$7$1$5 implements DayDecorator {

	public DrugEditMainActivity$7$1$5(DrugEditMainActivity$7$1 drugeditmainactivity$7$1) {
	}

	@Override
	public void decorate(DecorationSettings dayviewfacade) {
		dayviewfacade.daysDisabled = true;
		dayviewfacade.decorated = true;
	}

	// applies to days before now
	@Override
	public  boolean shouldDecorate(DayInfo cday) {
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
		Calendar calendar1 = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
		DateValue date = cday.date ;
		calendar1.set(date.year, date.month - 1, date.day);
		// Both calendars carry the current time of day, so today itself is not counted as before
		// now. Only earlier dates are disabled.
		return calendar1.before(calendar);
	}
}
