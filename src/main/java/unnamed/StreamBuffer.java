/*
 * Reassembles one stream's fragmented media frames: fragments with the same timestamp go into a
 * ChunkSet kept in pending, and a completed set is returned as TimedData. lastCompleted holds the
 * newest completed timestamp; fragments older than it are dropped, and completing a frame discards
 * every pending set with an older timestamp.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Temporary storage for media stream chunks
 *
 */
public final class StreamBuffer {
  private Hashtable pending;
  private Long lastCompleted;
  private final StreamConnection owner;

  public StreamBuffer(StreamConnection owner, byte flags) {
    this.owner = owner;
    pending = new Hashtable();
    lastCompleted = new Long(0);
  }

  public final TimedData accept(MobileMediaFrame frame) {
    TimedData result = null;
    // A fragment must have at least one part and a position from 1 to minor.
    if(frame.minor<=0 || frame.major<=0 || frame.major>frame.minor)
      return null;
    ChunkSet assembler = (ChunkSet)this.pending.get(new Long(frame.timestamp));
    if(null==assembler) {
      // A new timestamp older than the last completed frame is dropped; an equal one starts a new
      // set.
      if(this.lastCompleted>frame.timestamp)
        return null;
      assembler = new ChunkSet(owner, frame);
    }
    else {
      // A set that another frame has since overtaken is discarded along with the fragment.
      if(this.lastCompleted>assembler.getTimestamp()) {
        this.pending.remove(assembler.getTimestamp());
        return null;
      }
      assembler.addChunk(frame);
    }

    if(!assembler.isComplete())
      this.pending.put(assembler.getTimestamp(), assembler);
    else {
      this.lastCompleted = assembler.getTimestamp();
      //  remove the current complete frame
      this.pending.remove(assembler.getTimestamp());
      // Data, type from the first fragment's flags, and the timestamp now stored in lastCompleted.
      result = new TimedData(assembler.assemble(), assembler.getType(), this.lastCompleted);

      //  dispose of any old incomplete frames
      Vector oldChunks = new Vector();
      // Old keys are collected first and removed afterwards so the table is not changed during
      // enumeration.
      for(Enumeration e=this.pending.keys(); e.hasMoreElements();) {
        Long ts = (Long)e.nextElement();
        if(ts<assembler.getTimestamp())
          oldChunks.addElement(ts);
      }
      for(int i=0; i<oldChunks.size(); i++)
        this.pending.remove(oldChunks.elementAt(i));
    }
    return result;
  }
}
