/*
 * Extends the three-byte packet header with a six-byte host address: four IP bytes, then a
 * two-byte port. Parsing continues at the cursor the header parse returns, and serialization
 * appends the same six bytes after the header bytes.
 */
package unnamed;

public final class AddressMessage extends Packet
{
	public HostAddress address = new HostAddress();


	public AddressMessage(final byte[] source)
	{
		parse(source);
	}


	public final int parse(final byte[] source)
	{
		int cursor = super.parse(source);
		// At least six bytes must follow the header, so a buffer needs nine or more bytes.
		// Otherwise -1 is returned and parsed stays false.
		if (cursor > 0 && (source.length - cursor) >= 6)
		{
			// param: address
			final String host = Util.readIpAddress(source, cursor);
			cursor += 4;
			final int port = Util.readUnsignedShort(source, cursor);
			address = new HostAddress(host, port);
			cursor += 2;

			parsed = true;
			return cursor;
		}

		return -1;
	}

	public final byte[] serialize()
	{
		// allocate
		final byte[] prev = super.serialize();
		final byte[] ac = new byte[prev.length + 6];
		int cursor = 0;

		// param: previous packet
		System.arraycopy(prev, 0, ac, cursor, prev.length);
		cursor += prev.length;

		// param: address
		System.arraycopy(address.toIpBytes(), 0, ac, cursor, 4);
		cursor += 4;
		System.arraycopy(Util.shortToBytes((short)address.port), 0, ac, cursor, 2);
		cursor += 2;

		return ac;
	}
}
