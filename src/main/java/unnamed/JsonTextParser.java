/*
 * parse, parseJson and parseString all pass the text to Gson's JsonParser.parseString and return
 * the same tree; malformed text throws JsonSyntaxException.
 */
package unnamed;

import android.content.Context;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

// JSON text -> Gson tree, under each name the callers use; and the Play in-app update manager
public class JsonTextParser {

    public static JsonElement parse(String json) {
        return JsonParser.parseString(json);
    }

    public static JsonElement parseJson(String json) {
        return JsonParser.parseString(json);
    }

    public static JsonElement parseString(String json) {
        return JsonParser.parseString(json);
    }

    /**
     * Returns Play Core's AppUpdateManager for the given context, the starting point for in-app
     * update checks.
     */
    public static AppUpdateManager createUpdateManager(Context context) {
        return AppUpdateManagerFactory.create(context);
    }
}
