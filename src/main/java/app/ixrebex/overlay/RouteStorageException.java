/*
 * Unchecked exception that pairs a short error code with a user-facing message. The two-argument
 * constructor records no cause.
 */
package app.ixrebex.overlay;

public final class RouteStorageException extends RuntimeException {
  public final String code;

  public RouteStorageException(String code, String message) {
    super(message, null);
    this.code = code;
  }

  public RouteStorageException(String code, String message, Exception cause) {
    super(message, cause);
    this.code = code;
  }
}
