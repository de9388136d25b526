/*
 * Wraps String.repeat so that a zero or negative count gives an empty string instead of an
 * exception.
 */
package unnamed;

public class StringUtils {

    // s repeated n times ("" for n <= 0)
    public static String repeat(int n, String s) {
        return n > 0 ? s.repeat(n) : "";
    }
}
