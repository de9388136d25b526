/*
 * Always throws IllegalArgumentException with the message, on every call.
 */
package unnamed;

public class Failures {

    public static void illegalArgument(String message) {
        throw new IllegalArgumentException(message);
    }
}
