/*
 * Header-only packet read from bytes. The constructor parses at once, parse marks it parsed
 * whatever the base result, and serialize writes the base header.
 */
package unnamed;

public final class ResumeBroadcastMessage extends Packet {
    public ResumeBroadcastMessage(byte[] anArray) {
        parse(anArray);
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
        return "ResumeBroadcast";
    }
}
