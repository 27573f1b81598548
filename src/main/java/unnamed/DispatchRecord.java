/*
 * Pairs a received Packet with the HostAddress it came from; toString prints the message's class
 * name and that source.
 */
package unnamed;

public final class DispatchRecord {
    public Packet message = null;
    public HostAddress source = null;
    
    public DispatchRecord(ChunkReader reader, Packet message, HostAddress source) {
        this.message = message;
        this.source = source;
    }
    
    public final String toString() {
        return this.message.getClass().getName() + " from " + this.source.toString();
    }
}
