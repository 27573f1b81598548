/*
 * Carries message type 237, whose body is the 8-byte MotionSettings record after the common
 * header. serialize appends settings.toBytes to the header, and parse hands the body to
 * MotionSettings.parse and returns its offset.
 */
package unnamed;

/**
 * Message carrying motion detection settings.
 */
public final class MotionSettingsMsg extends Packet
{
	private MotionSettings settings = new MotionSettings();
	
	public MotionSettingsMsg (int orig, MotionSettings settings)
	{
		super ((short) 237, orig);
		this.settings = settings;
	}
	
	public MotionSettingsMsg (byte data[])
	{
		// parsed stays false if the data is rejected, and MessageParser checks that flag.
		parse (data);
	}
	
	/* (non-Javadoc)
	 * @see unnamed.Packet#parse(byte[])
	 */
	public int parse (byte data[])
	{
		int offset = super.parse (data);
		// A non-positive header offset or a short body gives -1 and leaves settings untouched.
		if (offset > 0 && (MotionSettings.getSize() + 6 <= data.length - offset))
        {
        	// parsed follows the settings parse, and its offset, possibly -1, is returned.
        	offset = settings.parse (data, offset);
        	if (offset > 0)
        	{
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
		byte body[] = settings.toBytes();
		byte b[] = new byte[header.length + body.length];
		int offset = 0;
        System.arraycopy (header, 0, b, offset, header.length);
        offset += header.length;
        System.arraycopy (body, 0, b, offset, body.length);
		return b;
	}
}
