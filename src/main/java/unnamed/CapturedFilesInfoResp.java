/*
 * Reads and writes a packet listing archive entries for one device. After the Packet header come a
 * 2-byte entry count, each ArchiveEntry's bytes, then the device record. parse links every parsed
 * entry to the single device object, which is filled only after the entries; serialize writes the
 * fields in the same order.
 */
package unnamed;

import java.util.Vector;

/**
 * List of archived files
 *
 */
public final class CapturedFilesInfoResp extends Packet {
  private CamInfo device = new CamInfo();

  public Vector files = new Vector();

  public CapturedFilesInfoResp(byte[] b) {
    super();
    parse(b);
  }

  public final int parse(byte[] b) {
    int offset = super.parse(b);
    try {
      // Requires room for at least the count and one device record after the header.
      if(offset<=0 || b.length-offset<(this.device.getSerializedSize()+2))
        return -1;
      int numFiles = Util.readUnsignedShort(b, offset); offset += 2;
      ArchiveEntry afRef = null;
      for(int i=0; i<numFiles; i++) {
        afRef = new ArchiveEntry();
        // A negative offset from an entry ends the loop early, keeping the entries already added.
        offset=afRef.parse(b, offset);
        if(offset>=0) {
          // Each entry points at the same device object, which fromBytes fills after the loop, so
          // entries see the device values once parse finishes.
          afRef.device = this.device;
          files.addElement(afRef);
        }
        else
          break;
      }
      offset = this.device.fromBytes(b, offset);
      // parsed is set only when the device record ends at a positive offset.
      this.parsed = offset>0;
      return offset;
    }
    catch(Exception e) {
      return -1;
    }
  }

  public final byte[] serialize() {
    byte[] result;
    byte[] temp;

    try {
      int i = 0;
      int offset = 0;
      byte[] header = super.serialize();
      byte[] deviceBytes = this.device.toBytes();
      int fileListSize = 0;
      Vector marshalledFiles = new Vector();
      // Entries are serialized first so that their total length is known before the result array
      // is allocated.
      for(i=0; i<this.files.size(); i++) {
        temp = ((ArchiveEntry)this.files.elementAt(i)).serialize();
        marshalledFiles.addElement(temp);
        fileListSize += temp.length;
      }

      result = new byte[header.length+deviceBytes.length+2+fileListSize];
      i = 0;
      offset = 0;
      System.arraycopy(header, 0, result, offset, header.length); offset += header.length;
      System.arraycopy(Util.shortToBytes((short)marshalledFiles.size()), 0, result, offset, 2); offset += 2;
      for(i=0; i<marshalledFiles.size(); i++) {
        temp = (byte[])marshalledFiles.elementAt(i);
        System.arraycopy(temp, 0, result, offset, temp.length); offset += temp.length;
      }
      // The device goes last, matching the order parse reads it.
      System.arraycopy(deviceBytes, 0, result, offset, deviceBytes.length);
      return result;
    }
    catch(Exception e) {
      // Any exception while building yields null instead of a partial packet.
      return null;
    }
  }

  public final String toString() {
    return "MobileCapturedFilesInfoResp: device: "+device.toString()+", info: "+files.size();
  }
}
