package unnamed;

/**
 * Message carrying server information and a host address.
 */
public final class AddressInfoResp extends Packet
{

	private MotionSettings info = new MotionSettings();
	private HostAddress address = new HostAddress();
	
	public AddressInfoResp (int sid, HostAddress addr, MotionSettings server_info)
	{
		super ((short) 220, sid);
		info = server_info;
		address = addr;
	}
	
	public AddressInfoResp (byte data[])
	{
		parse (data);
	}
	
	/* (non-Javadoc)
	 * @see unnamed.Message#parse(byte[])
	 */
	public int parse (byte data[])
	{
		int offset = super.parse (data);
		// Needs the full MotionSettings record plus a 4-byte address and 2-byte port.
		if (offset > 0 && (MotionSettings.getSize() + 6 <= data.length - offset))
        {
        	// A failed MotionSettings parse returns its non-positive offset, leaving parsed false.
        	offset = info.parse (data, offset);
        	if (offset > 0)
        	{
        		String s = Util.readString (data, offset);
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
	 * @see unnamed.Message#serialize()
	 */
	public byte[] serialize () 
	{
		byte header[] = super.serialize();
		// Fixed size: header, MotionSettings record, address, port.
		byte b[] = new byte[header.length + MotionSettings.getSize() + 6];
		
        int offset = 0;
        System.arraycopy (header, 0, b, offset, header.length);
        offset += header.length;
        // Copies exactly getSize() bytes, so toBytes must return at least that many.
        System.arraycopy (info.toBytes(), 0, b, offset, MotionSettings.getSize());
        offset += MotionSettings.getSize();
        System.arraycopy (address.getIpBytes(), 0, b, offset, 4);
        offset += 4;
        System.arraycopy (Util.shortToBytes ((short)address.port), 0, b, offset, 2);
		
		return b;
	}
}
