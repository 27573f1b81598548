/*
 * Encodes and decodes the packet with id 85, which both sends the account flags and reads the
 * server's reply. parse and serialize walk the same fields in the same order, and they return -1
 * or null when decoding or encoding throws.
 */
package unnamed;

/**
 * The account's server-side flags (request 17) and the server's answer to it. Layout after the
 * header: ProtocolFlags (8 bytes), success byte, message with a one-byte length. The request
 * sends success 1 and an empty message.
 */
public final class OnlineModeMessage extends Packet {
    public ProtocolFlags flags = new ProtocolFlags();
    public boolean success = true;
    public String text = "";

    public OnlineModeMessage(int orig, ProtocolFlags flags) {
        super((short) 85, orig);
        this.flags = flags;
    }

    public OnlineModeMessage(byte[] data) {
        parse(data);
    }

    public final int parse(byte[] data) {
        try {
            int pos = super.parse(data);
            // flags.readFrom returns the offset after the flags, or 0 or less on failure; two more
            // bytes must then remain for the success byte and the message length.
            if (pos <= 0 || (pos = flags.readFrom(data, pos)) <= 0 || data.length - pos < 2) return -1;
            // Any nonzero byte reads as success.
            success = (data[pos++] != 0);
            int len = data[pos++] & 0xff;
            text = new String(data, pos, len, "UTF-8");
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
            byte[] t = text.getBytes("UTF-8");
            // Two single bytes sit between the flags and the text: the success byte, then the text
            // length.
            byte[] out = new byte[header.length + ProtocolFlags.byteSize() + 2 + t.length];
            int pos = 0;
            System.arraycopy(header, 0, out, pos, header.length);
            pos += header.length;
            System.arraycopy(flags.toBytes(), 0, out, pos, ProtocolFlags.byteSize());
            pos += ProtocolFlags.byteSize();
            out[pos++] = (byte) (success ? 1 : 0);
            out[pos++] = (byte) t.length;
            System.arraycopy(t, 0, out, pos, t.length);
            return out;
        } catch (Exception e) {
            return null;
        }
    }
}
