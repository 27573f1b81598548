/*
 * Keeps only the text; the constructor's other two arguments are dropped.
 */
package unnamed;

public final class Message {

  public String text = "";
  public Message ( byte [] b, byte c, String t ) {
    text = t;
  }

}
