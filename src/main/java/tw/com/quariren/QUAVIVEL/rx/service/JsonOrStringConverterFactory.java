/*
 * Plugs into Retrofit as a converter factory that handles only responses declared as Gson
 * JsonElement, parsing them through a Gson adapter placed in a GsonResponseBodyConverter. For
 * request bodies and every other response type it returns null, so Retrofit moves on to the next
 * registered factory. One shared instance is handed out by create().
 */
package tw.com.quariren.QUAVIVEL.rx.service;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import retrofit2.Converter;
import retrofit2.Retrofit;
import unnamed.GsonResponseBodyConverter;

public class JsonOrStringConverterFactory extends Converter.Factory {
    private static JsonOrStringConverterFactory factory = null;

    private JsonOrStringConverterFactory() {
    }

    /**
     * The instance is created lazily without locking, and every later call returns the same
     * object.
     */
    public static JsonOrStringConverterFactory create() {
        if (factory == null) {
            factory = new JsonOrStringConverterFactory();
        }
        return factory;
    }

    @Override
    public Converter requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        return null;
    }

    @Override
    public Converter responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {

        // Only JsonElement responses are parsed with Gson; other types fall through to later factories
        if ("com.google.gson.JsonElement".equalsIgnoreCase(type.getTypeName())) {
            Gson gson = new Gson();
            TypeAdapter adapter = gson.getAdapter(TypeToken.get(type));
            GsonResponseBodyConverter converter = new GsonResponseBodyConverter();
            converter.adapter = adapter;
            return converter;
        }
        return null;
    }
}
