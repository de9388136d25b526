package tw.com.quariren.QUAVIVEL;

import android.widget.TimePicker;

/**
 * Keeps the shared weekday time list in step with the picker, so each weekday ticked when the time
 * changes gets the same time, written as zero-padded "HH:mm", e.g. 7 and 5 give "07:05".
 */
class DrugEditMainActivity$7$1$1 implements TimePicker.OnTimeChangedListener {
	final DrugEditMainActivity$7$1 this$2;

	public DrugEditMainActivity$7$1$1(DrugEditMainActivity$7$1 drugeditmainactivity$7$1) {
		this$2 = drugeditmainactivity$7$1;
	}

	@Override
	public void onTimeChanged(TimePicker timepicker, int i, int j) {
		String s = (new StringBuilder()).append(String.format("%02d", new Object[]{Integer.valueOf(i)})).append(":").append(String.format("%02d", new Object[]{Integer.valueOf(j)})).toString();
		// apply the chosen time to every selected weekday
		for (int k = 0; k < DrugEditMainActivity.getSelectedWeekdays(this$2.this$1.this$0).length; k++)
			if (DrugEditMainActivity.getSelectedWeekdays(this$2.this$1.this$0)[k])
				DrugEditMainActivity.getWeekdayTimes(this$2.this$1.this$0)[k] = s;

	}
}
