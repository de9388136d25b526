/*
 * Forwards to AppDialogs for the error title and the authorization-error dialog, returning the
 * builder AppDialogs gives back, and adds a warning log helper.
 */
package unnamed;

import android.app.AlertDialog;
import android.util.Log;

import net.openid.appauth.AuthorizationException;

// the sign-in error dialog, as in AppDialogs
public class UiHelper {

    public static AlertDialog.Builder setErrorTitle(StringBuilder sb, Object codeOrDescription, AlertDialog.Builder builder) {
        return AppDialogs.appendErrorCode(sb, codeOrDescription, builder);
    }

    public static AlertDialog.Builder buildErrorDialog(AuthorizationException ex, AlertDialog.Builder builder, int iconRes) {
        return AppDialogs.buildErrorDialog(ex, builder, iconRes);
    }

    public static void logWithTag(String a, String b, String tag) {
        // Log.w takes the tag, which comes last here, and then the text a followed by b.
        Log.w(tag, a + b);
    }
}
