package tw.com.quariren.QUAVIVEL;

import android.content.DialogInterface;
import android.widget.Toast;

import java.util.Arrays;

/**
 * Confirms a frequency built from custom times. It commits only when at least one time is set.
 */
class DrugEditMainActivity$7$1$12 implements DialogInterface.OnClickListener {
	final DrugEditMainActivity$7$1 this$2;
	final DialogInterface val$dialog;
	final int val$which;

	public DrugEditMainActivity$7$1$12(DrugEditMainActivity$7$1 drugeditmainactivity$7$1, int i, DialogInterface dialoginterface) {
		this$2 = drugeditmainactivity$7$1;
		val$which = i;
		val$dialog = dialoginterface;
	}

	@Override
	public void onClick(DialogInterface dialoginterface, int i1) {
		String s1 = "";
		if (DrugEditMainActivity.getCustomTimes(this$2.this$1.this$0) != null && DrugEditMainActivity.getCustomTimes(this$2.this$1.this$0).length > 0) {
			// Sorting "HH:mm" strings as text puts them in time order because every part is
			// zero-padded, e.g. "08:00" comes before "13:30".
			Arrays.sort(DrugEditMainActivity.getCustomTimes(this$2.this$1.this$0));
			// The times are joined with a full-width comma, the same separator used in the tag.
			s1 = String.join("\uFF0C", DrugEditMainActivity.getCustomTimes(this$2.this$1.this$0));
		}
		if (s1 != null && s1.length() > 0) {
			if (DrugEditMainActivity.getEditingDrug(this$2.this$1.this$0) != null) {
				DrugEditMainActivity.getEditingDrug(this$2.this$1.this$0).setDrugFrequence(DrugEditMainActivity.getFreqs()[val$which]);
				DrugEditMainActivity.getEditingDrug(this$2.this$1.this$0).setNote(s1);
			}
			DrugEditMainActivity.setFreqIndex(this$2.this$1.this$0, val$which);
			this$2.this$1.val$textDrugFreq.setText(DrugEditMainActivity.getFreqNames()[val$which]);
			this$2.this$1.val$textDrugFreq.setTag((new StringBuilder()).append(DrugEditMainActivity.getFreqs()[val$which]).append("\uFF0C").append(s1).toString());
		} else {
			// With no times set, the frequency is left unset and the empty tag marks the field as
			// still required.
			Toast.makeText(this$2.this$1.this$0, "\u8ACB\u6CE8\u610F\uFF1A\u5C1A\u672A\u8A2D\u5B9A\u7528\u85E5\u6642\u9593\u3002", 1).show();
			this$2.this$1.val$textDrugFreq.setText("\u672C\u6B04\u52D9\u5FC5\u8F38\u5165");
			this$2.this$1.val$textDrugFreq.setTag("");
		}
		dialoginterface.dismiss();
		val$dialog.dismiss();
	}
}
