/*
 * Type-236 packet carrying a camera address and session settings in a fixed 26-byte payload: IPv4
 * address, port, status code, captured and public flags, a 16-byte key and an audio flag. parse
 * and serialize use the same field order. parse sets parsed only after every field has been read.
 */
package unnamed;

public final class CamSessionReq extends Packet {
	private HostAddress camId = new HostAddress();
	private byte[] key = new byte[16];
	private byte statusCode = 0;
	private boolean captured = false;
	private boolean isPublic = false;
	private boolean audioEnabled = false;

	public CamSessionReq(int orig, HostAddress camId, byte[] key, byte statusCode, boolean captured, boolean isPublic, boolean audioEnabled) {
		super((short)236, orig);
		this.camId = camId;
		this.key = key;
		this.statusCode = statusCode;
		this.captured = captured;
		this.isPublic = isPublic;
		this.audioEnabled = audioEnabled;
	}

	public final int parse(byte[] data) {
		int pos = 0;
		// ip (4) + port (2) + status code + captured + public + key (16) + audio
		if ((pos = super.parse(data)) <= 0 || data.length - pos < 26)
			return -1;
		String ip = Util.readIpAddress(data, pos);
		pos += 4;
		int port = Util.readShort(data, pos);
		pos += 2;
		camId = new HostAddress(ip, port);
		statusCode = data[pos];
		pos++;
		captured = (data[pos] != 0);
		pos++;
		isPublic = (data[pos] != 0);
		pos++;
		// parse has no catch. If the constructor replaced key with an array shorter than 16, this
		// copy throws out of parse.
		System.arraycopy(data, pos, key, 0, 16);
		pos += 16;
		audioEnabled = (data[pos] != 0);
		pos++;
		parsed = true;
		return pos;
	}

	public final byte[] serialize() {
		final byte[] msgData = super.serialize();
		// The payload is 6 + 3 + 16 + 1 = 26 bytes, matching the minimum parse checks.
		byte[] data = new byte[msgData.length + 6 + 1 + 1 + 1 + 16 + 1];
		int pos = 0;
		System.arraycopy(msgData, 0, data, pos, msgData.length);
		pos += msgData.length;
		System.arraycopy(camId.toIpBytes(), 0, data, pos, 4);
		pos += 4;
		System.arraycopy(Util.shortToBytes((short) camId.port), 0, data, pos, 2);
		pos += 2;
		data[pos] = statusCode;
		pos++;
		data[pos] = (byte) (captured ? 1 : 0);
		pos++;
		data[pos] = (byte) (isPublic ? 1 : 0);
		pos++;
		System.arraycopy(key, 0, data, pos, 16);
		pos += 16;
		// The audio flag follows the key, so the last index written is msgData.length + 25.
		data[pos] = (byte) (audioEnabled ? 1 : 0);
		return data;
	}
}
