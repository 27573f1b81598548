package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final
class HttpChannel
  extends Transport
{

  private HttpConnection connection = null;
  private InputStream inputStream = null;
  private OutputStream outputStream = null;
  /**
   * Holds only the name=value part of the last set-cookie header; null before one is received and
   * after close.
   */
  public String cookie = null;

  /**
   * Only controls close's progress logging; openWithCookie sets it to false and nothing shown sets
   * it back.
   */
  private boolean verbose = true;

  public HttpChannel(  )
  {
  }

  public final
  boolean
  openWithCookie( HostAddress e, String cookie )
  {
    // closeAll also clears this.cookie, so the cookie passed here goes only into this request's
    // header and is not stored.
    this.verbose = false;
    this.closeAll();
    try
    {
      // Open up an HTTP connection.
      this.connection = ( HttpConnection ) Connector.open( "http://" + e.host );
      // Set the request method.
      this.connection.setRequestMethod( HttpConnection.POST );
      // Set some headers.
      this.connection.setRequestProperty( "user-agent", "LiveStream Mobile" );
      this.connection.setRequestProperty( "content-type", "application/octet-stream" );
      this.connection.setRequestProperty( "cookie", cookie );
      return true;
    }
    catch( Exception ex )
    {
      return false;
    }
  }

  public final
  boolean
  connect( HostAddress e )
  {
    // The session cookie outlives the close, so that it goes with the next request.
    String cookie = this.cookie;
    this.closeAll();
    this.cookie = cookie;
    try
    {
      // Open up an HTTP connection.
      this.connection = ( HttpConnection ) Connector.open( "http://" + e.host );
      // Set the request method.
      this.connection.setRequestMethod( HttpConnection.POST );
      // Set some headers.
      this.connection.setRequestProperty( "user-agent", "LiveStream Mobile" );
      this.connection.setRequestProperty( "content-type", "application/octet-stream" );
      if( null != this.cookie )
      {
        this.connection.setRequestProperty( "cookie", this.cookie );
      }
      return true;
    }
    catch( Exception ex )
    {
      return false;
    }
  }

  private
  void
  closeAll( )
  {
    this.close();
  }

  public final
  void
  close( )
  {
    try
    {
      // MicroEmulator's HttpConnection is Java SE's HttpURLConnection, which sends a POST only
      // once its response is asked for (MIDP sends it on flush): a channel that was written on and
      // never read asks for the response code, so that its request leaves before it is closed
      if( null != this.outputStream && null == this.inputStream )
      {
        this.connection.getResponseCode();
      }
    }
    catch( Exception e )
    {
      RemoteLogger.log( e.getMessage() );
    }

    try
    {
      if( null != this.inputStream )
      {
        if( this.verbose )
        {
          RemoteLogger.log( "closing http input stream..." );
        }
        this.inputStream.close();
        if( this.verbose )
        {
          RemoteLogger.log( "closed http input stream" );
        }
      }
    }
    catch( Exception e )
    {
      RemoteLogger.log( e.getMessage() );
    }

    try
    {
      if( null != this.outputStream )
      {
        if( this.verbose )
        {
          RemoteLogger.log( "closing http output stream..." );
        }
        this.outputStream.close();
        if( this.verbose )
        {
          RemoteLogger.log( "closed http output stream" );
        }
      }
    }
    catch( Exception e )
    {
      RemoteLogger.log( e.getMessage() );
    }

    try
    {
      if( null != this.connection )
      {
        if( this.verbose )
        {
          RemoteLogger.log( "closing http socket..." );
        }
        this.connection.close();
        if( this.verbose )
        {
          RemoteLogger.log( "closed http socket" );
        }
      }
    }
    catch( Exception e )
    {
      RemoteLogger.log( e.getMessage() );
    }
      
    // Cleared even when a close above failed, so isConnected reports false afterwards.
    this.connection = null;
    this.inputStream = null;
    this.outputStream = null;
    // close drops the cookie; only connect keeps it across its own close.
    this.cookie = null;
  }

  public final
  boolean
  isConnected( )
  {
    // True as soon as a connection object exists, before any data has been sent or received.
    if( null != this.connection )
    {
      return true;
    }
    return false;
  }

  public final
  int
  read( byte[] buf )
  {
    try
    {
      if( null == this.inputStream )
      {
        RemoteLogger.log( "opening input stream..." );
        // Asking for the response code first completes the request, so every write must come
        // before the first read.
        int code = this.connection.getResponseCode();
        RemoteLogger.log( "http code: " + String.valueOf( code ) );
        this.inputStream = this.connection.openInputStream();
        RemoteLogger.log( "opened input stream, http code: " + String.valueOf( code ) );
        String s;
        if( null != ( s = this.connection.getHeaderField( "set-cookie" ) ) )
        {
          int end = s.indexOf( ';' );
          // Example: "SID=abc; Path=/" keeps "SID=abc"; a value without ';' is kept whole.
          this.cookie = end >= 0 ? s.substring( 0, end ) : s;
        }
      }
      // Returns the byte count or -1 at the end of the body; any exception is logged and also
      // gives -1.
      int n = this.inputStream.read( buf );
      if( n <= 0 )
      {
        RemoteLogger.log( "read " + String.valueOf( n ) + " bytes" );
      }
      return n;
    }
    catch( Exception e )
    {
      RemoteLogger.log( "read error: " + e.getMessage() );
      return -1;
    }
  }

  public final
  boolean
  write( byte[] b )
  {
    try
    {
      if( null == this.outputStream )
      {
        this.outputStream = this.connection.openOutputStream();
      }
      this.outputStream.write( b );
      // Any exception here, including one from opening the stream, is logged and reported as
      // false.
      this.outputStream.flush();
    }
    catch( Exception e )
    {
      RemoteLogger.log( "write error: " + e.getMessage() );
      return false;
    }
    return true;
  }

  public final
  String
  toString( )
  {
    return this.getClass().getName();
  }

  public final
  HostAddress
  getAddress( )
  {
    try
    {
      if( null != this.connection )
      {
        return new HostAddress( this.connection.getHost(), this.connection.getPort() );
      }
    }
    catch( Exception e ) {}
    // Host "" and port -1 mean there is no connection or its address could not be read.
    return new HostAddress( "", -1 );
  }

}
