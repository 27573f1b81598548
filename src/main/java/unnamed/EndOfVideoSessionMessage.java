/*
 * Header-only packet of type 225. parse marks it parsed whatever the base parse returns, and
 * serialize writes just the base header.
 */
package unnamed;

public final class EndOfVideoSessionMessage extends Packet {
    public EndOfVideoSessionMessage(int orig) {
        super((short) 225, orig);
    }

    public final int parse(byte[] anArray) {
        int nPos = super.parse(anArray);

        parsed = true;

        return nPos;
    }

    public final byte[] serialize() {
        return super.serialize();
    }

    public final String toString() {
        return "MobileEndOfVideoSession";
    }
}
