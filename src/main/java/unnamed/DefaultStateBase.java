/*
 * Passes 7 to AlignmentHelper unless another value is given.
 */
package unnamed;

public abstract class DefaultStateBase extends AlignmentHelper {
    public DefaultStateBase() {
        super(7);
    }

    public DefaultStateBase(int value) {
        super(value);
    }
}
