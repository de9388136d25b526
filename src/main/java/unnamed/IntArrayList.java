/*
 * Presents an int array as a read-only-style list of boxed Integers. Its size, lookups and
 * searches all work directly on the array, with no copy.
 */
package unnamed;

import java.util.RandomAccess;

public final class IntArrayList extends BaseIntList implements RandomAccess {
    /**
     * The constructor keeps the caller's array itself, so later writes to that array show through
     * the list.
     */
    public final int[] values;

    @Override
    public final int getSize() {
        return values.length;
    }

    @Override
    public final boolean contains(Object item) {
        // Only Integer matches. A Long 5 gives false even when 5 is in the array.
        return item instanceof Integer && IntArrayUtils.contains(((Number) item).intValue(), values);
    }

    @Override
    public final Object get(int index) {
        // Boxes the element. An index outside 0..length-1 throws ArrayIndexOutOfBoundsException.
        return values[index];
    }

    @Override
    public final int indexOf(Object item) {
        // Non-Integer arguments give -1 right away. Otherwise the scan runs forward and returns
        // the first index, e.g. 0 for 7 in [7, 3, 7].
        if (!(item instanceof Integer)) {
            return -1;
        }
        int i = ((Number) item).intValue();
        int[] values = this.values;
        int size = values.length;

        for (int i2 = 0; i2 < size; ++i2) {
            if (i == values[i2]) {
                return i2;
            }
        }
        return -1;
    }

    @Override
    public final boolean isEmpty() {
        return values.length == 0;
    }

    @Override
    public final int lastIndexOf(Object item) {
        // Scans backward, so for 7 in [7, 3, 7] the result is 2.
        if (!(item instanceof Integer)) {
            return -1;
        }
        int n = ((Number) item).intValue();
        int[] values = this.values;
        for (int i = values.length - 1; i >= 0; --i) {
            if (n == values[i]) {
                return i;
            }
        }
        return -1;
    }

    public IntArrayList(int[] values) {
        super(0);
        this.values = values;
    }
}
