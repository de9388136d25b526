/*
 * Reacts to the same-patient check box by recording the choice on the fragment and then locking or
 * unlocking the card user ID field.
 */
package tw.com.quariren.QUAVIVEL.finance;

import static tw.com.quariren.QUAVIVEL.finance.FinanceHppPayAPIFragment.getCardUserId;
import static tw.com.quariren.QUAVIVEL.finance.FinanceHppPayAPIFragment.setCheckedSamePatientId;

import android.widget.CompoundButton;
import android.widget.EditText;

class SamePatientCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final FinanceHppPayAPIFragment.AnonymousClass1.AnonymousClass3 parent;
    final EditText cardUserIdEditText;

    public SamePatientCheckedListener(FinanceHppPayAPIFragment.AnonymousClass1.AnonymousClass3 parent, EditText cardUserIdEditText) {
        this.parent = parent;
        this.cardUserIdEditText = cardUserIdEditText;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checking the box fills the field with the fragment's stored card user ID and disables
        // editing. Unchecking re-enables the field and clears it, which is the disabled state the
        // focus listener later reads back as checked.
        setCheckedSamePatientId(parent.outer.fragment, isChecked);
        cardUserIdEditText.setEnabled(!isChecked);
        cardUserIdEditText.setText((isChecked) ? getCardUserId(parent.outer.fragment) : "");
    }
}
