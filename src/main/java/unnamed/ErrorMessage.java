/*
 * Holds only an error text; the constructor ignores its data and code arguments.
 */
package unnamed;

public final class ErrorMessage {
  public String message = "";
  public ErrorMessage(byte[] data, byte code, String message) {
    this.message = message;
  }
}
