package unnamed;

/**
 * Event raised by a connection. type defaults to 2, which ViewerState treats as connection closed.
 */
public final class Event
{

    public MessageConnection target = null;
    public int type = 2;
    public Object data = null;
    
    public Event(MessageConnection target, int type)
    {
        this.target = target;
        this.type = type;
    }
    
    public Event(MessageConnection target, int type, Object data)
    {
        this.target = target;
        this.type = type;
        this.data = data;
    }
    
    /**
     * Without data, only the type is printed.
     */
    public final String toString()
    {
        return (null == data) ? String.valueOf(type) : String.valueOf(type) + ": " + data.toString(); 
    }

}
