package unnamed;

import java.util.Calendar;

/**
 * Holds a cam key and its motion picture; both arrays are kept by reference.
 */
public final class DeviceToken {
    public byte[] camKey = new byte[16];
    public byte[] image = null;
    
    public DeviceToken(byte[] camKey, Calendar date, byte[] image) {
        this.camKey = camKey;
        this.image = image;
    }
    
    public final String getCamKeyString() {
        return Util.bytesToString(this.camKey);
    }
}
