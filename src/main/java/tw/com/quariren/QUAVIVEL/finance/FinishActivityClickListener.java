/*
 * Handles a dialog button press by closing the clicked dialog, then the owning fragment's progress
 * dialog when it exists, and finally finishing the activity that hosts that fragment.
 */
package tw.com.quariren.QUAVIVEL.finance;

import android.content.DialogInterface;

class FinishActivityClickListener implements DialogInterface.OnClickListener
{
    final FinanceTCBPayAPIFragment listenerOwner;

    public FinishActivityClickListener(FinanceTCBPayAPIFragment listenerOwner)
    {
        this.listenerOwner = listenerOwner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The progress dialog may not exist, so it is checked for null before being dismissed.
        if(FinanceTCBPayAPIFragment.getProgressBarDialog(listenerOwner) != null)
            FinanceTCBPayAPIFragment.getProgressBarDialog(listenerOwner).dismiss();
        listenerOwner.getActivity().finish();
    }
}
