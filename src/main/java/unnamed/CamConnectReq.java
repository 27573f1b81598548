/*
 * Type-215 packet with a fixed 25-byte payload after the header: server IPv4 address and port,
 * mode, active and secure flags, then a 16-byte key. Fields come either from the six-argument
 * constructor or from parsing a byte array. serialize writes them in the order parse reads them.
 */
package unnamed;

public final class CamConnectReq extends Packet {
	private HostAddress server = new HostAddress();
	private byte[] key = new byte[16];
	private byte mode = 0;
	private boolean active = false;
	private boolean secure = false;

	public CamConnectReq(int orig, HostAddress server, byte[] key, byte mode, boolean active, boolean secure) {
		super((short)215, orig);
		this.server = server;
		this.key = key;
		this.mode = mode;
		this.active = active;
		this.secure = secure;
	}

	public CamConnectReq(byte[] data) {
		parse(data);
	}

	public final int parse(byte[] data) {
		int pos = 0;
		// ip (4) + port (2) + mode + active + secure + key (16)
		if ((pos = super.parse(data)) <= 0 || data.length - pos < 25)
			return -1;
		String ip = Util.readIpAddress(data, pos);
		pos += 4;
		int port = Util.readShort(data, pos);
		pos += 2;
		server = new HostAddress(ip, port);
		mode = data[pos];
		pos++;
		active = (data[pos] != 0);
		pos++;
		secure = (data[pos] != 0);
		pos++;
		// Copies into the existing key array; after the byte[] constructor, that is the default
		// 16-byte array.
		System.arraycopy(data, pos, key, 0, 16);
		pos += 16;
		parsed = true;
		return pos;
	}

	public final byte[] serialize() {
		final byte[] msgData = super.serialize();
		// The 6 covers 4 address bytes and 2 port bytes, so the payload is 25 bytes, the same
		// minimum parse requires.
		byte[] data = new byte[msgData.length + 6 + 1 + 1 + 1 + 16];
		int pos = 0;
		System.arraycopy(msgData, 0, data, pos, msgData.length);
		pos += msgData.length;
		System.arraycopy(server.toIpBytes(), 0, data, pos, 4);
		pos += 4;
		// The port is cast to short, so a port above 32767 is sent as its low 16 bits.
		System.arraycopy(Util.shortToBytes((short) server.port), 0, data, pos, 2);
		pos += 2;
		data[pos] = mode;
		pos++;
		data[pos] = (byte) (active ? 1 : 0);
		pos++;
		data[pos] = (byte) (secure ? 1 : 0);
		pos++;
		// Copies exactly 16 bytes with no catch around it, so a shorter key array makes serialize
		// throw.
		System.arraycopy(key, 0, data, pos, 16);
		return data;
	}
}
