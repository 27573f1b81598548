package unnamed;

/**
 * A notification pushed by the server (controller code 45). Layout after the header: subject
 * (one-byte length), message (two-byte length), icon (four-byte length, image bytes, may be 0),
 * command and url (one-byte lengths), duration in ms (4 bytes), type (1 byte). Strings are UTF-8.
 */
public final class NotificationMessage extends Packet {
    public Notification notification = null;

    public NotificationMessage(int id, Notification notification) {
        super((short) 227, id);
        this.notification = notification;
    }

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

    public final byte[] serialize() {
        try {
            byte[] header = super.serialize();
            byte[] s = notification.subject.getBytes("UTF-8");
            byte[] m = notification.message.getBytes("UTF-8");
            byte[] i = null != notification.icon ? notification.icon : new byte[0];
            byte[] c = notification.command.getBytes("UTF-8");
            byte[] u = notification.url.getBytes("UTF-8");
            byte[] out = new byte[header.length + 1 + s.length + 2 + m.length + 4 + i.length + 1 + c.length + 1 + u.length + 4 + 1];
            int pos = 0;
            System.arraycopy(header, 0, out, pos, header.length);
            pos += header.length;
            out[pos++] = (byte) s.length;
            System.arraycopy(s, 0, out, pos, s.length);
            pos += s.length;
            System.arraycopy(Util.shortToBytes((short) m.length), 0, out, pos, 2);
            pos += 2;
            System.arraycopy(m, 0, out, pos, m.length);
            pos += m.length;
            System.arraycopy(Util.intToBytes(i.length), 0, out, pos, 4);
            pos += 4;
            System.arraycopy(i, 0, out, pos, i.length);
            pos += i.length;
            out[pos++] = (byte) c.length;
            System.arraycopy(c, 0, out, pos, c.length);
            pos += c.length;
            out[pos++] = (byte) u.length;
            System.arraycopy(u, 0, out, pos, u.length);
            pos += u.length;
            System.arraycopy(Util.intToBytes(notification.duration), 0, out, pos, 4);
            pos += 4;
            out[pos] = (byte) notification.type;
            return out;
        } catch (Exception e) {
            return null;
        }
    }

    public final String toString() {
        return "NotificationMessage: " + notification.subject;
    }
}
