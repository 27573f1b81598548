/*
 * Reads and writes a packet that carries an 8-byte id, type and flag bytes, a 16-bit sequence
 * number and a payload with a 16-bit length prefix. parse replaces the default 16-byte payload
 * with one sized from the length field. serialize writes the same fields in the same order after
 * the base header.
 */
package unnamed;

/**
 * Part of a larger payload, tagged with an id, type, flags and a sequence number.
 */
public final class ChunkContainer extends Packet {
  public long id2 = 0L;
  public byte type = 0;
  public byte flags = 0;
  public short sequence = 0;
  public byte[] payload = new byte[16];

  public ChunkContainer (byte[] data) {
    parse(data);
  }

  public final int parse(byte[] data) {
    try {
      int pos = super.parse(data);
      // The 14 fixed bytes are 8 for the id, 1 for type, 1 for flags, 2 for the sequence and 2 for
      // the payload size. If the payload is shorter than its stated size, arraycopy throws and the
      // catch returns -1.
      if (pos <= 0 || (data.length - pos) < 14) return -1;
      id2 = Util.readLong(data, pos);
      pos += 8;
      //parse type
      type = data[pos];
      pos++;

      //parse flags
      flags = data[pos];
      pos++;

      // parse sequence number at pos
      sequence = (short) Util.readUnsignedShort(data, pos);
      pos += 2;

      // parse payload size at pos and payload data at pos
      int size = Util.readUnsignedShort(data, pos);
      pos += 2;
      payload = new byte[size];
      System.arraycopy(data, pos, payload, 0, payload.length);
      pos += payload.length;

      parsed = true;

      return pos;
    } catch (Exception e) {
      return -1;
    }
  }

  public final byte[] serialize() {
    byte[] header = super.serialize();
    // The 14 matches the fixed field bytes that parse checks for.
    byte[] out = new byte[header.length + 14 + payload.length];
    int pos = 0;
    System.arraycopy(header, 0, out, pos, header.length);
    pos += header.length;
    System.arraycopy(Util.longToBytes(id2), 0, out, pos, 8);
    pos += 8;
    out[pos] = type;
    pos++;

    out[pos] = flags;
    pos++;
    System.arraycopy(Util.shortToBytes(sequence), 0, out, pos, 2);
    pos += 2;
    // The payload length is written as a 16-bit value, in the same way parse reads it back.
    System.arraycopy(Util.shortToBytes((short) payload.length), 0, out, pos, 2);
    pos += 2;
    System.arraycopy(payload, 0, out, pos, payload.length);

    return out;
  }

  public final String toString() {
    return "ChunkContainer: " + String.valueOf(id2) + " " + String.valueOf(type) + "/" + String.valueOf(flags) + "(" + String.valueOf(payload.length) + " Byte)";
  }
}
