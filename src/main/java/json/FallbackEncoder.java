/*
 * encode ignores the writer and always throws EncodingException naming the value's runtime class.
 * A null obj throws NullPointerException at getClass instead.
 */
package json;

import encoders.EncodingException;

/**
 * Used for a value that no registered encoder handles: such a value cannot be written, so it
 * fails.
 */
public final class FallbackEncoder {

    public void encode(Object obj, JsonValueWriter writer) {
        throw new EncodingException("No encoder found for type " + obj.getClass().getName(), null);
    }
}
