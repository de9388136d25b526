/*
 * Base for keyed items that fixes an int key at construction.
 */
package unnamed;

public abstract class IntKeyedBase implements KeyedItem {

    public final int key;

    public IntKeyedBase(int key) {
        this.key = key;
    }

}
