package unnamed;

/**
 * Type 236: the same layout as CamConnectReq plus one trailing flag byte.
 */
public final class CamSessionReq extends Packet {
	private HostAddress server = new HostAddress();
	private byte[] key = new byte[16];
	private byte mode = 0;
	private boolean active = false;
	private boolean secure = false;
	private boolean flagged = false;

	public CamSessionReq(int id, HostAddress server, byte[] key, byte mode, boolean active, boolean secure, boolean flagged) {
		super((short)236, id);
		this.server = server;
		this.key = key;
		this.mode = mode;
		this.active = active;
		this.secure = secure;
		this.flagged = flagged;
	}

	/**
	 * Returns the offset after the flag byte, or -1 if the header fails or fewer than 26 bytes
	 * follow.
	 */
	public final int parse(byte[] data) {
		int pos = 0;
		// ip (4) + port (2) + mode + active + secure + key (16) + flagged
		if ((pos = super.parse(data)) <= 0 || data.length - pos < 26)
			return -1;
		String ip = Util.readString(data, pos);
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
		System.arraycopy(data, pos, key, 0, 16);
		pos += 16;
		flagged = (data[pos] != 0);
		pos++;
		parsed = true;
		return pos;
	}

	public final byte[] serialize() {
		final byte[] msgData = super.serialize();
		// 6 + 3 + 16 + 1 = 26 bytes after the header, matching the decode minimum.
		byte[] data = new byte[msgData.length + 6 + 1 + 1 + 1 + 16 + 1];
		int pos = 0;
		System.arraycopy(msgData, 0, data, pos, msgData.length);
		pos += msgData.length;
		System.arraycopy(server.toIpBytes(), 0, data, pos, 4);
		pos += 4;
		System.arraycopy(Util.shortToBytes((short) server.port), 0, data, pos, 2);
		pos += 2;
		data[pos] = mode;
		pos++;
		data[pos] = (byte) (active ? 1 : 0);
		pos++;
		data[pos] = (byte) (secure ? 1 : 0);
		pos++;
		System.arraycopy(key, 0, data, pos, 16);
		pos += 16;
		// The flag comes last, after the 16 key bytes.
		data[pos] = (byte) (flagged ? 1 : 0);
		return data;
	}
}
