package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Wraps HTTP transport using POST method
 *
 */
public final class HttpTransport extends Transport {
    private HttpConnection connection = null;
    private InputStream inputStream = null;
    private OutputStream outputStream = null;
    public String cookie = null;
    private boolean fresh = true;

    public HttpTransport() {
    }

    /**
     * Opens a connection whose request carries the given cookie; reset first clears the stored
     * cookie, and the argument is not stored, so a later connect sends none unless a response sets
     * one.
     */
    public final boolean connectWithCookie( HostAddress address, final String cookie ) {
        this.fresh = false;
        reset();
        try {
            this.connection = (HttpConnection)Connector.open( new StringBuffer().append( "http://" ).append( address.host ).toString());
            this.connection.setRequestMethod( HttpConnection.POST );
            this.connection.setRequestProperty( "user-agent", "Camcaster Mobile" );
            this.connection.setRequestProperty( "content-type", "application/octet-stream" );
            this.connection.setRequestProperty( "cookie", cookie );
        } catch( Exception e ) {
            return false;
        }
        return true;
    }

    public final boolean connect( HostAddress address ) {
        // The session cookie outlives the reset, so that it goes with the next request.
        String cookie = this.cookie;
        reset();
        this.cookie = cookie;
        try {
            this.connection = (HttpConnection)Connector.open( new StringBuffer().append( "http://" ).append( address.host ).toString());
            this.connection.setRequestMethod( HttpConnection.POST );
            this.connection.setRequestProperty( "user-agent", "Camcaster Mobile" );
            this.connection.setRequestProperty( "content-type", "application/octet-stream" );
            if( null != this.cookie )
                this.connection.setRequestProperty( "cookie", this.cookie );
        } catch( Exception e ) {
            return false;
        }
        return true;
    }

    private void reset() {
        this.close();
    }
    
    /**
     * Closes the input stream, output stream and connection in turn, each in its own try so one
     * failure does not stop the rest, then clears every reference, so isConnected turns false.
     */
    public final void close() {
        try {
            if( null != this.inputStream )
                this.inputStream.close();
        } catch( Exception e ) {
        }
        try {
            if( null != this.outputStream )
                this.outputStream.close();
        } catch( Exception e ) {
        }
        try {
            if( null != this.connection )
                this.connection.close();
        } catch( Exception e ) {
        }
        this.connection = null;
        this.inputStream = null;
        this.outputStream = null;
        this.cookie = null;
    }

    public final boolean isConnected() {
        if( null != this.connection )
            return true;
        return false;
    }

    /**
     * Returns the stream's byte count, or -1 at end of stream or on any error, including a read
     * made before any connect.
     */
    public final int read( byte[] buffer ) {
        try {
            if( null == this.inputStream ) {
                int code = this.connection.getResponseCode();
                this.inputStream = this.connection.openInputStream();
                // processing cookies
                String cookie = this.connection.getHeaderField( "set-cookie" );
                if( null != cookie ) {
                    int end = cookie.indexOf( ';' );
                    // Keeps only the part before the first ';', so "SID=42; Path=/" becomes
                    // "SID=42"; without a ';' the whole header is kept.
                    this.cookie = end >= 0 ? cookie.substring( 0, end ) : cookie;
                }
            }
            int count = this.inputStream.read( buffer );
            return count;
        } catch( Exception e ) {
        }
        return -1;
    }

    /**
     * Opens the output stream on first use and flushes after each buffer; returns false on any
     * error, including when no connection is open.
     */
    public final boolean write( byte[] buffer ) {
        try {
            if( null == this.outputStream )
                this.outputStream = this.connection.openOutputStream();
            this.outputStream.write( buffer );
            this.outputStream.flush();
            return true;
        } catch( Exception e ) {
        }
        return false;
    }

    public final String toString() {
        return getClass().getName();
    }

    public final HostAddress getAddress() {
        try {
            if( null != this.connection )
                return new HostAddress( this.connection.getHost(), this.connection.getPort());
        } catch( Exception e ) {
        }
        // With no connection, or when the host or port can't be read, the result has an empty host
        // and port -1.
        return new HostAddress( "", -1 );
    }

}
