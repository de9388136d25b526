/*
 * Reads a JSON object into a new instance field by field and writes an instance back out as a JSON
 * object. read calls createInstance, then readField for each name found in fields.byName, then
 * finishInstance, and returns whatever finishInstance returns. Subclasses supply those three
 * steps. write emits every binding in fields.bound in iteration order.
 */
package unnamed;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

public abstract class ReflectiveTypeAdapter extends TypeAdapter {
    public final FieldTable fields;

    public ReflectiveTypeAdapter(FieldTable fields) {
        this.fields = fields;
    }

    @Override
    public final Object read(JsonReader gsonReader) {
        // A JSON null is consumed and yields null without createInstance being called.
        if (gsonReader.peek() == JsonToken.NULL) {
            gsonReader.nextNull();
            return null;
        }
        Object instance = createInstance();
        Map map = this.fields.byName;
        try {
            gsonReader.beginObject();
            while (gsonReader.hasNext()) {
                FieldBinding field = (FieldBinding) map.get(gsonReader.nextName());
                // Names with no binding have their whole value skipped, so unknown properties are
                // ignored rather than rejected.
                if (field == null) {
                    gsonReader.skipValue();
                } else {
                    readField(instance, gsonReader, field);
                }
            }
        } catch (IllegalAccessException e) {
            ObjectSupport support = ReflectionSupport.OBJECT_SUPPORT;
            Failures.fail("Unexpected IllegalAccessException occurred (Gson 2.13.2). Certain ReflectionAccessFilter features require Java >= 9 to work correctly. If you are not using ReflectionAccessFilter, report this to the Gson maintainers.",
                    e);
            return null;
        } catch (IllegalStateException e2) {
            throw new JsonSyntaxException(e2);
        }
        gsonReader.endObject();
        return finishInstance(instance);
    }

    public abstract Object createInstance();

    public abstract Object finishInstance(Object obj);

    public abstract void readField(Object obj, JsonReader gsonReader, FieldBinding field) throws IllegalAccessException;

    @Override
    public final void write(JsonWriter jsonWriter, Object obj) throws IOException {
        // A null object is written as JSON null rather than as an empty object.
        if (obj == null) {
            jsonWriter.nullValue();
            return;
        }
        jsonWriter.beginObject();
        try {
            Iterator it = this.fields.bound.iterator();
            while (it.hasNext()) {
                ((FieldBinding) it.next()).write(jsonWriter, obj);
            }
            jsonWriter.endObject();
        } catch (IllegalAccessException e) {
            ObjectSupport support = ReflectionSupport.OBJECT_SUPPORT;
            Failures.fail("Unexpected IllegalAccessException occurred (Gson 2.13.2). Certain ReflectionAccessFilter features require Java >= 9 to work correctly. If you are not using ReflectionAccessFilter, report this to the Gson maintainers.",
                    e);
        }
    }
}
