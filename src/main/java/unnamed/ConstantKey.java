/*
 * Singleton key whose hash comes from a constant nine-value array, so every instance hashes alike;
 * equals accepts the same instance at once, rejects other classes, and for another ConstantKey
 * defers to KeyTextCodec.areEqual on null pairs.
 */
package unnamed;

import java.util.Arrays;

public final class ConstantKey implements KeyHolder {
    public static final ConstantKey INSTANCE = new ConstantKey();

    @Override
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof ConstantKey)) {
            return false;
        }
        return KeyTextCodec.areEqual(null, null) && KeyTextCodec.areEqual(null, null) && KeyTextCodec.areEqual(null, null) && KeyTextCodec.areEqual(null, null) && KeyTextCodec.areEqual(null, null);
    }

    @Override
    public final int hashCode() {
        Object[] values = new Object[]{Boolean.FALSE, Boolean.FALSE, null, Boolean.FALSE, Boolean.FALSE, null, null, null, null};
        return Arrays.hashCode(values);
    }
}
