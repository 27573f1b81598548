/*
 * Bundles a byte array with a one-byte type and a long timestamp, all set by the constructor.
 */
package unnamed;

public final class TimedData {
    public byte[] data = null;
    public long timestamp = 0;
    public byte type = 0;
    
    public TimedData(byte[] data, byte type, long timestamp) {
        this.data = data;
        this.type = type;
        this.timestamp = timestamp;
    }
}
