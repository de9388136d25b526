/*
 * Delegates to StringUtils.repeat, passing the count first and the text second.
 */
package unnamed;

public class MaskHelper {

    // the mask character repeated n times ("" for n <= 0)
    public static String mask(int n, String s) {
        return StringUtils.repeat(n, s);
    }
}
