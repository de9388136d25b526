/*
 * Two chained steps on one builder for an AppAuth AuthorizationException dialog, each returning
 * that same builder; the other dialog helpers forward here.
 */
package unnamed;

import android.app.AlertDialog;

import net.openid.appauth.AuthorizationException;

// the sign-in error dialog: the title is the prefix plus the error code, the message the error text
public class AppDialogs {

    /**
     * sb is changed in place, so a second call appends a second code after the first.
     */
    public static AlertDialog.Builder appendErrorCode(StringBuilder sb, Object codeOrDescription, AlertDialog.Builder builder) {
        return builder.setTitle(sb.append(codeOrDescription).toString());
    }

    public static AlertDialog.Builder buildErrorDialog(AuthorizationException ex, AlertDialog.Builder builder, int iconRes) {
        // The icon is a drawable resource id; the message text is the exception's errorDescription
        // field.
        return builder.setMessage(ex.errorDescription).setIcon(iconRes);
    }
}
