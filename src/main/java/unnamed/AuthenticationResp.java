/*
 * Decodes and encodes message type 213: after the header come one status byte, then optionally a
 * length byte and that many UTF-8 bytes of text. parse sets parsed only on success and returns the
 * offset just past what it consumed, or -1.
 */
package unnamed;

/**
 * Authentication response.
 */
public final class AuthenticationResp extends Packet
{
	public int code = 1;
	public String text = "";
    
	public AuthenticationResp (byte[] data)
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
			if (offset > 0 && (1 <= data.length - offset))
			{
				code = data[offset++];
				if (data.length > offset)
				{
					// The length is a signed byte, so a value of 128 or more reads as negative and
					// the String constructor throws, which the catch turns into -1.
					int len = data[offset++];
					text = new String (data, offset, len, "UTF-8");
					offset += len;
				}

				parsed = true;
			}
			else 
				offset = -1;
		}
		catch (Exception e)
		{
			offset = -1;
		}

        return offset;            
	}
	
	/* (non-Javadoc)
	 * @see unnamed.Packet#serialize()
	 */
	public byte[] serialize() 
	{
		byte b[] = null;
		
        try
        {
        	byte header[] = super.serialize();
        	// Example: code 0 with text "ok" gives the header plus 4 bytes (0, 2, 'o', 'k'), and
        	// empty text leaves out the length byte entirely.
        	b = new byte[header.length + 1 + (text.length() > 0 ? (text.getBytes ("UTF-8").length + 1) : (0))];
            int offset = 0;
            System.arraycopy (header, 0, b, offset, header.length);
            offset += header.length;
            b[offset++] = (byte)code;
            if (text.length() > 0)
            {
            	b[offset++] = (byte)text.getBytes ("UTF-8").length;
            	System.arraycopy (text.getBytes ("UTF-8"), 0, b, offset, text.getBytes ("UTF-8").length);
            }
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
		return "MobileAuthenticationResp: " + String.valueOf (code) + (text.length() > 0 ? (" (" + text + ")") : "");
	}
}
