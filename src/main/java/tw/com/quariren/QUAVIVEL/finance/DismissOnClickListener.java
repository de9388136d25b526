/*
 * Handles the button of a dialog shown during a card payment: it re-enables the submit button,
 * closes the dialog and any progress dialog, then finishes the hosting activity.
 */
package tw.com.quariren.QUAVIVEL.finance;

import android.content.DialogInterface;

class DismissOnClickListener implements DialogInterface.OnClickListener {
    final FinanceTCBPayAPIFragment fragment;

    public DismissOnClickListener(final FinanceTCBPayAPIFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int n) {
        FinanceTCBPayAPIFragment.getButtonEcpgSubmit(this.fragment).setClickable(true);
        FinanceTCBPayAPIFragment.getButtonEcpgSubmit(this.fragment).setEnabled(true);
        dialogInterface.dismiss();
        // The progress dialog may not exist, so it is only dismissed when the fragment holds one.
        if (FinanceTCBPayAPIFragment.getProgressBarDialog(this.fragment) != null) {
            FinanceTCBPayAPIFragment.getProgressBarDialog(this.fragment).dismiss();
        }
        this.fragment.getActivity().finish();
    }
}
