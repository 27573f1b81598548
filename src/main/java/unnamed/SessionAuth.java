/*
 * Reads and writes a type-304 packet with a 16-byte key, a StreamSettings2 block and two optional
 * trailing fields: a sharable flag and a UTF-8 display name with a one-byte length prefix. parse
 * reads the trailing fields only when bytes remain after the settings block. serialize always
 * writes them.
 */
package unnamed;

public final class SessionAuth extends Packet {
  private byte[] key = new byte[16];

  public StreamSettings2 info = new StreamSettings2();
  private boolean sharable = true;
  public String displayName = "";

  public SessionAuth (int orig, byte[] key, StreamSettings2 info, String displayName) {
    super((short) 304, orig);
    this.key = key;
    this.info = info;
    this.displayName = displayName;
  }

  public SessionAuth (byte[] data) {
    parse(data);
  }

  public final int parse(byte[] buffer) {
    try {
      int pos = super.parse(buffer);
      // The check covers only the settings size and not the key. A buffer too short for both
      // throws, and the catch returns -1.
      if (pos <= 0 || (buffer.length - pos) < StreamSettings2.serializedSize()) return -1;
      System.arraycopy(buffer, pos, key, 0, key.length);
      pos += key.length;
      if ((pos = info.parseFrom(buffer, pos)) > 0) {
        /* optional trailing fields (counted in packet size) */
        if (pos < buffer.length) {
          sharable = buffer[pos] > 0;
          pos++;
          // The length byte is read unsigned, so -56 becomes 200.
          int len = ((buffer[pos] >= 0) ? buffer[pos] : 256 + buffer[pos]);
          pos++;
          if (len > 0) {
            displayName = new String(buffer, pos, Math.min(255, len), "UTF-8");
            // pos advances by the full length, even if the decoded name is capped at 255 bytes.
            pos += len;
          }
        }

        parsed = true;
      }

      // If the settings block fails, parsed stays false and the non-positive value from parseFrom
      // is returned.
      return pos;
    } catch (Exception e) {
      return -1;
    }
  }

  public final byte[] serialize() {
    try {
      byte[] header = super.serialize();
      byte[] infoArray = info.toBytes();

      // The two single bytes are the sharable flag and the name's length prefix.
      byte[] out = new byte[header.length + key.length + infoArray.length + 1 + 1 +
              displayName.getBytes("UTF-8").length
      ];
      int pos = 0;
      System.arraycopy(header, 0, out, pos, header.length);
      pos += header.length;
      System.arraycopy(key, 0, out, pos, key.length);
      pos += key.length;
      System.arraycopy(infoArray, 0, out, pos, infoArray.length);
      pos += infoArray.length;
      /* optional trailing fields */
      out[pos] = (byte) (sharable ? 1 : 0);
      pos++;
      out[pos] = (byte) (displayName.getBytes("UTF-8").length);
      pos++;
      System.arraycopy(displayName.getBytes("UTF-8"), 0, out, pos,
              displayName.getBytes("UTF-8").length);
      pos += displayName.getBytes("UTF-8").length;

      return out;
    } catch (Exception ex) {
      return null;
    }
  }
}
