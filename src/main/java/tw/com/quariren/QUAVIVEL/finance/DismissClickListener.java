/*
 * Closes a payment dialog when its dismiss button is pressed: it re-enables the submit button,
 * dismisses the dialog and any open progress dialog, then finishes the host activity.
 */
package tw.com.quariren.QUAVIVEL.finance;

import android.content.DialogInterface;

/**
 * Listener for dismiss button
 */
class DismissClickListener implements DialogInterface.OnClickListener {
    final PayRequestTask o;
    public DismissClickListener(PayRequestTask o){
        this.o = o;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // 重設狀態
        o.fragment.buttonEcpgSubmit.setClickable(true);
        o.fragment.buttonEcpgSubmit.setEnabled(true);
        dialog.dismiss();
        if (o.fragment.progressBarDialog != null) {
            o.fragment.progressBarDialog.dismiss();
        }
        // Finishing the activity runs on every dismiss, so this button always leaves the screen.
        o.fragment.getActivity().finish();
    }
}
