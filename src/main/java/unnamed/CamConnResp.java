/*
 * Carries a success flag and an optional UTF-8 message after the Packet header. The byte[]
 * constructor fills both by parsing, and serialize writes them back as flag byte, length byte,
 * then message bytes.
 */
package unnamed;

public final class CamConnResp extends Packet {
	public boolean success = false;

	public String message = "";
	public CamConnResp(byte[] data) {
		parse(data);
	}
	public final int parse(byte[] data) {
		try {
			int pos = super.parse(data);
			// Two bytes are required, one for the flag and one for the length. A message shorter
			// than its length byte makes the String constructor throw, and parse returns -1.
			if (pos <= 0 || data.length - pos < 2)
				return -1;
			success = (data[pos] != 0);
			pos++;
			// Maps the length byte to 0..255; for example, a stored -56 becomes 200.
			int l1 = data[pos] >= 0 ? data[pos] : 256 + data[pos];
			pos++;
			// A zero length leaves message at its previous value, which is the empty string for a
			// new instance.
			if (l1 > 0) {
				message = new String(data, pos, Math.min(255, l1), "UTF-8");
				pos += l1;
			}
			parsed = true;
			return pos;
		} catch (Exception e) {
			return -1;
		}
	}

	public final byte[] serialize() {
		try {
			final byte[] msgBytes = super.serialize();
			byte[] data = new byte[msgBytes.length + 1 + 1 + message.getBytes("UTF-8").length];
			int pos1 = 0;
			System.arraycopy(msgBytes, 0, data, pos1, msgBytes.length);
			pos1 += msgBytes.length;
			data[pos1] = (byte) (success ? 1 : 0);
			pos1++;
			data[pos1] = (byte) message.getBytes("UTF-8").length;
			pos1++;
			System.arraycopy(message.getBytes("UTF-8"), 0, data, pos1, message.getBytes("UTF-8").length);
			pos1 += message.getBytes("UTF-8").length;
			return data;
		} catch (Exception e) {
			return null;
		}
	}

	public final String toString() {
		return "CamConnResp";
	}
}
