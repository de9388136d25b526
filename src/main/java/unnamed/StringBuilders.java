/*
 * Static helpers that start a StringBuilder from strings: of and builderOf both append b after a,
 * and builderOfAll appends any number of parts in order.
 */
package unnamed;

public class StringBuilders {

    public static StringBuilder of(String a, String b) {
        return new StringBuilder(a).append(b);
    }

    public static StringBuilder builderOf(String a, String b) {
        return new StringBuilder(a).append(b);
    }

    public static StringBuilder builderOfAll(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) sb.append(part);
        return sb;
    }
}
