package unnamed;

/**
 * Message carrying motion detection settings.
 */
public final class MotionSettingsMsg extends Packet
{
	private MotionSettings settings = new MotionSettings();
	
	public MotionSettingsMsg (int sid, MotionSettings m_settings)
	{
		super ((short) 237, sid);
		settings = m_settings;
	}
	
	public MotionSettingsMsg (byte data[])
	{
		parse (data);
	}
	
	/* (non-Javadoc)
	 * @see unnamed.Packet#parse(byte[])
	 */
	public int parse (byte data[])
	{
		int offset = super.parse (data);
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
		byte m_settings[] = settings.toBytes();
		// Layout is header followed directly by the settings bytes.
		byte b[] = new byte[header.length + m_settings.length];
		int offset = 0;
        System.arraycopy (header, 0, b, offset, header.length);
        offset += header.length;
        System.arraycopy (m_settings, 0, b, offset, m_settings.length);
		return b;
	}
}
