/*
 * Gathers the fragments of one media frame sharing a timestamp into slots and joins their payloads
 * once every slot is filled. The first fragment's minor field sets the slot count and each
 * fragment's major field gives its 1-based slot.
 */
package unnamed;

/**
 * Set of chunks related to the same timestamp
 *
 */
public final class ChunkSet {
  private MobileMediaFrame[] chunks = null;
  private long timestamp = 0;

  public ChunkSet(StreamConnection owner, MobileMediaFrame first) {
    // Slot count is fixed by the first fragment; a later fragment with a different minor does not
    // resize it. A minor of 0 gives a set that is complete at once.
    chunks = new MobileMediaFrame[first.minor];
    this.timestamp = first.timestamp;
    addChunk(first);
  }

  public final boolean addChunk(MobileMediaFrame chunk) {
    // major is 1-based; out-of-range fragments are ignored and a repeated major overwrites its
    // slot.
    int index = chunk.major-1;
    if(index>=0 && index<this.chunks.length)
      this.chunks[index] = chunk;
    return isComplete();
  }

  public final boolean isComplete() {
    for(int i=0; i<this.chunks.length; i++)
      if(null==this.chunks[i])
        return false;
    return true;
  }

  public final Long getTimestamp() {
    return new Long(timestamp);
  }

  /**
   * Payloads are joined in slot order, e.g. parts of 100, 100 and 40 bytes give 240 bytes.
   */
  public final byte[] assemble() {
    if(!isComplete())
      return null;
    
    byte[] result;
    int sz = 0;
    for(int i=0; i<chunks.length; i++)
      sz += chunks[i].payload.length;
    result = new byte[sz];
    int offset = 0;
    for(int i=0; i<chunks.length; i++) {
      System.arraycopy(chunks[i].payload, 0, result, offset, chunks[i].payload.length);
      offset += chunks[i].payload.length;
    }
    return result;
  }

  /**
   * The type is the first slot's flags, or 0 while incomplete.
   */
  public final byte getType() {
    if(!isComplete())
      return 0;
    return chunks[0].flags;
  }
}
