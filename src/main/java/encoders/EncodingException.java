/*
 * It is unchecked, so encoders can throw it without declaring it; FallbackEncoder does.
 */
package encoders;

public final class EncodingException extends RuntimeException {

    public EncodingException(String message, Throwable cause) {
        super(message, cause);
    }
}
