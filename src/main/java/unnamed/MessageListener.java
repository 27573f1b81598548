package unnamed;

/**
 * Receiver of decoded packets, each delivered wrapped in a PacketEnvelope.
 */
public interface MessageListener
{
 
    public void onMessage(PacketEnvelope msg);
    
}
