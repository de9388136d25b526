/*
 * Predicate that decides whether a given ItemData matches.
 */
package unnamed;

public interface ItemMatcher {
    boolean matches(ItemData itemData);
}
