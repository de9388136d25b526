/*
 * Two helpers that always throw: an IllegalArgumentException or an IllegalStateException carrying
 * the given message.
 */
package unnamed;

public class ApiChecks {

    public static void illegalArgument(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void illegalState(String message) {
        throw new IllegalStateException(message);
    }
}
