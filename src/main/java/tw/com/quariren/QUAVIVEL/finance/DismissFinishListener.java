/*
 * Dialog button handler for the payment result flow. It closes the dialog and any progress dialog,
 * then finishes the activity, reaching the fragment through the time listener's outer reference.
 */
package tw.com.quariren.QUAVIVEL.finance;

import android.content.DialogInterface;

class DismissFinishListener implements DialogInterface.OnClickListener {
    final TimeResponseListener listener;

    public DismissFinishListener(TimeResponseListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (FinanceHppPayAPIFragment.getProgressBarDialog(listener.outer.fragment) != null)
            FinanceHppPayAPIFragment.getProgressBarDialog(listener.outer.fragment).dismiss();
        listener.outer.fragment.getActivity().finish();
    }
}
