/*
 * Builds and reads a type-306 packet on top of the Packet header. serialize appends the payload
 * after the bytes super.serialize returns, and parse picks up at the offset super.parse returns.
 * Both report failure as -1 or null rather than throwing.
 */
package unnamed;

/**
 * Type 306: a 16-byte key, then user and endpoint, each with a one-byte length.
 */
public final class CamAuthReq extends Packet {
	/**
	 * parse copies into this array in place, so after the four-argument constructor it fills the
	 * caller's array. If that array is shorter than 16, the copy throws and parse returns -1.
	 */
	private byte[] key = new byte[16];
	private String user = "";
	private String endpoint = "";

	public CamAuthReq(int orig, byte[] key, String user, String endpoint) {
		super((short)306, orig);
		this.key = key;
		this.user = user;
		this.endpoint = endpoint;
	}

	public final int parse(byte[] data) {
		try {
			int pos = super.parse(data);
			// This checks only for one byte past the header. Any shorter payload makes a later
			// copy or String constructor throw, and the catch turns that into -1.
			if (pos <= 0 || data.length - pos <= 0) {
				return -1;
			}
			System.arraycopy(data, pos, key, 0, 16);
			pos += 16;
			// The length byte is used as a signed value. A length of 128 or more is therefore
			// negative, the String constructor throws and parse returns -1.
			user = new String(data, pos + 1, data[pos], "UTF-8");
			pos += 1 + data[pos];
			endpoint = new String(data, pos + 1, data[pos], "UTF-8");
			pos += 1 + data[pos];
			return pos;
		} catch (Exception e) {
			return -1;
		}
	}

	public final byte[] serialize() {
		try {
			final byte[] msgBytes = super.serialize();
			// Header + 16 + 1 + user + 1 + endpoint; "u" and "e" give 20 bytes after the header.
			byte[] data = new byte[msgBytes.length + 16 + 1 + user.getBytes("UTF-8").length + 1 + endpoint.getBytes("UTF-8").length];
			int pos = 0;
			System.arraycopy(msgBytes, 0, data, pos, msgBytes.length);
			pos += msgBytes.length;
			System.arraycopy(key, 0, data, pos, key.length);
			pos += key.length;
			data[pos] = (byte) user.getBytes("UTF-8").length;
			pos++;
			System.arraycopy(user.getBytes("UTF-8"), 0, data, pos, user.getBytes("UTF-8").length);
			pos += user.getBytes("UTF-8").length;
			data[pos] = (byte) endpoint.getBytes("UTF-8").length;
			pos++;
			System.arraycopy(endpoint.getBytes("UTF-8"), 0, data, pos, endpoint.getBytes("UTF-8").length);
			pos += endpoint.getBytes("UTF-8").length;
			return data;
		} catch (Exception e) {
			return null;
		}
	}
}
