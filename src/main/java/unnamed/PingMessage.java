/*
 * Packet of type 1 carrying the send time, an encoded application version and a login name. Its
 * body is an 8-byte timestamp, then an 8-byte version, then the login as UTF-8. The login has no
 * length prefix and runs to the end of the data, so it has to be the last field.
 */
package unnamed;

import java.util.Calendar;

/**
 * Ping message carrying a timestamp, the application version and the login
 *
 */
public final class PingMessage extends Packet {
    private long timestamp = 0;
    private long encodedVersion = 0;
    private String login = "";

    public PingMessage( int orig, String login, Version v ) {
        super( (short) 1, orig );
        // Milliseconds since the epoch, taken when the ping is built.
        this.timestamp = Calendar.getInstance().getTime().getTime();
        this.login = login;
        // Major goes in the high byte and minor in the low byte: version 2.5 gives 0x0205, which
        // is 517.
        this.encodedVersion = v.major << 8 | v.minor;
    }

    public PingMessage( byte[] data ) {
        this.parse( data );
    }

    public final int parse( byte[] data ) {
        int offset = super.parse( data );
        try {
            if(( offset > 0 ) && (( data.length - offset ) > 0  )) {
                this.timestamp = Util.readLong( data, offset );
                offset += 8;
                this.encodedVersion = Util.readLong( data, offset );
                offset += 8;
                // The login takes every byte after the two longs, so a body of exactly 16 bytes
                // yields an empty login.
                this.login = new String( data, offset, data.length - offset, "UTF-8" );
                offset += data.length - offset;
                parsed = true;                
                return offset;
            }
        } catch( Exception e ) {
            return -1;
        }
        return -1;
    }

    public final byte[] serialize() {
        try {
            byte[] superData = super.serialize();
            byte[] data = new byte[ superData.length
                + 16
                + login.getBytes("UTF-8").length
            ];
            int offset = 0;
            System.arraycopy( superData, 0, data, offset, superData.length );
            offset += superData.length;
            byte[] timeData = Util.longToBytes( this.timestamp );
            System.arraycopy( timeData, 0, data, offset, timeData.length );
            offset += timeData.length;
            byte[] versionData = Util.longToBytes( this.encodedVersion );
            System.arraycopy( versionData, 0, data, offset, versionData.length );
            offset += versionData.length;
            byte[] loginData = this.login.getBytes("UTF-8");
            System.arraycopy( loginData, 0, data, offset, loginData.length );
            return data;
        } catch( Exception e ) {
            return null;
        }
    }

    private Version decodeVersion() {
        // Only the low 16 bits are used: 517 splits into 517 >> 8 = 2 and 517 & 0xFF = 5, giving
        // 2.5.
        short encoded = (short)( this.encodedVersion & 0xFFFFL );
        return new Version( encoded >> 8, encoded & 0x00FF );
    }
    
    public final String toString() {
        return new StringBuffer().append( "Ping: ts: " )
            .append( String.valueOf( this.timestamp ))
            .append( ", v: " ).append( this.decodeVersion())
            .append( ", login: " ).append( this.login ).toString();
    }
}
