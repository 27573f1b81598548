package unnamed;

/**
 * Holds the fragments of one frame. minor is the fragment count and major the 1-based
 * slot; FrameAssembler checks both before building a buffer.
 */
public final class FrameBuffer
{

    private MobileMediaFrame[] fragments = null;
    private long id = 0;
    
    public FrameBuffer(ServerConnection owner, MobileMediaFrame fragment)
    {
        fragments = new MobileMediaFrame[fragment.minor];
        id = fragment.timestamp;
        
        addFragment(fragment);
    }
    
    public final boolean addFragment(MobileMediaFrame fragment)
    {
        // A fragment with an out-of-range slot is dropped. A repeated slot overwrites the earlier
        // fragment.
        int index = fragment.major - 1;
        
        if(index >= 0 && index < fragments.length)
            fragments[index] = fragment;
        
        return isComplete();
    }
    
    public final boolean isComplete()
    {
        for(int i=0;i<fragments.length;i++)
            if(null == fragments[i])
                return false;
        
        return true;
    }
    
    public final Long getId()
    {
        return new Long(id);
    }
    
    /**
     * Joins the payloads in slot order. Returns null until every slot is filled.
     */
    public final byte[] assemble()
    {
        if(!isComplete())
            return null;

        int length = 0;
        
        for(int i=0;i<fragments.length;i++) 
            length += fragments[i].payload.length;
        
        byte[] payload = new byte[length];
        
        for(int i=0,offset=0;i<fragments.length;i++)
        {
            System.arraycopy(fragments[i].payload, 0, payload, offset, fragments[i].payload.length);
            
            offset += fragments[i].payload.length;
        }
        
        return payload;
    }
    
    /**
     * Takes the first fragment's flags, or 0 while the frame is incomplete.
     */
    public final byte getType()
    {
        if(!isComplete())
            return 0;
        else
            return fragments[0].flags;
    }

}
