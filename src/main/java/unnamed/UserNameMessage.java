package unnamed;

/**
 * A user error pushed by the server (shown as an alert, controller code 41). Layout after the
 * header: the text with a one-byte length.
 */
public final class UserNameMessage extends Packet {
    public UserName user = new UserName("");

    public UserNameMessage(int id, UserName user) {
        super((short) 238, id);
        this.user = user;
    }

    public UserNameMessage(byte[] data) {
        parse(data);
    }

    public final int parse(byte[] data) {
        try {
            int pos = super.parse(data);
            if (pos <= 0 || data.length - pos < 1) return -1;
            int len = data[pos++] & 0xff;
            user = new UserName(new String(data, pos, len, "UTF-8"));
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
            byte[] n = user.name.getBytes("UTF-8");
            byte[] out = new byte[header.length + 1 + n.length];
            System.arraycopy(header, 0, out, 0, header.length);
            out[header.length] = (byte) n.length;
            System.arraycopy(n, 0, out, header.length + 1, n.length);
            return out;
        } catch (Exception e) {
            return null;
        }
    }
}
