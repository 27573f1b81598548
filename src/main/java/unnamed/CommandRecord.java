package unnamed;

/**
 * Names a recording and what to do with it. Layout: name length, UTF-8 name, command byte, 8-byte
 * value.
 */
public final class CommandRecord {
    public String name = "";
    public byte command = 0;
    public long value = 0;

    public CommandRecord() {
    }

    public CommandRecord(String name, byte command, long value) {
        this.name = name;
        this.command = command;
        this.value = value;
    }

    public final int size() {
        try {
            return 1 + name.getBytes("UTF-8").length + 1 + 8;
        } catch (Exception e) {
            return -1;
        }
    }

    public final byte[] serialize() {
        try {
            byte[] n = name.getBytes("UTF-8");
            byte[] b = new byte[size()];
            int p = 0;
            b[p++] = (byte) n.length;
            System.arraycopy(n, 0, b, p, n.length);
            p += n.length;
            b[p++] = command;
            System.arraycopy(Util.longToBytes(value), 0, b, p, 8);
            return b;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the offset after the value, or -1 when the data is too short.
     */
    public final int parse(byte[] b, int n) {
        try {
            int len = b[n] & 0xff;
            name = new String(b, n + 1, len, "UTF-8");
            n += 1 + len;
            command = b[n++];
            value = Util.readLong(b, n);
            return n + 8;
        } catch (Exception e) {
            return -1;
        }
    }
}
