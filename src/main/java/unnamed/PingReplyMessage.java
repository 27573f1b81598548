/*
 * Carries a ping reply: after the Packet header come two 8-byte longs, a timestamp and a packed
 * field value, which parse reads into a PingReplyData and serialize writes back in the same order.
 */
package unnamed;

public final class PingReplyMessage extends Packet {
  public PingReplyData reply = new PingReplyData(0,0);

  public PingReplyMessage(byte[] b) {
    super();
    parse(b);
  }

  public final int parse(byte[] b) {
    int offset = super.parse(b);
    try {
      // Only checks that at least one byte follows the header, not that all 16 are present.
      if(offset<=0 || b.length-offset<=0)
        return -1;
      long timestamp = Util.readLong(b, offset); offset += 8;
      long packedFields = Util.readLong(b, offset); offset += 8;
      this.reply = new PingReplyData(timestamp, packedFields);
      this.parsed = true;
      return offset;
    }
    catch(Exception e) {
      return -1;
    }
  }

  public final byte[] serialize() {
    byte[] result;
    byte[] temp;

    try {
      int offset = 0;
      // Header length plus two 8-byte longs.
      int size = (temp = super.serialize()).length+16;
      result = new byte[size];
      System.arraycopy(temp, 0, result, offset, temp.length); offset += temp.length;
      System.arraycopy(temp = Util.longToBytes(this.reply.timestamp), 0, result, offset, temp.length); offset += temp.length;
      System.arraycopy(temp = Util.longToBytes(this.reply.packedFields), 0, result, offset, temp.length);
      return result;
    }
    catch(Exception e) {
      // Any failure while serializing yields null.
      return null;
    }
  }

  public final String toString() {
    return "PingReply: "+reply.toString();
  }
}
