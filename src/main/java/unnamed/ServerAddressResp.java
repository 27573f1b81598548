/*
 * Builds message type 229, whose body after the common header is a 4-byte IPv4 address and a
 * 2-byte port. Only an outgoing constructor is provided, and parse reads the same six bytes back
 * and sets parsed.
 */
package unnamed;

/**
 * Message carrying a host address.
 */
public final class ServerAddressResp extends Packet
{

	private HostAddress address = new HostAddress();
	
	public ServerAddressResp (int orig, HostAddress addr)
	{
		super ((short) 229, orig);
		address = addr;
	}
	
	/* (non-Javadoc)
	 * @see unnamed.Packet#parse(byte[])
	 */
	public int parse (byte data[])
	{
		int offset = super.parse (data);
		if (offset > 0 && (6 <= data.length - offset))
        {
        	String s = Util.readIpAddress (data, offset);
        	offset += 4;
            address = new HostAddress (s, Util.readShort (data, offset));
            offset += 2;
            parsed = true;
        }
        else 
         	offset = -1;

        return offset;
	}
	
	/* (non-Javadoc)
	 * @see unnamed.Packet#serialize()
	 */
	public byte[] serialize () 
	{
		byte header[] = super.serialize();
		// The size is fixed: the header plus 4 address bytes plus 2 port bytes.
		byte b[] = new byte[header.length + 6];
		
        int offset = 0;
        System.arraycopy (header, 0, b, offset, header.length);
        offset += header.length;
        System.arraycopy (address.toIpBytes(), 0, b, offset, 4);
        offset += 4;
        // The port is narrowed to a short before encoding, so only its low 16 bits are sent.
        System.arraycopy (Util.shortToBytes ((short)address.port), 0, b, offset, 2);
		
		return b;
	}
}
