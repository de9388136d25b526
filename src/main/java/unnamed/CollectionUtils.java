/*
 * Builds a one-element ArrayList; null is stored like any other element.
 */
package unnamed;

import java.util.ArrayList;

public class CollectionUtils {

    // a mutable list that holds x
    public static <T> ArrayList<T> toArrayList(T x) {
        ArrayList<T> list = new ArrayList<>();
        list.add(x);
        return list;
    }
}
