/*
 * Reads and writes a packet whose body, after the base header, is an unsigned 16-bit count
 * followed by that many CamInfo entries. parse keeps the entries decoded before the first one that
 * fails. serialize encodes each entry first, so it can size the output in one allocation.
 */
package unnamed;

import java.util.Vector;

/**
 * Payload of cam status responses: a counted list of cam entries.
 */
public final class CamStatusResp extends Packet {
  public Vector items = new Vector();


  public CamStatusResp (byte[] data) {
    parse(data);
  }

  public final int parse(byte[] data) {
    int pos = super.parse(data);
    try {
      // At least two bytes must follow the header to hold the count.
      if (pos <= 0 || (data.length - pos) < 2) return -1;

      /* parse items */
      int count = Util.readUnsignedShort(data, pos);
      pos += 2;
      for (int i = 0; i < count; i++) {
        CamInfo item = new CamInfo();
        // A failed entry sets pos to a negative value and stops the loop. Earlier entries stay in
        // items, and parsed ends up false.
        if ((pos = item.fromBytes(data, pos)) >= 0) items.addElement(item);
        else break;
      }
      parsed = (pos > 0);
      return pos;
    } catch (Exception e) {
      return -1;
    }
  }

  public final byte[] serialize() {
    try {
      byte[] header = super.serialize();
      /* serialize items */
      int itemCount = 0;
      Vector itemArrayList = new Vector();
      for (int i = 0; i < items.size(); i++) {
        byte[] iA = ((CamInfo) items.elementAt(i)).toBytes();
        itemArrayList.addElement(iA);
        itemCount += iA.length;
      }
      // For example, a 10-byte header and two 6-byte entries give 10 + 2 + 12 = 24 bytes.
      byte[] out = new byte[header.length + 2 + itemCount];
      int pos = 0;
      System.arraycopy(header, 0, out, pos, header.length);
      pos += header.length;
      System.arraycopy(Util.shortToBytes((short) itemArrayList.size()), 0, out, pos, 2);
      pos += 2;
      for (int i = 0; i < itemArrayList.size(); i++) {
        byte[] iA = (byte[]) itemArrayList.elementAt(i);
        System.arraycopy(iA, 0, out, pos, iA.length);
        pos += iA.length;
      }
      return out;
    } catch (Exception ex) {
      // Any encoding failure returns null instead of a partial array.
      return null;
    }
  }

  public final String toString() {
    return "MobileCamStatusResp2: " + items.size();
  }
}
