/*
 * Reads one string member of a JSON object, and logs prefix+value as a warning under tag.
 */
package unnamed;

import android.util.Log;

import com.google.gson.JsonElement;

public class JsonUtils {

    // the string value of one member of a JSON object
    public static String getString(String key, JsonElement element) {
        return element.getAsJsonObject().get(key).getAsString();
    }

    public static void logValue(String prefix, String value, String tag) {
        Log.w(tag, prefix + value);
    }
}
