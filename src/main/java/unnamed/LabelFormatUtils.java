/*
 * Stateless static helpers in six groups, where each group is several names for one identical
 * body, so changing one method does not change its siblings. The masking pair builds a partly
 * hidden user name in two steps on one StringBuilder: a head call appends username[from, to) and
 * the mask, then a tail call appends username[from..] and returns the whole text. The label,
 * alert, string, intent and message groups each fill one Android object or StringBuilder in a
 * fixed order. Every StringBuilder argument is changed in place and keeps what it held before.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.TextView;

import tw.com.quariren.QUAVIVEL.oauth.OAuthParcelable;

// one-liners the screens share, by kind; the names are the ones their callers use
public class LabelFormatUtils {

    // the first part of the user name, then the mask: sb gets username[from, to) + mask
    public static void appendMasked(OAuthParcelable p, int from, int to, StringBuilder sb, String mask) {
        // Head step: for user name "A123456789" with from 0, to 3 and mask "****", sb gets
        // "A12****"; a later tail call with from 7 completes it as "A12****789".
        sb.append(p.getUsername().substring(from, to)).append(mask);
    }

    public static void appendMaskedHead(OAuthParcelable p, int from, int to, StringBuilder sb, String mask) {
        // from equal to to appends only the mask: (0, 0) with "***" appends "***".
        sb.append(p.getUsername().substring(from, to)).append(mask);
    }

    public static void appendMaskedPart(OAuthParcelable p, int from, int to, StringBuilder sb, String mask) {
        // Throws StringIndexOutOfBoundsException when to exceeds the name's length; a 5-character
        // name with to 6 fails before anything is appended.
        sb.append(p.getUsername().substring(from, to)).append(mask);
    }

    public static void appendMaskedPrefix(OAuthParcelable p, int from, int to, StringBuilder sb, String mask) {
        // A null user name throws NullPointerException at substring, leaving sb unchanged.
        sb.append(p.getUsername().substring(from, to)).append(mask);
    }

    public static void appendUsernamePart(OAuthParcelable p, int from, int to, StringBuilder sb, String mask) {
        sb.append(p.getUsername().substring(from, to)).append(mask);
    }

    public static void appendUsernamePrefix(OAuthParcelable p, int from, int to, StringBuilder sb, String mask) {
        sb.append(p.getUsername().substring(from, to)).append(mask);
    }

    public static void appendUsernameRange(OAuthParcelable p, int from, int to, StringBuilder sb, String mask) {
        sb.append(p.getUsername().substring(from, to)).append(mask);
    }

    public static void fillMask(OAuthParcelable p, int from, int to, StringBuilder sb, String mask) {
        sb.append(p.getUsername().substring(from, to)).append(mask);
    }

    public static void maskInto(OAuthParcelable p, int from, int to, StringBuilder sb, String mask) {
        sb.append(p.getUsername().substring(from, to)).append(mask);
    }

    // the rest of the user name after the mask: sb + username[from..]
    public static String appendFrom(OAuthParcelable p, int from, StringBuilder sb) {
        // Tail step: with sb holding "A12****" and from 7 on "A123456789", it returns
        // "A12****789"; from equal to the name's length appends nothing and returns sb as it was.
        return sb.append(p.getUsername().substring(from)).toString();
    }

    public static String appendRemainder(OAuthParcelable p, int from, StringBuilder sb) {
        // Returns all of sb, not just the tail, because toString covers what the head call
        // appended earlier.
        return sb.append(p.getUsername().substring(from)).toString();
    }

    public static String appendTail(OAuthParcelable p, int from, StringBuilder sb) {
        return sb.append(p.getUsername().substring(from)).toString();
    }

    public static String appendTailToString(OAuthParcelable p, int from, StringBuilder sb) {
        return sb.append(p.getUsername().substring(from)).toString();
    }

    public static String appendUsernameRest(OAuthParcelable p, int from, StringBuilder sb) {
        return sb.append(p.getUsername().substring(from)).toString();
    }

    public static String appendUsernameTail(OAuthParcelable p, int from, StringBuilder sb) {
        return sb.append(p.getUsername().substring(from)).toString();
    }

    public static String getMaskedTail(OAuthParcelable p, int from, StringBuilder sb) {
        return sb.append(p.getUsername().substring(from)).toString();
    }

    public static String maskedSuffix(OAuthParcelable p, int from, StringBuilder sb) {
        return sb.append(p.getUsername().substring(from)).toString();
    }

    // a label: the text view shows sb + a
    public static void setLabel(StringBuilder sb, String a, TextView textView) {
        // sb keeps the appended text afterwards, so reusing it for a second label shows both
        // texts.
        textView.setText(sb.append(a).toString());
    }

    public static void setLabelText(StringBuilder sb, String a, TextView textView) {
        textView.setText(sb.append(a).toString());
    }

    public static void appendAndSetText(StringBuilder sb, String a, TextView textView) {
        textView.setText(sb.append(a).toString());
    }

    public static void setTextWith(StringBuilder sb, String a, TextView textView) {
        textView.setText(sb.append(a).toString());
    }

    // a label: the text view shows sb + a + b
    public static void setLabel(StringBuilder sb, String a, String b, TextView textView) {
        // Order is sb, then a, then b: sb "Hi " with a "Ann" and b "!" shows "Hi Ann!".
        textView.setText(sb.append(a).append(b).toString());
    }

    public static void setLabelText(StringBuilder sb, String a, String b, TextView textView) {
        textView.setText(sb.append(a).append(b).toString());
    }

    public static void appendAndSetText(StringBuilder sb, String a, String b, TextView textView) {
        textView.setText(sb.append(a).append(b).toString());
    }

    public static void setLoginLabel(StringBuilder sb, String a, String b, TextView textView) {
        textView.setText(sb.append(a).append(b).toString());
    }

    public static void setLoginText(StringBuilder sb, String a, String b, TextView textView) {
        textView.setText(sb.append(a).append(b).toString());
    }

    public static void setTextWithSuffix(StringBuilder sb, String a, String b, TextView textView) {
        textView.setText(sb.append(a).append(b).toString());
    }

    public static void setLabelTextWithSuffix(StringBuilder sb, String a, String b, TextView textView) {
        textView.setText(sb.append(a).append(b).toString());
    }

    // an alert's title, message and icon
    public static AlertDialog.Builder buildAlert(AlertDialog.Builder builder, String title, String message, int icon) {
        // Each setter returns the same builder, so the chain sets all three on it and hands it
        // back for create() or show().
        return builder.setTitle(title).setMessage(message).setIcon(icon);
    }

    public static AlertDialog.Builder setTitleMessageIcon(AlertDialog.Builder builder, String title, String message, int icon) {
        return builder.setTitle(title).setMessage(message).setIcon(icon);
    }

    public static AlertDialog.Builder withTitleMessageIcon(AlertDialog.Builder builder, String title, String message, int icon) {
        return builder.setTitle(title).setMessage(message).setIcon(icon);
    }

    public static AlertDialog.Builder applyTitleMessageIcon(AlertDialog.Builder builder, String title, String message, int icon) {
        return builder.setTitle(title).setMessage(message).setIcon(icon);
    }

    // sb + a + b as text
    public static String buildString(String a, String b, StringBuilder sb) {
        // sb "x" with a "1" and b "cm" gives "x1cm"; sb keeps that text too.
        return sb.append(a).append(b).toString();
    }

    public static String formatName(String a, String b, StringBuilder sb) {
        return sb.append(a).append(b).toString();
    }

    public static String formatWithUnit(String a, String b, StringBuilder sb) {
        return sb.append(a).append(b).toString();
    }

    public static String joinWithSeparator(String a, String b, StringBuilder sb) {
        return sb.append(a).append(b).toString();
    }

    // sb + a + b + c + d as text
    public static String appendAll(StringBuilder sb, String a, String b, String c, String d) {
        // The four parts follow sb's current text in argument order.
        return sb.append(a).append(b).append(c).append(d).toString();
    }

    // the extras and the flags of an intent
    public static void applyIntentFlags(Intent intent, Bundle bundle, int flags, int addedFlags) {
        // Order matters: setFlags replaces every flag set earlier, then addFlags ORs addedFlags
        // in, so the intent ends with exactly flags | addedFlags; putExtras merges bundle into any
        // extras already present.
        intent.putExtras(bundle);
        intent.setFlags(flags);
        intent.addFlags(addedFlags);
    }

    public static void prepareIntent(Intent intent, Bundle bundle, int flags, int addedFlags) {
        intent.putExtras(bundle);
        intent.setFlags(flags);
        intent.addFlags(addedFlags);
    }

    public static void setExtrasAndFlags(Intent intent, Bundle bundle, int flags, int addedFlags) {
        intent.putExtras(bundle);
        intent.setFlags(flags);
        intent.addFlags(addedFlags);
    }

    public static void setIntentFlags(Intent intent, Bundle bundle, int flags, int addedFlags) {
        intent.putExtras(bundle);
        intent.setFlags(flags);
        intent.addFlags(addedFlags);
    }

    public static void setupIntent(Intent intent, Bundle bundle, int flags, int addedFlags) {
        intent.putExtras(bundle);
        intent.setFlags(flags);
        intent.addFlags(addedFlags);
    }

    // a message that carries one string
    public static void putMessage(String key, String value, Message message) {
        // A new Bundle each time, and setData replaces any data the message already had, so only
        // this one key remains.
        Bundle data = new Bundle();
        data.putString(key, value);
        message.setData(data);
    }

    public static void putMessageData(String key, String value, Message message) {
        Bundle data = new Bundle();
        data.putString(key, value);
        message.setData(data);
    }

    public static void putString(String key, String value, Message message) {
        Bundle data = new Bundle();
        data.putString(key, value);
        message.setData(data);
    }

    public static void putStringData(String key, String value, Message message) {
        Bundle data = new Bundle();
        data.putString(key, value);
        message.setData(data);
    }
}
