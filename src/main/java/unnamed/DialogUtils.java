/*
 * Eight aliases over the two AppDialogs steps, plus two small text helpers. Every alias that takes
 * a StringBuilder sets the title, whatever its name says, applyMessage and setErrorMessage
 * included. Every alias that takes the exception sets the message and icon. A complete dialog
 * takes one call from each group on the same builder.
 */
package unnamed;

import android.app.AlertDialog;
import android.util.Log;

import net.openid.appauth.AuthorizationException;

// the sign-in error dialog, as in AppDialogs, under the names its callers use
public class DialogUtils {

    public static AlertDialog.Builder withTitle(StringBuilder sb, Object codeOrDescription, AlertDialog.Builder builder) {
        return AppDialogs.appendErrorCode(sb, codeOrDescription, builder);
    }

    public static AlertDialog.Builder applyMessage(StringBuilder sb, Object codeOrDescription, AlertDialog.Builder builder) {
        return AppDialogs.appendErrorCode(sb, codeOrDescription, builder);
    }

    public static AlertDialog.Builder buildMessage(StringBuilder sb, Object codeOrDescription, AlertDialog.Builder builder) {
        return AppDialogs.appendErrorCode(sb, codeOrDescription, builder);
    }

    public static AlertDialog.Builder setErrorMessage(StringBuilder sb, Object codeOrDescription, AlertDialog.Builder builder) {
        return AppDialogs.appendErrorCode(sb, codeOrDescription, builder);
    }

    public static AlertDialog.Builder withErrorIcon(AuthorizationException ex, AlertDialog.Builder builder, int iconRes) {
        return AppDialogs.buildErrorDialog(ex, builder, iconRes);
    }

    public static AlertDialog.Builder applyError(AuthorizationException ex, AlertDialog.Builder builder, int iconRes) {
        return AppDialogs.buildErrorDialog(ex, builder, iconRes);
    }

    public static AlertDialog.Builder buildErrorDialog(AuthorizationException ex, AlertDialog.Builder builder, int iconRes) {
        return AppDialogs.buildErrorDialog(ex, builder, iconRes);
    }

    public static AlertDialog.Builder setErrorDialog(AuthorizationException ex, AlertDialog.Builder builder, int iconRes) {
        return AppDialogs.buildErrorDialog(ex, builder, iconRes);
    }

    /**
     * Warning-level log of a+b, with no separator added.
     */
    public static void logWithLabel(String a, String b, String tag) {
        Log.w(tag, a + b);
    }

    /**
     * Appends value's characters from start (inclusive) to end (exclusive), then separator:
     * "abcdef" with 1, 3 and "," appends "bc,"; throws IndexOutOfBoundsException when start is
     * negative, start exceeds end or end exceeds the length.
     */
    public static void appendDelimited(int start, int end, String value, String separator, StringBuilder sb) {
        sb.append(value, start, end).append(separator);
    }
}
