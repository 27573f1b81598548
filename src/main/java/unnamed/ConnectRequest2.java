/*
 * Packet 215 holds a camera address and port, a status byte, captured and public flags and a
 * 16-byte key. It is built from fields for sending or parsed from received bytes.
 */
package unnamed;

/**
 * Connect request packet
 */
public final class ConnectRequest2 extends Packet {
	//-------------------------------------------------------
	// Constructors
	//-------------------------------------------------------
	
	public ConnectRequest2(int orig, HostAddress camId, byte[] key, byte statusCode, boolean captured, boolean isPublic) {
		// Type 215 and orig go to the Packet header, which serialize writes ahead of the body.
		super((short) 215, orig);
		this.camId = camId;
		this.key = key;
		this.statusCode = statusCode;
		this.captured = captured;
		this.isPublic = isPublic;
	}
	
	/**
	 * On short data parse returns -1, which this constructor ignores, so the fields keep their
	 * defaults.
	 */
	public ConnectRequest2(byte[] data) {
		this.parse(data);
	}
	
	//-------------------------------------------------------
	// Public
	//-------------------------------------------------------
	
	public final int parse(byte[] data) {
		int l = super.parse(data);
		// The body is 25 bytes after the header: a 4-byte address, 2-byte port, status code,
		// captured and public flags and the 16-byte key. A shorter body or a failed header parse
		// returns -1.
		if (l > 0 && data.length - l >= 4 + 2 + 1 + 1 + 1 + 16) {
			String ip = Util.readIpAddress(data, l);
			l += 4;
			this.camId = new HostAddress(ip, Util.readShort(data, l));
			l += 2;
			this.statusCode = data[l];
			l++;
			this.captured = (0 != data[l]);
			l++;
			this.isPublic = (0 != data[l]);
			l++;
			System.arraycopy(data, l, this.key, 0, 16);
			l += 16;
			this.parsed = true;
		} else return -1;
		return l;
	}

	public final byte[] serialize() {
		byte[] basics = super.serialize();
		int l = 0;
		// The 25 body bytes follow the header bytes, in the same order that parse reads them.
		byte[] packet = new byte[basics.length + 4 + 2 + 1 + 1 + 1 + 16];
		
		System.arraycopy(basics, 0, packet, l, basics.length);
		l += basics.length;
		System.arraycopy(this.camId.toIpBytes(), 0, packet, l, 4);
		l += 4;
		// The port is written as a 2-byte short, so only its low 16 bits are kept.
		System.arraycopy(Util.shortToBytes((short)this.camId.port), 0, packet, l, 2);
		l += 2;
		packet[l] = this.statusCode;
		l++;
		packet[l] = (byte)(this.captured ? 0x01 : 0x00);
		l++;
		packet[l] = (byte)(this.isPublic ? 0x01 : 0x00);
		l++;
		System.arraycopy(this.key, 0, packet, l, 16);
		return packet;
	}
	
	//-------------------------------------------------------
	// Private
	//-------------------------------------------------------
	
	private HostAddress camId = new HostAddress();
	/**
	 * Preallocated at 16 bytes: parse copies into it, and serialize reads exactly 16 bytes from
	 * it.
	 */
	private byte[] key = new byte[16];
	private byte statusCode = 0x00;
	private boolean captured = false;
	private boolean isPublic = false;
}
