/*
 * Handles JSON null around another adapter, so the delegate never sees a null token or a null
 * value.
 */
package unnamed;

import java.io.IOException;

public final class NullSafeTypeAdapter extends TypeAdapter {
    public final TypeAdapter delegate;

    @Override
    public final Object read(final JsonReader jsonReader) {
        // The null token is consumed before returning, so the reader moves past it and the
        // delegate is not called.
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.nextNull();
            return null;
        }
        return this.delegate.read(jsonReader);
    }

    @Override
    public final String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("NullSafeTypeAdapter[");
        sb.append(this.delegate);
        sb.append(']');
        return sb.toString();
    }

    @Override
    public final void write(final JsonWriter jsonWriter, final Object o) throws IOException {
        // A null object is written as the JSON null literal. The delegate only gets non-null
        // values.
        if (o == null) {
            jsonWriter.nullValue();
            return;
        }
        final TypeAdapter delegate = this.delegate;
        delegate.write(jsonWriter, o);
    }

    public NullSafeTypeAdapter(final TypeAdapter delegate) {
        this.delegate = delegate;
    }
}
