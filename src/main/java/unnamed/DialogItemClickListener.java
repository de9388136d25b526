/*
 * Handles a tap on a dialog list item by calling the params' click listener with the dialog and
 * the tapped position. It then dismisses the dialog unless keepOpen is set, so the listener always
 * runs while the dialog is still showing.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

public final class DialogItemClickListener implements AdapterView.OnItemClickListener {
    public final AlertControllerParams dialog;
    public final AlertDialogHolder dialogHolder;

    public DialogItemClickListener(AlertControllerParams dialog, AlertDialogHolder dialogHolder) {
        this.dialog = dialog;
        this.dialogHolder = dialogHolder;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        this.dialog.onClickListener.onClick(this.dialogHolder.dialog, position);
        if (!this.dialog.keepOpen) {
            this.dialogHolder.dialog.dismiss();
        }
    }
}
