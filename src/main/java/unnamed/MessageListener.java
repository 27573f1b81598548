package unnamed;

/**
 * Receiver of decoded packets, each delivered wrapped in a DispatchRecord.
 */
public interface MessageListener
{
 
    public void handle(DispatchRecord msg);
    
}
