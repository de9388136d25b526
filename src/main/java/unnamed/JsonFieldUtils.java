/*
 * A missing key makes get return null, so getAsString then throws NullPointerException.
 */
package unnamed;

import com.google.gson.JsonElement;

// the string value of one member of a JSON object
public class JsonFieldUtils {

    public static String getJsonField(String key, JsonElement element) {
        return element.getAsJsonObject().get(key).getAsString();
    }
}
