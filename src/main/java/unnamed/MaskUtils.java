/*
 * Appends s[from, to) and then mask to sb: "abcd" with 0, 2 and "**" gives "ab**".
 */
package unnamed;

public class MaskUtils {

    public static void appendRange(int from, int to, String s, String mask, StringBuilder sb) {
        sb.append(s.substring(from, to)).append(mask);
    }
}
