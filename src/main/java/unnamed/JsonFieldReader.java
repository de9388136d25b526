/*
 * Throws IllegalStateException when element is not a JSON object, and NullPointerException when
 * key is missing.
 */
package unnamed;

import com.google.gson.JsonElement;

// the string value of one member of a JSON object
public class JsonFieldReader {

    public static String readString(String key, JsonElement element) {
        return element.getAsJsonObject().get(key).getAsString();
    }
}
