/*
 * Keeps the fragment's same-patient flag and its check box in step with the card user ID field
 * each time that field gains focus. A disabled field is read as meaning the same-patient option is
 * in force, and an enabled one as meaning it is off.
 */
package tw.com.quariren.QUAVIVEL.finance;

import static tw.com.quariren.QUAVIVEL.finance.FinanceHppPayAPIFragment.isCheckedSamePatientId;
import static tw.com.quariren.QUAVIVEL.finance.FinanceHppPayAPIFragment.setCheckedSamePatientId;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

class CardUserIdFocusListener implements View.OnFocusChangeListener {
    final FinanceHppPayAPIFragment.AnonymousClass1.AnonymousClass3 parent;
    final EditText cardUserIdEditText;
    final CheckBox checkBox;

    public CardUserIdFocusListener(FinanceHppPayAPIFragment.AnonymousClass1.AnonymousClass3 parent, EditText cardUserIdEditText, CheckBox checkBox) {
        this.parent = parent;
        this.cardUserIdEditText = cardUserIdEditText;
        this.checkBox = checkBox;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only gaining focus matters; losing focus leaves the flag and the check box as they are.
        if (hasFocus) {
            setCheckedSamePatientId(parent.outer.fragment, !cardUserIdEditText.isEnabled());
            checkBox.setChecked(isCheckedSamePatientId(parent.outer.fragment));
        }
    }
}
