/*
 * Keeps Slot objects in a SparseArray keyed by int.
 */
package unnamed;

import android.util.SparseArray;

import java.util.Set;

public final class SlotTable {
    public int count;
    public SparseArray entries;
    public Set keys;

    /**
     * Returns the Slot at key i, storing a new empty one on first access so later calls with the
     * same key get the same object. entries must be set before this is called.
     */
    public final Slot getOrCreate(int i) {
        SparseArray sparseArray = entries;
        Slot slot = (Slot) sparseArray.get(i);
        if (slot == null) {
            Slot created = new Slot();
            sparseArray.put(i, created);
            slot = created;
        }
        return slot;
    }
}
