/*
 * Encodes and decodes message type 222, whose body after the common header is a 4-byte IPv4
 * address followed by a 2-byte port. The outgoing constructor stores the address, and the
 * byte-array constructor runs parse, which sets parsed only when all six body bytes are present.
 */
package unnamed;

/**
 * Message carrying a host address.
 */
public final class AddressMsg extends Packet
{

	private HostAddress address = new HostAddress();
	
	public AddressMsg (int orig, HostAddress addr)
	{
		super ((short) 222, orig);
		address = addr;
	}
	
	/**
	 * parsed stays false if parse rejects the data.
	 */
	public AddressMsg (byte data[])
	{
		parse (data);
	}
	
	/* (non-Javadoc)
	 * @see unnamed.Packet#parse(byte[])
	 */
	public int parse (byte data[])
	{
		int offset = super.parse (data);
		// A non-positive header offset or fewer than six bytes left makes the result -1.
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
		byte b[] = new byte[header.length + 6];
		
        int offset = 0;
        System.arraycopy (header, 0, b, offset, header.length);
        offset += header.length;
        System.arraycopy (address.toIpBytes(), 0, b, offset, 4);
        offset += 4;
        System.arraycopy (Util.shortToBytes ((short)address.port), 0, b, offset, 2);
		
		return b;
	}
}
