/*
 * Holds one shared constant value created by TypeUtils.create from 0.
 */
package unnamed;

public abstract class DefaultConstants {
    public static final ConstantValue defaultValue = TypeUtils.create(0);
}
