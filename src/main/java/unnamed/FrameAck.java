/*
 * Represents a header-only packet of type 224 that adds no fields to the base packet.
 */
package unnamed;

public final class FrameAck extends Packet {

  public FrameAck (int orig) {
    super((short) 224, orig);
  }

  public final int parse(byte[] data) {
    int pos = super.parse(data);
    // The assignment always yields true, so parsed is set and the header's result is returned as
    // it stands.
    return ((parsed = true) ? pos : -1);
  }

  public final byte[] serialize() {
    return super.serialize();
  }

  public final String toString() {
    return "MobileMediaFrameAck";
  }
}
