/*
 * Serializes Java values into JSON text through Android's JsonWriter, serving as the writer for
 * both single values and named fields. writeValue picks a form by runtime type. Null, numbers,
 * arrays, collections and string-keyed maps are written directly. Other objects go to an encoder
 * registered for their exact class, enums fall back to their name, and anything else goes to the
 * fallback encoder. Encoders receive this same instance, so their nested writes land in the same
 * stream, and writeField decides whether null fields appear.
 */
package json;

import android.util.Base64;
import android.util.JsonWriter;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import encoders.Encoder;
import encoders.EncoderFactory;
import encoders.EncodingException;
import encoders.FieldName;
import encoders.FieldWriter;
import encoders.ObjectEncoder;
import encoders.ValueWriter;

public final class JsonValueWriter implements FieldWriter, ValueWriter {
    public final JsonWriter jsonWriter;
    /**
     * When false, a field whose value is null is omitted entirely, name included. When true, it is
     * written as a JSON null.
     */
    public final boolean serializeNulls;
    /**
     * Keyed by exact class, and writeValue wraps the output of these encoders in a JSON object.
     */
    public final HashMap objectEncoders;
    /**
     * Also keyed by exact class, but these encoders write the whole value themselves, with no
     * enclosing object.
     */
    public final HashMap typeEncoders;
    public final FallbackEncoder fallbackEncoder;
    public final boolean active;

    public JsonValueWriter(BufferedWriter bufferedWriter,
                    HashMap objectEncoders, HashMap typeEncoders, FallbackEncoder fallbackEncoder, boolean serializeNulls) {
        this.active = true;
        this.jsonWriter = new JsonWriter(bufferedWriter);
        this.objectEncoders = objectEncoders;
        this.typeEncoders = typeEncoders;
        this.fallbackEncoder = fallbackEncoder;
        this.serializeNulls = serializeNulls;
    }

    @Override
    public final FieldWriter writeLongField(FieldName fieldName, long j) throws IOException {
        String str = fieldName.name;
        checkActive();
        JsonWriter jsonWriter = this.jsonWriter;
        // The name must be written before its value while inside an object, so the two calls form
        // one field.
        jsonWriter.name(str);
        checkActive();
        jsonWriter.value(j);
        return this;
    }

    @Override
    public final ValueWriter writeString(String str) throws IOException {
        checkActive();
        this.jsonWriter.value(str);
        return this;
    }

    @Override
    public final ValueWriter writeBoolean(boolean z) throws IOException {
        checkActive();
        this.jsonWriter.value(z);
        return this;
    }

    @Override
    public final FieldWriter writeObjectField(FieldName fieldName, Object obj) throws IOException {
        writeField(obj, fieldName.name);
        return this;
    }

    public final JsonValueWriter writeValue(Object obj) {
        try {
            JsonWriter jsonWriter = this.jsonWriter;
            if (obj == null) {
                jsonWriter.nullValue();
            } else if (obj instanceof Number) {
                jsonWriter.value((Number) obj);
            } else if (obj.getClass().isArray()) {
                if (obj instanceof byte[]) {
                    // Byte arrays become a single Base64 string instead of a JSON array of
                    // numbers.
                    writeString(Base64.encodeToString((byte[]) obj, 2));
                } else {
                    jsonWriter.beginArray();
                    if (obj instanceof int[]) {
                        for (int i : (int[]) obj) {
                            jsonWriter.value(i);
                        }
                    } else if (obj instanceof long[]) {
                        for (long value : (long[]) obj) {
                            checkActive();
                            jsonWriter.value(value);
                        }
                    } else if (obj instanceof double[]) {
                        for (double value : (double[]) obj) {
                            jsonWriter.value(value);
                        }
                    } else if (obj instanceof boolean[]) {
                        for (boolean value2 : (boolean[]) obj) {
                            jsonWriter.value(value2);
                        }
                    } else if (obj instanceof Number[]) {
                        // Boxed and object elements recurse through writeValue, so nulls, nested
                        // arrays and encoded objects inside them are handled the same way as at
                        // the top level.
                        for (Number writeValue : (Number[]) obj) {
                            writeValue(writeValue);
                        }
                    } else {
                        for (Object writeValue2 : (Object[]) obj) {
                            writeValue(writeValue2);
                        }
                    }
                    jsonWriter.endArray();
                }
            } else if (obj instanceof Collection) {
                jsonWriter.beginArray();
                for (Object writeValue3 : (Collection) obj) {
                    writeValue(writeValue3);
                }
                jsonWriter.endArray();
            } else if (obj instanceof Map) {
                jsonWriter.beginObject();
                // Each entry goes through writeField, so serializeNulls also applies to map
                // values.
                for (Map.Entry entry : (Set<Map.Entry>) ((Map) obj).entrySet()) {
                    Object key = entry.getKey();
                    try {
                        writeField(entry.getValue(), (String) key);
                    } catch (ClassCastException e) {
                        throw new EncodingException(String.format("Only String keys are currently supported in maps, got %s of type %s instead.", new Object[]{key, key.getClass()}), e);
                    }
                }
                jsonWriter.endObject();
            } else {
                // The lookup uses getClass, so a subclass of a registered type does not match and
                // falls through to the next check.
                Encoder objectEncoder = (ObjectEncoder) this.objectEncoders.get(obj.getClass());
                Encoder encoderFactory;
                if (objectEncoder != null) {
                    jsonWriter.beginObject();
                    objectEncoder.encode(obj, this);
                    jsonWriter.endObject();
                } else {
                    encoderFactory = (EncoderFactory) this.typeEncoders.get(obj.getClass());
                    if (encoderFactory != null) {
                        encoderFactory.encode(obj, this);
                    } else if (obj instanceof Enum) {
                        writeString(((Enum) obj).name());
                    } else {
                        jsonWriter.beginObject();
                        // the fallback encoder never returns normally
                        this.fallbackEncoder.encode(obj, this);
                        throw null;
                    }
                }
            }
            return this;
        } catch (Throwable th) {
            // Any Throwable, checked or not, leaves through rethrow unchanged and unwrapped.
            throw rethrow(th);
        }
    }

    public final JsonValueWriter writeField(Object obj, String str) throws IOException {
        // For example, writeField(null, "a") writes nothing when serializeNulls is false, and
        // writes "a": null when it is true.
        if (!this.serializeNulls) {
            if (obj != null) {
                checkActive();
                this.jsonWriter.name(str);
                writeValue(obj);
            }
            return this;
        }
        checkActive();
        this.jsonWriter.name(str);
        if (obj == null) {
            this.jsonWriter.nullValue();
        } else {
            writeValue(obj);
        }
        return this;
    }

    /**
     * active is final and set to true in the constructor, so for instances built here this check
     * always passes.
     */
    public final void checkActive() {
        if (!this.active) {
            throw new IllegalStateException(
                    "Parent context used since this context was created. Cannot use this context anymore.");
        }
    }

    /**
     * The cast to T is erased at runtime, which lets a checked exception be thrown without being
     * declared or wrapped.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }
}
