package tw.com.quariren.QUAVIVEL;

import android.content.DialogInterface;

/**
 * Confirms a frequency that uses a chosen date and time. The datetime picked in the calendar and
 * time pickers is stored as the note.
 */
class DrugEditMainActivity$7$1$8 implements DialogInterface.OnClickListener {
	final DrugEditMainActivity$7$1 this$2;
	final DialogInterface val$dialog;
	final String val$selectedQodDatetime[];
	final int val$which;

	public DrugEditMainActivity$7$1$8(DrugEditMainActivity$7$1 drugeditmainactivity$7$1, int i, String as[], DialogInterface dialoginterface) {
		this$2 = drugeditmainactivity$7$1;
		val$which = i;
		val$selectedQodDatetime = as;
		val$dialog = dialoginterface;
	}

	@Override
	public void onClick(DialogInterface dialoginterface, int i) {
		DrugEditMainActivity.setFreqIndex(this$2.this$1.this$0, val$which);
		this$2.this$1.val$textDrugFreq.setText(DrugEditMainActivity.getFreqNames()[val$which]);
		// The tag is the frequency code, a full-width comma, then the formatted datetime.
		this$2.this$1.val$textDrugFreq.setTag((new StringBuilder()).append(DrugEditMainActivity.getFreqs()[val$which]).append("\uFF0C").append(val$selectedQodDatetime[0]).toString());
		if (DrugEditMainActivity.getEditingDrug(this$2.this$1.this$0) != null) {
			DrugEditMainActivity.getEditingDrug(this$2.this$1.this$0).setDrugFrequence(DrugEditMainActivity.getFreqs()[val$which]);
			DrugEditMainActivity.getEditingDrug(this$2.this$1.this$0).setNote(val$selectedQodDatetime[0]);
		}
		dialoginterface.dismiss();
		val$dialog.dismiss();
	}
}
