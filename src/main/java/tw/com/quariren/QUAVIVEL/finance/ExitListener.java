/*
 * Closes the clicked dialog, then any progress dialog the fragment holds, then finishes the
 * hosting activity; the button index is ignored.
 */
package tw.com.quariren.QUAVIVEL.finance;

import android.content.DialogInterface;

class ExitListener implements DialogInterface.OnClickListener {
    final FinanceHppPayAPIFragment.AnonymousClass1 outer;

    public ExitListener(final FinanceHppPayAPIFragment.AnonymousClass1 outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int which) {
        dialogInterface.dismiss();
        // The progress dialog may be absent, so it is dismissed only when the getter returns
        // non-null.
        if (FinanceHppPayAPIFragment.getProgressBarDialog(this.outer.fragment) != null) {
            FinanceHppPayAPIFragment.getProgressBarDialog(this.outer.fragment).dismiss();
        }
        this.outer.fragment.getActivity().finish();
    }
}
