/*
 * error always throws IllegalArgumentException with the message instead of logging.
 */
package unnamed;

public class Logs {

    public static void error(String message) {
        throw new IllegalArgumentException(message);
    }
}
