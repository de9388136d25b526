/*
 * Forwards both steps unchanged to AppDialogs, so the dialog is the same whichever helper builds
 * it.
 */
package unnamed;

import android.app.AlertDialog;

import net.openid.appauth.AuthorizationException;

// the sign-in error dialog, as in AppDialogs
public class AppUtils {

    /**
     * Despite its name, this sets the dialog's title, not its message.
     */
    public static AlertDialog.Builder buildErrorMessage(StringBuilder sb, Object codeOrDescription, AlertDialog.Builder builder) {
        return AppDialogs.appendErrorCode(sb, codeOrDescription, builder);
    }

    public static AlertDialog.Builder buildErrorDialog(AuthorizationException ex, AlertDialog.Builder builder, int iconRes) {
        return AppDialogs.buildErrorDialog(ex, builder, iconRes);
    }
}
