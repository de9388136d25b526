/*
 * Forwards the two dialog steps to AppDialogs and writes a warning log.
 */
package unnamed;

import android.app.AlertDialog;
import android.util.Log;

import net.openid.appauth.AuthorizationException;

// the sign-in error dialog, as in AppDialogs
public class AuthUiHelper {

    /**
     * applyTitle changes sb in place before using it as the title.
     */
    public static AlertDialog.Builder applyTitle(StringBuilder sb, Object codeOrDescription, AlertDialog.Builder builder) {
        return AppDialogs.appendErrorCode(sb, codeOrDescription, builder);
    }

    public static AlertDialog.Builder applyMessage(AuthorizationException ex, AlertDialog.Builder builder, int iconRes) {
        return AppDialogs.buildErrorDialog(ex, builder, iconRes);
    }

    /**
     * Logs a+b as one warning under tag with nothing placed between them, so a must end with any
     * separator that is wanted.
     */
    public static void log(String a, String b, String tag) {
        Log.w(tag, a + b);
    }
}
