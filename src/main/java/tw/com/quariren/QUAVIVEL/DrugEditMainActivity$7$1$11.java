package tw.com.quariren.QUAVIVEL;

import android.content.DialogInterface;

/**
 * Applies a plain frequency choice. A plain choice carries no extra schedule data.
 */
class DrugEditMainActivity$7$1$11 implements DialogInterface.OnClickListener {
	final DrugEditMainActivity$7$1 this$2;
	final DialogInterface val$dialog;
	final int val$which;

	public DrugEditMainActivity$7$1$11(DrugEditMainActivity$7$1 drugeditmainactivity$7$1, int i, DialogInterface dialoginterface) {
		this$2 = drugeditmainactivity$7$1;
		val$which = i;
		val$dialog = dialoginterface;
	}

	@Override
	public void onClick(DialogInterface dialoginterface, int i) {
		// The index is stored first, so the label and tag below read the same entry from the
		// parallel name and frequency arrays.
		DrugEditMainActivity.setFreqIndex(this$2.this$1.this$0, val$which);
		this$2.this$1.val$textDrugFreq.setText(DrugEditMainActivity.getFreqNames()[val$which]);
		this$2.this$1.val$textDrugFreq.setTag(DrugEditMainActivity.getFreqs()[val$which]);
		if (DrugEditMainActivity.getEditingDrug(this$2.this$1.this$0) != null) {
			DrugEditMainActivity.getEditingDrug(this$2.this$1.this$0).setDrugFrequence(DrugEditMainActivity.getFreqs()[val$which]);
			// The note is cleared so that no custom time or weekday list left from an earlier
			// choice stays attached to this frequency.
			DrugEditMainActivity.getEditingDrug(this$2.this$1.this$0).setNote("");
		}
		dialoginterface.dismiss();
		val$dialog.dismiss();
	}
}
