package tw.com.quariren.QUAVIVEL;

import android.content.DialogInterface;

/**
 * Cancel handler that closes both the button's own dialog and the outer dialog it was opened from.
 */
class DrugEditMainActivity$7$1$10 implements DialogInterface.OnClickListener {
	final DialogInterface val$dialog;

	public DrugEditMainActivity$7$1$10(DrugEditMainActivity$7$1 drugeditmainactivity$7$1, DialogInterface dialoginterface) {
		val$dialog = dialoginterface;
	}

	@Override
	public void onClick(DialogInterface dialoginterface, int i) {
		// Cancelling only the inner dialog would leave the outer dialog still on screen.
		dialoginterface.cancel();
		val$dialog.cancel();
	}
}
