package unnamed;

import java.util.Calendar;
import java.util.Date;

/**
 * Ordered by date, newest first, then by name.
 */
public final class Recording implements Sortable {
	public String name = "";
	public long durationMs = 0;
	public Calendar date = Calendar.getInstance();
	public byte type = 0;
	/**
	 * device is not part of toBytes or fromBytes.
	 */
	public StreamInfo device = new StreamInfo();

	/**
	 * Name length + name + 8 duration + 8 timestamp + 1 type; "cam" gives 1+3+8+8+1 = 21.
	 */
	private int encodedLength() {
		try {
			return 1 + name.getBytes("UTF-8").length + 8 + 8 + 1;
		} catch (Exception e) {
			return -1;
		}
	}

	public final byte[] toBytes() {
		try {
			final byte[] bytes = new byte[encodedLength()];
			int pos = 0;
			bytes[pos] = (byte) name.getBytes("UTF-8").length;
			pos++;
			System.arraycopy(name.getBytes("UTF-8"), 0, bytes, pos, name.getBytes("UTF-8").length);
			pos += name.getBytes("UTF-8").length;
			System.arraycopy(Util.longToBytes(durationMs), 0, bytes, pos, 8);
			pos += 8;
			// Writes the epoch milliseconds held in date, as fromBytes reads them.
			System.arraycopy(Util.longToBytes(date.getTime().getTime()), 0, bytes, pos, 8);
			pos += 8;
			bytes[pos] = type;
			pos++;
			return bytes;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Returns the offset after the type byte, or -1.
	 */
	public final int fromBytes(byte[] data, int pos) {
		// The bound uses this object's current name length, not the incoming one.
		if (encodedLength() <= data.length - pos) {
			try {
				// name
				name = new String(data, pos + 1, data[pos], "UTF-8");
				pos = pos + (1 + data[pos]);
				// duration
				durationMs = Util.readLong(data, pos);
				pos += 8;
				// date, in epoch milliseconds; the calendar shows it in the local time zone
				date.setTime(new Date(Util.readLong(data, pos)));
				pos += 8;
				// type
				type = data[pos];
				pos++;
				return pos;
			} catch (Exception e) {
				return -1;
			}
		}
		return -1;
	}

	public final int compareTo(Object obj) {
		// newest first; compare the sign only so large gaps do not overflow an int
		long diff = ((Recording) obj).date.getTime().getTime() - date.getTime().getTime();
		int compare = diff > 0 ? 1 : (diff < 0 ? -1 : 0);
		// Equal times fall back to name order.
		if (0 == compare)
			compare = name.compareTo(((Recording) obj).name);
		return compare;
	}

	public final String toString() {
		return new StringBuffer().append(name).append(", duration: ").append(Util.formatDuration(durationMs, false)).append(", date: ").append(Util.formatDate(date)).append(", device: ").append(String.valueOf(device)).toString();
	}
}
