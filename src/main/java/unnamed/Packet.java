/*
 * Base packet with a three-byte header: a two-byte id followed by a one-byte orig. Subclasses call
 * super.parse and continue at the returned cursor, and they put the super.serialize output in
 * front of their own bytes.
 */
package unnamed;

public abstract class Packet
{
	public boolean parsed = false;

	public short id = 0;

	public int orig = 0;


	/**
	 * Packets built from their fields count as parsed.
	 */
	public Packet(final short id, final int orig)
	{
		this.orig = orig;
		this.id = id;
		this.parsed = true;
	}

	public Packet()
	{
	}


	public int parse(final byte[] buffer)
	{
		// The full three-byte header is required. Null or shorter input gives -1.
		if (null == buffer || 3 > buffer.length)
			return -1;

		int cursor = 0;

		// param: id
		id = Util.readShort(buffer, cursor);
		cursor += 2;

		// param: orig
		orig = buffer[cursor];
		cursor++;

		return cursor;
	}

	/**
	 * Only the low eight bits of orig are written.
	 */
	public byte[] serialize()
	{
		// allocate
		final byte[] buffer = new byte[3];
		int cursor = 0;

		// param: id
		final byte[] param = Util.shortToBytes(id);
		System.arraycopy(param, 0, buffer, cursor, 2);
		cursor += 2;

		// param: orig
		buffer[cursor] = (byte) orig;
		cursor++;

		return buffer;
	}

	public String toString()
	{
		return "id: " + String.valueOf(id) + ", orig: " + String.valueOf(orig);
	}

	// utility method
	public static short readId(final byte[] data)
	{
		// Returns 0 for null or short data.
		return (null != data && 3 <= data.length ? Util.readShort(data, 0) : 0);
	}
}
