/*
 * Plain concatenation; builderOf and join return new StringBuilders that callers can keep
 * appending to before toString, and a null argument becomes "null" in the text, as
 * StringBuilder.append writes it.
 */
package unnamed;

// string concatenation one-liners (not java.text.MessageFormat)
public class MessageFormat {

    public static String concat(String a, String b) {
        return a + b;
    }

    public static String format(String a, String b) {
        return a + b;
    }

    public static StringBuilder builderOf(String s) {
        return new StringBuilder().append(s);
    }

    public static StringBuilder join(String a, String b) {
        return new StringBuilder().append(a).append(b);
    }

    public static StringBuilder builderOf(String a, String b, String c, String d, String e) {
        return new StringBuilder().append(a).append(b).append(c).append(d).append(e);
    }
}
