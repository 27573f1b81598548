/*
 * Carries a camera status change as packet id 214: a removed flag byte followed by a CamInfo
 * block, both placed after the Packet header. parse and serialize use the same field order, so
 * changing one means changing the other.
 */
package unnamed;

public final class CamStatusNotification2 extends Packet {
    public CamInfo status = null;
    public boolean removed = false;
    
    public CamStatusNotification2(int orig, CamInfo status, boolean removed) {
        super((short) 214, orig);
        this.status = status;
        this.removed = removed;
    }
    
    public CamStatusNotification2(byte[] data) {
        this.parse(data);
    }
    
    public final int parse(byte[] data) {
        int i = super.parse(data);
        
        try {
            // The header must parse to a positive offset and leave more than two bytes; otherwise
            // the method returns -1 and parsed stays unset.
            if (i > 0 && data.length - i > 2) {
                // removed
                this.removed = (data[i] != 0);
                i++;
                
                // status
                this.status = new CamInfo();
                // fromBytes starts at the byte after the flag and returns the next offset, so
                // parsed becomes true only when that offset is positive.
                i = this.status.fromBytes(data, i);
                
                this.parsed = (i > 0);
            }
            else {
                return -1;
            }
        }
        catch (Exception e) {
            return -1;
        }

        return i;
    }
    
    public final byte[] serialize() {
        try {
            byte[] data = super.serialize();
            byte[] ss = this.status.toBytes();
            // One extra byte holds the removed flag, between the header and the status bytes.
            byte[] buff = new byte[data.length + 1 + ss.length];
            int i = 0;
            
            // super
            System.arraycopy(data, 0, buff, i, data.length);
            i += data.length;
            
            // removed
            buff[i] = this.removed ? (byte) 1 : (byte) 0;
            i++;
            
            // status
            System.arraycopy(ss, 0, buff, i, ss.length);
            
            return buff;
        }
        catch (Exception e) { }
        
        // Reached when any step above throws, for example when status is null.
        return null;
    }
    
    public final String toString() {
        return new StringBuffer().append("MobileCamStatusChangedNotif: ").
                append(this.status.toString()).append(", removed: ").append(String.valueOf(this.removed)).toString();
    }
}
