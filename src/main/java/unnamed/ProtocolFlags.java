/*
 * Three booleans packed into bits 0, 1 and 2 of the first byte of an eight-byte block. The other
 * seven bytes are written as zero and skipped on read.
 */
package unnamed;

public final class ProtocolFlags
{
	// protocol specific flags
	public boolean publicCams = true;
	public boolean dirty = false;
	public boolean notifications = true;


	public ProtocolFlags(final boolean publicCams, final boolean dirty, final boolean notifications)
	{
		this.publicCams = publicCams;
		this.dirty = dirty;
		this.notifications = notifications;
	}

	public ProtocolFlags()
	{
	}


	public final static int byteSize()
	{
		return 8;
	}

	public final byte[] toBytes()
	{
		final byte[] ac = new byte[byteSize()];

		// For example, publicCams and notifications set with dirty clear gives 1 | 4 = 5.
		ac [0] |= (publicCams ? 1 : 0);
		ac [0] |= ((dirty ? 1 : 0) << 1);
		ac [0] |= ((notifications ? 1 : 0) << 2);

		return ac;
	}

	public final int readFrom(final byte[] source, int sPosition)
	{
		// All eight bytes must be present. Returns the position after the block, or -1.
		if (byteSize() <= (source.length - sPosition))
		{
			publicCams = ((source [sPosition] &  1) != 0);
			dirty  = ((source [sPosition] &  2) != 0);
			notifications  = ((source [sPosition] &  4) != 0);
			sPosition++;

			// skip bytes
			sPosition += 7;

	    	return sPosition;
		}

		return -1;
	}
}
