package color;

public final class ColorStoreException extends RuntimeException {

  // Bits of the mask select the default (null) for the message and the cause
  public ColorStoreException(int i, String str, Exception exception) {
    // A mask of 3 drops both, giving no message and no cause.
    super((i & 1) != 0 ? null : str, (i & 2) != 0 ? null : exception);
  }

  public ColorStoreException(String str, Throwable th) {
    super(str, th);
  }
}
