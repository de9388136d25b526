/*
 * Joins three strings left to right with +; a null part appears as the text null.
 */
package unnamed;

public class TextConcat {

    public static String concat(String a, String b, String c) {
        return a + b + c;
    }
}
