/*
 * Builds and reads a connect-request packet laid out as the base Packet header, a 4-byte IP
 * address, a 2-byte port, then the payload. parse and serialize follow the same layout, and each
 * leaves the header to Packet's own method.
 */
package unnamed;

/**
 * Used to request client connecting to server.
 */
public final class ConnectRequest extends Packet {

	private HostAddress endpoint = new HostAddress();
	private byte[] payload = null;

	/**
	 * Creates an instance
	 */
	public ConnectRequest(final int orig, final HostAddress endpoint, final byte[] payload) {
		// Packet type 3 and orig go to the base header.
		super((short) 3, orig);	
		this.endpoint = endpoint;
		this.payload = payload;
	}


	/**
	 * Constructs from serialized bytes
	 * @param serializedData
	 */
	public ConnectRequest(final byte[] serializedData) {
		this.parse(serializedData);
	}


	
	public final int parse(final byte[] buffer) {

		int pos = super.parse(buffer);
		
		// At least seven bytes must follow the header, so one payload byte is needed: six left
		// returns -1.
		if (pos <= 0 || buffer.length - pos <= 6) return -1;
		
		try {
			byte[] ip = new byte[4];
			System.arraycopy(buffer, pos, ip, 0, ip.length); pos += ip.length;
		
			int port = Util.readUnsignedShort(buffer, pos); pos += 2;
			this.endpoint = new HostAddress(ip, port);
		
			// The payload is every byte after the port, so its size comes only from the buffer
			// length.
			payload = new byte[buffer.length - pos];
			System.arraycopy(buffer, pos, payload, 0, payload.length); pos += payload.length;
		
			this.parsed = true;
			return pos;
		}
		catch (Exception x) {
			return -1;
		}
	}

	
	public final byte[] serialize() {
		
		byte[] superSerial = super.serialize();
		// A 10-byte header with a 5-byte payload gives 10 + 4 + 2 + 5 = 21 bytes.
		int size = superSerial.length + 4 + 2 + payload.length;
		
		byte[] ret = new byte[size]; int pos = 0;

		System.arraycopy(superSerial, 0, ret, pos, superSerial.length); pos += superSerial.length;
		
		System.arraycopy(endpoint.toIpBytes(), 0, ret, pos, 4); pos += 4;
		
		byte[] s = Util.shortToBytes((short)endpoint.port);
		System.arraycopy(s, 0, ret, pos, s.length); pos += s.length;
		System.arraycopy(payload, 0, ret, pos, payload.length);

		return ret;
	}


}
