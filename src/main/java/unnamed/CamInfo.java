/*
 * Holds one camera's record as the app shows and exchanges it, and converts it to and from a byte
 * layout. toBytes writes the fixed fields, three length-prefixed UTF-8 strings, then sort order,
 * visibility, a permission word and the url. fromBytes reads the same order and also accepts
 * records that stop after streamUrl or after sortOrder. getFlags and setFlags pack and unpack
 * stream settings into the 2-byte flags field, and getSerializedSize gives the size of the part
 * fromBytes always needs. compareTo orders records by name, then by display name.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Image;

public class CamInfo implements Sortable {
    public String name = "";
    public HostAddress camId = new HostAddress();
    public String url = "";
    public String title = "";
    public String defaultTitle = "";
    public String streamUrl = "";
    /**
     * Status 5 is one of the two values getStatusCode collapses to 0.
     */
    public byte status = 5;
    public byte transport = 0;
    /**
     * toBytes copies exactly 16 bytes from this array, and fromBytes fills it in place rather than
     * replacing it.
     */
    public byte[] key = new byte[16];
    public boolean captured = false;
    public boolean isPublic = false;
    public String address = "";
    public Calendar timestamp = Calendar.getInstance();
    public byte sortOrder = 0;
    public boolean visible = true;
    public boolean canView = true;
    public boolean canPause = true;
    public boolean canCapture = true;
    public boolean canStop = true;
    public boolean canMonitor = true;
    public Image thumbnail = null;
    public Image scaledThumbnail = null;
    public StreamSettings2 streamSettings = new StreamSettings2();

    public CamInfo() { }

    public CamInfo(
        String aName,
        HostAddress aCamId,
        String aUrl,
        String aTitle,
        String aDefaultTitle,
        byte aSortOrder,
        String aStreamUrl,
        byte aStatus,
        byte aTransport,
        byte[] aKey,
        boolean aCaptured,
        boolean aIsPublic,
        String anAddress,
        Calendar aTimestamp,
        StreamSettings2 aStreamSettings)
    {
        name = Util.normalize(aName);
        camId = aCamId;
        url = aUrl;
        title = aTitle;
        defaultTitle = aDefaultTitle;
        sortOrder = aSortOrder;
        streamUrl = aStreamUrl;
        status = aStatus;
        transport = aTransport;
        key = aKey;
        captured = aCaptured;
        isPublic = aIsPublic;
        address = anAddress;
        timestamp = aTimestamp;
        streamSettings = aStreamSettings;
    }

    public final void copyFrom(CamInfo sp) {
        // equals is not overridden here, so only copying from this same object is skipped.
        // References such as key, camId, timestamp and streamSettings end up shared with sp, not
        // duplicated.
        if (!equals(sp)) {
            name = sp.name;
            camId = sp.camId;
            url = sp.url;
            // Takes sp's display name, so an empty sp.title is filled with sp.defaultTitle here.
            title = sp.getDisplayName();
            defaultTitle = sp.defaultTitle;
            sortOrder = sp.sortOrder;
            streamUrl = sp.streamUrl;
            status = sp.status;
            transport = sp.transport;
            key = sp.key;
            captured = sp.captured;
            isPublic = sp.isPublic;
            address = sp.address;
            timestamp = sp.timestamp;
            visible = sp.visible;
            canView = sp.canView;
            canPause = sp.canPause;
            canCapture = sp.canCapture;
            canStop = sp.canStop;
            canMonitor = sp.canMonitor;
            streamSettings = sp.streamSettings;

            // A null scaled thumbnail in sp keeps the current one.
            if (null != sp.scaledThumbnail)
                scaledThumbnail = sp.scaledThumbnail;
        }
    }

    /**
     * Counts string lengths in UTF-8 bytes, not characters. The two inner 1s are the title and
     * streamUrl length bytes, and the last 1 is sortOrder. E.g. name "A", title "Cam" and an empty
     * streamUrl give 37+1+1+3+1+0+1 = 44. An encoding failure gives -1.
     */
    public final int getSerializedSize() {
        try {
            // 36 bytes of fixed fields plus the name length byte
            return 37 + name.getBytes("UTF-8").length +
                    1 + getDisplayName().getBytes("UTF-8").length +
                    1 + streamUrl.getBytes("UTF-8").length +
                    1;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Layout: address 4, port 2, key 16, time 8, stream flags 2, then status, transport, captured
     * and public, the three length-prefixed strings, sortOrder, visible, a 4-byte permission word and
     * the length-prefixed url. Each length is one byte. Any exception returns null.
     */
    public final byte[] toBytes() {
        try {
            // visible flag, permission bits and url length follow the parsed part
            byte resultArray[] = new byte[
                    getSerializedSize() +
                    1 +
                    4 +
                    1 +
                    url.getBytes("UTF-8").length];
            // With the 44-byte example and an empty url, the array is 44+1+4+1+0 = 50 bytes, and
            // nPos ends exactly at its length.
            int nPos = 0;
            System.arraycopy(camId.toIpBytes(), 0, resultArray, nPos, 4);
            nPos += 4;
            System.arraycopy(Util.shortToBytes((short)camId.port), 0, resultArray, nPos, 2);
            nPos += 2;
            System.arraycopy(key, 0, resultArray, nPos, 16);
            nPos += 16;
            System.arraycopy(Util.longToBytes(timestamp.getTime().getTime()), 0, resultArray, nPos, 8);
            nPos += 8;
            System.arraycopy(Util.shortToBytes(getFlags()), 0, resultArray, nPos, 2);
            nPos += 2;
            resultArray[nPos] = status;
            nPos++;
            resultArray[nPos] = transport;
            nPos++;
            resultArray[nPos] = captured ? (byte)1 : 0;
            nPos++;
            resultArray[nPos] = isPublic ? (byte)1 : 0;
            nPos++;
            // Each length is a UTF-8 byte count, which fromBytes reads back masked with 0xff.
            resultArray[nPos] = (byte)name.getBytes("UTF-8").length;
            nPos++;
            System.arraycopy(name.getBytes("UTF-8"), 0, resultArray, nPos, name.getBytes("UTF-8").length);
            nPos += name.getBytes("UTF-8").length;
            resultArray[nPos] = (byte)getDisplayName().getBytes("UTF-8").length;
            nPos++;
            System.arraycopy(getDisplayName().getBytes("UTF-8"), 0, resultArray, nPos, getDisplayName().getBytes("UTF-8").length);
            nPos += getDisplayName().getBytes("UTF-8").length;
            resultArray[nPos] = (byte)streamUrl.getBytes("UTF-8").length;
            nPos++;
            System.arraycopy(streamUrl.getBytes("UTF-8"), 0, resultArray, nPos, streamUrl.getBytes("UTF-8").length);
            nPos += streamUrl.getBytes("UTF-8").length;
            resultArray[nPos] = sortOrder;
            nPos++;
            resultArray[nPos] = (byte)(visible ? 1 : 0);
            nPos++;
            // Bits 0 to 3 hold view, pause, capture and stop, bit 4 holds audio, bit 5 monitor,
            // and maxHeight starts at bit 8.
            int nTemp = 0;
            nTemp |= canView ? 1 : 0;
            nTemp |= canPause ? 2 : 0;
            nTemp |= canCapture ? 4 : 0;
            nTemp |= canStop ? 8 : 0;
            nTemp |= canMonitor ? 32 : 0;
            nTemp |= streamSettings.audioEnabled ? 16 : 0;
            // E.g. all five permissions on, audio off and maxHeight 2 give 1|2|4|8|32 = 47, plus
            // 512, so 559.
            nTemp |= streamSettings.maxHeight << 8;
            System.arraycopy(Util.intToBytes(nTemp), 0, resultArray, nPos, 4);
            nPos += 4;
            resultArray[nPos] = (byte)url.getBytes("UTF-8").length;
            nPos++;
            System.arraycopy(url.getBytes("UTF-8"), 0, resultArray, nPos, url.getBytes("UTF-8").length);
            nPos += url.getBytes("UTF-8").length;
            return resultArray;
        } catch (Exception e) { }

        return null;
    }

    /**
     * Returns the position just past this record, or -1 when the input is too short or a read
     * throws. The size check uses this object's current strings. On a fresh CamInfo they are
     * empty, so it asks for 37+0+1+0+1+0+1 = 40 bytes.
     */
    public int fromBytes(byte[] anArray, int aParsePosition) {
        if (getSerializedSize() > (anArray.length - aParsePosition))
            return -1;

        int nPos = aParsePosition;

        try {
            String sAddress = Util.readIpAddress(anArray, nPos);
            nPos += 4;
            int nPort = Util.readShort(anArray, nPos);
            nPos += 2;
            camId = new HostAddress(sAddress, nPort);
            // Fills the existing key array in place rather than allocating a new one.
            System.arraycopy(anArray, nPos, key, 0, 16);
            nPos += 16;
            long timeMillis = Util.readLong(anArray, nPos);
            timestamp.setTime(new Date(timeMillis));
            nPos += 8;
            short nFlags = Util.readShort(anArray, nPos);
            // setFlags replaces streamSettings, so it must run before the audio and maxHeight bits
            // below are stored into it. In the reverse order those bits would be lost.
            setFlags(nFlags);
            nPos += 2;
            status = anArray[nPos];
            nPos++;
            transport = anArray[nPos];
            nPos++;
            captured = anArray[nPos] != 0;
            nPos++;
            isPublic = anArray[nPos] != 0;
            nPos++;
            // The length byte is masked to 0..255, so a prefix of 0xC8 reads 200 bytes rather than
            // -56.
            name = new String(anArray, nPos + 1, anArray[nPos] & 0xff, "UTF-8");
            nPos += 1 + (anArray[nPos] & 0xff);
            // The wire title lands in title and leaves defaultTitle unchanged.
            title = new String(anArray, nPos + 1, anArray[nPos] & 0xff, "UTF-8");
            nPos += 1 + (anArray[nPos] & 0xff);
            streamUrl = new String(anArray, nPos + 1, anArray[nPos] & 0xff, "UTF-8");
            nPos += 1 + (anArray[nPos] & 0xff);
            // Shorter records may end after streamUrl or after sortOrder, and any field not
            // present keeps its current value.
            if (anArray.length > nPos) {
                sortOrder = anArray[nPos];
                nPos++;
            }
            if (anArray.length > nPos) {
                visible = anArray[nPos] != 0;
                nPos++;
                int nTemp = Util.readInt(anArray, nPos);
                nPos += 4;
                canView = (nTemp & 1) != 0;
                canPause = (nTemp & 2) != 0;
                canCapture = (nTemp & 4) != 0;
                canStop = (nTemp & 8) != 0;
                canMonitor = (nTemp & 32) != 0;
                streamSettings.audioEnabled = (nTemp & 16) != 0;
                // E.g. permission word 559 gives view, pause, capture, stop and monitor on, audio
                // off and maxHeight 2.
                streamSettings.setMaxHeight((nTemp & 0xff00) >> 8);
                url = new String(anArray, nPos + 1, anArray[nPos] & 0xff, "UTF-8");
                nPos += 1 + (anArray[nPos] & 0xff);
            }
            return nPos;
        } catch (Exception ex) { }

        return -1;
    }

    /**
     * Collapses the raw status for the session request: 5 or 7 give 0, 3 or 4 give 1, and any
     * other value gives -1.
     */
    public final byte getStatusCode() {
        switch (status) {
            default:
                return -1;

            case 5:
            case 7:
                return 0;

            case 3:
            case 4:
                return 1;
        }
    }

    /**
     * Names are compared case-sensitively, and only ties fall back to display names compared in
     * lower case. A non-CamInfo argument throws ClassCastException.
     */
    public final int compareTo(Object anObject) {
        int nComparison = name.compareTo(((CamInfo)anObject).name);
        if (0 == nComparison) {
            nComparison = getDisplayName().toLowerCase()
                    .compareTo(((CamInfo)anObject).getDisplayName().toLowerCase());
        }
        return nComparison;
    }

    /**
     * Bit 0 holds motion detection, volume starts at bit 1 and maxWidth at bit 8. E.g. motion
     * detection on, volume 3 and maxWidth 2 give 1 | 6 | 512 = 519.
     */
    public final short getFlags() {
        short nFlags = 0;
        nFlags |= streamSettings.motionDetection ? (short)1 : 0;
        nFlags |= (short)(streamSettings.volume << 1);
        nFlags |= (short)(streamSettings.maxWidth << 8);
        return nFlags;
    }

    /**
     * Reverses getFlags: bit 0 is motion detection, bits 1 to 7 volume, bits 8 to 15 maxWidth. 519
     * gives true, 3, 2.
     */
    public final void setFlags(short nFlags) {
        streamSettings = new StreamSettings2(
            (nFlags & 1) != 0,
            (nFlags & 0xff) >> 1,
            (nFlags & 0xff00) >> 8,
            false,
            1);
    }

    public final String getKeyString() {
        return Util.bytesToString(key);
    }

    /**
     * An empty title falls back to defaultTitle, and a non-empty title wins even when defaultTitle
     * is set.
     */
    public final String getDisplayName() {
        return title.length() <= 0 ? defaultTitle : title;
    }

    public final HostAddress getChannel() {
        try {
            // Drops a fixed 13-character scheme prefix by length without checking that it matches.
            // A shorter URL throws and yields an empty HostAddress.
            String channelName = streamUrl.substring(
                "livestream://".length(),
                streamUrl.length());

            return new HostAddress(channelName);
        } catch (Exception e) { }

        return new HostAddress();
    }
}
