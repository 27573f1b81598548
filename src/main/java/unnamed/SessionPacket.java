/*
 * Parses and serializes a packet with a 16-byte session id, a flags byte and a name prefixed by a
 * one-byte length after the Packet header. Both parse and serialize use this field order.
 */
package unnamed;

/**
 * Packet carrying a session identifier, flags and a name.
 */
public final class SessionPacket extends Packet {

    public byte[] sessionId = new byte[16];

    public byte flags = 0;

    public String name = "";

    public SessionPacket(final byte[] data) {
        super();
        parse(data);
    }

    public int parse(final byte[] data) {
        int result = 0;

        try {
            // At least 18 bytes must follow the header: 16 for the id, one for flags and one for
            // the name length. Otherwise parse returns -1.
            if (0 < (result = super.parse(data)) && data.length - result >= 18) {
                sessionId = new byte[16];
                System.arraycopy(data, result, sessionId, 0,
                        sessionId.length);
                result += sessionId.length;

                flags = data[result];
                result++;

                // The length byte is read unsigned: a raw -56 becomes 200.
                final int len = data[result] < 0 ? 256 + data[result] : data[result];
                result++;
                if (len > 0) {
                    // If fewer bytes remain than the length says, the String constructor throws
                    // and parse returns -1.
                    name = new String(data, result, Math.min(255, len),
                            "UTF-8");
                    result += len;
                }

                parsed = true;
            } else {
                result = -1;
            }
        } catch (Exception ex) {
            result = -1;
        }

        return result;
    }

    public byte[] serialize() {
        byte[] result = null;

        try {
            result = super.serialize();
            byte[] content = new byte[result.length + 16 + 1 + 1 +
                    (name.getBytes("UTF-8")).length];
            int offset = 0;

            System.arraycopy(result, 0, content, offset, result.length);
            offset += result.length;

            System.arraycopy(sessionId, 0, content, offset, 16);
            offset += 16;

            content[offset] = flags;
            offset++;

            // This length byte is the one parse reads before the name.
            content[offset] = (byte)(name.getBytes("UTF-8")).length;
            offset++;
            System.arraycopy(name.getBytes("UTF-8"), 0, content, offset,
                    (name.getBytes("UTF-8")).length);
            offset += (name.getBytes("UTF-8")).length;


            result = content;
        } catch (Exception ex) {
            result = null;
        }

        return result;
    }
}
