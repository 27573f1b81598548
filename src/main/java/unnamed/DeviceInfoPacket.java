/*
 * Reads and writes a packet body that follows the header handled by Packet: a 16-byte device id,
 * one flags byte, a one-byte length and that many UTF-8 bytes of name. parse() returns the offset
 * just past the body or -1 on any failure, setting parsed only on success, and serialize() writes
 * the same layout after the header bytes.
 */
package unnamed;

public final class DeviceInfoPacket extends Packet {
    public byte[] deviceId = new byte[16];
    public byte flags = 0;
    public String deviceName = "";

    public DeviceInfoPacket(byte[] data) {
        super();
        parse(data);
    }

    @Override
    public int parse(byte[] data) {
        try {
            int offset = super.parse(data);
            if (offset <= 0) { return -1; }
            // 18 bytes is the smallest body: id, flags and length with an empty name.
            if ((data.length - offset) < 18) {
                return -1;
            }
            deviceId = new byte[16];
            System.arraycopy(data, offset, deviceId, 0, 16);
            offset += 16;
            flags = data[offset++];
            // The length byte is read unsigned, so -56 becomes 200; a name running past data makes
            // new String throw, and -1 is returned with deviceId and flags already overwritten.
            int nameLen = (data[offset] >= 0) ? data[offset] : (256 + data[offset]);
            offset++;
            if (nameLen > 0) {
                deviceName = new String(data, offset, Math.min(255, nameLen), "UTF-8");
                offset += nameLen;
            }
            parsed = true;
            return offset;
        } catch (Exception e) {}
        return -1;
    }

    @Override
    public byte[] serialize() {
        try {
            byte[] header = super.serialize();
            // For a 3-byte name such as cam, raw holds the header plus 21 bytes.
            byte[] raw = new byte[header.length + 16 + 1 + 1 + deviceName.getBytes("UTF-8").length];
            int offset = 0;
            System.arraycopy(header, 0, raw, offset, header.length); offset += header.length;
            System.arraycopy(deviceId, 0, raw, offset, 16); offset += 16;
            raw[offset++] = flags;
            raw[offset++] = (byte) deviceName.getBytes("UTF-8").length;
            System.arraycopy(deviceName.getBytes("UTF-8"), 0, raw, offset, deviceName.getBytes("UTF-8").length);
            offset += deviceName.getBytes("UTF-8").length;
            return raw;
        } catch (Exception e) {}
        return null;
    }
};
