/*
 * Holds frame rate, bitrate and a 16-byte key, stored as one byte per rate followed by the key, 18
 * bytes in total. The setters clamp each rate to its range.
 */
package unnamed;

public final class StreamSettings {
  public int frameRate = 5;
  public int bitrate = 50;
  public byte[] key = new byte[16];

  public StreamSettings () {
  }

  public StreamSettings (StreamSettings s) {
    // equals is not overridden here, so the copy happens whenever s is a different instance.
    if (!equals(s)) {
      this.frameRate = s.frameRate;
      this.bitrate = s.bitrate;
      System.arraycopy(s.key, 0, this.key, 0, 16);
    }
  }

  public static int getSize() {
    return 2 + 16;
  }

  public final byte[] toBytes() {
    byte[] out = new byte[getSize()];
    // Each rate takes one byte, and fromBytes reads it back unsigned, so values from 0 to 255
    // survive the round trip.
    out[0] = (byte) frameRate;
    out[1] = (byte) bitrate;
    System.arraycopy(key, 0, out, 2, 16);

    return out;
  }

  public final int fromBytes(byte[] data, int pos) {
    // Decoding needs at least 18 bytes from pos; otherwise -1 is returned and the fields stay
    // unchanged.
    if (getSize() <= (data.length - pos)) {
      frameRate = ((data[pos] >= 0) ? data[pos] : 256 + data[pos]);
      bitrate = ((data[pos + 1] >= 0) ? data[pos + 1] : 256 + data[pos + 1]);
      System.arraycopy(data, pos + 2, key, 0, 16);
      return pos + getSize();
    }

    return -1;
  }

  public final void setFrameRate(int rate) {
    // The frame rate is clamped to 5..50; for example, 70 becomes 50 and 2 becomes 5.
    if (rate > 50) rate = 50;
    else if (rate < 5) rate = 5;
    frameRate = rate;
  }

  public final void setBitrate(int _bitrate) {
    // The bitrate is clamped to 10..100; for example, 150 becomes 100.
    if (_bitrate > 100) _bitrate = 100;
    else if (_bitrate < 10) _bitrate = 10;
    bitrate = _bitrate;
  }

}
