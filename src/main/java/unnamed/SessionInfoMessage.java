/*
 * Packet of type 242 carrying one host address as a 6-byte body, 4 IP bytes then a 2-byte port.
 * serialize writes this body and parse reads it back.
 */
package unnamed;

public final class SessionInfoMessage extends Packet {
    private HostAddress address = new HostAddress();

    public SessionInfoMessage(int orig, HostAddress address) {
        super((short) 242, orig);
        this.address = address;
    }

    public final int parse(byte[] anArray) {
        int nPos = super.parse(anArray);

        // Returns -1 without touching address when the base parse fails or fewer than 6 body bytes
        // remain.
        if (nPos <= 0 || ((anArray.length - nPos) < 6))
            return -1;

        String sAddress = Util.readIpAddress(anArray, nPos);
        nPos += 4;
        int nPort = Util.readShort(anArray, nPos);
        nPos += 2;

        address = new HostAddress(sAddress, nPort);

        parsed = true;

        return nPos;
    }

    public final byte[] serialize() {
        byte baseArray[] = super.serialize();
        byte[] resultArray = new byte[baseArray.length + 6];

        int nPos = 0;

        System.arraycopy(baseArray, 0, resultArray, nPos, baseArray.length);
        nPos += baseArray.length;

        System.arraycopy(address.toIpBytes(), 0, resultArray, nPos, 4);
        nPos += 4;

        // The port is cast to short, and parse reads it back with readShort.
        System.arraycopy(Util.shortToBytes((short)address.port), 0, resultArray, nPos, 2);

        return resultArray;
    }
}
