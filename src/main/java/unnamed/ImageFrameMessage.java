package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public final class ImageFrameMessage extends Packet {
    public byte[] camKey = new byte[16];
    public Calendar timestamp = Calendar.getInstance();
    public byte[] payload = null;

    public ImageFrameMessage(byte[] anArray) {
        parse(anArray);
    }

    /**
     * The body is a 16-byte cam key, an 8-byte time, a 4-byte payload length and the payload.
     * The first three make the 28 fixed bytes. A negative length, or one larger than what remains,
     * gives -1 before anything is allocated.
     */
    public final int parse(byte[] anArray) {
        try {
            int nPos = super.parse(anArray);

            if (nPos <= 0 || ((anArray.length - nPos) < 28))
                return -1;

            System.arraycopy(anArray, nPos, camKey, 0, camKey.length);
            nPos += camKey.length;

            // Adds the default zone's raw offset to the received time, without daylight saving.
            long timeMillis = Util.readLong(anArray, nPos) +
                    TimeZone.getDefault().getRawOffset();

            timestamp.setTime(new Date(timeMillis));
            nPos += 8;

            int nPayloadSize = Util.readInt(anArray, nPos);
            nPos += 4;

            if (nPayloadSize < 0 || nPayloadSize > (anArray.length - nPos))
                return -1;

            payload = new byte[nPayloadSize];
            System.arraycopy(anArray, nPos, payload, 0, payload.length);
            nPos += payload.length;

            parsed = true;

            return nPos;
        } catch (Exception ex) { }

        return -1;
    }

    public final byte[] serialize() {
        return null;
    }
}
