package unnamed;

public final class ChunkReader {
  public byte[] data = null;
  public int pos = 0;
  public MessageListener listener = null;
  public HostAddress source = null;

  public ChunkReader (MessageListener listener, HostAddress source) {
    this.listener = listener;
    this.source = source;
  }

  public final boolean feed(byte[] input, int offset, int length) {
    while (length > 0) {
      // try get size if not yet
      if (null == data) {
        if (length < 4) return false;
        // init buffer for reading the data with the specified value read
        int size = Util.readInt(input, offset);
        if (size < 0) return false;
        data = new byte[size];
        // adjust pos to read
        offset += 4;
        length -= 4;
      }

      // copy to buffer
      int readable = Math.min(length, data.length - pos);
      System.arraycopy(input, offset, data, pos, readable);
      pos += readable;
      offset += readable;
      length -= readable;

      // check if full
      int misses = data.length - pos;
      if (misses == 0) { // done
        Packet incomming = MessageFactory.createMessage(data);

        if (null != listener && null != incomming) listener.handle(new DispatchRecord(this, incomming, source));

        reset();
      }
    }

    return true;
  }

  private void reset() {
    data = null;
    pos = 0;
  }

  public final int remaining() {
    if (null == data) return 4; // size header is missing
    else return data.length - pos;
  }
}
