/*
 * Packet of type 226 carrying a name, a value and a flag byte. The body holds a one-byte name
 * length, the UTF-8 name, a one-byte value length, the UTF-8 value and then the flag byte.
 * Serialize writes the same layout that parse reads.
 */
package unnamed;

/**
 * Generic message, representing any pair of String values.
 *
 */
public final class StringPairMessage extends Packet {

    private String name = "";
    private String value = "";
    private byte flags = 0;

    public StringPairMessage( int orig, final String name, final String value, byte flags ) {
        super( (short) 226, orig );
        this.name = name;
        this.value = value;
        this.flags = flags;
    }

    public final int parse( byte[] data ) {
        try {
            int offset = super.parse( data );
            if(( offset > 0 ) && (( data.length - offset ) >= 1 )) {
                int length = 0;
                // The length byte is read unsigned: a stored -56 becomes 256 - 56 = 200, so
                // lengths run from 0 to 255.
                if( data[ offset ] >= 0 ) length = data[ offset ]; else length = 256 + data[ offset ];
                offset ++;
                // A zero length leaves the name as it was, which is empty by default.
                if( length > 0 ) {
                    this.name = new String( data, offset, Math.min( 255, length ), "UTF-8" );
                    offset += length;
                }
                // A body that ends right after the name keeps the current value and flags and
                // still counts as parsed.
                if( offset < data.length ) {
                    if( data[ offset ] >= 0 ) length = data[ offset ]; else length = 256 + data[ offset ];
                    offset ++;
                    if( length > 0 ) {
                        this.value = new String( data, offset, Math.min( 255, length ), "UTF-8" );
                        offset += length;
                    }
                    this.flags = data[ offset ];
                    offset ++;
                }
                parsed = true;
                return offset;
            }
        } catch( Exception e ) {
            // Any exception, such as a length running past the end of the data, gives -1.
            return -1;
        }
        return -1;
    }

    public final byte[] serialize() {
        try {
            byte[] superData = super.serialize();
            byte[] data = new byte[ superData.length + 1 + this.name.getBytes( "UTF-8" ).length + 1 + this.value.getBytes( "UTF-8" ).length + 1 ];
            int offset = 0;
            System.arraycopy( superData, 0, data, offset, superData.length );
            offset += superData.length;
            // The byte count is stored, not the character count, since parse reads bytes; "é"
            // takes two.
            data[ offset ] = (byte)this.name.getBytes( "UTF-8" ).length;
            offset ++;
            System.arraycopy( this.name.getBytes( "UTF-8" ), 0, data, offset, this.name.getBytes( "UTF-8" ).length );
            offset += this.name.getBytes( "UTF-8" ).length;
            data[ offset ] = (byte)this.value.getBytes( "UTF-8" ).length;
            offset ++;
            System.arraycopy( this.value.getBytes( "UTF-8" ), 0, data, offset, this.value.getBytes( "UTF-8" ).length );
            offset += this.value.getBytes( "UTF-8" ).length;
            data[ offset ] = this.flags;
            return data;
        } catch( Exception e ) {
            return null;
        }
    }

}
