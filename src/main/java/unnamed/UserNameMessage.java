package unnamed;

/**
 * A user error pushed by the server (shown as an alert, controller code 41). Layout after the
 * header: the text with a one-byte length.
 */
public final class UserNameMessage extends Packet {
    public UserName user = new UserName("");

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
}
