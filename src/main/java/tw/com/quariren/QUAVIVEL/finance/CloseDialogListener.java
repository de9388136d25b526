/*
 * Handles the dialog button that ends the payment screen. It re-enables the submit button, closes
 * this dialog and any progress dialog, and then finishes the hosting activity.
 */
package tw.com.quariren.QUAVIVEL.finance;

import static tw.com.quariren.QUAVIVEL.finance.FinanceHppPayAPIFragment.getButtonEcpgSubmit;
import static tw.com.quariren.QUAVIVEL.finance.FinanceHppPayAPIFragment.getProgressBarDialog;

import android.content.DialogInterface;

class CloseDialogListener implements DialogInterface.OnClickListener {
    final FinanceHppPayAPIFragment.AnonymousClass1 outer;

    public CloseDialogListener(FinanceHppPayAPIFragment.AnonymousClass1 outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        getButtonEcpgSubmit(outer.fragment).setClickable(true);
        getButtonEcpgSubmit(outer.fragment).setEnabled(true);
        dialog.dismiss();
        // The fragment may hold no progress dialog, so that dialog is dismissed only when one
        // exists.
        if (getProgressBarDialog(outer.fragment) != null)
            getProgressBarDialog(outer.fragment).dismiss();
        outer.fragment.getActivity().finish();
    }
}
