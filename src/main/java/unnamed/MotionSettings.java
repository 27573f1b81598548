/*
 * Holds motion detection settings and converts them to and from a fixed 8-byte record: bit 0 of
 * byte 0 is the enabled flag, byte 1 is the volume and byte 2 is the interval. The last five bytes
 * are written as zero and skipped on read. Constructor values pass through range checks that keep
 * the defaults when out of range.
 */
package unnamed;

/**
 * Motion detection settings.
 */
public final class MotionSettings
{

	public boolean enabled = true;
	public int volume = 5;
	public int interval = 1;
	
	public MotionSettings (boolean motionEnabled, int motionVolume, int motionInterval)
	{
		enabled = motionEnabled;
		setVolume (motionVolume);
		setInterval (motionInterval);
	}
	
	public MotionSettings (boolean motionEnabled, int motionVolume, int motionInterval, byte sound[])
	{
		enabled = motionEnabled;
		setVolume (motionVolume);
		setInterval (motionInterval);
		
	}
	
	public MotionSettings()
	{
	}
	
	public static int getSize()
	{
		return 8;
	}
	
	public byte[] toBytes()
	{
		byte b[] = new byte[getSize()];
		
		int offset = 0;
		b[offset++] |= (enabled ? 1 : 0);
        b[offset++] = (byte)volume;
        b[offset] = (byte)interval;
		        		
		return b;
	}
	
	public int parse (byte data[], int offset)
	{
        if (getSize() <= data.length - offset)
        {
        	enabled = (data[offset++] & 1) != 0;
        	// Bytes are read unsigned, so a stored -56 becomes 256 - 56 = 200.
        	volume = data[offset++] >= 0 ? data[offset - 1] : 256 + data[offset - 1];
        	interval = data[offset++] >= 0 ? data[offset - 1] : 256 + data[offset - 1];
        	offset += 5; // skip the remaining bytes
        }
        else
        {
            offset = -1;
        }

        return offset;
	}
	
	private void setVolume (int v)
	{
        // Out-of-range input is ignored, so new MotionSettings(true, 150, 0) keeps volume 5 and
        // interval 1.
        if (0 <= v && v <= 100)
        {
        	volume = v;
        }		
	}
	
	private void setInterval (int i)
	{
        if (1 <= i && i <= 240)
        {
        	interval = i;
        }		
	}
}
