package encoders;

/**
 * Writes a whole value, such as a string or a number, in place of an object.
 */
public interface EncoderFactory<T> extends Encoder<T, ValueWriter> {
}
