/*
 * Encodes and decodes an error record: name, command byte, then error text, with each string
 * preceded by a one-byte length. encodedLength sizes the buffer for toBytes and also gates
 * fromBytes. fromBytes reads from the given offset and returns the offset just after the record.
 */
package unnamed;

public final class CommandErrorInfo {
	public String name = "";
	public byte command = 0;
	public String error = "";

	public final int encodedLength() {
		try {
			// For example, name "ab" with an empty error gives 1 + 2 + 1 + 1 + 0 = 5. Returns -1
			// if encoding fails.
			return 1 + name.getBytes("UTF-8").length + 1 + 1 + error.getBytes("UTF-8").length;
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
			bytes[pos] = command;
			pos++;
			bytes[pos] = (byte) error.getBytes("UTF-8").length;
			pos++;
			System.arraycopy(error.getBytes("UTF-8"), 0, bytes, pos, error.getBytes("UTF-8").length);
			pos += error.getBytes("UTF-8").length;
			return bytes;
		} catch (Exception e) {
			return null;
		}
	}

	public final int fromBytes(byte[] data, int pos) {
		// The check uses the lengths of the current field values, not the lengths stored in data.
		// Any read past the end is caught below and gives -1.
		if (encodedLength() <= data.length - pos) {
			try {
				// name
				name = new String(data, pos + 1, data[pos] & 0xff, "UTF-8");
				pos = pos + (1 + (data[pos] & 0xff));
				// command
				command = data[pos];
				pos++;
				// error
				error = new String(data, pos + 1, data[pos] & 0xff, "UTF-8");
				pos = pos + (1 + (data[pos] & 0xff));
				return pos;
			} catch (Exception e) {
				return -1;
			}
		}
		return -1;
	}

	public final String toString() {
		return new StringBuffer().append(name).append(", command: ").append(String.valueOf(command)).append(", err: ").append(error).toString();
	}
}
