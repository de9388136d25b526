/*
 * log and logError both print the stack trace to standard error; rejectValue always throws, with
 * value appended after message.
 */
package unnamed;

public class ErrorLogger {

    public static void log(Throwable t) {
        t.printStackTrace();
    }

    public static void logError(Throwable t) {
        t.printStackTrace();
    }

    public static void rejectValue(Object value, String message) {
        throw new IllegalArgumentException(message + value);
    }
}
