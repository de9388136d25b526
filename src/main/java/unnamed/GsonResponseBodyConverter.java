/*
 * A Retrofit body converter; adapter must be set before convert runs, and the finally block closes
 * the body even when reading throws.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Converter;

// reads a response body with the Gson adapter the factory sets, then closes the body
public class GsonResponseBodyConverter implements Converter<ResponseBody, Object> {

    public TypeAdapter<?> adapter;

    @Override
    public Object convert(ResponseBody body) throws IOException {
        try {
            return adapter.read(new Gson().newJsonReader(body.charStream()));
        } finally {
            body.close();
        }
    }
}
