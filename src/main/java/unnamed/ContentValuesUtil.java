/*
 * Every factory returns a new container, so callers may add to it freely; singleValue, newValues
 * and pair all delegate to the one-pair of.
 */
package unnamed;

import android.content.ContentValues;
import android.os.Bundle;
import android.util.Log;

// ContentValues, Bundle and string one-liners
public class ContentValuesUtil {

    public static ContentValues of(String key, String value) {
        ContentValues values = new ContentValues();
        values.put(key, value);
        return values;
    }

    /**
     * Built on the one-pair of; if key2 equals key1, the second put replaces the first value and
     * one entry remains.
     */
    public static ContentValues of(String key1, String value1, String key2, String value2) {
        ContentValues values = of(key1, value1);
        values.put(key2, value2);
        return values;
    }

    public static ContentValues singleValue(String key, String value) {
        return of(key, value);
    }

    public static ContentValues newValues(String key, String value) {
        return of(key, value);
    }

    public static ContentValues pair(String key, String value) {
        return of(key, value);
    }

    public static Bundle bundleOf(String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        return bundle;
    }

    /**
     * The prefix comes first: concat(3, "row") gives "row3".
     */
    public static String concat(int n, String prefix) {
        return prefix + n;
    }

    /**
     * Debug-level log of a+b, with no separator added between them.
     */
    public static void logDebug(String a, String b, String tag) {
        Log.d(tag, a + b);
    }
}
