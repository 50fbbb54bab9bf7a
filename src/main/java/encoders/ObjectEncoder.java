package encoders;

/**
 * Writes an object's fields; the caller opens and closes the object around them.
 */
public interface ObjectEncoder<T> extends Encoder<T, FieldWriter> {
}
