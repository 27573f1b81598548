/*
 * A keep-alive packet of type 1. After the Packet header it carries an 8-byte timestamp, an 8-byte
 * packed version and the UTF-8 login. The sending constructor takes the current time, and parse
 * and serialize use the same field order.
 */
package unnamed;

import java.util.Calendar;

/**
 * Keep-alive ping packet.
 */
public final class PingPacket extends Packet {

    private long timestamp = 0;

    private long version = 0;

    private String login = "";

    /**
     * Ctor.
     *
     * @param orig Packet header orig
     * @param usr client login
     * @param ver version
     */
    public PingPacket(final int orig, final String usr, final Version ver) {
        super((short)0x0001, orig);

        timestamp = Calendar.getInstance().getTime().getTime();
        login = usr;
        // The version is packed as major times 256 plus minor. For example, 1.2 becomes 0x0102,
        // which is 258.
        version = (ver.major << 8) | ver.minor;
    }

    /**
     * Ctor.
     *
     * @param data buffer to embed
     */
    public PingPacket(final byte[] data) {
        super();
        parse(data);
    }

    public int parse(final byte[] data) {
        int result = super.parse(data);
        try {
            // parse needs a positive header result and at least one byte after it, and otherwise
            // returns -1. Any exception from the later reads also gives -1.
            if (0 >= result || 0 >= data.length - result) {
                result = -1;
            } else {
                timestamp = Util.readLong(data, result);
                result += 8;
                version = Util.readLong(data, result);
                result += 8;
                // The login has no length prefix and takes every remaining byte, so it must stay
                // last.
                login = new String(data, result, data.length - result, "UTF-8");
                result += data.length - result;

                parsed = true;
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
            // The buffer size is the header length plus two 8-byte fields plus the login's UTF-8
            // length.
            final byte[] pingData = new byte[result.length + 8 + 8 +
                    login.getBytes("UTF-8").length];
            byte[] buffer = null;
            int offset = 0;

            System.arraycopy(result, 0, pingData, offset, result.length);
            offset += result.length;

            buffer = Util.longToBytes(timestamp);
            System.arraycopy(buffer, 0, pingData, offset, buffer.length);
            offset += buffer.length;

            buffer = Util.longToBytes(version);
            System.arraycopy(buffer, 0, pingData, offset, buffer.length);
            offset += buffer.length;

            System.arraycopy(buffer = login.getBytes("UTF-8"), 0, pingData,
                    offset, buffer.length);

            result = pingData;
        } catch (Exception ex) {
            result = null;
        }

        return result;
    }

    private Version unpackVersion() {
        final Version result;

        // Only the low 16 bits are used: 258 unpacks to major 1 and minor 2.
        final short temp = (short)(version & 0x0000FFFF);
        result = new Version(temp >> 8, temp & 0x000000FF);

        return result;
    }

    public String toString() {
        return "Ping: ts: " + String.valueOf(timestamp) + ", v: " +
                unpackVersion() + ", login: " + login;
    }
}
