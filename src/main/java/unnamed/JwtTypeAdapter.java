/*
 * Reads a JSON value either as a JWT payload or through a delegate adapter. With a verifier
 * present, read parses the element and builds JwtClaims from the standard claims and every member.
 * Without one, reading goes to the delegate that Gson finds after this factory. Writing always
 * uses the delegate. The delegate is looked up lazily and cached.
 */
package unnamed;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class JwtTypeAdapter extends JwtDeserializer {
    public final TypeAdapterFactory factory;
    /**
     * When set, a JSON null payload reads as null instead of failing the object check.
     */
    public final boolean nullable;
    public final TypeToken typeToken;
    public final JwtVerifier verifier;
    /**
     * The field is volatile, so other threads see a fully assigned adapter. Threads that call at
     * the same time before it is set may each look it up, and the last write stays.
     */
    public volatile TypeAdapter cachedAdapter;
    public final Gson gson;

    public JwtTypeAdapter(final JwtVerifier verifier, final Gson gson, final TypeToken typeToken,
        final TypeAdapterFactory factory, final boolean nullable) {
        this.verifier = verifier;
        this.gson = gson;
        this.typeToken = typeToken;
        this.factory = factory;
        this.nullable = nullable;
    }


    @Override
    public final TypeAdapter getAdapter() {
        TypeAdapter adapter = this.cachedAdapter;
        if (adapter == null) {
            adapter = this.gson.getDelegateAdapter(this.factory, this.typeToken);
            this.cachedAdapter = adapter;
        }
        return adapter;
    }

    @Override
    public final Object read(final JsonReader reader) {
        if (this.verifier != null) {
            final JsonElement accessor = JsonUtils.parse(reader);
            if (this.nullable && accessor.isJsonNull()) {
                return null;
            }
            final Type type = this.typeToken.type;
            // Anything other than a JSON object, such as an array or a number, is rejected with
            // JwtException.
            if (accessor.isJsonNull() || !accessor.isJsonObject()) {
                throw new JwtException("The token's payload had an invalid JSON format.", 0);
            }

            final JsonObject payload = accessor.getAsJsonObject();

            // An optional claim gives null when it is missing. A value that is not a string fails
            // in getAsString.
            final String issuer = payload.has("iss") ? payload.get("iss").getAsString() : null;
            final String subject = payload.has("sub") ? payload.get("sub").getAsString() : null;
            JwtVerifier.readDate(payload, "exp");
            JwtVerifier.readDate(payload, "nbf");
            JwtVerifier.readDate(payload, "iat");
            final String id = payload.has("jti") ? payload.get("jti").getAsString() : null;
            // Rules for aud: missing gives an empty list, ["a","b"] gives [a, b], and a single "a"
            // gives [a].
            List<String> audience = Collections.emptyList();
            if (payload.has("aud")) {
                final JsonElement accessor2 = payload.get("aud");
                if (accessor2.isJsonArray()) {
                    final JsonArray accessor3 = accessor2.getAsJsonArray();
                    final List<String> list = new ArrayList<String>(accessor3.size());
                    for (int i = 0; i < accessor3.size(); ++i) {
                        list.add(accessor3.get(i).getAsString());
                    }
                    audience = list;
                }
                else {
                    audience = Collections.singletonList(accessor2.getAsString());
                }
            }
            // Every top-level member is copied, the standard claims read above included, each
            // wrapped in JsonValue.
            final Map<String, JsonValue> claimsMap = new HashMap<>();
            for (final Map.Entry<String, JsonElement> entry : payload.entrySet()) {
                claimsMap.put(entry.getKey(), new JsonValue(entry.getValue()));
            }
            return new JwtClaims(subject, id, audience, claimsMap);
        }
        // Without a verifier, reading uses the same lazy delegate lookup as getAdapter.
        final TypeAdapter typeAdapter = this.cachedAdapter;
        TypeAdapter adapter;
        if (typeAdapter == null) {
            adapter = this.gson.getDelegateAdapter(this.factory, this.typeToken);
            this.cachedAdapter = adapter;
        }
        else {
            adapter = typeAdapter;
        }
        return adapter.read(reader);
    }

    @Override
    public final void write(final JsonWriter jsonWriter, final Object o) throws IOException {
        // Writing never uses the verifier, so claims objects are serialized by the delegate.
        TypeAdapter adapter = this.cachedAdapter;
        if (adapter == null) {
            adapter = this.gson.getDelegateAdapter(this.factory, this.typeToken);
            this.cachedAdapter = adapter;
        }
        adapter.write(jsonWriter, o);
    }
}
