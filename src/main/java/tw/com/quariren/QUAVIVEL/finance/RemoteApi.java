/*
 * Shows a payment result in a single confirm dialog built from a Bundle. The bundle's type decides
 * whether confirming also closes the fragment's activity. One shared instance serves every caller.
 */
package tw.com.quariren.QUAVIVEL.finance;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Shows a payment screen's notices in a dialog the user confirms: the bundle's type, title and
 * message.
 */
public class RemoteApi {
    /** The bill cannot be paid in the app yet; the payment screen stays. */
    public static final int DIALOG_TYPE_PAY_LIMIT = 1;
    /** The payment's outcome; confirming it ends the payment screen. */
    public static final int DIALOG_TYPE_OTHER = 2;

    /**
     * Created eagerly and holds no state, so the shared instance can be used from any screen.
     */
    private static final RemoteApi instance = new RemoteApi();

    public static RemoteApi getInstance() {
        return instance;
    }

    /**
     * Reads the keys title as a String, message as a CharSequence and type as an int. fragment
     * must still be attached, since its context and activity are used.
     */
    public void showResultConfirmDialog(final Fragment fragment, final Bundle bundle) {
        AlertDialog dialog = new AlertDialog.Builder(fragment.getContext()).setTitle(bundle.getString("title"))
                .setMessage(bundle.getCharSequence("message"))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // A missing type reads as 0, so it closes the screen just like
                        // DIALOG_TYPE_OTHER; only DIALOG_TYPE_PAY_LIMIT keeps it open.
                        if (bundle.getInt("type") != DIALOG_TYPE_PAY_LIMIT) {
                            fragment.getActivity().finish();
                        }
                    }
                }).create();
        // Touches outside do not dismiss it. Back still cancels the dialog without running the
        // button's code, so the screen stays.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
