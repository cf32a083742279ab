/*
 * Checked exception that carries a numeric error code alongside its message; toString puts the
 * code in brackets before a fixed protocol-error label and the message.
 */
package ZenriRel;

public class MySqlProtocolException extends Exception {
  private int errorCode;

  public MySqlProtocolException(int errorCode, String message) {
    this(errorCode, message, null);
  }

  public MySqlProtocolException(int errorCode, String message, Throwable cause) {
    super(message, cause);
    this.errorCode = errorCode;
  }

  public int getErrorCode() {
    return errorCode;
  }

  @Override
  public String toString() {
    return "[" + getErrorCode() + "] MySQL protocol error: " + getMessage();
  }
}
