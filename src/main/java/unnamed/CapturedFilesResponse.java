/*
 * Parses and builds a packet listing recordings held on a device. After the Packet header come an
 * unsigned 16-bit record count, the Recording entries, and then the owning device's StreamInfo.
 * Parsing attaches the one StreamInfo to every parsed Recording. Serialize writes the parts in the
 * same order, so the two stay inverse.
 */
package unnamed;

import java.util.Vector;

/**
 * Encompasses information about captured files available at device.
 * List of MobileCapturedFileInfo
 * 
 */
public final class CapturedFilesResponse extends Packet {
    private StreamInfo deviceInfo = new StreamInfo();   // owner
    public Vector files = new Vector();                 // Recording

    public CapturedFilesResponse( byte[] data ) {
        this.parse( data );
    }

    public final int parse( byte[] data ) {
        int offset = super.parse( data );
        try {
            // Only a body with room for at least the count and a full StreamInfo is parsed; a
            // short or empty body, a failed header or any exception gives -1.
            if(( offset > 0 ) && (( data.length - offset ) >= ( this.deviceInfo.serializedSize()+2 )  )) {
                int count = Util.readUnsignedShort( data, offset );
                offset += 2;
                for( int i = 0; i < count; i++ ) {
                    Recording file = new Recording();
                    // A negative offset from fromBytes stops the loop, and the records added so
                    // far stay in files.
                    if( 0 > ( offset = file.fromBytes( data, offset ))) break;
                    file.device = this.deviceInfo;
                    this.files.addElement( file );
                }
                // The StreamInfo trails the records, so its position is known only after every
                // record has been read; parsed depends on its result.
                offset = this.deviceInfo.deserialize( data, offset );
                this.parsed = ( offset > 0 );
                return offset;
            }
        } catch( Exception e ) {}
        return -1;
    }

    public final byte[] serialize() {
        try {
            byte[] superData = super.serialize();
            byte[] owner = this.deviceInfo.serialize();
            byte[] temp;
            int bytesCount = 0;
            Vector storage = new Vector();
            for( int i = 0; i < this.files.size(); i++ ) {
                temp = ((Recording)this.files.elementAt( i )).toBytes();
                storage.addElement( temp );
                bytesCount += temp.length;
            }
            // The total size is the header plus the owner plus the 2-byte count plus each record's
            // bytes, summed in the first loop so the array is sized once.
            byte[] data = new byte[ superData.length + owner.length + 2 + bytesCount ];
            int offset = 0;
            System.arraycopy( superData, 0, data, offset, superData.length );
            offset += superData.length;
            temp = Util.shortToBytes((short)storage.size());
            System.arraycopy( temp, 0, data, offset, 2 );
            offset += 2;
            for( int i = 0; i < storage.size(); i++ ) {
                temp = (byte[])storage.elementAt( i );
                System.arraycopy( temp, 0, data, offset, temp.length );
                offset += temp.length;
            }
            System.arraycopy( owner, 0, data, offset, owner.length );
            return data;
        } catch( Exception e ) {
        }
        // Any failure while building yields null rather than a partly filled array.
        return null;
    }

    public final String toString() {
        return new StringBuffer().append( "MobileCapturedFilesInfoResp: device: " ).append( this.deviceInfo.toString()).append( ", info: " ).append( this.files.size()).toString();
    }
}
