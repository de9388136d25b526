/*
 * Returns a new StringBuilder starting with s; a null s throws NullPointerException.
 */
package unnamed;

public class StringBuilderUtil {

    public static StringBuilder toBuilder(String s) {
        return new StringBuilder(s);
    }
}
