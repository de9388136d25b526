/*
 * Closes a dialog and the fragment's progress dialog, if there is one, but leaves the activity
 * running so the payment screen stays open. Unlike the closing handler, it does not touch the
 * submit button.
 */
package tw.com.quariren.QUAVIVEL.finance;

import static tw.com.quariren.QUAVIVEL.finance.FinanceHppPayAPIFragment.getProgressBarDialog;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
    final FinanceHppPayAPIFragment.AnonymousClass1.AnonymousClass3 parent;

    public DismissDialogListener(FinanceHppPayAPIFragment.AnonymousClass1.AnonymousClass3 parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (getProgressBarDialog(parent.outer.fragment) != null)
            getProgressBarDialog(parent.outer.fragment).dismiss();
    }
}
