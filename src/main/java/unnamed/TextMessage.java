/*
 * Text packet: after the header come a StreamSettings block, a one-byte flag, a one-byte length
 * and up to 255 UTF-8 text bytes. The flag and text are optional on parse. If the buffer ends
 * right after the settings, parsed is still set and the defaults stay.
 */
package unnamed;

public final class TextMessage extends Packet
{
	public StreamSettings settings = new StreamSettings();

	public boolean flagged = true;

	// max size is 255!!
	public String text = "";


	public TextMessage(final byte[] source)
	{
		parse(source);
	}


	public final int parse(final byte[] buffer)
	{
		try
		{
			int cursor = super.parse(buffer);
			// There must be room for the whole settings block after the header.
			if (cursor <= 0 || (buffer.length - cursor) < StreamSettings.getSize())
				return -1;

			// The loop body runs once. break is used to leave early when the settings cannot be
			// read.
			while (true)
			{
				// settings
				cursor = settings.fromBytes(buffer, cursor);
				if (cursor <= 0)
					break;

				if (cursor < buffer.length)
				{
					// sent flag
					this.flagged = buffer [cursor] > 0;
					cursor++;

					// text
					final int temp = (buffer [cursor] >= 0 ? buffer [cursor] : 256 + buffer [cursor]);
					cursor++;

					if (temp > 0)
					{
						this.text = new String(buffer, cursor, Math.min(255, temp), "UTF-8");
						cursor += temp;
					}
				}

				parsed = true;
				break;
			}

			return cursor;
		}
		catch (Exception e)
		{
			return -1;
		}
	}

	public final byte[] serialize()
	{
		try
		{
			// allocate
			final byte[] prev = super.serialize();
			// The length is stored in a single byte, so only texts of up to 255 UTF-8 bytes
			// round-trip.
			final byte[] ac = new byte[prev.length + StreamSettings.getSize() + 1 + 1 + text.getBytes("UTF-8").length];
			int cursor = 0;

			// param: previous packet
			System.arraycopy(prev, 0, ac, cursor, prev.length);
			cursor += prev.length;

			// param: settings
			System.arraycopy(settings.toBytes(), 0, ac, cursor, StreamSettings.getSize());
			cursor += StreamSettings.getSize();

			// param: sent flag
			ac[cursor] = (byte) (flagged ? 1 : 0);
			cursor++;

			// param: msg length
			ac[cursor] = (byte) (text.getBytes("UTF-8").length);
			cursor++;

			// param: msg text
			System.arraycopy(text.getBytes("UTF-8"), 0, ac, cursor, text.getBytes("UTF-8").length);
			cursor += text.getBytes("UTF-8").length;

			return ac;
		}
		catch (Exception e)
		{
			return null;
		}
	}
}
