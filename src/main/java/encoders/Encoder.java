/*
 * The two subinterfaces fix the context type to ValueWriter or FieldWriter.
 */
package encoders;

import java.io.IOException;

/**
 * Writes one value into a writing context.
 */
public interface Encoder<T, C> {
    void encode(T value, C context) throws IOException;
}
