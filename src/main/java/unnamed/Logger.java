/*
 * error always throws IllegalStateException carrying the message and logs nothing.
 */
package unnamed;

public class Logger {

    public static void error(String message) {
        throw new IllegalStateException(message);
    }
}
