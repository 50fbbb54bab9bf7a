/*
 * Both methods return a ValueWriter, so writes can be chained.
 */
package encoders;

import java.io.IOException;

/**
 * Writes a single value.
 */
public interface ValueWriter {
    ValueWriter writeString(String value) throws IOException;

    ValueWriter writeBoolean(boolean value) throws IOException;
}
