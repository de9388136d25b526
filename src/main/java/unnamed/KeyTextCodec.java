/*
 * Passes key text to MD5.decodeHex and bytes to MD5.encodeHex, turning the latter's result into a
 * String; passing false to setEdgeToEdge lets content draw behind the system bars.
 */
package unnamed;

import android.view.Window;

import androidx.core.view.WindowCompat;

import gov.quavivel.util.MD5;

// Key text <-> bytes (hex), and the window set-up the same helper carried
public class KeyTextCodec {

    public static byte[] toBytes(String keyText) {
        return MD5.decodeHex(keyText);
    }

    public static String toText(byte[] bytes) {
        return String.valueOf(MD5.encodeHex(bytes));
    }

    public static void setEdgeToEdge(Window window, boolean decorFitsSystemWindows) {
        WindowCompat.setDecorFitsSystemWindows(window, decorFitsSystemWindows);
    }
}
