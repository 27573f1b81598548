/*
 * Holds one archive recording and converts it to and from a byte record. The record is a one-byte
 * name length, the UTF-8 name, an eight-byte duration, an eight-byte timestamp in milliseconds and
 * a one-byte type. The device field is only used by toString and is not part of the record.
 * compareTo orders entries newest first, so sorting a list of entries puts the most recent
 * recordings at the front.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;

public final class ArchiveEntry implements Sortable
{
	public String name = "";

	public long duration = 0;

	public Calendar timestamp = Calendar.getInstance();

	public byte type = 0;

	public CamInfo device = new CamInfo();


	public ArchiveEntry()
	{
	}


	private int size()
	{
	    try
		{
			// The size is the length byte, the name bytes, two longs and the type byte. A 5-byte
			// UTF-8 name gives 1+5+8+8+1 = 23. Returns -1 if UTF-8 encoding fails.
			return 1 + (name.getBytes("UTF-8").length) + 8 + 8 + 1;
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
	        final byte[] ac = new byte[size()];
	        int cursor = 0;

			// name
			ac[cursor] = (byte) (name.getBytes("UTF-8").length);
			System.arraycopy(name.getBytes("UTF-8"), 0, ac, cursor + 1, name.getBytes("UTF-8").length);
			cursor += 1 + name.getBytes("UTF-8").length;

			// duration
			System.arraycopy(Util.longToBytes(duration), 0, ac, cursor, 8);
			cursor += 8;

    	    // timestamp
			System.arraycopy(Util.longToBytes(timestamp.getTime().getTime()), 0, ac, cursor, 8);
        	cursor += 8;

	        // type
	        ac[cursor] = type;

			return ac;
	    }
	    catch (Exception e)
		{
	        return null;
	    }
	}

	/**
	 * Returns the position just past the record, so a caller can read consecutive entries from one
	 * buffer. Returns -1 if there is too little room or any decoding step throws.
	 */
	public final int parse(final byte[] source, int sPosition)
	{
	    if (size() <= (source.length - sPosition))
		{
	        try
			{
				// name
	            this.name = new String(source, sPosition + 1, source[sPosition], "UTF-8");
	            sPosition += 1 + source [sPosition];

	            // duration
	            this.duration = Util.readLong(source, sPosition);
	            sPosition += 8;

	            // timestamp
	            this.timestamp.setTime(new Date(Util.readLong(source, sPosition)));
				sPosition += 8;

	            // type
	            this.type = source [sPosition];
	           	sPosition++;

				return sPosition;
	        }
			catch (Exception e)
			{
				return -1;
	        }
	    }

		return -1;
	}

	public final int compareTo(final Object o)
	{
		// This timestamp is subtracted from the other one, so a later entry sorts before an
		// earlier one. The long difference is reduced to its sign rather than cast to int. Equal
		// timestamps fall back to name order.
		final long diff = ((ArchiveEntry)o).timestamp.getTime().getTime() - timestamp.getTime().getTime();
		int result = (diff > 0 ? 1 : (diff < 0 ? -1 : 0));
        if (0 == result)
            result = name.compareTo(((ArchiveEntry)o).name);
        return result;
	}

	public final String toString()
	{
		return (name + ", duration: " + Util.formatDuration(duration, false) + ", date: " + Util.formatDate(timestamp) + ", device: " + String.valueOf(device));
	}
}
