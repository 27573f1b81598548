package unnamed;

import java.util.Calendar;

/**
 * Holds a device id and secret; both arrays are kept by reference.
 */
public final class DeviceToken {
    public byte[] id = new byte[16];
    public byte[] secret = null;
    
    public DeviceToken(byte[] id, Calendar date, byte[] secret) {
        this.id = id;
        this.secret = secret;
    }
    
    public final String getIdString() {
        return Util.bytesToString(this.id);
    }
}
