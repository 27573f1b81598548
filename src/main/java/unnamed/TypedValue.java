/*
 * Pairs a kind byte with a text string, both set by the constructor.
 */
package unnamed;

public final class TypedValue {
  public byte kind = 0;
  public String text = "";

  public TypedValue (byte[] data, byte kind, String text) {
    this.kind = kind;
    this.text = text;
  }
}
