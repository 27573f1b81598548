package unnamed;

public final class ProtocolFlags
{
	// protocol specific flags
	public boolean flagZero = true;
	public boolean flagOne = false;
	public boolean flagTwo = true;


	public ProtocolFlags(final boolean fZero, final boolean fOne, final boolean fTwo)
	{
		flagZero = fZero;
		flagOne = fOne;
		flagTwo = fTwo;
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

		ac [0] |= (flagZero ? 1 : 0);
		ac [0] |= ((flagOne ? 1 : 0) << 1);
		ac [0] |= ((flagTwo ? 1 : 0) << 2);

		return ac;
	}

	public final int readFrom(final byte[] source, int sPosition)
	{
		if (byteSize() <= (source.length - sPosition))
		{
			flagZero = ((source [sPosition] &  1) != 0);
			flagOne  = ((source [sPosition] &  2) != 0);
			flagTwo  = ((source [sPosition] &  4) != 0);
			sPosition++;

			// skip bytes
			sPosition += 7;

	    	return sPosition;
		}

		return -1;
	}
}
