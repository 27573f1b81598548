package unnamed;

/**
 * Stream settings for the cam at a host address (request 4); the server answers with TextMessage.
 */
public final class AddressInfoResp extends Packet
{

	private StreamSettings settings = new StreamSettings();
	private HostAddress address = new HostAddress();
	
	public AddressInfoResp (int orig, HostAddress addr, StreamSettings settings)
	{
		super ((short) 220, orig);
		this.settings = settings;
		address = addr;
	}
	
	public AddressInfoResp (byte data[])
	{
		parse (data);
	}
	
	/* (non-Javadoc)
	 * @see unnamed.Packet#parse(byte[])
	 */
	public int parse (byte data[])
	{
		int offset = super.parse (data);
		// Needs the full StreamSettings record plus a 4-byte address and 2-byte port.
		if (offset > 0 && (StreamSettings.getSize() + 6 <= data.length - offset))
        {
        	// A failed StreamSettings parse returns its non-positive offset, leaving parsed false.
        	offset = settings.fromBytes (data, offset);
        	if (offset > 0)
        	{
        		String s = Util.readIpAddress (data, offset);
        		offset += 4;
        		address = new HostAddress (s, Util.readShort (data, offset));
        		offset += 2;
        		parsed = true;
        	}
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
		// Fixed size: header, StreamSettings record, address, port.
		byte b[] = new byte[header.length + StreamSettings.getSize() + 6];
		
        int offset = 0;
        System.arraycopy (header, 0, b, offset, header.length);
        offset += header.length;
        // Copies exactly getSize() bytes, so toBytes must return at least that many.
        System.arraycopy (settings.toBytes(), 0, b, offset, StreamSettings.getSize());
        offset += StreamSettings.getSize();
        System.arraycopy (address.toIpBytes(), 0, b, offset, 4);
        offset += 4;
        System.arraycopy (Util.shortToBytes ((short)address.port), 0, b, offset, 2);
		
		return b;
	}
}
