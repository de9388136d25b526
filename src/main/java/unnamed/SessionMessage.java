/*
 * Wrapper whose equality and hash come entirely from its value, so two messages are equal when
 * their values are equal.
 */
package unnamed;

public final class SessionMessage {

    public KeyObject value;

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other instanceof SessionMessage) {
            return value.equals(((SessionMessage) other).value);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return value.hashCode();
    }

}
