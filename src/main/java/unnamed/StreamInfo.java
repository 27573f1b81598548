/*
 * Holds one stream's description and converts it to and from a compact byte record. serialize
 * writes a fixed 36-byte header (address, port, key, time, channel, media type, flags and two
 * booleans), then three length-prefixed UTF-8 strings and the kind byte, then an enabled byte, a
 * 4-byte option mask and the length-prefixed label. deserialize reads the same order and treats
 * everything after the third string as optional. serializedSize covers only the part up to the
 * kind byte, and deserialize uses it as its minimum length. Records sort by stream name, then by
 * display URL ignoring case.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Image;

public final class StreamInfo implements Sortable {

    public String streamName = "";
    public HostAddress address = new HostAddress();
    public String label = "";
    public String url = "";
    public String fallbackUrl = "";
    public String channelId = "";
    public String liveLocator = "";
    /**
     * Defaults to 5, which mediaKind maps to 0.
     */
    public byte mediaType = 5;
    public byte flags = 0;
    /**
     * serialize copies exactly 16 bytes from here, so a shorter array makes arraycopy throw and
     * serialize return null.
     */
    public byte[] key = new byte[16];
    public boolean captured = false;
    public boolean isPublic = false;
    public String description = "";
    public Calendar timestamp = Calendar.getInstance();
    /**
     * Filled from the constructor's protocol argument and written right after the three strings.
     */
    public byte kind = 0;
    /**
     * These five booleans travel as the enabled byte and the 4-byte option mask, not in the fixed
     * header.
     */
    public boolean enabled = true;
    public boolean canView = true;
    public boolean canPause = true;
    public boolean canCapture = true;
    public boolean canStop = true;
    public Image thumbnail = null;

    /**
     * Only streamName is normalized. The key array and the Calendar are stored as references, so
     * the caller's objects stay shared with this record.
     */
    public StreamInfo(String streamName, HostAddress address, String label, String url, String fallbackUrl, byte protocol, String channelId, String liveLocator, byte mediaType, byte flags, byte[] key, boolean captured, boolean isPublic, String description, Calendar timestamp) {
        this.streamName = Util.normalize(streamName);
        this.address = address;
        this.label = label;
        this.url = url;
        this.fallbackUrl = fallbackUrl;
        this.kind = protocol;
        this.channelId = channelId;
        this.liveLocator = liveLocator;
        this.mediaType = mediaType;
        this.flags = flags;
        this.key = key;
        this.captured = captured;
        this.isPublic = isPublic;
        this.description = description;
        this.timestamp = timestamp;
    }

    public StreamInfo() {
    }

    /**
     * StreamInfo does not override equals, so the test is identity and copying a record onto
     * itself is skipped. url receives the display URL, so an empty url becomes the fallback.
     * Reference fields stay shared, and thumbnail is not copied.
     */
    public final void copyFrom(StreamInfo stream) {
        if (!equals(stream)) {
            streamName = stream.streamName;
            address = stream.address;
            label = stream.label;
            url = stream.getDisplayUrl();
            fallbackUrl = stream.fallbackUrl;
            kind = stream.kind;
            channelId = stream.channelId;
            liveLocator = stream.liveLocator;
            mediaType = stream.mediaType;
            flags = stream.flags;
            key = stream.key;
            captured = stream.captured;
            isPublic = stream.isPublic;
            description = stream.description;
            timestamp = stream.timestamp;
            enabled = stream.enabled;
            canView = stream.canView;
            canPause = stream.canPause;
            canCapture = stream.canCapture;
            canStop = stream.canStop;
        }
    }

    /**
     * There are 40 fixed bytes, including three length bytes and the kind byte, plus the UTF-8
     * lengths of name, display URL and liveLocator. For example, name "ab", URL "cd" and an empty
     * liveLocator give 44. Returns -1 if encoding throws.
     */
    public final int serializedSize() {
        try {
            return 4 + 2 + 16 + 8 + 2 + 1 + 1 + 1 + 1 + 1 + streamName.getBytes("UTF-8").length + 1 + getDisplayUrl().getBytes("UTF-8").length + 1 + liveLocator.getBytes("UTF-8").length + 1;
        } catch (Exception e) {
            return -1;
        }
    }

    public final byte[] serialize() {
        try {
            // The extra bytes are enabled (1), the option mask (4), the label length byte (1) and
            // the label. With the 44-byte example and label "e", that is 44+1+4+1+1 = 51.
            byte[] stream = new byte[serializedSize() + 1 + 4 + 1 + label.getBytes("UTF-8").length];

            int pos = 0;

            System.arraycopy(address.toIpBytes(), 0, stream, pos, 4);
            pos += 4;

            System.arraycopy(Util.shortToBytes((short) address.port), 0, stream, pos, 2);
            pos += 2;

            System.arraycopy(key, 0, stream, pos, 16);
            pos += 16;

            // Milliseconds since the epoch, as 8 bytes.
            System.arraycopy(Util.longToBytes(timestamp.getTime().getTime()), 0, stream, pos, 8);
            pos += 8;

            // channelId must parse as a decimal short; otherwise the exception makes serialize
            // return null.
            System.arraycopy(Util.shortToBytes(Short.parseShort(channelId)), 0, stream, pos, 2);
            pos += 2;

            stream[pos] = mediaType;
            pos++;

            stream[pos] = flags;
            pos++;

            stream[pos] = captured ? (byte) 0x01 : (byte) 0x00;
            pos++;

            stream[pos] = isPublic ? (byte) 0x01 : (byte) 0x00;
            pos++;

            // The length takes one byte, so only strings whose UTF-8 form fits in 255 bytes read
            // back intact.
            stream[pos] = (byte) streamName.getBytes("UTF-8").length;
            pos++;

            System.arraycopy(streamName.getBytes("UTF-8"), 0, stream, pos, streamName.getBytes("UTF-8").length);
            pos += streamName.getBytes("UTF-8").length;

            // The display URL is written, so an empty url sends fallbackUrl instead.
            stream[pos] = (byte) getDisplayUrl().getBytes("UTF-8").length;
            pos++;

            System.arraycopy(getDisplayUrl().getBytes("UTF-8"), 0, stream, pos, getDisplayUrl().getBytes("UTF-8").length);
            pos += getDisplayUrl().getBytes("UTF-8").length;

            stream[pos] = (byte) liveLocator.getBytes("UTF-8").length;
            pos++;

            System.arraycopy(liveLocator.getBytes("UTF-8"), 0, stream, pos, liveLocator.getBytes("UTF-8").length);
            pos += liveLocator.getBytes("UTF-8").length;

            stream[pos] = kind;
            pos++;

            stream[pos] = enabled ? (byte) 0x01 : (byte) 0x00;
            pos++;

            // The bit masks match the ones deserialize tests when reading the record back.
            int optionFlags = 0;
            optionFlags |= canView ? (0x01) : 0x00;
            optionFlags |= canPause ? (0x02) : 0x00;
            optionFlags |= canCapture ? (0xFF0004) : 0x00;
            optionFlags |= canStop ? (0x0004 << 1) : 0x00;

            System.arraycopy(Util.intToBytes(optionFlags), 0, stream, pos, 4);

            pos += 4;

            stream[pos] = (byte) label.getBytes("UTF-8").length;
            pos++;

            System.arraycopy(label.getBytes("UTF-8"), 0, stream, pos, label.getBytes("UTF-8").length);
            pos += label.getBytes("UTF-8").length;

            return stream;
        } catch (Exception e) {

            // Any exception, such as an unparsable channelId or a short key, yields null instead
            // of a partial array.
            return null;
        }
    }

    /**
     * Returns the offset just past the last byte read, or -1 on short input or any exception.
     * Fields read before a failure keep their new values.
     */
    public final int deserialize(byte[] stream, int offset) {
        int minSize = serializedSize();
        // The minimum is computed from this object's current field values, not from the incoming
        // bytes.
        if (minSize > (stream.length - offset)) {
            return -1;
        }

        int pos = offset;
        try {
            String ipBuff = Util.readIpAddress(stream, pos);
            pos += 4;
            address = new HostAddress(ipBuff, Util.readUnsignedShort(stream, pos));
            pos += 2;

            // Bytes are copied into the existing key array in place, so any holder of that array
            // sees the change.
            System.arraycopy(stream, pos, key, 0, 16);
            pos += 16;

            // The existing Calendar is mutated rather than replaced.
            timestamp.setTime(new Date(Util.readLong(stream, pos)));
            pos += 8;

            // The signed short becomes decimal text, which serialize parses back with
            // Short.parseShort.
            channelId = String.valueOf(Util.readShort(stream, pos));
            pos += 2;

            mediaType = stream[pos];
            pos++;

            flags = stream[pos];
            pos++;

            captured = stream[pos] != 0x00;
            pos++;

            isPublic = stream[pos] != 0x00;
            pos++;

            // Masking with 0xff turns the length byte into 0..255 instead of a negative int.
            streamName = new String(stream, pos + 1, stream[pos] & 0xff, "UTF-8");
            pos += 1 + (stream[pos] & 0xff);

            // The display URL lands in url; fallbackUrl is left unchanged.
            url = new String(stream, pos + 1, stream[pos] & 0xff, "UTF-8");
            pos += 1 + (stream[pos] & 0xff);

            liveLocator = new String(stream, pos + 1, stream[pos] & 0xff, "UTF-8");
            pos += 1 + (stream[pos] & 0xff);

            // optional trailing fields
            if (stream.length > pos) {
                // A record that ends after liveLocator leaves kind and the later fields at their
                // previous values.
                kind = stream[pos];
                pos++;
            }

            // Once any byte remains here, enabled, 4 mask bytes and the label are all expected; a
            // partial tail throws and returns -1.
            if (stream.length > pos) {
                enabled = stream[pos] != 0x00;
                pos++;

                int optionFlags = Util.readInt(stream, pos);
                pos += 4;

                canView = (optionFlags & (0x01)) != 0;
                canPause = (optionFlags & (0x02)) != 0;
                canCapture = (optionFlags & (0xFF0004)) != 0;
                canStop = (optionFlags & (0x0004 << 1)) != 0;

                // the label that serialize() writes last
                label = new String(stream, pos + 1, stream[pos] & 0xff, "UTF-8");
                pos += 1 + (stream[pos] & 0xff);
            }

            return pos;

        } catch (Exception e) {

            return -1;
        }
    }

    /**
     * Media types 3 and 4 map to 1, 5 and 7 map to 0, and any other value maps to -1.
     */
    public final byte mediaKind() {
        switch (mediaType) {
            case 3:
            case 4:
                return 0x01;
            case 5:
            case 7:
                return 0x00;
            default:
                return -1;
        }
    }

    /**
     * Names compare case-sensitively; ties fall back to the lowercased display URLs. A
     * non-StreamInfo argument throws ClassCastException.
     */
    public final int compareTo(Object o) {
        int v = streamName.compareTo(((StreamInfo) o).streamName);

        if (0 == v) {
            String lhs = getDisplayUrl().toLowerCase();
            String rhs = ((StreamInfo) o).getDisplayUrl().toLowerCase();
            v = lhs.compareTo(rhs);
        }

        return v;
    }

    public final String keyHex() {
        return Util.toHex(key);
    }

    /**
     * url wins whenever it is non-empty.
     */
    public final String getDisplayUrl() {
        return url.length() > 0 ? url : fallbackUrl;
    }

    /**
     * Cuts off as many leading characters as the scheme prefix has and parses the rest. This reads
     * back the liveLocator that StreamingState.sendBroadcastInfo builds. A liveLocator shorter
     * than the prefix, or unparsable text, returns a default HostAddress.
     */
    public final HostAddress parseAddress() {
        try {
            String addressText = liveLocator.substring("livestream://".length(), liveLocator.length());
            return new HostAddress(addressText);
        } catch (Exception e) {
            return new HostAddress();
        }
    }
}
