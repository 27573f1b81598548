/*
 * Rebuilds fragmented media frames by collecting fragments with the same timestamp in a
 * FrameBuffer keyed by that timestamp. A completed buffer is returned as TimedData. lastId holds
 * the timestamp of the last completed frame; older fragments are dropped, and each completion
 * discards pending buffers with smaller timestamps.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class FrameAssembler
{

    private final ServerConnection owner;
    private Hashtable buffers;
    private Long lastId = null;
    
    public FrameAssembler(ServerConnection owner, byte frameFlags)
    {
        this.owner = owner;
        this.buffers = new Hashtable();
        this.lastId = new Long(0);
    }
    
    public final TimedData accept(MobileMediaFrame fragment)
    {
        TimedData result = null;
        
        // minor is the fragment count and major the 1-based slot, so a fragment such as major 3 of
        // minor 2 is rejected.
        if(fragment.minor <= 0 || fragment.major < 1 || fragment.major > fragment.minor)
            return null;
        
        FrameBuffer buffer = (FrameBuffer)buffers.get(new Long(fragment.timestamp));

        if(null == buffer)
        {
            // A new timestamp older than the last completed frame is a late frame, so no buffer is
            // started for it.
            if(lastId.longValue() > fragment.timestamp)
                return null;
            
            buffer = new FrameBuffer(owner, fragment);
        }
        else
            if(lastId.longValue() > buffer.getId().longValue())
            {
                buffers.remove(buffer.getId());
                return null;
            }
            else
                buffer.addFragment(fragment);

        if(!buffer.isComplete())
            buffers.put(buffer.getId(), buffer);
        else
        {
            lastId = buffer.getId();
            
            buffers.remove(buffer.getId());
            
            result = new TimedData(buffer.assemble(), buffer.getType(), lastId.longValue());
            
            // Keys are gathered first and removed after the walk, so the Hashtable is never
            // changed while its keys are being enumerated.
            Vector forRemoval = new Vector();
            Enumeration enumeration = buffers.keys();
            Long id;
            
            while(enumeration.hasMoreElements())
                if((id = (Long)enumeration.nextElement()).longValue() < buffer.getId().longValue())
                    forRemoval.addElement(id);
            
            for(int i=0;i<forRemoval.size();i++)
                buffers.remove(forRemoval.elementAt(i));
        }
        
        return result;
    }
    
}
