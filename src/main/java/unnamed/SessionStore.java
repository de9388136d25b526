/*
 * A query interface over a store: a snapshot, single-value reads, several query and fetch variants
 * that each return a QueryResult, and close. fetchDefault is a static helper over
 * fetchWithOptions.
 */
package unnamed;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface SessionStore {
    /**
     * Static, so it is called as SessionStore.fetchDefault(store, params); it passes the default
     * ordering and FetchOptions.defaults.
     */
    static QueryResult fetchDefault(SessionStore store, Map params) {
        return store.fetchWithOptions(params, OrderingMode.DEFAULT, FetchOptions.defaults);
    }

    QueryResult snapshot();

    Object readValue(ValueKey key);

    void close();

    QueryResult queryByFlag(boolean flag, Set keys);

    QueryResult queryByKey(EntryKey key, Map params);

    QueryResult queryById(int id);

    QueryResult queryAll(List keys, OrderingMode ordering);

    QueryResult fetchWithPolicy(Map params, OrderingMode ordering, FetchPolicy policy);

    QueryResult fetchWithOptions(Map params, OrderingMode ordering, FetchPolicy options);

    QueryResult fetchAll();
}
