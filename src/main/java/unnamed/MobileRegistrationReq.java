/*
 * Builds and reads the registration packet with id 79: the first constructor fills the credentials
 * and token for serialize, and the byte-array constructor fills them through parse. parse and
 * serialize walk the same length-prefixed fields in the same order, and they return -1 or null
 * when decoding or encoding throws.
 */
package unnamed;

/**
 * Registration request (request 9), laid out as AuthenticationRequest: user, password and token,
 * each with a one-byte length. The server answers with RegistrationResp.
 */
public final class MobileRegistrationReq extends Packet {
    private LoginRecord credentials = null;
    private String token = "";

    public MobileRegistrationReq(int orig, LoginRecord cred, String token) {
        super((short) 79, orig);
        this.credentials = cred;
        this.token = token;
    }

    public MobileRegistrationReq(byte[] data) {
        parse(data);
    }

    public final int parse(byte[] data) {
        try {
            int pos = super.parse(data);
            // At least two bytes must follow the header, which is enough for the user and password
            // length bytes when both strings are empty.
            if (pos <= 0 || data.length - pos < 2) return -1;
            String user = new String(data, pos + 1, data[pos] & 0xff, "UTF-8");
            pos += 1 + (data[pos] & 0xff);
            String password = new String(data, pos + 1, data[pos] & 0xff, "UTF-8");
            pos += 1 + (data[pos] & 0xff);
            // The token is optional: if the data ends right after the password, token keeps its
            // current value, which is "" for a freshly parsed packet.
            if (pos < data.length) {
                token = new String(data, pos + 1, data[pos] & 0xff, "UTF-8");
                pos += 1 + (data[pos] & 0xff);
            }
            credentials = new LoginRecord(user, password);
            parsed = true;
            return pos;
        } catch (Exception e) {
            return -1;
        }
    }

    public final byte[] serialize() {
        try {
            byte[] header = super.serialize();
            byte[] u = credentials.user.getBytes("UTF-8");
            byte[] p = credentials.password.getBytes("UTF-8");
            byte[] t = token.getBytes("UTF-8");
            // The body is three length bytes plus the three strings; with user "ab", password
            // "xyz" and an empty token it is 3 + 2 + 3 + 0 = 8 bytes.
            byte[] b = new byte[header.length + 3 + u.length + p.length + t.length];
            int pos = 0;
            System.arraycopy(header, 0, b, pos, header.length);
            pos += header.length;
            b[pos++] = (byte) u.length;
            System.arraycopy(u, 0, b, pos, u.length);
            pos += u.length;
            b[pos++] = (byte) p.length;
            System.arraycopy(p, 0, b, pos, p.length);
            pos += p.length;
            b[pos++] = (byte) t.length;
            System.arraycopy(t, 0, b, pos, t.length);
            return b;
        } catch (Exception e) {
            return null;
        }
    }
}
