/*
 * One helper that always throws IllegalArgumentException with the message.
 */
package unnamed;

public class Checks {

    public static void fail(String message) {
        throw new IllegalArgumentException(message);
    }
}
