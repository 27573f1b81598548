/*
 * Reads and writes the body of a viewer logon packet after the Packet header. parse continues from
 * the offset that super.parse returns, and serialize appends to the bytes of super.serialize, so
 * both must keep the same field order: unsigned short, 16 key bytes, flag byte, then a
 * length-prefixed UTF-8 name. Neither one throws: parse reports failure as -1 and serialize as
 * null.
 */
package unnamed;

/**
 * Viewer logon on a media connection (request 6). Layout after the header: 2-byte largest
 * fragment payload the viewer accepts, the cam's 16-byte key, a flag byte (audio wanted), then the
 * cam name with a one-byte length.
 */
public final class SessionMessage extends Packet {
    /**
     * Sent as two bytes, so only 0 to 65535 survive a round trip.
     */
    public int maxSize = 0xffff;
    public byte[] key = new byte[16];
    public String name = "";
    public boolean enabled = true;

    public SessionMessage(int orig, int maxSize, byte[] key, String name, boolean enabled) {
        super((short) 213, orig);
        this.maxSize = maxSize;
        this.key = key;
        this.name = name;
        this.enabled = enabled;
    }

    /**
     * The result of parse is dropped, so after a malformed buffer the fields keep their defaults,
     * and this class never sets parsed.
     */
    public SessionMessage(byte[] data) {
        parse(data);
    }

    public final int parse(byte[] data) {
        try {
            int pos = super.parse(data);
            // 20 is 2 size bytes plus 16 key bytes, 1 flag byte and 1 name-length byte. If len
            // runs past the buffer, new String throws and the catch returns -1.
            if (pos <= 0 || data.length - pos < 20) return -1;
            // The bytes ff ff give 65535 here, not -1.
            maxSize = Util.readUnsignedShort(data, pos);
            pos += 2;
            System.arraycopy(data, pos, key, 0, 16);
            pos += 16;
            enabled = (data[pos++] != 0);
            int len = data[pos++] & 0xff;
            name = new String(data, pos, len, "UTF-8");
            pos += len;
            parsed = true;
            return pos;
        } catch (Exception e) {
            return -1;
        }
    }

    public final byte[] serialize() {
        try {
            byte[] header = super.serialize();
            byte[] n = name.getBytes("UTF-8");
            byte[] out = new byte[header.length + 2 + 16 + 1 + 1 + n.length];
            int pos = 0;
            System.arraycopy(header, 0, out, pos, header.length);
            pos += header.length;
            // The cast keeps the low 16 bits: 65535 becomes (short) -1, goes out as ff ff, and
            // parse reads it back as 65535.
            System.arraycopy(Util.shortToBytes((short) maxSize), 0, out, pos, 2);
            pos += 2;
            System.arraycopy(key, 0, out, pos, 16);
            pos += 16;
            out[pos++] = (byte) (enabled ? 1 : 0);
            // The prefix is the count of UTF-8 bytes, which is the same count that parse passes to
            // new String.
            out[pos++] = (byte) n.length;
            System.arraycopy(n, 0, out, pos, n.length);
            return out;
        } catch (Exception e) {
            return null;
        }
    }
}
