/*
 * Lists the database lifecycle callbacks, with values() also wrapped in an entry collection.
 */
package unnamed;

public enum DatabaseEvent {
    ON_CONFIGURE,
    ON_CREATE,
    ON_UPGRADE,
    ON_DOWNGRADE,
    ON_OPEN;

    private static final EntryCollection $ENTRIES = new ArrayEntryCollection(values());
}
