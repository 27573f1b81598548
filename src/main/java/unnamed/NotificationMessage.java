package unnamed;

/**
 * A notification pushed by the server (controller code 45). Layout after the header: subject
 * (one-byte length), message (two-byte length), icon (four-byte length, image bytes, may be 0),
 * command and url (one-byte lengths), duration in ms (4 bytes), type (1 byte). Strings are UTF-8.
 */
public final class NotificationMessage extends Packet {
    public Notification notification = null;

    public NotificationMessage(byte[] data) {
        parse(data);
    }

    public final int parse(byte[] data) {
        try {
            int pos = super.parse(data);
            if (pos <= 0) return -1;
            int len = data[pos++] & 0xff;
            String subject = new String(data, pos, len, "UTF-8");
            pos += len;
            len = Util.readUnsignedShort(data, pos);
            pos += 2;
            String message = new String(data, pos, len, "UTF-8");
            pos += len;
            byte[] icon = new byte[Util.readInt(data, pos)];
            pos += 4;
            System.arraycopy(data, pos, icon, 0, icon.length);
            pos += icon.length;
            len = data[pos++] & 0xff;
            String command = new String(data, pos, len, "UTF-8");
            pos += len;
            len = data[pos++] & 0xff;
            String url = new String(data, pos, len, "UTF-8");
            pos += len;
            int duration = Util.readInt(data, pos);
            pos += 4;
            notification = new Notification(subject, message, icon, command, url, duration, data[pos++]);
            parsed = true;
            return pos;
        } catch (Exception e) {
            return -1;
        }
    }
}
