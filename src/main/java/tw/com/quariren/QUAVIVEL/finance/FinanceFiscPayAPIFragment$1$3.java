package tw.com.quariren.QUAVIVEL.finance;

import java.util.ArrayList;
import java.util.Date;

import tw.com.quariren.QUAVIVEL.rx.service.SNTPClient;

class FinanceFiscPayAPIFragment$1$3
implements SNTPClient.Listener
{
  final FinanceFiscPayAPIFragment$1 owner;
  final Date now;
  final boolean saved;
  
  public FinanceFiscPayAPIFragment$1$3(FinanceFiscPayAPIFragment$1 paramOwner, Date paramDate, boolean paramSaved)
  {
    this.owner = paramOwner;
    this.now = paramDate;
    this.saved = paramSaved;
  }
  
  @Override
  public void onTimeResponse(String paramString, Date paramDate, Exception paramException)
  {
    if ((paramException == null) && (paramDate != null)) {
      this.now.setTime(paramDate.getTime());
    }
    try
    {
      // expiry as YYMM
      StringBuffer expiredYMBuffer = new StringBuffer().append(FinanceFiscPayAPIFragment.getEditTextExpiredYY(this.owner.this$0).getText() != null && FinanceFiscPayAPIFragment.getEditTextExpiredYY(this.owner.this$0).getText().length() > 2 ? FinanceFiscPayAPIFragment.getEditTextExpiredYY(this.owner.this$0).getText().subSequence(FinanceFiscPayAPIFragment.getEditTextExpiredYY(this.owner.this$0).getText().length() - 2, FinanceFiscPayAPIFragment.getEditTextExpiredYY(this.owner.this$0).getText().length()) : FinanceFiscPayAPIFragment.getEditTextExpiredYY(this.owner.this$0).getText()).append(FinanceFiscPayAPIFragment.getEditTextExpiredMM(this.owner.this$0).getText() != null && FinanceFiscPayAPIFragment.getEditTextExpiredMM(this.owner.this$0).getText().length() == 1 ? (CharSequence)("0" + FinanceFiscPayAPIFragment.getEditTextExpiredMM(this.owner.this$0).getText()) : (CharSequence)FinanceFiscPayAPIFragment.getEditTextExpiredMM(this.owner.this$0).getText());
      // expiry as MMYY
      StringBuffer expiredMYBuffer = new StringBuffer().append(FinanceFiscPayAPIFragment.getEditTextExpiredMM(this.owner.this$0).getText() != null && FinanceFiscPayAPIFragment.getEditTextExpiredMM(this.owner.this$0).getText().length() == 1 ? (CharSequence)("0" + FinanceFiscPayAPIFragment.getEditTextExpiredMM(this.owner.this$0).getText()) : (CharSequence)FinanceFiscPayAPIFragment.getEditTextExpiredMM(this.owner.this$0).getText()).append(FinanceFiscPayAPIFragment.getEditTextExpiredYY(this.owner.this$0).getText() != null && FinanceFiscPayAPIFragment.getEditTextExpiredYY(this.owner.this$0).getText().length() > 2 ? FinanceFiscPayAPIFragment.getEditTextExpiredYY(this.owner.this$0).getText().subSequence(FinanceFiscPayAPIFragment.getEditTextExpiredYY(this.owner.this$0).getText().length() - 2, FinanceFiscPayAPIFragment.getEditTextExpiredYY(this.owner.this$0).getText().length()) : FinanceFiscPayAPIFragment.getEditTextExpiredYY(this.owner.this$0).getText());
      ArrayList params = new ArrayList();
      params.add("serviceId=API5001");
      params.add("jsonParams={\"fiscKeyVersion\":\"\"}");
      FinanceFiscPayAPIFragment.getWebExecutor(this.owner.this$0).post("https://www.focas-api.fisc.com.tw/FOCAS_API/request/change.do", (String[])params.toArray(new String[params.size()]), new FinanceFiscPayAPIFragment$1$3$1(this, expiredYMBuffer, expiredMYBuffer));
      return;
    }
    finally
    {
      FinanceFiscPayAPIFragment.getButtonEcpgSubmit(this.owner.this$0).setClickable(true);
      FinanceFiscPayAPIFragment.getButtonEcpgSubmit(this.owner.this$0).setEnabled(true);
    }
  }
}
