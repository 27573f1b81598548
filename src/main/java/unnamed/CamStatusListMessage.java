/*
 * Carries a list of CamInfo records as packet type 223. After the base header come a 2-byte count
 * and that many records in CamInfo's byte layout. The array constructor parses at once and fills
 * cams.
 */
package unnamed;

import java.util.Vector;

public final class CamStatusListMessage extends Packet {
    public Vector cams;

    public CamStatusListMessage(int orig, Vector cams) {
        super((short) 223, orig);
        this.cams = cams;
    }

    public CamStatusListMessage(byte[] anArray) {
        this.cams = new Vector();
        parse(anArray);
    }

    public final int parse(byte[] anArray) {
        int nPos = super.parse(anArray);

        try {
            // The base parse must succeed and leave room for the 2-byte count.
            if (nPos <= 0 || ((anArray.length - nPos) < 2))
                return -1;

            int nCount = Util.readShort(anArray, nPos);
            nPos += 2;

            int i;

            CamInfo cam;

            // Stops at the first record that fails to parse. Records read before it stay in cams,
            // and the returned -1 leaves parsed false.
            for (i = 0; i < nCount && nPos >= 0; i++) {
                cam = new CamInfo();
                nPos = cam.fromBytes(anArray, nPos);
                if (nPos >= 0) {
                    cams.addElement(cam);
                }
            }

            parsed = (nPos > 0);

            return nPos;
        } catch (Exception E) { }

        return -1;
    }

    public final byte[] serialize() {
        try {
            byte baseArray[] = super.serialize();
            int nPacketSize = 0;

            Vector serializedCams = new Vector();

            int i;
            // The first pass serializes each cam to learn the total size. A null from toBytes
            // throws here, and the method then returns null.
            for (i = 0; i < cams.size(); i++) {
                byte camBytes[] = ((CamInfo) cams.elementAt(i)).toBytes();
                serializedCams.addElement(camBytes);
                nPacketSize += camBytes.length;
            }

            byte resultArray[] = new byte[baseArray.length + 2 + nPacketSize];

            int nPos = 0;

            System.arraycopy(baseArray, 0, resultArray, nPos, baseArray.length);
            nPos += baseArray.length;

            // The count is written as a short, matching readShort in parse.
            System.arraycopy(Util.shortToBytes((short)serializedCams.size()), 0, resultArray, nPos, 2);
            nPos += 2;

            for (i = 0; i < serializedCams.size(); i++) {
                byte camBytes[] = (byte[])serializedCams.elementAt(i);
                System.arraycopy(camBytes, 0, resultArray, nPos, camBytes.length);
                nPos += camBytes.length;
            }

            return resultArray;
        } catch (Exception ex) { }

        return null;
    }

    public final String toString() {
        return new StringBuffer().append("MobileCamStatusResp: ").append(cams.size()).toString();
    }

}
