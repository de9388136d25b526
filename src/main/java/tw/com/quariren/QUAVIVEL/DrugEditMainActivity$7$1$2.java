package tw.com.quariren.QUAVIVEL;

import android.content.DialogInterface;

/**
 * Cancel handler that closes the inner dialog and the outer dialog together.
 */
class DrugEditMainActivity$7$1$2 implements DialogInterface.OnClickListener {
	final DialogInterface val$dialog;

	public DrugEditMainActivity$7$1$2(DrugEditMainActivity$7$1 drugeditmainactivity$7$1, DialogInterface dialoginterface) {
		val$dialog = dialoginterface;
	}

	@Override
	public void onClick(DialogInterface dialoginterface, int i) {
		dialoginterface.cancel();
		val$dialog.cancel();
	}
}
