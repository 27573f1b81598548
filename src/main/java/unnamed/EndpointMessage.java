/*
 * Packet of type 229 carrying one host address: after the header come the four IPv4 address bytes
 * and then a 16-bit port.
 */
package unnamed;

/**
 * Message carrying an endpoint address
 *
 */
public final class EndpointMessage extends Packet {
    private HostAddress address = new HostAddress();

    public EndpointMessage( int orig, final HostAddress addr ) {
        super( (short) 229, orig );
        this.address = addr;
    }

    public final int parse( byte[] data ) {
        int offset = super.parse( data );
        // Needs at least six bytes after a valid header; otherwise -1 is returned and the address
        // is left as it was.
        if(( offset > 0 ) && (( data.length - offset ) >= 6  )) {
            String host = Util.readIpAddress( data, offset );
            offset += 4;
            this.address = new HostAddress( host, Util.readShort( data, offset ));
            offset += 2;
            parsed = true;
            return offset;
        }
        return -1;
    }

    public final byte[] serialize() {
        byte[] superData = super.serialize();
        byte[] data = new byte[ superData.length + 6 ];
        int offset = 0;
        System.arraycopy( superData, 0, data, offset, superData.length );
        offset += superData.length;
        byte[] ipData = this.address.toIpBytes();
        System.arraycopy( ipData, 0, data, offset, 4 );
        offset += 4;
        // The port is narrowed to 16 bits to fill the two bytes after the address.
        byte[] portData = Util.shortToBytes((short)this.address.port );
        System.arraycopy( portData, 0, data, offset, 2 );
        return data;
    }
}
