/*
 * A packet of type 217 with no body of its own. Parsing and serializing are left to the Packet
 * header code, and parse marks the packet as parsed whatever the header result is.
 */
package unnamed;

/**
 * Request external IP address.
 */
public final class ExternalIpRequestPacket extends Packet {

    public ExternalIpRequestPacket(final int orig) {
        super((short) 217, orig);
    }

    public ExternalIpRequestPacket(final byte[] data) {
        super();
        parse(data);
    }

    public int parse(final byte[] data) {
        int result = super.parse(data);
        parsed = true;

        return result;
    }

    public byte[] serialize() {
        return super.serialize();
    }

    public String toString() {
        return "MobileExternalIPReq";
    }
}
