package unnamed;

public class Diagnostics {

    public static void report(String message) {
        throw new IllegalArgumentException(message);
    }
}
