package tw.com.quariren.QUAVIVEL;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TimePicker;

/**
 * Replaces the picker area with one 24-hour time picker for the custom-time button that was
 * tapped.
 */
class DrugEditMainActivity$7$1$9 implements View.OnClickListener {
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
		TimePicker timepicker2 = new TimePicker(parent.this$1.this$0);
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
