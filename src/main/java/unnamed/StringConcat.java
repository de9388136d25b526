/*
 * Joins two strings with the + operator; a null operand becomes the text null rather than failing.
 */
package unnamed;

public class StringConcat {

    public static String concat(String a, String b) {
        return a + b;
    }
}
