/*
 * Returns a+b+c in that order: "id", " = " and "?" give "id = ?".
 */
package unnamed;

public class SqlClauseUtil {

    public static String buildClause(String a, String b, String c) {
        return a + b + c;
    }
}
