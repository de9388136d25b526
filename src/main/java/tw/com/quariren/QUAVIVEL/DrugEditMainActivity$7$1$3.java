package tw.com.quariren.QUAVIVEL;

import android.content.DialogInterface;
import android.widget.Toast;

/**
 * Confirms a weekday-based frequency, building one "day@time" entry for each selected weekday.
 */
class DrugEditMainActivity$7$1$3 implements DialogInterface.OnClickListener {
	final DrugEditMainActivity$7$1 this$2;
	final DialogInterface val$dialog;
	final int val$which;

	public DrugEditMainActivity$7$1$3(DrugEditMainActivity$7$1 drugeditmainactivity$7$1, int i, DialogInterface dialoginterface) {
		this$2 = drugeditmainactivity$7$1;
		val$which = i;
		val$dialog = dialoginterface;
	}

	@Override
	public void onClick(DialogInterface dialoginterface, int i1) {
		String s1 = "";
		// Index 0 is the first day of the week and index 6 the last, matching the labels in the
		// cases. Every entry begins with a full-width comma, so for example Monday and Wednesday
		// at 08:00 give ",一@08:00,三@08:00".
		for (int j1 = 0; j1 < DrugEditMainActivity.getSelectedWeekdays(this$2.this$1.this$0).length; j1++)
			if (DrugEditMainActivity.getSelectedWeekdays(this$2.this$1.this$0)[j1])
				switch (j1) {
				case 0:
					s1 = s1 + "\uFF0C\u65E5@" + DrugEditMainActivity.getWeekdayTimes(this$2.this$1.this$0)[j1];
					break;

				case 1:
					s1 = s1 + "\uFF0C\u4E00@" + DrugEditMainActivity.getWeekdayTimes(this$2.this$1.this$0)[j1];
					break;

				case 2:
					s1 = s1 + "\uFF0C\u4E8C@" + DrugEditMainActivity.getWeekdayTimes(this$2.this$1.this$0)[j1];
					break;

				case 3:
					s1 = s1 + "\uFF0C\u4E09@" + DrugEditMainActivity.getWeekdayTimes(this$2.this$1.this$0)[j1];
					break;

				case 4:
					s1 = s1 + "\uFF0C\u56DB@" + DrugEditMainActivity.getWeekdayTimes(this$2.this$1.this$0)[j1];
					break;

				case 5:
					s1 = s1 + "\uFF0C\u4E94@" + DrugEditMainActivity.getWeekdayTimes(this$2.this$1.this$0)[j1];
					break;

				case 6:
					s1 = s1 + "\uFF0C\u516D@" + DrugEditMainActivity.getWeekdayTimes(this$2.this$1.this$0)[j1];
					break;
				}

		// An empty string means no weekday was selected.
		if (s1.length() > 0) {
			DrugEditMainActivity.setFreqIndex(this$2.this$1.this$0, val$which);
			this$2.this$1.val$textDrugFreq.setText(DrugEditMainActivity.getFreqNames()[val$which]);
			// The tag keeps the leading comma, so it reads directly as frequency, comma, days. The
			// note drops that comma.
			this$2.this$1.val$textDrugFreq.setTag((new StringBuilder()).append(DrugEditMainActivity.getFreqs()[val$which]).append(s1).toString());
			if (DrugEditMainActivity.getEditingDrug(this$2.this$1.this$0) != null) {
				DrugEditMainActivity.getEditingDrug(this$2.this$1.this$0).setDrugFrequence(DrugEditMainActivity.getFreqs()[val$which]);
				// drop the leading separator
				DrugEditMainActivity.getEditingDrug(this$2.this$1.this$0).setNote(s1.substring(1));
			}
		} else {
			// With no weekday selected, the field is reset to required and the tag is left empty.
			Toast.makeText(this$2.this$1.this$0, "\u8ACB\u6CE8\u610F\uFF1A\u5C1A\u672A\u8A2D\u5B9A\u7528\u85E5\u65E5\u671F\u3002", 1).show();
			this$2.this$1.val$textDrugFreq.setText("\u672C\u6B04\u52D9\u5FC5\u8F38\u5165");
			this$2.this$1.val$textDrugFreq.setTag("");
		}
		dialoginterface.dismiss();
		val$dialog.dismiss();
	}
}
