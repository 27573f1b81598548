/*
 * Carries a host address after the base packet fields, four IPv4 bytes then a two-byte port, under
 * type code 232. It is filled either from the constructor or by parse.
 */
package unnamed;

public final class ConnectMessage extends Packet
{
	
	private HostAddress address = new HostAddress();
	
	public ConnectMessage(int orig, HostAddress address)
	{
		super((short) 232, orig);
		
		this.address = address;
	}
	
	public final int parse(byte[] data)
	{
		int index = super.parse(data);
		
		// A positive index means the base header was read, and six more bytes must follow.
		// Otherwise the result is -1 and parsed is not set.
		if((index > 0) && (data.length - index) >= 6)
		{
			String camHost = Util.readIpAddress(data, index);
			index += 4;
			int camPort = Util.readShort(data, index);
			index += 2;
			
			address = new HostAddress(camHost, camPort);
			
			parsed = true;
		}
		else
			index = -1;

		return index;
	}

	public final byte[] serialize()
	{
		int index = 0;
		byte[] parentMessage = super.serialize();
		// The buffer is the base bytes plus six. For example, a 10-byte header gives 16 bytes,
		// with the address at offsets 10–13 and the port at 14–15.
		byte[] buf = new byte[parentMessage.length + 6];

		System.arraycopy(parentMessage, 0, buf, index, parentMessage.length);
		index += parentMessage.length;
		System.arraycopy(address.toIpBytes(), 0, buf, index, 4);
		index += 4;
		System.arraycopy(Util.shortToBytes((short)address.port), 0, buf, index, 2);
		
		return buf;
	}
	
}
