/*
 * Type-212 packet carrying a login: user name, password and an optional token, each as a one-byte
 * length followed by UTF-8 bytes. serialize always writes all three, with the token possibly
 * empty. parse also accepts data that ends after the password. On failure parse returns -1 and
 * auth keeps its previous value.
 */
package unnamed;

public final class MobileAuthenticationReq extends Packet {
	private LoginRecord auth = null;
	private String token = "";

	public MobileAuthenticationReq(int orig, LoginRecord auth, String token) {
		super((short) 212, orig);
		this.auth = auth;
		this.token = token;
	}

	public MobileAuthenticationReq(byte[] data) {
		parse(data);
	}

	public final int parse(byte[] data) {
		int pos1 = super.parse(data);
		try {
			// This checks only for the first two length bytes. A string longer than the remaining
			// data throws, and the catch returns -1.
			if (pos1 <= 0 || data.length - pos1 < 2)
				return -1;
			int l1 = data[pos1] & 0xff;
			pos1++;
			String username = new String(data, pos1, l1, "UTF-8");
			pos1 += l1;
			int l2 = data[pos1] & 0xff;
			pos1++;
			String password = new String(data, pos1, l2, "UTF-8");
			pos1 += l2;
			// If the data ends after the password, token keeps its previous value; a zero length
			// does the same.
			if (pos1 < data.length) {
				// length byte is unsigned
				int l3 = data[pos1] >= 0 ? data[pos1] : 256 + data[pos1];
				pos1++;
				if (l3 > 0) {
					String token = new String(data, pos1, Math.min(255, l3), "UTF-8");
					pos1 += l3;
					this.token = token;
				}
			}
			// auth is built only after every read has succeeded.
			auth = new LoginRecord(username, password);
			parsed = true;
			return pos1;
		} catch (Exception e) {
			return -1;
		}
	}

	public final byte[] serialize() {
		try {
			final byte[] baseBytes = super.serialize();
			// For example, user "a", password "bc" and an empty token give 1+1+1+2+1+0 = 6 bytes
			// after the header.
			byte[] data = new byte[baseBytes.length + 1 + auth.user.getBytes("UTF-8").length + 1 + auth.password.getBytes("UTF-8").length + 1 + token.getBytes("UTF-8").length];
			int pos1 = 0;
			System.arraycopy(baseBytes, 0, data, pos1, baseBytes.length);
			pos1 += baseBytes.length;
			data[pos1] = (byte) auth.user.getBytes("UTF-8").length;
			pos1++;
			System.arraycopy(auth.user.getBytes("UTF-8"), 0, data, pos1, auth.user.getBytes("UTF-8").length);
			pos1 += auth.user.getBytes("UTF-8").length;
			data[pos1] = (byte) auth.password.getBytes("UTF-8").length;
			pos1++;
			System.arraycopy(auth.password.getBytes("UTF-8"), 0, data, pos1, auth.password.getBytes("UTF-8").length);
			pos1 += auth.password.getBytes("UTF-8").length;
			data[pos1] = (byte) token.getBytes("UTF-8").length;
			pos1++;
			System.arraycopy(token.getBytes("UTF-8"), 0, data, pos1, token.getBytes("UTF-8").length);
			pos1 += token.getBytes("UTF-8").length;
			return data;
		} catch (Exception e) {
			return null;
		}
	}

	public final String toString() {
		return new StringBuffer().append("MobileAuthenticationReq: ").append(auth.toString()).toString();
	}
}
