/*
 * Each write returns a FieldWriter, so an encoder can chain several field writes in one
 * expression.
 */
package encoders;

import java.io.IOException;

/**
 * Writes the named fields of an object.
 */
public interface FieldWriter {
    FieldWriter writeLongField(FieldName fieldName, long value) throws IOException;

    FieldWriter writeObjectField(FieldName fieldName, Object value) throws IOException;
}
