/*
 * Carries a timestamped media payload as packet type 219: after the Packet header come an 8-byte
 * timestamp, the major, minor and flags bytes, a 2-byte payload length and the payload. The
 * constructors that take fields build a frame to send, either keeping the given payload array or
 * copying a slice of a larger buffer, while the byte[] constructor fills the fields through
 * parse(). parse() returns the offset past the payload or -1, setting parsed only on success, and
 * serialize() writes the same layout.
 */
package unnamed;

public final class MobileMediaFrame extends Packet {
    public long timestamp = 0;
    public byte major = 0;
    public byte minor = 0;
    public byte flags = 0;
    public byte[] payload = new byte[16];

    public MobileMediaFrame(int orig, long timestamp, byte major, byte minor, byte flags, byte[] payload) {
        super((short) 219, orig);
        this.timestamp = timestamp;
        this.major = major;
        this.minor = minor;
        this.flags = flags;
        // The caller's array is stored as is, so later changes to it show up in serialize().
        this.payload = payload;
    }

    public MobileMediaFrame(int orig, long timestamp, byte major, byte minor, byte flags, byte[] rawpayload, int offset, int length) {
        super((short) 219, orig);
        this.timestamp = timestamp;
        this.major = major;
        this.minor = minor;
        this.flags = flags;
        payload = new byte[length];
        System.arraycopy(rawpayload, offset, payload, 0, payload.length);
    }

    public MobileMediaFrame(byte[] data) {
        super();
        parse(data);
    }

    @Override
    public int parse(byte[] data) {
        try {
            int offset = super.parse(data);
            if (offset <= 0) { return -1; }
            // 13 bytes is the fixed part: the timestamp, three single bytes and the length.
            if ((data.length - offset) < 13) {
                return -1;
            }
            timestamp = Util.readLong(data, offset);
            offset += 8;
            major = data[offset++];
            minor = data[offset++];
            flags = data[offset++];
            int payloadLen = Util.readShort(data, offset);
            offset += 2;
            payload = new byte[payloadLen];
            // A length claiming more bytes than remain makes arraycopy throw, so parse() returns
            // -1 with the earlier fields already overwritten.
            System.arraycopy(data, offset, payload, 0, payload.length);
            offset += payload.length;
            parsed = true;
            return offset;
        } catch (Exception e) {}
        return -1;
    }

    @Override
    public byte[] serialize() {
        byte[] header = super.serialize();
        // For a 100-byte payload, raw holds the header plus 113 bytes.
        byte[] raw = new byte[header.length + 13 + payload.length];
        int offset = 0;
        System.arraycopy(header, 0, raw, offset, header.length); offset += header.length;
        System.arraycopy(Util.longToBytes(timestamp), 0, raw, offset, 8); offset += 8;
        raw[offset++] = major;
        raw[offset++] = minor;
        raw[offset++] = flags;
        System.arraycopy(Util.shortToBytes((short) payload.length), 0, raw, offset, 2);
        offset += 2;
        System.arraycopy(payload, 0, raw, offset, payload.length);
        return raw;
    }

    public String toString() {
        return "MobileMediaFrame: " + String.valueOf(timestamp) + " " + String.valueOf(major) + "/" + String.valueOf(minor) + "(" + String.valueOf(payload.length) + " Byte)";
    }
};
