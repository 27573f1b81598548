package unnamed;

/**
 * Notification of a camera status change.
 */
public final class CamStatusChangedNotif extends Packet
{

	public CamInfo status = null;
	public boolean removed = false;
	
	public CamStatusChangedNotif (byte data[])
	{
		parse (data);
	}
	
	/* (non-Javadoc)
	 * @see unnamed.Packet#parse(byte[])
	 */
	public int parse (byte data[])
	{
		int offset = super.parse (data);
		try
		{
			// At least three bytes must follow the header: one removed flag plus the status list.
			if (offset > 0 && (0 < data.length - offset - 2))
			{
				// Any nonzero byte means removed.
				removed = data[offset++] != 0;
				status = new CamInfo();
				offset = status.fromBytes (data, offset);
				// parsed follows the status list parse, so a bad list leaves the message invalid.
				parsed = offset > 0;
			}
			else 
				offset = -1;
		}
		catch (Exception e)
		{
			// Short or malformed data throws here and is reported as -1.
			offset = -1;
		}

        return offset;            
	}
	
	/* (non-Javadoc)
	 * @see unnamed.Packet#serialize()
	 */
	public byte[] serialize ()
	{
		byte b[] = null;
		
        try
        {
        	// Layout is header, one removed byte, then the status list; any exception, including a
        	// null status, yields null.
        	byte header[] = super.serialize();
        	byte statusBytes[] = status.toBytes();
        	b = new byte[header.length + 1 + statusBytes.length];
            int offset = 0;
            System.arraycopy (header, 0, b, offset, header.length);
            offset += header.length;
            b[offset++] = (byte)(removed ? 1 : 0);
            System.arraycopy (statusBytes, 0, b, offset, statusBytes.length);
        }
        catch (Exception e)
        {
        	// failed to serialize
            b = null;
        }
		return b;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		return "MobileCamStatusChangedNotif: " + status.toString() + ", removed: " + String.valueOf (removed);
	}
}
