package unnamed;

/**
 * Event raised by a connection. kind defaults to 2, which ViewerState treats as connection closed.
 */
public final class QueuedEvent
{

    public PacketConnectionReader target = null;
    public int kind = 2;
    public Object payload = null;
    
    public QueuedEvent(PacketConnectionReader target, int kind)
    {
        this.target = target;
        this.kind = kind;
    }
    
    public QueuedEvent(PacketConnectionReader target, int kind, Object payload)
    {
        this.target = target;
        this.kind = kind;
        this.payload = payload;
    }
    
    /**
     * Without payload, only the kind is printed.
     */
    public final String toString()
    {
        return (null == payload) ? String.valueOf(kind) : String.valueOf(kind) + ": " + payload.toString(); 
    }

}
