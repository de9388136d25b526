package tw.com.quariren.QUAVIVEL.finance;

import android.content.DialogInterface;

class FinanceFiscPayAPIFragment$1$5
implements DialogInterface.OnClickListener
{
  final FinanceFiscPayAPIFragment$1 owner;
  
  public FinanceFiscPayAPIFragment$1$5(FinanceFiscPayAPIFragment$1 param1)
  {
    this.owner = param1;
  }
  
  @Override
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    paramDialogInterface.dismiss();
    if (FinanceFiscPayAPIFragment.getProgressBarDialog(this.owner.this$0) != null) {
      FinanceFiscPayAPIFragment.getProgressBarDialog(this.owner.this$0).dismiss();
    }
    this.owner.this$0.getActivity().finish();
  }
}
